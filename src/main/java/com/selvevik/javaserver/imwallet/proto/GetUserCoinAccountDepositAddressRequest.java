/*
 * Immutable Wire protobuf message that asks for a user's coin account deposit address. It holds a
 * MobRequestBase header plus a REQUIRED uid and a REQUIRED coin_type. The nested Builder collects
 * values through chained setters. Its build() rejects the builder if uid or coin_type is null,
 * then passes through the private constructor to the public one, which does no checking. equals
 * and hashCode compare all three fields in a null-safe way, and the hash is cached in the
 * inherited field.
 */
package com.selvevik.javaserver.imwallet.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import zus.im.tcplogin.proto.MobRequestBase;

public final class GetUserCoinAccountDepositAddressRequest extends Message
{
	private static final long serialVersionUID = 0L;
	
	/**
	 * The constructors never use these defaults, so unset fields stay null.
	 */
	public static final Long	DEFAULT_UID				= 0L;
	public static final Integer	DEFAULT_COIN_TYPE	= 0;
	
	@ProtoField(tag = 1)
	public final MobRequestBase	baseinfo;
	
	/**
	 * UINT64 held in a signed Long, so uids above Long.MAX_VALUE read as negative.
	 */
	@ProtoField(label = Label.REQUIRED, type = Datatype.UINT64, tag = 2)
	public final Long			uid;
	
	/**
	 * Only null fails the required check, so any int value, 0 included, is accepted.
	 */
	@ProtoField(label = Label.REQUIRED, type = Datatype.INT32, tag = 3)
	public final Integer		coin_type;
	
	public GetUserCoinAccountDepositAddressRequest(MobRequestBase baseinfo, Long uid, Integer coin_type)
	{
		super();
		this.baseinfo = baseinfo;
		this.uid = uid;
		this.coin_type = coin_type;
	}
	
	private GetUserCoinAccountDepositAddressRequest(final Builder builder)
	{
		this(builder.baseinfo, builder.uid, builder.coin_type);
		// Passes builder-held base state, such as unknown fields, on to the message.
		setBuilder(builder);
	}
	
	@Override
	public boolean equals(final Object obj)
	{
		if (obj == this)
		{
			return true;
		}
		if (!(obj instanceof GetUserCoinAccountDepositAddressRequest))
		{
			return false;
		}
		final GetUserCoinAccountDepositAddressRequest other = (GetUserCoinAccountDepositAddressRequest) obj;
		return (equals(baseinfo, other.baseinfo)) && (equals(uid, other.uid))
				&& (equals(coin_type, other.coin_type));
	}
	
	@Override
	public int hashCode()
	{
		int result = hashCode;
		// A cached 0 counts as "not computed", so a genuine hash of 0 is recalculated on each
		// call.
		if (result == 0)
		{
			result = ((baseinfo != null) ? baseinfo.hashCode() : 0);
			// For example, a null baseinfo, a uid of 1 and a coin_type of 2 give (0 * 37 + 1) * 37
			// + 2 = 39.
			result = result * 37 + ((uid != null) ? uid.hashCode() : 0);
			result = result * 37 + ((coin_type != null) ? coin_type.hashCode() : 0);
			hashCode = result;
		}
		return result;
	}
	
	public static final class Builder extends Message.Builder<GetUserCoinAccountDepositAddressRequest>
	{
		public MobRequestBase	baseinfo;
		
		public Long				uid;
		
		public Integer			coin_type;
		
		public Builder()
		{
			super();
		}
		
		public Builder(final GetUserCoinAccountDepositAddressRequest message)
		{
			super(message);
			// A null message leaves all builder fields null.
			if (message == null)
			{
				return;
			}
			baseinfo = message.baseinfo;
			uid = message.uid;
			coin_type = message.coin_type;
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
		
		public Builder coin_type(final Integer coin_type)
		{
			this.coin_type = coin_type;
			return this;
		}
		
		@Override
		public GetUserCoinAccountDepositAddressRequest build()
		{
			// Throws if uid or coin_type is null. baseinfo may be absent.
			checkRequiredFields();
			return new GetUserCoinAccountDepositAddressRequest(this);
		}
	}
}
