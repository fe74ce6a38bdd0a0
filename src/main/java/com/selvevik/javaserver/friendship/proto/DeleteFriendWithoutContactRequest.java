/*
 * Carries a request made of optional base request info and two required unsigned 64-bit ids, uid
 * and friendUid, as a Wire protobuf message. Callers fill the Builder, and build() checks that
 * both ids are set. The private constructor then copies the three values into final fields and
 * takes the builder's unknown fields through setBuilder. equals and hashCode cover all three
 * fields, and the hash is cached in the message after it is first computed.
 */
package com.selvevik.javaserver.friendship.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import zus.im.tcplogin.proto.MobRequestBase;

public final class DeleteFriendWithoutContactRequest extends Message {
    public static final Long DEFAULT_UID = 0L;
    public static final Long DEFAULT_FRIENDUID = 0L;
    private static final long serialVersionUID = 0;
    /**
     * baseinfo is an embedded message with no label, so it is optional and may be null in a built
     * request.
     */
    @ProtoField(tag = 1)
    public final MobRequestBase baseinfo;
    @ProtoField(tag = 2, type = Datatype.UINT64, label = Label.REQUIRED)
    public final Long uid;
    @ProtoField(tag = 3, type = Datatype.UINT64, label = Label.REQUIRED)

    public final Long friendUid;

    public DeleteFriendWithoutContactRequest(MobRequestBase baseinfo, Long uid, Long friendUid) {
        this.baseinfo = baseinfo;
        this.uid = uid;
        this.friendUid = friendUid;
    }

    private DeleteFriendWithoutContactRequest(Builder builder) {
        this(builder.baseinfo, builder.uid, builder.friendUid);
        setBuilder(builder);
    }

    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof DeleteFriendWithoutContactRequest)) {
            return false;
        }
        DeleteFriendWithoutContactRequest o = (DeleteFriendWithoutContactRequest) obj;
        return equals((Object) this.baseinfo, (Object) o.baseinfo) && equals((Object) this.uid, (Object) o.uid) && equals((Object) this.friendUid, (Object) o.friendUid);
    }

    public int hashCode() {
        // Zero doubles as the not-computed marker, so only non-zero hashes are served from the
        // cache.
        int hashCode = this.hashCode;
        if (hashCode != 0) {
            return hashCode;
        }
        int hashCode2;
        int i = 0;
        if (this.baseinfo != null) {
            hashCode = this.baseinfo.hashCode();
        } else {
            hashCode = 0;
        }
        // With baseinfo null, uid 3 and friendUid 4, the hash is (0*37 + 3)*37 + 4 = 115.
        int i2 = hashCode * 37;
        if (this.uid != null) {
            hashCode2 = this.uid.hashCode();
        } else {
            hashCode2 = 0;
        }
        i2 = (i2 + hashCode2) * 37;
        if (this.friendUid != null) {
            i = this.friendUid.hashCode();
        }
        hashCode = i2 + i;
        this.hashCode = hashCode;
        return hashCode;
    }

    public static final class Builder extends com.squareup.wire.Message.Builder<DeleteFriendWithoutContactRequest> {
        public MobRequestBase baseinfo;
        public Long friendUid;
        public Long uid;

        public Builder() {
        }

        /**
         * Copies the fields of an existing request so a changed copy can be built. A null message
         * gives an empty builder.
         */
        public Builder(DeleteFriendWithoutContactRequest message) {
            super(message);
            if (message != null) {
                this.baseinfo = message.baseinfo;
                this.uid = message.uid;
                this.friendUid = message.friendUid;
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

        public Builder friendUid(Long friendUid) {
            this.friendUid = friendUid;
            return this;
        }

        /**
         * Throws while uid or friendUid is null.
         */
        public DeleteFriendWithoutContactRequest build() {
            checkRequiredFields();
            return new DeleteFriendWithoutContactRequest(this);
        }
    }

}
