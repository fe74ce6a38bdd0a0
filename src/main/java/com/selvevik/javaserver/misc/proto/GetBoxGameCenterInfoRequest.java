/*
 * Immutable Wire protobuf request that pairs a common request header with a required user id and
 * two optional integers, game_position and pageNo. The nested Builder's setters only store values
 * and return the builder, so calls can be chained in any order. build() then checks that uid is
 * present before the private constructor copies the fields and hands the builder to Message.
 * Equality and the cached hash both walk all four fields.
 */
package com.selvevik.javaserver.misc.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import zus.im.tcplogin.proto.MobRequestBase;

public final class GetBoxGameCenterInfoRequest extends Message {

    private static final long serialVersionUID = 0L;

    public static final Long DEFAULT_UID = 0L;
    public static final Integer DEFAULT_GAME_POSITION = 0;
    public static final Integer DEFAULT_PAGENO = 0;

    @ProtoField(tag = 1)
    public final MobRequestBase baseinfo;

    /**
     * UINT64 is held in a signed Long, so an id above Long.MAX_VALUE reads back as negative. For
     * example, 2^64-1 appears as -1.
     */
    @ProtoField(label = Label.REQUIRED, type = Datatype.UINT64, tag = 2)
    public final Long uid;

    @ProtoField(type = Datatype.INT32, tag = 3)
    public final Integer game_position;

    @ProtoField(type = Datatype.INT32, tag = 4)
    public final Integer pageNo;

    public GetBoxGameCenterInfoRequest(MobRequestBase baseinfo, Long uid, Integer game_position,
            Integer pageNo) {
        this.baseinfo = baseinfo;
        this.uid = uid;
        this.game_position = game_position;
        this.pageNo = pageNo;
    }

    /**
     * The fields are assigned through the public constructor first, and only then is the builder
     * passed to Message via setBuilder.
     */
    private GetBoxGameCenterInfoRequest(Builder builder) {
        this(builder.baseinfo, builder.uid, builder.game_position, builder.pageNo);
        setBuilder(builder);
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof GetBoxGameCenterInfoRequest)) return false;
        GetBoxGameCenterInfoRequest other = (GetBoxGameCenterInfoRequest) o;
        return equals(baseinfo, other.baseinfo)
                && equals(uid, other.uid)
                && equals(game_position, other.game_position)
                && equals(pageNo, other.pageNo);
    }

    @Override
    public int hashCode() {
        int result = hashCode;
        // Example with baseinfo null, uid 5, game_position null and pageNo 2: 0, then 0*37+5=5,
        // then 5*37+0=185, then 185*37+2=6847. A result of 0 is never stored in the cache, so it
        // is recomputed each call.
        if (result == 0) {
            result = baseinfo != null ? baseinfo.hashCode() : 0;
            result = result * 37 + (uid != null ? uid.hashCode() : 0);
            result = result * 37 + (game_position != null ? game_position.hashCode() : 0);
            result = result * 37 + (pageNo != null ? pageNo.hashCode() : 0);
            hashCode = result;
        }
        return result;
    }

    public static final class Builder extends Message.Builder<GetBoxGameCenterInfoRequest> {

        public MobRequestBase baseinfo;

        public Long uid;

        public Integer game_position;

        public Integer pageNo;

        public Builder() {
        }

        /**
         * Copying from null leaves every field null, which is the same state the no-argument
         * constructor gives.
         */
        public Builder(GetBoxGameCenterInfoRequest message) {
            super(message);
            if (message == null) return;
            this.baseinfo = message.baseinfo;
            this.uid = message.uid;
            this.game_position = message.game_position;
            this.pageNo = message.pageNo;
        }

        public Builder baseinfo(MobRequestBase baseinfo) {
            this.baseinfo = baseinfo;
            return this;
        }

        public Builder uid(Long uid) {
            this.uid = uid;
            return this;
        }

        public Builder game_position(Integer game_position) {
            this.game_position = game_position;
            return this;
        }

        public Builder pageNo(Integer pageNo) {
            this.pageNo = pageNo;
            return this;
        }

        @Override
        public GetBoxGameCenterInfoRequest build() {
            // This fails when uid is null. baseinfo, game_position and pageNo are optional and may
            // remain null.
            checkRequiredFields();
            return new GetBoxGameCenterInfoRequest(this);
        }
    }

}
