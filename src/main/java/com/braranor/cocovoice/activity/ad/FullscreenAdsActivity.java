/*
 * Shows one native ad full screen for the ad key passed in the intent, with a toolbar title that
 * depends on where the user came from. onCreate gets the ad from AdsManager, and showAd shows a
 * view for the ad's network or a status text. A local broadcast for this key, or a load failure
 * for it, calls showAd again, so the screen can move from "Loading" to the ad or to a failure
 * message. The launch-ad key is only looked up, never loaded, and is cleared from LaunchAdsManager
 * once taken. Leaving the screen reloads the ad or drops the launch ad, and finish detaches the ad
 * view.
 */
package com.braranor.cocovoice.activity.ad;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.obrilia.android.core.ApplicationHelper;
import com.braranor.baba.R;
import com.braranor.cocovoice.activity.analytics.AnalyticsTracker;
import com.braranor.cocovoice.activity.ad.launch.LaunchAdsManager;
import com.braranor.cocovoice.activity.base.BaseActivity;
import com.braranor.cocovoice.bizlogicservice.MiscRpcRequests;
import com.braranor.cocovoice.dao.SomaConfigManager;
import com.braranor.cocovoice.uiwidget.FacebookPlayStyleAdView;
import com.braranor.cocovoice.uiwidget.GooglePlayStyleAdView;
import com.braranor.cocovoice.uiwidget.NativeAdLayout;
import com.braranor.cocovoice.uiwidget.VerticalHideLayout;
import com.braranor.cocovoice.utils.AppUtils;
import com.braranor.cocovoice.utils.LocalBroadcastHelper;

public class FullscreenAdsActivity extends BaseActivity implements VerticalHideLayout.OnHideListener {

    /**
     * Comes from the "KEY_ADSKEY" extra; it is also registered as a local broadcast action in
     * registerExtraActions.
     */
    private String adKey;
    /**
     * Comes from the "KEY_CLICK_FROM" extra and may be null; it picks the toolbar title, the badge
     * to reset and the analytics event name.
     */
    private String clickFrom;

    /**
     * The ad AdsManager holds under adKey; it may be null, still loading or loaded.
     */
    private BaseAd adItem;
    /**
     * True until the first showAd call ends, so a first pass without a loaded ad shows "Loading"
     * instead of a failure message.
     */
    private boolean firstLoad = true;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Both extras are read before super.onCreate, so adKey is already set if the base setup
        // calls registerExtraActions, which adds adKey to the filter.
        adKey = getIntent().getStringExtra("KEY_ADSKEY");
        clickFrom = getIntent().getStringExtra("KEY_CLICK_FROM");
        super.onCreate(savedInstanceState);
        if (TextUtils.isEmpty(adKey)) {
            finish();
            return;
        }

        // The launch ad is only looked up here. If it is missing, the stored launch ad is cleared
        // and the screen closes without showing anything.
        if ("ads.app.start".equals(adKey)) {
            adItem = AdsManager.getInstance().findAd(adKey);
            if (adItem == null) {
                LaunchAdsManager.getInstance().clearLaunchAd();
                finish();
                return;
            }
        } else {
            // Other keys get the cached ad or start a load, so showAd may first show "Loading"
            // until a broadcast arrives.
            adItem = AdsManager.getInstance().getOrLoadAd(adKey);
        }
        showAd();

