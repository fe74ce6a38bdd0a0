/*
 * Request message asking whether a user may create more social groups. It has optional
 * MobRequestBase base info at tag 1 and a required uint64 uid at tag 2. Callers set fields on the
 * Builder, and build() fails if uid is missing. Otherwise it hands the builder to the private
 * constructor, which assigns the fields and attaches unknown fields. equals and hashCode cover
 * both fields, and the hash is cached after it is first computed.
 */
package com.selvevik.javaserver.groupchat.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import zus.im.tcplogin.proto.MobRequestBase;

public final class GetAvailableCreateMoreSocialGroupRequest extends Message {

    public static final Long DEFAULT_UID = Long.valueOf(0);
    private static final long serialVersionUID = 0L;
    @ProtoField(tag = 1)
    public final MobRequestBase baseinfo;
    /**
     * The uint64 is held in a signed Long, so values past Long.MAX_VALUE appear negative in Java.
     */
    @ProtoField(label = Label.REQUIRED, tag = 2, type = Datatype.UINT64)
    public final Long uid;

    /**
     * Assigns the fields through the public constructor first, then setBuilder brings along the
     * builder's unknown fields.
     */
    private GetAvailableCreateMoreSocialGroupRequest(Builder builder) {
        this(builder.baseinfo, builder.uid);
        setBuilder(builder);
    }

    public GetAvailableCreateMoreSocialGroupRequest(MobRequestBase baseinfo, Long uid) {
        super();
        this.baseinfo = baseinfo;
        this.uid = uid;
    }

    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof GetAvailableCreateMoreSocialGroupRequest)) {
            return false;
        }
        GetAvailableCreateMoreSocialGroupRequest o = (GetAvailableCreateMoreSocialGroupRequest) obj;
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
        int hashCode = this.baseinfo != null ? this.baseinfo.hashCode() : 0;
        // Example: a baseinfo hashing to 1 and uid 4 give 1*37 + 4 = 41. A total of 0 is not
        // cached and is recomputed on each call.
        int i = hashCode * 37;
        if (this.uid != null) {
            result = this.uid.hashCode();
        } else {
            result = 0;
        }
        result += i;
        this.hashCode = result;
        return result;
    }

    public static final class Builder extends com.squareup.wire.Message.Builder<GetAvailableCreateMoreSocialGroupRequest> {
        public MobRequestBase baseinfo;
        public Long uid;

        public Builder() {
        }

        /**
         * A null source gives an empty builder.
         */
        public Builder(GetAvailableCreateMoreSocialGroupRequest message) {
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

        public GetAvailableCreateMoreSocialGroupRequest build() {
            checkRequiredFields();
            return new GetAvailableCreateMoreSocialGroupRequest(this);
        }
    }
}
