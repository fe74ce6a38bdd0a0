package com.braranor.cocovoice.utils;

import com.braranor.cocovoice.dao.model.chatmessage.ChatMessageModel;

import java.io.File;

/**
 * The calls of ChatMediaListener under the names some pages implement: setPicture for onFileReady,
 * setOriginalPicture for onUrlReady, needCropImage for getVideoSize, getRelatedMessage for
 * getChatMessage.
 */
public interface PictureCallback extends ChatMediaListener {

    void setPicture(File file, ChatMessageModel relatedMsg);

    void setOriginalPicture(String file, ChatMessageModel relatedMsg);

    /** The size {width, height} to crop the picture to, or null for no crop. */
    Integer[] needCropImage(File file);

    ChatMessageModel getRelatedMessage();

    @Override
    default void onFileReady(File file, ChatMessageModel chatMessageModel) {
        setPicture(file, chatMessageModel);
    }

    @Override
    default void onUrlReady(String path, ChatMessageModel chatMessageModel) {
        setOriginalPicture(path, chatMessageModel);
    }

    @Override
    default Integer[] getVideoSize(File file) {
        return needCropImage(file);
    }

    @Override
    default ChatMessageModel getChatMessage() {
        return getRelatedMessage();
    }
}
