package com.selvevik.javaserver.remotecontrol.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import okio.ByteString;

import zus.im.tcplogin.proto.MobRequestBase;

/**
 * Five required fields plus an optional baseinfo. build() rejects the message if any of uid,
 * touid, taskid, actionType or data is null.
 */
public final class AskClientToReportRequest extends Message {

	public static final Long DEFAULT_UID = 0L;
	public static final Long DEFAULT_TOUID = 0L;
	public static final Integer DEFAULT_TASKID = 0;
	public static final Integer DEFAULT_ACTIONTYPE = 0;
	/**
	 * An empty ByteString counts as set, so it passes the required check for data; only null fails
	 * it.
	 */
	public static final ByteString DEFAULT_DATA = ByteString.EMPTY;

	private static final long serialVersionUID = 0L;

	@ProtoField(tag = 1)
	public final MobRequestBase baseinfo;

	@ProtoField(tag = 2, type = Datatype.UINT64, label = Label.REQUIRED)
	public final Long uid;

	/**
	 * Like uid, this is an unsigned 64-bit value held in a signed Long.
	 */
	@ProtoField(tag = 3, type = Datatype.UINT64, label = Label.REQUIRED)
	public final Long touid;

	@ProtoField(tag = 4, type = Datatype.INT32, label = Label.REQUIRED)
	public final Integer taskid;

	@ProtoField(tag = 5, type = Datatype.INT32, label = Label.REQUIRED)
	public final Integer actionType;

	@ProtoField(tag = 6, type = Datatype.BYTES, label = Label.REQUIRED)
	public final ByteString data;

	/**
	 * There is no required-field check here. taskid and actionType are both Integer, so swapping
	 * them compiles without complaint.
	 */
	public AskClientToReportRequest(MobRequestBase baseinfo, Long uid, Long touid, Integer taskid, Integer actionType,
			ByteString data) {
		this.baseinfo = baseinfo;
		this.uid = uid;
		this.touid = touid;
		this.taskid = taskid;
		this.actionType = actionType;
		this.data = data;
	}

	private AskClientToReportRequest(Builder builder) {
		this(builder.baseinfo, builder.uid, builder.touid, builder.taskid, builder.actionType, builder.data);
		setBuilder(builder);
	}

	@Override
	public boolean equals(Object o) {
		if (o == this)
			return true;
		if (!(o instanceof AskClientToReportRequest))
			return false;
		AskClientToReportRequest other = (AskClientToReportRequest) o;
		return equals(baseinfo, other.baseinfo) && equals(uid, other.uid) && equals(touid, other.touid)
				&& equals(taskid, other.taskid) && equals(actionType, other.actionType) && equals(data, other.data);
	}

	@Override
	public int hashCode() {
		int result = hashCode;
		if (result == 0) {
			result = baseinfo != null ? baseinfo.hashCode() : 0;
			result = result * 37 + (uid != null ? uid.hashCode() : 0);
			result = result * 37 + (touid != null ? touid.hashCode() : 0);
			result = result * 37 + (taskid != null ? taskid.hashCode() : 0);
			result = result * 37 + (actionType != null ? actionType.hashCode() : 0);
			// ByteString hashes by content, so equal bytes held in different instances give the
			// same result.
			result = result * 37 + (data != null ? data.hashCode() : 0);
			hashCode = result;
		}
		return result;
	}

	public static final class Builder extends Message.Builder<AskClientToReportRequest> {

		public MobRequestBase baseinfo;
		public Long uid;
		public Long touid;
		public Integer taskid;
		public Integer actionType;
		public ByteString data;

		public Builder() {
		}

		/**
		 * A null message yields an empty builder; otherwise every field reference, including data,
		 * is carried over.
		 */
		public Builder(AskClientToReportRequest message) {
			super(message);
			if (message == null)
				return;
			this.baseinfo = message.baseinfo;
			this.uid = message.uid;
			this.touid = message.touid;
			this.taskid = message.taskid;
			this.actionType = message.actionType;
			this.data = message.data;
		}

		public Builder baseinfo(MobRequestBase baseinfo) {
			this.baseinfo = baseinfo;
			return this;
		}

		public Builder uid(Long uid) {
			this.uid = uid;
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
		public AskClientToReportRequest build() {
			checkRequiredFields();
			return new AskClientToReportRequest(this);
		}
	}

}
