/*
 * Wraps a repeated list of GroupVoipMemberStatePB entries in an immutable Wire protobuf message.
 * The Builder takes a list and screens it for null elements, and build() passes it to the
 * constructor, which keeps an immutable copy. Equality and hashing rest on the list's own equals
 * and hashCode.
 */
package com.selvevik.javaserver.groupchat.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.Collections;
import java.util.List;

public final class GroupVoipBatchMemberStatePB extends Message {

    private static final long serialVersionUID = 0L;

    public static final List<GroupVoipMemberStatePB> DEFAULT_MEMBER = Collections.emptyList();

    @ProtoField(tag = 1, messageType = GroupVoipMemberStatePB.class, label = Label.REPEATED)
    public final List<GroupVoipMemberStatePB> member;

    public GroupVoipBatchMemberStatePB(List<GroupVoipMemberStatePB> member) {
        // Wire makes an immutable copy here, so later changes to the caller's list do not reach
        // the message.
        this.member = immutableCopyOf(member);
    }

    private GroupVoipBatchMemberStatePB(Builder builder) {
        this(builder.member);
        setBuilder(builder);
    }

    @Override
    public boolean equals(Object other) {
        if (other == this)
            return true;

        if (!(other instanceof GroupVoipBatchMemberStatePB))
            return false;

        return equals(member, ((GroupVoipBatchMemberStatePB) other).member);
    }

    @Override
    public int hashCode() {
        int result = hashCode;
        // Caches the list's hash, or 1 when the list is null. An empty list also hashes to 1 under
        // the List contract, so null and empty collide.
        return (result != 0) ? result : (hashCode = (member != null ? member.hashCode() : 1));
    }

    public static final class Builder extends Message.Builder<GroupVoipBatchMemberStatePB> {

        public List<GroupVoipMemberStatePB> member;

        public Builder() {
        }

        public Builder(GroupVoipBatchMemberStatePB message) {
            super(message);

            if (message == null) {
                return;
            }

            // Copies the list so that editing the builder does not touch the source message.
            this.member = GroupVoipBatchMemberStatePB.copyOf(message.member);
        }

        public Builder member(List<GroupVoipMemberStatePB> member) {
            // Wire's checkForNulls screens the list for null elements before it is stored.
            this.member = checkForNulls(member);
            return this;
        }

        @Override
        public GroupVoipBatchMemberStatePB build() {
            // No required-field check is made here because the only field is REPEATED.
            return new GroupVoipBatchMemberStatePB(this);
        }
    }

}
