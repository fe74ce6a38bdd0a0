/*
 * Immutable Wire protobuf reply to the pay-order lookup, holding a REQUIRED ret and an optional
 * pay_status, both int32. Builder.build() checks only ret. The public constructor checks nothing.
 * equals compares both fields in a null-safe way, and hashCode caches a 37-based fold of them in
 * the field inherited from Message.
 */
package com.selvevik.javaserver.imwallet.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class GetOneCardPayOrderResponse extends Message
{
	private static final long serialVersionUID = 0L;
	
	public static final Integer	DEFAULT_RET				= 0;
	/**
	 * These defaults are not applied here, so an absent pay_status is null rather than 0.
	 */
	public static final Integer	DEFAULT_PAY_STATUS		= 0;
	
	@ProtoField(label = Label.REQUIRED, type = Datatype.INT32, tag = 1)
	public final Integer	ret;
	
	/**
	 * Optional, and no value set is given any meaning in this class.
	 */
	@ProtoField(type = Datatype.INT32, tag = 2)
	public final Integer	pay_status;
	
	public GetOneCardPayOrderResponse(Integer ret, Integer pay_status)
	{
		super();
		this.ret = ret;
		this.pay_status = pay_status;
	}
	
	private GetOneCardPayOrderResponse(final Builder builder)
	{
		this(builder.ret, builder.pay_status);
		setBuilder(builder);
	}
	
	@Override
	public boolean equals(final Object obj)
	{
		if (obj == this)
		{
			return true;
		}
		if (!(obj instanceof GetOneCardPayOrderResponse))
		{
			return false;
		}
		final GetOneCardPayOrderResponse other = (GetOneCardPayOrderResponse) obj;
		return (equals(ret, other.ret)) && (equals(pay_status, other.pay_status));
	}
	
	@Override
	public int hashCode()
	{
		int result = hashCode;
		// A 0 in the cache means "not computed yet", so a hash that really is 0 is recomputed on
		// every call.
		if (result == 0)
		{
			result = ((ret != null) ? ret.hashCode() : 0);
			// For example, a ret of 0 and a pay_status of 1 give 0 * 37 + 1 = 1. A ret of 1 and a
			// pay_status of 0 give 37.
			result = result * 37 + ((pay_status != null) ? pay_status.hashCode() : 0);
			hashCode = result;
		}
		return result;
	}
	
	public static final class Builder extends Message.Builder<GetOneCardPayOrderResponse>
	{
		public Integer	ret;
		
		public Integer	pay_status;
		
		public Builder()
		{
			super();
		}
		
		public Builder(final GetOneCardPayOrderResponse message)
		{
			super(message);
			// A null message yields an empty builder.
			if (message == null)
			{
				return;
			}
			ret = message.ret;
			pay_status = message.pay_status;
		}
		
		public Builder ret(final Integer ret)
		{
			this.ret = ret;
			return this;
		}
		
		public Builder pay_status(final Integer pay_status)
		{
			this.pay_status = pay_status;
			return this;
		}
		
		@Override
		public GetOneCardPayOrderResponse build()
		{
			// Throws if ret is null. pay_status may be left unset.
			checkRequiredFields();
			return new GetOneCardPayOrderResponse(this);
		}
	}
}
