/*
 * Wire message for the UDP task type with no declared fields; Builder.build skips the
 * required-field check and passes straight to the private constructor, because nothing can be
 * missing.
 */
package com.selvevik.javaserver.remotecontrol.proto;

import com.squareup.wire.Message;

/**
 * UDP check task (ActionType_UDP). Carries no fields, like RemoteControlAccessNtf.
 */
public final class RemoteControlUdpNtf extends Message {

	private static final long serialVersionUID = 0L;

	public RemoteControlUdpNtf() {
	}

	private RemoteControlUdpNtf(Builder builder) {
		this();
		setBuilder(builder);
	}

	@Override
	public boolean equals(Object other) {
		// Any instance equals any other, so the constant 0 from hashCode stays consistent with
		// equals.
		return other instanceof RemoteControlUdpNtf;
	}

	@Override
	public int hashCode() {
		return 0;
	}

	public static final class Builder extends Message.Builder<RemoteControlUdpNtf> {

		public Builder() {
		}

		public Builder(RemoteControlUdpNtf message) {
			super(message);
		}

		@Override
		public RemoteControlUdpNtf build() {
			return new RemoteControlUdpNtf(this);
		}
	}
}
