/*
 * Immutable Wire protobuf message holding a required int32 ret and a repeated list of nested
 * UserLastSeenKV messages. The nested Builder checks ret in build() and then delegates through a
 * private constructor to the public one. equals and hashCode cover both fields, and the hash is
 * cached in the inherited hashCode field.
 */
package com.selvevik.javaserver.useractive.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.Collections;
import java.util.List;

import static com.squareup.wire.Message.Datatype.INT32;
import static com.squareup.wire.Message.Label.REPEATED;
import static com.squareup.wire.Message.Label.REQUIRED;

public final class GetBatchUserLastSeenResponse extends Message {

	private static final long serialVersionUID = 0L;

	public static final Integer DEFAULT_RET = 0;
	/**
	 * This empty-list default is not applied by the constructors; readers must put it in
	 * themselves.
	 */
	public static final List<UserLastSeenKV> DEFAULT_USERLASTSEENKVS = Collections.emptyList();

	/**
	 * ret 返回值 int32
	 */
	@ProtoField(tag = 1, type = INT32, label = REQUIRED)
	public final Integer ret;

	/**
	 * repeated UserLastSeenKV
	 */
	@ProtoField(tag = 2, messageType = UserLastSeenKV.class, label = REPEATED)
	public final List<UserLastSeenKV> userLastSeenKVs;

	public GetBatchUserLastSeenResponse(Integer ret,
			List<UserLastSeenKV> userLastSeenKVs) {
		this.ret = ret;
		// Only the list goes through immutableCopyOf; ret is stored as given.
		this.userLastSeenKVs = immutableCopyOf(userLastSeenKVs);
	}

	private GetBatchUserLastSeenResponse(Builder builder) {
		this(builder.ret, builder.userLastSeenKVs);
		setBuilder(builder);
	}

	@Override
	public boolean equals(Object other) {
		if (other == this)
			return true;
		if (!(other instanceof GetBatchUserLastSeenResponse))
			return false;
		GetBatchUserLastSeenResponse o = (GetBatchUserLastSeenResponse) other;
		// The lists are equal only if they hold equal UserLastSeenKV elements in the same order.
		return equals(ret, o.ret)
				&& equals(userLastSeenKVs, o.userLastSeenKVs);
	}

	@Override
	public int hashCode() {
		int result = hashCode;
		if (result == 0) {
			result = ret != null ? ret.hashCode() : 0;
			// Example: ret = 0 hashes to 0, and an empty list (or a null one, which adds 1 here)
			// gives 0*37+1 = 1.
			result = result * 37
					+ (userLastSeenKVs != null ? userLastSeenKVs.hashCode()
							: 1);
			hashCode = result;
		}
		return result;
	}

	public static final class Builder extends
			Message.Builder<GetBatchUserLastSeenResponse> {

		public Integer ret;
		public List<UserLastSeenKV> userLastSeenKVs;

		public Builder() {
		}

		public Builder(GetBatchUserLastSeenResponse message) {
			super(message);
			if (message == null)
				return;
			this.ret = message.ret;
			this.userLastSeenKVs = copyOf(message.userLastSeenKVs);
		}

		/**
		 * ret 返回值 int32
		 */
		public Builder ret(Integer ret) {
			this.ret = ret;
			return this;
		}

		/**
		 * repeated UserLastSeenKV
		 */
		public Builder userLastSeenKVs(List<UserLastSeenKV> userLastSeenKVs) {
			// The library's null-element check screens the list's entries before they are stored.
			this.userLastSeenKVs = checkForNulls(userLastSeenKVs);
			return this;
		}

		@Override
		public GetBatchUserLastSeenResponse build() {
			// Only ret is REQUIRED; the list may be left unset.
			checkRequiredFields();
			return new GetBatchUserLastSeenResponse(this);
		}
	}
}
