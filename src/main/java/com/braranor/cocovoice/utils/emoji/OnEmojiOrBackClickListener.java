/*
 * Callbacks that the emoji panel's pages and backspace key use to report backspace, emoji picks,
 * sticker picks, and GIF picks or deletions.
 */
package com.braranor.cocovoice.utils.emoji;

import android.view.View;

import com.braranor.cocovoice.dao.model.GifModel;
import com.rockerhieu.emojicon.emoji.Emojicon;

public interface OnEmojiOrBackClickListener {

	public abstract void onEmojiconBackspaceClicked(View v);

	public abstract void onEmojiconClicked(Emojicon emojicon);

	public abstract void onStickerClicked(long sid, long stickerId);

	public abstract void onGifClickDelete(GifModel gifModel);

	public abstract void onGifClicked(GifModel gifModel);
}
