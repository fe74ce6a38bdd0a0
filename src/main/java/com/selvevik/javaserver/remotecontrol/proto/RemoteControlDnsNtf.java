/*
 * Wire message for the DNS task type with no declared fields; it is built either through the
 * public constructor or through Builder.build, which runs no required-field check because the
 * class declares no fields.
 */
package com.selvevik.javaserver.remotecontrol.proto;

import com.squareup.wire.Message;

/**
 * DNS check task (ActionType_DNS). Carries no fields, like RemoteControlAccessNtf.
 */
public final class RemoteControlDnsNtf extends Message {

	private static final long serialVersionUID = 0L;

	public RemoteControlDnsNtf() {
	}

	private RemoteControlDnsNtf(Builder builder) {
		this();
		setBuilder(builder);
	}

	@Override
	public boolean equals(Object other) {
		// Every instance is equal to every other, which keeps the constant hash code of 0
		// consistent with equals.
		return other instanceof RemoteControlDnsNtf;
	}

	@Override
	public int hashCode() {
		return 0;
	}

	public static final class Builder extends Message.Builder<RemoteControlDnsNtf> {

		public Builder() {
		}

		public Builder(RemoteControlDnsNtf message) {
			super(message);
		}

		@Override
		public RemoteControlDnsNtf build() {
			return new RemoteControlDnsNtf(this);
		}
	}
}
