/*
 * Immutable Wire protobuf message that answers a group QR code request with a required int32
 * return code in tag 1 and a required string QR code in tag 2. Instances come from the public
 * constructor or from Builder.build(), which first checks that both fields are set. Equality and
 * the cached hash both use exactly these two fields.
 */
package com.selvevik.javaserver.groupchat.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

/**
 * 获得群二维码响应基础信息
 */
public final class GetQRCodeResponse extends Message {

    private static final long serialVersionUID = 0L;

    /**
     * Defaults for ret and qrcode; the constructors leave unset fields null rather than using
     * these.
     */
    public static final Integer DEFAULT_RET = 0;
    public static final String DEFAULT_QRCODE = "";

    /**
     * 返回码
     */
    @ProtoField(tag = 1, type = Message.Datatype.INT32, label = Message.Label.REQUIRED)
    public final Integer ret;

    /**
     * 二维码
     */
    @ProtoField(tag = 2, type = Message.Datatype.STRING, label = Message.Label.REQUIRED)
    public final String qrcode;

    public GetQRCodeResponse(Integer ret, String qrcode) {
        this.ret = ret;
        this.qrcode = qrcode;
    }

    /**
     * Used only by build(), after checkRequiredFields has passed; setBuilder hands the builder to
     * the Wire base class.
     */
    GetQRCodeResponse(Builder builder) {
        this(builder.ret, builder.qrcode);
        setBuilder(builder);
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) return true;
        if (!(other instanceof GetQRCodeResponse)) return false;
        GetQRCodeResponse o = (GetQRCodeResponse) other;
        return equals(ret, o.ret)
                && equals(qrcode, o.qrcode);
    }

    @Override
    public int hashCode() {
        int result = hashCode;
        if (result == 0) {
            // With ret 0 and qrcode null the result is 0, which looks uncomputed, so it is rebuilt
            // on every call.
            result = ret != null ? ret.hashCode() : 0;
            result = result * 37 + (qrcode != null ? qrcode.hashCode() : 0);
            hashCode = result;
        }
        return result;
    }

    public static final class Builder
            extends Message.Builder<GetQRCodeResponse> {
        public Integer ret;
        public String qrcode;

        public Builder() {
        }

        public Builder(GetQRCodeResponse message) {
            super(message);
            // A null message gives an empty builder.
            if (message == null) return;
            this.ret = message.ret;
            this.qrcode = message.qrcode;
        }

        public Builder ret(Integer ret) {
            this.ret = ret;
            return this;
        }

        public Builder qrcode(String qrcode) {
            this.qrcode = qrcode;
            return this;
        }

        @Override
        public GetQRCodeResponse build() {
            // Both ret and qrcode are required, so a null in either makes build() throw.
            checkRequiredFields();
            return new GetQRCodeResponse(this);
        }
    }
}
