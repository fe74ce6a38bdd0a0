package com.selvevik.javaserver.groupchat.proto;

import java.util.Collections;
import java.util.List;

final public class GroupVoipInviteNewRequest extends com.squareup.wire.Message
{
    private static final long serialVersionUID = 0L;
    public static final Long DEFAULT_UID = Long.valueOf(0);
    public static final List<Long> DEFAULT_TOUID = Collections.emptyList();
    public static final Long DEFAULT_MSGID = Long.valueOf(0);
    /**
     * Nothing here applies this default. checkMinLimit stays null when unset, so a reader must
     * treat null as false explicitly.
     */
    public static final Boolean DEFAULT_CHECKMINLIMIT = false;

    @com.squareup.wire.ProtoField(tag = 1)
    final public zus.im.tcplogin.proto.MobRequestBase baseinfo;

    @com.squareup.wire.ProtoField(label = com.squareup.wire.Message.Label.REQUIRED, type = com.squareup.wire.Message.Datatype.UINT64, tag = 2)
    final public Long /* Long */ uid;

    @com.squareup.wire.ProtoField(label = com.squareup.wire.Message.Label.REPEATED, type = com.squareup.wire.Message.Datatype.UINT64, tag = 3)
    final public List<Long> /* List<Long> */ touid;

    @com.squareup.wire.ProtoField(type = com.squareup.wire.Message.Datatype.UINT64, tag = 4)
    final public Long /* Long */ msgid;

    /**
     * Being a Boolean rather than a boolean, this field has three states: null (unset), false or
     * true.
     */
    @com.squareup.wire.ProtoField(type = com.squareup.wire.Message.Datatype.BOOL, tag = 5)
    final public Boolean checkMinLimit;

    public GroupVoipInviteNewRequest(zus.im.tcplogin.proto.MobRequestBase baseinfo, Long uid, List<Long> touid, Long msgid, Boolean checkMinLimit)
    {
        this.baseinfo = baseinfo;
        this.uid = uid;
        this.touid = immutableCopyOf(touid);
        this.msgid = msgid;
        this.checkMinLimit = checkMinLimit;
    }

    private GroupVoipInviteNewRequest(Builder builder)
    {
        this(builder.baseinfo, builder.uid, builder.touid, builder.msgid, builder.checkMinLimit);
        setBuilder(builder);
    }

    @Override public boolean equals(Object o)
    {
        if (o == this) return true;
        if (!(o instanceof GroupVoipInviteNewRequest)) return false;
        GroupVoipInviteNewRequest o2 = (GroupVoipInviteNewRequest) o;
        return equals(baseinfo, o2.baseinfo)
                && equals(uid, o2.uid)
                && equals(touid, o2.touid)
                && equals(msgid, o2.msgid)
                && equals(checkMinLimit, o2.checkMinLimit);
    }

    @Override public int hashCode()
    {
        // Example: uid null, touid empty, msgid null and checkMinLimit true gives 0, 0, 1, 37,
        // then 37*37+1231 = 2600. Boolean.TRUE hashes to 1231 and an empty List hashes to 1.
        int result = hashCode;
        if (result == 0)
        {
            result = baseinfo != null ? baseinfo.hashCode() : 0;
            result = result * 37 + (uid != null ? uid.hashCode() : 0);
            result = result * 37 + (touid != null ? touid.hashCode() : 1);
            result = result * 37 + (msgid != null ? msgid.hashCode() : 0);
            result = result * 37 + (checkMinLimit != null ? checkMinLimit.hashCode() : 0);
            hashCode = result;
        }
        return result;
    }

    final public static class Builder extends com.squareup.wire.Message.Builder<GroupVoipInviteNewRequest>
    {
        public zus.im.tcplogin.proto.MobRequestBase baseinfo;
        public Long /* Long */ uid;
        public List<Long> /* List<Long> */ touid;
        public Long /* Long */ msgid;
        public Boolean checkMinLimit;

        public Builder() {}

        public Builder(GroupVoipInviteNewRequest message)
        {
            super(message);
            if (message == null) return;
            this.baseinfo = message.baseinfo;
            this.uid = message.uid;
            this.touid = copyOf(message.touid);
            this.msgid = message.msgid;
            this.checkMinLimit = message.checkMinLimit;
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

        public Builder checkMinLimit(Boolean checkMinLimit)
        {
            this.checkMinLimit = checkMinLimit;
            return this;
        }

        @Override public GroupVoipInviteNewRequest build()
        {
            // Only uid is required, so a Builder with just uid set passes this check even with an
            // empty touid.
            checkRequiredFields();
            return new GroupVoipInviteNewRequest(this);
        }
    }
}
