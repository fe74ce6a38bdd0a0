/*
 * Holds the state of one group call for one group: ids, timing, connection names and token, flags
 * set by the activity, and the roster of GroupCallState members. Members live in two structures
 * guarded by lock. memberIds gives the display order, with self always at index 0, and members
 * maps each uid to its state. The constructor seeds both from the stored call log, and
 * updateMembers later replaces the order and merges states. Renderer views are cached per uid for
 * the video engine. updateDuration derives the elapsed time from the server clock.
 */
package com.braranor.baba.activity.groupcall;

import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.obrilia.android.util.AZusLog;
import com.braranor.baba.BabaApplication;
import com.braranor.baba.SessionManager;
import com.braranor.baba.activity.groupcall.model.GroupCallState;
import com.braranor.cocovoice.activity.cache.CallLogHelper;
import com.braranor.cocovoice.activity.cache.GroupFacade;
import com.braranor.cocovoice.dao.LoginedUserManager;
import com.braranor.cocovoice.dao.SomaConfigManager;
import com.braranor.cocovoice.dao.model.CurrentUser;
import com.braranor.cocovoice.dao.model.blobs.GroupCallLogBlob;
import com.braranor.cocovoice.dao.model.calllog.CallLogModel;
import com.braranor.cocovoice.dao.model.calllog.GroupCallLogModel;
import com.braranor.cocovoice.utils.AppUtils;

