/*
 * Holds a push acknowledgement as a Wire protobuf message: request base info plus the user, push
 * and push-server ids, the last three being required unsigned 64-bit values. Builder setters
 * collect the values, build() checks that all three ids are set, and the private constructor
 * copies them and the builder's unknown fields into the immutable message.
 */
package com.selvevik.javaserver.cocopush.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import zus.im.tcplogin.proto.MobRequestBase;

public final class AckPushRequest extends Message {

	private static final long serialVersionUID = 0L;

	/**
	 * The ids are uint64 on the wire but held in Long, so an id above Long.MAX_VALUE reads back
	 * negative.
	 */
	public static final Long DEFAULT_UID = 0L;
	public static final Long DEFAULT_PUSHID = 0L;
	public static final Long DEFAULT_PUSHSERVER = 0L;

	/**
	 * 请求的基础信息
	 */
	@ProtoField(tag = 1)
	public final MobRequestBase baseinfo;

	/**
	 * 用户的id
	 */
	@ProtoField(label = Message.Label.REQUIRED, tag = 2, type = Message.Datatype.UINT64)
	public final Long uid;

	/**
	 * push的id
	 */
	@ProtoField(label = Message.Label.REQUIRED, tag = 3, type = Message.Datatype.UINT64)
	public final Long pushid;

	/**
	 * push服务器id
	 */
	@ProtoField(label = Message.Label.REQUIRED, tag = 4, type = Message.Datatype.UINT64)
	public final Long pushserver;

	public AckPushRequest(MobRequestBase baseinfo, Long uid, Long pushid,
			Long pushserver) {
		this.baseinfo = baseinfo;
		this.uid = uid;
		this.pushid = pushid;
		this.pushserver = pushserver;
	}

	private AckPushRequest(Builder builder) {
		this(builder.baseinfo, builder.uid, builder.pushid, builder.pushserver);
		setBuilder(builder);
	}

	@Override
	public boolean equals(Object other) {
		if (other == this) {
			return true;
		}
		if (!(other instanceof AckPushRequest)) {
			return false;
		}
		AckPushRequest o = (AckPushRequest) other;
		// equals(a, b) treats two nulls as equal. Two acks with the same ids but different
		// baseinfo are not equal.
		return equals(baseinfo, o.baseinfo) && equals(uid, o.uid)
				&& equals(pushid, o.pushid) && equals(pushserver, o.pushserver);
	}

	@Override
	public int hashCode() {
		int result = hashCode;
		if (result == 0) {
			// Each step multiplies by 37 and adds the next field's hash, with int overflow
			// wrapping. A null field adds 0.
			result = baseinfo != null ? baseinfo.hashCode() : 0;
			result = result * 37 + (uid != null ? uid.hashCode() : 0);
			result = result * 37 + (pushid != null ? pushid.hashCode() : 0);
			result = result * 37
					+ (pushserver != null ? pushserver.hashCode() : 0);
			hashCode = result;
		}
		return result;
	}

	public static final class Builder extends Message.Builder<AckPushRequest> {

		public MobRequestBase baseinfo;
		public Long uid;
		public Long pushid;
		public Long pushserver;

		public Builder() {
		}

		public Builder(AckPushRequest message) {
			super(message);
			if (message == null) {
				return;
			}
			this.baseinfo = message.baseinfo;
			this.uid = message.uid;
			this.pushid = message.pushid;
			this.pushserver = message.pushserver;
		}

		public Builder baseinfo(MobRequestBase baseinfo) {
			this.baseinfo = baseinfo;
			return this;
		}

		public Builder uid(Long uid) {
			this.uid = uid;
			return this;
		}

		public Builder pushid(Long pushid) {
			this.pushid = pushid;
			return this;
		}

		public Builder pushserver(Long pushserver) {
			this.pushserver = pushserver;
			return this;
		}

		@Override
		public AckPushRequest build() {
			// Throws when uid, pushid or pushserver is null, so an ack cannot come out of the
			// builder without them.
			checkRequiredFields();
			return new AckPushRequest(this);
		}
	}
}
