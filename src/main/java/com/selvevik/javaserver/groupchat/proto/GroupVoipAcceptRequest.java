/*
 * Holds a request to accept a group voip session as an immutable Wire protobuf message: an
 * optional nested MobRequestBase, required uid, gid and roomid, and an optional msgid. Callers
 * fill the public Builder and call build(), which checks the required fields and then passes the
 * builder to the private constructor. A caller can also use the public constructor, which runs no
 * check. equals and hashCode cover all five fields, and the hash is cached in the inherited
 * hashCode field.
 */
package com.selvevik.javaserver.groupchat.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import zus.im.tcplogin.proto.MobRequestBase;

public final class GroupVoipAcceptRequest extends Message {

    private static final long serialVersionUID = 0L;

    public static final Long DEFAULT_UID = 0L;
    public static final Long DEFAULT_GID = 0L;
    public static final String DEFAULT_ROOMID = "";
    public static final Long DEFAULT_MSGID = 0L;

    /**
     * Tag 1 gives no Datatype because the field is a message; its type is taken from the declared
     * MobRequestBase class. It has no REQUIRED label, so it may be null.
     */
    @ProtoField(tag = 1)
    public final MobRequestBase baseinfo;

    @ProtoField(tag = 2, type = Datatype.UINT64, label = Label.REQUIRED)
    public final Long uid;

    @ProtoField(tag = 3, type = Datatype.UINT64, label = Label.REQUIRED)
    public final Long gid;

    @ProtoField(tag = 4, type = Datatype.STRING, label = Label.REQUIRED)
    public final String roomid;

    @ProtoField(tag = 5, type = Datatype.UINT64)
    public final Long msgid;

    /**
     * The arguments are positional, and uid, gid and msgid are all Long, so passing them in the
     * wrong order still compiles.
     */
    public GroupVoipAcceptRequest(MobRequestBase baseinfo, Long uid, Long gid, String roomid, Long msgid) {

        this.baseinfo = baseinfo;
        this.uid = uid;
        this.gid = gid;
        this.roomid = roomid;
        this.msgid = msgid;
    }

    private GroupVoipAcceptRequest(Builder builder) {
        this(builder.baseinfo, builder.uid, builder.gid, builder.roomid, builder.msgid);
        // Called only after the delegated constructor has assigned the fields.
        setBuilder(builder);
    }

    @Override
    public boolean equals(Object other) {
        if (other == this)
            return true;

        if (!(other instanceof GroupVoipAcceptRequest))
            return false;

        GroupVoipAcceptRequest proto = (GroupVoipAcceptRequest) other;

        // The equality of baseinfo depends on MobRequestBase's own equals, so two requests are
        // equal only if their nested bases are.
        return equals(baseinfo, proto.baseinfo)
                && equals(uid, proto.uid)
                && equals(gid, proto.gid)
                && equals(roomid, proto.roomid)
                && equals(msgid, proto.msgid);

    }

    @Override
    public int hashCode() {
        int result = hashCode;

        // Zero is the "not cached" marker, so a hash that works out to 0 is recomputed each time.
        if (result == 0) {
            // baseinfo contributes its own message hash, or 0 when absent. Each later field
            // multiplies the running total by 37 and then adds its own hash.
            result = baseinfo != null ? baseinfo.hashCode() : 0;
            result = result * 37 + (uid != null ? uid.hashCode() : 0);
            result = result * 37 + (gid != null ? gid.hashCode() : 0);
            result = result * 37 + (roomid != null ? roomid.hashCode() : 0);
            result = result * 37 + (msgid != null ? msgid.hashCode() : 0);

            hashCode = result;
        }
        return result;
    }

    public static final class Builder extends Message.Builder<GroupVoipAcceptRequest> {

        public MobRequestBase baseinfo;
        public Long uid;
        public Long gid;
        public String roomid;
        public Long msgid;

        public Builder() {

        }

        public Builder(GroupVoipAcceptRequest message) {
            super(message);

            // A null source leaves every builder field null.
            if (message == null) {
                return;
            }

            this.baseinfo = message.baseinfo;
            this.uid = message.uid;
            this.gid = message.gid;
            this.roomid = message.roomid;
            this.msgid = message.msgid;
        }

        public Builder baseinfo(MobRequestBase baseinfo) {
            this.baseinfo = baseinfo;
            return this;
        }

        public Builder uid(Long uid) {
            this.uid = uid;
            return this;
        }

        public Builder gid(Long gid) {
            this.gid = gid;
            return this;
        }

        public Builder roomid(String roomid) {
            this.roomid = roomid;
            return this;
        }

        public Builder msgid(Long msgid) {
            this.msgid = msgid;
            return this;
        }

        @Override
        public GroupVoipAcceptRequest build() {
            // Wire's check fails when any of uid, gid or roomid is null. msgid and baseinfo may
            // stay unset.
            checkRequiredFields();
            return new GroupVoipAcceptRequest(this);
        }
    }

}
