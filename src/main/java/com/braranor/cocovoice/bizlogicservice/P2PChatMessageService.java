package com.braranor.cocovoice.bizlogicservice;

import com.braranor.cocovoice.bizlogicservice.impl.socket.P2PAckMessageCallback;
import com.braranor.cocovoice.bizlogicservice.impl.socket.P2PBatchAckMessageCallback;
import com.braranor.cocovoice.dao.model.RtcChatMessage;
import com.braranor.cocovoice.dao.model.chatmessage.ChatMessageModel;
import com.selvevik.javaserver.imchatserver.proto.IMAgoraChatRTCItemPB;
import com.selvevik.javaserver.imchatserver.proto.IMChatRTCItemPB;

/**
 * P2P chat feature
 */
public interface P2PChatMessageService extends ChatMessageService {

	// send ack to system
	void sendAckMessage(long fromId, long packetId, long srvMsgId, boolean isRead, boolean isOfflineMessage);
	
	// resend all p2p ack message
	void resendAckMessage(P2PAckMessageCallback callback);
	
	// resend all ack for batchidslist
	void resendBatchAckMessage(P2PBatchAckMessageCallback callback);
    
    // send message status (read,received)
    void sendSessionMessageReaded(long otherUid);
    
    // content chang status (input text,input voice)
    void sendInputTextStatus(long otherUid);
    
    /**
     * Voice counterpart of sendInputTextStatus.
     */
    void sendInputVoiceStatus(long otherUid);
    
    void fixOnlineMsgToRecent(long uid, long time);
	
    /**
     * Takes the peer uid and a packet id.
     */
    void saveFirstRecvSysTextMessage(long uid, long packId);
   
    void addWelcomeSomaTeamMessage();
    
    /**
     * Returns a long value. isOutdoor is a boxed Boolean, so callers may pass null.
     */
    long saveReceivedMessage(boolean ackReceved, ChatMessageModel msgModel, String deviceInfo, String cellInfo, boolean syncComplete, boolean firstMessage, boolean isOffline, Boolean isOutdoor);
    
    /**
     * save message received status (sent success).
     * @param uid target user id.
     * @param packetId Packet id.
     * @param srvMsgId server message id.
     * @param status message status
     * @param isOfflineMessage is offline message
     */
    void saveReceivedStatus(long uid, long packetId, long srvMsgId, int status, boolean isOfflineMessage);
    
    // send voip dail message
    void sendVoipDialMessage(IMAgoraChatRTCItemPB rtcItem,final long mid);
    
    /**
     * Overload taking the non-Agora RTC item. The Agora variant is declared above.
     */
    void sendVoipDialMessage(IMChatRTCItemPB rtcItem,final long mid);
    
    // add voip dail msg to db 
    ChatMessageModel addVoipMessage(RtcChatMessage voipMessage,long poieid);
    
    // mark unread msg to readed
    void markSessionMessageReaded(long uid);
    
    // send voip msg
    void sendVoipMessage(RtcChatMessage voipMessage, final long pId);
}
