/*
 * File message payload with size, name, thumbnail, download URL, AES-256 key, local path, MIME
 * type and an original-image flag; it can be cloned.
 */
package com.braranor.cocovoice.dao.model.blobs;

import java.io.Serializable;

public final class FileBlob extends BaseChatBlob implements Serializable, Cloneable {

    public boolean cancelByUser;
    public long fileSize;
    public String name;
    public String thumbBytes;
    public String urlHttp;
    public String fileaes256key;
    public String localPath;

    public String mimeType;
    /**
     * 是否使用原图发送
     */
    public boolean isOrgPath;

    /**
     * Returns null, after printing the stack trace, if super.clone() throws.
     */
    @Override
    public FileBlob clone() {
        FileBlob o = null;
        try {
            o = (FileBlob) super.clone();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return o;
    }
}
