/*
 * Wire protobuf response with a single required int32 ret, built either directly or through a
 * Builder whose build() insists that ret is set. equals and hashCode depend on ret alone, and the
 * hash is cached in the inherited field.
 */
package com.selvevik.javaserver.accountapp.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class UpdateProfilePhotoPrivacyResponse extends Message {
    private static final long serialVersionUID = 0;
    public static final Integer DEFAULT_RET = 0;
    @ProtoField(
        label = Message.Label.REQUIRED,
        tag = 1,
        type = Message.Datatype.INT32
    )
    public final Integer ret;

    /**
     * Skips the required check, so a response with a null ret can be made here but not through
     * build().
     */
    public UpdateProfilePhotoPrivacyResponse(Integer ret) {
        this.ret = ret;
    }

    private UpdateProfilePhotoPrivacyResponse(UpdateProfilePhotoPrivacyResponse.Builder builder) {
        this(builder.ret);
        this.setBuilder(builder);
    }

    public boolean equals(Object other) {
        if(other == this) {
            return true;
        } else if(!(other instanceof UpdateProfilePhotoPrivacyResponse)) {
            return false;
        } else {
            UpdateProfilePhotoPrivacyResponse o = (UpdateProfilePhotoPrivacyResponse)other;
            // Reached only for another UpdateProfilePhotoPrivacyResponse, so equality rests on ret
            // alone.
            return this.equals(this.ret, o.ret);
        }
    }

    public int hashCode() {
        int result = this.hashCode;
        // A null ret hashes to 0, which leaves the cache at its unset value and forces
        // recomputation each call.
        if(result == 0) {
            result = this.ret != null?this.ret.hashCode():0;
            this.hashCode = result;
        }

        return result;
    }

    public static final class Builder extends Message.Builder<UpdateProfilePhotoPrivacyResponse> {
        public Integer ret;

        public Builder() {
        }

        public Builder(UpdateProfilePhotoPrivacyResponse message) {
            super(message);
            if(message != null) {
                this.ret = message.ret;
            }

        }

        public UpdateProfilePhotoPrivacyResponse.Builder ret(Integer ret) {
            this.ret = ret;
            return this;
        }

        public UpdateProfilePhotoPrivacyResponse build() {
            // Rejects a builder whose ret is null.
            this.checkRequiredFields();
            return new UpdateProfilePhotoPrivacyResponse(this);
        }
    }
}
