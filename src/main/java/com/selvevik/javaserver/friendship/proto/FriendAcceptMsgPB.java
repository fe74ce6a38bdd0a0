/*
 * Pairs two required unsigned 64-bit ids, requestUid and friendUid, in a Wire protobuf message.
 * Values go into the Builder, and build() refuses to proceed while either id is null. The private
 * constructor then copies them into final fields and keeps unknown fields via setBuilder. Equality
 * needs both ids equal, and the hash is cached after its first computation.
 */
package com.selvevik.javaserver.friendship.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class FriendAcceptMsgPB extends Message {
    /**
     * These defaults are constants only. An unset id stays null on the message.
     */
    public static final Long DEFAULT_REQUESTUID = 0L;
    public static final Long DEFAULT_FRIENDUID = 0L;
    private static final long serialVersionUID = 0;
    @ProtoField(tag = 1, type = Datatype.UINT64, label = Label.REQUIRED)

    public final Long requestUid;
    @ProtoField(tag = 2, type = Datatype.UINT64, label = Label.REQUIRED)

    public final Long friendUid;

    public FriendAcceptMsgPB(Long requestUid, Long friendUid) {
        this.requestUid = requestUid;
        this.friendUid = friendUid;
    }

    private FriendAcceptMsgPB(Builder b) {
        this(b.requestUid, b.friendUid);
        setBuilder(b);
    }

    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof FriendAcceptMsgPB)) {
            return false;
        }
        FriendAcceptMsgPB other = (FriendAcceptMsgPB) o;
        return equals((Object) this.requestUid, (Object) other.requestUid) && equals((Object) this.friendUid, (Object) other.friendUid);
    }

    public int hashCode() {
        int hashCode = this.hashCode;
        if (hashCode != 0) {
            return hashCode;
        }
        int i;
        // requestUid 10 and friendUid 20 hash to 10*37 + 20 = 390. A total of 0 is not kept,
        // because 0 marks an empty cache.
        int result = this.requestUid != null ? this.requestUid.hashCode() : 0;
        int i2 = result * 37;
        if (this.friendUid != null) {
            i = this.friendUid.hashCode();
        } else {
            i = 0;
        }
        result = i2 + i;
        this.hashCode = result;
        return result;
    }

    public static final class Builder extends com.squareup.wire.Message.Builder<FriendAcceptMsgPB> {
        public Long friendUid;
        public Long requestUid;

        public Builder() {
        }

        /**
         * A null message yields an empty builder, which then needs both ids set before build()
         * succeeds.
         */
        public Builder(FriendAcceptMsgPB message) {
            super(message);
            if (message != null) {
                this.requestUid = message.requestUid;
                this.friendUid = message.friendUid;
            }
        }

        public Builder requestUid(Long requestUid) {
            this.requestUid = requestUid;
            return this;
        }

        public Builder friendUid(Long friendUid) {
            this.friendUid = friendUid;
            return this;
        }

        /**
         * Throws while requestUid or friendUid is null.
         */
        public FriendAcceptMsgPB build() {
            checkRequiredFields();
            return new FriendAcceptMsgPB(this);
        }
    }

}
