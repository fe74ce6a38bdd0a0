/*
 * Asks the server to get or create a walkie-talkie room between a calling user and a target user,
 * as a Wire protobuf message. uid and to_uid are REQUIRED and get checked when Builder.build runs.
 * The header, the broadband flag, imsi and msgid are optional and stay null unless set. Equality
 * compares all six fields, and the hash folds them in declaration order with a multiplier of 37,
 * caching the result in the base class.
 */
package com.selvevik.javaserver.walkietalkie.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import zus.im.tcplogin.proto.MobRequestBase;

import static com.squareup.wire.Message.Datatype.BOOL;
import static com.squareup.wire.Message.Datatype.STRING;
import static com.squareup.wire.Message.Datatype.UINT64;
import static com.squareup.wire.Message.Label.REQUIRED;

/**
 * 获取或创建对讲房间
 */
public final class GetWalkieTalkieRoomRequest extends Message {
    private static final long serialVersionUID = 0L;

    public static final String DEFAULT_IMSI = "";
    public static final Long DEFAULT_UID = 0L;
    public static final Long DEFAULT_TO_UID = 0L;
    /**
     * These defaults are only declared here. The constructor stores exactly what it receives, so
     * an unset optional field reads as null rather than as its default.
     */
    public static final Boolean DEFAULT_BROADBANDNET = false;
    public static final Long DEFAULT_MSGID = 0L;

    /**
     * 基本请求头
     */
    @ProtoField(tag = 1)
    public final MobRequestBase baseinfo;

    /**
     * 发起通话的用户
     */
    @ProtoField(label = REQUIRED, type = UINT64, tag = 2)
    public final Long uid;

    /**
     * 通话的目标用户
     */
    @ProtoField(label = REQUIRED, type = UINT64, tag = 3)
    public final Long to_uid;

    /**
     * 是否宽带上网
     */
    @ProtoField(type = BOOL, tag = 4)
    public final Boolean broadbandnet;

    /**
     * Optional string at tag 5; beyond equality and hashing, this class does nothing with it.
     */
    @ProtoField(type = STRING, tag = 5)
    public final String imsi;
    /**
     * Optional uint64 at tag 6 held in a signed Long, so a value of 2^63 or more appears negative
     * in Java. For example, 2^63 reads as Long.MIN_VALUE.
     */
    @ProtoField(type = UINT64, tag = 6)
    public final Long msgid;

    public GetWalkieTalkieRoomRequest(MobRequestBase baseinfo, Long uid, Long to_uid, Boolean broadbandnet, String imsi, Long msgid) {
        this.baseinfo = baseinfo;
        this.uid = uid;
        this.to_uid = to_uid;
        this.broadbandnet = broadbandnet;
        this.imsi = imsi;
        this.msgid = msgid;
    }

    private GetWalkieTalkieRoomRequest(Builder builder) {
        // The argument order must match the constructor's parameter order exactly. uid and to_uid
        // are both Long, so swapping them would still compile.
        this(builder.baseinfo, builder.uid, builder.to_uid, builder.broadbandnet, builder.imsi, builder.msgid);
        setBuilder(builder);
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) return true;
        if (!(other instanceof GetWalkieTalkieRoomRequest)) return false;
        GetWalkieTalkieRoomRequest o = (GetWalkieTalkieRoomRequest) other;
        // A difference in any one of the six fields, including null against a set value, makes two
        // requests unequal. For example, broadbandnet null and false do not match.
        return equals(baseinfo, o.baseinfo) && equals(uid, o.uid) && equals(to_uid, o.to_uid) && equals(broadbandnet, o.broadbandnet) && equals(imsi, o.imsi) && equals(msgid, o.msgid);
    }

    @Override
    public int hashCode() {
        int result = hashCode;
        if (result == 0) {
            result = baseinfo != null ? baseinfo.hashCode() : 0;
            result = result * 37 + (uid != null ? uid.hashCode() : 0);
            result = result * 37 + (to_uid != null ? to_uid.hashCode() : 0);
            result = result * 37 + (broadbandnet != null ? broadbandnet.hashCode() : 0);
            result = result * 37 + (imsi != null ? imsi.hashCode() : 0);
            // msgid folds in last, so when every earlier field is null its hash alone is the
            // result. For example, a request with only msgid 7 set hashes to 7.
            result = result * 37 + (msgid != null ? msgid.hashCode() : 0);
            hashCode = result;
        }
        return result;
    }

    public static final class Builder extends Message.Builder<GetWalkieTalkieRoomRequest> {

        public MobRequestBase baseinfo;
        public Long uid;
        public Long to_uid;
        public Boolean broadbandnet;
        public String imsi;
        public Long msgid;

        public Builder() {
        }

        public Builder(GetWalkieTalkieRoomRequest message) {
            super(message);
            if (message == null) return;
            this.baseinfo = message.baseinfo;
            this.uid = message.uid;
            this.to_uid = message.to_uid;
            this.broadbandnet = message.broadbandnet;
            this.imsi = message.imsi;
            this.msgid = message.msgid;
        }

        /**
         * 基本请求头
         */
        public Builder baseinfo(MobRequestBase baseinfo) {
            this.baseinfo = baseinfo;
            return this;
        }

        /**
         * 发起通话的用户
         */
        public Builder uid(Long uid) {
            this.uid = uid;
            return this;
        }

        /**
         * 通话的目标用户
         */
        public Builder to_uid(Long to_uid) {
            this.to_uid = to_uid;
            return this;
        }

        /**
         * 是否宽带上网
         */
        public Builder broadbandnet(Boolean broadbandnet) {
            this.broadbandnet = broadbandnet;
            return this;
        }

        public Builder imsi(String imsi) {
            this.imsi = imsi;
            return this;
        }

        public Builder msgid(Long msgid) {
            this.msgid = msgid;
            return this;
        }

        @Override
        public GetWalkieTalkieRoomRequest build() {
            // Only uid and to_uid are covered by this check; the other four fields may all be null
            // in a built request.
            checkRequiredFields();
            return new GetWalkieTalkieRoomRequest(this);
        }
    }
}
