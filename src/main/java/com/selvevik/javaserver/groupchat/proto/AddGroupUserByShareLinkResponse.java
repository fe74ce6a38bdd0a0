/*
 * Returns the outcome of joining a group by share link: a required int32 result code plus an
 * optional GroupFullInfoPB that describes the group, nested under tag 2. Equality and hashing
 * recurse into the nested message's own equals and hashCode. So two responses match only when
 * their group info matches too.
 */
package com.selvevik.javaserver.groupchat.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class AddGroupUserByShareLinkResponse extends Message {

	private static final long serialVersionUID = 0L;

	public static final Integer DEFAULT_RET = Integer.valueOf(0);

	@ProtoField(tag = 1, label = Label.REQUIRED, type = Datatype.INT32)
	public final Integer ret;

	/**
	 * No type is given here, so the annotation treats the field as an embedded message of the
	 * field's class.
	 */
	@ProtoField(tag = 2)
	public final GroupFullInfoPB groupFullInfo;

	public AddGroupUserByShareLinkResponse(Integer ret, GroupFullInfoPB groupFullInfo) {
		this.ret = ret;
		this.groupFullInfo = groupFullInfo;
	}

	private AddGroupUserByShareLinkResponse(Builder builder) {
		this(builder.ret, builder.groupFullInfo);
		setBuilder(builder);
	}

	@Override
	public boolean equals(Object other) {
		if (other == this)
			return true;
		if (!(other instanceof AddGroupUserByShareLinkResponse))
			return false;
		AddGroupUserByShareLinkResponse o = (AddGroupUserByShareLinkResponse) other;
		return equals(ret, o.ret) && equals(groupFullInfo, o.groupFullInfo);
	}

	@Override
	public int hashCode() {
		int result = hashCode;
		if (result == 0) {
			result = ret != null ? ret.hashCode() : 0;
			result = result * 37 + (groupFullInfo != null ? groupFullInfo.hashCode() : 0);
			hashCode = result;
		}
		return result;
	}

	public static final class Builder extends Message.Builder<AddGroupUserByShareLinkResponse> {

		public Integer ret;
		public GroupFullInfoPB groupFullInfo;

		public Builder() {
		}

		public Builder(AddGroupUserByShareLinkResponse message) {
			super(message);
			if (message == null)
				return;
			this.ret = message.ret;
			this.groupFullInfo = message.groupFullInfo;
		}

		public Builder ret(Integer ret) {
			this.ret = ret;
			return this;
		}

		public Builder groupFullInfo(GroupFullInfoPB groupFullInfo) {
			this.groupFullInfo = groupFullInfo;
			return this;
		}

		@Override
		public AddGroupUserByShareLinkResponse build() {
			// Required fields are checked first, so a Builder without ret fails here instead of
			// producing a message with a null result code.
			checkRequiredFields();
			return new AddGroupUserByShareLinkResponse(this);
		}
	}
}
