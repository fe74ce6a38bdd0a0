/*
 * Single-field result for the system-call SMS request: an optional int32 ret wrapped in an
 * immutable Wire message, with a Builder, equals over ret and a cached hashCode.
 */
package com.selvevik.javaserver.imchatserver.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class SendSms4SystemCallResponse extends Message
{
    private static final long serialVersionUID = 0L;

    public static final Integer DEFAULT_RET =  Integer.valueOf(0);

    /**
     * Unlike ret in SendP2PMessageResponse, this ret is not REQUIRED, so it may be null.
     */
    @ProtoField( tag = 1, type = Datatype.INT32)
    public final Integer ret;

    public SendSms4SystemCallResponse( Integer ret )
    {
        this.ret =  ret;
    }

    private SendSms4SystemCallResponse( Builder builder)
    {
        this( builder.ret);
        setBuilder(builder);
    }

    @java.lang.Override
	public boolean equals( Object obj )
    {
        if ( obj == this )
        {
            return true;
        }
        if ( !( obj instanceof SendSms4SystemCallResponse ) )
        {
            return false;
        }
        SendSms4SystemCallResponse other =  (SendSms4SystemCallResponse) obj;
        return equals( ret, other.ret ) ;
    }

    @java.lang.Override
	public int hashCode()
    {
        int hash =  hashCode;
        if ( hash == 0)
        {
            // Integer.hashCode is the value itself, so ret 7 caches 7. ret 0 or null yields 0,
            // which is recomputed on each call.
            hash = (ret != null   ? ret.hashCode() : 0);
            hashCode = hash;
        }
        return hash;
    }

    public static final class Builder extends com.squareup.wire.Message.Builder<SendSms4SystemCallResponse>
    {
        public Integer ret;

        public Builder()
        {

        }

        public Builder( SendSms4SystemCallResponse message)
        {
            super( message );
            if ( message  == null)
                return;
            this.ret = message.ret;
        }

        public Builder ret( Integer value )
        {
            this.ret = value;
            return this;
        }

        /**
         * There is no checkRequiredFields call here because ret is optional and nothing needs
         * enforcing. A builder with ret unset builds a message whose ret is null.
         */
        public SendSms4SystemCallResponse build()
        {
            return new SendSms4SystemCallResponse( this);
        }
    }
}
