/*
 * Request message that pairs an optional MobRequestBase header (tag 1) with a required uint64 uid
 * (tag 2). It is built through the nested Builder, whose build() enforces the required field
 * before the message is constructed.
 */
package com.selvevik.javaserver.misc.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import zus.im.tcplogin.proto.MobRequestBase;

public final class GetSocialPluginRequest extends Message {

    private static final long serialVersionUID = 0L;

    public static final Long DEFAULT_UID = Long.valueOf(0);

    /**
     * No Datatype is given because the field is a message type; being optional, it may be null.
     */
    @ProtoField(tag = 1)
    public final MobRequestBase baseinfo;

    /**
     * 用户uid
     */
    @ProtoField(label = Label.REQUIRED, tag = 2, type = Datatype.UINT64)
    public final Long uid;

    /**
     * The public constructor does not call checkRequiredFields, so a null uid is accepted here;
     * only build() rejects it.
     */
    public GetSocialPluginRequest(MobRequestBase baseinfo, Long uid) {
        this.baseinfo = baseinfo;
        this.uid = uid;
    }

    private GetSocialPluginRequest(Builder builder) {
        this(builder.baseinfo, builder.uid);
        setBuilder(builder);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof GetSocialPluginRequest)) {
            return false;
        }
        GetSocialPluginRequest other = (GetSocialPluginRequest) obj;
        return equals(baseinfo, other.baseinfo) && equals(uid, other.uid);
    }

    @Override
    public int hashCode() {
        // The hash is cached in the inherited hashCode field, and a result of 0 (for example, both
        // fields null) is recomputed on every call. With baseinfo null and uid 7, the result is
        // 0*37+7=7.
        int result = hashCode;
        if (result == 0) {
            result = baseinfo != null ? baseinfo.hashCode() : 0;
            result = result * 37 + (uid != null ? uid.hashCode() : 0);
            hashCode = result;
        }
        return result;
    }

    public static final class Builder extends Message.Builder<GetSocialPluginRequest> {

        public MobRequestBase baseinfo;

        public Long uid;

        public Builder() {
        }

        /**
         * A null message leaves an empty builder; otherwise both values are taken over as they
         * are.
         */
        public Builder(GetSocialPluginRequest message) {
            super(message);
            if (message == null) {
                return;
            }
            this.baseinfo = message.baseinfo;
            this.uid = message.uid;
        }

        public Builder baseinfo(MobRequestBase baseinfo) {
            this.baseinfo = baseinfo;
            return this;
        }

        /**
         * 用户uid
         */
        public Builder uid(Long uid) {
            this.uid = uid;
            return this;
        }

        @Override
        public GetSocialPluginRequest build() {
            checkRequiredFields();
            return new GetSocialPluginRequest(this);
        }
    }
}
