/*
 * Shows an ad that AdsManager has already loaded as the whole content of an activity started in a
 * new task; if no such ad exists, it finishes. Each instance has a random id and broadcasts
 * ACTION_KILL_TEMPLATEAD with it, so other instances close and at most one stays open. It also
 * closes on a matching AD_ACTION_CLOSE, on VoIP start, on back and on closeAd, and onCleanup
 * reloads the ad.
 */
package com.braranor.cocovoice.activity.ad;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;

import com.braranor.baba.R;
import com.braranor.cocovoice.activity.base.CocoBaseActivity;
import com.braranor.cocovoice.uiwidget.FacebookAdLayout;
import com.braranor.cocovoice.uiwidget.GoogleAdLayout;
import com.braranor.cocovoice.uiwidget.VerticalHideLayout;
import com.braranor.cocovoice.utils.LocalBroadcastHelper;

import java.util.UUID;

public class TemplateAdsActivity extends CocoBaseActivity implements VerticalHideLayout.OnHideListener {

    private String adKey;
    private BaseAd adItem;
    /**
     * A new id per instance, used to tell this instance's own kill broadcast apart from others.
     */
    private String uuid = UUID.randomUUID().toString();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        adKey = getIntent().getStringExtra("KEY_ADSKEY");
        super.onCreate(savedInstanceState);
        // Only looks the ad up; it never starts a load here.
        adItem = AdsManager.getInstance().findAd(adKey);
        if (adItem != null && adItem.isLoaded()) {
            if (adItem.isFacebookAd() && adItem.getFacebookNative() != null) {
                FacebookAdLayout googlePlayStyleAdView;
                // The call-detail key with a duration extra uses the call-summary constructor; the
                // uid falls back to -1 when the extra is absent.
                if ("ads.call.detail".equals(adKey) && getIntent().getStringExtra("KEY_VOIP_DURATION") != null) {
                    googlePlayStyleAdView = new FacebookAdLayout(this, this,
                            getIntent().getStringExtra("KEY_VOIP_DURATION"), getIntent().getLongExtra("KEY_VOIP_UID", -1));
                } else {
                    // Otherwise the boolean only marks whether the key is the today key.
                    googlePlayStyleAdView = new FacebookAdLayout(this, "ads.app.today".equals(adKey), this);
                }
                setContentView(googlePlayStyleAdView);
                googlePlayStyleAdView.bindAd(adItem.getFacebookNative());
            } else if (!adItem.isFacebookAd() && adItem.getAdMobNative() != null) {
                GoogleAdLayout googlePlayStyleAdView;
                if ("ads.call.detail".equals(adKey) && getIntent().getStringExtra("KEY_VOIP_DURATION") != null) {
                    googlePlayStyleAdView = new GoogleAdLayout(this, this,
                            getIntent().getStringExtra("KEY_VOIP_DURATION"), getIntent().getLongExtra("KEY_VOIP_UID", -1));
                } else {
                    googlePlayStyleAdView = new GoogleAdLayout(this, "ads.app.today".equals(adKey), this);
                }
                googlePlayStyleAdView.bindAd(adItem.getAdMobNative());
                setContentView(googlePlayStyleAdView);
            } else {
                // A loaded ad with no native for its network finishes the screen, but the kill
                // broadcast below is still sent.
                finish();
            }
            // Close any other template ad that is still open
            Intent mIntent = new Intent("ACTION_KILL_TEMPLATEAD");
            // Carries this instance's id so its own receiver ignores the broadcast.
            mIntent.putExtra("KEY_UUID", uuid);
            LocalBroadcastHelper.sendLocalBroadcast(mIntent);
            return;
        }
        // Reached when the ad is null or not loaded.
        finish();
    }


    @Override
    public void onResume() {
        // The today key clears the chat badge and the featured key clears the today badge.
        super.onResume();
        if ("ads.app.today".equals(adKey)) {
            AdsManager.getInstance().setChatBadge(0);
        } else if ("ads.app.featured".equals(adKey)) {
            AdsManager.getInstance().setTodayBadge(0);
        }
    }

    public static void start(Context context, String adKey) {
        Intent intent = new Intent(context, TemplateAdsActivity.class);
        intent.putExtra("KEY_ADSKEY", adKey);
        // FLAG_ACTIVITY_NEW_TASK lets callers start this screen from a context that is not an
        // activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void startWithVoip(Context context, String adKey, String duration, long uid) {
        Intent intent = new Intent(context, TemplateAdsActivity.class);
        intent.putExtra("KEY_ADSKEY", adKey);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The duration extra is added only when non-null, and the uid only when positive; onCreate
        // reads a missing uid as -1.
        if (duration != null) {
            intent.putExtra("KEY_VOIP_DURATION", duration);
        }
        if (uid > 0) {
            intent.putExtra("KEY_VOIP_UID", uid);
        }
        context.startActivity(intent);
    }

    @Override
    public void closeAd() {
        finish();
    }

    @Override
    protected void onCleanup() {
        super.onCleanup();
        // On cleanup, a loaded ad is reloaded.
        if (adItem != null && adItem.isLoaded()) {
            adItem.load();
        }
    }

    @Override
    public void finish() {
        // finish is reached from back, broadcasts, closeAd and onCreate; this guard makes later
        // calls do nothing, so the detach and exit animation run once.
        if (isFinishing()) {
            return;
        }
        super.finish();
        if (adItem != null && adItem.isLoaded()) {
            adItem.removeViewFromParent();
        }
        overridePendingTransition(R.anim.push_down_behind, R.anim.ads_out);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes with the custom animation; any later finish from the default back handling
        // returns early at the guard.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void registerExtraActions(IntentFilter intentfilter) {
        // Does not call super, so the filter holds only these three actions.
        intentfilter.addAction("AD_ACTION_CLOSE");
        intentfilter.addAction("ACTION_KILL_TEMPLATEAD");
        intentfilter.addAction("ACTION_VOIPSTART");
    }

    @Override
    protected void onLocalBroadcast(Context context, Intent intent) {
        // A close acts only when its AD_KEY equals adKey. A kill closes every instance whose id
        // differs, including when the id is missing, and VoIP start always closes.
        if ("AD_ACTION_CLOSE".equals(intent.getAction())) {
            String adKeyInfo = intent.getStringExtra("AD_KEY");
            if (adKeyInfo != null && adKeyInfo.equals(adKey)) {
                finish();
            }
        } else if ("ACTION_KILL_TEMPLATEAD".equals(intent.getAction())) {
            if (!uuid.equals(intent.getStringExtra("KEY_UUID"))) {
                finish();
            }
        } else if ("ACTION_VOIPSTART".equals(intent.getAction())) {
            finish();
        }
    }
}
