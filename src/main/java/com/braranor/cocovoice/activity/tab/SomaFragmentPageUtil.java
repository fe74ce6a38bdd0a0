/*
 * Maps integer page indexes to the classes that show them, and starts a page by sending an intent
 * to MainTabActivity with the index under the extra "key_fragment". getFragmentClass is a plain
 * switch over the constants and falls back to MainTabFragment for any index without a case.
 * StickerListActivity uses both directions: its getFragmentIndex returns FRAGMENT_STICKER_LIST,
 * and its right-hand button calls startPage with FRAGMENT_STICKER_FAVLIST.
 */
package com.braranor.cocovoice.activity.tab;

import android.content.Context;
import android.content.Intent;

import com.braranor.baba.activity.group.GroupInfoActivity;
import com.braranor.baba.activity.group.SearchMemberInGroupActivity;
import com.braranor.baba.activity.group.ShowAllMembersActivity;
import com.braranor.baba.activity.setting.SettingAboutFragment;
import com.braranor.baba.activity.setting.SettingAccountFragment;
import com.braranor.baba.activity.setting.SettingChatsFragment;
import com.braranor.baba.activity.setting.SettingEditProfileFragment;
import com.braranor.baba.activity.setting.SettingFragment;
import com.braranor.baba.activity.setting.SettingMainFragment;
import com.braranor.baba.activity.setting.SettingNotificationFragment;
import com.braranor.baba.activity.setting.SettingStorageFragment;
import com.braranor.baba.activity.setting.SettingUsageFragment;
import com.braranor.cocovoice.activity.calls.calldetail.CallDetailActivity;
import com.braranor.cocovoice.activity.chat.AudioSelectActivity;
import com.braranor.cocovoice.activity.chat.ChatBaseFragment;
import com.braranor.cocovoice.activity.chat.CustomWebviewActivity;
import com.braranor.cocovoice.activity.chat.PictureViewAllFragment;
import com.braranor.cocovoice.activity.chat.StickerClickActivity;
import com.braranor.cocovoice.activity.coin.CoinTopUpFragment;
import com.braranor.cocovoice.activity.coin.records.CoinRecordsFragment;
import com.braranor.cocovoice.activity.friends.ChatInfoActivity;
import com.braranor.cocovoice.activity.friends.FriendInfoActivity;
import com.braranor.cocovoice.activity.gamecenter.GameCenterListActivity;
import com.braranor.cocovoice.activity.news.SingleSomaNewsFragment;
import com.braranor.cocovoice.activity.news.SomaNewsInfoFragment;
import com.braranor.cocovoice.activity.news.SomaNewsListFragment;
import com.braranor.cocovoice.activity.publicaccount.PublicAccountInfoFragment;
import com.braranor.cocovoice.activity.publicaccount.PublicAccountListFragment;
import com.braranor.cocovoice.activity.publicaccount.PublicAccountRecommendFragment;
import com.braranor.cocovoice.activity.publicaccount.PublicAccountRecommendListFragment;
import com.braranor.cocovoice.activity.publicaccount.PublicAccountSessionFragment;
import com.braranor.cocovoice.activity.search.Fragment.SearchChatHistorysDetailFragment;
import com.braranor.cocovoice.activity.search.Fragment.SearchMultiFragment;
import com.braranor.cocovoice.activity.search.Fragment.SearchSingleFragment;
import com.braranor.cocovoice.activity.search.Fragment.SearchSrvPubAccountFragment;
import com.braranor.cocovoice.activity.social.friendcircle.FriendCircleDetailActivity;
import com.braranor.cocovoice.activity.social.friendcircle.FriendCircleFragment;
import com.braranor.cocovoice.activity.social.friendcircle.SelfMomentFragment;
import com.braranor.cocovoice.activity.social.friendcircle.SnsMsgActivity;
import com.braranor.cocovoice.activity.social.friendcircle.SnsPictureViewActivity;
import com.braranor.cocovoice.activity.sticker.CustomStickerListActivity;
import com.braranor.cocovoice.activity.sticker.StickerDetailActivity;
import com.braranor.cocovoice.activity.sticker.StickerListActivity;
import com.braranor.cocovoice.activity.vip.VipCenterActivity;
import com.braranor.cocovoice.activity.web.WebHasloginFragment;

