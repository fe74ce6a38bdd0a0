/*
 * Wire message describing one sticker set, with twelve fields: ids, type codes, two optional
 * texts, price, counts and flags. It is built either through the public constructor or through
 * Builder.build(), which refuses the result while any of the ten REQUIRED fields is null; title
 * and description may stay null. equals compares every field, and hashCode folds them in tag
 * order, caching the result in the inherited hashCode field. GetStickerDetailResponse nests this
 * object as stickerDetail, so its equals and hashCode call down into this one.
 */
package com.selvevik.javaserver.compsticker.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

/**
 * A sticker set of the market. Readers copy every number unchecked, so those are REQUIRED.
 */
public final class StickerPB extends Message {

	private static final long serialVersionUID = 0L;

	/**
	 * These defaults serve readers of absent fields. The constructor assigns its arguments
	 * directly and never applies them, so an unset field stays null rather than 0, "" or false.
	 */
	public static final Long DEFAULT_SID = 0L;
	public static final Integer DEFAULT_TYPE = 0;
	public static final Integer DEFAULT_SUPPORTTYPE = 0;
	public static final String DEFAULT_TITLE = "";
	public static final String DEFAULT_DESCRIPTION = "";
	public static final Integer DEFAULT_AVAILABILITYTIME = 0;
	public static final Double DEFAULT_PRICE = 0D;
	public static final Integer DEFAULT_STICKERCOUNT = 0;
	public static final Boolean DEFAULT_ONLINE = false;
	public static final Integer DEFAULT_PRIORITY = 0;
	public static final Integer DEFAULT_INVITETIMES = 0;
	public static final Boolean DEFAULT_DOWNLOADPRIVILEGE = false;

	@ProtoField(label = Message.Label.REQUIRED, type = Message.Datatype.UINT64, tag = 1)
	public final Long sid;

	@ProtoField(label = Message.Label.REQUIRED, type = Message.Datatype.INT32, tag = 2)
	public final Integer type;

	@ProtoField(label = Message.Label.REQUIRED, type = Message.Datatype.INT32, tag = 3)
	public final Integer supportType;

	/**
	 * These are the only two fields without REQUIRED, so build() accepts a StickerPB without a
	 * title or description.
	 */
	@ProtoField(type = Message.Datatype.STRING, tag = 4)
	public final String title;

	@ProtoField(type = Message.Datatype.STRING, tag = 5)
	public final String description;

	@ProtoField(label = Message.Label.REQUIRED, type = Message.Datatype.INT32, tag = 6)
	public final Integer availabilityTime;

	/**
	 * hashCode uses Double.hashCode, which works on the bit pattern, so a price of 0.0 and one of
	 * -0.0 hash differently.
	 */
	@ProtoField(label = Message.Label.REQUIRED, type = Message.Datatype.DOUBLE, tag = 7)
	public final Double price;

	@ProtoField(label = Message.Label.REQUIRED, type = Message.Datatype.INT32, tag = 8)
	public final Integer stickerCount;

	@ProtoField(label = Message.Label.REQUIRED, type = Message.Datatype.BOOL, tag = 9)
	public final Boolean online;

	@ProtoField(label = Message.Label.REQUIRED, type = Message.Datatype.INT32, tag = 10)
	public final Integer priority;

	@ProtoField(label = Message.Label.REQUIRED, type = Message.Datatype.INT32, tag = 11)
	public final Integer inviteTimes;

	@ProtoField(label = Message.Label.REQUIRED, type = Message.Datatype.BOOL, tag = 12)
	public final Boolean downloadPrivilege;

	public StickerPB(Long sid, Integer type, Integer supportType, String title, String description,
			Integer availabilityTime, Double price, Integer stickerCount, Boolean online,
			Integer priority, Integer inviteTimes, Boolean downloadPrivilege) {
		this.sid = sid;
		this.type = type;
		this.supportType = supportType;
		this.title = title;
		this.description = description;
		this.availabilityTime = availabilityTime;
		this.price = price;
		this.stickerCount = stickerCount;
		this.online = online;
		this.priority = priority;
		this.inviteTimes = inviteTimes;
		this.downloadPrivilege = downloadPrivilege;
	}

	/**
	 * The argument order must match the public constructor exactly: several neighbouring
	 * parameters share the type Integer, so a swap would still compile and silently mix up fields.
	 */
	private StickerPB(Builder builder) {
		this(builder.sid, builder.type, builder.supportType, builder.title, builder.description,
				builder.availabilityTime, builder.price, builder.stickerCount, builder.online,
				builder.priority, builder.inviteTimes, builder.downloadPrivilege);
		setBuilder(builder);
	}

