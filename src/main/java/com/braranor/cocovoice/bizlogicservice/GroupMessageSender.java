package com.braranor.cocovoice.bizlogicservice;

import com.selvevik.javaserver.groupchat.proto.GroupMessageNotify;

import java.util.List;

/**
 * 网络请求（发送消息獾）统一入口
 */
public interface GroupMessageSender extends MessageSender
{

	/**
	 * Group sends reuse every MessageSender method. ServiceLocator returns this sender for session
	 * type 1.
	 */
	void onMembersChanged(long groupId, List<Long> uids);

	void onGroupNotify(long userId, List<GroupMessageNotify> notifyList, int requestId);

	/**
	 * The members uids left or were removed from the group (the same as onMembersChanged).
	 */
	default void handleBlockList(long groupId, List<Long> uids)
	{
		onMembersChanged(groupId, uids);
	}

	/**
	 * Stores the group messages that arrived (the same as onGroupNotify).
	 */
	default void handleGroupMessages(long groupId, List<GroupMessageNotify> messages, int from)
	{
		onGroupNotify(groupId, messages, from);
	}
}
