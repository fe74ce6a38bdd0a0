/*
 * Holds the live state of one group call, keyed by group id and room id: room state, keys, the
 * activity showing the call, call timing, cached video views and the member roster. The roster is
 * kept twice: a uid-to-member map, and a uid list that gives display order with the current user
 * first. Both are read and replaced under memberLock. The constructor seeds the roster from the
 * stored call log for the room, and updateMembers later replaces the order and patches the map.
 * setVoipStartTime must run before updateVoipDuration gives a nonzero value; getVoipDuration and
 * getVoipDurationValue then read the last computed result.
 */
package com.braranor.baba.activity.groupcall;

import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.obrilia.android.util.AZusLog;
import com.braranor.baba.BabaAppRuntime;
import com.braranor.baba.BabaApplication;
import com.braranor.baba.activity.groupcall.model.GroupCallMember;
import com.braranor.cocovoice.activity.helper.CallLogHelper;
import com.braranor.cocovoice.activity.helper.GroupHelper;
import com.braranor.cocovoice.dao.LoginedUserMgr;
import com.braranor.cocovoice.dao.SomaConfigMgr;
import com.braranor.cocovoice.dao.model.CurrentUser;
import com.braranor.cocovoice.dao.model.blobs.GroupCallLogBlob;
import com.braranor.cocovoice.dao.model.calllog.CallLogModel;
import com.braranor.cocovoice.dao.model.calllog.GroupCallLogModel;
import com.braranor.cocovoice.utils.HelperFunc;

