/*
 * Handles one-to-one chat: it builds, stores and sends outgoing messages, stores incoming ones,
 * sends receipt acks and status reports over the socket service, sends call items as raw SendP2P
 * RPCs, and recalls sent messages. Stored messages live in the P2P message cache and are found by
 * a user id plus a message time. After a store, the session is usually refreshed through
 * SessionMessageUtil. Acks always go out as parallel lists, where index i of every list describes
 * message i. Many public methods first need a logged-in user and return silently without one. The
 * lower half maps the older registry's API and the base class's hooks onto the methods above, so
 * both paths run the same code.
 */
package com.braranor.cocovoice.bizlogicservice.impl;

import android.text.TextUtils;
import android.widget.Toast;

import com.obrilia.android.core.ApplicationHelper;
import com.obrilia.android.util.AZusLog;
import com.braranor.baba.BabaApplication;
import com.braranor.baba.R;
import com.braranor.baba.SessionManager;
import com.braranor.cocovoice.activity.cache.ContactsHelper;
import com.braranor.cocovoice.activity.cache.PublicAccountHelper;
import com.braranor.cocovoice.activity.cache.UserDataManager;
import com.braranor.cocovoice.activity.cache.UserPrefs;
import com.braranor.cocovoice.activity.chat.ChatUsageCounter;
import com.braranor.cocovoice.activity.ad.launch.LaunchAdsManager;
import com.braranor.cocovoice.activity.chat.voip.VoipManager;
import com.braranor.cocovoice.activity.gold.GoldUrls;
import com.braranor.cocovoice.bizlogicservice.P2PChatMessageService;
import com.braranor.cocovoice.bizlogicservice.RtcMessageService;
import com.braranor.cocovoice.bizlogicservice.ServiceLocator;
import com.braranor.cocovoice.bizlogicservice.avatar.SecondaryChatUpload;
import com.braranor.cocovoice.bizlogicservice.impl.socket.ChatAckCallback;
import com.braranor.cocovoice.bizlogicservice.impl.socket.ChatMessageUtil;
import com.braranor.cocovoice.bizlogicservice.impl.socket.EmptyAsyncCallback;
import com.braranor.cocovoice.bizlogicservice.impl.socket.OfflineAckCallback;
import com.braranor.cocovoice.bizlogicservice.impl.socket.P2PAckMessageCallback;
import com.braranor.cocovoice.bizlogicservice.impl.socket.P2PBatchAckMessageCallback;
import com.braranor.cocovoice.bizlogicservice.impl.socket.P2PChatSocketService;
import com.braranor.cocovoice.bizlogicservice.impl.socket.SendMessageCallback;
import com.braranor.cocovoice.bizlogicservice.impl.socket.SessionMessageUtil;
import com.braranor.cocovoice.bizlogicservice.impl.socket.SessionUtil;
import com.braranor.cocovoice.bizlogicservice.impl.socket.SocketP2PChatMessageService;
import com.braranor.cocovoice.bizlogicservice.impl.socket.SocketRpcClient;
import com.braranor.cocovoice.dao.ChatMessageDao;
import com.braranor.cocovoice.dao.ChatMessageDao2;
import com.braranor.cocovoice.dao.DaoManager;
import com.braranor.cocovoice.dao.LoginedUserManager;
import com.braranor.cocovoice.dao.model.CurrentUser;
import com.braranor.cocovoice.dao.model.RtcChatMessage;
import com.braranor.cocovoice.dao.model.UserModel;
import com.braranor.cocovoice.dao.model.blobs.ChatFirstP2PBlob;
import com.braranor.cocovoice.dao.model.blobs.RevertBlob;
import com.braranor.cocovoice.dao.model.chatmessage.ChatFirstP2PSysMessage;
import com.braranor.cocovoice.dao.model.chatmessage.ChatMessageModel;
import com.braranor.cocovoice.dao.model.chatmessage.InputStatusChatMessage;
import com.braranor.cocovoice.dao.model.chatmessage.RevertChatMessage;
import com.braranor.cocovoice.dao.model.chatmessage.SpeakingInputStatusChagMessage;
import com.braranor.cocovoice.dao.model.chatmessage.TextChatMessage;
import com.braranor.cocovoice.transfer.FileTransferTask;
import com.braranor.cocovoice.proto.WireUtils;
import com.braranor.cocovoice.utils.AppUtils;
import com.braranor.cocovoice.utils.ImageUrlUtils;
import com.braranor.cocovoice.utils.MessageAlertNotifier;
import com.selvevik.errorcode.proto.ECocoErrorcode;
import com.selvevik.javaserver.imchatserver.proto.CancelSentP2PResponse;
import com.selvevik.javaserver.imchatserver.proto.EChatSubItemType;
import com.selvevik.javaserver.imchatserver.proto.IMAgoraChatRTCItemPB;
import com.selvevik.javaserver.imchatserver.proto.IMChatRTCItemPB;
import com.selvevik.javaserver.imchatserver.proto.SendP2PMessageRequest;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okio.ByteString;

/**
 * 1-to-1 person
 *
 */
public class P2PChatMessageServiceImpl extends BaseChatMessageService implements RtcMessageService, P2PChatMessageService {


