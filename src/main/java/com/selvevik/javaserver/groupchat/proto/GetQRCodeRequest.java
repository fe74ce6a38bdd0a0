/*
 * Immutable Wire protobuf message that asks for a group's QR code. It carries optional request
 * base info in tag 1, and the required requester uid and group gid as uint64 in tags 2 and 3.
 * Callers either use the public constructor or fill a Builder and call build(), which refuses a
 * missing uid or gid. equals and hashCode cover all three fields, and the hash is cached after
 * first use.
 */
package com.selvevik.javaserver.groupchat.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import zus.im.tcplogin.proto.MobRequestBase;

/**
 * 获得群二维码请求基础信息
 */
public final class GetQRCodeRequest extends Message {

    private static final long serialVersionUID = 0L;

    /**
     * Defaults for uid and gid; neither constructor applies them, so an unset field stays null.
     */
    public static final Long DEFAULT_UID = 0L;
    public static final Long DEFAULT_GID = 0L;

    /**
     * 基础信息
     */
    @ProtoField(tag = 1)
    public final MobRequestBase baseinfo;

    /**
     * 申请者ID
     */
    @ProtoField(tag = 2, type = Message.Datatype.UINT64, label = Message.Label.REQUIRED)
    public final Long uid;

    /**
     * 群ID
     */
    @ProtoField(tag = 3, type = Message.Datatype.UINT64, label = Message.Label.REQUIRED)
    public final Long gid;

    public GetQRCodeRequest(MobRequestBase baseinfo, Long uid, Long gid) {
        this.baseinfo = baseinfo;
        this.uid = uid;
        this.gid = gid;
    }

    /**
     * Used only by build(); setBuilder passes the builder to the Wire base class so builder-held
     * state carries over.
     */
    GetQRCodeRequest(Builder builder) {
        this(builder.baseinfo, builder.uid, builder.gid);
        setBuilder(builder);
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) return true;
        if (!(other instanceof GetQRCodeRequest)) return false;
        GetQRCodeRequest o = (GetQRCodeRequest) other;
        // The static Message.equals helper compares null-safely, so matching null fields count as
        // equal.
        return equals(baseinfo, o.baseinfo)
                && equals(uid, o.uid)
                && equals(gid, o.gid);
    }

    @Override
    public int hashCode() {
        int result = hashCode;
        // Zero marks "not computed yet". With null baseinfo, uid 5 and gid 7 the result is 5*37+7
        // = 192, but a hash that works out to 0 is recomputed on every call.
        if (result == 0) {
            result = baseinfo != null ? baseinfo.hashCode() : 0;
            result = result * 37 + (uid != null ? uid.hashCode() : 0);
            result = result * 37 + (gid != null ? gid.hashCode() : 0);
            hashCode = result;
        }
        return result;
    }

    public static final class Builder
            extends Message.Builder<GetQRCodeRequest> {
        public MobRequestBase baseinfo;
        public Long uid;
        public Long gid;

        public Builder() {
        }

        public Builder(GetQRCodeRequest message) {
            super(message);
            // A null message leaves every field null, as the no-arg constructor does.
            if (message == null) return;
            this.baseinfo = message.baseinfo;
            this.uid = message.uid;
            this.gid = message.gid;
        }

        public Builder baseinfo(MobRequestBase baseinfo) {
            this.baseinfo = baseinfo;
            return this;
        }

        public Builder uid(Long uid) {
            this.uid = uid;
            return this;
        }

        public Builder gid(Long gid) {
            this.gid = gid;
            return this;
        }

        @Override
        public GetQRCodeRequest build() {
            // Throws if uid or gid is null; baseinfo may stay unset.
            checkRequiredFields();
            return new GetQRCodeRequest(this);
        }
    }
}
