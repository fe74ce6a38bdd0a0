/*
 * Holds a contact whose phone is kept as a required string, plus an optional name and an optional
 * boolean, as a Wire protobuf message. Values go into the Builder, and build() rejects a null
 * phone. The private constructor then copies all three values into final fields while keeping
 * unknown fields from the builder. equals compares the three fields pairwise, and hashCode folds
 * them together and caches the result.
 */
package com.selvevik.javaserver.friendship.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class ContactUnformatedPB extends Message {
    public static final String DEFAULT_NAME = "";
    /**
     * Phone is a free string here, with an empty-string default rather than the 0L used by
     * ContactPB.
     */
    public static final String DEFAULT_PHONE = "";
    public static final Boolean DEFAULT_NEWADDCONTACT = Boolean.valueOf(false);
    private static final long serialVersionUID = 0;
    @ProtoField(tag = 1, type = Datatype.STRING, label = Label.REQUIRED)
    public final String phone;
    @ProtoField(tag = 2, type = Datatype.STRING)
    public final String name;
    /**
     * newAddContact is optional. Left unset, it stays null rather than taking
     * DEFAULT_NEWADDCONTACT.
     */
    @ProtoField(tag = 3, type = Datatype.BOOL)
    public final Boolean newAddContact;

    public ContactUnformatedPB(String phone, String name, Boolean newAddContact) {
        this.phone = phone;
        this.name = name;
        this.newAddContact = newAddContact;
    }

    private ContactUnformatedPB(Builder b) {
        this(b.phone, b.name, b.newAddContact);
        setBuilder(b);
    }

    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof ContactUnformatedPB)) {
            return false;
        }
        ContactUnformatedPB other = (ContactUnformatedPB) o;
        return equals((Object) this.phone, (Object) other.phone) && equals((Object) this.name, (Object) other.name) && equals((Object) this.newAddContact, (Object) other.newAddContact);
    }

    public int hashCode() {
        int i = 0;
        int hashCode = this.hashCode;
        if (hashCode != 0) {
            return hashCode;
        }
        int i2;
        int result = this.phone != null ? this.phone.hashCode() : 0;
        // The hash is folded as ((phone*37) + name)*37 + flag, with nulls as 0. Phone "1", a null
        // name and flag true give (49*37 + 0)*37 + 1231 = 68312.
        int i3 = result * 37;
        if (this.name != null) {
            i2 = this.name.hashCode();
        } else {
            i2 = 0;
        }
        i3 = (i3 + i2) * 37;
        if (this.newAddContact != null) {
            i = this.newAddContact.hashCode();
        }
        result = i3 + i;
        this.hashCode = result;
        return result;
    }

    public static final class Builder extends com.squareup.wire.Message.Builder<ContactUnformatedPB> {
        public Boolean newAddContact;
        public String name;
        public String phone;

        public Builder() {
        }

        /**
         * A null message leaves all three fields unset, so build() then fails until phone is
         * given.
         */
        public Builder(ContactUnformatedPB message) {
            super(message);
            if (message != null) {
                this.phone = message.phone;
                this.name = message.name;
                this.newAddContact = message.newAddContact;
            }
        }

        public Builder phone(String phone) {
            this.phone = phone;
            return this;
        }

        public Builder name(String name) {
            this.name = name;
            return this;
        }

        public Builder newAddContact(Boolean newAddContact) {
            this.newAddContact = newAddContact;
            return this;
        }

        /**
         * Throws while phone is null. name and newAddContact are not checked.
         */
        public ContactUnformatedPB build() {
            checkRequiredFields();
            return new ContactUnformatedPB(this);
        }
    }

}
