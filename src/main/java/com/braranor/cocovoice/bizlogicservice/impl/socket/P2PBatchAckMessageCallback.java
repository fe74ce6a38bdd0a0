/*
 * Handles the server reply to a batch acknowledgement of offline peer-to-peer messages. A reply
 * with ret 0 removes this object from the resend service and, for read acks, writes every message
 * in the list back to the database as read. Failures go to handleFailure, which either drops the
 * batch or queues it for resend. The resend service later calls doResendWork to send the same
 * batch again.
 */
package com.braranor.cocovoice.bizlogicservice.impl.socket;

import com.obrilia.android.util.AZusLog;
import com.braranor.baba.BabaAppRuntime;
import com.braranor.baba.BabaApplication;
import com.braranor.cocovoice.bizlogicservice.CocoBizServiceMgr;
import com.braranor.cocovoice.bizlogicservice.Resendable;
import com.braranor.cocovoice.dao.CocoDBFactory;
import com.braranor.cocovoice.dao.P2PChatMessageDao;
import com.braranor.cocovoice.dao.model.chatmessage.ChatMessageModel;
import com.braranor.cocovoice.utils.HelperFunc;
import com.selvevik.javaserver.imchatserver.proto.AckReceivedsP2POffMessageResponse;
import com.squareup.wire.Wire;

import java.util.List;

public class P2PBatchAckMessageCallback extends CocoSocketAsyncCallbackBase implements Resendable {
	private long        rowId;
	private List<ChatMessageModel>  ackMessages;
	private List<Boolean> needSave;
	private boolean     ackRead;

	public P2PBatchAckMessageCallback(List<ChatMessageModel> ackMessages, boolean isAckRead, List<Boolean> needSave) {
		// Each batch gets its own row id from the runtime counter, and getRowid returns it to the
		// resend service.
		this.rowId = BabaAppRuntime.getInstance().getNextRowId();
		this.ackMessages = ackMessages;
		this.ackRead = isAckRead;
		this.needSave = needSave;
	}

	public List<ChatMessageModel> getAckMessages() {
		return ackMessages;
	}

	public List<Boolean> isNeedSave() {
		return needSave;
	}

	public boolean isAckRead() {
		return ackRead;
	}


	@Override
	public void ResponseFail(int errorcode, String errstr, String method,
							 byte[] reqParam) {
		handleFailure(errorcode);
	}

	@Override
	public void ResponseSuccess(String method, byte[] reqParam,
								byte[] rspParam) {
		try {
			// Any exception here or in the database calls below is caught at the end and only
			// logged.
			AckReceivedsP2POffMessageResponse response = new Wire().parseFrom(rspParam, AckReceivedsP2POffMessageResponse.class);

            int ret = response.ret;
			if (ret != 0) {
                handleFailure(ret);
                return;
            }

            AZusLog.e("AZusLog", "send ack message success");
            CocoBizServiceMgr.getResendService().removeResendable(this);

            // 如果是已读的响应，存数据库
            if (ackRead) {
                // The status is changed on the caller's model objects themselves, so the change
                // holds in memory even if the DAO turns out to be null.
                for (ChatMessageModel model: ackMessages) {
                    model.setStatus(4);
                }

                P2PChatMessageDao dao = CocoDBFactory.getInstance().getP2PCacheMessageDao();
                if(dao == null){
                    return;
                }
                // A single batch call saves the whole list as read.
                dao.saveBatchMessageReaded(ackMessages);
            }
		}catch (Exception e) {
			AZusLog.e("AZusLog", e);
		}
	}

	private void handleFailure(int errorcode){
		// Unlike the single-ack callback, this has no age limit, so a zero or negative code causes
		// a resend on every failure unless the device is really in airplane mode.
		boolean removeResend = false;
		if(errorcode > 0){
			AZusLog.e("AZusLog", "send ack message fail, errorcode = " + errorcode);
			removeResend = true;
		}else{
			// Only a real airplane mode drops the batch; other transient failures leave it queued.
			removeResend = HelperFunc.isRealAirplaneMode(BabaApplication.getAppContext());
		}

		if (removeResend) {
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
		// The chat message service sends this same object again, with its original list and flags.
		CocoBizServiceMgr.getP2PChatMessageService().resendBatchAckMessage(this);
	}

}
