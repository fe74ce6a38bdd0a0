/*
 * Builds one row of the calls list from a CallLogModel. The log is either a one-to-one call (a
 * plain voice or video call, or a Bibi walkie-talkie call) or a group call. The constructor runs
 * bindCallLog, which decodes the log into the contact user, an RtcChatMessage, or a Bibi or group
 * blob. drawItemView, the click handlers and the context menu then read only those fields and the
 * isP2pCall/isBibiCall/isGroupCall flags. Taps dial, open a menu or join a group call, and most
 * actions that start a call also clear the row's unread count through CallLogHelper.
 */
package com.braranor.cocovoice.activity.calls.item;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrilia.android.database.BaseModel;
import com.obrilia.android.database.DBOperateDeleteListener;
import com.obrilia.android.util.AZusLog;
import com.braranor.baba.BabaAppRuntime;
import com.braranor.baba.BabaApplication;
import com.braranor.baba.R;
import com.braranor.baba.activity.groupcall.GroupCallManager;
import com.braranor.cocovoice.activity.base.CocoBaseActivity;
import com.braranor.cocovoice.activity.chat.util.ChatMessageHelper;
import com.braranor.cocovoice.activity.chat.util.ChatUtil;
import com.braranor.cocovoice.activity.chat.util.VoipUtil;
import com.braranor.cocovoice.activity.helper.BlockHelper;
import com.braranor.cocovoice.activity.helper.CallLogHelper;
import com.braranor.cocovoice.activity.helper.ContactsHelper;
import com.braranor.cocovoice.activity.helper.GroupCallSessionHelper;
import com.braranor.cocovoice.activity.helper.UserHelper;
import com.braranor.cocovoice.activity.itemdata.BaseListItemData;
import com.braranor.cocovoice.activity.search.SearchUtil;
import com.braranor.cocovoice.activity.setting.LanguageSettingHelper;
import com.braranor.cocovoice.activity.tab.MainTabActivity;
import com.braranor.cocovoice.activity.tab.SomaFragmentPageUtil;
import com.braranor.cocovoice.bizlogicservice.BibiTalkManager;
import com.braranor.cocovoice.bizlogicservice.SomaVoipManager;
import com.braranor.cocovoice.bizlogicservice.UserCacheServiceMgr;
import com.braranor.cocovoice.dao.CocoDBFactory;
import com.braranor.cocovoice.dao.model.RtcChatMessage;
import com.braranor.cocovoice.dao.model.UserModel;
import com.braranor.cocovoice.dao.model.blobs.BibiCallLogBlob;
import com.braranor.cocovoice.dao.model.blobs.GroupCallLogBlob;
import com.braranor.cocovoice.dao.model.calllog.BibiCallLogModel;
import com.braranor.cocovoice.dao.model.calllog.CallLogModel;
import com.braranor.cocovoice.dao.model.calllog.GroupCallLogModel;
import com.braranor.cocovoice.notification.NotificationBuilder;
import com.braranor.cocovoice.uiwidget.ContactAvatarWidget;
import com.braranor.cocovoice.uiwidget.ListItemViewHolder;
import com.braranor.cocovoice.uiwidget.dialog.CocoAlertDialog;
import com.braranor.cocovoice.uiwidget.dialog.CocoContextMenu;
import com.braranor.cocovoice.uiwidget.dialog.ICocoContextMenu;
import com.braranor.cocovoice.utils.CocoLocalBroadcastUtil;
import com.braranor.cocovoice.utils.HelperFunc;
import com.braranor.cocovoice.utils.LastSeenTimeManager;
import com.braranor.cocovoice.utils.emoji.EmojiFactory;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class CallLogListItemData extends BaseListItemData {

    /**
     * Local-broadcast action sent by both the block and the unblock menu items; EXTRA_UID carries
     * the user id.
     */
    public static final String ACTION_BLOCK_USER = "action_block_user";
    public static final String EXTRA_UID = "extra_uid";
    private static final String logTag = CallLogListItemData.class.getSimpleName();
    private UserModel contactUser;//参与会话的用户
    private RtcChatMessage rtcMessage;//p2p视频，语音，单对讲
    private GroupCallLogBlob groupCallBlob;//group视频，语音
    private BibiCallLogBlob bibiCallBlob;//Bibi 中的单对讲

    /**
     * context and activity hold the same object from the constructors; context is used for
     * resources and startActivity, activity for the dial and Bibi calls.
     */
    private Context context;
    private CocoBaseActivity activity;
    private CallLogModel callLog;

    /**
     * All three flags are overwritten from the call log in bindCallLog, so the true default of
     * isGroupCall never survives construction.
     */
    private boolean isP2pCall = false;
    private boolean isBibiCall = false;
    private boolean isGroupCall = true;
    private boolean isSearchMode = false;
    /**
     * Read only by drawItemView, to highlight the matching part of the name when the row is in
     * search mode.
     */
    private String searchKey = "";

    /**
     * Decodes the log at once, so every later draw or click works from the bound fields.
     * bindCallLog never reads the search fields, so the other constructors can set them
     * afterwards.
     */
    public CallLogListItemData(CallLogModel callLog, CocoBaseActivity activity) {
        this.callLog = callLog;
        this.context = activity;
        this.activity = activity;
        bindCallLog(callLog);
    }

    /**
     * Lets the caller choose search mode explicitly; the three-argument form below always turns it
     * on.
     */
    public CallLogListItemData(CallLogModel callLog, CocoBaseActivity activity, boolean isSearchMode, String searchKey) {
        this(callLog, activity);
        this.isSearchMode = isSearchMode;
        this.searchKey = searchKey;
    }

    public CallLogListItemData(CallLogModel callLog, CocoBaseActivity activity, String searchKey) {
        this(callLog, activity);
        this.isSearchMode = true;
        this.searchKey = searchKey;
    }

    @Override
    public int getItemLayout() {
        return R.layout.list_item_calllog;
    }

    /**
     * Registers each view that drawItemView later looks up, so the holder can hand them back when
     * the row is reused.
     */
    @Override
    public View creatItemView(Context context, final ListItemViewHolder viewHolder, int position, ViewGroup parent) {
        View view = super.creatItemView(context, viewHolder, position, parent);
        viewHolder.set(view, R.id.list_recent_item_layout);
        viewHolder.set(view, R.id.user_avatar);
        viewHolder.set(view, R.id.user_avatar_search);
        viewHolder.set(view, R.id.user_name);
        viewHolder.set(view, R.id.item_content);
        viewHolder.set(view, R.id.item_call_type);
        viewHolder.set(view, R.id.item_calllog_detail);
        viewHolder.set(view, R.id.item_calllog_right);
        viewHolder.set(view, R.id.item_calllog_detail);
        viewHolder.set(view, R.id.item_calllog_unread);
        viewHolder.set(view, R.id.item_video_type);
        viewHolder.set(view, R.id.contact_bottom_divider);
        return view;
    }

    @Override
    public void drawItemView(ListItemViewHolder viewHolder, int position, View convertView, ViewGroup parent) {
        // A row with no log, or with nothing decoded from it, is left as inflated. An unparsable
        // call id, or a log whose class does not match its kind, can leave all four decoded fields
        // null.
        if (callLog == null) {
            AZusLog.e(logTag, "callLog is null");
            return;
        }

        if (contactUser == null && rtcMessage == null && groupCallBlob == null && bibiCallBlob == null) {
            AZusLog.e(logTag, "user  p2pCallInfo and groupCallInfo is invalid");
            return;
        }

        View parentLayout = viewHolder.get(R.id.list_recent_item_layout);
        ContactAvatarWidget userHeadView = (ContactAvatarWidget) viewHolder.get(R.id.user_avatar);
        ContactAvatarWidget searchUserHeadView = (ContactAvatarWidget) viewHolder.get(R.id.user_avatar_search);
        TextView user_name_tv = (TextView) viewHolder.get(R.id.user_name);
        TextView user_content_tv = (TextView) viewHolder.get(R.id.item_content);
        ImageView detailImg = (ImageView) viewHolder.get(R.id.item_calllog_detail);
        TextView unreadTv = (TextView) viewHolder.get(R.id.item_calllog_unread);
        ImageView callTypeImg = (ImageView) viewHolder.get(R.id.item_call_type);
        ImageView videoTypeImg = (ImageView) viewHolder.get(R.id.item_video_type);
        View rightLayout = viewHolder.get(R.id.item_calllog_right);
        parentLayout.setBackgroundResource(R.drawable.list_item_background);

        // Search rows draw into a separate avatar view and hide the right-hand button with
        // INVISIBLE, which keeps its space in the layout, unlike GONE.
        if (isSearchMode) {
            searchUserHeadView.setVisibility(View.VISIBLE);
            setAvatar(searchUserHeadView);
            userHeadView.setVisibility(View.GONE);
            rightLayout.setVisibility(View.INVISIBLE);
        } else {
            userHeadView.setVisibility(View.VISIBLE);
            setAvatar(userHeadView);
            searchUserHeadView.setVisibility(View.GONE);
        }


        HelperFunc.setFakeBoldText(user_name_tv);
        user_name_tv.setEllipsize(TextUtils.TruncateAt.MIDDLE);
        user_name_tv.setTextColor(context.getResources().getColor(R.color.text_black));
        // With an empty key there is nothing to highlight, so the name goes through EmojiFactory
        // as on a normal row.
        if (isSearchMode && !TextUtils.isEmpty(searchKey)) {
            user_name_tv.setText(SearchUtil.getHightStringBuilder(searchKey, user_name_tv, getDisplayName()));
        } else {
            EmojiFactory.setText(user_name_tv, getDisplayName());
        }

        // Every row gets the same ic_group image; only its visibility depends on the row being a
        // group call.
        videoTypeImg.setVisibility(isGroupItem() ? View.VISIBLE : View.GONE);
        videoTypeImg.setImageResource(R.drawable.ic_group);

        View contact_bottom_divider = viewHolder.get(R.id.contact_bottom_divider);
        if (contact_bottom_divider != null) {
            contact_bottom_divider.setVisibility(isShowFootLine() ? View.VISIBLE : View.INVISIBLE);
        }

        // An ongoing call turns the subtitle green and hides the direction icon, because
        // getSubtitle then shows the ongoing-call label instead of a time.
        user_content_tv.setText(getSubtitle());
        user_content_tv.setTextColor(context.getResources().getColor(isInCalling() ? R.color.color_4cd964 : R.color.color_7e7e7e));

        callTypeImg.setImageResource(getCallTypeIcon());
        callTypeImg.setVisibility(isInCalling() ? View.GONE : View.VISIBLE);

        detailImg.setVisibility(View.VISIBLE);
        int unreadCount = callLog.getUnreadCount();
        boolean hasUnread = unreadCount > 0;
        // The unread badge takes the detail icon's place. For example, a count of 3 shows "3" and
        // hides the detail icon, while a count of 0 shows the icon.
        if (hasUnread) {
            unreadTv.setText("" + unreadCount);
            unreadTv.setVisibility(View.VISIBLE);
            detailImg.setVisibility(View.GONE);
        } else {
            unreadTv.setVisibility(View.GONE);
            detailImg.setVisibility(View.VISIBLE);
        }

        // The right-hand area acts apart from the row tap. One-to-one rows open the call-detail
        // page and clear unread; group rows go through enterGroupCall, which clears unread itself
        // when the join goes ahead.
        rightLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isP2pItem()) {
                    openMainTabForUser();
                    clearUnreadCount();
                } else {
                    enterGroupCall();
                }
            }
        });
    }

    /**
     * Skips the CallLogHelper write when nothing is unread; the log's call id identifies the entry
     * to clear.
     */
    private void clearUnreadCount() {
        if (callLog.getUnreadCount() > 0) {
            CallLogHelper.clearUnReadCount(callLog.getCallId());
        }
    }

    /**
     * One-to-one taps are checked in order. A blocked user gets a menu offering only unblock.
     * During any one-to-one or group call, only a row whose log is marked in-calling dials (with
     * -1), and other rows get the in-call toast. Otherwise, users that ContactsHelper.isBabaUser
     * rejects are dialled at once with 0, the value the voice-call menu item also passes. Accepted
     * users get a menu with voice, video when supported, and Bibi. Group taps go to
     * enterGroupCall.
     */
    @Override
    public void onItemClick(Context context) {
        super.onItemClick(context);
        if (isP2pItem()) {
            // contactUser stays null when bindCallLog could not parse a positive user id, so such
            // rows ignore taps.
            if (contactUser == null) {
                return;
            }
            if (BlockHelper.isBlock(contactUser.getUserId())) {
                ICocoContextMenu contextMenu = CocoContextMenu.createContextMenu(context);
                contextMenu.setHeaderTitle(EmojiFactory.getSpannable(getDisplayName(), 32));
                contextMenu.setCocoMenuItemClickListener(contextMenuListener);
                contextMenu.addItem(R.string.unblock_user, R.string.unblock_user);
                contextMenu.show();
            } else if (SomaVoipManager.getInstance().isInP2pOrGroupCall()) {
                if (isInCalling()) {
                    ChatUtil.doDialAction(activity, contactUser.getUserId(), -1);
                } else {
                    ChatUtil.toastInVoip();
                }
            } else {
                if (!ContactsHelper.isBabaUser(contactUser.getUserId())) {
                    ChatUtil.doDialAction(activity, contactUser.getUserId(), 0);
                } else {
                    ICocoContextMenu contextMenu = CocoContextMenu.createContextMenu(context);
                    contextMenu.setHeaderTitle(EmojiFactory.getSpannable(getDisplayName(), 32));
                    contextMenu.setCocoMenuItemClickListener(contextMenuListener);
                    contextMenu.addItem(R.string.send_voicecall_title, R.string.send_voicecall_title);
                    if (VoipUtil.isSupportVideo()) {
                        contextMenu.addItem(R.string.send_videocall_title, R.string.send_videocall_title);
                    }
                    contextMenu.addItem(R.string.sem_name, R.string.sem_name);

                    contextMenu.show();
                }
            }
        } else if (isGroupItem()) {
            enterGroupCall();
        }
    }

    /**
     * The group missed-call notification map is cleared before the busy check, so it is cleared
     * even when the join is refused. The join is refused only when a call is running and this
     * row's log is not the one marked in-calling.
     */
    private void enterGroupCall() {
        NotificationBuilder.getInstance().clearGroupCallMissCallMap();
        if (SomaVoipManager.getInstance().isInCall() && !isInCalling()) {
            ChatUtil.toastInVoip();
        } else {
            // Passes the group id, room id, missed flag and room state decoded from the
            // GroupCallLogModel blob.
            GroupCallManager.getInstance().enterGroupCall(groupCallBlob.getGid(), groupCallBlob.getRoomId(), groupCallBlob.isMissCall(), groupCallBlob.getRoomState());
            clearUnreadCount();
        }
    }


    /**
     * Always returns true, so the long press counts as handled even in search mode, where no menu
     * appears. Every menu gets the remove-from-call-log item. View contact and block or unblock
     * are added only for one-to-one rows with a known user.
     */
    @Override
    public boolean onItemLongClick(Context context) {
        if (!isSearchMode) {
            ICocoContextMenu contextMenu = CocoContextMenu.createContextMenu(context);
            contextMenu.setHeaderTitle(EmojiFactory.getSpannable(getDisplayName(), 32));
            contextMenu.setCocoMenuItemClickListener(contextMenuListener);

            if (isP2pItem() && contactUser != null) {
                contextMenu.addItem(R.string.baba_view_contact, R.string.baba_view_contact);
                if (!BlockHelper.isBlock(contactUser.getUserId())) {
                    contextMenu.addItem(R.string.baba_ios_blockuser, R.string.baba_ios_blockuser);
                } else {
                    contextMenu.addItem(R.string.unblock_user, R.string.unblock_user);
                }
            }
            contextMenu.addItem(R.string.baba_calls_rmvfromcllog, R.string.baba_calls_rmvfromcllog);


            contextMenu.show();

        }
        return true;
    }

    /**
     * Nothing is deleted unless the user picks Delete; the Cancel handler does nothing.
     */
    private void showDeleteConfirm(Context context) {
        CocoAlertDialog.newBuilder(context).
                setTitle(R.string.confirm_tag).
                setMessage(R.string.baba_calls_dltlog_alert).
                setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).
                setPositiveButton(R.string.Delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // bindCallLog reads a one-to-one log's call id as the user id, so deleting
                        // by "" + userId removes this log. The user's RTC messages and Bibi call
                        // logs are deleted with it. The delete callback ignores the row count.
                        if (isP2pItem()) {
                            if (contactUser != null) {
                                CallLogHelper.deleteCallLogByCallId("" + contactUser.getUserId());
                                //删除聊天记录
                                ChatMessageHelper.deleteAllRtcMessages(contactUser.getUserId(), new DBOperateDeleteListener() {
                                    @Override
                                    public <T extends BaseModel> void onDeleteCallback(Class<T> claz, int rowCount) {

                                    }
                                });
                                //删除 bibi 对讲记录
                                CocoDBFactory.getInstance().getBibiCallLogDao().deleteAllLogs(contactUser.getUserId());
                            }
                        } else if (isGroupItem() && groupCallBlob != null) {
                            // A group log is deleted by its room id, and the group call session
                            // for that group and room is then updated with true and -1L.
                            CallLogHelper.deleteCallLogByCallId(groupCallBlob.getRoomId());
                            GroupCallSessionHelper.updateGroupCallSession(groupCallBlob.getGid(), groupCallBlob.getRoomId(), true, -1L);
                        }
                    }
                }).
                create().show();
    }

    /**
     * Menu item ids are the string resource ids themselves, so each case matches the id that was
     * passed to addItem.
     */
    private ICocoContextMenu.ICocoContextMenuItemClickListener contextMenuListener = new ICocoContextMenu.ICocoContextMenuItemClickListener() {
        @Override
        public void onCocoContextMenuItemClick(Context context, final int itemId) {
            switch (itemId) {
                // Block and unblock send the same ACTION_BLOCK_USER broadcast carrying only the
                // uid; the intent says nothing about which item was chosen.
                case R.string.baba_ios_blockuser: {
                    if (null != contactUser) {
                        Intent intent = new Intent(ACTION_BLOCK_USER);
                        intent.putExtra(EXTRA_UID, contactUser.getUserId());
                        CocoLocalBroadcastUtil.sendLocalBroadcast(intent);
                    }
                }
                break;
                case R.string.unblock_user: {
                    if (null != contactUser) {
                        Intent intent = new Intent(ACTION_BLOCK_USER);
                        intent.putExtra(EXTRA_UID, contactUser.getUserId());
                        CocoLocalBroadcastUtil.sendLocalBroadcast(intent);
                    }
                }
                break;
                case R.string.baba_view_contact: {
                    if (null != contactUser) {
                        ChatUtil.showUserInfo(CallLogListItemData.this.context, contactUser.getUserId());
                    }
                }
                break;
                // Removing the log of the call marked in progress is refused with a toast, which
                // differs for a Bibi call; otherwise the confirm dialog decides.
                case R.string.baba_calls_rmvfromcllog: {
                    if (SomaVoipManager.getInstance().isInCall() && isInCalling()) {
                        if (SomaVoipManager.getInstance().isInBibiCall()) {
                            ChatUtil.toastInBibiCall();
                        } else {
                            ChatUtil.toastInVoip();
                        }
                    } else {
                        showDeleteConfirm(context);
                    }
                }
                break;
                // These three items are added only by the onItemClick menu, which is built only
                // for one-to-one rows with a non-null contactUser. Each starts its call and then
                // clears unread.
                case R.string.sem_name:
                    BibiTalkManager.startCall(activity, contactUser.getUserId(), "calllog");
                    clearUnreadCount();
                    break;
                case R.string.send_voicecall_title:
                    // The voice item passes 0 and the video item 1 as the last dial argument.
                    ChatUtil.doDialAction(activity, contactUser.getUserId(), 0);
                    clearUnreadCount();
                    break;
                case R.string.send_videocall_title:
                    ChatUtil.doDialAction(activity, contactUser.getUserId(), 1);
                    clearUnreadCount();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Opens MainTabActivity on the call-detail fragment for this user, passing the uid under
     * "KEY_UID"; a null contactUser does nothing.
     */
    private void openMainTabForUser() {
        if (contactUser != null) {
            Intent intent = new Intent(this.context, MainTabActivity.class);
            intent.putExtra("KEY_UID", contactUser.getUserId());
            intent.putExtra("key_fragment", SomaFragmentPageUtil.FRAGMENT_CALLDETAIL);
            this.context.startActivity(intent);
        }
    }

    public CallLogModel getCallLog() {
        return callLog;
    }

    /**
     * Fills the decoded fields from the log. One-to-one logs keep the user id in callId. For
     * example, callId "12345" parses to 12345, and the cached UserModel is used. If that model is
     * missing, a placeholder holding only that id is used while UserCacheServiceMgr.getUser is
     * asked for the user. A non-numeric id is logged and leaves contactUser null, and an id of 0
     * or below is skipped silently.
     */
    private void bindCallLog(CallLogModel callLog) {

        this.isP2pCall = callLog.isP2pCall();
        this.isBibiCall = callLog.isBibiCall();
        this.isGroupCall = callLog.isGroupCall();

        if (isP2pItem()) {
            long userId = -1;
            try {
                userId = Long.parseLong(callLog.getCallId());
                if (userId > 0) {
                    contactUser = UserHelper.getUserModel(userId);
                    if (contactUser == null) {
                        contactUser = new UserModel();
                        contactUser.setUserId(userId);
                        UserCacheServiceMgr.getUser(userId);
                    }
                }
            } catch (Exception e) {
                AZusLog.e(logTag, e);
                AZusLog.e(logTag, "invalid getCallId :" + callLog.getCallId());
            }

            // Bibi logs take their data from the BibiCallLogModel blob. Other one-to-one logs are
            // decoded into an RtcChatMessage from the log's blob data, so rtcMessage is never null
            // on a non-Bibi one-to-one row.
            if (callLog.isBibiCall()) {
                if (callLog instanceof BibiCallLogModel) {
                    bibiCallBlob = ((BibiCallLogModel) callLog).getBlobObj();
                }
            } else {
                rtcMessage = new RtcChatMessage();
                rtcMessage.setBlobdata(callLog.getBlobdata());
                rtcMessage.decodeBlob();
            }

        } else if (isGroupItem()) {
            // If the log is not a GroupCallLogModel, groupCallBlob stays null. getSubtitle then
            // shows only the time, and getCallTypeIcon treats the call as not missed.
            if (callLog instanceof GroupCallLogModel) {
                groupCallBlob = ((GroupCallLogModel) callLog).getBlobObj();
            }
        }

    }

    /**
     * These flags are fixed once bindCallLog has run and never change afterwards.
     */
    private boolean isP2pItem() {
        return isP2pCall;
    }

    private boolean isBibiItem() {
        return isBibiCall;
    }

    private boolean isGroupItem() {
        return isGroupCall;
    }

    /**
     * The name comes from the call log, not from contactUser, so it is available for placeholder
     * users and group rows alike.
     */
    private String getDisplayName() {
        return callLog.getDisplayName();
    }

    /**
     * Starts from the incoming icon, which is kept when callLog is null or the row is neither
     * kind. An outgoing call always gets the outgoing icon, and only incoming calls are checked
     * for a miss. A plain one-to-one call counts as missed when its duration is negative and it
     * was not rejected, so a rejected call with duration -1 shows as incoming.
     */
    private int getCallTypeIcon() {

        int result = R.drawable.icon_callincoming;

        if (callLog != null) {

            boolean isCaller = callLog.isCaller();
            boolean isMissCall = false;

            if (isP2pItem()) {
                if (isBibiCall) {
                    if (bibiCallBlob != null) {
                        isMissCall = bibiCallBlob.isMissCall;
                    }
                } else {
                    if (rtcMessage != null) {
                        isMissCall = rtcMessage.getDuration() < 0 && !rtcMessage.isReject();
                    }
                }
            } else if (isGroupItem()) {
                if (groupCallBlob != null) {
                    isMissCall = groupCallBlob.isMissCall();
                }
            }

            if (isGroupItem()) {
                result = isCaller ? R.drawable.ic_groupcall_outgoing : (isMissCall ? R.drawable.ic_groupcall_missed : R.drawable.ic_groupcall_incoming);
            } else if (isP2pItem()) {
                if (isBibiCall) {
                    result = isCaller ? R.drawable.ic_walkie_talkie_outgoing : (isMissCall ? R.drawable.ic_walkie_talkie_missed : R.drawable.ic_walkie_talkie_incoming);
                } else {
                    // rtcMessage is not null-checked here because bindCallLog always creates it
                    // for non-Bibi one-to-one logs.
                    int type = rtcMessage.getRtcType();
                    // 1 is a video call
                    if (type == 1) {
                        result = isCaller ? R.drawable.ic_videocall_outgoing : (isMissCall ? R.drawable.ic_videocall_missed : R.drawable.ic_videocall_incoming);
                    } else {
                        result = isCaller ? R.drawable.ic_voicecall_outgoing : (isMissCall ? R.drawable.ic_voicecall_missed : R.drawable.ic_voicecall_incoming);
                    }
                }
            }
        }
        return result;
    }

    /**
     * Starts with the formatted time. An ongoing call replaces it with a bracketed ongoing label,
     * and Bibi rows use their own label. A finished group call with a blob appends its duration
     * after " , ", giving for example "9:05 , 2 minutes" with English strings. One-to-one rows
     * never show a duration.
     */
    private String getSubtitle() {
        String subtitle = formatMsgTime(callLog.getMsgTime());
        if (isGroupItem() && groupCallBlob != null) {
            if (isInCalling()) {
                subtitle = "[" + HelperFunc.getString(R.string.baba_grpcall_ongoingcall) + "]";
            } else {
                String duration = formatDuration(groupCallBlob.getDuration());
                if (!TextUtils.isEmpty(duration)) {
                    subtitle += " , " + duration;
                }
            }
        } else if (isP2pItem()) {
            if (isInCalling()) {
                if (isBibiItem()) {
                    subtitle = "[" + HelperFunc.getString(R.string.sem_ongoing) + "]";
                } else {
                    subtitle = "[" + HelperFunc.getString(R.string.baba_grpcall_ongoingcall) + "]";
                }
            }
        }

        return subtitle;
    }

    /**
     * The in-progress state comes from the log itself, not from SomaVoipManager; the click checks
     * combine the two.
     */
    private boolean isInCalling() {
        return callLog.isInCalling();
    }

    /**
     * Treats duration as seconds. A value of 0 or less gives "", so getSubtitle adds no suffix. A
     * value of 1 uses the singular seconds string and 45 the plural one. From 60 up it shows whole
     * minutes, truncated, so 119 gives 1 minute (singular) and 125 gives 2.
     */
    private String formatDuration(long duration) {
        String result = "";
        if (duration > 0) {
            if (duration < 60) {
                result = context.getString(duration <= 1 ? R.string.secret_photo_timer_second : R.string.secret_photo_timer_seconds, duration);
            } else {
                int tempMin = (int) (duration / 60);
                boolean isSingle = tempMin == 1;
                result = context.getString(isSingle ? R.string.nearby_minute : R.string.nearby_minutes, tempMin);
            }
        }

        return result;
    }

    /**
     * Compares the message time with getZeroTime of the current server time. A time at or after
     * that reference shows only the clock, in 24-hour or 12-hour form as
     * LastSeenTimeManager.isFormat24 says.
     */
    private String formatMsgTime(long msgTime) {
        Locale locale = LanguageSettingHelper.getInstance().getTimeLocale();
        Date date = new Date(msgTime);
        Date cur = HelperFunc.getZeroTime(new Date(BabaAppRuntime.getInstance().getServerTimeMillisecond()));
        Context ctx = BabaApplication.getAppContext();
        long time = date.getTime() - cur.getTime();
        String timeFormat = LastSeenTimeManager.isFormat24() ? "HH:mm" : "h:mm a";
        SimpleDateFormat dateFormat = new SimpleDateFormat(timeFormat, locale);
        String result = dateFormat.format(date);
        // Earlier times get a prefix. Up to one full day before the reference shows yesterday,
        // under six days the weekday, and anything older the yyyy-MM-dd date. For example, 30
        // hours before gives time = -108,000,000 ms. Adding 86,400,000 still leaves it negative,
        // and 108,000,000 is under 518,400,000, so the weekday is used.
        if (time < 0) {
            if (time + 24 * 60 * 60 * 1000 >= 0) {
                //昨天
                result = ctx.getString(R.string.yesterday) + " " + result;
            } else if (-time < 6 * 24 * 60 * 60 * 1000) {
                //周几
                result = LastSeenTimeManager.getDayOfWeek(date) + " " + result;
            } else {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", locale);
                result = sdf.format(date) + " " + result;
            }
        }
        return result;
    }

    /**
     * One-to-one rows pass contactUser, which may be a placeholder or null; group rows pass the
     * group blob, which may be null.
     */
    public void setAvatar(ContactAvatarWidget userHeadView) {
        if (isP2pItem()) {
            userHeadView.setUserOrGroup(contactUser, null);
        } else if (isGroupItem()) {
            userHeadView.setGroupCallLog(groupCallBlob);
        }
    }
}
