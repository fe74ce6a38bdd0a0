/*
 * Immutable Wire protobuf message that answers a QR code join request. Only the int32 return code
 * in tag 1 is required. The optional uint64 uid of the QR code's creator sits in tag 2 and the
 * optional nested GroupFullInfoPB message in tag 3. Builder.build() checks just ret, so a response
 * may carry a return code alone, with the other two fields null. equals and the cached hashCode
 * use all three fields.
 */
package com.selvevik.javaserver.groupchat.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

/**
 * 通过扫描二维码加入群响应基本信息
 */
public final class ScanQRCodeResponse extends Message {

    private static final long serialVersionUID = 0L;

    /**
     * Defaults for ret and qrcodeUid; unset fields are still stored as null.
     */
    public static final Integer DEFAULT_RET = 0;
    public static final Long DEFAULT_QRCODEUID = 0L;

    /**
     * 返回码
     */
    @ProtoField(tag = 1, type = Message.Datatype.INT32, label = Message.Label.REQUIRED)
    public final Integer ret;

    /**
     * 二维码创建者用户ID
     */
    @ProtoField(tag = 2, type = Message.Datatype.UINT64)
    public final Long qrcodeUid;

    /**
     * 群完整信息
     */
    @ProtoField(tag = 3)
    public final GroupFullInfoPB groupFullInfo;

    public ScanQRCodeResponse(Integer ret, Long qrcodeUid, GroupFullInfoPB groupFullInfo) {
        this.ret = ret;
        this.qrcodeUid = qrcodeUid;
        this.groupFullInfo = groupFullInfo;
    }

    /**
     * Used only by build(), after the ret check; setBuilder passes the builder to the Wire base
     * class.
     */
    ScanQRCodeResponse(Builder builder) {
        this(builder.ret, builder.qrcodeUid, builder.groupFullInfo);
        setBuilder(builder);
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) return true;
        if (!(other instanceof ScanQRCodeResponse)) return false;
        ScanQRCodeResponse o = (ScanQRCodeResponse) other;
        // Null-safe field-by-field comparison; groupFullInfo is compared through its own equals.
        return equals(ret, o.ret)
                && equals(qrcodeUid, o.qrcodeUid)
                && equals(groupFullInfo, o.groupFullInfo);
    }

    @Override
    public int hashCode() {
        int result = hashCode;
        // Zero means not computed; e.g. ret 1, null qrcodeUid and null groupFullInfo give
        // (1*37+0)*37+0 = 1369, cached from then on.
        if (result == 0) {
            result = ret != null ? ret.hashCode() : 0;
            result = result * 37 + (qrcodeUid != null ? qrcodeUid.hashCode() : 0);
            result = result * 37 + (groupFullInfo != null ? groupFullInfo.hashCode() : 0);
            hashCode = result;
        }
        return result;
    }

    public static final class Builder
            extends Message.Builder<ScanQRCodeResponse> {
        public Integer ret;
        public Long qrcodeUid;
        public GroupFullInfoPB groupFullInfo;

        public Builder() {
        }

        public Builder(ScanQRCodeResponse message) {
            super(message);
            // A null message leaves ret, qrcodeUid and groupFullInfo null.
            if (message == null) return;
            this.ret = message.ret;
            this.qrcodeUid = message.qrcodeUid;
            this.groupFullInfo = message.groupFullInfo;
        }

        public Builder ret(Integer ret) {
            this.ret = ret;
            return this;
        }

        public Builder qrcodeUid(Long qrcodeUid) {
            this.qrcodeUid = qrcodeUid;
            return this;
        }

        public Builder groupFullInfo(GroupFullInfoPB groupFullInfo) {
            this.groupFullInfo = groupFullInfo;
            return this;
        }

        @Override
        public ScanQRCodeResponse build() {
            // Throws only when ret is null; qrcodeUid and groupFullInfo may be absent.
            checkRequiredFields();
            return new ScanQRCodeResponse(this);
        }
    }
}
