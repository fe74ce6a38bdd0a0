/*
 * Immutable Wire protobuf request holding an optional MobRequestBase and five audit values: a uid,
 * an applyer id, a group id gid, a reject flag and an optional reject_reason. Of these, uid,
 * applyer, gid and reject are REQUIRED, which only Builder.build() enforces through
 * checkRequiredFields before the private constructor runs; the public six-argument constructor
 * stores whatever it receives. equals and hashCode walk all six fields in declaration order, and
 * the hash is kept in the inherited hashCode field after the first nonzero result.
 */
package com.selvevik.javaserver.groupchat.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import zus.im.tcplogin.proto.MobRequestBase;

public final class AuditJoinGroupApplyRequest extends Message {

    /**
     * Fallbacks of 0, false and an empty string for the scalar fields, matching protobuf defaults;
     * the constructors do not apply them, so unset fields stay null.
     */
    public static final Long DEFAULT_UID = 0L;
    public static final Long DEFAULT_APPLYER = 0L;
    public static final Long DEFAULT_GID = 0L;
    public static final Boolean DEFAULT_REJECT = false;
    public static final String DEFAULT_REJECT_REASON = "";
    private static final long serialVersionUID = 0L;
    @ProtoField(tag = 1)
    public final MobRequestBase baseinfo;
    /**
     * uid, applyer and gid are UINT64 held in signed Longs, so values past Long.MAX_VALUE read as
     * negative.
     */
    @ProtoField(tag = 2, type = Message.Datatype.UINT64, label = Message.Label.REQUIRED)
    public final Long uid;
    @ProtoField(tag = 3, type = Message.Datatype.UINT64, label = Message.Label.REQUIRED)
    public final Long applyer;
    @ProtoField(tag = 4, type = Message.Datatype.UINT64, label = Message.Label.REQUIRED)
    public final Long gid;
    @ProtoField(tag = 5, type = Message.Datatype.BOOL, label = Message.Label.REQUIRED)
    public final Boolean reject;
    @ProtoField(tag = 6, type = Message.Datatype.STRING)
    public final String reject_reason;

    /**
     * Arguments follow tag order 1 to 6; uid, applyer and gid are all Long, so swapping two of
     * them still compiles.
     */
    public AuditJoinGroupApplyRequest(MobRequestBase baseinfo, Long uid, Long applyer, Long gid, Boolean reject, String reject_reason) {
        this.baseinfo = baseinfo;
        this.uid = uid;
        this.applyer = applyer;
        this.gid = gid;
        this.reject = reject;
        this.reject_reason = reject_reason;
    }

    private AuditJoinGroupApplyRequest(AuditJoinGroupApplyRequest.Builder builder) {
        this(builder.baseinfo, builder.uid, builder.applyer, builder.gid, builder.reject, builder.reject_reason);
        setBuilder(builder);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        } else if (!(obj instanceof AuditJoinGroupApplyRequest)) {
            return false;
        } else {
            AuditJoinGroupApplyRequest other = (AuditJoinGroupApplyRequest) obj;
            return this.equals(this.baseinfo, other.baseinfo) && this.equals(this.uid, other.uid) && this.equals(this.applyer, other.applyer) && this.equals(this.gid, other.gid) && this.equals(this.reject, other.reject) && this.equals(this.reject_reason, other.reject_reason);
        }
    }

    @Override
    public int hashCode() {
        int result = this.hashCode;
        if (result == 0) {
            // Six fields fold with multiplier 37; e.g. baseinfo null, uid=1, applyer=2, gid=3,
            // reject=false, reason null gives 1, then 39, 1446, 54739 and finally 2025343.
            result = this.baseinfo != null ? this.baseinfo.hashCode() : 0;
            result = result * 37 + (this.uid != null ? this.uid.hashCode() : 0);
            result = result * 37 + (this.applyer != null ? this.applyer.hashCode() : 0);
            result = result * 37 + (this.gid != null ? this.gid.hashCode() : 0);
            result = result * 37 + (this.reject != null ? this.reject.hashCode() : 0);
            result = result * 37 + (this.reject_reason != null ? this.reject_reason.hashCode() : 0);
            this.hashCode = result;
        }

        return result;
    }

    public static final class Builder extends Message.Builder<AuditJoinGroupApplyRequest> {

        public MobRequestBase baseinfo;
        public Long uid;
        public Long applyer;
        public Long gid;
        public Boolean reject;
        public String reject_reason;

        public Builder() {
        }

        /**
         * A null source leaves an empty builder; otherwise all six fields are copied by reference,
         * so baseinfo is shared with the source.
         */
        public Builder(AuditJoinGroupApplyRequest message) {
            super(message);
            if (message != null) {
                this.baseinfo = message.baseinfo;
                this.uid = message.uid;
                this.applyer = message.applyer;
                this.gid = message.gid;
                this.reject = message.reject;
                this.reject_reason = message.reject_reason;
            }
        }

        public AuditJoinGroupApplyRequest.Builder baseinfo(MobRequestBase baseinfo) {
            this.baseinfo = baseinfo;
            return this;
        }

        public AuditJoinGroupApplyRequest.Builder uid(Long uid) {
            this.uid = uid;
            return this;
        }

        public AuditJoinGroupApplyRequest.Builder applyer(Long applyer) {
            this.applyer = applyer;
            return this;
        }

        public AuditJoinGroupApplyRequest.Builder gid(Long gid) {
            this.gid = gid;
            return this;
        }

        public AuditJoinGroupApplyRequest.Builder reject(Boolean reject) {
            this.reject = reject;
            return this;
        }

        public AuditJoinGroupApplyRequest.Builder reject_reason(String reject_reason) {
            this.reject_reason = reject_reason;
            return this;
        }

        @Override
        public AuditJoinGroupApplyRequest build() {
            // Fails when uid, applyer, gid or reject is null; baseinfo and reject_reason may stay
            // unset.
            this.checkRequiredFields();
            return new AuditJoinGroupApplyRequest(this);
        }
    }
}
