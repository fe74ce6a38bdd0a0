/*
 * Defines an immutable Wire protobuf message that reports a walkie-talkie room's status from one
 * user id to another. It carries a repeated list of user ids, a server time, an optional nested
 * WalkieTalkieRoom and two optional push fields. Callers fill the nested Builder's public fields
 * or chained setters, then call build(), which checks the REQUIRED fields before the private
 * constructor moves every value into final fields. The uid list is wrapped through immutableCopyOf
 * so the message cannot be changed through it, and hashCode caches its result in the base class's
 * hashCode field.
 */
package com.selvevik.javaserver.walkietalkie.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.Collections;
import java.util.List;

public final class WalkieTalkieRoomStatusNtf extends Message {

    private static final long serialVersionUID = 0L;

    /**
     * Default values for readers of unset fields; the constructor doesn't apply them, so a field
     * passed as null stays null.
     */
    public static final Long DEFAULT_FROMUID = 0L;
    public static final Long DEFAULT_TOUID = 0L;
    public static final Integer DEFAULT_ROOMID = 0;
    public static final Integer DEFAULT_STATUS = 0;
    public static final List<Long> DEFAULT_UID = Collections.emptyList();
    public static final Long DEFAULT_SRVTIME = 0L;
    public static final Long DEFAULT_PUSHID = 0L;
    public static final Long DEFAULT_PUSHSERVER = 0L;

    /**
     * Tags 1 to 9 fix each field's position on the wire; fromuid, touid, roomid, status and
     * srvtime are REQUIRED, so build() fails while any of them is null.
     */
    @ProtoField(tag = 1, type = Datatype.UINT64, label = Label.REQUIRED)
    public final Long fromuid;

    @ProtoField(tag = 2, type = Datatype.UINT64, label = Label.REQUIRED)
    public final Long touid;

    @ProtoField(tag = 3, type = Datatype.INT32, label = Label.REQUIRED)
    public final Integer roomid;

    @ProtoField(tag = 4, type = Datatype.INT32, label = Label.REQUIRED)
    public final Integer status;

    /**
     * REPEATED uint64 list held as Long, so an id above Long.MAX_VALUE reads back as a negative
     * number in Java.
     */
    @ProtoField(tag = 5, type = Datatype.UINT64, label = Label.REPEATED)
    public final List<Long> uid;

    @ProtoField(tag = 6, type = Datatype.UINT64, label = Label.REQUIRED)
    public final Long srvtime;

    /**
     * With no type given, Wire treats this as a nested message field; it has no label, so it is
     * optional and may be null.
     */
    @ProtoField(tag = 7)
    public final WalkieTalkieRoom room;

    @ProtoField(tag = 8, type = Datatype.UINT64)
    public final Long pushid;

    @ProtoField(tag = 9, type = Datatype.UINT64)
    public final Long pushserver;

    public WalkieTalkieRoomStatusNtf(Long fromuid, Long touid, Integer roomid, Integer status, List<Long> uid, Long srvtime, WalkieTalkieRoom room, Long pushid, Long pushserver) {
        this.fromuid = fromuid;
        this.touid = touid;
        this.roomid = roomid;
        this.status = status;
        // Wrapping through immutableCopyOf keeps later edits to the caller's list from reaching
        // this message.
        this.uid = immutableCopyOf(uid);
        this.srvtime = srvtime;
        this.room = room;
        this.pushid = pushid;
        this.pushserver = pushserver;
    }

    private WalkieTalkieRoomStatusNtf(Builder builder) {
        this(builder.fromuid, builder.touid, builder.roomid, builder.status, builder.uid, builder.srvtime, builder.room, builder.pushid, builder.pushserver);
        // Passes the builder to the Message base so any unknown fields it carries stay with the
        // message.
        setBuilder(builder);
    }

