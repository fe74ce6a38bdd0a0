/*
 * Applies sync notifies from the server to the local client state. Each notify carries the
 * serialized request and, for settings changes, the server's response. dispatchNotify routes on
 * notify_type to a handler that parses these bytes with WireUtils. Settings handlers act only when
 * the response ret is 0. They then copy request fields into UserPrefs, LoginedUserManager or
 * SilentUserHelper, show a toast and broadcast a result intent. Message handlers rebuild a
 * ChatMessageModel from the request payload and store or show it. A group message whose group is
 * not cached yet is parked in pendingGroupInfo while its info is fetched, and the registered
 * receiver replays it once the group-info broadcast arrives.
 */
package com.braranor.cocovoice.bizlogicservice.impl.socket;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.Toast;

import com.braranor.baba.BabaApplication;
import com.braranor.baba.R;
import com.braranor.baba.SessionManager;
import com.braranor.cocovoice.activity.ad.launch.LaunchAdsManager;
import com.braranor.cocovoice.activity.cache.GroupFacade;
import com.braranor.cocovoice.activity.cache.SilentUserHelper;
import com.braranor.cocovoice.activity.cache.SelfEccHelper;
import com.braranor.cocovoice.activity.cache.UnsyncUserStore;
import com.braranor.cocovoice.activity.cache.UserPrefs;
import com.braranor.cocovoice.activity.chat.ChatUsageCounter;
import com.braranor.cocovoice.activity.chat.voip.CallUtil;
import com.braranor.cocovoice.bizlogicservice.ServiceLocator;
import com.braranor.cocovoice.bizlogicservice.impl.GroupMessageUtil;
import com.braranor.cocovoice.bizlogicservice.impl.GroupRpcRequestService;
import com.braranor.cocovoice.dao.ChatMessageDao;
import com.braranor.cocovoice.dao.DaoManager;
import com.braranor.cocovoice.dao.LoginedUserManager;
import com.braranor.cocovoice.dao.model.CurrentUser;
import com.braranor.cocovoice.dao.model.SelfEccModel;
import com.braranor.cocovoice.dao.model.chatmessage.ChatMessageModel;
import com.braranor.cocovoice.proto.WireUtils;
import com.braranor.cocovoice.utils.ImageUrlUtils;
import com.braranor.cocovoice.utils.LocalBroadcastHelper;
import com.braranor.cocovoice.utils.MessageAlertNotifier;
import com.selvevik.javaserver.accountapp.proto.AddGroupToFavoriteRequest;
import com.selvevik.javaserver.accountapp.proto.AddGroupToFavoriteResponse;
import com.selvevik.javaserver.accountapp.proto.RemoveGroupFromFavoriteRequest;
import com.selvevik.javaserver.accountapp.proto.RemoveGroupFromFavoriteResponse;
import com.selvevik.javaserver.accountapp.proto.UpdateAvatarRequest;
import com.selvevik.javaserver.accountapp.proto.UpdateAvatarResponse;
import com.selvevik.javaserver.accountapp.proto.UpdateHaveReadPrivacyRequest;
import com.selvevik.javaserver.accountapp.proto.UpdateHaveReadPrivacyResponse;
import com.selvevik.javaserver.accountapp.proto.UpdateNameRequest;
import com.selvevik.javaserver.accountapp.proto.UpdateNameResponse;
import com.selvevik.javaserver.accountapp.proto.UpdateUserMuteRequest;
import com.selvevik.javaserver.accountapp.proto.UpdateWhatsUpRequest;
import com.selvevik.javaserver.accountapp.proto.UpdateWhatsUpResponse;
import com.selvevik.javaserver.groupchat.proto.MarkGroupReadRequest;
import com.selvevik.javaserver.groupchat.proto.MarkSilentRequest;
import com.selvevik.javaserver.groupchat.proto.MarkSilentResponse;
import com.selvevik.javaserver.groupchat.proto.SendGroupMessageRequest;
import com.selvevik.javaserver.imchatserver.proto.CancelSentP2PRequest;
import com.selvevik.javaserver.imchatserver.proto.MarkP2PReadRequest;
import com.selvevik.javaserver.imchatserver.proto.SendP2PMessageRequest;
import com.selvevik.javaserver.selfnotify.proto.SelfNotifyPB;
import com.selvevik.javaserver.weblogin.proto.UpdateMobStatRequest;
import com.selvevik.javaserver.weblogin.proto.UpdateMobStatResponse;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * 多设备同步请求的分发器，把请求转成ui通知
 */