/**
 * Final and holding only static members; callers pass these constants both to startPage and to
 * getFragmentClass.
 */
public final class SomaFragmentPageUtil {
	/**
	 * Index 0 is the main tab page, the same class getFragmentClass returns for unmatched indexes.
	 */
	public static final int FRAGMENT_MAIN = 0;	
	public static final int FRAGMENT_CHAT = 1;
	public static final int FRAGMENT_PICVIEW = 2; 
	public static final int FRAGMENT_PICVIEWALL = 3;
	public static final int FRAGMENT_CALLDETAIL = 4;
	public static final int FRAGMENT_CHATINFO = 5;
	public static final int FRAGMENT_SETTING_EDIT = 6;
	public static final int FRAGMENT_SETTING_ACCOUNT = 7;
	public static final int FRAGMENT_SETTING_CHATS = 8;
	public static final int FRAGMENT_SETTING_NOTIFICATION = 9;
	public static final int FRAGMENT_SETTING_USAGE = 10;
	public static final int FRAGMENT_SETTING_ABOUT = 11;
	public static final int FRAGMENT_SETTING_MAIN = 12;
	public static final int FRAGMENT_SCANQRCODE = 13;
	public static final int FRAGMENT_PUBLICACCOUNT_INFO = 14;
	public static final int FRAGMENT_PUBLICACCOUNT_LIST = 15;
	public static final int FRAGMENT_PUBLICACCOUNT_SESSION = 16;
	public static final int FRAGMENT_FRIENDINFO = 17;
	public static final int FRAGMENT_GROUPINFO = 18;
	public static final int FRAGMENT_WEBVIEW = 19;
	public static final int FRAGMENT_SHOWALLGRPMEMBER = 20;
	public static final int FRAGMENT_SEARCHMEMBER_INGROUP = 21;
	public static final int FRAGMENT_CHATLINK = 22;
	public static final int FRAGMENT_PUBACCOUNT_RECOMMEND = 23;
	public static final int FRAGMENT_PUBACCOUNT_RECOMMEND_LIST = 24;
	public static final int FRAGMENT_GAMECENTER = 25;
	public static final int FRAGMENT_VIPCENTER = 26;
	public static final int FRAGMENT_SOMANEWS_LIST = 27;
	public static final int FRAGMENT_SOMANEWS_INFO = 28;
	/**
	 * Values jump from 28 to 30; no constant here takes 29.
	 */
	public static final int FRAGMENT_MOMENT = 30;
	public static final int FRAGMENT_MOMENT_USER = 31;
	public static final int FRAGMENT_MOMENT_DETAIL = 32;
	public static final int FRAGMENT_MOMENT_MSGLIST = 33;
	public static final int FRAGMENT_MOMENT_PICVIEW_LIKECOMMENT = 34;
	public static final int FRAGMENT_WEBHASLOGIN = 35;
	public static final int FRAGMENT_SOMANEWS_SINGLE = 36;
	public static final int FRAGMENT_CALL_FEEDBACK = 37;
	public static final int FRAGMENT_COIN_TOPUP = 38;
	public static final int FRAGMENT_COIN_RECORDS = 39;
	public static final int FRAGMENT_SETTING_STORAGE = 40;
	/**
	 * Indexes 42 to 49 are not assigned, so the sticker block below starts at 50.
	 */
	public static final int FRAGMENT_SETTING = 41;
	
	/**
	 * The sticker pages take 50 to 53; StickerListActivity reports 50 as its own index and opens
	 * 52 from its right-hand button.
	 */
	public static final int FRAGMENT_STICKER_LIST = 50;
	public static final int FRAGMENT_STICKER_DETAIL = 51;
	public static final int FRAGMENT_STICKER_FAVLIST = 52;
	public static final int FRAGMENT_STICKER_CLICKVIEW = 53;
	
