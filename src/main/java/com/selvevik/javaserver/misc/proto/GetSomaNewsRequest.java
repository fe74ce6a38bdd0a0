/*
 * Request message with an optional MobRequestBase header, a required uint64 uid, optional uint64
 * start_time and end_time, and a required uint32 operation_type. Values reach the message either
 * through the public constructor or through the Builder, whose build() rejects missing required
 * fields. The fields are final, and equality and the cached hash cover all five.
 */
package com.selvevik.javaserver.misc.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import zus.im.tcplogin.proto.MobRequestBase;

public final class GetSomaNewsRequest extends Message {

    private static final long serialVersionUID = 0L;

    /**
     * These are zero defaults for the numeric fields; the constructor never applies them, so unset
     * fields read as null.
     */
    public static final Long DEFAULT_UID = Long.valueOf(0);

    public static final Long DEFAULT_START_TIME = Long.valueOf(0);

    public static final Long DEFAULT_END_TIME = Long.valueOf(0);

    public static final Integer DEFAULT_OPERATION_TYPE = Integer.valueOf(0);

    @ProtoField(tag = 1)
    public final MobRequestBase baseinfo;

    /**
     * uint64 maps to a signed Long, so wire values above Long.MAX_VALUE read back as negative
     * numbers.
     */
    @ProtoField(label = Label.REQUIRED, tag = 2, type = Datatype.UINT64)
    public final Long uid;

    @ProtoField(tag = 3, type = Datatype.UINT64)
    public final Long start_time;

    @ProtoField(tag = 4, type = Datatype.UINT64)
    public final Long end_time;

    @ProtoField(label = Label.REQUIRED, tag = 5, type = Datatype.UINT32)
    public final Integer operation_type;

    /**
     * Nothing here checks that start_time comes before end_time or that the required fields are
     * set; only build() enforces uid and operation_type.
     */
    public GetSomaNewsRequest(MobRequestBase baseinfo, Long uid, Long start_time, Long end_time,
            Integer operation_type) {
        this.baseinfo = baseinfo;
        this.uid = uid;
        this.start_time = start_time;
        this.end_time = end_time;
        this.operation_type = operation_type;
    }

    private GetSomaNewsRequest(Builder builder) {
        this(builder.baseinfo, builder.uid, builder.start_time, builder.end_time, builder.operation_type);
        setBuilder(builder);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof GetSomaNewsRequest)) {
            return false;
        }
        GetSomaNewsRequest other = (GetSomaNewsRequest) obj;
        return equals(baseinfo, other.baseinfo) && equals(uid, other.uid) && equals(start_time, other.start_time)
                && equals(end_time, other.end_time) && equals(operation_type, other.operation_type);
    }

    @Override
    public int hashCode() {
        // The hash is cached in the inherited field. Example: with baseinfo, start_time and
        // end_time null, uid 5 and operation_type 1, the steps give 5, then 185, then 6845, then
        // 6845*37+1=253266.
        int result = hashCode;
        if (result == 0) {
            result = baseinfo != null ? baseinfo.hashCode() : 0;
            result = result * 37 + (uid != null ? uid.hashCode() : 0);
            result = result * 37 + (start_time != null ? start_time.hashCode() : 0);
            result = result * 37 + (end_time != null ? end_time.hashCode() : 0);
            result = result * 37 + (operation_type != null ? operation_type.hashCode() : 0);
            hashCode = result;
        }
        return result;
    }

    public static final class Builder extends Message.Builder<GetSomaNewsRequest> {

        public MobRequestBase baseinfo;

        public Long uid;

        public Long start_time;

        public Long end_time;

        public Integer operation_type;

        public Builder() {
        }

        /**
         * A null message yields an empty builder; otherwise all five values are taken over for
         * editing.
         */
        public Builder(GetSomaNewsRequest message) {
            super(message);
            if (message == null) {
                return;
            }
            this.baseinfo = message.baseinfo;
            this.uid = message.uid;
            this.start_time = message.start_time;
            this.end_time = message.end_time;
            this.operation_type = message.operation_type;
        }

        public Builder baseinfo(MobRequestBase baseinfo) {
            this.baseinfo = baseinfo;
            return this;
        }

        public Builder uid(Long uid) {
            this.uid = uid;
            return this;
        }

        public Builder start_time(Long start_time) {
            this.start_time = start_time;
            return this;
        }

        public Builder end_time(Long end_time) {
            this.end_time = end_time;
            return this;
        }

        public Builder operation_type(Integer operation_type) {
            this.operation_type = operation_type;
            return this;
        }

        @Override
        public GetSomaNewsRequest build() {
            // checkRequiredFields looks at the two REQUIRED-labelled fields, uid and
            // operation_type; if either is still null, build() fails instead of returning a
            // message.
            checkRequiredFields();
            return new GetSomaNewsRequest(this);
        }
    }
}
