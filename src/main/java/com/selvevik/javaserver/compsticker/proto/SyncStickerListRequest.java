/*
 * Wire request for a sticker-list sync, holding an optional MobRequestBase header, the user id and
 * two optional client timestamps. Only uid is REQUIRED, so build() succeeds with a null baseinfo
 * and null timestamps, and nothing in this class substitutes the DEFAULT 0 for a missing
 * timestamp. equals and hashCode take the four fields in tag order, and the hash is cached after
 * the first nonzero result.
 */
package com.selvevik.javaserver.compsticker.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import zus.im.tcplogin.proto.MobRequestBase;

/**
 * Sends the times of the client's last market and custom sticker syncs; the response carries what
 * changed since.
 */
public final class SyncStickerListRequest extends Message {

	private static final long serialVersionUID = 0L;

	public static final Long DEFAULT_UID = 0L;
	public static final Long DEFAULT_CLIENTSTICKERSYNCTIMESTAMP = 0L;
	public static final Long DEFAULT_CLIENTCUSTOMIZESYNCTIMESTAMP = 0L;

	@ProtoField(tag = 1)
	public final MobRequestBase baseinfo;

	@ProtoField(label = Message.Label.REQUIRED, type = Message.Datatype.UINT64, tag = 2)
	public final Long uid;

	/**
	 * Both timestamps stay null when unset; the DEFAULT constants supply 0 only to code that asks
	 * for them.
	 */
	@ProtoField(type = Message.Datatype.UINT64, tag = 3)
	public final Long clientStickerSyncTimestamp;

	@ProtoField(type = Message.Datatype.UINT64, tag = 4)
	public final Long clientCustomizeSyncTimestamp;

	public SyncStickerListRequest(MobRequestBase baseinfo, Long uid,
			Long clientStickerSyncTimestamp, Long clientCustomizeSyncTimestamp) {
		this.baseinfo = baseinfo;
		this.uid = uid;
		this.clientStickerSyncTimestamp = clientStickerSyncTimestamp;
		this.clientCustomizeSyncTimestamp = clientCustomizeSyncTimestamp;
	}

	private SyncStickerListRequest(Builder builder) {
		this(builder.baseinfo, builder.uid, builder.clientStickerSyncTimestamp,
				builder.clientCustomizeSyncTimestamp);
		setBuilder(builder);
	}

	@Override
	public boolean equals(Object other) {
		if (other == this)
			return true;
		if (!(other instanceof SyncStickerListRequest))
			return false;
		SyncStickerListRequest o = (SyncStickerListRequest) other;
		return equals(baseinfo, o.baseinfo) && equals(uid, o.uid)
				&& equals(clientStickerSyncTimestamp, o.clientStickerSyncTimestamp)
				&& equals(clientCustomizeSyncTimestamp, o.clientCustomizeSyncTimestamp);
	}

	@Override
	public int hashCode() {
		int result = hashCode;
		if (result == 0) {
			// baseinfo is a nested message, so its own hashCode feeds the first step. With
			// baseinfo null, uid 5 and both timestamps null, the hash is 0*37+5=5, then 185, then
			// 6845.
			result = baseinfo != null ? baseinfo.hashCode() : 0;
			result = result * 37 + (uid != null ? uid.hashCode() : 0);
			result = result * 37 + (clientStickerSyncTimestamp != null ? clientStickerSyncTimestamp.hashCode() : 0);
			result = result * 37 + (clientCustomizeSyncTimestamp != null ? clientCustomizeSyncTimestamp.hashCode() : 0);
			hashCode = result;
		}
		return result;
	}

	public static final class Builder extends Message.Builder<SyncStickerListRequest> {

		public MobRequestBase baseinfo;
		public Long uid;
		public Long clientStickerSyncTimestamp;
		public Long clientCustomizeSyncTimestamp;

		public Builder() {
		}

		/**
		 * Copies the header reference along with the three numbers, so a rebuilt request carries
		 * the same MobRequestBase object.
		 */
		public Builder(SyncStickerListRequest message) {
			super(message);
			if (message == null)
				return;
			this.baseinfo = message.baseinfo;
			this.uid = message.uid;
			this.clientStickerSyncTimestamp = message.clientStickerSyncTimestamp;
			this.clientCustomizeSyncTimestamp = message.clientCustomizeSyncTimestamp;
		}

		public Builder baseinfo(MobRequestBase baseinfo) {
			this.baseinfo = baseinfo;
			return this;
		}

		public Builder uid(Long uid) {
			this.uid = uid;
			return this;
		}

		public Builder clientStickerSyncTimestamp(Long clientStickerSyncTimestamp) {
			this.clientStickerSyncTimestamp = clientStickerSyncTimestamp;
			return this;
		}

		public Builder clientCustomizeSyncTimestamp(Long clientCustomizeSyncTimestamp) {
			this.clientCustomizeSyncTimestamp = clientCustomizeSyncTimestamp;
			return this;
		}

		@Override
		public SyncStickerListRequest build() {
			// Fails only when uid, the single REQUIRED field, is null.
			checkRequiredFields();
			return new SyncStickerListRequest(this);
		}
	}
}
