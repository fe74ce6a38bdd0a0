/*
 * Plain mutable bean pairing an int room id with a long participant uid, exposed through matching
 * getters and setters without validation.
 */
package com.braranor.baba.activity.walkietalk.model;

public class BibiCallRoom {

    private int roomId;
    private long partUid;

    public int getRoomId() {
        return roomId;
    }
    public void setRoomId(int roomId) {
        this.roomId = roomId;
    }
    public long getPartUid() {
        return partUid;
    }
    public void setPartUid(long partUid) {
        this.partUid = partUid;
    }
    
}
