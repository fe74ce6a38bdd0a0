package com.nordeno.android.sdk.models;

import com.google.gson.annotations.SerializedName;

/**
 * A font of the bundled fonts manifest: the file under assets/fonts.
 */
public class FontName {

    @SerializedName("filename")
    private String filename;

    public String getFilename() {
        return filename;
    }
}
