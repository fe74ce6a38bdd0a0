/*
 * Loads Audience Network ads for one ad key as a banner, interstitial, template or native ad. Each
 * successful load is reported through the inherited load listener, the loaded flag and a local
 * broadcast whose action is the ad key. Banner and native loads share one listener: banners become
 * adsView directly, and native ads for most keys are rendered into a template view. Four keys only
 * get the broadcast, so their screens read the raw ad from getFacebookNativeAd. The interstitial
 * has its own listener and is destroyed when dismissed, failed or torn down, so a later
 * loadInterstitial starts a fresh request.
 */
package com.braranor.cocovoice.activity.ad;

import android.content.Intent;
import android.view.View;

import com.obrilia.android.core.ApplicationHelper;
import com.obrilia.android.util.AZusLog;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdView;
import com.braranor.cocovoice.activity.ad.launch.LaunchAdsManager;
import com.braranor.cocovoice.activity.session.item.TodayAdItemData;
import com.braranor.cocovoice.bizlogicservice.MiscRPCRequestServiceImpl;
import com.braranor.cocovoice.utils.CocoLocalBroadcastUtil;
import com.braranor.cocovoice.utils.RegisterLoginLogTrackUtil;

import java.util.HashMap;
import java.util.Map;

public class FaceBookAd extends BaseAdsLoader {
	/**
	 * Shared by loadBanner, loadTemplate and loadNative; it tells which request finished by
	 * comparing the callback's Ad with the current bannerAdView and nativeAd fields.
	 */
	private AdListener adListener = new AdListener() {

		@Override
		public void onError(Ad arg0, AdError arg1) {
			setIsloading(false);
			AZusLog.e("FaceBookAd", "onError adskey = " + adsKey + " errormsg:" + arg1.getErrorMessage());
			if (mLoadListener != null) {
				mLoadListener.loadFail();
			}
			
			BaseAd.sendFailAction(adsKey);
		}

		@Override
		public void onAdLoaded(Ad arg0) {
			AZusLog.e("FaceBookAd", "onAdLoaded adskey = " + adsKey);
			// Callbacks from a banner or native object that a newer load has replaced are dropped,
			// because the fields only ever point at the latest request.
			if (arg0 != bannerAdView && arg0 != nativeAd) {
				return;
			}
			if (mLoadListener != null) {
				mLoadListener.loadSucess();
			}
			
			setLoaded(true);
			
			// For the banner type, the loaded AdView itself is published as adsView before the
			// broadcast.
			if ("banner".equals(type)) {
				adsView = bannerAdView;
				CocoLocalBroadcastUtil.sendLocalBroadcast(new Intent(adsKey));
			} else if (arg0 == nativeAd) {
				
				if ("ads.app.today".equals(adsKey)) {
					TodayAdItemData.checkWhenFbTodayAdLoaded();
				}
				
				// These four keys leave adsView unchanged and receivers use the NativeAd itself.
				// Any other key gets a template view whose height class comes from
				// getNativeAdType.
				if("ads.app.today".equals(adsKey) || "ads.app.featured".equals(adsKey) || "ads.app.popup".equals(adsKey) || "ads.game.center".equals(adsKey)){
					CocoLocalBroadcastUtil.sendLocalBroadcast(new Intent(adsKey));
				}else{
					View adtemplateview = NativeAdView.render(ApplicationHelper.getContext(), nativeAd, getNativeAdType());
					adsView = adtemplateview;
					CocoLocalBroadcastUtil.sendLocalBroadcast(new Intent(adsKey));	
				}
				
			}
		}

		@Override
		public void onAdClicked(Ad arg0) {
			AZusLog.e("FaceBookAd", "onAdClicked adskey = " + adsKey);
			BaseAd.sendCloseAction(adsKey);

			Map<String, String> logExtInfoMap = new HashMap<String, String>();
			// A leading "ads." is stripped for the log, so ads.app.start is logged as app.start. A
			// null key, or one without the prefix, is logged as it is.
			logExtInfoMap.put("adkey", adsKey != null && adsKey.indexOf("ads.") == 0 ? adsKey.substring(4): adsKey);
			logExtInfoMap.put("adsource", "fban");		
			RegisterLoginLogTrackUtil.trackPage("kAdClick",logExtInfoMap);
			
			// Clicks on the launch ad mark the user as having clicked in LaunchAdsManager and are
			// also reported to the server, as are clicks on the two news keys below.
			if("ads.app.start".equals(adsKey)){
				LaunchAdsManager.getInstence().setUserClicked(true);
				MiscRPCRequestServiceImpl.trackFacebookAdClick(adsKey);
			}
			if("ads.news.first".equals(adsKey) || "ads.news.second".equals(adsKey)){
				MiscRPCRequestServiceImpl.trackFacebookAdClick(adsKey);
			}
			
			if ("ads.app.today".equals(adsKey) || "ads.app.start".equals(adsKey)) {
				TodayAdItemData.checkWhenFbAdClick(adsKey);
			}
		}

		@Override
		public void onLoggingImpression(Ad arg0) {

		}
	};
	
