/*
 * Applies notifications that each carry a serialized request and, for settings changes, the
 * server's response, replaying their effect on local state. handleNotify dispatches on notify_type
 * to one handler per kind. Settings handlers act only when the decoded response has ret 0, then
 * decode the request, update stored settings or the current user, and send a local broadcast
 * through broadcastResult. Message handlers decode the request, drop it unless it was sent by the
 * logged-in user, and build and save a ChatMessageModel. Group messages for a group not yet known
 * locally are parked in two maps and replayed by the receiver that the singleton registers when it
 * is constructed.
 */
package com.braranor.cocovoice.bizlogicservice.impl.socket;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.Toast;

import com.braranor.baba.BabaAppRuntime;
import com.braranor.baba.BabaApplication;
import com.braranor.baba.R;
import com.braranor.cocovoice.activity.ad.launch.LaunchAdsManager;
import com.braranor.cocovoice.activity.chat.ChatUsageHelper;
import com.braranor.cocovoice.activity.chat.util.ChatUtil;
import com.braranor.cocovoice.activity.helper.GroupHelper;
import com.braranor.cocovoice.activity.helper.SelfEccHelper;
import com.braranor.cocovoice.activity.helper.SettingHelper;
import com.braranor.cocovoice.activity.helper.SilentHelper;
import com.braranor.cocovoice.activity.helper.UserSyncHelper;
import com.braranor.cocovoice.bizlogicservice.CocoBizServiceMgr;
import com.braranor.cocovoice.bizlogicservice.impl.GroupMessageUtil;
import com.braranor.cocovoice.bizlogicservice.impl.GroupRPCRequestServiceImpl;
import com.braranor.cocovoice.dao.ChatMessageDao;
import com.braranor.cocovoice.dao.CocoDBFactory;
import com.braranor.cocovoice.dao.LoginedUserMgr;
import com.braranor.cocovoice.dao.model.CurrentUser;
import com.braranor.cocovoice.dao.model.SelfEccModel;
import com.braranor.cocovoice.dao.model.chatmessage.ChatMessageModel;
import com.braranor.cocovoice.utils.AlertManager;
import com.braranor.cocovoice.utils.CocoLocalBroadcastUtil;
import com.braranor.cocovoice.utils.ImageManager;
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
import com.selvevik.javaserver.compjecc.Ecc;
import com.selvevik.javaserver.groupchat.proto.MarkGroupReadRequest;
import com.selvevik.javaserver.groupchat.proto.MarkSilentRequest;
import com.selvevik.javaserver.groupchat.proto.MarkSilentResponse;
import com.selvevik.javaserver.groupchat.proto.SendGroupMessageRequest;
import com.selvevik.javaserver.imchatserver.proto.MarkP2PReadRequest;
import com.selvevik.javaserver.imchatserver.proto.SendP2PMessageRequest;
import com.selvevik.javaserver.selfnotify.proto.SelfNotifyPB;
import com.selvevik.javaserver.weblogin.proto.UpdateMobStatRequest;
import com.selvevik.javaserver.weblogin.proto.UpdateMobStatResponse;
import com.squareup.wire.Wire;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Lazily created singleton, so the receiver field below, and its registration, exist once for as
 * long as the instance does.
 */
