package com.braranor.cocovoice.activity.tab;

import android.content.Context;
import android.content.Intent;

import com.braranor.baba.activity.group.GroupInfoActivity;
import com.braranor.baba.activity.group.GroupMemberSearchFragment;
import com.braranor.baba.activity.group.GroupMembersActivity;
import com.braranor.baba.activity.group.block.GroupBlockListFragment;
import com.braranor.baba.activity.setting.AboutFragment;
import com.braranor.baba.activity.setting.AccountSettingFragment;
import com.braranor.baba.activity.setting.ChatsSettingFragment;
import com.braranor.baba.activity.setting.EditProfileFragment;
import com.braranor.baba.activity.setting.NotificationSettingsFragment;
import com.braranor.baba.activity.setting.PersonalQrCodeFragment;
import com.braranor.baba.activity.setting.SettingPrivacyActivity;
import com.braranor.baba.activity.setting.SettingStorageFragment;
import com.braranor.baba.activity.setting.UsageSettingFragment;
import com.braranor.cocovoice.activity.ad.new_game.GameCenterClassifyFragment;
import com.braranor.cocovoice.activity.ad.new_game.TestGameFragment;
import com.braranor.cocovoice.activity.anonymous.AnonymousLaunchFragment;
import com.braranor.cocovoice.activity.anonymous.AnonymousListFragment;
import com.braranor.cocovoice.activity.anonymous.AnonymousSettingsFragment;
import com.braranor.cocovoice.activity.calldetail.CallDetailActivity;
import com.braranor.cocovoice.activity.chat.AudioSelectFragment;
import com.braranor.cocovoice.activity.chat.ChatBaseActivity;
import com.braranor.cocovoice.activity.chat.CustomWebviewActivity;
import com.braranor.cocovoice.activity.chat.PictureViewAllFragment;
import com.braranor.cocovoice.activity.chat.StickerDetailFragment;
import com.braranor.cocovoice.activity.contactlist.NewFriendFragment;
import com.braranor.cocovoice.activity.friends.ChatInfoActivity;
import com.braranor.cocovoice.activity.friends.FriendInfoActivity;
import com.braranor.cocovoice.activity.gamecenter.GameCenterFragment;
import com.braranor.cocovoice.activity.gold.GoldFragment2;
import com.braranor.cocovoice.activity.gold.GoldWebActivity;
import com.braranor.cocovoice.activity.news.NewsWebViewFragment;
import com.braranor.cocovoice.activity.news.SingleSomaNewsFragment;
import com.braranor.cocovoice.activity.news.SomaNewsInfoFragment;
import com.braranor.cocovoice.activity.news.SomaNewsListFragment;
import com.braranor.cocovoice.activity.publicaccount.PublicAccountInfoActivity;
import com.braranor.cocovoice.activity.setting.BlockListActivity;
import com.braranor.cocovoice.activity.publicaccount.PublicAccountListFragment;
import com.braranor.cocovoice.activity.publicaccount.PublicAccountListFragment2;
import com.braranor.cocovoice.activity.publicaccount.PublicAccountRecommendActivity;
import com.braranor.cocovoice.activity.publicaccount.PublicAccountRecommendFragment;
import com.braranor.cocovoice.activity.search.tabs.AllSearchTab;
import com.braranor.cocovoice.activity.search.tabs.CategorySearchTab;
import com.braranor.cocovoice.activity.search.tabs.ChatHistoryFragment;
import com.braranor.cocovoice.activity.search.tabs.OfficialAccountSearchTab;
import com.braranor.cocovoice.activity.social.friendcircle.FriendCircleDetailActivity;
import com.braranor.cocovoice.activity.social.friendcircle.FriendCircleFragment;
import com.braranor.cocovoice.activity.social.friendcircle.SelfMomentFragment;
import com.braranor.cocovoice.activity.social.friendcircle.SnsMsgFragment;
import com.braranor.cocovoice.activity.social.friendcircle.SnsPictureViewActivity;
import com.braranor.cocovoice.activity.social.groupnearby.AssistantSettingFragment;
import com.braranor.cocovoice.activity.social.groupnearby.CreateGroupApplyFragment;
import com.braranor.cocovoice.activity.social.groupnearby.CreateSocialGroupFragment;
import com.braranor.cocovoice.activity.social.groupnearby.GroupDetailFragment;
import com.braranor.cocovoice.activity.social.groupnearby.GroupNearbyAssistantFragment;
import com.braranor.cocovoice.activity.social.groupnearby.GroupNearbyFragment;
import com.braranor.cocovoice.activity.social.groupnearby.GroupNearbySearchFragment;
import com.braranor.cocovoice.activity.social.groupnearby.GroupNearbySearchResultFragment;
import com.braranor.cocovoice.activity.social.groupnearby.PersonalizationEditFragment;
import com.braranor.cocovoice.activity.social.groupnearby.SocialGroupTagFragment;
import com.braranor.cocovoice.activity.social.playground.PlaygroundFragment;
import com.braranor.cocovoice.activity.sticker.CustomStickerListFragment;
import com.braranor.cocovoice.activity.sticker.StickerCenterActivity;
import com.braranor.cocovoice.activity.sticker.StickerDetailActivity;
import com.braranor.cocovoice.activity.test.TestActivity;
import com.braranor.cocovoice.activity.topup.TopupFragment;
import com.braranor.cocovoice.activity.coinrecords.CoinRecordsFragment;
import com.braranor.cocovoice.activity.vip.VipCenterActivity;
import com.braranor.cocovoice.activity.wallet.BillDetailFragment;
import com.braranor.cocovoice.activity.wallet.CoinSelectFragment;
import com.braranor.cocovoice.activity.wallet.PasswordSettingFragment;
import com.braranor.cocovoice.activity.wallet.PaymentSuccessFragment;
import com.braranor.cocovoice.activity.wallet.TransferFragment;
import com.braranor.cocovoice.activity.wallet.VerificationCodeFragment;
import com.braranor.cocovoice.activity.wallet.WalletAssetsFragment;
import com.braranor.cocovoice.activity.wallet.WalletDetailFragment;
import com.braranor.cocovoice.activity.wallet.WalletFragment;
import com.braranor.cocovoice.activity.wallet.WithdrawFragment;
import com.braranor.cocovoice.activity.webauth.WebLoginFragment;

