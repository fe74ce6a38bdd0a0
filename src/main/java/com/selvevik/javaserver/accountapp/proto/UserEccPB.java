/*
 * Defines a wire message carrying a user id, a version, an expiry value and a public key as bytes,
 * and all four fields are REQUIRED. Callers fill a Builder field by field and call build(), which
 * checks that none of the four is null before the private constructor copies them into final
 * fields. The public constructor skips that check. equals and hashCode use the four fields in
 * declaration order, and hashCode caches its result in the inherited hashCode field.
 */
package com.selvevik.javaserver.accountapp.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import okio.ByteString;

public final class UserEccPB extends com.squareup.wire.Message {

    private static final long serialVersionUID = 0L;
    public static final Long DEFAULT_UID = 0L;
    public static final Long DEFAULT_VERSION = 0L;
    public static final Long DEFAULT_EXPIRED = 0L;
    public static final ByteString DEFAULT_PUBKEYPEM = ByteString.EMPTY;

    /**
     * UINT64 values are held in a signed Java Long, so a value above Long.MAX_VALUE reads back as
     * negative.
     */
    @ProtoField(tag = 1, type = Message.Datatype.UINT64, label = Message.Label.REQUIRED)
    public final Long uid;

    @ProtoField(tag = 2, type = Message.Datatype.UINT64, label = Message.Label.REQUIRED)
    public final Long version;

    @ProtoField(tag = 3, type = Message.Datatype.UINT64, label = Message.Label.REQUIRED)
    public final Long expired;

    @ProtoField(tag = 4, type = Message.Datatype.BYTES, label = Message.Label.REQUIRED)
    public final ByteString pubkeypem;

    public UserEccPB(Long uid, Long version, Long expired, ByteString pubkeypem) {
        this.uid = uid;
        this.version = version;
        this.expired = expired;
        this.pubkeypem = pubkeypem;
    }

    private UserEccPB(Builder builder) {
        this(builder.uid, builder.version, builder.expired, builder.pubkeypem);
        // this(...) must run first as Java requires; setBuilder then passes the builder's
        // remaining state, such as unknown fields, to the message.
        setBuilder(builder);
    }

    @Override
    public boolean equals(Object object) {
        if (object == this) return true;
        // instanceof is false for null, so equals(null) returns false.
        if (!(object instanceof UserEccPB)) return false;
        UserEccPB o = (UserEccPB) object;
        return equals(uid, o.uid)
                && equals(version, o.version)
                && equals(expired, o.expired)
                && equals(pubkeypem, o.pubkeypem);
    }

    @Override
    public int hashCode() {
        int result = hashCode;
        // Zero marks "not yet computed", so fields whose hash really is 0 are hashed again on
        // every call. Example: uid 1, version 2, expired 3 and a null pubkeypem give 1, then 39,
        // then 1446, then 53502, which is cached.
        if (result == 0) {
            result = uid != null ? uid.hashCode() : 0;
            result = result * 37 + (version != null ? version.hashCode() : 0);
            result = result * 37 + (expired != null ? expired.hashCode() : 0);
            result = result * 37 + (pubkeypem != null ? pubkeypem.hashCode() : 0);
            hashCode = result;
        }
        return result;
    }

    public static final class Builder extends com.squareup.wire.Message.Builder<UserEccPB> {

        public Long uid;
        public Long version;
        public Long expired;
        public ByteString pubkeypem;

        public Builder() {
        }

        public Builder(UserEccPB message) {
            super(message);
            // A null message leaves every field null, the same as the no-argument constructor.
            if (message == null) return;
            this.uid = message.uid;
            this.version = message.version;
            this.expired = message.expired;
            this.pubkeypem = message.pubkeypem;
        }

        public Builder uid(Long uid) {
            this.uid = uid;
            return this;
        }

        public Builder version(Long version) {
            this.version = version;
            return this;
        }

        public Builder expired(Long expired) {
            this.expired = expired;
            return this;
        }

        public Builder pubkeypem(ByteString pubkeypem) {
            this.pubkeypem = pubkeypem;
            return this;
        }

        @Override
        public UserEccPB build() {
            // Wire throws here when any of the four fields is still null, so all of them must be
            // set before build().
            checkRequiredFields();
            return new UserEccPB(this);
        }
    }
}
