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
}
