/*
 * Immutable Wire protobuf message that carries a request to create a OneCard pay order: a
 * MobRequestBase header, a required uid and three optional string fields. Callers fill the nested
 * Builder through chained setters and then call build(). build() rejects a builder whose uid is
 * null, then passes the fields through the private constructor into the public one. The public
 * constructor does no such check. equals and hashCode compare all five fields in a null-safe way,
 * and hashCode caches its result in the field inherited from Message.
 */
package com.selvevik.javaserver.imwallet.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import zus.im.tcplogin.proto.MobRequestBase;

public final class CreateOneCardPayOrderRequest extends Message
{
	private static final long serialVersionUID = 0L;
	
	/**
	 * Neither constructor applies these DEFAULT_ values, so any field left unset stays null on the
	 * message.
	 */
	public static final Long			DEFAULT_UID			= 0L;
	public static final String			DEFAULT_APP_ORDER_ID	= "";
	public static final String			DEFAULT_PRODUCT_ID		= "";
	public static final String			DEFAULT_MONEY_AMOUNT	= "";
	
	@ProtoField(tag = 1)
	public final MobRequestBase baseinfo;
	
	/**
	 * UINT64 travels in a signed Long, so a uid above Long.MAX_VALUE reads back as a negative
	 * number.
	 */
	@ProtoField(label = Label.REQUIRED, type = Datatype.UINT64, tag = 2)
	public final Long			uid;
	
	@ProtoField(tag = 3, type = Datatype.STRING)
	public final String			app_order_id;
	
	@ProtoField(tag = 4, type = Datatype.STRING)
	public final String			product_id;
	
	/**
	 * The amount is kept as text, and nothing here parses it or checks its range.
	 */
	@ProtoField(tag = 5, type = Datatype.STRING)
	public final String			money_amount;
	
	public CreateOneCardPayOrderRequest(MobRequestBase baseinfo, Long uid, String app_order_id, String product_id,
			String money_amount)
	{
		super();
		this.baseinfo = baseinfo;
		this.uid = uid;
		this.app_order_id = app_order_id;
		this.product_id = product_id;
		this.money_amount = money_amount;
	}
	
	private CreateOneCardPayOrderRequest(final Builder builder)
	{
		this(builder.baseinfo, builder.uid, builder.app_order_id, builder.product_id, builder.money_amount);
		// Hands the builder to the Wire base class so that state the base keeps in the builder,
		// such as unknown fields, stays with the built message.
		setBuilder(builder);
	}
	
	@Override
	public boolean equals(final Object obj)
	{
		if (obj == this)
		{
			return true;
		}
		if (!(obj instanceof CreateOneCardPayOrderRequest))
		{
			return false;
		}
		final CreateOneCardPayOrderRequest other = (CreateOneCardPayOrderRequest) obj;
		return (equals(baseinfo, other.baseinfo)) && (equals(uid, other.uid))
				&& (equals(app_order_id, other.app_order_id)) && (equals(product_id, other.product_id))
				&& (equals(money_amount, other.money_amount));
	}
	
	@Override
	public int hashCode()
	{
		// A value of 0 also means "not computed yet", so a message whose real hash is 0 computes
		// it again on every call and gets the same result each time.
		int result = hashCode;
		if (result == 0)
		{
			result = ((baseinfo != null) ? baseinfo.hashCode() : 0);
			// Each field is folded in as result * 37 + its hash, and int overflow simply wraps.
			// For example, a null baseinfo and a uid of 7 give 0 * 37 + 7 = 7 before the strings
			// are added.
			result = result * 37 + ((uid != null) ? uid.hashCode() : 0);
			result = result * 37 + ((app_order_id != null) ? app_order_id.hashCode() : 0);
			result = result * 37 + ((product_id != null) ? product_id.hashCode() : 0);
			result = result * 37 + ((money_amount != null) ? money_amount.hashCode() : 0);
			hashCode = result;
		}
		return result;
	}
	
	public static final class Builder extends Message.Builder<CreateOneCardPayOrderRequest>
	{
		public MobRequestBase	baseinfo;
		
		public Long				uid;
		
		public String			app_order_id;
		
		public String			product_id;
		
		public String			money_amount;
		
		public Builder()
		{
			super();
		}
		
		public Builder(final CreateOneCardPayOrderRequest message)
		{
			super(message);
			// A null message is allowed and leaves every field null, exactly like the no-argument
			// constructor.
			if (message == null)
			{
				return;
			}
			baseinfo = message.baseinfo;
			uid = message.uid;
			app_order_id = message.app_order_id;
			product_id = message.product_id;
			money_amount = message.money_amount;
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
		
		public Builder app_order_id(final String app_order_id)
		{
			this.app_order_id = app_order_id;
			return this;
		}
		
		public Builder product_id(final String product_id)
		{
			this.product_id = product_id;
			return this;
		}
		
		public Builder money_amount(final String money_amount)
		{
			this.money_amount = money_amount;
			return this;
		}
		
		@Override
		public CreateOneCardPayOrderRequest build()
		{
			// Throws when the REQUIRED uid is null, so every message built here has a uid. The
			// optional fields may still be null.
			checkRequiredFields();
			return new CreateOneCardPayOrderRequest(this);
		}
	}
}
