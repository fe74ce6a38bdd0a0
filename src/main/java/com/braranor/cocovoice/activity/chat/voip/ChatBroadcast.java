/*
 * Sends in-process chat event broadcasts through LocalBroadcastHelper. Each method builds an
 * Intent with a fixed action string, adds any session id, input type, session type or row id as
 * extras, and sends it at once. Receivers must read each extra with the same key and type it was
 * put with.
 */
package com.braranor.cocovoice.activity.chat.voip;

import android.content.Intent;

import com.braranor.cocovoice.utils.LocalBroadcastHelper;

public final class ChatBroadcast {
    public static void broadcastInputting(long sessionId, int inputType) {
        Intent intent = new Intent("ACTION_CHAT_INPUTING");
        intent.putExtra("KEY_INPUTTYPE", inputType);
        intent.putExtra("KEY_SESSIONID", sessionId);
        LocalBroadcastHelper.sendLocalBroadcast(intent);
    }

    public static void broadcastCheckInvalid(long sessionId) {
        Intent intent = new Intent("ACTION_CHAT_CHECKINVALID");
        intent.putExtra("KEY_SESSIONID", sessionId);
        LocalBroadcastHelper.sendLocalBroadcast(intent);
    }

    public static void broadcastSent(long sessionId, int sessionType) {
        Intent intent = new Intent("ACTION_CHAT_SENT");
        intent.putExtra("KEY_SESSIONTYPE", sessionType);
        intent.putExtra("KEY_SESSIONID", sessionId);
        LocalBroadcastHelper.sendLocalBroadcast(intent);
    }

    public static void broadcastRemoveSelf() {
        LocalBroadcastHelper.sendLocalBroadcast(new Intent("ACTION_SOMAFRAGMENT_REMOVESELF"));
    }

    /**
     * Here KEY_SESSIONID is put as a String, while broadcastInputting, broadcastCheckInvalid and
     * broadcastSent put it as a long, so a receiver of ACTION_CHAT_PROCESS must read it with
     * getStringExtra.
     */
    public static void broadcastProcess(String sessionId, long rowId, int sessionType) {
        Intent intent = new Intent("ACTION_CHAT_PROCESS");
        intent.putExtra("KEY_SESSIONID", sessionId);
        intent.putExtra("KEY_ROWID", rowId);
        intent.putExtra("KEY_SESSIONTYPE", sessionType);
        LocalBroadcastHelper.sendLocalBroadcast(intent);
    }

    public static void broadcastStickerChanged() {
        LocalBroadcastHelper.sendLocalBroadcast(new Intent("ACTION_CHAT_STICKER_CHANGED"));
    }

    public static void broadcastRefresh() {
        LocalBroadcastHelper.sendLocalBroadcast(new Intent("ACTION_CHAT_REFRESH"));
    }
}