public class SelfNotifyDispatcher {

    /**
     * Lazily created single instance. Building it also registers the local broadcast receiver, so
     * the first getInstance call starts listening for group-info completion.
     */
    private static SelfNotifyDispatcher instance;
    private HashMap<Long, SelfNotifyPB> pendingNotifies = new HashMap<Long, SelfNotifyPB>();
    /**
     * Group message notifies held back until their group info arrives, keyed by group id. A later
     * message for the same gid waits, in order, behind the ones still pending.
     */
    private HashMap<Long, List<SelfNotifyPB>> pendingGroupInfo = new HashMap<>();
    /**
     * Replays group message notifies that were parked because their group was unknown. It is
     * registered for action_getgroupinfo_end in the constructor.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            handleGetGroupInfoEnd(context, intent);

        }

        private void handleGetGroupInfoEnd(Context context, Intent intent) {
            // Any other action reaching this receiver is ignored.
            if (!"action_getgroupinfo_end".equals(intent.getAction())) {
                return;
            }
            // A missing extra yields -1, which is then looked up like any other gid.
            long gid = intent.getLongExtra("cocoIdIndex", -1);
            // The map is locked while a gid's list is drained. The list is removed before replay,
            // so if the group is still unknown, handleGroupMessage starts a fresh list under the
            // same gid and requests the info again. The lock is reentrant, so re-adding from the
            // same thread does not block.
            synchronized (pendingGroupInfo) {
                if (pendingGroupInfo.containsKey(gid)) {
                    // The held notifies are replayed in arrival order through dispatchNotify,
                    // which routes them back to handleGroupMessage.
                    for (SelfNotifyPB pb : pendingGroupInfo.remove(gid)) {
                        dispatchNotify(pb);
                    }
                }
            }
        }

    };

    private IntentFilter intentFilter = new IntentFilter();

    /**
     * Returns the shared dispatcher, creating it and registering its receiver on first use.
     */
    public static SelfNotifyDispatcher getInstance() {

        if (instance == null) instance = new SelfNotifyDispatcher();

        return instance;

    }

    private SelfNotifyDispatcher() {

        intentFilter.addAction("action_getgroupinfo_end");

        // Registration happens once, when the single instance is built, and the receiver stays
        // registered for as long as that instance is used.
        LocalBroadcastHelper.registerReceiver(receiver, intentFilter);

    }

    /**
     * Entry point for every notify, including replays from the receiver. A null notify is ignored.
     */
    public void dispatchNotify(SelfNotifyPB pb) {
        if (pb == null) {
            return;
        }
        // Routes by numeric type; for example 200 goes to handleUpdateName, 1 to handleP2PMessage
        // and 100 to handleGroupMessage. Any type not listed falls through the switch and the
        // notify is dropped.
        switch (pb.notify_type) {
            case 200:
                handleUpdateName(pb);
                break;
            case 201:
                handleUpdateAvatar(pb);
                break;
            case 202:
                handleUpdateWhatsUp(pb);
                break;
            case 203:
                handleUpdateUserMute(pb);
                break;
            case 204:
                handleUpdateHaveReadPrivacy(pb);
                break;
            case 205:
                handleMarkSilent(pb);
                break;
            case 206:
                handleAddToFavorite(pb);
                break;
            case 207:
                handleRemoveFromFavorite(pb);
                break;
            case 1:
                handleP2PMessage(pb);
                break;
            case 100:
                handleGroupMessage(pb);
                break;
            case 5:
                handleMarkP2PRead(pb);
                break;
            case 6:
                handleCancelSentP2P(pb);
                break;
            case 101:
                handleMarkGroupRead(pb);
                break;
            case 208:
                handleUpdateMobStat(pb);
                break;
        }

    }

