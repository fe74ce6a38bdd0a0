/*
 * Immutable Wire protobuf message that carries a required result code and two optional
 * notification flags. It can be created directly through the public constructor or through the
 * nested Builder. Builder.build() checks that ret is set, then the private constructor copies the
 * builder's values and passes the builder to Message through setBuilder. Equality and hashing
 * cover all three fields, and the hash is cached after its first computation.
 */
package com.selvevik.javaserver.misc.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class GetAnonymousInvestigationSettingResponse extends Message {

    private static final long serialVersionUID = 0L;

    /**
     * These defaults are only declared here. Neither constructor substitutes them, so a flag that
     * was never set stays null in the object.
     */
    public static final Integer DEFAULT_RET = 0;
    public static final Boolean DEFAULT_MUTENOTIFICATION = false;
    public static final Boolean DEFAULT_RECEIVEMESSAGES = false;

    /**
     * Tags 1, 3 and 4 identify the fields on the wire, and tag 2 is not used by this class.
     * Renumbering any tag would stop data written with the old number from decoding into the same
     * field.
     */
    @ProtoField(label = Label.REQUIRED, type = Datatype.INT32, tag = 1)
    public final Integer ret;

    @ProtoField(type = Datatype.BOOL, tag = 3)
    public final Boolean muteNotification;

    @ProtoField(type = Datatype.BOOL, tag = 4)
    public final Boolean receiveMessages;

    /**
     * This constructor does no required-field check, so it can produce a message whose ret is
     * null. Only Builder.build() enforces ret.
     */
    public GetAnonymousInvestigationSettingResponse(Integer ret, Boolean muteNotification,
            Boolean receiveMessages) {
        this.ret = ret;
        this.muteNotification = muteNotification;
        this.receiveMessages = receiveMessages;
    }

    private GetAnonymousInvestigationSettingResponse(Builder builder) {
        this(builder.ret, builder.muteNotification, builder.receiveMessages);
        setBuilder(builder);
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof GetAnonymousInvestigationSettingResponse)) return false;
        GetAnonymousInvestigationSettingResponse other = (GetAnonymousInvestigationSettingResponse) o;
        return equals(ret, other.ret)
                && equals(muteNotification, other.muteNotification)
                && equals(receiveMessages, other.receiveMessages);
    }

    @Override
    public int hashCode() {
        int result = hashCode;
        // Zero means "not yet computed" in the inherited cache, so a hash that really is 0 (all
        // fields null) is recomputed on every call. Example with ret 0, muteNotification true and
        // receiveMessages false: 0, then 0*37+1231=1231, then 1231*37+1237=46784.
        if (result == 0) {
            result = ret != null ? ret.hashCode() : 0;
            result = result * 37 + (muteNotification != null ? muteNotification.hashCode() : 0);
            result = result * 37 + (receiveMessages != null ? receiveMessages.hashCode() : 0);
            hashCode = result;
        }
        return result;
    }

    public static final class Builder extends Message.Builder<GetAnonymousInvestigationSettingResponse> {

        public Integer ret;

        public Boolean muteNotification;

        public Boolean receiveMessages;

        public Builder() {
        }

        public Builder(GetAnonymousInvestigationSettingResponse message) {
            super(message);
            if (message == null) return;
            this.ret = message.ret;
            this.muteNotification = message.muteNotification;
            this.receiveMessages = message.receiveMessages;
        }

        public Builder ret(Integer ret) {
            this.ret = ret;
            return this;
        }

        public Builder muteNotification(Boolean muteNotification) {
            this.muteNotification = muteNotification;
            return this;
        }

        public Builder receiveMessages(Boolean receiveMessages) {
            this.receiveMessages = receiveMessages;
            return this;
        }

        @Override
        public GetAnonymousInvestigationSettingResponse build() {
            // This fails when ret is still null. The two flags may stay null.
            checkRequiredFields();
            return new GetAnonymousInvestigationSettingResponse(this);
        }
    }

}
