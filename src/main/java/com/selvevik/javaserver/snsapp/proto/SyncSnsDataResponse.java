/*
 * Immutable protobuf response holding a single REQUIRED int32 ret, built through the nested
 * Builder, whose build() checks that ret is set. equals and hashCode reduce to those of ret.
 */
package com.selvevik.javaserver.snsapp.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class SyncSnsDataResponse extends Message
{

    /**
     * Set to 0 in the static block. A response built with no ret never takes this value, because
     * build() rejects that case.
     */
    public static final Integer DEFAULT_RET;
    private static final long serialVersionUID = 0L;
    @ProtoField(label = Message.Label.REQUIRED, tag = 1, type = Message.Datatype.INT32)
    public final Integer ret;

    public SyncSnsDataResponse(Integer ret)
    {
        this.ret = ret;
    }

    private SyncSnsDataResponse(Builder builder)
    {
        this(builder.ret);
        setBuilder(builder);
    }

    @Override
    public boolean equals(Object obj)
    {
        if(obj == this)
            return true;
        if(!(obj instanceof SyncSnsDataResponse))
        {
            return false;
        } else
        {
            SyncSnsDataResponse other = (SyncSnsDataResponse)obj;
            return equals(ret, other.ret);
        }
    }

    @Override
    public int hashCode()
    {
        // Example: ret 5 hashes to 5 and is cached. ret 0 hashes to 0, which looks uncomputed, so
        // it is recomputed on each call.
        int result = hashCode;
        if(result == 0)
        {
            if(ret != null)
                result = ret.hashCode();
            else
                result = 0;
            hashCode = result;
            result = hashCode;
        }
        return result;
    }

    static 
    {
        DEFAULT_RET = Integer.valueOf(0);
    }

    public static final class Builder extends com.squareup.wire.Message.Builder<SyncSnsDataResponse>
    {

        public Integer ret;

        public Builder ret(Integer ret)
        {
            this.ret = ret;
            return this;
        }

        @Override
        public SyncSnsDataResponse build()
        {
            // Fails the build when ret is unset.
            checkRequiredFields();
            return new SyncSnsDataResponse(this);
        }

        public Builder()
        {
        }

        public Builder(SyncSnsDataResponse response)
        {
            // For a null response the builder starts empty.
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
