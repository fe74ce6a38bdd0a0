/*
 * Immutable protobuf message that carries a notification type number plus opaque request and
 * response byte payloads. Callers fill a nested Builder, and build() checks the required fields
 * before handing the builder to the private constructor, which copies the three values into final
 * fields. equals compares all three fields and hashCode folds them together, caching the hash in
 * the inherited field.
 */
package com.selvevik.javaserver.selfnotify.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import okio.ByteString;

public final class SelfNotifyPB extends Message {

	private static final long serialVersionUID = 0L;

	/**
	 * Defaults for the three fields; the constructors never substitute them, so a field left null
	 * stays null on the message.
	 */
	public static final Integer DEFAULT_NOTIFY_TYPE = 0;
	public static final ByteString DEFAULT_REQUEST_DATA = ByteString.EMPTY;
	public static final ByteString DEFAULT_RESPONSE_DATA = ByteString.EMPTY;

	@ProtoField(label = Message.Label.REQUIRED, type = Message.Datatype.INT32, tag = 1)
	public final Integer notify_type;

	@ProtoField(label = Message.Label.REQUIRED, type = Message.Datatype.BYTES, tag = 2)
	public final ByteString request_data;

	@ProtoField(label = Message.Label.REQUIRED, type = Message.Datatype.BYTES, tag = 3)
	public final ByteString response_data;

	public SelfNotifyPB(Integer notify_type, ByteString request_data,
			ByteString response_data) {
		super();
		this.notify_type = notify_type;
		this.request_data = request_data;
		this.response_data = response_data;
	}

	private SelfNotifyPB(Builder builder) {
		this(builder.notify_type, builder.request_data, builder.response_data);
		setBuilder(builder);
	}

	@Override
	public boolean equals(Object other) {
		if (other == this)
			return true;
		if (!(other instanceof SelfNotifyPB))
			return false;
		SelfNotifyPB o = (SelfNotifyPB) other;
		return equals(notify_type, o.notify_type)
				&& equals(request_data, o.request_data)
				&& equals(response_data, o.response_data);
	}

	@Override
	public int hashCode() {
		// The inherited hashCode field caches the result, and 0 means not yet computed, so a
		// message whose hash really is 0 recomputes it on every call. Example: notify_type 1 with
		// both payloads null gives 1, then 1*37+0=37, then 37*37+0=1369.
		int result = hashCode;
		if (result == 0) {
			result = notify_type != null ? notify_type.hashCode() : 0;
			result = result * 37 + (request_data != null ? request_data.hashCode() : 0);
			result = result * 37 + (response_data != null ? response_data.hashCode() : 0);
			hashCode = result;
		}
		return result;
	}

	public static final class Builder extends
			Message.Builder<SelfNotifyPB> {

		public Integer notify_type;

		public ByteString request_data;

		public ByteString response_data;

		public Builder() {
		}

		public Builder(SelfNotifyPB message) {
			super(message);
			if (message == null)
				return;
			this.notify_type = message.notify_type;
			this.request_data = message.request_data;
			this.response_data = message.response_data;
		}

		public Builder notify_type(Integer notify_type) {
			this.notify_type = notify_type;
			return this;
		}

		public Builder request_data(ByteString request_data) {
			this.request_data = request_data;
			return this;
		}

		public Builder response_data(ByteString response_data) {
			this.response_data = response_data;
			return this;
		}

		@Override
		public SelfNotifyPB build() {
			// Runs before construction, so a builder with notify_type, request_data or
			// response_data unset fails here instead of yielding a message.
			checkRequiredFields();
			return new SelfNotifyPB(this);
		}
	}
}
