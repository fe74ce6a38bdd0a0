/*
 * Immutable Wire protobuf message holding an optional MobRequestBase at tag 1 and required uint64
 * fields uid and gid at tags 2 and 3. It is assembled either through the public constructor, which
 * checks nothing, or through the nested Builder. The Builder's build() enforces the required
 * fields before handing itself to the private constructor. Equality and the cached hash both cover
 * all three fields.
 */
package com.selvevik.javaserver.groupchat.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import zus.im.tcplogin.proto.MobRequestBase;

public final class GetGroupShareLinkRequest extends Message
{
    /**
     * Defaults a reader can substitute when uid or gid is null; the constructors store whatever
     * they receive and never apply these.
     */
    public static final Long DEFAULT_UID = 0L;
    public static final Long DEFAULT_GID = 0L;
    private static final long serialVersionUID = 0L;
    @ProtoField(tag = 1)
    public final MobRequestBase baseinfo;
    @ProtoField(label = Label.REQUIRED, tag = 2, type = Datatype.UINT64)
    public final Long uid;
    @ProtoField(label = Label.REQUIRED, tag = 3, type = Datatype.UINT64)
    public final Long gid;

    public GetGroupShareLinkRequest(MobRequestBase baseinfo2, Long uid2, Long gid2)
    {
        this.baseinfo = baseinfo2;
        this.uid = uid2;
        this.gid = gid2;
    }

    /**
     * Besides copying the three fields through the public constructor, setBuilder carries the
     * builder's unknown fields over to the message.
     */
    private GetGroupShareLinkRequest(Builder builder)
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
        if (!(other instanceof GetGroupShareLinkRequest))
        {
            return false;
        }
        GetGroupShareLinkRequest o = (GetGroupShareLinkRequest) other;
        return equals(this.baseinfo, o.baseinfo) && equals(this.uid, o.uid) && equals(this.gid, o.gid);
    }

    public int hashCode()
    {
        // The inherited hashCode field caches the result, with 0 meaning not yet computed, so a
        // message whose hash really is 0, such as one with all three fields null, recomputes it on
        // every call.
        int result = this.hashCode;
        if (result != 0)
        {
            return result;
        }
        // Folds the fields in tag order with multiplier 37, a null field counting as 0; for
        // example baseinfo null, uid 5 and gid 7 give (0*37+5)*37+7 = 192.
        int hashCode = ((((this.baseinfo != null ? this.baseinfo.hashCode() : 0) * 37)
                + (this.uid != null ? this.uid.hashCode() : 0)) * 37)
                + (this.gid != null ? this.gid.hashCode() : 0);
        this.hashCode = hashCode;
        return hashCode;
    }

    public static final class Builder extends com.squareup.wire.Message.Builder<GetGroupShareLinkRequest>
    {
        public Long gid;
        public MobRequestBase baseinfo;
        public Long uid;

        public Builder() {
        }

        /**
         * A null message leaves every field unset, so this then behaves like the no-argument
         * constructor.
         */
        public Builder(GetGroupShareLinkRequest message)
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

        public GetGroupShareLinkRequest build()
        {
            // Throws when uid or gid is still null; baseinfo may stay unset.
            checkRequiredFields();
            return new GetGroupShareLinkRequest(this);
        }
    }
}
