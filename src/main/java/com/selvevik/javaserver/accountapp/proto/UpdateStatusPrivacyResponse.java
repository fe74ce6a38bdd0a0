/*
 * Wire protobuf response holding a single required int32 ret; callers build it directly or through
 * a Builder whose build() first verifies that ret is set. equals and hashCode compare and hash
 * ret, with the hash cached.
 */
package com.selvevik.javaserver.accountapp.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class UpdateStatusPrivacyResponse extends Message {
    private static final long serialVersionUID = 0;
    public static final Integer DEFAULT_RET = 0;
    @ProtoField(
        label = Message.Label.REQUIRED,
        tag = 1,
        type = Message.Datatype.INT32
    )
    public final Integer ret;

    /**
     * Assigns ret without the required check that build() performs.
     */
    public UpdateStatusPrivacyResponse(Integer ret) {
        this.ret = ret;
    }

    private UpdateStatusPrivacyResponse(UpdateStatusPrivacyResponse.Builder builder) {
        this(builder.ret);
        this.setBuilder(builder);
    }

    public boolean equals(Object other) {
        if(other == this) {
            return true;
        } else if(!(other instanceof UpdateStatusPrivacyResponse)) {
            return false;
        } else {
            UpdateStatusPrivacyResponse o = (UpdateStatusPrivacyResponse)other;
            // Only ret decides equality, so two responses with the same ret are equal.
            return this.equals(this.ret, o.ret);
        }
    }

    public int hashCode() {
        int result = this.hashCode;
        // A ret of -1 hashes to -1 and is cached; 0 or null is recomputed on every call.
        if(result == 0) {
            result = this.ret != null?this.ret.hashCode():0;
            this.hashCode = result;
        }

        return result;
    }

    public static final class Builder extends Message.Builder<UpdateStatusPrivacyResponse> {
        public Integer ret;

        public Builder() {
        }

        public Builder(UpdateStatusPrivacyResponse message) {
            super(message);
            if(message != null) {
                this.ret = message.ret;
            }

        }

        public UpdateStatusPrivacyResponse.Builder ret(Integer ret) {
            this.ret = ret;
            return this;
        }

        public UpdateStatusPrivacyResponse build() {
            // Rejects an unset ret.
            this.checkRequiredFields();
            return new UpdateStatusPrivacyResponse(this);
        }
    }
}
