/*
 * Holds one repeated int64 field, the ids of users affected by an account change, as an immutable
 * Wire protobuf message. Callers either pass a list to the public constructor or fill a Builder
 * and call build, which goes through the same constructor. Equality and the cached hash cover only
 * that list.
 */
package com.selvevik.javaserver.usersetting.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.Collections;
import java.util.List;

import static com.squareup.wire.Message.Datatype.INT64;
import static com.squareup.wire.Message.Label.REPEATED;

/**
 * 账号改变的通知，TargetUid：影响到的用户
 */
public final class UserAccountChngNtf extends Message {

    private static final long serialVersionUID = 0L;

    public static final List<Long> DEFAULT_TARGETUID = Collections.emptyList();

    /**
     * 影响到的用户列表
     */
    @ProtoField(label = REPEATED, type = INT64, tag = 1)
    public final List<Long> targetUid;

    public UserAccountChngNtf(List<Long> targetUid) {
        this.targetUid = immutableCopyOf(targetUid);
    }

    private UserAccountChngNtf(Builder builder) {
        this(builder.targetUid);
        setBuilder(builder);
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) return true;
        if (!(other instanceof UserAccountChngNtf)) return false;
        return equals(targetUid, ((UserAccountChngNtf) other).targetUid);
    }

    @Override
    public int hashCode() {
        int result = hashCode;
        // The hash is cached in the base class's hashCode field, with 0 meaning not yet computed.
        // A null list hashes to 1. Any list whose hash is 0 is recomputed on every call, while the
        // empty list hashes to 1 under the List contract.
        return result != 0 ? result : (hashCode = targetUid != null ? targetUid.hashCode() : 1);
    }

    public static final class Builder extends Message.Builder<UserAccountChngNtf> {

        /**
         * 影响到的用户列表
         */
        public List<Long> targetUid;

        public Builder() {
        }

        public Builder(UserAccountChngNtf message) {
            super(message);
            if (message == null) return;
            this.targetUid = copyOf(message.targetUid);
        }

        /**
         * 影响到的用户列表
         */
        public Builder targetUid(List<Long> targetUid) {
            // checkForNulls runs on every list passed through this setter; assigning the public
            // targetUid field directly bypasses it.
            this.targetUid = checkForNulls(targetUid);
            return this;
        }

        @Override
        public UserAccountChngNtf build() {
            return new UserAccountChngNtf(this);
        }
    }
}
