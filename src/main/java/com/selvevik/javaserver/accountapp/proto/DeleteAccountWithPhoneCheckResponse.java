/*
 * A Wire protobuf reply to an account deletion request, holding only the required result code ret.
 * It is made through the Builder, whose build() requires ret, or through the unchecked
 * constructor.
 */
package com.selvevik.javaserver.accountapp.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import static com.squareup.wire.Message.Datatype.INT32;
import static com.squareup.wire.Message.Label.REQUIRED;

public final class DeleteAccountWithPhoneCheckResponse extends Message {

    private static final long serialVersionUID = 0L;

    /**
     * Reference default that is never applied, so an unset ret stays null.
     */
    public static final Integer DEFAULT_RET = 0;

    @ProtoField(tag = 1, type = INT32, label = REQUIRED)
    public final Integer ret;

    public DeleteAccountWithPhoneCheckResponse(Integer ret) {
        this.ret = ret;
    }

    private DeleteAccountWithPhoneCheckResponse(Builder builder) {
        this(builder.ret);
        setBuilder(builder);
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof DeleteAccountWithPhoneCheckResponse)) return false;
        DeleteAccountWithPhoneCheckResponse other = (DeleteAccountWithPhoneCheckResponse) o;
        return equals(ret, other.ret);
    }

    @Override
    public int hashCode() {
        // The hash is the cached hash of ret, or 0 when ret is null. A ret of 0 also hashes to 0
        // and is recomputed on each call, since 0 marks the hash as not cached.
        int result = hashCode;
        if (result == 0) {
            result = ret != null ? ret.hashCode() : 0;
            hashCode = result;
        }
        return result;
    }

    public static final class Builder extends Message.Builder<DeleteAccountWithPhoneCheckResponse> {

        public Integer ret;

        public Builder() {
        }

        public Builder(DeleteAccountWithPhoneCheckResponse message) {
            super(message);
            if (message == null) return;
            this.ret = message.ret;
        }

        public Builder ret(Integer ret) {
            this.ret = ret;
            return this;
        }

        @Override
        public DeleteAccountWithPhoneCheckResponse build() {
            // Throws before construction if ret is null, so a response made by build() always has
            // a result code.
            checkRequiredFields();
            return new DeleteAccountWithPhoneCheckResponse(this);
        }
    }
}
