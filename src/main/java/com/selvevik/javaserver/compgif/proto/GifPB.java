/*
 * Describes one GIF as a Wire protobuf message: an id, preview, GIF and MP4 URLs, and pixel width
 * and height, all of them optional. It is the element type of the search response's repeated gif
 * list. Its Builder copies values in, and build() hands them to the private constructor with no
 * required-field check, so any field may come out null.
 */
package com.selvevik.javaserver.compgif.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class GifPB extends Message {

	private static final long serialVersionUID = 0L;

	/**
	 * The defaults are not applied here. A missing URL stays null rather than empty.
	 */
	public static final String DEFAULT_GIFID = "";
	public static final String DEFAULT_PREVURL = "";
	public static final String DEFAULT_URL = "";
	/**
	 * width and height are uint32 on the wire but held in Integer, so a value above
	 * Integer.MAX_VALUE reads back negative.
	 */
	public static final Integer DEFAULT_WIDTH = 0;
	public static final Integer DEFAULT_HEIGHT = 0;
	public static final String DEFAULT_MP4URL = "";

	/**
	 * gif标识
	 */
	@ProtoField(tag = 1, type = Message.Datatype.STRING)
	public final String gifid;

	/**
	 * preview url
	 */
	@ProtoField(tag = 2, type = Message.Datatype.STRING)
	public final String prevurl;

	/**
	 * gif url
	 */
	@ProtoField(tag = 3, type = Message.Datatype.STRING)
	public final String url;

	/**
	 * gif宽度
	 */
	@ProtoField(tag = 4, type = Message.Datatype.UINT32)
	public final Integer width;

	/**
	 * gif高度
	 */
	@ProtoField(tag = 5, type = Message.Datatype.UINT32)
	public final Integer height;

	/**
	 * mp4 url
	 */
	@ProtoField(tag = 6, type = Message.Datatype.STRING)
	public final String mp4url;

	public GifPB(String gifid, String prevurl, String url, Integer width,
			Integer height, String mp4url) {
		this.gifid = gifid;
		this.prevurl = prevurl;
		this.url = url;
		this.width = width;
		this.height = height;
		this.mp4url = mp4url;
	}

	private GifPB(Builder builder) {
		this(builder.gifid, builder.prevurl, builder.url, builder.width,
				builder.height, builder.mp4url);
		setBuilder(builder);
	}

	@Override
	public boolean equals(Object other) {
		if (other == this) {
			return true;
		}
		if (!(other instanceof GifPB)) {
			return false;
		}
		GifPB o = (GifPB) other;
		// All six fields must match, including the three URLs. null matches only null.
		return equals(gifid, o.gifid) && equals(prevurl, o.prevurl)
				&& equals(url, o.url) && equals(width, o.width)
				&& equals(height, o.height) && equals(mp4url, o.mp4url);
	}

	@Override
	public int hashCode() {
		int result = hashCode;
		if (result == 0) {
			// Example: when every field is null, each step adds 0, so the hash is 0 and is
			// recomputed on every call.
			result = gifid != null ? gifid.hashCode() : 0;
			result = result * 37 + (prevurl != null ? prevurl.hashCode() : 0);
			result = result * 37 + (url != null ? url.hashCode() : 0);
			result = result * 37 + (width != null ? width.hashCode() : 0);
			result = result * 37 + (height != null ? height.hashCode() : 0);
			result = result * 37 + (mp4url != null ? mp4url.hashCode() : 0);
			hashCode = result;
		}
		return result;
	}

	public static final class Builder extends Message.Builder<GifPB> {

		public String gifid;
		public String prevurl;
		public String url;
		public Integer width;
		public Integer height;
		public String mp4url;

		public Builder() {
		}

		/**
		 * Copies the field references of an existing message, so a caller can change one field and
		 * build an altered copy.
		 */
		public Builder(GifPB message) {
			super(message);
			if (message == null) {
				return;
			}
			this.gifid = message.gifid;
			this.prevurl = message.prevurl;
			this.url = message.url;
			this.width = message.width;
			this.height = message.height;
			this.mp4url = message.mp4url;
		}

		public Builder gifid(String gifid) {
			this.gifid = gifid;
			return this;
		}

		public Builder prevurl(String prevurl) {
			this.prevurl = prevurl;
			return this;
		}

		public Builder url(String url) {
			this.url = url;
			return this;
		}

		public Builder width(Integer width) {
			this.width = width;
			return this;
		}

		public Builder height(Integer height) {
			this.height = height;
			return this;
		}

		public Builder mp4url(String mp4url) {
			this.mp4url = mp4url;
			return this;
		}

		@Override
		public GifPB build() {
			// GifPB declares no REQUIRED field, so build skips checkRequiredFields and never fails
			// on missing values.
			return new GifPB(this);
		}
	}
}
