/*
 * Wire message carrying a result code and an optional StickerPB for one sticker set. Callers
 * either use the public constructor or fill a Builder and call build(), which checks that ret is
 * set. equals and hashCode compare both fields, and the hash is cached in the inherited hashCode
 * field.
 */
package com.selvevik.javaserver.compsticker.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class GetStickerDetailResponse extends Message {

	private static final long serialVersionUID = 0L;

	public static final Integer DEFAULT_RET = 0;

	@ProtoField(label = Message.Label.REQUIRED, type = Message.Datatype.INT32, tag = 1)
	public final Integer ret;

	@ProtoField(tag = 2)
	public final StickerPB stickerDetail;

	public GetStickerDetailResponse(Integer ret, StickerPB stickerDetail) {
		this.ret = ret;
		this.stickerDetail = stickerDetail;
	}

	private GetStickerDetailResponse(Builder builder) {
		this(builder.ret, builder.stickerDetail);
		setBuilder(builder);
	}

	@Override
	public boolean equals(Object other) {
		if (other == this)
			return true;
		if (!(other instanceof GetStickerDetailResponse))
			return false;
		GetStickerDetailResponse o = (GetStickerDetailResponse) other;
		return equals(ret, o.ret) && equals(stickerDetail, o.stickerDetail);
	}

	@Override
	public int hashCode() {
		// A cached value of 0 means the hash has not been computed yet. With ret 2 and no sticker
		// the hash is 2 * 37 + 0 = 74. With ret 0 and no sticker the result is 0, so it is
		// recomputed on every call.
		int result = hashCode;
		if (result == 0) {
			result = ret != null ? ret.hashCode() : 0;
			result = result * 37 + (stickerDetail != null ? stickerDetail.hashCode() : 0);
			hashCode = result;
		}
		return result;
	}

	public static final class Builder extends Message.Builder<GetStickerDetailResponse> {

		public Integer ret;
		public StickerPB stickerDetail;

		public Builder() {
		}

		public Builder(GetStickerDetailResponse message) {
			super(message);
			if (message == null)
				return;
			this.ret = message.ret;
			this.stickerDetail = message.stickerDetail;
		}

		public Builder ret(Integer ret) {
			this.ret = ret;
			return this;
		}

		public Builder stickerDetail(StickerPB stickerDetail) {
			this.stickerDetail = stickerDetail;
			return this;
		}

		@Override
		public GetStickerDetailResponse build() {
			checkRequiredFields();
			return new GetStickerDetailResponse(this);
		}
	}
}
