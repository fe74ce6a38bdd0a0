/*
 * Carries one point-to-point chat message request as an immutable Wire protobuf message. It holds
 * the sender uid and nickname, the receiver touid, a type code, the payload bytes, and delivery,
 * timing and key fields. Callers fill the nested Builder through its chaining setters, and build()
 * then checks the REQUIRED fields (uid, touid, type) before the private constructor copies every
 * builder field into the final fields. The public constructor skips that check and takes all
 * eighteen values positionally, in declaration order. equals compares all eighteen fields, and
 * hashCode caches its result in the inherited hashCode field.
 */
package com.selvevik.javaserver.imchatserver.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import okio.ByteString;

import zus.im.tcplogin.proto.MobRequestBase;

public final class SendP2PMessageRequest extends Message
{
    private static final long serialVersionUID = 0L;

    /**
     * These defaults are the proto defaults for optional fields. Neither constructor applies them,
     * so an unset field stays null and readers must fall back to these constants themselves.
     */
    public static final Long DEFAULT_UID =  Long.valueOf(0L);
    public static final String DEFAULT_FROMNICKNAME =  "";
    public static final Long DEFAULT_TOUID =  Long.valueOf(0L);
    public static final Integer DEFAULT_TYPE =  Integer.valueOf(0);
    public static final Long DEFAULT_MSGID =  Long.valueOf(0L);
    public static final ByteString DEFAULT_DATA =  ByteString.EMPTY;
    public static final Boolean DEFAULT_OFFSAVEFLAG =  Boolean.valueOf(false);
    public static final Integer DEFAULT_VALIDTIME =  Integer.valueOf(0);
    public static final Integer DEFAULT_RETRYCOUNT =  Integer.valueOf(0);
    public static final Long DEFAULT_MSGSRVTIME =  Long.valueOf(0L);
    public static final Long DEFAULT_ECCVERSION =  Long.valueOf(0L);
    public static final ByteString DEFAULT_PUBLICKEY =  ByteString.EMPTY;
    public static final String DEFAULT_AESIVKEY =  "";
    public static final Integer DEFAULT_FROMTYPE =  Integer.valueOf(0);
    public static final ByteString DEFAULT_TOPUBLICKEY =  ByteString.EMPTY;
    public static final ByteString DEFAULT_RELATEMSG =  ByteString.EMPTY;
    public static final Boolean DEFAULT_CARTOON =  Boolean.valueOf(false);

    /**
     * A tag with no type names a nested message whose Wire type comes from the MobRequestBase
     * field type. It is optional, so it may be null even after build().
     */
    @ProtoField( tag = 1)
    public final MobRequestBase baseinfo;

    /**
     * UINT64 is carried in a signed Long, so ids above Long.MAX_VALUE read as negative numbers.
     * REQUIRED makes build() fail while this is null.
     */
    @ProtoField( tag = 2, type = Datatype.UINT64 ,label = Label.REQUIRED)
    public final Long uid;

    @ProtoField( tag = 3, type=Datatype.STRING)
    public final String fromnickname;

    @ProtoField( tag = 4, type = Datatype.UINT64 ,label = Label.REQUIRED)
    public final Long touid;

    /**
     * Together with uid and touid, type is one of the three fields build() insists on.
     */
    @ProtoField( tag = 5, type = Datatype.INT32 ,label = Label.REQUIRED)
    public final Integer type;

    @ProtoField( tag = 6, type = Datatype.UINT64)
    public final Long msgid;

    @ProtoField( tag = 7, type = Datatype.BYTES)
    public final ByteString data;

    @ProtoField( tag = 8, type = Datatype.BOOL)
    public final Boolean offsaveflag;

    /**
     * A UINT32 held in an Integer: values from 2^31 upward show as negative ints.
     */
    @ProtoField( tag = 9, type = Datatype.UINT32)
    public final Integer validtime;

    @ProtoField( tag = 10, type = Datatype.INT32)
    public final Integer retrycount;

    @ProtoField( tag = 11, type = Datatype.UINT64)
    public final Long msgsrvtime;

    /**
     * Tags jump from 11 to 13, and no field uses tag 12. On the wire each value is identified by
     * its tag number, not by field order.
     */
    @ProtoField( tag = 13, type = Datatype.UINT64)
    public final Long eccversion;

    @ProtoField( tag = 14, type = Datatype.BYTES)
    public final ByteString publickey;

    @ProtoField( tag = 15, type = Datatype.STRING)
    public final String aesivkey;

    @ProtoField( tag = 16, type = Datatype.INT32)
    public final Integer fromtype;

