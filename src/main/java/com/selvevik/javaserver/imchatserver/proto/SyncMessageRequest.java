/*
 * Asks to sync messages for one user, identified by the REQUIRED uid alongside an optional
 * baseinfo, as an immutable Wire message. Builder.build() checks uid before the private
 * constructor copies both fields, and equals and hashCode cover both.
 */
package com.selvevik.javaserver.imchatserver.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import zus.im.tcplogin.proto.MobRequestBase;

public final class SyncMessageRequest extends Message
{
    private static final long serialVersionUID = 0L;

    public static final Long DEFAULT_UID =  Long.valueOf(0L);

    @ProtoField( tag = 1)
    public final MobRequestBase baseinfo;

    /**
     * A UINT64 held in a signed Long; build() fails while it is null.
     */
    @ProtoField( tag = 2, type = Datatype.UINT64 ,label = Label.REQUIRED)
    public final Long uid;

    /**
     * Skips the required check, so a null uid gets through here.
     */
    public SyncMessageRequest( MobRequestBase baseinfo, Long uid )
    {
        this.baseinfo =  baseinfo;
        this.uid =  uid;
    }

    private SyncMessageRequest( Builder builder)
    {
        this( builder.baseinfo, builder.uid);
        setBuilder(builder);
    }

    @java.lang.Override
	public boolean equals( Object obj )
    {
        if ( obj == this )
        {
            return true;
        }
        if ( !( obj instanceof SyncMessageRequest ) )
        {
            return false;
        }
        SyncMessageRequest other =  (SyncMessageRequest) obj;
        return equals( baseinfo, other.baseinfo )  && equals( uid, other.uid ) ;
    }

    @java.lang.Override
	public int hashCode()
    {
        int hash =  hashCode;
        if ( hash == 0)
        {
            hash = (baseinfo != null   ? baseinfo.hashCode() : 0);
            // For example, baseinfo null and uid 5 give 0*37 + Long.hashCode(5) = 5. Long hashes
            // as the value XOR its upper 32 bits, so small ids hash to themselves.
            hash = hash * 37 + (uid != null   ? uid.hashCode() : 0);
            hashCode = hash;
        }
        return hash;
    }

    public static final class Builder extends com.squareup.wire.Message.Builder<SyncMessageRequest>
    {
        public MobRequestBase baseinfo;

        public Long uid;

        public Builder()
        {

        }

        public Builder( SyncMessageRequest message)
        {
            super( message );
            if ( message  == null)
                return;
            this.baseinfo = message.baseinfo;
            this.uid = message.uid;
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

        /**
         * Throws from checkRequiredFields when uid is null; baseinfo may stay null.
         */
        public SyncMessageRequest build()
        {
            checkRequiredFields();
            return new SyncMessageRequest( this);
        }
    }
}
