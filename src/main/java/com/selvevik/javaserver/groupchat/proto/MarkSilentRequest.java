/*
 * Wire protobuf request that names a user, a group and a boolean flag, plus optional request
 * metadata of type MobRequestBase. A Builder collects the four values, build checks that uid, gid
 * and silent are set, and the private constructor copies them into final fields. equals and
 * hashCode compare and combine all four fields in declaration order.
 */
package com.selvevik.javaserver.groupchat.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import zus.im.tcplogin.proto.MobRequestBase;

public final class MarkSilentRequest extends Message {

    private static final long serialVersionUID = 0L;

    /**
     * These are defaults for the unset case, but the constructors never apply them, so an unset
     * field stays null here.
     */
    public static final Long DEFAULT_UID = 0L;
    public static final Long DEFAULT_GID = 0L;
    public static final Boolean DEFAULT_SILENT = false;

    /**
     * There is no label, so baseinfo is optional and may be null after build.
     */
    @ProtoField(tag = 1)
    public final MobRequestBase baseinfo;

    /**
     * UINT64 is carried in a signed Long, so wire values above Long.MAX_VALUE read back as
     * negative.
     */
    @ProtoField(tag = 2, type = Message.Datatype.UINT64, label = Message.Label.REQUIRED)
    public final Long uid;

    @ProtoField(tag = 3, type = Message.Datatype.UINT64, label = Message.Label.REQUIRED)
    public final Long gid;

    @ProtoField(tag = 4, type = Message.Datatype.BOOL, label = Message.Label.REQUIRED)
    public final Boolean silent;

    public MarkSilentRequest(MobRequestBase baseinfo, Long uid, Long gid, Boolean silent) {
        this.baseinfo = baseinfo;
        this.uid = uid;
        this.gid = gid;
        this.silent = silent;
    }

    private MarkSilentRequest(Builder builder) {
        this(builder.baseinfo, builder.uid, builder.gid, builder.silent);
        setBuilder(builder);
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) return true;
        if (!(other instanceof MarkSilentRequest)) return false;
        MarkSilentRequest o = (MarkSilentRequest) other;
        return equals(baseinfo, o.baseinfo)
                && equals(uid, o.uid)
                && equals(gid, o.gid)
                && equals(silent, o.silent);
    }

    @Override
    public int hashCode() {
        // Each field is folded in with a factor of 37, and null counts as 0. Example: baseinfo
        // null, uid 1, gid 2, silent true gives 1, then 1*37+2=39, then 39*37+1231=2674, which is
        // cached.
        int result = hashCode;
        if (result == 0) {
            result = baseinfo != null ? baseinfo.hashCode() : 0;
            result = result * 37 + (uid != null ? uid.hashCode() : 0);
            result = result * 37 + (gid != null ? gid.hashCode() : 0);
            result = result * 37 + (silent != null ? silent.hashCode() : 0);
            hashCode = result;
        }
        return result;
    }

    public static final class Builder extends Message.Builder<MarkSilentRequest> {

        public MobRequestBase baseinfo;
        public Long uid;
        public Long gid;
        public Boolean silent;

        public Builder() {
        }

        /**
         * Copies another message's fields so that one of them can be changed and the message
         * rebuilt; a null message leaves an empty builder.
         */
        public Builder(MarkSilentRequest message) {
            super(message);
            if (message == null) return;
            this.baseinfo = message.baseinfo;
            this.uid = message.uid;
            this.gid = message.gid;
            this.silent = message.silent;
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

        public Builder silent(Boolean silent) {
            this.silent = silent;
            return this;
        }

        @Override
        public MarkSilentRequest build() {
            checkRequiredFields();
            return new MarkSilentRequest(this);
        }
    }
}
