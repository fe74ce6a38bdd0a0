/*
 * Request message asking for all group info for one user, holding a required uint64 uid. Callers
 * fill the Builder and call build(), which verifies uid before constructing the immutable message.
 * equals and hashCode compare and hash only that field.
 */
package com.selvevik.javaserver.groupchat.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class GetAllGroupInfoRequest extends Message {

    public static final Long DEFAULT_UID = Long.valueOf(0);
    /**
     * The uint64 is held in a signed Long, so values above Long.MAX_VALUE read back as negative.
     */
    @ProtoField(label = Label.REQUIRED, tag = 1, type = Datatype.UINT64)
    public final Long uid;

    private GetAllGroupInfoRequest(Builder builder) {
        this(builder.uid);
        setBuilder(builder);
    }

    public GetAllGroupInfoRequest(Long uid) {
        super();
        this.uid = uid;
    }

    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof GetAllGroupInfoRequest)) {
            return false;
        }
        return equals(this.uid, ((GetAllGroupInfoRequest) obj).uid);
    }

    public int hashCode() {
        int i;
        // The hash is cached. For example, uid 7 hashes to 7 through Long.hashCode and is stored,
        // while uid 0 yields 0 and is recomputed on each call.
        int result = this.hashCode;
        if (result != 0) {
            return result;
        }
        if (this.uid != null) {
            i = this.uid.hashCode();
        } else {
            i = 0;
        }
        this.hashCode = i;
        return i;
    }

    public static final class Builder extends com.squareup.wire.Message.Builder<GetAllGroupInfoRequest> {
        public Long uid;

        public Builder() {
        }

        /**
         * A null message yields an empty builder instead of failing.
         */
        public Builder(GetAllGroupInfoRequest message) {
            super(message);
            if (message != null) {
                this.uid = message.uid;
            }
        }

        public Builder uid(Long uid) {
            this.uid = uid;
            return this;
        }

        public GetAllGroupInfoRequest build() {
            // Rejects a missing uid before the private constructor runs.
            checkRequiredFields();
            return new GetAllGroupInfoRequest(this);
        }
    }
}