        // The title comes from the remote config value for the source and falls back to a string
        // resource when that value is empty; any other source hides the toolbar.
        if ("ads.app.today".equals(clickFrom)) {
            String title = SomaConfigManager.getInstance().getValue("ads.app.today.name");
            if (TextUtils.isEmpty(title))
                title = ApplicationHelper.getContext().getString(R.string.common_app_rec_title);
            showToolbar();
            setTitle(title);
        } else if ("ads.app.featured".equals(clickFrom)) {
            String title = SomaConfigManager.getInstance().getValue("ads.app.featured.name");
            if (TextUtils.isEmpty(title))
                title = ApplicationHelper.getContext().getString(R.string.baba_calls_featureapp_ads);
            showToolbar();
            setTitle(title);
        } else {
            hideToolbar();
        }
        // The launch ad is cleared only after showAd has put it on screen.
        if ("ads.app.start".equals(adKey)) {
            LaunchAdsManager.getInstance().clearLaunchAd();
        }
        // Records adKey as shown on every path that reaches here, including when only a failure
        // text is shown.
        AppUtils.recordAdShown(adKey);
    }

    /**
     * Rebuilds the root content from adItem's state. For a loaded ad, the Facebook, AdMob and
     * timing natives are tried in that order, and the first non-null one wins; if none fits, a
     * failure text appears only for the today and featured keys. Without a loaded ad but with a
     * network, it shows "Loading" while the ad loads or on the first call, and a failure
     * otherwise. Without a network it fails at once. Example: the first call with a null ad shows
     * "Loading"; a later AD_ACTION_FAIL call, with firstLoad now false, shows "load failed".
     */
    private void showAd() {
        if (adItem != null && adItem.isLoaded()) {
            if (adItem.isFacebookAd() && adItem.getFacebookNative() != null) {
                FacebookPlayStyleAdView googlePlayStyleAdView = new FacebookPlayStyleAdView(this);
                addViewToRoot(googlePlayStyleAdView);
                // Static flag that stays true while a Facebook ad is shown; finish resets it.
                facebookAdShown = true;
                googlePlayStyleAdView.bindAd(adItem.getFacebookNative());
                AppUtils.logAd("FACEBOOK AD:" + adKey);
            } else if (adItem.isAdMobAd() && adItem.getAdMobNative() != null) {
                GooglePlayStyleAdView googlePlayStyleAdView = new GooglePlayStyleAdView(this);
                addViewToRoot(googlePlayStyleAdView);
                googlePlayStyleAdView.bindAd(adItem.getAdMobNative());
                AppUtils.logAd("GOOGLE AD:" + adKey);
            } else if (adItem.isTimingAd() && adItem.getTimingNative() != null) {
                NativeAdLayout googlePlayStyleAdView = new NativeAdLayout(this);
                addViewToRoot(googlePlayStyleAdView);
                googlePlayStyleAdView.bindAd(adItem.getTimingNative());
                AppUtils.logAd("TIM AD:" + adKey);
                // Timing ads also report clickFrom to the server and log an event such as
                // "show_ads.app.today_3".
                MiscRpcRequests.trackAdThirdSourceClick(clickFrom);
                AnalyticsTracker.logEvent("show_" + clickFrom + "_3");
            } else if ("ads.app.today".equals(adKey) || "ads.app.featured".equals(adKey)) {
                TextView textView = new TextView(this);
                textView.setTextColor(getResources().getColor(R.color.black));
                textView.setTextSize(20);
                textView.setGravity(Gravity.CENTER);
                textView.setText(R.string.common_load_failed);
                addViewToRoot(textView);
            }
            // Dismisses the loading indicator on every loaded-ad branch, even when no view was
            // added.
            dismissLoading();
        } else if (AppUtils.isNetworkAvailable()) {
            TextView textView = new TextView(this);
            textView.setTextColor(getResources().getColor(R.color.black));
            textView.setTextSize(20);
            textView.setGravity(Gravity.CENTER);
            if (adItem != null && adItem.isLoading()) {
                textView.setText(R.string.Loading);
            } else if (firstLoad) {
                textView.setText(R.string.Loading);
            } else {
                textView.setText(R.string.common_load_failed);
                dismissLoading();
            }
            addViewToRoot(textView);
        } else {
            TextView textView = new TextView(this);
            textView.setTextColor(getResources().getColor(R.color.black));
            textView.setTextSize(20);
            textView.setGravity(Gravity.CENTER);
            textView.setText(R.string.common_load_failed);
            addViewToRoot(textView);
            dismissLoading();
        }
        firstLoad = false;
    }

    @Override
    protected View addViewToRoot(View view) {
        actionBarRootView.removeAllViews();
        return super.addViewToRoot(view);
    }

    @Override
    public void onResume() {
        // The today key clears the chat badge and the featured key clears the today badge; for the
        // launch ad, clickFrom decides which badge is cleared.
        super.onResume();
        if ("ads.app.today".equals(adKey)) {
            AdsManager.getInstance().setChatBadge(0);
        } else if ("ads.app.featured".equals(adKey)) {
            AdsManager.getInstance().setTodayBadge(0);
        } else if ("ads.app.start".equals(adKey)) {
            if ("ads.app.today".equals(clickFrom)) {
                AdsManager.getInstance().setChatBadge(0);
            } else if ("ads.app.featured".equals(clickFrom)) {
                AdsManager.getInstance().setTodayBadge(0);
            }
        }
    }

    public static void start(Context context, String adKey, String clickFrom) {
        Intent intent = new Intent(context, FullscreenAdsActivity.class);
        intent.putExtra("KEY_ADSKEY", adKey);
        intent.putExtra("KEY_CLICK_FROM", clickFrom);
        context.startActivity(intent);
    }

    /**
     * Shared by all instances; it is true from showing a Facebook ad until finish.
     */
    public static boolean facebookAdShown = false;

    @Override
    public void closeAd() {
        finish();
    }

    @Override
    protected void onUserLeaveHint() {
        // When the user leaves the screen, a loaded launch ad is removed from AdsManager. Any
        // other loaded ad is reloaded, and if the screen was opened from today an "ads.chats"
        // broadcast is sent.
        super.onUserLeaveHint();
        if ("ads.app.start".equals(adKey)) {
            if (adItem != null && adItem.isLoaded()) {
                AdsManager.getInstance().removeAd("ads.app.start");
            }
        } else {
            if (adItem != null && adItem.isLoaded()) {
                adItem.load();
                if ("ads.app.today".equals(clickFrom)) {
                    LocalBroadcastHelper.sendLocalBroadcast(new Intent("ads.chats"));
                }
            }
        }

    }

    @Override
    public void finish() {
        // Resets the flag and then removes a loaded ad's view from its parent.
        facebookAdShown = false;
        super.finish();
        if (adItem != null && adItem.isLoaded()) {
            adItem.removeViewFromParent();
        }
    }

    @Override
    protected void registerExtraActions(IntentFilter intentfilter) {
        super.registerExtraActions(intentfilter);
        intentfilter.addAction("AD_ACTION_FAIL");
        intentfilter.addAction(adKey);
    }

    @Override
    protected void onLocalBroadcast(Context context, Intent intent) {
        super.onLocalBroadcast(context, intent);
        String action = intent.getAction();
        // A failure counts only when its AD_KEY equals adKey; in either case showAd redraws from
        // the ad's current state.
        if ("AD_ACTION_FAIL".equals(action)) {
            String adKeyInfo = intent.getStringExtra("AD_KEY");
            if (adKey.equals(adKeyInfo)) {
                showAd();
                dismissLoading();
            }
        } else if (adKey.equals(action)) {
            showAd();
            dismissLoading();
        }
    }
}
