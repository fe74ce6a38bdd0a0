/*
 * Carries the result of a coin charge as a wire message, with a REQUIRED return code and an
 * optional VIP expiry time and balance. A Builder gathers the three values, build() checks that
 * ret is set, and the private constructor copies them into final fields. equals compares all three
 * fields, and hashCode combines them with a multiplier of 37 and caches the result.
 */
package com.selvevik.javaserver.charge.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class ChargeByCoinResponse extends com.squareup.wire.Message {

    private static final long serialVersionUID = 0L;
    public static final Integer DEFAULT_RET = 0;
    public static final Long DEFAULT_VIP_EXPIRE_TIME = 0L;
    public static final Long DEFAULT_BALANCE = 0L;

    @ProtoField(tag = 1, type = Message.Datatype.INT32, label = Message.Label.REQUIRED)
    public final Integer ret;

    /**
     * This field is optional, so readers get null when it was not set.
     */
    @ProtoField(tag = 2, type = Message.Datatype.INT64)
    public final Long vip_expire_time;

    /**
     * balance is a signed INT64, so a negative balance is carried as given.
     */
    @ProtoField(tag = 3, type = Message.Datatype.INT64)
    public final Long balance;

    public ChargeByCoinResponse(Integer ret, Long vip_expire_time, Long balance) {
        this.ret = ret;
        this.vip_expire_time = vip_expire_time;
        this.balance = balance;
    }

    private ChargeByCoinResponse(Builder builder) {
        this(builder.ret, builder.vip_expire_time, builder.balance);
        // setBuilder runs after the fields are set and passes the builder's unknown fields to the
        // message.
        setBuilder(builder);
    }

    @Override
    public boolean equals(Object object) {
        if (object == this) return true;
        if (!(object instanceof ChargeByCoinResponse)) return false;
        ChargeByCoinResponse o = (ChargeByCoinResponse) object;
        return equals(ret, o.ret)
                && equals(vip_expire_time, o.vip_expire_time)
                && equals(balance, o.balance);
    }

    @Override
    public int hashCode() {
        int result = hashCode;
        // Example: ret 0 with both optional fields null gives 0 at every step, so the hash stays 0
        // and is recomputed on each call.
        if (result == 0) {
            result = ret != null ? ret.hashCode() : 0;
            result = result * 37 + (vip_expire_time != null ? vip_expire_time.hashCode() : 0);
            result = result * 37 + (balance != null ? balance.hashCode() : 0);
            hashCode = result;
        }
        return result;
    }

    public static final class Builder extends com.squareup.wire.Message.Builder<ChargeByCoinResponse> {

        public Integer ret;
        public Long vip_expire_time;
        public Long balance;

        public Builder() {
        }

        public Builder(ChargeByCoinResponse message) {
            super(message);
            // A null source leaves all three fields null.
            if (message == null) return;
            this.ret = message.ret;
            this.vip_expire_time = message.vip_expire_time;
            this.balance = message.balance;
        }

        public Builder ret(Integer ret) {
            this.ret = ret;
            return this;
        }

        public Builder vip_expire_time(Long vip_expire_time) {
            this.vip_expire_time = vip_expire_time;
            return this;
        }

        public Builder balance(Long balance) {
            this.balance = balance;
            return this;
        }

        @Override
        public ChargeByCoinResponse build() {
            // Throws only when ret is null; both optional fields may stay null.
            checkRequiredFields();
            return new ChargeByCoinResponse(this);
        }
    }
}
