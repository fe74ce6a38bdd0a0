/*
 * Carries a request made of optional base request info plus a uid and a friend id, which are both
 * required unsigned 64-bit fields, as a Wire protobuf message. Callers fill the mutable Builder.
 * build() checks the required fields, and then the private constructor copies the builder's values
 * into final fields and keeps its unknown fields through setBuilder. equals and hashCode compare
 * and hash all three fields, and the hash is cached in the message after first use.
 */
package com.selvevik.javaserver.friendship.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import zus.im.tcplogin.proto.MobRequestBase;

public final class BlockContactRequest extends Message {
    /**
     * The constructors do not apply these defaults. An unset field stays null, and readers must
     * fall back to these constants themselves.
     */
    public static final Long DEFAULT_UID = 0L;
    public static final Long DEFAULT_FRIEND = 0L;
    private static final long serialVersionUID = 0;
    /**
     * baseinfo has no REQUIRED label, so build() accepts it as null, unlike uid and friend.
     */
    @ProtoField(tag = 1)
    public final MobRequestBase baseinfo;
    @ProtoField(tag = 2, type = Datatype.UINT64, label = Label.REQUIRED)
    public final Long uid;
    @ProtoField(tag = 3, type = Datatype.UINT64, label = Label.REQUIRED)
    public final Long friend;

    public BlockContactRequest(MobRequestBase baseinfo, Long uid, Long friend) {
        this.baseinfo = baseinfo;
        this.uid = uid;
        this.friend = friend;
    }

    private BlockContactRequest(Builder builder) {
        this(builder.baseinfo, builder.uid, builder.friend);
        setBuilder(builder);
    }

    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof BlockContactRequest)) {
            return false;
        }
        BlockContactRequest o = (BlockContactRequest) obj;
        return equals((Object) this.baseinfo, (Object) o.baseinfo) && equals((Object) this.uid, (Object) o.uid) && equals((Object) this.friend, (Object) o.friend);
    }

    public int hashCode() {
        // A cached value of zero counts as not yet computed, so a hash that really comes to zero
        // is worked out again on each call.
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
        // Each field's hash is folded in as acc*37 + h, with null giving 0. For baseinfo null, uid
        // 1 and friend 2 the result is (0*37 + 1)*37 + 2 = 39.
        int i2 = hashCode * 37;
        if (this.uid != null) {
            hashCode2 = this.uid.hashCode();
        } else {
            hashCode2 = 0;
        }
        i2 = (i2 + hashCode2) * 37;
        if (this.friend != null) {
            i = this.friend.hashCode();
        }
        hashCode = i2 + i;
        this.hashCode = hashCode;
        return hashCode;
    }

    public static final class Builder extends com.squareup.wire.Message.Builder<BlockContactRequest> {
        public MobRequestBase baseinfo;
        public Long friend;
        public Long uid;

        public Builder() {
        }

        /**
         * Copies the message's fields so they can be changed and rebuilt. A null message leaves an
         * empty builder.
         */
        public Builder(BlockContactRequest message) {
            super(message);
            if (message != null) {
                this.baseinfo = message.baseinfo;
                this.uid = message.uid;
                this.friend = message.friend;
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

        public Builder friend(Long friend) {
            this.friend = friend;
            return this;
        }

        /**
         * Throws when uid or friend is still null, so no message leaves here without them.
         */
        public BlockContactRequest build() {
            checkRequiredFields();
            return new BlockContactRequest(this);
        }
    }

}
