package com.selvevik.javaserver.groupchat.proto;

import com.squareup.wire.Message;

public final class ScanQRCodeResponse$Builder
        extends Message.Builder<ScanQRCodeResponse> {
    public Integer ret;
    public Long qrcodeUid;
    public GroupFullInfoPB groupFullInfo;

    public ScanQRCodeResponse$Builder() {
    }

    /**
     * A null message yields an empty builder; otherwise the nested groupFullInfo is shared with
     * the source message, not duplicated.
     */
    public ScanQRCodeResponse$Builder(ScanQRCodeResponse message) {
        super(message);
        if (message == null) return;
        this.ret = message.ret;
        this.qrcodeUid = message.qrcodeUid;
        this.groupFullInfo = message.groupFullInfo;
    }

    public ScanQRCodeResponse$Builder ret(Integer ret) {
        this.ret = ret;
        return this;
    }

    public ScanQRCodeResponse$Builder qrcodeUid(Long qrcodeUid) {
        this.qrcodeUid = qrcodeUid;
        return this;
    }

    public ScanQRCodeResponse$Builder groupFullInfo(GroupFullInfoPB groupFullInfo) {
        this.groupFullInfo = groupFullInfo;
        return this;
    }

    @Override
    public ScanQRCodeResponse build() {
        // Checks only ret; a response with no qrcodeUid or groupFullInfo still builds.
        checkRequiredFields();
        return new ScanQRCodeResponse(this);
    }
}
