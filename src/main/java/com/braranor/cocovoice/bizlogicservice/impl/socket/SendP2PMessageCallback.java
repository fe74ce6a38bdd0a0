/*
 * Handles the server's reply to a socket request that sends one peer-to-peer chat message, and
 * decides whether that message ends up sent, failed or queued to be resent. Both reply callbacks
 * send their outcome into one shared path, guarded by the responded flag. A success writes an
 * advanced status to the P2P message table. A failure either gives up and stores the message as
 * failed, or hands it back to the resend service. Each outcome also records how long the send took
 * in the send log.
 */
package com.braranor.cocovoice.bizlogicservice.impl.socket;

import com.obrilia.android.util.AZusLog;
import com.braranor.baba.BabaApplication;
import com.braranor.cocovoice.activity.chat.ChatUsageHelper;
import com.braranor.cocovoice.activity.chat.mention.GifServiceImpl;
import com.braranor.cocovoice.activity.chat.util.ChatBroadcastUtil;
import com.braranor.cocovoice.activity.helper.UserEccHelper;
import com.braranor.cocovoice.bizlogicservice.CocoBizServiceMgr;
import com.braranor.cocovoice.bizlogicservice.http.AbstractChatAsyncUploadHttpRequest;
import com.braranor.cocovoice.bizlogicservice.impl.UserRPCRequestServicelmpl;
import com.braranor.cocovoice.dao.ChatMessageDao;
import com.braranor.cocovoice.dao.CocoDBFactory;
import com.braranor.cocovoice.dao.model.RtcChatMessage;
import com.braranor.cocovoice.dao.model.chatmessage.ChatMessageModel;
import com.braranor.cocovoice.dao.model.chatmessage.GifChatMessage;
import com.braranor.cocovoice.utils.HelperFunc;
import com.braranor.cocovoice.utils.SendP2PLogMgr;
import com.selvevik.errorcode.proto.ECocoErrorcode;
import com.selvevik.javaserver.imchatserver.proto.SendP2PMessageResponse;
import com.squareup.wire.Wire;

import java.io.IOException;

public class SendP2PMessageCallback extends CocoSocketAsyncCallbackBase
{
    /**
     * Set by whichever callback runs first, so a second reply for the same request is ignored and
     * never records or saves the message twice.
     */
    private boolean responded;
    private ChatMessageModel message;
    /**
     * When true, the message-sent broadcast is skipped on success.
     */
    private boolean forward;
    private long sendStartTime;
    
    public SendP2PMessageCallback(final ChatMessageModel message, final boolean isForward) {
        this.message = null;
        this.message = message;
        this.forward = isForward;
        // Taken at construction, so the logged time covers the whole span from creating the
        // callback to the server's reply.
        this.sendStartTime = System.currentTimeMillis();
    }
    
    @Override
    public void ResponseFail(final int errorcode, final String errstr, final String method, final byte[] reqParam) {
        AZusLog.d("CocoMsg", "SendMessage fail callback from server, touid=" + this.message.getTouid() + ",msgtype=" + this.message.getMsgtype() + ",msgid=" + this.message.getMsgtime());
        if (this.message instanceof RtcChatMessage && ((RtcChatMessage)this.message).getActiontype() == 4) {
            final RtcChatMessage rtcChatMessage = (RtcChatMessage)this.message;
            AZusLog.e("voiplog", "发送失败 挂断消息 roomId = " + rtcChatMessage.getRoomId() + " created = " + rtcChatMessage.getCreated() + " toid = " + rtcChatMessage.getFromuid());
        }
        // A transport or server failure goes straight to the shared failure path with the code it
        // was given.
        if (!this.responded) {
            this.responded = true;
            this.onSendFailure(errorcode);
        }
    }
    
