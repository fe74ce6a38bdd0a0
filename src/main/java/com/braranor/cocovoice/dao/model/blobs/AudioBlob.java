/*
 * Audio message payload: played flag, file size, plain and encrypted file URLs with an AES-256
 * key, and play time.
 */
package com.braranor.cocovoice.dao.model.blobs;

import java.io.Serializable;

public final class AudioBlob extends BaseChatBlob  implements Serializable {
    public boolean played;
    public long fileSize;
    public String fileUrl;
    public String fileUrlHttp;
    public String cryptfileurlHttp;
    public String fileaes256key;
    public int playTime;

}
