/*
 * Immutable Wire request for a place search near a coordinate. uid, latitude and longitude are
 * REQUIRED, and language and searchWord are optional. The Builder collects the values, and build()
 * checks the three required fields before the private constructor copies all five. equals and
 * hashCode cover the same five fields in order, and the hash is cached once computed.
 */
package com.selvevik.javaserver.location.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

/**
 * Searches for places matching searchWord around a point.
 */
public final class GetInterestPointRequest extends Message {

	private static final long serialVersionUID = 0L;

	public static final Long DEFAULT_UID = 0L;
	public static final Double DEFAULT_LATITUDE = 0D;
	public static final Double DEFAULT_LONGITUDE = 0D;
	public static final String DEFAULT_LANGUAGE = "";
	public static final String DEFAULT_SEARCHWORD = "";

	@ProtoField(label = Message.Label.REQUIRED, type = Message.Datatype.UINT64, tag = 1)
	public final Long uid;

	@ProtoField(label = Message.Label.REQUIRED, type = Message.Datatype.DOUBLE, tag = 2)
	public final Double latitude;

	@ProtoField(label = Message.Label.REQUIRED, type = Message.Datatype.DOUBLE, tag = 3)
	public final Double longitude;

	/**
	 * Optional, as is searchWord; unset they are null, and under equals a null searchWord does not
	 * match an empty one.
	 */
	@ProtoField(type = Message.Datatype.STRING, tag = 4)
	public final String language;

	@ProtoField(type = Message.Datatype.STRING, tag = 5)
	public final String searchWord;

	/**
	 * Stores values as given without the REQUIRED check that build() performs.
	 */
	public GetInterestPointRequest(Long uid, Double latitude, Double longitude, String language,
			String searchWord) {
		this.uid = uid;
		this.latitude = latitude;
		this.longitude = longitude;
		this.language = language;
		this.searchWord = searchWord;
	}

	private GetInterestPointRequest(Builder builder) {
		this(builder.uid, builder.latitude, builder.longitude, builder.language,
				builder.searchWord);
		setBuilder(builder);
	}

	@Override
	public boolean equals(Object other) {
		if (other == this)
			return true;
		if (!(other instanceof GetInterestPointRequest))
			return false;
		GetInterestPointRequest o = (GetInterestPointRequest) other;
		return equals(uid, o.uid) && equals(latitude, o.latitude) && equals(longitude, o.longitude)
				&& equals(language, o.language) && equals(searchWord, o.searchWord);
	}

	@Override
	public int hashCode() {
		int result = hashCode;
		if (result == 0) {
			// Example: uid = 1 with every other field null gives 1, then 37, 1369, 50653 and
			// finally 1874161 after searchWord.
			result = uid != null ? uid.hashCode() : 0;
			result = result * 37 + (latitude != null ? latitude.hashCode() : 0);
			result = result * 37 + (longitude != null ? longitude.hashCode() : 0);
			result = result * 37 + (language != null ? language.hashCode() : 0);
			result = result * 37 + (searchWord != null ? searchWord.hashCode() : 0);
			hashCode = result;
		}
		return result;
	}

	public static final class Builder extends Message.Builder<GetInterestPointRequest> {

		public Long uid;
		public Double latitude;
		public Double longitude;
		public String language;
		public String searchWord;

		public Builder() {
		}

		/**
		 * A null message gives an empty builder; otherwise all five fields are copied by
		 * reference.
		 */
		public Builder(GetInterestPointRequest message) {
			super(message);
			if (message == null)
				return;
			this.uid = message.uid;
			this.latitude = message.latitude;
			this.longitude = message.longitude;
			this.language = message.language;
			this.searchWord = message.searchWord;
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

		public Builder searchWord(String searchWord) {
			this.searchWord = searchWord;
			return this;
		}

		@Override
		public GetInterestPointRequest build() {
			// Throws IllegalStateException if uid, latitude or longitude is null.
			checkRequiredFields();
			return new GetInterestPointRequest(this);
		}
	}
}
