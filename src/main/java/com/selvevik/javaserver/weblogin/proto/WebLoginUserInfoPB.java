/*
 * Immutable Wire protobuf message holding a required unsigned 64-bit id (tag 1) and a required
 * avatar string (tag 2). Values come either from the public constructor or from a Builder whose
 * build() refuses to run while either field is null. Equality compares both fields, and the hash
 * is derived from them once and then cached.
 */
package com.selvevik.javaserver.weblogin.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class WebLoginUserInfoPB extends Message {

    private static final long serialVersionUID = 0L;

    /**
     * Defaults for absent fields; no constructor applies them to a null argument.
     */
    public static final Long DEFAULT_UID = 0L;
    public static final String DEFAULT_AVATAR = "";

    @ProtoField(label = Label.REQUIRED, type = Datatype.UINT64, tag = 1)
    public final Long uid;

    @ProtoField(label = Label.REQUIRED, type = Datatype.STRING, tag = 2)
    public final String avatar;

    /**
     * Called only by build() once the required check passes; setBuilder moves the builder's
     * unknown fields onto the message.
     */
    private WebLoginUserInfoPB(WebLoginUserInfoPB.Builder builder) {
        this(builder.uid, builder.avatar);
        setBuilder(builder);
    }

    /**
     * No required-field check here, so nulls are stored as given.
     */
    public WebLoginUserInfoPB(Long uid, String avatar) {
        this.uid = uid;
        this.avatar = avatar;
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) return true;
        if (!(other instanceof WebLoginUserInfoPB)) return false;
        WebLoginUserInfoPB o = (WebLoginUserInfoPB) other;
        return equals(uid, o.uid)
                && equals(avatar, o.avatar);
    }

    @Override
    public int hashCode() {
        // Zero marks an uncomputed hash. Example: uid 2 and avatar "" gives 2, then 2*37+0=74.
        int result = hashCode;
        if (result == 0) {
            result = uid != null ? uid.hashCode() : 0;
            result = result * 37 + (avatar != null ? avatar.hashCode() : 0);
            hashCode = result;
        }
        return result;
    }

    public static final class Builder extends Message.Builder<WebLoginUserInfoPB> {

        public Long uid;
        public String avatar;

        public Builder() {
            super();
        }

        public Builder(WebLoginUserInfoPB message) {
            super(message);
            // A null source leaves uid and avatar null.
            if (message == null) return;
            this.uid = message.uid;
            this.avatar = message.avatar;
        }

        public WebLoginUserInfoPB.Builder uid(Long uid) {
            this.uid = uid;
            return this;
        }

        public WebLoginUserInfoPB.Builder avatar(String avatar) {
            this.avatar = avatar;
            return this;
        }

        @Override
        public WebLoginUserInfoPB build() {
            // Throws while uid or avatar is null.
            checkRequiredFields();
            return new WebLoginUserInfoPB(this);
        }
    }
}
