/*
 * Tile for the local user's own camera in a group call. It binds the local camera preview to the
 * renderer surface and shows it, along with the switch-camera button, while the member is
 * connected and video is unmuted. Otherwise the avatar and name stay visible. refresh and
 * refreshVideo both run the same check.
 */
package com.braranor.baba.activity.groupcall.member;

import com.obrilia.android.util.AZusLog;
import com.braranor.baba.activity.groupcall.GroupCallActivity;
import com.braranor.baba.activity.groupcall.model.GroupCallState;
import com.braranor.cocovoice.activity.chat.agora.AgoraManager;

public class VideoMemberItemView extends MemberItemView {

    public VideoMemberItemView(GroupCallActivity act, long uid) {
        super(act, uid);
        setViewVisible(videoView, false);
        setViewVisible(avatarView, true);
        setViewVisible(nameView, true);
        setViewVisible(speakingView, false);
        setViewVisible(loadingLayout, false);
        refreshName();
        GroupCallState member = getMember();
        if (member != null) {
        	boolean videoSetUp = false;
        	try {
        		// A Boolean true tag means the surface was already bound. A tag of another type
        		// fails the cast and is caught, so the local video is still bound.
        		if (videoView.getTag() != null && (Boolean) videoView.getTag()) {
        			videoSetUp = true;
        		}
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (!videoSetUp) {
				AgoraManager.getInstance().setupLocalVideo(videoView, member.getRank());
				videoView.setTag(true);
			}
		}
    }
    
    @Override
    public void refresh() {
        refreshVideoState();
    }
    
    @Override
    public void refreshVideo() {
        refreshVideoState();
    }
    
    @Override
    public void refreshName() {
        GroupCallState member = getMember();
        if (member != null) {
            showAvatar(avatarView, member.getAvatarUrl(), defaultAvatarRes, false);
            nameView.setText(member.getDisplayName());
            
        }
    }
     
    private void refreshVideoState() {
        GroupCallState localMember = getMember();
        if (localMember != null) {
            // The local camera is bound again on every refresh while video is on. The switch
            // button and the video share one visibility, and the name takes the opposite.
            boolean videoEnable = localMember.isConnected() && !localMember.isMuteVideo();
            setViewVisible(switchCameraView, videoEnable);
            if (videoEnable) {
 		   		AgoraManager.getInstance().setupLocalVideo(videoView, localMember.getRank());
            }
            setViewVisible(videoView, videoEnable);
            setViewVisible(nameView, !videoEnable);
			AZusLog.d("groupcall", "localMember state:" + localMember.getState() + " isMuteVideo:" + localMember.isMuteVideo() + "  videoEnable:" + videoEnable);
        }

    }


	
}
