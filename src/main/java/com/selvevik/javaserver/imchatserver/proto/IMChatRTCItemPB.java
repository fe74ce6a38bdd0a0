/*
 * Holds one real-time call record as an immutable Wire protobuf message with 46 tagged fields, of
 * which only action_type (tag 1) is marked required. Callers fill the nested Builder through its
 * chained setters and then call build(). build() runs the required-field check and passes the
 * builder to the private constructor. That constructor forwards every value to the public
 * 46-argument constructor and then hands the builder to the base class. equals compares every
 * field in tag order, while hashCode folds the same fields into a value cached in the inherited
 * hashCode field. Builder(message) reverses the path, loading a built message back into mutable
 * builder fields for editing.
 */
package com.selvevik.javaserver.imchatserver.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.Collections;
import java.util.List;

/**
 * The class is final and every tagged field is public final, so a message's field references never
 * change after construction. To edit, load a message into new Builder(message), change fields
 * there, and build() a new message.
 */
public final class IMChatRTCItemPB extends Message {

    /**
     * Nothing in this class applies the DEFAULT_ constants. An unset scalar or nested field stays
     * null in both the builder and the message, so code reading a field must substitute the
     * matching DEFAULT_ value itself when it finds null.
     */
    public static final Integer DEFAULT_ACTION_TYPE = 0;
    public static final Integer DEFAULT_RTC_TYPE = 0;
    /**
     * Collections.emptyList() is shared and unmodifiable, so code that takes this default must
     * copy it before adding elements.
     */
    public static final List<IceServerPB> DEFAULT_ICE_SERVER = Collections.emptyList();
    public static final Integer DEFAULT_ROOM_ID = 0;
    public static final Integer DEFAULT_DURATION = 0;
    public static final String DEFAULT_RTC_MSG = "";
    /**
     * The Long defaults back the UINT64 fields (tags 7, 9, 10, 11 and 22), all of them zero.
     */
    public static final Long DEFAULT_CREATED = 0L;
    public static final Boolean DEFAULT_CALLER = false;
    public static final Long DEFAULT_CONNECTED_TIME = 0L;
    public static final Long DEFAULT_BEGIN_TIME = 0L;
    public static final Long DEFAULT_CLOSED_TIME = 0L;
    public static final Boolean DEFAULT_BROADBANDNET = false;
    public static final String DEFAULT_MACHINEMODEL = "";
    public static final Integer DEFAULT_RESOLUTIONTYPE = 0;
    public static final Integer DEFAULT_VOICECODETYPE = 0;
    public static final String DEFAULT_CANDIDATEPAIR = "";
    public static final String DEFAULT_RTCOFFER = "";
    public static final String DEFAULT_RTCANSWER = "";
    public static final List<String> DEFAULT_RELAYSERVERCANDIDATE = Collections.emptyList();
    public static final String DEFAULT_AESKEY = "";
    public static final Long DEFAULT_RELAYRANDKEY = 0L;
    public static final Boolean DEFAULT_USEOFFER = false;
    public static final Boolean DEFAULT_DISABLEP2P = false;
    /**
     * normalhangup is the only Boolean default set to true; every other flag defaults to false. A
     * null normalhangup must therefore not be read as false the way the other null flags could be.
     */
    public static final Boolean DEFAULT_NORMALHANGUP = true;
    public static final Float DEFAULT_PACKETLOSSRATE = 0.0F;
    public static final String DEFAULT_ICEPWD = "";
    public static final String DEFAULT_INLINE = "";
    public static final String DEFAULT_AUDIORELAYSRV = "";
    public static final String DEFAULT_VIDEORELAYSRV = "";
    public static final Boolean DEFAULT_ENABLEFEC = false;
    public static final Boolean DEFAULT_ENABLENACK = false;
    public static final Boolean DEFAULT_ENABLERTPCRYPT = false;
    public static final Integer DEFAULT_RTCVERSION = 0;
    public static final Boolean DEFAULT_GENERALVOIPENCRYPT = false;
    public static final String DEFAULT_REALM = "";
    public static final Integer DEFAULT_SPEEDYPRIORITY = 0;
    public static final Boolean DEFAULT_UDPENCRYPT2 = false;
    public static final Integer DEFAULT_RELAYTYPE = 0;
    public static final Boolean DEFAULT_ONLYP2P = false;
    public static final Boolean DEFAULT_ADJUSTPACKET = false;
    public static final Integer DEFAULT_PACKETSIZE = 0;
    public static final Integer DEFAULT_VOIPPINGDELAY = 0;
    public static final Integer DEFAULT_VOIPMAXPINGDELAY = 0;
    public static final Integer DEFAULT_OPUSPACKETSIZEMS = 0;
    /**
     * The id is pinned explicitly, so adding or reordering fields does not change the
     * serialization id the JVM would otherwise compute from the class shape.
     */
    private static final long serialVersionUID = 0L;
    /**
     * action_type is the only field labelled REQUIRED. build() calls checkRequiredFields() before
     * constructing, so this is the one field that check concerns.
     */
    @ProtoField(label = Message.Label.REQUIRED, tag = 1, type = Message.Datatype.INT32)
    public final Integer action_type;
    @ProtoField(tag = 2, type = Message.Datatype.INT32)
    public final Integer rtc_type;
    /**
     * This is a repeated nested message, so the element class is given through messageType rather
     * than through a scalar Datatype as the other fields do.
     */
    @ProtoField(label = Message.Label.REPEATED, messageType = IceServerPB.class, tag = 3)
    public final List<IceServerPB> ice_server;
    @ProtoField(tag = 4, type = Message.Datatype.INT32)
    public final Integer room_id;
    @ProtoField(tag = 5, type = Message.Datatype.INT32)
    public final Integer duration;
    @ProtoField(tag = 6, type = Message.Datatype.STRING)
    public final String rtc_msg;
    /**
     * UINT64 values are held in a signed Long, so a wire value above Long.MAX_VALUE shows up here
     * as negative. Use Long.compareUnsigned or Long.toUnsignedString when ordering or printing
     * these fields.
     */
    @ProtoField(tag = 7, type = Message.Datatype.UINT64)
    public final Long created;
    @ProtoField(tag = 8, type = Message.Datatype.BOOL)
    public final Boolean caller;
    @ProtoField(tag = 9, type = Message.Datatype.UINT64)
    public final Long connected_time;
    @ProtoField(tag = 10, type = Message.Datatype.UINT64)
    public final Long begin_time;
    @ProtoField(tag = 11, type = Message.Datatype.UINT64)
    public final Long closed_time;
    @ProtoField(tag = 12, type = Message.Datatype.BOOL)
    public final Boolean broadbandnet;
    @ProtoField(tag = 13, type = Message.Datatype.STRING)
    public final String machinemodel;
    @ProtoField(tag = 14, type = Message.Datatype.INT32)
    public final Integer resolutiontype;
    @ProtoField(tag = 15)
    public final VideoCallParameter videoparameter;
    @ProtoField(tag = 16, type = Message.Datatype.INT32)
    public final Integer voicecodetype;
    @ProtoField(tag = 17, type = Message.Datatype.STRING)
    public final String candidatepair;
    @ProtoField(tag = 18, type = Message.Datatype.STRING)
    public final String rtcoffer;
    @ProtoField(tag = 19, type = Message.Datatype.STRING)
    public final String rtcanswer;
    /**
     * This is the second list-valued field, alongside ice_server. Both go through immutableCopyOf
     * in the constructor and through checkForNulls in their builder setters; no scalar field gets
     * either treatment.
     */
    @ProtoField(label = Message.Label.REPEATED, tag = 20, type = Message.Datatype.STRING)
    public final List<String> relayservercandidate;
    @ProtoField(tag = 21, type = Message.Datatype.STRING)
    public final String aeskey;
    @ProtoField(tag = 22, type = Message.Datatype.UINT64)
    public final Long relayrandkey;
    @ProtoField(tag = 23, type = Message.Datatype.BOOL)
    public final Boolean useoffer;
    @ProtoField(tag = 24, type = Message.Datatype.BOOL)
    public final Boolean disablep2p;
    @ProtoField(tag = 25)
    public final WebRtcAudioParameter audioparameter;
    @ProtoField(tag = 26, type = Message.Datatype.BOOL)
    public final Boolean normalhangup;
    /**
     * packetLossRate is the only FLOAT field. Its hash comes from the float's bit pattern, so 0.0F
     * and -0.0F add different amounts to hashCode.
     */
    @ProtoField(tag = 27, type = Message.Datatype.FLOAT)
    public final Float packetLossRate;
    @ProtoField(tag = 28, type = Message.Datatype.STRING)
    public final String icePwd;
    @ProtoField(tag = 29, type = Message.Datatype.STRING)
    public final String inline;
    @ProtoField(tag = 30, type = Message.Datatype.STRING)
    public final String audiorelaysrv;
    @ProtoField(tag = 31, type = Message.Datatype.STRING)
    public final String videorelaysrv;
    @ProtoField(tag = 32, type = Message.Datatype.BOOL)
    public final Boolean enableFec;
    @ProtoField(tag = 33, type = Message.Datatype.BOOL)
    public final Boolean enableNack;
    @ProtoField(tag = 34, type = Message.Datatype.BOOL)
    public final Boolean enableRtpCrypt;
    @ProtoField(tag = 35, type = Message.Datatype.INT32)
    public final Integer rtcversion;
    @ProtoField(tag = 36, type = Message.Datatype.BOOL)
    public final Boolean generalVoipEncrypt;
    @ProtoField(tag = 37, type = Message.Datatype.STRING)
    public final String realm;
    @ProtoField(tag = 38, type = Message.Datatype.INT32)
    public final Integer speedyPriority;
    @ProtoField(tag = 39, type = Message.Datatype.BOOL)
    public final Boolean udpEncrypt2;
    @ProtoField(tag = 40, type = Message.Datatype.INT32)
    public final Integer relaytype;
    @ProtoField(tag = 41, type = Message.Datatype.BOOL)
    public final Boolean onlyp2p;
    @ProtoField(tag = 42, type = Message.Datatype.BOOL)
    public final Boolean adjustpacket;
    @ProtoField(tag = 43, type = Message.Datatype.INT32)
    public final Integer packetsize;
    @ProtoField(tag = 44, type = Message.Datatype.INT32)
    public final Integer voipPingDelay;
    @ProtoField(tag = 45, type = Message.Datatype.INT32)
    public final Integer voipMaxPingDelay;
    /**
     * Tag 46 is the highest in use. A new field takes the next free tag and must be added to the
     * field list, both constructors, equals, hashCode, the Builder fields, Builder(message) and a
     * setter, or it is silently dropped on one of those paths.
     */
    @ProtoField(tag = 46, type = Message.Datatype.INT32)
    public final Integer opusPacketSizeMs;

