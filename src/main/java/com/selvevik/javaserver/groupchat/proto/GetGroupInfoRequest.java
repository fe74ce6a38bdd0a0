/*
 * Request message for one group's info, carrying optional MobRequestBase base info plus a required
 * uint64 uid and gid. Values go through the Builder setters into build(), which verifies both uid
 * and gid before the private constructor creates the immutable message. equals compares baseinfo,
 * uid and gid in that order. hashCode chains the three with multiplier 37 and caches the result
 * unless it is 0.
 */
package com.selvevik.javaserver.groupchat.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import zus.im.tcplogin.proto.MobRequestBase;

public final class GetGroupInfoRequest extends Message {

    public static final Long DEFAULT_UID = Long.valueOf(0);
    public static final Long DEFAULT_GID = Long.valueOf(0);
    private static final long serialVersionUID = 0L;
    @ProtoField(tag = 1)
    public final MobRequestBase baseinfo;
    @ProtoField(label = Label.REQUIRED, tag = 2, type = Datatype.UINT64)
    public final Long uid;
    /**
     * Second required field: build() fails unless both uid and gid are set.
     */
    @ProtoField(label = Label.REQUIRED, tag = 3, type = Datatype.UINT64)
    public final Long gid;

    private GetGroupInfoRequest(Builder builder) {
        // The argument order matches the public constructor: baseinfo, uid, gid.
        this(builder.baseinfo, builder.uid, builder.gid);
        setBuilder(builder);
    }

    public GetGroupInfoRequest(MobRequestBase baseinfo, Long uid, Long gid) {
        super();
        this.baseinfo = baseinfo;
        this.uid = uid;
        this.gid = gid;
    }

    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof GetGroupInfoRequest)) {
            return false;
        }
        GetGroupInfoRequest o = (GetGroupInfoRequest) obj;
        if (!equals(this.baseinfo, o.baseinfo) || !equals(this.uid, o.uid) || !equals(this.gid, o.gid)) {
            return false;
        }
        return true;
    }

    public int hashCode() {
        int result = this.hashCode;
        if (result != 0) {
            return result;
        }
        // Worked example: a null baseinfo, uid 2 and gid 3 give (0*37 + 2)*37 + 3 = 77.
        int hashCode = this.baseinfo != null ? this.baseinfo.hashCode() : 0;
        int i = hashCode * 37;
        int hashCode2 = this.uid != null ? this.uid.hashCode() : 0;
        hashCode2 = (hashCode2 + i) * 37;
        if (this.gid != null) {
            result = this.gid.hashCode();
        } else {
            result = 0;
        }
        result += hashCode2;
        this.hashCode = result;
        return result;
    }

    public static final class Builder extends com.squareup.wire.Message.Builder<GetGroupInfoRequest> {
        public MobRequestBase baseinfo;
        public Long gid;
        public Long uid;

        public Builder() {
        }

        /**
         * References are copied as they are, so baseinfo is shared with the source message.
         */
        public Builder(GetGroupInfoRequest message) {
            super(message);
            if (message != null) {
                this.baseinfo = message.baseinfo;
                this.uid = message.uid;
                this.gid = message.gid;
            }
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

        public GetGroupInfoRequest build() {
            // Throws when uid or gid is null; baseinfo may stay null.
            checkRequiredFields();
            return new GetGroupInfoRequest(this);
        }
    }
}
