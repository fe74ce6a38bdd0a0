/*
 * Handles a tap on a game ad for any bean that supplies an id, an app id and an action URL.
 * dealGameAdBeanAction takes one of three paths: it launches the installed game, opens the system
 * installer for an APK that ContentManager has already downloaded, or hands the action URL to
 * PageUtil to start the download flow. Each path logs an event with the same ad key, unit and
 * source fields.
 */
package com.braranor.cocovoice.activity.ad.game;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.obrilia.android.core.ApplicationHelper;
import com.obrilia.android.util.AZusLog;
import com.braranor.baba.BabaApplication;
import com.braranor.cocovoice.activity.base.CocoBaseActivity;
import com.braranor.cocovoice.activity.chat.util.PageUtil;
import com.braranor.cocovoice.activity.gamecenter.ContentManager;
import com.braranor.cocovoice.utils.PackageHelper;
import com.braranor.cocovoice.utils.RegisterLoginLogTrackUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public abstract class AbstractGameAdActionAble implements IGameAdActionAble {

    public void dealGameAdBeanAction(CocoBaseActivity activity) {
        //判断是否安装游戏，安装则启动游戏，否则走下载流程
        if (TextUtils.isEmpty(getAppId()) || !PackageHelper.isAppInstalledInPhone(getAppId())) {
            if (isAllreadyDownload()) {
                openSystemInstallApkPage();
            } else {
                // kAdClick is logged even when the action URL is empty and jumpToGameUri opens
                // nothing.
                jumpToGameUri(activity);
                Map<String, String> info = new HashMap<String, String>();
                info.put("adkey", "game.center");
                info.put("adunit", "" + getAd_id());
                info.put("adsource", "soma");
                RegisterLoginLogTrackUtil.trackPage("kAdClick", info);
            }
        } else {
            Map<String, String> info = new HashMap<String, String>();
            info.put("adkey", "game.center");
            info.put("adunit", "" + getAd_id());
            info.put("adsource", "soma");
            // If starting the launch intent throws, kAdOpenAlert is logged instead of kAdLaunch.
            try {
                Intent intent = ApplicationHelper.getContext().getPackageManager().getLaunchIntentForPackage(getAppId());
                ApplicationHelper.getContext().startActivity(intent);
                RegisterLoginLogTrackUtil.trackPage("kAdLaunch", info);
            } catch (Exception e) {
                RegisterLoginLogTrackUtil.trackPage("kAdOpenAlert", info);
            }
        }

    }

    public boolean isAllreadyDownload() {
        ContentManager manager = ContentManager.getInstance(BabaApplication.getAppContext());

        // Returns true only when the download state is 2, the action URL carries a target URL, and
        // the APK file for that URL still exists; a finished download whose file was deleted
        // counts as not downloaded.
        int downloadState = manager.getDownloadState(getAd_id());
        // 2: download finished
        if (downloadState == 2) {
            String targetUrl = getTargetUrl();
            if (!TextUtils.isEmpty(targetUrl)) {
                File apkFilePath = manager.getApkFilePath(targetUrl);
                if (apkFilePath.exists()) {
                    return true;
                }
            }
        }
        return false;
    }

    private String getTargetUrl() {
        String targetUrl = "";
        try {
            Uri uri = Uri.parse(getActionUrl());
            targetUrl = uri.getQueryParameter("url");
        } catch (Exception e) {
            AZusLog.e("GameItemData", e);
        }
        return targetUrl;
    }

    public void openSystemInstallApkPage() {

        ContentManager manager = ContentManager.getInstance(BabaApplication.getAppContext());
        String targetUrl = getTargetUrl();
        if (!TextUtils.isEmpty(targetUrl)) {
            // The installer opens the APK file path for the target URL. FLAG_ACTIVITY_NEW_TASK is
            // needed because the activity is started from the application context. With no target
            // URL nothing opens and nothing is logged.
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.fromFile(manager.getApkFilePath(targetUrl)), "application/vnd.android.package-archive");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            BabaApplication.getAppContext().startActivity(intent);
            Map<String, String> info = new HashMap<String, String>();
            info.put("adkey", "game.center");
            info.put("adunit", "" + getAd_id());
            info.put("adsource", "soma");
            RegisterLoginLogTrackUtil.trackPage("kAdInstall", info);
        }
    }

    private void jumpToGameUri(CocoBaseActivity activity) {
        if (!TextUtils.isEmpty(getActionUrl())) {
            PageUtil.dealGameUri(activity, this);
        }
    }
}
