/*
 * Holds one ad-trace report as an immutable Wire protobuf message: the user, the ad's id,
 * position, source and page action, and the client device details, on field tags 1 to 13. Callers
 * stage values in the Builder through chained setters or its public fields. build() rejects the
 * Builder while any REQUIRED field is still null, then hands it to the private constructor, which
 * copies every value into a final field. To change a message, rebuild it, usually starting from
 * Builder(message). equals and hashCode cover all thirteen fields, and the hash is cached after
 * its first computation.
 */
package com.selvevik.javaserver.misc.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import zus.im.tcplogin.proto.MobRequestBase;

/**
 * 广告轨迹上报
 */
public final class ClientAdTraceRequest extends Message {

	private static final long serialVersionUID = 0L;

	/**
	 * The constructors keep a null field as null and never substitute these constants, so they
	 * take effect only where a caller applies them.
	 */
	public static final Long DEFAULT_UID = 0L;
	public static final Long DEFAULT_ADID = 0L;
	public static final Integer DEFAULT_ADSOURCE = 0;
	public static final String DEFAULT_ADPOSITION = "";
	public static final Integer DEFAULT_PAGEACTION = 0;

	public static final Integer DEFAULT_DEVTYPE = 0;
	public static final String DEFAULT_VERSION = "";
	public static final String DEFAULT_UUID = "";
	public static final Integer DEFAULT_COUNTRYCODE = 0;
	public static final String DEFAULT_LANGUAGE = "";
	public static final String DEFAULT_IMSI = "";
	public static final String DEFAULT_NETTYPE = "";

	/**
	 * baseinfo carries no label, so it is optional and may be null even in a built message; its
	 * wire type comes from the MobRequestBase class rather than a Datatype.
	 */
	@ProtoField(tag = 1)
	public final MobRequestBase baseinfo;
	/**
	 * A UINT64 value is held in a signed Long, so a wire value above Long.MAX_VALUE reads back as
	 * negative.
	 */
	@ProtoField(label = Label.REQUIRED, type = Datatype.UINT64, tag = 2)
	public final Long uid;

	/**
	 * Tags 2 through 9 are REQUIRED, so build() fails while any of them is null; tags 10 to 13
	 * (countryCode, language, imsi, netType) carry no label and may stay null.
	 */
	@ProtoField(label = Label.REQUIRED, type = Datatype.INT64, tag = 3)
	public final Long adId;
	/**
	 * 广告位置
	 */
	@ProtoField(label = Label.REQUIRED, type = Datatype.STRING, tag = 4)
	public final String adPosition;
	/**
	 * 广告来源
	 */
	@ProtoField(label = Label.REQUIRED, type = Datatype.INT32, tag = 5)
	public final Integer adSource;
	/**
	 * 页面动作
	 */
	@ProtoField(label = Label.REQUIRED, type = Datatype.INT32, tag = 6)
	public final Integer pageAction;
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
	 * IMSI
	 */
	@ProtoField(tag = 12, type = Datatype.STRING)
	public final String imsi;
	/**
	 * 网络类型
	 */
	@ProtoField(tag = 13, type = Datatype.STRING)
	public final String netType;

	/**
	 * Stores the arguments exactly as given with no required-field check, so a message made here
	 * can hold null in a REQUIRED field, unlike one from build(); the arguments run in tag order 1
	 * to 13.
	 */
	public ClientAdTraceRequest(MobRequestBase baseinfo, Long uid, Long adId, String adPosition, Integer adSource,
			Integer pageAction, Integer devType, String version, String uuid, Integer countryCode, String language,
			String imsi, String netType) {
		this.baseinfo = baseinfo;
		this.uid = uid;
		this.adId = adId;
		this.adPosition = adPosition;
		this.adSource = adSource;
		this.pageAction = pageAction;
		this.devType = devType;
		this.version = version;
		this.uuid = uuid;
		this.countryCode = countryCode;
		this.language = language;
		this.imsi = imsi;
		this.netType = netType;
	}

	/**
	 * Only build() reaches this constructor, and only after its required-field check has passed.
	 */
	private ClientAdTraceRequest(Builder builder) {
		this(builder.baseinfo, builder.uid, builder.adId, builder.adPosition, builder.adSource, builder.pageAction,
				builder.devType, builder.version, builder.uuid, builder.countryCode, builder.language, builder.imsi,
				builder.netType);
		// setBuilder carries the builder's unknown fields into the new message.
		setBuilder(builder);
	}