import io.agora.rtc.RtcEngine;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class GroupCallSession
{

    private long groupId;
    private int status;
    private String callLogId;
    private boolean speakerOn;
    private long startTime;
    private long lastUpdateTime;

    private long durationSeconds;
    private String durationText;

    private String channelName;
    private String roomName;
    private String accessToken;

    private int volume;
    private boolean inBackground;
    private boolean speaking;

    private GroupCallActivity activity;
    /**
     * Concurrent map, so renderer lookups do not go through lock.
     */
    private Map<Long, ViewGroup> renderers = new ConcurrentHashMap<>();

    private List<Long> memberIds = new ArrayList<Long>();
    private Map<Long, GroupCallState> members = new HashMap<Long, GroupCallState>();
    /**
     * Public so the roster can be guarded by the same monitor the session uses internally; every
     * access to memberIds and members below synchronizes on it.
     */
    public Object lock = new Object();
    private long selfUserId;

    /**
     * A null callLogId is stored as an empty string. Without a logged-in user the constructor
     * returns early, leaving selfUserId at 0 and both member structures empty. Only a
     * GroupCallLogModel seeds members: each uid from the log blob becomes a state whose rank is
     * its voip id. Self starts with speaker on and video muted and is inserted at the front of
     * memberIds.
     */
    public GroupCallSession(long groupId, String callLogId)
    {
        this.groupId = groupId;
        this.callLogId = callLogId;

        if (this.callLogId == null)
        {
            this.callLogId = "";
        }
        CurrentUser user = LoginedUserManager.getCurrentUser();
        if (user == null)
        {
            return;
        }
        selfUserId = user.getUserId();

        GroupFacade.getGroup(groupId);
        CallLogModel callLogModel = CallLogHelper.getCallLog(callLogId);
        if (callLogModel != null && callLogModel instanceof GroupCallLogModel)
        {
            GroupCallLogModel logModel = (GroupCallLogModel) callLogModel;
            GroupCallLogBlob logBlob = logModel.getBlobObj();
            synchronized (lock)
            {
                for (Long uid : logBlob.getUserIdSet())
                {
                    GroupCallState member = new GroupCallState();
                    member.setUserId(uid);
                    int voipid = logBlob.getVoipid(uid);
                    AZusLog.d("GroupCallData init", "voipid == " + voipid);
                    member.setRank(voipid);
                    if (uid == selfUserId)
                    {
                        member.setSpeakerOn(true);
                        member.setMuteVideo(true);
                        member.setMuteAudio(selfUserId != uid);
                    }
                    members.put(uid, member);
                    if (uid == selfUserId)
                    {
                        memberIds.add(0, uid);
                    }
                    else
                    {
                        memberIds.add(uid);
                    }
                }
                return;
            }

        }
    }

    public String getCallLogId()
    {
        return callLogId;
    }

    public void setCallLogId(String callLogId)
    {
        this.callLogId = callLogId;
    }

    public long getGroupId()
    {
        return groupId;
    }


    public int getStatus()
    {
        return status;
    }

    public void setStatus(int status)
    {
        this.status = status;
    }

    /**
     * Looks at the session status, not at the self member's state.
     */
    public boolean isIdle()
    {
        return getStatus() == 0;
    }

    public boolean isSpeakerOn()
    {
        return speakerOn;
    }

    public void setSpeakerOn(boolean speakerOn)
    {
        this.speakerOn = speakerOn;
    }

    public void setLastUpdateTime(long v)
    {
        lastUpdateTime = v;
    }

    public long getLastUpdateTime()
    {
        return lastUpdateTime;
    }

    public String getRoomName()
    {
        return roomName;
    }

    public void setRoomName(String roomName)
    {
        this.roomName = roomName;
    }

    public String getChannelName()
    {
        return channelName;
    }

    public void setChannelName(String channelName)
    {
        this.channelName = channelName;
    }

    public GroupCallState getSelfMember()
    {
        synchronized (lock)
        {
            return members.get(selfUserId);
        }
    }

    /**
     * True at or above the configured room size.
     */
    public boolean isRoomFull()
    {
        synchronized (lock)
        {
            if (AppUtils.isEmpty(members))
            {
                return false;
            }
            return members.size() >= SomaConfigManager.getInstance().getGroupCallMemberLimit();
        }
    }

    /**
     * Returns 0 when there is no self member, the same value a self member in state 0 would give.
     */
    public int getSelfStatus()
    {
        GroupCallState member = getSelfMember();
        if (null != member)
        {
            return member.getState();
        }
        return 0;
    }

    public void setSelfStatus(int status)
    {
        GroupCallState member = getSelfMember();
        if (null != member)
        {
            member.setState(status);
        }
    }

    public long getStartTime()
    {
        return startTime;
    }

    /**
     * Server time, not the device clock, anchors the duration; the counters are cleared so the
     * next updateDuration starts from zero.
     */
    public void resetStartTime()
    {
        startTime = SessionManager.getInstance().getServerTime();
        durationSeconds = 0;
        durationText = "";
    }

    /**
     * Unknown uids are ignored, and the current user's own state is never changed here. A member
     * that is no longer connected also loses its screen-share flag.
     */
    public void updateMemberStatus(Long userId, int status)
    {
        GroupCallState member = getMember(userId);
        if (member == null)
        {
            return;
        }
        if (member.getUserId() != LoginedUserManager.getCurrentUser().getUserId())
        {
            member.setState(status);
            if (!member.isConnected())
            {
                member.setScreenShared(false);
            }
        }
    }

    /**
     * Rank holds the voip id. The first match in the map's iteration order wins, and -1 means no
     * member has that id.
     */
    public long getUserIdByVoipId(int voipId)
    {
        synchronized (lock)
        {
            for (GroupCallState member : members.values())
            {
                if (member.getRank() == voipId)
                {
                    return member.getUserId();
                }
            }
            return -1;
        }
    }

    /**
     * 获取当前通话的成员Map
     *
     * @return Map<Long, GroupCallState> 对象，其中Long为成员的uid.
     */

    public Map<Long, GroupCallState> getMembers()
    {
        // Returns the same map instance the session mutates; the lock covers only reading the
        // reference, not later use by the caller.
        synchronized (lock)
        {
            return this.members;
        }
    }

    public GroupCallState getMember(long uid)
    {
        synchronized (lock)
        {
            if (AppUtils.isEmpty(members))
            {
                return null;
            }
            return this.members.get(uid);
        }
    }

    public GroupCallState getMemberByVoipId(int voipId)
    {
        synchronized (lock)
        {
            if (AppUtils.isEmpty(members))
            {
                return null;
            }
            for (GroupCallState member : members.values())
            {
                if (member.getRank() == voipId)
                {
                    return member;
                }
            }
            return null;
        }
    }

    /**
     * Follows memberIds order, so self comes first. An id with no state in members adds a null
     * entry, which can happen after updateMembers removes leavers or lists ids without states.
     */
    public List<GroupCallState> getMemberList()
    {
        List<GroupCallState> list = new ArrayList<GroupCallState>();
        synchronized (lock)
        {
            for (Long uid : memberIds)
            {
                list.add(members.get(uid));
            }
            return list;
        }
    }

    /**
     * Returns the live list, which updateMembers clears and refills; the caller iterates it
     * outside the lock.
     */
    public List<Long> getMemberIds()
    {
        synchronized (lock)
        {
            return memberIds;
        }
    }

    /**
     * Server time is in milliseconds and is divided down to whole seconds. For example, 3,725,000
     * ms after the start gives 3725 s and the text "01:02:05". Hours are not wrapped, so calls
     * past 99 hours print more digits. An unset start time (0 or less) clears both values.
     */
    public void updateDuration()
    {
        if (startTime > 0)
        {
            durationSeconds = (SessionManager.getInstance().getServerTime() - startTime) / 1000l;
            durationText = String.format("%02d:%02d:%02d", durationSeconds / 3600,
                durationSeconds / 60 % 60, durationSeconds % 60);
        }
        else
        {
            durationSeconds = 0;
            durationText = "";
        }
    }

    public String getDurationText()
    {
        return durationText;
    }

    public long getDurationSeconds()
    {
        return durationSeconds;
    }

    public void setSpeaking(boolean bSpeaking)
    {
        speaking = bSpeaking;
    }

    public long getSelfUserId()
    {
        return selfUserId;
    }

    public String getAccessToken()
    {
        return accessToken;
    }

    public void setAccessToken(String accessToken)
    {
        this.accessToken = accessToken;
    }

    public int getVolume()
    {
        return volume;
    }

    public void setVolume(int volume)
    {
        this.volume = volume;
    }

    public boolean isInBackground()
    {
        return inBackground;
    }

    public void setInBackground(boolean inBackground)
    {
        this.inBackground = inBackground;
    }

    public GroupCallActivity getActivity()
    {
        return activity;
    }

    public void setActivity(GroupCallActivity activity)
    {
        this.activity = activity;
    }

    /**
     * Creates the engine's SurfaceView on first request for a uid and wraps it in a FrameLayout
     * that it fills. It caches the wrapper, so later calls return the same view. The application
     * context is used, so the view does not hold an activity.
     */
    public ViewGroup getRendererView(long uid)
    {
        ViewGroup g = renderers.get(uid);
        if (g == null)
        {
            SurfaceView view = RtcEngine.CreateRendererView(BabaApplication.getAppContext());
            view.setVisibility(View.VISIBLE);
            g = new FrameLayout(BabaApplication.getAppContext());
            g.addView(view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            renderers.put(uid, g);
        }
        return g;
    }

    /**
     * memberIds is rebuilt from groupMemberIds with self moved to the front. States in members are
     * merged: incoming states overwrite by uid, leaveUids are removed afterwards, and states for
     * uids in neither set remain. A uid that is both in memberStates and in leaveUids ends up
     * removed.
     */
    public void updateMembers(Set<Long> groupMemberIds, Set<GroupCallState> memberStates, Set<Long> leaveUids)
    {
        synchronized (lock)
        {
            this.memberIds.clear();
            for (Long id : groupMemberIds)
            {
                if (id == selfUserId)
                {
                    memberIds.add(0, id);
                }
                else
                {
                    memberIds.add(id);
                }
            }
            for (GroupCallState memberState : memberStates)
            {
                this.members.put(memberState.getUserId(), memberState);
            }
            for (Long uid : leaveUids)
            {
                this.members.remove(uid);
            }
        }
    }

}