    /**
     * Writes a local text message to the current user, with sender and session 10000. Its text is
     * built from several string resources plus the invitation-code URL. The message is saved to
     * the P2P cache and pushed into its session, then the preference flag is set to true. No
     * socket send is made here.
     */
    @Override
    public void cancelAll() {
        CurrentUser currentUser = LoginedUserManager.getCurrentUser();
        if (null == currentUser) {
            return;
        }
        TextChatMessage msg = new TextChatMessage();
        msg.setTouid(currentUser.getUserId());

        String strTmp =  AppUtils.getString(R.string.baba_welcome_somateam) + "\n\n" + AppUtils.getString(R.string.baba_gold_invite_entercode) + ", " +
                AppUtils.getString(R.string.baba_gold_invite_gainpower) + "\n" + GoldUrls.getEnterInvitationCodeUrl();

        msg.setContent(strTmp);
        msg.setSessionid(String.valueOf(10000));
        msg.setFromuid(10000);
        msg.setFromP2PTable();
        msg.setMsgtime(SessionManager.getInstance().getServerTime());
        msg.setRowid(generateRowId());
        msg.setDisplaytime(SessionManager.getInstance().getServerTime());
        msg.encodeBlob();
        DaoManager.getInstance().getP2pMessageCache().saveChatMessage(msg);
        SessionMessageUtil.sendRtcMessage(msg);
        UserPrefs.setHasSomaWelcome(true);
    }

    /**
     * Prepares an outgoing RTC message for toUid: it sets status 2, the target and the session id,
     * encodes the blob, and runs the base class's initMessage. Then saveAndSendMessage stores it
     * and refreshes its session. Returns the same instance, or null with nothing changed when no
     * user is logged in.
     */
    @Override
    public ChatMessageModel buildChatMessage(RtcChatMessage chatMsg, long toUid) {
        CurrentUser currentUser = LoginedUserManager.getCurrentUser();
        if (null == currentUser) {
            return null;
        }
        chatMsg.setStatus(2);
        chatMsg.setTouid(toUid);
        chatMsg.setSessionid(String.valueOf(toUid));
        chatMsg.encodeBlob();
        initMessage(chatMsg);
        saveAndSendMessage(chatMsg);
        return chatMsg;
    }

    /**
     * Fills in only the fields that are still unset: row id, message time and session id. The
     * sender and the display time are always overwritten with the current user and the server
     * time. The message is stored through the P2P message DAO when one exists, but the session
     * update runs either way.
     */
    private void saveAndSendMessage(ChatMessageModel msg) {
        CurrentUser currentUser = LoginedUserManager.getCurrentUser();
        if (null == currentUser) {
            return;
        }
        long toUid = msg.getTouid();
        if (msg.getRowid() == 0) {
            msg.setRowid(generateRowId());
        }

        if (msg.getMsgtime() == 0) {
            msg.setMsgtime(SessionManager.getInstance().getServerTime());
        }
        msg.setFromuid(currentUser.getUserId());
        msg.setDisplaytime(SessionManager.getInstance().getServerTime());
        // The only caller here, buildChatMessage, already sets the session id, so this fallback
        // goes unused on that path; it would turn toUid 42 into "42".
        if (TextUtils.isEmpty(msg.getSessionid())) {
            msg.setSessionid(String.valueOf(toUid));
        }
        ChatMessageDao chatMessageDao = DaoManager.getInstance().getP2pMessageDao();
        if (null != chatMessageDao) {
            chatMessageDao.save(msg);
        }
        SessionMessageUtil.sendRtcMessage(msg);
    }

    /**
     * Same preparation as buildChatMessage, but without the status change. The message goes to the
     * base class's dispatchMessage with true instead of being saved directly here.
     */
    @Override
    public void saveRtcMessage(RtcChatMessage chatMsg, long toUid) {
        CurrentUser currentUser =  LoginedUserManager.getCurrentUser();
        if(null ==  currentUser){
            return;
        }

        chatMsg.setTouid(toUid);
        chatMsg.setSessionid(String.valueOf(toUid));
        chatMsg.encodeBlob();
        initMessage(chatMsg);
        dispatchMessage(chatMsg, true);
    }