    /**
     * Arguments are positional and follow tag order 1 to 46. Many neighbours share a type (runs of
     * Boolean, Integer and String), so swapping two of them still compiles but stores values under
     * the wrong tags. Each scalar and nested argument is stored exactly as given, null included.
     */
    public IMChatRTCItemPB(Integer action_type, Integer rtc_type, List<IceServerPB> iceServer, Integer room_id, Integer duration,
                 String rtc_msg, Long created, Boolean caller, Long connected_time, Long begin_time,
                 Long closed_time, Boolean broadbandnet, String machinemodel, Integer resolutiontype,
                 VideoCallParameter videoparameter, Integer voicecodetype, String candidatepair, String rtcoffer, String rtcanswer,
                 List<String> relayServerCandidate, String aeskey, Long relayrandkey, Boolean useoffer,
                 Boolean disablep2p, WebRtcAudioParameter audioparameter, Boolean normalhangup,
                 Float packetLossRate, String icePwd, String inline, String audiorelaysrv, String videorelaysrv,
                 Boolean enableFec, Boolean enableNack, Boolean enableRtpCrypt, Integer rtcversion,
                 Boolean generalVoipEncrypt, String realm, Integer speedyPriority, Boolean udpEncrypt2,
                 Integer relaytype, Boolean onlyp2p, Boolean adjustpacket, Integer packetsize,
                 Integer voipPingDelay, Integer voipMaxPingDelay, Integer opusPacketSizeMs) {

        this.action_type = action_type;
        this.rtc_type = rtc_type;
        // The two list arguments go through the base-class helper immutableCopyOf instead of being
        // assigned directly like the scalars around them.
        this.ice_server = immutableCopyOf(iceServer);
        this.room_id = room_id;
        this.duration = duration;
        this.rtc_msg = rtc_msg;
        this.created = created;
        this.caller = caller;
        this.connected_time = connected_time;
        this.begin_time = begin_time;
        this.closed_time = closed_time;
        this.broadbandnet = broadbandnet;
        this.machinemodel = machinemodel;
        this.resolutiontype = resolutiontype;
        // Nested messages are stored by reference, so this message and the builder or caller that
        // supplied them hold the same VideoCallParameter and WebRtcAudioParameter instances.
        this.videoparameter = videoparameter;
        this.voicecodetype = voicecodetype;
        this.candidatepair = candidatepair;
        this.rtcoffer = rtcoffer;
        this.rtcanswer = rtcanswer;
        this.relayservercandidate = immutableCopyOf(relayServerCandidate);
        this.aeskey = aeskey;
        this.relayrandkey = relayrandkey;
        this.useoffer = useoffer;
        this.disablep2p = disablep2p;
        this.audioparameter = audioparameter;
        this.normalhangup = normalhangup;
        this.packetLossRate = packetLossRate;
        this.icePwd = icePwd;
        this.inline = inline;
        this.audiorelaysrv = audiorelaysrv;
        this.videorelaysrv = videorelaysrv;
        this.enableFec = enableFec;
        this.enableNack = enableNack;
        this.enableRtpCrypt = enableRtpCrypt;
        this.rtcversion = rtcversion;
        this.generalVoipEncrypt = generalVoipEncrypt;
        this.realm = realm;
        this.speedyPriority = speedyPriority;
        this.udpEncrypt2 = udpEncrypt2;
        this.relaytype = relaytype;
        this.onlyp2p = onlyp2p;
        this.adjustpacket = adjustpacket;
        this.packetsize = packetsize;
        this.voipPingDelay = voipPingDelay;
        this.voipMaxPingDelay = voipMaxPingDelay;
        this.opusPacketSizeMs = opusPacketSizeMs;
    }

