/*
 * Immutable Wire message for one image: two address strings and three optional UINT32 numbers.
 * Every field is optional, so build makes no REQUIRED check and an item with every field null is
 * accepted. Readers substitute the DEFAULT_ values for nulls.
 */
package com.selvevik.javaserver.snsapp.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

/**
 * One picture of an image topic. imgprevurl is the preview address; sizes are in pixels and
 * filesize in bytes, each optional.
 */
public final class SnsImageItemPB extends Message {

	private static final long serialVersionUID = 0L;

	public static final String DEFAULT_IMGURL = "";
	public static final String DEFAULT_IMGPREVURL = "";
	/**
	 * Zero fallbacks for the sizes. Once defaults are applied, an absent size cannot be told apart
	 * from one sent as 0.
	 */
	public static final Integer DEFAULT_FILESIZE = 0;
	public static final Integer DEFAULT_IMGWIDTH = 0;
	public static final Integer DEFAULT_IMGHEIGHT = 0;

	@ProtoField(type = Message.Datatype.STRING, tag = 1)
	public final String imgurl;

	@ProtoField(type = Message.Datatype.STRING, tag = 2)
	public final String imgprevurl;

	/**
	 * UINT32 held in a Java int, which is signed. Values of 2147483648 or more come out negative;
	 * for example, 3000000000 reads as -1294967296.
	 */
	@ProtoField(type = Message.Datatype.UINT32, tag = 3)
	public final Integer filesize;

	@ProtoField(type = Message.Datatype.UINT32, tag = 4)
	public final Integer imgwidth;

	@ProtoField(type = Message.Datatype.UINT32, tag = 5)
	public final Integer imgheight;

	public SnsImageItemPB(String imgurl, String imgprevurl, Integer filesize, Integer imgwidth,
			Integer imgheight) {
		this.imgurl = imgurl;
		this.imgprevurl = imgprevurl;
		this.filesize = filesize;
		this.imgwidth = imgwidth;
		this.imgheight = imgheight;
	}

	private SnsImageItemPB(Builder builder) {
		this(builder.imgurl, builder.imgprevurl, builder.filesize, builder.imgwidth,
				builder.imgheight);
		setBuilder(builder);
	}

	@Override
	public boolean equals(Object other) {
		if (other == this)
			return true;
		if (!(other instanceof SnsImageItemPB))
			return false;
		SnsImageItemPB o = (SnsImageItemPB) other;
		// Null and an empty string differ here, though both read as empty once the defaults are
		// applied.
		return equals(imgurl, o.imgurl) && equals(imgprevurl, o.imgprevurl)
				&& equals(filesize, o.filesize) && equals(imgwidth, o.imgwidth)
				&& equals(imgheight, o.imgheight);
	}

	@Override
	public int hashCode() {
		int result = hashCode;
		if (result == 0) {
			// Example: imgwidth 640 and imgheight 480 with the other fields null give 0, 0, 0,
			// then 0*37+640 = 640, then 640*37+480 = 24160.
			result = imgurl != null ? imgurl.hashCode() : 0;
			result = result * 37 + (imgprevurl != null ? imgprevurl.hashCode() : 0);
			result = result * 37 + (filesize != null ? filesize.hashCode() : 0);
			result = result * 37 + (imgwidth != null ? imgwidth.hashCode() : 0);
			result = result * 37 + (imgheight != null ? imgheight.hashCode() : 0);
			hashCode = result;
		}
		return result;
	}

	public static final class Builder extends Message.Builder<SnsImageItemPB> {

		public String imgurl;
		public String imgprevurl;
		public Integer filesize;
		public Integer imgwidth;
		public Integer imgheight;

		public Builder() {
		}

		public Builder(SnsImageItemPB message) {
			super(message);
			if (message == null)
				return;
			this.imgurl = message.imgurl;
			this.imgprevurl = message.imgprevurl;
			this.filesize = message.filesize;
			this.imgwidth = message.imgwidth;
			this.imgheight = message.imgheight;
		}

		public Builder imgurl(String imgurl) {
			this.imgurl = imgurl;
			return this;
		}

		public Builder imgprevurl(String imgprevurl) {
			this.imgprevurl = imgprevurl;
			return this;
		}

		public Builder filesize(Integer filesize) {
			this.filesize = filesize;
			return this;
		}

		public Builder imgwidth(Integer imgwidth) {
			this.imgwidth = imgwidth;
			return this;
		}

		public Builder imgheight(Integer imgheight) {
			this.imgheight = imgheight;
			return this;
		}

		@Override
		public SnsImageItemPB build() {
			// There are no REQUIRED fields, so checkRequiredFields is not called.
			return new SnsImageItemPB(this);
		}
	}
}
