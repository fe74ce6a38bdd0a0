/*
 * Wraps a list of unformatted contact phone records in one message. `phones` is the only field and
 * is not REQUIRED, so `Builder.build()` goes straight to the private constructor without a
 * required-field check. `equals` and `hashCode` depend on the list alone.
 */
package com.selvevik.javaserver.friendship.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.Collections;
import java.util.List;

public final class GetMatchUserParam extends Message {

    private static final long serialVersionUID = 0L;

    public static final List<ContactUnformatedPB> DEFAULT_PHONES = Collections.emptyList();

    @ProtoField(tag = 1, label = Label.REPEATED, messageType = ContactUnformatedPB.class)
    public final List<ContactUnformatedPB> phones;

    public GetMatchUserParam(List<ContactUnformatedPB> phones) {
        this.phones = immutableCopyOf(phones);
    }

    private GetMatchUserParam(Builder builder) {
        this(builder.phones);
        setBuilder(builder);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) return true;
        if (!(obj instanceof GetMatchUserParam)) return false;
        GetMatchUserParam o = (GetMatchUserParam) obj;
        return equals(phones, o.phones);
    }

    @Override
    public int hashCode() {
        // The hash is cached in the inherited `hashCode` field, and 0 counts as "not yet
        // computed".
        int result = hashCode;
        if (result == 0) {
            // A null list hashes to 1, which is also the standard `List.hashCode` of an empty
            // list, so null and empty lists hash alike.
            result = phones != null ? phones.hashCode() : 1;
            hashCode = result;
        }
        return result;
    }

    public static final class Builder extends Message.Builder<GetMatchUserParam> {

        public List<ContactUnformatedPB> phones;

        public Builder() {
        }

        public Builder(GetMatchUserParam message) {
            super(message);
            if (message == null) return;
            this.phones = copyOf(message.phones);
        }

        public Builder phones(List<ContactUnformatedPB> phones) {
            // Null elements are rejected here, when the list is set, not later in `build()`.
            this.phones = checkForNulls(phones);
            return this;
        }

        @Override
        public GetMatchUserParam build() {
            // No `checkRequiredFields` call is made, because no field here is labelled REQUIRED.
            return new GetMatchUserParam(this);
        }
    }
}