    /**
     * Follows the two-phase pattern shared by the settings handlers: parse and check the response
     * first, then parse the request and apply it. Here the applied value is the web-login flag,
     * and it is applied only when the request's uid is the logged-in user.
     */
    private void handleUpdateMobStat(SelfNotifyPB pb) {
        if (pb == null) {
            return;
        }
        UpdateMobStatResponse response;
        try {
            response = WireUtils.parseMessage(pb.response_data.toByteArray(), UpdateMobStatResponse.class);
            if (response == null) {
                return;
            }
            // Any nonzero ret stops here, so the local state is left as it was.
            if (response.ret != 0) {
                return;
            }
        } catch (Exception e) {
            // A response that fails to parse also ends the handler without any effect.
            return;
        }

        try {
            UpdateMobStatRequest request = WireUtils.parseMessage(pb.request_data.toByteArray(), UpdateMobStatRequest.class);

            CurrentUser currentUser = LoginedUserManager.getCurrentUser();
            if (currentUser == null || currentUser.getUserId() != request.uid) {
                return;
            }
            currentUser.setWebHasLogin(request.stat);

            // Writes the modified user back so the stored copy carries the new flag.
            LoginedUserManager.setCurrentUser(currentUser);

            LocalBroadcastHelper.sendLocalBroadcast(new Intent("action_weblogin_update_mobstat"));
        } catch (Exception e) {
        }

    }


