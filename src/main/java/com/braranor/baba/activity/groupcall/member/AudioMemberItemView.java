/*
 * Shows one remote member's tile in a group audio call, choosing between the plain avatar, a gray
 * avatar and a loading spinner from two state codes: the local user's status and the member's own
 * state. refresh maps these codes to a display mode and redraws only when the mode changes.
 * refreshVideo separately swaps the name for the member's remote stream. refreshName reuses the
 * mode that refresh last stored, so both draw the avatar the same way.
 */
package com.braranor.baba.activity.groupcall.member;

import android.graphics.drawable.AnimationDrawable;

import com.obrilia.android.util.AZusLog;
import com.braranor.baba.R;
import com.braranor.baba.activity.groupcall.GroupCallActivity;
import com.braranor.baba.activity.groupcall.GroupCallSession;
import com.braranor.baba.activity.groupcall.model.GroupCallState;
import com.braranor.cocovoice.activity.chat.agora.AgoraManager;
import com.braranor.cocovoice.utils.AppUtils;

public class AudioMemberItemView extends MemberItemView {
	

    boolean pendingRefresh = false;
    
    boolean wasMuted = false;
    boolean wasVideoOn = false;
    
    protected int mode = -1;

    public AudioMemberItemView(GroupCallActivity act, long uid) {
        super(act, uid);
        setViewVisible(videoView, false);
        setViewVisible(avatarView, true);
        setViewVisible(nameView, true);
        setViewVisible(speakingView, false);
        setViewVisible(switchCameraView, false);
        refreshName();
        mode = -1;
    }
    
    
    @Override
    public void refresh() {
    	
        GroupCallSession data = this.activity.getCallSession();

        if (data == null) {
            AZusLog.d("groupcall", "refresh GroupCallData is null !!!");
            return;
        }

        GroupCallState member = data.getMember(uid);
        if (member == null) {
        	 AZusLog.d("groupcall", "refresh "+" uid:"+uid+" GroupCallMember is null !!!");
            return;
        }
        int localState = data.getSelfStatus();
        // True when getLastUpdateTime returns the local uid. It matters only for self states 2 and
        // 3, where it selects loading (4) over plain (1).
        boolean operatorIsMe = data.getLastUpdateTime() == AppUtils.getMyUid();
        
        // mode 2 shows a gray avatar, mode 4 shows the loading animation
        int newmode = -1;
        	
        // Example: self state 1 with member state 0 gives mode 2, and self state 1 with member
        // state 3 gives mode 4. Self state 0 gives mode 1 whatever the member state is. Codes
        // outside these cases leave newmode at -1.
        switch (localState) {
        case 0:
            newmode = 1;
            break;
        case 1:
            switch (member.getState()) {
            case 0:
                newmode = 2;
                break;
            case 1:
                newmode = 1;
                break;
            case 2:
            case 3:
                newmode = 4;
                break;
            default:
                break;
            }
            break;
        case 2:
        case 3:
            if (operatorIsMe) {
                newmode = 4;
            }
            else {
                newmode = 1;
            }
            break;
        default:
            break;
        }
        AZusLog.d("groupcall", "refresh Remote Item Operator:"+data.getLastUpdateTime()+" my(Uid:"+ AppUtils.getMyUid()+"  localState: "+localState+") member(uid: "+member.getUserId()+",State:"+member.getState()+") oldMode:"+mode + " newMode:" + newmode);
        // Because -1 always counts as changed, a tile whose states match no case redraws its
        // avatar and stops the spinner on every refresh.
        boolean modeChanged = (mode == -1 || mode != newmode) ? true : false;
        if (modeChanged) {
            mode = newmode;
            boolean showLoading = (mode == 4);
            boolean showAvatarGray = (mode == 2);
            showAvatar(avatarView, member.getAvatarUrl(), defaultAvatarRes, showAvatarGray);
            setLoading(showLoading);
            AZusLog.d("groupcall", " showLoading:"+showLoading+" showAvatarGray:" + showAvatarGray);
        }
        
        // refresh only ever hides video, unless self and member state are both 1; turning video on
        // is left to refreshVideo.
        if (localState != 1 || member.getState() != 1) {
            setViewVisible(videoView, false);
            setViewVisible(nameView, true);
        }
    }

    @Override
    public void refreshVideo() {
    	
    	GroupCallState member = getMember();
        if (member != null) {
            // Video needs member state 1, unmuted video and isScreenShared all true; any other
            // combination shows the name instead. The true tag marks videoView as already bound to
            // a stream.
            boolean videoEnable = member.getState() == 1 && !member.isMuteVideo() && member.isScreenShared();
            if (videoEnable) {
            	AgoraManager.getInstance().setupRemoteVideo(videoView, member.getRank());
                videoView.setTag(true);
                setViewVisible(videoView, true);
                setViewVisible(nameView, false);
            }
            else {
                setViewVisible(videoView, false);
                setViewVisible(nameView, true);
            }
        }
        
        
    }


    private void setLoading(boolean isLoading) {
        setViewVisible(loadingLayout, isLoading);
        if (isLoading) {
            startLoadingAnimation();
        }
        else {
            stopLoadingAnimation();
        }
    }
    
    public void startLoadingAnimation() {
    	
    	// The drawable is stored in the inherited animation field, which startSpeakingAnimation
    	// also writes. The cast assumes the resource is an AnimationDrawable, and start is skipped
    	// if it is already running.
    	connectingView.setImageResource(R.drawable.animation_connect_loading);
        animation = (AnimationDrawable) connectingView.getDrawable();
        if (animation != null && !animation.isRunning() ) {
            animation.start();
        }
    }
    
    public void stopLoadingAnimation() {
    	animation = (AnimationDrawable) connectingView.getDrawable();
        if (animation != null) {
        	animation.stop();
        }
    }

    @Override
    public void refreshName() {
    	
        GroupCallState member = getMember();
        if (member != null) {
            boolean showAvatarGray = (mode == 2);
            showAvatar(avatarView, member.getAvatarUrl(), defaultAvatarRes, showAvatarGray);
            nameView.setText(member.getDisplayName());
        }
    }
}
