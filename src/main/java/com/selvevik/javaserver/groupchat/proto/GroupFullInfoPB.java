/*
 * Immutable message pairing one group's info with a list of group users. No field is REQUIRED, so
 * build() goes straight to the private constructor without calling checkRequiredFields, and an
 * empty builder still yields a message. The user list is stored through immutableCopyOf, and
 * equals and hashCode compare group and then user.
 */
package com.selvevik.javaserver.groupchat.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.Collections;
import java.util.List;

public final class GroupFullInfoPB extends Message {

    private static final long serialVersionUID = 0L;

    public static final List<GroupUserPB> DEFAULT_USER = Collections.emptyList();

    @ProtoField(tag = 1)
    public final GroupInfoPB group;

    /**
     * Each GroupUserPB in the list is encoded as its own tag-2 entry.
     */
    @ProtoField(label = Label.REPEATED, messageType = GroupUserPB.class, tag = 2)
    public final List<GroupUserPB> user;

    public GroupFullInfoPB(GroupInfoPB group, List<GroupUserPB> user) {
        this.group = group;
        this.user = immutableCopyOf(user);
    }

    private GroupFullInfoPB(Builder builder) {
        this(builder.group, builder.user);
        setBuilder(builder);
    }

    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof GroupFullInfoPB)) return false;
        GroupFullInfoPB other = (GroupFullInfoPB) o;
        return equals(group, other.group)
                && equals(user, other.user);
    }

    public int hashCode() {
        int result = hashCode;
        if (result == 0) {
            result = group != null ? group.hashCode() : 0;
            // A null list contributes 1. Example: group null and user empty (list hash 1) give 0,
            // then 0*37+1=1.
            result = result * 37 + (user != null ? user.hashCode() : 1);
            hashCode = result;
        }
        return result;
    }

    public static final class Builder extends Message.Builder<GroupFullInfoPB> {

        public GroupInfoPB group;
        public List<GroupUserPB> user;

        public Builder() {
        }

        public Builder(GroupFullInfoPB message) {
            super(message);
            if (message == null) return;
            this.group = message.group;
            // If the source message is null, the builder returns early and keeps both fields null.
            this.user = copyOf(message.user);
        }

        public Builder group(GroupInfoPB group) {
            this.group = group;
            return this;
        }

        public Builder user(List<GroupUserPB> user) {
            // checkForNulls rejects a list that holds null elements.
            this.user = checkForNulls(user);
            return this;
        }

        @Override
        public GroupFullInfoPB build() {
            return new GroupFullInfoPB(this);
        }
    }
}
