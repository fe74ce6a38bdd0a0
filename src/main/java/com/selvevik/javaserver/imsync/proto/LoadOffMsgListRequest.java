/*
 * A Wire protobuf message with a required uid and an optional MobRequestBase header. It is built
 * either through the field constructor or through the Builder. build() checks that uid is set
 * before delegating to the private constructor. equals and hashCode cover both fields, and the
 * hash is cached once it is non-zero.
 */
package com.selvevik.javaserver.imsync.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import zus.im.tcplogin.proto.MobRequestBase;

public final class LoadOffMsgListRequest extends Message {
    public static final Long DEFAULT_UID = 0L;
    private static final long serialVersionUID = 0;
    @ProtoField(tag = 1)
    public final MobRequestBase baseinfo;
    /**
     * The wire type is UINT64 but the Java type is a signed Long, so ids at or above 2^63 show up
     * as negative values.
     */
    @ProtoField(tag = 2, type = Message.Datatype.UINT64, label = Message.Label.REQUIRED)
    public final Long uid;

    public LoadOffMsgListRequest(MobRequestBase baseinfo, Long uid) {
        this.baseinfo = baseinfo;
        this.uid = uid;
    }

    private LoadOffMsgListRequest(Builder builder) {
        this(builder.baseinfo, builder.uid);
        setBuilder(builder);
    }

    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof LoadOffMsgListRequest)) {
            return false;
        }
        LoadOffMsgListRequest o = (LoadOffMsgListRequest) obj;
        if (!equals(this.baseinfo, o.baseinfo) || !equals(this.uid, o.uid)) {
            return false;
        }
        return true;
    }

    public int hashCode() {
        int result = this.hashCode;
        if (result != 0) {
            return result;
        }
        // Example: with baseinfo null and uid 5, the result is 0*37+5 = 5. With uid 0 and no
        // baseinfo the result is 0, which is never cached.
        int hashCode = ((this.baseinfo != null ? this.baseinfo.hashCode() : 0) * 37) + (this.uid != null ? this.uid.hashCode() : 0);
        this.hashCode = hashCode;
        return hashCode;
    }

    public static final class Builder extends Message.Builder<LoadOffMsgListRequest> {
        public MobRequestBase baseinfo;
        public Long uid;

        public Builder() {
        }

        public Builder(LoadOffMsgListRequest message) {
            super(message);
            if (message != null) {
                this.baseinfo = message.baseinfo;
                this.uid = message.uid;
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

        /**
         * Fails while uid is null, because uid is REQUIRED. baseinfo may be left unset.
         */
        public LoadOffMsgListRequest build() {
            checkRequiredFields();
            return new LoadOffMsgListRequest(this);
        }
    }
}
