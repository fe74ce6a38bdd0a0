package com.selvevik.javaserver.accountapp.proto;

import com.squareup.wire.Message;

import zus.im.tcplogin.proto.MobRequestBase;

public final class GetBabaAccountPBSelfRequest$Builder extends Message.Builder<GetBabaAccountPBSelfRequest> {

    public MobRequestBase baseinfo;
    public Long uid;

    public GetBabaAccountPBSelfRequest$Builder() {
    }

    /**
     * A null message leaves baseinfo and uid null, giving an empty builder.
     */
    public GetBabaAccountPBSelfRequest$Builder(GetBabaAccountPBSelfRequest message) {
        super(message);
        if (message == null) return;
        this.baseinfo = message.baseinfo;
        this.uid = message.uid;
    }

    public GetBabaAccountPBSelfRequest$Builder baseinfo(MobRequestBase baseinfo) {
        this.baseinfo = baseinfo;
        return this;
    }

    public GetBabaAccountPBSelfRequest$Builder uid(Long uid) {
        this.uid = uid;
        return this;
    }

    @Override
    public GetBabaAccountPBSelfRequest build() {
        // Throws when uid is null. The public message constructor skips this check.
        checkRequiredFields();
        return new GetBabaAccountPBSelfRequest(this);
    }
}
