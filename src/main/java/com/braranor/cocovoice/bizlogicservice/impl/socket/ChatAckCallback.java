/*
 * Acknowledges one peer-to-peer chat message, keyed by sender id and message time, to the chat
 * server and reacts to the reply. A nonzero ret or a transport failure goes to handleAckResult,
 * which either drops the ack from the resend queue or queues it again. A zero ret drops it and,
 * when ackRead is set, sets the stored message to status 4. Each instance is its own resend work,
 * identified by a row id taken at construction.
 */
package com.braranor.cocovoice.bizlogicservice.impl.socket;

import com.obrilia.android.util.AZusLog;
import com.braranor.baba.BabaApplication;
import com.braranor.baba.SessionManager;
import com.braranor.cocovoice.bizlogicservice.ResendWork;
import com.braranor.cocovoice.bizlogicservice.ServiceLocator;
import com.braranor.cocovoice.dao.ChatMessageDao;
import com.braranor.cocovoice.dao.DaoManager;
import com.braranor.cocovoice.dao.model.chatmessage.ChatMessageModel;
import com.braranor.cocovoice.proto.WireUtils;
import com.braranor.cocovoice.utils.AppUtils;
import com.selvevik.javaserver.imchatserver.proto.SendP2PMessageResponse;

import java.io.IOException;

public class ChatAckCallback extends EmptyAsyncCallback implements ResendWork
{
	private long fromId;
	private long msgTime;
	private long msgSrvTime;
	private boolean ackRead;

	private long rowid;
	private boolean needsAck;
	private long createTime;

	public ChatAckCallback(long fromId, long msgTime, long msgSrvTime,
						   boolean isAckRead, boolean needsAck)
	{
		this.fromId = fromId;
		this.msgTime = msgTime;
		this.msgSrvTime = msgSrvTime;

		this.ackRead = isAckRead;
		this.needsAck = needsAck;
		// The row id is allocated once, so the resend queue sees the same getRowid value each time
		// this callback is added or removed.
		this.rowid = SessionManager.getInstance().allocateRowId();
		// This starts the five-minute window that handleAckResult checks before keeping a failed
		// ack for retry.
		this.createTime = System.currentTimeMillis();
	}

	public long getFromId()
	{
		return fromId;
	}

	public boolean isAckRead()
	{
		return ackRead;
	}

	public boolean isNeedsAck()
	{
		return needsAck;
	}

	public long getMsgSrvTime()
	{
		return msgSrvTime;
	}

	public long getMsgTime()
	{
		return msgTime;
	}

	@Override
	public void ResponseFail(int errorCode, String errorDesc,
			String netDescription, byte[] body)
	{
		AZusLog.d("CocoMsg", "ack fail callback from server, fromId=" + fromId + ",msgTime=" + msgTime + ",msgSrvTime=" + msgSrvTime + ",isAckRead=" + ackRead);
		handleAckResult(errorCode);
	}

	@Override
	public void ResponseSuccess(String url, byte[] header, byte[] body)
	{
		try
		{
			AZusLog.d("CocoMsg", "ack success, fromId=" + fromId + ",msgTime=" + msgTime + ",msgSrvTime=" + msgSrvTime + ",isAckRead=" + ackRead);
			SendP2PMessageResponse res = (SendP2PMessageResponse) WireUtils
					.parseMessage(body, SendP2PMessageResponse.class);

			if (res.ret != 0) 
			{
				handleAckResult(res.ret);
				return;
			}
			
			// Removal happens before the status update, so the ack is not retried even when the
			// cache is missing or the message is not found.
			ServiceLocator.getResendQueue().removeResendWork(this);

			if(ackRead)
			{
				// update read status
				ChatMessageDao dao = DaoManager.getInstance().getP2pMessageCache();
				if (dao == null) return;
				ChatMessageModel msgModel = dao.getMessageBetween(fromId, msgTime);
				if (msgModel != null) 
				{
					msgModel.setStatus(4);
					dao.save(msgModel);
				}
			}
		} catch (IOException e)
		{
			AZusLog.e("AZusLog", e);
		}
	}

	/**
	 * Positive codes always drop the ack. Zero or negative codes keep it only while the network is
	 * down and the ack is at most 300000 ms old: offline and created 200 s ago, it is requeued;
	 * created 301 s ago, it is dropped. A kept ack is still dropped when the p2p cache is
	 * unavailable.
	 */
	void handleAckResult(int code)
	{
		boolean isRemove = true;

		if (code > 0)
		{
			AZusLog.e("AZusLog", "send ack message fail, errorcode = " + code);
		} else
		{
			// keep the ack only while offline and within five minutes of its creation
			if ( !AppUtils.isNetworkAvailable(BabaApplication.getAppContext())
					&& System.currentTimeMillis() - createTime <= 300 * 1000L)
			{
				isRemove = false;
			}
		}

		if (isRemove)
			ServiceLocator.getResendQueue().removeResendWork(this);
		else
		{
			ChatMessageDao chatMessageDao = DaoManager.getInstance().getP2pMessageCache();
			if (chatMessageDao == null) {
				ServiceLocator.getResendQueue().removeResendWork(this);
			}else{
				ServiceLocator.getResendQueue().addResendWork(this);
			}

		}
	}

	@Override
	public long getRowid()
	{
		return rowid;
	}

	@Override
	public void doResendWork()
	{
		ServiceLocator.getMessageService().addResendWork(this);
	}
}
