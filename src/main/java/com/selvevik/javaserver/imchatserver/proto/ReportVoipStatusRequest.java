/*
 * Defines the Wire protocol-buffer message a client sends to report on a call. It carries who took
 * part, which room, when the call was created and whether the sender was the caller, plus optional
 * audio and video quality figures and route and connection text. Values are gathered in the nested
 * Builder, whose build() checks the required fields and then hands every builder field to the
 * private constructor, which forwards them to the public twenty-argument constructor. After that
 * the instance does not change; equals compares all twenty fields, and hashCode combines them and
 * caches the result in the inherited hashCode field. A Builder can also be seeded from an existing
 * message to make an edited copy.
 */
package com.selvevik.javaserver.imchatserver.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import zus.im.tcplogin.proto.MobRequestBase;

public final class ReportVoipStatusRequest extends Message
{
    private static final long serialVersionUID = 0L;
    /**
     * Each DEFAULT_ constant gives the fallback value for one scalar field. Neither constructor
     * applies them, so a field left unset stays null and a reader must substitute the matching
     * constant itself.
     */
    public static final Long DEFAULT_UID = Long.valueOf(0L);
    public static final Long DEFAULT_PART_UID = Long.valueOf(0L);
    public static final Integer DEFAULT_ROOM_ID = Integer.valueOf(0);
    public static final Long DEFAULT_CREATED = Long.valueOf(0L);
    public static final Boolean DEFAULT_CALLER = Boolean.valueOf(false);
    public static final Double DEFAULT_VIDEO_LOSS_RATE = Double.valueOf(0.0D);
    public static final Double DEFAULT_AUDIO_LOSS_RATE = Double.valueOf(0.0D);
    public static final Integer DEFAULT_VIDEO_RTT = Integer.valueOf(0);
    public static final Integer DEFAULT_AUDIO_RTT = Integer.valueOf(0);
    public static final Integer DEFAULT_VIDEO_JITTER = Integer.valueOf(0);
    public static final Integer DEFAULT_AUDIO_JITTER = Integer.valueOf(0);
    public static final Double DEFAULT_VIDEO_BITRATE = Double.valueOf(0.0D);
    public static final Double DEFAULT_AUDIO_BITRATE = Double.valueOf(0.0D);
    public static final Integer DEFAULT_CONN_TIME = Integer.valueOf(0);
    public static final String DEFAULT_ROUTE_BEGIN = "";
    public static final String DEFAULT_ROUTE_PATH = "";
    public static final String DEFAULT_ROUTE_MAX = "";
    public static final Integer DEFAULT_BADNETWORKRATIO = Integer.valueOf(0);
    public static final String DEFAULT_CONN_INFO = "";

    /**
     * Tag 1 names no datatype or label, so the ProtoField defaults apply and it is encoded as an
     * optional nested MobRequestBase message.
     */
    @ProtoField(tag=1)
    public final MobRequestBase baseinfo;

    /**
     * Tags 2 to 6 are REQUIRED, so build() refuses a builder where uid, part_uid, room_id, created
     * or caller is null. UINT64 values are held in a signed Long, so a value above Long.MAX_VALUE
     * on the wire reads back as negative.
     */
    @ProtoField(type=Message.Datatype.UINT64, label=Message.Label.REQUIRED, tag=2)
    public final Long uid;

    @ProtoField(type=Message.Datatype.UINT64, label=Message.Label.REQUIRED, tag=3)
    public final Long part_uid;

    @ProtoField(type=Message.Datatype.INT32, label=Message.Label.REQUIRED, tag=4)
    public final Integer room_id;

    @ProtoField(type=Message.Datatype.UINT64, label=Message.Label.REQUIRED, tag=5)
    public final Long created;

    @ProtoField(type=Message.Datatype.BOOL, label=Message.Label.REQUIRED, tag=6)
    public final Boolean caller;

    /**
     * Tags 7 to 20 are OPTIONAL and may be null both here and on the wire, where an absent value
     * is simply not written. Loss rates and bitrates are doubles, while round-trip and jitter
     * figures are 32-bit ints.
     */
    @ProtoField(type=Message.Datatype.DOUBLE, label=Message.Label.OPTIONAL, tag=7)
    public final Double video_loss_rate;

