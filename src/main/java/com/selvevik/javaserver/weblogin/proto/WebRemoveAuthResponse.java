/*
 * Immutable Wire protobuf response holding one required signed 32-bit result code at tag 1. It is
 * made through the public constructor or through the Builder, whose build() insists the code is
 * set. Equality and the cached hash depend only on that code.
 */
package com.selvevik.javaserver.weblogin.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class WebRemoveAuthResponse extends Message {

    private static final long serialVersionUID = 0L;

    /**
     * Default for an absent field; a null passed to a constructor is not replaced by it.
     */
    public static final Integer DEFAULT_RET = 0;

    @ProtoField(label = Label.REQUIRED, type = Datatype.INT32, tag = 1)
    public final Integer ret;

    /**
     * Reached only from build() after the required check; setBuilder also keeps any unknown
     * fields.
     */
    private WebRemoveAuthResponse(WebRemoveAuthResponse.Builder builder) {
        this(builder.ret);
        setBuilder(builder);
    }

    public WebRemoveAuthResponse(Integer ret) {
        this.ret = ret;
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) return true;
        if (!(other instanceof WebRemoveAuthResponse)) return false;
        WebRemoveAuthResponse o = (WebRemoveAuthResponse) other;
        return equals(ret, o.ret);
    }

    @Override
    public int hashCode() {
        int result = hashCode;
        if (result == 0) {
            // Integer hashes to its own value, so ret 3 gives 3; ret 0 gives 0, which is never
            // cached, so every call recomputes it.
            result = ret != null ? ret.hashCode() : 0;
            hashCode = result;
        }
        return result;
    }

    public static final class Builder extends Message.Builder<WebRemoveAuthResponse> {

        public Integer ret;

        public Builder() {
            super();
        }

        public Builder(WebRemoveAuthResponse message) {
            super(message);
            // A null source leaves ret null.
            if (message == null) return;
            this.ret = message.ret;
        }

        public WebRemoveAuthResponse.Builder ret(Integer ret) {
            this.ret = ret;
            return this;
        }

        @Override
        public WebRemoveAuthResponse build() {
            // Throws if ret is still null.
            checkRequiredFields();
            return new WebRemoveAuthResponse(this);
        }
    }
}
