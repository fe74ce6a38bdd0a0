/*
 * Full-screen Activity that shows a cached call-end ad looked up by key. launch passes the key in
 * the intent. onCreate fetches the ad from AdsManager and picks a view by source, checking
 * Facebook, then AdMob, then the timing source, and finishes at once when none fits. The ad is
 * removed from the manager during cleanup and detached from its parent on finish. The page also
 * closes when an ACTION_VOIPSTART local broadcast arrives.
 */
package com.braranor.cocovoice.activity.ad.callend;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;

import com.braranor.baba.R;
import com.braranor.cocovoice.activity.ad.AdsManager;
import com.braranor.cocovoice.activity.ad.BaseAd;
import com.braranor.cocovoice.activity.analytics.AnalyticsTracker;
import com.braranor.cocovoice.activity.base.BaseActivity;
import com.braranor.cocovoice.bizlogicservice.MiscRpcRequests;
import com.braranor.cocovoice.utils.AppUtils;

public class CallendAdsActivity extends BaseActivity {

    private String adKey;

    private BaseAd adHolder;

    public static void launch(Context context, String adKey) {
        Intent intent = new Intent(context, CallendAdsActivity.class);
        // Needed because the caller's context need not be an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("KEY_ADSKEY", adKey);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        adKey = getIntent().getStringExtra("KEY_ADSKEY");
        overridePendingTransition(-1, -1);
        super.onCreate(savedInstanceState);
        adHolder = AdsManager.getInstance().findAd(adKey);
        // Only a loaded ad is shown. A missing or unloaded one finishes the page, though the back
        // navigation and title below are still set.
        if (adHolder != null && adHolder.isLoaded()) {
            if (adHolder.isFacebookAd() && adHolder.getFacebookNative() != null) {
                FacebookCallendView callendView = new FacebookCallendView(this);
                addViewToRoot(callendView);
                callendView.bindAd(adHolder.getFacebookNative());
                AppUtils.logDebug("FACEBOOK AD:" + adKey);
            } else if (adHolder.isAdMobAd() && adHolder.getAdMobNative() != null) {
                AdmobCallendView callendView = new AdmobCallendView(this);
                addViewToRoot(callendView);
                callendView.bindAd(adHolder.getAdMobNative());
                AppUtils.logDebug("GOOGLE AD:" + adKey);
            } else if (adHolder.isTimingAd() && adHolder.getTimingNative() != null) {
                FullScreenCallEndAdView adView = new FullScreenCallEndAdView(this);
                addViewToRoot(adView);
                adView.bindAd(adHolder.getTimingNative());
                AppUtils.logDebug("TIM AD:" + adKey);
                // Only the timing source reports a third-source click and logs an analytics event.
                // For key call.end, the event name would be show_call.end_3.
                MiscRpcRequests.trackAdThirdSourceClick(adKey);
                AnalyticsTracker.logEvent("show_" + adKey + "_3");
            } else {
                finish();
            }
        } else {
            finish();
        }
        setBackNavigation(true);
        setTitle(R.string.Back);
    }

    @Override
    protected View addViewToRoot(View view) {
        // Clears the root first, so only the one ad view is ever shown.
        actionBarRootView.removeAllViews();
        return super.addViewToRoot(view);
    }

    @Override
    protected void onCleanup() {
        super.onCleanup();
        // The holder is removed from AdsManager only when it is loaded. An unloaded entry stays in
        // the manager.
        if (adHolder != null && adHolder.isLoaded()) {
            AdsManager.getInstance().removeAd(adKey);
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Detaches the ad's view from its current parent after finishing. The holder is checked
        // the same way as in onCleanup.
        if (adHolder != null && adHolder.isLoaded()) {
            adHolder.removeViewFromParent();
        }
    }

    @Override
    protected void registerExtraActions(IntentFilter intentFilter) {
        super.registerExtraActions(intentFilter);
        // Subscribes to this action so that onLocalBroadcast can close the ad page when it
        // arrives.
        intentFilter.addAction("ACTION_VOIPSTART");
    }

    @Override
    protected void onLocalBroadcast(Context context, Intent intent) {
        super.onLocalBroadcast(context, intent);
        if ("ACTION_VOIPSTART".equals(intent.getAction())) {
            finish();
        }
    }
}
