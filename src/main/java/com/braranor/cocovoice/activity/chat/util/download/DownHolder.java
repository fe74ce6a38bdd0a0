/*
 * Mutable state for one download: its id, source URL, byte counts, percent progress, retry count,
 * kind and related chat message. DownLoadUtil keys its tracking by id and updates fileSize,
 * nowDown and progress as bytes arrive.
 */
package com.braranor.cocovoice.activity.chat.util.download;

import com.braranor.cocovoice.dao.model.chatmessage.ChatMessageModel;

public class DownHolder {
    public String id;
    public String select;
    public String urlString;
    /**
     * fileSize and nowDown start at 0; DownLoadUtil.publishProgress derives progress from them.
     */
    public long fileSize = 0;
    public long nowDown = 0;
    public int progress;
    public int retry = 0;
    public DownLoadType mDownLoadType;
    public ChatMessageModel chatMessageModel;
    /**
     * When true, DownLoadUtil migrates the finished download into the moments file cache under its
     * URL.
     */
    public boolean useMomentCache;

    public enum DownLoadType {
        Image, DownLoadType, BigImage
    }

    @Override
    public String toString() {
        return "DownHolder{" +
                "id='" + id + '\'' +
                ", select='" + select + '\'' +
                ", urlString='" + urlString + '\'' +
                ", fileSize=" + fileSize +
                ", nowDown=" + nowDown +
                ", progress=" + progress +
                ", retry=" + retry +
                ", mDownLoadType=" + mDownLoadType +
                ", chatMessageModel=" + chatMessageModel +
                ", useMomentCache=" + useMomentCache +
                '}';
    }
}
