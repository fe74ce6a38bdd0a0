/*
 * Immutable Wire message a client sends to turn down an invitation to a group voice room,
 * identified by uid, gid and roomid, with an optional MobRequestBase header. Builder gathers the
 * values and build() verifies the three required fields; equals and hashCode cover all four
 * fields, the hash being cached after first computation.
 */
package com.selvevik.javaserver.groupchat.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import zus.im.tcplogin.proto.MobRequestBase;

/**
 *   拒绝语音会话群邀请
 */
public final class GroupVoipRejectRequest extends Message {

    public static final Long DEFAULT_UID = 0L;
    public static final Long DEFAULT_GID = 0L;
    public static final String DEFAULT_ROOMID = "";

    private static final long serialVersionUID = 0L;

    /**
     * No datatype, so Wire handles it as the nested MobRequestBase message; optional, unlike the
     * three fields after it.
     */
    @ProtoField(tag = 1)
    public final MobRequestBase baseinfo;

    @ProtoField(label = Message.Label.REQUIRED, tag = 2, type = Message.Datatype.UINT64)
    public final Long uid;

    /**
     * UINT64 kept in a signed Long; group ids above Long.MAX_VALUE show as negative values in
     * Java.
     */
    @ProtoField(label = Message.Label.REQUIRED, tag = 3, type = Message.Datatype.UINT64)
    public final Long gid;

    @ProtoField(label = Message.Label.REQUIRED, tag = 4, type = Message.Datatype.STRING)
    public final String roomid;

	/**
	 * Skips required-field validation, so nulls in uid, gid or roomid are kept as given.
	 */
	public GroupVoipRejectRequest(MobRequestBase baseinfo,Long uid,Long gid,String roomid){
		this.baseinfo = baseinfo;
		this.uid = uid;
		this.gid = gid;
		this.roomid = roomid;
	}
    private GroupVoipRejectRequest(Builder builder) {
        this(builder.baseinfo, builder.uid, builder.gid, builder.roomid);
        setBuilder(builder);
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) return true;
        if (!(other instanceof GroupVoipRejectRequest)) return false;
        GroupVoipRejectRequest o = (GroupVoipRejectRequest) other;
        return equals(baseinfo, o.baseinfo)
                && equals(uid, o.uid)
                && equals(gid, o.gid)
                && equals(roomid, o.roomid);
    }

    @Override
    public int hashCode() {
        int result = hashCode;
        if (result == 0) {
            // Folds fields in tag order with result*37 + hash, null counting as 0; e.g. baseinfo
            // null, uid=1, gid=1, roomid null gives 1, 38, then 1406.
            result = baseinfo != null ? baseinfo.hashCode() : 0;
            result = result * 37 + (uid != null ? uid.hashCode() : 0);
            result = result * 37 + (gid != null ? gid.hashCode() : 0);
            result = result * 37 + (roomid != null ? roomid.hashCode() : 0);
            hashCode = result;
        }
        return result;
    }

    public static final class Builder extends Message.Builder<GroupVoipRejectRequest> {

        public MobRequestBase baseinfo;
        public Long uid;
        public Long gid;
        public String roomid;

        public Builder() {
        }

        /**
         * A null message gives an empty builder; otherwise fields are copied by reference.
         */
        public Builder(GroupVoipRejectRequest message) {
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
        public GroupVoipRejectRequest build() {
            // Throws if uid, gid or roomid is still null.
            checkRequiredFields();
            return new GroupVoipRejectRequest(this);
        }
    }
}
