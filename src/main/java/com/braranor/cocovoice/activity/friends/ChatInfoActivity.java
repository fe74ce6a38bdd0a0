/*
 * Shows the profile and chat settings for one other user, named by the "cocoIdIndex" extra, and
 * keeps them current. onCreate2 reads the id and loads a UserModel from UserDataManager, or a
 * placeholder. createView builds the layout through initViews, and refreshUi copies user, block,
 * mute and last-seen state into the views. Clicks open the chat, the media tab, group creation or
 * a clear-history dialog, while the mute and block switches write through helper classes. Results
 * and data changes arrive as broadcasts; handleBroadcast matches them to this cocoId before
 * replacing user and refreshing, and on failures it puts the switches back to stored state.
 */
package com.braranor.cocovoice.activity.friends;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrilia.android.util.AZusLog;
import com.braranor.baba.R;
import com.braranor.baba.activity.group.SelectGroupMembersActivity;
import com.braranor.baba.activity.setting.SettingBackgroundActivity;
import com.braranor.cocovoice.activity.base.ActionBarBaseFragment;
import com.braranor.cocovoice.activity.cache.BlockListHelper;
import com.braranor.cocovoice.activity.cache.ContactsHelper;
import com.braranor.cocovoice.activity.cache.FriendFacade;
import com.braranor.cocovoice.activity.cache.SilentUserHelper;
import com.braranor.cocovoice.activity.cache.UserDataManager;
import com.braranor.cocovoice.activity.chat.util.ChatConstants;
import com.braranor.cocovoice.activity.chat.voip.CallUtil;
import com.braranor.cocovoice.activity.chat.voip.ChatMessageSender;
import com.braranor.cocovoice.activity.tab.MainTabNavigator;
import com.braranor.cocovoice.badge.NotificationHelper;
import com.braranor.cocovoice.bizlogicservice.impl.AccountRequestManager;
import com.braranor.cocovoice.bizlogicservice.impl.socket.SessionMessageUtil;
import com.braranor.cocovoice.bizlogicservice.useractive.UserActiveHelper;
import com.braranor.cocovoice.bizlogicservice.useractive.UserActiveModel;
import com.braranor.cocovoice.dao.model.UserModel;
import com.braranor.cocovoice.uiwidget.ContactAvatarWidget;
import com.braranor.cocovoice.uiwidget.dialog.AlertDialogBuilder;
import com.braranor.cocovoice.utils.AppUtils;
import com.braranor.cocovoice.utils.LastSeenUtil;
import com.braranor.cocovoice.utils.emoji.EmojiManager;

import java.util.List;
import java.util.Set;

public class ChatInfoActivity extends ActionBarBaseFragment {
    public static final String TAG = "a";
    /**
     * Built on the first call to showBlockConfirmDialog and reused after that, so it is never
     * rebuilt while the fragment lives.
     */
    private AlertDialog blockDialog = null;