    @Override
    public void ResponseSuccess(final String method, final byte[] reqParam, final byte[] rspParam) {
        if (!this.responded) {
            this.responded = true;
            try {
                AZusLog.d("CocoMsg", "SendMessage success callback from server, touid=" + this.message.getTouid() + ",msgtype=" + this.message.getMsgtype() + ",msgid=" + this.message.getMsgtime());
                // A reply that cannot be parsed ends up in the catch block as error code -1.
                final SendP2PMessageResponse sendP2PMessageResponse = new Wire().parseFrom(rspParam, SendP2PMessageResponse.class);
                final int ret = sendP2PMessageResponse.ret;
                if (ret != 0) {
                    if (this.message instanceof RtcChatMessage && ((RtcChatMessage)this.message).getActiontype() == 4) {
                        final RtcChatMessage rtcChatMessage = (RtcChatMessage)this.message;
                        AZusLog.e("voiplog", "发送失败 挂断消息 roomId = " + rtcChatMessage.getRoomId() + " created = " + rtcChatMessage.getCreated() + " toid = " + rtcChatMessage.getFromuid());
                    }
                    // A non-zero code that counts as an SMS-limit error skips this block and goes
                    // on to the success path below.
                    if (!ChatMessageUtil.isSmsLimitError(ret)) {
                        // On an ECC version mismatch, the recipient's key is refreshed before
                        // failing. If the reply carries a new key it is stored, otherwise the
                        // cached key is deleted and fetched again. onSendFailure does not give up
                        // on this code, so the resend can use the fresh key.
                        if (ECocoErrorcode.ECocoErrorcode_SENDP2P_INVALID_ECCVERSION.getValue() == ret) {
                            if (sendP2PMessageResponse.eccversion != null && sendP2PMessageResponse.publickey != null) {
                                UserEccHelper.updateUserEcc(this.message.getTouid(), sendP2PMessageResponse.eccversion, sendP2PMessageResponse.publickey.toByteArray());
                            }
                            else {
                                UserEccHelper.deleteUserEcc(this.message.getTouid());
                                UserRPCRequestServicelmpl.getInstance().getUserEcc(this.message.getTouid());
                            }
                        }
                        this.onSendFailure(ret);
                        return;
                    }
                }
                if (this.message instanceof RtcChatMessage && ((RtcChatMessage)this.message).getActiontype() == 4) {
                    final RtcChatMessage rtcChatMessage = (RtcChatMessage)this.message;
                    AZusLog.e("voiplog", "发送成功 挂断消息 roomId = " + rtcChatMessage.getRoomId() + " created = " + rtcChatMessage.getCreated() + " toid = " + rtcChatMessage.getFromuid());
                }
                this.onSendSuccess();
            }
            catch (IOException ex) {
                AZusLog.e("AZusLog", ex);
                // The value -1 is not positive, so it takes the time-window branch in
                // onSendFailure rather than the server-code branch.
                this.onSendFailure(-1);
            }
        }
    }
    
    /**
     * Decides between giving up and retrying. A message that is not stored is only dropped from
     * the resend queue, and its status is left unchanged.
     */
    private void onSendFailure(final int errorcode) {
        // true: stop resending and mark the message as failed
        boolean giveUp = true;
        final long elapsed = System.currentTimeMillis() - this.sendStartTime;
        SendP2PLogMgr.getInstance().addSendLog(elapsed, false);
        if (!ChatMessageUtil.isStored(this.message)) {
            CocoBizServiceMgr.getResendService().removeResendable(this.message);
        }
        else {
            // Positive codes come from the server, and every one of them gives up except
            // SENDP2P_FREQUENTLY and SENDP2P_INVALID_ECCVERSION.
            if (errorcode > 0) {
                if (ECocoErrorcode.ECocoErrorcode_SENDP2P_FREQUENTLY.getValue() == errorcode) {
                    giveUp = false;
                }
                else if (ECocoErrorcode.ECocoErrorcode_SENDP2P_INVALID_ECCVERSION.getValue() == errorcode) {
                    giveUp = false;
                }
            }
            else if (!HelperFunc.isRealAirplaneMode(BabaApplication.getAppContext()) && System.currentTimeMillis() - this.message.getStartSendTime() <= 300000L) {
                giveUp = false;
            }
            if (giveUp) {
                CocoBizServiceMgr.getResendService().removeResendable(this.message);
                final ChatMessageDao p2PMessageDao = CocoDBFactory.getInstance().getP2PMessageDao();
                if (p2PMessageDao != null) {
                    // Status 0 is saved, and the session row is refreshed so the failed state
                    // shows.
                    this.message.setStatus(0);
                    this.message.encodeBlob();
                    p2PMessageDao.saveMessage(this.message);
                    SessionUtil.updateSendStatus(this.message);
                }
            }
            else if (CocoDBFactory.getInstance().getP2PMessageDao() == null) {
                CocoBizServiceMgr.getResendService().removeResendable(this.message);
            }
            else {
                CocoBizServiceMgr.getResendService().addResendable(this.message);
            }
        }
    }
    
