/*
 * Asks for GIFs that match a keyword, as a Wire protobuf message carrying request base info, the
 * required user id, a keyword, a language and an opaque continuation blob. The Builder collects
 * the fields, build() insists only on uid, and the private constructor copies them and the
 * builder's unknown fields into the immutable message. extra_info is held as raw bytes and these
 * classes never look inside it.
 */
package com.selvevik.javaserver.compgif.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import okio.ByteString;

import zus.im.tcplogin.proto.MobRequestBase;

/**
 * 搜索gif的请求
 */
public final class SearchGifRequest extends Message {

	private static final long serialVersionUID = 0L;

	public static final Long DEFAULT_UID = 0L;
	public static final String DEFAULT_KEYWORD = "";
	public static final String DEFAULT_LANG = "";
	/**
	 * An unset extra_info stays null in the message, not ByteString.EMPTY, and equals treats null
	 * and EMPTY as different.
	 */
	public static final ByteString DEFAULT_EXTRA_INFO = ByteString.EMPTY;

	/**
	 * 请求的基础信息
	 */
	@ProtoField(tag = 1)
	public final MobRequestBase baseinfo;

	/**
	 * 用户的id
	 */
	@ProtoField(label = Message.Label.REQUIRED, tag = 2, type = Message.Datatype.UINT64)
	public final Long uid;

	/**
	 * 搜索gif词汇
	 */
	@ProtoField(tag = 3, type = Message.Datatype.STRING)
	public final String keyword;

	/*
	 * 语言
	 */
	@ProtoField(tag = 4, type = Message.Datatype.STRING)
	public final String lang;

	/**
	 * 上一次返回，用于续传
	 */
	@ProtoField(tag = 5, type = Message.Datatype.BYTES)
	public final ByteString extra_info;

	public SearchGifRequest(MobRequestBase baseinfo, Long uid, String keyword,
			String lang, ByteString extra_info) {
		this.baseinfo = baseinfo;
		this.uid = uid;
		this.keyword = keyword;
		this.lang = lang;
		this.extra_info = extra_info;
	}

	private SearchGifRequest(Builder builder) {
		this(builder.baseinfo, builder.uid, builder.keyword, builder.lang,
				builder.extra_info);
		setBuilder(builder);
	}

	@Override
	public boolean equals(Object other) {
		if (other == this) {
			return true;
		}
		if (!(other instanceof SearchGifRequest)) {
			return false;
		}
		SearchGifRequest o = (SearchGifRequest) other;
		// keyword and lang compare as exact strings, so a difference in letter case makes two
		// requests unequal.
		return equals(baseinfo, o.baseinfo) && equals(uid, o.uid)
				&& equals(keyword, o.keyword) && equals(lang, o.lang)
				&& equals(extra_info, o.extra_info);
	}

	@Override
	public int hashCode() {
		int result = hashCode;
		if (result == 0) {
			// Folds the five fields with multiplier 37. extra_info adds ByteString's content-based
			// hash, so equal bytes hash alike.
			result = baseinfo != null ? baseinfo.hashCode() : 0;
			result = result * 37 + (uid != null ? uid.hashCode() : 0);
			result = result * 37 + (keyword != null ? keyword.hashCode() : 0);
			result = result * 37 + (lang != null ? lang.hashCode() : 0);
			result = result * 37
					+ (extra_info != null ? extra_info.hashCode() : 0);
			hashCode = result;
		}
		return result;
	}

	public static final class Builder extends Message.Builder<SearchGifRequest> {

		public MobRequestBase baseinfo;
		public Long uid;
		public String keyword;
		public String lang;
		public ByteString extra_info;

		public Builder() {
		}

		/**
		 * Starts from an existing request, for example to send it again with a new extra_info
		 * while keeping keyword and lang.
		 */
		public Builder(SearchGifRequest message) {
			super(message);
			if (message == null) {
				return;
			}
			this.baseinfo = message.baseinfo;
			this.uid = message.uid;
			this.keyword = message.keyword;
			this.lang = message.lang;
			this.extra_info = message.extra_info;
		}

		public Builder baseinfo(MobRequestBase baseinfo) {
			this.baseinfo = baseinfo;
			return this;
		}

		public Builder uid(Long uid) {
			this.uid = uid;
			return this;
		}

		public Builder keyword(String keyword) {
			this.keyword = keyword;
			return this;
		}

		public Builder lang(String lang) {
			this.lang = lang;
			return this;
		}

		public Builder extra_info(ByteString extra_info) {
			this.extra_info = extra_info;
			return this;
		}

		@Override
		public SearchGifRequest build() {
			// Only uid is REQUIRED, so a request with no keyword still builds.
			checkRequiredFields();
			return new SearchGifRequest(this);
		}
	}
}