    /**
     * This private constructor is called only by Builder.build(). Java requires the this(...)
     * delegation to be the first statement, so setBuilder necessarily runs after all 46 fields are
     * assigned.
     */
    private IMChatRTCItemPB(IMChatRTCItemPB.Builder builder) {
        this(builder.action_type, builder.rtc_type, builder.ice_server, builder.room_id, builder.duration,
                builder.rtc_msg, builder.created, builder.caller, builder.connected_time, builder.begin_time,
                builder.closed_time, builder.broadbandnet, builder.machinemodel, builder.resolutiontype,
                builder.videoparameter, builder.voicecodetype, builder.candidatepair, builder.rtcoffer, builder.rtcanswer,
                builder.relayservercandidate, builder.aeskey, builder.relayrandkey, builder.useoffer,
                builder.disablep2p, builder.audioparameter, builder.normalhangup,
                builder.packetLossRate, builder.icePwd, builder.inline, builder.audiorelaysrv, builder.videorelaysrv,
                builder.enableFec, builder.enableNack, builder.enableRtpCrypt, builder.rtcversion,
                builder.generalVoipEncrypt, builder.realm, builder.speedyPriority, builder.udpEncrypt2,
                builder.relaytype, builder.onlyp2p, builder.adjustpacket, builder.packetsize,
                builder.voipPingDelay, builder.voipMaxPingDelay, builder.opusPacketSizeMs);
        // The builder is passed to the Message base class once the fields are set. Whatever the
        // base class keeps from it lies outside the 46 tagged fields, which are all that equals
        // and hashCode below look at.
        setBuilder(builder);
    }

