/*
 * Defines a Wire protobuf request that carries a required uid, a required int32
 * profilePhotoPrivacy value and an optional MobRequestBase. A Builder collects the fields, either
 * from scratch or copied from an existing message for editing, and build() checks the two required
 * fields before the private constructor creates the immutable message. equals and hashCode cover
 * all three fields, and the hash is cached after its first nonzero computation.
 */
package com.selvevik.javaserver.accountapp.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import zus.im.tcplogin.proto.MobRequestBase;

public final class UpdateProfilePhotoPrivacyRequest extends Message {
    private static final long serialVersionUID = 0;
    public static final Long DEFAULT_UID = 0L;
    /**
     * Defaults for the two required fields; neither constructor substitutes them, so an unset
     * field stays null.
     */
    public static final Integer DEFAULT_PROFILEPHOTOPRIVACY = 0;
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
    public final Integer profilePhotoPrivacy;

    public UpdateProfilePhotoPrivacyRequest(MobRequestBase baseinfo, Long uid, Integer profilePhotoPrivacy) {
        this.baseinfo = baseinfo;
        this.uid = uid;
        this.profilePhotoPrivacy = profilePhotoPrivacy;
    }

    /**
     * Takes the field values from the builder through the public constructor, then passes the
     * builder to Message.setBuilder for any state the base class keeps.
     */
    private UpdateProfilePhotoPrivacyRequest(UpdateProfilePhotoPrivacyRequest.Builder builder) {
        this(builder.baseinfo, builder.uid, builder.profilePhotoPrivacy);
        this.setBuilder(builder);
    }

    public boolean equals(Object other) {
        if(other == this) {
            return true;
        } else if(!(other instanceof UpdateProfilePhotoPrivacyRequest)) {
            return false;
        } else {
            UpdateProfilePhotoPrivacyRequest o = (UpdateProfilePhotoPrivacyRequest)other;
            // Compares fields in declaration order through the inherited two-argument equals,
            // stopping at the first mismatch.
            return this.equals(this.baseinfo, o.baseinfo) && this.equals(this.uid, o.uid) && this.equals(this.profilePhotoPrivacy, o.profilePhotoPrivacy);
        }
    }

    public int hashCode() {
        int result = this.hashCode;
        if(result == 0) {
            result = this.baseinfo != null?this.baseinfo.hashCode():0;
            // Example: with baseinfo null, uid 2 and profilePhotoPrivacy 1, the result goes 0,
            // then 2, then 2*37+1=75.
            result = result * 37 + (this.uid != null?this.uid.hashCode():0);
            result = result * 37 + (this.profilePhotoPrivacy != null?this.profilePhotoPrivacy.hashCode():0);
            this.hashCode = result;
        }

        return result;
    }

    public static final class Builder extends com.squareup.wire.Message.Builder<UpdateProfilePhotoPrivacyRequest> {
        public MobRequestBase baseinfo;
        public Long uid;
        public Integer profilePhotoPrivacy;

        public Builder() {
        }

        /**
         * Copies an existing message's fields so one can be changed and rebuilt; a null message
         * leaves every field null.
         */
        public Builder(UpdateProfilePhotoPrivacyRequest message) {
            super(message);
            if(message != null) {
                this.baseinfo = message.baseinfo;
                this.uid = message.uid;
                this.profilePhotoPrivacy = message.profilePhotoPrivacy;
            }

        }

        public UpdateProfilePhotoPrivacyRequest.Builder baseinfo(MobRequestBase baseinfo) {
            this.baseinfo = baseinfo;
            return this;
        }

        public UpdateProfilePhotoPrivacyRequest.Builder uid(Long uid) {
            this.uid = uid;
            return this;
        }

        public UpdateProfilePhotoPrivacyRequest.Builder profilePhotoPrivacy(Integer profilePhotoPrivacy) {
            this.profilePhotoPrivacy = profilePhotoPrivacy;
            return this;
        }

        public UpdateProfilePhotoPrivacyRequest build() {
            // Throws if uid or profilePhotoPrivacy is null, before any message is created.
            this.checkRequiredFields();
            return new UpdateProfilePhotoPrivacyRequest(this);
        }
    }
}
