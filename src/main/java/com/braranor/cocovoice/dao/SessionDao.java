package com.braranor.cocovoice.dao;

import com.braranor.cocovoice.dao.model.SessionModel;
import com.braranor.cocovoice.dao.model.chatmessage.ChatMessageModel;

import java.util.List;

/**
 * Session lookups use an int and String pair whose order varies by method, so match each
 * signature.
 */
public abstract interface SessionDao
  extends BaseDao
{
  public abstract void clearSessions();
  
  /**
   * Takes the String before the int; hasSession and getSession take the int first.
   */
  public abstract void clearUnread(String paramString, int paramInt);
  
  public abstract void deleteMessage(ChatMessageModel paramChatMessageModel);
  
  public abstract void deleteSession(SessionModel paramSessionModel);
  
  public abstract boolean hasSession(int paramInt, String paramString);
  
  public abstract boolean hasUnread();
  
  public abstract List<SessionModel> listActiveSessions();
  
  public abstract List<Long> listSessionIds();
  
  public abstract List<SessionModel> listSessions(boolean paramBoolean);
  
  public abstract SessionModel getSession(int paramInt, String paramString);
  
  public abstract int getSessionCount();
  
  public abstract void markRead(String paramString, int paramInt);
  
  public abstract void removeSession(String paramString, int paramInt);
  
  public abstract void saveMessage(ChatMessageModel paramChatMessageModel);
  
  /**
   * The four booleans are told apart only by position.
   */
  public abstract void saveMessageOptions(ChatMessageModel paramChatMessageModel, boolean paramBoolean1, boolean paramBoolean2, boolean paramBoolean3, boolean paramBoolean4);
  
  /**
   * The int sits third, between the second and third booleans.
   */
  public abstract void saveMessageWithFlags(ChatMessageModel paramChatMessageModel, boolean paramBoolean1, boolean paramBoolean2, int paramInt, boolean paramBoolean3, boolean paramBoolean4, boolean paramBoolean5);
  
  public abstract void saveSession(SessionModel paramSessionModel);
  
  public abstract void setMuted(String paramString, int paramInt, boolean paramBoolean);
  
  public abstract void setTop(String paramString, int paramInt);
  
  public abstract void updateSessionData(long paramLong, int paramInt, byte[] paramArrayOfByte);
}
