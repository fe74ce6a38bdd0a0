package com.nordeno.android.sdk.models;

import java.io.Serializable;

/**
 * How the camera opens: which capture modes it offers and starts in, whether the gallery can be
 * picked from, and where the capture goes next. Setters return this config so they can be chained.
 */
public class CameraConfig implements Serializable {

    /**
     * What the camera captures.
     */
    public enum Modes {
        PICTURE, VIDEO, GIF
    }

    /**
     * Where a capture goes: the editor, or the new-sticker screen.
     */
    public enum Targets {
        EDIT_TOOLS, NEW_STICKERS
    }

    private boolean gif = true;
    private boolean video = true;
    private boolean gallery = true;
    private Modes defaultMode = Modes.PICTURE;
    private Targets target = Targets.EDIT_TOOLS;

    public CameraConfig enableGIF(boolean enable) {
        this.gif = enable;
        return this;
    }

    public CameraConfig enableVideo(boolean enable) {
        this.video = enable;
        return this;
    }

    public CameraConfig enableGallery(boolean enable) {
        this.gallery = enable;
        return this;
    }

    public CameraConfig defaultMode(Modes mode) {
        this.defaultMode = mode;
        return this;
    }

    public CameraConfig target(Targets target) {
        this.target = target;
        return this;
    }

    public boolean isGIFEnabled() {
        return gif;
    }

    public boolean isVideoEnabled() {
        return video;
    }

    public boolean isGalleryEnabled() {
        return gallery;
    }

    /**
     * The mode the camera starts in; a disabled default falls back to PICTURE.
     */
    public Modes getDefaultMode() {
        if ((defaultMode == Modes.VIDEO && !video) || (defaultMode == Modes.GIF && !gif)) {
            return Modes.PICTURE;
        }
        return defaultMode;
    }

    public Targets getTarget() {
        return target;
    }
}
