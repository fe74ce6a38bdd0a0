/*
 * Holds one app-install ad for the launch screen: its media and icon URLs, title and whether each
 * image is already on local disk. init checks the file cache for both images and asks
 * AdsPicDownloader for any that are missing. setDownloaded records each URL that finished, and
 * isLoaded reports readiness once both flags are set. Only iconUrl and title are stored in the
 * shared blob, so install and the load flags are not persisted.
 */
package com.braranor.cocovoice.activity.ad.launch;

import android.text.TextUtils;

import com.obrilia.android.util.FileCacheStore;
import com.braranor.cocovoice.utils.AppUtils;

import org.json.JSONObject;

public class APPAdsModel extends BaseSomaAdsModel {
	private String iconUrl;
	private String title;
	private String install; // 安装
	private boolean mediaLoaded;
	private boolean iconLoaded;

	public APPAdsModel() {
		super();
		this.type = TYPE_APP;
	}

	/**
	 * An empty icon URL counts as already loaded, because there is nothing to fetch and isLoaded
	 * would otherwise never turn true.
	 */
	public APPAdsModel(long ad_id, String imgUrl, String iconUrl, String title, long validTime, String downloadUrl) {
		this.ad_id = ad_id;
		this.mediaUrl = imgUrl;
		this.iconUrl = iconUrl;
		this.title = title;
		this.validTime = validTime;
		this.downloadUrl = downloadUrl;
		this.type = TYPE_APP;
		if (TextUtils.isEmpty(iconUrl)) {
			this.iconLoaded = true;
		}
	}

	@Override
	public String getMediaUrl() {
		return mediaUrl;
	}

	@Override
	public void setMediaUrl(String imgUrl) {
		this.mediaUrl = imgUrl;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getInstall() {
		return install;
	}

	public void setInstall(String install) {
		this.install = install;
	}

	@Override
	public String getDownloadUrl() {
		return downloadUrl;
	}

	@Override
	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}

	public boolean isMediaLoaded() {
		return mediaLoaded;
	}

	public void setMediaLoaded(boolean mediaLoaded) {
		this.mediaLoaded = mediaLoaded;
	}

	public boolean isIconLoaded() {
		return iconLoaded;
	}

	public void setIconLoaded(boolean iconLoaded) {
		this.iconLoaded = iconLoaded;
	}

	/**
	 * A non-empty cache path for a URL means that file is already on disk. Only the images not
	 * found are downloaded, with this model passed so the result can be reported back.
	 */
	public void init() {
		mediaLoaded = !TextUtils.isEmpty(FileCacheStore.getCacheFilePathByUrl(mediaUrl));
		if (!TextUtils.isEmpty(iconUrl)) {
			iconLoaded = !TextUtils.isEmpty(FileCacheStore.getCacheFilePathByUrl(iconUrl));
		} else {
			iconLoaded = true;
		}

		if (!mediaLoaded) {
			AdsPicDownloader.getInstance().download(mediaUrl, this);
		}
		if (!iconLoaded) {
			AdsPicDownloader.getInstance().download(iconUrl, this);
		}
	}

	/**
	 * The media URL is matched first, so if media and icon share one URL a single call sets only
	 * mediaLoaded. A URL matching neither is ignored.
	 */
	public void setDownloaded(String url) {
		if (AppUtils.isStringEqual(mediaUrl, url)) {
			mediaLoaded = true;
		} else if (AppUtils.isStringEqual(iconUrl, url)) {
			iconLoaded = true;
		}
	}

	public boolean isLoaded() {
		return mediaLoaded && iconLoaded;
	}

	/**
	 * optString yields an empty string for a missing key. Any failure, such as null blobdata, is
	 * printed and leaves both fields unchanged.
	 */
	@Override
	public void decodeBlob() {
		try {
			JSONObject bloob = new JSONObject(new String(blobdata));
			iconUrl = bloob.optString("iconUrl");
			title = bloob.optString("title");
		} catch (Throwable e) {
			e.printStackTrace();
		}

	}

	/**
	 * If building the JSON fails, the previous blobdata is returned unchanged.
	 */
	@Override
	public byte[] encodeBlob() {
		try {
			JSONObject bloob = new JSONObject();
			bloob.put("iconUrl", iconUrl);
			bloob.put("title", title);
			blobdata = bloob.toString().getBytes();
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return blobdata;
	}

	/**
	 * Two app ads are equal when ad_id, download URL, icon URL, title and media URL all match.
	 * Type, validity time, install text and load flags are not compared.
	 */
	@Override
	public boolean isEqual(BaseSomaAdsModel other) {
		if (other == null || !(other instanceof APPAdsModel)) {
			return false;
		} else {
			return other.ad_id == this.ad_id && AppUtils.isStringEqual(other.getDownloadUrl(), this.downloadUrl)
					&& (AppUtils.isStringEqual(((APPAdsModel) other).getIconUrl(), this.iconUrl))
					&& (AppUtils.isStringEqual(((APPAdsModel) other).getTitle(), this.title))
					&& (AppUtils.isStringEqual(other.getMediaUrl(), this.mediaUrl));
		}
	}

	@Override
	public String toString() {
		return "APPAdsModel{" + "iconUrl='" + iconUrl + '\'' + ", title='" + title + '\'' + ", install='" + install + '\'' + ", mediaLoaded=" + mediaLoaded + ", iconLoaded=" + iconLoaded + '}';
	}
}