	private AdView bannerAdView;
	private InterstitialAd interstitialAd;
	private NativeAd nativeAd;
	
	public FaceBookAd(String adsKey, int fcapTime, String type, String pubId, int height, int width) {
		super(adsKey, fcapTime, type, pubId, height, width);
	}
	
	@Override
	public void loadBanner() {
		bannerAdView = new AdView(ApplicationHelper.getContext(), adsId, AdSize.BANNER_HEIGHT_50);
		bannerAdView.setAdListener(adListener);
		bannerAdView.loadAd();
	}
	
	/**
	 * Picks the smallest fixed template at least as tall as the configured height. For example, 90
	 * gives HEIGHT_100, 110 gives HEIGHT_120, 250 gives HEIGHT_300, and 301 or more gives
	 * HEIGHT_400.
	 */
	private NativeAdView.Type getNativeAdType() {
		if (height <= 100) {
			return NativeAdView.Type.HEIGHT_100;
		} else if (height <= 120) {
			return NativeAdView.Type.HEIGHT_120;
		} else if (height <= 300) {
			return NativeAdView.Type.HEIGHT_300;
		}
		
		return NativeAdView.Type.HEIGHT_400;
	}
	
	@Override
	public void loadInterstitial() {
		// While an interstitial object exists, whether still loading or loaded and not yet
		// dismissed, further calls do nothing. Only one request is ever in flight.
		if (interstitialAd == null) {
			interstitialAd = new InterstitialAd(ApplicationHelper.getContext(), adsId);
			interstitialAd.setAdListener(new InterstitialAdListener() {
				
				@Override
				public void onInterstitialDisplayed(Ad arg0) {
				}
				
				@Override
				public void onInterstitialDismissed(Ad arg0) {
					// Dismissal destroys the ad and clears the loaded flag, so showInterstitialAd
					// does nothing until a new load completes.
					if (interstitialAd != null) {
						interstitialAd.destroy();
						interstitialAd = null;
						setLoaded(false);
					}
				}
				
				@Override
				public void onError(Ad arg0, AdError arg1) {
					setIsloading(false);
					// On failure the object is dropped as well, which lets the next
					// loadInterstitial call create a new request.
					if (interstitialAd != null) {
						interstitialAd.destroy();
						interstitialAd = null;
					}
					if (mLoadListener != null) {
						mLoadListener.loadFail();
					}
					
					BaseAd.sendFailAction(adsKey);
				}
				
				@Override
				public void onAdLoaded(Ad arg0) {
					if (mLoadListener != null) {
						mLoadListener.loadSucess();
					}
					
					setLoaded(true);
					CocoLocalBroadcastUtil.sendLocalBroadcast(new Intent(adsKey));
				}
				
				@Override
				public void onAdClicked(Ad arg0) {
					Map<String, String> logExtInfoMap = new HashMap<String, String>();
					logExtInfoMap.put("adkey", adsKey != null && adsKey.indexOf("ads.") == 0 ? adsKey.substring(4): adsKey);
					logExtInfoMap.put("adsource", "fban");		
					RegisterLoginLogTrackUtil.trackPage("kAdClick",logExtInfoMap);
				}
				
				@Override
				public void onLoggingImpression(Ad arg0) {
				}
			});
			
			interstitialAd.loadAd();
		}
	}
	
	@Override
	public void loadTemplate() {
		nativeAd = new NativeAd(ApplicationHelper.getContext(), adsId);
		nativeAd.setAdListener(adListener);
		nativeAd.loadAd();
	}
	
	@Override
	public void loadNative() {
		nativeAd = new NativeAd(ApplicationHelper.getContext(), adsId);
		nativeAd.setAdListener(adListener);
		nativeAd.loadAd();
	}
	
	@Override
	protected void onDestroy() {
		// The interstitial is destroyed here before the base teardown. The loaded and loading
		// flags are reset only after super.onDestroy has run.
		if (interstitialAd != null) {
			interstitialAd.destroy();
			interstitialAd = null;
		}
		
		super.onDestroy();
		setLoaded(false);
		setIsloading(false);
	}
	
	@Override
	public NativeAd getFacebookNativeAd() {
		return nativeAd;
	}
	
	@Override
	public void showInterstitialAd() {
		// Shows only after the interstitial's onAdLoaded set the flag and the object still exists;
		// otherwise the call is ignored.
		if (isLoaded() && interstitialAd != null) {
			interstitialAd.show();
		}
	}
}
