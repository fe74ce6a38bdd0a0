/*
 * Wraps a list of matched-user records in one message. `users` is the only field and is optional,
 * so `Builder.build()` constructs directly without a required-field check. `equals` and `hashCode`
 * depend only on that list.
 */
package com.selvevik.javaserver.friendship.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.Collections;
import java.util.List;

public final class MatchUserListPB extends Message {

    private static final long serialVersionUID = 0L;

    public static final List<MatchUserPB> DEFAULT_USERS = Collections.emptyList();

    /**
     * This is a repeated field under tag 1, so an empty result is just an empty list.
     */
    @ProtoField(tag = 1, label = Label.REPEATED, messageType = MatchUserPB.class)
    public final List<MatchUserPB> users;

    public MatchUserListPB(List<MatchUserPB> users) {
        this.users = immutableCopyOf(users);
    }

    private MatchUserListPB(Builder builder) {
        this(builder.users);
        setBuilder(builder);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) return true;
        if (!(obj instanceof MatchUserListPB)) return false;
        MatchUserListPB o = (MatchUserListPB) obj;
        return equals(users, o.users);
    }

    @Override
    public int hashCode() {
        int result = hashCode;
        if (result == 0) {
            // Null and empty lists both hash to 1, and the inherited cache treats 0 as "not
            // computed".
            result = users != null ? users.hashCode() : 1;
            hashCode = result;
        }
        return result;
    }

    public static final class Builder extends Message.Builder<MatchUserListPB> {

        public List<MatchUserPB> users;

        public Builder() {
        }

        public Builder(MatchUserListPB message) {
            super(message);
            if (message == null) return;
            this.users = copyOf(message.users);
        }

        public Builder users(List<MatchUserPB> users) {
            // Null elements are rejected here, when the list is set.
            this.users = checkForNulls(users);
            return this;
        }

        @Override
        public MatchUserListPB build() {
            // No `checkRequiredFields` call is made, since no field is REQUIRED.
            return new MatchUserListPB(this);
        }
    }
}
