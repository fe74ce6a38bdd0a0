/*
 * Immutable Wire message wrapping a single required login key string, assembled through a Builder
 * whose build() refuses a null key.
 */
package com.selvevik.javaserver.weblogin.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class WebLoginPrepareInfoPB extends Message {

    private static final long serialVersionUID = 0L;

    /**
     * For readers of an unset field; the constructor doesn't substitute it, so a null key stays
     * null.
     */
    public static final String DEFAULT_LOGIN_KEY = "";

    @ProtoField(tag = 1, type = Datatype.STRING, label = Label.REQUIRED)
    public final String login_key;

    public WebLoginPrepareInfoPB(String login_key) {
        this.login_key = login_key;
    }

    private WebLoginPrepareInfoPB(Builder builder) {
        this(builder.login_key);
        // Keeps any unknown fields from the builder on the message.
        setBuilder(builder);
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) return true;
        if (!(other instanceof WebLoginPrepareInfoPB)) return false;
        WebLoginPrepareInfoPB o = (WebLoginPrepareInfoPB) other;
        return equals(login_key, o.login_key);
    }

    @Override
    public int hashCode() {
        // Caches the string's hash, but a key whose hash is 0 is recomputed on every call because
        // 0 marks a hash that is not yet computed.
        int result = hashCode;
        if (result == 0) {
            result = login_key != null ? login_key.hashCode() : 0;
            hashCode = result;
        }
        return result;
    }

    public static final class Builder extends Message.Builder<WebLoginPrepareInfoPB> {

        public String login_key;

        public Builder() {
        }

        /**
         * A null message gives an empty builder; otherwise the key is carried over.
         */
        public Builder(WebLoginPrepareInfoPB message) {
            super(message);
            if (message == null) return;
            this.login_key = message.login_key;
        }

        public Builder login_key(String login_key) {
            this.login_key = login_key;
            return this;
        }

        @Override
        public WebLoginPrepareInfoPB build() {
            // Throws IllegalStateException when login_key is null.
            checkRequiredFields();
            return new WebLoginPrepareInfoPB(this);
        }
    }
}
