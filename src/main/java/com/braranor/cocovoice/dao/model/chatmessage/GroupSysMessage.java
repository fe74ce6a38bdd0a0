/*
 * Empty subtype of GroupMessageModel that the group system-event message classes extend.
 */
package com.braranor.cocovoice.dao.model.chatmessage;

public class GroupSysMessage extends GroupMessageModel {

}
