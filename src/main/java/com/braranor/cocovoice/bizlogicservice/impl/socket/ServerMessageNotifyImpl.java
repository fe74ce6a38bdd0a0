/*
 * Receives server push notifications over the socket RPC layer, routes each one by session type to
 * the matching handler, and then acks handled envelopes through the imsync.AckBatchDel call.
 * Single notifies (MsgNtf, or ones relayed from GCM) and offline batches (OffBatchNtf) are decoded
 * first; socket-received ones must match the logged-in user. The work is then done on the shared
 * work handler thread. Each envelope carries a second protobuf, which is parsed according to its
 * session type and passed to contact, friend, group, walkie-talkie, news, investigation or
 * message-cancel logic. Two static caches of already-seen ids stop repeated handling, and the
 * final ack sends only the identifying fields of each entry.
 */
package com.braranor.cocovoice.bizlogicservice.impl.socket;

import android.content.Intent;
import android.text.TextUtils;

import com.obrilia.android.tcplogin.RpcServerNotifyMethod;
import com.obrilia.android.tcplogin.ServerNotifyImplBase;
import com.obrilia.android.util.AZusLog;
import com.obrilia.android.util.JSONUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.braranor.baba.SessionManager;
import com.braranor.cocovoice.activity.cache.BlockListHelper;
import com.braranor.cocovoice.activity.cache.ContactsHelper;
import com.braranor.cocovoice.activity.cache.FriendFacade;
import com.braranor.cocovoice.activity.cache.GroupFacade;
import com.braranor.cocovoice.activity.cache.LastSeenFacade;
import com.braranor.cocovoice.activity.cache.MatchContactFacade;
import com.braranor.cocovoice.activity.cache.SessionHelper;
import com.braranor.cocovoice.activity.cache.UserPrefs;
import com.braranor.cocovoice.activity.cache.UserDataManager;
import com.braranor.cocovoice.activity.anonymous.AnonymousInvestigationManager;
import com.braranor.cocovoice.activity.news.SomaNewsRequester;
import com.braranor.cocovoice.activity.publicaccount.RecommendManager;
import com.braranor.cocovoice.activity.social.groupnearby.GroupNearbyUtils;
import com.braranor.cocovoice.activity.social.groupnearby.SocialGroupCommitModel;
import com.braranor.cocovoice.activity.system.SystemNotificationActivity;
import com.braranor.cocovoice.bizlogicservice.BibiTalkManager;
import com.braranor.cocovoice.bizlogicservice.ServiceLocator;
import com.braranor.cocovoice.bizlogicservice.impl.AccountRequestManager;
import com.braranor.cocovoice.bizlogicservice.impl.GroupMessageUtil;
import com.braranor.cocovoice.bizlogicservice.impl.HuaweiTipHelper;
import com.braranor.cocovoice.bizlogicservice.UserSyncManager;
import com.braranor.cocovoice.dao.DaoManager;
import com.braranor.cocovoice.dao.SomaConfigManager;
import com.braranor.cocovoice.dao.LoginedUserManager;
import com.braranor.cocovoice.dao.model.CurrentUser;
import com.braranor.cocovoice.dao.model.FriendModel;
import com.braranor.cocovoice.dao.model.FriendShipNotifyModel;
import com.braranor.cocovoice.dao.model.PublicAccountModel;
import com.braranor.cocovoice.dao.model.SocialGroupActionModel;
import com.braranor.cocovoice.dao.model.SomaNewsItemModel;
import com.braranor.cocovoice.dao.model.UserModel;
import com.braranor.cocovoice.badge.NotificationHelper;
import com.braranor.cocovoice.utils.ImageUrlUtils;
import com.braranor.cocovoice.utils.LocalBroadcastHelper;
import com.braranor.cocovoice.utils.LastSeenUtil;
import com.braranor.cocovoice.utils.MessageAlertNotifier;
import com.braranor.cocovoice.proto.WireUtils;
import com.selvevik.javaserver.accountapp.proto.BabaAccountPB;
import com.selvevik.javaserver.cancelmsg.proto.CancelMsgNotify;
import com.selvevik.javaserver.friendship.proto.ContactNtf;
import com.selvevik.javaserver.friendship.proto.FriendAcceptMsgPB;
import com.selvevik.javaserver.friendship.proto.FriendDeleteMsgPB;
import com.selvevik.javaserver.friendship.proto.FriendRequestMsgPB;
import com.selvevik.javaserver.friendship.proto.FriendWithoutContactMsgType;
import com.selvevik.javaserver.friendship.proto.FriendWithoutContactNtf;
import com.selvevik.javaserver.groupchat.proto.ApplyJoinGroupMsgPB;
import com.selvevik.javaserver.groupchat.proto.AuditCreateGroupApplyMsgPB;
import com.selvevik.javaserver.groupchat.proto.AuditEditGroupApplyMsgPB;
import com.selvevik.javaserver.groupchat.proto.AuditJoinGroupApplyMsgPB;
import com.selvevik.javaserver.groupchat.proto.ESocialGroupEvntNtfType;
import com.selvevik.javaserver.groupchat.proto.GroupMessageNotify;
import com.selvevik.javaserver.groupchat.proto.SocialGroupEvntNtf;
import com.selvevik.javaserver.imchatserver.proto.ESysSubItemType;
import com.selvevik.javaserver.imchatserver.proto.P2PMessageBatchNotify;
import com.selvevik.javaserver.imchatserver.proto.P2PMessageNotify;
import com.selvevik.javaserver.imchatserver.proto.SystemMsgExtendNtf;
import com.selvevik.javaserver.immsgntf.proto.ESessionType;
import com.selvevik.javaserver.immsgntf.proto.MessageBatchNotifyPB;
import com.selvevik.javaserver.immsgntf.proto.MessageNtfPB;
import com.selvevik.javaserver.imsync.proto.AckDelOffMessageListRequest;
import com.selvevik.javaserver.misc.proto.AnonymousInvestigationNtfPB;
import com.selvevik.javaserver.misc.proto.SomaNewsNotify;
import com.selvevik.javaserver.offudbsub.proto.OfficialProfilePB;
import com.selvevik.javaserver.offudbsub.proto.RecommendedOfficialPB;
import com.selvevik.javaserver.selfnotify.proto.SelfNotifyPB;
import com.selvevik.javaserver.usersetting.proto.UserAccountChngNtf;
import com.selvevik.javaserver.walkietalkie.proto.WalkieTalkieRoomStatusNtf;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class ServerMessageNotifyImpl extends ServerNotifyImplBase {
    private static final String TAG = "ServerMessageNotifyImpl";
    /**
     * Msgids already handled for the news, walkie-talkie, social-group and investigation session
     * types, shared by the single and batch paths. Key and value are the same id, and only
     * presence is checked. At most 200 are kept, so an id that has been evicted by 200 newer ones
     * is handled again if it is redelivered.
     */
    private static android.support.v4.util.LruCache<Long, Long> receivedNtfMsgIds = new android.support.v4.util.LruCache<>(200);
    /**
     * Server times (msgsrvtime) of contact notifies already processed, used by processContactNtf
     * to skip repeats. The set has no size limit and is emptied only by
     * clearReceivedContactNtfMsgIdCache.
     */
    private static Set<Long> receivedContactNtfMsgIds = new HashSet();

    public ServerMessageNotifyImpl() {
    }

    /**
     * Entry point for a single pushed notify. The envelope is decoded on the calling thread and
     * dropped, with no ack, if parsing fails. It is handed to the work handler only when its touid
     * equals the logged-in user's id; a missing user or touid also drops it.
     */
    @RpcServerNotifyMethod(
            methodName = "MsgNtf"
    )
    public void onReceivedMessage(String method, byte[] data) {
        AZusLog.d("ServerMessageNotifyImpl", "ServerMessageNotifyImpl method : onReceivedMessage");

        final MessageNtfPB pt;
        try {
            pt = (MessageNtfPB)WireUtils.parseMessage(data, MessageNtfPB.class);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        CurrentUser currentUser = LoginedUserManager.getCurrentUser();
        // touid is a boxed Long, so it is null-checked before the comparison unboxes it against
        // the user id.
        if (currentUser != null && pt.touid != null && currentUser.getUserId() == pt.touid) {
            CocoServerNotifyImplBase.getWorkHandler().post(new Runnable() {
                public void run() {
                    ServerMessageNotifyImpl.onReceiveMessageNtf(pt, false);
                }
            });
        } else {
            AZusLog.i("ServerMessageNotifyImpl", "MsgNtf failed with not same touid");
        }

    }

    /**
     * Entry point for an offline batch, with the same touid gate as onReceivedMessage. The batch
     * handler can throw, so the posted task catches anything that escapes it. In that case the ack
     * at the end of onReceiveBatchMessageNtf is never reached.
     */
    @RpcServerNotifyMethod(
            methodName = "OffBatchNtf"
    )
    public void onReceivedBatchOffMessage(String method, byte[] data) {
        AZusLog.d("ServerMessageNotifyImpl", "ServerMessageNotifyImpl method: onReceivedBatchOffMessage");

        final MessageBatchNotifyPB pt;
        try {
            pt = (MessageBatchNotifyPB)WireUtils.parseMessage(data, MessageBatchNotifyPB.class);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        CurrentUser currentUser = LoginedUserManager.getCurrentUser();
        if (currentUser != null && pt.touid != null && currentUser.getUserId() == pt.touid) {
            CocoServerNotifyImplBase.getWorkHandler().post(new Runnable() {
                public void run() {
                    try {
                        ServerMessageNotifyImpl.this.onReceiveBatchMessageNtf(pt);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });
        } else {
            AZusLog.i("ServerMessageNotifyImpl", "MsgNtf failed with not same touid");
        }

    }

    /**
     * Handles a notify relayed through GCM rather than the socket. It skips the touid gate and
     * passes isFromGcm true, which suppresses the PushAckService acks in the group, walkie-talkie,
     * social-group and investigation branches. The final offline ack still runs.
     */
    public static void dealMessageNtfFromGcm(final MessageNtfPB pt) {
        CocoServerNotifyImplBase.getWorkHandler().post(new Runnable() {
            public void run() {
                ServerMessageNotifyImpl.onReceiveMessageNtf(pt, true);
            }
        });
    }

    /**
     * Dispatches one envelope by sessiontype and then acks it via ackDelOffMessages. Each branch
     * catches its own parse and handling errors, so a failed payload is logged and still acked.
     * Only the P2P branch, the disabled-news check and a group VoIP notify whose type is 59 return
     * before the ack.
     */
    private static void onReceiveMessageNtf(MessageNtfPB pt, boolean isFromGcm) {
        if (pt.sessiontype == ESessionType.ESessionType_P2P.getValue()) {
            AZusLog.d("ServerMessageNotifyImpl", "ServerMessageNotifyImpl method: onReceiveMessageNtf and session type is P2P");

            try {
                // P2P payloads are handed to P2PChatServerNotifyImpl; a parse failure only prints
                // the stack trace.
                P2PMessageNotify notify = (P2PMessageNotify)WireUtils.parseMessage(pt.data.toByteArray(), P2PMessageNotify.class);
                P2PChatServerNotifyImpl.getInstance().handleP2PMessageNotifyInPost(notify);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // P2P messages are not acked here
            return;
        } else if (pt.sessiontype == ESessionType.ESessionType_SYSTEM_MSG.getValue()) {
            try {
                // The system message payload is read as UTF-8 text and passed straight to
                // SystemNotificationActivity.start.
                if (pt != null && pt.data != null) {
                    SystemNotificationActivity.start(pt.data.utf8());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else if (pt.sessiontype == ESessionType.ESessionType_SELF_NOTIFY.getValue()) {
            try {
                SelfNotifyPB selfNotify = (SelfNotifyPB)WireUtils.parseMessage(pt.data.toByteArray(), SelfNotifyPB.class);
                SelfNotifyDispatcher.getInstance().dispatchNotify(selfNotify);
            } catch (Exception e) {
                AZusLog.e("ServerMessageNotifyImpl", e);
            }

        } else if (pt.sessiontype == ESessionType.ESessionType_FriendMsg.getValue()) {
            try {
                ContactNtf contactNtf = (ContactNtf)WireUtils.parseMessage(pt.data.toByteArray(), ContactNtf.class);
                // processContactNtf uses msgsrvtime, not msgid, as its repeat key.
                processContactNtf(contactNtf, pt.msgsrvtime.longValue());
            } catch (Exception e) {
                AZusLog.e("ServerMessageNotifyImpl", e);
            }

        } else if (pt.sessiontype == ESessionType.ESessionType_GroupChat.getValue() || pt.sessiontype == ESessionType.ESessionType_GroupVoip.getValue()) {
            GroupMessageNotify notify;
            try {
                notify = (GroupMessageNotify)WireUtils.parseMessage(pt.data.toByteArray(), GroupMessageNotify.class);
                // Socket-delivered group notifies that carry both pushid and pushserver are acked
                // to the push service before processing; GCM-relayed ones skip this.
                if (!isFromGcm && notify.pushid != null && notify.pushserver != null) {
                    PushAckService.ackPush(notify.pushid, notify.pushserver);
                }

                // Wrapped in a one-element list because dealGroupMessages takes a list; false is
                // passed here, while the batch path passes true.
                ArrayList notifies = new ArrayList();
                notifies.add(notify);
                GroupMessageUtil.dealGroupMessages(notifies, false, pt.sessiontype);
                // A group VoIP notify whose type equals 59 returns here, after dealGroupMessages
                // but before the offline ack; every other group notify falls through to it.
                if (pt.sessiontype == ESessionType.ESessionType_GroupVoip.getValue() && 59 == notify.type.intValue()) {
                    return;
                }
            } catch (Exception e) {
                AZusLog.e("ServerMessageNotifyImpl", e);
            }

        } else if (pt.sessiontype == ESessionType.ESessionType_SYSTEM_EXTEND_MSG.getValue()) {
            AZusLog.d("ServerMessageNotifyImpl", " ESessionType_SYSTEM_EXTEND_MSG");
            if (pt != null && pt.data != null) {
                try {
                    processSystemExtendMsgNtf((SystemMsgExtendNtf)WireUtils.parseMessage(pt.data.toByteArray(), SystemMsgExtendNtf.class));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        } else if (pt.sessiontype == ESessionType.ESessionType_SomaNewsMsg.getValue()) {
            // With news disabled, the envelope is neither processed nor acked.
            if (!SomaConfigManager.getInstance().isSomaNewsEnabled()) {
                return;
            }

            try {
                if (pt != null && pt.data != null) {
                    SomaNewsNotify msg = (SomaNewsNotify)WireUtils.parseMessage(pt.data.toByteArray(), SomaNewsNotify.class);
                    if (msg != null) {
                        // The news ack is sent before the duplicate check, so every delivery of a
                        // news item is acked even when its notification is suppressed as a repeat.
                        SomaNewsRequester.getInstance().sendAckNews(msg.touid.longValue(), msg.msgid.longValue(), msg.msfsrvtime.longValue());
                        // Example: if msgid 500 arrives twice, the first delivery puts 500 in the
                        // cache and shows the notification; the second finds 500 and shows
                        // nothing.
                        if (receivedNtfMsgIds.get(pt.msgid) == null) {
                            receivedNtfMsgIds.put(pt.msgid, pt.msgid);
                            if (msg.news != null) {
                                SomaNewsItemModel model = SomaNewsItemModel.from(msg.news);
                                NotificationHelper.getInstance().showSomaNewsNotification(model.imgurl, model.title, model.desc, model.url);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                AZusLog.e("ServerMessageNotifyImpl", e);
            }

        } else if (ESessionType.ESessionType_WalkieTalkie.getValue() == pt.sessiontype.intValue()) {
            try {
                // The id is stored before parsing, so a redelivered msgid is skipped while it
                // stays in the cache, even if the first attempt threw.
                if (receivedNtfMsgIds.get(pt.msgid) == null) {
                    receivedNtfMsgIds.put(pt.msgid, pt.msgid);
                    WalkieTalkieRoomStatusNtf roomStatus = (WalkieTalkieRoomStatusNtf)WireUtils.parseMessage(pt.data.toByteArray(), WalkieTalkieRoomStatusNtf.class);
                    if (!isFromGcm && roomStatus.pushid != null && roomStatus.pushserver != null) {
                        PushAckService.ackPush(roomStatus.pushid, roomStatus.pushserver);
                    }

                    BibiTalkManager.getInstance();
                    // On this single path handleRoomStatus gets false, false, while the batch path
                    // passes true, true and flushes pending notifies on the last batch.
                    BibiTalkManager.handleRoomStatus(roomStatus, false, false);
                }
            } catch (Exception e) {
                AZusLog.e("ServerMessageNotifyImpl", e);
            }

        } else if (ESessionType.ESessionType_USER_SETTING.getValue() == pt.sessiontype.intValue()) {
            try {
                processAccountChangeNtf((UserAccountChngNtf)WireUtils.parseMessage(pt.data.toByteArray(), UserAccountChngNtf.class));
            } catch (Exception e) {
                AZusLog.e("ServerMessageNotifyImpl", e);
            }

        } else if (ESessionType.ESessionType_FriendWithoutContactMsg.getValue() == pt.sessiontype.intValue()) {
            try {
                FriendWithoutContactNtf friendNtf = (FriendWithoutContactNtf)WireUtils.parseMessage(pt.data.toByteArray(), FriendWithoutContactNtf.class);
                processFriendWithoutContactNtf(friendNtf, pt.msgsrvtime.longValue());
            } catch (Exception e) {
                AZusLog.e("ServerMessageNotifyImpl", e);
            }

        } else if (ESessionType.ESessionType_SocialGroupMsg.getValue() == pt.sessiontype.intValue()) {
            try {
                // Same store-before-parse duplicate gate as the walkie-talkie branch.
                if (receivedNtfMsgIds.get(pt.msgid) == null) {
                    receivedNtfMsgIds.put(pt.msgid, pt.msgid);
                    SocialGroupEvntNtf groupNtf = (SocialGroupEvntNtf)WireUtils.parseMessage(pt.data.toByteArray(), SocialGroupEvntNtf.class);
                    if (!isFromGcm && groupNtf.pushid != null && groupNtf.pushserver != null) {
                        PushAckService.ackPush(groupNtf.pushid, groupNtf.pushserver);
                    }

                    // Both ids are passed: msgid decides whether the action is already stored, and
                    // msgsrvtime becomes its server time.
                    processSocialGroupActionNtf(groupNtf, pt.msgid, pt.msgsrvtime.longValue());
                }
            } catch (Exception e) {
                AZusLog.e("ServerMessageNotifyImpl", e);
            }

        } else if (ESessionType.ESessionType_InvestigationMsg.getValue() == pt.sessiontype.intValue()) {
            try {
                // Same duplicate gate, then an optional push ack for socket deliveries before the
                // unread count is bumped.
                if (receivedNtfMsgIds.get(pt.msgid) == null) {
                    receivedNtfMsgIds.put(pt.msgid, pt.msgid);
                    AnonymousInvestigationNtfPB investigationNtf = (AnonymousInvestigationNtfPB)WireUtils.parseMessage(pt.data.toByteArray(), AnonymousInvestigationNtfPB.class);
                    if (!isFromGcm && investigationNtf.pushid != null && investigationNtf.pushserver != null) {
                        PushAckService.ackPush(investigationNtf.pushid, investigationNtf.pushserver);
                    }

                    processInvestigationNtf(investigationNtf, pt.msgid, pt.msgsrvtime.longValue());
                }
            } catch (Exception e) {
                AZusLog.e("ServerMessageNotifyImpl", e);
            }

        } else if ( ESessionType.ESessionType_MSG_CANCEL.getValue() == pt.sessiontype.intValue() ){
            try {
                // Cancel notifies are not checked against the duplicate cache; every delivery
                // reaches the message service.
                CancelMsgNotify cmn = (CancelMsgNotify)WireUtils.parseMessage(pt.data.toByteArray(), CancelMsgNotify.class);
                processP2pMsgCancel(cmn);
            } catch (Exception e ){
                AZusLog.e(TAG, e);
            }
        }

        // Reached by every branch that did not return early, including unknown session types, so
        // those envelopes are still acked.
        List list = new ArrayList();
        list.add(pt);
        ackDelOffMessages(list);
    }

    /**
     * Batch counterpart of onReceiveMessageNtf: the same session-type routing, applied to each
     * entry. Unlike the single path, it sends no PushAckService acks. Some branches let exceptions
     * escape, such as the P2P parse loop and the system and system-extend branches; that
     * propagates to the caller and skips the final ack for the whole batch.
     */
    private void onReceiveBatchMessageNtf(MessageBatchNotifyPB pt) throws Exception {
        if (pt.sessiontype == ESessionType.ESessionType_P2P.getValue()) {
            AZusLog.d("ServerMessageNotifyImpl", "ServerMessageNotifyImpl deal p2p batch msgNtf");
            // Rebuilds a P2P batch from each entry's payload and carries over the server's
            // last-batch flag and touid. One unparsable entry throws and drops the whole batch.
            P2PMessageBatchNotify.Builder builder = new P2PMessageBatchNotify.Builder();
            builder.islastbatch = pt.issessionlastbatch;
            builder.touid = pt.touid;
            ArrayList msgs = new ArrayList();
            if (pt.msgs != null) {
                Iterator iterator = pt.msgs.iterator();

                while(iterator.hasNext()) {
                    MessageNtfPB msgNtf = (MessageNtfPB)iterator.next();
                    P2PMessageNotify notify = (P2PMessageNotify)WireUtils.parseMessage(msgNtf.data.toByteArray(), P2PMessageNotify.class);
                    msgs.add(notify);
                }
            }

            builder.msgs = msgs;
            P2PMessageBatchNotify msg = builder.build();
            P2PChatServerNotifyImpl.getInstance().handleP2PBatchOffMessageNotifyInPost(msg);
            // P2P messages are not acked here
            return;
        } else if (pt.sessiontype == ESessionType.ESessionType_SYSTEM_MSG.getValue()) {
            // Only the last entry of a system batch is shown; earlier ones are acked without being
            // displayed. Example: with three entries, only the third one's text reaches
            // SystemNotificationActivity.
            if (pt.msgs != null && pt.msgs.size() > 0 && pt.msgs.get(pt.msgs.size() - 1).data != null) {
                SystemNotificationActivity.start(pt.msgs.get(pt.msgs.size() - 1).data.utf8());
            }
        } else if (pt.sessiontype == ESessionType.ESessionType_FriendMsg.getValue()) {
            if (pt.msgs != null) {
                Iterator iterator = pt.msgs.iterator();

                while(iterator.hasNext()) {
                    MessageNtfPB msgNtf = (MessageNtfPB)iterator.next();

                    // A try around each entry means one bad contact notify does not stop the rest;
                    // each entry uses its own msgsrvtime as the repeat key.
                    try {
                        ContactNtf contactNtf = (ContactNtf)WireUtils.parseMessage(msgNtf.data.toByteArray(), ContactNtf.class);
                        processContactNtf(contactNtf, msgNtf.msgsrvtime.longValue());
                    } catch (Exception e) {
                        AZusLog.e("ServerMessageNotifyImpl", e);
                    }
                }
            }
        } else if (pt.sessiontype == ESessionType.ESessionType_GroupChat.getValue() || pt.sessiontype == ESessionType.ESessionType_GroupVoip.getValue()) {
            try {
                if (pt.msgs != null) {
                    ArrayList notifies = new ArrayList();

                    GroupMessageNotify notify;
                    // The loop's update clause adds each notify to the list after the body parses
                    // it. A parse failure jumps to the outer catch, so dealGroupMessages is
                    // skipped for the whole batch, but the batch is still acked.
                    for(Iterator iterator = pt.msgs.iterator(); iterator.hasNext(); notifies.add(notify)) {
                        MessageNtfPB msgNtf = (MessageNtfPB)iterator.next();
                        notify = (GroupMessageNotify)WireUtils.parseMessage(msgNtf.data.toByteArray(), GroupMessageNotify.class);
                    }

                    GroupMessageUtil.dealGroupMessages(notifies, true, pt.sessiontype);

                    // Walks the entries in order and stops at the first whose msgsrvtime makes
                    // HuaweiTipHelper.canShowHwTip return true; that result is used only to end
                    // the loop.
                    Iterator iterator = pt.msgs.iterator();

                    while(iterator.hasNext()) {
                        MessageNtfPB msgNtf = (MessageNtfPB)iterator.next();
                        if(HuaweiTipHelper.canShowHwTip(msgNtf.msgsrvtime)) {
                             break;
                        }
                    }
                }
            } catch (Exception e) {
                AZusLog.e("ServerMessageNotifyImpl", e);
            }

            // On the final group VoIP batch the pending VoIP notifies are processed; this runs
            // even if parsing above failed.
            if (pt.sessiontype == ESessionType.ESessionType_GroupVoip.getValue() && pt.issessionlastbatch) {
                GroupMessageUtil.dealPendingVoipNotifies();
            }
        } else if (pt.sessiontype == ESessionType.ESessionType_SYSTEM_EXTEND_MSG.getValue()) {
            // As with system messages, only the last entry is parsed and processed.
            if (pt.msgs != null && pt.msgs.size() > 0 && pt.msgs.get(pt.msgs.size() - 1).data != null) {
                processSystemExtendMsgNtf((SystemMsgExtendNtf)WireUtils.parseMessage(pt.msgs.get(pt.msgs.size() - 1).data.toByteArray(), SystemMsgExtendNtf.class));
            }
        } else if (pt.sessiontype == ESessionType.ESessionType_SELF_NOTIFY.getValue()) {
            if (pt.msgs != null) {
                Iterator iterator = pt.msgs.iterator();

                while(iterator.hasNext()) {
                    MessageNtfPB msgNtf = (MessageNtfPB)iterator.next();

                    try {
                        SelfNotifyPB selfNotify = (SelfNotifyPB)WireUtils.parseMessage(msgNtf.data.toByteArray(), SelfNotifyPB.class);
                        SelfNotifyDispatcher.getInstance().dispatchNotify(selfNotify);
                    } catch (Exception e) {
                        AZusLog.e("ServerMessageNotifyImpl", e);
                    }
                }
            }
        } else if (ESessionType.ESessionType_WalkieTalkie.getValue() == pt.sessiontype.intValue()) {
            try {
                if (pt.msgs != null) {
                    Iterator iterator = pt.msgs.iterator();

                    while(iterator.hasNext()) {
                        MessageNtfPB msgNtf = (MessageNtfPB)iterator.next();
                        // Store-before-parse duplicate gate per entry, shared with the single path
                        // through the same cache.
                        if (receivedNtfMsgIds.get(msgNtf.msgid) == null) {
                            receivedNtfMsgIds.put(msgNtf.msgid, msgNtf.msgid);
                            WalkieTalkieRoomStatusNtf msg = (WalkieTalkieRoomStatusNtf)WireUtils.parseMessage(msgNtf.data.toByteArray(), WalkieTalkieRoomStatusNtf.class);
                            BibiTalkManager.getInstance();
                            BibiTalkManager.handleRoomStatus(msg, true, true);
                        }
                    }
                }

                // Pending room-status notifies are flushed once, on the batch flagged as the
                // session's last.
                if (pt.issessionlastbatch) {
                    BibiTalkManager.getInstance();
                    BibiTalkManager.flushPendingNotifies();
                }
            } catch (Exception e) {
                AZusLog.e("ServerMessageNotifyImpl", e);
            }
        } else {
            UserAccountChngNtf acctNtf;
            // Each account-change entry is parsed and applied on its own, so one failure does not
            // stop the others.
            if (ESessionType.ESessionType_USER_SETTING.getValue() == pt.sessiontype.intValue()) {
                try {
                    if (pt.msgs != null) {
                        Iterator iterator = pt.msgs.iterator();

                        while(iterator.hasNext()) {
                            MessageNtfPB msgNtf = (MessageNtfPB)iterator.next();

                            try {
                                acctNtf = (UserAccountChngNtf)WireUtils.parseMessage(msgNtf.data.toByteArray(), UserAccountChngNtf.class);
                                processAccountChangeNtf(acctNtf);
                            } catch (Exception e) {
                                AZusLog.e("ServerMessageNotifyImpl", e);
                            }
                        }
                    }
                } catch (Exception e) {
                    AZusLog.e("ServerMessageNotifyImpl", e);
                }
            } else if (pt.sessiontype == ESessionType.ESessionType_FriendWithoutContactMsg.getValue()) {
                if (pt.msgs != null) {
                    Iterator iterator = pt.msgs.iterator();

                    while(iterator.hasNext()) {
                        MessageNtfPB msgNtf = (MessageNtfPB)iterator.next();

                        try {
                            FriendWithoutContactNtf friendNtf = (FriendWithoutContactNtf)WireUtils.parseMessage(msgNtf.data.toByteArray(), FriendWithoutContactNtf.class);
                            processFriendWithoutContactNtf(friendNtf, msgNtf.msgsrvtime.longValue());
                        } catch (Exception e) {
                            AZusLog.e("ServerMessageNotifyImpl", e);
                        }
                    }
                }
            } else if (ESessionType.ESessionType_SocialGroupMsg.getValue() == pt.sessiontype.intValue()) {
                if (pt.msgs != null) {
                    Iterator iterator = pt.msgs.iterator();

                    while(iterator.hasNext()) {
                        MessageNtfPB msgNtf = (MessageNtfPB)iterator.next();

                        try {
                            // Duplicate gate per entry; unlike the single path, no push ack is
                            // sent here.
                            if (receivedNtfMsgIds.get(msgNtf.msgid) == null) {
                                receivedNtfMsgIds.put(msgNtf.msgid, msgNtf.msgid);
                                SocialGroupEvntNtf groupNtf = (SocialGroupEvntNtf)WireUtils.parseMessage(msgNtf.data.toByteArray(), SocialGroupEvntNtf.class);
                                processSocialGroupActionNtf(groupNtf, msgNtf.msgid, msgNtf.msgsrvtime.longValue());
                            }
                        } catch (Exception e) {
                            AZusLog.e("ServerMessageNotifyImpl", e);
                        }
                    }
                }
            } else if (ESessionType.ESessionType_InvestigationMsg.getValue() == pt.sessiontype.intValue()) {
                if (pt.msgs != null) {
                    Iterator iterator = pt.msgs.iterator();

                    while(iterator.hasNext()) {
                        MessageNtfPB msgNtf = (MessageNtfPB)iterator.next();

                        try {
                            // Each new investigation entry bumps the unread count by one, so a
                            // batch of three new ids adds three.
                            if (receivedNtfMsgIds.get(msgNtf.msgid) == null) {
                                receivedNtfMsgIds.put(msgNtf.msgid, msgNtf.msgid);
                                AnonymousInvestigationNtfPB investigationNtf = (AnonymousInvestigationNtfPB)WireUtils.parseMessage(msgNtf.data.toByteArray(), AnonymousInvestigationNtfPB.class);
                                processInvestigationNtf(investigationNtf, msgNtf.msgid, msgNtf.msgsrvtime.longValue());
                            }
                        } catch (Exception e) {
                            AZusLog.e("ServerMessageNotifyImpl", e);
                        }
                    }
                }
            } else if (ESessionType.ESessionType_MSG_CANCEL.getValue() == pt.sessiontype.intValue()) {
                if (pt.msgs != null) {
                    Iterator iterator = pt.msgs.iterator();

                    while (iterator.hasNext()) {
                        MessageNtfPB msgNtf = (MessageNtfPB)iterator.next();

                        try {
                            CancelMsgNotify cmn = (CancelMsgNotify)WireUtils.parseMessage(msgNtf.data.toByteArray(), CancelMsgNotify.class);
                            // Failures here are logged, and the entry is still acked below.
                            processP2pMsgCancel(cmn);
                        } catch (Exception e) {
                            AZusLog.e(TAG, e);
                        }
                    }
                }

            }
        }

        // Acks every entry of the batch in one call, including ones skipped as duplicates or ones
        // that failed to parse.
        ackDelOffMessages(pt.msgs);
    }

    /**
     * Applies a contact-match notify: saves the matched accounts, removes a deleted user from
     * contacts, user data and last-seen, and pins sessions for newly matched contacts. It returns
     * early with no user, a null notify, or a msgSrvTime already in receivedContactNtfMsgIds. Two
     * different notifies that share a server time are therefore treated as one.
     */
    private static void processContactNtf(ContactNtf pb, long msgSrvTime) {
        CurrentUser currentUser = LoginedUserManager.getCurrentUser();
        if (currentUser == null) {
            return;
        } else if (pb == null) {
            return;
        } else if (receivedContactNtfMsgIds.contains(Long.valueOf(msgSrvTime))) {
            return;
        } else {
            // Recorded before any other work, so this server time counts as seen even if a later
            // step throws.
            receivedContactNtfMsgIds.add(Long.valueOf(msgSrvTime));
            UserDataManager.saveBabaAccounts(pb.matchUser, null);
            List ids;
            if (pb.deleteUser != null) {
                // deleteUser is a single uid, wrapped in a list for the bulk helpers.
                ids = new ArrayList();
                ids.add(pb.deleteUser);
                ContactsHelper.deleteContacts(ids);
                UserDataManager.deleteUsers(ids);
                LastSeenUtil.removeAllUserActive(ids);
                LastSeenFacade.saveLastSeenList(ids);
            }

            AZusLog.d("ServerMessageNotifyImpl", "~ ServerNotify " + JSONUtils.toJson(pb));
            if (pb.matchUser != null) {
                Iterator iterator;
                BabaAccountPB account;
                if (pb.matchUser.size() > 0) {
                    // A new-registered-friend notify pins every qualifying match; otherwise only
                    // matches with no existing session (type 0, id as the uid string) are pinned.
                    // A match qualifies when it is not the current user, is not blocked, and has
                    // matched contacts.
                    if(pb.newRegFriend != null && pb.newRegFriend.booleanValue()) {
                        int count = 0;
                        long lastUid = 0L;
                        iterator = pb.matchUser.iterator();

                        // The outer while(true) runs once: the inner loop counts and pins, then
                        // break ends it. Example: matches uid 5, 7 (blocked) and 9 with current
                        // user 1 give count 2 and lastUid 9, so the session counter rises by 2 and
                        // one alert is raised for uid 9.
                        while(true) {
                            while(iterator.hasNext()) {
                                account = (BabaAccountPB)iterator.next();
                                if (account.uid != currentUser.getUserId() && !BlockListHelper.isBlocked(account.uid.longValue()) && MatchContactFacade.hasMatchedContacts(account.uid.longValue())) {
                                    ++count;
                                    lastUid = account.uid;
                                    SessionHelper.setSessionTop(account.uid.longValue(), msgSrvTime);
                                }
                            }

                            UserPrefs.addSessionCounter(count);
                            // lastUid stays 0 when nothing qualified, so no alert is raised.
                            if (lastUid != 0L) {
                                MessageAlertNotifier.notifyChatMessageById(lastUid, false, msgSrvTime, 0);
                            }
                            break;
                        }
                    } else {
                        int count = 0;
                        long lastUid = 0L;
                        Iterator matchIterator = pb.matchUser.iterator();

                        while(true) {
                            while(matchIterator.hasNext()) {
                                BabaAccountPB acc = (BabaAccountPB)matchIterator.next();
                                if (acc.uid != currentUser.getUserId() && !BlockListHelper.isBlocked(acc.uid.longValue()) && MatchContactFacade.hasMatchedContacts(acc.uid.longValue()) && SessionHelper.getSession(0, "" + acc.uid) == null) {
                                    ++count;
                                    lastUid = acc.uid;
                                    SessionHelper.setSessionTop(acc.uid.longValue(), msgSrvTime);
                                }
                            }

                            UserPrefs.addSessionCounter(count);
                            if (lastUid != 0L) {
                                MessageAlertNotifier.notifyChatMessageById(lastUid, false, msgSrvTime, 0);
                            }
                            break;
                        }
                    }
                }

                // Sent whenever matchUser is non-null, even for an empty list.
                LocalBroadcastHelper.sendLocalBroadcast(new Intent("action_resetrefreshtime"));
            }
        }
    }

    /**
     * Handles friend request, accept and delete notifies according to the payload type; other
     * types are ignored. A parse failure throws IOException out to the caller's catch.
     */
    private static void processFriendWithoutContactNtf(FriendWithoutContactNtf pb, long msgSrvTime) throws IOException {
        CurrentUser currentUser = LoginedUserManager.getCurrentUser();
        if (currentUser == null) {
            return;
        } else if (pb == null) {
            return;
        } else if (FriendWithoutContactMsgType.FriendWithoutContactMsgType_FriendRequest.getValue() == pb.type.intValue()) {
            FriendRequestMsgPB friendRequestMsgPB = (FriendRequestMsgPB)WireUtils.parseMessage(pb.data.toByteArray(), FriendRequestMsgPB.class);
            boolean add_friend = false;
            List addFriendIds = new ArrayList();
            // setting_add_friend_ids holds a JSON array of requester uids already counted, and
            // setting_add_friend_num counts distinct requesters. Example: stored [3,8] and a
            // request from 5 raise the count by 1 and store [3,8,5]. A later request from 8
            // changes nothing and raises no alert.
            String add_friend_list = UserPrefs.getStringPref("setting_add_friend_ids", (String)null);
            if(!TextUtils.isEmpty(add_friend_list)) {
                Type type = (new TypeToken<List<Long>>() {
                }).getType();
                Gson gson = new Gson();
                addFriendIds = (List)gson.fromJson(add_friend_list, type);
                if(!addFriendIds.contains(friendRequestMsgPB.requestUid)) {
                    add_friend = true;
                }
            } else {
                add_friend = true;
            }
            if(add_friend) {
                UserPrefs.putIntPref("setting_add_friend_num", UserPrefs.getIntPref("setting_add_friend_num", 0)+1);
                addFriendIds.add(friendRequestMsgPB.requestUid);
                Gson gson = new Gson();
                add_friend_list = gson.toJson(addFriendIds, (new TypeToken<List<Long>>() {
                }).getType());
                UserPrefs.putStringPref("setting_add_friend_ids", add_friend_list);
            }
            UserDataManager.getUser(friendRequestMsgPB.requestUid.longValue());
            // The friendship notify is saved for every request, repeated or not; only the counter
            // and the alert depend on add_friend.
            FriendShipNotifyModel friendShipNotifyModel = FriendShipNotifyModel.getFriendShipNotifyModel(pb, friendRequestMsgPB);
            if(friendShipNotifyModel != null) {
                FriendFacade.saveFriendShipNotify(friendShipNotifyModel);
            }
            if(add_friend) {
                MessageAlertNotifier.notifyFriendRequest(friendRequestMsgPB.requestUid.longValue(), false, msgSrvTime);
            }
        } else if (FriendWithoutContactMsgType.FriendWithoutContactMsgType_FriendAccept.getValue() == pb.type.intValue()) {
            FriendAcceptMsgPB acceptMsgPB = (FriendAcceptMsgPB)WireUtils.parseMessage(pb.data.toByteArray(), FriendAcceptMsgPB.class);
            long requestId = acceptMsgPB.requestUid.longValue();
            UserModel friend = UserDataManager.getUser(requestId);
            boolean update = false;
            // The notify's nickname and avatar only fill fields that are empty on the stored user,
            // and the avatar also gets a thumbnail URL. The user is saved only if something
            // changed.
            if(friend != null) {
                if(TextUtils.isEmpty(friend.getNickName()) && !TextUtils.isEmpty(pb.fromnickname)) {
                    friend.setNickName(pb.fromnickname);
                    update = true;
                }
                if(TextUtils.isEmpty(friend.getAvatarUrl()) && !TextUtils.isEmpty(pb.fromavatar)) {
                    friend.setAvatarUrl(pb.fromavatar);
                    friend.setAvatarPrevUrl(ImageUrlUtils.toThumbnail200(pb.fromavatar));
                    update = true;
                }
                if(update) {
                    UserDataManager.saveUser(friend);
                }
            }

            // The accepted requester is stored as a friend with only its uid set, and its session
            // is set hidden at the server time. A chat alert is then raised with last argument 2;
            // the contact path passes 0.
            FriendModel friendModel = new FriendModel();
            friendModel.setUserId(requestId);
            FriendFacade.saveFriend(friendModel);
            SessionHelper.setSessionHidden(requestId, msgSrvTime);
            MessageAlertNotifier.notifyChatMessageById(requestId, false, msgSrvTime, 2);
        } else if (FriendWithoutContactMsgType.FriendWithoutContactMsgType_FriendDelete.getValue() == pb.type.intValue()) {
            FriendDeleteMsgPB deleteMsgPB = (FriendDeleteMsgPB)WireUtils.parseMessage(pb.data.toByteArray(), FriendDeleteMsgPB.class);
            long requestId = deleteMsgPB.requestUid.longValue();
            // A delete removes both the friend record and any stored friendship notify for that
            // uid.
            FriendFacade.deleteFriend(requestId);
            FriendFacade.deleteFriendShipNotify(requestId);
        }

    }

    /**
     * Stores a social-group event as a SocialGroupActionModel and notifies listeners, for four
     * event types; any other type returns. Each branch applies its own side effects, then sets
     * nextSomaActRowId to an existing row id (same group and type, or same group and applicant) so
     * the new record reuses that row. -1, including after any error, means a fresh row id is
     * allocated.
     */
    private static void processSocialGroupActionNtf(SocialGroupEvntNtf pb, long msgid, long msgSrvTime) {
        long gid = pb.group.gid;
        long nextSomaActRowId = -1L;
        long act_uid = -1L;
        if(ESocialGroupEvntNtfType.ESocialGroupEvntNtfType_AuditCreateGroupApply == pb.type) {
            try {
                AuditCreateGroupApplyMsgPB applyMsgPB = (AuditCreateGroupApplyMsgPB)WireUtils.parseMessage(pb.data.toByteArray(), AuditCreateGroupApplyMsgPB.class);
                SocialGroupCommitModel commitModel = GroupNearbyUtils.loadAppliedModel();
                // Only the locally saved pending application for this same group is updated: a
                // reject sets mode 2 and an approval sets mode 3.
                if(commitModel != null && commitModel.groupId == gid) {
                    if(applyMsgPB.reject.booleanValue()) {
                        commitModel.mode = 2;
                    } else {
                        commitModel.mode = 3;
                    }
                    GroupNearbyUtils.saveAppliedModel(commitModel);
                }
                if(!applyMsgPB.reject) {
                    GroupFacade.saveGroupInfo(pb.group);
                    GroupFacade.quitGroup(gid);
                    AccountRequestManager.getInstance().addGroupToFavorite(pb.group.gid.longValue());
                }
                nextSomaActRowId = DaoManager.getInstance().getSocialGroupActionCache().getActionIdByType(gid, pb.type.getValue());
            } catch (Throwable e) {
                AZusLog.e("ServerMessageNotifyImpl", e);
            }
        } else if(ESocialGroupEvntNtfType.ESocialGroupEvntNtfType_ApplyJoinGroup == pb.type) {
            try {
                act_uid = ((ApplyJoinGroupMsgPB)WireUtils.parseMessage(pb.data.toByteArray(), ApplyJoinGroupMsgPB.class)).applicant.uid.longValue();
                // An applicant uid of 0 or less, or the user's own application, is ignored and
                // nothing is stored.
                if(act_uid <= 0L || act_uid == LoginedUserManager.getCurrentUser().getUserId()) {
                    return;
                }
                nextSomaActRowId = DaoManager.getInstance().getSocialGroupActionCache().getLastActionId(gid, act_uid);
            } catch (Throwable e) {
                nextSomaActRowId = -1L;
            }
        } else if(ESocialGroupEvntNtfType.ESocialGroupEvntNtfType_AuditJoinGroupApply == pb.type) {
            try {
                AuditJoinGroupApplyMsgPB auditJoinGroupApplyMsgPB = (AuditJoinGroupApplyMsgPB)WireUtils.parseMessage(pb.data.toByteArray(), AuditJoinGroupApplyMsgPB.class);
                act_uid = auditJoinGroupApplyMsgPB.applicant.uid.longValue();
                // When someone else's application was audited, an existing action still at
                // myoperate 0 gets 2 for reject or 1 for accept. The method then returns without
                // storing a new action.
                if(act_uid != LoginedUserManager.getCurrentUser().getUserId()) {
                    SocialGroupActionModel grpActionModel = DaoManager.getInstance().getSocialGroupActionCache().findAction(gid, act_uid);
                    if(grpActionModel != null && grpActionModel.getMyoperate() == 0) {
                        grpActionModel.setMyoperate(auditJoinGroupApplyMsgPB.reject.booleanValue()?2:1);
                        DaoManager.getInstance().getSocialGroupActionCache().saveAction(grpActionModel);
                    }
                    return;
                }
                if(!auditJoinGroupApplyMsgPB.reject) {
                    GroupFacade.saveGroupInfo(pb.group);
                    GroupFacade.quitGroup(gid);
                }
                nextSomaActRowId = DaoManager.getInstance().getSocialGroupActionCache().getLastActionId(gid, act_uid);
            } catch (Throwable e) {
                nextSomaActRowId = -1L;
            }
        } else if(ESocialGroupEvntNtfType.ESocialGroupEvntNtfType_SocialGroupInfoChange == pb.type) {
            try {
                AuditEditGroupApplyMsgPB editGroupApplyMsgPB = (AuditEditGroupApplyMsgPB)WireUtils.parseMessage(pb.data.toByteArray(), AuditEditGroupApplyMsgPB.class);
                // Group info is saved only for an accepted edit; the action is recorded either
                // way.
                if(!editGroupApplyMsgPB.reject) {
                    GroupFacade.saveGroup(GroupFacade.toGroupModel(pb.group));
                }
                nextSomaActRowId = DaoManager.getInstance().getSocialGroupActionCache().getActionIdByType(gid, pb.type.getValue());
            } catch (Throwable e) {
                nextSomaActRowId = -1L;
            }
        } else {
            return;
        }

        // msgid is the repeat key: if an action is already stored for it, nothing below runs,
        // including the group event notification.
        if(DaoManager.getInstance().getSocialGroupActionCache().getAction(msgid) == null) {
            SocialGroupActionModel actionModel = new SocialGroupActionModel();
            if(nextSomaActRowId > 0L) {
                actionModel.setRowid(nextSomaActRowId);
            } else {
                actionModel.setRowid(SessionManager.getInstance().allocateRowId());
            }

            actionModel.setSrvTime(msgSrvTime);
            actionModel.setType(pb.type.getValue());
            actionModel.setActblob(pb.data.toByteArray());
            actionModel.setGrpblob(pb.group.toByteArray());
            actionModel.setGid(gid);
            // uid is set only for the two join-application types, the only branches that assign
            // act_uid.
            if(act_uid > 0L) {
                actionModel.setUid(act_uid);
            }

            actionModel.setMsgid(msgid);
            DaoManager.getInstance().getSocialGroupActionCache().saveAction(actionModel);
            // The whole event bytes are handed to SessionMessageUtil with the server time before
            // GroupNearbyUtils is notified.
            SessionMessageUtil.updateMessageBlob(msgSrvTime, 1, pb.toByteArray());
            GroupNearbyUtils.notifyGroupEvent(pb.group, pb.type, pb.data, false, msgSrvTime);
        }
    }

    /**
     * Bumps the anonymous investigation unread count, where -1 means no count is stored yet: no
     * count becomes 1, and 4 becomes 5. Then it broadcasts action_newanonymousinvestigation with
     * extra_code 600 and posts a comment notification at the server time.
     */
    private static void processInvestigationNtf(AnonymousInvestigationNtfPB pb, long msgid, long msgSrvTime) {
        int count = UserPrefs.getAnonymousInvestigationUnreadCnt(-1);
        if(count == -1) {
            UserPrefs.setAnonymousInvestigationUnreadCnt(1);
        } else {
            UserPrefs.setAnonymousInvestigationUnreadCnt(count+1);
        }
        Intent intent = new Intent("action_newanonymousinvestigation");
        LocalBroadcastHelper.sendBroadcastWithExtra(intent,"extra_code", 600);
        AnonymousInvestigationManager.sendCommentNotification(false, msgSrvTime);

    }

    private static void processP2pMsgCancel(CancelMsgNotify cmn ){
        // Passes the canceller uid, the original sender uid and the cancelled message id to the
        // message service.
        ServiceLocator.getMessageService().cancelMessage(cmn.cancel_uid.longValue(), cmn.sent_uid.longValue(), cmn.sent_msgid.longValue());
    }

    /**
     *   ack机制使用   SocketRpcClient
     */
    private static void ackDelOffMessages(List<MessageNtfPB> msgNtfs) {
        // With no logged-in user nothing is sent. Otherwise each envelope is reduced to msgid,
        // msgsrvtime, partuid, sessiontype and sessionid, without the payload, and all of them go
        // in one request whose response is ignored by the empty callback.
        CurrentUser user = LoginedUserManager.getCurrentUser();
        if(user == null) {
            return;
        }
        AckDelOffMessageListRequest.Builder ack_builder = new AckDelOffMessageListRequest.Builder();
        ack_builder.uid = user.getUserId();
        ArrayList msg = new ArrayList();
        Iterator it = msgNtfs.iterator();

        while(it.hasNext()) {
            MessageNtfPB pb = (MessageNtfPB)it.next();
            MessageNtfPB.Builder minfo_builder = new MessageNtfPB.Builder();
            minfo_builder.msgid = pb.msgid;
            minfo_builder.msgsrvtime = pb.msgsrvtime;
            minfo_builder.partuid = pb.partuid;
            minfo_builder.sessiontype = pb.sessiontype;
            minfo_builder.sessionid = pb.sessionid;
            msg.add(minfo_builder.build());
        }

        ack_builder.msg(msg);
        SocketRpcClient.callMethod("imsync.AckBatchDel", ack_builder.build().toByteArray(), 10, new EmptyAsyncCallback() {
        }, true, false);
    }

    /**
     * Posted to the work handler like every other use of the set, so the clear never interleaves
     * with processContactNtf; afterwards any server time is accepted again.
     */
    public static void clearReceivedContactNtfMsgIdCache() {
        CocoServerNotifyImplBase.getWorkHandler().post(new Runnable() {
            public void run() {
                receivedContactNtfMsgIds.clear();
            }
        });
    }

    /**
     * Only recommended-official extended messages are handled: each profile becomes a
     * PublicAccountModel, and the list is saved in one call. Empty or missing profiles save
     * nothing.
     */
    private static void processSystemExtendMsgNtf(SystemMsgExtendNtf pb) {
        if(pb != null && pb.data != null) {
            if(pb.type.intValue() == ESysSubItemType.ESysSubItemType_Recommend_Official.getValue()) {
                try {
                    RecommendedOfficialPB recommended = (RecommendedOfficialPB)WireUtils.parseMessage(pb.data.toByteArray(), RecommendedOfficialPB.class);
                    if(recommended != null && recommended.profiles != null && !recommended.profiles.isEmpty()) {
                        AZusLog.d("ServerMessageNotifyImpl", "pb.profiles.size() == " + recommended.profiles.size());
                        ArrayList incomingTime = new ArrayList();
                        Iterator iterator = recommended.profiles.iterator();

                        while(iterator.hasNext()) {
                            OfficialProfilePB profile = (OfficialProfilePB)iterator.next();
                            incomingTime.add(PublicAccountModel.getModelFromPB(profile));
                        }

                        RecommendManager.saveRecommendList(incomingTime);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }
    }

    private static void processAccountChangeNtf(UserAccountChngNtf pb) {
        // targetUid is handed to UserSyncManager.addUsers.
        UserSyncManager.addUsers(pb.targetUid);
    }
}
