/*
 * A Wire protobuf message holding a required int32 ret at tag 1 and an optional BabaAccountPB
 * profile at tag 2. The message is built through Builder, whose build insists on ret. The public
 * constructor accepts any values.
 */
package com.selvevik.javaserver.accountapp.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class GetBabaAccountPBFriendResponse extends Message {

	private static final long serialVersionUID = 0L;

	public static final Integer DEFAULT_RET = 0;

	@ProtoField(label = Message.Label.REQUIRED, type = Message.Datatype.INT32, tag = 1)
	public final Integer ret;

	@ProtoField(tag = 2)
	public final BabaAccountPB profile;

	public GetBabaAccountPBFriendResponse(Integer ret, BabaAccountPB profile) {
		this.ret = ret;
		this.profile = profile;
	}

	private GetBabaAccountPBFriendResponse(Builder builder) {
		this(builder.ret, builder.profile);
		setBuilder(builder);
	}

	@Override
	public boolean equals(Object other) {
		if (other == this)
			return true;
		if (!(other instanceof GetBabaAccountPBFriendResponse))
			return false;
		GetBabaAccountPBFriendResponse o = (GetBabaAccountPBFriendResponse) other;
		return equals(ret, o.ret) && equals(profile, o.profile);
	}

	@Override
	public int hashCode() {
		int result = hashCode;
		// The hash is cached after its first use. With ret 0 and no profile it comes out 0*37+0 =
		// 0, which reads as not cached, so such a message is rehashed on every call.
		if (result == 0) {
			result = ret != null ? ret.hashCode() : 0;
			result = result * 37 + (profile != null ? profile.hashCode() : 0);
			hashCode = result;
		}
		return result;
	}

	public static final class Builder extends Message.Builder<GetBabaAccountPBFriendResponse> {

		public Integer ret;
		public BabaAccountPB profile;

		public Builder() {
		}

		/**
		 * Copying from a null message leaves every field null, so build would then fail on ret.
		 */
		public Builder(GetBabaAccountPBFriendResponse message) {
			super(message);
			if (message == null)
				return;
			this.ret = message.ret;
			this.profile = message.profile;
		}

		public Builder ret(Integer ret) {
			this.ret = ret;
			return this;
		}

		public Builder profile(BabaAccountPB profile) {
			this.profile = profile;
			return this;
		}

		@Override
		public GetBabaAccountPBFriendResponse build() {
			// Fails while ret is null; profile may stay null.
			checkRequiredFields();
			return new GetBabaAccountPBFriendResponse(this);
		}
	}
}
