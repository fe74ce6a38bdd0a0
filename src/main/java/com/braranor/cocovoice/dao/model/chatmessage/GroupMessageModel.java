/*
 * Adds nothing to ChatMessageModel except a serialization version; the group message types extend
 * it.
 */
package com.braranor.cocovoice.dao.model.chatmessage;

/**
 * 群消息模
 * 
 * 
 */
public class GroupMessageModel extends ChatMessageModel {

	private static final long serialVersionUID = 1L;
}
