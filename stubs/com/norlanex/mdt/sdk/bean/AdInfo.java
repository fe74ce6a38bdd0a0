/*
 * Stand-in for com.norlanex.mdt.sdk.bean.AdInfo of the mdt ad service SDK (not served by any
 * registry): the texts, icon, type and rating of a native ad.
 */
package com.norlanex.mdt.sdk.bean;

public class AdInfo {

    private final String title;
    private final String desc;
    private final String callToActionText;
    private final String iconUrl;
    private final int type;
    private final double starRating;

    public AdInfo(String title, String desc, String callToActionText, String iconUrl, int type, double starRating) {
        this.title = title;
        this.desc = desc;
        this.callToActionText = callToActionText;
        this.iconUrl = iconUrl;
        this.type = type;
        this.starRating = starRating;
    }

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }

    public String getCallToActionText() {
        return callToActionText;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public int getType() {
        return type;
    }

    public double getStarRating() {
        return starRating;
    }
}
