/*
 * Wire message for the HTTP task type with no declared fields; Builder.build passes straight to
 * the private constructor without a required-field check, since no fields are declared.
 */
package com.selvevik.javaserver.remotecontrol.proto;

import com.squareup.wire.Message;

/**
 * HTTP check task (ActionType_HTTP). Carries no fields, like RemoteControlAccessNtf.
 */
public final class RemoteControlHttpNtf extends Message {

	private static final long serialVersionUID = 0L;

	public RemoteControlHttpNtf() {
	}

	private RemoteControlHttpNtf(Builder builder) {
		this();
		setBuilder(builder);
	}

	@Override
	public boolean equals(Object other) {
		// Any two instances compare equal, so hashCode can return 0 for all of them without
		// breaking the equals contract.
		return other instanceof RemoteControlHttpNtf;
	}

	@Override
	public int hashCode() {
		return 0;
	}

	public static final class Builder extends Message.Builder<RemoteControlHttpNtf> {

		public Builder() {
		}

		public Builder(RemoteControlHttpNtf message) {
			super(message);
		}

		@Override
		public RemoteControlHttpNtf build() {
			return new RemoteControlHttpNtf(this);
		}
	}
}