	@Override
	public boolean equals(Object other) {
		if (other == this)
			return true;
		if (!(other instanceof StickerPB))
			return false;
		StickerPB o = (StickerPB) other;
		// Stops at the first unequal field; a null field is equal only to null.
		return equals(sid, o.sid) && equals(type, o.type) && equals(supportType, o.supportType)
				&& equals(title, o.title) && equals(description, o.description)
				&& equals(availabilityTime, o.availabilityTime) && equals(price, o.price)
				&& equals(stickerCount, o.stickerCount) && equals(online, o.online)
				&& equals(priority, o.priority) && equals(inviteTimes, o.inviteTimes)
				&& equals(downloadPrivilege, o.downloadPrivilege);
	}

	@Override
	public int hashCode() {
		int result = hashCode;
		if (result == 0) {
			// There are twelve steps of result * 37 + field hash. With sid 1 and every other field
			// null, the hash is 37^11, which overflows int and wraps; that does no harm, since
			// only equal inputs must give equal hashes.
			result = sid != null ? sid.hashCode() : 0;
			result = result * 37 + (type != null ? type.hashCode() : 0);
			result = result * 37 + (supportType != null ? supportType.hashCode() : 0);
			result = result * 37 + (title != null ? title.hashCode() : 0);
			result = result * 37 + (description != null ? description.hashCode() : 0);
			result = result * 37 + (availabilityTime != null ? availabilityTime.hashCode() : 0);
			result = result * 37 + (price != null ? price.hashCode() : 0);
			result = result * 37 + (stickerCount != null ? stickerCount.hashCode() : 0);
			result = result * 37 + (online != null ? online.hashCode() : 0);
			result = result * 37 + (priority != null ? priority.hashCode() : 0);
			result = result * 37 + (inviteTimes != null ? inviteTimes.hashCode() : 0);
			result = result * 37 + (downloadPrivilege != null ? downloadPrivilege.hashCode() : 0);
			hashCode = result;
		}
		return result;
	}

	public static final class Builder extends Message.Builder<StickerPB> {

		public Long sid;
		public Integer type;
		public Integer supportType;
		public String title;
		public String description;
		public Integer availabilityTime;
		public Double price;
		public Integer stickerCount;
		public Boolean online;
		public Integer priority;
		public Integer inviteTimes;
		public Boolean downloadPrivilege;

		public Builder() {
		}

		/**
		 * Copies all twelve fields so one value can be changed and the set rebuilt without
		 * modifying the source message; a null message gives a builder with every field null.
		 */
		public Builder(StickerPB message) {
			super(message);
			if (message == null)
				return;
			this.sid = message.sid;
			this.type = message.type;
			this.supportType = message.supportType;
			this.title = message.title;
			this.description = message.description;
			this.availabilityTime = message.availabilityTime;
			this.price = message.price;
			this.stickerCount = message.stickerCount;
			this.online = message.online;
			this.priority = message.priority;
			this.inviteTimes = message.inviteTimes;
			this.downloadPrivilege = message.downloadPrivilege;
		}

		public Builder sid(Long sid) {
			this.sid = sid;
			return this;
		}

		public Builder type(Integer type) {
			this.type = type;
			return this;
		}

		public Builder supportType(Integer supportType) {
			this.supportType = supportType;
			return this;
		}

		public Builder title(String title) {
			this.title = title;
			return this;
		}

		public Builder description(String description) {
			this.description = description;
			return this;
		}

		public Builder availabilityTime(Integer availabilityTime) {
			this.availabilityTime = availabilityTime;
			return this;
		}

		public Builder price(Double price) {
			this.price = price;
			return this;
		}

		public Builder stickerCount(Integer stickerCount) {
			this.stickerCount = stickerCount;
			return this;
		}

		public Builder online(Boolean online) {
			this.online = online;
			return this;
		}

		public Builder priority(Integer priority) {
			this.priority = priority;
			return this;
		}

		public Builder inviteTimes(Integer inviteTimes) {
			this.inviteTimes = inviteTimes;
			return this;
		}

		public Builder downloadPrivilege(Boolean downloadPrivilege) {
			this.downloadPrivilege = downloadPrivilege;
			return this;
		}

		/**
		 * Throws while any REQUIRED field is null, for example on a builder that set only sid and
		 * title.
		 */
		@Override
		public StickerPB build() {
			checkRequiredFields();
			return new StickerPB(this);
		}
	}
}
