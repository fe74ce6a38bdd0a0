/*
 * Immutable Wire protobuf message for a short video item, with eleven optional fields: size, URLs,
 * duration, type, inline thumbnail bytes, URLs for the encrypted variants, a key string and the
 * frame dimensions. Builder gathers values through chained setters. build() forwards them to the
 * private constructor, which calls the public eleven-argument constructor and then setBuilder.
 * equals checks all eleven fields and hashCode folds them in declaration order. When a field is
 * added, both methods must be extended together with the Builder copy constructor.
 */
package com.selvevik.javaserver.imchatserver.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import okio.ByteString;

public final class IMChatShortVideoItemPB extends Message {

	/**
	 * Neither constructor substitutes these defaults, so a field left unset stays null.
	 */
	public static final Long DEFAULT_VIDEOSIZE = Long.valueOf(0L);
	public static final String DEFAULT_VIDEOURL = "";
	public static final Integer DEFAULT_PLAYDURATION = Integer.valueOf(0);
	public static final Integer DEFAULT_VIDEOTYPE = Integer.valueOf(0);
	public static final String DEFAULT_IMGURL = "";
	public static final ByteString DEFAULT_THUMB_BYTES = ByteString.EMPTY;
	public static final String DEFAULT_CRYPTVIDEOURL = "";
	public static final String DEFAULT_CRYPTIMGURL = "";
	public static final String DEFAULT_FILEAES256KEY = "";
	public static final Integer DEFAULT_WIDTH = Integer.valueOf(0);
	public static final Integer DEFAULT_HEIGHT = Integer.valueOf(0);

	private static final long serialVersionUID = 0L;

	/**
	 * videosize is UINT64 on the wire but is held in a signed Long, so values above Long.MAX_VALUE
	 * appear negative here.
	 */
	@ProtoField(tag = 1, type = Datatype.UINT64)
	public final Long videosize;

	@ProtoField(tag = 2, type = Datatype.STRING)
	public final String videourl;

	@ProtoField(tag = 3, type = Datatype.INT32)
	public final Integer playduration;

	@ProtoField(tag = 4, type = Datatype.INT32)
	public final Integer videotype;

	@ProtoField(tag = 5, type = Datatype.STRING)
	public final String imgurl;

	@ProtoField(tag = 6, type = Datatype.BYTES)
	public final ByteString thumb_bytes;

	@ProtoField(tag = 7, type = Datatype.STRING)
	public final String cryptvideourl;

	@ProtoField(tag = 8, type = Datatype.STRING)
	public final String cryptimgurl;

	/**
	 * Tag 10 follows cryptimgurl's tag 8. The tag number, not the field's position in the class,
	 * fixes its place in the encoding.
	 */
	@ProtoField(tag = 10, type = Datatype.STRING)
	public final String fileaes256key;

	@ProtoField(tag = 11, type = Datatype.INT32)
	public final Integer width;

	@ProtoField(tag = 12, type = Datatype.INT32)
	public final Integer height;

	/**
	 * Parameter order must match the call in the private Builder constructor. Five parameters are
	 * Strings and four are Integers, so swapping two neighbours still compiles but silently
	 * mis-assigns the fields.
	 */
	public IMChatShortVideoItemPB(Long videosize, String videourl, Integer playduration, Integer videotype,
			String imgurl, ByteString thumb_bytes, String cryptvideourl, String cryptimgurl, String fileaes256key,
			Integer width, Integer height) {
		this.videosize = videosize;
		this.videourl = videourl;
		this.playduration = playduration;
		this.videotype = videotype;
		this.imgurl = imgurl;
		this.thumb_bytes = thumb_bytes;
		this.cryptvideourl = cryptvideourl;
		this.cryptimgurl = cryptimgurl;
		this.fileaes256key = fileaes256key;
		this.width = width;
		this.height = height;
	}

	private IMChatShortVideoItemPB(Builder builder) {
		// Arguments are passed by position in the public constructor's order, for example width
		// before height. setBuilder runs only after every field has been assigned.
		this(builder.videosize, builder.videourl, builder.playduration, builder.videotype, builder.imgurl,
				builder.thumb_bytes, builder.cryptvideourl, builder.cryptimgurl, builder.fileaes256key, builder.width,
				builder.height);
		setBuilder(builder);
	}

