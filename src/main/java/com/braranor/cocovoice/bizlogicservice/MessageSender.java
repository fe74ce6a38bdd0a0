/*
 * Declares the send operations that chat message services share. ServiceLocator.getMessageSender
 * returns one implementation per session type, so callers send through this interface whatever the
 * session kind. Most sends take a numeric session id, the content and a RelateMsgPB for the
 * related message.
 */
package com.braranor.cocovoice.bizlogicservice;

import com.braranor.cocovoice.dao.model.GifModel;
import com.braranor.cocovoice.dao.model.blobs.FileBlob;
import com.braranor.cocovoice.dao.model.blobs.MusicBlob;
import com.braranor.cocovoice.dao.model.blobs.ShortVideoBlob;
import com.braranor.cocovoice.dao.model.chatmessage.ChatMessageModel;
import com.selvevik.javaserver.imchatserver.proto.MiniGamePB;
import com.selvevik.javaserver.imchatserver.proto.RelateMsgPB;

import java.util.List;

/**
 * 网络请求（发送消息獾）统一入口
 */
public interface MessageSender
{
	void sendText(long sessionId, String text, RelateMsgPB relateMsg);

	void sendVoice(long sessionId, String voiceId, final int duration, RelateMsgPB relateMsg);

	void sendGif(long sessionId, GifModel gif, RelateMsgPB relateMsg);
    
    void sendEmoticon(long sessionId, String id, RelateMsgPB relateMsg);

	void sendFile(long sessionId, FileBlob newFile, RelateMsgPB relateMsg);

	void sendMusic(long sessionId, MusicBlob music, RelateMsgPB relateMsg);

	void sendShortVideo(long sessionId, ShortVideoBlob video, RelateMsgPB relateMsg);

    void sendImage(long sessionId, String imagePath, RelateMsgPB relateMsg);

    void sendUserCard(long sessionId, long senderId, long userId, RelateMsgPB relateMsg);

	void sendTextMentioning(long sessionId, String text, List<Long> mentions, RelateMsgPB relateMsg);
	
	void sendLocation(long sessionId, double longitude, double latitude, String locationName,RelateMsgPB relateMsg);

	void sendQuote(long sessionId, String textWithQuote, RelateMsgPB relateMsg);
	
	/**
	 * Resending works from the stored message model rather than from raw content.
	 */
	void resendChatMessage(long sessionId, ChatMessageModel msgModel);

	/**
	 * Addressed by message id alone, with no session id.
	 */
	void deleteMessage(long messageId);

    void sendMiniGame(long sessionId, MiniGamePB gameObj, RelateMsgPB relateMsgObj);

    /**
     * Unlike the others, this takes the session id as a String and a reply id instead of a
     * RelateMsgPB.
     */
    void sendMiniGameToSession(String sessionId, MiniGamePB miniGamePB, String reply_id);

    void sendMiniGameInvite(long sessionId, MiniGamePB miniGamePB, String reply_id);

    void saveChatMessage(ChatMessageModel msgModel, boolean sendOut);
}