	@Override
	public boolean equals(Object other) {
		if (other == this) {
			return true;
		}
		// The class is final, so instanceof matches exactly this type, and it also returns false
		// for null.
		if (!(other instanceof ClientAdTraceRequest)) {
			return false;
		}
		ClientAdTraceRequest o = (ClientAdTraceRequest) other;
		// The inherited two-argument equals treats two nulls as equal, and the && chain stops at
		// the first field that differs; unknown fields are not compared.
		return equals(baseinfo, o.baseinfo) && equals(uid, o.uid) && equals(adId, o.adId)
				&& equals(adPosition, o.adPosition) && equals(adSource, o.adSource) && equals(pageAction, o.pageAction)
				&& equals(devType, o.devType) && equals(version, o.version) && equals(uuid, o.uuid)
				&& equals(countryCode, o.countryCode) && equals(language, o.language) && equals(imsi, o.imsi)
				&& equals(netType, o.netType);
	}

	@Override
	public int hashCode() {
		// The inherited hashCode field caches the result, with 0 meaning not yet computed; a
		// message whose fields hash to 0, such as one with every field null, is recomputed on each
		// call. The fields are final, so a cached value never goes stale.
		int result = hashCode;
		if (result == 0) {
			result = baseinfo != null ? baseinfo.hashCode() : 0;
			// Each step multiplies by 37 and adds the next field's hash, using 0 for null, and int
			// overflow wraps silently. Example: only uid = 1 and adId = 2 set gives 0, then 0*37+1
			// = 1, then 1*37+2 = 39, then 39*37 = 1443 for a null adPosition, and so on.
			result = result * 37 + (uid != null ? uid.hashCode() : 0);
			result = result * 37 + (adId != null ? adId.hashCode() : 0);
			result = result * 37 + (adPosition != null ? adPosition.hashCode() : 0);
			result = result * 37 + (adSource != null ? adSource.hashCode() : 0);
			result = result * 37 + (pageAction != null ? pageAction.hashCode() : 0);
			result = result * 37 + (devType != null ? devType.hashCode() : 0);
			result = result * 37 + (version != null ? version.hashCode() : 0);
			result = result * 37 + (uuid != null ? uuid.hashCode() : 0);
			result = result * 37 + (countryCode != null ? countryCode.hashCode() : 0);
			result = result * 37 + (language != null ? language.hashCode() : 0);
			result = result * 37 + (imsi != null ? imsi.hashCode() : 0);
			result = result * 37 + (netType != null ? netType.hashCode() : 0);
			hashCode = result;
		}
		return result;
	}

	/**
	 * A mutable staging area whose values are not checked until build(); the public fields can be
	 * assigned directly as well as through the setters.
	 */
	public static final class Builder extends Message.Builder<ClientAdTraceRequest> {

		public MobRequestBase baseinfo;
		public Long uid;
		public Long adId;
		public String adPosition;
		public Integer adSource;
		public Integer pageAction;
		public Integer devType;
		public String version;
		public String uuid;
		public Integer countryCode;
		public String language;
		public String imsi;
		public String netType;

		public Builder() {
		}

		/**
		 * A null message leaves every field null, the same as the no-argument Builder. Values are
		 * copied by reference, so baseinfo is shared with the source message.
		 */
		public Builder(ClientAdTraceRequest message) {
			super(message);
			if (message == null) {
				return;
			}
			this.baseinfo = message.baseinfo;
			this.uid = message.uid;
			this.adId = message.adId;
			this.adPosition = message.adPosition;
			this.adSource = message.adSource;
			this.pageAction = message.pageAction;
			this.devType = message.devType;
			this.version = message.version;
			this.uuid = message.uuid;
			this.countryCode = message.countryCode;
			this.language = message.language;
			this.imsi = message.imsi;
			this.netType = message.netType;
		}

		/**
		 * Each setter only stores its argument and returns this for chaining; null is accepted and
		 * clears a value, which matters only when build() checks the REQUIRED fields.
		 */
		public Builder baseinfo(MobRequestBase baseinfo) {
			this.baseinfo = baseinfo;
			return this;
		}

		public Builder uid(Long uid) {
			this.uid = uid;
			return this;
		}

		public Builder adId(Long adId) {
			this.adId = adId;
			return this;
		}

		public Builder adPosition(String adPosition) {
			this.adPosition = adPosition;
			return this;
		}

		public Builder adSource(Integer adSource) {
			this.adSource = adSource;
			return this;
		}

		public Builder pageAction(Integer pageAction) {
			this.pageAction = pageAction;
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

		public Builder countryCode(Integer countryCode) {
			this.countryCode = countryCode;
			return this;
		}

		public Builder language(String language) {
			this.language = language;
			return this;
		}

		public Builder imsi(String imsi) {
			this.imsi = imsi;
			return this;
		}

		public Builder netType(String netType) {
			this.netType = netType;
			return this;
		}

		@Override
		public ClientAdTraceRequest build() {
			// checkRequiredFields throws when any REQUIRED field is still null, so no message is
			// constructed in that case.
			checkRequiredFields();
			return new ClientAdTraceRequest(this);
		}
	}
}
