/*
 * Wraps one required JSON text field in an immutable Wire protobuf message. The Builder collects
 * the value, and build() refuses to produce a message while that value is missing.
 */
package com.selvevik.javaserver.imchatserver.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class IMChatOfficialCardItemPB extends Message {

    private static final long serialVersionUID = 0L;

    public static final String DEFAULT_OFFICIALJSON = "";

    /**
     * The field is encoded under tag 2, and that number must stay fixed for existing encoded data
     * to decode. REQUIRED makes checkRequiredFields reject a null value.
     */
    @ProtoField(tag = 2, type = Datatype.STRING, label = Label.REQUIRED)
    public final String officialJson;

    /**
     * The public constructor skips the required-field check, so it can create an instance whose
     * officialJson is null.
     */
    public IMChatOfficialCardItemPB(String officialJson) {
        this.officialJson = officialJson;
    }

    private IMChatOfficialCardItemPB(Builder builder) {
        this(builder.officialJson);
        setBuilder(builder);
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) return true;
        if (!(other instanceof IMChatOfficialCardItemPB)) return false;
        return equals(officialJson, ((IMChatOfficialCardItemPB) other).officialJson);
    }

    @Override
    public int hashCode() {
        int result = hashCode;
        if (result == 0) {
            result = officialJson != null ? officialJson.hashCode() : 0;
            hashCode = result;
        }
        return result;
    }

    public static final class Builder extends Message.Builder<IMChatOfficialCardItemPB> {

        public String officialJson;

        public Builder() {
        }

        public Builder(IMChatOfficialCardItemPB message) {
            super(message);
            if (message == null) return;
            this.officialJson = message.officialJson;
        }

        public Builder officialJson(String officialJson) {
            this.officialJson = officialJson;
            return this;
        }

        @Override
        public IMChatOfficialCardItemPB build() {
            // Runs before construction, so a builder whose officialJson is null throws instead of
            // yielding an incomplete message.
            checkRequiredFields();
            return new IMChatOfficialCardItemPB(this);
        }
    }
}
