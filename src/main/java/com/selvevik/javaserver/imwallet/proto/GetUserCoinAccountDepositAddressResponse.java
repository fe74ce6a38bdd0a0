/*
 * Immutable Wire protobuf reply to the deposit-address request, holding a REQUIRED ret and an
 * optional deposit_address string. Builder.build() checks only ret, and the public constructor
 * accepts any values. equals compares both fields in a null-safe way, and hashCode caches a
 * 37-based fold of their hashes in the field inherited from Message.
 */
package com.selvevik.javaserver.imwallet.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class GetUserCoinAccountDepositAddressResponse extends Message
{
	private static final long serialVersionUID = 0L;
	
	/**
	 * These defaults are not applied by the constructors, so a missing address is null rather than
	 * an empty string.
	 */
	public static final Integer	DEFAULT_RET				= 0;
	public static final String	DEFAULT_DEPOSIT_ADDRESS	= "";
	
	@ProtoField(label = Label.REQUIRED, type = Datatype.INT32, tag = 1)
	public final Integer	ret;
	
	/**
	 * Optional, so a reply may carry ret with no address at all.
	 */
	@ProtoField(tag = 2, type = Datatype.STRING)
	public final String		deposit_address;
	
	public GetUserCoinAccountDepositAddressResponse(Integer ret, String deposit_address)
	{
		super();
		this.ret = ret;
		this.deposit_address = deposit_address;
	}
	
	private GetUserCoinAccountDepositAddressResponse(final Builder builder)
	{
		this(builder.ret, builder.deposit_address);
		setBuilder(builder);
	}
	
	@Override
	public boolean equals(final Object obj)
	{
		if (obj == this)
		{
			return true;
		}
		if (!(obj instanceof GetUserCoinAccountDepositAddressResponse))
		{
			return false;
		}
		final GetUserCoinAccountDepositAddressResponse other = (GetUserCoinAccountDepositAddressResponse) obj;
		return (equals(ret, other.ret)) && (equals(deposit_address, other.deposit_address));
	}
	
	@Override
	public int hashCode()
	{
		// 0 marks the hash as not computed, so a real hash of 0 is rebuilt on each call.
		int result = hashCode;
		if (result == 0)
		{
			// For example, a ret of 2 and a null deposit_address give 2 * 37 + 0 = 74.
			result = ((ret != null) ? ret.hashCode() : 0);
			result = result * 37 + ((deposit_address != null) ? deposit_address.hashCode() : 0);
			hashCode = result;
		}
		return result;
	}
	
	public static final class Builder extends Message.Builder<GetUserCoinAccountDepositAddressResponse>
	{
		public Integer	ret;
		
		public String	deposit_address;
		
		public Builder()
		{
			super();
		}
		
		public Builder(final GetUserCoinAccountDepositAddressResponse message)
		{
			super(message);
			// A null message yields an empty builder.
			if (message == null)
			{
				return;
			}
			ret = message.ret;
			deposit_address = message.deposit_address;
		}
		
		public Builder ret(final Integer ret)
		{
			this.ret = ret;
			return this;
		}
		
		public Builder deposit_address(final String deposit_address)
		{
			this.deposit_address = deposit_address;
			return this;
		}
		
		@Override
		public GetUserCoinAccountDepositAddressResponse build()
		{
			// Throws if ret is null. deposit_address may be left unset.
			checkRequiredFields();
			return new GetUserCoinAccountDepositAddressResponse(this);
		}
	}
}
