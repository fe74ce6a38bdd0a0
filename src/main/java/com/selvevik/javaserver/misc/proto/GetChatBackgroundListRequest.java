/*
 * Immutable Wire protobuf request carrying a common request header, a required user id and four
 * required unsigned values named width, height, thumb_width and thumb_height. Callers fill these
 * through the nested Builder's chained setters or pass them straight to the public constructor.
 * Only Builder.build() checks that the five required fields are present, before the private
 * constructor copies them and hands the builder to Message. Equality and the cached hash both
 * cover all six fields.
 */
package com.selvevik.javaserver.misc.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import zus.im.tcplogin.proto.MobRequestBase;

public final class GetChatBackgroundListRequest extends Message {

    private static final long serialVersionUID = 0L;

    public static final Long DEFAULT_UID = 0L;
    public static final Integer DEFAULT_WIDTH = 0;
    public static final Integer DEFAULT_HEIGHT = 0;
    public static final Integer DEFAULT_THUMB_WIDTH = 0;
    public static final Integer DEFAULT_THUMB_HEIGHT = 0;

    @ProtoField(tag = 1)
    public final MobRequestBase baseinfo;

    @ProtoField(label = Label.REQUIRED, type = Datatype.UINT64, tag = 2)
    public final Long uid;

    /**
     * UINT32 is held in a signed Integer, so a value above 2147483647 reads back as negative. For
     * example, 4294967295 appears as -1. The same holds for height, thumb_width and thumb_height.
     */
    @ProtoField(label = Label.REQUIRED, type = Datatype.UINT32, tag = 3)
    public final Integer width;

    @ProtoField(label = Label.REQUIRED, type = Datatype.UINT32, tag = 4)
    public final Integer height;

    @ProtoField(label = Label.REQUIRED, type = Datatype.UINT32, tag = 5)
    public final Integer thumb_width;

    @ProtoField(label = Label.REQUIRED, type = Datatype.UINT32, tag = 6)
    public final Integer thumb_height;

    /**
     * This constructor checks nothing, so a message built here may lack any of the required
     * fields.
     */
    public GetChatBackgroundListRequest(MobRequestBase baseinfo, Long uid, Integer width,
            Integer height, Integer thumb_width, Integer thumb_height) {
        this.baseinfo = baseinfo;
        this.uid = uid;
        this.width = width;
        this.height = height;
        this.thumb_width = thumb_width;
        this.thumb_height = thumb_height;
    }

    private GetChatBackgroundListRequest(Builder builder) {
        this(builder.baseinfo, builder.uid, builder.width, builder.height, builder.thumb_width,
                builder.thumb_height);
        setBuilder(builder);
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof GetChatBackgroundListRequest)) return false;
        GetChatBackgroundListRequest other = (GetChatBackgroundListRequest) o;
        return equals(baseinfo, other.baseinfo)
                && equals(uid, other.uid)
                && equals(width, other.width)
                && equals(height, other.height)
                && equals(thumb_width, other.thumb_width)
                && equals(thumb_height, other.thumb_height);
    }

    @Override
    public int hashCode() {
        int result = hashCode;
        // Example with baseinfo null, uid 1, width 720, height 1280 and both thumb sizes 0: 0,
        // then 1, then 1*37+720=757, then 757*37+1280=29289, then 29289*37=1083693, then
        // 1083693*37=40096641. Larger inputs wrap around in int arithmetic but stay consistent
        // between calls.
        if (result == 0) {
            result = baseinfo != null ? baseinfo.hashCode() : 0;
            result = result * 37 + (uid != null ? uid.hashCode() : 0);
            result = result * 37 + (width != null ? width.hashCode() : 0);
            result = result * 37 + (height != null ? height.hashCode() : 0);
            result = result * 37 + (thumb_width != null ? thumb_width.hashCode() : 0);
            result = result * 37 + (thumb_height != null ? thumb_height.hashCode() : 0);
            hashCode = result;
        }
        return result;
    }

    public static final class Builder extends Message.Builder<GetChatBackgroundListRequest> {

        public MobRequestBase baseinfo;

        public Long uid;

        public Integer width;

        public Integer height;

        public Integer thumb_width;

        public Integer thumb_height;

        public Builder() {
        }

        /**
         * Copying from null leaves every field null, so a later build() fails until all five
         * required fields are set.
         */
        public Builder(GetChatBackgroundListRequest message) {
            super(message);
            if (message == null) return;
            this.baseinfo = message.baseinfo;
            this.uid = message.uid;
            this.width = message.width;
            this.height = message.height;
            this.thumb_width = message.thumb_width;
            this.thumb_height = message.thumb_height;
        }

        public Builder baseinfo(MobRequestBase baseinfo) {
            this.baseinfo = baseinfo;
            return this;
        }

        public Builder uid(Long uid) {
            this.uid = uid;
            return this;
        }

        public Builder width(Integer width) {
            this.width = width;
            return this;
        }

        public Builder height(Integer height) {
            this.height = height;
            return this;
        }

        public Builder thumb_width(Integer thumb_width) {
            this.thumb_width = thumb_width;
            return this;
        }

        public Builder thumb_height(Integer thumb_height) {
            this.thumb_height = thumb_height;
            return this;
        }

        @Override
        public GetChatBackgroundListRequest build() {
            // This fails if uid, width, height, thumb_width or thumb_height is null. A value of 0
            // counts as present, because the check is on presence and not on size.
            checkRequiredFields();
            return new GetChatBackgroundListRequest(this);
        }
    }

}
