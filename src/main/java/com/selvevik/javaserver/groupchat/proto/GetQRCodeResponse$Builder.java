package com.selvevik.javaserver.groupchat.proto;

import com.squareup.wire.Message;

public final class GetQRCodeResponse$Builder
        extends Message.Builder<GetQRCodeResponse> {
    public Integer ret;
    public String qrcode;

    public GetQRCodeResponse$Builder() {
    }

    /**
     * A null message leaves ret and qrcode null, as the no-argument constructor does.
     */
    public GetQRCodeResponse$Builder(GetQRCodeResponse message) {
        super(message);
        if (message == null) return;
        this.ret = message.ret;
        this.qrcode = message.qrcode;
    }

    public GetQRCodeResponse$Builder ret(Integer ret) {
        this.ret = ret;
        return this;
    }

    public GetQRCodeResponse$Builder qrcode(String qrcode) {
        this.qrcode = qrcode;
        return this;
    }

    @Override
    public GetQRCodeResponse build() {
        // Fails while ret or qrcode is null, since both are REQUIRED.
        checkRequiredFields();
        return new GetQRCodeResponse(this);
    }
}
