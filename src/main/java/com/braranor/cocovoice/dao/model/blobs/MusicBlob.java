/*
 * Music message payload: size, play time, name, author, genere, mId, pId, download URL, AES-256
 * key and local path; it can be cloned.
 */
package com.braranor.cocovoice.dao.model.blobs;

import java.io.Serializable;

public final class MusicBlob extends BaseChatBlob  implements Serializable,Cloneable {
    public boolean cancelByUser;
    public long fileSize;
    public int playTime;
    public String name;
    public String author;
    public String genere;
    public long mId;
    public long pId;
    public String urlHttp;
    public String fileaes256key;
    public String localPath;

    /**
     * Gives null, after printing the stack trace, if super.clone() throws.
     */
    @Override
    public MusicBlob clone(){
        MusicBlob o = null;
            try
            {
                o = (MusicBlob) super.clone();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        return o;
        }

}
