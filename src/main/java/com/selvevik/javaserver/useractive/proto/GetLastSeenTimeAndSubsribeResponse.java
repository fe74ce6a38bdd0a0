/*
 * Immutable Wire protobuf message with a required int32 ret and four optional fields: allow_show,
 * activeStatus, lastSeenTime (unsigned 64-bit) and userExist. The nested Builder checks ret in
 * build() and then delegates through a private constructor to the public one, which stores each
 * value as given. equals compares all five fields, and hashCode caches their combination in the
 * inherited hashCode field.
 */
package com.selvevik.javaserver.useractive.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import static com.squareup.wire.Message.Datatype.BOOL;
import static com.squareup.wire.Message.Datatype.INT32;
import static com.squareup.wire.Message.Datatype.UINT64;
import static com.squareup.wire.Message.Label.REQUIRED;

public final class GetLastSeenTimeAndSubsribeResponse extends Message {

	private static final long serialVersionUID = 0L;

	/**
	 * These defaults are never applied here; an optional field that was not set stays null, so
	 * readers must tell null apart from false or 0, or put in these values themselves.
	 */
	public static final Integer DEFAULT_RET = 0;
	public static final Boolean DEFAULT_ALLOW_SHOW = false;
	public static final Integer DEFAULT_ACTIVESTATUS = 0;
	public static final Long DEFAULT_LASTSEENTIME = 0L;
	public static final Boolean DEFAULT_USEREXIST = false;
	
	/**
	 * ret 结果 int32
	 */
	@ProtoField(tag = 1, type = INT32, label = REQUIRED)
	public final Integer ret;

	/**
	 * allow_show default:false bool
	 */
	@ProtoField(tag = 2, type = BOOL)
	public final Boolean allow_show;

	/**
	 * activeStatus int32
	 */
	@ProtoField(tag = 3, type = INT32)
	public final Integer activeStatus;

	/**
	 * lastSeenTime uint64
	 */
	@ProtoField(tag = 4, type = UINT64)
	public final Long lastSeenTime;

	/**
	 * userExist bool
	 */
	@ProtoField(tag = 5, type = BOOL)
	public final Boolean userExist;

	/**
	 * Callers of this constructor skip the required check on ret. The tag numbers on the fields,
	 * not these parameter positions, identify each value on the wire.
	 */
	public GetLastSeenTimeAndSubsribeResponse(Integer ret,
			Boolean allow_show, Integer activeStatus, Long lastSeenTime, Boolean userExist) {
		this.ret = ret;
		this.allow_show = allow_show;
		this.activeStatus = activeStatus;
		this.lastSeenTime = lastSeenTime;
		this.userExist = userExist;
	}

	private GetLastSeenTimeAndSubsribeResponse(Builder builder) {
		this(builder.ret, builder.allow_show, builder.activeStatus, builder.lastSeenTime, builder.userExist);
		setBuilder(builder);
	}

	@Override
	public boolean equals(Object other) {
		if (other == this)
			return true;
		if (!(other instanceof GetLastSeenTimeAndSubsribeResponse))
			return false;
		GetLastSeenTimeAndSubsribeResponse o = (GetLastSeenTimeAndSubsribeResponse) other;
		// All five fields must match, so a null allow_show and a false allow_show count as
		// different even though DEFAULT_ALLOW_SHOW is false.
		return equals(ret, o.ret) && equals(allow_show, o.allow_show) && equals(activeStatus, o.activeStatus)
				&& equals(lastSeenTime, o.lastSeenTime) && equals(userExist, o.userExist);
	}

	@Override
	public int hashCode() {
		int result = hashCode;
		if (result == 0) {
			// A null field adds 0, so ret = 0 with everything else null gives 0 and the cache
			// never holds. Setting allow_show to false changes the result, because Boolean.FALSE
			// hashes to 1237: 0*37 + 1237 = 1237, which is then multiplied by 37 three more times.
			result = ret != null ? ret.hashCode() : 0;
			result = result * 37 + (allow_show != null ? allow_show.hashCode() : 0);
			result = result * 37 + (activeStatus != null ? activeStatus.hashCode() : 0);
			result = result * 37 + (lastSeenTime != null ? lastSeenTime.hashCode() : 0);
			result = result * 37 + (userExist != null ? userExist.hashCode() : 0);
			hashCode = result;
		}
		return result;
	}

	/**
	 * Mutable builder with public fields; each setter stores its value unchecked and returns this.
	 */
	public static final class Builder extends Message.Builder<GetLastSeenTimeAndSubsribeResponse> {

		public Integer ret;
		public Boolean allow_show;
		public Integer activeStatus;
		public Long lastSeenTime;
		public Boolean userExist;

		public Builder() {
		}

		/**
		 * A null message gives an empty builder; otherwise all five immutable values are copied
		 * over by reference.
		 */
		public Builder(GetLastSeenTimeAndSubsribeResponse message) {
			super(message);
			if (message == null)
				return;
			this.ret = message.ret;
			this.allow_show = message.allow_show;
			this.activeStatus = message.activeStatus;
			this.lastSeenTime = message.lastSeenTime;
			this.userExist = message.userExist;
		}

		/**
		 * ret 结果 int32
		 */
		public Builder ret(Integer ret) {
			this.ret = ret;
			return this;
		}

		/**
		 * allow_show default:false bool
		 */
		public Builder allow_show(Boolean allow_show) {
			this.allow_show = allow_show;
			return this;
		}

		/**
		 * activeStatus int32
		 */
		public Builder activeStatus(Integer activeStatus) {
			this.activeStatus = activeStatus;
			return this;
		}

		/**
		 * lastSeenTime uint64
		 */
		public Builder lastSeenTime(Long lastSeenTime) {
			// lastSeenTime is UINT64 in a signed Long, so a value above Long.MAX_VALUE reads as
			// negative in Java.
			this.lastSeenTime = lastSeenTime;
			return this;
		}

		/**
		 * userExist bool
		 */
		public Builder userExist(Boolean userExist) {
			this.userExist = userExist;
			return this;
		}

		@Override
		public GetLastSeenTimeAndSubsribeResponse build() {
			// ret is the only REQUIRED field; the four optional fields may stay null.
			checkRequiredFields();
			return new GetLastSeenTimeAndSubsribeResponse(this);
		}
	}
}
