package com.braranor.cocovoice.activity.chat.voip;

import com.braranor.cocovoice.utils.AppUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Call timing values plus a list of storage items. Every text getter formats its value through
 * ChatCacheCleaner.formatSize.
 */
public class CallStats {
    
    private long startTime; 
    private long endTime;
    private long connectTime;
    private long lastTime;
    private long duration;
    private long totalTime;
    private List<ChatStorageItem> items = new ArrayList<ChatStorageItem>();
    
    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long sTime) {
        this.startTime = sTime;
    }

    public String getStartTimeText(){
        return ChatCacheCleaner.formatSize(startTime);
    }
    
    public String getEndTimeText(){
        return ChatCacheCleaner.formatSize(endTime);
    }
    
    public void setEndTime(long eTime) {
        this.endTime = eTime;
    }

    public String getConnectTimeText(){
        return ChatCacheCleaner.formatSize(connectTime);
    }
    
    public void setConnectTime(long cTime) {
        this.connectTime = cTime;
    }

    public String getLastTimeText(){
        return ChatCacheCleaner.formatSize(lastTime);
    }
    
    public void setLastTime(long lTime) {
        this.lastTime = lTime;
    }
    
    public String getDurationText(){
        return ChatCacheCleaner.formatSize(duration);
    }

    public void setDuration(long dur) {
        this.duration = dur;
    }
    
    /**
     * Returns the live list, so changes made by the caller show up here.
     */
    public List<ChatStorageItem> getItems() {
        return items;
    }
    
    public String getTotalTimeText(){
        return ChatCacheCleaner.formatSize(totalTime);
    }

    public void setTotalTime(long tTime) {
        this.totalTime = tTime;
    }

    /**
     * Sorts the caller's list in place and keeps that same list, so the caller sees the new order.
     * Collections.sort is stable, so items with equal sort times keep their relative order. A null
     * list throws before items is replaced.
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
                
                // Negating reverses AppUtils.compare, so for sort times 5 and 9, the item with 9
                // comes first.
                return -AppUtils.compare(lt, rt);
            }
        });
        
        this.items = datas;
    }

}
