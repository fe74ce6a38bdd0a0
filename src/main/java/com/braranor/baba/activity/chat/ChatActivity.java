/*
 * Concrete chat screen that adds no members to ChatBaseActivity; all its behavior comes from that
 * base class.
 */
package com.braranor.baba.activity.chat;

import com.braranor.cocovoice.activity.chat.ChatBaseActivity;

public class ChatActivity extends ChatBaseActivity{
}
