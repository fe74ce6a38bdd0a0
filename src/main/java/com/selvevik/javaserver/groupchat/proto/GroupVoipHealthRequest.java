/*
 * Holds a periodic group voip health report as an immutable Wire protobuf message: an optional
 * nested MobRequestBase and required uid, gid and roomid. The Builder's build() checks that the
 * three required fields are set and then passes the builder to the private constructor. The public
 * four-argument constructor skips that check. equals and hashCode both cover all four fields, and
 * the hash is cached in the inherited hashCode field.
 */
package com.selvevik.javaserver.groupchat.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import zus.im.tcplogin.proto.MobRequestBase;

public final class GroupVoipHealthRequest extends Message {

    private static final long serialVersionUID = 0L;

    public static final Long DEFAULT_UID = 0L;
    public static final Long DEFAULT_GID = 0L;
    public static final String DEFAULT_ROOMID = "";

    @ProtoField(tag = 1)
    public final MobRequestBase baseinfo;

    /**
     * uid and gid are UINT64 values carried in Long, so values above Long.MAX_VALUE show up as
     * negative numbers in Java.
     */
    @ProtoField(tag = 2, type = Datatype.UINT64, label = Label.REQUIRED)
    public final Long uid;

    @ProtoField(tag = 3, type = Datatype.UINT64, label = Label.REQUIRED)
    public final Long gid;

    @ProtoField(tag = 4, type = Datatype.STRING, label = Label.REQUIRED)
    public final String roomid;

    /**
     * The parameters are positional, and uid and gid share the Long type, so swapping them still
     * compiles.
     */
    public GroupVoipHealthRequest(MobRequestBase baseinfo, Long uid, Long gid, String roomid) {

        this.baseinfo = baseinfo;
        this.uid = uid;
        this.gid = gid;
        this.roomid = roomid;
    }

    private GroupVoipHealthRequest(Builder builder) {
        this(builder.baseinfo, builder.uid, builder.gid, builder.roomid);
        // Executes once the fields have been assigned by the delegated constructor.
        setBuilder(builder);
    }

    @Override
    public boolean equals(Object other) {
        if (other == this)
            return true;

        if (!(other instanceof GroupVoipHealthRequest))
            return false;

        GroupVoipHealthRequest proto = (GroupVoipHealthRequest) other;

        return equals(baseinfo, proto.baseinfo)
                && equals(uid, proto.uid)
                && equals(gid, proto.gid)
                && equals(roomid, proto.roomid);
    }

    @Override
    public int hashCode() {
        int result = hashCode;

        // A computed hash of 0 is not distinguishable from "uncached", so such a message
        // recomputes on every call.
        if (result == 0) {
            // Each step multiplies the running total by 37 before adding the next field's hash. A
            // null field adds 0.
            result = baseinfo != null ? baseinfo.hashCode() : 0;
            result = result * 37 + (uid != null ? uid.hashCode() : 0);
            result = result * 37 + (gid != null ? gid.hashCode() : 0);
            result = result * 37 + (roomid != null ? roomid.hashCode() : 0);

            hashCode = result;
        }
        return result;
    }

    public static final class Builder extends Message.Builder<GroupVoipHealthRequest> {

        public MobRequestBase baseinfo;
        public Long uid;
        public Long gid;
        public String roomid;

        public Builder() {

        }

        public Builder(GroupVoipHealthRequest message) {
            super(message);

            // A null source returns an empty builder with every field null.
            if (message == null) {
                return;
            }

            this.baseinfo = message.baseinfo;
            this.uid = message.uid;
            this.gid = message.gid;
            this.roomid = message.roomid;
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

        @Override
        public GroupVoipHealthRequest build() {
            // Wire's check fails when uid, gid or roomid is still null.
            checkRequiredFields();
            return new GroupVoipHealthRequest(this);
        }
    }

}
