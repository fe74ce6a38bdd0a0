/*
 * Shows the native ad for a game-related key full screen, with a titled toolbar only for the game
 * center key. onCreate gets or loads the ad, and showAd shows the ad view or a status text. A
 * broadcast for the key, or a failure carrying the same AD_KEY, calls showAd again. When the user
 * leaves the screen a loaded ad is reloaded, and when the app moves to background or foreground
 * the main tab screen is started if it has no live instance.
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
import com.braranor.cocovoice.activity.base.BaseActivity;
import com.braranor.cocovoice.activity.tab.MainTabActivity;
import com.braranor.cocovoice.dao.SomaConfigManager;
import com.braranor.cocovoice.uiwidget.FacebookAdLayout;
import com.braranor.cocovoice.uiwidget.GoogleAdLayout;
import com.braranor.cocovoice.uiwidget.VerticalHideLayout;
import com.braranor.cocovoice.utils.AppUtils;

public class GameAdsActivity extends BaseActivity implements VerticalHideLayout.OnHideListener {

    private String adKey;

    private BaseAd adItem;
    private boolean firstLoad = true;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        adKey = getIntent().getStringExtra("KEY_ADSKEY");
        super.onCreate(savedInstanceState);
        adItem = AdsManager.getInstance().getOrLoadAd(adKey);
        // A missing key closes the screen before anything is shown.
        if (adKey == null) {
            finish();
            return;
        }
        showAd();

        // Only the game center key gets a toolbar; its title comes from remote config, or from a
        // string resource when that value is empty.
        if ("ads.game.center".equals(adKey)) {
            String title = SomaConfigManager.getInstance().getValue("ads.game.center.name");
            if (TextUtils.isEmpty(title))
                title = ApplicationHelper.getContext().getString(R.string.baba_gamecenter);
            showToolbar();
            setTitle(title);
        } else {
            hideToolbar();
        }
    }

    /**
     * Works like the full-screen version but with two networks. Facebook is tried first, then any
     * non-Facebook ad that has an AdMob native. A loaded ad with neither shows a failure text only
     * for game center. Without a loaded ad, it shows "Loading" while the ad loads or on the first
     * call, and a failure otherwise when a network is available. Example: with no network, the
     * failure text appears and loading is dismissed whatever firstLoad is.
     */
    private void showAd() {
        if (adItem != null && adItem.isLoaded()) {
            if (adItem.isFacebookAd() && adItem.getFacebookNative() != null) {
                // The boolean marks the game center key, and this activity is passed as the
                // OnHideListener whose closeAd finishes the screen.
                FacebookAdLayout googlePlayStyleAdView = new FacebookAdLayout(this, "ads.game.center".equals(adKey), this);
                addViewToRoot(googlePlayStyleAdView);
                googlePlayStyleAdView.bindAd(adItem.getFacebookNative());
            } else if (!adItem.isFacebookAd() && adItem.getAdMobNative() != null) {
                GoogleAdLayout googlePlayStyleAdView = new GoogleAdLayout(this, "ads.game.center".equals(adKey), this);
                addViewToRoot(googlePlayStyleAdView);
                googlePlayStyleAdView.bindAd(adItem.getAdMobNative());
            } else if ("ads.game.center".equals(adKey)) {
                TextView textView = new TextView(this);
                textView.setTextColor(getResources().getColor(R.color.black));
                textView.setTextSize(20);
                textView.setGravity(Gravity.CENTER);
                textView.setText(R.string.common_load_failed);
                addViewToRoot(textView);
            }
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
        // Cleared after every call, so only the very first pass can show "Loading" for an ad that
        // is not loading.
        firstLoad = false;
    }

    @Override
    protected View addViewToRoot(View view) {
        // Empties the root first, so each showAd call replaces the previous view.
        actionBarRootView.removeAllViews();
        return super.addViewToRoot(view);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Opening game center resets AdsManager's shown and blocked flags for it.
        if ("ads.game.center".equals(adKey)) {
            AdsManager.getInstance().setGameCenterShown(false);
            AdsManager.getInstance().setGameCenterBlocked(false);
        }
    }

    public static void start(Context context, String adKey) {
        Intent intent = new Intent(context, GameAdsActivity.class);
        intent.putExtra("KEY_ADSKEY", adKey);
        context.startActivity(intent);
    }

    @Override
    public void closeAd() {
        finish();
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        // When the user leaves the screen, a loaded ad is reloaded.
        if (adItem != null && adItem.isLoaded()) {
            adItem.load();
        }
    }

    @Override
    public void finish() {
        super.finish();
        // After finishing, a loaded ad's view is taken off its parent.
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
        // A failure redraws only when its AD_KEY equals adKey; a broadcast whose action is adKey
        // always redraws.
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

    @Override
    protected void onAppForeground() {
        // Moving to foreground and to background both run the same main-tab check.
        super.onAppForeground();
        setupHeader();
    }

    @Override
    public void onAppBackground() {
        super.onAppBackground();
        setupHeader();
    }

    private void setupHeader() {
        // Starts the main tab screen only when MainTabActivity holds no instance.
        if (MainTabActivity.instance == null) {
            AppUtils.startMainTab(this, -1, true, false);
        }
    }
}
