/*
 * Wire message that reports one user action in a room. It carries an optional shared request
 * header plus three required fields: uid, roomid and action. It is built either directly or
 * through the Builder, whose build() rejects a null required field. Its equality and cached hash
 * follow the same field-by-field pattern as the package's other messages.
 */
package com.selvevik.javaserver.walkietalkie.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import zus.im.tcplogin.proto.MobRequestBase;

public final class UserActionRequest extends Message {

    public static final Long DEFAULT_UID = 0L;
    public static final Integer DEFAULT_ROOMID = 0;
    public static final Integer DEFAULT_ACTION = 0;
    private static final long serialVersionUID = 0L;
    @ProtoField(tag = 1)
    public final MobRequestBase baseinfo;
    /**
     * UINT64 held in a signed Long, so values above Long.MAX_VALUE appear negative.
     */
    @ProtoField(label = Message.Label.REQUIRED, tag = 2, type = Message.Datatype.UINT64)
    public final Long uid;
    @ProtoField(label = Message.Label.REQUIRED, tag = 3, type = Message.Datatype.INT32)
    public final Integer roomid;
    /**
     * Carried as a plain int32. Nothing in this class limits which action codes are accepted.
     */
    @ProtoField(label = Message.Label.REQUIRED, tag = 4, type = Message.Datatype.INT32)
    public final Integer action;
    /**
     * Performs no required-field check, so a null uid, roomid or action gets through here.
     */
    public UserActionRequest(MobRequestBase baseinfo, Long uid, Integer roomid, Integer action) {
        this.baseinfo = baseinfo;
        this.uid = uid;
        this.roomid = roomid;
        this.action = action;
    }

    private UserActionRequest(Builder builder) {
        this(builder.baseinfo, builder.uid, builder.roomid, builder.action);
        setBuilder(builder);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof UserActionRequest)) {
            return false;
        }
        UserActionRequest o = (UserActionRequest) obj;
        // Compares the four declared fields only and ignores any unknown fields.
        if (equals(this.baseinfo, o.baseinfo) && equals(this.uid, o.uid) && equals(this.roomid, o.roomid) && equals(this.action, o.action)) {
            return true;
        }
        return false;
    }

    @Override
    public int hashCode() {
        int result = this.hashCode;
        if (result != 0) {
            return result;
        }
        int hashCode;
        if (this.baseinfo != null) {
            hashCode = this.baseinfo.hashCode();
        } else {
            hashCode = 0;
        }
        // Example: with baseinfo null, uid = 1, roomid = 2 and action = 3, the fold runs 0*37 = 0,
        // then (1+0)*37 = 37, then (2+37)*37 = 1443, then 3 + 1443 = 1446, which is cached.
        int i = hashCode * 37;
        hashCode = this.uid != null ? this.uid.hashCode() : 0;
        i = (hashCode + i) * 37;
        hashCode = this.roomid != null ? this.roomid.hashCode() : 0;
        i = (hashCode + i) * 37;
        hashCode = this.action != null ? this.action.hashCode() : 0;
        hashCode += i;
        this.hashCode = hashCode;
        return hashCode;
    }

    public static final class Builder extends Message.Builder<UserActionRequest> {
        public MobRequestBase baseinfo;
        public Long uid;
        public Integer roomid;
        public Integer action;

        public Builder() {
        }

        /**
         * A null message yields an empty builder. Otherwise all four fields are copied for
         * editing.
         */
        public Builder(UserActionRequest message) {
            super(message);
            if (message != null) {
                this.baseinfo = message.baseinfo;
                this.uid = message.uid;
                this.roomid = message.roomid;
                this.action = message.action;
            }
        }

        public Builder baseinfo(MobRequestBase baseinfo) {
            this.baseinfo = baseinfo;
            return this;
        }

        public Builder uid(Long uid) {
            this.uid = uid;
            return this;
        }

        public Builder roomid(Integer roomid) {
            this.roomid = roomid;
            return this;
        }

        public Builder action(Integer action) {
            this.action = action;
            return this;
        }

        @Override
        public UserActionRequest build() {
            // Throws if uid, roomid or action is null. baseinfo is optional and may be left unset.
            checkRequiredFields();
            return new UserActionRequest(this);
        }
    }
}
