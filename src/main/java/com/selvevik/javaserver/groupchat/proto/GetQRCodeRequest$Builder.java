package com.selvevik.javaserver.groupchat.proto;

import com.squareup.wire.Message;

import zus.im.tcplogin.proto.MobRequestBase;

public final class GetQRCodeRequest$Builder
        extends Message.Builder<GetQRCodeRequest> {
    public MobRequestBase baseinfo;
    public Long uid;
    public Long gid;

    public GetQRCodeRequest$Builder() {
    }

    /**
     * A null message leaves every field null, the same as the no-argument constructor.
     */
    public GetQRCodeRequest$Builder(GetQRCodeRequest message) {
        super(message);
        if (message == null) return;
        this.baseinfo = message.baseinfo;
        this.uid = message.uid;
        this.gid = message.gid;
    }

    public GetQRCodeRequest$Builder baseinfo(MobRequestBase baseinfo) {
        this.baseinfo = baseinfo;
        return this;
    }

    public GetQRCodeRequest$Builder uid(Long uid) {
        this.uid = uid;
        return this;
    }

    public GetQRCodeRequest$Builder gid(Long gid) {
        this.gid = gid;
        return this;
    }

    @Override
    public GetQRCodeRequest build() {
        // Fails while uid or gid is still null; baseinfo is optional and may be left unset.
        checkRequiredFields();
        return new GetQRCodeRequest(this);
    }
}
