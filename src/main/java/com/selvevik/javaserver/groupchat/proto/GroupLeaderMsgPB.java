/*
 * Holds an immutable Wire message with a REQUIRED GroupUserPB leader and an optional
 * isGroupCreator flag. Builder.build checks the required field, then the private constructor
 * assigns both fields and registers the builder with the Message base. equals and a cached
 * hashCode cover both fields.
 */
package com.selvevik.javaserver.groupchat.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class GroupLeaderMsgPB extends Message {

    private static final long serialVersionUID = 0L;

    @ProtoField(label = Message.Label.REQUIRED, tag = 1)
    public final GroupUserPB leader;

    /**
     * This default is not applied anywhere in the class. An unset isGroupCreator stays null, so
     * readers have to substitute false themselves.
     */
    public static final Boolean DEFAULT_ISGROUPCREATOR = false;
    @ProtoField(label = Message.Label.OPTIONAL, tag = 2, type = Message.Datatype.BOOL)
    public final Boolean isGroupCreator;

    /**
     * No null check happens here, so a direct call can leave the REQUIRED leader null. Only
     * build() runs checkRequiredFields.
     */
    public GroupLeaderMsgPB(GroupUserPB leader, Boolean isGroupCreator) {
        this.leader = leader;
        this.isGroupCreator = isGroupCreator;
    }

    private GroupLeaderMsgPB(Builder builder) {
        this(builder.leader, builder.isGroupCreator);
        setBuilder(builder);
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) return true;
        if (!(other instanceof GroupLeaderMsgPB)) return false;
        GroupLeaderMsgPB o = (GroupLeaderMsgPB) other;
        return equals(leader, o.leader)
                && equals(isGroupCreator, o.isGroupCreator);
    }

    @Override
    public int hashCode() {
        // With leader null and isGroupCreator true, the result is 0*37+1231 = 1231, which is
        // Boolean.TRUE's hashCode; false would give 1237. The value is cached after the first
        // non-zero result.
        int result = hashCode;
        if (result == 0) {
            result = (leader != null ? leader.hashCode() : 0);
            result = result * 37 + (isGroupCreator != null ? isGroupCreator.hashCode() : 0);
            hashCode = result;
        }
        return result;
    }

    public static final class Builder extends Message.Builder<GroupLeaderMsgPB> {

        public GroupUserPB leader;
        public Boolean isGroupCreator;

        public Builder() {
        }

        /**
         * A null message leaves both fields null after super(message) has run.
         */
        public Builder(GroupLeaderMsgPB message) {
            super(message);
            if (message == null) return;
            this.leader = message.leader;
            this.isGroupCreator = message.isGroupCreator;
        }

        public Builder leader(GroupUserPB leader) {
            this.leader = leader;
            return this;
        }

        public Builder isGroupCreator(Boolean isGroupCreator) {
            this.isGroupCreator = isGroupCreator;
            return this;
        }

        @Override
        public GroupLeaderMsgPB build() {
            // Only leader is REQUIRED, so an unset isGroupCreator passes this check.
            checkRequiredFields();
            return new GroupLeaderMsgPB(this);
        }
    }
}
