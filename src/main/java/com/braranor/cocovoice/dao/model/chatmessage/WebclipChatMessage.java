package com.braranor.cocovoice.dao.model.chatmessage;

import org.json.JSONObject;

/**
 * A shared web page: its URL, title, description and preview image URL, kept as JSON in blobdata.
 */
public class WebclipChatMessage extends GroupMessageModel {

    private static final long serialVersionUID = 1L;

    private String url;
    private String title;
    private String description;
    private String image;

    public WebclipChatMessage() {
        msgtype = kChatMsgType_Webclip;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    /**
     * Null values are left out of the JSON. If encoding fails, the previous blobdata is returned.
     */
    @Override
    public byte[] encodeBlob() {
        try {
            JSONObject json = new JSONObject();
            json.put("url", url);
            json.put("title", title);
            json.put("desc", description);
            json.put("image", image);
            blobdata = json.toString().getBytes();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return blobdata;
    }

    /**
     * Null or malformed data leaves all fields unchanged.
     */
    @Override
    public void decodeBlob() {
        if (blobdata == null) {
            return;
        }
        try {
            JSONObject json = new JSONObject(new String(blobdata));
            url = json.optString("url", null);
            title = json.optString("title", null);
            description = json.optString("desc", null);
            image = json.optString("image", null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
