/*
 * Request message with one required uint64 uid under wire tag 2, created directly or via the
 * Builder, whose build() enforces that uid is set.
 */
package com.selvevik.javaserver.misc.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class GetTaskStatusRequest extends Message {

    private static final long serialVersionUID = 0L;

    public static final Long DEFAULT_UID = Long.valueOf(0);

    /**
     * 需要获取的用户uid
     */
    @ProtoField(label = Label.REQUIRED, tag = 2, type = Datatype.UINT64)
    public final Long uid;

    /**
     * There is no null check here; only the Builder path enforces the required uid.
     */
    public GetTaskStatusRequest(Long uid) {
        this.uid = uid;
    }

    private GetTaskStatusRequest(Builder builder) {
        this(builder.uid);
        setBuilder(builder);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof GetTaskStatusRequest)) {
            return false;
        }
        GetTaskStatusRequest other = (GetTaskStatusRequest) obj;
        return equals(uid, other.uid);
    }

    @Override
    public int hashCode() {
        // Long.hashCode folds the high and low 32 bits, so uid 5 hashes to 5. A uid of 0 or null
        // gives 0, which the cache treats as unset, so it is recomputed on each call.
        int result = hashCode;
        if (result == 0) {
            result = uid != null ? uid.hashCode() : 0;
            hashCode = result;
        }
        return result;
    }

    public static final class Builder extends Message.Builder<GetTaskStatusRequest> {

        public Long uid;

        public Builder() {
        }

        public Builder(GetTaskStatusRequest message) {
            super(message);
            if (message == null) {
                return;
            }
            this.uid = message.uid;
        }

        /**
         * 需要获取的用户uid
         */
        public Builder uid(Long uid) {
            this.uid = uid;
            return this;
        }

        @Override
        public GetTaskStatusRequest build() {
            checkRequiredFields();
            return new GetTaskStatusRequest(this);
        }
    }
}
