package com.braranor.cocovoice.dao.model.sns;

/**
 * Counts shown over a feed picture: data[0] is the comment count and data[1] the like count, and
 * meFavored tells whether the current user liked the topic.
 */
public class SnsPictureViewData {

    private int[] data = new int[2];
    private boolean meFavored;

    public int[] getData() {
        return data;
    }

    public void setData(int[] data) {
        this.data = data;
    }

    public boolean isMeFavored() {
        return meFavored;
    }

    public void setMeFavored(boolean meFavored) {
        this.meFavored = meFavored;
    }
}
