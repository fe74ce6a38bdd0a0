/*
 * Immutable Wire protobuf message that asks to join a group by scanning its QR code. It holds
 * optional base info in tag 1, the required joining user's uid as uint64 in tag 2 and the required
 * QR code string in tag 3. A Builder collects the fields and build() verifies uid and qrcode
 * before creating the message. equals compares all three fields, and hashCode caches a 37-based
 * combination of them.
 */
package com.selvevik.javaserver.groupchat.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import zus.im.tcplogin.proto.MobRequestBase;

/**
 * 通过扫描二维码加入群基本请求信息
 */
public final class ScanQRCodeRequest extends Message {

    private static final long serialVersionUID = 0L;

    /**
     * Defaults for uid and qrcode; nothing in this class copies them into unset fields, which
     * remain null.
     */
    public static final Long DEFAULT_UID = 0L;
    public static final String DEFAULT_QRCODE = "";

    /**
     * 基本信息
     */
    @ProtoField(tag = 1)
    public final MobRequestBase baseinfo;

    /**
     * 加入者ID
     */
    @ProtoField(tag = 2, type = Message.Datatype.UINT64, label = Message.Label.REQUIRED)
    public final Long uid;

    /**
     * 二维码
     */
    @ProtoField(tag = 3, type = Message.Datatype.STRING, label = Message.Label.REQUIRED)
    public final String qrcode;

    public ScanQRCodeRequest(MobRequestBase baseinfo, Long uid, String qrcode) {
        this.baseinfo = baseinfo;
        this.uid = uid;
        this.qrcode = qrcode;
    }

    /**
     * Used only by build(); setBuilder lets the Wire base class take the builder's remaining
     * state.
     */
    ScanQRCodeRequest(Builder builder) {
        this(builder.baseinfo, builder.uid, builder.qrcode);
        setBuilder(builder);
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) return true;
        if (!(other instanceof ScanQRCodeRequest)) return false;
        ScanQRCodeRequest o = (ScanQRCodeRequest) other;
        // Compares baseinfo through its own equals, and uid and qrcode by value, all null-safely.
        return equals(baseinfo, o.baseinfo)
                && equals(uid, o.uid)
                && equals(qrcode, o.qrcode);
    }

    @Override
    public int hashCode() {
        int result = hashCode;
        // Cached in the inherited field; e.g. null baseinfo, uid 3 and null qrcode give
        // (0*37+3)*37+0 = 111.
        if (result == 0) {
            result = baseinfo != null ? baseinfo.hashCode() : 0;
            result = result * 37 + (uid != null ? uid.hashCode() : 0);
            result = result * 37 + (qrcode != null ? qrcode.hashCode() : 0);
            hashCode = result;
        }
        return result;
    }

    public static final class Builder
            extends Message.Builder<ScanQRCodeRequest> {
        public MobRequestBase baseinfo;
        public Long uid;
        public String qrcode;

        public Builder() {
        }

        public Builder(ScanQRCodeRequest message) {
            super(message);
            // Copying from a null message returns an empty builder instead of failing.
            if (message == null) return;
            this.baseinfo = message.baseinfo;
            this.uid = message.uid;
            this.qrcode = message.qrcode;
        }

        public Builder baseinfo(MobRequestBase baseinfo) {
            this.baseinfo = baseinfo;
            return this;
        }

        public Builder uid(Long uid) {
            this.uid = uid;
            return this;
        }

        public Builder qrcode(String qrcode) {
            this.qrcode = qrcode;
            return this;
        }

        @Override
        public ScanQRCodeRequest build() {
            // uid and qrcode must be non-null or this throws; baseinfo is optional.
            checkRequiredFields();
            return new ScanQRCodeRequest(this);
        }
    }
}
