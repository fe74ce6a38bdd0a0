/*
 * Carries a match-users request: an optional `baseinfo` header, a required `uid`, and a required
 * `data` byte payload that this class never parses. `Builder` gathers the three fields. `build()`
 * refuses to proceed while `uid` or `data` is null, and the private constructor then passes the
 * values on and calls `setBuilder`. `equals` and `hashCode` both combine all three fields in
 * declaration order.
 */
package com.selvevik.javaserver.friendship.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import okio.ByteString;

import zus.im.tcplogin.proto.MobRequestBase;

public final class GetMatchUsersRequest extends Message {

    private static final long serialVersionUID = 0L;

    public static final Long DEFAULT_UID = 0L;
    /**
     * The field itself stays null when unset, and `build()` rejects that because `data` is
     * REQUIRED.
     */
    public static final ByteString DEFAULT_DATA = ByteString.EMPTY;

    @ProtoField(tag = 1)
    public final MobRequestBase baseinfo;

    /**
     * UINT64 is held in a signed `Long`, so ids above `Long.MAX_VALUE` read as negative numbers.
     */
    @ProtoField(tag = 2, type = Datatype.UINT64, label = Label.REQUIRED)
    public final Long uid;

    /**
     * The required check tests only for null, so an empty `ByteString` passes it.
     */
    @ProtoField(tag = 3, type = Datatype.BYTES, label = Label.REQUIRED)
    public final ByteString data;

    public GetMatchUsersRequest(MobRequestBase baseinfo, Long uid, ByteString data) {
        this.baseinfo = baseinfo;
        this.uid = uid;
        this.data = data;
    }

    private GetMatchUsersRequest(Builder builder) {
        this(builder.baseinfo, builder.uid, builder.data);
        setBuilder(builder);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) return true;
        if (!(obj instanceof GetMatchUsersRequest)) return false;
        GetMatchUsersRequest o = (GetMatchUsersRequest) obj;
        return equals(baseinfo, o.baseinfo)
                && equals(uid, o.uid)
                && equals(data, o.data);
    }

    @Override
    public int hashCode() {
        int result = hashCode;
        if (result == 0) {
            result = baseinfo != null ? baseinfo.hashCode() : 0;
            result = result * 37 + (uid != null ? uid.hashCode() : 0);
            // For example, `baseinfo` null, `uid`=5 and `data` null hash to (0*37+5)*37+0 = 185.
            result = result * 37 + (data != null ? data.hashCode() : 0);
            hashCode = result;
        }
        return result;
    }

    public static final class Builder extends Message.Builder<GetMatchUsersRequest> {

        public MobRequestBase baseinfo;
        public Long uid;
        public ByteString data;

        public Builder() {
        }

        public Builder(GetMatchUsersRequest message) {
            super(message);
            // Passing null yields an empty builder, with all three fields null.
            if (message == null) return;
            this.baseinfo = message.baseinfo;
            this.uid = message.uid;
            this.data = message.data;
        }

        public Builder baseinfo(MobRequestBase baseinfo) {
            this.baseinfo = baseinfo;
            return this;
        }

        public Builder uid(Long uid) {
            this.uid = uid;
            return this;
        }

        public Builder data(ByteString data) {
            this.data = data;
            return this;
        }

        @Override
        public GetMatchUsersRequest build() {
            // This throws if `uid` or `data` is missing; `baseinfo` is optional and is not
            // checked.
            checkRequiredFields();
            return new GetMatchUsersRequest(this);
        }
    }
}
