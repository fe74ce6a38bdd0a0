/*
 * Handles the server reply to one group-message send and moves that message to its next state. The
 * responded flag lets only the first reply through. On success the message leaves the resend
 * queue; a stored message is then saved with status 2 and the server time, and the session and
 * related records are updated. On failure a stored message is either reset to status 0 or handed
 * back to the resend queue, depending on the code, connectivity and how long the send has been
 * running.
 */
package com.braranor.cocovoice.bizlogicservice.impl.socket;

import com.obrilia.android.util.AZusLog;
import com.braranor.baba.BabaApplication;
import com.braranor.cocovoice.activity.chat.ChatUsageCounter;
import com.braranor.cocovoice.activity.chat.mention.GifManager;
import com.braranor.cocovoice.activity.chat.voip.ChatBroadcast;
import com.braranor.cocovoice.bizlogicservice.ServiceLocator;
import com.braranor.cocovoice.bizlogicservice.avatar.AbstractChatUploadRequest;
import com.braranor.cocovoice.bizlogicservice.impl.GroupMessageUtil;
import com.braranor.cocovoice.dao.ChatMessageDao;
import com.braranor.cocovoice.dao.DaoManager;
import com.braranor.cocovoice.dao.model.chatmessage.ChatMessageModel;
import com.braranor.cocovoice.dao.model.chatmessage.GifChatMessage;
import com.braranor.cocovoice.proto.WireUtils;
import com.braranor.cocovoice.utils.AppUtils;
import com.selvevik.errorcode.proto.ECocoErrorcode;
import com.selvevik.javaserver.groupchat.proto.SendGroupMessageResponse;

import java.io.IOException;

public class SendGroupMessageCallback extends EmptyAsyncCallback {

    private ChatMessageModel message = null;
    /**
     * Set by whichever callback runs first. Any later call returns early, so one callback object
     * handles its message only once.
     */
    private boolean responded;
    /**
     * When true, only the sent broadcast in handleSuccess is skipped; saving and session updates
     * still happen.
     */
    private boolean silent;

    public SendGroupMessageCallback(ChatMessageModel message, boolean silent) {
        this.message = message;
        this.silent = silent;
    }

    @Override
    public void ResponseFail(int code, String msg, String servercallstack, byte[] responsebytes) {

        // Logged before the responded check, so a late second reply still appears in the log.
        AZusLog.d("CocoMsg", "SendGroupMessage fail callback from server, touid=" + message.getTouid() + ",msgtype="
                + message.getMsgtype() + ",msgid=" + message.getMsgtime());
        if (responded) {
            return;
        }
        responded = true;
        handleFailure(code);
    }

    @Override
    public void ResponseSuccess(String resource, byte[] originpackage, byte[] actpakage) {
        if (responded) {
            return;
        }
        responded = true;
        try {
            AZusLog.d("CocoMsg", "SendGroupMessage success callback from server, touid=" + message.getTouid() + ",msgtype="
                    + message.getMsgtype() + ",msgid=" + message.getMsgtime());
            // A parse IOException goes to handleFailure as -1, which falls into the local-error
            // branch for codes <= 0.
            SendGroupMessageResponse response = WireUtils.parseMessage(actpakage, SendGroupMessageResponse.class);
            int returnCode = response.ret;

            if (returnCode == 0) {
                Long srvtime = response.srvtime;
                handleSuccess(srvtime);
            } else {
                handleFailure(returnCode);
            }
        } catch (IOException e) {
            AZusLog.e("AZusLog", e);
            handleFailure(-1);
        }
    }

    /**
     * The message leaves the resend queue before any check, so even an unstored message, or one
     * with no dao, is not resent.
     */
    void handleSuccess(Long srvtime) {
        ServiceLocator.getResendQueue().removePendingMessage(message);
        if (!GroupMessageUtil.isStoredMessage(message)) {
            return;
        }
        ChatMessageDao dao = DaoManager.getInstance().getGroupMessageDao();
        if (dao == null) {
            return;
        }
        // Status 2 and, when the server sent one, srvtime for both srvtime and displaytime are
        // set. encodeBlob runs before save.
        message.setStatus(2);
        if (srvtime != null) {
            message.setSrvtime(srvtime);
            message.setDisplaytime(srvtime);
        }
        message.encodeBlob();
        dao.save(message);

        if (!silent && message.needSentSound()) {
            ChatBroadcast.broadcastSent(message.getTouid(), 1);
        }
        ChatUsageCounter.recordMessageUsage(message, true);
        SessionMessageUtil.updateMessage(message);
        // The upload progress timer is keyed by the message row id as a string.
        AbstractChatUploadRequest.removeProgressTimer(String.valueOf(message.getRowid()));
        if (message instanceof GifChatMessage) {
            GifChatMessage gifMessage = (GifChatMessage) message;
            if (gifMessage.getBlobObj().updateFav) {
                GifManager.saveGifBlob(gifMessage.getBlobObj(), false);
            }
        }
    }

    /**
     * Unstored messages are simply dropped from the resend queue.
     */
    void handleFailure(int code) {
        if (!GroupMessageUtil.isStoredMessage(message)) {
            ServiceLocator.getResendQueue().removePendingMessage(message);
            return;
        }
        // Otherwise the message is queued again for sending
        boolean doReset = false;
        // A server code (> 0) resets the message unless it is the send-too-frequently code, which
        // is retried. A code <= 0 resets when the network is up or the send began more than 5 *
        // 60000 = 300000 ms ago. Example: offline with the send started 120000 ms ago gives false
        // || false, so the message is requeued.
        if (code > 0) {
            doReset = ECocoErrorcode.ECocoErrorcode_GROUPCHAT_SENDMSG_TOOFREQUENT.getValue() != code;
        } else {
            doReset = AppUtils.isNetworkConnected(BabaApplication.getAppContext())
                    || System.currentTimeMillis() - message.getStartSendTime() > 5 * 60000;
        }
        // Reset path: leave the queue, save with status 0, then refresh the session. With no dao
        // it stops after leaving the queue.
        if (doReset) {
            ServiceLocator.getResendQueue().removePendingMessage(message);
            ChatMessageDao dao = DaoManager.getInstance().getGroupMessageDao();
            if (dao == null) {
                return;
            }
            message.setStatus(0);
            message.encodeBlob();
            dao.save(message);
            SessionMessageUtil.updateMessage(message);
            return;
        }

        // Requeue path. Without a dao the message is dropped instead; otherwise setFromGroupTable
        // is called before it goes back into the pending queue.
        ChatMessageDao dao = DaoManager.getInstance().getGroupMessageDao();
        if (dao == null) {
            ServiceLocator.getResendQueue().removePendingMessage(message);
            return;
        }

        message.setFromGroupTable();
        ServiceLocator.getResendQueue().addPendingMessage(message);
    }


}
