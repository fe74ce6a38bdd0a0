/*
 * Tile for the local user: it binds the member's surface as the local video preview and switches
 * between that video and the name text by whether the member is online with video unmuted. The
 * surface's tag set to true marks that local video has already been set up for it.
 */
package com.braranor.baba.activity.groupcall.view;

import com.obrilia.android.util.AZusLog;
import com.braranor.baba.activity.groupcall.GroupCallActivity;
import com.braranor.baba.activity.groupcall.model.GroupCallMember;
import com.braranor.cocovoice.activity.chat.agora.AgoraManager;

public class MemberItemLocalContainer extends MemberItemContainer {

    public MemberItemLocalContainer(GroupCallActivity context, long uid) {
        super(context, uid);

        setVisiable(surfaceView, false);
        setVisiable(avatarImg, true);
        setVisiable(nameTxt, true);
        setVisiable(speakingImg, false);
        setVisiable(loading_layout, false);
        refreshMemberUserInfo();

        GroupCallMember member = getMember();
        if (member != null) {
            boolean setupVideo = false;
            // A tag that is not a Boolean makes the cast fail; the exception is caught and the
            // surface is treated as not set up.
            try {
                if ((surfaceView.getTag() != null) && (Boolean) surfaceView.getTag()) {
                    setupVideo = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (!setupVideo) {
                AgoraManager.getInstance().setupLocalVideo(surfaceView, member.getVoipId());
                surfaceView.setTag(true);
            }
        }
    }

    @Override
    public void refresh() {
        refreshVideoState();
    }

    @Override
    public void refreshMemberVideo() {
        refreshVideoState();
    }

    /**
     * Video counts as on only when the member is online and video is not muted; then the camera
     * icon and surface show, the name hides, and setupLocalVideo is called again on each such
     * refresh. A missing member leaves the views unchanged.
     */
    private void refreshVideoState() {
        GroupCallMember member = getMember();
        if (member != null) {

            boolean videoEnable = member.isOnline() && !member.isMuteVideo();
            setVisiable(cameraImg, videoEnable);
            if (videoEnable) {
                AgoraManager.getInstance().setupLocalVideo(surfaceView, member.getVoipId());
            }
            setVisiable(surfaceView, videoEnable);
            setVisiable(nameTxt, !videoEnable);

            AZusLog.d("groupcall", "localMember state:" + member.getState() +
                    " isMuteVideo:" + member.isMuteVideo() +
                    "  videoEnable:" + videoEnable);
        }
    }

    @Override
    public void refreshMemberUserInfo() {
        GroupCallMember member = getMember();
        if (member != null) {
            showAvatar(avatarImg, member.getAvatarUrl(), default_chat_avatarResId, false);
            nameTxt.setText(member.getDisplayName());
        }
    }


}
