/*
 * Holds one news ad: an int type chosen at construction selects one of two kinds. The first kind
 * carries an optional info object whose imgtype sets large-image mode. The other kind keeps its
 * large mode in a separate flag.
 */
package com.braranor.cocovoice.activity.ad.news;

public final class NewsAdModel {

    public static final int AD_SOMA = 1;
    public static final int AD_FACEBOOK_GOOGLE = 2;

    public int adType;

    private String adKey;
    private SomaNewsAdInfo somanewsAdInfo;
    private boolean googleFacebookBig;

    public NewsAdModel(int adType) {
        this.adType = adType;
    }

    public String getAdKey() {
        return adKey;
    }

    public void setAdKey(String adKey) {
        this.adKey = adKey;
    }

    public SomaNewsAdInfo getSomanewsAdInfo() {
        return somanewsAdInfo;
    }

    public void setSomanewsAdInfo(SomaNewsAdInfo somanewsAdInfo) {
        this.somanewsAdInfo = somanewsAdInfo;
    }

    public int getAdType() {
        return adType;
    }

    /**
     * Any adType other than the two constants makes both this and isFacebookGoogleAd return false.
     */
    public boolean isSomaAd() {
        return AD_SOMA == adType;
    }

    public boolean isFacebookGoogleAd() {
        return AD_FACEBOOK_GOOGLE == adType;
    }

    /**
     * Verifica se a propaganda atual é do tipo soma com imagem grande
     *
     * @return en => Verify if the ad is soma type and big
     */
    public boolean isSomaAdBigMode() {
        return isSomaAd() && somanewsAdInfo != null && somanewsAdInfo.imgtype == 2;
    }


    /**
     * This uses the same test as isSomaAdBigMode, so a null info object or any imgtype other than
     * 2 gives false.
     */
    public boolean isNeedSupportGif() {
        return isSomaAd() && somanewsAdInfo != null && somanewsAdInfo.imgtype == 2;
    }

    public boolean isGoogleFacebookBig() {
        return googleFacebookBig;
    }

    public void setGoogleFacebookBig(boolean googleFacebookBig) {
        this.googleFacebookBig = googleFacebookBig;
    }
}
