/*
 * Adapts a rewarded video placement from the AdtAds SDK to Google Mobile Ads mediation. initialize
 * checks the app key, placement id and Activity context, then starts AdtAds.init. On success it
 * builds a VideoAd whose callbacks are relayed to the mediation listener. loadAd can switch to
 * another placement by building a new VideoAd, then loads it. showVideo and onDestroy act on the
 * current VideoAd with the last known Activity.
 */
package com.norlanex.mdt.sdk.ad.videoad.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.sdk.log.AdLog;
import com.norlanex.mdt.sdk.AdtAds;
import com.norlanex.mdt.sdk.Callback;
import com.norlanex.mdt.sdk.ad.videoad.VideoAd;
import com.norlanex.mdt.sdk.ad.videoad.VideoAdListener;
import com.google.android.gms.ads.mediation.MediationAdRequest;
import com.google.android.gms.ads.mediation.OnContextChangedListener;
import com.google.android.gms.ads.reward.mediation.MediationRewardedVideoAdAdapter;
import com.google.android.gms.ads.reward.mediation.MediationRewardedVideoAdListener;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class AdmobAdapter implements MediationRewardedVideoAdAdapter, OnContextChangedListener {

    /**
     * Bundle keys read from the last Bundle argument of initialize and loadAd.
     */
    public final static String KEY_APP_ID ="app_key";
    public final static String KEY_PLACEMENT_ID = "placement_id";

    /**
     * Codes 101 to 104 go to onInitializationFailed; 105 goes to onAdFailedToLoad.
     */
    public final static int APP_KEY_NULL = 101;
    public final static int PLACEMENT_ID_NULL= 102;

    public final static int ADT_SDK_INIT_FAILED = 103;
    public final static int CONTENT_TYPE_ERROR = 104;
    public final static int LOAD_AD_FAILED = 105;

    /**
     * isInitialized reports true only when both flags are set: initializing once init has been
     * started, initialized once it has succeeded.
     */
    private boolean initialized ;
    private boolean initializing;
    private MediationRewardedVideoAdListener rewardListener;
    private String placementId;
    private Activity activity;

    /**
     * Guards placement switching and loading in loadAd.
     */
    private Lock lock = new ReentrantLock();

    private VideoAd videoAd ;

    @Override
    public void onDestroy() {
        // With no Activity recorded there is nothing to pass to destroy, so the VideoAd is left
        // alone.
        if (videoAd != null && activity != null) {
            videoAd.destroy(activity);
        }
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onContextChanged(Context context) {
    	AdLog.debug("AdmobAdapter----onContextChanged---");
        // Non-Activity contexts are ignored, so the previous Activity stays in use.
        if (isActivityContext(context)) {
            activity = (Activity) context;
        }
    }

    @Override
    public void initialize(final Context context,
                           MediationAdRequest mediationAdRequest,
                           String s,
                           MediationRewardedVideoAdListener mediationRewardedVideoAdListener,
                           Bundle bundle,
                           Bundle bundle1) {
        AdLog.debug("AdmobAdapter----initialize---");
        // Cleared first so that a failed validation below leaves isInitialized false.
        initializing = false;
        rewardListener = mediationRewardedVideoAdListener;
        // Defaults to empty, so a null bundle is reported as APP_KEY_NULL.
        String appKey = "";
        if(bundle1 != null){
            appKey = bundle1.getString(KEY_APP_ID);
            placementId = bundle1.getString(KEY_PLACEMENT_ID);
        }


        // The checks run in a fixed order: app key, then placement id, then Activity. Each failure
        // reports its own code and returns before AdtAds.init is called.
        if(TextUtils.isEmpty(appKey)){
            if(rewardListener != null){
                rewardListener.onInitializationFailed(this, APP_KEY_NULL);
            }
            AdLog.debug("AdmobAdapter----initialize---appKey is null");
            return;
        }

        if(TextUtils.isEmpty(placementId)){
            if(rewardListener != null){
                rewardListener.onInitializationFailed(this, PLACEMENT_ID_NULL);
            }
            return;
        }


        if(! isActivityContext(context)){
            if(rewardListener != null){
                rewardListener.onInitializationFailed(this, CONTENT_TYPE_ERROR);
            }
            return;
        }
        activity = (Activity)context;

        AdtAds.init(context, appKey, new Callback() {
            @Override
            public void onSuccess() {
            	AdLog.debug("AdmobAdapter----initialize-广告初始化--成功");
                // initialized is set only when a listener exists. Without one, isInitialized stays
                // false even after a successful init.
                if(rewardListener != null){
                    initialized = true;
                    rewardListener.onInitializationSucceeded(AdmobAdapter.this);
                }
                // The VideoAd is built only after a successful init. Until then loadAd has no
                // videoAd and loads nothing.
                createVideoAd();
            }

            @Override
            public void onError(String reason) {
            	AdLog.debug(String.format("AdmobAdapter----initialize-广告初始化--fail:%s", reason));
                if(rewardListener != null){
                    rewardListener.onInitializationFailed(AdmobAdapter.this, ADT_SDK_INIT_FAILED);
                }
            }
        });

        // Set after init is started. If onSuccess has already run, isInitialized becomes true at
        // this point.
        initializing = true;
    }


	@Override
	public void loadAd(MediationAdRequest mediationAdRequest,
			Bundle bundle,
			Bundle bundle1) {
		lock.lock();
		try{
			AdLog.debug("AdmobAdapter----loadAd---");
		    if(bundle1 != null) {
		        String placementIdByLoadAd = bundle1.getString(KEY_PLACEMENT_ID);
		        AdLog.debug("AdmobAdapter----loadAd-获取参数--placementId=" + placementIdByLoadAd);
		        // Example: initialize saw placement "A". A loadAd carrying "B" sets placementId to
		        // "B" and builds a new VideoAd, while a second "A" reuses the existing one. An
		        // empty or missing id keeps the current one.
		        if(!TextUtils.isEmpty(placementIdByLoadAd)) {
		            if(!placementIdByLoadAd.equals(placementId)) {
		                this.placementId = placementIdByLoadAd;
		                AdLog.debug("AdmobAdapter----loadAd---新建视频广告---mPlacementId="+ placementId);
		                createVideoAd();
		            }
		        }
		    }
		
		    if(this.videoAd != null) {
		        this.videoAd.loadAd(this.activity);
		        AdLog.debug("AdmobAdapter--adt-sdk--loadVideo---");
		    }
		}catch(Exception e){
			AdLog.debug(e.toString());
		} finally{
			lock.unlock();
		}
	}

    @Override
    public void showVideo() {
    	AdLog.debug("AdmobAdapter----showVideo---");
        // If the ad is not ready, nothing is shown and no callback is sent. onAdOpened follows the
        // show call directly.
        if(this.videoAd != null && this.videoAd.isReady()) {
            this.videoAd.show(this.activity);
            if(rewardListener != null){
                rewardListener.onAdOpened(this);
            }
        }
    }

    @Override
    public boolean isInitialized() {
    	AdLog.debug("AdmobAdapter----isInitialized---" + (initializing && initialized));
        return  initializing && initialized;
    }

    private boolean isActivityContext(Context context) {
        if (context == null) {
        	AdLog.debug("AdmobAdapter Context cannot be null.");
            return false;
        }

        if (!(context instanceof Activity)) {
        	AdLog.debug("AdmobAdapter Context is not an Activity. adt Ads requires an Activity context to load ads.");
            return false;
        }

        return true;
    }

    private void createVideoAd(){
        // Uses the current activity and placementId fields, so callers set both first. The new
        // instance replaces any earlier VideoAd.
        videoAd = new VideoAd(activity, placementId);

        videoAd.setListener(new VideoAdListener() {

            @Override
            public void onADReady() {
            	AdLog.debug(String.format("AdmobAdapter----loadAd---mPlacementId=%s--onADReady--", placementId));
                // Each SDK event maps to one mediation callback: ready to loaded, click to
                // clicked, fail to failed to load, finish to closed.
                if(rewardListener != null)
                    rewardListener.onAdLoaded(AdmobAdapter.this);
            }

            @Override
            public void onADClick() {
            	AdLog.debug("AdmobAdapter----loadAd---onADClick---");
                if(rewardListener != null)
                    rewardListener.onAdClicked(AdmobAdapter.this);
            }

            @Override
            public void onADFail(String reason) {
            	AdLog.debug(String.format("AdmobAdapter----loadAd---加载失败---errorMsg--%s--", reason));
                // The SDK's reason string is only logged; the mediation side always receives
                // LOAD_AD_FAILED.
                if(rewardListener != null)
                    rewardListener.onAdFailedToLoad(AdmobAdapter.this, LOAD_AD_FAILED);
            }

            @Override
            public void onAdFinish() {
            	AdLog.debug("AdmobAdapter----loadAd---onAdFinish---");
                if(rewardListener != null)
                    rewardListener.onAdClosed(AdmobAdapter.this);
            }
        });
    }
}
