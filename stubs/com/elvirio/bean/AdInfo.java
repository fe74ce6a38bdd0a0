/*
 * Stand-in for com.elvirio.bean.AdInfo of the elvirio ad SDK shell (not served by any registry):
 * the content of a native ad.
 */
package com.elvirio.bean;

import java.util.ArrayList;
import java.util.List;

public class AdInfo {

    private String title;
    private String desc;
    private String callToActionText;
    private String iconUrl;
    private List<Img> imgs = new ArrayList<>();
    private int type;
    private double starRating;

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

    public List<Img> getImgs() {
        return imgs;
    }

    public int getType() {
        return type;
    }

    public double getStarRating() {
        return starRating;
    }
}
