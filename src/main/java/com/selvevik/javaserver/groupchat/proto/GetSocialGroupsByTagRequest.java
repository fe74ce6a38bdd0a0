/*
 * Immutable request for social groups filtered by one tag for a given user, starting at a paging
 * offset. Both uid and tag are REQUIRED, so Builder.build() refuses to produce a message until
 * both are set, while the public constructor stores whatever it receives. The private constructor
 * copies the builder's four values into the public one and then calls setBuilder. equals compares
 * all four fields, and hashCode folds them in the same order with a multiplier of 37, caching the
 * result in the inherited hashCode field. Tags 1–4 fix the wire format.
 */
package com.selvevik.javaserver.groupchat.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import zus.im.tcplogin.proto.MobRequestBase;

public final class GetSocialGroupsByTagRequest extends Message {

    private static final long serialVersionUID = 0L;

    public static final Long DEFAULT_UID = 0L;
    /**
     * Because tag is REQUIRED, build() fails on a null tag rather than falling back to this
     * MakeFriends default.
     */
    public static final SocialGroupTag DEFAULT_TAG = SocialGroupTag.MakeFriends;
    public static final Integer DEFAULT_OFFSET = 0;

    @ProtoField(tag = 1)
    public final MobRequestBase baseinfo;

    @ProtoField(label = Label.REQUIRED, type = Datatype.UINT64, tag = 2)
    public final Long uid;

    /**
     * An ENUM field is encoded by the constant's numeric value, not by its name.
     */
    @ProtoField(label = Label.REQUIRED, type = Datatype.ENUM, tag = 3)
    public final SocialGroupTag tag;

    @ProtoField(type = Datatype.INT32, tag = 4)
    public final Integer offset;

    public GetSocialGroupsByTagRequest(MobRequestBase baseinfo, Long uid, SocialGroupTag tag, Integer offset) {
        this.baseinfo = baseinfo;
        this.uid = uid;
        this.tag = tag;
        this.offset = offset;
    }

    private GetSocialGroupsByTagRequest(Builder builder) {
        this(builder.baseinfo, builder.uid, builder.tag, builder.offset);
        setBuilder(builder);
    }

    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof GetSocialGroupsByTagRequest)) return false;
        GetSocialGroupsByTagRequest other = (GetSocialGroupsByTagRequest) o;
        return equals(baseinfo, other.baseinfo)
                && equals(uid, other.uid)
                && equals(tag, other.tag)
                && equals(offset, other.offset);
    }

    public int hashCode() {
        int result = hashCode;
        if (result == 0) {
            result = baseinfo != null ? baseinfo.hashCode() : 0;
            result = result * 37 + (uid != null ? uid.hashCode() : 0);
            // Enum hashCode is identity-based, so this message's hash can differ between JVM runs;
            // it holds within one process but is not a value to store or compare across processes.
            result = result * 37 + (tag != null ? tag.hashCode() : 0);
            result = result * 37 + (offset != null ? offset.hashCode() : 0);
            hashCode = result;
        }
        return result;
    }

    public static final class Builder extends Message.Builder<GetSocialGroupsByTagRequest> {

        public MobRequestBase baseinfo;
        public Long uid;
        public SocialGroupTag tag;
        public Integer offset;

        public Builder() {
        }

        public Builder(GetSocialGroupsByTagRequest message) {
            super(message);
            // With a null source, the builder starts empty and every field stays null.
            if (message == null) return;
            this.baseinfo = message.baseinfo;
            this.uid = message.uid;
            this.tag = message.tag;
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

        public Builder tag(SocialGroupTag tag) {
            this.tag = tag;
            return this;
        }

        public Builder offset(Integer offset) {
            this.offset = offset;
            return this;
        }

        @Override
        public GetSocialGroupsByTagRequest build() {
            // This call fails here if uid or tag is missing; offset and baseinfo may stay null.
            checkRequiredFields();
            return new GetSocialGroupsByTagRequest(this);
        }
    }
}