    /**
     * Rebuilds a one-to-one message from the request alone; there is no response check. It is
     * dropped if the sender uid is not the current user, if there is no payload, if decryption
     * cannot run, or if the model cannot be built.
     */
    private void handleP2PMessage(SelfNotifyPB pb) {
        try {
            SendP2PMessageRequest request = WireUtils.parseMessage(pb.request_data.toByteArray(), SendP2PMessageRequest.class);

            CurrentUser currentUser = LoginedUserManager.getCurrentUser();
            if (currentUser == null || currentUser.getUserId() != request.uid) {
                return;
            }
            if (request.data == null) {
                return;
            }
            byte[] payload = request.data.toByteArray();
            // A non-null eccversion marks an encrypted payload. Both public keys must be present.
            // The own key pair is found by byte-comparing its public key with request.publickey.
            // Decryption then uses that pair's private key, the peer's topublickey and aesivkey.
            if (request.eccversion != null) {
                if (request.publickey == null || request.topublickey == null) {
                    return;
                }
                List<SelfEccModel> privateKeys = SelfEccHelper.getAllSelfEccModels();
                if (privateKeys == null) {
                    return;
                }
                SelfEccModel key = null;
                for (SelfEccModel item : privateKeys) {
                    if (Arrays.equals(item.getPublickey(), request.publickey.toByteArray())) {
                        key = item;
                        break;
                    }
                }
                // No locally stored key pair matched the sender public key, so the payload cannot
                // be decrypted and the message is dropped.
                if (key == null) {
                    return;
                }
                payload = com.selvevik.javaserver.compjecc.Ecc.decrypt(request.data.toByteArray(),
                        key.getPrivatekey(),
                        request.topublickey.toByteArray(),
                        request.aesivkey);
            }
            // Covers a decrypt that yields null.
            if (payload == null) {
                return;
            }
            ChatMessageModel chatMessageModel = ChatMessageUtil.buildMessageModel(request.type, payload);
            if (chatMessageModel == null) {
                return;
            }
            chatMessageModel.setFromuid(request.uid);
            chatMessageModel.setTouid(request.touid);
            // The model gets a fresh local row id and a display time from the server clock, while
            // msgtime keeps the request's msgid.
            chatMessageModel.setRowid(SessionManager.getInstance().allocateRowId());
            chatMessageModel.setDisplaytime(SessionManager.getInstance().getServerTime());
            chatMessageModel.setMsgtime(request.msgid);
            // The session is keyed by the recipient uid, so the message is filed under the
            // conversation with touid.
            chatMessageModel.setSessionid(String.valueOf(request.touid));
            // A message whose recipient is the current user gets status 4; any other recipient
            // gets 2.
            if (request.touid == currentUser.getUserId()) {
                chatMessageModel.setStatus(4);
            } else {
                chatMessageModel.setStatus(2);
            }

            chatMessageModel.setFromtype(3);
            if (request.relatemsg != null) {
                chatMessageModel.setRelatedPbData(request.relatemsg.toByteArray());
            }
            showIncomingMessage(chatMessageModel);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles group messages in the same way as one-to-one messages, but it first makes sure the
     * group is cached.
     */
    private void handleGroupMessage(SelfNotifyPB pb) {
        try {
            SendGroupMessageRequest request = WireUtils.parseMessage(pb.request_data.toByteArray(), SendGroupMessageRequest.class);

            CurrentUser currentUser = LoginedUserManager.getCurrentUser();
            if (currentUser == null || currentUser.getUserId() != request.uid) {
                return;
            }

            if (request.data == null) {
                return;
            }

            // group not known yet: keep the notify until its group info arrives
            if (GroupFacade.getGroup(request.gid) == null) {

                // The list for a gid is created on the first miss; later misses append to it,
                // which keeps replay in arrival order.
                List<SelfNotifyPB> held = pendingGroupInfo.get(request.gid);
                if (held == null) {
                    held = new ArrayList<>();
                    pendingGroupInfo.put(request.gid, held);
                }
                held.add(pb);

                // getGroupInfo is called for every held notify, so several pending messages for
                // one gid each trigger a request. The first completion broadcast drains the whole
                // list.
                GroupRpcRequestService.getInstance().getGroupInfo(request.gid);

                // Nothing more happens now; the notify is processed only when it is replayed after
                // the group info arrives.
                return;
            }

            ChatMessageModel chatMessageModel = ChatMessageUtil.buildMessageModel(request.type, request.data.toByteArray());
            if (chatMessageModel == null) {
                return;
            }
            // Flags the model for the group table. Its touid and session id are both the gid.
            chatMessageModel.setFromGroupTable();
            chatMessageModel.setFromuid(request.uid);
            chatMessageModel.setTouid(request.gid);
            chatMessageModel.setRowid(SessionManager.getInstance().allocateRowId());
            chatMessageModel.setDisplaytime(SessionManager.getInstance().getServerTime());
            chatMessageModel.setMsgtime(request.msgid);
            chatMessageModel.setSessionid(String.valueOf(request.gid));
            chatMessageModel.setStatus(2);
            chatMessageModel.setFromtype(3);
            // Media is preloaded before the stored-message check in onGroupMessageReceived,
            // whereas the one-to-one path preloads only unstored messages.
            ChatMessageUtil.preloadMedia(chatMessageModel);
            onGroupMessageReceived(chatMessageModel);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears the unread count for the peer's session, passing 0 where handleMarkGroupRead passes
     * 1. A parse failure is silently ignored.
     */
    private void handleMarkP2PRead(SelfNotifyPB pb) {
        try {
            MarkP2PReadRequest request = WireUtils.parseMessage(pb.request_data.toByteArray(), MarkP2PReadRequest.class);
            SessionMessageUtil.clearSessionUnread(String.valueOf(request.peer_uid), 0);
        } catch (Exception e) {

        }
    }

    /**
     * Forwards the cancelled message id to the message service. Any exception from parsing or from
     * the service is swallowed.
     */
    private void handleCancelSentP2P(SelfNotifyPB pb) {
        try {
            CancelSentP2PRequest request = WireUtils.parseMessage(pb.request_data.toByteArray(), CancelSentP2PRequest.class);
            ServiceLocator.getMessageService().cancelSentMessage(request.uid, request.uid, request.sent_msgid);
        } catch (Exception e) {

        }
    }

    /**
     * Clears the unread count of the group session keyed by gid.
     */
    private void handleMarkGroupRead(SelfNotifyPB pb) {
        try {
            MarkGroupReadRequest request = WireUtils.parseMessage(pb.request_data.toByteArray(), MarkGroupReadRequest.class);
            SessionMessageUtil.clearSessionUnread(String.valueOf(request.gid), 1);
        } catch (Exception e) {
        }
    }

    /**
     * Media is preloaded only for messages not already stored. No alert is raised when the session
     * is the open one and read privacy is set to everyone, or when msgtype is 1000.
     */
    private void showIncomingMessage(ChatMessageModel model) {
        if (model == null) {
            return;
        }
        if(!ChatMessageUtil.isStored(model)) {
            ChatMessageUtil.preloadMedia(model);
        }
        // Without a logged-in user, nothing is handed on, though media may already have been
        // preloaded.
        CurrentUser currentDetailInfo = LoginedUserManager.getCurrentUser();
        if (currentDetailInfo == null) {
            return;
        }
        boolean toAlert = true;
        if (SessionMessageUtil.isCurrentSession(model.getSessionid(), model.getSessionType()) &&
                UserPrefs.isHaveReadPrivacyEveryone()) {
            toAlert = false;
        }

        if (model.getMsgtype() == ChatMessageModel.kChatMsgType_Future) {
            toAlert = false;
        }
        // The message service receives the model together with the current user's nickname, avatar
        // URL and VIP flag; toAlert is the only flag computed here.
        ServiceLocator.getMessageService().handleReceivedMessage(false, model,
                currentDetailInfo.getNickName(),
                currentDetailInfo.getAvatarUrl(),
                true, true, toAlert, currentDetailInfo.isVip());
    }

    /**
     * Stores and shows a group message. The message is skipped if one with the same sender and
     * msgtime is already stored, so a notify replayed twice lands only once.
     */
    private void onGroupMessageReceived(ChatMessageModel msg) {
        if (msg == null) {
            return;
        }

        if (GroupMessageUtil.isStoredMessageById(msg.fromuid, msg.msgtime)) {
            return;
        }

        CurrentUser userInfo = LoginedUserManager.getCurrentUser();
        if (userInfo == null) {
            return;
        }

        if (msg == null) {
            return;
        }
        // The message is saved to the group cache only when that cache exists; the later steps
        // still run if it does not.
        ChatMessageDao cache = DaoManager.getInstance().getGroupMessageCache();
        if (cache != null) {
            cache.save(msg);
        }

        ChatUsageCounter.recordMessageUsage(msg, false);

        int showBudge = 0;
        // The badge flag is 1 for message types below 400 or equal to kChatMsgType_Future. For
        // example, type 1 gives 1, while type 500 gives 0 unless it equals that constant.
        if (msg.getMsgtype() < 400 || msg.getMsgtype() == ChatMessageModel.kChatMsgType_Future) {
            showBudge = 1;
        }
        // Passes the badge flag and whether the message mentions the current user, as reported by
        // CallUtil.isAtMe.
        SessionMessageUtil.saveAndSend(msg, showBudge, CallUtil.isAtMe(msg));

        List<ChatMessageModel> messagesToShowAlert = new ArrayList<ChatMessageModel>();
        messagesToShowAlert.add(msg);
        // Raises an alert for a single-message list, keyed by the gid string.
        MessageAlertNotifier.notifyChatMessages(messagesToShowAlert,
                1,
                String.valueOf(msg.touid),
                false);

        // Called after every new stored group message.
        LaunchAdsManager.getInstance().showLaunchAdIfNeeded();
    }

    /**
     * Once a successful response is confirmed, the gid is dropped from the favourite groups, a
     * toast is shown and a result intent with code 0 is broadcast.
     */
    private void handleRemoveFromFavorite(SelfNotifyPB pb) {
        RemoveGroupFromFavoriteResponse response;
        try {
            response = WireUtils.parseMessage(pb.response_data.toByteArray(), RemoveGroupFromFavoriteResponse.class);
            if (response == null) {
                return;
            }
            if (response.ret != 0) {
                return;
            }
        } catch (Exception e) {
            return;
        }

        try {
            RemoveGroupFromFavoriteRequest request = WireUtils.parseMessage(pb.request_data.toByteArray(), RemoveGroupFromFavoriteRequest.class);

            Intent intent = new Intent("action_dealgroup_to_fav");
            intent.putExtra("code", 0);

            UserPrefs.removeFavouriteGroup(request.gid);

            showToast(R.string.baba_grpchat_dltfromcontacts_toast);

            // The error extra is sent under the key extra_errcode with the value 165, as in most
            // handlers here.
            sendResultBroadcast(intent, "extra_errcode", 165);
        } catch (Exception e) {
        }
    }

    /**
     * Mirrors handleRemoveFromFavorite, adding the gid to the favourite groups instead and showing
     * the save toast.
     */
    private void handleAddToFavorite(SelfNotifyPB pb) {
        AddGroupToFavoriteResponse response;
        try {
            response = WireUtils.parseMessage(pb.response_data.toByteArray(), AddGroupToFavoriteResponse.class);
            if (response == null) {
                return;
            }
            if (response.ret != 0) {
                return;
            }
        } catch (Exception e) {
            return;
        }

        try {
            AddGroupToFavoriteRequest request = WireUtils.parseMessage(pb.request_data.toByteArray(), AddGroupToFavoriteRequest.class);

            Intent intent = new Intent("action_dealgroup_to_fav");
            intent.putExtra("code", 0);

            UserPrefs.addFavouriteGroup(request.gid);

            showToast(R.string.baba_grpchat_savetocontacts_toast);

            sendResultBroadcast(intent, "extra_errcode", 165);
        } catch (Exception e) {
        }


    }

    /**
     * Applies a group mute change. The result intent carries the silent flag and the gid, the
     * latter under cocoIdIndex, the same key the receiver reads.
     */
    private void handleMarkSilent(SelfNotifyPB pb) {

        MarkSilentResponse response;
        try {
            response = WireUtils.parseMessage(pb.response_data.toByteArray(), MarkSilentResponse.class);
            if (response == null) {
                return;
            }
            if (response.ret != 0) {
                return;
            }
        } catch (Exception e) {
            return;
        }

        try {
            MarkSilentRequest request = WireUtils.parseMessage(pb.request_data.toByteArray(), MarkSilentRequest.class);

            Intent intent = new Intent("action_marksilent_end");
            intent.putExtra("code", 0);

            boolean isSilent = request.silent;

            intent.putExtra("silent", isSilent);
            intent.putExtra("cocoIdIndex", request.gid);

            if (isSilent) {
                showToast(R.string.baba_chats_chatmute);
            } else {
                showToast(R.string.baba_chats_mutecancelled);
            }

            // The middle argument is 1 for this group case and 0 in handleUpdateUserMute.
            SilentUserHelper.setSilentState(request.gid, 1, isSilent);

            // Unlike the other handlers, this one uses the key ERRCODE with the value 193.
            sendResultBroadcast(intent, "ERRCODE", 193);
        } catch (Exception e) {
        }
    }


    /**
     * Stores the read-privacy setting from the request.
     */
    private void handleUpdateHaveReadPrivacy(SelfNotifyPB pb) {
        UpdateHaveReadPrivacyResponse response;
        try {
            response = WireUtils.parseMessage(pb.response_data.toByteArray(), UpdateHaveReadPrivacyResponse.class);
            if (response == null) {
                return;
            }
            if (response.ret != 0) {
                return;
            }
        } catch (Exception e) {
            return;
        }

        try {
            UpdateHaveReadPrivacyRequest request = WireUtils.parseMessage(pb.request_data.toByteArray(), UpdateHaveReadPrivacyRequest.class);

            Intent intent = new Intent("action_update_haveread_privacy");
            intent.putExtra("code", 0);

            // Maps the boolean to 1 when enabled and 0 otherwise before storing it.
            int state = request.enable ? 1 : 0;
            UserPrefs.setHaveReadPrivacyType(state);

            sendResultBroadcast(intent, "extra_errcode", 165);
        } catch (Exception e) {
        }
    }

    /**
     * Applies a per-user mute change keyed by targetUid, reusing the same toasts as the group
     * mute. The result intent carries only code 0.
     */
    private void handleUpdateUserMute(SelfNotifyPB pb) {
        UpdateHaveReadPrivacyResponse response;
        try {
            response = WireUtils.parseMessage(pb.response_data.toByteArray(), UpdateHaveReadPrivacyResponse.class);
            if (response == null) {
                return;
            }
            if (response.ret != 0) {
                return;
            }
        } catch (Exception e) {
            return;
        }

        try {
            UpdateUserMuteRequest request = WireUtils.parseMessage(pb.request_data.toByteArray(), UpdateUserMuteRequest.class);


            Intent intent = new Intent("action_update_user_silent");
            intent.putExtra("code", 0);

            boolean isMute = request.isMute;

            if (isMute) {
                showToast(R.string.baba_chats_chatmute);
            } else {
                showToast(R.string.baba_chats_mutecancelled);
            }

            SilentUserHelper.setSilentState(request.targetUid, 0, isMute);

            sendResultBroadcast(intent, "extra_errcode", 165);
        } catch (Exception e) {
        }
    }


    /**
     * Shows a long toast using the application context. Toast.makeText needs a thread with a
     * Looper, so the handlers that call this must run on one.
     */
    private void showToast(int resourceId) {
        Context mContext = BabaApplication.getAppContext();
        Toast.makeText(mContext, mContext.getResources().getString(resourceId), Toast.LENGTH_LONG).show();
    }

    /**
     * Updates the current user's status note.
     */
    private void handleUpdateWhatsUp(SelfNotifyPB pb) {
        UpdateWhatsUpResponse response;
        try {
            response = WireUtils.parseMessage(pb.response_data.toByteArray(), UpdateWhatsUpResponse.class);
            if (response == null) {
                return;
            }
            if (response.ret != 0) {
                return;
            }
        } catch (Exception e) {
            return;
        }

        try {
            UpdateWhatsUpRequest request = WireUtils.parseMessage(pb.request_data.toByteArray(), UpdateWhatsUpRequest.class);

            Intent intent = new Intent("action_updatestatus_end");
            intent.putExtra("code", 0);

            int type = request.whatsUpType;

            // The user is not null-checked here; a null would throw, be caught below, and drop the
            // update silently.
            CurrentUser currentUser = LoginedUserManager.getCurrentUser();

            // 1: custom text, 0: system status number
            if (type == 1) {
                currentUser.setNote(request.customWhatsUpContent);
            } else if (type == 0) {
                // The system status number is stored as text, so 3 becomes "3". Any type other
                // than 0 or 1 leaves the note unchanged but still sets status_type.
                currentUser.setNote(String.valueOf(request.sysWhatsUpNum));
            }
            currentUser.setStatus_type(type);
            LoginedUserManager.setCurrentUser(currentUser);

            // Passes false here, while handleUpdateAvatar passes true.
            UnsyncUserStore.markUserDataUpdated(false);

            sendResultBroadcast(intent, "extra_errcode", 165);
        } catch (Exception e) {
        }
    }

    /**
     * Updates the current user's avatar.
     */
    private void handleUpdateAvatar(SelfNotifyPB pb) {
        UpdateAvatarResponse response;
        try {
            response = WireUtils.parseMessage(pb.response_data.toByteArray(), UpdateAvatarResponse.class);
            if (response == null) {
                return;
            }
            if (response.ret != 0) {
                return;
            }
        } catch (Exception e) {
            return;
        }

        try {
            UpdateAvatarRequest request = WireUtils.parseMessage(pb.request_data.toByteArray(), UpdateAvatarRequest.class);

            Intent intent = new Intent("action_updateavatar_end");
            intent.putExtra("code", 0);

            CurrentUser currentUser = LoginedUserManager.getCurrentUser();

            // The preview URL is derived from the full avatar URL through
            // ImageUrlUtils.toThumbnail200, and both URLs are stored.
            currentUser.setAvatarPrevUrl(ImageUrlUtils.toThumbnail200(request.avatarUrl));
            currentUser.setAvatarUrl(request.avatarUrl);

            LoginedUserManager.setCurrentUser(currentUser);

            sendResultBroadcast(intent, "extra_errcode", 165);

            // Runs after the result broadcast, so listeners are notified before the user data is
            // flagged.
            UnsyncUserStore.markUserDataUpdated(true);
        } catch (Exception e) {
        }
    }

    /**
     * Copies the new name into the current user and stores it. As in the other profile handlers, a
     * null current user ends in the silent catch.
     */
    private void handleUpdateName(SelfNotifyPB pb) {
        UpdateNameResponse response;
        try {
            response = WireUtils.parseMessage(pb.response_data.toByteArray(), UpdateNameResponse.class);
            if (response == null) {
                return;
            }
            if (response.ret != 0) {
                return;
            }
        } catch (Exception e) {
            return;
        }

        try {
            UpdateNameRequest request = WireUtils.parseMessage(pb.request_data.toByteArray(), UpdateNameRequest.class);

            Intent intent = new Intent("action_updatename_end");
            intent.putExtra("code", 0);

            CurrentUser currentUser = LoginedUserManager.getCurrentUser();

            currentUser.setName(request.name);

            LoginedUserManager.setCurrentUser(currentUser);

            sendResultBroadcast(intent, "extra_errcode", 165);
        } catch (Exception e) {
        }
    }

    /**
     * Delegates to LocalBroadcastHelper. The caller chooses the error extra's key and value, so
     * the result intents do not all use the same key.
     */
    private void sendResultBroadcast(Intent intent, String errCode, int errValue) {
        LocalBroadcastHelper.sendBroadcastWithExtra(intent, errCode, errValue);
    }


}
