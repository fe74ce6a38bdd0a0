/*
 * Requests the list of cash-chargeable coin products for one user and device type, as an immutable
 * Wire protobuf message. It carries an optional MobRequestBase and two required values, uid and
 * device_type. A Builder gathers the values and build() refuses to finish until both required ones
 * are set. equals and a cached hashCode cover all three fields.
 */
package com.selvevik.javaserver.charge.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import zus.im.tcplogin.proto.MobRequestBase;

public final class GetCashChargeCoinProductListRequest extends Message {

    private static final long serialVersionUID = 0L;
    public static final Long DEFAULT_UID = 0L;
    public static final Integer DEFAULT_DEVICE_TYPE = 0;

    /**
     * Without an explicit type, Wire treats this field as an embedded message of the field's own
     * class. Being unlabelled makes it optional.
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
    /** 用户id**/
    public final Long uid;

    @ProtoField(
            label = Label.REQUIRED,
            tag = 3,
            type = Datatype.INT32
    )
    /** 设备类型**/
    public final Integer device_type;

    /**
     * Values are stored without checking, so a request missing uid or device_type can be made
     * directly with this constructor.
     */
    public GetCashChargeCoinProductListRequest(MobRequestBase baseinfo, Long uid, Integer device_type) {
        this.baseinfo = baseinfo;
        this.uid = uid;
        this.device_type = device_type;
    }

    private GetCashChargeCoinProductListRequest(Builder builder) {
        this(builder.baseinfo, builder.uid, builder.device_type);
        setBuilder(builder);
    }

    @Override
    public boolean equals(Object other) {
        if(other == this) {
            return true;
        } else if(!(other instanceof GetCashChargeCoinProductListRequest)) {
            return false;
        } else {
            GetCashChargeCoinProductListRequest o = (GetCashChargeCoinProductListRequest)other;
            return equals(this.baseinfo, o.baseinfo) && equals(this.uid, o.uid) && equals(this.device_type, o.device_type);
        }
    }

    @Override
    public int hashCode() {
        int result = this.hashCode;
        if(result == 0) {
            result = baseinfo != null?baseinfo.hashCode():0;
            // Worked example: with baseinfo null, uid 5 and device_type 1, the hash is 0, then 5,
            // then 5*37+1 = 186.
            result = result * 37 + (uid != null ? uid.hashCode():0);
            result = result * 37 + (device_type != null ? device_type.hashCode():0);
            this.hashCode = result;
        }

        return result;
    }

    public static final class Builder extends com.squareup.wire.Message.Builder<GetCashChargeCoinProductListRequest> {
        public MobRequestBase baseinfo;
        public Long uid;
        public Integer device_type;

        /**
         * A null message yields an empty builder. Copying is shallow, so the built request shares
         * the same MobRequestBase object.
         */
        public Builder(GetCashChargeCoinProductListRequest message) {
            super(message);
            if(message != null) {
                this.baseinfo = message.baseinfo;
                this.uid = message.uid;
                this.device_type = message.device_type;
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

        @Override
        public GetCashChargeCoinProductListRequest build() {
            // build() throws IllegalStateException if uid or device_type is null. baseinfo may be
            // left unset.
            this.checkRequiredFields();
            return new GetCashChargeCoinProductListRequest(this);
        }
    }
}
