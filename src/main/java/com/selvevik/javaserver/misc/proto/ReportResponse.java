/*
 * Wire reply to a report request, carrying one required int32 ret under tag 1. Equality and
 * hashing look only at ret; the hash is ret's own hash, cached in the inherited field.
 */
package com.selvevik.javaserver.misc.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class ReportResponse extends Message
{

    private static final long serialVersionUID = 0L;
    public static final Integer DEFAULT_RET = Integer.valueOf(0);
    @ProtoField(label = Message.Label.REQUIRED, tag = 1, type = Message.Datatype.INT32)
    public final Integer ret;

    public ReportResponse(Integer ret)
    {
        this.ret = ret;
    }

    private ReportResponse(ReportResponse$Builder builder)
    {
        this(builder.ret);
        setBuilder(builder);
    }

    public boolean equals(Object obj)
    {
        // flag starts true, so the same-instance case returns true without looking further at obj.
        boolean flag = true;
        if(obj != this)
        {
            if(!(obj instanceof ReportResponse))
                flag = false;
            else
                flag = equals(ret, ((ReportResponse)obj).ret);
        }
        return flag;
    }

    public int hashCode()
    {
        int j = hashCode;
        int i = j;
        if(j == 0)
        {
            // A null ret hashes to 0 and so does ret 0; either one leaves the cache at zero, so
            // the hash is recomputed on each call.
            if(ret != null)
                i = ret.hashCode();
            else
                i = 0;
            hashCode = i;
        }
        return i;
    }
}
