package com.selvevik.javaserver.imwallet.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import zus.im.tcplogin.proto.MobRequestBase;

public final class TransferByUidRequest extends Message {

	private static final long serialVersionUID = 0L;
	/**
	 * String fields default to empty strings and numeric ones to zero.
	 */
	public static final String DEFAULT_UUID = "";
	public static final Long DEFAULT_FROM_UID = 0L;
	public static final Long DEFAULT_TO_UID = 0L;
	public static final String DEFAULT_EXTRA_INFO = "";
	public static final Integer DEFAULT_COIN_TYPE = 0;
	public static final String DEFAULT_COIN_AMOUNT = "";
	public static final String DEFAULT_PAY_PWD = "";
	/**
	 * Fallbacks for absent fields. Unset fields stay null; these are only what a reader may
	 * substitute.
	 */
	public static final Long DEFAULT_MSGID = 0L;

	/**
	 * 基础信息
	 */
	@ProtoField(tag = 1)
	public final MobRequestBase baseinfo;

	/**
	 * UUID
	 */
	@ProtoField(label = Label.REQUIRED, tag = 2, type = Datatype.STRING)
	public final String uuid;

	/**
	 * 转出用户
	 */
	@ProtoField(label = Label.REQUIRED, tag = 3, type = Datatype.UINT64)
	public final Long from_uid;

	/**
	 * 转入用户
	 */
	@ProtoField(label = Label.REQUIRED, tag = 4, type = Datatype.UINT64)
	public final Long to_uid;

	/**
	 * 附加数据
	 */
	@ProtoField(tag = 5, type = Datatype.STRING)
	public final String extra_info;

	/**
	 * 币类型
	 */
	@ProtoField(label = Label.REQUIRED, tag = 6, type = Datatype.INT32)
	public final Integer coin_type;

	/**
	 * 币数量
	 */
	@ProtoField(label = Label.REQUIRED, tag = 7, type = Datatype.STRING)
	public final String coin_amount;

	/**
	 * Tag 8, required like coin_amount. build() rejects null but not an empty string.
	 */
	@ProtoField(label = Label.REQUIRED, tag = 8, type = Datatype.STRING)
	public final String pay_pwd;

	/**
	 * 消息ID
	 */
	@ProtoField(label = Label.REQUIRED, tag = 9, type = Datatype.UINT64)
	public final Long msgid;

	/**
	 * Unlike build(), this constructor runs no required-field check, so null values are stored as
	 * given.
	 */
	public TransferByUidRequest(MobRequestBase baseinfo, String uuid, Long from_uid, Long to_uid, String extra_info,
			Integer coin_type, String coin_amount, String pay_pwd, Long msgid) {
		this.baseinfo = baseinfo;
		this.uuid = uuid;
		this.from_uid = from_uid;
		this.to_uid = to_uid;
		this.extra_info = extra_info;
		this.coin_type = coin_type;
		this.coin_amount = coin_amount;
		this.pay_pwd = pay_pwd;
		this.msgid = msgid;
	}

	private TransferByUidRequest(Builder builder) {
		this(builder.baseinfo, builder.uuid, builder.from_uid, builder.to_uid, builder.extra_info, builder.coin_type,
				builder.coin_amount, builder.pay_pwd, builder.msgid);
		setBuilder(builder);
	}

	@Override
	public boolean equals(Object other) {
		if (other == this) {
			return true;
		}
		if (!(other instanceof TransferByUidRequest)) {
			return false;
		}
		TransferByUidRequest o = (TransferByUidRequest) other;
		// Compares field by field with null-safe equality. Two requests that differ only in
		// extra_info or baseinfo are unequal.
		return equals(baseinfo, o.baseinfo) && equals(uuid, o.uuid) && equals(from_uid, o.from_uid)
				&& equals(to_uid, o.to_uid) && equals(extra_info, o.extra_info) && equals(coin_type, o.coin_type)
				&& equals(coin_amount, o.coin_amount) && equals(pay_pwd, o.pay_pwd) && equals(msgid, o.msgid);
	}

