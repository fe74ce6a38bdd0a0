/*
 * Response message for editing a social group's info. It carries only a required int32 result
 * code, which callers set on the nested Builder. build() checks that field and then hands the
 * builder to the private constructor. Instances are immutable, and equality and hashing depend on
 * ret alone.
 */
package com.selvevik.javaserver.groupchat.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class EditSocialGroupInfoResponse extends Message {

    /**
     * Zero value for ret. The constructor never substitutes it, so a ret that was never set stays
     * null.
     */
    public static final Integer DEFAULT_RET = Integer.valueOf(0);
    private static final long serialVersionUID = 0L;
    @ProtoField(label = Label.REQUIRED, tag = 1, type = Datatype.INT32)
    public final Integer ret;

    /**
     * this(...) must come first, so the fields are assigned through the public constructor before
     * setBuilder carries over the builder's unknown fields.
     */
    private EditSocialGroupInfoResponse(Builder builder) {
        this(builder.ret);
        setBuilder(builder);
    }

    public EditSocialGroupInfoResponse(Integer ret) {
        super();
        this.ret = ret;
    }

    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof EditSocialGroupInfoResponse)) {
            return false;
        }
        return equals(this.ret, ((EditSocialGroupInfoResponse) obj).ret);
    }

    public int hashCode() {
        int i;
        // A cached 0 means the hash has not been computed yet. A ret of 0 also hashes to 0, so
        // such a message recomputes its hash on every call.
        int result = this.hashCode;
        if (result != 0) {
            return result;
        }
        if (this.ret != null) {
            i = this.ret.hashCode();
        } else {
            i = 0;
        }
        this.hashCode = i;
        return i;
    }

    public static final class Builder extends com.squareup.wire.Message.Builder<EditSocialGroupInfoResponse> {
        public Integer ret;

        public Builder() {
        }

        public Builder(EditSocialGroupInfoResponse message) {
            super(message);
            if (message != null) {
                this.ret = message.ret;
            }
        }

        public Builder ret(Integer ret) {
            this.ret = ret;
            return this;
        }

        public EditSocialGroupInfoResponse build() {
            // Throws when ret is null, so every message built this way has a result code.
            checkRequiredFields();
            return new EditSocialGroupInfoResponse(this);
        }
    }
}