    /**
     * Two messages are equal only when all 46 fields match pairwise through the static
     * two-argument equals helper. The && chain checks fields in tag order and stops at the first
     * difference. Add any new field here and in hashCode together, so that equal messages always
     * hash alike.
     */
    @Override
    public boolean equals(Object other) {
        // Identity shortcut that skips all 46 comparisons when a message is compared with itself.
        if (other == this) {
            return true;
        }
        // instanceof is false for null, so equals(null) returns false here without touching any
        // field. Because the class is final, no subclass can make equality asymmetric.
        if (!(other instanceof IMChatRTCItemPB)) {
            return false;
        }
        IMChatRTCItemPB o = (IMChatRTCItemPB) other;
        return equals(action_type, o.action_type)
                && equals(rtc_type, o.rtc_type)
                && equals(ice_server, o.ice_server)
                && equals(room_id, o.room_id)
                && equals(duration, o.duration)
                && equals(rtc_msg, o.rtc_msg)
                && equals(created, o.created)
                && equals(caller, o.caller)
                && equals(connected_time, o.connected_time)
                && equals(begin_time, o.begin_time)
                && equals(closed_time, o.closed_time)
                && equals(broadbandnet, o.broadbandnet)
                && equals(machinemodel, o.machinemodel)
                && equals(resolutiontype, o.resolutiontype)
                && equals(videoparameter, o.videoparameter)
                && equals(voicecodetype, o.voicecodetype)
                && equals(candidatepair, o.candidatepair)
                && equals(rtcoffer, o.rtcoffer)
                && equals(rtcanswer, o.rtcanswer)
                && equals(relayservercandidate, o.relayservercandidate)
                && equals(aeskey, o.aeskey)
                && equals(relayrandkey, o.relayrandkey)
                && equals(useoffer, o.useoffer)
                && equals(disablep2p, o.disablep2p)
                && equals(audioparameter, o.audioparameter)
                && equals(normalhangup, o.normalhangup)
                && equals(packetLossRate, o.packetLossRate)
                && equals(icePwd, o.icePwd)
                && equals(inline, o.inline)
                && equals(audiorelaysrv, o.audiorelaysrv)
                && equals(videorelaysrv, o.videorelaysrv)
                && equals(enableFec, o.enableFec)
                && equals(enableNack, o.enableNack)
                && equals(enableRtpCrypt, o.enableRtpCrypt)
                && equals(rtcversion, o.rtcversion)
                && equals(generalVoipEncrypt, o.generalVoipEncrypt)
                && equals(realm, o.realm)
                && equals(speedyPriority, o.speedyPriority)
                && equals(udpEncrypt2, o.udpEncrypt2)
                && equals(relaytype, o.relaytype)
                && equals(onlyp2p, o.onlyp2p)
                && equals(adjustpacket, o.adjustpacket)
                && equals(packetsize, o.packetsize)
                && equals(voipPingDelay, o.voipPingDelay)
                && equals(voipMaxPingDelay, o.voipMaxPingDelay)
                && equals(opusPacketSizeMs, o.opusPacketSizeMs);
    }

