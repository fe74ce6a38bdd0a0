/*
 * Immutable message for a group being created, holding the creating operator, the users added and
 * an optional group name. The Builder gathers these values, build() checks that operator is
 * present, and the public constructor stores usersAdd through immutableCopyOf. equals and hashCode
 * cover all three fields in declaration order. Tags 1–3 define the encoding.
 */
package com.selvevik.javaserver.groupchat.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.Collections;
import java.util.List;

public final class GroupCreateMsgPB extends Message {

    private static final long serialVersionUID = 0L;

    public static final List<GroupUserPB> DEFAULT_USERSADD = Collections.emptyList();
    /**
     * The constructor does not apply these defaults, so a null groupName or usersAdd is kept as
     * given.
     */
    public static final String DEFAULT_GROUPNAME = "";

    @ProtoField(label = Label.REQUIRED, tag = 1)
    public final GroupUserPB operator;

    /**
     * Only operator is REQUIRED, so a message with no added users and no name still builds.
     */
    @ProtoField(label = Label.REPEATED, messageType = GroupUserPB.class, tag = 2)
    public final List<GroupUserPB> usersAdd;

    @ProtoField(type = Datatype.STRING, tag = 3)
    public final String groupName;

    public GroupCreateMsgPB(GroupUserPB operator, List<GroupUserPB> usersAdd, String groupName) {
        this.operator = operator;
        this.usersAdd = immutableCopyOf(usersAdd);
        this.groupName = groupName;
    }

    private GroupCreateMsgPB(Builder builder) {
        this(builder.operator, builder.usersAdd, builder.groupName);
        setBuilder(builder);
    }

    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof GroupCreateMsgPB)) return false;
        GroupCreateMsgPB other = (GroupCreateMsgPB) o;
        return equals(operator, other.operator)
                && equals(usersAdd, other.usersAdd)
                && equals(groupName, other.groupName);
    }

    public int hashCode() {
        int result = hashCode;
        if (result == 0) {
            result = operator != null ? operator.hashCode() : 0;
            // A null list contributes 1. Example: operator null, usersAdd empty (list hash 1),
            // groupName null gives 0, then 0*37+1=1, then 1*37+0=37.
            result = result * 37 + (usersAdd != null ? usersAdd.hashCode() : 1);
            result = result * 37 + (groupName != null ? groupName.hashCode() : 0);
            hashCode = result;
        }
        return result;
    }

    public static final class Builder extends Message.Builder<GroupCreateMsgPB> {

        public GroupUserPB operator;
        public List<GroupUserPB> usersAdd;
        public String groupName;

        public Builder() {
        }

        public Builder(GroupCreateMsgPB message) {
            super(message);
            if (message == null) return;
            this.operator = message.operator;
            // The builder takes the user list through copyOf instead of reusing the message's
            // field.
            this.usersAdd = copyOf(message.usersAdd);
            this.groupName = message.groupName;
        }

        public Builder operator(GroupUserPB operator) {
            this.operator = operator;
            return this;
        }

        public Builder usersAdd(List<GroupUserPB> usersAdd) {
            // checkForNulls rejects any null entry in the list when it is set.
            this.usersAdd = checkForNulls(usersAdd);
            return this;
        }

        public Builder groupName(String groupName) {
            this.groupName = groupName;
            return this;
        }

        @Override
        public GroupCreateMsgPB build() {
            checkRequiredFields();
            return new GroupCreateMsgPB(this);
        }
    }
}
