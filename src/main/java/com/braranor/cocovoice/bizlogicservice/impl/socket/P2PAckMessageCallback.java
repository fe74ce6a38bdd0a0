/*
 * Handles the server reply to one acknowledgement of a received peer-to-peer message. A reply with
 * ret 0 removes this object from the resend service and, for read acks, updates the cached message
 * in the database. A nonzero ret or a transport failure goes to handleFailure, which either drops
 * the ack or registers it with the resend service. The resend service later calls doResendWork,
 * which passes this same instance back to the chat message service to send again, keeping the row
 * id and creation time from the first attempt.
 */
package com.braranor.cocovoice.bizlogicservice.impl.socket;

import com.obrilia.android.util.AZusLog;
import com.braranor.baba.BabaAppRuntime;
import com.braranor.baba.BabaApplication;
import com.braranor.cocovoice.bizlogicservice.CocoBizServiceMgr;
import com.braranor.cocovoice.bizlogicservice.Resendable;
import com.braranor.cocovoice.dao.ChatMessageDao;
import com.braranor.cocovoice.dao.CocoDBFactory;
import com.braranor.cocovoice.dao.model.chatmessage.ChatMessageModel;
import com.braranor.cocovoice.utils.HelperFunc;
import com.selvevik.javaserver.imchatserver.proto.SendP2PMessageResponse;
import com.squareup.wire.Wire;

import java.io.IOException;

public class P2PAckMessageCallback extends CocoSocketAsyncCallbackBase implements Resendable {
    private long      fromId;
    private long      msgTime;
    private long      msgSrvTime;
    private long      rowId;
    private long      createTime;
    /**
     * Only read acks touch the cache database on success; other acks just leave the resend queue.
     */
    private boolean   ackRead;
    private boolean   needSave;

    public P2PAckMessageCallback(long fromId, long msgTime, long msgSrvTime,
                                 boolean isAckRead, boolean needSave) {
        this.fromId = fromId;
        this.msgTime = msgTime;
        this.msgSrvTime = msgSrvTime;
        this.ackRead = isAckRead;
        this.needSave = needSave;
        // Each instance takes its own row id from the runtime counter, and getRowid reports it to
        // the resend service.
        this.rowId = BabaAppRuntime.getInstance().getNextRowId();
        // Starts the five-minute retry window that handleFailure checks for non-positive error
        // codes.
        this.createTime = System.currentTimeMillis();
    }


    public long getFromId() {
        return fromId;
    }


    public boolean isAckRead() {
        return ackRead;
    }


    public boolean isNeedSave() {
        return needSave;
    }

    public long getMsgSrvTime() {
        return msgSrvTime;
    }

    public long getMsgTime() {
        return msgTime;
    }


    @Override
    public void ResponseFail(int errorcode, String errstr, String method,
                             byte[] reqParam) {
        AZusLog.d("CocoMsg", "ack fail callback from server, fromId=" + fromId + ",msgTime=" + msgTime + ",msgSrvTime=" + msgSrvTime + ",isAckRead=" + ackRead);
        handleFailure(errorcode);
    }

    @Override
    public void ResponseSuccess(String method, byte[] reqParam,
                                byte[] rspParam) {
        try {
            AZusLog.d("CocoMsg", "ack success, fromId=" + fromId + ",msgTime=" + msgTime + ",msgSrvTime=" + msgSrvTime + ",isAckRead=" + ackRead);

            // A parse failure lands in the IOException catch below and is only logged, so the
            // ack's resend state is left unchanged.
            SendP2PMessageResponse response = new Wire().parseFrom(rspParam, SendP2PMessageResponse.class);
            int ret = response.ret;
            // A nonzero server ret is handled the same way as a transport failure.
            if (ret != 0) {
                handleFailure(ret);
                return;
            }


            CocoBizServiceMgr.getResendService().removeResendable(this);

            // 如果是已读的响应，存数据库
            if (ackRead) {
                ChatMessageDao dao = CocoDBFactory.getInstance().getP2PCacheMessageDao();
                if(dao == null){
                    return;
                }
                // The message is looked up by sender and client-side time, not by server time; if
                // no cached message is found, nothing is written.
                ChatMessageModel model = dao.getMessage(fromId, msgTime);
                if (model != null) {
                    model.setStatus(4);
                    dao.saveMessage(model); //更新db
                }

            }
        } catch (IOException e) {
            AZusLog.e("AZusLog", e);
        }
    }

    /**
     * 处理失败回调
     */
    void handleFailure(int errorcode) {
        // Positive codes are final: the ack is dropped. Zero or negative codes are retried unless
        // the device is really in airplane mode or the ack is older than five minutes.
        boolean removeResend = false;
        if(errorcode > 0){
            AZusLog.e("AZusLog", "send ack message fail, errorcode = " + errorcode);
            removeResend = true;
        }else{
            // Example: createTime 1000000 and now 1301000 give an age of 301000 ms, which is over
            // 300000, so the ack is dropped.
            removeResend = HelperFunc.isRealAirplaneMode(BabaApplication.getAppContext()) || System.currentTimeMillis() - createTime > 1000 * 60 * 5;
        }

        if (removeResend) {
            CocoBizServiceMgr.getResendService().removeResendable(this);
            return;
        }

        // Without the cache DAO the ack is dropped instead of being queued; re-adding an ack that
        // is already queued on a later failure keeps the retries going.
        ChatMessageDao dao = CocoDBFactory.getInstance().getP2PCacheMessageDao();
        if(dao == null){
            CocoBizServiceMgr.getResendService().removeResendable(this);
        }else{
            CocoBizServiceMgr.getResendService().addResendable(this);
        }
    }

    @Override
    public long getRowid() {
        return rowId;
    }

    @Override
    public void doResendWork() {
        CocoBizServiceMgr.getP2PChatMessageService().resendAckMessage(this);
    }

}
