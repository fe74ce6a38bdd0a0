/*
 * Immutable single-field Wire protobuf reply to the auth-code request, carrying only the REQUIRED
 * ret integer. Builder.build() checks that ret is set, while the public constructor accepts null.
 * equals and hashCode both depend on ret alone.
 */
package com.selvevik.javaserver.imwallet.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class GetAuthCodeResponse extends Message
{
	private static final long serialVersionUID = 0L;
	
	public static final Integer DEFAULT_RET		= 0;
	
	@ProtoField(label = Label.REQUIRED, type = Datatype.INT32, tag = 1)
	public final Integer ret;
	
	public GetAuthCodeResponse(Integer ret)
	{
		super();
		this.ret = ret;
	}
	
	private GetAuthCodeResponse(final Builder builder)
	{
		this(builder.ret);
		// Hands the builder to the base class so that builder-held state, such as unknown fields,
		// moves to the message.
		setBuilder(builder);
	}
	
	@Override
	public boolean equals(final Object obj)
	{
		if (obj == this)
		{
			return true;
		}
		if (!(obj instanceof GetAuthCodeResponse))
		{
			return false;
		}
		final GetAuthCodeResponse other = (GetAuthCodeResponse) obj;
		return equals(ret, other.ret);
	}
	
	@Override
	public int hashCode()
	{
		// The hash is just ret's hash, so a ret of 5 gives 5. A ret of 0 or null gives 0, which
		// never stays cached and is recomputed on each call.
		int result = hashCode;
		if (result == 0)
		{
			result = ((ret != null) ? ret.hashCode() : 0);
			hashCode = result;
		}
		return result;
	}
	
	public static final class Builder extends Message.Builder<GetAuthCodeResponse>
	{
		public Integer ret;
		
		public Builder()
		{
			super();
		}
		
		public Builder(final GetAuthCodeResponse message)
		{
			super(message);
			// A null message leaves ret null.
			if (message == null)
			{
				return;
			}
			ret = message.ret;
		}
		
		public Builder ret(final Integer ret)
		{
			this.ret = ret;
			return this;
		}
		
		@Override
		public GetAuthCodeResponse build()
		{
			// Throws if ret is null, so a built reply always has ret.
			checkRequiredFields();
			return new GetAuthCodeResponse(this);
		}
	}
}
