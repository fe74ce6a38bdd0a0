/*
 * Immutable Wire protobuf message for an ICE server entry: a required uri plus optional username
 * and password strings. Builder collects the values, and build() calls checkRequiredFields before
 * constructing, so a built entry carries a uri. equals and hashCode compare and combine all three
 * fields.
 */
package com.selvevik.javaserver.imchatserver.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class IceServerPB extends Message {

	public static final String DEFAULT_URI = "";
	public static final String DEFAULT_USERNAME = "";
	public static final String DEFAULT_PASSWORD = "";

	private static final long serialVersionUID = 0L;

	@ProtoField(tag = 1, type = Datatype.STRING, label = Label.REQUIRED)
	public final String uri;

	@ProtoField(tag = 2, type = Datatype.STRING)
	public final String username;

	@ProtoField(tag = 3, type = Datatype.STRING)
	public final String password;

	/**
	 * This constructor skips the required-field check, so a null uri is accepted here.
	 */
	public IceServerPB(String uri, String username, String password) {
		this.uri = uri;
		this.username = username;
		this.password = password;
	}

	private IceServerPB(Builder builder) {
		this(builder.uri, builder.username, builder.password);
		setBuilder(builder);
	}

	@Override
	public boolean equals(Object other) {
		if (other == this)
			return true;
		if (!(other instanceof IceServerPB))
			return false;
		IceServerPB o = (IceServerPB) other;
		return equals(uri, o.uri) && equals(username, o.username) && equals(password, o.password);
	}

	@Override
	public int hashCode() {
		int result = hashCode;
		if (result == 0) {
			// The result is uri's hash times 37 squared, plus username's hash times 37, plus
			// password's hash, with null counting as 0. It is cached in the inherited hashCode
			// field.
			result = uri != null ? uri.hashCode() : 0;
			result = result * 37 + (username != null ? username.hashCode() : 0);
			result = result * 37 + (password != null ? password.hashCode() : 0);
			hashCode = result;
		}
		return result;
	}

	public static final class Builder extends Message.Builder<IceServerPB> {

		public String uri;
		public String username;
		public String password;

		public Builder() {
		}

		public Builder(IceServerPB message) {
			super(message);
			if (message == null)
				return;
			this.uri = message.uri;
			this.username = message.username;
			this.password = message.password;
		}

		public Builder uri(String uri) {
			this.uri = uri;
			return this;
		}

		public Builder username(String username) {
			this.username = username;
			return this;
		}

		public Builder password(String password) {
			this.password = password;
			return this;
		}

		@Override
		public IceServerPB build() {
			// The check runs first, so a builder with no uri fails instead of producing a message.
			// username and password may stay null.
			checkRequiredFields();
			return new IceServerPB(this);
		}
	}

}
