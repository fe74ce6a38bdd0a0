/*
 * Models a request that adds a user to a group through a share link key, as an immutable Wire
 * protobuf message with two required fields: a uint64 user id and a string key. Builder collects
 * the values through chained setters. build() stops unless both fields are set, then creates the
 * message through the private constructor.
 */
package com.selvevik.javaserver.groupchat.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class AddGroupUserByShareLinkRequest extends Message {

	private static final long serialVersionUID = 0L;

	public static final Long DEFAULT_UID = Long.valueOf(0);
	public static final String DEFAULT_LINKKEY = "";

	/**
	 * Field numbers start at 2 here. Tags identify fields on the wire, so they must match the
	 * peer's schema and must not be renumbered.
	 */
	@ProtoField(tag = 2, label = Label.REQUIRED, type = Datatype.UINT64)
	public final Long uid;

	@ProtoField(tag = 3, label = Label.REQUIRED, type = Datatype.STRING)
	public final String linkKey;

	public AddGroupUserByShareLinkRequest(Long uid, String linkKey) {
		this.uid = uid;
		this.linkKey = linkKey;
	}

	/**
	 * The fields are assigned first, then setBuilder lets the Message base take over whatever
	 * builder state it tracks.
	 */
	private AddGroupUserByShareLinkRequest(Builder builder) {
		this(builder.uid, builder.linkKey);
		setBuilder(builder);
	}

	@Override
	public boolean equals(Object other) {
		if (other == this)
			return true;
		if (!(other instanceof AddGroupUserByShareLinkRequest))
			return false;
		AddGroupUserByShareLinkRequest o = (AddGroupUserByShareLinkRequest) other;
		return equals(uid, o.uid) && equals(linkKey, o.linkKey);
	}

	@Override
	public int hashCode() {
		int result = hashCode;
		if (result == 0) {
			result = uid != null ? uid.hashCode() : 0;
			result = result * 37 + (linkKey != null ? linkKey.hashCode() : 0);
			hashCode = result;
		}
		return result;
	}

	public static final class Builder extends Message.Builder<AddGroupUserByShareLinkRequest> {

		public Long uid;
		public String linkKey;

		public Builder() {
		}

		/**
		 * A null message leaves both fields null, the same as the no-arg constructor.
		 */
		public Builder(AddGroupUserByShareLinkRequest message) {
			super(message);
			if (message == null)
				return;
			this.uid = message.uid;
			this.linkKey = message.linkKey;
		}

		public Builder uid(Long uid) {
			this.uid = uid;
			return this;
		}

		public Builder linkKey(String linkKey) {
			this.linkKey = linkKey;
			return this;
		}

		@Override
		public AddGroupUserByShareLinkRequest build() {
			checkRequiredFields();
			return new AddGroupUserByShareLinkRequest(this);
		}
	}
}