    /**
     * Copied from user at the start of refreshUi. When true, last seen is hidden and neither
     * last-seen nor user-info requests are made.
     */
    private boolean babaTeam;
    private ContactAvatarWidget avatarWidget;
    /**
     * Created with the fragment, before loadUser sets cocoId. Each case reads cocoId and user only
     * when a click happens, so it sees the loaded values.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.chatinfo_addMember_layout: {
                    // Creating a group with a blocked user is refused. The user is offered an
                    // unblock instead, and the group picker is not opened even when they accept.
                    if (BlockListHelper.isBlocked(cocoId)) {
                        AlertDialogBuilder.with(activity).setMessage(R.string.baba_unblock_commonmsg_tip).setPositiveButton(R.string.unblock_user, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    commitHost();
                                    BlockListHelper.unblockUser(cocoId);
                                }
                        }).setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).create().show();
                        return;
                    }
                    // Opens the member picker in create-group mode, passing this user as a member
                    // already chosen.
                    Intent intent = new Intent();
                    intent.setClass(getContext(), SelectGroupMembersActivity.class);
                    intent.setAction(SelectGroupMembersActivity.actionSourceCreateGroup);
                    intent.putExtra(SelectGroupMembersActivity.keyCreateFromChatInfo, true);
                    intent.putExtra(SelectGroupMembersActivity.keyExistId, cocoId);
                    startActivity2(intent);
                    break;
                }
                case R.id.chatinfo_avatar:
                    CallUtil.openChatByCocoId(activity, cocoId);
                    break;
                case R.id.chatinfo_nameLayout:
                    CallUtil.openChatByCocoId(getContext(), cocoId);
                    break;
                case R.id.chatinfo_clear:
                    showClearDialog();
                    break;
                case R.id.chatinfo_background:
                    Intent intent = new Intent(getContext(), SettingBackgroundActivity.class);
                    intent.putExtra("KEY_TYPE", 1);
                    intent.putExtra("KEY_UID", cocoId);
                    startActivity2(intent);
                    break;
                case R.id.chatinfo_media:
                    Intent mediaIntent = new Intent();
                    mediaIntent.putExtra("CHAT_TYPE", ChatConstants.CHAT_TYPE_P2P);
                    // The session id is the user id as a decimal string, the same form the clear
                    // dialog builds from cocoId.
                    mediaIntent.putExtra("intent_picture_msg_sessionid",
                            user.getUserId() + "");
                    MainTabNavigator.open(getContext(), 3, mediaIntent);
                    break;
                default:
                    break;
            }
        }
    };
    private SwitchCompat muteSwitch;
    private SwitchCompat blockSwitch;
    private UserModel user;
    private TextView nameText;
    private TextView clearView;
    private TextView backgroundView;
    private TextView mediaView;
    private LinearLayout nameLayout;
    private LinearLayout emptyView;
    private RelativeLayout addMemberLayout;
    private AlertDialog clearDialog = null;
    private TextView lastSeenText;

    /**
     * -1 when the extra is missing; loadUser then destroys the fragment and user stays null.
     */
    private long cocoId;

    @Override
    public void onCreate2(Bundle savedInstanceState) {
        super.onCreate2(savedInstanceState);
        loadUser();
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A page already destroyed (for example, no cocoId was passed) gets no view, so initViews
        // never touches a null user.
        if (isDestroyed()) return null;
        View viewInit = super.createView(inflater, container, savedInstanceState);

        initViews();

        return viewInit;
    }

    /**
     * Runs from onCreate2, before any view exists, so it only sets cocoId and user and leaves
     * drawing to initViews.
     */
    private void loadUser() {
        cocoId =  getIntent2().getLongExtra("cocoIdIndex", -1);
        if (cocoId == -1) {
            destroyFragment();
            return;
        }
        user = loadUserModel();
    }

    /**
     * Never returns null. An id missing from the local store gets a bare model with only the id
     * and status type 2, so the page can still render.
     */
    private UserModel loadUserModel() {
        UserModel user = UserDataManager.getUser(cocoId);
        if (user == null) {
            user = new UserModel();
            user.setUserId(cocoId);
            user.setStatus_type(2);
        }
        return user;
    }

    /**
     * babaTeam has to be read first, because updateLastSeen and the request gates in fetchLastSeen
     * depend on it.
     */
    private void refreshUi() {
        babaTeam = user.isBabaTeam();

        updateHeader();

        updateLastSeen();

        updateMuteSwitch();

        updateBlockSwitch();

        updateContactVisibility();
    }

    private void updateContactVisibility() {
        // The add-member row is offered only when the user is a saved contact (contact id above 0)
        // or a friend; otherwise the empty view takes its place.
        if (!(user.getContactId() > 0) && !FriendFacade.isFriend(user.getUserId())) {
            addMemberLayout.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            addMemberLayout.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }
    }

    private void updateMuteSwitch(){
        // Reads the stored mute state. It also runs after a failed silent update, so the switch
        // ends up showing the stored value rather than the user's tap.
        boolean isBlock = SilentUserHelper.isSilentUser(cocoId,0);
        if(isBlock){
            muteSwitch.setChecked(true);
        }else{
            muteSwitch.setChecked(false);
        }
    }

