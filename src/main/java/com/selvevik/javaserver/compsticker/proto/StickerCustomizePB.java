/*
 * Wire message for one row of a user's custom sticker list, with all five fields REQUIRED. A
 * Builder collects values, and build() rejects the message if any of them is still null, while the
 * public constructor takes them as given, nulls included. equals compares all five fields.
 * hashCode folds them in field order with multiplier 37 and caches the result.
 */
package com.selvevik.javaserver.compsticker.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

/**
 * A user's custom sticker: sticker sid, the time it was added, whether it is deleted (1) and its
 * place in the user's list.
 */
public final class StickerCustomizePB extends Message {

	private static final long serialVersionUID = 0L;

	public static final Long DEFAULT_UID = 0L;
	public static final Long DEFAULT_SID = 0L;
	public static final Long DEFAULT_TIME = 0L;
	public static final Integer DEFAULT_DELETED = 0;
	public static final Integer DEFAULT_INDEXNO = 0;

	/**
	 * UINT64 values travel as Java longs, so an id above Long.MAX_VALUE reads back negative.
	 */
	@ProtoField(label = Message.Label.REQUIRED, type = Message.Datatype.UINT64, tag = 1)
	public final Long uid;

	@ProtoField(label = Message.Label.REQUIRED, type = Message.Datatype.UINT64, tag = 2)
	public final Long sid;

	@ProtoField(label = Message.Label.REQUIRED, type = Message.Datatype.UINT64, tag = 3)
	public final Long time;

	@ProtoField(label = Message.Label.REQUIRED, type = Message.Datatype.INT32, tag = 4)
	public final Integer deleted;

	@ProtoField(label = Message.Label.REQUIRED, type = Message.Datatype.INT32, tag = 5)
	public final Integer indexNO;

	public StickerCustomizePB(Long uid, Long sid, Long time, Integer deleted, Integer indexNO) {
		this.uid = uid;
		this.sid = sid;
		this.time = time;
		this.deleted = deleted;
		this.indexNO = indexNO;
	}

	/**
	 * Only build() calls this, after checkRequiredFields has passed; setBuilder carries the
	 * builder's unknown fields into the message.
	 */
	private StickerCustomizePB(Builder builder) {
		this(builder.uid, builder.sid, builder.time, builder.deleted, builder.indexNO);
		setBuilder(builder);
	}

	@Override
	public boolean equals(Object other) {
		if (other == this)
			return true;
		if (!(other instanceof StickerCustomizePB))
			return false;
		StickerCustomizePB o = (StickerCustomizePB) other;
		return equals(uid, o.uid) && equals(sid, o.sid) && equals(time, o.time)
				&& equals(deleted, o.deleted) && equals(indexNO, o.indexNO);
	}

	@Override
	public int hashCode() {
		int result = hashCode;
		if (result == 0) {
			// For uid 3, sid 7, time 0, deleted 0 and indexNO 1, the steps give 3, then
			// 3*37+7=118, 4366, 161542, and finally 161542*37+1=5977055.
			result = uid != null ? uid.hashCode() : 0;
			result = result * 37 + (sid != null ? sid.hashCode() : 0);
			result = result * 37 + (time != null ? time.hashCode() : 0);
			result = result * 37 + (deleted != null ? deleted.hashCode() : 0);
			result = result * 37 + (indexNO != null ? indexNO.hashCode() : 0);
			hashCode = result;
		}
		return result;
	}

	public static final class Builder extends Message.Builder<StickerCustomizePB> {

		public Long uid;
		public Long sid;
		public Long time;
		public Integer deleted;
		public Integer indexNO;

		public Builder() {
		}

		/**
		 * Starts from an existing message so single fields can be changed and the row rebuilt; a
		 * null message leaves every field null.
		 */
		public Builder(StickerCustomizePB message) {
			super(message);
			if (message == null)
				return;
			this.uid = message.uid;
			this.sid = message.sid;
			this.time = message.time;
			this.deleted = message.deleted;
			this.indexNO = message.indexNO;
		}

		public Builder uid(Long uid) {
			this.uid = uid;
			return this;
		}

		public Builder sid(Long sid) {
			this.sid = sid;
			return this;
		}

		public Builder time(Long time) {
			this.time = time;
			return this;
		}

		public Builder deleted(Integer deleted) {
			this.deleted = deleted;
			return this;
		}

		public Builder indexNO(Integer indexNO) {
			this.indexNO = indexNO;
			return this;
		}

		@Override
		public StickerCustomizePB build() {
			checkRequiredFields();
			return new StickerCustomizePB(this);
		}
	}
}
