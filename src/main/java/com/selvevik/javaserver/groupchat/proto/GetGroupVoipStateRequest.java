/*
 * Immutable Wire protobuf message with an optional MobRequestBase at tag 1 and required uint64 uid
 * and gid at tags 2 and 3. The fields are declared out of tag order, gid first, but the
 * constructor takes them as baseinfo, uid, gid, matching the tags. The Builder gathers values and
 * build() checks the two required fields. The private constructor then copies them plus the
 * builder's unknown fields, and equals and a cached hash cover all three.
 */
package com.selvevik.javaserver.groupchat.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import zus.im.tcplogin.proto.MobRequestBase;

public final class GetGroupVoipStateRequest extends Message
{
    public static final Long DEFAULT_GID = 0L;
    public static final Long DEFAULT_UID = 0L;
    private static final long serialVersionUID = 0L;
    @ProtoField(tag = 1)
    public final MobRequestBase baseinfo;
    /**
     * The annotation carries the tag; declaration order here does not set the constructor's
     * parameter order, which is uid before gid.
     */
    @ProtoField(label = Label.REQUIRED, tag = 3, type = Datatype.UINT64)
    public final Long gid;
    @ProtoField(label = Label.REQUIRED, tag = 2, type = Datatype.UINT64)
    public final Long uid;

    /**
     * Arguments are positional, uid then gid, and both are Long, so swapping them still compiles
     * and yields a request for a different pair.
     */
    public GetGroupVoipStateRequest(MobRequestBase baseinfo2, Long uid2, Long gid2)
    {
        this.baseinfo = baseinfo2;
        this.uid = uid2;
        this.gid = gid2;
    }

    private GetGroupVoipStateRequest(Builder builder)
    {
        this(builder.baseinfo, builder.uid, builder.gid);
        setBuilder(builder);
    }

    public boolean equals(Object other)
    {
        if (other == this)
        {
            return true;
        }
        if (!(other instanceof GetGroupVoipStateRequest))
        {
            return false;
        }
        GetGroupVoipStateRequest o = (GetGroupVoipStateRequest) other;
        return equals(this.baseinfo, o.baseinfo) && equals(this.uid, o.uid) && equals(this.gid, o.gid);
    }

    public int hashCode()
    {
        // The cache lives in the inherited hashCode field and 0 means unset, so an all-null
        // message recomputes its hash each time.
        int result = this.hashCode;
        if (result != 0)
        {
            return result;
        }
        // Order matters: uid is multiplied by 37 before gid is added, so uid 1 and gid 2 give 39
        // while uid 2 and gid 1 give 75.
        int hashCode = ((((this.baseinfo != null ? this.baseinfo.hashCode() : 0) * 37)
                + (this.uid != null ? this.uid.hashCode() : 0)) * 37)
                + (this.gid != null ? this.gid.hashCode() : 0);
        this.hashCode = hashCode;
        return hashCode;
    }

    public static final class Builder extends com.squareup.wire.Message.Builder<GetGroupVoipStateRequest>
    {
        public Long gid;
        public MobRequestBase baseinfo;
        public Long uid;

        public Builder()
        {
        }

        public Builder(GetGroupVoipStateRequest message)
        {
            super(message);
            if (message != null)
            {
                this.baseinfo = message.baseinfo;
                this.uid = message.uid;
                this.gid = message.gid;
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

        public Builder gid(Long gid2) {
            this.gid = gid2;
            return this;
        }

        public GetGroupVoipStateRequest build()
        {
            // Fails when uid or gid is null, so a caller must set both before build(); baseinfo is
            // optional.
            checkRequiredFields();
            return new GetGroupVoipStateRequest(this);
        }
    }
}
