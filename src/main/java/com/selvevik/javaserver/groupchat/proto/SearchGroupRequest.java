/*
 * Immutable protobuf message, built on the Wire runtime, that carries a group search request: an
 * optional MobRequestBase header, a required user id and search key, and an optional uint64 at tag
 * 5. Callers fill a Builder and call build(), which runs the library's required-field check before
 * the private constructor takes the builder's fields; the public constructor skips that check.
 * equals and hashCode cover all four fields, and the hash is cached in the inherited hashCode
 * field.
 */
package com.selvevik.javaserver.groupchat.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import zus.im.tcplogin.proto.MobRequestBase;

public final class SearchGroupRequest extends Message {

	private static final long serialVersionUID = 0L;

	/**
	 * The constructors never apply the DEFAULT_ constants, so a field left unset stays null on the
	 * message.
	 */
	public static final Long DEFAULT_UID = 0L;
	public static final String DEFAULT_SEARCHKEY = "";
	public static final Long DEFAULT_EXTRA_INFO = 0L;

	@ProtoField(tag = 1)
	public final MobRequestBase baseinfo;

	/**
	 * UINT64 values are held in a signed Long, so a value above Long.MAX_VALUE reads as negative
	 * in Java.
	 */
	@ProtoField(type = Datatype.UINT64, tag = 2, label = Label.REQUIRED)
	public final Long uid;

	@ProtoField(type = Datatype.STRING, tag = 3, label = Label.REQUIRED)
	public final String searchKey;

	/**
	 * This message does not use tag 4. Tag numbers define the wire encoding and must not be
	 * renumbered.
	 */
	@ProtoField(type = Datatype.UINT64, tag = 5)
	public final Long extra_info;

	public SearchGroupRequest(MobRequestBase baseinfo, Long uid, String searchKey, Long extra_info) {
		this.baseinfo = baseinfo;
		this.uid = uid;
		this.searchKey = searchKey;
		this.extra_info = extra_info;
	}

	private SearchGroupRequest(Builder builder) {
		this(builder.baseinfo, builder.uid, builder.searchKey, builder.extra_info);
		setBuilder(builder);
	}

	@Override
	public boolean equals(Object other) {
		if (other == this)
			return true;
		if (!(other instanceof SearchGroupRequest))
			return false;
		SearchGroupRequest o = (SearchGroupRequest) other;
		return equals(baseinfo, o.baseinfo) && equals(uid, o.uid) && equals(searchKey, o.searchKey)
		        && equals(extra_info, o.extra_info);
	}

	@Override
	public int hashCode() {
		// Zero means no hash is cached yet, so a result that happens to be 0 is recomputed on
		// every call.
		int result = hashCode;
		if (result == 0) {
			result = baseinfo != null ? baseinfo.hashCode() : 0;
			result = result * 37 + (uid != null ? uid.hashCode() : 0);
			result = result * 37 + (searchKey != null ? searchKey.hashCode() : 0);
			result = result * 37 + (extra_info != null ? extra_info.hashCode() : 0);
			hashCode = result;
		}
		return result;
	}

	public static final class Builder extends Message.Builder<SearchGroupRequest> {

		public MobRequestBase baseinfo;
		public Long uid;
		public String searchKey;
		public Long extra_info;

		public Builder() {
		}

		/**
		 * A null message leaves every field unset, the same as the no-argument constructor.
		 */
		public Builder(SearchGroupRequest message) {
			super(message);
			if (message == null)
				return;
			this.baseinfo = message.baseinfo;
			this.uid = message.uid;
			this.searchKey = message.searchKey;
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

		public Builder searchKey(String searchKey) {
			this.searchKey = searchKey;
			return this;
		}

		public Builder extra_info(Long extra_info) {
			this.extra_info = extra_info;
			return this;
		}

		@Override
		public SearchGroupRequest build() {
			// Throws if uid or searchKey is still null, so both must be set before building.
			checkRequiredFields();
			return new SearchGroupRequest(this);
		}
	}
}