    /**
     * Both conditions must hold, so a blocked user whom ContactsHelper does not list as a friend
     * shows the block switch off.
     */
    private boolean isBlockedContact() {
        return ContactsHelper.isFriend(cocoId)
                && BlockListHelper.isBlocked(cocoId);
    }

    /**
     * Re-reads the stored state instead of trusting the switch, which is how a tap gets undone
     * when blocking fails or the user presses Cancel.
     */
    private void updateBlockSwitch() {
        if (isBlockedContact()) {
            blockSwitch.setChecked(true);
        } else {
            blockSwitch.setChecked(false);
        }
    }

    private void updateHeader() {
        avatarWidget.setUserOrGroup(user, null);
        EmojiManager.setEmojiText(nameText, user.getDisplayName());
    }

    private void updateLastSeen() {
        // INVISIBLE keeps the line's space in the layout. Blocked users, team accounts and users
        // without isBaba never show last seen.
        if (BlockListHelper.isBlocked(cocoId) || babaTeam
                || !user.isBaba()) {
            lastSeenText.setVisibility(View.INVISIBLE);
        } else {
            // On a cache miss nothing is shown yet. fetchLastSeen asks for the value, and the
            // ACTION_GETLASTSEEN_AND_SUBSRIBE broadcast for this id calls back here to read the
            // cache. For non-friends no request is made, and the text keeps whatever state it had.
            if (LastSeenUtil.getUserActiveCache().containsKey(cocoId)) {
                UserActiveModel model = (UserActiveModel) LastSeenUtil.getUserActiveCache().get(cocoId);
                lastSeenText.setText(model.getLastSeenText());
                lastSeenText.setVisibility(View.VISIBLE);
            } else {
                fetchLastSeen();
            }
        }
    }

    private void fetchLastSeen() {
        // Requests are made only for friends outside the team; others fall through with no
        // request.
        if (!babaTeam && ContactsHelper.isFriend(cocoId)) {
            UserActiveHelper.getLastSeenAndSubscribe(cocoId, false);
        }
    }

    private void fetchUserInfo() {
        if (!babaTeam && ContactsHelper.isFriend(cocoId)) {
            AccountRequestManager.getInstance().fetchUserEcc(cocoId);
        }
    }

    private void refreshContact() {
        // Only friends are refetched; the call is made once, from initViews.
        if (ContactsHelper.isFriend(cocoId)) {
            UserDataManager.fetchUser(cocoId);
        }
    }

    @Override
    protected void addReceiverActions(IntentFilter intentFilter) {
        super.addReceiverActions(intentFilter);
        intentFilter.addAction("kDAOAction_ContactsTable");
        intentFilter.addAction("kDAOAction_UserTable");
        intentFilter.addAction("kDAOAction_UserTableBatch");
        intentFilter.addAction("action_getsimple_end");
        intentFilter.addAction("action_blockContact_end");
        intentFilter.addCategory("kDAOCategory_RowReplace");
        intentFilter.addCategory("kDAOCategory_RowRemove");
        intentFilter.addAction("kDAOAction_BlockModel");
        intentFilter.addAction("ACTION_GETLASTSEEN_AND_SUBSRIBE");
        intentFilter.addAction("action_update_user_silent");
    }

