/*
 * Immutable Wire protobuf message describing a web clip through four optional strings: title,
 * desc, url and imgurl (tags 1 to 4). Builder gathers them with chained setters. build() hands
 * them to the private constructor, which delegates to the public one and then calls setBuilder. No
 * required-field check runs. equals compares all four strings and hashCode folds them in tag
 * order.
 */
package com.selvevik.javaserver.imchatserver.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class IMChatWebClipItemPB extends Message {

	public static final String DEFAULT_TITLE = "";
	public static final String DEFAULT_DESC = "";
	public static final String DEFAULT_URL = "";
	public static final String DEFAULT_IMGURL = "";

	private static final long serialVersionUID = 0L;

	@ProtoField(tag = 1, type = Datatype.STRING)
	public final String title;

	@ProtoField(tag = 2, type = Datatype.STRING)
	public final String desc;

	@ProtoField(tag = 3, type = Datatype.STRING)
	public final String url;

	@ProtoField(tag = 4, type = Datatype.STRING)
	public final String imgurl;

	/**
	 * All four parameters are Strings, so argument order alone ties each value to its field.
	 * Fields left null stay null instead of taking their DEFAULT_ values.
	 */
	public IMChatWebClipItemPB(String title, String desc, String url, String imgurl) {
		this.title = title;
		this.desc = desc;
		this.url = url;
		this.imgurl = imgurl;
	}

	private IMChatWebClipItemPB(Builder builder) {
		this(builder.title, builder.desc, builder.url, builder.imgurl);
		setBuilder(builder);
	}

	@Override
	public boolean equals(Object other) {
		if (other == this)
			return true;
		if (!(other instanceof IMChatWebClipItemPB))
			return false;
		IMChatWebClipItemPB o = (IMChatWebClipItemPB) other;
		return equals(title, o.title) && equals(desc, o.desc) && equals(url, o.url) && equals(imgurl, o.imgurl);
	}

	@Override
	public int hashCode() {
		int result = hashCode;
		if (result == 0) {
			// The fields fold as ((title*37+desc)*37+url)*37+imgurl, with null counting as 0, and
			// the result is cached in the inherited field. With only imgurl set, the result is
			// just imgurl.hashCode().
			result = title != null ? title.hashCode() : 0;
			result = result * 37 + (desc != null ? desc.hashCode() : 0);
			result = result * 37 + (url != null ? url.hashCode() : 0);
			result = result * 37 + (imgurl != null ? imgurl.hashCode() : 0);
			hashCode = result;
		}
		return result;
	}

	public static final class Builder extends Message.Builder<IMChatWebClipItemPB> {

		public String title;
		public String desc;
		public String url;
		public String imgurl;

		public Builder() {
		}

		/**
		 * A null message leaves every field null, matching the empty constructor.
		 */
		public Builder(IMChatWebClipItemPB message) {
			super(message);
			if (message == null)
				return;
			this.title = message.title;
			this.desc = message.desc;
			this.url = message.url;
			this.imgurl = message.imgurl;
		}

		public Builder title(String title) {
			this.title = title;
			return this;
		}

		public Builder desc(String desc) {
			this.desc = desc;
			return this;
		}

		public Builder url(String url) {
			this.url = url;
			return this;
		}

		public Builder imgurl(String imgurl) {
			this.imgurl = imgurl;
			return this;
		}

		@Override
		public IMChatWebClipItemPB build() {
			return new IMChatWebClipItemPB(this);
		}
	}

}
