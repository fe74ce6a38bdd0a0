/*
 * Group-chat form of ChatLogic: it fixes the chat type at 1, clears mentions along with unread
 * counts, and sends text with a list of mentioned user ids. No read receipt is sent per session,
 * and reading a message only marks the session read for web.
 */
package com.braranor.cocovoice.activity.chat.control;

import com.braranor.cocovoice.activity.chat.SimpleAtData;
import com.braranor.cocovoice.activity.chat.util.ChatMessageHelper;
import com.braranor.cocovoice.bizlogicservice.impl.socket.ChatMessageUtil;
import com.braranor.cocovoice.bizlogicservice.impl.socket.SessionUtil;
import com.braranor.cocovoice.dao.model.chatmessage.ChatMessageModel;

import java.util.ArrayList;
import java.util.List;

public class GroupChatControl extends ChatLogic {

	protected GroupChatControl(ChatProperty chatProperty, IChatView iview) {
		super(chatProperty, iview);

	}

	@Override
	protected void clearUnreadCount(String sessionId) {
		SessionUtil.clearMentionAndUnreadCount(sessionId, 1);
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.braranor.cocovoice.activity.chat.control.ChatLogic#sendText(java.lang.String, java.util.List)
	 */
	@Override
	public void sendText(String text, List<SimpleAtData> atdata) {
		List<Long> atdatalist = new ArrayList<>();
		if (atdata != null) {
			for (SimpleAtData simpleAtData : atdata) {
				// A mention is kept only while its name still appears in the text and its uid is
				// not negative, so names deleted from the input drop out. Repeated mentions are
				// not merged.
				if (text.contains(String.valueOf(simpleAtData.name))) {
					if (simpleAtData.uid >= 0)
						atdatalist.add(simpleAtData.uid);
				}
			}
		}

		// The pending reply message is taken off and attached as the related message in the same
		// call, then the text is checked for chat animations.
		ChatMessageHelper.sendWrapText(getChatToUid(), text, atdatalist, getChatType(),
				ChatMessageUtil.buildRelateMsg(removeReplyMsg()));
		parseMsgForChatAnim(text);
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.braranor.cocovoice.activity.chat.control.ChatLogic#sendSessionReaded()
	 */
	@Override
	protected void sendSessionReaded() {
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.braranor.cocovoice.activity.chat.control.ChatLogic#getChatType()
	 */
	@Override
	protected int getChatType() {
		return 1;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see
	 * com.braranor.cocovoice.activity.chat.control.ChatLogic#sendMessageReaded(com.braranor.cocovoice.dao.model.chatmessage
	 * .ChatMessageModel)
	 */
	@Override
	protected void sendMessageReaded(ChatMessageModel msgInfo) {
		markSessionReadForWeb();

	}

	@Override
	public void dealAt(long uid) {
		// The avatar mention is forwarded only when a chat view is attached.
		if (m_chatView != null) {
			m_chatView.dealAvatarAtEvent(uid);
		}
	}
}
