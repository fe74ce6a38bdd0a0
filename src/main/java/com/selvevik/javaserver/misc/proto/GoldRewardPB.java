/*
 * Defines an immutable Wire protobuf message for one reward entry: a required unsigned 64-bit id,
 * a required 32-bit type code and a required amount stored as text. The nested Builder gathers the
 * values, and build() rejects it unless all three are set.
 */
package com.selvevik.javaserver.misc.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class GoldRewardPB extends Message {

    public static final Long DEFAULT_GOLD_ID = 0L;
    public static final Integer DEFAULT_GOLD_TYPE = 0;
    public static final String DEFAULT_GOLD_AMOUNT = "";

    private static final long serialVersionUID = 0L;
    /**
     * A signed Long carries this UINT64 value, so ids of 2^63 or more appear negative in Java.
     */
    @ProtoField(label = Label.REQUIRED, tag = 1, type = Datatype.UINT64)
    public final Long gold_id;
    @ProtoField(label = Label.REQUIRED, tag = 2, type = Datatype.INT32)
    public final Integer gold_type;
    @ProtoField(label = Label.REQUIRED, tag = 3, type = Datatype.STRING)
    public final String gold_amount;

    public GoldRewardPB(Long gold_id, Integer gold_type, String gold_amount) {
        this.gold_id = gold_id;
        this.gold_type = gold_type;
        this.gold_amount = gold_amount;
    }

    private GoldRewardPB(Builder builder) {
        this(builder.gold_id, builder.gold_type, builder.gold_amount);
        setBuilder(builder);
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof GoldRewardPB)) return false;
        GoldRewardPB other = (GoldRewardPB) o;
        return equals(gold_id, other.gold_id)
                && equals(gold_type, other.gold_type)
                && equals(gold_amount, other.gold_amount);
    }

    @Override
    public int hashCode() {
        // A worked example of the hash: gold_id 1L hashes to 1, then 1*37+2 = 39 for gold_type 2,
        // then 39*37+0 = 1443 with gold_amount null. The result is stored so later calls return it
        // directly.
        int result = hashCode;
        if (result == 0) {
            result = gold_id != null ? gold_id.hashCode() : 0;
            result = result * 37 + (gold_type != null ? gold_type.hashCode() : 0);
            result = result * 37 + (gold_amount != null ? gold_amount.hashCode() : 0);
            hashCode = result;
        }
        return result;
    }

    public static final class Builder extends Message.Builder<GoldRewardPB> {

        public Long gold_id;
        public Integer gold_type;
        public String gold_amount;

        public Builder() {
        }

        /**
         * new Builder(null) leaves all three fields null, and build() would then fail the required
         * check.
         */
        public Builder(GoldRewardPB message) {
            super(message);
            if (message == null) return;
            this.gold_id = message.gold_id;
            this.gold_type = message.gold_type;
            this.gold_amount = message.gold_amount;
        }

        public Builder gold_id(Long gold_id) {
            this.gold_id = gold_id;
            return this;
        }

        public Builder gold_type(Integer gold_type) {
            this.gold_type = gold_type;
            return this;
        }

        public Builder gold_amount(String gold_amount) {
            this.gold_amount = gold_amount;
            return this;
        }

        @Override
        public GoldRewardPB build() {
            // Every field here is REQUIRED, so a single missing value makes build fail before any
            // message exists.
            checkRequiredFields();
            return new GoldRewardPB(this);
        }
    }
}
