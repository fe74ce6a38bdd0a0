/*
 * Immutable Wire protobuf message holding a single required int32 ret at tag 1, built through a
 * Builder whose build() refuses a null ret.
 */
package com.selvevik.javaserver.groupchat.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class GroupRenameResponse extends Message {

    /**
     * This default is not applied here: an unset ret stays null, and build() rejects that case
     * anyway.
     */
    public static final Integer DEFAULT_RET = 0;

    @ProtoField(tag = 1, type = Message.Datatype.INT32, label = Message.Label.REQUIRED)
    public final Integer ret;

    private static final long serialVersionUID = 0L;

    /**
     * Skips the required-field check, so new GroupRenameResponse(null) can be constructed.
     */
    public GroupRenameResponse(Integer ret) {
        this.ret = ret;
    }

    private GroupRenameResponse(Builder builder) {
        this(builder.ret);
        setBuilder(builder);
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof GroupRenameResponse)) return false;
        GroupRenameResponse other = (GroupRenameResponse) o;
        return equals(ret, other.ret);
    }

    /**
     * The hash is just ret's Integer hash, so ret 5 caches 5, while ret 0 yields 0, which reads as
     * not yet computed and is recomputed on each call.
     */
    @Override
    public int hashCode() {
        int result = hashCode;
        if (result == 0) {
            result = ret != null ? ret.hashCode() : 0;
            hashCode = result;
        }
        return result;
    }

    public static final class Builder extends Message.Builder<GroupRenameResponse> {

        public Integer ret;

        public Builder() {
        }

        public Builder(GroupRenameResponse message) {
            super(message);
            if (message == null) return;
            ret = message.ret;
        }

        public Builder ret(Integer ret) {
            this.ret = ret;
            return this;
        }

        @Override
        public GroupRenameResponse build() {
            checkRequiredFields();
            return new GroupRenameResponse(this);
        }
    }
}
