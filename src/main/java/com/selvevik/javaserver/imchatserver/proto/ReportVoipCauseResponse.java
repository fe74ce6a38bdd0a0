/*
 * Reply to a VoIP cause report that carries a single required return code. It can be made through
 * its Builder or the public constructor, and it is compared and hashed by that code alone.
 */
package com.selvevik.javaserver.imchatserver.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class ReportVoipCauseResponse extends Message {

    private static final long serialVersionUID = 0L;
    public static final Integer DEFAULT_RET = 0;
    /**
     * 返回码
     */
    @ProtoField(tag = 1, type = Datatype.INT32, label = Label.REQUIRED)
    public final Integer ret;

    /**
     * Constructs a new ReportVoipCauseResponse.
     *
     * @param ret 返回码
     */
    public ReportVoipCauseResponse(Integer ret) {
        this.ret = ret;
    }

    private ReportVoipCauseResponse(Builder builder) {
        this(builder.ret);
        setBuilder(builder);
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) return true;
        if (!(other instanceof ReportVoipCauseResponse)) return false;
        ReportVoipCauseResponse o = (ReportVoipCauseResponse) other;
        return equals(ret, o.ret);
    }

    @Override
    public int hashCode() {
        // The cached hash is just ret's Integer hash, so ret 5 caches 5. A ret of 0 or null leaves
        // 0, the not-yet-computed marker, so that case is recomputed on every call.
        int result = hashCode;
        if (result == 0) {
            result = ret != null ? ret.hashCode() : 0;
            hashCode = result;
        }
        return result;
    }

    public static final class Builder extends Message.Builder<ReportVoipCauseResponse> {

        public Integer ret;

        public Builder() {
        }

        public Builder(ReportVoipCauseResponse message) {
            super(message);
            if (message == null) return;
            this.ret = message.ret;
        }

        /**
         * 返回码
         */
        public Builder ret(Integer ret) {
            this.ret = ret;
            return this;
        }

        @Override
        public ReportVoipCauseResponse build() {
            // Fails while ret is still null. The public constructor skips this check.
            checkRequiredFields();
            return new ReportVoipCauseResponse(this);
        }
    }

}
