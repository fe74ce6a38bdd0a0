/*
 * Immutable Wire protobuf reply to the create-pay-order request, holding a required ret and the
 * optional strings pay_order_id and redirect_url. It is built either directly through the public
 * constructor, which accepts nulls, or through Builder, whose build() first checks that ret is
 * set. equals compares the three fields in a null-safe way, and hashCode caches a 37-based fold of
 * their hashes.
 */
package com.selvevik.javaserver.imwallet.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class CreateOneCardPayOrderResponse extends Message
{
	private static final long serialVersionUID = 0L;
	
	/**
	 * The constructors never read these defaults, so unset fields stay null.
	 */
	public static final Integer	DEFAULT_RET				= 0;
	public static final String	DEFAULT_PAY_ORDER_ID	= "";
	public static final String	DEFAULT_REDIRECT_URL	= "";
	
	@ProtoField(label = Label.REQUIRED, type = Datatype.INT32, tag = 1)
	public final Integer	ret;
	
	@ProtoField(tag = 2, type = Datatype.STRING)
	public final String		pay_order_id;
	
	@ProtoField(tag = 3, type = Datatype.STRING)
	public final String		redirect_url;
	
	public CreateOneCardPayOrderResponse(Integer ret, String pay_order_id, String redirect_url)
	{
		super();
		this.ret = ret;
		this.pay_order_id = pay_order_id;
		this.redirect_url = redirect_url;
	}
	
	private CreateOneCardPayOrderResponse(final Builder builder)
	{
		this(builder.ret, builder.pay_order_id, builder.redirect_url);
		// Passes the builder to the base class so that state held there, such as unknown fields,
		// carries over to the message.
		setBuilder(builder);
	}
	
	@Override
	public boolean equals(final Object obj)
	{
		if (obj == this)
		{
			return true;
		}
		if (!(obj instanceof CreateOneCardPayOrderResponse))
		{
			return false;
		}
		final CreateOneCardPayOrderResponse other = (CreateOneCardPayOrderResponse) obj;
		return (equals(ret, other.ret)) && (equals(pay_order_id, other.pay_order_id))
				&& (equals(redirect_url, other.redirect_url));
	}
	
	@Override
	public int hashCode()
	{
		int result = hashCode;
		// With ret 0 and both strings null, the hash works out to 0 * 37 * 37 = 0. That equals the
		// "not cached" marker, so such a message recomputes its hash on every call.
		if (result == 0)
		{
			result = ((ret != null) ? ret.hashCode() : 0);
			result = result * 37 + ((pay_order_id != null) ? pay_order_id.hashCode() : 0);
			result = result * 37 + ((redirect_url != null) ? redirect_url.hashCode() : 0);
			hashCode = result;
		}
		return result;
	}
	
	public static final class Builder extends Message.Builder<CreateOneCardPayOrderResponse>
	{
		public Integer	ret;
		
		public String	pay_order_id;
		
		public String	redirect_url;
		
		public Builder()
		{
			super();
		}
		
		public Builder(final CreateOneCardPayOrderResponse message)
		{
			super(message);
			// A null message yields an empty builder with every field null.
			if (message == null)
			{
				return;
			}
			ret = message.ret;
			pay_order_id = message.pay_order_id;
			redirect_url = message.redirect_url;
		}
		
		public Builder ret(final Integer ret)
		{
			this.ret = ret;
			return this;
		}
		
		public Builder pay_order_id(final String pay_order_id)
		{
			this.pay_order_id = pay_order_id;
			return this;
		}
		
		public Builder redirect_url(final String redirect_url)
		{
			this.redirect_url = redirect_url;
			return this;
		}
		
		@Override
		public CreateOneCardPayOrderResponse build()
		{
			// Throws if ret is null. pay_order_id and redirect_url may be left unset.
			checkRequiredFields();
			return new CreateOneCardPayOrderResponse(this);
		}
	}
}
