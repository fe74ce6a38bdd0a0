/*
 * Immutable Wire protobuf message that combines a required GroupInfoPB, a required
 * ESocialGroupEvntNtfType and a required byte payload with two optional uint64 values, pushid and
 * pushserver. Builder collects the fields, and build() checks that group, type and data are
 * non-null before handing off to the private constructor. equals and hashCode cover all five
 * fields in the same order.
 */
package com.selvevik.javaserver.groupchat.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import okio.ByteString;

import static com.squareup.wire.Message.Datatype.BYTES;
import static com.squareup.wire.Message.Datatype.ENUM;
import static com.squareup.wire.Message.Datatype.UINT64;
import static com.squareup.wire.Message.Label.REQUIRED;

public final class SocialGroupEvntNtf extends Message {

	private static final long serialVersionUID = 0L;

	/**
	 * These defaults are only constants; nothing in this class assigns them, so an unset field
	 * remains null.
	 */
	public static final ESocialGroupEvntNtfType DEFAULT_TYPE = ESocialGroupEvntNtfType.ESocialGroupEvntNtfType_AuditCreateGroupApply;
	public static final ByteString DEFAULT_DATA = ByteString.EMPTY;
	public static final Long DEFAULT_PUSHID = 0L;
	public static final Long DEFAULT_PUSHSERVER = 0L;

	@ProtoField(tag = 1, label = REQUIRED)
	public final GroupInfoPB group;

	@ProtoField(tag = 2, type = ENUM, label = REQUIRED)
	public final ESocialGroupEvntNtfType type;

	/**
	 * Bytes whose layout this message does not define. ByteString.EMPTY is the declared default,
	 * but even an empty payload has to be set explicitly to satisfy the required check.
	 */
	@ProtoField(tag = 3, type = BYTES, label = REQUIRED)
	public final ByteString data;

	/**
	 * pushid and pushserver are optional fields: build() accepts null for them, and equals treats
	 * two null values as equal.
	 */
	@ProtoField(tag = 4, type = UINT64)
	public final Long pushid;

	@ProtoField(tag = 5, type = UINT64)
	public final Long pushserver;

	public SocialGroupEvntNtf(GroupInfoPB group, ESocialGroupEvntNtfType type, ByteString data, Long pushid, Long pushserver) {
		this.group = group;
		this.type = type;
		this.data = data;
		this.pushid = pushid;
		this.pushserver = pushserver;
	}

	private SocialGroupEvntNtf(Builder builder) {
		this(builder.group, builder.type, builder.data, builder.pushid, builder.pushserver);
		setBuilder(builder);
	}

	@Override
	public boolean equals(Object other) {
		if (other == this)
			return true;
		if (!(other instanceof SocialGroupEvntNtf))
			return false;
		SocialGroupEvntNtf o = (SocialGroupEvntNtf) other;
		return equals(group, o.group) && equals(type, o.type)
						&& equals(data, o.data) && equals(pushid, o.pushid)
						&& equals(pushserver, o.pushserver);
	}

	@Override
	public int hashCode() {
		int result = hashCode;
		if (result == 0) {
			// Example: with only group set and its hash g, the chain gives g*37^4, because each
			// later null field adds 0.
			result = group != null ? group.hashCode() : 0;
			result = 37 * result + (type != null ? type.hashCode() : 0);
			result = 37 * result + (data != null ? data.hashCode() : 0);
			result = 37 * result + (pushid != null ? pushid.hashCode() : 0);
			result = 37 * result + (pushserver != null ? pushserver.hashCode() : 0);
			hashCode = result;
		}
		return result;
	}

	public static final class Builder extends Message.Builder<SocialGroupEvntNtf> {

		public GroupInfoPB group;
		public ESocialGroupEvntNtfType type;
		public ByteString data;
		public Long pushid;
		public Long pushserver;

		public Builder() {
		}

		/**
		 * Copies each field reference from the given message so that one field can be altered and
		 * the message rebuilt; a null message leaves every field null.
		 */
		public Builder(SocialGroupEvntNtf message) {
			super(message);
			if (message == null)
				return;
			this.group = message.group;
			this.type = message.type;
			this.data = message.data;
			this.pushid = message.pushid;
			this.pushserver = message.pushserver;
		}

		public Builder group(GroupInfoPB group) {
			this.group = group;
			return this;
		}

		public Builder type(ESocialGroupEvntNtfType type) {
			this.type = type;
			return this;
		}

		public Builder data(ByteString data) {
			this.data = data;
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
		public SocialGroupEvntNtf build() {
			checkRequiredFields();
			return new SocialGroupEvntNtf(this);
		}

	}

}
