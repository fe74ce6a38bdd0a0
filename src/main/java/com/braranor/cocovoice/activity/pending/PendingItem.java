package com.braranor.cocovoice.activity.pending;

/**
 * A change made on this device that the server has not accepted yet (UnsyncUserStore keeps the
 * user's pending nickname as one). It is stored as JSON, so the field names are its stored form.
 */
public class PendingItem {

    /** The id the item is keyed by; for a pending nickname, the user id. */
    public long itemId;

    /** The pending value, such as the new nickname. */
    public String title;

    /** When the change was made (server time), compared with the profile's update time. */
    public long timestamp;

    public PendingItem() {
    }

    public PendingItem(long itemId, String title, long timestamp) {
        this.itemId = itemId;
        this.title = title;
        this.timestamp = timestamp;
    }

    @Override
    public String toString() {
        return "PendingItem{itemId=" + itemId + ", title=" + title + ", timestamp=" + timestamp + "}";
    }
}
