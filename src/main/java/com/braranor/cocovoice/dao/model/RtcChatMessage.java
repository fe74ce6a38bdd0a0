/*
 * Holds one voice or video call record as a chat message. It carries call signalling, timing,
 * encryption, relay and packet settings, and saves part of them as a JSON blob. The constructor
 * tags the instance with the RTC message type. decodeBlob fills fields from blobdata, and
 * encodeBlob rebuilds blobdata from fields; each catches any Throwable and prints it. Keys,
 * encryption flags, relay and packet settings and the call timestamps are not written by
 * encodeBlob, so they exist only in memory. ICE servers and relay candidates live in an RTCConfig
 * owned by each instance.
 */
package com.braranor.cocovoice.dao.model;

import com.obrilia.android.util.JSONUtils;
import com.braranor.cocovoice.dao.model.blobs.IceServerBolb;
import com.braranor.cocovoice.dao.model.chatmessage.ChatMessageModel;
import com.braranor.cocovoice.rtc.AbsRTCManager;
import com.braranor.cocovoice.rtc.RTCConfig;

import java.util.List;

import org.json.JSONObject;

public class RtcChatMessage extends ChatMessageModel {

    private static final long serialVersionUID = 6264738214361606326L;
    private int actiontype;
    private int rtcType;
    /**
     * Starts at -1 until set. After decodeBlob it becomes 0 when the blob has no "duration" key,
     * because optInt defaults to 0.
     */
    private int duration = -1;
    private String roomId;
    private String rtcMsg;
    private AbsRTCManager.VoipConfig videoConfig;
    private int voicecodetype;
    private String candidatepair;
    private String rtcOffer;
    private boolean userRtcOffer;
    private String vendorkey;
    private String signkey;
    private boolean enableRtpCrypt;
    private int encryptType;
    private boolean generalVoipEncrypt;
    private String realm;
    private float packetLossRate;

    private long created;
    public long connected_time;
    public long begin_time;
    public long closed_time;
    public boolean broadbandnet;
    private boolean caller;
    private boolean invalid;
    private long relayrandkey;
    private String aeskey;
    private int voipcalltype;

    /**
     * Defaults to true and is not part of the blob, so a decoded message always reports true
     * unless a caller sets it.
     */
    private boolean normalhangup = true;
    private boolean disableP2P;
    private int relaytype;
    private boolean onlyP2p;

    public boolean isDisableP2P() {
        return disableP2P;
    }

    public void setDisableP2P(boolean disableP2P) {
        this.disableP2P = disableP2P;
    }

    public long getRelayrandkey() {
        return relayrandkey;
    }

    public void setRelayrandkey(long relayrandkey) {
        this.relayrandkey = relayrandkey;
    }

    public String getAeskey() {
        return aeskey;
    }

    public void setAeskey(String aeskey) {
        this.aeskey = aeskey;
    }

    public long getConnected_time() {
        return connected_time;
    }

    public void setConnected_time(long connected_time) {
        this.connected_time = connected_time;
    }

    public long getBegin_time() {
        return begin_time;
    }

    public void setBegin_time(long begin_time) {
        this.begin_time = begin_time;
    }

    public long getClosed_time() {
        return closed_time;
    }

    public void setClosed_time(long closed_time) {
        this.closed_time = closed_time;
    }

    public long getCreated() {
        return created;
    }

    public void setCreated(long created) {
        this.created = created;
    }

    public boolean isCaller() {
        return caller;
    }

    public void setCaller(boolean caller) {
        this.caller = caller;
    }

    /**
     * These values match what setIsRtc stores in voipcalltype: true gives 0 (TYPE_RTC) and false
     * gives 1 (TYPE_AGORA).
     */
    public static final int TYPE_AGORA = 1;
    public static final int TYPE_RTC = 0;


    /**
     * Plain constants with the values 1 and 0. Nothing in this class compares against them.
     */
    public static final int TYPE_VIDEO = 1;
    public static final int TYPE_VOICE = 0;
    public String fromavatar;
    public String fromnickname;
    public Boolean isVip;
    private boolean reject = false;

    /**
     * Each message gets its own config at construction. It is never written to or read from the
     * blob.
     */
    private RTCConfig rtcConfig = new RTCConfig();

    public RtcChatMessage() {
        super();
        // Overwrites the inherited message type after super() so the message is classed as an RTC
        // message.
        msgtype = kChatMsgType_RTC;
    }

    public int getActiontype() {
        return actiontype;
    }

    public void setActiontype(int actiontype) {
        this.actiontype = actiontype;
    }

    public int getRtcType() {
        return rtcType;
    }

    /**
     * Alias for the RTC type that returns the same value.
     */
    public int getVoiptype() {
        return getRtcType();
    }


    public void setRtcType(int rtcType) {
        this.rtcType = rtcType;
    }

