/*
 * Wire reply to the join-approval update that holds only the REQUIRED result code ret. The Builder
 * path throws while ret is null, and equals and hashCode depend on ret alone.
 */
package com.selvevik.javaserver.groupchat.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class UpdateSocialGroupJoinApprovalResponse extends Message {

	private static final long serialVersionUID = 0L;

	public static final Integer DEFAULT_RET = 0;

	@ProtoField(label = Message.Label.REQUIRED, type = Message.Datatype.INT32, tag = 1)
	public final Integer ret;

	public UpdateSocialGroupJoinApprovalResponse(Integer ret) {
		this.ret = ret;
	}

	private UpdateSocialGroupJoinApprovalResponse(Builder builder) {
		this(builder.ret);
		setBuilder(builder);
	}

	@Override
	public boolean equals(Object other) {
		if (other == this)
			return true;
		if (!(other instanceof UpdateSocialGroupJoinApprovalResponse))
			return false;
		UpdateSocialGroupJoinApprovalResponse o = (UpdateSocialGroupJoinApprovalResponse) other;
		return equals(ret, o.ret);
	}

	@Override
	public int hashCode() {
		int result = hashCode;
		if (result == 0) {
			// A ret of -1 hashes to -1 and a ret of 0 hashes to 0. Since 0 marks the cache as
			// empty, a zero result is recomputed on each call, which here costs a single field
			// read.
			result = ret != null ? ret.hashCode() : 0;
			hashCode = result;
		}
		return result;
	}

	public static final class Builder extends Message.Builder<UpdateSocialGroupJoinApprovalResponse> {

		public Integer ret;

		public Builder() {
		}

		public Builder(UpdateSocialGroupJoinApprovalResponse message) {
			super(message);
			if (message == null)
				return;
			// A null source message leaves ret null.
			this.ret = message.ret;
		}

		public Builder ret(Integer ret) {
			this.ret = ret;
			return this;
		}

		@Override
		public UpdateSocialGroupJoinApprovalResponse build() {
			checkRequiredFields();
			return new UpdateSocialGroupJoinApprovalResponse(this);
		}
	}
}
