package com.nordeno.android.sdk.models;

import java.io.Serializable;

/**
 * The content being edited: its file and what kind of clip it is.
 */
public class Frame implements Serializable {

    /**
     * NONE: not classified yet.
     */
    public enum ClipType {
        NONE, PICTURE, VIDEO, GIF
    }

    private String path;
    private ClipType type = ClipType.NONE;

    public String getPath() {
        return path;
    }

    public void setPath(String path, ClipType type) {
        this.path = path;
        this.type = type;
    }

    public ClipType getType() {
        return type;
    }

    public void setType(ClipType type) {
        this.type = type;
    }
}