	@Override
	public boolean equals(Object other) {
		if (other == this)
			return true;
		if (!(other instanceof IMChatShortVideoItemPB))
			return false;
		IMChatShortVideoItemPB o = (IMChatShortVideoItemPB) other;
		// Two messages are equal only when all eleven field pairs match. The && chain stops at the
		// first pair that differs.
		return equals(videosize, o.videosize) && equals(videourl, o.videourl) && equals(playduration, o.playduration)
				&& equals(videotype, o.videotype) && equals(imgurl, o.imgurl) && equals(thumb_bytes, o.thumb_bytes)
				&& equals(cryptvideourl, o.cryptvideourl) && equals(cryptimgurl, o.cryptimgurl)
				&& equals(fileaes256key, o.fileaes256key) && equals(width, o.width) && equals(height, o.height);
	}

	@Override
	public int hashCode() {
		// The result is cached in the inherited hashCode field, where 0 means not yet computed. A
		// message whose real hash is 0 is therefore recomputed on every call.
		int result = hashCode;
		if (result == 0) {
			// Each step multiplies by 37 and adds the next field's hash, counting null as 0, and
			// int overflow wraps. If only width=1 and height=2 are set, the result is 1*37+2 = 39.
			result = videosize != null ? videosize.hashCode() : 0;
			result = result * 37 + (videourl != null ? videourl.hashCode() : 0);
			result = result * 37 + (playduration != null ? playduration.hashCode() : 0);
			result = result * 37 + (videotype != null ? videotype.hashCode() : 0);
			result = result * 37 + (imgurl != null ? imgurl.hashCode() : 0);
			result = result * 37 + (thumb_bytes != null ? thumb_bytes.hashCode() : 0);
			result = result * 37 + (cryptvideourl != null ? cryptvideourl.hashCode() : 0);
			result = result * 37 + (cryptimgurl != null ? cryptimgurl.hashCode() : 0);
			result = result * 37 + (fileaes256key != null ? fileaes256key.hashCode() : 0);
			result = result * 37 + (width != null ? width.hashCode() : 0);
			result = result * 37 + (height != null ? height.hashCode() : 0);
			hashCode = result;
		}
		return result;
	}

	public static final class Builder extends Message.Builder<IMChatShortVideoItemPB> {

		public Long videosize;
		public String videourl;
		public Integer playduration;
		public Integer videotype;
		public String imgurl;
		public ByteString thumb_bytes;
		public String cryptvideourl;
		public String cryptimgurl;
		public String fileaes256key;
		public Integer width;
		public Integer height;

		public Builder() {
		}

		/**
		 * Copies every field from an existing message so it can be changed and rebuilt. A null
		 * message leaves all fields null, the same as the no-argument constructor.
		 */
		public Builder(IMChatShortVideoItemPB message) {
			super(message);
			if (message == null)
				return;
			this.videosize = message.videosize;
			this.videourl = message.videourl;
			this.playduration = message.playduration;
			this.videotype = message.videotype;
			this.imgurl = message.imgurl;
			this.thumb_bytes = message.thumb_bytes;
			this.cryptvideourl = message.cryptvideourl;
			this.cryptimgurl = message.cryptimgurl;
			this.fileaes256key = message.fileaes256key;
			this.width = message.width;
			this.height = message.height;
		}

		public Builder videosize(Long videosize) {
			this.videosize = videosize;
			return this;
		}

		public Builder videourl(String videourl) {
			this.videourl = videourl;
			return this;
		}

		public Builder playduration(Integer playduration) {
			this.playduration = playduration;
			return this;
		}

		public Builder videotype(Integer videotype) {
			this.videotype = videotype;
			return this;
		}

		public Builder imgurl(String imgurl) {
			this.imgurl = imgurl;
			return this;
		}

		public Builder thumb_bytes(ByteString thumb_bytes) {
			this.thumb_bytes = thumb_bytes;
			return this;
		}

		public Builder cryptvideourl(String cryptvideourl) {
			this.cryptvideourl = cryptvideourl;
			return this;
		}

		public Builder cryptimgurl(String cryptimgurl) {
			this.cryptimgurl = cryptimgurl;
			return this;
		}

		public Builder fileaes256key(String fileaes256key) {
			this.fileaes256key = fileaes256key;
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

		/**
		 * No required-field check runs, because none of the fields is labelled REQUIRED. An empty
		 * builder yields a message whose fields are all null.
		 */
		@Override
		public IMChatShortVideoItemPB build() {
			return new IMChatShortVideoItemPB(this);
		}
	}

}
