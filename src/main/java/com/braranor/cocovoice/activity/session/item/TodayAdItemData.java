/*
 * A session-list row that shows a native ad held in a BaseAd, which may be a Facebook, AdMob or
 * timing ad, or the row's own title and text when none is loaded. setBaseAds must run before the
 * row is drawn or clicked: getItemLayout and creatItemView check ad for null, but drawItemView and
 * onItemClick use it directly. getItemLayout picks the Facebook layout for a loaded Facebook ad,
 * creatItemView caches the child views and adds an AdChoices view, and drawItemView fills the
 * views from the first loaded network. The static key, clicked flag and action view are shared
 * across instances, so the static callbacks can restyle the last drawn Facebook button after the
 * fullscreen ad page.
 */
package com.braranor.cocovoice.activity.session.item;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norlanex.mdt.sdk.bean.AdInfo;
import com.facebook.ads.AdChoicesView;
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
import com.braranor.cocovoice.uiwidget.ListItemViewHolder;
import com.braranor.cocovoice.uiwidget.image.ImageViewEx;
import com.braranor.cocovoice.utils.HelperFunc;

public class TodayAdItemData extends RecentBaseItemData {
	public String  title;
	public String  desc;
	public int     unreadCountValue; //用于标识是否有未读信息
	private BaseAd ad;
	private Context context;
	private static boolean actionClicked;//用于确认fb广告在进入详情页之后，点击按钮的颜色
	/**
	 * Holds the key of the ad most recently passed to setBaseAds by any instance; the static
	 * callbacks compare incoming keys against it.
	 */
	public static String currentAdsKey;
	/**
	 * The action view of the most recently drawn Facebook row, kept statically so
	 * updateActionButtonStyle can reach it from static callbacks.
	 */
	private static TextView actionTextView;

	public TodayAdItemData(String t, String d, int unreadCount, Context context) {
		super(-1);
		this.title = t;
		this.desc = d;
		this.unreadCountValue = unreadCount;
		this.context = context;
	}
	
	public void setBaseAds(BaseAd ad) {
		this.ad = ad;
		// The ad must be non-null here, because its key is read before any check.
		currentAdsKey = ad.getKey();
		//切换广告时，更改状态（可能建议的的fb广告）
		if ("ads.app.start".equals(currentAdsKey)) {
			actionClicked = false;
		}
	}

	public void drawItemView(ListItemViewHolder holder, int index, View convertView, ViewGroup parent) {
		TextView titleView = (TextView) holder.get(R.id.user_name);
		TextView descView = (TextView) holder.get(R.id.last_msg_content);
		// The unread dot is shown only for a positive count; zero or negative hides it with GONE.
		holder.get(R.id.chats_unread).setVisibility(unreadCountValue > 0 ? View.VISIBLE : View.GONE);
		// The default app-of-the-day icon is loaded on every draw; the AdMob branch may replace
		// it, and the fallback branch shows it.
		Drawable todayDrawable = context.getResources().getDrawable(R.drawable.ic_appoftheday);
		ImageView iconView = (ImageView) holder.get(R.id.user_avatar);
		// Branches are tried in the order Facebook, AdMob, timing, and the first network with a
		// non-null native ad wins; an unloaded ad falls through to the plain title and text.
		if (ad.isLoaded() && ad.getFacebookNative() != null) {
			NativeAd nativeAd = ad.getFacebookNative();
			titleView.setText(nativeAd.getAdvertiserName());
			// The SDK downloads nativeAd.getAdIcon() into iconView when the ad is registered below.
			TextView actionView= (TextView) holder.get(R.id.ads_action);
			if (actionView != null) {
				actionView.setText(nativeAd.getAdCallToAction().toUpperCase());
				// Storing this view in the static field lets later clicks on other paths restyle
				// the button currently on screen.
				actionTextView = actionView;
				updateActionButtonStyle();
				// Registration is skipped while FullscreenAdsActivity.facebookAdShown is set.
				if (!FullscreenAdsActivity.facebookAdShown) {
					nativeAd.registerViewForInteraction(actionView, null, iconView);
				}
			}
		} else if (ad.isLoaded() && ad.getAdMobNative() != null) {
               com.google.android.gms.ads.formats.NativeAd nativeAd = ad.getAdMobNative();
               // An app-install ad always supplies its icon, while a content ad uses its logo only
               // when non-null and otherwise keeps the default icon.
               if (nativeAd instanceof NativeAppInstallAd) {
                   NativeAppInstallAd appInstallAd = (NativeAppInstallAd) nativeAd;
                   todayDrawable = appInstallAd.getIcon().getDrawable();
               } else if (nativeAd instanceof NativeContentAd) {
                   NativeContentAd contentAd = (NativeContentAd) nativeAd;
                   com.google.android.gms.ads.formats.NativeAd.Image adicon = contentAd.getLogo();
                   if (adicon != null) {
                       todayDrawable = adicon.getDrawable();
                   }
               }
               iconView.setImageDrawable(todayDrawable);
               // The AdMob branch shows this row's own title and description, not text from the
               // ad.
               titleView.setText(title);
               descView.setText(desc);
		} else if (ad.isLoaded() && ad.getTimingNative() != null) {
		    AdInfo nativeAd = ad.getTimingNative().adInfo;
		    // When the timing ad has no adInfo, nothing is set and the views keep their current
		    // content.
		    if(nativeAd != null) {
                // The icon URL is loaded only when the avatar view is an ImageViewEx; a plain
                // ImageView keeps its current image.
                if (iconView instanceof ImageViewEx) {
                    ((ImageViewEx) iconView).loadImage(nativeAd.getIconUrl());
                }
                titleView.setText(nativeAd.getTitle());
                descView.setText(nativeAd.getDesc());
		    }
		} else {
			titleView.setText(title);
			descView.setText(desc);
			iconView.setImageDrawable(todayDrawable);
		}
	}

