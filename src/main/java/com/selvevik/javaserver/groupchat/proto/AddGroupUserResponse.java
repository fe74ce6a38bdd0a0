/*
 * Answers an add-group-user request with a required int32 result code and a repeated list of
 * uint64 user ids named blockUid. The constructor freezes the list with immutableCopyOf. Builder
 * mirrors this by copying the list when it reads from a message and checking for null elements
 * when one is set.
 */
package com.selvevik.javaserver.groupchat.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.Collections;
import java.util.List;

public final class AddGroupUserResponse extends Message {

	private static final long serialVersionUID = 0L;

	public static final Integer DEFAULT_RET = Integer.valueOf(0);
	public static final List<Long> DEFAULT_BLOCKUID = Collections.emptyList();

	@ProtoField(tag = 1, label = Label.REQUIRED, type = Datatype.INT32)
	public final Integer ret;

	@ProtoField(tag = 2, label = Label.REPEATED, type = Datatype.UINT64)
	public final List<Long> blockUid;

	public AddGroupUserResponse(Integer ret, List<Long> blockUid) {
		this.ret = ret;
		this.blockUid = immutableCopyOf(blockUid);
	}

	private AddGroupUserResponse(Builder builder) {
		this(builder.ret, builder.blockUid);
		setBuilder(builder);
	}

	@Override
	public boolean equals(Object other) {
		if (other == this)
			return true;
		if (!(other instanceof AddGroupUserResponse))
			return false;
		AddGroupUserResponse o = (AddGroupUserResponse) other;
		return equals(ret, o.ret) && equals(blockUid, o.blockUid);
	}

	@Override
	public int hashCode() {
		int result = hashCode;
		if (result == 0) {
			result = ret != null ? ret.hashCode() : 0;
			// Null and empty lists hash alike, because an empty List hashes to 1: ret 1 with
			// either gives 1*37+1 = 38.
			result = result * 37 + (blockUid != null ? blockUid.hashCode() : 1);
			hashCode = result;
		}
		return result;
	}

	public static final class Builder extends Message.Builder<AddGroupUserResponse> {

		public Integer ret;
		public List<Long> blockUid;

		public Builder() {
		}

		public Builder(AddGroupUserResponse message) {
			super(message);
			if (message == null)
				return;
			this.ret = message.ret;
			// copyOf gives the builder its own list rather than the message's unmodifiable one.
			this.blockUid = copyOf(message.blockUid);
		}

		public Builder ret(Integer ret) {
			this.ret = ret;
			return this;
		}

		public Builder blockUid(List<Long> blockUid) {
			// A list holding a null element is rejected here, before build() is reached.
			this.blockUid = checkForNulls(blockUid);
			return this;
		}

		@Override
		public AddGroupUserResponse build() {
			checkRequiredFields();
			return new AddGroupUserResponse(this);
		}
	}
}