import io.agora.rtc.RtcEngine;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class GroupCallData {

    /**
     * Caches one FrameLayout per uid, each wrapping a renderer view. It is a concurrent map
     * because getSurfaceHolderByUid does not take memberLock.
     */
    private Map<Long, ViewGroup> surfaceHolderMap = new ConcurrentHashMap<Long, ViewGroup>();

    //current userId
    private long currentUid;

    //room info
    private String roomId = "";
    private long gid;

    /**
     * 0 means the room has ended and 1 means it is ongoing, as isRoomEnd and isRoomOngoing read
     * it; any other value counts as neither.
     */
    private int roomState;
    private boolean missingCall;

    /**
     * Server time in milliseconds when the call started. It is 0 until setVoipStartTime runs, and
     * while it stays 0, updateVoipDuration reports an empty duration.
     */
    private long voipStartTime;
    private String voipDuration;
    private long voipDurationValue;

    private String venderKey;
    private String signKey;

    private boolean destroyActivityAfterHangup;
    private long operatorUid;
    private boolean activityPause;
    private GroupCallActivity currentGroupcallActivity;

    // members info:
    private List<Long> memberUidList = new ArrayList<Long>();

    //uid map to GroupCallMember
    private Map<Long, GroupCallMember> memberMap = new HashMap<Long, GroupCallMember>();
    /**
     * Guards memberMap and memberUidList together. getMemberMap and getMemberUidList return the
     * live collections, so callers must hold this lock themselves while iterating them.
     */
    public Object memberLock = new Object();

    //aes
    private String aesKey;

    //agora
    private int agoraVideoProfile;

    public GroupCallData(long gid, String roomId) {
        this.gid = gid;
        this.roomId = roomId;
        // A null room id is stored as empty text, so a fresh instance never returns null from
        // getRoomId; setRoomId can still store null.
        if (this.roomId == null) {
            this.roomId = "";
        }

        CurrentUser currentUser = LoginedUserMgr.getCurrentLoginedUser();
        // Without a logged-in user the roster stays empty and currentUid stays 0.
        if (currentUser != null) {
            this.currentUid = currentUser.getUserId();
            GroupHelper.getGroupModel(gid);

            CallLogModel callLogModel = CallLogHelper.getCallLogModelByCallId(roomId);
            // Only a group call log for this room supplies members; a missing log or a non-group
            // log leaves the roster empty.
            if (callLogModel != null && callLogModel instanceof GroupCallLogModel) {
                GroupCallLogBlob groupCallLogBlob = ((GroupCallLogModel) callLogModel).getBlobObj();
                synchronized (memberLock) {
                    for (Long uid : groupCallLogBlob.getUserIdSet()) {
                        GroupCallMember member = new GroupCallMember();
                        member.setUid(uid);
                        int voipId = groupCallLogBlob.getVoipid(uid);
                        AZusLog.d("GroupCallData init", "voipid == " + voipId);
                        member.setVoipId(voipId);

                        // The current user starts with speaker on, audio unmuted and video muted;
                        // other members keep the GroupCallMember defaults.
                        if (uid == currentUid) {
                            // 本人打开speaker
                            member.setSpeakerOn(true);
                            member.setMuteAudio(false);
                            member.setMuteVideo(true);
                        }

                        // 加入memberMap
                        memberMap.put(uid, member);

                        // memberUidList,本人位于第一位
                        if (uid == currentUid) {
                            // Inserting at index 0 keeps the current user first whatever the set's
                            // iteration order. For uids 5, 7 and 9 with 7 as the current user, the
                            // list becomes 7, 5, 9.
                            memberUidList.add(0, uid);
                        } else {
                            memberUidList.add(uid);
                        }
                    }
                }
            }
        }
    }

    public String getRoomId()

    {
        return roomId;
    }

    public void setRoomId(String roomId)

    {
        this.roomId = roomId;
    }

    public long getGid()

    {
        return gid;
    }

    public void setGid(long gid)

    {
        this.gid = gid;
    }

    public int getRoomState()

    {
        return roomState;
    }

    public void setRoomState(int roomState)

    {
        this.roomState = roomState;
    }

    public boolean isRoomEnd()

    {
        return 0 == getRoomState();
    }

    public boolean isRoomOngoing()

    {
        return 1 == getRoomState();
    }

    public boolean isMissingCall()

    {
        return missingCall;
    }

    public void setMissingCall(boolean missingCall)

    {
        this.missingCall = missingCall;
    }

    public void setOperatorUid(long operatorUid)

    {
        this.operatorUid = operatorUid;
    }

    public long getOperatorUid()

    {
        return operatorUid;
    }

    public String getVenderKey()

    {
        return venderKey;
    }

    public void setVenderKey(String venderKey)

    {
        this.venderKey = venderKey;
    }

    public String getSignKey()

    {
        return signKey;
    }

    public void setSignKey(String signKey)

    {
        this.signKey = signKey;
    }

    /**
     * Returns null until the current user is in the map, for example when the call log had no
     * entry for them.
     */
    public GroupCallMember getCurrentMember() {
        synchronized (memberLock) {
            return memberMap.get(currentUid);
        }
    }

    public boolean isMemberFull()

    {
        // True only when the member count equals the configured maximum exactly. A map larger than
        // the maximum does not count as full, and an empty map is never full.
        synchronized (memberLock) {
            return !HelperFunc.isEmpty(memberMap)
                && memberMap.size() == SomaConfigMgr.getInstance().getGroupCallMaxCount();
        }
    }

    public int getMyState()

    {
        GroupCallMember member = getCurrentMember();
        // Falls back to state 0 when the current user has no member entry.
        return member != null ? member.getState() : 0;
    }

    public void setMyState(int state)

    {
        GroupCallMember member = getCurrentMember();
        if (member != null) {
            member.setState(state);
        }
    }

    public long getVoipStartTime()

    {
        return voipStartTime;
    }

    public void setVoipStartTime()

    {
        // Restarting the clock clears the previous duration, so stale text is not shown before the
        // next updateVoipDuration.
        this.voipStartTime = BabaAppRuntime.getInstance().getServerTimeMillisecond();
        this.voipDurationValue = 0;
        this.voipDuration = "";
    }

    public void updateMemberState(Long uid, int state) {
        GroupCallMember member = getMemberByUid(uid);
        if (member != null) {
            // The logged-in user's own state is never changed here; setMyState handles that. The
            // check compares against the logged-in user at call time rather than against
            // currentUid.
            if (member.getUid() != LoginedUserMgr.getCurrentLoginedUser().getUserId()) {
                member.setState(state);
                // A member who goes offline has firstVideoDecoded reset, so their video counts as
                // not yet decoded if they come back.
                if (!member.isOnline()) {
                    member.setFirstVideoDecoded(false);
                }
            }
        }
    }

    public void updateMemberStateByVoipId(int voipId, int state)

    {
        synchronized (memberLock) {
            Collection<GroupCallMember> memberList = memberMap.values();
            for (GroupCallMember member : memberList) {
                // Only the first member with this voip id is updated; if none matches, nothing
                // changes.
                if (member.getVoipId() == voipId) {
                    member.setState(state);
                    break;
                }
            }
        }
    }

    public long getUidByVoipId(int voipid)

    {
        synchronized (memberLock) {
            Collection<GroupCallMember> memberList = memberMap.values();
            for (GroupCallMember member : memberList) {
                if (member.getVoipId() == voipid) {
                    return member.getUid();
                }
            }
        }
        // -1 signals that no member has this voip id.
        return -1;
    }

    public Map<Long, GroupCallMember> getMemberMap() {
        synchronized (memberLock) {
            // Returns the live map, not a copy; the lock covers only the read of the reference.
            return memberMap;
        }
    }

    public GroupCallMember getMemberByUid(long uid)

    {
        synchronized (memberLock) {
            if (HelperFunc.isEmpty(memberMap)) {
                return null;
            } else {
                return memberMap.get(uid);
            }
        }
    }

    public GroupCallMember getMemberByVoipId(int voipid)

    {
        synchronized (memberLock) {
            if (!HelperFunc.isEmpty(memberMap)) {
                Collection<GroupCallMember> memberList = memberMap.values();
                for (GroupCallMember member : memberList) {
                    if (member.getVoipId() == voipid) {
                        return member;
                    }
                }
            }
        }
        return null;
    }

    public List<GroupCallMember> getMemberList() {

        List<GroupCallMember> list = new ArrayList<GroupCallMember>();
        synchronized (memberLock) {
            for (Long uid : memberUidList) {
                // Builds a fresh list in display order. An entry is null when a uid in the order
                // list has no member in the map.
                list.add(memberMap.get(uid));
            }
        }
        return list;
    }

    public List<Long> getMemberUidList()

    {
        synchronized (memberLock) {
            return memberUidList;
        }
    }

    public void updateVoipDuration()

    {
        if (voipStartTime > 0) {
            long ellapsedTime = BabaAppRuntime.getInstance().getServerTimeMillisecond() - voipStartTime;
            // Elapsed milliseconds become whole seconds, then hours, minutes and seconds:
            // 3,725,000 ms gives 3725 s and "01:02:05". Hours do not wrap, so 100 hours shows as
            // "100:00:00".
            voipDurationValue = ellapsedTime / 1000;
            voipDuration = String.format("%02d:%02d:%02d",
                voipDurationValue / 3600,
                voipDurationValue / 60 % 60,
                voipDurationValue % 60);
        } else {
            // With no start time yet, the duration is 0 and the text is empty.
            this.voipDurationValue = 0;
            this.voipDuration = "";
        }
    }

    public String getVoipDuration()

    {

        return voipDuration;
    }

    public long getVoipDurationValue()

    {
        return voipDurationValue;
    }

    public boolean isActivityPause()

    {
        return activityPause;
    }

    public void setIsActivityPause(boolean activityPause)

    {
        this.activityPause = activityPause;
    }

    public long getCurrentUid()

    {
        return currentUid;
    }

    public String getAesKey()

    {
        return aesKey;
    }

    public void setAesKey(String aesKey)

    {
        this.aesKey = aesKey;
    }

    public int getAgoraVideoProfile()

    {
        return agoraVideoProfile;
    }

    public void setAgoraVideoProfile(int agoraVideoProfile)

    {
        this.agoraVideoProfile = agoraVideoProfile;
    }

    public boolean isDestroyActivityAfterHangup() {
        return destroyActivityAfterHangup;
    }

    public void setDestroyActivityAfterHangup(boolean destroyActivityAfterHangup) {
        this.destroyActivityAfterHangup = destroyActivityAfterHangup;
    }

    public GroupCallActivity getCurrentGroupcallActivity() {
        return currentGroupcallActivity;
    }

    public void setCurrentGroupcallActivity(GroupCallActivity currentGroupcallActivity) {
        this.currentGroupcallActivity = currentGroupcallActivity;
    }

    public void destroyCurrentGroupCallActivity() {
        if (this.currentGroupcallActivity != null) {
            // finish runs before the reference is cleared, so a second call does nothing.
            this.currentGroupcallActivity.finish();
            this.currentGroupcallActivity = null;
        }
    }

    public ViewGroup getSurfaceHolderByUid(long uid) {
        // Views are created lazily and reused per uid, so later calls for the same uid return the
        // same holder and renderer view. Entries are never removed here.
        ViewGroup surfaceHolder = surfaceHolderMap.get(uid);
        if (surfaceHolder == null) {
            // Built from the application context, so the holder is not tied to any one activity
            // and can be re-attached.
            SurfaceView surfaceView = RtcEngine.CreateRendererView(BabaApplication.getAppContext());
            surfaceView.setVisibility(View.VISIBLE);
            surfaceHolder = new FrameLayout(BabaApplication.getAppContext());
            // The renderer view fills its holder.
            surfaceHolder.addView(surfaceView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            surfaceHolderMap.put(uid, surfaceHolder);
        }
        return surfaceHolder;
    }

    // 增加，减少，一致的情况都要处理
    public void updateMembers(Set<Long> memberSet, Set<GroupCallMember> memberList, Set<Long> deletedMemberSet)

    {
        synchronized (memberLock) {
            // The order list is rebuilt wholly from memberSet. A uid missing from memberSet drops
            // out of the display order even if its member stays in the map.
            this.memberUidList.clear();
            for (Long uid : memberSet) {
                if (uid == currentUid) {
                    this.memberUidList.add(0, uid);
                } else {
                    this.memberUidList.add(uid);
                }
            }

            // Members are upserted by uid, replacing any existing entry with the same uid.
            for (GroupCallMember member : memberList) {
                this.memberMap.put(member.getUid(), member);
            }

            // Deletions run after the upserts, so a uid present in both memberList and
            // deletedMemberSet ends up removed.
            for (Long uid : deletedMemberSet) {
                this.memberMap.remove(uid);
            }

        }
    }
}
