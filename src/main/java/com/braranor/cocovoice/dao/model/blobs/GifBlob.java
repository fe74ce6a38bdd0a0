/*
 * GIF message payload that plays the MP4 rendition when one is present and falls back to the GIF
 * URL otherwise.
 */
package com.braranor.cocovoice.dao.model.blobs;

import android.text.TextUtils;

import java.io.Serializable;

public final class GifBlob extends BaseChatBlob implements Serializable {
    public String gifid;
    public String url;
    public String prevUrl;
    public int width;
    public int height;
    public String thumb_bytes;

    public String mp4url;
    /**
     * Gives mp4url unless it is null or empty, else url.
     */
    public String getPlayAbleUrl(){
        return TextUtils.isEmpty(mp4url)?url:mp4url;
    }
    public boolean canUseMp4(){
        return !TextUtils.isEmpty(mp4url);
    }

    public long updated ;
    public boolean updateFav = true;
}
