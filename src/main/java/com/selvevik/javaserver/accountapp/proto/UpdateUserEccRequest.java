/*
 * Defines a Wire protobuf request that pairs a required uid with a required nested UserEccPB
 * message and an optional MobRequestBase. A Builder gathers the fields and build() checks that uid
 * and userEccPB are present before the private constructor creates the message. equals and
 * hashCode cover all three fields, delegating to the nested messages' own equals and hashCode, and
 * the hash is cached.
 */
package com.selvevik.javaserver.accountapp.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import zus.im.tcplogin.proto.MobRequestBase;

public final class UpdateUserEccRequest extends Message {
    private static final long serialVersionUID = 0;
    public static final Long DEFAULT_UID = 0L;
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
    /**
     * A required nested message with no datatype attribute and no DEFAULT constant, so when unset
     * it stays null.
     */
    @ProtoField(
        label = Message.Label.REQUIRED,
        tag = 3
    )
    public final UserEccPB userEccPB;

    /**
     * Assigns the fields directly, without the required-field check applied in build().
     */
    public UpdateUserEccRequest(MobRequestBase baseinfo, Long uid, UserEccPB userEccPB) {
        this.baseinfo = baseinfo;
        this.uid = uid;
        this.userEccPB = userEccPB;
    }

    /**
     * Runs the public constructor on the builder's values, then Message.setBuilder for whatever
     * builder state the base class keeps.
     */
    private UpdateUserEccRequest(UpdateUserEccRequest.Builder builder) {
        this(builder.baseinfo, builder.uid, builder.userEccPB);
        this.setBuilder(builder);
    }

    public boolean equals(Object other) {
        if(other == this) {
            return true;
        } else if(!(other instanceof UpdateUserEccRequest)) {
            return false;
        } else {
            UpdateUserEccRequest o = (UpdateUserEccRequest)other;
            return this.equals(this.baseinfo, o.baseinfo) && this.equals(this.uid, o.uid) && this.equals(this.userEccPB, o.userEccPB);
        }
    }

    public int hashCode() {
        int result = this.hashCode;
        if(result == 0) {
            result = this.baseinfo != null?this.baseinfo.hashCode():0;
            result = result * 37 + (this.uid != null?this.uid.hashCode():0);
            // Delegates to UserEccPB's own hashCode, so two requests with equal nested messages
            // hash the same.
            result = result * 37 + (this.userEccPB != null?this.userEccPB.hashCode():0);
            this.hashCode = result;
        }

        return result;
    }

    public static final class Builder extends com.squareup.wire.Message.Builder<UpdateUserEccRequest> {
        public MobRequestBase baseinfo;
        public Long uid;
        public UserEccPB userEccPB;

        public Builder() {
        }

        /**
         * Copies the fields of an existing request, including the same UserEccPB reference; a null
         * message leaves them unset.
         */
        public Builder(UpdateUserEccRequest message) {
            super(message);
            if(message != null) {
                this.baseinfo = message.baseinfo;
                this.uid = message.uid;
                this.userEccPB = message.userEccPB;
            }

        }

        public UpdateUserEccRequest.Builder baseinfo(MobRequestBase baseinfo) {
            this.baseinfo = baseinfo;
            return this;
        }

        public UpdateUserEccRequest.Builder uid(Long uid) {
            this.uid = uid;
            return this;
        }

        public UpdateUserEccRequest.Builder userEccPB(UserEccPB userEccPB) {
            this.userEccPB = userEccPB;
            return this;
        }

        public UpdateUserEccRequest build() {
            // Throws if uid or userEccPB is null, before the message is created.
            this.checkRequiredFields();
            return new UpdateUserEccRequest(this);
        }
    }
}