    @Override
    public boolean equals(Object other) {
        // Compares field by field with the base class's null-safe static equals helper, and all
        // nine fields must match.
        if (other == this) return true;
        if (!(other instanceof WalkieTalkieRoomStatusNtf)) return false;
        WalkieTalkieRoomStatusNtf o = (WalkieTalkieRoomStatusNtf) other;
        return equals(fromuid, o.fromuid)
                && equals(touid, o.touid)
                && equals(roomid, o.roomid)
                && equals(status, o.status)
                && equals(uid, o.uid)
                && equals(srvtime, o.srvtime)
                && equals(room, o.room)
                && equals(pushid, o.pushid)
                && equals(pushserver, o.pushserver);
    }

    @Override
    public int hashCode() {
        // A stored 0 means the hash is not yet computed, so a mix that itself comes out as 0 is
        // recomputed on every call.
        int result = hashCode;
        if (result == 0) {
            // Each field folds in as result*37 + its hash, with null counting 0; fromuid 2 and
            // touid 3 give 2*37 + 3 = 77 before roomid is added.
            result = fromuid != null ? fromuid.hashCode() : 0;
            result = result * 37 + (touid != null ? touid.hashCode() : 0);
            result = result * 37 + (roomid != null ? roomid.hashCode() : 0);
            result = result * 37 + (status != null ? status.hashCode() : 0);
            // A null uid list adds 1 here rather than the 0 used for the other null fields.
            result = result * 37 + (uid != null ? uid.hashCode() : 1);
            result = result * 37 + (srvtime != null ? srvtime.hashCode() : 0);
            result = result * 37 + (room != null ? room.hashCode() : 0);
            result = result * 37 + (pushid != null ? pushid.hashCode() : 0);
            result = result * 37 + (pushserver != null ? pushserver.hashCode() : 0);
            hashCode = result;
        }
        return result;
    }

    /**
     * Mutable staging object for the message; fields are public and may be set directly or through
     * the setters, each of which returns this for chaining.
     */
    public static final class Builder extends Message.Builder<WalkieTalkieRoomStatusNtf> {

        public Long fromuid;
        public Long touid;
        public Integer roomid;
        public Integer status;
        public List<Long> uid;
        public Long srvtime;
        public WalkieTalkieRoom room;
        public Long pushid;
        public Long pushserver;

        public Builder() {
        }

        /**
         * Starts from an existing message; a null message leaves every field null.
         */
        public Builder(WalkieTalkieRoomStatusNtf message) {
            super(message);
            if (message == null) return;
            this.fromuid = message.fromuid;
            this.touid = message.touid;
            this.roomid = message.roomid;
            this.status = message.status;
            // copyOf gives the builder its own list, so it no longer holds the message's immutable
            // one.
            this.uid = copyOf(message.uid);
            this.srvtime = message.srvtime;
            this.room = message.room;
            this.pushid = message.pushid;
            this.pushserver = message.pushserver;
        }

        public Builder fromuid(Long fromuid) {
            this.fromuid = fromuid;
            return this;
        }

        public Builder touid(Long touid) {
            this.touid = touid;
            return this;
        }

        public Builder roomid(Integer roomid) {
            this.roomid = roomid;
            return this;
        }

        public Builder status(Integer status) {
            this.status = status;
            return this;
        }

        public Builder uid(List<Long> uid) {
            // checkForNulls rejects a list that holds null elements before it is stored.
            this.uid = checkForNulls(uid);
            return this;
        }

        public Builder srvtime(Long srvtime) {
            this.srvtime = srvtime;
            return this;
        }

        public Builder room(WalkieTalkieRoom room) {
            this.room = room;
            return this;
        }

        public Builder pushid(Long pushid) {
            this.pushid = pushid;
            return this;
        }

        public Builder pushserver(Long pushserver) {
            this.pushserver = pushserver;
            return this;
        }

        @Override
        public WalkieTalkieRoomStatusNtf build() {
            // Throws IllegalStateException if any REQUIRED field is still null, so no message is
            // built without them.
            checkRequiredFields();
            return new WalkieTalkieRoomStatusNtf(this);
        }
    }
}
