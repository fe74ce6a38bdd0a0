package com.braranor.cocovoice.bizlogicservice;

import com.braranor.cocovoice.dao.model.GifModel;
import com.braranor.cocovoice.dao.model.blobs.MusicBlob;
import com.braranor.cocovoice.dao.model.blobs.ShortVideoBlob;
import com.braranor.cocovoice.dao.model.chatmessage.ChatMessageModel;
import com.selvevik.javaserver.imchatserver.proto.RelateMsgPB;

import java.util.List;

/**
 * Shared send API. CocoBizServiceMgr.getChatMessageService picks the implementation by chat type:
 * 0 one-to-one, 1 group, 2 public account.
 */
public interface ChatMessageService {
    /**
     * Interface fields are implicitly public static final, so every implementation shares this
     * tag.
     */
    String TAG = "ChatMessageService";


    /**
     * ChatMessageService 重发消息
     *
     * @param chatMsg 需要重发的消息包
     */
    void resendChatMessage(ChatMessageModel chatMsg, boolean sendFlag);

    /**
     * ChatMessageService 进行文字聊天消息发送
     */
    void sendTextMessage(long toId, final String text,RelateMsgPB relateMessagePB);

    /**
     * Forwards an existing message model to toId; unlike the send methods, it takes no
     * RelateMsgPB.
     */
    void forwardChatMessage(long toId, ChatMessageModel model);
    /**
     * ChatMessageService 发送图片消息
     *
     * @param toId           消息接收方id
     * @param imageUrl       图片消息download_key
     */
    void sendImageMessage( final long toId,  final String imageUrl,RelateMsgPB relateMessagePB);

    /**
     * ChatMessageService 发送原图消息
     *
     * @param toId 消息接收方id
     * @param path 图片地址
     */
    void sendOriginalImageMessage(final long toId, final String path,RelateMsgPB relateMessagePB);

    /**
     * 发送贴纸消息
     * @param toId 消息接收者id
     * @param stickerId 贴纸id
     */
    void sendSticer(final long toId, final long stickerId,  final long stickerPackageId,RelateMsgPB relateMessagePB);

    /**
     * ChatMessageService 发送位置消息
     */
    void sendLocationMessage( long toId,  double longitude,  double latitude,  String address,RelateMsgPB relateMessagePB);

    /**
     * downloadKey refers to audio already uploaded; mediaTimeLength is passed on as given.
     */
    void sendAudioMessage(final long toId, final String downloadKey, final int mediaTimeLength,RelateMsgPB relateMessagePB);

    /**
     * ChatMessageService 发送短视频消息
     */
    void sendShortVideoMessage(final long toId, final ShortVideoBlob shortBlob,RelateMsgPB relateMessagePB);

    /**
     * ChatMessageService 发送音乐消息
     */
    void sendMusicMessage( final long toId,  final MusicBlob musicBlob,RelateMsgPB relateMessagePB);

    /**
     * ChatMessageService 发送分享贴纸消息
     *
     * @param stickerId 分享的贴纸id。
     * @param content   要发送的内容。
     */
    void sendShareSticker(final long toId, final long stickerId, String content,RelateMsgPB relateMessagePB);

    /**
     * ChatMessageService 发送带@列表的文字消息
     *
     * @param content 要发送的内容。
     */
    void sendWrapTextMessage(final long toId, final String content, final List<Long> atSet,RelateMsgPB relateMessagePB);

    /**
     * ChatMessageService 发送gif消息
     *
     * @param toId 消息接收方id
     */
    void sendGifMessage(final long toId, final GifModel gifModel,RelateMsgPB relateMessagePB);

    /**
     * The contact card travels as a plain content string.
     */
    void sendContactCardMessage(final long toId, final String content,RelateMsgPB relateMessagePB);

    /**
     * 同步此消息发送的SessionId至相应的Web端
     */
    public void sendSessionReadForWeb(long sessionId);

    /**
     * All link fields are passed as separate strings.
     */
    void sendWebclip(long toId, String displayUrl, String title, String description, String imageUrl,RelateMsgPB relateMessagePB);
}
