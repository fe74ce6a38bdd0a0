/*
 * Holds one Soma team trace report as an immutable Wire protobuf message: the user, the clicked
 * content, the team's title and creation value, and client device details. Callers stage values in
 * the Builder, and build() rejects it while any REQUIRED field is null before the private
 * constructor copies them into final fields. Builder(message) copies an existing message back into
 * a Builder for edits. equals and hashCode cover all twelve fields, and the hash is cached after
 * its first use.
 */
package com.selvevik.javaserver.misc.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import zus.im.tcplogin.proto.MobRequestBase;

/**
 * Soma圈子轨迹上报
 */
public final class ClientSomaTeamTraceRequest extends Message {

	private static final long serialVersionUID = 0L;

	/**
	 * The constructors keep null fields as null and never substitute these constants.
	 * DEFAULT_TEAMTITILE follows the field's spelling, teamTitile.
	 */
	public static final Long DEFAULT_UID = 0L;
	public static final Integer DEFAULT_CLICKCONTENT = 0;
	public static final String DEFAULT_TEAMTITILE = "";
	public static final Long DEFAULT_TEAMCREATED = 0L;

	public static final Integer DEFAULT_DEVTYPE = 0;
	public static final String DEFAULT_VERSION = "";
	public static final String DEFAULT_UUID = "";
	public static final String DEFAULT_IMSI = "";
	public static final Integer DEFAULT_COUNTRYCODE = 0;
	public static final String DEFAULT_LANGUAGE = "";
	public static final String DEFAULT_NETTYPE = "";

	/**
	 * baseinfo has no label, so it is optional and may be null in a built message.
	 */
	@ProtoField(tag = 1)
	public final MobRequestBase baseinfo;
	/**
	 * Tags 2, 3, 4, 5, 7, 8 and 9 are REQUIRED; tags 1, 6, 10, 11 and 12 may stay null. uid is
	 * UINT64 held in a signed Long, so values above Long.MAX_VALUE read back as negative.
	 */
	@ProtoField(label = Label.REQUIRED, type = Datatype.UINT64, tag = 2)
	public final Long uid;

	/**
	 * 点击内容
	 */
	@ProtoField(label = Label.REQUIRED, type = Datatype.INT32, tag = 3)
	public final Integer clickContent;
	/**
	 * Team标题
	 */
	@ProtoField(label = Label.REQUIRED, type = Datatype.STRING, tag = 4)
	public final String teamTitile;
	/**
	 * team创建时间
	 */
	@ProtoField(label = Label.REQUIRED, type = Datatype.INT64, tag = 5)
	public final Long teamCreated;
	/**
	 * 设备类别
	 */
	@ProtoField(label = Label.REQUIRED, type = Datatype.INT32, tag = 7)
	public final Integer devType;
	/**
	 * 客户端版本
	 */
	@ProtoField(label = Label.REQUIRED, type = Datatype.STRING, tag = 8)
	public final String version;
	/**
	 * 设备标识
	 */
	@ProtoField(label = Label.REQUIRED, type = Datatype.STRING, tag = 9)
	public final String uuid;
	/**
	 * IMSI
	 */
	@ProtoField(tag = 6, type = Datatype.STRING)
	public final String imsi;
	/**
	 * 国家代码
	 */
	@ProtoField(tag = 10, type = Datatype.INT32)
	public final Integer countryCode;
	/**
	 * 语言
	 */
	@ProtoField(tag = 11, type = Datatype.STRING)
	public final String language;
	/**
	 * 网络类型
	 */
	@ProtoField(tag = 12, type = Datatype.STRING)
	public final String netType;

	/**
	 * Arguments follow declaration order, not tag order: imsi on tag 6 comes after uuid on tag 9.
	 * Wire encodes by tag, so declaration order does not affect the encoding, but changing a tag
	 * number would. No required-field check happens here.
	 */
	public ClientSomaTeamTraceRequest(MobRequestBase baseinfo, Long uid, Integer clickContent, String teamTitile,
			Long teamCreated, Integer devType, String version, String uuid, String imsi, Integer countryCode,
			String language, String netType) {
		this.baseinfo = baseinfo;
		this.uid = uid;
		this.clickContent = clickContent;
		this.teamTitile = teamTitile;
		this.teamCreated = teamCreated;
		this.devType = devType;
		this.version = version;
		this.uuid = uuid;
		this.imsi = imsi;
		this.countryCode = countryCode;
		this.language = language;
		this.netType = netType;
	}

	/**
	 * Only build() reaches this constructor, and only after checkRequiredFields has passed.
	 */
	private ClientSomaTeamTraceRequest(Builder builder) {
		this(builder.baseinfo, builder.uid, builder.clickContent, builder.teamTitile, builder.teamCreated,
				builder.devType, builder.version, builder.uuid, builder.imsi, builder.countryCode, builder.language,
				builder.netType);
		// setBuilder carries the builder's unknown fields into the message.
		setBuilder(builder);
	}

