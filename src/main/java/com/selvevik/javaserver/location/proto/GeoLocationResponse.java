/*
 * Immutable Wire reply holding a status ret and an optional latitude/longitude pair, built through
 * its Builder. build() requires only ret, so either coordinate may be null. Unboxing a null
 * coordinate into a double throws NullPointerException.
 */
package com.selvevik.javaserver.location.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

/**
 * The position found; both coordinates are absent when none was found.
 */
public final class GeoLocationResponse extends Message {

	private static final long serialVersionUID = 0L;

	public static final Integer DEFAULT_RET = 0;
	/**
	 * An absent coordinate stays null rather than 0D, because the constructors do not apply these
	 * defaults. 0D is a real position on the equator or the prime meridian.
	 */
	public static final Double DEFAULT_LATITUDE = 0D;
	public static final Double DEFAULT_LONGITUDE = 0D;

	@ProtoField(label = Message.Label.REQUIRED, type = Message.Datatype.INT32, tag = 1)
	public final Integer ret;

	@ProtoField(type = Message.Datatype.DOUBLE, tag = 2)
	public final Double latitude;

	@ProtoField(type = Message.Datatype.DOUBLE, tag = 3)
	public final Double longitude;

	public GeoLocationResponse(Integer ret, Double latitude, Double longitude) {
		this.ret = ret;
		this.latitude = latitude;
		this.longitude = longitude;
	}

	private GeoLocationResponse(Builder builder) {
		this(builder.ret, builder.latitude, builder.longitude);
		setBuilder(builder);
	}

	@Override
	public boolean equals(Object other) {
		if (other == this)
			return true;
		if (!(other instanceof GeoLocationResponse))
			return false;
		GeoLocationResponse o = (GeoLocationResponse) other;
		// Double.equals compares bit patterns, so 0.0 and -0.0 differ here and NaN equals NaN,
		// unlike the == operator.
		return equals(ret, o.ret) && equals(latitude, o.latitude) && equals(longitude, o.longitude);
	}

	@Override
	public int hashCode() {
		int result = hashCode;
		if (result == 0) {
			// Same cached 37-multiplier scheme as the other messages. A reply with ret 0 and both
			// coordinates null hashes to 0, so it is recomputed on each call.
			result = ret != null ? ret.hashCode() : 0;
			result = result * 37 + (latitude != null ? latitude.hashCode() : 0);
			result = result * 37 + (longitude != null ? longitude.hashCode() : 0);
			hashCode = result;
		}
		return result;
	}

	public static final class Builder extends Message.Builder<GeoLocationResponse> {

		public Integer ret;
		public Double latitude;
		public Double longitude;

		public Builder() {
		}

		public Builder(GeoLocationResponse message) {
			super(message);
			if (message == null)
				return;
			this.ret = message.ret;
			this.latitude = message.latitude;
			this.longitude = message.longitude;
		}

		public Builder ret(Integer ret) {
			this.ret = ret;
			return this;
		}

		public Builder latitude(Double latitude) {
			this.latitude = latitude;
			return this;
		}

		public Builder longitude(Double longitude) {
			this.longitude = longitude;
			return this;
		}

		@Override
		public GeoLocationResponse build() {
			// Only ret is checked; a reply with no coordinates builds without error.
			checkRequiredFields();
			return new GeoLocationResponse(this);
		}
	}
}
