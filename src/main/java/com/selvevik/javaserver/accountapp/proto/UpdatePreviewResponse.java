/*
 * Wire protobuf response holding one required int32 ret, with a Builder whose build() checks that
 * ret is set before it constructs the message. equals compares ret alone, and hashCode caches
 * ret's hash in the inherited field.
 */
package com.selvevik.javaserver.accountapp.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class UpdatePreviewResponse extends Message {
    private static final long serialVersionUID = 0;
    public static final Integer DEFAULT_RET = 0;
    @ProtoField(
        label = Message.Label.REQUIRED,
        tag = 1,
        type = Message.Datatype.INT32
    )
    public final Integer ret;

    /**
     * Accepts ret as given, null included, without the required-field check that build() performs.
     */
    public UpdatePreviewResponse(Integer ret) {
        this.ret = ret;
    }

    private UpdatePreviewResponse(UpdatePreviewResponse.Builder builder) {
        this(builder.ret);
        this.setBuilder(builder);
    }

    public boolean equals(Object other) {
        if(other == this) {
            return true;
        } else if(!(other instanceof UpdatePreviewResponse)) {
            return false;
        } else {
            UpdatePreviewResponse o = (UpdatePreviewResponse)other;
            return this.equals(this.ret, o.ret);
        }
    }

    public int hashCode() {
        int result = this.hashCode;
        // Zero doubles as the not-computed marker: a null ret or a ret of 0 hashes to 0 and is
        // recomputed on every call, while a ret of 7 caches 7.
        if(result == 0) {
            result = this.ret != null?this.ret.hashCode():0;
            this.hashCode = result;
        }

        return result;
    }

    public static final class Builder extends Message.Builder<UpdatePreviewResponse> {
        public Integer ret;

        public Builder() {
        }

        public Builder(UpdatePreviewResponse message) {
            super(message);
            if(message != null) {
                this.ret = message.ret;
            }

        }

        public UpdatePreviewResponse.Builder ret(Integer ret) {
            this.ret = ret;
            return this;
        }

        public UpdatePreviewResponse build() {
            // Fails when ret was never set, so an empty Builder cannot produce a response.
            this.checkRequiredFields();
            return new UpdatePreviewResponse(this);
        }
    }
}
