/*
 * Wire message asking for one user's silent friend list. It carries an optional MobRequestBase
 * under tag 1 and a required unsigned 64-bit uid under tag 2. Callers fill the nested Builder and
 * call build, which checks the required field before the package constructor copies the builder's
 * values. The public constructor takes the fields directly and skips that check. equals and
 * hashCode both look at the two fields, and the hash is cached once it has been computed.
 */
package com.selvevik.javaserver.misc.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import zus.im.tcplogin.proto.MobRequestBase;

public final class GetFriendSilentListRequest extends Message
{

    private static final long serialVersionUID = 0L;
    /**
     * This is only the protocol default: neither constructor nor the builder applies it, so an
     * unset uid stays null.
     */
    public static final Long DEFAULT_UID = 0L;
    @ProtoField(tag = 1)
    public final MobRequestBase baseinfo;
    @ProtoField(label = Message.Label.REQUIRED, tag = 2, type = Message.Datatype.UINT64)
    public final Long uid;

    public GetFriendSilentListRequest(MobRequestBase baseinfo, Long uid)
    {
        this.baseinfo = baseinfo;
        this.uid = uid;
    }

    GetFriendSilentListRequest(Builder builder)
    {
        this(builder.baseinfo, builder.uid);
        setBuilder(builder);
    }

    public boolean equals(Object obj)
    {
        if(obj == this)
            return true;
        if(!(obj instanceof GetFriendSilentListRequest))
            return false;
        GetFriendSilentListRequest request = (GetFriendSilentListRequest)obj;
        return equals(baseinfo, request.baseinfo) && equals(uid, request.uid);
    }

    public int hashCode()
    {
        // Zero in the inherited cache means the hash has not been computed yet, so a message whose
        // real hash is zero is recomputed on every call. Example: baseinfo null and uid 5 gives 5
        // + 0 * 37 = 5.
        int i = hashCode;
        if(i == 0)
        {
            int j;
            if(baseinfo != null)
                j = baseinfo.hashCode();
            else
                j = 0;
            if(uid != null)
                i = uid.hashCode();
            else
                i = 0;
            i = i + j * 37;
            hashCode = i;
        }
        return i;
    }

    public static final class Builder extends Message.Builder<GetFriendSilentListRequest>
    {

        public MobRequestBase baseinfo;
        public Long uid;

        public GetFriendSilentListRequest build()
        {
            // Fails the build when uid is unset because tag 2 is required; baseinfo may stay null.
            checkRequiredFields();
            return new GetFriendSilentListRequest(this);
        }

        public Builder baseinfo(MobRequestBase baseinfo)
        {
            this.baseinfo = baseinfo;
            return this;
        }

        public Builder uid(Long uid)
        {
            this.uid = uid;
            return this;
        }

        public Builder()
        {
        }

        public Builder(GetFriendSilentListRequest request)
        {
            super(request);
            if(request != null)
            {
                baseinfo = request.baseinfo;
                uid = request.uid;
            }
        }
    }
}
