/*
 * Defines a Wire protobuf request that sets a user's region privacy: a required uid, a required
 * int32 regionPrivacy and an optional MobRequestBase. The Builder is filled by chained setters or
 * copied from a message, and build() checks the required fields before the private constructor
 * takes over the builder's values. equals compares every field, and hashCode folds them with a
 * multiplier of 37 and caches the result.
 */
package com.selvevik.javaserver.accountapp.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import zus.im.tcplogin.proto.MobRequestBase;

public final class UpdateRegionPrivacyRequest extends Message {
    private static final long serialVersionUID = 0;
    public static final Long DEFAULT_UID = 0L;
    public static final Integer DEFAULT_REGIONPRIVACY = 0;
    /**
     * Optional tag 1; the request is valid without it, and equals and hashCode then treat it as
     * null and 0.
     */
    @ProtoField(
        tag = 1
    )
    public final MobRequestBase baseinfo;
    @ProtoField(
        label = Message.Label.REQUIRED,
        tag = 2,
        type = Message.Datatype.UINT64
    )
    public final Long uid;
    @ProtoField(
        label = Message.Label.REQUIRED,
        tag = 3,
        type = Message.Datatype.INT32
    )
    public final Integer regionPrivacy;

    public UpdateRegionPrivacyRequest(MobRequestBase baseinfo, Long uid, Integer regionPrivacy) {
        this.baseinfo = baseinfo;
        this.uid = uid;
        this.regionPrivacy = regionPrivacy;
    }

    /**
     * Builder-based path: field values first, then setBuilder, so the base class sees a fully
     * assigned message.
     */
    private UpdateRegionPrivacyRequest(UpdateRegionPrivacyRequest.Builder builder) {
        this(builder.baseinfo, builder.uid, builder.regionPrivacy);
        this.setBuilder(builder);
    }

    public boolean equals(Object other) {
        if(other == this) {
            return true;
        } else if(!(other instanceof UpdateRegionPrivacyRequest)) {
            return false;
        } else {
            UpdateRegionPrivacyRequest o = (UpdateRegionPrivacyRequest)other;
            // Each field is compared through the inherited null-tolerant equals, so two nulls
            // match.
            return this.equals(this.baseinfo, o.baseinfo) && this.equals(this.uid, o.uid) && this.equals(this.regionPrivacy, o.regionPrivacy);
        }
    }

    public int hashCode() {
        int result = this.hashCode;
        if(result == 0) {
            // Example: with baseinfo null, uid 3 and regionPrivacy 2, the result goes 0, then 3,
            // then 3*37+2=113; large values wrap in int arithmetic.
            result = this.baseinfo != null?this.baseinfo.hashCode():0;
            result = result * 37 + (this.uid != null?this.uid.hashCode():0);
            result = result * 37 + (this.regionPrivacy != null?this.regionPrivacy.hashCode():0);
            this.hashCode = result;
        }

        return result;
    }

    public static final class Builder extends com.squareup.wire.Message.Builder<UpdateRegionPrivacyRequest> {
        public MobRequestBase baseinfo;
        public Long uid;
        public Integer regionPrivacy;

        public Builder() {
        }

        /**
         * super(message) lets the base builder take its share of the message before the three
         * fields are copied; a null message yields an empty builder.
         */
        public Builder(UpdateRegionPrivacyRequest message) {
            super(message);
            if(message != null) {
                this.baseinfo = message.baseinfo;
                this.uid = message.uid;
                this.regionPrivacy = message.regionPrivacy;
            }

        }

        public UpdateRegionPrivacyRequest.Builder baseinfo(MobRequestBase baseinfo) {
            this.baseinfo = baseinfo;
            return this;
        }

        public UpdateRegionPrivacyRequest.Builder uid(Long uid) {
            this.uid = uid;
            return this;
        }

        public UpdateRegionPrivacyRequest.Builder regionPrivacy(Integer regionPrivacy) {
            this.regionPrivacy = regionPrivacy;
            return this;
        }

        public UpdateRegionPrivacyRequest build() {
            // Throws if uid or regionPrivacy is unset.
            this.checkRequiredFields();
            return new UpdateRegionPrivacyRequest(this);
        }
    }
}
