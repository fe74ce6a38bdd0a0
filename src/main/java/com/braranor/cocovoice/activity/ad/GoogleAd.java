/*
 * Loads Google Mobile Ads for one ad key as a smart banner, an interstitial, a native express view
 * sized from width and height, or a native content or app-install ad. Each request may carry the
 * device's last known location. Every success sets the loaded flag, notifies the load listener and
 * sends a local broadcast named after the ad key; failures clear the loading flag and call
 * BaseAd.sendFailAction. Banner and express views are published through adsView and native ads
 * through getGoogleNativeAd. Views still visible when the loader is destroyed are parked in static
 * lists until checkRemoveDestroyViews finds them off screen and destroys them.
 */
package com.braranor.cocovoice.activity.ad;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import com.obrilia.android.core.ApplicationHelper;
import com.obrilia.android.util.AZusLog;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.NativeExpressAdView;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.braranor.baba.BabaApplication;
import com.braranor.cocovoice.activity.ad.launch.LaunchAdsManager;
import com.braranor.cocovoice.bizlogicservice.MiscRPCRequestServiceImpl;
import com.braranor.cocovoice.dao.SomaConfigMgr;
import com.braranor.cocovoice.utils.CocoLocalBroadcastUtil;
import com.braranor.cocovoice.utils.HelperFunc;
import com.braranor.cocovoice.utils.RegisterLoginLogTrackUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class GoogleAd extends BaseAdsLoader {
	// Views still on screen when destroyed are parked here until they are no longer shown
	private static List<AdView> bannerViews = new ArrayList<AdView>();
	/**
	 * Holds express views in the same way bannerViews holds banners. Every access to either list
	 * is guarded by that list's own lock object.
	 */
	private static List<NativeExpressAdView> expressViews = new ArrayList<NativeExpressAdView>();
	private static final Object bannerLock = new Object();
	private static final Object expressLock = new Object();

	private AdView adView;
	private InterstitialAd interstitialAd;
	private NativeExpressAdView expressAdView;
	private NativeAd nativeAd;
	
	/**
	 * Adds a location only when the config switch ads.report.user.details is on, trying the GPS
	 * fix first and then the network fix. With neither fix available, the request goes out without
	 * a location. Any Throwable, for example a SecurityException when location permission is
	 * missing, is logged and swallowed so the ad still loads.
	 */
	private void attachLocation(AdRequest.Builder builder) {
		try {
			if (SomaConfigMgr.getInstance().isAdsOpen("ads.report.user.details")) {
				LocationManager lm = (LocationManager) BabaApplication.getAppContext().getSystemService(
					Context.LOCATION_SERVICE);
				Location location = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
				if (location == null) {
					location = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
				}

				if (location != null) {
					builder.setLocation(location);
				}
			}
		} catch (Throwable e) {
			AZusLog.w("GoogleAd", "wrapAdRequest exception !");
		}
	}
	
	public GoogleAd(String adsKey, int fcapTime, String type, String pubId, int height, int width){
		super(adsKey, fcapTime, type, pubId, height, width);
	}

	
	@Override
	public void loadBanner() {
		adView = new AdView(ApplicationHelper.getContext());
		// A smart banner takes the screen width and picks its height from the device, so the
		// configured width and height are not used here.
		adView.setAdSize(AdSize.SMART_BANNER);
		adView.setAdUnitId(adsId);
		
		AdRequest.Builder builder = new AdRequest.Builder();
		attachLocation(builder);
		adView.setAdListener(new AdListener() {

			@Override
			public void onAdClosed() {
				super.onAdClosed();
			}

			@Override
			public void onAdFailedToLoad(int errorCode) {
				// Failure clears only the loading flag and sends the fail action. The load
				// listener gets no callback on this path.
				super.onAdFailedToLoad(errorCode);
				setIsloading(false);

				BaseAd.sendFailAction(adsKey);
				
				AZusLog.w("GoogleAd", "AdView onAdFailedToLoad:" + errorCode + " key:" + adsKey);
			}

			@Override
			public void onAdLoaded() {
				super.onAdLoaded();
				// adsView is set only after a successful load, so a failed banner never replaces a
				// view that was already published.
				adsView = adView;

				if (mLoadListener != null) {
					mLoadListener.loadSucess();
				}
				
				setLoaded(true);
				CocoLocalBroadcastUtil.sendLocalBroadcast(new Intent(adsKey));
				
				AZusLog.w("GoogleAd", "AdView onAdLoaded success:" + adsKey);
			}

			@Override
			public void onAdOpened() {
				// Clicks are logged from onAdOpened, which fires when the ad opens after a tap,
				// and are tagged with the source admob.
				super.onAdOpened();
				
				Map<String, String> logExtInfoMap = new HashMap<String, String>();
				logExtInfoMap.put("adkey", adsKey != null && adsKey.indexOf("ads.") == 0 ? adsKey.substring(4): adsKey);
				logExtInfoMap.put("adsource", "admob");		
				RegisterLoginLogTrackUtil.trackPage("kAdClick",logExtInfoMap);
			}
		});
		
		// Errors from building or starting the request are logged rather than thrown, so callers
		// always return normally.
		try {
			adView.loadAd(builder.build());
		} catch (Exception e) {
			AZusLog.e("GoogleAd",e);
		}
		AZusLog.w("GoogleAd", "AdView start load:" + adsKey);
	}


	@Override
	public void loadInterstitial() {
	    
		// Every call replaces interstitialAd with a new object. showInterstitialAd shows whichever
		// object is current once its load has set the flag.
		interstitialAd = new InterstitialAd(ApplicationHelper.getContext());
		interstitialAd.setAdUnitId(adsId);
		AdRequest.Builder builder = new AdRequest.Builder();
		attachLocation(builder);
		interstitialAd.setAdListener(new AdListener() {

			@Override
			public void onAdLoaded() {

				if (mLoadListener != null) {
					mLoadListener.loadSucess();
				}

				setLoaded(true);
				CocoLocalBroadcastUtil.sendLocalBroadcast(new Intent(adsKey));
				AZusLog.w("GoogleAd", "InterstitialAd onAdLoaded success:" + adsKey);
			}

			@Override
			public void onAdFailedToLoad(int errorCode) {
				super.onAdFailedToLoad(errorCode);
				setIsloading(false);

				BaseAd.sendFailAction(adsKey);

				AZusLog.w("GoogleAd", "InterstitialAd onAdFailedToLoad:" + errorCode + " key:" + adsKey);
			}

			@Override
			public void onAdOpened() {
				super.onAdOpened();
				
				Map<String, String> logExtInfoMap = new HashMap<String, String>();
				logExtInfoMap.put("adkey", adsKey != null && adsKey.indexOf("ads.") == 0 ? adsKey.substring(4): adsKey);
				logExtInfoMap.put("adsource", "admob");		
				RegisterLoginLogTrackUtil.trackPage("kAdClick",logExtInfoMap);
			}
		});
		try {
			interstitialAd.loadAd(builder.build());
		} catch (Exception e) {
			AZusLog.e("GoogleAd",e);
		}
		AZusLog.w("GoogleAd", "InterstitialAd start load:" + adsKey);
	}

	@Override
	public void loadTemplate() {
		expressAdView = new NativeExpressAdView(ApplicationHelper.getContext());
		// The express view is sized in dp from the configured width and height, for example 320 by
		// 250.
		expressAdView.setAdSize(new AdSize(width, height));
		expressAdView.setAdUnitId(adsId);
		
		AdRequest.Builder builder = new AdRequest.Builder();
		attachLocation(builder);
		expressAdView.setAdListener(new AdListener() {
			@Override
			public void onAdClosed() {
				super.onAdClosed();
			}

			@Override
			public void onAdLeftApplication() {
				super.onAdLeftApplication();
				BaseAd.sendCloseAction(adsKey);
				AZusLog.w("GoogleAd", "NativeExpressAdView onAdLeftApplication");
			}

			@Override
			public void onAdFailedToLoad(int arg0) {
				super.onAdFailedToLoad(arg0);
				setIsloading(false);
				
				BaseAd.sendFailAction(adsKey);
				AZusLog.w("GoogleAd", "NativeExpressAdView onAdFailedToLoad:" + arg0 + " adsKey:" + adsKey);
			}

			@Override
			public void onAdLoaded() {
				AZusLog.w("GoogleAd", "NativeExpressAdView onAdLoaded success:" + adsKey);
				super.onAdLoaded();

				adsView = expressAdView;

				if (mLoadListener != null) {
					mLoadListener.loadSucess();
				}
				
				setLoaded(true);
				CocoLocalBroadcastUtil.sendLocalBroadcast(new Intent(adsKey));
			}

			@Override
			public void onAdOpened() {
				super.onAdOpened();
				
				Map<String, String> logExtInfoMap = new HashMap<String, String>();
				logExtInfoMap.put("adkey", adsKey != null && adsKey.indexOf("ads.") == 0 ? adsKey.substring(4): adsKey);
				logExtInfoMap.put("adsource", "admob");		
				RegisterLoginLogTrackUtil.trackPage("kAdClick",logExtInfoMap);
			}
		});
		
		try {
			expressAdView.loadAd(builder.build());
		} catch (Exception e) {
			AZusLog.e("GoogleAd",e);
		}
		AZusLog.w("GoogleAd", "NativeExpressAdView start loadAd:" + adsKey);
	}

	@Override
	public void loadNative() {
		AZusLog.w("GoogleAd", "loadNative start " + adsKey);		
		// The native ad unit id is read from config rather than from adsId. For key
		// ads.news.first, the id comes from ads.news.first.admob.nativeid.android.
		AdLoader.Builder builder = new AdLoader.Builder(ApplicationHelper.getContext(), SomaConfigMgr.getInstance().getStringValue(adsKey + ".admob.nativeid.android"));
		NativeAdOptions nativeAdOptions = new NativeAdOptions.Builder()
		.setImageOrientation(NativeAdOptions.ORIENTATION_LANDSCAPE).build();	
		builder.withNativeAdOptions(nativeAdOptions);
		
		// App-install ads are requested only when Google Play is installed and this key's config
		// type is appinstall; otherwise content ads are requested. Either listener stores its
		// result in nativeAd, which getGoogleNativeAd returns.
		if(HelperFunc.isGooglePlayInstalled() && "appinstall".equals(SomaConfigMgr.getInstance().getStringValue(adsKey + ".admob.nativetype"))){
			builder.forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
	
				@Override
				public void onAppInstallAdLoaded(NativeAppInstallAd nativeAppInstallAd) {
					AZusLog.w("GoogleAd", "onAppInstallAdLoaded success" +adsKey);
					nativeAd = nativeAppInstallAd;
					
					if (mLoadListener != null) {
						mLoadListener.loadSucess();
					}
					
					setLoaded(true);
					CocoLocalBroadcastUtil.sendLocalBroadcast(new Intent(adsKey));
					
				}
			});		
		}else {
			builder.forContentAd(new NativeContentAd.OnContentAdLoadedListener() {
				
				@Override
				public void onContentAdLoaded(NativeContentAd nativeContentAd) {
					AZusLog.w("GoogleAd", "onContentAdLoaded success" +adsKey);
					nativeAd = nativeContentAd;
					
					if (mLoadListener != null) {
						mLoadListener.loadSucess();
					}
					
					setLoaded(true);
					CocoLocalBroadcastUtil.sendLocalBroadcast(new Intent(adsKey));
					
				}
			});
			
		}
		
		// One listener handles failure, leave-app and click events for both native formats.
		// Success is reported only by the format listener set above.
		AdLoader adLoader = builder.withAdListener(new AdListener() {
			
			@Override
			public void onAdFailedToLoad(int errorCode) {
				AZusLog.w("GoogleAd", "loadNative fail: errorCode=" + errorCode + " " +adsKey);
				setIsloading(false);
				
				BaseAd.sendFailAction(adsKey);
			}
			
			@Override
			public void onAdClosed() {
				super.onAdClosed();
			}

			
			@Override
			public void onAdLeftApplication() {
				super.onAdLeftApplication();
				BaseAd.sendCloseAction(adsKey);
				AZusLog.w("GoogleAd", "NativeAdView onAdLeftApplication");
			}

			@Override
			public void onAdOpened() {
				super.onAdOpened();
				
				Map<String, String> logExtInfoMap = new HashMap<String, String>();
				logExtInfoMap.put("adkey", adsKey != null && adsKey.indexOf("ads.") == 0 ? adsKey.substring(4): adsKey);
				logExtInfoMap.put("adsource", "admob");		
				RegisterLoginLogTrackUtil.trackPage("kAdClick",logExtInfoMap);
				
				// Launch-ad clicks also mark the user as having clicked in LaunchAdsManager.
				// Clicks on the launch ad and on the two news keys are reported to the server.
				if("ads.app.start".equals(adsKey)){
					LaunchAdsManager.getInstence().setUserClicked(true);
					MiscRPCRequestServiceImpl.trackGoogleAdClick(adsKey);
				}
				if("ads.news.first".equals(adsKey) || "ads.news.second".equals(adsKey)){
					MiscRPCRequestServiceImpl.trackGoogleAdClick(adsKey);
				}
			}
		}).build();

		
		// The native request gets the same optional location as the other formats.
		AdRequest.Builder builderAdRequest = new AdRequest.Builder();
		attachLocation(builderAdRequest);
		// Start loading ads here...
		adLoader.loadAd(builderAdRequest.build());		
	}
	
	@Override
	protected void onDestroy() {
		// A view that is still on screen is parked rather than destroyed, so an ad the user can
		// see is not torn down. checkRemoveDestroyViews destroys it once it is hidden.
		if (adView != null) {
			if (!adView.isShown()) {
				adView.destroy();
			} else {
				synchronized (bannerLock) {
					bannerViews.add(adView);
				}
			}
		}

		if (expressAdView != null) {
			if (!expressAdView.isShown()) {
				expressAdView.destroy();
			} else {
				synchronized (expressLock) {
					expressViews.add(expressAdView);
				}
			}
		}
		
		// The base teardown runs after the views have been destroyed or parked.
		super.onDestroy();
	}
	
	/**
	 * Destroys parked views that are no longer shown and drops them from the lists.
	 */
	public static void checkRemoveDestroyViews() {
		// The lock is held for the whole walk so onDestroy cannot add to the list while it is
		// being iterated.
		synchronized (bannerLock) {
			for (Iterator<AdView> it = bannerViews.iterator(); it.hasNext();) {
				AdView view = it.next();
				if (!view.isShown()) {
					view.destroy();
					// Iterator.remove drops entries safely during the loop. Views that are still
					// shown stay in the list for a later call.
					it.remove();
				}
			}
		}

		synchronized (expressLock) {
			for (Iterator<NativeExpressAdView> it = expressViews.iterator(); it.hasNext();) {
				NativeExpressAdView view = it.next();
				if (!view.isShown()) {
					view.destroy();
					it.remove();
				}
			}
		}
	}
	
	@Override
	public void showInterstitialAd() {
		// The interstitial is shown only once it has loaded; before that, the call does nothing.
		if (isLoaded() && interstitialAd != null) {
			interstitialAd.show();
		}
	}
	
	@Override
	public NativeAd getGoogleNativeAd() {
		return nativeAd;
	}

}
