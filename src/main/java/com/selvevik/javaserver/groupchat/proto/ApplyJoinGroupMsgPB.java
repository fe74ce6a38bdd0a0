/*
 * Immutable Wire protobuf message with a single required nested GroupUserPB named applicant. A
 * Builder collects the field, and build() rejects a null applicant before the private constructor
 * copies it in and passes the builder to setBuilder; the public constructor skips that check.
 */
package com.selvevik.javaserver.groupchat.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class ApplyJoinGroupMsgPB extends Message {

    private static final long serialVersionUID = 0L;

    @ProtoField(tag=1, label=Message.Label.REQUIRED)
    public final GroupUserPB applicant;

    public ApplyJoinGroupMsgPB(GroupUserPB applicant) {
        this.applicant = applicant;
    }

    private ApplyJoinGroupMsgPB(Builder builder) {
        this(builder.applicant);
        // Lets the base message take what the builder holds beyond applicant, such as unknown
        // fields read off the wire.
        setBuilder(builder);
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) return true;
        if (!(other instanceof ApplyJoinGroupMsgPB)) return false;
        ApplyJoinGroupMsgPB o = (ApplyJoinGroupMsgPB)other;
        return equals(applicant, o.applicant);
    }

    @Override
    public int hashCode() {
        int result = hashCode;
        if (result == 0) {
            // With one field the hash is just applicant's hash, or 0 when it is null; a 0 result
            // is never kept as cached, so it is recomputed on every call.
            result = applicant != null ? applicant.hashCode() : 0;
            hashCode = result;
        }
        return result;
    }

    public static final class Builder extends Message.Builder<ApplyJoinGroupMsgPB> {

        public GroupUserPB applicant;

        public Builder() {
        }

        public Builder(ApplyJoinGroupMsgPB message) {
            super(message);
            if (message == null) return;
            this.applicant = message.applicant;
        }

        public Builder applicant(GroupUserPB applicant) {
            this.applicant = applicant;
            return this;
        }

        @Override
        public ApplyJoinGroupMsgPB build() {
            checkRequiredFields();
            return new ApplyJoinGroupMsgPB(this);
        }
    }

}