    @ProtoField(type=Message.Datatype.DOUBLE, label=Message.Label.OPTIONAL, tag=8)
    public final Double audio_loss_rate;

    @ProtoField(type=Message.Datatype.INT32, label=Message.Label.OPTIONAL, tag=9)
    public final Integer video_rtt;

    @ProtoField(type=Message.Datatype.INT32, label=Message.Label.OPTIONAL, tag=10)
    public final Integer audio_rtt;

    @ProtoField(type=Message.Datatype.INT32, label=Message.Label.OPTIONAL, tag=11)
    public final Integer video_jitter;

    @ProtoField(type=Message.Datatype.INT32, label=Message.Label.OPTIONAL, tag=12)
    public final Integer audio_jitter;

    @ProtoField(type=Message.Datatype.DOUBLE, label=Message.Label.OPTIONAL, tag=13)
    public final Double video_bitrate;

    @ProtoField(type=Message.Datatype.DOUBLE, label=Message.Label.OPTIONAL, tag=14)
    public final Double audio_bitrate;

    @ProtoField(type=Message.Datatype.INT32, label=Message.Label.OPTIONAL, tag=15)
    public final Integer conn_time;

    @ProtoField(type=Message.Datatype.STRING, label=Message.Label.OPTIONAL, tag=16)
    public final String route_begin;

    @ProtoField(type=Message.Datatype.STRING, label=Message.Label.OPTIONAL, tag=17)
    public final String route_path;

    @ProtoField(type=Message.Datatype.STRING, label=Message.Label.OPTIONAL, tag=18)
    public final String route_max;

    @ProtoField(type=Message.Datatype.INT32, label=Message.Label.OPTIONAL, tag=19)
    public final Integer badNetWorkRatio;

    @ProtoField(type=Message.Datatype.STRING, label=Message.Label.OPTIONAL, tag=20)
    public final String conn_info;

    /**
     * Stores each argument as given, with no null or range check. Unlike build(), this path can
     * therefore create a message that lacks required fields. The argument order follows tag order
     * 1 to 20.
     */
    public ReportVoipStatusRequest(MobRequestBase baseinfo, Long uid, Long part_uid, Integer room_id, Long created, Boolean caller, Double video_loss_rate, Double audio_loss_rate, Integer video_rtt, Integer audio_rtt, Integer video_jitter, Integer audio_jitter, Double video_bitrate, Double audio_bitrate, Integer conn_time, String route_begin, String route_path, String route_max, Integer badNetWorkRatio, String conn_info)
    {
        this.baseinfo = baseinfo;
        this.uid = uid;
        this.part_uid = part_uid;
        this.room_id = room_id;
        this.created = created;
        this.caller = caller;
        this.video_loss_rate = video_loss_rate;
        this.audio_loss_rate = audio_loss_rate;
        this.video_rtt = video_rtt;
        this.audio_rtt = audio_rtt;
        this.video_jitter = video_jitter;
        this.audio_jitter = audio_jitter;
        this.video_bitrate = video_bitrate;
        this.audio_bitrate = audio_bitrate;
        this.conn_time = conn_time;
        this.route_begin = route_begin;
        this.route_path = route_path;
        this.route_max = route_max;
        this.badNetWorkRatio = badNetWorkRatio;
        this.conn_info = conn_info;
    }

    /**
     * Only Builder.build() calls this, after the required-field check has passed.
     */
    private ReportVoipStatusRequest(Builder builder)
    {
        this(builder.baseinfo, builder.uid, builder.part_uid, builder.room_id, builder.created, builder.caller, builder.video_loss_rate, builder.audio_loss_rate, builder.video_rtt, builder.audio_rtt, builder.video_jitter, builder.audio_jitter, builder.video_bitrate, builder.audio_bitrate, builder.conn_time, builder.route_begin, builder.route_path, builder.route_max, builder.badNetWorkRatio, builder.conn_info);
        // setBuilder passes the builder to the Wire base class, which copies any unknown fields
        // the builder collected so they are kept when the message is re-encoded.
        setBuilder(builder);
    }