    /**
     * Uses the common multiply-by-37 fold over the same fields, in the same order, that equals
     * compares. The result is stored in the hashCode field this class inherits, because it
     * declares no such field itself.
     */
    @Override
    public int hashCode() {
        int result = hashCode;
        // Zero means not yet computed. A message whose fold really yields 0 is recomputed on every
        // call, which is correct but uncached. The fields are final, so a cached value does not go
        // stale through reassignment.
        if (result == 0) {
            // Example: action_type 1 and rtc_type 2 give 1*37+2 = 39. An empty ice_server adds 1,
            // because an empty List hashes to 1, giving 39*37+1 = 1444, and so on down the fields.
            // int overflow simply wraps, which is fine for a hash.
            result = action_type != null ? action_type.hashCode() : 0;
            result = result * 37 + (rtc_type != null ? rtc_type.hashCode() : 0);
            // A null list contributes 1 rather than 0. That is the same value an empty list hashes
            // to, so a null ice_server and an empty one produce the same step.
            result = result * 37 + (ice_server != null ? ice_server.hashCode() : 1);
            result = result * 37 + (room_id != null ? room_id.hashCode() : 0);
            result = result * 37 + (duration != null ? duration.hashCode() : 0);
            result = result * 37 + (rtc_msg != null ? rtc_msg.hashCode() : 0);
            result = result * 37 + (created != null ? created.hashCode() : 0);
            result = result * 37 + (caller != null ? caller.hashCode() : 0);
            result = result * 37 + (connected_time != null ? connected_time.hashCode() : 0);
            result = result * 37 + (begin_time != null ? begin_time.hashCode() : 0);
            result = result * 37 + (closed_time != null ? closed_time.hashCode() : 0);
            result = result * 37 + (broadbandnet != null ? broadbandnet.hashCode() : 0);
            result = result * 37 + (machinemodel != null ? machinemodel.hashCode() : 0);
            result = result * 37 + (resolutiontype != null ? resolutiontype.hashCode() : 0);
            result = result * 37 + (videoparameter != null ? videoparameter.hashCode() : 0);
            result = result * 37 + (voicecodetype != null ? voicecodetype.hashCode() : 0);
            result = result * 37 + (candidatepair != null ? candidatepair.hashCode() : 0);
            result = result * 37 + (rtcoffer != null ? rtcoffer.hashCode() : 0);
            result = result * 37 + (rtcanswer != null ? rtcanswer.hashCode() : 0);
            // This uses the same null-as-1 rule as ice_server, keeping the two list fields
            // consistent with each other.
            result = result * 37 + (relayservercandidate != null ? relayservercandidate.hashCode() : 1);
            result = result * 37 + (aeskey != null ? aeskey.hashCode() : 0);
            result = result * 37 + (relayrandkey != null ? relayrandkey.hashCode() : 0);
            result = result * 37 + (useoffer != null ? useoffer.hashCode() : 0);
            result = result * 37 + (disablep2p != null ? disablep2p.hashCode() : 0);
            result = result * 37 + (audioparameter != null ? audioparameter.hashCode() : 0);
            result = result * 37 + (normalhangup != null ? normalhangup.hashCode() : 0);
            result = result * 37 + (packetLossRate != null ? packetLossRate.hashCode() : 0);
            result = result * 37 + (icePwd != null ? icePwd.hashCode() : 0);
            result = result * 37 + (inline != null ? inline.hashCode() : 0);
            result = result * 37 + (audiorelaysrv != null ? audiorelaysrv.hashCode() : 0);
            result = result * 37 + (videorelaysrv != null ? videorelaysrv.hashCode() : 0);
            result = result * 37 + (enableFec != null ? enableFec.hashCode() : 0);
            result = result * 37 + (enableNack != null ? enableNack.hashCode() : 0);
            result = result * 37 + (enableRtpCrypt != null ? enableRtpCrypt.hashCode() : 0);
            result = result * 37 + (rtcversion != null ? rtcversion.hashCode() : 0);
            result = result * 37 + (generalVoipEncrypt != null ? generalVoipEncrypt.hashCode() : 0);
            result = result * 37 + (realm != null ? realm.hashCode() : 0);
            result = result * 37 + (speedyPriority != null ? speedyPriority.hashCode() : 0);
            result = result * 37 + (udpEncrypt2 != null ? udpEncrypt2.hashCode() : 0);
            result = result * 37 + (relaytype != null ? relaytype.hashCode() : 0);
            result = result * 37 + (onlyp2p != null ? onlyp2p.hashCode() : 0);
            result = result * 37 + (adjustpacket != null ? adjustpacket.hashCode() : 0);
            result = result * 37 + (packetsize != null ? packetsize.hashCode() : 0);
            result = result * 37 + (voipPingDelay != null ? voipPingDelay.hashCode() : 0);
            result = result * 37 + (voipMaxPingDelay != null ? voipMaxPingDelay.hashCode() : 0);
            result = result * 37 + (opusPacketSizeMs != null ? opusPacketSizeMs.hashCode() : 0);
            // The cache is written only after the whole fold. A thread racing on it sees either 0,
            // and recomputes, or the finished value, since Java never exposes a half-written int.
            hashCode = result;
        }
        return result;
    }

