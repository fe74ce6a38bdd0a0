package com.braranor.cocovoice.activity.model;

/**
 * One cached file on the clear-data page: its path, its size in bytes and the time of the chat
 * message it belongs to.
 */
public class ClearDataItem {
    private final String filePath;
    private final long size;
    private final long msgTime;

    public ClearDataItem(String filePath, long size, long msgTime) {
        this.filePath = filePath;
        this.size = size;
        this.msgTime = msgTime;
    }

    public String getFilePath() {
        return filePath;
    }

    public long getSize() {
        return size;
    }

    public long getMsgTime() {
        return msgTime;
    }
}