    /**
     * Two messages are equal only when all twenty fields match. Each pair is compared through the
     * base class's null-safe equals helper, so two nulls count as equal. Unknown fields are not
     * compared.
     */
    public boolean equals(Object other)
    {
        if (other == this)
            return true;
        if (!(other instanceof ReportVoipStatusRequest))
            return false;
        ReportVoipStatusRequest request = (ReportVoipStatusRequest)other;
        return (equals(this.baseinfo, request.baseinfo)) && (equals(this.uid, request.uid)) && (equals(this.part_uid, request.part_uid)) && (equals(this.room_id, request.room_id)) && (equals(this.created, request.created)) && (equals(this.caller, request.caller)) && (equals(this.video_loss_rate, request.video_loss_rate)) && (equals(this.audio_loss_rate, request.audio_loss_rate)) && (equals(this.video_rtt, request.video_rtt)) && (equals(this.audio_rtt, request.audio_rtt)) && (equals(this.video_jitter, request.video_jitter)) && (equals(this.audio_jitter, request.audio_jitter)) && (equals(this.video_bitrate, request.video_bitrate)) && (equals(this.audio_bitrate, request.audio_bitrate)) && (equals(this.conn_time, request.conn_time)) && (equals(this.route_begin, request.route_begin)) && (equals(this.route_path, request.route_path)) && (equals(this.route_max, request.route_max)) && (equals(this.badNetWorkRatio, request.badNetWorkRatio)) && (equals(this.conn_info, request.conn_info));
    }

    /**
     * The hash is computed once and stored in the inherited hashCode field, where zero means not
     * yet computed, so a message whose hash really is zero recomputes it on every call. Each
     * field's hash, or 0 for null, is folded in as result * 37 + h, wrapping on int overflow. For
     * example, baseinfo null, uid 5 and part_uid 2 give 0, then 5, then 5*37+2 = 187, and the
     * remaining fields continue the chain.
     */
    public int hashCode()
    {
        int result = this.hashCode;
        if (result == 0)
        {
            result = this.baseinfo != null ? this.baseinfo.hashCode() : 0;
            result = result * 37 + (this.uid != null ? this.uid.hashCode() : 0);
            result = result * 37 + (this.part_uid != null ? this.part_uid.hashCode() : 0);
            result = result * 37 + (this.room_id != null ? this.room_id.hashCode() : 0);
            result = result * 37 + (this.created != null ? this.created.hashCode() : 0);
            result = result * 37 + (this.caller != null ? this.caller.hashCode() : 0);
            result = result * 37 + (this.video_loss_rate != null ? this.video_loss_rate.hashCode() : 0);
            result = result * 37 + (this.audio_loss_rate != null ? this.audio_loss_rate.hashCode() : 0);
            result = result * 37 + (this.video_rtt != null ? this.video_rtt.hashCode() : 0);
            result = result * 37 + (this.audio_rtt != null ? this.audio_rtt.hashCode() : 0);
            result = result * 37 + (this.video_jitter != null ? this.video_jitter.hashCode() : 0);
            result = result * 37 + (this.audio_jitter != null ? this.audio_jitter.hashCode() : 0);
            result = result * 37 + (this.video_bitrate != null ? this.video_bitrate.hashCode() : 0);
            result = result * 37 + (this.audio_bitrate != null ? this.audio_bitrate.hashCode() : 0);
            result = result * 37 + (this.conn_time != null ? this.conn_time.hashCode() : 0);
            result = result * 37 + (this.route_begin != null ? this.route_begin.hashCode() : 0);
            result = result * 37 + (this.route_path != null ? this.route_path.hashCode() : 0);
            result = result * 37 + (this.route_max != null ? this.route_max.hashCode() : 0);
            result = result * 37 + (this.badNetWorkRatio != null ? this.badNetWorkRatio.hashCode() : 0);
            result = result * 37 + (this.conn_info != null ? this.conn_info.hashCode() : 0);
            // Storing the result relies on every field being final, so later calls would hash the
            // same references anyway.
            this.hashCode = result;
        }
        return result;
    }

    /**
     * Collects the message's fields in mutable form. All fields start null, and build() turns them
     * into a ReportVoipStatusRequest. The declaration order here differs from tag order, which has
     * no effect because build() reads the fields by name.
     */
    public static final class Builder extends Message.Builder<ReportVoipStatusRequest>
    {
        public MobRequestBase baseinfo;
        public Boolean caller;
        public Long created;
        public Integer room_id;
        public Long part_uid;
        public Long uid;
        public Double video_loss_rate;
        public Double audio_loss_rate;
        public Integer video_rtt;
        public Integer audio_rtt;
        public Integer video_jitter;
        public Integer audio_jitter;
        public Double video_bitrate;
        public Double audio_bitrate;
        public Integer conn_time;
        public String route_begin;
        public String route_path;
        public String route_max;
        public Integer badNetWorkRatio;
        public String conn_info;

