/*
 * Rich media link payload whose setters derive display fields. setImgurl builds a preview URL,
 * setUrl sets the fullscreen and popup flags from markers in the URL, and setWidthAndHeight scales
 * the height to a fixed width.
 */
package com.braranor.cocovoice.dao.model.blobs;

import android.text.TextUtils;

import com.braranor.cocovoice.activity.chat.voip.ChatConstants;

import java.io.Serializable;

public final class RichMediaBlob extends BaseChatBlob  implements Serializable {
    public String url;
    public String imgurl;
    public String title;
    public String desc;
    public int urltype;
    public boolean fullScreen;
    public int height;
  	public boolean popup = false;//代表此消息为全屏状态
       public boolean hasPoped = false;//记录此消息是否弹出过

    public String prewImgUrl;

    public int orgWidth;
    public int orgHeight;

    /**
     * Replaces everything from the last dot onward with ChatConstants.imageSuffix, e.g. "h/a.jpg"
     * becomes "h/a" plus the suffix. With no dot, prewImgUrl keeps its old value.
     */
    public void setImgurl(String imgurl) {
        this.imgurl = imgurl;

        // construct preview URL for the image
        if (!TextUtils.isEmpty(imgurl)) {
            int dotPosition = imgurl.lastIndexOf(".");
            if (dotPosition != -1) {
                prewImgUrl = imgurl.substring(0, dotPosition)
                        + ChatConstants.imageSuffix;
            }
        }
    }

    /**
     * "display=popup" sets both flags; "#fullscreen" sets only fullScreen. A null url leaves both
     * unchanged.
     */
    public void setUrl(String url){
    	this.url = url;
    	if(url != null){
        	fullScreen = url.contains("#fullscreen");
        	if(!fullScreen){
        		fullScreen = url.contains("display=popup");
        	}
    		popup = url.contains("display=popup");
    	}
    }

	/**
	 * Sizes of 0 or less are ignored; otherwise height = h * imageSize / w, truncated.
	 */
	public void setWidthAndHeight(int w, int h) {
		if (w <= 0 || h <= 0) {
			return;
		}
		orgWidth = w;
		orgHeight = h;
		height = (int) (h * (((ChatConstants.imageSize * 1.0f) / w)));
	}
}
