package com.selvevik.javaserver.misc.proto;

import com.squareup.wire.Message;

import zus.im.tcplogin.proto.MobRequestBase;

public final class ReportRequest$Builder extends Message.Builder<ReportRequest>
{

    public MobRequestBase baseinfo;
    public Long friend;
    public Integer source;
    public Long uid;
    public Integer type;

    public ReportRequest build()
    {
        // Throws when uid or friend is null; baseinfo, type and source may stay unset.
        checkRequiredFields();
        return new ReportRequest(this);
    }

    public ReportRequest$Builder baseinfo(MobRequestBase baseinfo)
    {
        this.baseinfo = baseinfo;
        return this;
    }

    public ReportRequest$Builder friend(Long friend)
    {
        this.friend = friend;
        return this;
    }

    public ReportRequest$Builder source(Integer source)
    {
        this.source = source;
        return this;
    }

    public ReportRequest$Builder type(Integer type)
    {
        this.type = type;
        return this;
    }

    public ReportRequest$Builder uid(Long uid)
    {
        this.uid = uid;
        return this;
    }

    public ReportRequest$Builder()
    {
    }

    public ReportRequest$Builder(ReportRequest request)
    {
        // A null request yields an empty builder. Otherwise every field, including the baseinfo
        // object itself, is shared with the source message.
        super(request);
        if(request != null)
        {
            baseinfo = request.baseinfo;
            uid = request.uid;
            friend = request.friend;
            type = request.type;
            source = request.source;
        }
    }
}
