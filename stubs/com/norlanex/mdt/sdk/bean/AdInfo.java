/*
 * Stand-in for com.norlanex.mdt.sdk.bean.AdInfo of the mdt ad service SDK (not served by any
 * registry): the texts of a native ad.
 */
package com.norlanex.mdt.sdk.bean;

public class AdInfo {

    private final String title;
    private final String desc;
    private final String callToActionText;

    public AdInfo(String title, String desc, String callToActionText) {
        this.title = title;
        this.desc = desc;
        this.callToActionText = callToActionText;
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
}