        public Builder()
        {
        }

        /**
         * Copies every field of an existing message so a caller can change a few and rebuild, and
         * super(request) also takes over its unknown fields. A null request leaves every field
         * null, just as the no-argument constructor does.
         */
        public Builder(ReportVoipStatusRequest request)
        {
            super(request);
            if (request == null)
                return;
            this.baseinfo = request.baseinfo;
            this.uid = request.uid;
            this.part_uid = request.part_uid;
            this.room_id = request.room_id;
            this.created = request.created;
            this.caller = request.caller;
            this.video_loss_rate = request.video_loss_rate;
            this.audio_loss_rate = request.audio_loss_rate;
            this.video_rtt = request.video_rtt;
            this.audio_rtt = request.audio_rtt;
            this.video_jitter = request.video_jitter;
            this.audio_jitter = request.audio_jitter;
            this.video_bitrate = request.video_bitrate;
            this.audio_bitrate = request.audio_bitrate;
            this.conn_time = request.conn_time;
            this.route_begin = request.route_begin;
            this.route_path = request.route_path;
            this.route_max = request.route_max;
            this.badNetWorkRatio = request.badNetWorkRatio;
            this.conn_info = request.conn_info;
        }

        /**
         * Each setter stores its argument, null included, and returns this so calls can be
         * chained. Passing null clears a field, and clearing a required one makes build() fail.
         */
        public Builder audio_bitrate(Double audio_bitrate)
        {
            this.audio_bitrate = audio_bitrate;
            return this;
        }

        public Builder audio_jitter(Integer audio_jitter)
        {
            this.audio_jitter = audio_jitter;
            return this;
        }

        public Builder audio_loss_rate(Double audio_loss_rate)
        {
            this.audio_loss_rate = audio_loss_rate;
            return this;
        }

        public Builder audio_rtt(Integer audio_rtt)
        {
            this.audio_rtt = audio_rtt;
            return this;
        }

        public Builder badNetWorkRatio(Integer badNetWorkRatio)
        {
            this.badNetWorkRatio = badNetWorkRatio;
            return this;
        }

        public Builder baseinfo(MobRequestBase baseinfo)
        {
            this.baseinfo = baseinfo;
            return this;
        }

        public Builder caller(Boolean caller)
        {
            this.caller = caller;
            return this;
        }

        public Builder conn_info(String conn_info)
        {
            this.conn_info = conn_info;
            return this;
        }

        public Builder conn_time(Integer conn_time)
        {
            this.conn_time = conn_time;
            return this;
        }

        public Builder created(Long created)
        {
            this.created = created;
            return this;
        }

        public Builder part_uid(Long part_uid)
        {
            this.part_uid = part_uid;
            return this;
        }

        public Builder room_id(Integer room_id)
        {
            this.room_id = room_id;
            return this;
        }

        public Builder uid(Long uid)
        {
            this.uid = uid;
            return this;
        }

        public Builder route_begin(String route_begin)
        {
            this.route_begin = route_begin;
            return this;
        }

        public Builder route_max(String route_max)
        {
            this.route_max = route_max;
            return this;
        }

        public Builder route_path(String route_path)
        {
            this.route_path = route_path;
            return this;
        }

        public Builder video_bitrate(Double video_bitrate)
        {
            this.video_bitrate = video_bitrate;
            return this;
        }

        public Builder video_jitter(Integer video_jitter)
        {
            this.video_jitter = video_jitter;
            return this;
        }

        public Builder video_loss_rate(Double video_loss_rate)
        {
            this.video_loss_rate = video_loss_rate;
            return this;
        }

        public Builder video_rtt(Integer video_rtt)
        {
            this.video_rtt = video_rtt;
            return this;
        }

        @Override
        public ReportVoipStatusRequest build()
        {
            // checkRequiredFields throws when any REQUIRED field (uid, part_uid, room_id, created
            // or caller) is still null, so this path never constructs a message with those
            // missing.
            checkRequiredFields();
            return new ReportVoipStatusRequest(this);
        }
    }
}
