/*
 * Immutable protobuf message with a required INT32 ret, an optional string current_gold and an
 * optional INT32 current_power, built through the nested Builder. The Builder collects field
 * values, and build() rejects a missing ret. The private constructor then copies the values and
 * the builder's unknown fields into the message. equals and hashCode compare and hash the three
 * fields in tag order.
 */
package com.selvevik.javaserver.misc.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class CollectGoldResponse extends Message
{

		/**
		 * Neither constructor reads these default constants, so a field that was never set stays
		 * null in the message.
		 */
		public static final String DEFAULT_CURRENT_GOLD = "";

		public static final Integer DEFAULT_RET = Integer.valueOf(0);
		private static final long serialVersionUID = 0L;
		public static final Integer DEFAULT_CURRENT_POWER = Integer.valueOf(0);

		@ProtoField(tag=1, type=Message.Datatype.INT32, label=Message.Label.REQUIRED)
		public final Integer ret;

		@ProtoField(tag=2, type=Message.Datatype.STRING)
		public final String current_gold;

		@ProtoField(tag=3, type=Message.Datatype.INT32)
		public final Integer current_power;

		public CollectGoldResponse(Integer ret, String current_gold, Integer current_power)
		{
				this.ret = ret;
				this.current_gold = current_gold;
				this.current_power = current_power;
		}

		private CollectGoldResponse(Builder builder)
		{
				this(builder.ret, builder.current_gold, builder.current_power);
				setBuilder(builder);
		}

		public boolean equals(Object other)
		{
				if (other == this)
						return true;
				if (!(other instanceof CollectGoldResponse))
						return false;
				CollectGoldResponse o = (CollectGoldResponse)other;
				return (equals(this.ret, o.ret)) && (equals(this.current_gold, o.current_gold)) && (equals(this.current_power, o.current_power));
		}

		public int hashCode()
		{
				// The hash is cached in the inherited hashCode field, where zero means not yet
				// computed; for example ret=1, current_gold=null, current_power=2 gives 1, then
				// 1*37+0=37, then 37*37+2=1371.
				int result = this.hashCode;
				if (result == 0) {
						result = this.ret != null ? this.ret.hashCode() : 0;
						result = result * 37 + (this.current_gold != null ? this.current_gold.hashCode() : 0);
						result = result * 37 + (this.current_power != null ? this.current_power.hashCode() : 0);
						this.hashCode = result;
				}
				return result;
		}

		public static final class Builder extends Message.Builder<CollectGoldResponse>
		{
				public Integer ret;
				public String current_gold;
				public Integer current_power;

				public Builder()
				{
				}

				public Builder(CollectGoldResponse message)
				{
						super(message);
						if (message == null)
								return;
						this.ret = message.ret;
						this.current_gold = message.current_gold;
						this.current_power = message.current_power;
				}

				public Builder ret(Integer ret)
				{
						this.ret = ret;
						return this;
				}

				public Builder current_gold(String current_gold)
				{
						this.current_gold = current_gold;
						return this;
				}

				public Builder current_power(Integer current_power)
				{
						this.current_power = current_power;
						return this;
				}

				public CollectGoldResponse build()
				{
						// Throws while ret, the only REQUIRED field, is null, so build() never
						// yields a message without ret, whereas the public constructor accepts
						// one.
						checkRequiredFields();
						return new CollectGoldResponse(this);
				}
		}
}
