/*
 * Carries a map point of a chat message as an immutable Wire protobuf message with two required
 * coordinates and an optional place name. build() refuses to create a message until both lat and
 * lngt are set, whereas the public constructor accepts any values, including nulls. equals and
 * hashCode compare all three fields.
 */
package com.selvevik.javaserver.imchatserver.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import static com.squareup.wire.Message.Datatype.DOUBLE;
import static com.squareup.wire.Message.Datatype.STRING;
import static com.squareup.wire.Message.Label.REQUIRED;

/**
 * 地图消息格式
 */
public final class IMChatLocationItemPB extends Message {

    /**
     * Both coordinate defaults are 0.0. They are fallbacks for readers and are not applied when a
     * coordinate is null.
     */
    public static final Double DEFAULT_LAT = 0.0;
    public static final Double DEFAULT_LNGT = 0.0;
    public static final String DEFAULT_POINAME = "";

    private static final long serialVersionUID = 0L;
    /**
     * 纬度
     */
    @ProtoField(tag = 1, type = DOUBLE, label = REQUIRED)
    public final Double lat;
    /**
     * 经度
     */
    @ProtoField(tag = 2, type = DOUBLE, label = REQUIRED)
    public final Double lngt;
    /**
     * 地址位置名称（可选）
     */
    @ProtoField(tag = 3, type = STRING)
    public final String poiname;

    public IMChatLocationItemPB(Double lat, Double lngt, String poiname) {
        this.lat = lat;
        this.lngt = lngt;
        this.poiname = poiname;
    }

    private IMChatLocationItemPB(Builder builder) {
        this(builder.lat, builder.lngt, builder.poiname);
        super.setBuilder(builder);
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof IMChatLocationItemPB)) return false;
        IMChatLocationItemPB other = (IMChatLocationItemPB) o;
        // Double.equals compares bit patterns, so here 0.0 and -0.0 differ and NaN equals NaN,
        // unlike ==.
        return equals(lat, other.lat) &&
                equals(lngt, other.lngt) &&
                equals(poiname, other.poiname);
    }

    @Override
    public int hashCode() {
        int result = hashCode;
        if (result == 0) {
            // With lat 0.0, lngt 0.0 and poiname null, every term is 0. The result 0 is therefore
            // never cached and is recomputed on each call.
            result = lat != null ? lat.hashCode() : 0;
            result = result * 37 + (lngt != null ? lngt.hashCode() : 0);
            result = result * 37 + (poiname != null ? poiname.hashCode() : 0);
            hashCode = result;
        }
        return result;
    }

    public static final class Builder extends com.squareup.wire.Message.Builder<IMChatLocationItemPB> {

        public Double lat;
        public Double lngt;
        public String poiname;

        public Builder() {
        }

        public Builder(IMChatLocationItemPB message) {
            super(message);
            if (message == null) return;
            this.lat = message.lat;
            this.lngt = message.lngt;
            this.poiname = message.poiname;
        }

        public Builder lat(Double lat) {
            this.lat = lat;
            return this;
        }

        public Builder lngt(Double lngt) {
            this.lngt = lngt;
            return this;
        }

        public Builder poiname(String poiname) {
            this.poiname = poiname;
            return this;
        }

        @Override
        public IMChatLocationItemPB build() {
            // Throws IllegalStateException, naming the missing field, if lat or lngt is still
            // null. poiname may stay unset.
            checkRequiredFields();
            return new IMChatLocationItemPB(this);
        }
    }
}
