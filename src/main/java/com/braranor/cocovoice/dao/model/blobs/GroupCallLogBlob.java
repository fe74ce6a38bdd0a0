/*
 * Group call log payload that keeps the group's member list and the members' voip ids as JSON
 * array strings and decodes them on demand. create() fills it from a group voip message and the
 * cached group. getUserIdSet() parses groupMembers anew on every call and feeds getDisplayName(),
 * getMemberCount() and removeUser(). getVoipid() parses vopids once into cacheUIds and then
 * answers lookups from that map. Room state 0 means ended and 1 means ongoing.
 */
package com.braranor.cocovoice.dao.model.blobs;

import android.text.TextUtils;

import com.obrilia.android.util.AZusLog;
import com.braranor.baba.BabaApplication;
import com.braranor.baba.R;
import com.braranor.cocovoice.activity.cache.GroupFacade;
import com.braranor.cocovoice.activity.cache.UserDataManager;
import com.braranor.cocovoice.activity.chat.voip.VoipManager;
import com.braranor.cocovoice.dao.LoginedUserManager;
import com.braranor.cocovoice.dao.model.CurrentUser;
import com.braranor.cocovoice.dao.model.GroupModel;
import com.braranor.cocovoice.dao.model.UserModel;
import com.braranor.cocovoice.dao.model.chatmessage.GroupVoipChatMessage;
import com.braranor.cocovoice.utils.AppUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class GroupCallLogBlob extends BaseChatBlob {
    private static final String TAG = "GroupCallLogBlob";
    private long gid;
    private String groupMembers;
    private String vopids;
    /**
     * Maps uid to voip id. setVopids(HashMap) replaces it with the caller's own map; getVoipid()
     * fills it from vopids only while it is empty.
     */
    private HashMap<Long, Integer> cacheUIds  = new HashMap<Long, Integer>();

    private boolean isMissCall;
    private String roomId;
    private int roomState;
    private long duration;

    public GroupCallLogBlob() {
    }

    public boolean isMissCall() {
        return isMissCall;
    }

    public void setIsMissCall(boolean isMissCall) {
        this.isMissCall = isMissCall;
    }

    public String getRoomId() {
        return roomId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public int getRoomState() {
        return roomState;
    }

    public boolean isRoomEnd(){
        return getRoomState() == 0;
    }

    public boolean isRoomOngoing(){
        return 1 == getRoomState();
    }

    public void setRoomState(int roomState) {
        this.roomState = roomState;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    /**
     * A duration of 0 or less gives an empty string; a positive one is cast to int and formatted
     * by VoipManager.formatDuration.
     */
    public String getDurationStr(){
        if(duration > 0){
            return VoipManager.formatDuration((int)duration);
        }else{
            return "";
        }
    }


    public long getGid() {
        return gid;
    }

    public void setGid(long gid) {
        this.gid = gid;
    }

    public String getGroupMembers() {
        return groupMembers;
    }

    public void setGroupMembers(String groupMembers) {
        this.groupMembers = groupMembers;
    }

    public String getVopids() {
        return vopids;
    }


    /**
     * A null or empty map changes nothing. Otherwise the map becomes the lookup cache and is
     * serialized as [{"uid":n,"voipid":m}, ...]. On a JSON error the cache has already been
     * replaced but vopids keeps its old value.
     */
    public void setVopids(HashMap<Long, Integer> uids) {
        if (uids != null && !uids.isEmpty()) {
            this.cacheUIds = uids;
            JSONArray array = new JSONArray();
            Iterator<Map.Entry<Long, Integer>> itr = uids.entrySet().iterator();
            try {
                while (itr.hasNext()) {
                    Map.Entry<Long, Integer> entry = itr.next();
                    JSONObject jo = new JSONObject();
                    jo.put("uid", entry.getKey());
                    jo.put("voipid", entry.getValue());
                    array.put(jo);
                }
                vopids = array.toString();
                AZusLog.d("GroupModel", "voipids == " + vopids);
            } catch (Exception e) {
                AZusLog.d("GroupModel", "setVopids exception");
            }
        }
    }

    /**
     * Stores the string only. If cacheUIds already has entries, getVoipid() keeps answering from
     * them and does not read this string.
     */
    public void setVopids(String vopids) {
        this.vopids = vopids;
    }

    /**
     * Returns -1 for an unknown uid. Strings of two characters or fewer, such as "[]", are not
     * parsed. An entry without a uid is stored under 0 by optLong, and a parse error keeps the
     * entries read so far.
     */
    public int getVoipid(long uid) {
        if(cacheUIds != null && cacheUIds.size() == 0 && !TextUtils.isEmpty(vopids)){
            if (vopids.length() > 2) {
                try {
                    JSONArray ja = new JSONArray(vopids);
                    for(int i=0; i<ja.length(); i++){
                        JSONObject jo = ja.getJSONObject(i);
                        if (jo != null) {
                            long uuid = jo.optLong("uid");
                            int voipid = jo.optInt("voipid");
                            cacheUIds.put(uuid,voipid);
                        }
                    }

                } catch (Exception e) {
                    AZusLog.d("GroupModel", "exception");
                }
            }
        }

        if (cacheUIds != null && cacheUIds.containsKey(uid)) {
            return cacheUIds.get(uid);
        }
        return -1;
    }

    /**
     * Joins the names of members that UserDataManager knows with ", ", and shows the current user
     * as the localized "me" string. Unknown members are skipped and add no separator. With nobody
     * logged in or an empty member set it returns the group-call string, but if no member is known
     * it returns "". Example: members [5, 9], with 9 logged in and 5 known, gives user 5's
     * notification name, then ", ", then the "me" string.
     */
    public String getDisplayName() {
        String displayName = "";
        CurrentUser currentUser = LoginedUserManager.getCurrentUser();
        if (currentUser == null) {
            return BabaApplication.getAppContext().getString(R.string.baba_grpcall);
        }
        final StringBuffer buffer = new StringBuffer();
        Set<Long> userIndSet = getUserIdSet();
        int size = userIndSet.size();
        if (size == 0) {
            return BabaApplication.getAppContext().getString(R.string.baba_grpcall);
        }

        int i = 0;
        for (Long uid : userIndSet) {
            final UserModel u = UserDataManager.getUser(uid);
            if (u != null) {
                if (i > 0) {
                    buffer.append(", ");
                }
                if (currentUser.getUserId() == u.getUserId()) {
                    buffer.append(BabaApplication.getAppContext().getString(R.string.baba_grpchat_me));
                } else {
                    buffer.append(u.getNotificationName(true));
                }
                i++;

            }

        }
        displayName = buffer.toString();
        if (AppUtils.isArabicText(displayName)) {
            displayName = String.format(new Locale("ar"), "%s", displayName);
        }
        return  displayName;
    }


    /**
     * Parses groupMembers on every call.
     */
    public int getMemberCount() {
        return getUserIdSet().size();
    }

    /**
     * Serializes uids as [{"uid":n}, ...] and drops -1. A null set gives "" and an empty set gives
     * "[]".
     */
    public String getSetToString(Set<Long> set) {
        if (set == null) {
            return "";
        }
        JSONArray array = new JSONArray();
        try {
            Iterator<Long> it = set.iterator();
            while (it.hasNext()) {
                long uid = it.next().longValue();
                if (uid == -1) {
                    continue;
                }
                JSONObject jo = new JSONObject();
                jo.put("uid", uid);
                array.put(jo);
            }
        } catch (Exception e) {
            AZusLog.d("GroupModel", "exception");
        }
        return array.toString();
    }


    /**
     * Rewrites groupMembers from the parsed set, so entries lacking a uid are also dropped, and an
     * empty or unset list becomes "[]".
     */
    public void removeUser(long uid) {
        Set<Long> set = getUserIdSet();
        set.remove(uid);
        groupMembers = getSetToString(set);
    }


    /**
     * Returns a fresh insertion-ordered set, so duplicates collapse and callers may change it
     * without touching groupMembers. Entries without a uid are skipped, strings of two characters
     * or fewer are not parsed, and a parse error returns the uids read so far.
     */
    public Set<Long> getUserIdSet() {
        Set<Long> set = new LinkedHashSet<Long>();
        if (!TextUtils.isEmpty(groupMembers)) {
            if (groupMembers.length() > 2) {
                try {
                    JSONArray ja = new JSONArray(groupMembers);
                    for (int i = 0; i < ja.length(); i++) {
                        JSONObject jo = ja.getJSONObject(i);
                        if (jo != null) {
                            long uid = jo.optLong("uid", -1);
                            if (uid != -1) {
                                set.add(uid);
                            }
                        }
                    }
                } catch (Exception e) {
                    AZusLog.d("GroupModel", "exception");
                }
            }
        }
        return set;
    }

    /**
     * A null message, a non-numeric session id, or an id of 0 or less yields an empty blob with no
     * room data. When the group is not cached, gid, members and voip ids stay unset, but the room
     * fields are still copied.
     */
    public static GroupCallLogBlob create(GroupVoipChatMessage gvMsg){
        GroupCallLogBlob blob = new GroupCallLogBlob();
        if(gvMsg == null){
            return blob;
        }
        long gid = -1;
        try{
            gid = Long.parseLong(gvMsg.getSessionid());
        }catch(Exception e){
            AZusLog.e(TAG, e);
        }
        if(gid <= 0){
            return blob;
        }

        GroupModel gm = GroupFacade.getGroup(gid);
        if(gm != null){
            blob.setGid(gm.getId());
            blob.setGroupMembers(gm.getGroupMembers());
            blob.setVopids(gm.getVopids());
        }
        blob.setRoomId(gvMsg.getRoomId());
        blob.setRoomState(gvMsg.getRoomState());
        blob.setDuration(gvMsg.getDuration());
        blob.setIsMissCall(gvMsg.isMissCall());
        return blob;
    }

    /**
     * Returns the upper-cased first character of the trimmed display name, e.g. "bo, me" gives
     * "B". An empty name or any exception gives "".
     */
    public String getShortName(){
        try{
            String name = getDisplayName();
            if (!TextUtils.isEmpty(name) &&name.trim().length() > 0) {
                String firstName = name.trim().charAt(0) + "";
                return firstName.toUpperCase();
            }
        }catch (Exception e){

        }

        return "";
    }
}
