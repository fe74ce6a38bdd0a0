/*
 * Defines an immutable Wire protobuf message with four required fields: two 32-bit ints, method
 * and crc32, and two byte fields, user_ecckey and srv_ecckey. A Builder fills them, and build()
 * refuses to construct the message while any of the four is null. The private constructor then
 * copies the fields and passes the builder to setBuilder. The public constructor performs no
 * check. Equality and the cached hash cover all four fields, with the ByteStrings compared by
 * content.
 */
package com.selvevik.javaserver.tcpupload.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import okio.ByteString;

import static com.squareup.wire.Message.Datatype.BYTES;
import static com.squareup.wire.Message.Datatype.INT32;
import static com.squareup.wire.Message.Label.REQUIRED;

public final class MessageHeader extends Message {

    public static final Integer DEFAULT_METHOD = 0;
    /**
     * The constructors never apply these defaults; unset fields stay null.
     */
    public static final Integer DEFAULT_CRC32 = 0;
    public static final ByteString DEFAULT_USER_ECCKEY = ByteString.EMPTY;
    public static final ByteString DEFAULT_SRV_ECCKEY = ByteString.EMPTY;
    @ProtoField(tag = 1, type = INT32, label = REQUIRED)
    public final Integer method;
    /**
     * Declared as INT32, which is signed, so a checksum with its top bit set is held here as a
     * negative Integer.
     */
    @ProtoField(tag = 2, type = INT32, label = REQUIRED)
    public final Integer crc32;
    /**
     * Both byte fields are REQUIRED, so build() rejects a null key. A zero-length ByteString is
     * still non-null and passes.
     */
    @ProtoField(tag = 3, type = BYTES, label = REQUIRED)
    public final ByteString user_ecckey;
    @ProtoField(tag = 4, type = BYTES, label = REQUIRED)
    public final ByteString srv_ecckey;
    private static final long serialVersionUID = 0L;

    public MessageHeader(Integer method, Integer crc32, ByteString user_ecckey, ByteString srv_ecckey) {
        this.method = method;
        this.crc32 = crc32;
        this.user_ecckey = user_ecckey;
        this.srv_ecckey = srv_ecckey;
    }

    private MessageHeader(Builder builder) {
        this(builder.method, builder.crc32, builder.user_ecckey, builder.srv_ecckey);
        setBuilder(builder);
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        if (!(other instanceof MessageHeader)) {
            return false;
        }
        MessageHeader o = (MessageHeader) other;
        return equals(method, o.method) && equals(crc32, o.crc32) && equals(user_ecckey, o.user_ecckey) && equals(srv_ecckey, o.srv_ecckey);
    }

    @Override
    public int hashCode() {
        int hashCode = this.hashCode; // executing twice is ok
        if (hashCode == 0) {
            // Each step multiplies by 37 and adds the next field's hash, with null counting as 0.
            // For method=1, crc32=2 and both keys null: 1*37+2=39, 39*37+0=1443, 1443*37+0=53391.
            // A zero result is not cached and is recomputed each time.
            hashCode = (((method != null ? method.hashCode() : 0) * 37 + (crc32 != null ? crc32.hashCode() : 0)) * 37 + (user_ecckey != null ? user_ecckey.hashCode() : 0)) * 37 + (srv_ecckey != null ? srv_ecckey.hashCode() : 0);
            this.hashCode = hashCode;
        }
        return hashCode;
    }

    public static final class Builder extends Message.Builder<MessageHeader> {

        public Integer method;
        public Integer crc32;
        public ByteString user_ecckey;
        public ByteString srv_ecckey;

        public Builder() {

        }

        /**
         * A null message gives an empty builder, which cannot build until all four fields are set.
         */
        public Builder(MessageHeader message) {
            super(message);
            if (message == null) {
                return;
            }
            this.method = message.method;
            this.crc32 = message.crc32;
            this.user_ecckey = message.user_ecckey;
            this.srv_ecckey = message.srv_ecckey;
        }

        public Builder method(Integer method) {
            this.method = method;
            return this;
        }

        public Builder crc32(Integer crc32) {
            this.crc32 = crc32;
            return this;
        }

        public Builder user_ecckey(ByteString user_ecckey) {
            this.user_ecckey = user_ecckey;
            return this;
        }

        public Builder srv_ecckey(ByteString srv_ecckey) {
            this.srv_ecckey = srv_ecckey;
            return this;
        }

        @Override
        public MessageHeader build() {
            // Throws if any of method, crc32, user_ecckey or srv_ecckey is null.
            checkRequiredFields();
            return new MessageHeader(this);
        }
    }
}
