package com.selvevik.javaserver.offudbsub.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import zus.im.tcplogin.proto.MobRequestBase;

/**
 * Wire message with an optional baseinfo and two required fields. Tags 1–3 identify the fields on
 * the wire, so changing a tag breaks peers while renaming a field does not.
 */
public final class SubscribeRequest extends Message {

	public static final Long DEFAULT_UID = 0L;
	public static final Long DEFAULT_OID = 0L;

	private static final long serialVersionUID = 0L;

	@ProtoField(tag = 1)
	public final MobRequestBase baseinfo;

	/**
	 * This UINT64 is held in a signed Long, so values above Long.MAX_VALUE read as negative;
	 * 2^64-1 arrives as -1L.
	 */
	@ProtoField(tag = 2, type = Datatype.UINT64, label = Label.REQUIRED)
	public final Long uid;

	@ProtoField(tag = 3, type = Datatype.UINT64, label = Label.REQUIRED)
	public final Long oid;

	/**
	 * Unlike build(), this constructor skips the required-field check, so uid or oid may be null
	 * here.
	 */
	public SubscribeRequest(MobRequestBase baseinfo, Long uid, Long oid) {
		this.baseinfo = baseinfo;
		this.uid = uid;
		this.oid = oid;
	}

	private SubscribeRequest(Builder builder) {
		this(builder.baseinfo, builder.uid, builder.oid);
		setBuilder(builder);
	}

	@Override
	public boolean equals(Object o) {
		if (o == this)
			return true;
		if (!(o instanceof SubscribeRequest))
			return false;
		SubscribeRequest other = (SubscribeRequest) o;
		return equals(baseinfo, other.baseinfo) && equals(uid, other.uid) && equals(oid, other.oid);
	}

	@Override
	public int hashCode() {
		// The fields are final, so the hash is cached. With baseinfo null, uid 1 and oid 2 it is
		// (0*37+1)*37+2 = 39.
		int result = hashCode;
		if (result == 0) {
			result = baseinfo != null ? baseinfo.hashCode() : 0;
			result = result * 37 + (uid != null ? uid.hashCode() : 0);
			result = result * 37 + (oid != null ? oid.hashCode() : 0);
			hashCode = result;
		}
		return result;
	}

	public static final class Builder extends Message.Builder<SubscribeRequest> {

		public MobRequestBase baseinfo;
		public Long uid;
		public Long oid;

		public Builder() {
		}

		public Builder(SubscribeRequest message) {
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
		public SubscribeRequest build() {
			checkRequiredFields();
			return new SubscribeRequest(this);
		}
	}

}
