/*
 * Holds an immutable Wire message with two REQUIRED GroupUserPB fields: operator under tag 1 and
 * userLeave under tag 2. Builder.build checks the required fields, then the private constructor
 * assigns both and registers the builder. equals and a cached hashCode cover both fields.
 */
package com.selvevik.javaserver.groupchat.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class GroupMemberLeaveMsgPB extends Message {

    private static final long serialVersionUID = 0L;

    @ProtoField(label = Message.Label.REQUIRED, tag = 1)
    public final GroupUserPB operator;

    @ProtoField(label = Message.Label.REQUIRED, tag = 2)
    public final GroupUserPB userLeave;

    /**
     * Stores both values without checking them, so a direct call can leave REQUIRED fields null.
     * Only build() runs checkRequiredFields.
     */
    public GroupMemberLeaveMsgPB(GroupUserPB operator, GroupUserPB userLeave) {
        this.operator = operator;
        this.userLeave = userLeave;
    }

    private GroupMemberLeaveMsgPB(Builder builder) {
        this(builder.operator, builder.userLeave);
        setBuilder(builder);
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) return true;
        if (!(other instanceof GroupMemberLeaveMsgPB)) return false;
        GroupMemberLeaveMsgPB o = (GroupMemberLeaveMsgPB) other;
        return equals(operator, o.operator)
                && equals(userLeave, o.userLeave);
    }

    @Override
    public int hashCode() {
        // The hash uses the same 37-multiplier scheme, with null counting as 0. Hashes 10 and a
        // null userLeave give 10*37+0 = 370. The cache stays at 0 until the first non-zero result.
        int result = hashCode;
        if (result == 0) {
            result = (operator != null ? operator.hashCode() : 0);
            result = result * 37 + (userLeave != null ? userLeave.hashCode() : 0);
            hashCode = result;
        }
        return result;
    }

    public static final class Builder extends Message.Builder<GroupMemberLeaveMsgPB> {

        public GroupUserPB operator;
        public GroupUserPB userLeave;

        public Builder() {
        }

        /**
         * A null message leaves both fields null after super(message) has run.
         */
        public Builder(GroupMemberLeaveMsgPB message) {
            super(message);
            if (message == null) return;
            this.operator = message.operator;
            this.userLeave = message.userLeave;
        }

        public Builder operator(GroupUserPB operator) {
            this.operator = operator;
            return this;
        }

        public Builder userLeave(GroupUserPB userLeave) {
            this.userLeave = userLeave;
            return this;
        }

        @Override
        public GroupMemberLeaveMsgPB build() {
            // Both fields are REQUIRED, so this check covers operator and userLeave.
            checkRequiredFields();
            return new GroupMemberLeaveMsgPB(this);
        }
    }
}
