/*
 * Asks for the speaking turn in a walkie-talkie room as a Wire protobuf message carrying a request
 * header, the user id, the room id and an action code. uid, roomid and action are labelled
 * REQUIRED, so Builder.build runs the library's required-field check before creating the message.
 * The public constructor takes any values, nulls included, without checking. Equality and the
 * lazily cached hash cover all four fields in declaration order.
 */
package com.selvevik.javaserver.walkietalkie.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import zus.im.tcplogin.proto.MobRequestBase;

import static com.squareup.wire.Message.Datatype.INT32;
import static com.squareup.wire.Message.Datatype.UINT64;
import static com.squareup.wire.Message.Label.REQUIRED;

/**
 * 请求说话
 */
public final class GetSpeakTokenRequest extends Message {
    private static final long serialVersionUID = 0L;

    /**
     * Nothing in this class copies these defaults into the message fields, which hold exactly what
     * the constructor or builder was given.
     */
    public static final Long DEFAULT_UID = 0L;
    public static final Integer DEFAULT_ROOMID = 0;
    public static final Integer DEFAULT_ACTION = 0;

    /**
     * 基本请求头
     */
    @ProtoField(tag = 1)
    public final MobRequestBase baseinfo;

    /**
     * 请求的用户
     */
    @ProtoField(label = REQUIRED, type = UINT64, tag = 2)
    public final Long uid;

    /**
     * 房间ID
     */
    @ProtoField(label = REQUIRED, type = INT32, tag = 3)
    public final Integer roomid;

    /**
     * Required int32 at tag 4 that this class gives no meaning; build only demands that it is set.
     */
    @ProtoField(label = REQUIRED, type = INT32, tag = 4)
    public final Integer action;

    public GetSpeakTokenRequest(MobRequestBase baseinfo, Long uid, Integer roomid, Integer action) {
        this.baseinfo = baseinfo;
        this.uid = uid;
        this.roomid = roomid;
        this.action = action;
    }

    private GetSpeakTokenRequest(Builder builder) {
        // Fields go through the public constructor first, and then setBuilder hands the builder to
        // the Message base class, so both ways of creating a message set fields the same way.
        this(builder.baseinfo, builder.uid, builder.roomid, builder.action);
        setBuilder(builder);
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) return true;
        if (!(other instanceof GetSpeakTokenRequest)) return false;
        GetSpeakTokenRequest o = (GetSpeakTokenRequest) other;
        return equals(baseinfo, o.baseinfo) && equals(uid, o.uid) && equals(roomid, o.roomid) && equals(action, o.action);
    }

    @Override
    public int hashCode() {
        int result = hashCode;
        if (result == 0) {
            result = baseinfo != null ? baseinfo.hashCode() : 0;
            // Each field folds in as result*37 plus its own hash, with null counting as 0. For
            // example, with baseinfo null, uid 5, roomid 2 and action 1, the result goes 0, then
            // 5, then 5*37+2=187, then 187*37+1=6920.
            result = result * 37 + (uid != null ? uid.hashCode() : 0);
            result = result * 37 + (roomid != null ? roomid.hashCode() : 0);
            result = result * 37 + (action != null ? action.hashCode() : 0);
            hashCode = result;
        }
        return result;
    }

    public static final class Builder extends Message.Builder<GetSpeakTokenRequest> {

        public MobRequestBase baseinfo;
        public Long uid;
        public Integer roomid;
        public Integer action;

        public Builder() {
        }

        public Builder(GetSpeakTokenRequest message) {
            super(message);
            // Passing null returns right after super and leaves every field null, as the
            // no-argument builder does.
            if (message == null) return;
            this.baseinfo = message.baseinfo;
            this.uid = message.uid;
            this.roomid = message.roomid;
            this.action = message.action;
        }

        /**
         * 基本请求头
         */
        public Builder baseinfo(MobRequestBase baseinfo) {
            this.baseinfo = baseinfo;
            return this;
        }

        /**
         * 请求的用户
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

        public Builder action(Integer action) {
            this.action = action;
            return this;
        }

        @Override
        public GetSpeakTokenRequest build() {
            // The required-field check runs before the constructor, so uid, roomid and action are
            // checked before any message exists. baseinfo is optional and may stay null.
            checkRequiredFields();
            return new GetSpeakTokenRequest(this);
        }
    }
}
