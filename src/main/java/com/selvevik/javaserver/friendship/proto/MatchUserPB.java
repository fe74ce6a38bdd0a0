/*
 * Holds one matched contact as a Wire protobuf message with final fields: a required phone string
 * plus optional contact name, linked account, numeric phone form, country code and region. The
 * public constructor assigns the fields as given, with no checks. Builder collects values, and its
 * build() checks required fields before going through the private constructor. Equality and the
 * cached hash cover all six fields.
 */
package com.selvevik.javaserver.friendship.proto;

import com.selvevik.javaserver.accountapp.proto.BabaAccountPB;
import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class MatchUserPB extends Message {

	private static final long serialVersionUID = 0L;

	/**
	 * Default values for each field; neither constructor applies them, so an unset field stays
	 * null.
	 */
	public static final String DEFAULT_PHONE = "";
	public static final String DEFAULT_CONTACTNAME = "";
	public static final Long DEFAULT_FORMATPHONE = 0L;
	public static final Integer DEFAULT_COUNTRYCODE = 0;
	public static final String DEFAULT_REGION = "";

	@ProtoField(label = Message.Label.REQUIRED, tag = 1, type = Message.Datatype.STRING)
	public final String phone;
	@ProtoField(tag = 2, type = Message.Datatype.STRING)
	public final String contactName;
	@ProtoField(tag = 3)
	public final BabaAccountPB user;
	/**
	 * UINT64 on the wire is held in a signed Long, so values at or above 2^63 read as negative.
	 */
	@ProtoField(tag = 4, type = Message.Datatype.UINT64)
	public final Long formatPhone;
	@ProtoField(tag = 5, type = Message.Datatype.UINT32)
	public final Integer countryCode;
	
	@ProtoField(tag = 6, type = Message.Datatype.STRING)
	public final String region;

	public MatchUserPB(String phone, String contactName, BabaAccountPB user,
			Long formatPhone, Integer countryCode, String region) {
		this.phone = phone;
		this.contactName = contactName;
		this.user = user;
		this.formatPhone = formatPhone;
		this.countryCode = countryCode;
		this.region = region;
	}

	/**
	 * Fields are assigned through the public constructor first, as Java requires of this(...), and
	 * only then is the builder handed to the Message base via setBuilder.
	 */
	private MatchUserPB(Builder builder) {
		this(builder.phone, builder.contactName, builder.user,
				builder.formatPhone, builder.countryCode, builder.region);
		setBuilder(builder);
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == this)
			return true;
		if (!(obj instanceof MatchUserPB))
			return false;
		MatchUserPB o = (MatchUserPB) obj;
		return equals(phone, o.phone) && equals(contactName, o.contactName)
				&& equals(user, o.user)
				&& equals(formatPhone, o.formatPhone)
				&& equals(countryCode, o.countryCode)
				&& equals(region, o.region);
	}

	@Override
	public int hashCode() {
		// Zero in the inherited cache means not yet computed, so a hash that truly comes out as 0
		// is recomputed on each call. Example: phone "1" (hash 49) with all else null gives 1813,
		// 67081, 2481997, 91833889, then 3397853893, which wraps in int to -897113403.
		int result = hashCode;
		if (result == 0) {
			result = phone != null ? phone.hashCode() : 0;
			result = result * 37
					+ (contactName != null ? contactName.hashCode() : 0);
			result = result * 37 + (user != null ? user.hashCode() : 0);
			result = result * 37 + (formatPhone != null ? formatPhone.hashCode() : 0);
			result = result * 37 + (countryCode != null ? countryCode.hashCode() : 0);
			result = result * 37 + (region != null ? region.hashCode() : 0);
			hashCode = result;
		}
		return result;
	}

	public static final class Builder extends Message.Builder<MatchUserPB> {

		public String phone;
		public String contactName;
		public BabaAccountPB user;
		public Long formatPhone;
		public Integer countryCode;
		public String region;

		public Builder() {
		}

		/**
		 * Copies every field from an existing message so it can be edited; a null message leaves
		 * an empty builder.
		 */
		public Builder(MatchUserPB message) {
			super(message);
			if (message == null)
				return;
			this.phone = message.phone;
			this.contactName = message.contactName;
			this.user = message.user;
			this.formatPhone = message.formatPhone;
			this.countryCode = message.countryCode;
			this.region = message.region;
		}

		public Builder phone(String phone) {
			this.phone = phone;
			return this;
		}

		public Builder contactName(String contactName) {
			this.contactName = contactName;
			return this;
		}

		public Builder user(BabaAccountPB user) {
			this.user = user;
			return this;
		}

		public Builder formatPhone(Long formatPhone) {
			this.formatPhone = formatPhone;
			return this;
		}

		public Builder countryCode(Integer countryCode) {
			this.countryCode = countryCode;
			return this;
		}

		public Builder region(String region) {
			this.region = region;
			return this;
		}

		@Override
		public MatchUserPB build() {
			// Checks the REQUIRED-labeled field, phone, before the message is made.
			checkRequiredFields();
			return new MatchUserPB(this);
		}
	}
}
