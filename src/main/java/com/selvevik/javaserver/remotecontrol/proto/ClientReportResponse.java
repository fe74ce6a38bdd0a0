/*
 * Immutable Wire protobuf message with one required int32 field, tag 1, named ret. Instances come
 * either from the public constructor or from Builder.build(), and only the builder path checks
 * that the required field is set.
 */
package com.selvevik.javaserver.remotecontrol.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class ClientReportResponse extends Message
{
    private static final long serialVersionUID = 0L;

    public static final Integer DEFAULT_RET = Integer.valueOf(0);

    @ProtoField(tag = 1, type = Datatype.INT32, label = Label.REQUIRED)
    public final Integer ret;


    public ClientReportResponse(Integer ret)
    {
        this.ret = ret;
    }

    /**
     * Only Builder.build() calls this, after checkRequiredFields has passed; setBuilder hands the
     * builder to the Wire base class.
     */
    private ClientReportResponse(Builder builder)
    {
        this(builder.ret);
        setBuilder(builder);
    }

    @Override
    public boolean equals(Object other)
    {
        if (other == this) {
            return true;
        }
        if (!(other instanceof ClientReportResponse)) {
            return false;
        }
        ClientReportResponse o = (ClientReportResponse)other;
        return equals(ret, o.ret) ;
    }

    @Override
    public int hashCode()
    {
        // The inherited hashCode field is also a cache in which 0 means not yet computed; ret = 5
        // gives 5, which is then cached, while ret = 0 or null gives 0, so the hash is recomputed
        // on every call.
        int result = hashCode;
        if (result == 0) {
            result = ret != null ? ret.hashCode() : 0;
            hashCode = result;
        }
        return result;
    }

    public static final class Builder extends com.squareup.wire.Message.Builder<ClientReportResponse>
    {

        public Integer ret;
       
        public Builder()
        {
        }

        public Builder(ClientReportResponse message)
        {
            super(message);
            // A null source leaves ret null, so a later build() fails the required-field check.
            if (message == null) {
                return;
            }
            this.ret = message.ret;
        }

        public Builder ret(Integer ret)
        {
            this.ret = ret;
            return this;
        }

       

        @Override
        public ClientReportResponse build()
        {
            checkRequiredFields();
            return new ClientReportResponse(this);
        }
    }

}
