/*
 * Holds one participant's state in a group call: user id, a numeric state code, and mute, speaker,
 * screen-share and pending-join flags. Helpers look the user up in UserDataManager for avatar and
 * display name. The isConnected, isIdle and isConnecting checks read the state code, and copy and
 * clone make a shallow field copy.
 */
package com.braranor.baba.activity.groupcall.model;

import com.braranor.baba.BabaApplication;
import com.braranor.baba.R;
import com.braranor.cocovoice.activity.cache.UserDataManager;
import com.braranor.cocovoice.dao.model.UserModel;
import com.braranor.cocovoice.utils.AppUtils;
import com.braranor.cocovoice.utils.PhoneNumberFormatter;

public class GroupCallState implements Cloneable {
    /**
     * userId
     */
    long userId;

    int rank;

    /**
     * group call state: 0 idle, 1 connected, 2 connecting, 3 incoming
     */
    int state;

    /**
     * audio mute state
     */
    boolean muteAudio;

    /**
     * video mute state
     */
    boolean muteVideo;

    /**
     * speaker state
     */
    boolean speakerOn;

    boolean screenShared;

    boolean pendingJoin;

    /**
     * Null until isSelf first runs; after that the answer is kept, so setUserId after that call
     * does not change isSelf. Copies made by copy carry the cached value over.
     */
    private Boolean cachedIsSelf = null;

    @Override
    public Object clone() throws CloneNotSupportedException {
        // Delegates to copy, which never rethrows; a failure there returns null instead.
        return this.copy();
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public int getRank() {
        return rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public boolean isMuteAudio() {
        return muteAudio;
    }

    public void setMuteAudio(boolean muteAudio) {
        this.muteAudio = muteAudio;
    }

    public boolean isSpeakerOn() {
        return speakerOn;
    }

    public void setSpeakerOn(boolean speakerOn) {
        this.speakerOn = speakerOn;
    }

    public boolean isMuteVideo() {
        return muteVideo;
    }

    public void setMuteVideo(boolean muteVideo) {
        this.muteVideo = muteVideo;
    }

    public String getAvatarUrl() {
        // Returns null when the user is not in UserDataManager; the thumb variant below does the
        // same with the preview URL.
        UserModel user = UserDataManager.getUser(userId);
        if (user != null) {
            return user.getAvatarUrl();
        }
        return null;
    }

    public String getAvatarThumbUrl() {
        UserModel user = UserDataManager.getUser(userId);
        if (user != null) {
            return user.getAvatarPrevUrl();
        }
        return null;
    }

    public String getDisplayName() {
        // The self check comes first, so the current user always gets the localized "me" string.
        // Others get their notification name or, when not cached, a formatted number: userId
        // 441234 is formatted from "+441234".
        if (isSelf()) {
            return BabaApplication.getAppContext().getResources().getString(R.string.baba_grpchat_me);
        }
        UserModel user = UserDataManager.getUser(userId);
        if (user != null) {
            return user.getNotificationName(true);
        }
        return PhoneNumberFormatter.formatWithCountryCode(null, "+" + userId);
    }

    public boolean isSelf() {
        if (cachedIsSelf == null) {
            cachedIsSelf = (userId == AppUtils.getCurrentUserId());
        }
        return cachedIsSelf;
    }

    public boolean isConnected() {
        return getState() == 1;
    }

    public boolean isIdle() {
        return getState() == 0;
    }

    public boolean isConnecting() {
        return getState() == 2;
    }

    public boolean isScreenShared() {
        return screenShared;
    }

    public void setScreenShared(boolean screenShared) {
        this.screenShared = screenShared;
    }

    public boolean isPendingJoin() {
        return pendingJoin;
    }

    public void setPendingJoin(boolean pendingJoin) {
        this.pendingJoin = pendingJoin;
    }

    public GroupCallState copy() {
        GroupCallState obj = null;
        try {
            // super.clone copies every field, including cachedIsSelf, without copying referenced
            // objects. Because the class implements Cloneable, the catch is not reached in normal
            // use.
            obj = (GroupCallState) super.clone();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return obj;
    }
}
