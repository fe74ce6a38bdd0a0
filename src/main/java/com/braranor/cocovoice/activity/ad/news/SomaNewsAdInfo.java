package com.braranor.cocovoice.activity.ad.news;

import com.braranor.cocovoice.utils.Placeholder;

import java.util.List;

public class SomaNewsAdInfo extends Placeholder {
    public static final int PIC_TYPE_BIG = 2;
    public static final int PIC_TYPE_MUTI = 3;
    public static final int PIC_TYPE_SMALL = 1;
    public String action;
    public String actionUrl;
    public long adId;
    public String desc;
    /**
     * Holds one of the PIC_TYPE_* values; NewsAdItem.isBigPicAd checks it against PIC_TYPE_BIG
     * (2).
     */
    public int imgtype;
    public List<String> pics;
}