public class WebMessageNotifyImpl {
    /**
     * Set on the first getInstance call and never cleared in this class.
     */
    private static WebMessageNotifyImpl instance = null;
    private HashMap<Long, SelfNotifyPB> pendingSelfNotifies = new HashMap<>();
    // group notifies waiting for the group info to be fetched, keyed by group id
    private HashMap<Long, SelfNotifyPB> pendingGroupNotifies = new HashMap<>();
    // further group notifies for a group id that already has one waiting, in arrival order
    private HashMap<Long, List<SelfNotifyPB>> morePendingGroupNotifies = new HashMap<>();
    private IntentFilter intentFilter;
    /**
     * Listens for the end of a group-info fetch and replays the group notifies parked for that
     * group by handleGroupMessage.
     */
    private final BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            handleGroupInfoEnd(context, intent);
        }

        private void handleGroupInfoEnd(Context context, Intent intent) {
            // The filter registers only this action, but the check keeps any other intent from
            // reaching the replay logic.
            if ("action_getgroupinfo_end".equals(intent.getAction())) {
                // A missing extra gives -1, so nothing is replayed unless a notify was parked
                // under -1.
                long cocoIdIndex = intent.getLongExtra("cocoIdIndex", -1);

                synchronized (pendingGroupNotifies) {
                    if (pendingGroupNotifies.containsKey(cocoIdIndex)) {
                        // Both entries are removed before replay, so if the group is still
                        // unknown, handleGroupMessage re-parks them: the first becomes the new
                        // head, the others queue behind it in the same order, and group info is
                        // requested again.
                        SelfNotifyPB first = pendingGroupNotifies.remove(cocoIdIndex);
                        List<SelfNotifyPB> more = morePendingGroupNotifies.remove(cocoIdIndex);
                        // The head is handled before the queued list, which keeps the replay in
                        // arrival order.
                        handleNotify(first);
                        if (more != null) {
                            for (SelfNotifyPB notify : more) {
                                handleNotify(notify);
                            }
                        }
                    }
                }
            }
        }
    };

    /**
     * The first call constructs the instance and, through the constructor, registers the receiver.
     */
    public static WebMessageNotifyImpl getInstance() {
        if (instance == null) {
            instance = new WebMessageNotifyImpl();
        }
        return instance;
    }

    private WebMessageNotifyImpl() {
        intentFilter = new IntentFilter();
        intentFilter.addAction("action_getgroupinfo_end");

        // Because the constructor is private and only getInstance calls it, this registration
        // happens once.
        CocoLocalBroadcastUtil.registerLocalBroadCast(broadcastReceiver, intentFilter);
    }

    /**
     * A null notify, or a notify_type not listed in the cases, is ignored without error.
     */
    public void handleNotify(SelfNotifyPB selfNotifyPb) {
        if (selfNotifyPb != null) {
            switch (selfNotifyPb.notify_type) {
                case 1:
                    handleP2PMessage(selfNotifyPb);
                    break;
                case 5:
                    handleP2PRead(selfNotifyPb);
                    break;
                case 100:
                    handleGroupMessage(selfNotifyPb);
                    break;
                case 101:
                    handleGroupRead(selfNotifyPb);
                    break;
                case 200:
                    handleUpdateName(selfNotifyPb);
                    break;
                case 201:
                    handleUpdateAvatar(selfNotifyPb);
                    break;
                case 202:
                    handleUpdateWhatsUp(selfNotifyPb);
                    break;
                case 203:
                    handleUpdateUserMute(selfNotifyPb);
                    break;
                case 204:
                    handleHaveReadPrivacy(selfNotifyPb);
                    break;
                case 205:
                    handleMarkSilent(selfNotifyPb);
                    break;
                case 206:
                    handleAddGroupToFav(selfNotifyPb);
                    break;
                case 207:
                    handleRemoveGroupFromFav(selfNotifyPb);
                    break;
                case 208:
                    handleUpdateMobStat(selfNotifyPb);
                    break;
            }
        }
    }

    /**
     * Applies a change of web-login state: only with ret 0, and only when the request's uid is the
     * logged-in user, is request.stat stored as the web-login flag. The user is then saved back
     * and listeners are told via action_weblogin_update_mobstat. Any decode failure is swallowed.
     */
    private void handleUpdateMobStat(SelfNotifyPB selfNotifyPb) {
        if (selfNotifyPb != null) {
            try {
                Wire wire = new Wire();
                UpdateMobStatResponse response = wire.parseFrom(selfNotifyPb.response_data.toByteArray(), UpdateMobStatResponse.class);
                if (response != null && response.ret == 0) {
                    UpdateMobStatRequest request = wire.parseFrom(selfNotifyPb.request_data.toByteArray(), UpdateMobStatRequest.class);
                    CurrentUser currentUser = LoginedUserMgr.getCurrentLoginedUser();
                    if (currentUser != null && currentUser.getUserId() == request.uid) {
                        currentUser.setWebHasLogin(request.stat);
                        LoginedUserMgr.setCurrentLoginedUser(currentUser);
                        Intent intent = new Intent("action_weblogin_update_mobstat");
                        CocoLocalBroadcastUtil.sendLocalBroadcast(intent);
                    }
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Rebuilds a one-to-one message the logged-in user sent. Plain data is used as is; otherwise
     * it is decrypted with a matching local key pair. Each early return drops the notify silently.
     */
    private void handleP2PMessage(SelfNotifyPB selfNotifyPb) {
        try {
            Wire wire = new Wire();
            SendP2PMessageRequest request = wire.parseFrom(selfNotifyPb.request_data.toByteArray(), SendP2PMessageRequest.class);

            CurrentUser currentUser = LoginedUserMgr.getCurrentLoginedUser();
            // Only messages whose sender uid equals the logged-in user are replayed; no login
            // means nothing is stored.
            if (currentUser == null || currentUser.getUserId() != request.uid) {
                return;
            }
            if (request.data == null) {
                return;
            }

            byte[] srcData = null;
            // A null eccversion means the payload is unencrypted; any non-null value takes the
            // decryption path.
            if (request.eccversion == null) {
                srcData = request.data.toByteArray();
            } else {
                // Decryption needs both the sender-side public key, to pick the local key pair,
                // and the peer's public key.
                if (request.publickey == null || request.topublickey == null) {
                    return;
                }
                List<SelfEccModel> models = SelfEccHelper.loadAll();
                if (models == null) {
                    return;
                }
                // find the local key pair whose public key the message was encrypted for
                SelfEccModel useModel = null;
                for (SelfEccModel m : models) {
                    if (Arrays.equals(m.getPublickey(), request.publickey.toByteArray())) {
                        useModel = m;
                        break;
                    }
                }
                if (useModel == null) {
                    return;
                }
                // Uses the matched pair's private key with the peer's public key and the request's
                // aesivkey; a null result is dropped at the check below.
                srcData = Ecc.decrypt(request.data.toByteArray(),
                        useModel.getPrivatekey(),
                        request.topublickey.toByteArray(),
                        request.aesivkey);
            }
            if (srcData == null) {
                return;
            }
            // The model's concrete form comes from request.type; null means the type couldn't be
            // built, and the message is dropped.
            ChatMessageModel model = ChatMessageUtil.buildMessageModel(request.type, srcData);
            if (model == null) {
                return;
            }
            // Sender is the current user and receiver is touid; the session id is touid as text,
            // so the message files under the conversation with that peer.
            model.setFromuid(request.uid);
            model.setTouid(request.touid);
            // The row id is a fresh local one, and the display time is the current server time;
            // msgid becomes msgtime.
            model.setRowid(BabaAppRuntime.getInstance().getNextRowId());
            model.setDisplaytime(BabaAppRuntime.getInstance().getServerTimeMillisecond());
            model.setMsgtime(request.msgid);
            model.setSessionid(String.valueOf(request.touid));
            model.setStatus(2);
            model.setFromtype(3);
            if (request.relatemsg != null) {
                model.setRelatedPbData(request.relatemsg.toByteArray());
            }

            saveAndNotifyP2PMessage(model);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds a group message sent by the logged-in user. If the group is unknown locally, the
     * notify is parked; otherwise a model is built from the plain data and saved.
     */
    private void handleGroupMessage(SelfNotifyPB selfNotifyPb) {
        try {
            Wire wire = new Wire();
            SendGroupMessageRequest request = wire.parseFrom(selfNotifyPb.request_data.toByteArray(), SendGroupMessageRequest.class);
            CurrentUser currentUser = LoginedUserMgr.getCurrentLoginedUser();
            if (currentUser == null || currentUser.getUserId() != request.uid) {
                return;
            }
            if (request.data == null) {
                return;
            }
            // The group is unknown locally, so the notify is parked under its gid and group info
            // is requested. The receiver replays it when "action_getgroupinfo_end" arrives with
            // cocoIdIndex equal to this gid. A later message for the same gid waits, in order,
            // behind the earlier one still waiting.
            if (GroupHelper.getGroupModel(request.gid) == null) {
                // group unknown yet: keep the notify until the group info arrives
                if (pendingGroupNotifies.containsKey(request.gid)) {
                    List<SelfNotifyPB> more = morePendingGroupNotifies.get(request.gid);
                    if (more == null) {
                        more = new ArrayList<SelfNotifyPB>();
                        morePendingGroupNotifies.put(request.gid, more);
                    }
                    more.add(selfNotifyPb);
                } else {
                    pendingGroupNotifies.put(request.gid, selfNotifyPb);
                }

                // Group info is requested for every parked notify, including ones queued behind an
                // earlier one for the same gid.
                GroupRPCRequestServiceImpl.getInstance().getGroupInfo(request.gid);
            } else {
                // Group payloads are used as is; unlike the one-to-one path there is no decryption
                // step.
                ChatMessageModel model = ChatMessageUtil.buildMessageModel(request.type, request.data.toByteArray());
                if (model == null) {
                    return;
                }
                // Marks the model as a group message before the fields below are set, with touid
                // and session id both set to the gid.
                model.setFromGroupTable();
                model.setFromuid(request.uid);
                model.setTouid(request.gid);
                model.setRowid(BabaAppRuntime.getInstance().getNextRowId());
                model.setDisplaytime(BabaAppRuntime.getInstance().getServerTimeMillisecond());
                model.setMsgtime(request.msgid);
                model.setSessionid(String.valueOf(request.gid));
                model.setStatus(2);
                model.setFromtype(3);
                // Media is preloaded before the save; saveGroupMessage itself may skip the save if
                // the message is already stored.
                ChatMessageUtil.preloadMedia(model);
                saveGroupMessage(model);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * The user read a one-to-one chat elsewhere: unread and mention counts for the peer's session
     * are cleared. The second argument is 0 here and 1 in the group version.
     */
    private void handleP2PRead(SelfNotifyPB selfNotifyPb) {
        try {
            Wire wire = new Wire();
            MarkP2PReadRequest request = wire.parseFrom(selfNotifyPb.request_data.toByteArray(), MarkP2PReadRequest.class);
            String sessionid = String.valueOf(request.peer_uid);
            SessionUtil.clearMentionAndUnreadCount(sessionid, 0);
        } catch (Exception e) {
        }
    }

    /**
     * Same as the one-to-one case but keyed by gid with 1 as the second argument; decode failures
     * are swallowed.
     */
    private void handleGroupRead(SelfNotifyPB selfNotifyPb) {
        try {
            Wire wire = new Wire();
            MarkGroupReadRequest request = wire.parseFrom(selfNotifyPb.request_data.toByteArray(), MarkGroupReadRequest.class);
            String sessionid = String.valueOf(request.gid);
            SessionUtil.clearMentionAndUnreadCount(sessionid, 1);
        } catch (Exception e) {
        }
    }

    /**
     * Preloads media only for messages not yet stored. It then hands the model to the P2P message
     * service with the current user's nickname, avatar and VIP flag. needNotify starts true and is
     * cleared in two cases.
     */
    private void saveAndNotifyP2PMessage(final ChatMessageModel model) {
        if (model != null) {
            if (!ChatMessageUtil.isStored(model)) {
                ChatMessageUtil.preloadMedia(model);
            }
            CurrentUser currentUser = LoginedUserMgr.getCurrentLoginedUser();
            if (currentUser != null) {
                boolean needNotify = true;
                // If the conversation is open and read privacy is enabled, no notification is
                // raised; with read privacy off, an open conversation still notifies.
                if (SessionUtil.isCurrentSession(model.getSessionid(), model.getSessionType())) {
                    if (SettingHelper.hasEnableReadPrivacy()) {
                        needNotify = false;
                    }
                }
                // Messages of the Future type never notify, whatever the session state.
                if (model.getMsgtype() == ChatMessageModel.kChatMsgType_Future) {
                    needNotify = false;
                }
                CocoBizServiceMgr.getP2PChatMessageService().saveReceivedMessage(false, model, currentUser.getNickName(), currentUser.getAvatarUrl(), true, true, needNotify, currentUser.isVip());
            }
        }
    }

    /**
     * Skips a message already stored under the same sender and msgtime, which is the msgid set by
     * handleGroupMessage, and skips everything when no user is logged in.
     */
    private void saveGroupMessage(final ChatMessageModel model) {
        if (model != null && !GroupMessageUtil.isStoredMessageById(model.fromuid, model.msgtime)
                && LoginedUserMgr.getCurrentLoginedUser() != null) {
            if (model != null) {
                ChatMessageDao cmDao = CocoDBFactory.getInstance().getGroupMessageDao();
                // Without a DAO the message isn't written, yet the usage, session and alert steps
                // below still run.
                if (cmDao != null) {
                    cmDao.saveMessage(model);
                }

                ChatUsageHelper.recordSentUsage(model, false);

                // Types below 400, plus the Future type, add one unread; others add none. For
                // example, type 1 gives 1 and type 450 gives 0 unless it equals
                // kChatMsgType_Future.
                final int unreadIncrementCount = (model.getMsgtype() < 400 || model.getMsgtype() == ChatMessageModel.kChatMsgType_Future) ? 1 : 0;
                boolean mentionMe = ChatUtil.mentionMe(model);
                // Updates the group session with that unread increment and whether the message
                // mentions the current user.
                SessionUtil.updateSessionByChat(model, unreadIncrementCount, mentionMe);

                final List<ChatMessageModel> models = new ArrayList<ChatMessageModel>();
                models.add(model);
                // Plays sound and alert for a one-item batch, using the gid as the session id.
                AlertManager.playBatchMessageSoundAndAlert(models, 1, String.valueOf(model.touid), false);
                LaunchAdsManager.getInstance().showLaunchAdIfNeeded();
            }
        }
    }

    /**
     * With ret 0, removes the request's gid from favorites, shows a toast and broadcasts
     * action_dealgroup_to_fav with code 0. Failures are swallowed.
     */
    private void handleRemoveGroupFromFav(SelfNotifyPB selfNotifyPb) {
        try {
            Wire wire = new Wire();
            RemoveGroupFromFavoriteResponse response = wire.parseFrom(selfNotifyPb.response_data.toByteArray(), RemoveGroupFromFavoriteResponse.class);
            if (response != null && response.ret == 0) {
                RemoveGroupFromFavoriteRequest request = wire.parseFrom(selfNotifyPb.request_data.toByteArray(), RemoveGroupFromFavoriteRequest.class);
                Intent intent=new Intent("action_dealgroup_to_fav");
                intent.putExtra("code",0);
                SettingHelper.deleteGroupFromFav(request.gid);
                showToast(R.string.baba_grpchat_dltfromcontacts_toast);
                broadcastResult(intent, "extra_errcode", 0xA5);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Mirror of the removal handler: saves the gid as a favorite and shows the save toast, with
     * the same action and codes.
     */
    private void handleAddGroupToFav(SelfNotifyPB selfNotifyPb) {
        try {
            Wire wire = new Wire();
            AddGroupToFavoriteResponse response = wire.parseFrom(selfNotifyPb.response_data.toByteArray(), AddGroupToFavoriteResponse.class);
            if ((response != null) && response.ret == 0) {
                AddGroupToFavoriteRequest request = wire.parseFrom(selfNotifyPb.request_data.toByteArray(), AddGroupToFavoriteRequest.class);
                Intent intent=new Intent("action_dealgroup_to_fav");
                intent.putExtra("code",0);
                SettingHelper.saveGroupToFav(request.gid);
                showToast(R.string.baba_grpchat_savetocontacts_toast);
                broadcastResult(intent, "extra_errcode", 0xA5);
            }
        } catch (Exception e) {
        }
    }

    /**
     * With ret 0, applies the request's silent flag to the group. The toast text depends on the
     * flag, and the setting is saved with type 1. The broadcast carries the flag and the gid under
     * cocoIdIndex, with the code under ERRCODE rather than extra_errcode.
     */
    private void handleMarkSilent(SelfNotifyPB selfNotifyPb) {
        try {
            Wire wire = new Wire();
            MarkSilentResponse response = wire.parseFrom(selfNotifyPb.response_data.toByteArray(), MarkSilentResponse.class);

            if ((response != null) && response.ret == 0) {
                MarkSilentRequest request = wire.parseFrom(selfNotifyPb.request_data.toByteArray(), MarkSilentRequest.class);

                Intent intent = new Intent("action_marksilent_end");
                intent.putExtra("code", 0);
                // True mutes the group and false unmutes it; the same flag drives the toast, the
                // saved setting and the broadcast.
                boolean isDoMisteing = request.silent;
                intent.putExtra("silent", isDoMisteing);
                intent.putExtra("cocoIdIndex", request.gid);
                if (isDoMisteing) {
                    showToast(R.string.baba_chats_chatmute);
                } else {
                    showToast(R.string.baba_chats_mutecancelled);
                }

                SilentHelper.saveSilent(request.gid, 1, isDoMisteing);
                broadcastResult(intent, "ERRCODE", 0xC1);
            }
        } catch (Exception e) {
        }
    }

    /**
     * With ret 0, stores the read-privacy setting as 1 when the request enables it and 0
     * otherwise, then broadcasts action_update_haveread_privacy.
     */
    private void handleHaveReadPrivacy(SelfNotifyPB selfNotifyPb) {
        try {
            Wire wire = new Wire();
            UpdateHaveReadPrivacyResponse response = wire.parseFrom(selfNotifyPb.response_data.toByteArray(), UpdateHaveReadPrivacyResponse.class);

            if (response != null && response.ret == 0) {
                UpdateHaveReadPrivacyRequest request = wire.parseFrom(selfNotifyPb.request_data.toByteArray(), UpdateHaveReadPrivacyRequest.class);
                Intent intent = new Intent("action_update_haveread_privacy");
                intent.putExtra("code", 0);
                SettingHelper.saveHaveReadPrivacyType(request.enable ? 1 : 0);
                broadcastResult(intent, "extra_errcode", 0xA5);
            }
        } catch (Exception e) {
        }
    }

    /**
     * With ret 0 on the decoded response, applies the mute flag to the target user. The setting is
     * saved with type 0 and the same toasts as group muting are used, then
     * action_update_user_silent is broadcast.
     */
    private void handleUpdateUserMute(SelfNotifyPB selfNotifyPb) {
        try {
            Wire wire = new Wire();
            UpdateHaveReadPrivacyResponse response = wire.parseFrom(selfNotifyPb.response_data.toByteArray(), UpdateHaveReadPrivacyResponse.class);
            if (response != null && response.ret == 0) {
                UpdateUserMuteRequest request = wire.parseFrom(selfNotifyPb.request_data.toByteArray(), UpdateUserMuteRequest.class);
                Intent intent = new Intent("action_update_user_silent");
                intent.putExtra("code", 0);
                boolean isSilent = request.isMute.booleanValue();
                if (isSilent) {
                    showToast(R.string.baba_chats_chatmute);
                } else {
                    showToast(R.string.baba_chats_mutecancelled);
                }

                SilentHelper.saveSilent(request.targetUid, 0, isSilent);
                broadcastResult(intent, "extra_errcode", 0xA5);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Resolves the string from the application context so the toast can be shown without an
     * activity.
     */
    private void showToast(int rid) {
        Context context = BabaApplication.getAppContext();
        Toast.makeText(context, context.getResources().getString(rid), 1).show();
    }

    /**
     * With ret 0, updates the current user's status. Type 1 stores the custom text as the note;
     * type 0 stores the system status number as text, so 3 becomes "3". Other types leave the note
     * unchanged but still store the type. The user is then saved, the unsync tag cleared with
     * false, and action_updatestatus_end broadcast.
     */
    private void handleUpdateWhatsUp(SelfNotifyPB selfNotifyPb) {
        try {
            Wire wire = new Wire();
            UpdateWhatsUpResponse response = wire.parseFrom(selfNotifyPb.response_data.toByteArray(), UpdateWhatsUpResponse.class);
            if (response != null && response.ret == 0) {
                UpdateWhatsUpRequest request = wire.parseFrom(selfNotifyPb.request_data.toByteArray(), UpdateWhatsUpRequest.class);

                Intent intent = new Intent("action_updatestatus_end");
                intent.putExtra("code", 0);
                int status_type = request.whatsUpType;
                final CurrentUser currentUser = LoginedUserMgr.getCurrentLoginedUser();
                if (status_type == 1) {
                    currentUser.setNote(request.customWhatsUpContent);
                } else if (status_type == 0) {
                    currentUser.setNote(request.sysWhatsUpNum + "");
                }
                currentUser.setStatus_type(status_type);
                LoginedUserMgr.setCurrentLoginedUser(currentUser);
                UserSyncHelper.clearUnsyncUserTag(false);
                broadcastResult(intent, "extra_errcode", 0xA5);
            }
        } catch (Exception e) {
        }
    }

    /**
     * With ret 0, the preview URL is derived from the new avatar URL and stored along with it. The
     * user is saved, action_updateavatar_end is broadcast, and the unsync tag is cleared with
     * true.
     */
    private void handleUpdateAvatar(SelfNotifyPB selfNotifyPb) {
        try {
            Wire wire = new Wire();
            UpdateAvatarResponse response = wire.parseFrom(selfNotifyPb.response_data.toByteArray(), UpdateAvatarResponse.class);
            if (response != null && response.ret == 0) {
                UpdateAvatarRequest request = wire.parseFrom(selfNotifyPb.request_data.toByteArray(), UpdateAvatarRequest.class);
                Intent intent = new Intent("action_updateavatar_end");
                intent.putExtra("code", 0);
                final CurrentUser currentUser = LoginedUserMgr.getCurrentLoginedUser();
                currentUser.setAvatarPrevUrl(ImageManager.getAvatarPreUrl(request.avatarUrl));
                currentUser.setAvatarUrl(request.avatarUrl);
                LoginedUserMgr.setCurrentLoginedUser(currentUser);
                broadcastResult(intent, "extra_errcode", 0xA5);
                UserSyncHelper.clearUnsyncUserTag(true);
            }
        } catch (Exception e) {
        }
    }

    /**
     * With ret 0, stores the requested name on the current user, saves the user and broadcasts
     * action_updatename_end.
     */
    private void handleUpdateName(SelfNotifyPB selfNotifyPb) {
        try {
            Wire wire = new Wire();
            UpdateNameResponse response = wire.parseFrom(selfNotifyPb.response_data.toByteArray(), UpdateNameResponse.class);
            if (response != null && response.ret == 0) {
                UpdateNameRequest request = wire.parseFrom(selfNotifyPb.request_data.toByteArray(), UpdateNameRequest.class);

                Intent intent = new Intent("action_updatename_end");
                intent.putExtra("code", 0);

                final CurrentUser currentUser = LoginedUserMgr.getCurrentLoginedUser();
                currentUser.setName(request.name);
                LoginedUserMgr.setCurrentLoginedUser(currentUser);
                broadcastResult(intent, "extra_errcode", 0xA5);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Each settings handler sends its broadcast through here, passing the key and value that are
     * forwarded to sendLocalBroadcast.
     */
    private void broadcastResult(Intent intent, String errcode, int code) {
        CocoLocalBroadcastUtil.sendLocalBroadcast(intent, errcode, code);
    }
}
