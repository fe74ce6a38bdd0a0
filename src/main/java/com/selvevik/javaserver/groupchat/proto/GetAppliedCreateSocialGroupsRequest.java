/*
 * Request message for the groups a user has applied to create. It carries optional MobRequestBase
 * base info at tag 1 and a required uint64 uid at tag 2. The Builder collects both, and build()
 * checks that uid is set before calling the private constructor, which also carries over unknown
 * fields. equals compares both fields, and hashCode folds them with multiplier 37, caching a
 * non-zero result.
 */
package com.selvevik.javaserver.groupchat.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import zus.im.tcplogin.proto.MobRequestBase;

public final class GetAppliedCreateSocialGroupsRequest extends Message {

    public static final Long DEFAULT_UID = Long.valueOf(0);
    private static final long serialVersionUID = 0L;
    /**
     * Optional: a null baseinfo is allowed, and equality and hashing both handle it.
     */
    @ProtoField(tag = 1)
    public final MobRequestBase baseinfo;
    @ProtoField(label = Label.REQUIRED, tag = 2, type = Datatype.UINT64)
    public final Long uid;

    private GetAppliedCreateSocialGroupsRequest(Builder builder) {
        this(builder.baseinfo, builder.uid);
        setBuilder(builder);
    }

    public GetAppliedCreateSocialGroupsRequest(MobRequestBase baseinfo, Long uid) {
        super();
        this.baseinfo = baseinfo;
        this.uid = uid;
    }

    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof GetAppliedCreateSocialGroupsRequest)) {
            return false;
        }
        GetAppliedCreateSocialGroupsRequest o = (GetAppliedCreateSocialGroupsRequest) obj;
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
        // Example: a null baseinfo and uid 9 give 0*37 + 9 = 9.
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

    public static final class Builder extends com.squareup.wire.Message.Builder<GetAppliedCreateSocialGroupsRequest> {
        public MobRequestBase baseinfo;
        public Long uid;

        public Builder() {
        }

        /**
         * Copies references only, so baseinfo is shared with the source message.
         */
        public Builder(GetAppliedCreateSocialGroupsRequest message) {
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

        public GetAppliedCreateSocialGroupsRequest build() {
            // Only uid is required; baseinfo may remain null.
            checkRequiredFields();
            return new GetAppliedCreateSocialGroupsRequest(this);
        }
    }
}