	/**
	 * Audio selection stands alone at 60, and the search pages start at 100.
	 */
	public static final int FRAGMENT_SELECT_AUDIO = 60;
	
	public static final int FRAGMENT_SEARCH_MULTI = 100;
	public static final int FRAGMENT_SEARCH_SINGLE = 101;
	public static final int FRAGMENT_SEARCH_CHAT_HISTORYS = 102;
	public static final int FRAGMENT_SEARCH_SRV_PUBACCOUNT = 103;
	
	/**
	 * Returns a raw Class. Several mapped classes carry an Activity suffix, yet
	 * StickerListActivity, for one, extends SomaActionbarBaseFragment, so the suffix does not mark
	 * an Android Activity.
	 */
	public static Class getFragmentClass(int fragmentIndex) {
		// Preset before the switch, which has no default branch; an index with no case, such as 29
		// or -1, returns MainTabFragment unchanged.
		Class fragmentClass = MainTabFragment.class;
		
		switch(fragmentIndex) {
		case FRAGMENT_MAIN:
			// Index 0 also has its own case, which yields the same class as the preset.
			fragmentClass = MainTabFragment.class;
			break;
		case FRAGMENT_CHAT:
			fragmentClass = ChatBaseFragment.class;
			break;
		case FRAGMENT_PICVIEWALL:
			fragmentClass = PictureViewAllFragment.class;
			break;
		case FRAGMENT_CALLDETAIL:
			fragmentClass = CallDetailActivity.class;
			break;
		case FRAGMENT_CHATINFO:
			fragmentClass = ChatInfoActivity.class;
			break;
		case FRAGMENT_SETTING_EDIT:
			fragmentClass = SettingEditProfileFragment.class;
			break;
		case FRAGMENT_SETTING_ACCOUNT:
			fragmentClass = SettingAccountFragment.class;
			break;
		case FRAGMENT_SETTING_CHATS:
			fragmentClass = SettingChatsFragment.class;
			break;
		case FRAGMENT_SETTING_NOTIFICATION:
			fragmentClass = SettingNotificationFragment.class;
			break;
		case FRAGMENT_SETTING_USAGE:
			fragmentClass = SettingUsageFragment.class;
			break;
		case FRAGMENT_SETTING_ABOUT:
			fragmentClass = SettingAboutFragment.class;
			break;
		case FRAGMENT_SETTING_MAIN:
			fragmentClass = SettingMainFragment.class;
			break;
		case FRAGMENT_PUBLICACCOUNT_INFO:
			fragmentClass = PublicAccountInfoFragment.class;
			break;
		case FRAGMENT_PUBLICACCOUNT_LIST:
			fragmentClass = PublicAccountListFragment.class;
			break;
		case FRAGMENT_PUBLICACCOUNT_SESSION:
			fragmentClass = PublicAccountSessionFragment.class;
			break;
		case FRAGMENT_FRIENDINFO:
			fragmentClass = FriendInfoActivity.class;
			break;
		case FRAGMENT_GROUPINFO:
			fragmentClass = GroupInfoActivity.class;
			break;
		case FRAGMENT_WEBVIEW:
			fragmentClass = CustomWebviewActivity.class;
			break;
		case FRAGMENT_SHOWALLGRPMEMBER:
			fragmentClass = ShowAllMembersActivity.class;
			break;
		case FRAGMENT_SEARCHMEMBER_INGROUP:
			fragmentClass = SearchMemberInGroupActivity.class;
			break;		
		case FRAGMENT_PUBACCOUNT_RECOMMEND:
			fragmentClass = PublicAccountRecommendFragment.class;
			break;		
		case FRAGMENT_PUBACCOUNT_RECOMMEND_LIST:
			fragmentClass = PublicAccountRecommendListFragment.class;
			break;
			
		case FRAGMENT_GAMECENTER:
			fragmentClass = GameCenterListActivity.class;
			break;
			
		case FRAGMENT_VIPCENTER:
			fragmentClass = VipCenterActivity.class;
			break;
			
		case FRAGMENT_SOMANEWS_LIST:
			fragmentClass = SomaNewsListFragment.class;
			break;
			
		case FRAGMENT_SOMANEWS_INFO:
			fragmentClass = SomaNewsInfoFragment.class;
			break;
			
		case FRAGMENT_SOMANEWS_SINGLE:
			fragmentClass = SingleSomaNewsFragment.class;
			break;
			
		case FRAGMENT_MOMENT:
			fragmentClass = FriendCircleFragment.class;
			break;
			
		case FRAGMENT_MOMENT_USER:
			fragmentClass = SelfMomentFragment.class;
			break;
			
		case FRAGMENT_MOMENT_DETAIL:
			fragmentClass = FriendCircleDetailActivity.class;
			break;
		case FRAGMENT_MOMENT_MSGLIST:
			fragmentClass =SnsMsgActivity.class;
			break;
		case FRAGMENT_MOMENT_PICVIEW_LIKECOMMENT:
			fragmentClass = SnsPictureViewActivity.class;
			break;
		case FRAGMENT_WEBHASLOGIN:
			fragmentClass = WebHasloginFragment.class;
			break;
		case FRAGMENT_COIN_TOPUP:
			fragmentClass = CoinTopUpFragment.class;
			break;
		case FRAGMENT_COIN_RECORDS:
			fragmentClass = CoinRecordsFragment.class;
			break;
		case FRAGMENT_SETTING_STORAGE:
			fragmentClass = SettingStorageFragment.class;
			break;
		case FRAGMENT_SETTING:
			fragmentClass = SettingFragment.class;
			break;
			
		// Example: index 50 gives StickerListActivity and 52 gives CustomStickerListActivity, the
		// page the sticker list's button opens.
		case FRAGMENT_STICKER_LIST:
			fragmentClass = StickerListActivity.class;
			break;
		case FRAGMENT_STICKER_DETAIL:
			fragmentClass = StickerDetailActivity.class;
			break;
		case FRAGMENT_STICKER_FAVLIST:
			fragmentClass = CustomStickerListActivity.class;
			break;
		case FRAGMENT_STICKER_CLICKVIEW:
			fragmentClass = StickerClickActivity.class;
			break;
		case FRAGMENT_SELECT_AUDIO:
			fragmentClass = AudioSelectActivity.class;
			break;	
		// The search pages at 100 to 103 are the last cases; any index above 103 falls through to
		// the preset.
		case FRAGMENT_SEARCH_MULTI:
			fragmentClass = SearchMultiFragment.class;
			break;
		case FRAGMENT_SEARCH_SINGLE:
			fragmentClass = SearchSingleFragment.class;
			break;
		case FRAGMENT_SEARCH_CHAT_HISTORYS:
			fragmentClass = SearchChatHistorysDetailFragment.class;
			break;
		case FRAGMENT_SEARCH_SRV_PUBACCOUNT:
			fragmentClass = SearchSrvPubAccountFragment.class;
			break;
		}
		
		// Never null, since the preset is a class literal and every case assigns one.
		return fragmentClass;
	}
	
	/**
	 * Convenience overload; passing null makes the three-argument version build a fresh Intent.
	 */
	public static void startPage(Context context, int pageIndex) {
		startPage(context, pageIndex, null);
	}
	
	public static void startPage(Context context, int pageIndex, Intent intent) {
		// A caller's intent keeps its other extras, which travel to MainTabActivity along with the
		// index.
		if (intent == null) intent = new Intent();
		// setClass replaces any component the caller's intent already named, so the target is
		// always MainTabActivity.
		intent.setClass(context, MainTabActivity.class);
		// The index travels as an int extra: startPage(context, 52) puts 52 under "key_fragment".
		intent.putExtra("key_fragment", pageIndex);
		// Launching is left to MainTabActivity.startMainTabActivity with the prepared intent.
		MainTabActivity.startMainTabActivity(context, intent);
	}
}
