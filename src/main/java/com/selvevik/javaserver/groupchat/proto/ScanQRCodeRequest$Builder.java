package com.selvevik.javaserver.groupchat.proto;

import com.squareup.wire.Message;

import zus.im.tcplogin.proto.MobRequestBase;

public final class ScanQRCodeRequest$Builder
        extends Message.Builder<ScanQRCodeRequest> {
    public MobRequestBase baseinfo;
    public Long uid;
    public String qrcode;

    public ScanQRCodeRequest$Builder() {
    }

    /**
     * super(message) also carries over the message's unknown fields; a null message leaves the
     * builder empty.
     */
    public ScanQRCodeRequest$Builder(ScanQRCodeRequest message) {
        super(message);
        if (message == null) return;
        this.baseinfo = message.baseinfo;
        this.uid = message.uid;
        this.qrcode = message.qrcode;
    }

    public ScanQRCodeRequest$Builder baseinfo(MobRequestBase baseinfo) {
        this.baseinfo = baseinfo;
        return this;
    }

    public ScanQRCodeRequest$Builder uid(Long uid) {
        this.uid = uid;
        return this;
    }

    public ScanQRCodeRequest$Builder qrcode(String qrcode) {
        this.qrcode = qrcode;
        return this;
    }

    @Override
    public ScanQRCodeRequest build() {
        // Fails while uid or qrcode is null; baseinfo may stay unset.
        checkRequiredFields();
        return new ScanQRCodeRequest(this);
    }
}