    /**
     * The Builder is the mutable counterpart to the message, and each setter returns this for
     * chaining. Its fields are public, so code can also assign them directly, which bypasses the
     * checkForNulls call the two list setters make.
     */
    public static final class Builder extends Message.Builder<IMChatRTCItemPB> {

        public Integer action_type;
        public Integer rtc_type;
        public List<IceServerPB> ice_server;
        public Integer room_id;
        public Integer duration;
        public String rtc_msg;
        public Long created;
        public Boolean caller;
        public Long connected_time;
        public Long begin_time;
        public Long closed_time;
        public Boolean broadbandnet;
        public String machinemodel;
        public Integer resolutiontype;
        public VideoCallParameter videoparameter;
        public Integer voicecodetype;
        public String candidatepair;
        public String rtcoffer;
        public String rtcanswer;
        public List<String> relayservercandidate;
        public String aeskey;
        public Long relayrandkey;
        public Boolean useoffer;
        public Boolean disablep2p;
        public WebRtcAudioParameter audioparameter;
        public Boolean normalhangup;
        public Float packetLossRate;
        public String icePwd;
        public String inline;
        public String audiorelaysrv;
        public String videorelaysrv;
        public Boolean enableFec;
        public Boolean enableNack;
        public Boolean enableRtpCrypt;
        public Integer rtcversion;
        public Boolean generalVoipEncrypt;
        public String realm;
        public Integer speedyPriority;
        public Boolean udpEncrypt2;
        public Integer relaytype;
        public Boolean onlyp2p;
        public Boolean adjustpacket;
        public Integer packetsize;
        public Integer voipPingDelay;
        public Integer voipMaxPingDelay;
        public Integer opusPacketSizeMs;

        /**
         * A new builder starts with every field null; build()'s required-field check concerns
         * action_type only.
         */
        public Builder() {
        }

