/*
 * Wire message describing a walkie-talkie room: its id, the server address and port, the creation
 * value, and whether aeskey is in use, with aeskey and solt as optional strings. Five fields are
 * REQUIRED, and Builder.build() enforces them, while the public constructor does not. Equality
 * covers all seven fields, and the hash is folded in tag order and cached once non-zero.
 */
package com.selvevik.javaserver.walkietalkie.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class WalkieTalkieRoom extends Message {

    public static final Integer DEFAULT_ROOMID = 0;
    /**
     * String fallbacks are empty and numeric ones are zero. The constructors never substitute them
     * for null arguments.
     */
    public static final String DEFAULT_SERVERIP = "";
    public static final Integer DEFAULT_PORT = 0;
    public static final Long DEFAULT_CREATED = 0L;
    public static final Boolean DEFAULT_USEAESKEY = false;
    public static final String DEFAULT_AESKEY = "";
    public static final String DEFAULT_SOLT = "";
    private static final long serialVersionUID = 0L;
    @ProtoField(label = Message.Label.REQUIRED, tag = 1, type = Message.Datatype.INT32)
    public final Integer roomid;
    @ProtoField(label = Message.Label.REQUIRED, tag = 2, type = Message.Datatype.STRING)
    public final String serverIp;
    /**
     * Stored as a signed int32. No range check is made here, so values outside a valid port range
     * pass through unchanged.
     */
    @ProtoField(label = Message.Label.REQUIRED, tag = 3, type = Message.Datatype.INT32)
    public final Integer port;
    @ProtoField(label = Message.Label.REQUIRED, tag = 4, type = Message.Datatype.UINT64)
    public final Long created;
    /**
     * Required flag, but nothing in this class ties it to aeskey. build() checks only that the
     * flag is non-null, so true with a null aeskey still builds.
     */
    @ProtoField(label = Message.Label.REQUIRED, tag = 5, type = Message.Datatype.BOOL)
    public final Boolean useAeskey;
    /**
     * Tags 6 and 7 are optional and may be null on a built message.
     */
    @ProtoField(tag = 6, type = Message.Datatype.STRING)
    public final String aeskey;
    @ProtoField(tag = 7, type = Message.Datatype.STRING)
    public final String solt;
    /**
     * Stores the arguments unchecked. Only the Builder path rejects null required fields.
     */
    public WalkieTalkieRoom(Integer roomid, String serverIp, Integer port, Long created, Boolean useAeskey, String aeskey, String solt) {
        this.roomid = roomid;
        this.serverIp = serverIp;
        this.port = port;
        this.created = created;
        this.useAeskey = useAeskey;
        this.aeskey = aeskey;
        this.solt = solt;
    }

    private WalkieTalkieRoom(Builder builder) {
        this(builder.roomid, builder.serverIp, builder.port, builder.created, builder.useAeskey, builder.aeskey, builder.solt);
        setBuilder(builder);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof WalkieTalkieRoom)) {
            return false;
        }
        WalkieTalkieRoom o = (WalkieTalkieRoom) obj;
        // Compares all seven declared fields in tag order. Unknown fields are not included.
        if (equals(this.roomid, o.roomid) && equals(this.serverIp, o.serverIp) && equals(this.port, o.port) && equals(this.created, o.created) && equals(this.useAeskey, o.useAeskey) && equals(this.aeskey, o.aeskey) && equals(this.solt, o.solt)) {
            return true;
        }
        return false;
    }

    @Override
    public int hashCode() {
        int result = this.hashCode;
        if (result != 0) {
            return result;
        }
        // roomid's hash, or 0 for null, times 37 starts the fold. Each later field is added to the
        // running total and multiplied by 37.
        int hashCode = (this.roomid != null ? this.roomid.hashCode() : 0) * 37;
        int hashCode2 = this.serverIp != null ? this.serverIp.hashCode() : 0;
        hashCode = (hashCode2 + hashCode) * 37;
        hashCode2 = this.port != null ? this.port.hashCode() : 0;
        hashCode = (hashCode2 + hashCode) * 37;
        hashCode2 = this.created != null ? this.created.hashCode() : 0;
        hashCode = (hashCode2 + hashCode) * 37;
        hashCode2 = this.useAeskey != null ? this.useAeskey.hashCode() : 0;
        hashCode = (hashCode2 + hashCode) * 37;
        hashCode2 = this.aeskey != null ? this.aeskey.hashCode() : 0;
        // The two locals swap roles here: hashCode2 takes the running total and hashCode takes
        // solt's hash. The sum on the next line is still the same fold, with no multiply after the
        // last field.
        hashCode2 = (hashCode2 + hashCode) * 37;
        hashCode = this.solt != null ? this.solt.hashCode() : 0;
        hashCode += hashCode2;
        this.hashCode = hashCode;
        return hashCode;
    }

    public static final class Builder extends Message.Builder<WalkieTalkieRoom> {
        public Integer roomid;
        public String serverIp;
        public Integer port;
        public Long created;
        public Boolean useAeskey;
        public String aeskey;
        public String solt;

        public Builder() {
        }

        /**
         * Copies all seven fields from an existing room. A null argument leaves the builder empty.
         */
        public Builder(WalkieTalkieRoom message) {
            super(message);
            if (message != null) {
                this.roomid = message.roomid;
                this.serverIp = message.serverIp;
                this.port = message.port;
                this.created = message.created;
                this.useAeskey = message.useAeskey;
                this.aeskey = message.aeskey;
                this.solt = message.solt;
            }
        }

        public Builder roomid(Integer roomid) {
            this.roomid = roomid;
            return this;
        }

        public Builder serverIp(String serverIp) {
            this.serverIp = serverIp;
            return this;
        }

        public Builder port(Integer port) {
            this.port = port;
            return this;
        }

        public Builder created(Long created) {
            this.created = created;
            return this;
        }

        public Builder useAeskey(Boolean useAeskey) {
            this.useAeskey = useAeskey;
            return this;
        }

        public Builder aeskey(String aeskey) {
            this.aeskey = aeskey;
            return this;
        }

        public Builder solt(String solt) {
            this.solt = solt;
            return this;
        }

        @Override
        public WalkieTalkieRoom build() {
            // Throws while roomid, serverIp, port, created or useAeskey is null. aeskey and solt
            // are not checked.
            checkRequiredFields();
            return new WalkieTalkieRoom(this);
        }
    }
}
