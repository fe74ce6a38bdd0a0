/*
 * Declares the sticker operations: syncing the sticker list, fetching one pack's detail, and
 * uploading customized stickers.
 */
package com.braranor.cocovoice.bizlogicservice;

import com.selvevik.javaserver.compsticker.proto.StickerCustomizePB;

import java.util.List;

public interface StickerRPCRequestService {
	void syncStickerList();

	void getStickerDetail(long packId);

	void uploadStickerCustomize(List<StickerCustomizePB.Builder> list);
}