    /**
     * Sends an input-status message to toUid over the socket with no callback. Nothing is stored,
     * and a send exception is only printed, so callers never see a failure.
     */
    @Override
    public void deleteMessage2(long toUid) {
        CurrentUser currentUser =  LoginedUserManager.getCurrentUser();
        if(null ==  currentUser){
            return;
        }
        InputStatusChatMessage input = new InputStatusChatMessage();
        input.setTouid(toUid);
        input.setSessionid(String.valueOf(toUid));
        input.setMsgtime(SessionManager.getInstance().getServerTime());

        try {
            P2PChatSocketService.sendP2PMessage(input, null);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Same as deleteMessage2, but it sends the speaking variant of the input-status message.
     */
    @Override
    public void markMessageRead(long toUid){
        CurrentUser currentUser =  LoginedUserManager.getCurrentUser();
        if(null ==  currentUser){
            return;
        }
        SpeakingInputStatusChagMessage input = new SpeakingInputStatusChagMessage();
        input.setTouid(toUid);
        input.setSessionid(String.valueOf(toUid));
        input.setMsgtime(SessionManager.getInstance().getServerTime());

        try {
            P2PChatSocketService.sendP2PMessage(input, null);
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Acks one received message. Each value goes into its own one-element list because the socket
     * API takes parallel lists. The ChatAckCallback keeps the same five values, so the ack can be
     * rebuilt later, as addListener does.
     */
    @Override
    public void updateMessageFlags(long fromUid, long msgTime, long srvTime, boolean isRead, boolean isNeedAck) {
        CurrentUser cu = LoginedUserManager.getCurrentUser();
        if (null == cu) {
            return;
        }
        List<Long> fromUids = new ArrayList<Long>();
        List<Long> msgTimes = new ArrayList<Long>();
        List<Long> srvTimes = new ArrayList<Long>();
        List<Boolean> ackReads = new ArrayList<Boolean>();
        List<Boolean> ackNeeds = new ArrayList<Boolean>();

        fromUids.add(fromUid);
        msgTimes.add(msgTime);
        srvTimes.add(srvTime);
        ackReads.add(isRead);
        ackNeeds.add(isNeedAck);

        ChatAckCallback listener = new ChatAckCallback(fromUid, msgTime, srvTime, isRead, isNeedAck);
        P2PChatSocketService.ackReceivedsP2POffMessage(fromUids, msgTimes, srvTimes, ackReads, ackNeeds, listener);
    }

    /**
     * Resends the ack held in a ChatAckCallback by rebuilding the five one-element lists from its
     * getters, and the same callback listens again. Unlike updateMessageFlags, it makes no login
     * check.
     */
    @Override
    public void addListener(ChatAckCallback listener) {

        if (null == listener) {
            return;
        }
        List<Long> fromUids = new ArrayList<Long>();
        List<Long> msgTimes = new ArrayList<Long>();
        List<Long> srvTimes = new ArrayList<Long>();
        List<Boolean> ackReads = new ArrayList<Boolean>();
        List<Boolean> ackNeeds = new ArrayList<Boolean>();

        fromUids.add(listener.getFromId());
        msgTimes.add(listener.getMsgTime());
        srvTimes.add(listener.getMsgSrvTime());
        ackReads.add(listener.isAckRead());
        ackNeeds.add(listener.isNeedsAck());

        P2PChatSocketService.ackReceivedsP2POffMessage(fromUids, msgTimes, srvTimes, ackReads, ackNeeds, listener);
    }

    /**
     * Acks a batch held by an OfflineAckCallback. Only messages whose canAckRead is true enter the
     * lists, and each gets the callback's single mark-read flag. The need-ack list is taken as it
     * is from getReadFlags(). A null or empty message list sends nothing.
     */
    @Override
    public void setSocketCallback(OfflineAckCallback listener) {
        if(null ==  listener){
            return;
        }
        CurrentUser cu =  LoginedUserManager.getCurrentUser();
        if(null ==  cu){
            return;
        }
        List<ChatMessageModel> msgs = listener.getMessages();
        boolean isMarkRead = listener.isMarkRead();
        if (null != msgs && msgs.size() > 0) {
            List<Long> fromUids = new ArrayList<Long>();
            List<Long> msgTimes = new ArrayList<Long>();
            List<Long> srvTimes = new ArrayList<Long>();
            List<Boolean> ackReads = new ArrayList<Boolean>();
            for (ChatMessageModel msg : msgs) {
                if (msg.canAckRead()) {
                    fromUids.add(msg.fromuid);
                    msgTimes.add(msg.msgtime);
                    srvTimes.add(msg.srvtime);
                    ackReads.add(isMarkRead);
                }
            }
            P2PChatSocketService.ackReceivedsP2POffMessage(fromUids, msgTimes, srvTimes, ackReads, listener
                    .getReadFlags(), listener);
        }
    }

    /**
     * Acks every stored message of the session with toUid as read and needing an ack, in batches.
     * Future-type messages are skipped entirely. Every other message joins changedMsgs for the
     * callback, but only those passing canAckRead enter the ack lists, so a batch can carry fewer
     * acks than messages.
     */
    @Override
    public void markMessageSent(long toUid) {
        CurrentUser currentUser = LoginedUserManager.getCurrentUser();
        if (null == currentUser) {
            return;
        }

        ChatMessageDao2 chatMessageDao = DaoManager.getInstance().getP2pMessageDao();
        if (null == chatMessageDao) {
            return;
        }


        List<ChatMessageModel> chatMsgArray = chatMessageDao.getChatMessages(String.valueOf(toUid), currentUser.getUserId());
        if (null != chatMsgArray && chatMsgArray.size() > 0) {
            List<ChatMessageModel> changedMsgs = new ArrayList<ChatMessageModel>();

            List<Long> fromUids = new ArrayList<Long>();
            List<Long> msgTimes = new ArrayList<Long>();
            List<Long> srvTimes = new ArrayList<Long>();
            List<Boolean> ackReads = new ArrayList<Boolean>();
            List<Boolean> ackNeeds = new ArrayList<Boolean>();
            for (ChatMessageModel chatMsg : chatMsgArray) {

                if (chatMsg.getMsgtype() == ChatMessageModel.kChatMsgType_Future) {
                    continue;
                }
                changedMsgs.add(chatMsg);
                if (chatMsg.canAckRead()) {
                    fromUids.add(chatMsg.fromuid);
                    msgTimes.add(chatMsg.msgtime);
                    srvTimes.add(chatMsg.srvtime);
                    ackReads.add(true);
                    ackNeeds.add(true);
                }
                // The flush fires once a batch goes past 100, at its 101st message. For 250
                // eligible messages this sends 101, then 101, then the last 48 below. New lists
                // are allocated rather than cleared, so the lists just passed stay untouched.
                if (changedMsgs.size() > 100) {
                    P2PChatSocketService.ackReceivedsP2POffMessage(fromUids, msgTimes, srvTimes, ackReads, ackNeeds,
                            new OfflineAckCallback(changedMsgs, true, ackNeeds));
                    changedMsgs = new ArrayList<ChatMessageModel>();
                    fromUids = new ArrayList<Long>();
                    msgTimes = new ArrayList<Long>();
                    srvTimes = new ArrayList<Long>();
                    ackReads = new ArrayList<Boolean>();
                    ackNeeds = new ArrayList<Boolean>();
                }
            }
            // Sends whatever is left. It is skipped when the last flush left nothing, for example
            // with exactly 101 messages.
            if (changedMsgs.size() > 0) {
                P2PChatSocketService.ackReceivedsP2POffMessage(fromUids, msgTimes, srvTimes, ackReads, ackNeeds,
                        new OfflineAckCallback(changedMsgs, true, ackNeeds));
            }
        }
    }

    /**
     * Sets status 4 on every stored message of the session with toUid, then writes them all back
     * in one updateChatMessages call. No server request is made.
     */
    @Override
    public void markMessageFailed(long toUid) {
        CurrentUser currentUser = LoginedUserManager.getCurrentUser();
        if (null == currentUser) {
            return;
        }
        ChatMessageDao2 chatMessageDao = DaoManager.getInstance().getP2pMessageCache();
        if (null == chatMessageDao) {
            return;
        }
        List<ChatMessageModel> chatMsgArray = chatMessageDao.getChatMessages(String.valueOf(toUid), currentUser.getUserId());
        if (null != chatMsgArray && chatMsgArray.size() > 0) {
            for (ChatMessageModel chatMsg : chatMsgArray) {
                chatMsg.setStatus(4);
            }
        }
        chatMessageDao.updateChatMessages(chatMsgArray);
    }


    /**
     * The base class reads and writes this service's messages through the P2P message cache.
     */
    @Override
    protected ChatMessageDao getMessageDao() {
        return DaoManager.getInstance().getP2pMessageCache();
    }


    /**
     * Only marks the message as coming from the P2P table; the typed subclass sets its from-type
     * after this call.
     */
    @Override
    protected void saveMessage(ChatMessageModel msg) {
        wrapChatMessageModel(msg);
    }

    @Override
    protected FileTransferTask getUploader(ChatMessageModel msg) {
        return new SecondaryChatUpload(ApplicationHelper.getContext(), msg);
    }


    /**
     * RTC messages are registered with the resend queue before the socket send; other messages are
     * not. SendMessageCallback gets false. A send exception is printed and swallowed, so the
     * caller never sees it.
     */
    @Override
    protected void sendToServer(ChatMessageModel msg) {
        try {
            if(msg instanceof RtcChatMessage){
                ServiceLocator.getResendQueue().onRtcMessageSending(msg);
            }
            P2PChatSocketService.sendP2PMessage(msg,
                    new SendMessageCallback(msg, false));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Stores a received message and returns its row id, or -1 for an already stored duplicate.
     * First it refreshes sender data. For a public account, this happens only when a name or an
     * image is given. For a user, a given name or image updates the profile, with the image
     * reduced to a 200 thumbnail. When neither is given, the sender is removed from contacts and
     * only the vip flag is updated.
     */
    @Override
    public long saveChatMessage(boolean isAck, ChatMessageModel chatMsg, String userName, String imgUrl,
            boolean isSpeaking, boolean createSession, boolean mute, Boolean vip) {
        AZusLog.d("ChatMessageService", "saveReceivedMessage p2p message");
        // RTC messages bypass this duplicate check. A duplicate is still acked when isAck is set,
        // but it is not saved, notified or counted.
        if (!(chatMsg instanceof RtcChatMessage) && ChatMessageUtil.isStored(chatMsg)) {
            if (isAck) {
                this.updateMessageFlags(chatMsg.getFromuid(), chatMsg.getMsgtime(), chatMsg.getSrvtime(), false, true);
            }
            return -1;
        }
        if (!chatMsg.isPublicAccountMsg()) {
            if (!TextUtils.isEmpty(userName) || !TextUtils.isEmpty(imgUrl)) {
                UserModel u = new UserModel();
                u.setUserId(chatMsg.getFromuid());
                u.setNickName(userName);
                if (vip != null) {
                    u.setVip(vip);
                }
                if (!TextUtils.isEmpty(imgUrl)) {
                    u.setAvatarPrevUrl(ImageUrlUtils.toThumbnail200(imgUrl));
                }
                // The second argument is true only for RTC-type messages.
                UserDataManager.updateUser(u, chatMsg.getMsgtype() == ChatMessageModel.kChatMsgType_RTC);

            } else {
                ContactsHelper.deleteContact(chatMsg.getFromuid());
                UserModel u = new UserModel();
                u.setUserId(chatMsg.getFromuid());
                if (vip != null) {
                    u.setVip(vip);
                }
                UserDataManager.updateUser(u, chatMsg.getMsgtype() == ChatMessageModel.kChatMsgType_RTC);
            }
        } else {
            if (!TextUtils.isEmpty(userName) || !TextUtils.isEmpty(imgUrl)) {
                PublicAccountHelper.updatePublicAccount(chatMsg.getFromuid(), userName, imgUrl);
            }
        }
        // A row id or display time that is still zero is filled in before the store, so the
        // returned row id is never the unset 0 taken from a fresh message.
        if (chatMsg.getRowid() == 0) {
            chatMsg.setRowid(generateRowId());
        }

        if (chatMsg.getDisplaytime() == 0) {
            chatMsg.setDisplaytime(SessionManager.getInstance().getServerTime());
        }

        if (null != DaoManager.getInstance().getP2pMessageCache()) {
            DaoManager.getInstance().getP2pMessageCache().saveChatMessage(chatMsg);
        }

        // The store above runs regardless; the session is updated only when createSession is set.
        if (createSession) {
            SessionMessageUtil.sendRtcMessage(chatMsg);
        }
        // Acked as received but not read, with an ack needed, after the store.
        if (isAck) {
            this.updateMessageFlags(chatMsg.getFromuid(), chatMsg.getMsgtime(), chatMsg.getSrvtime(), false, true);
        }
        AZusLog.d("ChatMessageService", "prepare p2p message send notification");
        // The notification type is 2 for public-account messages and 0 otherwise, and mute is
        // passed through. The launch-ad check runs only when a notification is raised.
        if (isSpeaking) {
            AZusLog.d("ChatMessageService", "p2p message send notification =======");

            MessageAlertNotifier.notifyChatMessageFull(chatMsg, chatMsg.isPublicAccountMsg() ? 2 : 0, chatMsg
                    .getSessionid(), mute);
            LaunchAdsManager.getInstance().showLaunchAdIfNeeded();
        }

		// Usage is recorded for every stored message, whether it was notified or not.
		ChatUsageCounter.recordMessageUsage(chatMsg, false);

        return chatMsg.getRowid();
    }

    /**
     * Applies a reported status to the message found by the current user's id and msgtime. With
     * needAck, every exit sends ackReceivedDelMessage, even when the message is gone. RTC messages
     * take any status. Other messages only move forward: stored 3 with incoming 2 stays 3, while
     * stored 2 with incoming 3 is saved and its session updated.
     */
    @Override
    public void updateMessageState(long fromuid, long msgtime , long srvTime, int msgstatus, boolean needAck) {
        CurrentUser cu =  LoginedUserManager.getCurrentUser();
        if(null ==  cu){
            return;
        }

        ChatMessageDao chatMessageDao = DaoManager.getInstance().getP2pMessageCache();
        if (chatMessageDao == null) {
            return;
        }

        ChatMessageModel chatMsg = chatMessageDao.getMessageBetween(cu.getUserId(),msgtime);
        if (null == chatMsg) {
            // the message not exist anymore or has been deleted.
            if(needAck) {
                P2PChatSocketService.ackReceivedDelMessage(fromuid, msgtime ,srvTime);
            }
            return;
        }
        
        // For non-RTC messages, status 3 or higher reports the change to the user service.
        if (msgstatus >= 3 && !(chatMsg instanceof RtcChatMessage)) {
            // This runs before the forward-only check below, so the resend queue hears of status 3
            // or higher even when the stored status is already equal or higher.
            ServiceLocator.getResendQueue().onMessageStatusChanged(chatMsg);
        }

        // RTC messages always take the new status, even a lower one. They are written with
        // updateStatus rather than save, and their session is not updated.
        if(chatMsg instanceof RtcChatMessage){
            chatMsg.setStatus(msgstatus);
            ServiceLocator.getResendQueue().onMessageStatusChanged(chatMsg);
            chatMessageDao.updateStatus(chatMsg);
            if(needAck) {
                P2PChatSocketService.ackReceivedDelMessage(fromuid, msgtime ,srvTime);
            }

            return ;
        }

        if(chatMsg.getStatus() >=  msgstatus){
            if(needAck) {
                P2PChatSocketService.ackReceivedDelMessage(fromuid, msgtime ,srvTime);
            }
            return ;
        }

        chatMsg.setStatus(msgstatus);
        chatMessageDao.save(chatMsg);



        // The session refresh happens only on this forward-moving path for non-RTC messages.
        SessionMessageUtil.updateMessage(chatMsg);
        if(needAck) {
            P2PChatSocketService.ackReceivedDelMessage(fromuid, msgtime ,srvTime);
        }

    }

    /**
     * Creates a system message marking the first message from uid, and records uid and source in
     * its blob. It is addressed to the current user and uses msgTime as both its message time and
     * display time. It is saved through the P2P message DAO and pushed into its session.
     * saveFirstRecvSysTextMessage calls this with source 0.
     */
    @Override
    public void updateMessageStatus(long uid, long msgTime, int source) {
        CurrentUser currentUser = LoginedUserManager.getCurrentUser();
        if (null == currentUser) {
            return;
        }
        ChatFirstP2PSysMessage msg = new ChatFirstP2PSysMessage();
        ChatFirstP2PBlob blob = msg.getBlobObj();
        msg.setRowid(generateRowId());
        msg.setTouid(currentUser.getUserId());
        msg.setFromuid(uid);
        msg.setSessionid(String.valueOf(uid));
        blob.uid = uid;
        blob.source = source;
        // The blob is encoded once its uid and source are set; the times set afterwards are
        // message fields, not blob fields.
        msg.encodeBlob();
        msg.setMsgtime(msgTime);
        msg.setDisplaytime(msgTime);
        DaoManager.getInstance().getP2pMessageDao().save(msg);
        SessionMessageUtil.sendRtcMessage(msg);

    }
    
    
    /**
     * Sends an IMAgoraChatRTCItemPB call item to toUid as a raw SendP2P RPC, not as a stored chat
     * message. The message id is the current server time, and the item's bytes are the payload.
     * Success is ignored. On failure, VoipManager is given the item's created value and the return
     * code.
     */
    @Override
    public void handleRtcItem(final IMAgoraChatRTCItemPB rtcMessage, final long toUid) {

        CurrentUser currentUser = LoginedUserManager.getCurrentUser();
        if (null == currentUser) {
            return;
        }
        long serverTime = SessionManager.getInstance().getServerTime();
        SendP2PMessageRequest.Builder req = new SendP2PMessageRequest.Builder();
        req.uid(currentUser.getUserId());
        req.touid(toUid);
        req.msgid(serverTime);
        req.baseinfo(AppUtils.getBaseInfo());
        String fromNickname = currentUser.getName();
        // The nickname is set only when it is non-empty; otherwise the field stays unset.
        if (!TextUtils.isEmpty(fromNickname)) {
            req.fromnickname(fromNickname);
        }
        req.type(EChatSubItemType.EChatSubItemType_Agora_Voip.getValue());
        req.data(ByteString.of(rtcMessage.toByteArray()));
        SocketRpcClient.callMethod("msgproxy.SendP2P", req.build().toByteArray(), 10, new EmptyAsyncCallback() {
            @Override
            public void ResponseFail(int commandRet, String desc, String ExDesc, byte[] Respbuff) {
                VoipManager.notifyPeerState(rtcMessage.created, commandRet);
            }
        }, true, true);

    }



    /**
     * Tells the socket service that the session with toUid was read.
     */
    @Override
    protected void notifyWebSend(long toUid) {
        P2PChatSocketService.markP2PRead(toUid);
    }

    /**
     * Asks the server to recall message msgId sent to toUid. On ret 0 the local copy is replaced
     * with a recall notice. Other results only show a toast. An expired recall shows the
     * time-limit text with expireTime, or nothing if the server sent none. A receiver that cannot
     * handle recalls shows a version notice. Any other code shows the network-error text with the
     * code appended, for example "(17)".
     */
    @Override
    public void updateMessageTime(long cancelUid, final long msgId, long toUid) {
        P2PChatSocketService.cancelSentP2P(cancelUid, msgId, toUid, new EmptyAsyncCallback() {

            @Override
            public void ResponseFail(int commandRet, String desc, String ExDesc, byte[] Respbuff) {
                super.ResponseFail(commandRet, desc, ExDesc, Respbuff);
            }

            @Override
            public void ResponseSuccess(String strjson, byte[] backbuff, byte[] pbFullbuff) {
                super.ResponseSuccess(strjson, backbuff, pbFullbuff);
                try {
                    CancelSentP2PResponse resp = WireUtils.parseMessage(pbFullbuff, CancelSentP2PResponse.class);
                    AZusLog.d("P2PChatMessageServiceImpl", "cancelSentMessage success: " + resp.ret);
                    if (resp.ret == 0) {
                        // Both cancel_uid and sent_uid are the current user, so updateMessageOwner
                        // finds the message by the current user's id and msgId.
                        long uid = LoginedUserManager.getCurrentUser().getUserId();
                        P2PChatMessageServiceImpl.this.updateMessageOwner(uid, uid, msgId);
                    } else if (ECocoErrorcode.ECocoErrorcode_CANCEL_SENT_MSG_EXPIRED.getValue() == resp.ret) {
                        if (resp.expireTime != null) {
                            AppUtils.makeToast(BabaApplication.getAppContext(), AppUtils.formatString(
                                    R.string.baba_common_recall_cannot, resp.expireTime), Toast.LENGTH_SHORT).show();
                        }

                    } else if (ECocoErrorcode.ECocoErrorcode_CANCEL_SENT_MSG_RECEIVER_NOT_SUPPORT.getValue() == resp.ret) {
                        AppUtils.makeToastFromRes(BabaApplication.getAppContext(), (R.string.baba_social_group_oldver), Toast.LENGTH_SHORT)
                        .show();
                    } else {
                        AppUtils.makeToast(BabaApplication.getAppContext(),
                                AppUtils.getString(R.string.network_error) + "(" + resp.ret + ")", Toast.LENGTH_SHORT).show();
                    }
                } catch (IOException e) {
                    // unparsable response is ignored

                }
            }
        });
    }

    /**
     * Replaces a stored message with a recall notice. The message found by cancel_uid and
     * sent_msgid gives its row id, parties, session, status and all three times to a
     * RevertChatMessage. The notice's blob records who recalled which message. It is saved, its
     * session updated, and an unmuted notification raised. Nothing happens when no message
     * matches.
     */
    @Override
    public void updateMessageOwner(long cancel_uid, long sent_uid, long sent_msgid) {
        ChatMessageDao2 chatMessageDao = DaoManager.getInstance().getP2pMessageCache();
        ChatMessageModel chatMsg = chatMessageDao.getMessageBetween(cancel_uid, sent_msgid);
        if (null != chatMsg) {
            RevertChatMessage msg = new RevertChatMessage();
            msg.setFromP2PTable();
            msg.setRowid(chatMsg.getRowid());
            msg.setFromuid(chatMsg.getFromuid());
            msg.setTouid(chatMsg.getTouid());
            msg.setSessionid(chatMsg.getSessionid());
            msg.setStatus(chatMsg.getStatus());
            msg.setMsgtime(chatMsg.getMsgtime());
            msg.setSrvtime(chatMsg.getSrvtime());
            msg.setDisplaytime(chatMsg.getDisplaytime());
            RevertBlob blob = msg.getBlobObj();
            blob.cancel_uid = cancel_uid;
            blob.sent_uid = sent_uid;
            blob.sent_msgid = sent_msgid;

            chatMessageDao.saveMessage(msg);
            SessionMessageUtil.saveMessage(msg);
            MessageAlertNotifier.notifyChatMessageFull(msg, msg.isPublicAccountMsg() ? 2 : 0, msg.getSessionid(),
                    false);

        }
    }

    /**
     * Stores msg unless a message with the same sender and message time already exists; a new
     * store also updates the session. Null input or a missing cache does nothing.
     */
    @Override
    public void saveChatMessage(ChatMessageModel msg) {
        if(null ==  msg){
            return;
        }

        ChatMessageDao2 chatMessageDao = DaoManager.getInstance().getP2pMessageCache();
        if (chatMessageDao == null) {
            return;
        }

        // The duplicate key here is the sender plus the message time, whereas updateMessageState
        // looks messages up by the current user's id plus the message time.
        ChatMessageModel chatMsg = chatMessageDao.getMessageBetween(msg.getFromuid(),msg.getMsgtime());
        if (null != chatMsg) {
            // the message already exists
            return  ;
        }

        chatMessageDao.saveChatMessage(msg);
        SessionMessageUtil.sendRtcMessage(msg);
    }

    /**
     * 0 is this service's chat type, and getUpSendMessageType below also returns it.
     */
    @Override
    protected int getChatType() {
        return 0;
    }

    // ---- The hooks of the older registry's send API (BaseChatMessageService), on the ones above.

    /**
     * Marks the message as a one-to-one message; the public-account service adds its own mark.
     */
    @Override
    protected void wrapChatMessageModel(ChatMessageModel chatMsg) {
        chatMsg.setFromP2PTable();
    }

    @Override
    protected FileTransferTask getUploadRequest(ChatMessageModel chatMsg) {
        return getUploader(chatMsg);
    }

    /**
     * Base-class socket sends take the same path as sendToServer, including resend-queue
     * registration for RTC messages.
     */
    @Override
    protected void sendSocketMessage(ChatMessageModel chatMsg) {
        sendToServer(chatMsg);
    }

    @Override
    protected int getUpSendMessageType() {
        return getChatType();
    }

    @Override
    protected void sendSocketSessionReadForWeb(long sessionId) {
        notifyWebSend(sessionId);
    }

    // ---- The one-to-one API of the older registry (P2PChatMessageService), on the methods above.

    @Override
    public void sendAckMessage(long fromId, long packetId, long srvMsgId, boolean isRead, boolean isOfflineMessage) {
        // Arguments map by position: packetId becomes msgTime, srvMsgId becomes srvTime, and
        // isOfflineMessage becomes the need-ack flag.
        updateMessageFlags(fromId, packetId, srvMsgId, isRead, isOfflineMessage);
    }

    /**
     * Sends the ack that the callback holds again; the callback hears the result.
     */
    @Override
    public void resendAckMessage(P2PAckMessageCallback callback) {
        if (callback == null || LoginedUserManager.getCurrentUser() == null) {
            return;
        }
        List<Long> fromUids = new ArrayList<Long>();
        List<Long> msgTimes = new ArrayList<Long>();
        List<Long> srvTimes = new ArrayList<Long>();
        List<Boolean> ackReads = new ArrayList<Boolean>();
        List<Boolean> ackNeeds = new ArrayList<Boolean>();
        fromUids.add(callback.getFromId());
        msgTimes.add(callback.getMsgTime());
        srvTimes.add(callback.getMsgSrvTime());
        ackReads.add(callback.isAckRead());
        ackNeeds.add(callback.isNeedSave());
        // The need flag comes from isNeedSave, and this path sends through
        // SocketP2PChatMessageService rather than P2PChatSocketService.
        SocketP2PChatMessageService.sendBatchAckMessages(fromUids, msgTimes, srvTimes, ackReads, ackNeeds, callback);
    }

    /**
     * Sends the batch ack that the callback holds again, for the messages that can be acked.
     */
    @Override
    public void resendBatchAckMessage(P2PBatchAckMessageCallback callback) {
        if (callback == null || LoginedUserManager.getCurrentUser() == null) {
            return;
        }
        List<ChatMessageModel> msgs = callback.getAckMessages();
        if (msgs == null || msgs.isEmpty()) {
            return;
        }
        List<Long> fromUids = new ArrayList<Long>();
        List<Long> msgTimes = new ArrayList<Long>();
        List<Long> srvTimes = new ArrayList<Long>();
        List<Boolean> ackReads = new ArrayList<Boolean>();
        for (ChatMessageModel msg : msgs) {
            if (msg.canAckRead()) {
                fromUids.add(msg.fromuid);
                msgTimes.add(msg.msgtime);
                srvTimes.add(msg.srvtime);
                ackReads.add(callback.isAckRead());
            }
        }
        // Unlike setSocketCallback, a single isNeedSave value serves the whole batch instead of a
        // per-message list.
        SocketP2PChatMessageService.sendBatchAckMessages(fromUids, msgTimes, srvTimes, ackReads,
                callback.isNeedSave(), callback);
    }

    @Override
    public void sendSessionMessageReaded(long otherUid) {
        // Session-read runs the batched read acks of markMessageSent.
        markMessageSent(otherUid);
    }

    @Override
    public void sendInputTextStatus(long otherUid) {
        // Text-input status is the input-status send in deleteMessage2.
        deleteMessage2(otherUid);
    }

    @Override
    public void sendInputVoiceStatus(long otherUid) {
        // Voice-input status is the speaking variant sent by markMessageRead.
        markMessageRead(otherUid);
    }

    /**
     * The session of uid is brought up to date with its message sent at time, when it is stored.
     */
    @Override
    public void fixOnlineMsgToRecent(long uid, long time) {
        ChatMessageDao2 chatMessageDao = DaoManager.getInstance().getP2pMessageCache();
        if (chatMessageDao == null) {
            return;
        }
        // The lookup key is uid plus time; when no message matches, the session is left untouched.
        ChatMessageModel msg = chatMessageDao.getMessageBetween(uid, time);
        if (msg != null) {
            SessionUtil.updateSessionByChat(msg);
        }
    }

    /**
     * Source 0: the first message of a session opened by a contact match.
     */
    @Override
    public void saveFirstRecvSysTextMessage(long uid, long packId) {
        updateMessageStatus(uid, packId, 0);
    }

    @Override
    public void addWelcomeSomaTeamMessage() {
        // The welcome message is written by cancelAll.
        cancelAll();
    }

    @Override
    public long saveReceivedMessage(boolean ackReceved, ChatMessageModel msgModel, String deviceInfo, String cellInfo,
            boolean syncComplete, boolean firstMessage, boolean isOffline, Boolean isOutdoor) {
        // Arguments pass through by position: deviceInfo and cellInfo become the sender name and
        // image URL, syncComplete controls the notification, firstMessage controls session
        // creation, isOffline becomes mute, and isOutdoor becomes vip.
        return saveChatMessage(ackReceved, msgModel, deviceInfo, cellInfo, syncComplete, firstMessage, isOffline,
                isOutdoor);
    }

    @Override
    public void saveReceivedStatus(long uid, long packetId, long srvMsgId, int status, boolean isOfflineMessage) {
        // isOfflineMessage becomes needAck, so these status reports are acked back only for
        // offline messages.
        updateMessageState(uid, packetId, srvMsgId, status, isOfflineMessage);
    }

    @Override
    public void sendVoipDialMessage(IMAgoraChatRTCItemPB rtcItem, long mid) {
        // The call item goes through handleRtcItem, with mid as the target uid.
        handleRtcItem(rtcItem, mid);
    }

    /**
     * The call item of the older call engine goes out as a plain RTC item; on a failure the call
     * is told the server's result.
     */
    @Override
    public void sendVoipDialMessage(final IMChatRTCItemPB rtcItem, long mid) {
        CurrentUser currentUser = LoginedUserManager.getCurrentUser();
        if (null == currentUser || rtcItem == null) {
            return;
        }
        SendP2PMessageRequest.Builder req = new SendP2PMessageRequest.Builder();
        req.uid(currentUser.getUserId());
        req.touid(mid);
        req.msgid(SessionManager.getInstance().getServerTime());
        req.baseinfo(AppUtils.getBaseInfo());
        String fromNickname = currentUser.getName();
        if (!TextUtils.isEmpty(fromNickname)) {
            req.fromnickname(fromNickname);
        }
        // Differs from handleRtcItem only in the RTC type, the payload, and the null checks on the
        // item and on created.
        req.type(EChatSubItemType.EChatSubItemType_RTC.getValue());
        req.data(ByteString.of(rtcItem.toByteArray()));
        SocketRpcClient.callMethod("msgproxy.SendP2P", req.build().toByteArray(), 10, new EmptyAsyncCallback() {
            @Override
            public void ResponseFail(int commandRet, String desc, String ExDesc, byte[] Respbuff) {
                if (rtcItem.created != null) {
                    VoipManager.notifyPeerState(rtcItem.created, commandRet);
                }
            }
        }, true, true);
    }

    @Override
    public ChatMessageModel addVoipMessage(RtcChatMessage voipMessage, long poieid) {
        // poieid is used as the target uid and session id.
        return buildChatMessage(voipMessage, poieid);
    }

    @Override
    public void markSessionMessageReaded(long uid) {
        // Session-read here runs markMessageFailed, which sets status 4 on every stored message of
        // that session.
        markMessageFailed(uid);
    }

    @Override
    public void sendVoipMessage(RtcChatMessage voipMessage, long pId) {
        // poieid-style pId is the target uid passed to saveRtcMessage, which dispatches instead of
        // saving directly.
        saveRtcMessage(voipMessage, pId);
    }
}
