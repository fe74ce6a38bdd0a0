/*
 * Wire protobuf response holding one required integer ret; building through Builder catches a
 * missing ret, while the public constructor accepts null.
 */
package com.selvevik.javaserver.groupchat.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class GroupVoipVideoStateReportResponse extends Message
{

    public static final Integer DEFAULT_RET = Integer.valueOf(0);
    private static final long serialVersionUID = 0L;
    @ProtoField(tag = 1, type = com.squareup.wire.Message.Datatype.INT32, label = com.squareup.wire.Message.Label.REQUIRED)
    public final Integer ret;

    public GroupVoipVideoStateReportResponse(Integer ret)
    {
        this.ret = ret;
    }

    private GroupVoipVideoStateReportResponse(Builder builder)
    {
        this(builder.ret);
        setBuilder(builder);
    }

    public boolean equals(Object obj)
    {
        if(obj == this)
            return true;
        if(!(obj instanceof GroupVoipVideoStateReportResponse))
            return false;
        else
            return equals(ret, ((GroupVoipVideoStateReportResponse)obj).ret);
    }

    public int hashCode()
    {
        // computed stays 0 when ret is null, so a null ret and ret=0 both hash to 0; since 0 marks
        // an empty cache, such responses are rehashed on every call.
        int computed = 0;
        int result = hashCode;
        if(result == 0)
        {
            if(ret != null)
                computed = ret.hashCode();
            hashCode = computed;
            result = computed;
        }
        return result;
    }

    public static final class Builder extends com.squareup.wire.Message.Builder<GroupVoipVideoStateReportResponse>
    {

        public Integer ret;

        public GroupVoipVideoStateReportResponse build()
        {
            // Throws if ret was never set.
            checkRequiredFields();
            return new GroupVoipVideoStateReportResponse(this);
        }

        public Builder ret(Integer ret)
        {
            this.ret = ret;
            return this;
        }

        public Builder()
        {
        }

        /**
         * A null response gives an empty builder; otherwise ret and, through super, the unknown
         * fields are copied.
         */
        public Builder(GroupVoipVideoStateReportResponse response)
        {
            super(response);
            if(response == null)
            {
                return;
            } else
            {
                ret = response.ret;
                return;
            }
        }
    }

}
