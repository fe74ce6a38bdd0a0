/*
 * Defines a request carrying only optional base info and the caller's required uid. Values are
 * collected in the Builder, checked by build() and stored unchanged by the constructors.
 */
package com.selvevik.javaserver.misc.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import zus.im.tcplogin.proto.MobRequestBase;

public final class GetPlaygroundInfoRequest extends Message {

    private static final long serialVersionUID = 0L;

    public static final Long DEFAULT_UID = 0L;

    @ProtoField(tag = 1)
    public final MobRequestBase baseinfo;

    /**
     * Required. A Builder without uid fails in build(), though the public constructor accepts
     * null.
     */
    @ProtoField(tag = 2, type = Datatype.UINT64, label = Label.REQUIRED)
    public final Long uid;

    public GetPlaygroundInfoRequest(MobRequestBase baseinfo, Long uid) {
        this.baseinfo = baseinfo;
        this.uid = uid;
    }

    /**
     * Being private, this constructor is reached from a Builder only through build(), after the
     * required-field check.
     */
    private GetPlaygroundInfoRequest(Builder builder) {
        this(builder.baseinfo, builder.uid);
        setBuilder(builder);
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof GetPlaygroundInfoRequest)) return false;
        GetPlaygroundInfoRequest other = (GetPlaygroundInfoRequest) o;
        return equals(baseinfo, other.baseinfo)
                && equals(uid, other.uid);
    }

    @Override
    public int hashCode() {
        int result = hashCode;
        if (result == 0) {
            result = baseinfo != null ? baseinfo.hashCode() : 0;
            // With baseinfo null, uid 5 hashes to 5, and uid 0 hashes to 0. A hash of 0 cannot be
            // cached, so it is recomputed every call.
            result = result * 37 + (uid != null ? uid.hashCode() : 0);
            hashCode = result;
        }
        return result;
    }

    public static final class Builder extends Message.Builder<GetPlaygroundInfoRequest> {

        public MobRequestBase baseinfo;
        public Long uid;

        public Builder() {
        }

        public Builder(GetPlaygroundInfoRequest message) {
            super(message);
            // A null source leaves the builder empty.
            if (message == null) return;
            this.baseinfo = message.baseinfo;
            this.uid = message.uid;
        }

        public Builder baseinfo(MobRequestBase baseinfo) {
            this.baseinfo = baseinfo;
            return this;
        }

        /**
         * Fluent setter returning the same builder, so calls can be chained before build().
         */
        public Builder uid(Long uid) {
            this.uid = uid;
            return this;
        }

        @Override
        public GetPlaygroundInfoRequest build() {
            checkRequiredFields();
            return new GetPlaygroundInfoRequest(this);
        }
    }
}
