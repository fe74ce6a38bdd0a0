/*
 * Chat-list row that shows a native ad from a BaseAd holder and falls back to its own title,
 * message and icon. bindView reads adHolder without a null check, so setAdData must come first.
 * onAttach opens the fullscreen ad, shows a loading toast, or requests the ad. Static placement,
 * highlight and action-view state let onTodayShown and resetHighlight reach the last bound row.
 */
package com.braranor.cocovoice.activity.session.list;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norlanex.mdt.sdk.bean.AdInfo;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdIconView;
import com.facebook.ads.NativeAd;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.braranor.baba.BabaApplication;
import com.braranor.baba.R;
import com.braranor.cocovoice.activity.ad.AdsManager;
import com.braranor.cocovoice.activity.ad.BaseAd;
import com.braranor.cocovoice.activity.ad.FullscreenAdsActivity;
import com.braranor.cocovoice.activity.ad.launch.LaunchAdsManager;
import com.braranor.cocovoice.activity.base.CocoBaseActivity;
import com.braranor.cocovoice.activity.tab.MainTabActivity;
import com.braranor.cocovoice.dao.model.SessionModel;
import com.braranor.cocovoice.uiwidget.ViewCache;
import com.braranor.cocovoice.uiwidget.image.ImageViewEx;
import com.braranor.cocovoice.utils.AppUtils;

public class TodayAdItem extends SessionItemBase {
	
	public String title;
	public String message;
	public int unreadCount;
	
	private BaseAd adHolder;
	private Context context;
	/**
	 * Static fields belong to the class, not to a row, so each Facebook bind replaces actionView
	 * with its own button.
	 */
	private static boolean actionHighlighted;
	private static TextView actionView;
	
	/**
	 * Key of the holder most recently given to any instance; onTodayShown acts only when its
	 * argument matches it.
	 */
	public static String placement;

	public TodayAdItem(String title, String message, int unreadCount,
			Context context) {
		super(-1);
		this.title = title;
		this.message = message;
		this.unreadCount = unreadCount;
		this.context = context;
	}

	public void setAdData(BaseAd holder) {
		this.adHolder = holder;
		// For the app-start placement the highlight is cleared on each new holder, and
		// resetHighlight leaves the flag alone while that placement is current.
		placement = adHolder.getKey();
		
		if("ads.app.start".equals(placement)) {
			actionHighlighted = false;
		}
	}

	@Override
	public void bindView(ViewCache viewCache, int position, View convertView,
			ViewGroup parent) {
		
		TextView tvUserName = (TextView) viewCache
				.getView2(R.id.user_name);
		TextView tvLastMessage = (TextView) viewCache
				.getView2(R.id.last_msg_content);
		
		// The unread marker shows only for a positive unreadCount; zero or below hides it.
		viewCache.getView2(R.id.chats_unread).setVisibility(
				unreadCount > 0 ? View.VISIBLE : View.GONE);
		
		View avatarView = viewCache.getView2(R.id.user_avatar);
		Drawable defaultAvatar = context.getResources().getDrawable(R.drawable.ic_appoftheday);
		
		// Formats are tried in order: Facebook, AdMob, then the timing ad's AdInfo. When none is
		// loaded, the stored title, message and default icon are used.
		if(adHolder.isLoaded() && adHolder.getFacebookNative() != null){
			NativeAd nativeAd = adHolder.getFacebookNative();
			tvUserName.setText(nativeAd.getAdvertiserName());
			// The avatar goes to Facebook as the icon view only when the layout inflated an
			// AdIconView; otherwise null is passed.
			AdIconView adIconView = (avatarView instanceof AdIconView) ? ((AdIconView) avatarView) : null;
			TextView actionTextView = (TextView) viewCache.getView2(R.id.ads_action);
			// When the layout has no action TextView, no call-to-action is shown and nothing is
			// registered for clicks.
			if(actionTextView != null) {
				actionTextView.setText(nativeAd.getAdCallToAction().toUpperCase());
				actionView = actionTextView;
				updateActionStyle();
				
				// Registration is skipped while FullscreenAdsActivity reports its Facebook ad as
				// shown. Otherwise the old registration is dropped first, so the ad binds to this
				// row's button.
				if(!FullscreenAdsActivity.facebookAdShown) {
					nativeAd.unregisterView();
					nativeAd.registerViewForInteraction(actionTextView, null, adIconView);
				}
			}
			
		} else if(adHolder.isLoaded() && adHolder.getAdMobNative() != null) {
			com.google.android.gms.ads.formats.NativeAd adManagerNativeAd = adHolder.getAdMobNative();
			Drawable icon = defaultAvatar;
			// App-install ads give an icon and content ads a logo; a null image or any other
			// subclass keeps the default avatar.
			if(adManagerNativeAd instanceof NativeAppInstallAd) {
				NativeAppInstallAd installAd = (NativeAppInstallAd) adManagerNativeAd;
				com.google.android.gms.ads.formats.NativeAd.Image image = installAd.getIcon();
				if(image != null) {
					icon = image.getDrawable();
				}
			} else if(adManagerNativeAd instanceof NativeContentAd) {
				NativeContentAd contentAd = (NativeContentAd) adManagerNativeAd;
				com.google.android.gms.ads.formats.NativeAd.Image image = contentAd.getLogo();
				if(image != null) {
					icon = image.getDrawable();
				}
			}
			if(avatarView instanceof ImageView) {
				((ImageView) avatarView).setImageDrawable(icon);
			}
			tvUserName.setText(this.title);
			tvLastMessage.setText(this.message);
			
		} else if(adHolder.isLoaded() && adHolder.getTimingNative() != null) {
			AdInfo adInfo = adHolder.getTimingNative().adInfo;
			// Without AdInfo the bind stops here and leaves the row's views as they were.
			if(adInfo == null) return;
			if(avatarView instanceof ImageViewEx) {
				((ImageViewEx) avatarView).setImageDrawable(defaultAvatar);
			}
			tvUserName.setText(adInfo.getTitle());
			tvLastMessage.setText(adInfo.getDesc());
		} else {
			tvUserName.setText(this.title);
			tvLastMessage.setText(this.message);
			if(avatarView instanceof ImageView) {
				((ImageView) avatarView).setImageDrawable(defaultAvatar);
			}
		}
	}

