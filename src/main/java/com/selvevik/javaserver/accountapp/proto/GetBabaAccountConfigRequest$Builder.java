package com.selvevik.javaserver.accountapp.proto;

import com.squareup.wire.Message;

import zus.im.tcplogin.proto.MobRequestBase;

public final class GetBabaAccountConfigRequest$Builder extends Message.Builder<GetBabaAccountConfigRequest> {

    public MobRequestBase baseinfo;
    public Long uid;

    public GetBabaAccountConfigRequest$Builder() {
    }

    /**
     * A null message leaves both fields null, giving an empty builder.
     */
    public GetBabaAccountConfigRequest$Builder(GetBabaAccountConfigRequest message) {
        super(message);
        if (message == null) return;
        this.baseinfo = message.baseinfo;
        this.uid = message.uid;
    }

    public GetBabaAccountConfigRequest$Builder baseinfo(MobRequestBase baseinfo) {
        this.baseinfo = baseinfo;
        return this;
    }

    public GetBabaAccountConfigRequest$Builder uid(Long uid) {
        this.uid = uid;
        return this;
    }

    @Override
    public GetBabaAccountConfigRequest build() {
        // Throws when uid is null because uid is REQUIRED. The public message constructor does not
        // run this check.
        checkRequiredFields();
        return new GetBabaAccountConfigRequest(this);
    }
}
