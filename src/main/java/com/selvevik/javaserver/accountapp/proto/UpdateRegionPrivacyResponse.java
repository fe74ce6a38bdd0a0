/*
 * Wire protobuf response carrying one required int32 ret; its Builder checks that ret is present
 * before build() creates the message. equals and hashCode use only ret, and the hash is cached.
 */
package com.selvevik.javaserver.accountapp.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class UpdateRegionPrivacyResponse extends Message {
    private static final long serialVersionUID = 0;
    /**
     * Default for ret; the constructors never apply it, so an unset ret remains null.
     */
    public static final Integer DEFAULT_RET = 0;
    @ProtoField(
        label = Message.Label.REQUIRED,
        tag = 1,
        type = Message.Datatype.INT32
    )
    public final Integer ret;

    /**
     * Direct construction bypasses the required check that build() applies.
     */
    public UpdateRegionPrivacyResponse(Integer ret) {
        this.ret = ret;
    }

    private UpdateRegionPrivacyResponse(UpdateRegionPrivacyResponse.Builder builder) {
        this(builder.ret);
        this.setBuilder(builder);
    }

    public boolean equals(Object other) {
        if(other == this) {
            return true;
        } else if(!(other instanceof UpdateRegionPrivacyResponse)) {
            return false;
        } else {
            UpdateRegionPrivacyResponse o = (UpdateRegionPrivacyResponse)other;
            return this.equals(this.ret, o.ret);
        }
    }

    public int hashCode() {
        int result = this.hashCode;
        if(result == 0) {
            // Example: ret 4 hashes and caches 4; ret 0 or null gives 0, which stays uncached and
            // is recomputed each time.
            result = this.ret != null?this.ret.hashCode():0;
            this.hashCode = result;
        }

        return result;
    }

    public static final class Builder extends Message.Builder<UpdateRegionPrivacyResponse> {
        public Integer ret;

        public Builder() {
        }

        public Builder(UpdateRegionPrivacyResponse message) {
            super(message);
            if(message != null) {
                this.ret = message.ret;
            }

        }

        public UpdateRegionPrivacyResponse.Builder ret(Integer ret) {
            this.ret = ret;
            return this;
        }

        public UpdateRegionPrivacyResponse build() {
            // Fails on a null ret, so only the public constructor can produce one.
            this.checkRequiredFields();
            return new UpdateRegionPrivacyResponse(this);
        }
    }
}
