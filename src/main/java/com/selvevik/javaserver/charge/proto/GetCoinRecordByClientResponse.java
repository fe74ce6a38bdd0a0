/*
 * Reply to a coin record query, made of a required result code, a repeated list of
 * GetCoinRecordByClientPB entries, a required has_more flag and an optional next_extra_info. The
 * Builder gathers these, its record setter passes the list through checkForNulls to reject null
 * entries, and build() refuses to proceed while ret or has_more is null. The constructor stores
 * the list through immutableCopyOf, while the Builder copy constructor takes its own list with
 * copyOf for editing.
 */
package com.selvevik.javaserver.charge.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.Collections;
import java.util.List;

public final class GetCoinRecordByClientResponse extends Message {

	private static final long serialVersionUID = 0L;

	/**
	 * Not applied by either constructor; a caller reading an unset has_more sees null, not false.
	 */
	public static final Integer DEFAULT_RET = Integer.valueOf(0);
	public static final List<GetCoinRecordByClientPB> DEFAULT_RECORD = Collections
			.emptyList();
	public static final Boolean DEFAULT_HAS_MORE = Boolean.valueOf(false);
	public static final Long DEFAULT_NEXT_EXTRA_INFO = Long.valueOf(0L);

	@ProtoField(label = Label.REQUIRED, tag = 1, type = Datatype.INT32)
	public final Integer ret;

	@ProtoField(label = Label.REPEATED, tag = 2, messageType = GetCoinRecordByClientPB.class)
	public final List<GetCoinRecordByClientPB> record;

	/**
	 * Because has_more is REQUIRED, build() fails until it is set, even to false.
	 */
	@ProtoField(label = Label.REQUIRED, tag = 3, type = Datatype.BOOL)
	public final Boolean has_more;

	@ProtoField(tag = 4, type = Datatype.UINT64)
	public final Long next_extra_info;

	public GetCoinRecordByClientResponse(Integer ret,
			List<GetCoinRecordByClientPB> record, Boolean has_more,
			Long next_extra_info)
	{
		this.ret = ret;
		this.record = immutableCopyOf(record);
		this.has_more = has_more;
		this.next_extra_info = next_extra_info;
	}

	private GetCoinRecordByClientResponse(Builder builder) {
		this(builder.ret, builder.record, builder.has_more,
				builder.next_extra_info);
		setBuilder(builder);
	}

	@Override
	public boolean equals(Object other) {
		if (other == this)
			return true;
		if (!(other instanceof GetCoinRecordByClientResponse))
			return false;
		GetCoinRecordByClientResponse o = (GetCoinRecordByClientResponse) other;
		return equals(ret, o.ret) && equals(record, o.record)
				&& equals(has_more, o.has_more)
				&& equals(next_extra_info, o.next_extra_info);
	}

	@Override
	public int hashCode() {
		int result = hashCode;
		if (result == 0) {
			result = ret != null ? ret.hashCode() : 0;
			// A null list adds 1 while other null fields add 0. Example: ret 0, null record,
			// has_more true (Boolean hash 1231) and null next_extra_info give 0, then 1, then
			// 1*37+1231 = 1268, then 1268*37 = 46916.
			result = result * 37 + (record != null ? record.hashCode() : 1);
			result = result * 37 + (has_more != null ? has_more.hashCode() : 0);
			result = result * 37
					+ (next_extra_info != null ? next_extra_info.hashCode() : 0);
			hashCode = result;
		}
		return result;
	}

	public static final class Builder extends
			Message.Builder<GetCoinRecordByClientResponse> {

		public Integer ret;
		public List<GetCoinRecordByClientPB> record;
		public Boolean has_more;
		public Long next_extra_info;

		public Builder() {
		}

		public Builder(GetCoinRecordByClientResponse message) {
			super(message);
			if (message == null)
				return;
			this.ret = message.ret;
			this.record = copyOf(message.record);
			this.has_more = message.has_more;
			this.next_extra_info = message.next_extra_info;
		}

		public Builder ret(Integer ret) {
			this.ret = ret;
			return this;
		}

		public Builder record(List<GetCoinRecordByClientPB> record) {
			this.record = checkForNulls(record);
			return this;
		}

		public Builder has_more(Boolean has_more) {
			this.has_more = has_more;
			return this;
		}

		public Builder next_extra_info(Long next_extra_info) {
			this.next_extra_info = next_extra_info;
			return this;
		}

		@Override
		public GetCoinRecordByClientResponse build() {
			// Fails while ret or has_more is null; record and next_extra_info may be absent.
			checkRequiredFields();
			return new GetCoinRecordByClientResponse(this);
		}

	}

}
