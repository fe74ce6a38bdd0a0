package com.selvevik.javaserver.remotecontrol.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

/**
 * Single required int32 ret. DEFAULT_RET is not applied here, so ret stays null unless it is set.
 */
public final class AskClientToReportResponse extends Message {

	public static final Integer DEFAULT_RET = 0;

	private static final long serialVersionUID = 0L;

	@ProtoField(tag = 1, type = Datatype.INT32, label = Label.REQUIRED)
	public final Integer ret;

	public AskClientToReportResponse(Integer ret) {
		this.ret = ret;
	}

	private AskClientToReportResponse(Builder builder) {
		this(builder.ret);
		setBuilder(builder);
	}

	@Override
	public boolean equals(Object o) {
		if (o == this)
			return true;
		if (!(o instanceof AskClientToReportResponse))
			return false;
		AskClientToReportResponse other = (AskClientToReportResponse) o;
		return equals(ret, other.ret);
	}

	@Override
	public int hashCode() {
		int result = hashCode;
		if (result == 0) {
			// With one field the hash is just ret's hash. ret 0 gives 0, which is never kept as
			// cached.
			result = ret != null ? ret.hashCode() : 0;
			hashCode = result;
		}
		return result;
	}

	public static final class Builder extends Message.Builder<AskClientToReportResponse> {

		public Integer ret;

		public Builder() {
		}

		public Builder(AskClientToReportResponse message) {
			super(message);
			if (message == null)
				return;
			this.ret = message.ret;
		}

		public Builder ret(Integer ret) {
			this.ret = ret;
			return this;
		}

		@Override
		public AskClientToReportResponse build() {
			// Throws when ret is null.
			checkRequiredFields();
			return new AskClientToReportResponse(this);
		}
	}

}
