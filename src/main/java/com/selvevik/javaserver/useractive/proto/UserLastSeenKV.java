/*
 * Immutable Wire message pairing a user id with that user's last-seen data: a required uid and
 * allowShow flag, and an optional lastSeenTime and online flag. Builder collects the four fields,
 * and build() checks only uid and allowShow before constructing; the public constructor skips that
 * check. equals compares all four fields, and hashCode folds them with multiplier 37 and caches
 * the result.
 */
package com.selvevik.javaserver.useractive.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class UserLastSeenKV extends Message {
	private static final long serialVersionUID = 0L;
	public static final Long DEFAULT_UID = Long.valueOf(0L);
	/**
	 * The boolean defaults are false and the numeric ones 0, but the constructors store null for
	 * anything not set, so readers of this message must handle null themselves.
	 */
	public static final Boolean DEFAULT_ALLOWSHOW = Boolean.valueOf(false);
	public static final Long DEFAULT_LASTSEENTIME = Long.valueOf(0L);
	public static final Boolean DEFAULT_ONLINE = Boolean.valueOf(false);

	@ProtoField(label = Label.REQUIRED, tag = 1, type = Datatype.UINT64)
	public final Long uid;

	/**
	 * Required, so every message must state allowShow explicitly, even when the other fields are
	 * left out.
	 */
	@ProtoField(label = Label.REQUIRED, tag = 2, type = Datatype.BOOL)
	public final Boolean allowShow;

	@ProtoField(tag = 3, type = Datatype.UINT64)
	public final Long lastSeenTime;

	/**
	 * Optional like lastSeenTime; a null value is kept and hashes as 0.
	 */
	@ProtoField(tag = 4, type = Datatype.BOOL)
	public final Boolean online;

	public UserLastSeenKV(final Long uid, final Boolean allowShow,
			final Long lastSeenTime, final Boolean online) {
		this.uid = uid;
		this.allowShow = allowShow;
		this.lastSeenTime = lastSeenTime;
		this.online = online;
	}

	private UserLastSeenKV(final Builder builder) {
		this(builder.uid, builder.allowShow, builder.lastSeenTime, builder.online);
		setBuilder(builder);
	}

	@Override
	public boolean equals(final Object other) {
		if (other == this)
			return true;
		if (!(other instanceof UserLastSeenKV))
			return false;
		final UserLastSeenKV o;
		o = (UserLastSeenKV) other;

		return equals(this.uid, o.uid) && equals(this.allowShow, o.allowShow)
				&& equals(this.lastSeenTime, o.lastSeenTime) && equals(this.online, o.online);
	}

	@Override
	public int hashCode() {
		int result = hashCode;
		if (result == 0) {
			result = uid != null ? uid.hashCode() : 0;
			// Boolean hashes are 1231 for true and 1237 for false. Example: uid 1, allowShow true
			// and the rest null give 1, then 37+1231 = 1268, then 1268*37 = 46916, then 46916*37 =
			// 1735892.
			result = 37 * result + (allowShow != null ? allowShow.hashCode() : 0);
			result = 37 * result + (lastSeenTime != null ? lastSeenTime.hashCode() : 0);
			result = 37 * result + (online != null ? online.hashCode() : 0);
			hashCode = result;
		}
		return result;
	}

	public static final class Builder extends Message.Builder<UserLastSeenKV> {
		public Long uid;
		public Boolean allowShow;
		public Long lastSeenTime;
		public Boolean online;

		public Builder() {
		}

		/**
		 * A null message returns an empty builder; otherwise all four fields are copied.
		 */
		public Builder(final UserLastSeenKV message) {
			super(message);
			if (message == null)
				return;
			this.uid = message.uid;
			this.allowShow = message.allowShow;
			this.lastSeenTime = message.lastSeenTime;
			this.online = message.online;
		}

		public Builder uid(final Long uid) {
			this.uid = uid;
			return this;
		}

		public Builder allowShow(final Boolean allowShow) {
			this.allowShow = allowShow;
			return this;
		}

		public Builder lastSeenTime(final Long lastSeenTime) {
			this.lastSeenTime = lastSeenTime;
			return this;
		}
    
		public Builder online(final Boolean online) {
			this.online = online;
			return this;
		}

		@Override
		public UserLastSeenKV build() {
			// Rejects a builder missing uid or allowShow; lastSeenTime and online may be null.
			checkRequiredFields();
			return new UserLastSeenKV(this);
		}
	}
}
