/*
 * Holds the reply to a match-users request: a required status code `ret` and an optional opaque
 * byte payload. `Builder` collects both values. `build()` checks only `ret` before the private
 * constructor passes the values on and calls `setBuilder`. `equals` and `hashCode` use both
 * fields, and the hash is cached after its first nonzero computation.
 */
package com.selvevik.javaserver.friendship.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import okio.ByteString;

public final class GetMatchUsersResponse extends Message {

    private static final long serialVersionUID = 0L;

    public static final Integer DEFAULT_RET = Integer.valueOf(0);
    public static final ByteString DEFAULT_DATA = ByteString.EMPTY;

    @ProtoField(tag = 1, type = Datatype.INT32, label = Label.REQUIRED)
    public final Integer ret;

    /**
     * Unlike the request's payload, `data` here is optional, so a reply made of `ret` alone builds
     * successfully.
     */
    @ProtoField(tag = 2, type = Datatype.BYTES)
    public final ByteString data;

    public GetMatchUsersResponse(Integer ret, ByteString data) {
        this.ret = ret;
        this.data = data;
    }

    private GetMatchUsersResponse(Builder builder) {
        this(builder.ret, builder.data);
        setBuilder(builder);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) return true;
        if (!(obj instanceof GetMatchUsersResponse)) return false;
        GetMatchUsersResponse o = (GetMatchUsersResponse) obj;
        return equals(ret, o.ret)
                && equals(data, o.data);
    }

    @Override
    public int hashCode() {
        int result = hashCode;
        if (result == 0) {
            result = ret != null ? ret.hashCode() : 0;
            // For example, `ret`=2 with `data` null hashes to 2*37+0 = 74, while `ret`=0 with
            // `data` null hashes to 0 and so is recomputed on every call.
            result = result * 37 + (data != null ? data.hashCode() : 0);
            hashCode = result;
        }
        return result;
    }

    public static final class Builder extends Message.Builder<GetMatchUsersResponse> {

        public Integer ret;
        public ByteString data;

        public Builder() {
        }

        public Builder(GetMatchUsersResponse message) {
            super(message);
            // A null message leaves both builder fields null.
            if (message == null) return;
            this.ret = message.ret;
            this.data = message.data;
        }

        public Builder ret(Integer ret) {
            this.ret = ret;
            return this;
        }

        public Builder data(ByteString data) {
            this.data = data;
            return this;
        }

        @Override
        public GetMatchUsersResponse build() {
            // This throws when `ret` is null; a null `data` is allowed.
            checkRequiredFields();
            return new GetMatchUsersResponse(this);
        }
    }
}