        /**
         * Loads a message into a new builder for editing. super(message) comes first because Java
         * requires it, and a null message returns early, leaving every field null as with the
         * no-argument constructor.
         */
        public Builder(IMChatRTCItemPB message) {
            super(message);
            if (message == null) return;
            this.action_type = message.action_type;
            this.rtc_type = message.rtc_type;
            // Lists are taken through the copyOf helper, while every other field is assigned
            // directly.
            this.ice_server = IMChatRTCItemPB.copyOf(message.ice_server);
            this.room_id = message.room_id;
            this.duration = message.duration;
            this.rtc_msg = message.rtc_msg;
            this.created = message.created;
            this.caller = message.caller;
            this.connected_time = message.connected_time;
            this.begin_time = message.begin_time;
            this.closed_time = message.closed_time;
            this.broadbandnet = message.broadbandnet;
            this.machinemodel = message.machinemodel;
            this.resolutiontype = message.resolutiontype;
            // Nested messages are assigned by reference, so the builder and the source message
            // share the same VideoCallParameter and WebRtcAudioParameter instances.
            this.videoparameter = message.videoparameter;
            this.voicecodetype = message.voicecodetype;
            this.candidatepair = message.candidatepair;
            this.rtcoffer = message.rtcoffer;
            this.rtcanswer = message.rtcanswer;
            this.relayservercandidate = IMChatRTCItemPB.copyOf(message.relayservercandidate);
            this.aeskey = message.aeskey;
            this.relayrandkey = message.relayrandkey;
            this.useoffer = message.useoffer;
            this.disablep2p = message.disablep2p;
            this.audioparameter = message.audioparameter;
            this.normalhangup = message.normalhangup;
            this.packetLossRate = message.packetLossRate;
            this.icePwd = message.icePwd;
            this.inline = message.inline;
            this.audiorelaysrv = message.audiorelaysrv;
            this.videorelaysrv = message.videorelaysrv;
            this.enableFec = message.enableFec;
            this.enableNack = message.enableNack;
            this.enableRtpCrypt = message.enableRtpCrypt;
            this.rtcversion = message.rtcversion;
            this.generalVoipEncrypt = message.generalVoipEncrypt;
            this.realm = message.realm;
            this.speedyPriority = message.speedyPriority;
            this.udpEncrypt2 = message.udpEncrypt2;
            this.relaytype = message.relaytype;
            this.onlyp2p = message.onlyp2p;
            this.adjustpacket = message.adjustpacket;
            this.packetsize = message.packetsize;
            this.voipPingDelay = message.voipPingDelay;
            this.voipMaxPingDelay = message.voipMaxPingDelay;
            this.opusPacketSizeMs = message.opusPacketSizeMs;
        }


        /**
         * Each scalar setter stores the value as given, null included, so passing null returns a
         * field to its unset state. None of them checks ranges or values.
         */
        public IMChatRTCItemPB.Builder action_type(Integer value) {
            this.action_type = value;
            return this;
        }

        public IMChatRTCItemPB.Builder rtc_type(Integer value) {
            this.rtc_type = value;
            return this;
        }

        /**
         * Unlike the scalar setters, both list setters pass the list through checkForNulls and
         * store whatever it returns.
         */
        public IMChatRTCItemPB.Builder ice_server(List<IceServerPB> value) {
            this.ice_server = checkForNulls(value);
            return this;
        }

        public IMChatRTCItemPB.Builder room_id(Integer value) {
            this.room_id = value;
            return this;
        }

        public IMChatRTCItemPB.Builder duration(Integer value) {
            this.duration = value;
            return this;
        }

        public IMChatRTCItemPB.Builder rtc_msg(String value) {
            this.rtc_msg = value;
            return this;
        }

        /**
         * This setter, like the other UINT64 setters, takes a signed Long, so values above
         * Long.MAX_VALUE must be passed as their negative two's-complement form.
         */
        public IMChatRTCItemPB.Builder created(Long value) {
            this.created = value;
            return this;
        }

        public IMChatRTCItemPB.Builder caller(Boolean value) {
            this.caller = value;
            return this;
        }

        public IMChatRTCItemPB.Builder connected_time(Long value) {
            this.connected_time = value;
            return this;
        }

        public IMChatRTCItemPB.Builder begin_time(Long value) {
            this.begin_time = value;
            return this;
        }

        public IMChatRTCItemPB.Builder closed_time(Long value) {
            this.closed_time = value;
            return this;
        }

        public IMChatRTCItemPB.Builder broadbandnet(Boolean value) {
            this.broadbandnet = value;
            return this;
        }

        public IMChatRTCItemPB.Builder machinemodel(String value) {
            this.machinemodel = value;
            return this;
        }

        public IMChatRTCItemPB.Builder resolutiontype(Integer value) {
            this.resolutiontype = value;
            return this;
        }

        public IMChatRTCItemPB.Builder videoparameter(VideoCallParameter value) {
            this.videoparameter = value;
            return this;
        }

        public IMChatRTCItemPB.Builder voicecodetype(Integer value) {
            this.voicecodetype = value;
            return this;
        }

        public IMChatRTCItemPB.Builder candidatepair(String value) {
            this.candidatepair = value;
            return this;
        }

        public IMChatRTCItemPB.Builder rtcoffer(String value) {
            this.rtcoffer = value;
            return this;
        }

        public IMChatRTCItemPB.Builder rtcanswer(String value) {
            this.rtcanswer = value;
            return this;
        }

