/*
 * Immutable Wire protobuf message naming a sticker by two optional unsigned 64-bit ids: stickerid
 * (tag 1) and setid (tag 2). Builder collects the ids. build() goes through the private
 * constructor, which delegates to the public one and then calls setBuilder. equals and hashCode
 * use both ids.
 */
package com.selvevik.javaserver.imchatserver.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class IMChatStickerItemPB extends Message {

	private static final long serialVersionUID = 0L;

	public static final Long DEFAULT_STICKERID = Long.valueOf(0L);
	public static final Long DEFAULT_SETID = Long.valueOf(0L);

	@ProtoField(tag = 1, type = Datatype.UINT64)
	public final Long stickerid;

	@ProtoField(tag = 2, type = Datatype.UINT64)
	public final Long setid;

	/**
	 * Both parameters are Long, so swapping them at a call site compiles and silently exchanges
	 * the ids.
	 */
	public IMChatStickerItemPB(Long stickerid, Long setid) {
		this.stickerid = stickerid;
		this.setid = setid;
	}

	private IMChatStickerItemPB(Builder builder) {
		this(builder.stickerid, builder.setid);
		setBuilder(builder);
	}

	@Override
	public boolean equals(Object other) {
		if (other == this) {
			return true;
		}
		if (!(other instanceof IMChatStickerItemPB)) {
			return false;
		}
		IMChatStickerItemPB o = (IMChatStickerItemPB) other;
		return equals(stickerid, o.stickerid) && equals(setid, o.setid);
	}

	@Override
	public int hashCode() {
		// The result is cached in the inherited hashCode field, and a null id counts as 0. For
		// example, stickerid 1 and setid 2 give 1*37+2 = 39.
		int result = hashCode;
		if (result == 0) {
			result = stickerid != null ? stickerid.hashCode() : 0;
			result = result * 37 + (setid != null ? setid.hashCode() : 0);
			hashCode = result;
		}
		return result;
	}

	public static final class Builder extends Message.Builder<IMChatStickerItemPB> {

		public Long stickerid;
		public Long setid;

		public Builder() {
		}

		public Builder(IMChatStickerItemPB message) {
			super(message);
			if (message == null) {
				return;
			}
			this.stickerid = message.stickerid;
			this.setid = message.setid;
		}

		public Builder stickerid(Long stickerid) {
			this.stickerid = stickerid;
			return this;
		}

		public Builder setid(Long setid) {
			this.setid = setid;
			return this;
		}

		@Override
		public IMChatStickerItemPB build() {
			return new IMChatStickerItemPB(this);
		}
	}
}
