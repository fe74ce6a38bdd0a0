/*
 * Describes a group voice call entry: a missed-call flag, a room id, a room state and a duration.
 * encodeBlob saves these four fields as a JSON object in blobdata, and decodeBlob restores them.
 * isCaller compares the sender id with the current user's id.
 */
package com.braranor.cocovoice.dao.model.chatmessage;

import com.braranor.cocovoice.activity.chat.voip.VoipManager;
import com.braranor.cocovoice.utils.AppUtils;

import org.json.JSONObject;

public class GroupVoipChatMessage extends GroupMessageModel {

    private boolean isMissCall = false;
    private String roomId;
    private int roomState;
    private long duration = 0;

    public GroupVoipChatMessage() {
        this.msgtype = kChatMsgType_GroupVoip;
    }

    public boolean isMissCall() {
        return isMissCall;
    }

    public void setIsMissCall(boolean isMissCall) {
        this.isMissCall = isMissCall;
    }

    public boolean isCaller() {
        // True only when this message was sent by the signed-in user.
        return fromuid == AppUtils.getCurrentUserId();
    }

    public String getRoomId() {
        return roomId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public int getRoomState() {
        return roomState;
    }

    public void setRoomState(int roomState) {
        this.roomState = roomState;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public String getDurationStr() {
        // A zero or negative duration gives an empty string. A positive value is cast to int
        // before VoipManager formats it.
        if (duration > 0) {
            return VoipManager.formatDuration((int) duration);
        } else {
            return "";
        }
    }

    @Override
    public void decodeBlob() {
        try {
            JSONObject obj = new JSONObject(new String(blobdata));
            // The opt getters fall back to defaults for absent keys: false, an empty string, 0 and
            // 0. If the bytes are not valid JSON, all four fields keep their current values.
            this.isMissCall = obj.optBoolean("isMissCall");
            this.roomId = obj.optString("roomId");
            this.roomState = obj.optInt("roomState");
            this.duration = obj.optLong("duration");
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public byte[] encodeBlob() {
        try {
            JSONObject blobObj = new JSONObject();
            blobObj.put("isMissCall", this.isMissCall);
            blobObj.put("roomId", this.roomId);
            blobObj.put("roomState", this.roomState);
            blobObj.put("duration", this.duration);
            blobdata = blobObj.toString().getBytes();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return blobdata;
    }
}
