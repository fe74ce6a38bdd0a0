package com.nordeno.android.sdk.api.model;

import com.google.gson.annotations.SerializedName;

/**
 * The stylize service's answer: the uploaded picture as the service keeps it (source, which a
 * later style of the same picture is asked with), the style, and the styled picture (Base64 JPEG
 * data). The service's own success flag counts as well as the status.
 */
public class StylizedResponse extends APIResponse {

    @SerializedName("success")
    private boolean success = true;

    @SerializedName("source")
    private String source;

    @SerializedName("stylename")
    private String style;

    @SerializedName("stylized")
    private String stylized;

    /**
     * True when the styled picture is already stored as a file.
     */
    private transient boolean isStylized;

    public StylizedResponse() {
    }

    /**
     * A request to style the service's copy of a picture again.
     */
    public StylizedResponse(String source, String style) {
        this.source = source;
        this.style = style;
    }

    @Override
    public boolean isSuccess() {
        return super.isSuccess() && success;
    }

    public String getSource() {
        return source;
    }

    public String getStylized() {
        return stylized;
    }

    public boolean isStylized() {
        return isStylized;
    }

    public void setStylized(boolean stylized) {
        isStylized = stylized;
    }
}
