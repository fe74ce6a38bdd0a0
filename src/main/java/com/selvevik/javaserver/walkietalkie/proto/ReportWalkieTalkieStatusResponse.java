/*
 * Wire message holding one required int32 result code, ret, sent back for a status report. It is
 * built through its Builder and cached-hashed like the request.
 */
package com.selvevik.javaserver.walkietalkie.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class ReportWalkieTalkieStatusResponse extends Message {

    public static final Integer DEFAULT_RET = 0;
    private static final long serialVersionUID = 0L;
    @ProtoField(label = Message.Label.REQUIRED, tag = 1, type = Message.Datatype.INT32)
    public final Integer ret;
    /**
     * Accepts null without complaint. Only the Builder path enforces that ret is present.
     */
    public ReportWalkieTalkieStatusResponse(Integer ret) {
        this.ret = ret;
    }

    private ReportWalkieTalkieStatusResponse(Builder builder) {
        this(builder.ret);
        setBuilder(builder);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof ReportWalkieTalkieStatusResponse)) {
            return false;
        }
        return equals(this.ret, ((ReportWalkieTalkieStatusResponse) obj).ret);
    }

    @Override
    public int hashCode() {
        // Example: ret = 5 gives 5, which is stored and reused. When ret is null or 0 the hash is
        // 0, so it is never cached and is recomputed on each call.
        int result = this.hashCode;
        if (result != 0) {
            return result;
        }
        result = this.ret != null ? this.ret.hashCode() : 0;
        this.hashCode = result;
        return result;
    }

    public static final class Builder extends Message.Builder<ReportWalkieTalkieStatusResponse> {
        public Integer ret;

        public Builder() {
        }

        public Builder(ReportWalkieTalkieStatusResponse message) {
            super(message);
            if (message != null) {
                this.ret = message.ret;
            }
        }

        public Builder ret(Integer ret) {
            this.ret = ret;
            return this;
        }

        @Override
        public ReportWalkieTalkieStatusResponse build() {
            // Throws while ret is null, so every message built here carries a result code.
            checkRequiredFields();
            return new ReportWalkieTalkieStatusResponse(this);
        }
    }
}
