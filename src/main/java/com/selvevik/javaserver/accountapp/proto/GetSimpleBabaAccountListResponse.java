/*
 * Wire response message holding a required INT32 result code and a repeated list of BabaAccountPB
 * profiles. Builder collects ret and profiles, and build() runs the required-field check before
 * calling the private constructor. That constructor delegates to the public one and then registers
 * the builder with the base class. Equality and the cached hash depend on ret and profiles alone.
 */
package com.selvevik.javaserver.accountapp.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.Collections;
import java.util.List;

/**
 * One profile for each account found.
 */
public final class GetSimpleBabaAccountListResponse extends Message {

	private static final long serialVersionUID = 0L;

	public static final Integer DEFAULT_RET = 0;
	public static final List<BabaAccountPB> DEFAULT_PROFILES = Collections.emptyList();

	@ProtoField(label = Message.Label.REQUIRED, type = Message.Datatype.INT32, tag = 1)
	public final Integer ret;

	@ProtoField(label = Message.Label.REPEATED, messageType = BabaAccountPB.class, tag = 2)
	public final List<BabaAccountPB> profiles;

	public GetSimpleBabaAccountListResponse(Integer ret, List<BabaAccountPB> profiles) {
		this.ret = ret;
		this.profiles = immutableCopyOf(profiles);
	}

	private GetSimpleBabaAccountListResponse(Builder builder) {
		this(builder.ret, builder.profiles);
		// setBuilder can only come after this(...), because a delegating constructor call must be
		// the first statement; the fields are already set when it runs.
		setBuilder(builder);
	}

	@Override
	public boolean equals(Object other) {
		if (other == this)
			return true;
		if (!(other instanceof GetSimpleBabaAccountListResponse))
			return false;
		GetSimpleBabaAccountListResponse o = (GetSimpleBabaAccountListResponse) other;
		return equals(ret, o.ret) && equals(profiles, o.profiles);
	}

	@Override
	public int hashCode() {
		int result = hashCode;
		if (result == 0) {
			result = ret != null ? ret.hashCode() : 0;
			// ret 0 with an empty list hashes to 0*37+1 = 1. That is non-zero, so even the
			// all-default response is cached after one call.
			result = result * 37 + (profiles != null ? profiles.hashCode() : 1);
			hashCode = result;
		}
		return result;
	}

	public static final class Builder extends Message.Builder<GetSimpleBabaAccountListResponse> {

		public Integer ret;
		public List<BabaAccountPB> profiles;

		public Builder() {
		}

		public Builder(GetSimpleBabaAccountListResponse message) {
			super(message);
			if (message == null)
				return;
			this.ret = message.ret;
			this.profiles = copyOf(message.profiles);
		}

		public Builder ret(Integer ret) {
			this.ret = ret;
			return this;
		}

		public Builder profiles(List<BabaAccountPB> profiles) {
			this.profiles = checkForNulls(profiles);
			return this;
		}

		@Override
		public GetSimpleBabaAccountListResponse build() {
			checkRequiredFields();
			return new GetSimpleBabaAccountListResponse(this);
		}
	}
}
