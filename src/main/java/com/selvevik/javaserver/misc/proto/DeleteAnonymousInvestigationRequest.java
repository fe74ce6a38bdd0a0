/*
 * Protobuf request with an optional MobRequestBase baseinfo, a required UINT64 uid and a required
 * string uuid, built through the nested Builder. The Builder gathers values, and build() checks
 * that uid and uuid are present. The private constructor then copies the fields and the unknown
 * fields from the builder into the immutable message. equals and hashCode cover all three fields
 * in tag order.
 */
package com.selvevik.javaserver.misc.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import zus.im.tcplogin.proto.MobRequestBase;

public final class DeleteAnonymousInvestigationRequest extends Message {
    /**
     * Neither constructor applies these defaults; an unset uuid or uid stays null.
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

    public DeleteAnonymousInvestigationRequest(MobRequestBase baseinfo, Long uid, String uuid) {
        this.baseinfo = baseinfo;
        this.uid = uid;
        this.uuid = uuid;
    }

    private DeleteAnonymousInvestigationRequest(Builder builder) {
        // setBuilder runs after the field copy and takes over the builder's unknown fields.
        this(builder.baseinfo, builder.uid, builder.uuid);
        setBuilder(builder);
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        if (!(other instanceof DeleteAnonymousInvestigationRequest)) {
            return false;
        }
        DeleteAnonymousInvestigationRequest o = (DeleteAnonymousInvestigationRequest)other;
        return equals(this.baseinfo, o.baseinfo) && equals(this.uid, o.uid) && equals(this.uuid, o.uuid);
    }

    @Override
    public int hashCode() {
        int result = this.hashCode;
        if (result == 0) {
            // With baseinfo null, uid=2 and uuid "a", the hash goes 0, then 2, then 2*37+97=171,
            // since "a".hashCode() is 97.
            result = this.baseinfo != null ? this.baseinfo.hashCode() : 0;
            result = result * 37 + (this.uid != null ? this.uid.hashCode() : 0);
            result = result * 37 + (this.uuid != null ? this.uuid.hashCode() : 0);
            this.hashCode = result;
        }
        return result;
    }

    public static final class Builder extends Message.Builder<DeleteAnonymousInvestigationRequest> {
        public MobRequestBase baseinfo;

        public Long uid;

        public String uuid;

        public Builder() {
        }

        public Builder(DeleteAnonymousInvestigationRequest message) {
            // Copies unknown fields, then the three values; a null message leaves every field
            // null.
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
        public DeleteAnonymousInvestigationRequest build() {
            // Throws if uid or uuid is null, so only the public constructor can produce a message
            // missing them.
            checkRequiredFields();
            return new DeleteAnonymousInvestigationRequest(this);
        }
    }
}
