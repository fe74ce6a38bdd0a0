/*
 * Soma ad model of type 0 whose readiness depends on its media image being in the file cache. init
 * checks the cache for the media URL and, if the image is missing, asks AdsPicDownloader to fetch
 * it. When the download succeeds, the downloader calls setDownloaded, which marks the media loaded
 * only for a matching URL, and isLoaded reports that flag.
 */
package com.braranor.cocovoice.activity.ad.launch;

import android.text.TextUtils;

import com.obrilia.android.util.FileCacheStore;
import com.braranor.cocovoice.utils.AppUtils;

public class LinkAdsModel extends BaseSomaAdsModel {

    private boolean mediaLoaded;

    public LinkAdsModel() {
        super();
        type = 0;
    }

    /**
     * Sets the inherited fields directly; mediaLoaded starts false until init checks the cache.
     */
    public LinkAdsModel(long ad_id, String mediaUrl, String downloadUrl, long validTime) {
        this.ad_id = ad_id;
        this.mediaUrl = mediaUrl;
        this.downloadUrl = downloadUrl;
        this.validTime = validTime;
        type = 0;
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

    @Override
    public void init() {
        // A null or empty cache path counts as not cached, which starts a download.
        mediaLoaded = !TextUtils.isEmpty(FileCacheStore.getCacheFilePathByUrl(mediaUrl));
        if (!mediaLoaded) {
            AdsPicDownloader.getInstance().download(mediaUrl, this);
        }
    }

    @Override
    public void setDownloaded(String url) {
        // A callback for a different URL leaves the flag unchanged.
        if (AppUtils.isSameString(mediaUrl, url)) {
            mediaLoaded = true;
        }
    }

    @Override
    public boolean isLoaded() {
        return mediaLoaded;
    }


    @Override
    public void decodeBlob() {

    }

    @Override
    public byte[] encodeBlob() {
        // The inherited blobdata is returned as is, and decodeBlob reads nothing.
        return blobdata;
    }

    @Override
    public boolean isEqual(BaseSomaAdsModel adsModel) {
        // Two models are equal only when both are LinkAdsModel with the same ad id, download URL
        // and media URL; validTime and load state are ignored.
        if (adsModel == null || !(adsModel instanceof LinkAdsModel)) {
            return false;
        }

        return adsModel.ad_id == this.ad_id && 
                AppUtils.isSameString(adsModel.getDownloadUrl(), downloadUrl) && AppUtils.isSameString(adsModel.getMediaUrl(), mediaUrl);
    }
}
