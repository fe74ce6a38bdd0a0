/*
 * Immutable Wire message for a location: REQUIRED lat and lngt as doubles, plus optional poiname,
 * city and country strings. Builder collects the values and build refuses a missing coordinate.
 * Nothing checks that the coordinates fall in any range.
 */
package com.selvevik.javaserver.snsapp.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

/**
 * Place attached to a topic. lat and lngt are REQUIRED because readers unbox them unchecked;
 * poiname, city and country may be null.
 */
public final class SnsGeoItemPB extends Message {

	private static final long serialVersionUID = 0L;

	/**
	 * Fallbacks for null fields; the strings fall back to empty text.
	 */
	public static final Double DEFAULT_LAT = 0D;
	public static final Double DEFAULT_LNGT = 0D;
	public static final String DEFAULT_POINAME = "";
	public static final String DEFAULT_CITY = "";
	public static final String DEFAULT_COUNTRY = "";

	/**
	 * DOUBLE on the wire is eight bytes, so the value passes without rounding.
	 */
	@ProtoField(label = Message.Label.REQUIRED, type = Message.Datatype.DOUBLE, tag = 1)
	public final Double lat;

	@ProtoField(label = Message.Label.REQUIRED, type = Message.Datatype.DOUBLE, tag = 2)
	public final Double lngt;

	@ProtoField(type = Message.Datatype.STRING, tag = 3)
	public final String poiname;

	@ProtoField(type = Message.Datatype.STRING, tag = 4)
	public final String city;

	@ProtoField(type = Message.Datatype.STRING, tag = 5)
	public final String country;

	public SnsGeoItemPB(Double lat, Double lngt, String poiname, String city, String country) {
		this.lat = lat;
		this.lngt = lngt;
		this.poiname = poiname;
		this.city = city;
		this.country = country;
	}

	private SnsGeoItemPB(Builder builder) {
		this(builder.lat, builder.lngt, builder.poiname, builder.city, builder.country);
		setBuilder(builder);
	}

	@Override
	public boolean equals(Object other) {
		if (other == this)
			return true;
		if (!(other instanceof SnsGeoItemPB))
			return false;
		SnsGeoItemPB o = (SnsGeoItemPB) other;
		// Double.equals decides here, so 0.0 and -0.0 differ and NaN equals NaN.
		return equals(lat, o.lat) && equals(lngt, o.lngt) && equals(poiname, o.poiname)
				&& equals(city, o.city) && equals(country, o.country);
	}

	@Override
	public int hashCode() {
		int result = hashCode;
		if (result == 0) {
			// Double.hashCode folds both halves of the bits, so -0.0 and 0.0 hash differently, in
			// line with equals. Example: lat 0.0 contributes 0 and lat -0.0 contributes
			// Integer.MIN_VALUE.
			result = lat != null ? lat.hashCode() : 0;
			result = result * 37 + (lngt != null ? lngt.hashCode() : 0);
			result = result * 37 + (poiname != null ? poiname.hashCode() : 0);
			result = result * 37 + (city != null ? city.hashCode() : 0);
			result = result * 37 + (country != null ? country.hashCode() : 0);
			hashCode = result;
		}
		return result;
	}

	public static final class Builder extends Message.Builder<SnsGeoItemPB> {

		public Double lat;
		public Double lngt;
		public String poiname;
		public String city;
		public String country;

		public Builder() {
		}

		public Builder(SnsGeoItemPB message) {
			super(message);
			if (message == null)
				return;
			// A plain copy, since all five values are immutable.
			this.lat = message.lat;
			this.lngt = message.lngt;
			this.poiname = message.poiname;
			this.city = message.city;
			this.country = message.country;
		}

		public Builder lat(Double lat) {
			this.lat = lat;
			return this;
		}

		public Builder lngt(Double lngt) {
			this.lngt = lngt;
			return this;
		}

		public Builder poiname(String poiname) {
			this.poiname = poiname;
			return this;
		}

		public Builder city(String city) {
			this.city = city;
			return this;
		}

		public Builder country(String country) {
			this.country = country;
			return this;
		}

		@Override
		public SnsGeoItemPB build() {
			// Fails when lat or lngt is null; the three strings may stay unset.
			checkRequiredFields();
			return new SnsGeoItemPB(this);
		}
	}
}
