/*
 * Image message that, besides the parent's image fields, carries an original-resolution image: its
 * size, local path or URL, remote URL and encrypted-URL field. The width, height and URL getters
 * are overridden to report the original rather than the parent's values. decodeBlob and encodeBlob
 * write every parent and original field into one flat JSON object. The delete methods run the
 * parent's cleanup before removing the original file or its cached download.
 */
package com.braranor.cocovoice.dao.model.chatmessage;

import android.text.TextUtils;

import com.obrilia.android.util.FileCacheStore;
import com.obrilia.android.util.FileUtil;
import com.braranor.cocovoice.activity.chat.media.MediaDownloadTask;
import com.braranor.cocovoice.utils.AppUtils;

import java.io.File;

import org.json.JSONObject;

public class OrignalImageChatMessage extends ImageChatMessage {
    private int origImgWidth;  
    private int origImgHeight ;    
    private String origImgUrl;
    private String origImgUrlHttp;
    private String cryptorigimgurl;

    public OrignalImageChatMessage() {
        super();
        msgtype = kChatMsgType_OrigImage;
    }
    
    

	@Override
	public int getImgWidth() {
	    return getOrigImgWidth();
	}

	@Override
	public int getImgHeight() {
	    return getOrigImgHeight();
	}
	
    public int getOrigImgWidth() {
        return origImgWidth;
    }

    public void setOrigImgWidth(int origImgWidth) {
        this.origImgWidth = origImgWidth;
    }

    public int getOrigImgHeight() {
        return origImgHeight;
    }

    public void setOrigImgHeight(int origImgHeight) {
        this.origImgHeight = origImgHeight;
    }

    public String getOrigImgUrl() {
        return origImgUrl;
    }

    public void setOrigImgUrl(String origImgUrl) {
        this.origImgUrl = origImgUrl;
        // Only a local path is probed for GIF content; an empty value or one starting with "http"
        // leaves isGif as it was.
        if(!TextUtils.isEmpty(origImgUrl) && !origImgUrl.startsWith("http")){
        	isGif = AppUtils.isGifFile(new File(origImgUrl));
        }
    }
    
    public String getCryptorigimgurl() {
        return cryptorigimgurl;
    }

    public void setCryptorigimgurl(String cryptorigimgurl) {
        this.cryptorigimgurl = cryptorigimgurl;
    }

	public String getOrigImgUrlHttp() {
		return origImgUrlHttp;
	}


	public void setOrigImgUrlHttp(String origImgUrlHttp) {
		this.origImgUrlHttp = origImgUrlHttp;
	}



    



	@Override
	public String getImgUrl() {
	    return origImgUrl;
	}



	@Override
	public void decodeBlob() {
		try {
			// Keys mirror those written by encodeBlob; a missing key falls back to 0, false or an
			// empty string, and any error is logged, leaving the fields read so far in place.
			JSONObject jsonObj = new JSONObject(new String(blobdata));
			imgUrl = jsonObj.optString("imgUrl");
			imgSize = jsonObj.optLong("imgSize");
			imgWidth = jsonObj.optInt("imgWidth");
			imgHeight = jsonObj.optInt("imgHeight");
			origImgUrl = jsonObj.optString("origImgUrl");
			origImgWidth = jsonObj.optInt("origImgWidth");
			origImgHeight = jsonObj.optInt("origImgHeight");
			fileaes256key = jsonObj.optString("fileaes256key");
			cryptimgurl = jsonObj.optString("cryptimgurl");
			cryptorigimgurl = jsonObj.optString("cryptorigimgurl");
			thumb_bytes = jsonObj.optString("thumb_bytes");
			origImgUrlHttp = jsonObj.optString("origImgUrlHttp");
			cancelByUser = jsonObj.optBoolean("cancelByUser");
			isGif = jsonObj.optBoolean("isGif");
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	@Override
	public byte[] encodeBlob() {
		try {
			JSONObject jsonObj = new JSONObject();
			// org.json drops a key whose value is null, so null strings come back as empty strings
			// after decoding.
			jsonObj.put("imgUrl", this.imgUrl);
			jsonObj.put("imgSize", this.imgSize);
			jsonObj.put("imgWidth", this.imgWidth);
			jsonObj.put("imgHeight", this.imgHeight);

			jsonObj.put("origImgUrl", this.origImgUrl);
			jsonObj.put("origImgWidth", this.origImgWidth);
			jsonObj.put("origImgHeight", this.origImgHeight);
			jsonObj.put("fileaes256key", this.fileaes256key);
			jsonObj.put("cryptimgurl", this.cryptimgurl);
			jsonObj.put("cryptorigimgurl", this.cryptorigimgurl);
			
			jsonObj.put("thumb_bytes", this.thumb_bytes);
			jsonObj.put("origImgUrlHttp", this.origImgUrlHttp);
			jsonObj.put("cancelByUser", this.cancelByUser);
			jsonObj.put("isGif", this.isGif);
			blobdata = jsonObj.toString().getBytes();
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return blobdata;
	}

	@Override
	public void deleteMediaResource() {
		super.deleteMediaResource();
		// A null original path skips this step; a value starting with "http" is treated as a
		// remote URL whose cached copy is removed, and anything else as a local file.
		if (origImgUrl != null)
		{
   		if (origImgUrl.startsWith("http")) {
			//delete cached file in the directory of cache.
				FileCacheStore.deleteCacheFile(origImgUrl);
		} else {
			FileUtil.deleteFile(origImgUrl);
			FileUtil.addMediaToGallery(imgUrl);	// refresh media gallery
		}
		}
	}
	
	@Override
	public void deleteMediaForClean() {
		super.deleteMediaForClean();
		if (origImgUrl != null) {
			if (origImgUrl.startsWith("http")) {
				FileCacheStore.deleteCacheFile(origImgUrl);
			} else {
				// image in the gallery's SOMA Images folder, donot delete
                if (imgUrl.contains("SOMA Images/")) {
                        return;
				}
				FileUtil.deleteFile(origImgUrl);
				FileUtil.addMediaToGallery(imgUrl);	// refresh media gallery
			}
		}
	}
	
	@Override
	public void updateMediaPath(String origPath, String newUrl) {
		// Acts only when origPath equals the current original path, and origPath must be non-null;
		// other paths leave the message untouched. On a match the new path is recorded with the
		// row id, converted to a string, as its key.
		if (origPath.equals(origImgUrl)) {
			origImgUrl = newUrl;
			// GIF status is recomputed from the new local file.
			isGif = AppUtils.isGifFile(new File(newUrl));
            // 清除key
            fileaes256key = "";
            // 记录新的图片路径
            MediaDownloadTask.urlStore.put(String.valueOf(getRowid()), newUrl);
		}
	}
	
   
	

}
