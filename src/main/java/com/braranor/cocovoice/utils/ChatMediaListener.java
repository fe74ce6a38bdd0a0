/*
 * Callback contract for chat media: receives a ready local file or URL for a chat message,
 * measures a video file, and supplies the current message.
 */
package com.braranor.cocovoice.utils;

import com.braranor.cocovoice.dao.model.chatmessage.ChatMessageModel;

import java.io.File;

public abstract interface ChatMediaListener {
    public abstract void onFileReady(File file, ChatMessageModel message);

    public abstract void onUrlReady(String url, ChatMessageModel message);

    public abstract Integer[] getVideoSize(File videoFile);

    public abstract ChatMessageModel getChatMessage();
}
