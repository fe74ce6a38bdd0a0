package com.selvevik.javaserver.misc.proto;

import com.squareup.wire.Message;

import zus.im.tcplogin.proto.MobRequestBase;

public final class ReportWithoutBlockRequest$Builder extends Message.Builder<ReportWithoutBlockRequest>
{

    public MobRequestBase baseinfo;
    public Long friend;
    public Integer source;
    public Long uid;
    public Integer type;

    public ReportWithoutBlockRequest build()
    {
        // Throws when uid or friend is still null; baseinfo, type and source may stay unset.
        checkRequiredFields();
        return new ReportWithoutBlockRequest(this);
    }

    public ReportWithoutBlockRequest$Builder baseinfo(MobRequestBase baseinfo)
    {
        this.baseinfo = baseinfo;
        return this;
    }

    public ReportWithoutBlockRequest$Builder friend(Long friend)
    {
        this.friend = friend;
        return this;
    }

    public ReportWithoutBlockRequest$Builder source(Integer source)
    {
        this.source = source;
        return this;
    }

    public ReportWithoutBlockRequest$Builder type(Integer type)
    {
        this.type = type;
        return this;
    }

    public ReportWithoutBlockRequest$Builder uid(Long uid)
    {
        this.uid = uid;
        return this;
    }

    public ReportWithoutBlockRequest$Builder()
    {
    }

    public ReportWithoutBlockRequest$Builder(ReportWithoutBlockRequest request)
    {
        // A null request yields an empty builder. Otherwise all five fields are taken over as they
        // are, and the baseinfo object is shared rather than copied.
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