        /**
         * This applies the same checkForNulls treatment as ice_server. A list assigned later
         * through the public field skips that call.
         */
        public IMChatRTCItemPB.Builder relayservercandidate(List<String> value) {
            this.relayservercandidate = checkForNulls(value);
            return this;
        }


        public IMChatRTCItemPB.Builder aeskey(String value) {
            this.aeskey = value;
            return this;
        }

        public IMChatRTCItemPB.Builder relayrandkey(Long value) {
            this.relayrandkey = value;
            return this;
        }

        public IMChatRTCItemPB.Builder useoffer(Boolean value) {
            this.useoffer = value;
            return this;
        }

        public IMChatRTCItemPB.Builder disablep2p(Boolean value) {
            this.disablep2p = value;
            return this;
        }

        public IMChatRTCItemPB.Builder audioparameter(WebRtcAudioParameter value) {
            this.audioparameter = value;
            return this;
        }

        /**
         * Leaving this unset gives null in the built message, not the true held by
         * DEFAULT_NORMALHANGUP. Readers that treat null as false would therefore get the opposite
         * of the declared default.
         */
        public IMChatRTCItemPB.Builder normalhangup(Boolean value) {
            this.normalhangup = value;
            return this;
        }

        /**
         * No range check is made, so a negative, NaN or above-one rate passes straight into the
         * message.
         */
        public IMChatRTCItemPB.Builder packetLossRate(Float value) {
            this.packetLossRate = value;
            return this;
        }

        public IMChatRTCItemPB.Builder icePwd(String value) {
            this.icePwd = value;
            return this;
        }

        public IMChatRTCItemPB.Builder inline(String value) {
            this.inline = value;
            return this;
        }

        public IMChatRTCItemPB.Builder audiorelaysrv(String value) {
            this.audiorelaysrv = value;
            return this;
        }

        public IMChatRTCItemPB.Builder videorelaysrv(String value) {
            this.videorelaysrv = value;
            return this;
        }


        public IMChatRTCItemPB.Builder enableFec(Boolean value) {
            this.enableFec = value;
            return this;
        }

        public IMChatRTCItemPB.Builder enableNack(Boolean value) {
            this.enableNack = value;
            return this;
        }

        public IMChatRTCItemPB.Builder enableRtpCrypt(Boolean value) {
            this.enableRtpCrypt = value;
            return this;
        }

        /**
         * rtcversion is stored as given; no comparison or ordering of versions takes place
         * anywhere in this class.
         */
        public IMChatRTCItemPB.Builder rtcversion(Integer value) {
            this.rtcversion = value;
            return this;
        }


        public IMChatRTCItemPB.Builder generalVoipEncrypt(Boolean value) {
            this.generalVoipEncrypt = value;
            return this;
        }

        public IMChatRTCItemPB.Builder realm(String value) {
            this.realm = value;
            return this;
        }


        public IMChatRTCItemPB.Builder speedyPriority(Integer value) {
            this.speedyPriority = value;
            return this;
        }

        public IMChatRTCItemPB.Builder udpEncrypt2(Boolean value) {
            this.udpEncrypt2 = value;
            return this;
        }

        public IMChatRTCItemPB.Builder relaytype(Integer value) {
            this.relaytype = value;
            return this;
        }

        public IMChatRTCItemPB.Builder onlyp2p(Boolean value) {
            this.onlyp2p = value;
            return this;
        }


        public IMChatRTCItemPB.Builder adjustpacket(Boolean value) {
            this.adjustpacket = value;
            return this;
        }

        /**
         * packetsize, voipPingDelay, voipMaxPingDelay and opusPacketSizeMs are plain INT32 values
         * with no bounds applied here. Nothing checks that voipPingDelay stays below
         * voipMaxPingDelay.
         */
        public IMChatRTCItemPB.Builder packetsize(Integer value) {
            this.packetsize = value;
            return this;
        }

        public IMChatRTCItemPB.Builder voipPingDelay(Integer value) {
            this.voipPingDelay = value;
            return this;
        }

        public IMChatRTCItemPB.Builder voipMaxPingDelay(Integer value) {
            this.voipMaxPingDelay = value;
            return this;
        }

        public IMChatRTCItemPB.Builder opusPacketSizeMs(Integer value) {
            this.opusPacketSizeMs = value;
            return this;
        }

        /**
         * checkRequiredFields() runs before the private constructor, so construction only happens
         * once that check has run against the current builder fields, where action_type is the
         * single REQUIRED field. The builder's lists reach the private constructor unchanged and
         * go through immutableCopyOf there.
         */
        @Override
        public IMChatRTCItemPB build() {
            checkRequiredFields();
            return new IMChatRTCItemPB(this);
        }
    }
}
