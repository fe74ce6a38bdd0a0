/*
 * Immutable Wire protobuf message with two optional fields: an unsigned 64-bit setid (tag 1) and a
 * string stickertitle (tag 2). Instances come from the public constructor or from Builder.
 * Builder's build() passes the builder's fields to that same constructor and then hands the
 * builder to setBuilder. equals compares both fields and hashCode combines them.
 */
package com.selvevik.javaserver.imchatserver.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class IMChatShareStickerItemPB extends Message {

	public static final String DEFAULT_STICKERTITLE = "";
	public static final Long DEFAULT_SETID = Long.valueOf(0L);

	private static final long serialVersionUID = 0L;

	@ProtoField(tag = 1, type = Datatype.UINT64)
	public final Long setid;

	@ProtoField(tag = 2, type = Datatype.STRING)
	public final String stickertitle;

	/**
	 * Stores the arguments as given, so an omitted field stays null rather than taking its
	 * DEFAULT_ value.
	 */
	public IMChatShareStickerItemPB(Long setid, String stickertitle) {
		this.setid = setid;
		this.stickertitle = stickertitle;
	}

	private IMChatShareStickerItemPB(Builder builder) {
		this(builder.setid, builder.stickertitle);
		setBuilder(builder);
	}

	@Override
	public boolean equals(Object other) {
		if (other == this)
			return true;
		if (!(other instanceof IMChatShareStickerItemPB))
			return false;
		IMChatShareStickerItemPB o = (IMChatShareStickerItemPB) other;
		return equals(setid, o.setid) && equals(stickertitle, o.stickertitle);
	}

	@Override
	public int hashCode() {
		// The result is cached in the inherited hashCode field. With setid 5 and no title, the
		// result is 5*37+0 = 185.
		int result = hashCode;
		if (result == 0) {
			result = setid != null ? setid.hashCode() : 0;
			result = result * 37 + (stickertitle != null ? stickertitle.hashCode() : 0);
			hashCode = result;
		}
		return result;
	}

	public static final class Builder extends Message.Builder<IMChatShareStickerItemPB> {

		public Long setid;
		public String stickertitle;

		public Builder() {
		}

		public Builder(IMChatShareStickerItemPB message) {
			super(message);
			if (message == null)
				return;
			this.setid = message.setid;
			this.stickertitle = message.stickertitle;
		}

		public Builder setid(Long setid) {
			this.setid = setid;
			return this;
		}

		public Builder stickertitle(String stickertitle) {
			this.stickertitle = stickertitle;
			return this;
		}

		@Override
		public IMChatShareStickerItemPB build() {
			return new IMChatShareStickerItemPB(this);
		}
	}

}
