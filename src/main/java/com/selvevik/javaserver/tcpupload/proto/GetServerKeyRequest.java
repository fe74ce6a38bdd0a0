/*
 * Defines an immutable Wire protobuf message with one required string field, uuid, and a Builder
 * for it. A caller sets uuid and calls build(), which rejects a null uuid before the private
 * constructor stores it and passes the builder to setBuilder. The public constructor performs no
 * such check. Equality and the cached hash depend only on uuid.
 */
package com.selvevik.javaserver.tcpupload.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import static com.squareup.wire.Message.Datatype.STRING;
import static com.squareup.wire.Message.Label.REQUIRED;

// ***********************************************************
//Client -> server
//Purpose:
//client gen a uuid,and get the matched server ecckey by this uuid!
// ***********************************************************
public final class GetServerKeyRequest extends Message {

    /**
     * The constructors do not apply this default; an unset uuid stays null.
     */
    public static final String DEFAULT_UUID = "";
    @ProtoField(tag = 1, type = STRING, label = REQUIRED)
    public final String uuid;
    private static final long serialVersionUID = 0L;

    public GetServerKeyRequest(String uuid) {
        this.uuid = uuid;
    }

    private GetServerKeyRequest(Builder builder) {
        this(builder.uuid);
        setBuilder(builder);
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        if (!(other instanceof GetServerKeyRequest)) {
            return false;
        }
        GetServerKeyRequest o = (GetServerKeyRequest) other;
        return equals(uuid, o.uuid);
    }

    @Override
    public int hashCode() {
        int hashCode = this.hashCode; // executing twice is ok
        if (hashCode == 0) {
            // Uses String.hashCode, so "a" gives 97. A null or empty uuid hashes to 0, which is
            // never cached and is recomputed each time.
            hashCode = uuid != null ? uuid.hashCode() : 0;
            this.hashCode = hashCode;
        }
        return hashCode;
    }

    public static final class Builder extends Message.Builder<GetServerKeyRequest> {

        public String uuid;

        public Builder() {

        }

        /**
         * A null message gives an empty builder with uuid unset.
         */
        public Builder(GetServerKeyRequest message) {
            super(message);
            if (message == null) {
                return;
            }
            this.uuid = message.uuid;
        }

        public Builder uuid(String uuid) {
            this.uuid = uuid;
            return this;
        }

        @Override
        public GetServerKeyRequest build() {
            // Throws if uuid is null; an empty string still passes.
            checkRequiredFields();
            return new GetServerKeyRequest(this);
        }
    }
}
