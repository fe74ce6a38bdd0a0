/*
 * Holds an immutable Wire message with a REQUIRED GroupUserPB operator, a repeated usersAdd list
 * of GroupUserPB entries, and an optional integer source. Builder.build checks the required field,
 * then the private constructor assigns the fields and registers the builder. usersAdd is stored
 * through immutableCopyOf rather than directly. equals and a cached hashCode cover all three
 * fields.
 */
package com.selvevik.javaserver.groupchat.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.Collections;
import java.util.List;

public final class GroupMemberEnterMsgPB extends Message {

    private static final long serialVersionUID = 0L;

    /**
     * Neither constant is used in this class. An unset source stays null, and DEFAULT_USERSADD is
     * an immutable empty list.
     */
    public static final List<GroupUserPB> DEFAULT_USERSADD = Collections.emptyList();
    public static final Integer DEFAULT_SOURCE = 0;
    @ProtoField(label = Message.Label.REQUIRED, tag = 1)
    public final GroupUserPB operator;

    /**
     * messageType gives the list's element class, which the List<GroupUserPB> declaration cannot
     * supply at runtime because of erasure.
     */
    @ProtoField(label = Message.Label.REPEATED, messageType = GroupUserPB.class, tag = 2)
    public final List<GroupUserPB> usersAdd;

    @ProtoField(label = Message.Label.OPTIONAL, tag = 3, type = Message.Datatype.INT32)
    public final Integer source;

    /**
     * No null checks are made here, so the REQUIRED operator can be null when this constructor is
     * called directly.
     */
    public GroupMemberEnterMsgPB(GroupUserPB operator, List<GroupUserPB> usersAdd, Integer source) {
        this.operator = operator;
        this.usersAdd = immutableCopyOf(usersAdd);
        this.source = source;
    }

    private GroupMemberEnterMsgPB(Builder builder) {
        this(builder.operator, builder.usersAdd, builder.source);
        setBuilder(builder);
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) return true;
        if (!(other instanceof GroupMemberEnterMsgPB)) return false;
        GroupMemberEnterMsgPB o = (GroupMemberEnterMsgPB) other;
        return equals(operator, o.operator)
                && equals(usersAdd, o.usersAdd)
                && equals(source, o.source);
    }

    @Override
    public int hashCode() {
        int result = hashCode;
        if (result == 0) {
            result = (operator != null ? operator.hashCode() : 0);
            // A null usersAdd adds 1, which matches an empty list's hashCode of 1, so the two hash
            // alike. Example: operator null, an empty list and source 2 give (0*37+1)*37+2 = 39.
            result = result * 37 + (usersAdd != null ? usersAdd.hashCode() : 1);
            result = result * 37 + (source != null ? source.hashCode() : 0);
            hashCode = result;
        }
        return result;
    }

    public static final class Builder extends Message.Builder<GroupMemberEnterMsgPB> {

        public GroupUserPB operator;
        public List<GroupUserPB> usersAdd;
        public Integer source;

        public Builder() {
        }

        /**
         * usersAdd goes through copyOf, while operator and source are assigned as is. A null
         * message leaves all three fields null.
         */
        public Builder(GroupMemberEnterMsgPB message) {
            super(message);
            if (message == null) return;
            this.operator = message.operator;
            this.usersAdd = copyOf(message.usersAdd);
            this.source = message.source;
        }

        public Builder operator(GroupUserPB operator) {
            this.operator = operator;
            return this;
        }

        /**
         * This is the one setter here that passes its argument through checkForNulls before
         * storing it.
         */
        public Builder usersAdd(List<GroupUserPB> usersAdd) {
            this.usersAdd = checkForNulls(usersAdd);
            return this;
        }

        public Builder source(Integer source) {
            this.source = source;
            return this;
        }

        @Override
        public GroupMemberEnterMsgPB build() {
            // Only operator is REQUIRED, so an unset usersAdd or source still passes this check.
            checkRequiredFields();
            return new GroupMemberEnterMsgPB(this);
        }
    }
}
