/*
 * Defines an immutable Wire protobuf message for one ranking row: a required user id, three
 * required text amounts and an optional name. Values are set on the nested Builder, and build()
 * first checks that the four required fields are non-null, then copies everything into the
 * message's final fields. Equality and the cached hash combine all five fields in declaration
 * order.
 */
package com.selvevik.javaserver.misc.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class GoldRankItemPB extends Message {

    public static final Long DEFAULT_UID = 0L;
    public static final String DEFAULT_NORMAL_GOLD = "";
    public static final String DEFAULT_LUCKY_GOLD = "";
    public static final String DEFAULT_GOLD_SUM = "";
    public static final String DEFAULT_NAME = "";

    private static final long serialVersionUID = 0L;
    /**
     * The field is UINT64 on the wire but a signed Java Long here, so ids of 2^63 or more read
     * back as negative numbers.
     */
    @ProtoField(label = Label.REQUIRED, tag = 1, type = Datatype.UINT64)
    public final Long uid;
    /**
     * The three gold amounts are carried as text, and this class never parses or adds them, so
     * nothing here keeps gold_sum consistent with normal_gold and lucky_gold.
     */
    @ProtoField(label = Label.REQUIRED, tag = 2, type = Datatype.STRING)
    public final String normal_gold;
    @ProtoField(label = Label.REQUIRED, tag = 3, type = Datatype.STRING)
    public final String lucky_gold;
    @ProtoField(label = Label.REQUIRED, tag = 4, type = Datatype.STRING)
    public final String gold_sum;
    @ProtoField(tag = 5, type = Datatype.STRING)
    public final String name;

    /**
     * The public constructor skips the required-field check that build() performs, so it can
     * create a message with null required fields.
     */
    public GoldRankItemPB(Long uid, String normal_gold, String lucky_gold, String gold_sum, String name) {
        this.uid = uid;
        this.normal_gold = normal_gold;
        this.lucky_gold = lucky_gold;
        this.gold_sum = gold_sum;
        this.name = name;
    }

    private GoldRankItemPB(Builder builder) {
        this(builder.uid, builder.normal_gold, builder.lucky_gold, builder.gold_sum, builder.name);
        setBuilder(builder);
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof GoldRankItemPB)) return false;
        GoldRankItemPB other = (GoldRankItemPB) o;
        return equals(uid, other.uid)
                && equals(normal_gold, other.normal_gold)
                && equals(lucky_gold, other.lucky_gold)
                && equals(gold_sum, other.gold_sum)
                && equals(name, other.name);
    }

    @Override
    public int hashCode() {
        int result = hashCode;
        // The cache value 0 also means "not computed". For example, with uid 0L and all strings
        // null, every step yields 0, so that hash is recomputed on every call.
        if (result == 0) {
            result = uid != null ? uid.hashCode() : 0;
            result = result * 37 + (normal_gold != null ? normal_gold.hashCode() : 0);
            result = result * 37 + (lucky_gold != null ? lucky_gold.hashCode() : 0);
            result = result * 37 + (gold_sum != null ? gold_sum.hashCode() : 0);
            result = result * 37 + (name != null ? name.hashCode() : 0);
            hashCode = result;
        }
        return result;
    }

    public static final class Builder extends Message.Builder<GoldRankItemPB> {

        public Long uid;
        public String normal_gold;
        public String lucky_gold;
        public String gold_sum;
        public String name;

        public Builder() {
        }

        public Builder(GoldRankItemPB message) {
            super(message);
            if (message == null) return;
            this.uid = message.uid;
            this.normal_gold = message.normal_gold;
            this.lucky_gold = message.lucky_gold;
            this.gold_sum = message.gold_sum;
            this.name = message.name;
        }

        public Builder uid(Long uid) {
            this.uid = uid;
            return this;
        }

        public Builder normal_gold(String normal_gold) {
            this.normal_gold = normal_gold;
            return this;
        }

        public Builder lucky_gold(String lucky_gold) {
            this.lucky_gold = lucky_gold;
            return this;
        }

        public Builder gold_sum(String gold_sum) {
            this.gold_sum = gold_sum;
            return this;
        }

        public Builder name(String name) {
            this.name = name;
            return this;
        }

        @Override
        public GoldRankItemPB build() {
            // This runs before construction and fails when uid, normal_gold, lucky_gold or
            // gold_sum is still null. name is optional and may stay null.
            checkRequiredFields();
            return new GoldRankItemPB(this);
        }
    }
}
