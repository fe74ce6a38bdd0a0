/*
 * Holds an immutable Wire message with two REQUIRED GroupUserPB fields: operator under tag 1 and
 * cancelLeader under tag 2. A Builder collects them. build() checks the required fields, then the
 * private constructor assigns both and registers the builder. equals and a cached hashCode cover
 * both fields.
 */
package com.selvevik.javaserver.groupchat.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class GroupLeaderCancelMsgPB extends Message {

    private static final long serialVersionUID = 0L;

    @ProtoField(label = Message.Label.REQUIRED, tag = 1)
    public final GroupUserPB operator;

    @ProtoField(label = Message.Label.REQUIRED, tag = 2)
    public final GroupUserPB cancelLeader;

    /**
     * Stores both values without checking them, so nulls are accepted here even though both fields
     * are REQUIRED. Only Builder.build runs checkRequiredFields.
     */
    public GroupLeaderCancelMsgPB(GroupUserPB operator, GroupUserPB cancelLeader) {
        this.operator = operator;
        this.cancelLeader = cancelLeader;
    }

    /**
     * setBuilder runs after both fields are assigned through the public constructor.
     */
    private GroupLeaderCancelMsgPB(Builder builder) {
        this(builder.operator, builder.cancelLeader);
        setBuilder(builder);
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) return true;
        if (!(other instanceof GroupLeaderCancelMsgPB)) return false;
        GroupLeaderCancelMsgPB o = (GroupLeaderCancelMsgPB) other;
        return equals(operator, o.operator)
                && equals(cancelLeader, o.cancelLeader);
    }

    @Override
    public int hashCode() {
        // The hash is operator's hash times 37 plus cancelLeader's hash, with null counting as 0.
        // For example, hashes 2 and 3 give 2*37+3 = 77. The result is cached in the inherited
        // field, where 0 means not yet computed.
        int result = hashCode;
        if (result == 0) {
            result = (operator != null ? operator.hashCode() : 0);
            result = result * 37 + (cancelLeader != null ? cancelLeader.hashCode() : 0);
            hashCode = result;
        }
        return result;
    }

    public static final class Builder extends Message.Builder<GroupLeaderCancelMsgPB> {

        public GroupUserPB operator;
        public GroupUserPB cancelLeader;

        public Builder() {
        }

        /**
         * A null message leaves both fields null after super(message) has run.
         */
        public Builder(GroupLeaderCancelMsgPB message) {
            super(message);
            if (message == null) return;
            this.operator = message.operator;
            this.cancelLeader = message.cancelLeader;
        }

        public Builder operator(GroupUserPB operator) {
            this.operator = operator;
            return this;
        }

        public Builder cancelLeader(GroupUserPB cancelLeader) {
            this.cancelLeader = cancelLeader;
            return this;
        }

        @Override
        public GroupLeaderCancelMsgPB build() {
            // Both fields are REQUIRED, so checkRequiredFields covers operator and cancelLeader
            // before the message is built.
            checkRequiredFields();
            return new GroupLeaderCancelMsgPB(this);
        }
    }
}
