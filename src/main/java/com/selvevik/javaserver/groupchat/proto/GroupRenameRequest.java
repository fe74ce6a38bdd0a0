/*
 * Immutable Wire protobuf message carrying an optional MobRequestBase at tag 1 and three required
 * fields: uid and gid as uint64, and name as a string. A Builder collects the values, build()
 * rejects a null uid, gid or name, and the private constructor copies all four plus unknown
 * fields. equals and hashCode cover the four fields in tag order.
 */
package com.selvevik.javaserver.groupchat.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import zus.im.tcplogin.proto.MobRequestBase;

public final class GroupRenameRequest extends Message {

    public static final Long DEFAULT_UID = 0L;
    public static final Long DEFAULT_GID = 0L;
    public static final String DEFAULT_NAME = "";

    /**
     * The only optional field, so baseinfo may be null in a built message; because its annotation
     * gives no type, it is encoded as an embedded message.
     */
    @ProtoField(tag = 1)
    public final MobRequestBase baseinfo;
    /**
     * UINT64 maps to Long; an unsigned value above Long.MAX_VALUE reads back as negative.
     */
    @ProtoField(tag = 2, type = Message.Datatype.UINT64, label = Message.Label.REQUIRED)
    public final Long uid;
    @ProtoField(tag = 3, type = Message.Datatype.UINT64, label = Message.Label.REQUIRED)
    public final Long gid;
    @ProtoField(tag = 4, type = Message.Datatype.STRING, label = Message.Label.REQUIRED)
    public final String name;

    private static final long serialVersionUID = 0L;

    public GroupRenameRequest(MobRequestBase baseinfo, Long uid, Long gid, String name) {
        this.baseinfo = baseinfo;
        this.uid = uid;
        this.gid = gid;
        this.name = name;
    }

    private GroupRenameRequest(Builder builder) {
        this(builder.baseinfo, builder.uid, builder.gid, builder.name);
        setBuilder(builder);
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof GroupRenameRequest)) return false;
        GroupRenameRequest other = (GroupRenameRequest) o;
        return equals(baseinfo, other.baseinfo) &&
                equals(uid, other.uid) &&
                equals(gid, other.gid) &&
                equals(name, other.name);
    }

    /**
     * Worked example: baseinfo null, uid 1, gid 2 and name null give 0, then 0*37 + 1 = 1, then
     * 1*37 + 2 = 39, then 39*37 + 0 = 1443, which is cached.
     */
    @Override
    public int hashCode() {
        int result = hashCode;
        if (result == 0) {
            result = baseinfo != null ? baseinfo.hashCode() : 0;
            result = result * 37 + (uid != null ? uid.hashCode() : 0);
            result = result * 37 + (gid != null ? gid.hashCode() : 0);
            result = result * 37 + (name != null ? name.hashCode() : 0);
            hashCode = result;
        }
        return result;
    }

    public static final class Builder extends Message.Builder<GroupRenameRequest> {

        public MobRequestBase baseinfo;
        public Long uid;
        public Long gid;
        public String name;

        public Builder() {
        }

        /**
         * Copies the four references and the unknown fields from message; a null message gives an
         * empty Builder.
         */
        public Builder(GroupRenameRequest message) {
            super(message);
            if (message == null) return;
            baseinfo = message.baseinfo;
            uid = message.uid;
            gid = message.gid;
            name = message.name;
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

        public Builder name(String name) {
            this.name = name;
            return this;
        }

        /**
         * Throws unless uid, gid and name are all set; baseinfo is not checked.
         */
        @Override
        public GroupRenameRequest build() {
            checkRequiredFields();
            return new GroupRenameRequest(this);
        }
    }
}
