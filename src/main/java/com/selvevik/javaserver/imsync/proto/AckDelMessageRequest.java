/*
 * A Wire protobuf message that holds a required uid, one required MessageNtfPB notification and an
 * optional MobRequestBase header. There are two ways to create one: call the public field
 * constructor directly, or fill a Builder and call build(). The build() path checks REQUIRED
 * fields and then reaches the same field constructor through the private one. Instances are
 * immutable: equals compares all three fields, and hashCode combines them and caches the result in
 * the inherited hashCode field.
 */
package com.selvevik.javaserver.imsync.proto;

import com.selvevik.javaserver.immsgntf.proto.MessageNtfPB;
import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import zus.im.tcplogin.proto.MobRequestBase;

public final class AckDelMessageRequest extends Message {
    public static final Long DEFAULT_UID = 0L;
    private static final long serialVersionUID = 0;
    @ProtoField(tag = 1)
    public final MobRequestBase baseinfo;
    /**
     * uid is UINT64 on the wire but is held in a signed Long, so ids above Long.MAX_VALUE read
     * back as negative numbers.
     */
    @ProtoField(tag = 2, type = Message.Datatype.UINT64, label = Message.Label.REQUIRED)
    public final Long uid;
    @ProtoField(tag = 3, label = Message.Label.REQUIRED)
    public final MessageNtfPB msg;

    public AckDelMessageRequest(MobRequestBase baseinfo, Long uid, MessageNtfPB msg) {
        this.baseinfo = baseinfo;
        this.uid = uid;
        this.msg = msg;
    }

    /**
     * Only Builder.build() calls this. It delegates to the field constructor first, so setBuilder
     * runs after every final field is assigned.
     */
    private AckDelMessageRequest(Builder builder) {
        this(builder.baseinfo, builder.uid, builder.msg);
        setBuilder(builder);
    }

    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof AckDelMessageRequest)) {
            return false;
        }
        AckDelMessageRequest o = (AckDelMessageRequest) obj;
        if (!equals(this.baseinfo, o.baseinfo) || !equals(this.uid, o.uid) || !equals(this.msg, o.msg)) {
            return false;
        }
        return true;
    }

    public int hashCode() {
        int result = this.hashCode;
        if (result != 0) {
            return result;
        }
        // A cached value of zero means the hash has not been computed yet, so a hash that really
        // is 0 is recomputed on every call. Example: with baseinfo and msg null and uid 5, the
        // result is (0*37+5)*37+0 = 185.
        int hashCode = ((((this.baseinfo != null ? this.baseinfo.hashCode() : 0) * 37) + (this.uid != null ? this.uid.hashCode() : 0)) * 37) + (this.msg != null ? this.msg.hashCode() : 0);
        this.hashCode = hashCode;
        return hashCode;
    }

    public static final class Builder extends Message.Builder<AckDelMessageRequest> {
        public MobRequestBase baseinfo;
        public Long uid;
        public MessageNtfPB msg;

        public Builder() {
        }

        public Builder(AckDelMessageRequest message) {
            super(message);
            if (message != null) {
                this.baseinfo = message.baseinfo;
                this.uid = message.uid;
                this.msg = message.msg;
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

        public Builder msg(MessageNtfPB msg) {
            this.msg = msg;
            return this;
        }

        /**
         * checkRequiredFields makes build() fail while uid or msg is still null. baseinfo has no
         * REQUIRED label and may stay unset.
         */
        public AckDelMessageRequest build() {
            checkRequiredFields();
            return new AckDelMessageRequest(this);
        }
    }
}
