package com.selvevik.javaserver.offudbsub.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import zus.im.tcplogin.proto.MobRequestBase;

/**
 * Same field layout and tags as SubscribeRequest. The two types never compare equal, even with
 * identical values, because equals checks instanceof UnsubscribeRequest.
 */
public final class UnsubscribeRequest extends Message {

	public static final Long DEFAULT_UID = 0L;
	public static final Long DEFAULT_OID = 0L;

	private static final long serialVersionUID = 0L;

	@ProtoField(tag = 1)
	public final MobRequestBase baseinfo;

	/**
	 * This is an unsigned 64-bit value in a signed Long, so anything past Long.MAX_VALUE shows up
	 * negative.
	 */
	@ProtoField(tag = 2, type = Datatype.UINT64, label = Label.REQUIRED)
	public final Long uid;

	@ProtoField(tag = 3, type = Datatype.UINT64, label = Label.REQUIRED)
	public final Long oid;

	public UnsubscribeRequest(MobRequestBase baseinfo, Long uid, Long oid) {
		this.baseinfo = baseinfo;
		this.uid = uid;
		this.oid = oid;
	}

	private UnsubscribeRequest(Builder builder) {
		this(builder.baseinfo, builder.uid, builder.oid);
		setBuilder(builder);
	}

	@Override
	public boolean equals(Object o) {
		if (o == this)
			return true;
		if (!(o instanceof UnsubscribeRequest))
			return false;
		UnsubscribeRequest other = (UnsubscribeRequest) o;
		return equals(baseinfo, other.baseinfo) && equals(uid, other.uid) && equals(oid, other.oid);
	}

	@Override
	public int hashCode() {
		int result = hashCode;
		if (result == 0) {
			result = baseinfo != null ? baseinfo.hashCode() : 0;
			result = result * 37 + (uid != null ? uid.hashCode() : 0);
			result = result * 37 + (oid != null ? oid.hashCode() : 0);
			hashCode = result;
		}
		return result;
	}

	public static final class Builder extends Message.Builder<UnsubscribeRequest> {

		public MobRequestBase baseinfo;
		public Long uid;
		public Long oid;

		public Builder() {
		}

		/**
		 * A null message gives an empty builder; otherwise the field references are copied as they
		 * are.
		 */
		public Builder(UnsubscribeRequest message) {
			super(message);
			if (message == null)
				return;
			this.baseinfo = message.baseinfo;
			this.uid = message.uid;
			this.oid = message.oid;
		}

		public Builder baseinfo(MobRequestBase baseinfo) {
			this.baseinfo = baseinfo;
			return this;
		}

		public Builder uid(Long uid) {
			this.uid = uid;
			return this;
		}

		public Builder oid(Long oid) {
			this.oid = oid;
			return this;
		}

		@Override
		public UnsubscribeRequest build() {
			// Fails when uid or oid is null; baseinfo may be absent.
			checkRequiredFields();
			return new UnsubscribeRequest(this);
		}
	}

}
