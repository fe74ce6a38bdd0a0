/*
 * Carries a topic post with a required user and datatype, an optional client value, a byte
 * payload, a list of target user ids and a shareto value, plus optional base info, as an immutable
 * Wire message. A Builder gathers the values, build() checks uid and datatype, and the private
 * constructor stores them, turning touids into an immutable list. equals and hashCode cover all
 * seven fields in tag order.
 */
package com.selvevik.javaserver.snsapp.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.Collections;
import java.util.List;

import okio.ByteString;

import zus.im.tcplogin.proto.MobRequestBase;

/**
 * Posts a topic. clientuuid is the draft's message time, so a resent draft carries the same value;
 * content is the encoded body of the datatype.
 */
public final class PostTopicRequest extends Message {

	private static final long serialVersionUID = 0L;

	public static final Long DEFAULT_UID = 0L;
	public static final Long DEFAULT_CLIENTUUID = 0L;
	public static final Integer DEFAULT_DATATYPE = 0;
	public static final ByteString DEFAULT_CONTENT = ByteString.EMPTY;
	public static final List<Long> DEFAULT_TOUIDS = Collections.emptyList();
	public static final Integer DEFAULT_SHARETO = 0;

	@ProtoField(tag = 1)
	public final MobRequestBase baseinfo;

	@ProtoField(label = Message.Label.REQUIRED, type = Message.Datatype.UINT64, tag = 2)
	public final Long uid;

	/**
	 * clientuuid sits at tag 3, before datatype, unlike the comment request where it comes last;
	 * the constructor parameters follow this order too.
	 */
	@ProtoField(type = Message.Datatype.UINT64, tag = 3)
	public final Long clientuuid;

	@ProtoField(label = Message.Label.REQUIRED, type = Message.Datatype.INT32, tag = 4)
	public final Integer datatype;

	@ProtoField(type = Message.Datatype.BYTES, tag = 5)
	public final ByteString content;

	/**
	 * touids is repeated uint64, so each id lands in a signed Long and values from 2^63 up read as
	 * negative.
	 */
	@ProtoField(label = Message.Label.REPEATED, type = Message.Datatype.UINT64, tag = 6)
	public final List<Long> touids;

	@ProtoField(type = Message.Datatype.INT32, tag = 7)
	public final Integer shareto;

	public PostTopicRequest(MobRequestBase baseinfo, Long uid, Long clientuuid, Integer datatype,
			ByteString content, List<Long> touids, Integer shareto) {
		this.baseinfo = baseinfo;
		this.uid = uid;
		this.clientuuid = clientuuid;
		this.datatype = datatype;
		this.content = content;
		// Only touids goes through immutableCopyOf; content needs no copy because a ByteString
		// cannot change.
		this.touids = immutableCopyOf(touids);
		this.shareto = shareto;
	}

	private PostTopicRequest(Builder builder) {
		// Positional call: uid and clientuuid are both Long, and datatype and shareto are both
		// Integer, so a swap would compile; keep the tag order.
		this(builder.baseinfo, builder.uid, builder.clientuuid, builder.datatype, builder.content,
				builder.touids, builder.shareto);
		setBuilder(builder);
	}

	@Override
	public boolean equals(Object other) {
		if (other == this)
			return true;
		if (!(other instanceof PostTopicRequest))
			return false;
		PostTopicRequest o = (PostTopicRequest) other;
		return equals(baseinfo, o.baseinfo) && equals(uid, o.uid)
				&& equals(clientuuid, o.clientuuid) && equals(datatype, o.datatype)
				&& equals(content, o.content) && equals(touids, o.touids)
				&& equals(shareto, o.shareto);
	}

	@Override
	public int hashCode() {
		int result = hashCode;
		if (result == 0) {
			result = baseinfo != null ? baseinfo.hashCode() : 0;
			result = result * 37 + (uid != null ? uid.hashCode() : 0);
			result = result * 37 + (clientuuid != null ? clientuuid.hashCode() : 0);
			result = result * 37 + (datatype != null ? datatype.hashCode() : 0);
			result = result * 37 + (content != null ? content.hashCode() : 0);
			// A null touids adds 1 where other null fields add 0, and an empty list also hashes to
			// 1, so the hash does not tell the two apart. Example: uid 1, datatype 2, rest null
			// gives 0, 1, 37, 1371, 50727, 1876900, 69445300.
			result = result * 37 + (touids != null ? touids.hashCode() : 1);
			result = result * 37 + (shareto != null ? shareto.hashCode() : 0);
			hashCode = result;
		}
		return result;
	}

	public static final class Builder extends Message.Builder<PostTopicRequest> {

		public MobRequestBase baseinfo;
		public Long uid;
		public Long clientuuid;
		public Integer datatype;
		public ByteString content;
		public List<Long> touids;
		public Integer shareto;

		public Builder() {
		}

		public Builder(PostTopicRequest message) {
			super(message);
			if (message == null)
				return;
			this.baseinfo = message.baseinfo;
			this.uid = message.uid;
			this.clientuuid = message.clientuuid;
			this.datatype = message.datatype;
			this.content = message.content;
			// copyOf gives the builder its own list, so touids can be edited here without changing
			// the source message.
			this.touids = copyOf(message.touids);
			this.shareto = message.shareto;
		}

		public Builder baseinfo(MobRequestBase baseinfo) {
			this.baseinfo = baseinfo;
			return this;
		}

		public Builder uid(Long uid) {
			this.uid = uid;
			return this;
		}

		public Builder clientuuid(Long clientuuid) {
			this.clientuuid = clientuuid;
			return this;
		}

		public Builder datatype(Integer datatype) {
			this.datatype = datatype;
			return this;
		}

		public Builder content(ByteString content) {
			this.content = content;
			return this;
		}

		public Builder touids(List<Long> touids) {
			// checkForNulls rejects a list containing a null id.
			this.touids = checkForNulls(touids);
			return this;
		}

		public Builder shareto(Integer shareto) {
			this.shareto = shareto;
			return this;
		}

		@Override
		public PostTopicRequest build() {
			// Fails when uid or datatype is null; clientuuid, content, touids and shareto may stay
			// unset.
			checkRequiredFields();
			return new PostTopicRequest(this);
		}
	}
}
