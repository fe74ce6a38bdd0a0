/*
 * Holds one contact as a required unsigned 64-bit phone number and an optional name string, in a
 * Wire protobuf message built through its Builder. build() rejects a null phone, and then the
 * private constructor copies both values into final fields and keeps the builder's unknown fields.
 * Equality compares both fields, and the hash is cached after the first call.
 */
package com.selvevik.javaserver.friendship.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class ContactPB extends Message {
    public static final String DEFAULT_NAME = "";
    public static final Long DEFAULT_PHONE = 0L;
    private static final long serialVersionUID = 0;
    @ProtoField(tag = 1, type = Datatype.UINT64, label = Label.REQUIRED)
    public final Long phone;
    /**
     * name may stay null, because only phone is checked at build time.
     */
    @ProtoField(tag = 2, type = Datatype.STRING)
    public final String name;

    public ContactPB(Long phone, String name) {
        this.phone = phone;
        this.name = name;
    }

    private ContactPB(Builder b) {
        this(b.phone, b.name);
        setBuilder(b);
    }

    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof ContactPB)) {
            return false;
        }
        ContactPB other = (ContactPB) o;
        return equals((Object) this.phone, (Object) other.phone) && equals((Object) this.name, (Object) other.name);
    }

    public int hashCode() {
        int hashCode = this.hashCode;
        if (hashCode != 0) {
            return hashCode;
        }
        int i;
        // Phone 1 with a null name hashes to 1*37 + 0 = 37. With name "a" it is 37 + 97 = 134.
        int result = this.phone != null ? this.phone.hashCode() : 0;
        int i2 = result * 37;
        if (this.name != null) {
            i = this.name.hashCode();
        } else {
            i = 0;
        }
        result = i2 + i;
        this.hashCode = result;
        return result;
    }

    public static final class Builder extends com.squareup.wire.Message.Builder<ContactPB> {
        public String name;
        public Long phone;

        public Builder() {
        }

        public Builder(ContactPB message) {
            super(message);
            if (message != null) {
                this.phone = message.phone;
                this.name = message.name;
            }
        }

        public Builder phone(Long phone) {
            this.phone = phone;
            return this;
        }

        public Builder name(String name) {
            this.name = name;
            return this;
        }

        /**
         * Throws when phone is null.
         */
        public ContactPB build() {
            checkRequiredFields();
            return new ContactPB(this);
        }
    }

}
