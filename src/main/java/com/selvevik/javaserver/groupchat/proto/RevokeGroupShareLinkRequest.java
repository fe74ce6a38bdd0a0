/*
 * Wire protobuf request that identifies a user and a group for revoking a group share link, with
 * optional MobRequestBase metadata. The Builder collects the fields, build checks that uid and gid
 * are present, and the immutable message compares and hashes field by field.
 */
package com.selvevik.javaserver.groupchat.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import zus.im.tcplogin.proto.MobRequestBase;

public final class RevokeGroupShareLinkRequest extends Message {

    private static final long serialVersionUID = 0L;

    /**
     * These are defaults for absent ids, but unset fields stay null in this class.
     */
    public static final Long DEFAULT_UID = 0L;
    public static final Long DEFAULT_GID = 0L;

    @ProtoField(tag = 1)
    public final MobRequestBase baseinfo;

    /**
     * Both ids are required UINT64 values held in signed Longs, so ids above Long.MAX_VALUE read
     * as negative.
     */
    @ProtoField(tag = 2, type = Message.Datatype.UINT64, label = Message.Label.REQUIRED)
    public final Long uid;

    @ProtoField(tag = 3, type = Message.Datatype.UINT64, label = Message.Label.REQUIRED)
    public final Long gid;

    public RevokeGroupShareLinkRequest(MobRequestBase baseinfo, Long uid, Long gid) {
        this.baseinfo = baseinfo;
        this.uid = uid;
        this.gid = gid;
    }

    private RevokeGroupShareLinkRequest(Builder builder) {
        this(builder.baseinfo, builder.uid, builder.gid);
        setBuilder(builder);
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) return true;
        if (!(other instanceof RevokeGroupShareLinkRequest)) return false;
        RevokeGroupShareLinkRequest o = (RevokeGroupShareLinkRequest) other;
        return equals(baseinfo, o.baseinfo)
                && equals(uid, o.uid)
                && equals(gid, o.gid);
    }

    @Override
    public int hashCode() {
        // The hash folds baseinfo, uid and gid together with a factor of 37, with null as 0.
        // Example: baseinfo null, uid 4, gid 5 gives 4*37+5=153, which is then cached in the
        // inherited field.
        int result = hashCode;
        if (result == 0) {
            result = baseinfo != null ? baseinfo.hashCode() : 0;
            result = result * 37 + (uid != null ? uid.hashCode() : 0);
            result = result * 37 + (gid != null ? gid.hashCode() : 0);
            hashCode = result;
        }
        return result;
    }

    public static final class Builder extends Message.Builder<RevokeGroupShareLinkRequest> {

        public MobRequestBase baseinfo;
        public Long uid;
        public Long gid;

        public Builder() {
        }

        /**
         * Starts from an existing request so that one field can change before rebuilding; null
         * yields an empty builder, which build would reject.
         */
        public Builder(RevokeGroupShareLinkRequest message) {
            super(message);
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
        public RevokeGroupShareLinkRequest build() {
            checkRequiredFields();
            return new RevokeGroupShareLinkRequest(this);
        }
    }
}
