/*
 * Base for launch-screen ad models, holding the fields every ad type shares plus an opaque blob in
 * which each subclass stores its own fields through encodeBlob and decodeBlob. Expiry is judged
 * against the session's server time.
 */
package com.braranor.cocovoice.activity.ad.launch;

import com.braranor.baba.SessionManager;
import com.braranor.cocovoice.utils.BaseModel;

public abstract class BaseSomaAdsModel extends BaseModel {

	/**
	 * Ad type codes stored in type: a page ad or an app ad.
	 */
	public static final int TYPE_PAGE = 0; // 页面
	public static final int TYPE_APP = 1; // APP

	protected int type;
	protected long ad_id;
	protected String mediaUrl;
	protected String downloadUrl;// 下载路径
	protected long validTime;// 到期时间

	/**
	 * Subclass-specific data as bytes, written by encodeBlob and read back by decodeBlob.
	 */
	protected byte[] blobdata;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public long getValidTime() {
		return validTime;
	}

	public void setValidTime(long validTime) {
		this.validTime = validTime;
	}

	public abstract boolean isLoaded();

	public abstract void setDownloaded(String url);

	public abstract void init();

	public abstract void decodeBlob();

	public abstract byte[] encodeBlob();

	public abstract boolean isEqual(BaseSomaAdsModel other);

	public long getAd_id() {
		return ad_id;
	}

	public void setAd_id(long ad_id) {
		this.ad_id = ad_id;
	}

	public String getMediaUrl() {
		return mediaUrl;
	}

	public void setMediaUrl(String mediaUrl) {
		this.mediaUrl = mediaUrl;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}

	// 判断广告是否有效
	public boolean isValid() {
		// The ad is valid only while server time is strictly below validTime. With validTime 1000,
		// server time 999 gives true and 1000 gives false.
		return SessionManager.getInstance().getServerTime() < validTime;
	}

	/**
	 * Copies the shared fields from me into finish and returns finish. The blob array reference is
	 * shared rather than copied, and subclass fields in finish stay unset until decodeBlob is
	 * called on it.
	 */
	public static BaseSomaAdsModel clone(BaseSomaAdsModel me, BaseSomaAdsModel finish) {
		finish.ad_id = me.ad_id;
		finish.type = me.type;
		finish.downloadUrl = me.downloadUrl;
		finish.mediaUrl = me.mediaUrl;
		finish.validTime = me.validTime;
		finish.blobdata = me.blobdata;
		return finish;
	}
}
