/*
 * Receives what the user picks in the emoji panel: stickers by two ids, emojis, taps and long taps
 * on gifs, and the backspace key.
 */
package com.braranor.cocovoice.utils.emoji;

import android.view.View;

import com.rockerhieu.emojicon.emoji.Emojicon;
import com.braranor.cocovoice.dao.model.GifModel;

public interface EmojiPanelListener {
    public void onStickerSelected(long auid, long sid);

    public void onEmojiClicked(Emojicon emojicon);

    public void onGifClicked(GifModel gif);

    public void onGifLongClicked(GifModel gif);

    public void onEmojiconBackspaceClicked(View v);
}
