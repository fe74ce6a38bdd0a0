/*
 * Asks for one user's anonymous investigation setting as a Wire protobuf message holding an
 * optional MobRequestBase header and a required uid. Values go through the Builder, whose build()
 * rejects a missing uid before the private constructor copies them into an immutable request.
 */
package com.selvevik.javaserver.misc.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import zus.im.tcplogin.proto.MobRequestBase;

import static com.squareup.wire.Message.Datatype.UINT64;
import static com.squareup.wire.Message.Label.REQUIRED;

public final class GetAnonymousInvestigationSettingRequest extends Message {
    private static final long serialVersionUID = 0L;

    public static final Long DEFAULT_UID = 0L;

    @ProtoField(tag = 1)
    public final MobRequestBase baseinfo;

    /**
     * The protobuf uint64 is held in a signed Long, so unsigned values above Long.MAX_VALUE appear
     * negative.
     */
    @ProtoField(tag = 2, type = UINT64, label = REQUIRED)
    public final Long uid;

    public GetAnonymousInvestigationSettingRequest(MobRequestBase baseinfo, Long uid) {
        this.baseinfo = baseinfo;
        this.uid = uid;
    }

    private GetAnonymousInvestigationSettingRequest(Builder builder) {
        this(builder.baseinfo, builder.uid);
        setBuilder(builder);
    }

    /**
     * Overrides the Wire base equals even without the annotation. Each field goes through the base
     * class's null-safe helper, so two null headers compare equal.
     */
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof  GetAnonymousInvestigationSettingRequest)) return false;
        GetAnonymousInvestigationSettingRequest other = (GetAnonymousInvestigationSettingRequest) o;
        return equals(baseinfo, other.baseinfo) && equals(uid, other.uid);
    }

    public int hashCode() {
        int result = hashCode;
        // With baseinfo null and uid 5, the result is 0*37 + 5 = 5 and is cached. A result of 0,
        // such as both fields null, looks the same as the unset cache and is recomputed on each
        // call.
        if (result == 0) {
            result = baseinfo != null ? baseinfo.hashCode() : 0;
            result = result * 37 + (uid == null ? 0 : uid.hashCode());
            hashCode = result;
        }
        return result;
    }

    public static final class Builder extends Message.Builder<GetAnonymousInvestigationSettingRequest> {
        public MobRequestBase baseinfo;
        public Long uid;

        public Builder() {
        }

        public Builder(GetAnonymousInvestigationSettingRequest message) {
            super(message);
            if (message == null) return;
            this.baseinfo = message.baseinfo;
            this.uid = message.uid;
        }

        public Builder baseinfo(MobRequestBase baseinfo) {
            this.baseinfo = baseinfo;
            return this;
        }

        public Builder uid(Long uid) {
            this.uid = uid;
            return this;
        }

        @Override
        public GetAnonymousInvestigationSettingRequest build() {
            checkRequiredFields();
            return new GetAnonymousInvestigationSettingRequest(this);
        }
    }
}
