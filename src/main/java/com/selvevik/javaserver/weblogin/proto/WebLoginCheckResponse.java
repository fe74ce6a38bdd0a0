/*
 * Immutable Wire message that carries one required int32 result code, set through its Builder and
 * checked in build().
 */
package com.selvevik.javaserver.weblogin.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class WebLoginCheckResponse extends Message {

    private static final long serialVersionUID = 0L;

    public static final Integer DEFAULT_RET = 0;

    /**
     * REQUIRED at tag 1; the constructor itself accepts null, and only build() refuses it.
     */
    @ProtoField(tag = 1, type = Datatype.INT32, label = Label.REQUIRED)
    public final Integer ret;

    public WebLoginCheckResponse(Integer ret) {
        this.ret = ret;
    }

    private WebLoginCheckResponse(Builder builder) {
        this(builder.ret);
        // Carries the builder's unknown fields into the message.
        setBuilder(builder);
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) return true;
        if (!(other instanceof WebLoginCheckResponse)) return false;
        WebLoginCheckResponse o = (WebLoginCheckResponse) other;
        return equals(ret, o.ret);
    }

    @Override
    public int hashCode() {
        // Caches the value in the base field once computed; ret 12 hashes to 12, while ret 0 gives
        // 0 and is recomputed on each call.
        int result = hashCode;
        if (result == 0) {
            result = ret != null ? ret.hashCode() : 0;
            hashCode = result;
        }
        return result;
    }

    public static final class Builder extends Message.Builder<WebLoginCheckResponse> {

        public Integer ret;

        public Builder() {
        }

        /**
         * A null message leaves ret null; otherwise ret is copied across.
         */
        public Builder(WebLoginCheckResponse message) {
            super(message);
            if (message == null) return;
            this.ret = message.ret;
        }

        public Builder ret(Integer ret) {
            this.ret = ret;
            return this;
        }

        @Override
        public WebLoginCheckResponse build() {
            // Fails with IllegalStateException when ret was never set.
            checkRequiredFields();
            return new WebLoginCheckResponse(this);
        }
    }
}
