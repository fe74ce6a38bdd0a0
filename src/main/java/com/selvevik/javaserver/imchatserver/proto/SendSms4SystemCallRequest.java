/*
 * Request for a system-call SMS from uid to touid, carrying the caller's nickname, as an immutable
 * Wire message. Builder setters chain, and build() requires uid and touid before copying the four
 * fields. equals and hashCode compare and hash the fields in declaration order.
 */
package com.selvevik.javaserver.imchatserver.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import zus.im.tcplogin.proto.MobRequestBase;

public final class SendSms4SystemCallRequest extends Message
{
    private static final long serialVersionUID = 0L;

    public static final Long DEFAULT_UID =  Long.valueOf(0L);
    public static final Long DEFAULT_TOUID =  Long.valueOf(0L);
    public static final String DEFAULT_FROMNICKNAME =  "";

    @ProtoField( tag = 1)
    public final MobRequestBase baseinfo;

    /**
     * uid and touid are both REQUIRED UINT64 values stored in signed Longs, so ids at or above
     * 2^63 appear negative.
     */
    @ProtoField( tag = 2, type = Datatype.UINT64 ,label = Label.REQUIRED)
    public final Long uid;

    @ProtoField( tag = 3, type = Datatype.UINT64 ,label = Label.REQUIRED)
    public final Long touid;

    @ProtoField( tag = 4, type = Datatype.STRING)
    public final String fromnickname;

    /**
     * Arguments are positional in declaration order, uid then touid. Both are Long, so swapping
     * them still compiles, and no required check happens here.
     */
    public SendSms4SystemCallRequest( MobRequestBase baseinfo, Long uid, Long touid, String fromnickname )
    {
        this.baseinfo =  baseinfo;
        this.uid =  uid;
        this.touid =  touid;
        this.fromnickname =  fromnickname;
    }

    private SendSms4SystemCallRequest( Builder builder)
    {
        this( builder.baseinfo, builder.uid, builder.touid, builder.fromnickname);
        setBuilder(builder);
    }

    @java.lang.Override
	public boolean equals( Object obj )
    {
        if ( obj == this )
        {
            return true;
        }
        if ( !( obj instanceof SendSms4SystemCallRequest ) )
        {
            return false;
        }
        SendSms4SystemCallRequest other =  (SendSms4SystemCallRequest) obj;
        return equals( baseinfo, other.baseinfo )  && equals( uid, other.uid )  && equals( touid, other.touid )  && equals( fromnickname, other.fromnickname ) ;
    }

    @java.lang.Override
	public int hashCode()
    {
        int hash =  hashCode;
        if ( hash == 0)
        {
            // For baseinfo null, uid 1, touid 2 and fromnickname null, the hash goes 0, then 1,
            // then 1*37+2 = 39, then 39*37 = 1443. The result is cached unless it comes out 0.
            hash = (baseinfo != null   ? baseinfo.hashCode() : 0);
            hash = hash * 37 + (uid != null   ? uid.hashCode() : 0);
            hash = hash * 37 + (touid != null   ? touid.hashCode() : 0);
            hash = hash * 37 + (fromnickname != null   ? fromnickname.hashCode() : 0);
            hashCode = hash;
        }
        return hash;
    }

    public static final class Builder extends com.squareup.wire.Message.Builder<SendSms4SystemCallRequest>
    {
        public MobRequestBase baseinfo;

        public Long uid;

        public Long touid;

        public String fromnickname;

        public Builder()
        {

        }

        /**
         * A null message leaves all fields null, after super(message) has already run.
         */
        public Builder( SendSms4SystemCallRequest message)
        {
            super( message );
            if ( message  == null)
                return;
            this.baseinfo = message.baseinfo;
            this.uid = message.uid;
            this.touid = message.touid;
            this.fromnickname = message.fromnickname;
        }

        public Builder baseinfo( MobRequestBase value )
        {
            this.baseinfo = value;
            return this;
        }

        public Builder uid( Long value )
        {
            this.uid = value;
            return this;
        }

        public Builder touid( Long value )
        {
            this.touid = value;
            return this;
        }

        public Builder fromnickname( String value )
        {
            this.fromnickname = value;
            return this;
        }

        /**
         * Throws via checkRequiredFields when uid or touid is null; baseinfo and fromnickname are
         * optional.
         */
        public SendSms4SystemCallRequest build()
        {
            checkRequiredFields();
            return new SendSms4SystemCallRequest( this);
        }
    }
}
