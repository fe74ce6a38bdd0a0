/*
 * Immutable Wire message announcing that a user's active status changed: a required uint64 uid and
 * int32 activeStatus, plus an optional uint64 lastSeenTime. Unlike the request messages, it
 * carries no MobRequestBase header. The Builder fills the fields, and build() demands uid and
 * activeStatus but allows lastSeenTime to be null. Equality and the cached hash cover all three
 * fields.
 */
package com.selvevik.javaserver.useractive.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class UserActiveStatusChangeNotify extends Message {
	private static final long serialVersionUID = 0L;
	public static final Long DEFAULT_UID = Long.valueOf(0L);
	public static final Integer DEFAULT_ACTIVESTATUS = Integer.valueOf(0);
	/**
	 * Wire default for the optional lastSeenTime; nothing here fills it in, so an omitted time
	 * remains null.
	 */
	public static final Long DEFAULT_LASTSEENTIME = Long.valueOf(0L);

	@ProtoField(label = Label.REQUIRED, tag = 1, type = Datatype.UINT64)
	public final Long uid;

	@ProtoField(label = Label.REQUIRED, tag = 2, type = Datatype.INT32)
	public final Integer activeStatus;

	/**
	 * Optional, so checkRequiredFields ignores it and the hash treats null as 0.
	 */
	@ProtoField(tag = 3, type = Datatype.UINT64)
	public final Long lastSeenTime;

	public UserActiveStatusChangeNotify(final Long uid,
			final Integer activeStatus, final Long lastSeenTime) {
		this.uid = uid;
		this.activeStatus = activeStatus;
		this.lastSeenTime = lastSeenTime;
	}

	private UserActiveStatusChangeNotify(final Builder builder) {
		this(builder.uid, builder.activeStatus, builder.lastSeenTime);
		setBuilder(builder);
	}

	@Override
	public boolean equals(final Object other) {
		if (other == this)
			return true;
		if (!(other instanceof UserActiveStatusChangeNotify))
			return false;
		final UserActiveStatusChangeNotify o;
		o = (UserActiveStatusChangeNotify) other;

		return equals(this.uid, o.uid) && equals(this.activeStatus, o.activeStatus)
				&& equals(this.lastSeenTime, o.lastSeenTime);
	}

	@Override
	public int hashCode() {
		int result = hashCode;
		if (result == 0) {
			result = uid != null ? uid.hashCode() : 0;
			// Example: uid 2, activeStatus 1, lastSeenTime null gives 2, then 37*2+1 = 75, then
			// 37*75+0 = 2775.
			result = 37 * result + (activeStatus != null ? activeStatus.hashCode() : 0);
			result = 37 * result + (lastSeenTime != null ? lastSeenTime.hashCode() : 0);
			hashCode = result;
		}
		return result;
	}

	public static final class Builder extends Message.Builder<UserActiveStatusChangeNotify> {
		public Long uid;
		public Integer activeStatus;
		public Long lastSeenTime;

		public Builder() {
		}

		/**
		 * Copies all three fields so a notification can be rebuilt with one field changed; null
		 * gives an empty builder.
		 */
		public Builder(final UserActiveStatusChangeNotify message) {
			super(message);
			if (message == null)
				return;
			this.uid = message.uid;
			this.activeStatus = message.activeStatus;
			this.lastSeenTime = message.lastSeenTime;
		}

		public Builder uid(final Long uid) {
			this.uid = uid;
			return this;
		}

		public Builder activeStatus(final Integer activeStatus) {
			this.activeStatus = activeStatus;
			return this;
		}

		public Builder lastSeenTime(final Long lastSeenTime) {
			this.lastSeenTime = lastSeenTime;
			return this;
		}

		@Override
		public UserActiveStatusChangeNotify build() {
			// Fails when uid or activeStatus is missing; lastSeenTime may stay null.
			checkRequiredFields();
			return new UserActiveStatusChangeNotify(this);
		}
	}
}
