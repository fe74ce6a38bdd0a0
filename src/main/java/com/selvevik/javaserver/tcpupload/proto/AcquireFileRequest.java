/*
 * Defines an immutable Wire protobuf message with one required string, fuuid, together with its
 * Builder. A caller sets fuuid on the Builder and calls build(), which rejects a null fuuid before
 * the private constructor stores it and hands the builder to setBuilder. Equality and the cached
 * hash depend on fuuid alone.
 */
package com.selvevik.javaserver.tcpupload.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import static com.squareup.wire.Message.Datatype.STRING;
import static com.squareup.wire.Message.Label.REQUIRED;

// ***********************************************************
//Client -> server
//Purpose:
//we send fuuid to server to acquire this file.
// ***********************************************************
public final class AcquireFileRequest extends Message {

    /**
     * The constructors do not apply this default; an unset fuuid stays null. An empty string is a
     * legal value and passes the required check.
     */
    public static final String DEFAULT_FUUID = "";
    @ProtoField(tag = 1, type = STRING, label = REQUIRED)
    public final String fuuid;
    private static final long serialVersionUID = 0L;

    public AcquireFileRequest(String fuuid) {
        this.fuuid = fuuid;
    }

    private AcquireFileRequest(Builder builder) {
        this(builder.fuuid);
        setBuilder(builder);
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        if (!(other instanceof AcquireFileRequest)) {
            return false;
        }
        AcquireFileRequest o = (AcquireFileRequest) other;
        return equals(fuuid, o.fuuid);
    }

    @Override
    public int hashCode() {
        int hashCode = this.hashCode; // executing twice is ok
        if (hashCode == 0) {
            // Uses String.hashCode, so "a" gives 97. A null or empty fuuid gives 0, which is never
            // cached and is recomputed each time.
            hashCode = fuuid != null ? fuuid.hashCode() : 0;
            this.hashCode = hashCode;
        }
        return hashCode;
    }

    public static final class Builder extends Message.Builder<AcquireFileRequest> {

        public String fuuid;

        public Builder() {

        }

        /**
         * A null message gives an empty builder with fuuid unset.
         */
        public Builder(AcquireFileRequest message) {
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
        public AcquireFileRequest build() {
            // Throws if fuuid is null. Any non-null string, including an empty one, is accepted.
            checkRequiredFields();
            return new AcquireFileRequest(this);
        }
    }
}