import org.jetbrains.annotations.NotNull;

/**
 * Maps integer keys to the screens hosted by MainTabActivity. The key travels as the
 * "key_fragment" extra and is turned back into a class by getFragmentClass, so both sides must
 * agree on each number.
 */
public final class MainTabNavigator {

    /**
     * Same as the three-argument form with no extra data.
     */
    public static void open(Context context, int key) {
        open(context, key, null);
    }

    /**
     * A null intent is replaced by an empty one. A caller's intent keeps its extras, but its
     * target is always overwritten with MainTabActivity.
     */
    public static void open(Context context, int key, Intent intent) {
        if (intent == null) {
            intent = new Intent();
        }
        intent.setClass(context, MainTabActivity.class);
        // Any "key_fragment" extra already on the caller's intent is replaced by this key.
        intent.putExtra("key_fragment", key);
        MainTabActivity.launch(context, intent);
    }

    /**
     * 用于展示网页信息的CustomWebviewActivity的入口。
     */
    public static void openWebPage(Context context, @NotNull String url, boolean needRightButton) {
        // Opens key 19, which getFragmentClass maps to CustomWebviewActivity. Changing either
        // number alone breaks this entry point.
        Intent intent = new Intent();
        intent.putExtra("KEY_URL", url);
        intent.putExtra("KEY_NEEDRIGHTBUTTON", needRightButton);
        open(context, 19, intent);
    }

