/*
 * Carries an update with a list of matched accounts, an optional deleted user id and an optional
 * flag, as a Wire protobuf message with no required fields. The Builder collects the values and
 * rejects null list elements in matchUser(). build() hands them to the private constructor, which
 * stores the list through immutableCopyOf and keeps unknown fields via setBuilder. equals and
 * hashCode use all three fields, and the hash is cached once computed.
 */
package com.selvevik.javaserver.friendship.proto;

import com.selvevik.javaserver.accountapp.proto.BabaAccountPB;
import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.Collections;
import java.util.List;

public final class ContactNtf extends Message {
    /**
     * An empty-list default. Like the other two defaults, it is not filled in by the constructor.
     */
    public static final List<BabaAccountPB> DEFAULT_MATCHUSER = Collections.emptyList();
    public static final Long DEFAULT_DELETEUSER = 0L;
    public static final Boolean DEFAULT_NEWREGFRIEND = Boolean.valueOf(false);
    private static final long serialVersionUID = 0;
    /**
     * REPEATED means each BabaAccountPB in the list is encoded as its own tag-1 entry.
     */
    @ProtoField(tag = 1, messageType = BabaAccountPB.class, label = Label.REPEATED)
    public final List<BabaAccountPB> matchUser;
    @ProtoField(tag = 2, type = Datatype.UINT64)
    public final Long deleteUser;
    @ProtoField(tag = 3, type = Datatype.BOOL)

    public final Boolean newRegFriend;

    public ContactNtf(List<BabaAccountPB> matchUser, Long deleteUser, Boolean newRegFriend) {
        // The list passes through immutableCopyOf, so the message does not hold a modifiable list
        // shared with the caller.
        this.matchUser = immutableCopyOf(matchUser);
        this.deleteUser = deleteUser;
        this.newRegFriend = newRegFriend;
    }

    private ContactNtf(Builder builder) {
        this(builder.matchUser, builder.deleteUser, builder.newRegFriend);
        setBuilder(builder);
    }

    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof ContactNtf)) {
            return false;
        }
        ContactNtf o = (ContactNtf) obj;
        return equals(this.matchUser, o.matchUser) && equals((Object) this.deleteUser, (Object) o.deleteUser) && equals((Object) this.newRegFriend, (Object) o.newRegFriend);
    }

    public int hashCode() {
        int hashCode = this.hashCode;
        if (hashCode != 0) {
            return hashCode;
        }
        int result;
        int i;
        // A null list hashes as 1, the same as an empty list's List hash. With deleteUser and
        // newRegFriend both null the result is (1*37 + 0)*37 + 0 = 1369, and newRegFriend false
        // adds Boolean's 1237 to make 2606.
        if (this.matchUser != null) {
            result = this.matchUser.hashCode();
        } else {
            result = 1;
        }
        result *= 37;
        if (this.deleteUser != null) {
            i = this.deleteUser.hashCode();
        } else {
            i = 0;
        }
        i = (result + i) * 37;
        if (this.newRegFriend != null) {
            result = this.newRegFriend.hashCode();
        } else {
            result = 0;
        }
        result = i + result;
        this.hashCode = result;
        return result;
    }

    public static final class Builder extends com.squareup.wire.Message.Builder<ContactNtf> {
        public Long deleteUser;
        public List<BabaAccountPB> matchUser;
        public Boolean newRegFriend;

        public Builder() {
        }

        public Builder(ContactNtf message) {
            super(message);
            if (message != null) {
                // copyOf gives the builder its own list, so editing it does not touch the message.
                this.matchUser = ContactNtf.copyOf(message.matchUser);
                this.deleteUser = message.deleteUser;
                this.newRegFriend = message.newRegFriend;
            }
        }

        public Builder matchUser(List<BabaAccountPB> matchUser) {
            // checkForNulls rejects a list holding a null element before the list is stored.
            this.matchUser = checkForNulls(matchUser);
            return this;
        }

        public Builder deleteUser(Long deleteUser) {
            this.deleteUser = deleteUser;
            return this;
        }

        public Builder newRegFriend(Boolean newRegFriend) {
            this.newRegFriend = newRegFriend;
            return this;
        }

        /**
         * There is no checkRequiredFields call here. With no required fields, an empty builder
         * builds a message with all fields unset.
         */
        public ContactNtf build() {
            return new ContactNtf(this);
        }
    }

}
