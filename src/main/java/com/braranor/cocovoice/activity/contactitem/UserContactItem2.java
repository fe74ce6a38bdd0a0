/*
 * A contact row for one `UserModel` in the main tab contact list, with optional search mode and a
 * blocked state. `bindView` highlights the name while searching. For `isBaba` users it shows the
 * note and a call button, hidden on the logged-in user's own row; for others it shows the
 * formatted number and an SMS invite button. Blocked rows are greyed and show an unblock hint. A
 * tap on a blocked row can open an unblock sheet through `canShow`. Otherwise `onAttach` invites
 * non-`isBaba` users or hands the user to the listener. `matchesQuery` checks the name and
 * "+"-prefixed id, ignoring case and spaces.
 */
package com.braranor.cocovoice.activity.contactitem;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.braranor.baba.R;
import com.braranor.cocovoice.activity.cache.BlockListHelper;
import com.braranor.cocovoice.activity.cache.ContactsHelper;
import com.braranor.cocovoice.activity.cache.UserPrefs;
import com.braranor.cocovoice.activity.chat.voip.CallUtil;
import com.braranor.cocovoice.activity.chat.voip.VoipManager;
import com.braranor.cocovoice.activity.search.SearchHighlighter;
import com.braranor.cocovoice.activity.tab.MainTabActivity;
import com.braranor.cocovoice.dao.LoginedUserManager;
import com.braranor.cocovoice.dao.model.UserModel;
import com.braranor.cocovoice.uiwidget.ContactAvatarWidget;
import com.braranor.cocovoice.uiwidget.ViewCache;
import com.braranor.cocovoice.uiwidget.dialog.ActionSheet;
import com.braranor.cocovoice.uiwidget.dialog.ActionSheetFactory;
import com.braranor.cocovoice.utils.InviteShareHelper;
import com.braranor.cocovoice.utils.AppUtils;
import com.braranor.cocovoice.utils.PhoneNumberFormatter;
import com.braranor.cocovoice.utils.emoji.EmojiManager;

/**
 * @desc 通讯录item
 */
public class UserContactItem2 extends BaseContactItem {

    private UserModel user;
    private String userIdText;
    private ItemClickListener listener;
    private boolean blocked = false;
    /**
     * Set only by `setSearchKeyword` and never cleared in this class. While true, the call and
     * invite buttons become INVISIBLE, which keeps the row layout stable.
     */
    private boolean searching = false;
    private String searchKeyword = "";

    public UserContactItem2(UserModel user, ItemClickListener listener) {
        this.user = user;
        this.listener = listener;
        // This constructor looks up the blocked state and leaves visibility as inherited; the
        // other constructor takes blocked as given and forces visible.
        this.blocked = BlockListHelper.isBlocked(user.getUserId());
    }

    public UserContactItem2(UserModel user, ItemClickListener listener, boolean blocked) {
        this.user = user;
        this.listener = listener;
        this.blocked = blocked;
        setVisible(true);
    }

    public void setSearchKeyword(String keyword) {
        this.searchKeyword = keyword;
        searching = true;
        // Entering search also makes the item visible, so its divider is drawn.
        setVisible(true);
    }

    /**
     * A null or empty sort key becomes "#", so sorting never sees null or an empty key.
     */
    @Override
    public String getKey() {
        String s = AppUtils.getSortKey(user.getNameForSort());
        return TextUtils.isEmpty(s) ? "#" : s;
    }

    @Override
    public String getId() {
        return user.getSortAlpha();
    }

    @Override
    public String getName() {
        String name = user.getNameForSort();
        if (name == null) {
            return "#";
        }
        if (name.trim().length() == 0) {
            return "#";
        } // charAt(0) needs a non-blank name
        return "" + name.trim().charAt(0);
    }

    @Override
    public int getLayoutId() {
        return R.layout.list_item_contact2maintab;
    }

