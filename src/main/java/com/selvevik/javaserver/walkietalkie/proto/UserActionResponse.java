/*
 * Wire message holding one required int32 result code, ret, returned for a user action. It is
 * built through its Builder and hashed with a cached value.
 */
package com.selvevik.javaserver.walkietalkie.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class UserActionResponse extends Message {

    public static final Integer DEFAULT_RET = 0;
    private static final long serialVersionUID = 0L;
    @ProtoField(label = Message.Label.REQUIRED, tag = 1, type = Message.Datatype.INT32)
    public final Integer ret;
    public UserActionResponse(Integer ret) {
        this.ret = ret;
    }

    private UserActionResponse(Builder builder) {
        this(builder.ret);
        setBuilder(builder);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof UserActionResponse)) {
            return false;
        }
        // Equality depends on ret alone. Two responses that are both missing ret compare equal.
        return equals(this.ret, ((UserActionResponse) obj).ret);
    }

    @Override
    public int hashCode() {
        int result = this.hashCode;
        if (result != 0) {
            return result;
        }
        // Example: ret = 7 gives a hash of 7, which is stored. A null or zero ret gives 0, which
        // is left uncached and recomputed on each call.
        result = this.ret != null ? this.ret.hashCode() : 0;
        this.hashCode = result;
        return result;
    }

    public static final class Builder extends Message.Builder<UserActionResponse> {
        public Integer ret;

        public Builder() {
        }

        public Builder(UserActionResponse message) {
            super(message);
            if (message != null) {
                this.ret = message.ret;
            }
        }

        public Builder ret(Integer ret) {
            this.ret = ret;
            return this;
        }

        @Override
        public UserActionResponse build() {
            // Refuses to build while ret is null.
            checkRequiredFields();
            return new UserActionResponse(this);
        }
    }
}