	@Override
	public int hashCode() {
		int result = hashCode;
		if (result == 0) {
			result = baseinfo != null ? baseinfo.hashCode() : 0;
			result = result * 37 + (uuid != null ? uuid.hashCode() : 0);
			// UINT64 values map to Java Long, so IDs above Long.MAX_VALUE read as negative here.
			// Long.hashCode folds the high and low 32 bits, so for example 7L gives 7.
			result = result * 37 + (from_uid != null ? from_uid.hashCode() : 0);
			result = result * 37 + (to_uid != null ? to_uid.hashCode() : 0);
			result = result * 37 + (extra_info != null ? extra_info.hashCode() : 0);
			result = result * 37 + (coin_type != null ? coin_type.hashCode() : 0);
			result = result * 37 + (coin_amount != null ? coin_amount.hashCode() : 0);
			result = result * 37 + (pay_pwd != null ? pay_pwd.hashCode() : 0);
			// With nine fields the int product wraps freely. The order matches the tag order, and
			// it must cover the same fields as equals whenever fields are added.
			result = result * 37 + (msgid != null ? msgid.hashCode() : 0);
			hashCode = result;
		}
		return result;
	}

	public static final class Builder extends Message.Builder<TransferByUidRequest> {

		/**
		 * Optional; build() accepts it as null.
		 */
		public MobRequestBase baseinfo;

		/**
		 * UUID
		 */
		public String uuid;

		/**
		 * 转出用户
		 */
		public Long from_uid;

		/**
		 * 转入用户
		 */
		public Long to_uid;

		/**
		 * 附加数据
		 */
		public String extra_info;

		/**
		 * 币类型
		 */
		public Integer coin_type;

		/**
		 * 币数量
		 */
		public String coin_amount;

		public String pay_pwd;

		/**
		 * 消息ID
		 */
		public Long msgid;

		public Builder() {
		}

		/**
		 * A null source gives an empty builder, whose build() fails until all seven required
		 * fields are set.
		 */
		public Builder(TransferByUidRequest message) {
			super(message);
			if (message == null) {
				return;
			}
			this.baseinfo = message.baseinfo;
			this.uuid = message.uuid;
			this.from_uid = message.from_uid;
			this.to_uid = message.to_uid;
			this.extra_info = message.extra_info;
			this.coin_type = message.coin_type;
			this.coin_amount = message.coin_amount;
			this.pay_pwd = message.pay_pwd;
			this.msgid = message.msgid;
		}

		/**
		 * 基础信息
		 */
		public Builder baseinfo(MobRequestBase baseinfo) {
			this.baseinfo = baseinfo;
			return this;
		}

		/**
		 * UUID
		 */
		public Builder uuid(String uuid) {
			this.uuid = uuid;
			return this;
		}

		/**
		 * 转出用户
		 */
		public Builder from_uid(Long from_uid) {
			this.from_uid = from_uid;
			return this;
		}

		/**
		 * 转入用户
		 */
		public Builder to_uid(Long to_uid) {
			this.to_uid = to_uid;
			return this;
		}

		/**
		 * 附加数据
		 */
		public Builder extra_info(String extra_info) {
			this.extra_info = extra_info;
			return this;
		}

		/**
		 * 币类型
		 */
		public Builder coin_type(Integer coin_type) {
			this.coin_type = coin_type;
			return this;
		}

		/**
		 * 币数量
		 */
		public Builder coin_amount(String coin_amount) {
			this.coin_amount = coin_amount;
			return this;
		}

		public Builder pay_pwd(String pay_pwd) {
			this.pay_pwd = pay_pwd;
			return this;
		}

		/**
		 * 消息ID
		 */
		public Builder msgid(Long msgid) {
			this.msgid = msgid;
			return this;
		}

		@Override
		public TransferByUidRequest build() {
			// Throws when any of uuid, from_uid, to_uid, coin_type, coin_amount, pay_pwd or msgid
			// is null; baseinfo and extra_info may be absent. Nothing here compares from_uid with
			// to_uid or parses coin_amount.
			checkRequiredFields();
			return new TransferByUidRequest(this);
		}
	}

}
