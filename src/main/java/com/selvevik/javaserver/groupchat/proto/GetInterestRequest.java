/*
 * Immutable Wire protobuf message with an optional MobRequestBase at tag 1 and a required uint64
 * uid at tag 2. Callers either pass both values to the public constructor, which checks nothing,
 * or set them on the nested Builder. The Builder's build() insists on uid before creating the
 * message and transferring unknown fields. equals and the cached hash cover both fields.
 */
package com.selvevik.javaserver.groupchat.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import zus.im.tcplogin.proto.MobRequestBase;

public final class GetInterestRequest extends Message
{
    /**
     * Substitute for a null uid when reading; never applied by the constructors.
     */
    public static final Long DEFAULT_UID = 0L;
    private static final long serialVersionUID = 0L;
    @ProtoField(tag = 1)
    public final MobRequestBase baseinfo;
    @ProtoField(label = Label.REQUIRED, tag = 2, type = Datatype.UINT64)
    public final Long uid;

    public GetInterestRequest(MobRequestBase baseinfo2, Long uid2)
    {
        this.baseinfo = baseinfo2;
        this.uid = uid2;
    }

    private GetInterestRequest(Builder builder)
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
        if (!(other instanceof GetInterestRequest))
        {
            return false;
        }
        GetInterestRequest o = (GetInterestRequest) other;
        return equals(this.baseinfo, o.baseinfo) && equals(this.uid, o.uid);
    }

    public int hashCode()
    {
        int result = this.hashCode;
        if (result != 0)
        {
            return result;
        }
        // Two-field fold: baseinfo null and uid 9 give 0*37+9 = 9.
        int hashCode = ((this.baseinfo != null ? this.baseinfo.hashCode() : 0) * 37)
                + (this.uid != null ? this.uid.hashCode() : 0);
        this.hashCode = hashCode;
        return hashCode;
    }

    public static final class Builder extends com.squareup.wire.Message.Builder<GetInterestRequest>
    {
        public MobRequestBase baseinfo;
        public Long uid;

        public Builder() {
        }

        /**
         * A null message is tolerated and leaves both fields unset.
         */
        public Builder(GetInterestRequest message)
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

        public GetInterestRequest build()
        {
            // Throws when uid is null.
            checkRequiredFields();
            return new GetInterestRequest(this);
        }
    }
}
