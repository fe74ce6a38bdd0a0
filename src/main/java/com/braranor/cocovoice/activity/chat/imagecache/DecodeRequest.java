/*
 * Pairs a chat message with the ImageView that shows its decoded picture; the decode worker stacks
 * these requests and reads both fields.
 */
package com.braranor.cocovoice.activity.chat.imagecache;

import android.widget.ImageView;

import com.braranor.cocovoice.dao.model.chatmessage.ChatMessageModel;

public final class DecodeRequest {
    public ChatMessageModel model;
    public ImageView view;

    public DecodeRequest(ChatMessageModel model, ImageView view) {
        this.model = model;
        this.view = view;
    }
}
