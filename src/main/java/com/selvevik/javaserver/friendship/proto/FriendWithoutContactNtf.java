/*
 * Immutable protobuf notification made of two user ids, a nickname, an avatar string, a server
 * time, a message id, an INT32 type and an opaque byte payload. Only type, at tag 8, is required;
 * the other seven fields are optional, and no field uses tag 1. The nested Builder gathers fields
 * with chained setters, and build() checks type before handing the builder to the private
 * constructor, which also copies the builder's extra state. Equality compares all eight fields and
 * the hash folds them in the same order, so a new field has to be added to both.
 */
package com.selvevik.javaserver.friendship.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import okio.ByteString;

public final class FriendWithoutContactNtf extends Message {

    public static final Long DEFAULT_FROMUID = 0L;
    public static final String DEFAULT_FROMNICKNAME = "";
    public static final String DEFAULT_FROMAVATAR = "";
    public static final Long DEFAULT_TOUID = 0L;
    public static final Long DEFAULT_MSGSRVTIME = 0L;
    public static final Long DEFAULT_MSGID = 0L;
    /**
     * type is a plain Integer rather than an enum field, so any int32 can be stored and built, not
     * just the values of FriendWithoutContactMsgType.
     */
    public static final Integer DEFAULT_TYPE = 0;
    /**
     * Default for data is the empty byte string, but an unset data field still stays null in the
     * built object.
     */
    public static final ByteString DEFAULT_DATA = ByteString.EMPTY;

    private static final long serialVersionUID = 0L;

    @ProtoField(tag = 2, type = Message.Datatype.UINT64)
    public final Long fromuid;

    @ProtoField(tag = 3, type = Message.Datatype.STRING)
    public final String fromnickname;

    @ProtoField(tag = 4, type = Message.Datatype.STRING)
    public final String fromavatar;

    @ProtoField(tag = 5, type = Message.Datatype.UINT64)
    public final Long touid;

    @ProtoField(tag = 6, type = Message.Datatype.UINT64)
    public final Long msgsrvtime;

    @ProtoField(tag = 7, type = Message.Datatype.UINT64)
    public final Long msgid;

    /**
     * The only required field; build() fails while it is null.
     */
    @ProtoField(tag = 8, type = Message.Datatype.INT32, label = Message.Label.REQUIRED)
    public final Integer type;

    /**
     * Raw bytes whose layout this message does not describe; they are carried as an immutable
     * ByteString.
     */
    @ProtoField(tag = 9, type = Message.Datatype.BYTES)
    public final ByteString data;

    /**
     * Assigns all eight fields as given and skips the required check, so type can be null on this
     * path.
     */
    public FriendWithoutContactNtf(Long fromuid, String fromnickname, String fromavatar, Long touid, Long msgsrvtime, Long msgid, Integer type, ByteString data) {
        this.fromuid = fromuid;
        this.fromnickname = fromnickname;
        this.fromavatar = fromavatar;
        this.touid = touid;
        this.msgsrvtime = msgsrvtime;
        this.msgid = msgid;
        this.type = type;
        this.data = data;
    }

    private FriendWithoutContactNtf(Builder builder) {
        this(builder.fromuid, builder.fromnickname, builder.fromavatar, builder.touid, builder.msgsrvtime, builder.msgid, builder.type, builder.data);
        setBuilder(builder);
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) return true;
        if (!(other instanceof FriendWithoutContactNtf)) return false;
        FriendWithoutContactNtf o = (FriendWithoutContactNtf) other;
        return equals(fromuid, o.fromuid)
                && equals(fromnickname, o.fromnickname)
                && equals(fromavatar, o.fromavatar)
                && equals(touid, o.touid)
                && equals(msgsrvtime, o.msgsrvtime)
                && equals(msgid, o.msgid)
                && equals(type, o.type)
                && equals(data, o.data);
    }

    @Override
    public int hashCode() {
        // 0 doubles as "not computed", so a hash that really comes out as 0 is recomputed on every
        // call. The result stays the same because every field is final.
        int result = hashCode;
        if (result == 0) {
            result = fromuid != null ? fromuid.hashCode() : 0;
            result = result * 37 + (fromnickname != null ? fromnickname.hashCode() : 0);
            result = result * 37 + (fromavatar != null ? fromavatar.hashCode() : 0);
            result = result * 37 + (touid != null ? touid.hashCode() : 0);
            result = result * 37 + (msgsrvtime != null ? msgsrvtime.hashCode() : 0);
            result = result * 37 + (msgid != null ? msgid.hashCode() : 0);
            result = result * 37 + (type != null ? type.hashCode() : 0);
            // ByteString hashes by content, so two equal payloads give equal hashes even when they
            // are separate objects.
            result = result * 37 + (data != null ? data.hashCode() : 0);
            hashCode = result;
        }
        return result;
    }

    public static final class Builder extends Message.Builder<FriendWithoutContactNtf> {

        public Long fromuid;
        public String fromnickname;
        public String fromavatar;
        public Long touid;
        public Long msgsrvtime;
        public Long msgid;
        public Integer type;
        public ByteString data;

        public Builder() {
        }

        /**
         * Copies each field reference from message; a null message yields an empty builder.
         */
        public Builder(FriendWithoutContactNtf message) {
            super(message);
            if (message == null) return;
            this.fromuid = message.fromuid;
            this.fromnickname = message.fromnickname;
            this.fromavatar = message.fromavatar;
            this.touid = message.touid;
            this.msgsrvtime = message.msgsrvtime;
            this.msgid = message.msgid;
            this.type = message.type;
            this.data = message.data;
        }

        public Builder fromuid(Long fromuid) {
            this.fromuid = fromuid;
            return this;
        }

        public Builder fromnickname(String fromnickname) {
            this.fromnickname = fromnickname;
            return this;
        }

        public Builder fromavatar(String fromavatar) {
            this.fromavatar = fromavatar;
            return this;
        }

        public Builder touid(Long touid) {
            this.touid = touid;
            return this;
        }

        public Builder msgsrvtime(Long msgsrvtime) {
            this.msgsrvtime = msgsrvtime;
            return this;
        }

        public Builder msgid(Long msgid) {
            this.msgid = msgid;
            return this;
        }

        /**
         * Accepts any Integer, including null, which build() then rejects.
         */
        public Builder type(Integer type) {
            this.type = type;
            return this;
        }

        public Builder data(ByteString data) {
            this.data = data;
            return this;
        }

        @Override
        public FriendWithoutContactNtf build() {
            // Throws when type is null; all other fields may be left unset.
            checkRequiredFields();
            return new FriendWithoutContactNtf(this);
        }
    }
}
