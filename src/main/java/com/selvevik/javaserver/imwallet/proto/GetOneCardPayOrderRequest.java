/*
 * Immutable Wire protobuf message that looks up a OneCard pay order. It holds a MobRequestBase
 * header, a REQUIRED uid and an optional pay_order_id. The nested Builder collects values through
 * chained setters. Its build() checks only uid before passing through the private constructor to
 * the public one. equals and hashCode compare all three fields in a null-safe way, with the hash
 * cached in the inherited field.
 */
package com.selvevik.javaserver.imwallet.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import zus.im.tcplogin.proto.MobRequestBase;

public final class GetOneCardPayOrderRequest extends Message
{
	private static final long serialVersionUID = 0L;
	
	/**
	 * The constructors ignore these defaults, so unset fields stay null.
	 */
	public static final Long	DEFAULT_UID				= 0L;
	public static final String	DEFAULT_PAY_ORDER_ID	= "";
	
	@ProtoField(tag = 1)
	public final MobRequestBase baseinfo;
	
	/**
	 * Stored in a signed Long although typed UINT64, so values above Long.MAX_VALUE show up
	 * negative.
	 */
	@ProtoField(label = Label.REQUIRED, type = Datatype.UINT64, tag = 2)
	public final Long			uid;
	
	/**
	 * Optional, so a request that carries only uid passes build(), and pay_order_id then stays
	 * null.
	 */
	@ProtoField(tag = 3, type = Datatype.STRING)
	public final String			pay_order_id;
	
	public GetOneCardPayOrderRequest(MobRequestBase baseinfo, Long uid, String pay_order_id)
	{
		super();
		this.baseinfo = baseinfo;
		this.uid = uid;
		this.pay_order_id = pay_order_id;
	}
	
	private GetOneCardPayOrderRequest(final Builder builder)
	{
		this(builder.baseinfo, builder.uid, builder.pay_order_id);
		setBuilder(builder);
	}
	
	@Override
	public boolean equals(final Object obj)
	{
		if (obj == this)
		{
			return true;
		}
		if (!(obj instanceof GetOneCardPayOrderRequest))
		{
			return false;
		}
		final GetOneCardPayOrderRequest other = (GetOneCardPayOrderRequest) obj;
		return (equals(baseinfo, other.baseinfo)) && (equals(uid, other.uid))
				&& (equals(pay_order_id, other.pay_order_id));
	}
	
	@Override
	public int hashCode()
	{
		int result = hashCode;
		// A result of 0 means "not computed", so a true hash of 0 is recalculated on every call.
		if (result == 0)
		{
			result = ((baseinfo != null) ? baseinfo.hashCode() : 0);
			// For example, a null baseinfo and a uid of 4 give 0 * 37 + 4 = 4, then 4 * 37 = 148
			// when pay_order_id is null.
			result = result * 37 + ((uid != null) ? uid.hashCode() : 0);
			result = result * 37 + ((pay_order_id != null) ? pay_order_id.hashCode() : 0);
			hashCode = result;
		}
		return result;
	}
	
	public static final class Builder extends Message.Builder<GetOneCardPayOrderRequest>
	{
		public MobRequestBase	baseinfo;
		
		public Long				uid;
		
		public String			pay_order_id;
		
		public Builder()
		{
			super();
		}
		
		public Builder(final GetOneCardPayOrderRequest message)
		{
			super(message);
			// A null message leaves every field null.
			if (message == null)
			{
				return;
			}
			baseinfo = message.baseinfo;
			uid = message.uid;
			pay_order_id = message.pay_order_id;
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
		
		public Builder pay_order_id(final String pay_order_id)
		{
			this.pay_order_id = pay_order_id;
			return this;
		}
		
		@Override
		public GetOneCardPayOrderRequest build()
		{
			// Throws if uid is null, but not when pay_order_id is missing.
			checkRequiredFields();
			return new GetOneCardPayOrderRequest(this);
		}
	}
}
