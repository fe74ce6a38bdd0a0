/*
 * Defines the wire message a client sends to report a walkie-talkie session's status, using the
 * Square Wire runtime. Reflection reads the @ProtoField annotations to map each public final field
 * to a tag. Values come either from the public constructor or from the nested Builder, whose
 * build() refuses to produce a message while any REQUIRED field is still null. Equality compares
 * the twelve declared fields, and the hash, once non-zero, is cached in the inherited hashCode
 * field.
 */
package com.selvevik.javaserver.walkietalkie.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import zus.im.tcplogin.proto.MobRequestBase;

public final class ReportWalkieTalkieStatusRequest extends Message {

    /**
     * Zero-valued fallbacks for each field. The constructors store exactly what they receive, so a
     * field that was never set stays null instead of taking these values, and readers must apply
     * them themselves.
     */
    public static final Long DEFAULT_UID = 0L;
    public static final Long DEFAULT_PART_UID = 0L;
    public static final Integer DEFAULT_ROOM_ID = 0;
    public static final Long DEFAULT_CREATED = 0L;
    public static final Boolean DEFAULT_CALLER = false;
    public static final Double DEFAULT_AUDIO_LOSS_RATE = 0.0;
    public static final Integer DEFAULT_AUDIO_RTT = 0;
    public static final Integer DEFAULT_AUDIO_JITTER = 0;
    public static final Double DEFAULT_AUDIO_BITRATE = 0.0;
    public static final Integer DEFAULT_CONN_TIME = 0;
    public static final Integer DEFAULT_BADNETWORKRATIO = 0;
    private static final long serialVersionUID = 0L;
    /**
     * Optional nested message under tag 1. No datatype is given because the field's declared type
     * already identifies it as a message.
     */
    @ProtoField(tag = 1)
    public final MobRequestBase baseinfo;
    /**
     * UINT64 values are held in a signed Long, so any value above Long.MAX_VALUE reads as negative
     * in Java.
     */
    @ProtoField(label = Message.Label.REQUIRED, tag = 2, type = Message.Datatype.UINT64)
    public final Long uid;
    @ProtoField(label = Message.Label.REQUIRED, tag = 3, type = Message.Datatype.UINT64)
    public final Long part_uid;
    @ProtoField(label = Message.Label.REQUIRED, tag = 4, type = Message.Datatype.INT32)
    public final Integer room_id;
    @ProtoField(label = Message.Label.REQUIRED, tag = 5, type = Message.Datatype.UINT64)
    public final Long created;
    @ProtoField(label = Message.Label.REQUIRED, tag = 6, type = Message.Datatype.BOOL)
    public final Boolean caller;
    /**
     * Tags 7 to 12 are optional, so each of these fields may be null even on a message that
     * build() produced.
     */
    @ProtoField(tag = 7, type = Message.Datatype.DOUBLE)
    public final Double audio_loss_rate;
    @ProtoField(tag = 8, type = Message.Datatype.INT32)
    public final Integer audio_rtt;
    @ProtoField(tag = 9, type = Message.Datatype.INT32)
    public final Integer audio_jitter;
    @ProtoField(tag = 10, type = Message.Datatype.DOUBLE)
    public final Double audio_bitrate;
    @ProtoField(tag = 11, type = Message.Datatype.INT32)
    public final Integer conn_time;
    @ProtoField(tag = 12, type = Message.Datatype.INT32)
    public final Integer badNetWorkRatio;
    /**
     * Assigns the arguments as given, with no required-field check. A message created this way can
     * hold null in uid, part_uid, room_id, created or caller, which build() would reject.
     */
    public ReportWalkieTalkieStatusRequest(MobRequestBase baseinfo, Long uid, Long part_uid, Integer room_id, Long created, Boolean caller, Double audio_loss_rate, Integer audio_rtt, Integer audio_jitter, Double audio_bitrate, Integer conn_time, Integer badNetWorkRatio) {
        this.baseinfo = baseinfo;
        this.uid = uid;
        this.part_uid = part_uid;
        this.room_id = room_id;
        this.created = created;
        this.caller = caller;
        this.audio_loss_rate = audio_loss_rate;
        this.audio_rtt = audio_rtt;
        this.audio_jitter = audio_jitter;
        this.audio_bitrate = audio_bitrate;
        this.conn_time = conn_time;
        this.badNetWorkRatio = badNetWorkRatio;
    }

