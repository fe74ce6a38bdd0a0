/*
 * Immutable Wire request for places around a coordinate. uid, latitude and longitude are REQUIRED,
 * and language and pagetoken are optional. The Builder collects the values, and build() validates
 * the required fields before the private constructor copies them. equals and hashCode cover all
 * five fields, and the hash is cached after the first call.
 */
package com.selvevik.javaserver.location.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

/**
 * Asks for the places near a point. pagetoken, from the previous response, asks for the next page.
 */
public final class GetNearBypointRequest extends Message {

	private static final long serialVersionUID = 0L;

	public static final Long DEFAULT_UID = 0L;
	public static final Double DEFAULT_LATITUDE = 0D;
	public static final Double DEFAULT_LONGITUDE = 0D;
	public static final String DEFAULT_LANGUAGE = "";
	public static final String DEFAULT_PAGETOKEN = "";

	@ProtoField(label = Message.Label.REQUIRED, type = Message.Datatype.UINT64, tag = 1)
	public final Long uid;

	@ProtoField(label = Message.Label.REQUIRED, type = Message.Datatype.DOUBLE, tag = 2)
	public final Double latitude;

	@ProtoField(label = Message.Label.REQUIRED, type = Message.Datatype.DOUBLE, tag = 3)
	public final Double longitude;

	@ProtoField(type = Message.Datatype.STRING, tag = 4)
	public final String language;

	/**
	 * A null pagetoken and an empty one are not equal under equals below, and they also hash
	 * differently.
	 */
	@ProtoField(type = Message.Datatype.STRING, tag = 5)
	public final String pagetoken;

	/**
	 * Stores values as given; only build() enforces the REQUIRED fields.
	 */
	public GetNearBypointRequest(Long uid, Double latitude, Double longitude, String language,
			String pagetoken) {
		this.uid = uid;
		this.latitude = latitude;
		this.longitude = longitude;
		this.language = language;
		this.pagetoken = pagetoken;
	}

	private GetNearBypointRequest(Builder builder) {
		this(builder.uid, builder.latitude, builder.longitude, builder.language, builder.pagetoken);
		setBuilder(builder);
	}

	@Override
	public boolean equals(Object other) {
		if (other == this)
			return true;
		if (!(other instanceof GetNearBypointRequest))
			return false;
		GetNearBypointRequest o = (GetNearBypointRequest) other;
		// Coordinates use Double.equals, so 0.0 and -0.0 differ here.
		return equals(uid, o.uid) && equals(latitude, o.latitude) && equals(longitude, o.longitude)
				&& equals(language, o.language) && equals(pagetoken, o.pagetoken);
	}

	@Override
	public int hashCode() {
		int result = hashCode;
		if (result == 0) {
			// Example: uid = 1 with every other field null gives 1, then 37, 1369, 50653 and
			// finally 1874161.
			result = uid != null ? uid.hashCode() : 0;
			result = result * 37 + (latitude != null ? latitude.hashCode() : 0);
			result = result * 37 + (longitude != null ? longitude.hashCode() : 0);
			result = result * 37 + (language != null ? language.hashCode() : 0);
			result = result * 37 + (pagetoken != null ? pagetoken.hashCode() : 0);
			hashCode = result;
		}
		return result;
	}

	public static final class Builder extends Message.Builder<GetNearBypointRequest> {

		public Long uid;
		public Double latitude;
		public Double longitude;
		public String language;
		public String pagetoken;

		public Builder() {
		}

		/**
		 * Copies every field by reference, so a copied builder can change pagetoken alone while
		 * keeping the same point and language.
		 */
		public Builder(GetNearBypointRequest message) {
			super(message);
			if (message == null)
				return;
			this.uid = message.uid;
			this.latitude = message.latitude;
			this.longitude = message.longitude;
			this.language = message.language;
			this.pagetoken = message.pagetoken;
		}

		public Builder uid(Long uid) {
			this.uid = uid;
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

		public Builder language(String language) {
			this.language = language;
			return this;
		}

		public Builder pagetoken(String pagetoken) {
			this.pagetoken = pagetoken;
			return this;
		}

		@Override
		public GetNearBypointRequest build() {
			// Throws IllegalStateException if uid, latitude or longitude is null.
			checkRequiredFields();
			return new GetNearBypointRequest(this);
		}
	}
}
