/*
 * Protobuf reply with one required INT32 field, ret, built through the nested Builder. Its build()
 * checks that ret is set before the private constructor copies it and the builder's unknown
 * fields.
 */
package com.selvevik.javaserver.misc.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class DeleteAnonymousInvestigationReplyResponse extends Message
{
		private static final long serialVersionUID = 0L;
		/**
		 * The constructors never read this default, so a message built without ret holds null.
		 */
		public static final Integer DEFAULT_RET = Integer.valueOf(0);

		@ProtoField(tag=1, type=Message.Datatype.INT32, label=Message.Label.REQUIRED)
		public final Integer ret;

		public DeleteAnonymousInvestigationReplyResponse(Integer ret)
		{
				this.ret = ret;
		}

		private DeleteAnonymousInvestigationReplyResponse(Builder builder)
		{
				this(builder.ret);
				setBuilder(builder);
		}

		public boolean equals(Object other)
		{
				if (other == this)
						return true;
				if (!(other instanceof DeleteAnonymousInvestigationReplyResponse))
						return false;
				DeleteAnonymousInvestigationReplyResponse o = (DeleteAnonymousInvestigationReplyResponse)other;
				return equals(this.ret, o.ret);
		}

		public int hashCode()
		{
				// Caches the hash in the inherited hashCode field. A ret of 0 hashes to 0, which
				// reads as uncached, so it is recomputed on every call.
				int result = this.hashCode;
				if (result == 0) {
						result = this.ret != null ? this.ret.hashCode() : 0;
						this.hashCode = result;
				}
				return result;
		}

		public static final class Builder extends Message.Builder<DeleteAnonymousInvestigationReplyResponse>
		{
				public Integer ret;

				public Builder()
				{
				}

				public Builder(DeleteAnonymousInvestigationReplyResponse message)
				{
						// super(message) carries over unknown fields; a null message leaves an
						// empty builder.
						super(message);
						if (message == null)
								return;
						this.ret = message.ret;
				}

				public Builder ret(Integer ret)
				{
						this.ret = ret;
						return this;
				}

				public DeleteAnonymousInvestigationReplyResponse build()
				{
						checkRequiredFields();
						return new DeleteAnonymousInvestigationReplyResponse(this);
				}
		}
}