    /**
     * Runs only from Builder.build(), after the required fields have been checked. setBuilder then
     * hands the builder's unknown fields over to the new message.
     */
    private ReportWalkieTalkieStatusRequest(Builder builder) {
        this(builder.baseinfo, builder.uid, builder.part_uid, builder.room_id, builder.created, builder.caller, builder.audio_loss_rate, builder.audio_rtt, builder.audio_jitter, builder.audio_bitrate, builder.conn_time, builder.badNetWorkRatio);
        setBuilder(builder);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof ReportWalkieTalkieStatusRequest)) {
            return false;
        }
        ReportWalkieTalkieStatusRequest o = (ReportWalkieTalkieStatusRequest) obj;
        // Compares the declared fields in tag order and stops at the first difference. Unknown
        // fields carried by the message play no part in the result.
        if (equals(this.baseinfo, o.baseinfo) && equals(this.uid, o.uid) && equals(this.part_uid, o.part_uid) && equals(this.room_id, o.room_id) && equals(this.created, o.created) && equals(this.caller, o.caller) && equals(this.audio_loss_rate, o.audio_loss_rate) && equals(this.audio_rtt, o.audio_rtt) && equals(this.audio_jitter, o.audio_jitter) && equals(this.audio_bitrate, o.audio_bitrate) && equals(this.conn_time, o.conn_time) && equals(this.badNetWorkRatio, o.badNetWorkRatio)) {
            return true;
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Zero marks the hash as not yet computed. A message whose folded hash happens to be 0 is
        // therefore recomputed on every call rather than served from the cache.
        int result = this.hashCode;
        if (result != 0) {
            return result;
        }
        int hashCode;
        if (this.baseinfo != null) {
            hashCode = this.baseinfo.hashCode();
        } else {
            hashCode = 0;
        }
        // Each step adds the next field's hash, or 0 for null, to the running total and multiplies
        // by 37. The order is the tag order, and int overflow simply wraps.
        int i = hashCode * 37;
        hashCode = this.uid != null ? this.uid.hashCode() : 0;
        i = (hashCode + i) * 37;
        hashCode = this.part_uid != null ? this.part_uid.hashCode() : 0;
        i = (hashCode + i) * 37;
        hashCode = this.room_id != null ? this.room_id.hashCode() : 0;
        i = (hashCode + i) * 37;
        hashCode = this.created != null ? this.created.hashCode() : 0;
        i = (hashCode + i) * 37;
        hashCode = this.caller != null ? this.caller.hashCode() : 0;
        i = (hashCode + i) * 37;
        hashCode = this.audio_loss_rate != null ? this.audio_loss_rate.hashCode() : 0;
        i = (hashCode + i) * 37;
        hashCode = this.audio_rtt != null ? this.audio_rtt.hashCode() : 0;
        i = (hashCode + i) * 37;
        hashCode = this.audio_jitter != null ? this.audio_jitter.hashCode() : 0;
        i = (hashCode + i) * 37;
        hashCode = this.audio_bitrate != null ? this.audio_bitrate.hashCode() : 0;
        i = (hashCode + i) * 37;
        hashCode = this.conn_time != null ? this.conn_time.hashCode() : 0;
        i = (hashCode + i) * 37;
        hashCode = this.badNetWorkRatio != null ? this.badNetWorkRatio.hashCode() : 0;
        // The last field is added without a final multiply by 37, matching the other hash methods
        // in this package.
        hashCode = hashCode + i;
        this.hashCode = hashCode;
        return hashCode;
    }

    /**
     * Mutable staging area whose public fields can be set directly or through the chaining
     * setters. The same builder can call build() again after further changes.
     */
    public static final class Builder extends Message.Builder<ReportWalkieTalkieStatusRequest> {
        public MobRequestBase baseinfo;
        public Long uid;
        public Long part_uid;
        public Integer room_id;
        public Long created;
        public Boolean caller;
        public Double audio_loss_rate;
        public Integer audio_rtt;
        public Integer audio_jitter;
        public Double audio_bitrate;
        public Integer conn_time;
        public Integer badNetWorkRatio;

        public Builder() {
        }

        /**
         * Copies every field from an existing message so that a modified copy can be built.
         * Passing null leaves all fields unset.
         */
        public Builder(ReportWalkieTalkieStatusRequest message) {
            super(message);
            if (message != null) {
                this.baseinfo = message.baseinfo;
                this.uid = message.uid;
                this.part_uid = message.part_uid;
                this.room_id = message.room_id;
                this.created = message.created;
                this.caller = message.caller;
                this.audio_loss_rate = message.audio_loss_rate;
                this.audio_rtt = message.audio_rtt;
                this.audio_jitter = message.audio_jitter;
                this.audio_bitrate = message.audio_bitrate;
                this.conn_time = message.conn_time;
                this.badNetWorkRatio = message.badNetWorkRatio;
            }
        }

        public Builder baseinfo(MobRequestBase baseinfo) {
            this.baseinfo = baseinfo;
            return this;
        }

        public Builder uid(Long uid) {
            this.uid = uid;
            return this;
        }

        public Builder part_uid(Long part_uid) {
            this.part_uid = part_uid;
            return this;
        }

        public Builder room_id(Integer room_id) {
            this.room_id = room_id;
            return this;
        }

        public Builder created(Long created) {
            this.created = created;
            return this;
        }

        public Builder caller(Boolean caller) {
            this.caller = caller;
            return this;
        }

        public Builder audio_loss_rate(Double audio_loss_rate) {
            this.audio_loss_rate = audio_loss_rate;
            return this;
        }

        public Builder audio_rtt(Integer audio_rtt) {
            this.audio_rtt = audio_rtt;
            return this;
        }

        public Builder audio_jitter(Integer audio_jitter) {
            this.audio_jitter = audio_jitter;
            return this;
        }

        public Builder audio_bitrate(Double audio_bitrate) {
            this.audio_bitrate = audio_bitrate;
            return this;
        }

        public Builder conn_time(Integer conn_time) {
            this.conn_time = conn_time;
            return this;
        }

        public Builder badNetWorkRatio(Integer badNetWorkRatio) {
            this.badNetWorkRatio = badNetWorkRatio;
            return this;
        }

        @Override
        public ReportWalkieTalkieStatusRequest build() {
            // Throws if any of uid, part_uid, room_id, created or caller is still null. baseinfo
            // and the metric fields may stay unset.
            checkRequiredFields();
            return new ReportWalkieTalkieStatusRequest(this);
        }
    }
}
