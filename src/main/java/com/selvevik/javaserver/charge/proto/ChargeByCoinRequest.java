/*
 * Carries a request to charge a user for a product with coins, as a wire message. It wraps an
 * optional base-info message, followed by a REQUIRED uid, product id, device type and external
 * flow id. A Builder gathers the five values, build() checks the four required ones, and the
 * private constructor copies them into final fields. equals and hashCode include the nested base
 * info, so two requests differ when their base info differs.
 */
package com.selvevik.javaserver.charge.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import zus.im.tcplogin.proto.MobRequestBase;

public final class ChargeByCoinRequest extends com.squareup.wire.Message {

    private static final long serialVersionUID = 0L;
    public static final Long DEFAULT_UID = 0L;
    public static final Long DEFAULT_PRODUCT_ID = 0L;
    public static final Integer DEFAULT_DEVICE_TYPE = 0;
    public static final String DEFAULT_EXT_FLOW_ID = "";

    /**
     * With no label the field is optional. The field type gives the nested message type, and null
     * means absent.
     */
    @ProtoField(tag = 1)
    public final MobRequestBase baseinfo;

    @ProtoField(tag = 2, type = Message.Datatype.UINT64, label = Message.Label.REQUIRED)
    public final Long uid;

    /**
     * product_id is a signed INT64 here, while uid is an unsigned UINT64.
     */
    @ProtoField(tag = 3, type = Message.Datatype.INT64, label = Message.Label.REQUIRED)
    public final Long product_id;

    @ProtoField(tag = 4, type = Message.Datatype.INT32, label = Message.Label.REQUIRED)
    public final Integer device_type;

    /**
     * This field is required, so an empty string passes build() but null does not.
     */
    @ProtoField(tag = 5, type = Message.Datatype.STRING, label = Message.Label.REQUIRED)
    public final String ext_flow_id;

    /**
     * There is no required-field check here, so a null uid or product_id is kept.
     */
    public ChargeByCoinRequest(MobRequestBase baseinfo, Long uid, Long product_id, Integer device_type,
                               String ext_flow_id) {
        this.baseinfo = baseinfo;
        this.uid = uid;
        this.product_id = product_id;
        this.device_type = device_type;
        this.ext_flow_id = ext_flow_id;
    }

    private ChargeByCoinRequest(Builder builder) {
        this(builder.baseinfo, builder.uid, builder.product_id, builder.device_type,
                builder.ext_flow_id);
        setBuilder(builder);
    }

    @Override
    public boolean equals(Object object) {
        if (object == this) return true;
        if (!(object instanceof ChargeByCoinRequest)) return false;
        ChargeByCoinRequest o = (ChargeByCoinRequest) object;
        return equals(baseinfo, o.baseinfo)
                && equals(uid, o.uid)
                && equals(product_id, o.product_id)
                && equals(device_type, o.device_type)
                && equals(ext_flow_id, o.ext_flow_id);
    }

    @Override
    public int hashCode() {
        int result = hashCode;
        if (result == 0) {
            // The nested base info's own hashCode feeds into the result, and null counts as 0.
            // Example: null base info, uid 1, product 2, device 3 and flow id "" give 0, then 1,
            // 39, 1446 and 53502.
            result = baseinfo != null ? baseinfo.hashCode() : 0;
            result = result * 37 + (uid != null ? uid.hashCode() : 0);
            result = result * 37 + (product_id != null ? product_id.hashCode() : 0);
            result = result * 37 + (device_type != null ? device_type.hashCode() : 0);
            result = result * 37 + (ext_flow_id != null ? ext_flow_id.hashCode() : 0);
            hashCode = result;
        }
        return result;
    }

    public static final class Builder extends com.squareup.wire.Message.Builder<ChargeByCoinRequest> {

        public MobRequestBase baseinfo;
        public Long uid;
        public Long product_id;
        public Integer device_type;
        public String ext_flow_id;

        public Builder() {
        }

        public Builder(ChargeByCoinRequest message) {
            super(message);
            // A null source leaves all five fields null.
            if (message == null) return;
            this.baseinfo = message.baseinfo;
            this.uid = message.uid;
            this.product_id = message.product_id;
            this.device_type = message.device_type;
            this.ext_flow_id = message.ext_flow_id;
        }

        /**
         * null is allowed and simply leaves the base info absent.
         */
        public Builder baseinfo(MobRequestBase baseinfo) {
            this.baseinfo = baseinfo;
            return this;
        }

        public Builder uid(Long uid) {
            this.uid = uid;
            return this;
        }

        public Builder product_id(Long product_id) {
            this.product_id = product_id;
            return this;
        }

        public Builder device_type(Integer device_type) {
            this.device_type = device_type;
            return this;
        }

        public Builder ext_flow_id(String ext_flow_id) {
            this.ext_flow_id = ext_flow_id;
            return this;
        }

        @Override
        public ChargeByCoinRequest build() {
            // Throws if uid, product_id, device_type or ext_flow_id is null; baseinfo may be null.
            checkRequiredFields();
            return new ChargeByCoinRequest(this);
        }
    }
}
