/*
 * Value holder filled through setters; totals are stored raw and read back mostly as formatted
 * text, and the item list is sorted when it is set.
 */
package com.braranor.cocovoice.activity.chat.voip;

import com.braranor.cocovoice.utils.AppUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Storage sizes by kind plus a list of storage items. Every text getter formats its value through
 * ChatCacheCleaner.formatSize.
 */
public class CallStats {
    
    /**
     * Stored as given; nothing here sums the per-kind sizes into it, so callers set it separately.
     * It is the only size with a raw getter.
     */
    private long totalSize; 
    private long pictureSize;
    private long videoSize;
    private long audioSize;
    private long fileSize;
    private long otherSize;
    /**
     * Starts as an empty list. setItems replaces it with the caller's own list object, so later
     * changes the caller makes to that list show here.
     */
    private List<ChatStorageItem> items = new ArrayList<ChatStorageItem>();
    
    public long getTotalSize() {
        return totalSize;
    }

    public void setTotalSize(long totalSize) {
        this.totalSize = totalSize;
    }

    public String getTotalSizeText(){
        return ChatCacheCleaner.formatSize(totalSize);
    }
    
    public String getPictureSizeText(){
        return ChatCacheCleaner.formatSize(pictureSize);
    }
    
    public void setPictureSize(long pictureSize) {
        this.pictureSize = pictureSize;
    }

    public String getVideoSizeText(){
        return ChatCacheCleaner.formatSize(videoSize);
    }
    
    public void setVideoSize(long videoSize) {
        this.videoSize = videoSize;
    }

    public String getAudioSizeText(){
        return ChatCacheCleaner.formatSize(audioSize);
    }
    
    public void setAudioSize(long audioSize) {
        this.audioSize = audioSize;
    }
    
    public String getFileSizeText(){
        return ChatCacheCleaner.formatSize(fileSize);
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }
    
    public List<ChatStorageItem> getItems() {
        return items;
    }
    
    public String getOtherSizeText(){
        return ChatCacheCleaner.formatSize(otherSize);
    }

    public void setOtherSize(long otherSize) {
        this.otherSize = otherSize;
    }

    /**
     * Sorts the given list in place by getTotalBytes, largest first; for example, items of 5 MB,
     * 20 MB and 1 MB end up as 20, 5, 1. A null list throws from Collections.sort.
     */
    public void setItems(List<ChatStorageItem> datas) {
        
        // newest first
        Collections.sort(datas, new Comparator() {
            @Override
            public int compare(Object lhs, Object rhs) {
                return compareItems((ChatStorageItem)lhs, (ChatStorageItem)rhs);
            }
            
            public int compareItems(ChatStorageItem lhs, ChatStorageItem rhs) {
                long lt = lhs.getTotalBytes();
                long rt = rhs.getTotalBytes();
                
                // Negating the result reverses the order AppUtils.compare gives, which produces
                // the descending sort.
                return -AppUtils.compare(lt, rt);
            }
        });
        
        this.items = datas;
    }

}
