/*
 * Holds one entry of the news ad list: as NewsAdsManager builds them, type 1 items wrap a
 * SomaNewsAdInfo and type 2 items carry a placement key for AdsManager.
 */
package com.braranor.cocovoice.activity.ad.news;

public final class NewsAdItem {
    private SomaNewsAdInfo adInfo;
    private boolean dismissed;
    private String key;
    public int type;

    public NewsAdItem(int type) {
        this.type = type;
    }

    public String getKey() {
        return this.key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public SomaNewsAdInfo getAdInfo() {
        return this.adInfo;
    }

    public void setAdInfo(SomaNewsAdInfo somaNewsAdInfo) {
        this.adInfo = somaNewsAdInfo;
    }

    public boolean isSomaType() {
        return 1 == this.type;
    }

    public boolean isPlacementType() {
        return 2 == this.type;
    }

    public boolean isBigPicAd() {
        // A big-picture ad is a type 1 item whose info has imgtype 2, the value of
        // SomaNewsAdInfo.PIC_TYPE_BIG; an item with no info gives false.
        return isSomaType() && this.adInfo != null && this.adInfo.imgtype == 2;
    }

    public boolean isDismissed() {
        return this.dismissed;
    }

    public void setDismissed(boolean dismissed) {
        this.dismissed = dismissed;
    }
}
