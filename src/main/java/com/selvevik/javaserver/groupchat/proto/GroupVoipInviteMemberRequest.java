/*
 * Defines an immutable Wire protobuf message with six fields: an optional nested MobRequestBase
 * header, required uid, gid and roomid, a repeated list of target uids and an optional msgid.
 * Instances come either from the public constructor or from the nested Builder, whose setters
 * collect values and whose build() checks required fields before calling the private constructor.
 * That private constructor forwards every Builder field to the public one and then hands the
 * Builder to the base class. equals and hashCode both cover all six fields.
 */
package com.selvevik.javaserver.groupchat.proto;

import java.util.Collections;
import java.util.List;

final public class GroupVoipInviteMemberRequest extends com.squareup.wire.Message
{
    private static final long serialVersionUID = 0L;
    public static final String DEFAULT_ROOMID = "";
    public static final Long DEFAULT_UID = Long.valueOf(0);
    public static final Long DEFAULT_GID = Long.valueOf(0);
    public static final List<Long> DEFAULT_TOUID = Collections.emptyList();
    public static final Long DEFAULT_MSGID = Long.valueOf(0);

    /**
     * Without a Datatype this tag holds a nested message, and its type comes from the declared
     * field type.
     */
    @com.squareup.wire.ProtoField(tag = 1)
    final public zus.im.tcplogin.proto.MobRequestBase baseinfo;

    @com.squareup.wire.ProtoField(label = com.squareup.wire.Message.Label.REQUIRED, type = com.squareup.wire.Message.Datatype.UINT64, tag = 2)
    final public Long /* Long */ uid;

    @com.squareup.wire.ProtoField(label = com.squareup.wire.Message.Label.REQUIRED, type = com.squareup.wire.Message.Datatype.UINT64, tag = 3)
    final public Long /* Long */ gid;

    @com.squareup.wire.ProtoField(label = com.squareup.wire.Message.Label.REQUIRED, type = com.squareup.wire.Message.Datatype.STRING, tag = 4)
    final public String roomid;

    /**
     * UINT64 values come through as Java Long, so any id above 2^63−1 reads back as a negative
     * number.
     */
    @com.squareup.wire.ProtoField(label = com.squareup.wire.Message.Label.REPEATED, type = com.squareup.wire.Message.Datatype.UINT64, tag = 5)
    final public List<Long> /* List<Long> */ touid;

    @com.squareup.wire.ProtoField(type = com.squareup.wire.Message.Datatype.UINT64, tag = 6)
    final public Long /* Long */ msgid;

    public GroupVoipInviteMemberRequest(zus.im.tcplogin.proto.MobRequestBase baseinfo, Long uid, Long gid, String roomid, List<Long> touid, Long msgid)
    {
        this.baseinfo = baseinfo;
        this.uid = uid;
        this.gid = gid;
        this.roomid = roomid;
        // Only the list goes through immutableCopyOf; the header, ids and roomid are stored as the
        // same references that were passed in. This public path does not call checkRequiredFields,
        // so it can produce a message with a null uid, gid or roomid.
        this.touid = immutableCopyOf(touid);
        this.msgid = msgid;
    }

    private GroupVoipInviteMemberRequest(Builder builder)
    {
        this(builder.baseinfo, builder.uid, builder.gid, builder.roomid, builder.touid, builder.msgid);
        setBuilder(builder);
    }

    @Override public boolean equals(Object o)
    {
        if (o == this) return true;
        if (!(o instanceof GroupVoipInviteMemberRequest)) return false;
        GroupVoipInviteMemberRequest o2 = (GroupVoipInviteMemberRequest) o;
        return equals(baseinfo, o2.baseinfo)
                && equals(uid, o2.uid)
                && equals(gid, o2.gid)
                && equals(roomid, o2.roomid)
                && equals(touid, o2.touid)
                && equals(msgid, o2.msgid);
    }

    @Override public int hashCode()
    {
        // The inherited hashCode field caches the result, with 0 meaning "not yet computed".
        // Example: uid=5, touid empty and the rest null gives 0, 5, 185, 6845, then
        // 6845*37+1=253266 (an empty List hashes to 1, the same value used for null), and finally
        // 9370842.
        int result = hashCode;
        if (result == 0)
        {
            result = baseinfo != null ? baseinfo.hashCode() : 0;
            result = result * 37 + (uid != null ? uid.hashCode() : 0);
            result = result * 37 + (gid != null ? gid.hashCode() : 0);
            result = result * 37 + (roomid != null ? roomid.hashCode() : 0);
            result = result * 37 + (touid != null ? touid.hashCode() : 1);
            result = result * 37 + (msgid != null ? msgid.hashCode() : 0);
            hashCode = result;
        }
        return result;
    }

    final public static class Builder extends com.squareup.wire.Message.Builder<GroupVoipInviteMemberRequest>
    {
        public zus.im.tcplogin.proto.MobRequestBase baseinfo;
        public Long /* Long */ uid;
        public Long /* Long */ gid;
        public String roomid;
        public List<Long> /* List<Long> */ touid;
        public Long /* Long */ msgid;

        public Builder() {}

        public Builder(GroupVoipInviteMemberRequest message)
        {
            super(message);
            if (message == null) return;
            this.baseinfo = message.baseinfo;
            this.uid = message.uid;
            this.gid = message.gid;
            this.roomid = message.roomid;
            // The list goes through copyOf, while the nested header and the scalars are shared
            // with the source message.
            this.touid = copyOf(message.touid);
            this.msgid = message.msgid;
        }

        public Builder baseinfo(zus.im.tcplogin.proto.MobRequestBase baseinfo)
        {
            this.baseinfo = baseinfo;
            return this;
        }

        public Builder uid(Long uid)
        {
            this.uid = uid;
            return this;
        }

        public Builder gid(Long gid)
        {
            this.gid = gid;
            return this;
        }

        public Builder roomid(String roomid)
        {
            this.roomid = roomid;
            return this;
        }

        public Builder touid(List<Long> touid)
        {
            this.touid = checkForNulls(touid);
            return this;
        }

        public Builder msgid(Long msgid)
        {
            this.msgid = msgid;
            return this;
        }

        @Override public GroupVoipInviteMemberRequest build()
        {
            // Required fields are checked before construction, so a Builder missing uid, gid or
            // roomid yields no message.
            checkRequiredFields();
            return new GroupVoipInviteMemberRequest(this);
        }
    }
}
