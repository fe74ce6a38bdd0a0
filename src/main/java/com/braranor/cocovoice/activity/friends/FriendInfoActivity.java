/*
 * Shows a profile screen for one user, whose id arrives as the long extra "cocoIdIndex": avatar,
 * name, last-seen text, phone and email rows, status, region, moments thumbnails, plus buttons and
 * menu items to invite, add, block, delete or edit. onCreate2 reads the intent and builds a
 * UserModel from cache or a placeholder, createView wires the views and calls bindUserViews, and
 * then remote requests are fired whose results come back as broadcasts that handleBroadcast turns
 * into a fresh model and another bindUserViews. When the model is linked to a local address-book
 * contact (contactId > 0), loadLocalContact reads it on a worker thread and posts
 * updateContactInfo back to fill the phone and email rows. The fields userModel, contactId,
 * isFriend and isBabaTeam are shared state: bindUserViews recomputes them, and the buttons, menu
 * and tap callbacks read them. The class is also the ProfileItemClickListener of its info layout,
 * turning taps into calls, free messages or a mailto intent.
 */
package com.braranor.cocovoice.activity.friends;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obrilia.android.util.AZusLog;
import com.braranor.baba.R;
import com.braranor.baba.activity.setting.ImageBlob;
import com.braranor.baba.activity.setting.ImageSendItem;
import com.braranor.baba.activity.setting.SettingViewAvatarActivity;
import com.braranor.cocovoice.activity.base.ActionBarBaseFragment;
import com.braranor.cocovoice.activity.base.CocoBaseActivity;
import com.braranor.cocovoice.activity.cache.BlockListHelper;
import com.braranor.cocovoice.activity.cache.ContactsHelper;
import com.braranor.cocovoice.activity.cache.FriendFacade;
import com.braranor.cocovoice.activity.cache.SnsHelper;
import com.braranor.cocovoice.activity.cache.UserDataManager;
import com.braranor.cocovoice.activity.chat.voip.CallUtil;
import com.braranor.cocovoice.activity.contacts.model.ContactInfo;
import com.braranor.cocovoice.activity.contacts.model.ContactsFactory;
import com.braranor.cocovoice.activity.contacts.model.EmailEntry;
import com.braranor.cocovoice.activity.contacts.model.FormatUserIdStore;
import com.braranor.cocovoice.activity.contacts.model.PhoneEntry;
import com.braranor.cocovoice.bizlogicservice.CallStateManager;
import com.braranor.cocovoice.bizlogicservice.impl.AccountRequestManager;
import com.braranor.cocovoice.bizlogicservice.impl.SnsRequestManager;
import com.braranor.cocovoice.bizlogicservice.useractive.UserActiveHelper;
import com.braranor.cocovoice.bizlogicservice.useractive.UserActiveModel;
import com.braranor.cocovoice.dao.LoginedUserManager;
import com.braranor.cocovoice.dao.SomaConfigManager;
import com.braranor.cocovoice.dao.model.CurrentUser;
import com.braranor.cocovoice.dao.model.UserModel;
import com.braranor.cocovoice.uiwidget.ContactAvatarWidget;
import com.braranor.cocovoice.uiwidget.ProfileInfoLayout;
import com.braranor.cocovoice.uiwidget.ViewExitAnimator;
import com.braranor.cocovoice.uiwidget.dialog.AlertDialogBuilder;
import com.braranor.cocovoice.uiwidget.image.ImageViewEx;
import com.braranor.cocovoice.utils.AppUtils;
import com.braranor.cocovoice.utils.ContactIntentHelper;
import com.braranor.cocovoice.utils.ImageUrlUtils;
import com.braranor.cocovoice.utils.InviteShareHelper;
import com.braranor.cocovoice.utils.LastSeenUtil;
import com.braranor.cocovoice.utils.ThreadUtils;
import com.braranor.cocovoice.utils.device.ScreenUtil;
import com.braranor.cocovoice.utils.emoji.EmojiManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class FriendInfoActivity extends ActionBarBaseFragment implements ProfileItemClickListener {
    private ContactAvatarWidget avatarWidget;
    private TextView nameView;
    private TextView timeView;
    private ProfileInfoLayout infoLayout;
    private Button inviteBtn;
    private Button addFriendBtn;

    /**
     * Stays -1 until bindUserViews copies it from userModel; a value above 0 means a linked local
     * contact and enables the contact reload, the edit menu item and the reload in onResume2.
     */
    private int contactId = -1;
    /**
     * Read from the "cocoIdIndex" extra; -1 means it was missing and the fragment is destroyed.
     * The same id is shown as the user's own mobile entry and is compared against tapped phone
     * strings.
     */
    private long cocoId;
    /**
     * Null only when loadArguments bailed out; every reassignment in this class uses a non-null
     * model.
     */
    private UserModel userModel = null;
    private boolean fromQrCode;
    /**
     * Filled by updateContactInfo, which clears both lists first so that repeated contact loads do
     * not pile up entries.
     */
    private List<PhoneEntry> contactList = new ArrayList<>();
    private List<EmailEntry> emailList = new ArrayList<>();
    private boolean isBabaTeam = false;
    /**
     * Built on the first block request and reused afterwards; see showBlockDialog.
     */
    private android.support.v7.app.AlertDialog blockDialog = null;
    /**
     * Recomputed by every bindUserViews. It also counts registered users (UserDataManager.isBabaUser),
     * so it covers more users than ContactsHelper.isFriend.
     */
    private boolean isFriend = true;

    private static final String TAG = "FriendInfoActivity";
    private ViewExitAnimator pendingHelper;

    private long resolvedId;
    /**
     * Intent action, kept so the moments click handler can tell whether this screen was opened
     * from the user's own moments.
     */
    private String action;

    @Override
    public void onCreate2(Bundle savedInstanceState) {
        super.onCreate2(savedInstanceState);
        action = getIntent2().getAction();
        loadArguments();
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // When loadArguments found no id it destroyed the fragment, so no view is built and
        // initViews never runs against a null userModel.
        if (isDestroyed()) {
            return null;
        }
        View view = super.createView(inflater, container, savedInstanceState);
        initViews();
        return view;
    }

    /**
     * Inflates the custom layout and wires the listeners, then binds the cached data first and
     * only afterwards sends requests whose results arrive later through handleBroadcast.
     */
    private void initViews() {
        View view = addCustomView(R.layout.activity_baba_profile_info);

        setTitleRes2(R.string.contacts_info);
        setNavigationBackVisible(true);

        avatarWidget = (ContactAvatarWidget) view.findViewById(R.id.profile_avatar);
        nameView = (TextView) view.findViewById(R.id.profile_name);
        timeView = (TextView) view.findViewById(R.id.profile_time);
        infoLayout = (ProfileInfoLayout) view.findViewById(R.id.profile_info_layout);
        inviteBtn = (Button) view.findViewById(R.id.invite_soma_btn);
        addFriendBtn = (Button) view.findViewById(R.id.add_friend_btn);

        infoLayout.setPhoneItemClick(this);
        inviteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The SMS invite is only sent for a user linked to a local contact, with the id as
                // text and the source tag "contacts_info"; any other user gets a toast instead.
                if (userModel.getContactId() > 0) {
                    InviteShareHelper.sendSmsInvite(activity, cocoId + "", "contacts_info");
                } else {
                    postLongToast(R.string.user_no_exist);
                }
            }
        });
        addFriendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A blocked user cannot be added directly: the button first offers to unblock, and
                // AddFriendActivity is opened only when the user is not blocked.
                if (BlockListHelper.isBlocked(userModel.getUserId())) {
                    AlertDialogBuilder.newBuilder(activity)
                            .setMessage(R.string.baba_unblock_commonmsg_tip)
                            .setPositiveButton(R.string.unblock_user, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    commitHost();
                                    BlockListHelper.unblockUser(userModel.getUserId());
                                }
                            })
                            .setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).create().show();
                } else {

                    Intent intent = new Intent(getContext(), AddFriendActivity.class);
                    // Same extra key that loadArguments reads, so the next screen receives the id
                    // the same way.
                    intent.putExtra("cocoIdIndex", cocoId);
                    startActivity2(intent);
                }
            }
        });
        // The layout gets the id before the first bind fills its rows.
        infoLayout.setUid(cocoId);
        bindUserViews();
        refreshUserInfo();
        requestActiveStatus();
    }

    private void loadArguments() {
        cocoId = getIntent2().getLongExtra("cocoIdIndex", -1);
        fromQrCode = getIntent2().getBooleanExtra("KEY_FROM_QRCODE", false);
        // Without an id there is nothing to show, so the fragment is closed and userModel is left
        // null.
        if (cocoId == -1) {
            destroyFragment();
            return;
        }
        userModel = loadUserModel();
    }

    /**
     * Never returns null: for a user missing from the cache it builds a placeholder with only the
     * id and status_type 2, so the binding code can read the model without null checks.
     */
    private UserModel loadUserModel() {
        UserModel userModel = UserDataManager.getUser(cocoId);
        if (null == userModel) {
            userModel = new UserModel();
            userModel.setUserId(cocoId);
            userModel.setStatus_type(2);
        }
        return userModel;
    }

    /**
     * Team profiles are skipped, and only ContactsHelper friends are asked for their last-seen
     * state; handleBroadcast reruns updateLastSeen when an "ACTION_GETLASTSEEN_AND_SUBSRIBE"
     * broadcast carries this id.
     */
    private void requestActiveStatus() {
        //get最后在线
        if (isBabaTeam) {
            return;
        } else if (ContactsHelper.isFriend(cocoId)) {
            UserActiveHelper.getLastSeenAndSubscribe(cocoId, false);
        }
    }

    /**
     * Called only after a batch user update, with the same guards as requestActiveStatus.
     */
    private void subscribeActiveStatus() {
        if (isBabaTeam) {
            return;
        } else if (ContactsHelper.isFriend(cocoId)) {
            AccountRequestManager.getInstance().fetchUserEcc(cocoId);
        }
    }

    /**
     * Friends only; the "action_getUserSnsProfileImg_end" broadcast then triggers a rebind so the
     * moments thumbnails pick up new image URLs.
     */
    private void refreshUserInfo() {
        boolean isFriend = ContactsHelper.isFriend(cocoId);
        if (isFriend) {
            SnsRequestManager.getInstance().getUserSnsProfile(cocoId);
        }

    }

    /**
     * Re-run after every model change. The flags are recomputed first because the phone rows, the
     * invite button and the menu read them.
     */
    private void bindUserViews() {
        // isFriend here is broader than ContactsHelper.isFriend, while several update methods
        // below still use the narrower check on their own.
        isFriend = ContactsHelper.isFriend(cocoId) || UserDataManager.isBabaUser(cocoId);
        isBabaTeam = userModel.isBabaTeam();
        contactId = userModel.getContactId();

        // The profile's own id is listed as a mobile number, labelled with the platform's standard
        // mobile type label, only for a non-team user who is not the logged-in user and is either
        // a linked contact or a FriendFacade friend. Example: cocoId 123 gives mobList ["123"].
        // needHidePhone is passed through so the layout can hide it.
        if (!isBabaTeam && AppUtils.getLoginUserId() != cocoId && (contactId > 0 || FriendFacade.isFriend(cocoId))) {
            List<String> mobList = new ArrayList<>();
            List<String> typeList = new ArrayList<>();

            mobList.add(cocoId + "");
            typeList.add(ContactsContract.CommonDataKinds.Phone.getTypeLabel(activity.getResources(), ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE, null) + "");

            infoLayout.setMobilePhones("", mobList, typeList, isFriend, userModel.needHidePhone());
        }
        updateEmail();
        updateAvatarAndName();
        updateLastSeen();
        updateStatus();
        updateRegion();
        // Coming from a QR code always hides the invite button; otherwise it is visible only for
        // users who are not friends.
        if (fromQrCode) {
            inviteBtn.setVisibility(View.GONE);
        } else {
            inviteBtn.setVisibility(isFriend ? View.GONE : View.VISIBLE);
        }
        updateAddFriendButton();

        // Runs on every bind, so menu items are added again by their ids and the block label
        // follows the current block state.
        setupMenu();
        setupMoments();
    }

    /**
     * Hidden for FriendFacade friends, linked contacts and the logged-in user. Otherwise it is
     * shown only for ContactsHelper friends when the config flag allows it, and hidden for
     * everyone else.
     */
    private void updateAddFriendButton() {
        if (FriendFacade.isFriend(cocoId) || userModel.getContactId() > 0 || LoginedUserManager.getCurrentUser().getUserId() == cocoId) {
            addFriendBtn.setVisibility(View.GONE);
        } else if (ContactsHelper.isFriend(cocoId)) {
            addFriendBtn.setVisibility(SomaConfigManager.getInstance().isAddFriendVisible() ? View.VISIBLE : View.GONE);
        } else {
            addFriendBtn.setVisibility(View.GONE);
        }
    }

    /**
     * An empty list leaves the layout's email rows as they were.
     */
    private void updateEmail() {
        if (!AppUtils.isEmpty(emailList)) {
            infoLayout.setEmail(emailList);
        }
    }

    private void updateAvatarAndName() {
        avatarWidget.setUserOrGroup(userModel, null);

        EmojiManager.setEmojiText(nameView, userModel.getDisplayName());
    }

    /**
     * Hidden for blocked users, team profiles and users for whom isBaba is false. Otherwise the
     * text comes only from LastSeenUtil's cache keyed by cocoId. INVISIBLE rather than GONE keeps
     * the header layout from shifting.
     */
    private void updateLastSeen() {
        if (BlockListHelper.isBlocked(cocoId) || isBabaTeam || !userModel.isBaba()) {
            timeView.setVisibility(View.INVISIBLE);
        } else {
            if (LastSeenUtil.getUserActiveCache().containsKey(cocoId)) {
                UserActiveModel userActiveModel = (UserActiveModel) LastSeenUtil.getUserActiveCache().get(cocoId);
                timeView.setText(userActiveModel.getLastSeenText());
                timeView.setVisibility(View.VISIBLE);
            } else {
                timeView.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Only ContactsHelper friends show their note; the row is never clickable here.
     */
    private void updateStatus() {
        if (ContactsHelper.isFriend(cocoId)) {
            infoLayout.setStatus(userModel.getDisPlayNote());
        } else {
            infoLayout.setStatus("");
        }
        infoLayout.setStatusClickable(false);
    }

    /**
     * Friends and linked contacts show no region. Others show the display country name for their
     * short region code, or an empty value when they have none.
     */
    private void updateRegion() {
        if (FriendFacade.isFriend(cocoId) || userModel.getContactId() > 0) {
            infoLayout.setRegion("");
        } else {
            String regionShort = userModel.getRegionShort();
            if (!TextUtils.isEmpty(regionShort)) {
                String locale = com.braranor.cocovoice.ui.login.activate.CountryCodes.getDisplayCountryName(regionShort);
                infoLayout.setRegion(locale);
            } else {
                infoLayout.setRegion("");
            }
        }
        infoLayout.setRegionClickable(false);
    }

    /**
     * The avatar listener is always attached. Menu items are added only for non-team users who are
     * not the current user (a null current user counts as not self) and who are ContactsHelper
     * friends.
     */
    private void setupMenu() {
        avatarWidget.setOnClickListener(avatarClickListener);
        CurrentUser curUser = LoginedUserManager.getCurrentUser();
        if (!isBabaTeam && (curUser == null || curUser.getUserId() != userModel.getUserId())) {
            boolean isFriend = ContactsHelper.isFriend(userModel.getUserId());
            if (isFriend) {
                if (FriendFacade.isFriend(cocoId)) {
                    // Item 6, delete friend, appears only for FriendFacade friends and asks for
                    // confirmation before cancelling the friendship; its result arrives as
                    // "action_deletefriendwithoutcontact_end".
                    addMenuItem(6, new MenuItemInfo(6, R.string.baba_social_group_dltfrd, R.drawable.settings, 1, new MenuItemListener() {
                        @Override
                        public void onActionSelected() {
                            AlertDialogBuilder.newBuilder(activity)
                                    .setTitle(R.string.confirm_tag)
                                    .setMessage(R.string.remove_this_contact)
                                    .setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                        }
                                    })
                                    .setPositiveButton(R.string.Delete, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            commitHost();
                                            FriendFacade.cancelFriendRequest(cocoId);
                                        }
                                    }).create().show();
                        }
                    }));
                }

                // Captured when the menu is built, so the item acts on that snapshot. The
                // "kDAOAction_BlockModel" broadcast reruns setupMenu to swap the label and action
                // after a change.
                final boolean isBlocked = BlockListHelper.isBlocked(userModel.getUserId());
                addMenuItem(2, new MenuItemInfo(2,
                        isBlocked ? R.string.unblock_user : R.string.baba_ios_blockuser,
                        R.drawable.settings,
                        1,
                        new MenuItemListener() {
                            public void onActionSelected() {
                                if (isBlocked) {
                                    commitHost();
                                    BlockListHelper.unblockUser(userModel.getUserId());
                                } else {
                                    showBlockDialog(userModel.getUserId());
                                }
                            }
                        }));

                // For a linked contact, items 0 and 1 are removed and item 3 is added, which opens
                // the contact editor for contactId.
                if (contactId > 0) {
                    removeMenuItem(0);
                    removeMenuItem(1);

                    addMenuItem(3, new MenuItemInfo(3, R.string.opinion_edit, R.drawable.settings, 1, new MenuItemListener() {

                        @Override
                        public void onActionSelected() {
                            ContactIntentHelper.editContact(activity, contactId, null);
                        }
                    }));
                }
                // Applies the added and removed items to the visible menu.
                refreshMenu();
            }
        }
    }

    /**
     * Reloads the linked contact on return, for example after the contact editor, so edits appear;
     * the reload is skipped while any call is active.
     */
    @Override
    public void onResume2() {
        super.onResume2();
        if (contactId > 0) {
            CallStateManager stateManager = CallStateManager.getInstance();
            if (stateManager.isInAnyCall()) {
                return;
            }

            loadLocalContact(contactId);
        }
    }

    /**
     * The two categories are added because an intent with categories only matches a filter that
     * lists every one of them, so DAO broadcasts tagged RowReplace or RowRemove would otherwise
     * not be delivered.
     */
    @Override
    protected void addReceiverActions(IntentFilter filter) {
        filter.addAction("kDAOAction_ContactsTable");
        filter.addAction("kDAOAction_UserTable");
        filter.addAction("kDAOAction_UserTableBatch");
        filter.addAction("action_getsimple_end");
        filter.addAction("action_blockContact_end");
        filter.addCategory("kDAOCategory_RowReplace");
        filter.addCategory("kDAOCategory_RowRemove");
        filter.addAction("kDAOAction_BlockModel");
        filter.addAction("ACTION_GETLASTSEEN_AND_SUBSRIBE");
        filter.addAction("action_getUserSnsProfileImg_end");
        filter.addAction("action_deletefriendwithoutcontact_end");
    }

    /**
     * Dispatches on the action. Every branch that changes the model follows the same order:
     * replace userModel, copy contactId, start a contact reload when it is above 0, then rebind.
     */
    @Override
    protected void handleBroadcast(Context context, Intent intent) {
        String action = intent.getAction();
        AZusLog.d(TAG, "action == " + action);
        if ("action_getsimple_end".equals(action)) {
            // A missing extra yields 166, which matches neither case, so nothing happens.
            int errCode = intent.getIntExtra("extra_errcode", 166);
            switch (errCode) {
                case 1000: {
                    UserModel user = (UserModel) intent.getSerializableExtra("user");
                    // Only updates for this user are used, and the locally known nickname is
                    // carried over into the new model.
                    if (user != null && user.getUserId() == cocoId) {
                        user.setNickName(userModel.getNickName());
                        userModel = user;
                        contactId = userModel.getContactId();
                        if (contactId > 0) {
                            loadLocalContact(contactId);
                        }
                        bindUserViews();
                    }
                }
                break;
                case 165: {
                    // This local cocoId shadows the field; a missing id or another user's id ends
                    // the handler.
                    long cocoId = intent.getLongExtra("cocoIdIndex", -1);
                    if (cocoId == -1 || cocoId != this.cocoId) {
                        return;
                    }
                    userModel = loadUserModel();
                    contactId = userModel.getContactId();
                    // Reloads from the cache, which falls back to a placeholder if the user is not
                    // there.
                    if (userModel != null) {
                        if (contactId > 0) {
                            loadLocalContact(contactId);
                        }
                        bindUserViews();
                    }
                }
                break;
            }
        } else if ("action_blockContact_end".equals(action)) {
            // A missing extra counts as 2, which shows the network error toast with the "code"
            // extra. Every result hides the loading indicator.
            switch (intent.getIntExtra("extra_errcode", 2)) {
                case 2:
                    dismissLoading();
                    showErrorToast(R.string.network_error, intent.getIntExtra("code", 0));
                    break;

                default:
                    //Cancel the progressbar
                    dismissLoading();
                    break;
            }
        } else if ("kDAOAction_BlockModel".equals(action)) {
            // Intents with no categories are ignored. A block-table change refreshes the last-seen
            // visibility and the block menu item.
            Set<String> categorySet = intent.getCategories();
            if (categorySet == null) {
                return;
            }
            if (categorySet.contains("kDAOCategory_RowRemove") || categorySet.contains("kDAOCategory_RowReplace")) {
                updateLastSeen();
                setupMenu();
            }
        } else if ("kDAOAction_UserTable".equals(action)) {
            Set<String> categorys = intent.getCategories();
            if (categorys == null) {
                return;
            }
            if (categorys.contains("kDAOCategory_RowReplace")) {
                // RowReplace carries the replaced row, used only when it belongs to this user.
                UserModel userModel = (UserModel) intent.getSerializableExtra("user");
                if (userModel != null) {
                    if (userModel.getUserId() == cocoId) {
                        this.userModel = userModel;
                        contactId = userModel.getContactId();
                        if (contactId > 0) {
                            loadLocalContact(contactId);
                        }
                        bindUserViews();
                    }
                }
            } else if (categorys.contains("kDAOCategory_RowRemove")) {
                // After a row removal the model is reloaded, which yields the placeholder when the
                // user is gone from the cache.
                userModel = loadUserModel();
                contactId = userModel.getContactId();
                if (contactId > 0) {
                    loadLocalContact(contactId);
                }
                bindUserViews();
            }

        } else if ("kDAOAction_ContactsTable".equals(action)) {
            // Any contacts-table change reloads the model, since the link between user and contact
            // may have changed.
            UserModel userModel = loadUserModel();
            if (userModel != null) {
                this.userModel = userModel;
                contactId = userModel.getContactId();
                if (contactId > 0) {
                    loadLocalContact(contactId);
                }
                bindUserViews();
            }
        } else if ("ACTION_GETLASTSEEN_AND_SUBSRIBE".equals(action)) {
            long uid = intent.getLongExtra("cocoIdIndex", -1);
            if (uid == cocoId) {
                updateLastSeen();
            }
        } else if ("kDAOAction_UserTableBatch".equals(action)) {
            Set<String> categorys = intent.getCategories();
            if (categorys == null) {
                return;
            }
            if (categorys.contains("kDAOCategory_RowReplace")) {
                // The first non-null entry with this id replaces the model. When none matches,
                // userModel is unchanged, so contactId keeps its value and no rebind happens.
                List<UserModel> userList = (List<UserModel>) intent.getSerializableExtra("userList");
                if (userList != null) {
                    boolean isMine = false;
                    for (UserModel user : userList) {
                        if (user != null && user.getUserId() == cocoId) {
                            isMine = true;
                            userModel = user;
                            break;
                        }
                    }
                    contactId = userModel.getContactId();
                    if (isMine) {
                        if (contactId > 0) {
                            loadLocalContact(contactId);
                        }
                        bindUserViews();

                        // After a batch update the last-seen and the user ecc requests are sent
                        // again, since the friend state may have changed.
                        requestActiveStatus();
                        subscribeActiveStatus();
                    }
                }
            }
        } else if ("action_getUserSnsProfileImg_end".equals(action)) {
            // A missing extra counts as 834, so the rebind still runs.
            switch (intent.getIntExtra("extra_errcode", 834)) {
                case 833:
                case 834:
                    dismissLoading();
                    bindUserViews();
                    break;
            }
        } else if ("action_deletefriendwithoutcontact_end".equals(intent.getAction())) {
            dismissLoading();
            // 1 reports the deletion and collapses the container; 2 shows the network error. The
            // loading indicator is dismissed first in either case.
            switch (intent.getIntExtra("extra_errcode", 2)) {
                case 2:
                    showErrorToast(R.string.network_error, intent.getIntExtra("code", 0));
                    break;
                case 1:
                    postLongToast(R.string.baba_social_group_dltfrddone);
                    collapseContainer();
                    break;
            }
        }
    }

    /**
     * Runs on the main thread through loadLocalContact's post and ignores a null contact. Each
     * phone is resolved to a user id with the current user's country code. Entries that do not
     * resolve, that resolve to the logged-in user, or that repeat an id already seen are skipped.
     * Example: numbers resolving to 42, 42 and 77 on the profile of user 42 give the mobile list
     * ["42"] and the other list ["77"].
     */
    protected void updateContactInfo(ContactInfo contactInfo) {
        if (contactInfo == null) {
            return;
        }
        // Without a logged-in user the screen closes.
        CurrentUser user = LoginedUserManager.getCurrentUser();
        if (null == user) {
            destroyFragment();
            return;
        }

        emailList.clear();
        emailList.addAll(contactInfo.getEmails().values());

        contactList.clear();
        contactList.addAll(contactInfo.getPhones().values());

        List<String> selfMobList = new ArrayList<>();
        List<String> mobList = new ArrayList<>();
        List<String> selfTypeList = new ArrayList<>();
        List<String> typeList = new ArrayList<>();

        HashSet<String> set = new HashSet<>();
        for (PhoneEntry item : contactList) {
            if (null == item) {
                continue;
            }

            long userId = 0;
            try {
                // Any failure to resolve is treated like an unresolved number (0) and the entry is
                // skipped.
                userId = FormatUserIdStore.resolveFormatUserId(getCountryCode(), item.getOriginalPhone());
            } catch (Exception ignored) {
            }
            if (userId <= 0) {
                continue;
            }
            String l = userId + "";

            //去掉自己
            if (l.equals(user.getUserId() + "")) {
                continue;
            }

            //去掉重复的
            if (set.contains(l)) {
                continue;
            } else {
                set.add(l);
            }

            // The id of the profile being viewed goes to the mobile rows; every other resolved id
            // goes to the other-phones rows.
            if (l.equals(cocoId + "")) {
                selfMobList.add(l);
                selfTypeList.add(item.getTypeLabel() + "");
            } else {
                mobList.add(l);
                typeList.add(item.getTypeLabel() + "");
            }
        }

        infoLayout.setMobilePhones("", selfMobList, selfTypeList, isFriend, false);
        infoLayout.setOtherPhones("", mobList, typeList, isFriend, false);
        updateEmail();
    }

    /**
     * ContactsFactory.getContact runs off the main thread, and the result is handed back through
     * post because updateContactInfo touches views.
     */
    public void loadLocalContact(final int contactId) {
        ThreadUtils.execute(new Runnable() {
            @Override
            public void run() {
                final ContactInfo contactInfo = ContactsFactory.getContact(contactId);
                post(new Runnable() {

                    @Override
                    public void run() {
                        updateContactInfo(contactInfo);
                    }
                });
            }
        }, "loadLocalContactByContactId");
    }

    /**
     * The match is a substring test on the decimal id: with cocoId 12345, a tap on "234" also
     * dials cocoId. Any other string is parsed as the id to call.
     */
    @Override
    public void onPhoneClick(String Phone) {
        if (("" + cocoId).contains(Phone)) {
            resolvedId = cocoId;
        } else {
            try {
                resolvedId = Long.parseLong(Phone);
            } catch (Exception e) {
            }
        }
        CallUtil.makeCallWithCallback(activity, resolvedId, -1, "contactinfo");
    }

    /**
     * Uses the same substring match as onPhoneClick. A string that does not parse as a number is
     * silently ignored.
     */
    @Override
    public void onChatClick(String phone) {
        if (("" + cocoId).contains(phone)) {
            CallUtil.makeCallFreeSms(activity, cocoId, userModel.getDisplayName());
        } else {
            try {
                CallUtil.makeCallFreeSms(activity, Long.parseLong(phone), userModel.getDisplayName());
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Opens a mailto intent with ACTION_SENDTO. If no app can handle it, the error is logged and a
     * toast is shown instead.
     */
    @Override
    public void onEmailClick(String email) {
        if (!TextUtils.isEmpty(email)) {
            try {
                CocoBaseActivity.updateChecked.set(true);
                Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
                emailIntent.setData(Uri.parse("mailto:" + email));
                startActivity2(emailIntent);
            } catch (ActivityNotFoundException e) {
                AZusLog.e(TAG, e);
                showShortToast(R.string.baba_contactus_emailbind);
            }
        }
    }

    /**
     * Parses the current user's country string as a number; no user, an empty string or a
     * non-numeric value all give 0.
     */
    public int getCountryCode() {
        try {
            CurrentUser currentUser = LoginedUserManager.getCurrentUser();
            if (currentUser != null) {
                String country = currentUser.getCountry();
                if (!TextUtils.isEmpty(country)) {
                    return Integer.parseInt(country);
                }
            }
            return 0;
        } catch (Exception e) {
            return 0;
        }
    }

    @Override
    protected void onNavigationClick() {
        // Closes the enlarged avatar, if it is still shown, before the back navigation proceeds.
        if (pendingHelper != null && pendingHelper.isAttached()) {
            pendingHelper.animateOut();
        }
        super.onNavigationClick();
    }

    @Override
    public int getFragmentKey() {
        return 17;
    }


    /**
     * Taps do nothing for user id 10000 or when the user has neither a full nor a preview avatar
     * URL. Otherwise both URLs are packed into an ImageSendItem and handed to
     * SettingViewAvatarActivity.
     */
    private View.OnClickListener avatarClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (userModel == null || userModel.getUserId() == 10000L) {
                return;
            }

            boolean hasAvatar = !TextUtils.isEmpty(userModel.getAvatarUrl())
                    || !TextUtils.isEmpty(userModel.getAvatarPrevUrl());
            if (!hasAvatar) {
                return;
            }

            ImageSendItem imageItem = new ImageSendItem(ImageSendItem.KIND_VIDEO);
            ImageBlob imageBlob = new ImageBlob();
            imageBlob.imgUrl = userModel.getAvatarUrl();
            imageBlob.prevUrl = userModel.getAvatarPrevUrl();
            imageItem.addBlob(imageBlob);
            // The display name goes into the item's local-path field.
            imageItem.setLocalPath(userModel.getDisplayName());
            Intent intent = new Intent(activity, SettingViewAvatarActivity.class);
            intent.putExtra("intent_key_image_blob", imageItem);
            startActivity2(intent);
        }
    };

    /**
     * A second tap while the dialog is showing does nothing. The dialog is built once and reused,
     * so its confirm button blocks the id captured on the first call.
     */
    private void showBlockDialog(final long userid) {
        if (blockDialog != null && blockDialog.isShowing()) {
            return;
        }

        if (null == blockDialog) {
            blockDialog = AlertDialogBuilder.newBuilder(activity)
                    .setTitle(R.string.confirm_tag)
                    .setMessage(R.string.user_block_description)
                    .setPositiveButton(R.string.confirm_tag, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            blockDialog.dismiss();
                            commitHost();
                            BlockListHelper.blockUser(userid);
                        }
                    }).setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            blockDialog.dismiss();
                        }

                    }).create();
        }
        blockDialog.show();
    }

    /**
     * Hidden for strangers and for users without moment image URLs. Otherwise the row opens the
     * moments detail and shows one thumbnail per URL.
     */
    private void setupMoments() {
        LinearLayout headerLayout = (LinearLayout) contentView.findViewById(R.id.moments_pic_ll);
        List<String> snsImgUrls = userModel.getSnsProfileImgUrls();
        final View contactinfollLayout = contentView.findViewById(R.id.contactinfo_ll);
        if (userModel.isStranger() || snsImgUrls == null || snsImgUrls.isEmpty()) {
            contactinfollLayout.setVisibility(View.GONE);
        } else {
            contactinfollLayout.setVisibility(View.VISIBLE);
            contactinfollLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SnsHelper.openContactDetail(getContext(), cocoId);
                    // When this screen was opened from the user's own moments, it removes itself
                    // after opening the detail.
                    if ("intent_action_from_self_moments".equals(FriendInfoActivity.this.action)) {
                        removeSelfFromContainer();
                    }
                }
            });
            // Cleared first because every bind calls this method again, which would otherwise add
            // duplicate thumbnails.
            headerLayout.removeAllViews();
            // Five thumbnails share the screen width minus 68dp, capped at 64dp. Example: a 1080px
            // screen at density 3 gives (1080 - 204) / 5 = 175px, below the 192px cap, so picSize
            // is 175.
            float picWidth = (int) (ScreenUtil.getScreenWidth() - AppUtils.dp2px(68.0F)) / 5;//5是显示5张
            int picSize = (int) (picWidth > AppUtils.dp2px(64.0F) ? AppUtils.dp2px(64.0F) : picWidth);//64为画廊最大尺寸
            for (int i = 0; i < snsImgUrls.size(); i++) {
                View snsImgItemView = LayoutInflater.from(getContext()).inflate(R.layout.contactinfo_pic, headerLayout, false);
                ImageViewEx picIv = (ImageViewEx) snsImgItemView.findViewById(R.id.moments_pic_iv);
                // The size suffix requests a square image of picSize pixels.
                String splicingUrl = ImageUrlUtils.appendSizeSuffix(snsImgUrls.get(i), picSize, picSize);
                picIv.loadImage(splicingUrl, getContext().getResources().getDrawable(R.drawable.pic_infor_default));
                headerLayout.addView(snsImgItemView);
            }
        }
    }
}
