/*
 * Response telling how many more social groups can be created: a required int32 result code plus
 * optional number and max counts. The Builder collects the three values, and build() checks that
 * ret is present. The private constructor then passes them on in tag order. equals compares all
 * three fields, and hashCode chains them with multiplier 37 and caches a non-zero result.
 */
package com.selvevik.javaserver.groupchat.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class GetAvailableCreateMoreSocialGroupResponse extends Message {

    public static final Integer DEFAULT_RET = Integer.valueOf(0);
    /**
     * Zero values for number and max. They are not applied automatically, so fields that were
     * never set stay null.
     */
    public static final Integer DEFAULT_NUMBER = Integer.valueOf(0);
    public static final Integer DEFAULT_MAX = Integer.valueOf(0);
    private static final long serialVersionUID = 0L;
    @ProtoField(label = Label.REQUIRED, tag = 1, type = Datatype.INT32)
    public final Integer ret;
    /**
     * Optional: this field may be null even in a built message, so readers must handle its
     * absence.
     */
    @ProtoField(tag = 2, type = Datatype.INT32)
    public final Integer number;
    @ProtoField(tag = 3, type = Datatype.INT32)
    public final Integer max;

    private GetAvailableCreateMoreSocialGroupResponse(Builder builder) {
        this(builder.ret, builder.number, builder.max);
        setBuilder(builder);
    }

    public GetAvailableCreateMoreSocialGroupResponse(Integer ret, Integer number, Integer max) {
        super();
        this.ret = ret;
        this.number = number;
        this.max = max;
    }

    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof GetAvailableCreateMoreSocialGroupResponse)) {
            return false;
        }
        GetAvailableCreateMoreSocialGroupResponse o = (GetAvailableCreateMoreSocialGroupResponse) obj;
        if (!equals(this.ret, o.ret) || !equals(this.number, o.number) || !equals(this.max, o.max)) {
            return false;
        }
        return true;
    }

    public int hashCode() {
        int result = this.hashCode;
        if (result != 0) {
            return result;
        }
        // Worked example: ret 1, number 2 and max 3 give (1*37 + 2)*37 + 3 = 1446. A null field
        // contributes 0 at its step.
        int hashCode = this.ret != null ? this.ret.hashCode() : 0;
        int i = hashCode * 37;
        int hashCode2 = this.number != null ? this.number.hashCode() : 0;
        hashCode = (hashCode2 + i) * 37;
        if (this.max != null) {
            result = this.max.hashCode();
        } else {
            result = 0;
        }
        result += hashCode;
        this.hashCode = result;
        return result;
    }

    public static final class Builder extends com.squareup.wire.Message.Builder<GetAvailableCreateMoreSocialGroupResponse> {
        public Integer max;
        public Integer number;
        public Integer ret;

        public Builder() {
        }

        /**
         * Copies all three fields; a null message leaves them null.
         */
        public Builder(GetAvailableCreateMoreSocialGroupResponse message) {
            super(message);
            if (message != null) {
                this.ret = message.ret;
                this.number = message.number;
                this.max = message.max;
            }
        }

        public Builder ret(Integer ret) {
            this.ret = ret;
            return this;
        }

        public Builder number(Integer number) {
            this.number = number;
            return this;
        }

        public Builder max(Integer max) {
            this.max = max;
            return this;
        }

        public GetAvailableCreateMoreSocialGroupResponse build() {
            // Only ret is checked; number and max may be missing.
            checkRequiredFields();
            return new GetAvailableCreateMoreSocialGroupResponse(this);
        }
    }
}
