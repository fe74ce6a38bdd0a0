package com.selvevik.javaserver.misc.proto;

import com.squareup.wire.Message;

import zus.im.tcplogin.proto.MobRequestBase;

public final class UpdateFriendSilentRequest$Builder extends Message.Builder<UpdateFriendSilentRequest>
{

    public MobRequestBase baseinfo;
    public Long friend;
    public Boolean silent;
    public Long uid;

    public UpdateFriendSilentRequest build()
    {
        // Throws when any of uid, friend or silent is null. Leaving silent unset does not mean
        // false.
        checkRequiredFields();
        return new UpdateFriendSilentRequest(this);
    }

    public UpdateFriendSilentRequest$Builder baseinfo(MobRequestBase baseinfo)
    {
        this.baseinfo = baseinfo;
        return this;
    }

    public UpdateFriendSilentRequest$Builder friend(Long friend)
    {
        this.friend = friend;
        return this;
    }

    public UpdateFriendSilentRequest$Builder silent(Boolean silent)
    {
        this.silent = silent;
        return this;
    }

    public UpdateFriendSilentRequest$Builder uid(Long uid)
    {
        this.uid = uid;
        return this;
    }

    public UpdateFriendSilentRequest$Builder()
    {
    }

    public UpdateFriendSilentRequest$Builder(UpdateFriendSilentRequest request)
    {
        // A null request yields an empty builder. Otherwise the fields are taken over as they are,
        // and baseinfo is shared with the source message.
        super(request);
        if(request != null)
        {
            baseinfo = request.baseinfo;
            uid = request.uid;
            friend = request.friend;
            silent = request.silent;
        }
    }
}
