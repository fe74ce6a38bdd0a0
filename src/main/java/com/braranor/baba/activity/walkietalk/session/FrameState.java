/*
 * Holds one frame's sequence number and timestamp as plain mutable values, with no logic beyond
 * getters and setters.
 */
package com.braranor.baba.activity.walkietalk.session;

public class FrameState {

    private int sequence;

    private long timestamp;

    public FrameState() {

    }

    public int getSequence() {
        return sequence;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

}
