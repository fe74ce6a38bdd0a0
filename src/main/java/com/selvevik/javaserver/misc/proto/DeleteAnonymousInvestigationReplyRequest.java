/*
 * Immutable protobuf request with an optional MobRequestBase baseinfo and two required UINT64
 * fields, uid and replyId, assembled with the nested Builder. Builder setters return the builder
 * for chaining. build() checks that uid and replyId are set before the private constructor copies
 * the values and unknown fields across. A Builder made from an existing message starts with all
 * three of its fields, so one can be changed and a new message built.
 */
package com.selvevik.javaserver.misc.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import zus.im.tcplogin.proto.MobRequestBase;

public final class DeleteAnonymousInvestigationReplyRequest extends Message
{
		private static final long serialVersionUID = 0L;
		public static final Long DEFAULT_UID = Long.valueOf(0L);

		public static final Long DEFAULT_REPLYID = Long.valueOf(0L);

		@ProtoField(tag=1)
		public final MobRequestBase baseinfo;

		@ProtoField(tag=2, type=Message.Datatype.UINT64, label=Message.Label.REQUIRED)
		public final Long uid;

		@ProtoField(tag=3, type=Message.Datatype.UINT64, label=Message.Label.REQUIRED)
		public final Long replyId;

		public DeleteAnonymousInvestigationReplyRequest(MobRequestBase baseinfo, Long uid, Long replyId)
		{
				this.baseinfo = baseinfo;
				this.uid = uid;
				this.replyId = replyId;
		}

		private DeleteAnonymousInvestigationReplyRequest(Builder builder)
		{
				this(builder.baseinfo, builder.uid, builder.replyId);
				setBuilder(builder);
		}

		public boolean equals(Object other)
		{
				if (other == this)
						return true;
				if (!(other instanceof DeleteAnonymousInvestigationReplyRequest))
						return false;
				DeleteAnonymousInvestigationReplyRequest o = (DeleteAnonymousInvestigationReplyRequest)other;
				// The inherited equals helper treats two nulls as equal, so messages with the same
				// unset fields compare equal.
				return (equals(this.baseinfo, o.baseinfo)) && (equals(this.uid, o.uid)) && (equals(this.replyId, o.replyId));
		}

		public int hashCode()
		{
				int result = this.hashCode;
				if (result == 0) {
						// Example: null baseinfo, uid=5 and replyId=7 give 0, then 0*37+5=5, then
						// 5*37+7=192, since a small Long hashes to its own value.
						result = this.baseinfo != null ? this.baseinfo.hashCode() : 0;
						result = result * 37 + (this.uid != null ? this.uid.hashCode() : 0);
						result = result * 37 + (this.replyId != null ? this.replyId.hashCode() : 0);
						this.hashCode = result;
				}
				return result;
		}

		public static final class Builder extends Message.Builder<DeleteAnonymousInvestigationReplyRequest>
		{
				public MobRequestBase baseinfo;
				public Long uid;
				public Long replyId;

				public Builder()
				{
				}

				public Builder(DeleteAnonymousInvestigationReplyRequest message)
				{
						super(message);
						if (message == null)
								return;
						this.baseinfo = message.baseinfo;
						this.uid = message.uid;
						this.replyId = message.replyId;
				}

				public Builder baseinfo(MobRequestBase baseinfo)
				{
						this.baseinfo = baseinfo;
						return this;
				}

				public Builder uid(Long uid)
				{
						this.uid = uid;
						return this;
				}

				public Builder replyId(Long replyId)
				{
						this.replyId = replyId;
						return this;
				}

				public DeleteAnonymousInvestigationReplyRequest build()
				{
						// Fails while uid or replyId is null; baseinfo may stay unset.
						checkRequiredFields();
						return new DeleteAnonymousInvestigationReplyRequest(this);
				}
		}
}
