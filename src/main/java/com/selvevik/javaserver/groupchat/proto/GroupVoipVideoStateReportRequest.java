/*
 * Wire protobuf request carrying two required UINT64 ids, uid and gid, a required roomid, an
 * optional boolean open flag, an optional msgid and an optional MobRequestBase message at tag 1.
 * Build it through Builder, whose build() rejects a missing uid, gid or roomid, or through the
 * public constructor, which checks nothing. Builder(request) turns an existing request back into
 * an editable builder. Field-by-field equals and a cached 37-multiplier hash let instances serve
 * as map keys.
 */
package com.selvevik.javaserver.groupchat.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import zus.im.tcplogin.proto.MobRequestBase;

public final class GroupVoipVideoStateReportRequest extends Message
{

    /**
     * The constructors never apply these defaults; absent optional fields such as open, msgid and
     * baseinfo stay null.
     */
    public static final Long DEFAULT_UID = Long.valueOf(0L);
    public static final Long DEFAULT_GID = Long.valueOf(0L);
    public static final String DEFAULT_ROOMID = "";
    public static final Boolean DEFAULT_OPEN = Boolean.valueOf(false);
    public static final Long DEFAULT_MSGID = Long.valueOf(0L);
    private static final long serialVersionUID = 0L;
    /**
     * No type is given, so Wire treats baseinfo as a nested message; it is optional, and build()
     * does not check it.
     */
    @ProtoField(tag = 1)
    public final MobRequestBase baseinfo;
    /**
     * UINT64 values are held in a signed Long, so values above Long.MAX_VALUE read back as
     * negative numbers.
     */
    @ProtoField(tag = 2, type = com.squareup.wire.Message.Datatype.UINT64, label = com.squareup.wire.Message.Label.REQUIRED)
    public final Long uid;
    @ProtoField(tag = 3, type = com.squareup.wire.Message.Datatype.UINT64, label = com.squareup.wire.Message.Label.REQUIRED)
    public final Long gid;
    @ProtoField(tag = 4, type = com.squareup.wire.Message.Datatype.STRING, label = com.squareup.wire.Message.Label.REQUIRED)
    public final String roomid;
    @ProtoField(tag = 5, type = com.squareup.wire.Message.Datatype.BOOL)
    public final Boolean open;
    @ProtoField(tag = 6, type = com.squareup.wire.Message.Datatype.UINT64)
    public final Long msgid;

    public GroupVoipVideoStateReportRequest(MobRequestBase baseinfo, Long uid, Long gid, String roomid, Boolean open, Long msgid)
    {
        this.baseinfo = baseinfo;
        this.uid = uid;
        this.gid = gid;
        this.roomid = roomid;
        this.open = open;
        this.msgid = msgid;
    }

    /**
     * Copies the builder's fields, then its unknown fields through setBuilder.
     */
    private GroupVoipVideoStateReportRequest(Builder builder)
    {
        this(builder.baseinfo, builder.uid, builder.gid, builder.roomid, builder.open, builder.msgid);
        setBuilder(builder);
    }

    public boolean equals(Object obj)
    {
        if(obj == this)
            return true;
        if(!(obj instanceof GroupVoipVideoStateReportRequest))
        {
            return false;
        } else
        {
            GroupVoipVideoStateReportRequest request = (GroupVoipVideoStateReportRequest)obj;
            // Null-safe comparison of all six fields; baseinfo is compared through its own equals.
            return equals(baseinfo, request.baseinfo) && equals(uid, request.uid) && equals(gid, request.gid) && equals(roomid, request.roomid) && equals(open, request.open) && equals(msgid, request.msgid);
        }
    }

    public int hashCode()
    {
        int result = hashCode;
        if(result == 0)
        {
            // Example: with only open=false and msgid=5 set, the hash is 37*1237+5=45774, since
            // Boolean.FALSE hashes to 1237 and Long 5 to 5. A result of 0 is never kept and is
            // recomputed each call.
            int computed = 37 * (37 * (37 * (37 * (37 * ((baseinfo != null ? baseinfo.hashCode() : 0) + 0) + (uid != null ? uid.hashCode() : 0)) + (gid != null ? gid.hashCode() : 0)) + (roomid != null ? roomid.hashCode() : 0)) + (open != null ? open.hashCode() : 0)) + (msgid != null ? msgid.hashCode() : 0);
            hashCode = computed;
            result = computed;
        }
        return result;
    }

    public static final class Builder extends com.squareup.wire.Message.Builder<GroupVoipVideoStateReportRequest>
    {

        public MobRequestBase baseinfo;
        public Long gid;
        public Long msgid;
        public Boolean open;
        public String roomid;
        public Long uid;

        public GroupVoipVideoStateReportRequest build()
        {
            // Throws when uid, gid or roomid is null.
            checkRequiredFields();
            return new GroupVoipVideoStateReportRequest(this);
        }

        public Builder baseinfo(MobRequestBase baseinfo)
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

        public Builder open(Boolean open)
        {
            this.open = open;
            return this;
        }

        public Builder msgid(Long msgid)
        {
            this.msgid = msgid;
            return this;
        }

        public Builder()
        {
        }

        /**
         * A null request yields an empty builder; otherwise every field is copied, with baseinfo
         * copied as the same object reference.
         */
        public Builder(GroupVoipVideoStateReportRequest request)
        {
            super(request);
            if(request == null)
            {
                return;
            } else
            {
                baseinfo = request.baseinfo;
                uid = request.uid;
                gid = request.gid;
                roomid = request.roomid;
                open = request.open;
                msgid = request.msgid;
                return;
            }
        }
    }

}