	@Override
	public View createView(Context context, ViewCache viewCache, int position,
			ViewGroup parent) {
		
		View view = super.createView(context, viewCache, position, parent);
		
		viewCache.setViewFor(view, R.id.user_avatar);
		viewCache.setViewFor(view, R.id.user_name);
		viewCache.setViewFor(view, R.id.last_msg_content);
		viewCache.setViewFor(view, R.id.chats_unread);
		viewCache.setViewFor(view, R.id.ad_choices_container);
		viewCache.setViewFor(view, R.id.ads_action);
		
		TextView tvUserName = (TextView) viewCache
                .getView2(R.id.user_name);
        AppUtils.applyFont(tvUserName);
        
        // The AdChoices view is added only at creation, for a loaded Facebook ad, into the
        // container that layout provides.
        if(adHolder != null && adHolder.isFacebookAd() && adHolder.isLoaded()) {
        	NativeAd nativeAd = adHolder.getFacebookNative();
        	LinearLayout adChoicesContainer = (LinearLayout) viewCache.getView2(R.id.ad_choices_container);
        	if(nativeAd != null && adChoicesContainer != null) {
        		AdChoicesView adChoicesView = new AdChoicesView(context, nativeAd, true);
        		adChoicesContainer.addView(adChoicesView);
        	}
        }
		return view;
	}

	@Override
	public int getLayoutId() {
		// The Facebook layout is chosen only for a loaded Facebook ad, so a holder that loads
		// later needs a newly created view to show it.
		if(adHolder != null && adHolder.isLoaded() && adHolder.isFacebookAd()) {
			return R.layout.list_item_today_fbad;
		}
		return R.layout.list_item_today_ad;
	}
	
	@Override
	public void onAttach(Context context) {
		// A loaded, idle holder opens the fullscreen ad for its key from "ads.app.today" and
		// highlights the action. A loading holder shows a toast, and any other state requests the
		// ad in fallback mode.
		if(adHolder != null && adHolder.isLoaded() && !adHolder.isLoading()) {
			FullscreenAdsActivity.start(context, adHolder.getKey(), "ads.app.today");
			actionHighlighted = true;
			updateActionStyle();
		} else if(adHolder != null && adHolder.isLoading()) {
			Toast.makeText(context, context.getString(com.norlanex.mdt.R.string.loading), Toast.LENGTH_SHORT).show();
		} else {
			adHolder.requestAd(false, BaseAd.MODE_FALLBACK);
		}
	}

	public static void resetHighlight() {
		// The app-start placement keeps its flag here; setAdData and onTodayShown clear it
		// instead.
		if("ads.app.start".equals(placement)) {
			return;
		}
		actionHighlighted = false;
	}
	
	public static void onTodayShown(String placement) {
		// Acts only when MainTabActivity is in the foreground and the shown placement equals the
		// last one set on an item.
		if(CocoBaseActivity.foregroundActivity != null
				&& CocoBaseActivity.foregroundActivity instanceof MainTabActivity
				&& TodayAdItem.placement != null
				&& TodayAdItem.placement.equals(placement)){
			actionHighlighted = true;
			updateActionStyle();
			AdsManager.getInstance().setChatBadge(0);
			// For app start, the flag set above is cleared again and both the launch ad and the
			// stored ad for that key are removed. Other placements call load again when their
			// current ad is loaded.
			if("ads.app.start".equals(TodayAdItem.placement)) {
				actionHighlighted = false;
				LaunchAdsManager.getInstance().clearLaunchAd();
				AdsManager.getInstance().removeAd("ads.app.start");
			} else {
				BaseAd ad = AdsManager.getInstance().getOrLoadAd(TodayAdItem.placement);
        		if(ad != null && ad.isLoaded()) {
        			ad.load();
        		}
			}
		}
	}
	
	private static void updateActionStyle() {
		// Returns early when no row has bound an action view yet.
		if(actionView == null) return;
		if(actionView != null) {
			if(actionHighlighted) {
				actionView.setTextColor(BabaApplication.getAppContext().getResources().getColorStateList(R.color.selector_fb_ad_text_color));
				actionView.setBackgroundResource(R.drawable.bg_fb_ad_action);
			} else {
				actionView.setTextColor(BabaApplication.getAppContext().getResources().getColorStateList(R.color.selector_fb_ad_text_color));
				actionView.setBackgroundResource(R.drawable.bg_fb_ad_action);
			}
		}
	}

	@Override
	public SessionModel getSessionModel() {
		return null;
	}
}
