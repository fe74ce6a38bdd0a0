/*
 * Immutable Wire protobuf message for sending one message to a group. It holds an optional
 * MobRequestBase header, a required sender uid, group gid and int32 type, and optional msgid, raw
 * data bytes, relatemsg bytes and cartoon flag. A Builder gathers the eight fields, and build()
 * checks the three required ones before the private constructor takes them and hands the builder
 * to setBuilder. The byte payloads are okio ByteString values, which are immutable, so the message
 * and the builder can share them. equals and hashCode cover all eight fields in declaration order.
 */
package com.selvevik.javaserver.groupchat.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import okio.ByteString;

import zus.im.tcplogin.proto.MobRequestBase;

public final class SendGroupMessageRequest extends Message {

	private static final long serialVersionUID = 0L;

	public static final Long DEFAULT_UID = 0L;
	public static final Long DEFAULT_GID = 0L;
	public static final Integer DEFAULT_TYPE = 0;
	public static final Long DEFAULT_MSGID = 0L;
	/**
	 * Both byte fields default to ByteString.EMPTY, but the constructors do not write these
	 * defaults into the message.
	 */
	public static final ByteString DEFAULT_DATA = ByteString.EMPTY;
	public static final ByteString DEFAULT_RELATEMSG = ByteString.EMPTY;
	public static final Boolean DEFAULT_CARTOON = false;

	@ProtoField(tag = 1)
	public final MobRequestBase baseinfo;

	@ProtoField(type = Datatype.UINT64, tag = 2, label = Label.REQUIRED)
	public final Long uid;

	@ProtoField(type = Datatype.UINT64, tag = 3, label = Label.REQUIRED)
	public final Long gid;

	/**
	 * Nothing here checks what type means, so any int32 value, including a negative one, passes
	 * build().
	 */
	@ProtoField(type = Datatype.INT32, tag = 4, label = Label.REQUIRED)
	public final Integer type;

	@ProtoField(type = Datatype.UINT64, tag = 5)
	public final Long msgid;

	/**
	 * data and relatemsg are opaque bytes that this class neither parses nor limits in size.
	 */
	@ProtoField(type = Datatype.BYTES, tag = 6)
	public final ByteString data;

	@ProtoField(type = Datatype.BYTES, tag = 7)
	public final ByteString relatemsg;

	@ProtoField(type = Datatype.BOOL, tag = 8)
	public final Boolean cartoon;

	public SendGroupMessageRequest(MobRequestBase baseinfo, Long uid, Long gid, Integer type, Long msgid, ByteString data,
	        ByteString relatemsg, Boolean cartoon) {
		this.baseinfo = baseinfo;
		this.uid = uid;
		this.gid = gid;
		this.type = type;
		this.msgid = msgid;
		this.data = data;
		this.relatemsg = relatemsg;
		this.cartoon = cartoon;
	}

	/**
	 * The builder goes to the Message base class only after the fields are taken, so builder-held
	 * state such as unknown fields reaches the finished message.
	 */
	private SendGroupMessageRequest(Builder builder) {
		this(builder.baseinfo, builder.uid, builder.gid, builder.type, builder.msgid, builder.data, builder.relatemsg,
		        builder.cartoon);
		setBuilder(builder);
	}

	@Override
	public boolean equals(Object other) {
		if (other == this)
			return true;
		if (!(other instanceof SendGroupMessageRequest))
			return false;
		SendGroupMessageRequest o = (SendGroupMessageRequest) other;
		return equals(baseinfo, o.baseinfo) && equals(uid, o.uid) && equals(gid, o.gid) && equals(type, o.type)
		        && equals(msgid, o.msgid) && equals(data, o.data) && equals(relatemsg, o.relatemsg) && equals(cartoon, o.cartoon);
	}

	@Override
	public int hashCode() {
		int result = hashCode;
		// Each step multiplies by 37 and adds the next field's hash, with null counting as 0. For
		// example, with only uid=1, gid=2 and type=3 set, the steps reach 1, 39 and 1446, which is
		// then multiplied by 37 four more times and wraps around in int arithmetic.
		if (result == 0) {
			result = baseinfo != null ? baseinfo.hashCode() : 0;
			result = result * 37 + (uid != null ? uid.hashCode() : 0);
			result = result * 37 + (gid != null ? gid.hashCode() : 0);
			result = result * 37 + (type != null ? type.hashCode() : 0);
			result = result * 37 + (msgid != null ? msgid.hashCode() : 0);
			result = result * 37 + (data != null ? data.hashCode() : 0);
			result = result * 37 + (relatemsg != null ? relatemsg.hashCode() : 0);
			result = result * 37 + (cartoon != null ? cartoon.hashCode() : 0);
			hashCode = result;
		}
		return result;
	}

	public static final class Builder extends Message.Builder<SendGroupMessageRequest> {

		public MobRequestBase baseinfo;
		public Long uid;
		public Long gid;
		public Integer type;
		public Long msgid;
		public ByteString data;
		public ByteString relatemsg;
		public Boolean cartoon;

		public Builder() {
		}

		/**
		 * Takes every field, including the shared ByteString payloads, so a builder started from
		 * an existing message can change one field and build a new message.
		 */
		public Builder(SendGroupMessageRequest message) {
			super(message);
			if (message == null)
				return;
			this.baseinfo = message.baseinfo;
			this.uid = message.uid;
			this.gid = message.gid;
			this.type = message.type;
			this.msgid = message.msgid;
			this.data = message.data;
			this.relatemsg = message.relatemsg;
			this.cartoon = message.cartoon;
		}

		public Builder baseinfo(MobRequestBase baseinfo) {
			this.baseinfo = baseinfo;
			return this;
		}

		public Builder uid(Long uid) {
			this.uid = uid;
			return this;
		}

		public Builder gid(Long gid) {
			this.gid = gid;
			return this;
		}

		public Builder type(Integer type) {
			this.type = type;
			return this;
		}

		public Builder msgid(Long msgid) {
			this.msgid = msgid;
			return this;
		}

		public Builder data(ByteString data) {
			this.data = data;
			return this;
		}

		public Builder relatemsg(ByteString relatemsg) {
			this.relatemsg = relatemsg;
			return this;
		}

		public Builder cartoon(Boolean cartoon) {
			this.cartoon = cartoon;
			return this;
		}

		@Override
		public SendGroupMessageRequest build() {
			// Fails unless uid, gid and type are all non-null.
			checkRequiredFields();
			return new SendGroupMessageRequest(this);
		}
	}
}
