/*
 * Wraps a PictureHelper whose ChatMediaListener adapter turns chat-media callbacks into
 * PhotoPickListener calls: a ready file or path becomes onPhotoPicked, and the crop-size question
 * goes to getPhotoSize. The page starts a pick with pickFromGallery or takePhoto and must then
 * forward its activity results, since PictureHelper finishes the job in handleActivityResult.
 */
package com.braranor.cocovoice.utils;

import android.app.Activity;
import android.content.Intent;

import com.braranor.cocovoice.dao.model.chatmessage.ChatMessageModel;

import java.io.File;

/**
 * Gets a picture for a page from the gallery or the camera (cropped to the size the listener
 * asks), through PictureHelper. The page hands its onActivityResult to onActivityResult.
 */
public class PhotoPicker {

    private final PictureHelper pictureHelper;

    public PhotoPicker(Activity activity, final PhotoPickListener listener) {
        pictureHelper = new PictureHelper(activity, new ChatMediaListener() {
            @Override
            public void onFileReady(File file, ChatMessageModel chatMessageModel) {
                // A null file goes to onPhotoError only for listeners that are PhotoPickCallbacks;
                // plain listeners get onPhotoPicked(null).
                if (file == null && listener instanceof PhotoPickCallback) {
                    ((PhotoPickCallback) listener).onPhotoError(null);
                } else {
                    listener.onPhotoPicked(file);
                }
            }

            @Override
            public void onUrlReady(String path, ChatMessageModel chatMessageModel) {
                // The path is wrapped in a File, and a null path stays null.
                listener.onPhotoPicked(path == null ? null : new File(path));
            }

            @Override
            public Integer[] getVideoSize(File file) {
                // The listener's crop size is passed to PictureHelper unchanged.
                return listener.getPhotoSize(file);
            }

            @Override
            public ChatMessageModel getChatMessage() {
                // No chat message is tied to a picked photo, so the adapter ignores the message
                // argument of both ready callbacks.
                return null;
            }
        });
    }

    public void pickFromGallery() {
        pictureHelper.pickPicture();
    }

    public void takePhoto() {
        pictureHelper.takePhoto();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        pictureHelper.handleActivityResult(requestCode, resultCode, data);
    }

    /**
     * Alias of onActivityResult for pages that call it by this name.
     */
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        onActivityResult(requestCode, resultCode, data);
    }
}
