/*
 * Immutable Wire protobuf message that requests an auth code. It holds a MobRequestBase header,
 * three REQUIRED fields (uid, countrycode and languagecode) and an optional usage integer. The
 * nested Builder gathers values through chained setters. Its build() refuses to finish until all
 * three required fields are non-null, then routes through the private constructor into the public
 * one. equals and hashCode cover all five fields, and the hash is cached in the field inherited
 * from Message.
 */
package com.selvevik.javaserver.imwallet.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import zus.im.tcplogin.proto.MobRequestBase;

public final class GetAuthCodeRequest extends Message
{
	private static final long serialVersionUID = 0L;
	
	/**
	 * Neither constructor applies these defaults, and an unset field is simply null.
	 */
	public static final Long	DEFAULT_UID				= 0L;
	public static final Integer	DEFAULT_COUNTRYCODE		= 0;
	public static final String	DEFAULT_LANGUAGECODE	= "";
	public static final Integer	DEFAULT_USAGE			= 0;
	
	@ProtoField(tag = 1)
	public final MobRequestBase baseinfo;
	
	/**
	 * Unsigned 64-bit on the wire but stored in a signed Long, so very large uids appear negative
	 * here.
	 */
	@ProtoField(label = Label.REQUIRED, type = Datatype.UINT64, tag = 2)
	public final Long			uid;
	
	@ProtoField(label = Label.REQUIRED, type = Datatype.INT32, tag = 3)
	public final Integer		countrycode;
	
	/**
	 * The required check tests only for null, so an empty string is accepted.
	 */
	@ProtoField(label = Label.REQUIRED, type = Datatype.STRING, tag = 4)
	public final String			languagecode;
	
	/**
	 * No label makes this field optional, so usage may stay null even after build().
	 */
	@ProtoField(type = Datatype.INT32, tag = 5)
	public final Integer		usage;
	
	public GetAuthCodeRequest(MobRequestBase baseinfo, Long uid, Integer countrycode, String languagecode,
			Integer usage)
	{
		super();
		this.baseinfo = baseinfo;
		this.uid = uid;
		this.countrycode = countrycode;
		this.languagecode = languagecode;
		this.usage = usage;
	}
	
	private GetAuthCodeRequest(final Builder builder)
	{
		this(builder.baseinfo, builder.uid, builder.countrycode, builder.languagecode, builder.usage);
		// Lets the base class take over builder-held state, such as unknown fields.
		setBuilder(builder);
	}
	
	@Override
	public boolean equals(final Object obj)
	{
		if (obj == this)
		{
			return true;
		}
		if (!(obj instanceof GetAuthCodeRequest))
		{
			return false;
		}
		final GetAuthCodeRequest other = (GetAuthCodeRequest) obj;
		return (equals(baseinfo, other.baseinfo)) && (equals(uid, other.uid))
				&& (equals(countrycode, other.countrycode)) && (equals(languagecode, other.languagecode))
				&& (equals(usage, other.usage));
	}
	
	@Override
	public int hashCode()
	{
		int result = hashCode;
		// A cached 0 is treated as "not computed", so a hash that really is 0 is rebuilt on each
		// call, with the same result.
		if (result == 0)
		{
			result = ((baseinfo != null) ? baseinfo.hashCode() : 0);
			// Fold step: result * 37 + field hash. For example, a null baseinfo, a uid of 2 and a
			// countrycode of 3 give (0 * 37 + 2) * 37 + 3 = 77 before languagecode and usage are
			// added.
			result = result * 37 + ((uid != null) ? uid.hashCode() : 0);
			result = result * 37 + ((countrycode != null) ? countrycode.hashCode() : 0);
			result = result * 37 + ((languagecode != null) ? languagecode.hashCode() : 0);
			result = result * 37 + ((usage != null) ? usage.hashCode() : 0);
			hashCode = result;
		}
		return result;
	}
	
	public static final class Builder extends Message.Builder<GetAuthCodeRequest>
	{
		public MobRequestBase	baseinfo;
		
		public Long				uid;
		
		public Integer			countrycode;
		
		public String			languagecode;
		
		public Integer			usage;
		
		public Builder()
		{
			super();
		}
		
		public Builder(final GetAuthCodeRequest message)
		{
			super(message);
			// A null message is tolerated and leaves every field null.
			if (message == null)
			{
				return;
			}
			baseinfo = message.baseinfo;
			uid = message.uid;
			countrycode = message.countrycode;
			languagecode = message.languagecode;
			usage = message.usage;
		}
		
		public Builder baseinfo(final MobRequestBase baseinfo)
		{
			this.baseinfo = baseinfo;
			return this;
		}
		
		public Builder uid(final Long uid)
		{
			this.uid = uid;
			return this;
		}
		
		public Builder countrycode(final Integer countrycode)
		{
			this.countrycode = countrycode;
			return this;
		}
		
		public Builder languagecode(final String languagecode)
		{
			this.languagecode = languagecode;
			return this;
		}
		
		public Builder usage(final Integer usage)
		{
			this.usage = usage;
			return this;
		}
		
		@Override
		public GetAuthCodeRequest build()
		{
			// Throws when any of uid, countrycode or languagecode is still null. baseinfo and
			// usage may be missing.
			checkRequiredFields();
			return new GetAuthCodeRequest(this);
		}
	}
}
