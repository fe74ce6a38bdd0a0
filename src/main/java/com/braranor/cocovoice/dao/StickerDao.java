package com.braranor.cocovoice.dao;

import com.braranor.cocovoice.dao.model.StickerModel;

import java.util.List;

public interface StickerDao extends BaseDao {
	
	public StickerModel getStickerById(long id);
	public List<StickerModel> getAllStickers();
	public void saveStickers(List<StickerModel> stickers, final StickerCallback callback);
	
	public void deleteStickers(List<StickerModel> stickers, final StickerCallback callback);
	
	public interface StickerCallback {
		public void onComplete();
	}
}