    @Override
    public void bindView(ViewCache vc, int num, View convertView, ViewGroup parent) {
        // Formatted lazily on first bind and cached for later binds, e.g. id 8613 becomes the
        // formatted "+8613".
        if (userIdText == null) {
            userIdText = PhoneNumberFormatter.formatWithCountryCode(null, "+"
                    + user.getUserId());
        }
        TextView nameTxtView = vc.getView2(R.id.contact_name);
        AppUtils.applyTextStyle(nameTxtView);
        // An empty keyword falls through to plain emoji text even while `searching` is true.
        if (searching && !TextUtils.isEmpty(searchKeyword)) {
            nameTxtView.setText(SearchHighlighter.highlightMatches(searchKeyword,
                    nameTxtView, user.getDisplayName()));
            //按名字
            vc.getView2(R.id.img_video).setVisibility(View.INVISIBLE);
        } else {
            EmojiManager.setEmojiText(nameTxtView, user.getDisplayName());
        }

        View divider = vc.getView2(R.id.contact_bottom_divider);
        if (divider != null) {
            divider.setVisibility(this.getVisible() ? View.VISIBLE : View.INVISIBLE);
        }

        ContactAvatarWidget avatarImageView = vc.getView2(R.id.user_avatar);
        avatarImageView.setUserOrGroup(user, null);
        TextView tvNote = vc.getView2(R.id.note);
        if (user != null && user.isBaba()) {
            EmojiManager.setEmojiText(tvNote, user.getDisPlayNote());
            vc.getView2(R.id.invite_tv).setVisibility(View.GONE);
            // The row for the logged-in user gets no call button.
            if (user.getUserId() == LoginedUserManager.getCurrentUser().getUserId()) {
                vc.getView2(R.id.video_ll).setVisibility(View.GONE);
            } else {
                vc.getView2(R.id.video_ll).setVisibility(searching ? View.INVISIBLE : View.VISIBLE);
                vc.getView2(R.id.video_ll).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The view's context must be a `MainTabActivity`, or this cast throws.
                        CallUtil.openChatByCocoIdOfType((MainTabActivity)v.getContext()
                                , user.getUserId(), -1);
                    }
                });
            }
        } else {
            tvNote.setText(userIdText);
            vc.getView2(R.id.video_ll).setVisibility(View.GONE);
            // The invite button sends an SMS invite to the user id with the "contacts_invite"
            // source.
            vc.getView2(R.id.invite_tv).setVisibility(searching ? View.INVISIBLE : View.VISIBLE);
            vc.getView2(R.id.invite_tv).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    InviteShareHelper.sendSmsInvite(v.getContext(), user.getUserId()+"", "contacts_invite");
                }
            });
        }

        View mainLayout = vc.getView2(R.id.contact_layout);
        // Runs after the note branch on purpose: for blocked users it overwrites the note with the
        // unblock hint.
        if (blocked) {
            mainLayout.setBackgroundResource(R.xml.list_item_bg_normal);
            tvNote.setText(nameTxtView.getContext().getResources().getString(R.string.baba_unblock_hold));
            nameTxtView.setTextColor(nameTxtView.getContext().getResources().getColor(R.color.color_7b7b7b));
        } else {
            mainLayout.setBackgroundResource(R.drawable.list_item_background);
            nameTxtView.setTextColor(nameTxtView.getContext().getResources().getColor(R.color.black_333333));
        }
        if(null != user){
            ImageView icon = vc.getView2(R.id.img_video);
            // The video-call icon is used only when all three checks pass; otherwise the plain
            // call icon is shown.
            icon.setImageResource((VoipManager.isAndroidAbove14() && UserPrefs.isVideoCallEnabled() && ContactsHelper.isFriend(user.getUserId()) ? R.drawable.contact_info_videocall : R.drawable.infor_btn_call));
        }
    }

    /**
     * 优化ViewCache
     */
    @Override
    public View createView(Context context,ViewCache vc, int num, ViewGroup parent) {
        View convertView = super.createView(context, vc, num, parent);
        //在此处标注vc中需要保存的变量
        vc.setViewFor(convertView, R.id.contact_name);
        vc.setViewFor(convertView, R.id.contact_bottom_divider);
        vc.setViewFor(convertView, R.id.contact_layout);
        vc.setViewFor(convertView, R.id.user_avatar);
        vc.setViewFor(convertView, R.id.note);
        vc.setViewFor(convertView, R.id.invite_tv);
        vc.setViewFor(convertView, R.id.video_ll);
        vc.setViewFor(convertView, R.id.img_video);
        return convertView;
    }

    @Override
    public void onAttach(Context context) {
        // Non-`isBaba` users are invited whether blocked or not. Blocked `isBaba` users, or calls
        // with no listener, get no action here.
        if (user != null && !user.isBaba()) {
            InviteShareHelper.sendSmsInvite(context, user.getUserId() + "", "contacts_invite");
        } else {
            if (!blocked && listener != null) {
                listener.onUserClick(user);
            }
        }

    }

    @Override
    public boolean canShow(final Context context) {
        // Returns true after showing the unblock sheet and false for unblocked users.
        if (blocked) {
            ActionSheet actionSheet = ActionSheetFactory.create(context);
            actionSheet.setTitle(EmojiManager.toEmojiSpannable(user.getDisplayName(), 32));
            // Choosing the sheet's only option passes the user id to
            // `MainTabActivity.setBlockingUserId`, ignoring the position. The sheet's context must
            // therefore be a `MainTabActivity`.
            actionSheet.setListener(new ActionSheet.ActionSheetListener() {
                @Override
                public void onItemClick(Context context, int position) {
                    ((MainTabActivity) context)
                            .setBlockingUserId(user.getUserId());
                }
            });
            actionSheet.addOption(R.string.unblock_user, R.string.unblock_user);
            actionSheet.show();
            return true;
        } else {
            return false;
        }
    }

    @Override
    public UserModel getUser() {
        return user;
    }

    /**
     * Example: the name "Ann Lee" with query "annl" compares "annlee" against "annl" and matches.
     * The id 8613 with query "+86 1" compares "+8613" against "+861" and matches.
     */
    @Override
    public boolean matchesQuery(String query) {
        // display name
        boolean containsName = containsIgnoreSpaces(user.getDisplayName(),
                query);
        if (containsName)
            return true;
        // user id with a leading plus
        boolean containsUserId = containsIgnoreSpaces("+" + user.getUserId(), query);
        return containsUserId;
    }

    private static boolean containsIgnoreSpaces(String src, String query) {
        // A null or empty source, or a null query, never matches. A query that is empty after
        // trimming matches any non-empty source, because `indexOf("")` is 0.
        if (TextUtils.isEmpty(src) || query == null)
            return false;

        src = src.trim();
        query = query.trim();

        src = src.toLowerCase();
        query = query.toLowerCase();

        // Only the space character is removed; tabs and other whitespace inside the text stay.
        src = src.replaceAll(" ", "");
        query = query.replaceAll(" ", "");

        return src.indexOf(query) >= 0;
    }
}
