package com.selvevik.javaserver.misc.proto;

import com.squareup.wire.Message;

import zus.im.tcplogin.proto.MobRequestBase;

public final class GetFriendSilentListRequest$Builder extends Message.Builder<GetFriendSilentListRequest>
{

    public MobRequestBase baseinfo;
    public Long uid;

    public GetFriendSilentListRequest build()
    {
        // Throws when uid is still null; baseinfo may stay unset.
        checkRequiredFields();
        return new GetFriendSilentListRequest(this);
    }

    public GetFriendSilentListRequest$Builder baseinfo(MobRequestBase baseinfo)
    {
        this.baseinfo = baseinfo;
        return this;
    }

    public GetFriendSilentListRequest$Builder uid(Long uid)
    {
        this.uid = uid;
        return this;
    }

    public GetFriendSilentListRequest$Builder()
    {
    }

    public GetFriendSilentListRequest$Builder(GetFriendSilentListRequest request)
    {
        // A null request yields an empty builder. Otherwise the same baseinfo object is shared
        // with the source message.
        super(request);
        if(request != null)
        {
            baseinfo = request.baseinfo;
            uid = request.uid;
        }
    }
}
