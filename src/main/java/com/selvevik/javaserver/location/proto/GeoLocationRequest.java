/*
 * Immutable Wire request pairing a user id with a geoJson text. Both fields are REQUIRED, so
 * build() refuses a builder that is missing either one. The JSON is held as a plain string and is
 * not parsed or checked here.
 */
package com.selvevik.javaserver.location.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

/**
 * Asks where the device is from geoJson, a JSON description of the cell towers and wifi networks it
 * sees.
 */
public final class GeoLocationRequest extends Message {

	private static final long serialVersionUID = 0L;

	public static final Long DEFAULT_UID = 0L;
	public static final String DEFAULT_GEOJSON = "";

	/**
	 * UINT64 is held in a signed Long, so ids above Long.MAX_VALUE read as negative.
	 */
	@ProtoField(label = Message.Label.REQUIRED, type = Message.Datatype.UINT64, tag = 1)
	public final Long uid;

	@ProtoField(label = Message.Label.REQUIRED, type = Message.Datatype.STRING, tag = 2)
	public final String geoJson;

	public GeoLocationRequest(Long uid, String geoJson) {
		this.uid = uid;
		this.geoJson = geoJson;
	}

	private GeoLocationRequest(Builder builder) {
		this(builder.uid, builder.geoJson);
		setBuilder(builder);
	}

	@Override
	public boolean equals(Object other) {
		if (other == this)
			return true;
		if (!(other instanceof GeoLocationRequest))
			return false;
		GeoLocationRequest o = (GeoLocationRequest) other;
		return equals(uid, o.uid) && equals(geoJson, o.geoJson);
	}

	@Override
	public int hashCode() {
		int result = hashCode;
		if (result == 0) {
			// Example: uid = 5 with geoJson null gives Long.hashCode(5) = 5, then 5 * 37 + 0 =
			// 185, which is then cached.
			result = uid != null ? uid.hashCode() : 0;
			result = result * 37 + (geoJson != null ? geoJson.hashCode() : 0);
			hashCode = result;
		}
		return result;
	}

	public static final class Builder extends Message.Builder<GeoLocationRequest> {

		public Long uid;
		public String geoJson;

		public Builder() {
		}

		public Builder(GeoLocationRequest message) {
			super(message);
			if (message == null)
				return;
			this.uid = message.uid;
			this.geoJson = message.geoJson;
		}

		public Builder uid(Long uid) {
			this.uid = uid;
			return this;
		}

		public Builder geoJson(String geoJson) {
			this.geoJson = geoJson;
			return this;
		}

		@Override
		public GeoLocationRequest build() {
			// Throws IllegalStateException if uid or geoJson is null; an empty geoJson string
			// passes, because only null counts as missing.
			checkRequiredFields();
			return new GeoLocationRequest(this);
		}
	}
}
