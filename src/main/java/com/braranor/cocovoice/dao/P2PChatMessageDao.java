/*
 * Declares one-to-one chat message storage on top of ChatMessageDao: saving with caching, marking
 * batches read, queries by user and time range or by read and tip state, and lookup and deletion
 * of RTC messages.
 */
package com.braranor.cocovoice.dao;

import com.obrilia.android.database.DBOperateDeleteListener;
import com.braranor.cocovoice.dao.model.RtcChatMessage;
import com.braranor.cocovoice.dao.model.chatmessage.ChatMessageModel;
import com.braranor.cocovoice.dao.model.chatmessage.RichMediaChatMessage;

import java.util.List;

public interface P2PChatMessageDao extends ChatMessageDao{
	
	public void saveMessageAndCache(ChatMessageModel msg);
	
	public void saveBatchMessageReaded(List<ChatMessageModel> listMsg);
	
	/**
	 * 获取时间区间的排序不正确的消息
	 * 
	 * @param userId
	 * @param startTime
	 * @param endTime
	 */
	public List<ChatMessageModel> getBadSortOnlineMsgs(long userId,long startTime, long endTime);
	
	/**
	 * 加载存在为发送tip传送状态为成功的富媒体消息
	 */
	public List<RichMediaChatMessage> getAllUntipRichMediaMsgs(String account , long toUserId);
	
	/**
	 * 获取所有未读消息的account的信息
	 * @param account
	 * @param toUserId
	 */
	public List<ChatMessageModel> getAllUnreadMsgs(String account , long toUserId);
		
	public void deleteAllRtcMessages();
	
	/**
	 * Takes a DBOperateDeleteListener instead of returning a result, so the outcome is reported
	 * through that listener.
	 */
	public void deleteAllRtcMessagesbyUid(long userId,
                                          DBOperateDeleteListener listener);
	
	public List<RtcChatMessage> getAllRtcMessagesbyUid(long userId);

}
