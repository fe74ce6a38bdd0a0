/*
 * Holds the reply to a group voip health report as an immutable Wire protobuf message: a required
 * ret and an optional period. The Builder's build() enforces ret before it passes the builder to
 * the private constructor, while the public constructor takes both values unchecked. equals and
 * hashCode cover both fields, and the hash is cached in the inherited hashCode field.
 */
package com.selvevik.javaserver.groupchat.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class GroupVoipHealthResponse extends Message {

    private static final long serialVersionUID = 0L;

    public static final Integer DEFAULT_RET = 0;
    public static final Integer DEFAULT_PERIOD = 0;

    @ProtoField(tag = 1, type = Datatype.INT32, label = Label.REQUIRED)
    public final Integer ret;

    /**
     * period is UINT32 on the wire but is held in a signed Integer, so values above
     * Integer.MAX_VALUE read as negative.
     */
    @ProtoField(tag = 2, type = Datatype.UINT32)
    public final Integer period;

    public GroupVoipHealthResponse(Integer ret, Integer period) {
        this.ret = ret;
        this.period = period;
    }

    private GroupVoipHealthResponse(Builder builder) {
        this(builder.ret, builder.period);
        setBuilder(builder);
    }

    @Override
    public boolean equals(Object other) {
        if (other == this)
            return true;

        if (!(other instanceof GroupVoipHealthResponse))
            return false;

        GroupVoipHealthResponse proto = (GroupVoipHealthResponse) other;

        return equals(ret, proto.ret)
                && equals(period, proto.period);
    }

    @Override
    public int hashCode() {
        int result = hashCode;

        if (result == 0) {
            // For example, ret=0 and period=30 gives 0 first, then 0*37+30 = 30. A ret of 0 with
            // no period yields 0, which is never cached.
            result = ret != null ? ret.hashCode() : 0;
            result = result * 37 + (period != null ? period.hashCode() : 0);

            hashCode = result;
        }
        return result;
    }

    public static final class Builder extends Message.Builder<GroupVoipHealthResponse> {

        public Integer ret;
        public Integer period;

        public Builder() {

        }

        public Builder(GroupVoipHealthResponse message) {
            super(message);

            // A null source returns an empty builder.
            if (message == null) {
                return;
            }

            this.ret = message.ret;
            this.period = message.period;
        }

        public Builder ret(Integer ret) {
            this.ret = ret;
            return this;
        }

        public Builder period(Integer period) {
            this.period = period;
            return this;
        }

        @Override
        public GroupVoipHealthResponse build() {
            // Wire's check fails when ret is null. period may stay unset.
            checkRequiredFields();
            return new GroupVoipHealthResponse(this);
        }
    }

}