    @ProtoField( tag = 17, type = Datatype.BYTES)
    public final ByteString topublickey;

    @ProtoField( tag = 18, type = Datatype.BYTES)
    public final ByteString relatemsg;

    @ProtoField( tag = 19, type = Datatype.BOOL)
    public final Boolean cartoon;

    /**
     * Stores each argument as given, nulls included, with no required-field check, so it can
     * create a message that build() would refuse. Arguments follow declaration order; swapping two
     * same-typed ones, such as uid and touid (both Long), compiles silently.
     */
    public SendP2PMessageRequest( MobRequestBase baseinfo, Long uid, String fromnickname, Long touid, Integer type, Long msgid, ByteString data, Boolean offsaveflag, Integer validtime, Integer retrycount, Long msgsrvtime, Long eccversion, ByteString publickey, String aesivkey, Integer fromtype, ByteString topublickey, ByteString relatemsg, Boolean cartoon )
    {
        this.baseinfo =  baseinfo;
        this.uid =  uid;
        this.fromnickname =  fromnickname;
        this.touid =  touid;
        this.type =  type;
        this.msgid =  msgid;
        this.data =  data;
        this.offsaveflag =  offsaveflag;
        this.validtime =  validtime;
        this.retrycount =  retrycount;
        this.msgsrvtime =  msgsrvtime;
        this.eccversion =  eccversion;
        this.publickey =  publickey;
        this.aesivkey =  aesivkey;
        this.fromtype =  fromtype;
        this.topublickey =  topublickey;
        this.relatemsg =  relatemsg;
        this.cartoon =  cartoon;
    }

    /**
     * Reached only through Builder.build(), after checkRequiredFields has passed.
     */
    private SendP2PMessageRequest( Builder builder)
    {
        this( builder.baseinfo, builder.uid, builder.fromnickname, builder.touid, builder.type, builder.msgid, builder.data, builder.offsaveflag, builder.validtime, builder.retrycount, builder.msgsrvtime, builder.eccversion, builder.publickey, builder.aesivkey, builder.fromtype, builder.topublickey, builder.relatemsg, builder.cartoon);
        // Runs after the field copy and hands the builder to the Wire base class, so state the
        // base builder keeps (such as unknown fields) moves onto the message.
        setBuilder(builder);
    }

    @java.lang.Override
	public boolean equals( Object obj )
    {
        // Identity shortcut. The instanceof test that follows also rejects null, since null
        // instanceof anything is false.
        if ( obj == this )
        {
            return true;
        }
        if ( !( obj instanceof SendP2PMessageRequest ) )
        {
            return false;
        }
        SendP2PMessageRequest other =  (SendP2PMessageRequest) obj;
        // The inherited two-argument equals compares each pair null-safely, so two nulls match.
        // The && chain stops at the first field that differs.
        return equals( baseinfo, other.baseinfo )  && equals( uid, other.uid )  && equals( fromnickname, other.fromnickname )  && equals( touid, other.touid )  && equals( type, other.type )  && equals( msgid, other.msgid )  && equals( data, other.data )  && equals( offsaveflag, other.offsaveflag )  && equals( validtime, other.validtime )  && equals( retrycount, other.retrycount )  && equals( msgsrvtime, other.msgsrvtime )  && equals( eccversion, other.eccversion )  && equals( publickey, other.publickey )  && equals( aesivkey, other.aesivkey )  && equals( fromtype, other.fromtype )  && equals( topublickey, other.topublickey )  && equals( relatemsg, other.relatemsg )  && equals( cartoon, other.cartoon ) ;
    }

    @java.lang.Override
	public int hashCode()
    {
        // The inherited hashCode field starts at 0 and serves as a cache, and 0 means not computed
        // yet. A message whose real hash is 0 is therefore recomputed on every call. The fields
        // are final, which keeps a cached value valid.
        int hash =  hashCode;
        if ( hash == 0)
        {
            hash = (baseinfo != null   ? baseinfo.hashCode() : 0);
            // Each step multiplies by 37 and adds the next field's hash (0 for null), with int
            // overflow wrapping. For example, baseinfo null and uid 5 give 0*37 + 5 = 5 before
            // touid is folded in.
            hash = hash * 37 + (uid != null   ? uid.hashCode() : 0);
            hash = hash * 37 + (fromnickname != null   ? fromnickname.hashCode() : 0);
            hash = hash * 37 + (touid != null   ? touid.hashCode() : 0);
            hash = hash * 37 + (type != null   ? type.hashCode() : 0);
            hash = hash * 37 + (msgid != null   ? msgid.hashCode() : 0);
            hash = hash * 37 + (data != null   ? data.hashCode() : 0);
            hash = hash * 37 + (offsaveflag != null   ? offsaveflag.hashCode() : 0);
            hash = hash * 37 + (validtime != null   ? validtime.hashCode() : 0);
            hash = hash * 37 + (retrycount != null   ? retrycount.hashCode() : 0);
            hash = hash * 37 + (msgsrvtime != null   ? msgsrvtime.hashCode() : 0);
            hash = hash * 37 + (eccversion != null   ? eccversion.hashCode() : 0);
            hash = hash * 37 + (publickey != null   ? publickey.hashCode() : 0);
            hash = hash * 37 + (aesivkey != null   ? aesivkey.hashCode() : 0);
            hash = hash * 37 + (fromtype != null   ? fromtype.hashCode() : 0);
            hash = hash * 37 + (topublickey != null   ? topublickey.hashCode() : 0);
            hash = hash * 37 + (relatemsg != null   ? relatemsg.hashCode() : 0);
            hash = hash * 37 + (cartoon != null   ? cartoon.hashCode() : 0);
            hashCode = hash;
        }
        return hash;
    }

