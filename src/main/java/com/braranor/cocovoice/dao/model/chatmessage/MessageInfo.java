package com.braranor.cocovoice.dao.model.chatmessage;

/**
 * Element type of BackgroundService's list of messages waiting to be shown.
 */
public class MessageInfo {
}