    public String getRoomId() {
        // Null is reported as an empty string, so callers can compare or concatenate without a
        // null check.
        return roomId == null ? "" : roomId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public String getRtcMsg() {
        return rtcMsg;
    }

    public void setRtcMsg(String rtcMsg) {
        this.rtcMsg = rtcMsg;
    }

    public AbsRTCManager.VoipConfig getVideoConfig() {
        return videoConfig;
    }

    public void setVideoConfig(AbsRTCManager.VoipConfig videoConfig) {
        this.videoConfig = videoConfig;
    }

    public int getVoicecodetype() {
        return voicecodetype;
    }

    public void setVoicecodetype(int voicecodetype) {
        this.voicecodetype = voicecodetype;
    }

    public String getCandidatepair() {
        return candidatepair;
    }

    public void setCandidatepair(String candidatepair) {
        this.candidatepair = candidatepair;
    }

    public String getRtcOffer() {
        return rtcOffer;
    }

    public void setRtcOffer(String rtcOffer) {
        this.rtcOffer = rtcOffer;
    }

    public boolean isUserRtcOffer() {
        return userRtcOffer;
    }

    public void setUserRtcOffer(boolean userRtcOffer) {
        this.userRtcOffer = userRtcOffer;
    }

    public boolean isNormalhangup() {
        return normalhangup;
    }

    public void setNormalhangup(boolean normalhangup) {
        this.normalhangup = normalhangup;
    }

    @Override
    public void decodeBlob() {
        try {
            // Decodes the bytes with the platform default charset, which is the same charset
            // encodeBlob uses for getBytes. If blobdata is null or the JSON is malformed, the
            // exception is caught and the fields keep their values.
            JSONObject jsonObject = new JSONObject(new String(blobdata));
            // Every missing key falls back to the opt default: false, 0 or an empty string. For
            // example, a blob without "caller" decodes as caller == false.
            reject = jsonObject.optBoolean("reject");
            actiontype = jsonObject.optInt("actiontype");
            rtcType = jsonObject.optInt("rtcType");
            duration = jsonObject.optInt("duration");
            roomId = jsonObject.optString("roomId");
            rtcMsg = jsonObject.optString("rtcMsg");
            created = jsonObject.optLong("created");
            caller = jsonObject.optBoolean("caller");
            broadbandnet = jsonObject.optBoolean("broadbandnet");
            invalid = jsonObject.optBoolean("invalid");
            if (jsonObject.optString("VoipConfig") != null) {
                // Parses the nested "VoipConfig" string into the video config through JSONUtils.
                // encodeBlob never writes this key.
                videoConfig = JSONUtils.fromJson(jsonObject.optString("VoipConfig"), AbsRTCManager.VoipConfig.class);
            }
            voicecodetype = jsonObject.optInt("voicecodetype");
            // Uses the lowercase key "rtcoffer", the same spelling encodeBlob writes.
            rtcOffer = jsonObject.optString("rtcoffer");
            userRtcOffer = jsonObject.optBoolean("userRtcOffer");
            // Reads with an explicit default of 0 and narrows the double to float.
            packetLossRate = (float) jsonObject.optDouble("packetLossRate", 0);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public byte[] encodeBlob() {
        try {
            JSONObject jsonObject = new JSONObject();
            // In org.json, put with a null value removes the key. So a null roomId, rtcMsg or
            // rtcOffer is left out and decodes back as an empty string.
            jsonObject.put("actiontype", actiontype);
            jsonObject.put("reject", reject);
            jsonObject.put("rtcType", rtcType);
            jsonObject.put("duration", duration);
            jsonObject.put("roomId", roomId);
            jsonObject.put("rtcMsg", rtcMsg);
            jsonObject.put("created", created);
            jsonObject.put("caller", caller);
            jsonObject.put("broadbandnet", broadbandnet);
            jsonObject.put("invalid", invalid);
            jsonObject.put("voicecodetype", voicecodetype);
            jsonObject.put("rtcoffer", rtcOffer);
            jsonObject.put("userRtcOffer", userRtcOffer);
            // The float is widened to double when stored, so 0.1f is written as
            // 0.10000000149011612.
            jsonObject.put("packetLossRate", packetLossRate);
            // Replaces blobdata only when every put succeeded.
            blobdata = jsonObject.toString().getBytes();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        // If encoding failed, this returns the previous blobdata unchanged, which may be null.
        return blobdata;
    }

    @Override
    public boolean canForward() {
        // Reports that call records cannot be forwarded.
        return false;
    }

    public boolean isBroadbandnet() {
        return broadbandnet;
    }

    public void setBroadbandnet(boolean broadbandnet) {
        this.broadbandnet = broadbandnet;
    }

    public boolean isInvalid() {
        return invalid;
    }

    public void setInvalid(boolean invalid) {
        this.invalid = invalid;
    }

    /**
     * Ignores null. Duplicates are not checked, so adding the same server twice lists it twice.
     */
    public void addIceServerBlob(IceServerBolb iceServer) {
        if (iceServer != null) {
            rtcConfig.getIceServers().add(iceServer);

        }
    }

    /**
     * Returns the list held by rtcConfig, so changes made through the result affect this message's
     * config.
     */
    public List<IceServerBolb> getIceServes() {
        return rtcConfig.getIceServers();
    }

    public void setIceServes(List<IceServerBolb> serverList) {
        rtcConfig.setIceServers(serverList);
    }

    /**
     * Only passes the list to rtcConfig. This class has no matching getter, so read it back
     * through getRtcConfig.
     */
    public void setRelayservercandidate(List<String> relayservercandidate) {
        rtcConfig.setRelayServerCandidate(relayservercandidate);
    }

    public RTCConfig getRtcConfig() {
        return rtcConfig;
    }

    public float getPacketLossRate() {
        return packetLossRate;
    }

    public void setPacketLossRate(float packetLossRate) {
        this.packetLossRate = packetLossRate;
    }

    public int getVoipcalltype() {
        return voipcalltype;
    }

    public void setVoipcalltype(int voipcalltype) {
        this.voipcalltype = voipcalltype;
    }

    /**
     * Only 0 counts as RTC. Any other voipcalltype value, not just 1, returns false.
     */
    public boolean isRtc() {
        return voipcalltype == 0;
    }

    public void setIsRtc(boolean rtc) {
        this.voipcalltype = rtc ? 0 : 1;
    }

    public String getVendorkey() {
        return vendorkey;
    }

    public void setVendorkey(String vendorkey) {
        this.vendorkey = vendorkey;
    }

    public String getSignkey() {
        return signkey;
    }

    public void setSignkey(String signkey) {
        this.signkey = signkey;
    }

    public void setReject(boolean reject) {
        this.reject = reject;
    }

    public boolean isReject() {
        return reject;
    }

    public boolean isEnableRtpCrypt() {
        return enableRtpCrypt;
    }

    public void setEnableRtpCrypt(boolean enableRtpCrypt) {
        this.enableRtpCrypt = enableRtpCrypt;
    }

    public int getEncryptType() {
        return encryptType;
    }

    public void setEncryptType(int encryptType) {
        this.encryptType = encryptType;
    }

    public void setRealm(String realm) {
        this.realm = realm;
    }

    public void setGeneralVoipEncrypt(boolean generalVoipEncrypt) {
        this.generalVoipEncrypt = generalVoipEncrypt;
    }

    public boolean isGeneralVoipEncrypt() {
        return generalVoipEncrypt;
    }

    public String getRealm() {
        return realm;
    }

    /**
     * Like the fields below it, this is held only in memory and is neither encoded nor decoded.
     */
    private boolean udpEncrypt2;

    public boolean isUdpEncrypt2() {
        return udpEncrypt2;
    }

    public void setUdpEncrypt2(boolean udpEncrypt2) {
        this.udpEncrypt2 = udpEncrypt2;
    }

    public int getRelaytype() {
        return relaytype;
    }

    public void setRelaytype(int relaytype) {
        this.relaytype = relaytype;
    }

    public boolean isOnlyP2p() {
        return onlyP2p;
    }

    public void setOnlyP2p(boolean onlyP2p) {
        this.onlyP2p = onlyP2p;
    }

    /**
     * Packet settings set by callers. They are not included in the blob.
     */
    private boolean adjustpacket;
    private int packetsize;

    public boolean isAdjustpacket() {
        return adjustpacket;
    }

    public void setAdjustpacket(boolean adjustpacket) {
        this.adjustpacket = adjustpacket;
    }

    public int getPacketsize() {
        return packetsize;
    }

    public void setPacketsize(int packetsize) {
        this.packetsize = packetsize;
    }

    /**
     * Delay settings stored as plain ints. The class does not check their range or units.
     */
    private int voipPingDelay;
    private int voipMaxPingDelay;
    private int opusPacketSizeMs;

    public int getVoipPingDelay() {
        return voipPingDelay;
    }

    public void setVoipPingDelay(int voipPingDelay) {
        this.voipPingDelay = voipPingDelay;
    }

    public int getVoipMaxPingDelay() {
        return voipMaxPingDelay;
    }

    public void setVoipMaxPingDelay(int voipMaxPingDelay) {
        this.voipMaxPingDelay = voipMaxPingDelay;
    }

    public int getOpusPacketSizeMs() {
        return opusPacketSizeMs;
    }

    public void setOpusPacketSizeMs(int opusPacketSizeMs) {
        this.opusPacketSizeMs = opusPacketSizeMs;
    }
}
