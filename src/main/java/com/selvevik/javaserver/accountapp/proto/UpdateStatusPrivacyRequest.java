/*
 * Defines a Wire protobuf request that carries a required uid, a required int32 statusPrivacy and
 * an optional MobRequestBase, with a Builder for assembling it. Values flow from the Builder's
 * setters through build(), which checks the required fields, into the private constructor. The
 * public constructor skips that check. equals and hashCode take in all three fields, and the hash
 * is stored in the inherited field after first use.
 */
package com.selvevik.javaserver.accountapp.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import zus.im.tcplogin.proto.MobRequestBase;

public final class UpdateStatusPrivacyRequest extends Message {
    private static final long serialVersionUID = 0;
    public static final Long DEFAULT_UID = 0L;
    /**
     * Defaults for uid and statusPrivacy; neither constructor applies them, so null means unset.
     */
    public static final Integer DEFAULT_STATUSPRIVACY = 0;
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
    public final Integer statusPrivacy;

    /**
     * Assigns the values unchecked; a request built here may lack its required fields.
     */
    public UpdateStatusPrivacyRequest(MobRequestBase baseinfo, Long uid, Integer statusPrivacy) {
        this.baseinfo = baseinfo;
        this.uid = uid;
        this.statusPrivacy = statusPrivacy;
    }

    private UpdateStatusPrivacyRequest(UpdateStatusPrivacyRequest.Builder builder) {
        this(builder.baseinfo, builder.uid, builder.statusPrivacy);
        this.setBuilder(builder);
    }

    public boolean equals(Object other) {
        if(other == this) {
            return true;
        } else if(!(other instanceof UpdateStatusPrivacyRequest)) {
            return false;
        } else {
            UpdateStatusPrivacyRequest o = (UpdateStatusPrivacyRequest)other;
            // Both objects must hold equal baseinfo, uid and statusPrivacy, nulls counting as
            // equal to nulls.
            return this.equals(this.baseinfo, o.baseinfo) && this.equals(this.uid, o.uid) && this.equals(this.statusPrivacy, o.statusPrivacy);
        }
    }

    public int hashCode() {
        int result = this.hashCode;
        if(result == 0) {
            // With baseinfo set, its hash is multiplied by 37 twice; example with baseinfo null,
            // uid 1 and statusPrivacy 0: 0, then 1, then 1*37+0=37.
            result = this.baseinfo != null?this.baseinfo.hashCode():0;
            result = result * 37 + (this.uid != null?this.uid.hashCode():0);
            result = result * 37 + (this.statusPrivacy != null?this.statusPrivacy.hashCode():0);
            this.hashCode = result;
        }

        return result;
    }

    public static final class Builder extends com.squareup.wire.Message.Builder<UpdateStatusPrivacyRequest> {
        public MobRequestBase baseinfo;
        public Long uid;
        public Integer statusPrivacy;

        public Builder() {
        }

        /**
         * Seeds the builder from an existing request for editing; with null, all three fields stay
         * unset.
         */
        public Builder(UpdateStatusPrivacyRequest message) {
            super(message);
            if(message != null) {
                this.baseinfo = message.baseinfo;
                this.uid = message.uid;
                this.statusPrivacy = message.statusPrivacy;
            }

        }

        public UpdateStatusPrivacyRequest.Builder baseinfo(MobRequestBase baseinfo) {
            this.baseinfo = baseinfo;
            return this;
        }

        public UpdateStatusPrivacyRequest.Builder uid(Long uid) {
            this.uid = uid;
            return this;
        }

        public UpdateStatusPrivacyRequest.Builder statusPrivacy(Integer statusPrivacy) {
            this.statusPrivacy = statusPrivacy;
            return this;
        }

        public UpdateStatusPrivacyRequest build() {
            // Throws when uid or statusPrivacy is null; baseinfo is not checked.
            this.checkRequiredFields();
            return new UpdateStatusPrivacyRequest(this);
        }
    }
}