    /**
     * A mutable, unsynchronized collector of field values. Public fields and setters can be mixed,
     * and each build() call makes a new message from the current values.
     */
    public static final class Builder extends com.squareup.wire.Message.Builder<SendP2PMessageRequest>
    {
        public MobRequestBase baseinfo;

        public Long uid;

        public String fromnickname;

        public Long touid;

        public Integer type;

        public Long msgid;

        public ByteString data;

        public Boolean offsaveflag;

        public Integer validtime;

        public Integer retrycount;

        public Long msgsrvtime;

        public Long eccversion;

        public ByteString publickey;

        public String aesivkey;

        public Integer fromtype;

        public ByteString topublickey;

        public ByteString relatemsg;

        public Boolean cartoon;

        public Builder()
        {

        }

        /**
         * super(message) runs before the null check, so the base builder receives null too; with
         * null, every field stays null. The copied values are shared references, which works
         * because ByteString, String and boxed numbers are immutable.
         */
        public Builder( SendP2PMessageRequest message)
        {
            super( message );
            if ( message  == null)
                return;
            this.baseinfo = message.baseinfo;
            this.uid = message.uid;
            this.fromnickname = message.fromnickname;
            this.touid = message.touid;
            this.type = message.type;
            this.msgid = message.msgid;
            this.data = message.data;
            this.offsaveflag = message.offsaveflag;
            this.validtime = message.validtime;
            this.retrycount = message.retrycount;
            this.msgsrvtime = message.msgsrvtime;
            this.eccversion = message.eccversion;
            this.publickey = message.publickey;
            this.aesivkey = message.aesivkey;
            this.fromtype = message.fromtype;
            this.topublickey = message.topublickey;
            this.relatemsg = message.relatemsg;
            this.cartoon = message.cartoon;
        }

        /**
         * Setters store the value without checks, and null clears a field. Each returns this so
         * calls chain, as in new Builder().uid(1L).touid(2L).type(0).build().
         */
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

        public Builder fromnickname( String value )
        {
            this.fromnickname = value;
            return this;
        }

        public Builder touid( Long value )
        {
            this.touid = value;
            return this;
        }

        public Builder type( Integer value )
        {
            this.type = value;
            return this;
        }

        public Builder msgid( Long value )
        {
            this.msgid = value;
            return this;
        }

        public Builder data( ByteString value )
        {
            this.data = value;
            return this;
        }

        public Builder offsaveflag( Boolean value )
        {
            this.offsaveflag = value;
            return this;
        }

        public Builder validtime( Integer value )
        {
            this.validtime = value;
            return this;
        }

        public Builder retrycount( Integer value )
        {
            this.retrycount = value;
            return this;
        }

        public Builder msgsrvtime( Long value )
        {
            this.msgsrvtime = value;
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

        public Builder aesivkey( String value )
        {
            this.aesivkey = value;
            return this;
        }

        public Builder fromtype( Integer value )
        {
            this.fromtype = value;
            return this;
        }

        public Builder topublickey( ByteString value )
        {
            this.topublickey = value;
            return this;
        }

        public Builder relatemsg( ByteString value )
        {
            this.relatemsg = value;
            return this;
        }

        public Builder cartoon( Boolean value )
        {
            this.cartoon = value;
            return this;
        }

        /**
         * checkRequiredFields from the Wire base builder throws when uid, touid or type is null.
         * Optional fields left null pass through unchanged.
         */
        public SendP2PMessageRequest build()
        {
            checkRequiredFields();
            return new SendP2PMessageRequest( this);
        }
    }
}
