package com.braranor.cocovoice.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.FileProvider;

import com.braranor.baba.BabaApplication;
import com.braranor.baba.R;
import com.braranor.cocovoice.activity.base.CocoBaseActivity;
import com.braranor.cocovoice.activity.cache.GameAdsFacade;
import com.braranor.cocovoice.activity.gamecenter.ContentManager;
import com.braranor.cocovoice.activity.gamecenter.GameDownloadManager;
import com.braranor.cocovoice.activity.helper.GameAdsHelper;
import com.braranor.cocovoice.badge.BannerItem;
import com.braranor.cocovoice.badge.BannerManager;
import com.braranor.cocovoice.badge.NotificationHelper;
import com.braranor.cocovoice.dao.model.GameAdsModel;
import com.braranor.cocovoice.utils.TrackingUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Handles finished game center downloads. It always tracks the finish, then may post an install
 * notification.
 */
public class GameDownloadedReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // -1 marks a missing extra.
        long downloadId = intent.getLongExtra("extra_download_id", -1);
        if (downloadId == -1) {
            return;
        }

        GameDownloadManager downloadManager = GameDownloadManager.getInstance(context);
        int status = downloadManager.queryStatus(downloadId);
        // Only status 2 continues; every other status is dropped without tracking.
        if (status != 2) {
            return;
        }

        Map<String, String> map = new HashMap<String, String>();
        map.put("adkey", "game.center");

        GameAdsModel gameAd = GameAdsFacade.getGameAdByDownloadId(downloadId);
        // The game centre list's downloads (ContentManager) are kept in GameAdsHelper's store.
        if (gameAd == null) {
            gameAd = GameAdsHelper.getGameAdsModelByDownloadId(downloadId);
        }
        if (gameAd != null) {
            map.put("adunit", "" + gameAd.getiAdId());
        }
        map.put("adsource", "soma");

        // The finish is tracked before the popup and gameAd checks, so it is recorded even when no
        // notification follows.
        TrackingUtil.trackAdInstall("kAdDownloadFinish", map);

        // While the foreground activity reports popup source type 25, no notification is shown.
        if (CocoBaseActivity.foregroundActivity != null) {
            if (25 == CocoBaseActivity.foregroundActivity.getPopupSourceType()) {
                return;
            }
        }

        if (gameAd == null) {
            return;
        }

        String gameTitle = gameAd == null ? "???" : gameAd.getTitle();
        // This also tracks kAdInstall when the notification is built, not when it is tapped. It
        // returns null when the file is missing.
        Intent i = buildInstallIntent(context, downloadId);
        if (i == null) {
            return;
        }
        // Extras are not part of PendingIntent identity. Each game notification therefore uses
        // -1 - downloadId as request code, so FLAG_UPDATE_CURRENT only refreshes its own intent;
        // the other notifications' request codes count up from 0.
        PendingIntent pIntent = PendingIntent.getService(context, -1 - (int) downloadId, i, PendingIntent.FLAG_UPDATE_CURRENT);

        Notification n = new NotificationCompat.Builder(BabaApplication.getAppContext())//
                .setContentTitle((CharSequence) gameTitle)//
                .setContentText(context.getText(R.string.baba_game_downloadok))//
                .setContentIntent(pIntent)//
                .setWhen(0L)//
                .setSmallIcon(R.drawable.icon_small)//
                .setPriority(1)//
                .setColor(context.getResources().getColor(R.color.color_009bdf))//
                .setFullScreenIntent(pIntent, true)//
                .build();

        n.defaults |= Notification.DEFAULT_LIGHTS;
        n.flags |= Notification.FLAG_SHOW_LIGHTS;
        // Green LED, blinking 300 ms on and 1000 ms off.
        n.ledARGB = 0xff00ff00;
        n.ledOnMS = 300; // Set led blink
        n.ledOffMS = 1000; // Set led blink
        n.flags |= Notification.FLAG_AUTO_CANCEL;
        NotificationHelper.applySoundUri(n);

        NotificationManager nm = (NotificationManager) BabaApplication.getAppContext().getSystemService(
                Context.NOTIFICATION_SERVICE);
        try {
            // On API 22 the old notification is cancelled before reposting. The tag is downloadId
            // with id 1042, giving one notification per download.
            if (android.os.Build.VERSION.SDK_INT == 22) {
                nm.cancel("" + downloadId, 1042);
            }
            nm.notify("" + downloadId, 1042, n);
        } catch (Exception e) {

        }

        // Below API 21 and off Xiaomi devices, an in-app banner with the same intent is shown as
        // well.
        if (android.os.Build.VERSION.SDK_INT < 21 && !NotificationHelper.xiaomiDevice) {

            BannerItem bannerItem = new BannerItem(//
                    null, //
                    gameTitle, //
                    context.getText(R.string.baba_game_downloadok).toString(), System.currentTimeMillis(), //
                    i//
            );

            BannerManager.getInstance().showItem(bannerItem);
        }

    }

    /**
     * Routes the tap through NotificationTransferService as type 5, so its foreground and call
     * checks apply.
     */
    private Intent buildInstallIntent(Context context, long downloadId) {
        GameDownloadManager downloadManager = GameDownloadManager.getInstance(context);
        File apkFile = downloadManager.getDownloadedFile(downloadId);
        if (apkFile == null) {
            apkFile = ContentManager.getInstance(context).getApkFilePath(downloadId);
        }
        if (apkFile == null) {
            return null;
        }

        Intent i = new Intent(context, NotificationTransferService.class);
        i.putExtra("type_key", 5);
        i.putExtra("type_data", downloadId);

        Map<String, String> map = new HashMap<String, String>();
        map.put("adkey", "game.center");

        GameAdsModel gameAd = GameAdsFacade.getGameAdByDownloadId(downloadId);
        if (gameAd == null) {
            gameAd = GameAdsHelper.getGameAdsModelByDownloadId(downloadId);
        }
        if (gameAd != null) {
            map.put("adunit", "" + gameAd.getiAdId());
        }
        map.put("adsource", "soma");

        TrackingUtil.trackAdInstall("kAdInstall", map);
        return i;
    }

    /**
     * From Android N onward the file goes through the FileProvider with a content URI, because
     * file URIs shared with other apps throw there. The authority must match the manifest
     * provider.
     */
    public static Intent buildOpenApkIntent(Context context, long downloadId) {
        GameDownloadManager manager = GameDownloadManager.getInstance(context);
        File apk = manager.getDownloadedFile(downloadId);
        if (apk == null) {
            apk = ContentManager.getInstance(context).getApkFilePath(downloadId);
        }
        if (apk == null) {
            return null;
        }

        Intent i = new Intent(Intent.ACTION_VIEW);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // for android N，给目标应用一个临时授权
            Uri contentUri = FileProvider.getUriForFile(context, "com.braranor.baba.provider", apk);
            i.setDataAndType(contentUri, "application/vnd.android.package-archive");
        } else {
            i.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
        }
        return i;
    }

}
