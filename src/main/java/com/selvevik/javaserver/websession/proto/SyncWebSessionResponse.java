/*
 * Immutable Wire protobuf response holding one required signed 32-bit result code at tag 1. It is
 * made through the public constructor or through the Builder, whose build() needs the code set.
 * Equality and the cached hash depend only on that code.
 */
package com.selvevik.javaserver.websession.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class SyncWebSessionResponse extends Message {

    private static final long serialVersionUID = 0L;

    /**
     * Default for an absent ret; a null ret passed in stays null.
     */
    public static final Integer DEFAULT_RET = 0;

    @ProtoField(label = Label.REQUIRED, type = Datatype.INT32, tag = 1)
    public final Integer ret;

    /**
     * Reached only from build() after the required check; setBuilder also brings in unknown
     * fields.
     */
    private SyncWebSessionResponse(SyncWebSessionResponse.Builder builder) {
        this(builder.ret);
        setBuilder(builder);
    }

    public SyncWebSessionResponse(Integer ret) {
        this.ret = ret;
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) return true;
        if (!(other instanceof SyncWebSessionResponse)) return false;
        SyncWebSessionResponse o = (SyncWebSessionResponse) other;
        return equals(ret, o.ret);
    }

    @Override
    public int hashCode() {
        int result = hashCode;
        if (result == 0) {
            // Example: ret 4 hashes to 4 and stays cached; ret 0 hashes to 0, so it is recomputed
            // on every call.
            result = ret != null ? ret.hashCode() : 0;
            hashCode = result;
        }
        return result;
    }

    public static final class Builder extends Message.Builder<SyncWebSessionResponse> {

        public Integer ret;

        public Builder() {
            super();
        }

        public Builder(SyncWebSessionResponse message) {
            super(message);
            // A null source leaves ret null.
            if (message == null) return;
            this.ret = message.ret;
        }

        public SyncWebSessionResponse.Builder ret(Integer ret) {
            this.ret = ret;
            return this;
        }

        @Override
        public SyncWebSessionResponse build() {
            // Throws if ret is still null.
            checkRequiredFields();
            return new SyncWebSessionResponse(this);
        }
    }
}
