/*
 * Immutable protobuf request with an optional MobRequestBase baseinfo, a required UINT64 uid and a
 * required string uuid, assembled through the nested Builder. Chained Builder setters fill the
 * fields, and build() rejects a null uid or uuid. The private constructor then copies the three
 * values plus the builder's unknown fields. equals and hashCode combine the same three fields in
 * tag order, with the hash cached after first use.
 */
package com.selvevik.javaserver.misc.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import zus.im.tcplogin.proto.MobRequestBase;

public final class EndAnonymousInvestigationRequest extends Message {
    /**
     * These defaults are never read by either constructor; an absent uid or uuid remains null.
     */
    public static final String DEFAULT_UUID = "";

    private static final long serialVersionUID = 0L;
    public static final Long DEFAULT_UID = 0L;

    @ProtoField(tag = 1)
    public final MobRequestBase baseinfo;

    @ProtoField(tag = 2, type = Message.Datatype.UINT64, label = Message.Label.REQUIRED)
    public final Long uid;

    @ProtoField(tag = 3, type = Message.Datatype.STRING, label = Message.Label.REQUIRED)
    public final String uuid;

    public EndAnonymousInvestigationRequest(MobRequestBase baseinfo, Long uid, String uuid) {
        this.baseinfo = baseinfo;
        this.uid = uid;
        this.uuid = uuid;
    }

    private EndAnonymousInvestigationRequest(Builder builder) {
        this(builder.baseinfo, builder.uid, builder.uuid);
        // After the fields are assigned, setBuilder brings over unknown fields the builder held.
        setBuilder(builder);
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        if (!(other instanceof EndAnonymousInvestigationRequest)) {
            return false;
        }
        EndAnonymousInvestigationRequest o = (EndAnonymousInvestigationRequest)other;
        return equals(this.baseinfo, o.baseinfo) && equals(this.uid, o.uid) && equals(this.uuid, o.uuid);
    }

    @Override
    public int hashCode() {
        int result = this.hashCode;
        if (result == 0) {
            // Example: baseinfo null, uid=3 and uuid "b" give 0, then 3, then 3*37+98=209, since
            // "b".hashCode() is 98.
            result = this.baseinfo != null ? this.baseinfo.hashCode() : 0;
            result = result * 37 + (this.uid != null ? this.uid.hashCode() : 0);
            result = result * 37 + (this.uuid != null ? this.uuid.hashCode() : 0);
            this.hashCode = result;
        }
        return result;
    }

    public static final class Builder extends Message.Builder<EndAnonymousInvestigationRequest> {
        public MobRequestBase baseinfo;

        public Long uid;

        public String uuid;

        public Builder() {
        }

        public Builder(EndAnonymousInvestigationRequest message) {
            // Starts from the message's unknown fields and values; with a null message every field
            // stays null.
            super(message);
            if (message == null) {
                return;
            }
            this.baseinfo = message.baseinfo;
            this.uid = message.uid;
            this.uuid = message.uuid;
        }

        public Builder baseinfo(MobRequestBase baseinfo) {
            this.baseinfo = baseinfo;
            return this;
        }

        public Builder uid(Long uid) {
            this.uid = uid;
            return this;
        }

        public Builder uuid(String uuid) {
            this.uuid = uuid;
            return this;
        }

        @Override
        public EndAnonymousInvestigationRequest build() {
            // Throws while uid or uuid is null; baseinfo is optional and may be left unset.
            checkRequiredFields();
            return new EndAnonymousInvestigationRequest(this);
        }
    }
}
