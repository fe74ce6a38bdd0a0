/*
 * Wire reply holding a status code, an optional cover url and an optional count of posted topics.
 * Only ret is REQUIRED, so Builder.build succeeds with ret alone and leaves the other two fields
 * null rather than at their DEFAULT_ values. Equality and the cached hash cover all three fields.
 */
package com.selvevik.javaserver.snsapp.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

/**
 * The cover url and the number of topics the target has posted.
 */
public final class GetCoverResponse extends Message {

	private static final long serialVersionUID = 0L;

	public static final Integer DEFAULT_RET = 0;
	/**
	 * This default is not substituted here; a null coverurl and an empty one differ under equals,
	 * although both add 0 to the hash because the empty string hashes to 0.
	 */
	public static final String DEFAULT_COVERURL = "";
	public static final Integer DEFAULT_POSTTOPICCOUNT = 0;

	@ProtoField(label = Message.Label.REQUIRED, type = Message.Datatype.INT32, tag = 1)
	public final Integer ret;

	@ProtoField(type = Message.Datatype.STRING, tag = 2)
	public final String coverurl;

	/**
	 * Optional INT32, so it may be null in a built reply; callers reading it need
	 * DEFAULT_POSTTOPICCOUNT or their own fallback.
	 */
	@ProtoField(type = Message.Datatype.INT32, tag = 3)
	public final Integer posttopiccount;

	public GetCoverResponse(Integer ret, String coverurl, Integer posttopiccount) {
		this.ret = ret;
		this.coverurl = coverurl;
		this.posttopiccount = posttopiccount;
	}

	private GetCoverResponse(Builder builder) {
		this(builder.ret, builder.coverurl, builder.posttopiccount);
		setBuilder(builder);
	}

	@Override
	public boolean equals(Object other) {
		if (other == this)
			return true;
		if (!(other instanceof GetCoverResponse))
			return false;
		GetCoverResponse o = (GetCoverResponse) other;
		return equals(ret, o.ret) && equals(coverurl, o.coverurl)
				&& equals(posttopiccount, o.posttopiccount);
	}

	@Override
	public int hashCode() {
		int result = hashCode;
		if (result == 0) {
			// Example: ret 0, coverurl null, posttopiccount 0 gives 0, then 0, then 0, so nothing
			// is cached and this block runs again on every call.
			result = ret != null ? ret.hashCode() : 0;
			result = result * 37 + (coverurl != null ? coverurl.hashCode() : 0);
			result = result * 37 + (posttopiccount != null ? posttopiccount.hashCode() : 0);
			hashCode = result;
		}
		return result;
	}

	public static final class Builder extends Message.Builder<GetCoverResponse> {

		public Integer ret;
		public String coverurl;
		public Integer posttopiccount;

		public Builder() {
		}

		public Builder(GetCoverResponse message) {
			super(message);
			// With a null message the builder keeps every field null, so build then fails on the
			// missing ret.
			if (message == null)
				return;
			this.ret = message.ret;
			this.coverurl = message.coverurl;
			this.posttopiccount = message.posttopiccount;
		}

		public Builder ret(Integer ret) {
			this.ret = ret;
			return this;
		}

		public Builder coverurl(String coverurl) {
			this.coverurl = coverurl;
			return this;
		}

		public Builder posttopiccount(Integer posttopiccount) {
			this.posttopiccount = posttopiccount;
			return this;
		}

		@Override
		public GetCoverResponse build() {
			// Only ret is checked here; coverurl and posttopiccount can be absent.
			checkRequiredFields();
			return new GetCoverResponse(this);
		}
	}
}
