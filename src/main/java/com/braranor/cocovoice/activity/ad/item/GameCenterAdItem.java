/*
 * Base for game-center ad entries that decides what a click does. onClick2 launches the advertised
 * app when its package name passes PackageCache. It installs a downloaded APK when isInstalled
 * finds one, and otherwise opens the ad's detail through AdClickHandler. The downloaded file is
 * found through the url query parameter of the ad URL. Each path reports a tracking event with
 * adkey game.center, the unit id and adsource soma.
 */
package com.braranor.cocovoice.activity.ad.item;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.obrilia.android.core.ApplicationHelper;
import com.obrilia.android.util.AZusLog;
import com.braranor.baba.BabaApplication;
import com.braranor.cocovoice.activity.base.CocoBaseActivity;
import com.braranor.cocovoice.activity.chat.voip.AdClickHandler;
import com.braranor.cocovoice.activity.gamecenter.GameDownloadManager;
import com.braranor.cocovoice.utils.AppUtils;
import com.braranor.cocovoice.utils.PackageCache;
import com.braranor.cocovoice.utils.TrackingUtil;

import java.util.HashMap;
import java.util.Map;

public abstract class GameCenterAdItem implements AdItem {

    public void onClick2(CocoBaseActivity activity, int position) {
        // Launch is checked first, so a package that passes the cache check is opened even if a
        // downloaded APK also exists.
        if (!TextUtils.isEmpty(getPackageName()) && PackageCache.isValid(getPackageName())) {
            Map<String, String> params = new HashMap<>();
            params.put("adkey", "game.center");
            params.put("adunit", getAdUnitId() + "");
            params.put("adsource", "soma");
            Intent intent = null;
            try {
                intent = ApplicationHelper.getContext().getPackageManager()
                        .getLaunchIntentForPackage(getPackageName());
                // Any exception while resolving or starting the launch intent is reported as
                // kAdOpenAlert instead of kAdLaunch.
                ApplicationHelper.getContext().startActivity(intent);
                // launch track.
                TrackingUtil.trackAdInstall("kAdLaunch", params);
            } catch (Exception e) {
                // alert track.
                TrackingUtil.trackAdInstall("kAdOpenAlert", params);
            }
        } else if (isInstalled()) {
            install();
        } else {
            // kAdClick is tracked even when openDetail returns early because the ad URL is empty.
            openDetail(activity, position);
            Map<String, String> params = new HashMap<>();
            params.put("adkey", "game.center");
            params.put("adunit", getAdUnitId() + "");
            params.put("adsource", "soma");
            TrackingUtil.trackAdInstall("kAdClick", params);
        }
    }

    /**
     * True only when the download manager reports state 2 for this unit id and the file named by
     * the url query parameter exists on disk.
     */
    public boolean isInstalled() {
        GameDownloadManager downloadManager = GameDownloadManager
                .getInstance(BabaApplication.getAppContext());
        if (downloadManager.getState(getAdUnitId()) == 2) {
            String packageFromUrl = getPackageFromUrl();
            if (!TextUtils.isEmpty(packageFromUrl) && downloadManager.getFile(packageFromUrl).exists()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the url query parameter of the ad URL. It gives null when the query lacks that
     * parameter and an empty string when parsing throws, and callers treat both alike through
     * TextUtils.isEmpty. An ad URL whose query is url=game.apk yields game.apk.
     */
    private String getPackageFromUrl() {
        try {
            Uri uri = Uri.parse(getAdUrl());
            return uri.getQueryParameter("url");
        } catch (Exception e) {
            AZusLog.e("GameItemData", e);
            return "";
        }
    }

    public void install() {
        GameDownloadManager downloadManager = GameDownloadManager
                .getInstance(BabaApplication.getAppContext());
        String packageFromUrl = getPackageFromUrl();
        // When the ad URL has no url parameter, nothing is installed and no kAdInstall event is
        // sent.
        if (!TextUtils.isEmpty(packageFromUrl)) {
            AppUtils.installApk(downloadManager.getFile(packageFromUrl), BabaApplication.getAppContext());
            Map<String, String> params = new HashMap<>();
            params.put("adkey", "game.center");
            params.put("adunit", getAdUnitId() + "");
            params.put("adsource", "soma");
            TrackingUtil.trackAdInstall("kAdInstall", params);
        }
    }

    private void openDetail(CocoBaseActivity activity, int position) {
        // Without an ad URL there is nothing to open, so the click handler is skipped.
        if (TextUtils.isEmpty(getAdUrl())) {
            return;
        }
        AdClickHandler.handleAdItem(activity, this, position);
    }
}
