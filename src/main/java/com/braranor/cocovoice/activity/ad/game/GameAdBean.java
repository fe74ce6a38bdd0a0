/*
 * Holds the data for one game ad in public fields that are filled directly. It exposes them
 * through IGameAdActionAble so the inherited tap handling can use them.
 */
package com.braranor.cocovoice.activity.ad.game;

import android.text.TextUtils;

import com.braranor.baba.R;
import com.braranor.cocovoice.utils.PackageHelper;

public final class GameAdBean extends AbstractGameAdActionAble {
    public long ad_id;
    public String title;
    public String desc;
    public String picUrl;
    public String actionUrl;
    public String appId;

    @Override
    public long getAd_id() {
        return ad_id;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public String getActionUrl() {
        return actionUrl;
    }

    @Override
    public String getAppId() {
        return appId;
    }

    /**
     * Returns baba_common_play when the app id is empty or the app is installed, and
     * baba_common_get otherwise.
     */
    public int getActionText() {
        return TextUtils.isEmpty(appId) || PackageHelper.isAppInstalledInPhone(appId) ? R.string.baba_common_play : R.string.baba_common_get;
    }

    @Override
    public String toString() {
        return "GameAdBean{" +
                "ad_id=" + ad_id +
                ", title='" + title + '\'' +
                ", desc='" + desc + '\'' +
                ", picUrl='" + picUrl + '\'' +
                ", actionUrl='" + actionUrl + '\'' +
                ", appId='" + appId + '\'' +
                '}';
    }
}
