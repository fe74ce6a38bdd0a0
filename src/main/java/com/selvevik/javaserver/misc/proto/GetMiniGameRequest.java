/*
 * Defines the request for one mini game. It is identified by the caller's uid, a uint64 app_id and
 * a string game_id, with an optional base-info block. All three identifying fields are labelled
 * REQUIRED, so build() refuses a builder that lacks any of them. Equality and hashing cover all
 * four fields.
 */
package com.selvevik.javaserver.misc.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import zus.im.tcplogin.proto.MobRequestBase;

public final class GetMiniGameRequest extends Message {

    public static final String DEFAULT_GAME_ID = "";
    private static final long serialVersionUID = 0L;
    public static final Long DEFAULT_UID = 0L;
    public static final Long DEFAULT_APP_ID = 0L;

    @ProtoField(tag = 1)
    public final MobRequestBase baseinfo;

    /**
     * 我的uid
     */
    @ProtoField(tag = 2, type = Datatype.UINT64, label = Label.REQUIRED)
    public final Long uid;


    /**
     * Declared as UINT64 but held in a Java Long, so values above Long.MAX_VALUE read back as
     * negative numbers.
     */
    @ProtoField(tag = 3, type = Datatype.UINT64, label = Label.REQUIRED)
    public final Long app_id;


    /**
     * Tag numbers, not field names or declaration order, identify values on the wire, so they must
     * stay unchanged for existing peers.
     */
    @ProtoField(tag = 4, type = Datatype.STRING, label = Label.REQUIRED)
    public final String game_id;

    /**
     * Assigns the four values exactly as passed. Unlike build(), this public constructor performs
     * no required-field check, so it can produce a message with null required fields.
     */
    public GetMiniGameRequest(MobRequestBase baseinfo, Long uid, Long app_id, String game_id) {
        this.baseinfo = baseinfo;
        this.uid = uid;
        this.app_id = app_id;
        this.game_id = game_id;
    }

    private GetMiniGameRequest(Builder builder) {
        this(builder.baseinfo, builder.uid, builder.app_id, builder.game_id);
        setBuilder(builder);
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof GetMiniGameRequest)) return false;
        GetMiniGameRequest other = (GetMiniGameRequest) o;
        return equals(baseinfo, other.baseinfo)
                && equals(uid, other.uid)
                && equals(app_id, other.app_id)
                && equals(game_id, other.game_id);
    }

    @Override
    public int hashCode() {
        int result = hashCode;
        if (result == 0) {
            // Each field is folded in as result*37 plus its hash, in declaration order, with null
            // counting as 0. For example, baseinfo null, uid 1, app_id 2 and game_id null give
            // ((0*37+1)*37+2)*37+0 = 1443.
            result = baseinfo != null ? baseinfo.hashCode() : 0;
            result = result * 37 + (uid != null ? uid.hashCode() : 0);
            result = result * 37 + (app_id != null ? app_id.hashCode() : 0);
            result = result * 37 + (game_id != null ? game_id.hashCode() : 0);
            hashCode = result;
        }
        return result;
    }

    public static final class Builder extends Message.Builder<GetMiniGameRequest> {

        public MobRequestBase baseinfo;
        public Long uid;
        public Long app_id;
        public String game_id;

        public Builder() {
        }

        /**
         * A null message leaves every field unset, the same state as the no-argument constructor.
         */
        public Builder(GetMiniGameRequest message) {
            super(message);
            if (message == null) return;
            this.baseinfo = message.baseinfo;
            this.uid = message.uid;
            this.app_id = message.app_id;
            this.game_id = message.game_id;
        }

        public Builder baseinfo(MobRequestBase baseinfo) {
            this.baseinfo = baseinfo;
            return this;
        }

        public Builder uid(Long uid) {
            this.uid = uid;
            return this;
        }

        public Builder app_id(Long app_id) {
            this.app_id = app_id;
            return this;
        }

        public Builder game_id(String game_id) {
            this.game_id = game_id;
            return this;
        }

        @Override
        public GetMiniGameRequest build() {
            checkRequiredFields();
            return new GetMiniGameRequest(this);
        }
    }
}
