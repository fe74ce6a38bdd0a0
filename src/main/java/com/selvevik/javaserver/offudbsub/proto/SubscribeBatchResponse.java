/*
 * Wire protobuf message carrying a required INT32 ret and an optional msg string, built through
 * its nested Builder. build() checks that ret is set before the private constructor stores both
 * values. equals compares the two fields, and hashCode folds them with multiplier 37 and caches
 * the result.
 */
package com.selvevik.javaserver.offudbsub.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import static com.squareup.wire.Message.Datatype.INT32;
import static com.squareup.wire.Message.Datatype.STRING;
import static com.squareup.wire.Message.Label.REQUIRED;

public final class SubscribeBatchResponse extends Message {

    private static final long serialVersionUID = 0L;

    /**
     * Fallbacks for readers when ret or msg is unset. The constructor stores null instead of
     * these.
     */
    public static final Integer DEFAULT_RET = 0;
    public static final String DEFAULT_MSG = "";

    @ProtoField(tag = 1, label = REQUIRED, type = INT32)
    public final Integer ret;

    @ProtoField(tag = 2, type = STRING)
    public final String msg;

    public SubscribeBatchResponse(Integer ret, String msg) {
        this.ret = ret;
        this.msg = msg;
    }

    private SubscribeBatchResponse(Builder builder) {
        this(builder.ret, builder.msg);
        setBuilder(builder);
    }

    @Override
    public boolean equals(Object o) {
        return (o == this) || (o instanceof SubscribeBatchResponse)
                && equals(ret, ((SubscribeBatchResponse) o).ret)
                && equals(msg, ((SubscribeBatchResponse) o).msg);
    }

    @Override
    public int hashCode() {
        int result = hashCode;
        if (result == 0) {
            // For example, ret 0 with msg null gives 0, then 0*37+0 = 0. Because 0 also marks the
            // cache as empty, that hash is recomputed on every call.
            result = ret != null ? ret.hashCode() : 0;
            result = result * 37 + (msg != null ? msg.hashCode() : 0);
            hashCode = result;
        }
        return result;
    }

    public static final class Builder extends Message.Builder<SubscribeBatchResponse> {

        public Integer ret;
        public String msg;

        public Builder() {
        }

        public Builder(SubscribeBatchResponse message) {
            super(message);
            if (message == null) return;
            this.ret = message.ret;
            this.msg = message.msg;
        }

        public Builder ret(Integer value) {
            this.ret = value;
            return this;
        }

        public Builder msg(String value) {
            this.msg = value;
            return this;
        }

        @Override
        public SubscribeBatchResponse build() {
            // Rejects a builder whose ret is still null. msg may stay unset.
            checkRequiredFields();
            return new SubscribeBatchResponse(this);
        }
    }
}
