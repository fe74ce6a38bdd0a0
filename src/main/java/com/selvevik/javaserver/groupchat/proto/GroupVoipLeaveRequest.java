/*
 * Immutable Wire message a client sends to leave a group voice room, naming the user (uid), the
 * group (gid) and the room id, with an optional MobRequestBase header. Builder collects the values
 * and build() checks that uid, gid and roomid are set; equals and hashCode cover all four fields,
 * with the hash cached after first use.
 */
package com.selvevik.javaserver.groupchat.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import zus.im.tcplogin.proto.MobRequestBase;

/**
 *  离开语音会话群成员
 */
public final class GroupVoipLeaveRequest extends Message {

    public static final Long DEFAULT_UID = 0L;
    public static final Long DEFAULT_GID = 0L;
    public static final String DEFAULT_ROOMID = "";

    private static final long serialVersionUID = 0L;

    /**
     * No datatype is given, so Wire treats it as the nested MobRequestBase message; it is the only
     * optional field here.
     */
    @ProtoField(tag = 1)
    public final MobRequestBase baseinfo;

    /**
     * Declared UINT64 but held in a signed Long, so ids above Long.MAX_VALUE read as negative in
     * Java.
     */
    @ProtoField(label = Message.Label.REQUIRED, tag = 2, type = Message.Datatype.UINT64)
    public final Long uid;

    @ProtoField(label = Message.Label.REQUIRED, tag = 3, type = Message.Datatype.UINT64)
    public final Long gid;

    @ProtoField(label = Message.Label.REQUIRED, tag = 4, type = Message.Datatype.STRING)
    public final String roomid;

	/**
	 * Performs no required-field check; null uid, gid or roomid pass through unchanged.
	 */
	public GroupVoipLeaveRequest(MobRequestBase baseinfo,Long uid,Long gid,String roomid){
		this.baseinfo = baseinfo;
		this.uid = uid;
		this.gid = gid;
		this.roomid = roomid;
	}
    private GroupVoipLeaveRequest(Builder builder) {
        this(builder.baseinfo, builder.uid, builder.gid, builder.roomid);
        setBuilder(builder);
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) return true;
        if (!(other instanceof GroupVoipLeaveRequest)) return false;
        GroupVoipLeaveRequest o = (GroupVoipLeaveRequest) other;
        return equals(baseinfo, o.baseinfo)
                && equals(uid, o.uid)
                && equals(gid, o.gid)
                && equals(roomid, o.roomid);
    }

    @Override
    public int hashCode() {
        int result = hashCode;
        if (result == 0) {
            // Same 37-multiplier fold as the other messages, seeded by baseinfo's own hashCode;
            // e.g. baseinfo null, uid=2, gid=3, roomid null gives 0, 2, 77, then 2849.
            result = baseinfo != null ? baseinfo.hashCode() : 0;
            result = result * 37 + (uid != null ? uid.hashCode() : 0);
            result = result * 37 + (gid != null ? gid.hashCode() : 0);
            result = result * 37 + (roomid != null ? roomid.hashCode() : 0);
            hashCode = result;
        }
        return result;
    }

    public static final class Builder extends Message.Builder<GroupVoipLeaveRequest> {

        public MobRequestBase baseinfo;
        public Long uid;
        public Long gid;
        public String roomid;

        public Builder() {
        }

        /**
         * A null message yields an empty builder; otherwise all four fields are copied by
         * reference, including the nested baseinfo.
         */
        public Builder(GroupVoipLeaveRequest message) {
            super(message);
            if (message == null) return;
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
        public GroupVoipLeaveRequest build() {
            // Fails if uid, gid or roomid is null; baseinfo may stay unset.
            checkRequiredFields();
            return new GroupVoipLeaveRequest(this);
        }
    }
}
