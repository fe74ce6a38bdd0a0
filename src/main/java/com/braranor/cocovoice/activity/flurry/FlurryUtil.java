/*
 * Wraps the FlurryAgent analytics library in static helpers. init builds the agent against a
 * Context with logging on and a listener whose session callback does nothing. The three login
 * methods call FlurryAgent directly, and two of them attach the phone number as a parameter. Every
 * other method sends a fixed event name through logEvent, which drops null or empty names.
 * logResumeTab turns a tab index into one of four tab events, and the public String constants hold
 * further event names.
 */
package com.braranor.cocovoice.activity.flurry;

import android.content.Context;
import android.text.TextUtils;

import com.flurry.android.FlurryAgent;
import com.flurry.android.FlurryAgentListener;

import java.util.HashMap;
import java.util.Map;

public class FlurryUtil {
	
	/**
	 * The log methods below report through the agent that this builder sets up, so this should run
	 * before them.
	 */
	public static void init(Context context) {
		new FlurryAgent.Builder()
        .withLogEnabled(true)
        .withListener(new FlurryAgentListener() {
			// Nothing is done when a session starts, so the callback body is empty.
			@Override
			public void onSessionStarted() {
				
			}
		}).build(context, "YOUR_FLURRY_API_KEY");
	}
	
	public static final String CHAT = "chat";
	public static final String GROUPINFO = "groupinfo";
	public static final String CONTACTINFO = "contactinfo";
	public static final String CALLLOG = "calllog";
	public static final String CALLDETAIL = "calldetail";
	
	public static final String NORDENO_SHARE_FACEBOOK = "nordeno_share_Facebook";
	public static final String NORDENO_SHARE_FBMESSENGER = "nordeno_share_FbMessenger";
	public static final String NORDENO_SHARE_WECHAT = "nordeno_share_Wechat";
	public static final String NORDENO_SHARE_INSTAGRAM = "nordeno_share_Instagram";
	public static final String NORDENO_SHARE_WHATSAPP = "nordeno_share_Whatsapp";
	public static final String NORDENO_SHARE_LINE = "nordeno_share_Line";
	public static final String NORDENO_SHARE_SNAPCHAT = "nordeno_share_Snapchat";
	public static final String NORDENO_SHARE_TWITTER = "nordeno_share_Twitter";
	public static final String NORDENO_SHARE_SOMAMOMENTS = "nordeno_share_somamoments";
	public static final String NORDENO_SHARE_SOMACHAT = "nordeno_share_somachat";
	public static final String NORDENO_SHARE_MORE = "nordeno_share_more";
	public static final String NORDENO_TAKEPHOEO = "nordeno_takephoto";
	public static final String NORDENO_TAKEGIF = "nordeno_takegif";
	public static final String NORDENO_TAKEVIDEO = "nordeno_takevideo";
	
	// 登录/注册
	public static void logActiveStartAction() {
		String eventName = "login_activate";
		FlurryAgent.logEvent(eventName);
	}

	// 登录/注册
	public static void logActiveInputPhoneAction(String phone) {
		String eventName = "login_inputnumber_next";
		// The phone number is the event's only parameter, stored under the key "phone".
		Map<String, String> eventParams = new HashMap<String, String>();
		eventParams.put("phone", phone);
		// This overload is called directly, so unlike logEvent it does not check the name or the
		// phone for emptiness.
		FlurryAgent.logEvent(eventName, eventParams);
	}

	// 登录/注册
	public static void logActiveSuccess(String phone) {
		String eventName = "login_success";
		Map<String, String> eventParams = new HashMap<String, String>();
		eventParams.put("phone", phone);
		FlurryAgent.logEvent(eventName, eventParams);
	}
	// 社区动态
	public static void logClickSocialMoments() {
		logEvent("SocialTab_Momment_ClickAction");
	}
	// 社区新闻
	public static void logClickSocialNews() {
		logEvent("SocialTab_SomaNews_ClickAction");
	}
	// 社区网站
	public static void logClickSocialWeb() {
		logEvent("SocialTab_SomaWeb_ClickAction");
	}
	
	// 社区市场
	public static void logClickSocialMarket() {
		logEvent("SocialTab_Market_ClickAction");
	}
	
	// 游戏中心
	public static void logClickSocialGameCenter() {
		logEvent("SocialTab_GameCenter_ClickAction");
	}
	
	// VIP
	public static void logClickSocialVipCenter() {
		logEvent("SocialTab_Vip_ClickAction");
	}
	
	// wtalk
	public static void logWtalkEnterFrom(String from) {
		// A null or empty source logs nothing. Otherwise the source is appended to the prefix, so
		// from "chat" gives the event "wtalk_enterfrom_chat".
		if (!TextUtils.isEmpty(from)) {
			String eventName = "wtalk_enterfrom_" + from;
			logEvent(eventName);
		}
	}
	/**
	 * 搜索gif/emoji记录一次
	 */
	public static void logGifSearch() {
		logEvent("GifSearchAction");
	}
	/**
	 * gif/emoji点击
	 */
	public static void logGifEmojiClick() {
		logEvent("GifTabShowAction");
	}
	
	public static void logWtalkClickClose() {
		String eventName = "wtalk_close_click";
		logEvent(eventName);
	}
	
	public static void logWtalkOtherClose() {
		String eventName = "wtalk_close_other";
		logEvent(eventName);
	}
	
	public static void logResumeTab(int tagIndex) {
		// Index 0 maps to recent, 1 to chats, 2 to social and 3 to contacts. Any other index falls
		// through the switch and logs nothing.
		switch (tagIndex) {
		case 0:
			logResumeCalllogTab();
			break;
		case 1:
			logResumeChatsTab();
			break;
		case 2:
			logResumeSocialTab();
			break;
		case 3:
			logResumeContactsTab();
			break;
		}
	}
	
	public static void logResumeCalllogTab() {
		logEvent("TabBar_RecentTabAction");
	}
	
	public static void logResumeChatsTab() {
		logEvent("TabBar_ChatTabAction");
	}
	
	public static void logResumeSocialTab() {
		logEvent("TabBar_SocialTabAction");
	}
	
	public static void logResumeContactsTab() {
		logEvent("TabBar_ContacterTabAction");
	}

	public static final String FLOATING_BUTTON_CLICK = "floating_button_click";
	public static final String FLOATING_MENU_CAMERA_CLICK = "floating_menu_camera_click";




	/**
	 * This is the shared sink for events without parameters. A null or empty name is ignored
	 * instead of being passed to FlurryAgent.
	 */
	public static void logEvent(String eventName) {
		if (!TextUtils.isEmpty(eventName)) {
			FlurryAgent.logEvent(eventName);
		}
	}
}
