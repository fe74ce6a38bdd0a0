/*
 * Carries a list of refused ids, stored in blobdata as a JSON array of objects that each hold one
 * REFUSEID number. Ids accumulate in refuseIds through addId, addIds and decodeBlob, and
 * encodeBlob writes the whole list back. decodeRefusedUids reads the same format from raw bytes
 * into a fresh list without building a message.
 */
package com.braranor.cocovoice.dao.model.chatmessage;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 
 *         群申请被拒绝
 */
public class GroupSysMessageRefuse extends GroupMessageModel {

    private static final String REFUSEID = "REFUSEID";
    private List<Long> refuseIds = new LinkedList<Long>();

    public GroupSysMessageRefuse() {
        super();
        this.msgtype = kChatMsgType_GroupRefuse;
    }

    public void addIds(List<Long> ids) {
        // Null or empty input is ignored. Duplicates are kept, because the list does not filter
        // them.
        if (ids != null && ids.size() > 0) {
            refuseIds.addAll(ids);
        }
    }

    public void addId(Long id) {
        refuseIds.add(id);
    }

    public List<Long> getIds() {
        return refuseIds;
    }

    @Override
    public byte[] encodeBlob() {
        try {
            JSONArray jfriends = new JSONArray();

            // Example: ids 5 and 9 encode as [{"REFUSEID":5},{"REFUSEID":9}].
            for (Long friend : refuseIds) {
                JSONObject jfriend = new JSONObject();
                jfriend.put(REFUSEID, friend);
                jfriends.put(jfriend);
            }

            blobdata = jfriends.toString().getBytes();

        } catch (Throwable e) {
            // If encoding fails, the error is printed and the previous blobdata is returned.
            e.printStackTrace();
        }
        return blobdata;
    }

    @Override
    public void decodeBlob() {
        try {
            JSONArray jFriends = new JSONArray(new String(blobdata));
            int sz = jFriends.length();
            for (int i = 0; i < sz; i++) {
                JSONObject jfriend = jFriends.getJSONObject(i);
                Long friendID = jfriend.getLong(REFUSEID);
                // Appends to the current list rather than replacing it, so decoding twice repeats
                // the ids. An error partway through keeps the ids read so far.
                refuseIds.add(friendID);
            }

        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Works on any byte array in this format. On a parse error it returns the ids read up to that
     * point, or an empty list.
     */
    public static List<Long> decodeRefusedUids(byte[] blobdata) {
        List<Long> refuseIds = new ArrayList<Long>();
        try {
            JSONArray jFriends = new JSONArray(new String(blobdata));
            int sz = jFriends.length();
            for (int i = 0; i < sz; i++) {
                JSONObject jfriend = jFriends.getJSONObject(i);
                Long friendID = jfriend.getLong(REFUSEID);
                refuseIds.add(friendID);
            }

        } catch (Throwable e) {
            e.printStackTrace();
        }
        return refuseIds;
    }
}
