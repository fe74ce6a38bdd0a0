/*
 * Wire message for the TCP task type with no declared fields; both construction paths yield
 * interchangeable instances, and the Builder has nothing to set before build.
 */
package com.selvevik.javaserver.remotecontrol.proto;

import com.squareup.wire.Message;

/**
 * TCP check task (ActionType_TCP). Carries no fields, like RemoteControlAccessNtf.
 */
public final class RemoteControlTcpNtf extends Message {

	private static final long serialVersionUID = 0L;

	public RemoteControlTcpNtf() {
	}

	private RemoteControlTcpNtf(Builder builder) {
		this();
		setBuilder(builder);
	}

	@Override
	public boolean equals(Object other) {
		// Equality depends on type alone, because there is no field to compare, which matches the
		// fixed hash code of 0.
		return other instanceof RemoteControlTcpNtf;
	}

	@Override
	public int hashCode() {
		return 0;
	}

	public static final class Builder extends Message.Builder<RemoteControlTcpNtf> {

		public Builder() {
		}

		public Builder(RemoteControlTcpNtf message) {
			super(message);
		}

		@Override
		public RemoteControlTcpNtf build() {
			return new RemoteControlTcpNtf(this);
		}
	}
}
