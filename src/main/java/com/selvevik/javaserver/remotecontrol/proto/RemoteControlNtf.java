/*
 * Wire message that hands one check to a user, naming who asked, the optional receiver, a task
 * number, the kind of check and that task's encoded bytes. It is built either directly through the
 * five-argument constructor, which validates nothing, or through Builder, whose build rejects
 * missing REQUIRED fields before calling the private constructor. Equality and hashing cover all
 * five fields, and the hash is cached after it is first computed.
 */
package com.selvevik.javaserver.remotecontrol.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import okio.ByteString;

/**
 * Pushed to touid when fromuid asks it to run a check (AskClientToReportRequest). actionType is a
 * RemoteControlActionType value and data the encoded task of that type; the client answers with a
 * ClientReportRequest for taskid.
 */
public final class RemoteControlNtf extends Message {

	private static final long serialVersionUID = 0L;

	/**
	 * None of these DEFAULT_ values is applied here: a field left unset in the builder stays null
	 * in the built message, so readers that want 0 or empty bytes must substitute them themselves.
	 */
	public static final Long DEFAULT_FROMUID = 0L;
	public static final Long DEFAULT_TOUID = 0L;
	public static final Integer DEFAULT_TASKID = 0;
	public static final Integer DEFAULT_ACTIONTYPE = 0;
	public static final ByteString DEFAULT_DATA = ByteString.EMPTY;

	/**
	 * UINT64 is held in a signed Long, so an id of 2^63 or more reads back as negative; for
	 * example, 2^63 arrives as Long.MIN_VALUE.
	 */
	@ProtoField(label = Message.Label.REQUIRED, type = Message.Datatype.UINT64, tag = 1)
	public final Long fromuid;

	/**
	 * Only touid has no REQUIRED label, so build accepts a message without a receiver id.
	 */
	@ProtoField(type = Message.Datatype.UINT64, tag = 2)
	public final Long touid;

	@ProtoField(label = Message.Label.REQUIRED, type = Message.Datatype.INT32, tag = 3)
	public final Integer taskid;

	@ProtoField(label = Message.Label.REQUIRED, type = Message.Datatype.INT32, tag = 4)
	public final Integer actionType;

	/**
	 * A task type with no fields encodes to zero bytes, and ByteString.EMPTY is still a non-null
	 * value, so it satisfies the REQUIRED check.
	 */
	@ProtoField(label = Message.Label.REQUIRED, type = Message.Datatype.BYTES, tag = 5)
	public final ByteString data;

	public RemoteControlNtf(Long fromuid, Long touid, Integer taskid, Integer actionType,
			ByteString data) {
		this.fromuid = fromuid;
		this.touid = touid;
		this.taskid = taskid;
		this.actionType = actionType;
		this.data = data;
	}

	private RemoteControlNtf(Builder builder) {
		this(builder.fromuid, builder.touid, builder.taskid, builder.actionType, builder.data);
		setBuilder(builder);
	}

	@Override
	public boolean equals(Object other) {
		if (other == this)
			return true;
		if (!(other instanceof RemoteControlNtf))
			return false;
		RemoteControlNtf o = (RemoteControlNtf) other;
		return equals(fromuid, o.fromuid) && equals(touid, o.touid) && equals(taskid, o.taskid)
				&& equals(actionType, o.actionType) && equals(data, o.data);
	}

	@Override
	public int hashCode() {
		// The inherited hashCode field serves as the cache, with 0 meaning not yet computed, so a
		// hash that really works out to 0 is recomputed on every call.
		int result = hashCode;
		if (result == 0) {
			result = fromuid != null ? fromuid.hashCode() : 0;
			result = result * 37 + (touid != null ? touid.hashCode() : 0);
			result = result * 37 + (taskid != null ? taskid.hashCode() : 0);
			result = result * 37 + (actionType != null ? actionType.hashCode() : 0);
			result = result * 37 + (data != null ? data.hashCode() : 0);
			hashCode = result;
		}
		return result;
	}

	public static final class Builder extends Message.Builder<RemoteControlNtf> {

		public Long fromuid;
		public Long touid;
		public Integer taskid;
		public Integer actionType;
		public ByteString data;

		public Builder() {
		}

		public Builder(RemoteControlNtf message) {
			super(message);
			if (message == null)
				return;
			this.fromuid = message.fromuid;
			this.touid = message.touid;
			this.taskid = message.taskid;
			this.actionType = message.actionType;
			this.data = message.data;
		}

		public Builder fromuid(Long fromuid) {
			this.fromuid = fromuid;
			return this;
		}

		public Builder touid(Long touid) {
			this.touid = touid;
			return this;
		}

		public Builder taskid(Integer taskid) {
			this.taskid = taskid;
			return this;
		}

		public Builder actionType(Integer actionType) {
			this.actionType = actionType;
			return this;
		}

		public Builder data(ByteString data) {
			this.data = data;
			return this;
		}

		@Override
		public RemoteControlNtf build() {
			// Fails here if fromuid, taskid, actionType or data is still null, before any message
			// object exists.
			checkRequiredFields();
			return new RemoteControlNtf(this);
		}
	}
}
