/*
 * Web view screen with fragment key 300 for gold pages. It keeps the increase-power ad loaded and
 * tells the page through JavaScript whether that ad is ready. A finished page load, a return after
 * a clicked ad, and the ad broadcast once the page has loaded all call reloadPage. The page's
 * play-ad request for that ad goes to GoldUrls.showWatchAdsDialog.
 */
package com.braranor.cocovoice.activity.gold;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.braranor.cocovoice.activity.ad.AdsManager;
import com.braranor.cocovoice.activity.ad.BaseAd;
import com.braranor.cocovoice.activity.chat.CustomWebviewActivity;

@SuppressWarnings("unused")
public class GoldWebActivity extends CustomWebviewActivity {

    private boolean webReady;

    public GoldWebActivity() {
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Loading starts before the view is built, so the ad may be ready by the time the page
        // finishes.
        AdsManager.getInstance().getOrLoadAd("ads.gold.increasepower");
        return super.createView(inflater, container, savedInstanceState);
    }

    @Override
    public void onResume2() {
        super.onResume2();

        BaseAd ad = AdsManager.getInstance().findAd("ads.gold.increasepower");
        // A clicked ad is treated as used: it is removed, a new one starts loading, and the page
        // is told the new state.
        if (ad != null && ad.isClicked()) {
            AdsManager.getInstance().removeAd("ads.gold.increasepower");
            AdsManager.getInstance().getOrLoadAd("ads.gold.increasepower");
            reloadPage();
        }
    }

    @Override
    protected void onPageFinishedHook() {
        reloadPage();
        // Set after the first page load; ad broadcasts that arrive earlier do not touch the page.
        webReady = true;
    }

    @Override
    protected void onPlayAd(String sourceId) {
        if ("ads.gold.increasepower".equals(sourceId)) {
            GoldUrls.showWatchAdsDialog(activity);
        }
    }

    @Override
    protected void addReceiverActions(IntentFilter intentFilter) {
        super.addReceiverActions(intentFilter);
        intentFilter.addAction("ads.gold.increasepower");
    }

    @Override
    protected void handleBroadcast(Context context, Intent intent) {
        super.handleBroadcast(context, intent);
        if ("ads.gold.increasepower".equals(intent.getAction()) && webReady) {
            reloadPage();
        }
    }

    private void reloadPage() {
        // After 1000 ms the page gets one of two callbacks, each guarded by an existence check, so
        // a page that lacks them raises no script error.
        postDelayed2(new Runnable() {
            @Override
            public void run() {
                if (AdsManager.isAdReady("ads.gold.increasepower")) {
                    webView.loadUrl("javascript:if(window._setAdsPrepared){window._setAdsPrepared();}");
                } else {
                    webView.loadUrl("javascript:if(window._setAdsPreparing){window._setAdsPreparing();}");
                }
            }
        }, 1000);
    }

    @Override
    public int getFragmentKey() {
        return 300;
    }

}
