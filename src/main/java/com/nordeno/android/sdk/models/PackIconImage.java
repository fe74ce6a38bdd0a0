package com.nordeno.android.sdk.models;

import android.graphics.Typeface;

import com.google.gson.annotations.SerializedName;
import com.nordeno.android.sdk.SDKApplication;
import com.nordeno.android.sdk.api.model.SnapItem;

import java.io.Serializable;

/**
 * One stamp of a pack (a sticker, overlay or border picture), or a font. Its name is
 * "provider/pack keyword/index"; the kind of stamp follows from the pack keyword, and a font from
 * its file under fonts/.
 */
public class PackIconImage implements Serializable {

    @SerializedName("name")
    private String name;

    @SerializedName("filename")
    private String filename;

    @SerializedName("thumbnail")
    private String thumbnail;

    @SerializedName("provider")
    private String provider;

    private SnapItem snapItem;
    private int imageResource;
    private int position;
    private boolean deleteMode;

    private transient Typeface typeface;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    /**
     * The provider given by the catalog, else the first part of the name.
     */
    public String getProvider() {
        if (provider == null && name != null) {
            int slash = name.indexOf('/');
            return slash > 0 ? name.substring(0, slash) : name;
        }
        return provider;
    }

    public SnapItem getSnapItem() {
        return snapItem;
    }

    /**
     * A bundled stamp's drawable, used when it has no file.
     */
    public int getImageResource() {
        return imageResource;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public boolean isDeleteMode() {
        return deleteMode;
    }

    public void setDeleteMode(boolean deleteMode) {
        this.deleteMode = deleteMode;
    }

    public boolean isFont() {
        return filename != null && (filename.startsWith("fonts/") || filename.endsWith(".ttf") || filename.endsWith(".otf"));
    }

    public boolean isBorder() {
        return !isFont() && packKeyword().startsWith("border");
    }

    public boolean isOverlay() {
        return !isFont() && packKeyword().startsWith("overlay");
    }

    public boolean isSticker() {
        return !isFont() && !isBorder() && !isOverlay();
    }

    /**
     * Animated stamps are GIFs; their thumbnail is a still picture.
     */
    public boolean isAnimated() {
        return filename != null && filename.toLowerCase().endsWith(".gif");
    }

    /**
     * A font's typeface, read from the assets once.
     */
    public Typeface getTypeface() {
        if (typeface == null && isFont()) {
            typeface = Typeface.createFromAsset(SDKApplication.getContext().getAssets(), filename);
        }
        return typeface;
    }

    private String packKeyword() {
        if (name == null) {
            return "";
        }
        String[] parts = name.split("/");
        return parts.length > 1 ? parts[1].toLowerCase() : parts[0].toLowerCase();
    }
}