    @Override
    protected void handleBroadcast(Context context, Intent intent) {
        super.handleBroadcast(context, intent);
        String action = intent.getAction();
        AZusLog.d(TAG, "action == " + action);
        if("action_getsimple_end".equals(action)) {
            // A missing errcode defaults to 166, which falls to the default case and is ignored.
            // 1000 carries a fresh model, and 165 reloads this user from the local store.
            int errcode = intent.getIntExtra("extra_errcode", 166);
            switch (errcode){
                case 1000:
                    UserModel modle = (UserModel) intent.getSerializableExtra("user");
                    if(modle != null && modle.getUserId() == cocoId){
                        // The fetched model takes the current nickname, so the nickname held
                        // locally survives the replacement.
                        modle.setNickName(user.getNickName());
                        user = modle;
                        refreshUi();
                    }
                    break;
                case 165: {
                    // This local shadows the field, which is reached as this.cocoId in the check
                    // below.
                    long cocoId = intent.getLongExtra("cocoIdIndex", -1);
                    if (cocoId == -1 || cocoId != this.cocoId) {
                        return;
                    }
                    user = loadUserModel();
                    refreshUi();
                    break;
                }
                default:
                    break;
            }
        } else if ("action_blockContact_end".equals(action)) {
            dismissLoading();
            // Only code 2 is handled. The switch is reset from stored state, since the tap already
            // flipped it, and the error code is shown, 0 if absent.
            int errorCode = intent.getIntExtra("extra_errcode", 2);
            switch (errorCode) {
                case 2:
                    updateBlockSwitch();
                    showErrorToast(R.string.network_error, intent.getIntExtra("code", 0));
                    break;
                default:
                    break;
            }
        } else if ("kDAOAction_BlockModel".equals(action)) {
            // Block table changes affect both last-seen visibility and the block switch, so both
            // are refreshed.
            Set<String> categories = intent.getCategories();
            if (categories == null) {
                return;
            }
            if (categories.contains("kDAOCategory_RowRemove")
                    || categories.contains("kDAOCategory_RowReplace")) {
                updateLastSeen();
                updateBlockSwitch();
            }
        } else if ("kDAOAction_UserTable".equals(action)) {
            Set<String> categories = intent.getCategories();
            if (categories == null) {
                return;
            }
            // A replaced row is taken only when it carries this user's id, but any removal
            // reloads, which gives the placeholder model if this user is no longer stored.
            if (categories.contains("kDAOCategory_RowReplace")) {
                UserModel newUser = (UserModel) intent.getSerializableExtra("user");
                if (newUser != null && newUser.getUserId() == cocoId) {
                    user = newUser;
                    refreshUi();
                }
            } else if (categories.contains("kDAOCategory_RowRemove")) {
                user = loadUserModel();
                refreshUi();
            }
        } else if ("kDAOAction_ContactsTable".equals(action)) {
            // Any contacts change reloads the user, since contact id and friend state feed
            // updateContactVisibility and the block switch.
            UserModel user = loadUserModel();
            if (user != null) {
                this.user = user;
                refreshUi();
            }
        } else if ("ACTION_GETLASTSEEN_AND_SUBSRIBE".equals(action)) {
            long id = intent.getLongExtra("cocoIdIndex", -1);
            if (id == cocoId) {
                updateLastSeen();
            }
        } else if ("kDAOAction_UserTableBatch".equals(action)) {
            Set<String> categories = intent.getCategories();
            if (categories == null) {
                return;
            }
            if (categories.contains("kDAOCategory_RowReplace")) {
                // The first entry with this id replaces user. refreshUi and both fetches still run
                // when no entry matches.
                List<UserModel> userList = (List<UserModel>) intent.getSerializableExtra("userList");
                if (userList == null) {
                    return;
                }
                for (UserModel user : userList) {
                    if (user != null && user.getUserId() == cocoId) {
                        this.user = user;
                        break;
                    }
                }
                refreshUi();
                fetchLastSeen();
                fetchUserInfo();
            }
        }else if("action_update_user_silent".equals(intent.getAction())){
            // A missing errcode is treated as 506, the case that puts the mute switch back to
            // stored state.
            int errcode = intent.getIntExtra("action_updatefriendsilent_errcode", 506);
            switch (errcode) {
                case 506:
                    updateMuteSwitch();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Reached only from createView after the isDestroyed check, so cocoId is valid and user is
     * non-null here.
     */
    private void initViews() {
        View view = addCustomView(R.layout.activity_chat_info);
        setTitleRes2(R.string.baba_chats_chatinfo);
        setNavigationBackVisible(true);

        avatarWidget = (ContactAvatarWidget) view.findViewById(R.id.chatinfo_avatar);
        nameText = (TextView) view.findViewById(R.id.chatinfo_name);
        lastSeenText = (TextView) view.findViewById(R.id.chatinfo_lastseen);
        addMemberLayout = (RelativeLayout) view.findViewById(R.id.chatinfo_addMember_layout);
        backgroundView = (TextView) view.findViewById(R.id.chatinfo_background);
        blockSwitch = (SwitchCompat) view.findViewById(R.id.checkbox_block);
        clearView = (TextView) view.findViewById(R.id.chatinfo_clear);
        mediaView = (TextView) view.findViewById(R.id.chatinfo_media);
        muteSwitch = (SwitchCompat) view.findViewById(R.id.checkbox_mute);
        nameLayout = (LinearLayout) view.findViewById(R.id.chatinfo_nameLayout);
        emptyView = (LinearLayout) view.findViewById(R.id.empty_view);

        // The layout also serves group info; here only the one-to-one block row is shown.
        view.findViewById(R.id.chatinfo_block_layout).setVisibility(View.VISIBLE);
        view.findViewById(R.id.groupinfo_block_layout).setVisibility(View.GONE);

        backgroundView.setVisibility(View.GONE);
        avatarWidget.setOnClickListener(clickListener);
        addMemberLayout.setOnClickListener(clickListener);
        backgroundView.setOnClickListener(clickListener);
        clearView.setOnClickListener(clickListener);
        nameLayout.setOnClickListener(clickListener);
        mediaView.setOnClickListener(clickListener);

        // Each toggle writes the mute flag for this user immediately; a failure later comes back
        // as action_update_user_silent.
        AppUtils.bindCheckListener(muteSwitch, new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AZusLog.d(TAG,"dianj  isChecked == " + isChecked);
                UserDataManager.setUserFlag(cocoId, isChecked);
            }
        });

        AppUtils.bindCheckListener(blockSwitch, new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // Unblocking happens at once, while blocking waits for the confirmation
                        // dialog.
                        if (!isChecked) {
                            commitHost();
                            BlockListHelper.unblockUser(user.getUserId());
                        } else {
                            showBlockConfirmDialog(user.getUserId());
                        }
                    }
                });

