/*
 * Immutable Wire protobuf message in which a required GroupUserPB applicant travels with a
 * required reject flag and an optional rejectReason. The Builder is filled through chained
 * setters, and build() checks the two required fields before the private constructor copies the
 * values in and hands the builder to setBuilder; the public constructor stores its arguments
 * without checks. equals and hashCode both walk applicant, reject and rejectReason in order, and
 * the hash is cached in the inherited field once computed as nonzero.
 */
package com.selvevik.javaserver.groupchat.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class AuditJoinGroupApplyMsgPB extends Message {

    public static final Boolean DEFAULT_REJECT = false;
    public static final String DEFAULT_REJECTREASON = "";
    private static final long serialVersionUID = 0L;
    @ProtoField(tag = 1, label = Message.Label.REQUIRED)
    public final GroupUserPB applicant;
    @ProtoField(tag = 2, type = Message.Datatype.BOOL, label = Message.Label.REQUIRED)
    public final Boolean reject;
    /**
     * Reason text; only applicant and reject are required, so this stays null unless set.
     */
    @ProtoField(tag = 3, type = Message.Datatype.STRING)
    public final String rejectReason;

    public AuditJoinGroupApplyMsgPB(GroupUserPB applicant, Boolean reject, String rejectReason) {
        this.applicant = applicant;
        this.reject = reject;
        this.rejectReason = rejectReason;
    }

    private AuditJoinGroupApplyMsgPB(AuditJoinGroupApplyMsgPB.Builder builder) {
        this(builder.applicant, builder.reject, builder.rejectReason);
        setBuilder(builder);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        } else if (!(obj instanceof AuditJoinGroupApplyMsgPB)) {
            return false;
        } else {
            AuditJoinGroupApplyMsgPB other = (AuditJoinGroupApplyMsgPB) obj;
            // Null-safe comparison of applicant, reject and rejectReason in order; the first
            // mismatch ends the chain.
            return this.equals(this.applicant, other.applicant) && this.equals(this.reject, other.reject) && this.equals(this.rejectReason, other.rejectReason);
        }
    }

    @Override
    public int hashCode() {
        int result = this.hashCode;
        if (result == 0) {
            result = this.applicant != null ? this.applicant.hashCode() : 0;
            result = result * 37 + (this.reject != null ? this.reject.hashCode() : 0);
            // The empty string hashes to 0, so rejectReason="" adds the same amount to the hash as
            // a null reason.
            result = result * 37 + (this.rejectReason != null ? this.rejectReason.hashCode() : 0);
            this.hashCode = result;
        }

        return result;
    }

    public static final class Builder extends Message.Builder<AuditJoinGroupApplyMsgPB> {

        public GroupUserPB applicant;
        public Boolean reject;
        public String rejectReason;

        public Builder() {
        }

        public Builder(AuditJoinGroupApplyMsgPB message) {
            super(message);
            if (message != null) {
                this.applicant = message.applicant;
                this.reject = message.reject;
                this.rejectReason = message.rejectReason;
            }
        }

        public AuditJoinGroupApplyMsgPB.Builder applicant(GroupUserPB applicant) {
            this.applicant = applicant;
            return this;
        }

        public AuditJoinGroupApplyMsgPB.Builder reject(Boolean reject) {
            this.reject = reject;
            return this;
        }

        public AuditJoinGroupApplyMsgPB.Builder rejectReason(String rejectReason) {
            this.rejectReason = rejectReason;
            return this;
        }

        @Override
        public AuditJoinGroupApplyMsgPB build() {
            // Fails when applicant or reject is null; rejectReason may be left unset.
            this.checkRequiredFields();
            return new AuditJoinGroupApplyMsgPB(this);
        }
    }
}