	@Override
	public boolean equals(Object other) {
		if (other == this) {
			return true;
		}
		// The class is final, so instanceof matches exactly this type and rejects null.
		if (!(other instanceof ClientSomaTeamTraceRequest)) {
			return false;
		}
		ClientSomaTeamTraceRequest o = (ClientSomaTeamTraceRequest) other;
		// Null-safe comparison field by field; the chain stops at the first mismatch and ignores
		// unknown fields.
		return equals(baseinfo, o.baseinfo) && equals(uid, o.uid) && equals(clickContent, o.clickContent)
				&& equals(teamTitile, o.teamTitile) && equals(teamCreated, o.teamCreated) && equals(devType, o.devType)
				&& equals(version, o.version) && equals(uuid, o.uuid) && equals(imsi, o.imsi)
				&& equals(countryCode, o.countryCode) && equals(language, o.language) && equals(netType, o.netType);
	}

	@Override
	public int hashCode() {
		// A 0 in the cache means not yet computed, so a message hashing to 0, such as one with all
		// fields null, is recomputed every call.
		int result = hashCode;
		if (result == 0) {
			result = baseinfo != null ? baseinfo.hashCode() : 0;
			// The hash is folded in declaration order, with imsi after uuid. Example: only uid = 1
			// and clickContent = 2 set gives 0, then 1, then 1*37+2 = 39, then 39*37 = 1443 for a
			// null teamTitile. Reordering these lines changes hash values but not equality.
			result = result * 37 + (uid != null ? uid.hashCode() : 0);
			result = result * 37 + (clickContent != null ? clickContent.hashCode() : 0);
			result = result * 37 + (teamTitile != null ? teamTitile.hashCode() : 0);
			result = result * 37 + (teamCreated != null ? teamCreated.hashCode() : 0);
			result = result * 37 + (devType != null ? devType.hashCode() : 0);
			result = result * 37 + (version != null ? version.hashCode() : 0);
			result = result * 37 + (uuid != null ? uuid.hashCode() : 0);
			result = result * 37 + (imsi != null ? imsi.hashCode() : 0);
			result = result * 37 + (countryCode != null ? countryCode.hashCode() : 0);
			result = result * 37 + (language != null ? language.hashCode() : 0);
			result = result * 37 + (netType != null ? netType.hashCode() : 0);
			hashCode = result;
		}
		return result;
	}

	/**
	 * A mutable staging area; values go unchecked until build(), and the public fields may be
	 * assigned directly.
	 */
	public static final class Builder extends Message.Builder<ClientSomaTeamTraceRequest> {

		public MobRequestBase baseinfo;
		public Long uid;
		public Integer clickContent;
		public String teamTitile;
		public Long teamCreated;
		public Integer devType;
		public String version;
		public String uuid;
		public String imsi;
		public Integer countryCode;
		public String language;
		public String netType;

		public Builder() {
		}

		/**
		 * A null message yields an all-null Builder. Fields are copied by reference, so baseinfo
		 * is shared with the source.
		 */
		public Builder(ClientSomaTeamTraceRequest message) {
			super(message);
			if (message == null) {
				return;
			}
			this.baseinfo = message.baseinfo;
			this.uid = message.uid;
			this.clickContent = message.clickContent;
			this.teamTitile = message.teamTitile;
			this.teamCreated = message.teamCreated;
			this.devType = message.devType;
			this.version = message.version;
			this.uuid = message.uuid;
			this.imsi = message.imsi;
			this.countryCode = message.countryCode;
			this.language = message.language;
			this.netType = message.netType;
		}

		public Builder baseinfo(MobRequestBase baseinfo) {
			this.baseinfo = baseinfo;
			return this;
		}

		public Builder uid(Long uid) {
			this.uid = uid;
			return this;
		}

		/**
		 * Setters only store the argument, null included, and return this for chaining.
		 */
		public Builder clickContent(Integer clickContent) {
			this.clickContent = clickContent;
			return this;
		}

		public Builder teamTitile(String teamTitile) {
			this.teamTitile = teamTitile;
			return this;
		}

		public Builder teamCreated(Long teamCreated) {
			this.teamCreated = teamCreated;
			return this;
		}

		public Builder devType(Integer devType) {
			this.devType = devType;
			return this;
		}

		public Builder version(String version) {
			this.version = version;
			return this;
		}

		public Builder uuid(String uuid) {
			this.uuid = uuid;
			return this;
		}

		public Builder imsi(String imsi) {
			this.imsi = imsi;
			return this;
		}

		public Builder countryCode(Integer countryCode) {
			this.countryCode = countryCode;
			return this;
		}

		public Builder language(String language) {
			this.language = language;
			return this;
		}

		public Builder netType(String netType) {
			this.netType = netType;
			return this;
		}

		@Override
		public ClientSomaTeamTraceRequest build() {
			// Throws when any REQUIRED field is still null, so an incomplete Builder never becomes
			// a message.
			checkRequiredFields();
			return new ClientSomaTeamTraceRequest(this);
		}
	}
}
