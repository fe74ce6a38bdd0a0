package com.braranor.cocovoice.activity.chat.audio;

/**
 * What ChatAudioManager tells the chat it plays voice messages for: the record or play state
 * changed, so the rows must redraw; and one playback ended (userData is the voice row it was
 * started for), so the next unread voice message may follow.
 */
public interface ChatBaseListener {

    void refreshList();

    void notifyPlayDone(Object userData);
}
