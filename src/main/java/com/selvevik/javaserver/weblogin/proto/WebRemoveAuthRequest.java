/*
 * Immutable Wire protobuf request carrying a single required unsigned 64-bit id, declared with tag
 * 2, so tag 2 is its number on the wire. It is built either through the public constructor or
 * through the Builder, whose build() checks that the id is set. Equality and the cached hash
 * depend only on that id.
 */
package com.selvevik.javaserver.weblogin.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class WebRemoveAuthRequest extends Message {

    private static final long serialVersionUID = 0L;

    public static final Long DEFAULT_UID = 0L;

    /**
     * The tag, not the field's position, decides the wire encoding: this value is written and read
     * as field 2.
     */
    @ProtoField(label = Label.REQUIRED, type = Datatype.UINT64, tag = 2)
    public final Long uid;

    /**
     * Used only by build() after the required check; setBuilder also carries over unknown fields.
     */
    private WebRemoveAuthRequest(WebRemoveAuthRequest.Builder builder) {
        this(builder.uid);
        setBuilder(builder);
    }

    public WebRemoveAuthRequest(Long uid) {
        this.uid = uid;
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) return true;
        if (!(other instanceof WebRemoveAuthRequest)) return false;
        WebRemoveAuthRequest o = (WebRemoveAuthRequest) other;
        return equals(uid, o.uid);
    }

    @Override
    public int hashCode() {
        int result = hashCode;
        if (result == 0) {
            // Example: uid 42 hashes to 42 and is cached; uid 0 hashes to 0, so nothing is cached
            // and each call computes it again.
            result = uid != null ? uid.hashCode() : 0;
            hashCode = result;
        }
        return result;
    }

    public static final class Builder extends Message.Builder<WebRemoveAuthRequest> {

        public Long uid;

        public Builder() {
            super();
        }

        public Builder(WebRemoveAuthRequest message) {
            super(message);
            if (message == null) return;
            this.uid = message.uid;
        }

        public WebRemoveAuthRequest.Builder uid(Long uid) {
            this.uid = uid;
            return this;
        }

        @Override
        public WebRemoveAuthRequest build() {
            // Throws if uid is still null.
            checkRequiredFields();
            return new WebRemoveAuthRequest(this);
        }
    }
}
