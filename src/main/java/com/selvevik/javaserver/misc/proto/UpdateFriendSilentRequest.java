/*
 * Wire request that sets or clears the silent flag one user keeps on one friend. It holds an
 * optional MobRequestBase (tag 1) and three required fields: uid (tag 2) and friend (tag 3) as
 * unsigned 64-bit ids, and silent (tag 4) as a bool. Builder setters fill the values, build
 * rejects any unset required field, and the constructor takes them in tag order. equals compares
 * all four fields, and hashCode folds them in tag order and caches the result.
 */
package com.selvevik.javaserver.misc.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import zus.im.tcplogin.proto.MobRequestBase;

public final class UpdateFriendSilentRequest extends Message
{

    private static final long serialVersionUID = 0L;
    /**
     * Protocol defaults; the constructor does not substitute them, so an unset field stays null.
     */
    public static final Boolean DEFAULT_SILENT = Boolean.valueOf(false);
    public static final Long DEFAULT_FRIEND = Long.valueOf(0L);
    public static final Long DEFAULT_UID = Long.valueOf(0L);
    @ProtoField(tag = 1)
    public final MobRequestBase baseinfo;
    @ProtoField(label = Message.Label.REQUIRED, tag = 3, type = Message.Datatype.UINT64)
    public final Long friend;
    @ProtoField(label = Message.Label.REQUIRED, tag = 4, type = Message.Datatype.BOOL)
    public final Boolean silent;
    @ProtoField(label = Message.Label.REQUIRED, tag = 2, type = Message.Datatype.UINT64)
    public final Long uid;

    public UpdateFriendSilentRequest(MobRequestBase baseinfo, Long uid, Long friend, Boolean silent)
    {
        this.baseinfo = baseinfo;
        this.uid = uid;
        this.friend = friend;
        this.silent = silent;
    }

    UpdateFriendSilentRequest(Builder builder)
    {
        this(builder.baseinfo, builder.uid, builder.friend, builder.silent);
        setBuilder(builder);
    }

    public boolean equals(Object obj)
    {
        if(obj == this)
            return true;
        if(!(obj instanceof UpdateFriendSilentRequest))
            return false;
        UpdateFriendSilentRequest request = (UpdateFriendSilentRequest)obj;
        return equals(baseinfo, request.baseinfo) && equals(uid, request.uid) && equals(friend, request.friend) && equals(silent, request.silent);
    }

    public int hashCode()
    {
        // The fold is h = h * 37 + field hash in tag order, with null as 0; Boolean hashes true to
        // 1231 and false to 1237. Example: baseinfo null, uid 1, friend 2, silent true gives 37,
        // 39, 1443 and then 2674.
        int i = hashCode;
        int j = i;
        if(i == 0)
        {
            int k;
            int l;
            int i1;
            if(baseinfo != null)
                l = baseinfo.hashCode();
            else
                l = 0;
            k = l * 37;
            if(uid != null)
                i1 = uid.hashCode();
            else
                i1 = 0;
            l = (i1 + k) * 37;
            if(friend != null)
                i = friend.hashCode();
            else
                i = 0;
            j = l + i;
            i = j * 37;
            if(silent != null)
                j = silent.hashCode();
            else
                j = 0;
            j = j + i;
            hashCode = j;
        }
        return j;
    }

    public static final class Builder extends Message.Builder<UpdateFriendSilentRequest>
    {

        public MobRequestBase baseinfo;
        public Long friend;
        public Boolean silent;
        public Long uid;

        public UpdateFriendSilentRequest build()
        {
            // Throws unless uid, friend and silent are all set; a false silent counts as set, and
            // only null fails.
            checkRequiredFields();
            return new UpdateFriendSilentRequest(this);
        }

        public Builder baseinfo(MobRequestBase baseinfo)
        {
            this.baseinfo = baseinfo;
            return this;
        }

        public Builder friend(Long friend)
        {
            this.friend = friend;
            return this;
        }

        public Builder silent(Boolean silent)
        {
            this.silent = silent;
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

        public Builder(UpdateFriendSilentRequest request)
        {
            super(request);
            // A null source gives a builder with every field unset.
            if(request != null)
            {
                baseinfo = request.baseinfo;
                uid = request.uid;
                friend = request.friend;
                silent = request.silent;
            }
        }
    }
}
