/*
 * Wire protobuf request that names an acting user, a group and a second user id, plus optional
 * MobRequestBase metadata. The Builder gathers the four values, build rejects the request unless
 * uid, gid and friendId are all set, and the private constructor copies them into final fields.
 * equals and hashCode walk the same four fields in declaration order.
 */
package com.selvevik.javaserver.groupchat.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import zus.im.tcplogin.proto.MobRequestBase;

public final class RemoveUserRequest extends Message {

    private static final long serialVersionUID = 0L;

    /**
     * These are defaults for absent ids, but the constructors keep null for unset fields rather
     * than using these zeros.
     */
    public static final Long DEFAULT_UID = 0L;
    public static final Long DEFAULT_GID = 0L;
    public static final Long DEFAULT_FRIENDID = 0L;

    @ProtoField(tag = 1)
    public final MobRequestBase baseinfo;

    @ProtoField(tag = 2, type = Message.Datatype.UINT64, label = Message.Label.REQUIRED)
    public final Long uid;

    @ProtoField(tag = 3, type = Message.Datatype.UINT64, label = Message.Label.REQUIRED)
    public final Long gid;

    /**
     * This is a required UINT64 held in a signed Long, so large unsigned ids appear negative in
     * Java.
     */
    @ProtoField(tag = 4, type = Message.Datatype.UINT64, label = Message.Label.REQUIRED)
    public final Long friendId;

    public RemoveUserRequest(MobRequestBase baseinfo, Long uid, Long gid, Long friendId) {
        this.baseinfo = baseinfo;
        this.uid = uid;
        this.gid = gid;
        this.friendId = friendId;
    }

    /**
     * Runs only through build, so the required fields are known to be non-null here; the public
     * constructor skips that check.
     */
    private RemoveUserRequest(Builder builder) {
        this(builder.baseinfo, builder.uid, builder.gid, builder.friendId);
        setBuilder(builder);
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) return true;
        if (!(other instanceof RemoveUserRequest)) return false;
        RemoveUserRequest o = (RemoveUserRequest) other;
        return equals(baseinfo, o.baseinfo)
                && equals(uid, o.uid)
                && equals(gid, o.gid)
                && equals(friendId, o.friendId);
    }

    @Override
    public int hashCode() {
        // Folds the four hashes together with a factor of 37. Example: baseinfo null, uid 1, gid
        // 2, friendId 3 gives 1, then 39, then 39*37+3=1446, which is cached for later calls.
        int result = hashCode;
        if (result == 0) {
            result = baseinfo != null ? baseinfo.hashCode() : 0;
            result = result * 37 + (uid != null ? uid.hashCode() : 0);
            result = result * 37 + (gid != null ? gid.hashCode() : 0);
            result = result * 37 + (friendId != null ? friendId.hashCode() : 0);
            hashCode = result;
        }
        return result;
    }

    public static final class Builder extends Message.Builder<RemoveUserRequest> {

        public MobRequestBase baseinfo;
        public Long uid;
        public Long gid;
        public Long friendId;

        public Builder() {
        }

        public Builder(RemoveUserRequest message) {
            super(message);
            // A null message leaves every field null.
            if (message == null) return;
            this.baseinfo = message.baseinfo;
            this.uid = message.uid;
            this.gid = message.gid;
            this.friendId = message.friendId;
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

        public Builder friendId(Long friendId) {
            this.friendId = friendId;
            return this;
        }

        @Override
        public RemoveUserRequest build() {
            checkRequiredFields();
            return new RemoveUserRequest(this);
        }
    }
}
