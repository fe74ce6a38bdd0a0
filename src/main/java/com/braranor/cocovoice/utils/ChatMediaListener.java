package com.braranor.cocovoice.utils;

import com.braranor.cocovoice.dao.model.chatmessage.ChatMessageModel;

import java.io.File;

/**
 * Implementers receive the local file or the URL together with the message it belongs to.
 */
public abstract interface ChatMediaListener {
    public abstract void onFileReady(File paramFile, ChatMessageModel paramChatMessageModel);

    public abstract void onUrlReady(String paramString, ChatMessageModel paramChatMessageModel);

    public abstract Integer[] getVideoSize(File paramFile);

    public abstract ChatMessageModel getChatMessage();
}