    /**
     * Returns the class registered for a key, or null when no case matches; there is no default
     * branch. Keys are sparse and unordered. A new key must not reuse a number below, since Java
     * rejects duplicate case labels at compile time. The result may be an Activity or a Fragment
     * class, depending on the key.
     */
    public static Class getFragmentClass(int key) {
        // Stays null for any unlisted key, including negative ones.
        Class clazz = null;
        switch (key) {
            case 0:
                clazz = MainTabFragment.class;
                break;
            case 1:
                clazz = ChatBaseActivity.class;
                break;
            case 5:
                clazz = ChatInfoActivity.class;
                break;
            case 17:
                clazz = FriendInfoActivity.class;
                break;
            case 41:
                clazz = EditProfileFragment.class;
                break;
            case 7:
                clazz = AccountSettingFragment.class;
                break;
            case 6:
                clazz = ChatsSettingFragment.class;
                break;
            case 9:
                clazz = SettingPrivacyActivity.class;
                break;
            case 42:
                clazz = PersonalQrCodeFragment.class;
                break;
            case 10:
                clazz = UsageSettingFragment.class;
                break;
            case 11:
                clazz = AboutFragment.class;
                break;
            case 12:
                clazz = NotificationSettingsFragment.class;
                break;
            case 40:
                clazz = SettingStorageFragment.class;
                break;
            case 8:
                clazz = BlockListActivity.class;
                break;
            case 14:
                clazz = PublicAccountInfoActivity.class;
                break;
            // This is the GameCenterFragment imported from the gamecenter package. Key 63 uses a
            // different class with the same simple name.
            case 25:
                clazz = GameCenterFragment.class;
                break;
            case 26:
                clazz = VipCenterActivity.class;
                break;
            case 27:
                clazz = SomaNewsListFragment.class;
                break;
            case 28:
                clazz = SomaNewsInfoFragment.class;
                break;
            case 36:
                clazz = SingleSomaNewsFragment.class;
                break;
            case 23:
                clazz = PublicAccountListFragment2.class;
                break;
            case 18:
                clazz = GroupInfoActivity.class;
                break;
            case 20:
                clazz = GroupMembersActivity.class;
                break;
            case 21:
                clazz = GroupMemberSearchFragment.class;
                break;
            // Keys 200 to 224 are group-nearby and social-group screens, alongside this group
            // block list. A new screen in that area should avoid those numbers.
            case 216:
                clazz = GroupBlockListFragment.class;
                break;
            case 300:
                clazz = GoldWebActivity.class;
                break;
            // Key 9999 sits far outside the other ranges and maps to TestActivity.
            case 9999:
                clazz = TestActivity.class;
                break;
            case 62:
                clazz = GoldFragment2.class;
                break;
            case 15:
                clazz = PublicAccountListFragment.class;
                break;
            // Keys 100 to 103 are the search tabs (each tab's getFragmentKey).
            case 100:
                clazz = AllSearchTab.class;
                break;
            case 101:
                clazz = CategorySearchTab.class;
                break;
            case 102:
                clazz = ChatHistoryFragment.class;
                break;
            case 103:
                clazz = OfficialAccountSearchTab.class;
                break;
            case 50:
                clazz = StickerCenterActivity.class;
                break;
            case 51:
                clazz = StickerDetailActivity.class;
                break;
            case 52:
                clazz = CustomStickerListFragment.class;
                break;
            case 53:
                clazz = StickerDetailFragment.class;
                break;
            case 33:
                clazz = SnsMsgFragment.class;
                break;
            case 75:
                clazz = BillDetailFragment.class;
                break;
            case 76:
                clazz = PasswordSettingFragment.class;
                break;
            // The wallet pages' callers open 72 for the transfer (a chat, the contact picker), 74
            // for its success page and 77 for the SMS code (WalletUtils), as the pages' own keys
            // 74 and 77 say.
            case 72:
                clazz = TransferFragment.class;
                break;
            case 31:
                clazz = SelfMomentFragment.class;
                break;
            case 32:
                clazz = FriendCircleDetailActivity.class;
                break;
            case 4:
                clazz = NewFriendFragment.class;
                break;
            case 38:
                clazz = TopupFragment.class;
                break;
            case 39:
                clazz = CoinRecordsFragment.class;
                break;
            case 34:
                clazz = SnsPictureViewActivity.class;
                break;
            case 73:
                clazz = CoinSelectFragment.class;
                break;
            case 24:
                clazz = PublicAccountRecommendActivity.class;
                break;
            case 16:
                clazz = PublicAccountRecommendFragment.class;
                break;
            case 77:
                clazz = VerificationCodeFragment.class;
                break;
            case 55:
                clazz = PlaygroundFragment.class;
                break;
            case 3:
                clazz = PictureViewAllFragment.class;
                break;
            case 200:
                clazz = CreateSocialGroupFragment.class;
                break;
            case 202:
                clazz = GroupDetailFragment.class;
                break;
            case 201:
                clazz = SocialGroupTagFragment.class;
                break;
            case 220:
                clazz = GroupNearbyFragment.class;
                break;
            case 221:
                clazz = GroupNearbyAssistantFragment.class;
                break;
            case 222:
                clazz = AssistantSettingFragment.class;
                break;
            case 223:
                clazz = GroupNearbySearchFragment.class;
                break;
            case 224:
                clazz = GroupNearbySearchResultFragment.class;
                break;
            case 210:
                clazz = CreateGroupApplyFragment.class;
                break;
            case 212:
                clazz = PersonalizationEditFragment.class;
                break;
            // Keys 250 to 252 are the anonymous screens.
            case 250:
                clazz = AnonymousListFragment.class;
                break;
            case 251:
                clazz = AnonymousLaunchFragment.class;
                break;
            case 252:
                clazz = AnonymousSettingsFragment.class;
                break;
            // Wallet screens use keys 70 to 80, except 78, which is unused here.
            case 79:
                clazz = WalletFragment.class;
                break;
            case 71:
                clazz = WalletAssetsFragment.class;
                break;
            case 74:
                clazz = PaymentSuccessFragment.class;
                break;
           case 30:
                clazz = FriendCircleFragment.class;
                break;
            case 54:
                clazz = CallDetailActivity.class;
                break;
            case 81:
                clazz = NewsWebViewFragment.class;
                break;
            case 35:
                clazz = WebLoginFragment.class;
                break;
            // Paired with openWebPage, which always opens key 19.
            case 19:
                clazz=CustomWebviewActivity.class;
                break;
            case 60:
                clazz=AudioSelectFragment.class;
                break;
            case 80:
                clazz = WithdrawFragment.class;
                break;
            case 70:
                clazz = WalletDetailFragment.class;
                break;
            // This is the fully qualified ad.new_game GameCenterFragment. Importing it would clash
            // with the gamecenter class already imported for key 25.
            case 63:
                clazz = com.braranor.cocovoice.activity.ad.new_game.GameCenterFragment.class;
                break;
            case 64:
                clazz = GameCenterClassifyFragment.class;
                break;
            case 65:
                clazz = TestGameFragment.class;
                break;
        }
        return clazz;
    }

}
