/*
 * Defines an immutable Wire protobuf message with one required string, fuuid, and a Builder for
 * it. A caller sets fuuid on the Builder and calls build(), which rejects a null fuuid before the
 * private constructor stores it and hands the builder to setBuilder. The public constructor skips
 * that check. Equality and the cached hash depend only on fuuid.
 */
package com.selvevik.javaserver.tcpupload.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import static com.squareup.wire.Message.Datatype.STRING;
import static com.squareup.wire.Message.Label.REQUIRED;

// ***********************************************************
//Purpose:
//we send fuuid to server to get upload position!
// ***********************************************************
public final class GetUploadPositionRequest extends Message {

    /**
     * The constructors do not apply this default; an unset fuuid stays null.
     */
    public static final String DEFAULT_FUUID = "";
    @ProtoField(tag = 1, type = STRING, label = REQUIRED)
    public final String fuuid;
    private static final long serialVersionUID = 0L;

    public GetUploadPositionRequest(String fuuid) {
        this.fuuid = fuuid;
    }

    private GetUploadPositionRequest(Builder builder) {
        this(builder.fuuid);
        setBuilder(builder);
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        if (!(other instanceof GetUploadPositionRequest)) {
            return false;
        }
        GetUploadPositionRequest o = (GetUploadPositionRequest) other;
        return equals(fuuid, o.fuuid);
    }

    @Override
    public int hashCode() {
        int hashCode = this.hashCode; // executing twice is ok
        if (hashCode == 0) {
            // Uses String.hashCode, so "ab" gives 97*31+98=3105. A null or empty fuuid hashes to
            // 0, which is never cached and is recomputed each time.
            hashCode = fuuid != null ? fuuid.hashCode() : 0;
            this.hashCode = hashCode;
        }
        return hashCode;
    }

    public static final class Builder extends Message.Builder<GetUploadPositionRequest> {

        public String fuuid;

        public Builder() {

        }

        /**
         * A null message gives an empty builder.
         */
        public Builder(GetUploadPositionRequest message) {
            super(message);
            if (message == null) {
                return;
            }
            this.fuuid = message.fuuid;
        }

        public Builder fuuid(String fuuid) {
            this.fuuid = fuuid;
            return this;
        }

        @Override
        public GetUploadPositionRequest build() {
            // Throws if fuuid is null; an empty string is accepted.
            checkRequiredFields();
            return new GetUploadPositionRequest(this);
        }
    }
}
