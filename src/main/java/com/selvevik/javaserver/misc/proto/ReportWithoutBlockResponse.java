/*
 * Wire reply to the report-without-block request, carrying one required int32 ret under tag 1.
 * equals compares only ret. hashCode returns ret's hash and caches it in the inherited field.
 */
package com.selvevik.javaserver.misc.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class ReportWithoutBlockResponse extends Message
{

    private static final long serialVersionUID = 0L;
    public static final Integer DEFAULT_RET = Integer.valueOf(0);
    @ProtoField(label = Message.Label.REQUIRED, tag = 1, type = Message.Datatype.INT32)
    public final Integer ret;

    public ReportWithoutBlockResponse(Integer ret)
    {
        this.ret = ret;
    }

    private ReportWithoutBlockResponse(ReportWithoutBlockResponse$Builder builder)
    {
        this(builder.ret);
        setBuilder(builder);
    }

    public boolean equals(Object obj)
    {
        // Starting at true covers the same-instance case; only a different object goes through the
        // type check and the ret comparison.
        boolean flag = true;
        if(obj != this)
        {
            if(!(obj instanceof ReportWithoutBlockResponse))
                flag = false;
            else
                flag = equals(ret, ((ReportWithoutBlockResponse)obj).ret);
        }
        return flag;
    }

    public int hashCode()
    {
        int j = hashCode;
        int i = j;
        if(j == 0)
        {
            // Null ret and ret 0 both give 0, which the cache check reads as not computed, so
            // those messages rehash on every call.
            if(ret != null)
                i = ret.hashCode();
            else
                i = 0;
            hashCode = i;
        }
        return i;
    }
}
