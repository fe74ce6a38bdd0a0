/*
 * Holds a rank-list reply as a Wire protobuf message: a required int32 ret, repeated gold items
 * under tag 2 and repeated power items under tag 3. Callers fill a Builder, and its build() checks
 * the required fields before the private constructor runs. That constructor stores both lists
 * through immutableCopyOf and hands the builder to the base class. equals and hashCode compare and
 * hash all three fields.
 */
package com.selvevik.javaserver.misc.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.Collections;
import java.util.List;

public final class GetRankListResponse extends Message {

	private static final long serialVersionUID = 0L;

	/**
	 * The constructor never substitutes these defaults, so an absent field stays null on the
	 * message.
	 */
	public static final Integer DEFAULT_RET = Integer.valueOf(0);
	public static final List<GoldRankItemPB> DEFAULT_GOLD = Collections
			.emptyList();
	public static final List<PowerRankItemPB> DEFAULT_POWER = Collections
			.emptyList();

	@ProtoField(label = Label.REQUIRED, tag = 1, type = Datatype.INT32)
	public final Integer ret;

	@ProtoField(label = Label.REPEATED, tag = 2, messageType = GoldRankItemPB.class)
	public final List<GoldRankItemPB> gold;

	@ProtoField(label = Label.REPEATED, tag = 3, messageType = PowerRankItemPB.class)
	public final List<PowerRankItemPB> power;

	public GetRankListResponse(Integer ret, List<GoldRankItemPB> gold,
			List<PowerRankItemPB> power) {
		this.ret = ret;
		this.gold = immutableCopyOf(gold);
		this.power = immutableCopyOf(power);
	}

	private GetRankListResponse(Builder builder) {
		this(builder.ret, builder.gold, builder.power);
		setBuilder(builder);
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == this) {
			return true;
		}
		if (!(obj instanceof GetRankListResponse)) {
			return false;
		}
		GetRankListResponse other = (GetRankListResponse) obj;
		return equals(ret, other.ret) && equals(gold, other.gold)
				&& equals(power, other.power);
	}

	@Override
	public int hashCode() {
		// The inherited hashCode field caches the result, and 0 there means not yet computed.
		// Example: ret 0 and two empty lists (an empty list hashes to 1) give 0, then 0*37+1=1,
		// then 1*37+1=38.
		int result = hashCode;
		if (result == 0) {
			result = ret != null ? ret.hashCode() : 0;
			result = result * 37 + (gold != null ? gold.hashCode() : 1);
			result = result * 37 + (power != null ? power.hashCode() : 1);
			hashCode = result;
		}
		return result;
	}

	public static final class Builder extends
			Message.Builder<GetRankListResponse> {

		public Integer ret;

		public List<GoldRankItemPB> gold;

		public List<PowerRankItemPB> power;

		public Builder() {
		}

		public Builder(GetRankListResponse message) {
			super(message);
			if (message == null) {
				return;
			}
			this.ret = message.ret;
			this.gold = copyOf(message.gold);
			this.power = copyOf(message.power);
		}

		public Builder ret(Integer ret) {
			this.ret = ret;
			return this;
		}

		public Builder gold(List<GoldRankItemPB> gold) {
			this.gold = checkForNulls(gold);
			return this;
		}

		public Builder power(List<PowerRankItemPB> power) {
			this.power = checkForNulls(power);
			return this;
		}

		@Override
		public GetRankListResponse build() {
			checkRequiredFields();
			return new GetRankListResponse(this);
		}
	}

}
