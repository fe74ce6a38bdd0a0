/*
 * Shared keys and values for upload requests. They cover message type codes for picture, original
 * picture, voice and video, and chat type codes for one-to-one and group chats. They also name the
 * parameters for target id, sender nick, language, chat type, message id, play duration and image
 * sizes.
 */
package com.braranor.cocovoice.bizlogicservice.http;

public interface UpSendConstants {
    public static final int VALUE_MSGTYPE_PIC = 0;
    
    public static final int VALUE_MSGTYPE_ORIPIC = 1;
    
    public static final int VALUE_MSGTYPE_VOICE = 2;
    
    public static final int VALUE_MSGTYPE_VIDEO = 3;
    
    public static final int VALUE_CHATTYPE_P2P = 0;
    
    public static final int VALUE_CHATTYPE_GROUP = 1;
    
    public static final String KEY_TOID = "toId";
    
    public static final String KEY_FROMNICK = "fromNick";
    
    public static final String KEY_LANGUAGE_CODE = "languagecode";
    
    public static final String KEY_CHAT_TYPE = "chatType";
    
    public static final String KEY_MSGTYPE = "msgType";
    
    public static final String KEY_MSGID = "msgId";
    
    public static final String KEY_PLAYDURATION = "playDuration";
    
    public static final String KEY_WIDTH = "width";
    
    public static final String KEY_HEIGHT = "height";
    
    public static final String KEY_ORGWIDTH = "orgWidth";
    
    public static final String KEY_ORGHEIGHT = "orgHeight";
}
