/*
 * Returns GIF search results as a Wire protobuf message: a required result code, a list of GifPB
 * entries, a has_more flag and opaque bytes for fetching more. The list is handled three ways: the
 * public constructor stores an immutable copy, the copying Builder constructor takes a mutable
 * copy, and the gif setter rejects null elements. build() checks ret before the private
 * constructor takes the builder's values.
 */
package com.selvevik.javaserver.compgif.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.Collections;
import java.util.List;

import okio.ByteString;

/**
 * 搜索gif的返回
 */
public final class SearchGifResponse extends Message {

	private static final long serialVersionUID = 0L;

	public static final Integer DEFAULT_RET = 0;
	public static final List<GifPB> DEFAULT_GIF = Collections.emptyList();
	public static final Boolean DEFAULT_HAS_MORE = false;
	public static final ByteString DEFAULT_NEXT_EXTRA_INFO = ByteString.EMPTY;

	/**
	 * 结果码
	 */
	@ProtoField(label = Message.Label.REQUIRED, tag = 1, type = Message.Datatype.INT32)
	public final Integer ret;

	/**
	 * 返回gif
	 */
	@ProtoField(label = Message.Label.REPEATED, messageType = GifPB.class, tag = 2)
	public final List<GifPB> gif;

	/**
	 * 还有更多gif，可以通过extrainfo再次获取
	 */
	@ProtoField(tag = 3, type = Message.Datatype.BOOL)
	public final Boolean has_more;

	/**
	 * 再次拉取更多时，将信息透传上来
	 */
	@ProtoField(tag = 4, type = Message.Datatype.BYTES)
	public final ByteString next_extra_info;

	public SearchGifResponse(Integer ret, List<GifPB> gif, Boolean has_more,
			ByteString next_extra_info) {
		this.ret = ret;
		// immutableCopyOf gives the message its own unmodifiable list, so later changes to the
		// caller's list do not reach it.
		this.gif = immutableCopyOf(gif);
		this.has_more = has_more;
		this.next_extra_info = next_extra_info;
	}

	private SearchGifResponse(Builder builder) {
		this(builder.ret, builder.gif, builder.has_more,
				builder.next_extra_info);
		setBuilder(builder);
	}

	@Override
	public boolean equals(Object other) {
		if (other == this) {
			return true;
		}
		if (!(other instanceof SearchGifResponse)) {
			return false;
		}
		SearchGifResponse o = (SearchGifResponse) other;
		// The gif lists compare element by element, in order, using GifPB.equals.
		return equals(ret, o.ret) && equals(gif, o.gif)
				&& equals(has_more, o.has_more)
				&& equals(next_extra_info, o.next_extra_info);
	}

	@Override
	public int hashCode() {
		int result = hashCode;
		if (result == 0) {
			result = ret != null ? ret.hashCode() : 0;
			// A null list adds 1 where other null fields add 0. Example: ret 0, gif null and both
			// other fields null give ((0 * 37 + 1) * 37 + 0) * 37 + 0 = 1369.
			result = result * 37 + (gif != null ? gif.hashCode() : 1);
			result = result * 37 + (has_more != null ? has_more.hashCode() : 0);
			result = result * 37
					+ (next_extra_info != null ? next_extra_info.hashCode() : 0);
			hashCode = result;
		}
		return result;
	}

	public static final class Builder extends
			Message.Builder<SearchGifResponse> {

		public Integer ret;
		public List<GifPB> gif;
		public Boolean has_more;
		public ByteString next_extra_info;

		public Builder() {
		}

		public Builder(SearchGifResponse message) {
			super(message);
			if (message == null) {
				return;
			}
			this.ret = message.ret;
			// copyOf gives the builder a mutable copy of the message's list, so the list can be
			// edited without touching the message.
			this.gif = copyOf(message.gif);
			this.has_more = message.has_more;
			this.next_extra_info = message.next_extra_info;
		}

		public Builder ret(Integer ret) {
			this.ret = ret;
			return this;
		}

		public Builder gif(List<GifPB> gif) {
			// checkForNulls throws if any element of the list is null.
			this.gif = checkForNulls(gif);
			return this;
		}

		public Builder has_more(Boolean has_more) {
			this.has_more = has_more;
			return this;
		}

		public Builder next_extra_info(ByteString next_extra_info) {
			this.next_extra_info = next_extra_info;
			return this;
		}

		@Override
		public SearchGifResponse build() {
			// Only ret is REQUIRED. A response with no gifs, no flag and no next_extra_info still
			// builds.
			checkRequiredFields();
			return new SearchGifResponse(this);
		}
	}
}
