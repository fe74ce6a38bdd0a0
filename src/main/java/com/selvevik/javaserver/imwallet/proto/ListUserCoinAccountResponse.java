package com.selvevik.javaserver.imwallet.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.Collections;
import java.util.List;

public final class ListUserCoinAccountResponse extends Message {

	private static final long serialVersionUID = 0L;

	public static final Integer DEFAULT_RET = 0;
	/**
	 * Reader-side fallbacks: an empty account list, and false for hasPayPwd, when those fields are
	 * absent.
	 */
	public static final List<UserCoinAccountPB> DEFAULT_ACCOUNT = Collections.emptyList();
	public static final Boolean DEFAULT_HASPAYPWD = false;

	/**
	 * 返回值
	 */
	@ProtoField(label = Label.REQUIRED, tag = 1, type = Datatype.INT32)
	public final Integer ret;

	/**
	 * 多币种帐户列表
	 */
	@ProtoField(label = Label.REPEATED, tag = 2, messageType = UserCoinAccountPB.class)
	public final List<UserCoinAccountPB> account;

	/**
	 * 是否设置了支付密码
	 */
	@ProtoField(tag = 3, type = Datatype.BOOL)
	public final Boolean hasPayPwd;

	public ListUserCoinAccountResponse(Integer ret, List<UserCoinAccountPB> account, Boolean hasPayPwd) {
		this.ret = ret;
		this.account = immutableCopyOf(account);
		this.hasPayPwd = hasPayPwd;
	}

	private ListUserCoinAccountResponse(Builder builder) {
		this(builder.ret, builder.account, builder.hasPayPwd);
		setBuilder(builder);
	}

	@Override
	public boolean equals(Object other) {
		if (other == this) {
			return true;
		}
		if (!(other instanceof ListUserCoinAccountResponse)) {
			return false;
		}
		ListUserCoinAccountResponse o = (ListUserCoinAccountResponse) other;
		return equals(ret, o.ret) && equals(account, o.account) && equals(hasPayPwd, o.hasPayPwd);
	}

	@Override
	public int hashCode() {
		int result = hashCode;
		if (result == 0) {
			result = ret != null ? ret.hashCode() : 0;
			// A null list adds 1 rather than 0. Example: ret 0, an empty list (hash 1) and
			// hasPayPwd null give (0 * 37 + 1) * 37 + 0 = 37.
			result = result * 37 + (account != null ? account.hashCode() : 1);
			result = result * 37 + (hasPayPwd != null ? hasPayPwd.hashCode() : 0);
			hashCode = result;
		}
		return result;
	}

	public static final class Builder extends Message.Builder<ListUserCoinAccountResponse> {

		public Integer ret;
		public List<UserCoinAccountPB> account;
		public Boolean hasPayPwd;

		public Builder() {
		}

		public Builder(ListUserCoinAccountResponse message) {
			super(message);
			if (message == null) {
				return;
			}
			this.ret = message.ret;
			// Copies the list, so edits through this builder leave the source message's list as it
			// was.
			this.account = copyOf(message.account);
			this.hasPayPwd = message.hasPayPwd;
		}

		/**
		 * 返回值
		 */
		public Builder ret(Integer ret) {
			this.ret = ret;
			return this;
		}

		/**
		 * 多币种帐户列表
		 */
		public Builder account(List<UserCoinAccountPB> account) {
			// checkForNulls rejects a list holding a null element at the time it is set.
			this.account = checkForNulls(account);
			return this;
		}

		/**
		 * 是否设置了支付密码
		 */
		public Builder hasPayPwd(Boolean hasPayPwd) {
			this.hasPayPwd = hasPayPwd;
			return this;
		}

		@Override
		public ListUserCoinAccountResponse build() {
			// Only ret is required; account and hasPayPwd may stay unset.
			checkRequiredFields();
			return new ListUserCoinAccountResponse(this);
		}
	}

}
