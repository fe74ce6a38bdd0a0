package com.nordeno.android.sdk.models;

import java.io.Serializable;

/**
 * Which tools the editor offers. Every tool is on unless turned off.
 */
public class EditToolsConfig implements Serializable {

    private boolean crop = true;
    private boolean trim = true;
    private boolean mirror = true;
    private boolean csbControls = true;
    private boolean filters = true;
    private boolean borders = true;
    private boolean masks = true;
    private boolean stickers = true;
    private boolean stickers2 = true;
    private boolean overlays = true;

    public boolean enableCrop() {
        return crop;
    }

    public boolean enableTrim() {
        return trim;
    }

    public boolean enableMirror() {
        return mirror;
    }

    /**
     * Contrast, saturation and brightness controls.
     */
    public boolean enableCSBControls() {
        return csbControls;
    }

    public boolean enableFilters() {
        return filters;
    }

    public boolean enableBorders() {
        return borders;
    }

    public boolean enableMasks() {
        return masks;
    }

    public boolean enableStickers() {
        return stickers;
    }

    /**
     * The second stickers tab of the filters picker.
     */
    public boolean enableStickers2() {
        return stickers2;
    }

    public boolean enableOverlays() {
        return overlays;
    }
}
