/*
 * Immutable Wire protobuf message carrying a result code plus an optional unsigned 64-bit gid and
 * an int max. Callers either pass all three values to the public constructor or fill a Builder and
 * call build(), which checks that ret is set before handing the builder to the private
 * constructor. equals and hashCode both cover the three fields in declaration order, and the hash
 * is cached in the inherited hashCode field after it is first computed.
 */
package com.selvevik.javaserver.groupchat.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class ApplyCreateSocialGroupResponse extends Message {

	private static final long serialVersionUID = 0L;

	public static final Integer DEFAULT_RET = 0;
	public static final Long DEFAULT_GID = 0L;
	public static final Integer DEFAULT_MAX = 0;

	/**
	 * REQUIRED is enforced only by Builder.build(); the public constructor accepts a null ret.
	 */
	@ProtoField(tag = 1, type = Datatype.INT32, label = Label.REQUIRED)
	public final Integer ret;

	/**
	 * UINT64 is held in a signed Long, so ids above Long.MAX_VALUE read as negative in Java.
	 */
	@ProtoField(tag = 2, type = Datatype.UINT64)
	public final Long gid;

	@ProtoField(tag = 3, type = Datatype.INT32)
	public final Integer max;

	public ApplyCreateSocialGroupResponse(Integer ret, Long gid, Integer max) {
		this.ret = ret;
		this.gid = gid;
		this.max = max;
	}

	private ApplyCreateSocialGroupResponse(Builder builder) {
		this(builder.ret, builder.gid, builder.max);
		setBuilder(builder);
	}

	@Override
	public boolean equals(Object object) {
		if (object == this)
			return true;
		if (!(object instanceof ApplyCreateSocialGroupResponse))
			return false;
		ApplyCreateSocialGroupResponse other = (ApplyCreateSocialGroupResponse) object;
		return equals(ret, other.ret) && equals(gid, other.gid) && equals(max, other.max);
	}

	@Override
	public int hashCode() {
		// The inherited hashCode field is a cache where 0 means not yet computed; e.g. ret=1,
		// gid=5, max=0 gives 1, then 1*37+5=42, then 42*37+0=1554, which is stored for later
		// calls.
		int result = hashCode;
		if (result == 0) {
			result = ret != null ? ret.hashCode() : 0;
			result = result * 37 + (gid != null ? gid.hashCode() : 0);
			result = result * 37 + (max != null ? max.hashCode() : 0);
			hashCode = result;
		}
		return result;
	}

	public static final class Builder extends Message.Builder<ApplyCreateSocialGroupResponse> {

		public Integer ret;
		public Long gid;
		public Integer max;

		public Builder() {
		}

		public Builder(ApplyCreateSocialGroupResponse message) {
			super(message);
			if (message == null)
				return;
			this.ret = message.ret;
			this.gid = message.gid;
			this.max = message.max;
		}

		public Builder ret(Integer ret) {
			this.ret = ret;
			return this;
		}

		public Builder gid(Long gid) {
			this.gid = gid;
			return this;
		}

		public Builder max(Integer max) {
			this.max = max;
			return this;
		}

		@Override
		public ApplyCreateSocialGroupResponse build() {
			checkRequiredFields();
			return new ApplyCreateSocialGroupResponse(this);
		}
	}

}
