/*
 * Wire message that pairs a required INT32 result code with a repeated list of UserEccPB entries.
 * It is made either through the public constructor or through Builder, whose build() runs the
 * required-field check and then calls the private constructor. That constructor delegates to the
 * public one and then registers the builder with the base class. equals and hashCode look at ret
 * and userEccPBList only, and hashCode stores its result in the inherited hashCode field.
 */
package com.selvevik.javaserver.accountapp.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.Collections;
import java.util.List;

/**
 * One key for each user that has one.
 */
public final class GetBatchUserEccResponse extends Message {

	private static final long serialVersionUID = 0L;

	public static final Integer DEFAULT_RET = 0;
	public static final List<UserEccPB> DEFAULT_USERECCPBLIST = Collections.emptyList();

	/**
	 * Tags 1 and 2 identify the fields on the wire, so renumbering them breaks decoding by any
	 * peer that still uses the old numbers.
	 */
	@ProtoField(label = Message.Label.REQUIRED, type = Message.Datatype.INT32, tag = 1)
	public final Integer ret;

	@ProtoField(label = Message.Label.REPEATED, messageType = UserEccPB.class, tag = 2)
	public final List<UserEccPB> userEccPBList;

	public GetBatchUserEccResponse(Integer ret, List<UserEccPB> userEccPBList) {
		this.ret = ret;
		this.userEccPBList = immutableCopyOf(userEccPBList);
	}

	private GetBatchUserEccResponse(Builder builder) {
		this(builder.ret, builder.userEccPBList);
		setBuilder(builder);
	}

	@Override
	public boolean equals(Object other) {
		if (other == this)
			return true;
		if (!(other instanceof GetBatchUserEccResponse))
			return false;
		GetBatchUserEccResponse o = (GetBatchUserEccResponse) other;
		return equals(ret, o.ret) && equals(userEccPBList, o.userEccPBList);
	}

	@Override
	public int hashCode() {
		int result = hashCode;
		if (result == 0) {
			result = ret != null ? ret.hashCode() : 0;
			// A null list adds 1, which is the same as an empty list's List.hashCode(). So ret 5
			// with either a null or an empty list gives 5*37+1 = 186.
			result = result * 37 + (userEccPBList != null ? userEccPBList.hashCode() : 1);
			hashCode = result;
		}
		return result;
	}

	public static final class Builder extends Message.Builder<GetBatchUserEccResponse> {

		public Integer ret;
		public List<UserEccPB> userEccPBList;

		public Builder() {
		}

		public Builder(GetBatchUserEccResponse message) {
			super(message);
			if (message == null)
				return;
			this.ret = message.ret;
			this.userEccPBList = copyOf(message.userEccPBList);
		}

		public Builder ret(Integer ret) {
			this.ret = ret;
			return this;
		}

		public Builder userEccPBList(List<UserEccPB> userEccPBList) {
			this.userEccPBList = checkForNulls(userEccPBList);
			return this;
		}

		@Override
		public GetBatchUserEccResponse build() {
			checkRequiredFields();
			return new GetBatchUserEccResponse(this);
		}
	}
}