	@Override
	public View creatItemView(Context context, ListItemViewHolder holder, int index,
			ViewGroup parent) {
		View convertView = super.creatItemView(context, holder, index, parent);
		holder.set(convertView, R.id.user_avatar);
		holder.set(convertView, R.id.user_name);
		holder.set(convertView, R.id.last_msg_content);
		holder.set(convertView, R.id.chats_unread);
		holder.set(convertView, R.id.ad_choices_container);
		// ads_action and ad_choices_container are null-checked where they are used, in
		// drawItemView and just below.
		holder.set(convertView, R.id.ads_action);
		TextView titleNameView = (TextView) holder.get(R.id.user_name);
		HelperFunc.setFakeBoldText(titleNameView);
		// An AdChoices view is added once per created view, only for a loaded Facebook ad whose
		// native object and container both exist.
		if (ad != null) {
			if (ad.isFacebookAd() && ad.isLoaded()) {
				NativeAd nativeAd = ad.getFacebookNative();
				LinearLayout adChoicesContainer = (LinearLayout) (holder.get(R.id.ad_choices_container));
				if (nativeAd != null && adChoicesContainer != null) {
					AdChoicesView adChoicesView = new AdChoicesView(context, nativeAd, true);
					adChoicesContainer.addView(adChoicesView);
				}
			}
		}
		return convertView;
	}

	public int getItemLayout() {
		// This check matches the Facebook condition in creatItemView, so a row gets the Facebook
		// layout exactly when an AdChoices view may be added.
		if (ad != null && ad.isLoaded() && ad.isFacebookAd()) {
			return R.layout.list_item_today_fbad;
		}
		return R.layout.list_item_today_ad;
	}
	
	@Override
	public void onItemClick(Context context) {
	    // Opens the fullscreen ad page with this ad's key and the "ads.app.today" source tag, then
	    // marks the button clicked and restyles it.
	    FullscreenAdsActivity.start(context, ad.getKey(), "ads.app.today");
		actionClicked = true;
		updateActionButtonStyle();
	}

	@Override
	public SessionModel getSessionModel() {
		return null;
	}
	
	/**
	 * 用于fb today广告在详情页之后的触发,确保点击按钮之后才触发fb复制链接相关的点击行为
	 */
	public static void checkWhenFbTodayAdLoaded() {
		// For any current key other than the start ad, including null, the clicked flag is
		// cleared.
		if (!"ads.app.start".equals(currentAdsKey)) {
			actionClicked = false;
		}
	}
	
	/**
	 * 用于fb today广告在详情页之后的触发,确保点击按钮之后才触发fb复制链接相关的点击行为和上报广告运营
	 */
	public static void checkWhenFbAdClick(String adsKey) {
		// Acts only while MainTabActivity is in front and the clicked key matches currentAdsKey; a
		// null currentAdsKey returns immediately.
		if (CocoBaseActivity.currentActivity != null && CocoBaseActivity.currentActivity instanceof MainTabActivity) {
			if (currentAdsKey == null || !currentAdsKey.equals(adsKey)) {
				return;
			}
			actionClicked = true;
			updateActionButtonStyle();
			// Clears the chat badge to 0 after the click, before the start-ad or reload branch
			// runs.
			AdsManager.getInstance().setChatBadge(0);
			// For the start ad, the flag is reset and the ad is dropped from both managers; for
			// any other key, the ad is reloaded, but only if it is already loaded.
			if ("ads.app.start".equals(currentAdsKey)) {
				actionClicked = false;
				LaunchAdsManager.getInstance().clearLaunchAd();
				AdsManager.getInstance().removeAd("ads.app.start");
			} else {
				BaseAd ad = AdsManager.getInstance().getOrLoadAd(currentAdsKey);
				if (ad != null && ad.isLoaded()) {
                    ad.load();
				}
			}
		}
	}
	
	/**
	 * 在用户点开fb today广告后，按钮改变颜色并进行处理
	 */
	private static void updateActionButtonStyle() {
		// Does nothing until some Facebook row has been drawn and has set actionTextView.
		if (actionTextView != null && actionTextView != null) {
			if (actionClicked) {
				actionTextView.setTextColor(BabaApplication.getAppContext().getResources().getColorStateList(R.color.selector_fb_ad_text_color));
				actionTextView.setBackgroundResource(R.drawable.bg_fb_ad_action);
			} else {
				actionTextView.setTextColor(BabaApplication.getAppContext().getResources().getColorStateList(R.color.selector_fb_ad_text_color));
				actionTextView.setBackgroundResource(R.drawable.bg_fb_ad_action);
			}
		}
	}
}
