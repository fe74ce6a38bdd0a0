/*
 * Carries a cover change as a required user id and a required url string, as an immutable Wire
 * message with no base info field. The Builder's build() refuses to produce it unless both values
 * are set, and equals and hashCode cover the two fields.
 */
package com.selvevik.javaserver.snsapp.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

/**
 * Sets the user's cover picture to coverurl.
 */
public final class ModifyCoverRequest extends Message {

	private static final long serialVersionUID = 0L;

	public static final Long DEFAULT_UID = 0L;
	public static final String DEFAULT_COVERURL = "";

	@ProtoField(label = Message.Label.REQUIRED, type = Message.Datatype.UINT64, tag = 1)
	public final Long uid;

	/**
	 * coverurl is REQUIRED, so build() fails on null, but an empty string passes the check.
	 */
	@ProtoField(label = Message.Label.REQUIRED, type = Message.Datatype.STRING, tag = 2)
	public final String coverurl;

	public ModifyCoverRequest(Long uid, String coverurl) {
		this.uid = uid;
		this.coverurl = coverurl;
	}

	private ModifyCoverRequest(Builder builder) {
		this(builder.uid, builder.coverurl);
		setBuilder(builder);
	}

	@Override
	public boolean equals(Object other) {
		if (other == this)
			return true;
		if (!(other instanceof ModifyCoverRequest))
			return false;
		ModifyCoverRequest o = (ModifyCoverRequest) other;
		return equals(uid, o.uid) && equals(coverurl, o.coverurl);
	}

	@Override
	public int hashCode() {
		int result = hashCode;
		if (result == 0) {
			// Example: uid 7 and coverurl "a" give 7*37 + 97 = 356, since "a".hashCode() is 97.
			result = uid != null ? uid.hashCode() : 0;
			result = result * 37 + (coverurl != null ? coverurl.hashCode() : 0);
			hashCode = result;
		}
		return result;
	}

	public static final class Builder extends Message.Builder<ModifyCoverRequest> {

		public Long uid;
		public String coverurl;

		public Builder() {
		}

		public Builder(ModifyCoverRequest message) {
			super(message);
			if (message == null)
				return;
			this.uid = message.uid;
			this.coverurl = message.coverurl;
		}

		public Builder uid(Long uid) {
			this.uid = uid;
			return this;
		}

		public Builder coverurl(String coverurl) {
			this.coverurl = coverurl;
			return this;
		}

		@Override
		public ModifyCoverRequest build() {
			// Fails unless both uid and coverurl are non-null.
			checkRequiredFields();
			return new ModifyCoverRequest(this);
		}
	}
}