        // Views are filled from local data first, then fresher contact data and user info are
        // requested.
        refreshUi();
        refreshContact();
        fetchUserInfo();
    }

    private void showBlockConfirmDialog(final long userId) {
        // A second tap while the dialog is showing does nothing. Because the dialog is built only
        // once, its confirm button keeps the userId captured on the first call.
        if (blockDialog != null && blockDialog.isShowing())
            return;
        if (null == blockDialog) {
            blockDialog = AlertDialogBuilder.with(ChatInfoActivity.this.getContext())
                    .setTitle(R.string.confirm_tag)
                    .setMessage(R.string.user_block_description)
                    .setPositiveButton(R.string.confirm_tag, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            blockDialog.dismiss();
                            commitHost();
                            BlockListHelper.blockUser(userId);
                        }
                    }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            blockSwitch.setChecked(false);
                        }
                    }).setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            blockDialog.dismiss();
                            updateBlockSwitch();
                        }
                    }).create();
        }
        blockDialog.show();
    }

    private void showClearDialog() {
        // Same build-once pattern as the block dialog, with the same guard against showing it
        // twice.
        if (clearDialog != null && clearDialog.isShowing())
            return;
        if (null == clearDialog) {
            clearDialog = AlertDialogBuilder.with(ChatInfoActivity.this.getContext())
                    .setTitle(R.string.confirm_tag)
                    .setMessage(R.string.remove_msg_confirm)
                    .setPositiveButton(R.string.confirm_tag, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            clearDialog.dismiss();
                            // Clears the notification, then the session entry, then the stored
                            // messages for this user's session, all with type 0, and confirms with
                            // a toast.
                            NotificationHelper.getInstance()
                                    .clearSessionNotification(cocoId, 0);
                            SessionMessageUtil.clearSession("" + cocoId, 0);
                            ChatMessageSender.deleteSessionMessages("" + cocoId, 0);
                            showShortToast(R.string.baba_chats_chatcleared);
                        }
                    }).setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            clearDialog.dismiss();
                        }
                    }).create();
        }
        clearDialog.show();
    }

    @Override
    public int getFragmentKey() {
        return 5;
    }
}
