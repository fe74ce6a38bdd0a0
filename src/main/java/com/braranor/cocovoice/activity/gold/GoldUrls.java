/*
 * Builds the gold web page URLs by adding a path, and sometimes a query, to a base URL read from
 * SomaConfigManager with a built-in default. Also holds shared medal drawables, the leaderboard
 * type enum, a helper that plays the collect sound when online, and the confirm-then-play flow for
 * the increase-power ad.
 */
package com.braranor.cocovoice.activity.gold;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;

import com.braranor.baba.BabaApplication;
import com.braranor.baba.R;
import com.braranor.cocovoice.activity.ad.AdsManager;
import com.braranor.cocovoice.activity.cache.UserPrefs;
import com.braranor.cocovoice.dao.SomaConfigManager;
import com.braranor.cocovoice.uiwidget.dialog.AlertDialogBuilder;
import com.braranor.cocovoice.utils.AppUtils;
import com.braranor.cocovoice.utils.SoundPlayer;

import org.jetbrains.annotations.NotNull;

public final class GoldUrls {

    /**
     * The three medals are loaded from the application context when GoldUrls is first used, and
     * every caller shares the same Drawable instances.
     */
    public static Drawable goldMedal = BabaApplication.getAppContext().getResources().getDrawable(R.drawable.gold_medal);
    public static Drawable silverMedal = BabaApplication.getAppContext().getResources().getDrawable(R.drawable.silver_medal);
    public static Drawable bronzeMedal = BabaApplication.getAppContext().getResources().getDrawable(R.drawable.bronze_medal);

    // region Methods
    public static String getMiningGuildUrl() {
        return getBaseUrl() + "mining-guild";
    }

    public static String getGetPowerUrl() {
        return getBaseUrl() + "get-power";
    }

    public static String getInviteFriendsUrl() {
        return getBaseUrl() + "invite-friends";
    }

    public static String getGoldRecordUrl() {
        return getBaseUrl() + "gold-record";
    }

    public static String getPowerRecordUrl() {
        return getBaseUrl() + "power-record";
    }

    public static String getEnterInvitationCodeUrl() {
        return getBaseUrl() + "enter-invitation-code";
    }

    /**
     * The code is added as given; for example "AB12" gives base +
     * "enter-invitation-code?invitationCode=AB12".
     */
    public static String getInvitationCodeUrl(@NotNull String invitationCode) {
        return getBaseUrl() + "enter-invitation-code?invitationCode=" + invitationCode;
    }

    public static String getCoinRecordUrl(@NotNull String coinType) {
        return getBaseUrl() + "coin-record?coinType=" + coinType;
    }

    public static String getHiCoinRecordUrl(@NotNull String symbol) {
        return getBaseUrl() + "hi-coin-record?symbol=" + symbol;
    }

    public static String getEventsUrl() {
        // Unlike the other builders, a configured value replaces this result.
        return SomaConfigManager.getInstance().getDefaultString(getBaseUrl() + "events");
    }

    public static String getAppLoginUrl(String appId) {
        return getBaseUrl() + "login-via-app?appId=" + appId;
    }

    private static String getBaseUrl() {
        // The base URL is read from config on every call, so a config change applies to the next
        // URL built. Paths are added straight after it, which is why the default ends with "/".
        return SomaConfigManager.getInstance().getGoldActivityUrl("https://backmisc.example/goldh5/");
    }
    // endregion

    public static void refreshIfOnline() {
        // It only plays the gold-collect sound, and only while a network connection is reported.
        if (AppUtils.isNetworkConnected()) {
            SoundPlayer.getInstance().playGoldCollect();
        }
    }

    // region Nested Types
    public enum LeaderboardType {
        /**
         * GoldFragment2 compares the rank event's type argument with these ordinals, so their
         * order is part of the contract.
         */
        GOLD_LEADERBOARD,
        POWER_LEADERBOARD
    }
    // endregion

    public static void showWatchAdsDialog(final Activity activity) {
        // On first use a non-cancelable dialog with only a positive button appears. Pressing it
        // turns the tip off and plays the ad, so later calls play the ad at once.
        if (UserPrefs.isGoldTipWatchAd()) {
            AlertDialogBuilder.create(activity)
                    .setTitle(R.string.confirm_tag)
                    .setMessage(R.string.baba_gold_task_watchads23)
                    .setCancelable(false)
                    .setPositiveButton(R.string.baba_gold_task_watchbutton, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            UserPrefs.disableGoldTipWatchAd();
                            AdsManager.showAd(activity, "ads.gold.increasepower");
                        }
                    })
                    .show();
        } else {
            AdsManager.showAd(activity, "ads.gold.increasepower");
        }
    }
}
