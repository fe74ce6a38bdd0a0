/*
 * Immutable Wire protobuf message pairing a required int result code with an optional nested
 * GroupFullInfoPB. The Builder gathers both, and build() fails if ret is null before the private
 * constructor copies the values and calls setBuilder. equals and hashCode both use ret and then
 * groupFullInfo, and the hash is cached after its first nonzero computation.
 */
package com.selvevik.javaserver.groupchat.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class ApplyJoinGroupResponse extends Message {

	private static final long serialVersionUID = 0L;

	public static final Integer DEFAULT_RET = 0;

	@ProtoField(tag = 1, type = Datatype.INT32, label = Label.REQUIRED)
	public final Integer ret;

	@ProtoField(tag = 2)
	public final GroupFullInfoPB groupFullInfo;

	public ApplyJoinGroupResponse(Integer ret, GroupFullInfoPB groupFullInfo) {
		this.ret = ret;
		this.groupFullInfo = groupFullInfo;
	}

	private ApplyJoinGroupResponse(Builder builder) {
		this(builder.ret, builder.groupFullInfo);
		setBuilder(builder);
	}

	@Override
	public boolean equals(Object object) {
		if (object == this)
			return true;
		if (!(object instanceof ApplyJoinGroupResponse))
			return false;
		ApplyJoinGroupResponse other = (ApplyJoinGroupResponse) object;
		return equals(ret, other.ret) && equals(groupFullInfo, other.groupFullInfo);
	}

	@Override
	public int hashCode() {
		int result = hashCode;
		if (result == 0) {
			result = ret != null ? ret.hashCode() : 0;
			// Example: ret=2 with no groupFullInfo gives 2*37+0=74; ret=0 with no groupFullInfo
			// gives 0, which is not cached and is recomputed on each call.
			result = result * 37 + (groupFullInfo != null ? groupFullInfo.hashCode() : 0);
			hashCode = result;
		}
		return result;
	}

	public static final class Builder extends Message.Builder<ApplyJoinGroupResponse> {

		public Integer ret;
		public GroupFullInfoPB groupFullInfo;

		public Builder() {
		}

		public Builder(ApplyJoinGroupResponse message) {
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
		public ApplyJoinGroupResponse build() {
			checkRequiredFields();
			return new ApplyJoinGroupResponse(this);
		}
	}

}
