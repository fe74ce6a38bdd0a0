/*
 * A Wire protobuf message asking to add group gid to the favorites of user uid, with optional
 * shared request info in baseinfo. Callers either fill the nested Builder and call build(), which
 * checks that uid and gid are set, or use the public constructor, which checks nothing. Instances
 * are immutable. equals and hashCode compare all three fields, and the hash is cached after first
 * use.
 */
package com.selvevik.javaserver.accountapp.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import zus.im.tcplogin.proto.MobRequestBase;

import static com.squareup.wire.Message.Datatype.UINT64;
import static com.squareup.wire.Message.Label.REQUIRED;

public final class AddGroupToFavoriteRequest extends Message {

    private static final long serialVersionUID = 0L;

    /**
     * Reference defaults for the two ids. Neither constructor applies them, so an unset field
     * stays null.
     */
    public static final Long DEFAULT_UID = 0L;
    public static final Long DEFAULT_GID = 0L;

    /**
     * 公共请求信息
     */
    @ProtoField(tag = 1)
    public final MobRequestBase baseinfo;

    @ProtoField(tag = 2, type = UINT64, label = REQUIRED)
    public final Long uid;

    @ProtoField(tag = 3, type = UINT64, label = REQUIRED)
    public final Long gid;

    /**
     * Assigns the fields as given without the REQUIRED check, so a request made here may hold a
     * null uid or gid.
     */
    public AddGroupToFavoriteRequest(MobRequestBase baseinfo, Long uid, Long gid) {
        this.baseinfo = baseinfo;
        this.uid = uid;
        this.gid = gid;
    }

    private AddGroupToFavoriteRequest(Builder builder) {
        this(builder.baseinfo, builder.uid, builder.gid);
        setBuilder(builder);
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof AddGroupToFavoriteRequest)) return false;
        AddGroupToFavoriteRequest other = (AddGroupToFavoriteRequest) o;
        return equals(baseinfo, other.baseinfo)
                && equals(uid, other.uid)
                && equals(gid, other.gid);
    }

    @Override
    public int hashCode() {
        // Caches the hash in the inherited hashCode field, with 0 meaning not yet computed.
        // Example: baseinfo null, uid 1 and gid 2 give 0, then 0*37+1=1, then 1*37+2=39.
        int result = hashCode;
        if (result == 0) {
            result = baseinfo != null ? baseinfo.hashCode() : 0;
            result = result * 37 + (uid != null ? uid.hashCode() : 0);
            result = result * 37 + (gid != null ? gid.hashCode() : 0);
            hashCode = result;
        }
        return result;
    }

    public static final class Builder extends Message.Builder<AddGroupToFavoriteRequest> {

        public MobRequestBase baseinfo;
        public Long uid;
        public Long gid;

        public Builder() {
        }

        public Builder(AddGroupToFavoriteRequest message) {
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
        public AddGroupToFavoriteRequest build() {
            checkRequiredFields();
            return new AddGroupToFavoriteRequest(this);
        }
    }
}
