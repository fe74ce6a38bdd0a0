/*
 * Reply to the point-to-point send request, as an immutable Wire message. It carries a REQUIRED
 * result code, the server time, whether the receiver is online, and an ECC version with a public
 * key. Its Builder collects values, and build() checks that ret is set before the private
 * constructor copies them. equals and hashCode cover all five fields in declaration order.
 */
package com.selvevik.javaserver.imchatserver.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import okio.ByteString;

public final class SendP2PMessageResponse extends Message
{
    private static final long serialVersionUID = 0L;

    /**
     * Proto defaults only; unset fields stay null in the message.
     */
    public static final Integer DEFAULT_RET =  Integer.valueOf(0);
    public static final Long DEFAULT_SRVTIME =  Long.valueOf(0L);
    public static final Boolean DEFAULT_TOUIDONLINE =  Boolean.valueOf(false);
    public static final Long DEFAULT_ECCVERSION =  Long.valueOf(0L);
    public static final ByteString DEFAULT_PUBLICKEY =  ByteString.EMPTY;

    @ProtoField( tag = 1, type = Datatype.INT32 ,label = Label.REQUIRED)
    public final Integer ret;

    @ProtoField( tag = 2, type = Datatype.UINT64)
    public final Long srvtime;

    /**
     * Tag 100 sits between tags 2 and 3 in declaration order, which does not affect decoding
     * because protobuf identifies fields by tag number. Constructor arguments follow declaration
     * order, so touidonline is the third argument.
     */
    @ProtoField( tag = 100, type = Datatype.BOOL)
    public final Boolean touidonline;

    @ProtoField( tag = 3, type = Datatype.UINT64)
    public final Long eccversion;

    @ProtoField( tag = 4, type = Datatype.BYTES)
    public final ByteString publickey;

    /**
     * Takes values positionally with no required check, so a null ret is accepted here even though
     * build() rejects it.
     */
    public SendP2PMessageResponse( Integer ret, Long srvtime, Boolean touidonline, Long eccversion, ByteString publickey )
    {
        this.ret =  ret;
        this.srvtime =  srvtime;
        this.touidonline =  touidonline;
        this.eccversion =  eccversion;
        this.publickey =  publickey;
    }

    private SendP2PMessageResponse( Builder builder)
    {
        this( builder.ret, builder.srvtime, builder.touidonline, builder.eccversion, builder.publickey);
        setBuilder(builder);
    }

    @java.lang.Override
	public boolean equals( Object obj )
    {
        if ( obj == this )
        {
            return true;
        }
        if ( !( obj instanceof SendP2PMessageResponse ) )
        {
            return false;
        }
        SendP2PMessageResponse other =  (SendP2PMessageResponse) obj;
        return equals( ret, other.ret )  && equals( srvtime, other.srvtime )  && equals( touidonline, other.touidonline )  && equals( eccversion, other.eccversion )  && equals( publickey, other.publickey ) ;
    }

    @java.lang.Override
	public int hashCode()
    {
        // Cached the same way as in the other messages, with 0 triggering recomputation. For
        // example, ret 0 with every other field null hashes to 0 and is recomputed on each call.
        int hash =  hashCode;
        if ( hash == 0)
        {
            hash = (ret != null   ? ret.hashCode() : 0);
            hash = hash * 37 + (srvtime != null   ? srvtime.hashCode() : 0);
            hash = hash * 37 + (touidonline != null   ? touidonline.hashCode() : 0);
            hash = hash * 37 + (eccversion != null   ? eccversion.hashCode() : 0);
            hash = hash * 37 + (publickey != null   ? publickey.hashCode() : 0);
            hashCode = hash;
        }
        return hash;
    }

    public static final class Builder extends com.squareup.wire.Message.Builder<SendP2PMessageResponse>
    {
        public Integer ret;

        public Long srvtime;

        public Boolean touidonline;

        public Long eccversion;

        public ByteString publickey;

        public Builder()
        {

        }

        /**
         * super(message) also receives null before the early return, which leaves all five fields
         * null.
         */
        public Builder( SendP2PMessageResponse message)
        {
            super( message );
            if ( message  == null)
                return;
            this.ret = message.ret;
            this.srvtime = message.srvtime;
            this.touidonline = message.touidonline;
            this.eccversion = message.eccversion;
            this.publickey = message.publickey;
        }

        public Builder ret( Integer value )
        {
            this.ret = value;
            return this;
        }

        public Builder srvtime( Long value )
        {
            this.srvtime = value;
            return this;
        }

        public Builder touidonline( Boolean value )
        {
            this.touidonline = value;
            return this;
        }

        public Builder eccversion( Long value )
        {
            this.eccversion = value;
            return this;
        }

        public Builder publickey( ByteString value )
        {
            this.publickey = value;
            return this;
        }

        /**
         * Throws from checkRequiredFields when ret is null. srvtime, touidonline, eccversion and
         * publickey may remain null.
         */
        public SendP2PMessageResponse build()
        {
            checkRequiredFields();
            return new SendP2PMessageResponse( this);
        }
    }
}
