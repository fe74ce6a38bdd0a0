/*
 * Immutable Wire protobuf request holding a common request header and a required user id. The
 * nested Builder stores both values, and build() checks that uid is present before the private
 * constructor copies them and hands the builder to Message. The public constructor skips that
 * check. Equality and the cached hash cover both fields.
 */
package com.selvevik.javaserver.misc.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import zus.im.tcplogin.proto.MobRequestBase;

public final class GetGameCenterAdInfoRequest extends Message {

    private static final long serialVersionUID = 0L;

    public static final Long DEFAULT_UID = 0L;

    @ProtoField(tag = 1)
    public final MobRequestBase baseinfo;

    /**
     * UINT64 is held in a signed Long, so an id above Long.MAX_VALUE reads back as negative. For
     * example, 2^64-1 appears as -1.
     */
    @ProtoField(label = Label.REQUIRED, type = Datatype.UINT64, tag = 2)
    public final Long uid;

    public GetGameCenterAdInfoRequest(MobRequestBase baseinfo, Long uid) {
        this.baseinfo = baseinfo;
        this.uid = uid;
    }

    private GetGameCenterAdInfoRequest(Builder builder) {
        this(builder.baseinfo, builder.uid);
        setBuilder(builder);
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof GetGameCenterAdInfoRequest)) return false;
        GetGameCenterAdInfoRequest other = (GetGameCenterAdInfoRequest) o;
        return equals(baseinfo, other.baseinfo)
                && equals(uid, other.uid);
    }

    @Override
    public int hashCode() {
        int result = hashCode;
        // Example with baseinfo null and uid 7: 0, then 0*37+7=7. With both fields null the result
        // is 0, which is never cached and is recomputed each call.
        if (result == 0) {
            result = baseinfo != null ? baseinfo.hashCode() : 0;
            result = result * 37 + (uid != null ? uid.hashCode() : 0);
            hashCode = result;
        }
        return result;
    }

    public static final class Builder extends Message.Builder<GetGameCenterAdInfoRequest> {

        public MobRequestBase baseinfo;

        public Long uid;

        public Builder() {
        }

        public Builder(GetGameCenterAdInfoRequest message) {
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
        public GetGameCenterAdInfoRequest build() {
            // This fails when uid is null. baseinfo is optional and may remain null.
            checkRequiredFields();
            return new GetGameCenterAdInfoRequest(this);
        }
    }

}
