/*
 * Holds one required signed 32-bit ret code as a Wire protobuf message, built through a Builder
 * whose build() rejects a null ret. Equality and hashing rest on ret alone.
 */
package com.selvevik.javaserver.friendship.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class DeleteFriendWithoutContactResponse extends Message {
    /**
     * The constructor does not apply this default, so a ret passed as null is stored as null.
     */
    public static final Integer DEFAULT_RET = Integer.valueOf(0);
    private static final long serialVersionUID = 0;
    @ProtoField(tag = 1, type = Datatype.INT32, label = Label.REQUIRED)
    public final Integer ret;

    public DeleteFriendWithoutContactResponse(Integer ret) {
        this.ret = ret;
    }

    private DeleteFriendWithoutContactResponse(Builder builder) {
        this(builder.ret);
        setBuilder(builder);
    }

    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof DeleteFriendWithoutContactResponse)) {
            return false;
        }
        return equals((Object) this.ret, (Object) ((DeleteFriendWithoutContactResponse) obj).ret);
    }

    /**
     * The hash is ret's own value, for example 7 for ret 7. A ret of 0 or null gives 0, which is
     * never taken from the cache and is recomputed on each call.
     */
    public int hashCode() {
        int i = 0;
        int i2 = this.hashCode;
        if (i2 != 0) {
            return i2;
        }
        if (this.ret != null) {
            i = this.ret.hashCode();
        }
        this.hashCode = i;
        return i;
    }

    public static final class Builder extends com.squareup.wire.Message.Builder<DeleteFriendWithoutContactResponse> {
        public Integer ret;

        public Builder() {
        }

        public Builder(DeleteFriendWithoutContactResponse message) {
            super(message);
            if (message != null) {
                this.ret = message.ret;
            }
        }

        public Builder ret(Integer ret) {
            this.ret = ret;
            return this;
        }

        /**
         * checkRequiredFields throws before construction when ret is missing.
         */
        public DeleteFriendWithoutContactResponse build() {
            checkRequiredFields();
            return new DeleteFriendWithoutContactResponse(this);
        }
    }

}
