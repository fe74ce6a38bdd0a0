/*
 * Immutable Wire reply carrying a status ret and a repeated list of UserLocationPB results. The
 * constructor stores an unmodifiable copy of the list, so later changes to the caller's or
 * builder's list do not reach the message. The Builder keeps its own copy and refuses null
 * elements through locations(), and build() requires only ret.
 */
package com.selvevik.javaserver.location.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.Collections;
import java.util.List;

public final class GetInterestPointResponse extends Message {

	private static final long serialVersionUID = 0L;

	public static final Integer DEFAULT_RET = 0;
	/**
	 * An immutable empty list, so it cannot be filled by callers.
	 */
	public static final List<UserLocationPB> DEFAULT_LOCATIONS = Collections.emptyList();

	@ProtoField(label = Message.Label.REQUIRED, type = Message.Datatype.INT32, tag = 1)
	public final Integer ret;

	@ProtoField(label = Message.Label.REPEATED, messageType = UserLocationPB.class, tag = 2)
	public final List<UserLocationPB> locations;

	public GetInterestPointResponse(Integer ret, List<UserLocationPB> locations) {
		this.ret = ret;
		// immutableCopyOf copies the list, so it cannot be changed through the list that was
		// passed in.
		this.locations = immutableCopyOf(locations);
	}

	private GetInterestPointResponse(Builder builder) {
		this(builder.ret, builder.locations);
		setBuilder(builder);
	}

	@Override
	public boolean equals(Object other) {
		if (other == this)
			return true;
		if (!(other instanceof GetInterestPointResponse))
			return false;
		GetInterestPointResponse o = (GetInterestPointResponse) other;
		return equals(ret, o.ret) && equals(locations, o.locations);
	}

	@Override
	public int hashCode() {
		int result = hashCode;
		if (result == 0) {
			result = ret != null ? ret.hashCode() : 0;
			// The list hashes by its elements in order, so the same places in a different order
			// hash and compare differently. A null list counts as 1 here, not 0.
			result = result * 37 + (locations != null ? locations.hashCode() : 1);
			hashCode = result;
		}
		return result;
	}

	public static final class Builder extends Message.Builder<GetInterestPointResponse> {

		public Integer ret;
		public List<UserLocationPB> locations;

		public Builder() {
		}

		public Builder(GetInterestPointResponse message) {
			super(message);
			if (message == null)
				return;
			this.ret = message.ret;
			// copyOf gives the builder its own list, so editing builder.locations leaves the
			// source message untouched.
			this.locations = copyOf(message.locations);
		}

		public Builder ret(Integer ret) {
			this.ret = ret;
			return this;
		}

		public Builder locations(List<UserLocationPB> locations) {
			// checkForNulls throws NullPointerException if any element is null; assigning
			// builder.locations directly skips this check.
			this.locations = checkForNulls(locations);
			return this;
		}

		@Override
		public GetInterestPointResponse build() {
			// Only ret is required, so an empty or unset list builds.
			checkRequiredFields();
			return new GetInterestPointResponse(this);
		}
	}
}
