/*
 * Defines the Wire reply to the status report, which holds one required integer, ret. Its Builder
 * checks that ret is set before building, and equals and hashCode depend on ret alone.
 */
package com.selvevik.javaserver.imchatserver.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class ReportVoipStatusResponse extends Message
{
    private static final long serialVersionUID = 0L;
    public static final Integer DEFAULT_RET = Integer.valueOf(0);

    @ProtoField(type=Message.Datatype.INT32, label=Message.Label.REQUIRED, tag=1)
    public final Integer ret;

    public ReportVoipStatusResponse(Integer ret)
    {
        this.ret = ret;
    }

    private ReportVoipStatusResponse(Builder builder)
    {
        this(builder.ret);
        setBuilder(builder);
    }

    public boolean equals(Object other)
    {
        if (other == this)
            return true;
        if (!(other instanceof ReportVoipStatusResponse))
            return false;
        return equals(this.ret, ((ReportVoipStatusResponse)other).ret);
    }

    /**
     * Cached like the request's hash, the result is ret's own hash, so ret 7 gives 7. A null ret
     * or a ret of 0 yields 0, which leaves the cache empty, so the value is recomputed on each
     * call.
     */
    public int hashCode()
    {
        int result = this.hashCode;
        if (result == 0)
        {
            result = this.ret != null ? this.ret.hashCode() : 0;
            this.hashCode = result;
        }
        return result;
    }

    public static final class Builder extends Message.Builder<ReportVoipStatusResponse>
    {
        public Integer ret;

        public Builder()
        {
        }

        public Builder(ReportVoipStatusResponse response)
        {
            super(response);
            if (response == null)
                return;
            this.ret = response.ret;
        }

        public Builder ret(Integer ret)
        {
            this.ret = ret;
            return this;
        }

        @Override
        public ReportVoipStatusResponse build()
        {
            // Throws if ret is still null, since tag 1 is REQUIRED.
            checkRequiredFields();
            return new ReportVoipStatusResponse(this);
        }
    }
}
