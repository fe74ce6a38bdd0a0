/*
 * Immutable request message that asks for recommended social groups for one user, starting at a
 * paging offset. Callers make it either with the public constructor or through the nested Builder,
 * whose build() checks the required fields and then hands the builder's values to the private
 * constructor. The tags 1–3 on the fields fix the wire encoding, so renumbering them breaks
 * compatibility with peers that already encode this message. equals and hashCode both cover all
 * three fields, and the hash is cached in the base class's hashCode field.
 */
package com.selvevik.javaserver.groupchat.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import zus.im.tcplogin.proto.MobRequestBase;

public final class GetRecommendedSocialGroupsRequest extends Message {

    private static final long serialVersionUID = 0L;

    public static final Long DEFAULT_UID = 0L;
    /**
     * These defaults are only declared here; the constructor keeps a null offset as null and does
     * not substitute 0.
     */
    public static final Integer DEFAULT_OFFSET = 0;

    @ProtoField(tag = 1)
    public final MobRequestBase baseinfo;

    /**
     * uid is REQUIRED, so Builder.build() fails while it is null, but the public constructor
     * accepts null without any check.
     */
    @ProtoField(label = Label.REQUIRED, type = Datatype.UINT64, tag = 2)
    public final Long uid;

    @ProtoField(type = Datatype.INT32, tag = 3)
    public final Integer offset;

    public GetRecommendedSocialGroupsRequest(MobRequestBase baseinfo, Long uid, Integer offset) {
        this.baseinfo = baseinfo;
        this.uid = uid;
        this.offset = offset;
    }

    private GetRecommendedSocialGroupsRequest(Builder builder) {
        this(builder.baseinfo, builder.uid, builder.offset);
        setBuilder(builder);
    }

    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof GetRecommendedSocialGroupsRequest)) return false;
        GetRecommendedSocialGroupsRequest other = (GetRecommendedSocialGroupsRequest) o;
        return equals(baseinfo, other.baseinfo)
                && equals(uid, other.uid)
                && equals(offset, other.offset);
    }

    public int hashCode() {
        // Zero means "not yet computed", so a message whose real hash is 0 is recomputed on every
        // call. Example: baseinfo null, uid 5, offset 0 gives 0, then 0*37+5=5, then 5*37+0=185.
        int result = hashCode;
        if (result == 0) {
            result = baseinfo != null ? baseinfo.hashCode() : 0;
            result = result * 37 + (uid != null ? uid.hashCode() : 0);
            result = result * 37 + (offset != null ? offset.hashCode() : 0);
            hashCode = result;
        }
        return result;
    }

    public static final class Builder extends Message.Builder<GetRecommendedSocialGroupsRequest> {

        public MobRequestBase baseinfo;
        public Long uid;
        public Integer offset;

        public Builder() {
        }

        public Builder(GetRecommendedSocialGroupsRequest message) {
            super(message);
            // A null source leaves every builder field null, the same state the no-argument
            // constructor gives.
            if (message == null) return;
            this.baseinfo = message.baseinfo;
            this.uid = message.uid;
            this.offset = message.offset;
        }

        public Builder baseinfo(MobRequestBase baseinfo) {
            this.baseinfo = baseinfo;
            return this;
        }

        public Builder uid(Long uid) {
            this.uid = uid;
            return this;
        }

        public Builder offset(Integer offset) {
            this.offset = offset;
            return this;
        }

        @Override
        public GetRecommendedSocialGroupsRequest build() {
            checkRequiredFields();
            return new GetRecommendedSocialGroupsRequest(this);
        }
    }
}
