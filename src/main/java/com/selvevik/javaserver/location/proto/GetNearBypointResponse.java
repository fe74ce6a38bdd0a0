/*
 * Immutable Wire reply with a status ret, a repeated list of UserLocationPB places and an optional
 * pagetoken. The constructor stores an unmodifiable copy of the list, while the Builder keeps its
 * own mutable copy and rejects null elements in locations(). build() requires only ret, so a reply
 * with no places or no token still builds.
 */
package com.selvevik.javaserver.location.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.Collections;
import java.util.List;

/**
 * pagetoken is absent on the last page.
 */
public final class GetNearBypointResponse extends Message {

	private static final long serialVersionUID = 0L;

	public static final Integer DEFAULT_RET = 0;
	public static final List<UserLocationPB> DEFAULT_LOCATIONS = Collections.emptyList();
	public static final String DEFAULT_PAGETOKEN = "";

	@ProtoField(label = Message.Label.REQUIRED, type = Message.Datatype.INT32, tag = 1)
	public final Integer ret;

	@ProtoField(label = Message.Label.REPEATED, messageType = UserLocationPB.class, tag = 2)
	public final List<UserLocationPB> locations;

	/**
	 * Stored and compared as an opaque string, exactly as given.
	 */
	@ProtoField(type = Message.Datatype.STRING, tag = 3)
	public final String pagetoken;

	public GetNearBypointResponse(Integer ret, List<UserLocationPB> locations, String pagetoken) {
		this.ret = ret;
		// immutableCopyOf copies the list, so the caller's list and the builder's list can change
		// afterwards without affecting this message.
		this.locations = immutableCopyOf(locations);
		this.pagetoken = pagetoken;
	}

	private GetNearBypointResponse(Builder builder) {
		this(builder.ret, builder.locations, builder.pagetoken);
		setBuilder(builder);
	}

	@Override
	public boolean equals(Object other) {
		if (other == this)
			return true;
		if (!(other instanceof GetNearBypointResponse))
			return false;
		GetNearBypointResponse o = (GetNearBypointResponse) other;
		return equals(ret, o.ret) && equals(locations, o.locations)
				&& equals(pagetoken, o.pagetoken);
	}

	@Override
	public int hashCode() {
		int result = hashCode;
		if (result == 0) {
			result = ret != null ? ret.hashCode() : 0;
			// Element order matters: the same places in another order give a different hash and
			// compare unequal.
			result = result * 37 + (locations != null ? locations.hashCode() : 1);
			result = result * 37 + (pagetoken != null ? pagetoken.hashCode() : 0);
			hashCode = result;
		}
		return result;
	}

	public static final class Builder extends Message.Builder<GetNearBypointResponse> {

		public Integer ret;
		public List<UserLocationPB> locations;
		public String pagetoken;

		public Builder() {
		}

		public Builder(GetNearBypointResponse message) {
			super(message);
			if (message == null)
				return;
			this.ret = message.ret;
			// copyOf gives the builder its own list, separate from the message's unmodifiable one.
			this.locations = copyOf(message.locations);
			this.pagetoken = message.pagetoken;
		}

		public Builder ret(Integer ret) {
			this.ret = ret;
			return this;
		}

		public Builder locations(List<UserLocationPB> locations) {
			// Throws NullPointerException if any element is null; assigning builder.locations
			// directly skips this check.
			this.locations = checkForNulls(locations);
			return this;
		}

		public Builder pagetoken(String pagetoken) {
			this.pagetoken = pagetoken;
			return this;
		}

		@Override
		public GetNearBypointResponse build() {
			// Only ret is checked, so locations and pagetoken may both be absent.
			checkRequiredFields();
			return new GetNearBypointResponse(this);
		}
	}
}
