/*
 * Holds one app user's contact data gathered from Data rows: ids, name, phone, and a map from the
 * app's custom MIME types to their DATA3 values. ContactManager builds these objects while
 * scanning rows. isValid then checks that all four custom types are present and that they agree
 * with the user id.
 */
package com.braranor.cocovoice.activity.contacts.sync.bean;

import java.util.HashMap;
import java.util.Map;

public class SyncUser {
    public long mUserId;
    public String mName;
    public String mPhone;
    public long mContactId;
    public long mRawContactId;
    /**
     * Keyed by MIME type, holding the DATA3 value of the last row read for that type.
     */
    public Map<String, String> mimeMaps = new HashMap<String, String>();
    
    public SyncUser(long userId) {
        mUserId = userId;
    }

    /**
     * Runs only for an int argument; a long raw contact id binds to SyncUser(long) and sets
     * mUserId instead.
     */
    public SyncUser(int rawContactId) {
        mRawContactId = rawContactId;
    }
    
    public SyncUser(long coco_id, String name, String phone) {
        mUserId = coco_id;
        mName = name;
        mPhone = phone;
    }

    /**
     * True only when mimeMaps has exactly the four app MIME types, mUserId is positive, and the
     * chat value, if not null, contains the decimal user id as a substring; for mUserId 42, a chat
     * value "x42y" passes and "43" fails.
     */
    public boolean isValid() {
        if (mimeMaps.size() != SyncAdapterColumns.MIME_COUNT) {
            return false;
        }
        if (!(mimeMaps.containsKey(SyncAdapterColumns.MIME_PROFILE)
                && mimeMaps.containsKey(SyncAdapterColumns.MIME_CHAT)
                && mimeMaps.containsKey(SyncAdapterColumns.MIME_CALL_VIDEO)
                && mimeMaps.containsKey(SyncAdapterColumns.MIME_CALL_VOICE))) {
            return false;
        }
        if (mUserId <= 0) {
            return false;
        }
        if (mimeMaps.containsKey(SyncAdapterColumns.MIME_CHAT)) {
            String data = mimeMaps.get(SyncAdapterColumns.MIME_CHAT);
            if (data != null
                    && !data.contains(String.valueOf(mUserId))) {
                return false;
            }
        }
        return true;
    }
    
    @Override
    public String toString() {
        return "SyncUser [mUserId=" + mUserId + ", mName=" + mName + ", mPhone="
                + mPhone + ", mContactId=" + mContactId + ", mRawContactId="
                + mRawContactId + "mimeTypes=(" + mapToString(mimeMaps) + ")]";
    }
    
    /**
     * Renders each entry as "(key,value)," with a trailing comma; a null or empty map gives "".
     */
    private static <K, V> String mapToString(Map<K, V> map) {
        String contactInfo = "";
        if (map != null && !map.isEmpty()) {
            StringBuilder sb = new StringBuilder();
            for (Map.Entry<K, V> entry : map.entrySet()) {
                sb.append("(" + entry.getKey() + "," + entry.getValue() + "),");
            }
            contactInfo = sb.toString();
        }
        return contactInfo;
    }
}
