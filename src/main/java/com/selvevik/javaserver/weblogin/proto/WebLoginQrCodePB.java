/*
 * Immutable protobuf message on the Wire runtime that holds two byte-string keys and a text key as
 * three required fields, tagged 1 to 3. Callers either pass all three values to the public
 * constructor or fill a Builder and call build(), which throws when any required field is still
 * null. Equality compares the three fields in tag order. The hash is computed once from the same
 * fields and kept in the inherited hashCode field.
 */
package com.selvevik.javaserver.weblogin.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import okio.ByteString;

public final class WebLoginQrCodePB extends Message {

    private static final long serialVersionUID = 0L;

    /**
     * Per-field defaults; neither constructor substitutes them, so a field given as null stays
     * null rather than becoming empty.
     */
    public static final ByteString DEFAULT_PUB_KEY = ByteString.EMPTY;
    public static final ByteString DEFAULT_PRI_KEY = ByteString.EMPTY;
    public static final String DEFAULT_LOGIN_KEY = "";

    @ProtoField(label = Label.REQUIRED, type = Datatype.BYTES, tag = 1)
    public final ByteString pub_key;

    @ProtoField(label = Label.REQUIRED, type = Datatype.BYTES, tag = 2)
    public final ByteString pri_key;

    @ProtoField(label = Label.REQUIRED, type = Datatype.STRING, tag = 3)
    public final String login_key;

    /**
     * Used only by build(), after the required-field check has passed; setBuilder lets the message
     * also take over any unknown fields the builder collected.
     */
    private WebLoginQrCodePB(WebLoginQrCodePB.Builder builder) {
        this(builder.pub_key, builder.pri_key, builder.login_key);
        setBuilder(builder);
    }

    /**
     * Does no required-field check, so unlike build() it accepts null for any of the three fields.
     */
    public WebLoginQrCodePB(ByteString pub_key, ByteString pri_key, String login_key) {
        this.pub_key = pub_key;
        this.pri_key = pri_key;
        this.login_key = login_key;
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) return true;
        if (!(other instanceof WebLoginQrCodePB)) return false;
        WebLoginQrCodePB o = (WebLoginQrCodePB) other;
        return equals(pub_key, o.pub_key)
                && equals(pri_key, o.pri_key)
                && equals(login_key, o.login_key);
    }

    @Override
    public int hashCode() {
        // A cached value of 0 means not yet computed. Example: pub_key and pri_key null and
        // login_key "a" gives 0, then 0*37+0=0, then 0*37+97=97.
        int result = hashCode;
        if (result == 0) {
            result = pub_key != null ? pub_key.hashCode() : 0;
            result = result * 37 + (pri_key != null ? pri_key.hashCode() : 0);
            result = result * 37 + (login_key != null ? login_key.hashCode() : 0);
            hashCode = result;
        }
        return result;
    }

    public static final class Builder extends Message.Builder<WebLoginQrCodePB> {

        public ByteString pub_key;
        public ByteString pri_key;
        public String login_key;

        public Builder() {
            super();
        }

        public Builder(WebLoginQrCodePB message) {
            super(message);
            // A null source leaves every field null, the same as the no-argument constructor.
            if (message == null) return;
            this.pub_key = message.pub_key;
            this.pri_key = message.pri_key;
            this.login_key = message.login_key;
        }

        public WebLoginQrCodePB.Builder pub_key(ByteString pub_key) {
            this.pub_key = pub_key;
            return this;
        }

        public WebLoginQrCodePB.Builder pri_key(ByteString pri_key) {
            this.pri_key = pri_key;
            return this;
        }

        public WebLoginQrCodePB.Builder login_key(String login_key) {
            this.login_key = login_key;
            return this;
        }

        @Override
        public WebLoginQrCodePB build() {
            // Throws before anything is built if pub_key, pri_key or login_key is null.
            checkRequiredFields();
            return new WebLoginQrCodePB(this);
        }
    }
}
