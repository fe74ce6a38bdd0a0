/*
 * Acknowledges a batch of received offline messages to the server and handles the reply. A zero
 * ret removes the batch from the resend queue. When markRead is set, it also sets status 4 on
 * every model in the caller's list and saves them all with one updateChatMessages call. Any other
 * ret or a transport failure goes to handleAckResult. The read-receipt flags are only stored and
 * handed back through getReadFlags.
 */
package com.braranor.cocovoice.bizlogicservice.impl.socket;

import com.obrilia.android.util.AZusLog;
import com.braranor.baba.BabaApplication;
import com.braranor.baba.SessionManager;
import com.braranor.cocovoice.bizlogicservice.ResendWork;
import com.braranor.cocovoice.bizlogicservice.ServiceLocator;
import com.braranor.cocovoice.dao.ChatMessageDao2;
import com.braranor.cocovoice.dao.DaoManager;
import com.braranor.cocovoice.dao.model.chatmessage.ChatMessageModel;
import com.braranor.cocovoice.proto.WireUtils;
import com.braranor.cocovoice.utils.AppUtils;
import com.selvevik.javaserver.imchatserver.proto.AckReceivedsP2POffMessageResponse;

import java.util.List;

public class OfflineAckCallback extends EmptyAsyncCallback implements ResendWork
{
	private List<ChatMessageModel> messages;
	private boolean markRead;
	private List<Boolean> isReadReceipts;
	private long rowid;

	public OfflineAckCallback( List<ChatMessageModel> msgs, boolean markRead, List<Boolean> isReadReceipts)
	{
		this.messages = msgs;
		this.markRead = markRead;
		this.isReadReceipts = isReadReceipts;

		// Allocated once so the resend queue can match this batch by getRowid across removals and
		// re-adds.
		this.rowid = SessionManager.getInstance().allocateRowId();
	}

	public List<ChatMessageModel> getMessages()
	{
		return messages;
	}

	public List<Boolean> getReadFlags(){
		return isReadReceipts;
	}

	public boolean isMarkRead()
	{
		return markRead;
	}

	@Override
	public void ResponseFail(int errorCode, String errorDesc, String netErrorDesc, byte[] body)
	{
		handleAckResult(errorCode);
	}

	@Override
	public void ResponseSuccess(String url, byte[] header, byte[] body)
	{

		try
		{
			AckReceivedsP2POffMessageResponse res = (AckReceivedsP2POffMessageResponse) WireUtils.parseMessage(body,
					AckReceivedsP2POffMessageResponse.class);

			if (res.ret != 0)
			{
				handleAckResult(res.ret);
				return;
			}
			AZusLog.e("AZusLog", "send ack message success");

			ServiceLocator.getResendQueue().removeResendWork(this);

			//更新消息阅读为已读
			if (markRead)
			{
				for (ChatMessageModel msg : messages) {
					msg.setStatus(4);
					AZusLog.i("AZusLog", "send ack message success-------内容-->" + msg.getContent());
				}
				ChatMessageDao2 chatMessageDao = DaoManager.getInstance().getP2pMessageCache();
				if (chatMessageDao != null) {
					chatMessageDao.updateChatMessages(messages);
				}
			}
		} catch (Exception e)
		{
			// Parse failures and other exceptions are only logged; one thrown before the removal
			// leaves the resend queue as it was.
			AZusLog.e("AZusLog", e);
		}

	}
	/**
	 * Positive codes drop the batch; zero or negative codes requeue it for as long as the network
	 * is unavailable, with no age limit, and drop it otherwise.
	 */
	private void handleAckResult(int code)
	{
		boolean isRemove = true;

		if (code > 0)
		{
			AZusLog.e("AZusLog", "send ack message fail, errorcode = " + code);
		} else
		{
			if ( !AppUtils.isNetworkAvailable(BabaApplication.getAppContext()))
			{
				isRemove = false;
			}
		}

		if (isRemove)
		{
			ServiceLocator.getResendQueue().removeResendWork(this);
		}
		else
		{

			ServiceLocator.getResendQueue().addResendWork(this);
		}
	}

	@Override
	public long getRowid()
	{
		return rowid;
	}

	@Override
	public void doResendWork() {
		ServiceLocator.getMessageService().addResendWork(this);
	}
}
