/*
 * Immutable Wire protobuf message with three fields: an optional nested MobRequestBase, a required
 * unsigned 64-bit uid and a repeated list of unsigned 64-bit targetUids. The nested Builder's
 * build() checks the required field and then delegates through a private constructor to the public
 * one. equals compares all three fields, and hashCode caches its combined result in the inherited
 * hashCode field.
 */
package com.selvevik.javaserver.useractive.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.Collections;
import java.util.List;

import zus.im.tcplogin.proto.MobRequestBase;

import static com.squareup.wire.Message.Datatype.UINT64;
import static com.squareup.wire.Message.Label.REPEATED;
import static com.squareup.wire.Message.Label.REQUIRED;

public final class GetBatchUserLastSeenRequest extends Message {

	private static final long serialVersionUID = 0L;

	/**
	 * These defaults are not applied here; unset fields stay null. uid and the targetUids elements
	 * are UINT64 held in a signed Long, so a value above Long.MAX_VALUE reads as negative in Java.
	 */
	public static final Long DEFAULT_UID = 0L;
	public static final List<Long> DEFAULT_TARGETUIDS = Collections.emptyList();
	
	/**
	 * baseinfo MobRequestBase
	 */
	@ProtoField(tag = 1)
	public final MobRequestBase baseinfo;

	/**
	 * 请求者的uid unsigned int64
	 */
	@ProtoField(tag = 2, type = UINT64, label = REQUIRED)
	public final Long uid;

	/**
	 * targetUids repeated unsigned int64
	 */
	@ProtoField(tag = 3, type = UINT64, label = REPEATED)
	public final List<Long> targetUids;

	/**
	 * baseinfo's annotation gives no type or label, so the library defaults make it an optional
	 * nested message. This constructor does not check that uid is set.
	 */
	public GetBatchUserLastSeenRequest(MobRequestBase baseinfo,
			Long uid, List<Long> targetUids) {
		this.baseinfo = baseinfo;
		this.uid = uid;
		// The list goes through immutableCopyOf, while baseinfo and uid are stored as given.
		this.targetUids = immutableCopyOf(targetUids);
	}

	private GetBatchUserLastSeenRequest(Builder builder) {
		this(builder.baseinfo, builder.uid, builder.targetUids);
		setBuilder(builder);
	}

	@Override
	public boolean equals(Object other) {
		if (other == this)
			return true;
		if (!(other instanceof GetBatchUserLastSeenRequest))
			return false;
		GetBatchUserLastSeenRequest o = (GetBatchUserLastSeenRequest) other;
		// baseinfo is compared through its own equals, and targetUids through List equality, which
		// depends on order.
		return equals(baseinfo, o.baseinfo) && equals(uid, o.uid)
				&& equals(targetUids, o.targetUids);
	}

	@Override
	public int hashCode() {
		int result = hashCode;
		if (result == 0) {
			result = baseinfo != null ? baseinfo.hashCode() : 0;
			result = result * 37 + (uid != null ? uid.hashCode() : 0);
			// A null list adds 1, so null and empty targetUids hash alike; with baseinfo and uid
			// also null the result is 0*37*37 + 1 = 1.
			result = result * 37
					+ (targetUids != null ? targetUids.hashCode() : 1);
			hashCode = result;
		}
		return result;
	}

	public static final class Builder extends Message.Builder<GetBatchUserLastSeenRequest> {

		public MobRequestBase baseinfo;
		public Long uid;
		public List<Long> targetUids;

		public Builder() {
		}

		/**
		 * A null message gives an empty builder; otherwise baseinfo is shared with the source
		 * message by reference, and the list passes through copyOf.
		 */
		public Builder(GetBatchUserLastSeenRequest message) {
			super(message);
			if (message == null)
				return;
			this.baseinfo = message.baseinfo;
			this.uid = message.uid;
			this.targetUids = copyOf(message.targetUids);
		}

		/**
		 * baseinfo MobRequestBase
		 */
		public Builder baseinfo(MobRequestBase baseinfo) {
			this.baseinfo = baseinfo;
			return this;
		}

		/**
		 * 请求者的uid unsigned int64
		 */
		public Builder uid(Long uid) {
			this.uid = uid;
			return this;
		}

		/**
		 * targetUids repeated unsigned int64
		 */
		public Builder targetUids(List<Long> targetUids) {
			// The library's null-element check runs on the list before it is stored.
			this.targetUids = checkForNulls(targetUids);
			return this;
		}

		@Override
		public GetBatchUserLastSeenRequest build() {
			// uid is the only REQUIRED field; baseinfo and targetUids may be left unset.
			checkRequiredFields();
			return new GetBatchUserLastSeenRequest(this);
		}
	}
}
