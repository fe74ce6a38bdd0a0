/*
 * Carries a heartbeat for one user in one walkie-talkie room as a Wire protobuf message with an
 * optional request header and a required uid and room id. Builder.build checks uid and roomid
 * before the message is made, while the public constructor accepts any values. Equality and the
 * cached hash cover the three fields.
 */
package com.selvevik.javaserver.walkietalkie.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import zus.im.tcplogin.proto.MobRequestBase;

import static com.squareup.wire.Message.Datatype.INT32;
import static com.squareup.wire.Message.Datatype.UINT64;
import static com.squareup.wire.Message.Label.REQUIRED;

/**
 * 心跳
 */
public final class HeartBeatRequest extends Message {
    private static final long serialVersionUID = 0L;

    /**
     * The constructor never substitutes these defaults, so they only matter to code that reads
     * them explicitly.
     */
    public static final Long DEFAULT_UID = 0L;
    public static final Integer DEFAULT_ROOMID = 0;

    /**
     * 基本请求头
     */
    @ProtoField(tag = 1)
    public final MobRequestBase baseinfo;

    /**
     * 发起请求的用户
     */
    @ProtoField(label = REQUIRED, type = UINT64, tag = 2)
    public final Long uid;

    /**
     * 房间ID
     */
    @ProtoField(label = REQUIRED, type = INT32, tag = 3)
    public final Integer roomid;

    public HeartBeatRequest(MobRequestBase baseinfo, Long uid, Integer roomid) {
        this.baseinfo = baseinfo;
        this.uid = uid;
        this.roomid = roomid;
    }

    /**
     * Fields are set through the public constructor, and then setBuilder passes the builder to the
     * Message base class.
     */
    private HeartBeatRequest(Builder builder) {
        this(builder.baseinfo, builder.uid, builder.roomid);
        setBuilder(builder);
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) return true;
        if (!(other instanceof HeartBeatRequest)) return false;
        HeartBeatRequest o = (HeartBeatRequest) other;
        return equals(baseinfo, o.baseinfo) && equals(uid, o.uid) && equals(roomid, o.roomid);
    }

    @Override
    public int hashCode() {
        int result = hashCode;
        if (result == 0) {
            result = baseinfo != null ? baseinfo.hashCode() : 0;
            // For example, baseinfo null, uid 5 and roomid 2 give 0, then 0*37+5=5, then
            // 5*37+2=187. The fields are final, which is what allows the result to be cached.
            result = result * 37 + (uid != null ? uid.hashCode() : 0);
            result = result * 37 + (roomid != null ? roomid.hashCode() : 0);
            hashCode = result;
        }
        return result;
    }

    public static final class Builder extends Message.Builder<HeartBeatRequest> {

        public MobRequestBase baseinfo;
        public Long uid;
        public Integer roomid;

        public Builder() {
        }

        public Builder(HeartBeatRequest message) {
            super(message);
            if (message == null) return;
            this.baseinfo = message.baseinfo;
            this.uid = message.uid;
            this.roomid = message.roomid;
        }

        /**
         * 基本请求头
         */
        public Builder baseinfo(MobRequestBase baseinfo) {
            this.baseinfo = baseinfo;
            return this;
        }

        /**
         * 发起请求的用户
         */
        public Builder uid(Long uid) {
            this.uid = uid;
            return this;
        }

        /**
         * 房间ID
         */
        public Builder roomid(Integer roomid) {
            this.roomid = roomid;
            return this;
        }

        @Override
        public HeartBeatRequest build() {
            // A heartbeat lacking uid or roomid is checked here, before the constructor runs;
            // baseinfo may remain null.
            checkRequiredFields();
            return new HeartBeatRequest(this);
        }
    }
}
