/*
 * Immutable Wire message holding an optional MobRequestBase header, a required uint64 user id and
 * a required login key string. A Builder gathers the three values, build() checks that uid and
 * login_key are set, and the private constructor passes the builder to the base class after
 * storing the values. equals and hashCode cover all three fields, and the hash is cached once it
 * is nonzero.
 */
package com.selvevik.javaserver.weblogin.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import zus.im.tcplogin.proto.MobRequestBase;

public final class WebLoginCheckRequest extends Message {

    private static final long serialVersionUID = 0L;

    public static final Long DEFAULT_UID = 0L;
    public static final String DEFAULT_LOGIN_KEY = "";

    /**
     * No label, so baseinfo is optional and may be null; its message type makes Wire treat it as a
     * nested message field.
     */
    @ProtoField(tag = 1)
    public final MobRequestBase baseinfo;

    @ProtoField(tag = 2, type = Datatype.UINT64, label = Label.REQUIRED)
    public final Long uid;

    @ProtoField(tag = 3, type = Datatype.STRING, label = Label.REQUIRED)
    public final String login_key;

    public WebLoginCheckRequest(MobRequestBase baseinfo, Long uid, String login_key) {
        this.baseinfo = baseinfo;
        this.uid = uid;
        this.login_key = login_key;
    }

    private WebLoginCheckRequest(Builder builder) {
        this(builder.baseinfo, builder.uid, builder.login_key);
        // Keeps the builder's unknown fields on the message through the base class.
        setBuilder(builder);
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) return true;
        if (!(other instanceof WebLoginCheckRequest)) return false;
        WebLoginCheckRequest o = (WebLoginCheckRequest) other;
        return equals(baseinfo, o.baseinfo)
                && equals(uid, o.uid)
                && equals(login_key, o.login_key);
    }

    @Override
    public int hashCode() {
        int result = hashCode;
        if (result == 0) {
            // Folds as (baseinfo*37 + uid)*37 + login_key, with null counting 0; a null baseinfo
            // and uid 4 give 4*37 = 148, then 148*37 plus the key's hash.
            result = baseinfo != null ? baseinfo.hashCode() : 0;
            result = result * 37 + (uid != null ? uid.hashCode() : 0);
            result = result * 37 + (login_key != null ? login_key.hashCode() : 0);
            hashCode = result;
        }
        return result;
    }

    public static final class Builder extends Message.Builder<WebLoginCheckRequest> {

        public MobRequestBase baseinfo;
        public Long uid;
        public String login_key;

        public Builder() {
        }

        /**
         * A null message yields an empty builder; otherwise all three fields are carried over,
         * with baseinfo shared by reference.
         */
        public Builder(WebLoginCheckRequest message) {
            super(message);
            if (message == null) return;
            this.baseinfo = message.baseinfo;
            this.uid = message.uid;
            this.login_key = message.login_key;
        }

        public Builder baseinfo(MobRequestBase baseinfo) {
            this.baseinfo = baseinfo;
            return this;
        }

        public Builder uid(Long uid) {
            this.uid = uid;
            return this;
        }

        public Builder login_key(String login_key) {
            this.login_key = login_key;
            return this;
        }

        @Override
        public WebLoginCheckRequest build() {
            // Throws IllegalStateException if uid or login_key is null; baseinfo may stay unset.
            checkRequiredFields();
            return new WebLoginCheckRequest(this);
        }
    }
}
