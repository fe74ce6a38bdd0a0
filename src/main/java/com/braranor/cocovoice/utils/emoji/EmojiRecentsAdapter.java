package com.braranor.cocovoice.utils.emoji;

import android.content.Context;

import com.rockerhieu.emojicon.EmojiconRecentsManager;

/**
 * Shows the recently used emojis, as the recents manager holds them.
 */
class EmojiRecentsAdapter extends EmojiAdapter {

    public EmojiRecentsAdapter(Context context, EmojiconRecentsManager recents, boolean useSystemDefault) {
        super(context, recents, useSystemDefault);
    }
}
