/*
 * Immutable Wire protobuf message pairing a required unsigned 64-bit id (tag 1) with a required
 * text token (tag 2). It is made either directly through the public constructor or through the
 * Builder, whose build() first checks that both fields are set. Equality and the cached hash both
 * use the two fields, in tag order.
 */
package com.selvevik.javaserver.weblogin.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class WebLoginTokenInfoPB extends Message {

    private static final long serialVersionUID = 0L;

    /**
     * Defaults for absent fields; the constructors never fill them in, so null stays null.
     */
    public static final Long DEFAULT_UID = 0L;
    public static final String DEFAULT_TOKEN = "";

    @ProtoField(label = Label.REQUIRED, type = Datatype.UINT64, tag = 1)
    public final Long uid;

    @ProtoField(label = Label.REQUIRED, type = Datatype.STRING, tag = 2)
    public final String token;

    /**
     * Reached only from build(), after both fields are known to be non-null; setBuilder carries
     * the builder's unknown fields into the message.
     */
    private WebLoginTokenInfoPB(WebLoginTokenInfoPB.Builder builder) {
        this(builder.uid, builder.token);
        setBuilder(builder);
    }

    /**
     * Skips the required-field check, so either argument may be null here.
     */
    public WebLoginTokenInfoPB(Long uid, String token) {
        this.uid = uid;
        this.token = token;
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) return true;
        if (!(other instanceof WebLoginTokenInfoPB)) return false;
        WebLoginTokenInfoPB o = (WebLoginTokenInfoPB) other;
        return equals(uid, o.uid)
                && equals(token, o.token);
    }

    @Override
    public int hashCode() {
        // Zero means not yet cached. Example: uid 5 and token null gives 5, then 5*37+0=185.
        int result = hashCode;
        if (result == 0) {
            result = uid != null ? uid.hashCode() : 0;
            result = result * 37 + (token != null ? token.hashCode() : 0);
            hashCode = result;
        }
        return result;
    }

    public static final class Builder extends Message.Builder<WebLoginTokenInfoPB> {

        public Long uid;
        public String token;

        public Builder() {
            super();
        }

        public Builder(WebLoginTokenInfoPB message) {
            super(message);
            // With a null source the builder starts empty.
            if (message == null) return;
            this.uid = message.uid;
            this.token = message.token;
        }

        public WebLoginTokenInfoPB.Builder uid(Long uid) {
            this.uid = uid;
            return this;
        }

        public WebLoginTokenInfoPB.Builder token(String token) {
            this.token = token;
            return this;
        }

        @Override
        public WebLoginTokenInfoPB build() {
            // Throws if uid or token is still null.
            checkRequiredFields();
            return new WebLoginTokenInfoPB(this);
        }
    }
}
