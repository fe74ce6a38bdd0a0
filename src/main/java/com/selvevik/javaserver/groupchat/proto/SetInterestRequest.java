/*
 * Immutable Wire protobuf message that sets a user's interest filter. It holds an optional
 * MobRequestBase header, a required uid, gender, age_start and age_end, and a repeated list of
 * SocialGroupTag enum values. Builder setters store the values, with tags passed through
 * checkForNulls. build() checks the four required fields before the constructor hands the tag list
 * to immutableCopyOf. equals and hashCode cover all six fields, and the list is compared and
 * hashed by its elements.
 */
package com.selvevik.javaserver.groupchat.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.Collections;
import java.util.List;

import zus.im.tcplogin.proto.MobRequestBase;

public final class SetInterestRequest extends Message {

	private static final long serialVersionUID = 0L;

	public static final Long DEFAULT_UID = 0L;
	public static final Integer DEFAULT_GENDER = 0;
	public static final Integer DEFAULT_AGE_START = 0;
	public static final Integer DEFAULT_AGE_END = 0;
	public static final List<SocialGroupTag> DEFAULT_TAGS = Collections.emptyList();

	@ProtoField(tag = 1)
	public final MobRequestBase baseinfo;

	@ProtoField(type = Datatype.UINT64, tag = 2, label = Label.REQUIRED)
	public final Long uid;

	/**
	 * gender is a plain int32, and this class does not restrict it to any set of values.
	 */
	@ProtoField(type = Datatype.INT32, tag = 3, label = Label.REQUIRED)
	public final Integer gender;

	/**
	 * age_start and age_end are stored as given. Nothing here checks that start does not exceed
	 * end or that either value is non-negative.
	 */
	@ProtoField(type = Datatype.INT32, tag = 4, label = Label.REQUIRED)
	public final Integer age_start;

	@ProtoField(type = Datatype.INT32, tag = 5, label = Label.REQUIRED)
	public final Integer age_end;

	/**
	 * Tags are encoded by their enum numbers. Because the field is REPEATED, it may hold several
	 * entries, including the same tag more than once.
	 */
	@ProtoField(label = Label.REPEATED, type = Datatype.ENUM, enumType = SocialGroupTag.class, tag = 6)
	public final List<SocialGroupTag> tags;

	public SetInterestRequest(MobRequestBase baseinfo, Long uid, Integer gender, Integer age_start, Integer age_end,
	        List<SocialGroupTag> tags) {
		this.baseinfo = baseinfo;
		this.uid = uid;
		this.gender = gender;
		this.age_start = age_start;
		this.age_end = age_end;
		this.tags = immutableCopyOf(tags);
	}

	private SetInterestRequest(Builder builder) {
		this(builder.baseinfo, builder.uid, builder.gender, builder.age_start, builder.age_end, builder.tags);
		setBuilder(builder);
	}

	@Override
	public boolean equals(Object other) {
		if (other == this)
			return true;
		if (!(other instanceof SetInterestRequest))
			return false;
		SetInterestRequest o = (SetInterestRequest) other;
		return equals(baseinfo, o.baseinfo) && equals(uid, o.uid) && equals(gender, o.gender) && equals(age_start, o.age_start)
		        && equals(age_end, o.age_end) && equals(tags, o.tags);
	}

	@Override
	public int hashCode() {
		int result = hashCode;
		if (result == 0) {
			result = baseinfo != null ? baseinfo.hashCode() : 0;
			result = result * 37 + (uid != null ? uid.hashCode() : 0);
			result = result * 37 + (gender != null ? gender.hashCode() : 0);
			result = result * 37 + (age_start != null ? age_start.hashCode() : 0);
			result = result * 37 + (age_end != null ? age_end.hashCode() : 0);
			// A null tag list adds 1, and so does an empty list, because List.hashCode of an empty
			// list is 1. Both cases therefore give the same hash.
			result = result * 37 + (tags != null ? tags.hashCode() : 1);
			hashCode = result;
		}
		return result;
	}

	public static final class Builder extends Message.Builder<SetInterestRequest> {

		public MobRequestBase baseinfo;
		public Long uid;
		public Integer gender;
		public Integer age_start;
		public Integer age_end;
		public List<SocialGroupTag> tags;

		public Builder() {
		}

		public Builder(SetInterestRequest message) {
			super(message);
			if (message == null)
				return;
			this.baseinfo = message.baseinfo;
			this.uid = message.uid;
			this.gender = message.gender;
			this.age_start = message.age_start;
			this.age_end = message.age_end;
			// The tag list goes through copyOf, while the scalar fields are assigned directly.
			this.tags = copyOf(message.tags);
		}

		public Builder baseinfo(MobRequestBase baseinfo) {
			this.baseinfo = baseinfo;
			return this;
		}

		public Builder uid(Long uid) {
			this.uid = uid;
			return this;
		}

		public Builder gender(Integer gender) {
			this.gender = gender;
			return this;
		}

		public Builder age_start(Integer age_start) {
			this.age_start = age_start;
			return this;
		}

		public Builder age_end(Integer age_end) {
			this.age_end = age_end;
			return this;
		}

		public Builder tags(List<SocialGroupTag> tags) {
			// checkForNulls checks the list for null entries when it is set, so a list that holds
			// a null fails here.
			this.tags = checkForNulls(tags);
			return this;
		}

		@Override
		public SetInterestRequest build() {
			// Throws if uid, gender, age_start or age_end is null. tags and baseinfo may be left
			// unset.
			checkRequiredFields();
			return new SetInterestRequest(this);
		}
	}
}
