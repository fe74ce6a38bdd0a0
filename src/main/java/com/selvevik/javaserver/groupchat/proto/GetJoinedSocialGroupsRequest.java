/*
 * Immutable Wire protobuf message with an optional MobRequestBase at tag 1 and a required uint64
 * uid at tag 2. The public constructor stores both values unchecked, while the nested Builder
 * accumulates them. The Builder's build() confirms that uid is set before the private constructor
 * copies the values and the builder's unknown fields. Equality treats two null fields as equal,
 * and the hash is computed once and cached.
 */
package com.selvevik.javaserver.groupchat.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import zus.im.tcplogin.proto.MobRequestBase;

public final class GetJoinedSocialGroupsRequest extends Message
{
    public static final Long DEFAULT_UID = 0L;
    private static final long serialVersionUID = 0L;
    @ProtoField(tag = 1)
    public final MobRequestBase baseinfo;
    @ProtoField(label = Label.REQUIRED, tag = 2, type = Datatype.UINT64)
    public final Long uid;

    public GetJoinedSocialGroupsRequest(MobRequestBase baseinfo2, Long uid2)
    {
        this.baseinfo = baseinfo2;
        this.uid = uid2;
    }

    /**
     * Chains to the public constructor, so both construction paths set the fields the same way.
     */
    private GetJoinedSocialGroupsRequest(Builder builder)
    {
        this(builder.baseinfo, builder.uid);
        setBuilder(builder);
    }

    public boolean equals(Object other)
    {
        if (other == this)
        {
            return true;
        }
        if (!(other instanceof GetJoinedSocialGroupsRequest))
        {
            return false;
        }
        GetJoinedSocialGroupsRequest o = (GetJoinedSocialGroupsRequest) other;
        return equals(this.baseinfo, o.baseinfo) && equals(this.uid, o.uid);
    }

    public int hashCode()
    {
        int result = this.hashCode;
        if (result != 0)
        {
            return result;
        }
        // With uid 3 and a baseinfo hashing to 2, this yields 2*37+3 = 77.
        int hashCode = ((this.baseinfo != null ? this.baseinfo.hashCode() : 0) * 37)
                + (this.uid != null ? this.uid.hashCode() : 0);
        this.hashCode = hashCode;
        return hashCode;
    }

    public static final class Builder extends com.squareup.wire.Message.Builder<GetJoinedSocialGroupsRequest>
    {
        public MobRequestBase baseinfo;
        public Long uid;

        public Builder() {
        }

        /**
         * Guards against null so that a fresh builder can be seeded from a source message that may
         * be absent.
         */
        public Builder(GetJoinedSocialGroupsRequest message)
        {
            super(message);
            if (message != null)
            {
                this.baseinfo = message.baseinfo;
                this.uid = message.uid;
            }
        }

        public Builder baseinfo(MobRequestBase baseinfo2) {
            this.baseinfo = baseinfo2;
            return this;
        }

        public Builder uid(Long uid2) {
            this.uid = uid2;
            return this;
        }

        public GetJoinedSocialGroupsRequest build()
        {
            // Throws when uid is null, before any message is created.
            checkRequiredFields();
            return new GetJoinedSocialGroupsRequest(this);
        }
    }
}
