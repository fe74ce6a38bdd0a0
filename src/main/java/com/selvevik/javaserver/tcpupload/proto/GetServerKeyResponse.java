/*
 * Defines an immutable Wire protobuf message with a required int ret, a required string uuid and
 * an optional byte field newecckey, plus a Builder for it. build() checks that ret and uuid are
 * non-null, leaves newecckey free to be null, then passes the builder to the private constructor,
 * which copies all three fields and calls setBuilder. Equality and the cached hash cover all three
 * fields, with ByteString compared by content.
 */
package com.selvevik.javaserver.tcpupload.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import okio.ByteString;

import static com.squareup.wire.Message.Datatype.BYTES;
import static com.squareup.wire.Message.Datatype.INT32;
import static com.squareup.wire.Message.Datatype.STRING;
import static com.squareup.wire.Message.Label.REQUIRED;

public final class GetServerKeyResponse extends Message {

    public static final Integer DEFAULT_RET = 0;
    public static final String DEFAULT_UUID = "";
    /**
     * ByteString.EMPTY is a zero-length value; the constructors never apply it, so an unset
     * newecckey stays null rather than empty.
     */
    public static final ByteString DEFAULT_NEWECCKEY = ByteString.EMPTY;
    @ProtoField(tag = 1, type = INT32, label = REQUIRED)
    public final Integer ret;
    @ProtoField(tag = 2, type = STRING, label = REQUIRED)
    public final String uuid;
    /**
     * Optional, so build() succeeds even without a key.
     */
    @ProtoField(tag = 3, type = BYTES)
    public final ByteString newecckey;
    private static final long serialVersionUID = 0L;

    public GetServerKeyResponse(Integer ret, String uuid, ByteString newecckey) {
        this.ret = ret;
        this.uuid = uuid;
        this.newecckey = newecckey;
    }

    private GetServerKeyResponse(Builder builder) {
        this(builder.ret, builder.uuid, builder.newecckey);
        setBuilder(builder);
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        if (!(other instanceof GetServerKeyResponse)) {
            return false;
        }
        GetServerKeyResponse o = (GetServerKeyResponse) other;
        return equals(ret, o.ret) && equals(uuid, o.uuid) && equals(newecckey, o.newecckey);
    }

    @Override
    public int hashCode() {
        int hashCode = this.hashCode; // executing twice is ok
        if (hashCode == 0) {
            // Each step multiplies by 37 and adds the next field's hash, with null counting as 0.
            // For ret=1, uuid="a" and no key: 1*37+97=134, then 134*37+0=4958. A zero result is
            // never cached and is recomputed each time.
            hashCode = ((ret != null ? ret.hashCode() : 0) * 37 + (uuid != null ? uuid.hashCode() : 0)) * 37 + (newecckey != null ? newecckey.hashCode() : 0);
            this.hashCode = hashCode;
        }
        return hashCode;
    }

    public static final class Builder extends Message.Builder<GetServerKeyResponse> {

        public Integer ret;
        public String uuid;
        public ByteString newecckey;

        public Builder() {

        }

        /**
         * A null message gives an empty builder with all three fields unset.
         */
        public Builder(GetServerKeyResponse message) {
            super(message);
            if (message == null) {
                return;
            }
            this.ret = message.ret;
            this.uuid = message.uuid;
            this.newecckey = message.newecckey;
        }

        public Builder ret(Integer ret) {
            this.ret = ret;
            return this;
        }

        public Builder uuid(String uuid) {
            this.uuid = uuid;
            return this;
        }

        public Builder newecckey(ByteString newecckey) {
            this.newecckey = newecckey;
            return this;
        }

        @Override
        public GetServerKeyResponse build() {
            // Throws if ret or uuid is null; a null newecckey is allowed.
            checkRequiredFields();
            return new GetServerKeyResponse(this);
        }
    }
}