    /**
     * Marks the message sent, unless the stored copy already has a status of 2 or higher.
     */
    private void onSendSuccess() {
        final long elapsed = System.currentTimeMillis() - this.sendStartTime;
        SendP2PLogMgr.getInstance().addSendLog(elapsed, true);
        // An RTC message with action type 9 stays queued at this point. Later branches still
        // remove it when the DAO or the stored row is missing, or when its status is already 2 or
        // higher.
        if (!(this.message instanceof RtcChatMessage)) {
            CocoBizServiceMgr.getResendService().removeResendable(this.message);
        }
        else if (((RtcChatMessage)this.message).getActiontype() != 9) {
            CocoBizServiceMgr.getResendService().removeResendable(this.message);
        }
        final ChatMessageDao p2PMessageDao = CocoDBFactory.getInstance().getP2PMessageDao();
        if (p2PMessageDao == null) {
            CocoBizServiceMgr.getResendService().removeResendable(this.message);
        }
        else {
            // Reads the stored copy by sender id and message time, so its current status can be
            // checked before anything is overwritten.
            final ChatMessageModel message = p2PMessageDao.getMessage(this.message.getFromuid(), this.message.getMsgtime());
            if (message == null) {
                CocoBizServiceMgr.getResendService().removeResendable(this.message);
            }
            else {
                // Never lowers a status that another path has already raised to 2 or higher.
                if (message.getStatus() >= 2) {
                    CocoBizServiceMgr.getResendService().removeResendable(this.message);
                    return;
                }
                this.message.setStatus(2);
                // Messages to ids 10000 or 10001, and public-account messages, skip 2 and are
                // saved directly with status 3.
                if (10000L == this.message.getTouid() || 10001L == this.message.getTouid() || this.message.isPublicAccountMsg()) {
                    this.message.setStatus(3);
                }
                this.message.encodeBlob();
                p2PMessageDao.saveMessage(this.message);
                if (!this.forward && this.message.needSentSound()) {
                    ChatBroadcastUtil.broadcastMessageSent(this.message.getTouid(), 0);
                }
                ChatUsageHelper.recordSentUsage(this.message, true);
                SessionUtil.updateSendStatus(this.message);
                // The upload tracking entry is keyed by the row id as a string, so it is cleared
                // once the send is confirmed.
                AbstractChatAsyncUploadHttpRequest.removeFromProcessMap(String.valueOf(this.message.getRowid()));
                if (this.message instanceof GifChatMessage) {
                    final GifChatMessage gifChatMessage = (GifChatMessage)this.message;
                    // A GIF flagged with updateFav is added on the server only after its message
                    // is confirmed sent.
                    if (gifChatMessage.getBlobObj().updateFav) {
                        GifServiceImpl.addGifOnServerAfterMessageSent(gifChatMessage.getBlobObj(), false);
                    }
                }
            }
        }
    }
}
