/*
 * Requests coin products for one user, device type and product type, as an immutable Wire protobuf
 * message. Apart from the optional MobRequestBase, all of its fields are required: uid,
 * device_type and product_type. The Builder collects them and build() checks the required three
 * before calling the private constructor. A Builder seeded from an existing request lets a caller
 * change one value and rebuild. equals and a cached hashCode cover all four fields.
 */
package com.selvevik.javaserver.charge.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import zus.im.tcplogin.proto.MobRequestBase;

public final class GetCoinProductListRequest extends Message {

    private static final long serialVersionUID = 0L;
    public static final Long DEFAULT_UID = 0L;
    public static final Integer DEFAULT_DEVICE_TYPE = 0;
    public static final Integer DEFAULT_PRODUCT_TYPE = 0;

    /**
     * Optional embedded message. Its type is inferred from the field class because no Datatype is
     * given.
     */
    @ProtoField(
            tag = 1
    )
    public final MobRequestBase baseinfo;

    @ProtoField(
            label = Label.REQUIRED,
            tag = 2,
            type = Datatype.UINT64
    )
    /**
     * 用户id
      */
    public final Long uid;

    @ProtoField(
            label = Label.REQUIRED,
            tag = 3,
            type = Datatype.INT32
    )
    /**
     *  设备类型
      */
    public final Integer device_type;

    /**
     * product_type is required as well, so a request cannot be built without choosing a type. The
     * value 0 in DEFAULT_PRODUCT_TYPE only applies if something reads the default explicitly.
     */
    @ProtoField(
            label = Label.REQUIRED,
            tag = 4,
            type = Datatype.INT32
    )
    /**
     * 商品类型
      */
    public final Integer product_type;

    /**
     * The public constructor stores values without validation and so can produce a request lacking
     * required fields.
     */
    public GetCoinProductListRequest(MobRequestBase baseinfo, Long uid, Integer device_type, Integer product_type) {
        this.baseinfo = baseinfo;
        this.uid = uid;
        this.device_type = device_type;
        this.product_type = product_type;
    }

    /**
     * Reached only from build(), after validation. setBuilder passes the builder's extra state,
     * such as unknown fields, to the base class.
     */
    private GetCoinProductListRequest(Builder builder) {
        this(builder.baseinfo, builder.uid, builder.device_type, builder.product_type);
        setBuilder(builder);
    }

    @Override
    public boolean equals(Object other) {
        if(other == this) {
            return true;
        } else if(!(other instanceof GetCoinProductListRequest)) {
            return false;
        } else {
            GetCoinProductListRequest o = (GetCoinProductListRequest)other;
            return equals(this.baseinfo, o.baseinfo) && equals(this.uid, o.uid) && equals(this.device_type, o.device_type) && equals(this.product_type, o.product_type);
        }
    }

    @Override
    public int hashCode() {
        int result = this.hashCode;
        if(result == 0) {
            // Example: baseinfo null, uid 1, device_type 2, product_type 3 gives 0, then 1, then
            // 39, then 39*37+3 = 1446. The result is cached unless it is 0.
            result = baseinfo != null?baseinfo.hashCode():0;
            result = result * 37 + (uid != null ? uid.hashCode():0);
            result = result * 37 + (device_type != null ? device_type.hashCode():0);
            result = result * 37 + (product_type != null ? product_type.hashCode():0);
            this.hashCode = result;
        }

        return result;
    }

    public static final class Builder extends com.squareup.wire.Message.Builder<GetCoinProductListRequest> {
        public MobRequestBase baseinfo;
        public Long uid;
        public Integer device_type;
        public Integer product_type;

        /**
         * A null source gives an empty builder. Otherwise the current values are copied by
         * reference.
         */
        public Builder(GetCoinProductListRequest message) {
            super(message);
            if(message != null) {
                this.baseinfo = message.baseinfo;
                this.uid = message.uid;
                this.device_type = message.device_type;
                this.product_type = message.product_type;
            }
        }

        public Builder() {

        }

        public Builder baseinfo(MobRequestBase baseinfo) {
            this.baseinfo = baseinfo;
            return this;
        }

        public Builder uid(Long uid) {
            this.uid = uid;
            return this;
        }

        public Builder device_type(Integer device_type) {
            this.device_type = device_type;
            return this;
        }

        public Builder product_type(Integer product_type) {
            this.product_type = product_type;
            return this;
        }

        @Override
        public GetCoinProductListRequest build() {
            // Throws IllegalStateException when uid, device_type or product_type is null.
            this.checkRequiredFields();
            return new GetCoinProductListRequest(this);
        }
    }
}
