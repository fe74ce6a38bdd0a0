/*
 * Tile for a remote member: refresh picks a display mode from the local user's state, the member's
 * state and whether the local user is the operator. It then shows the avatar normally, grayed or
 * with a loading animation. refreshMemberVideo separately shows the member's remote video once
 * they are in the call, video is unmuted and a first frame has been decoded.
 */
package com.braranor.baba.activity.groupcall.view;

import android.graphics.drawable.AnimationDrawable;

import com.obrilia.android.util.AZusLog;
import com.braranor.baba.R;
import com.braranor.baba.activity.groupcall.GroupCallActivity;
import com.braranor.baba.activity.groupcall.GroupCallData;
import com.braranor.baba.activity.groupcall.model.GroupCallMember;
import com.braranor.cocovoice.activity.chat.agora.AgoraManager;
import com.braranor.cocovoice.utils.HelperFunc;

public class MemberItemRemoteContainer extends MemberItemContainer {
    protected static final int MODE_DISABLE = 2;
    protected static final int MODE_LOADING = 4;
    protected static final int MODE_NORMAL = 1;
    protected static final int MODE_INVALID = -1;
    /**
     * Last applied mode; MODE_INVALID means none applied yet, which forces the next refresh to
     * redraw.
     */
    protected int showMode = MODE_INVALID;

    public MemberItemRemoteContainer(GroupCallActivity context, long uid) {
        super(context, uid);

        setVisiable(surfaceView, false);
        setVisiable(avatarImg, true);
        setVisiable(nameTxt, true);
        setVisiable(speakingImg, false);
        setVisiable(cameraImg, false);
        refreshMemberUserInfo();

        showMode = MODE_INVALID;
    }

    boolean pendingVideoSetup = false;
    boolean pendingAvatarUpdate = false;
    boolean pendingLoadingUpdate = false;

    @Override
    public void refresh() {
        GroupCallData groundCallData = contxt.getGroupCallData();
        if (groundCallData == null) {
            AZusLog.d("groupcall", "refresh GroupCallData is null !!!");
            return;
        }
        GroupCallMember member = groundCallData.getMemberByUid(this.uid);
        if (member == null) {
            AZusLog.d("groupcall", "refresh  uid:" + uid + " GroupCallMember is null !!!");
            return;
        }
        //update showMode
        int selfState = groundCallData.getMyState();
        boolean isSelfKickOffder = (groundCallData.getOperatorUid() == HelperFunc.getUserId());

        // Mode table: local state 0 gives normal for every member; local state 1 follows the
        // member, with 0 gray, 1 normal, and 2 or 3 loading; local states 2 and 3 give loading
        // when the local user is the operator and normal otherwise. Any other state leaves
        // MODE_INVALID, which shows neither gray nor loading and redraws on every refresh.
        int newMode = MODE_INVALID;
        switch (selfState) {
            case 0:
                newMode = MODE_NORMAL;
                break;
            case 1:
                switch (member.getState()) {
                    case 0:
                        newMode = MODE_DISABLE;
                        break;
                    case 1:
                        newMode = MODE_NORMAL;
                        break;
                    case 2:
                        newMode = MODE_LOADING;
                        break;
                    case 3:
                        newMode = MODE_LOADING;
                        break;
                }
                break;
            case 2:
            case 3:
                if (isSelfKickOffder) {
                    newMode = MODE_LOADING;
                } else {
                    newMode = MODE_NORMAL;
                }
                break;
        }
        AZusLog.d("groupcall", "refresh Remote Item Operator:" + groundCallData.getOperatorUid() + " my(Uid:" + HelperFunc.getUserId() + "  localState: " + selfState + ")" +
                " member(uid: " + member.getUid() + ",State:" + member.getState() +
                ") oldMode:" + showMode +
                " newMode:" + newMode);

        // Redraws only when the mode changed or none was applied yet; even then showAvatar may
        // skip the image if the URL and gray flag are unchanged.
        boolean needRefresh = true;
        if ((showMode != MODE_INVALID) && (showMode == newMode)) {
            needRefresh = false;
        }
        if (needRefresh) {

            showMode = newMode;
            boolean showLoading = (showMode == MODE_LOADING);
            boolean showAvatarGray = (showMode == MODE_DISABLE);
            showAvatar(avatarImg, member.getAvatarUrl(), default_chat_avatarResId, showAvatarGray);

            updateLoadingState(showLoading);
            AZusLog.d("groupcall", " showLoading:" + showLoading + " showAvatarGray:" + showAvatarGray);
        }
        // Unless both the local user and the member are in state 1, video is hidden and the name
        // shown, whatever refreshMemberVideo set earlier.
        if (selfState != 1 || member.getState() != 1) {
            setVisiable(surfaceView, false);
            setVisiable(nameTxt, true);
        }
    }

    @Override
    public void refreshMemberVideo() {
        GroupCallMember member = getMember();
        if (member != null) {
            boolean isIncall = (member.getState() == 1);
            // Example: a member in state 1 with video unmuted but no frame decoded yet still shows
            // the name, not the surface.
            boolean is_remoteVideoMuted_uid = (isIncall && !member.isMuteVideo() && member.isFirstVideoDecoded());
            if (is_remoteVideoMuted_uid) {
                AgoraManager.getInstance().setupRemoteVideo(surfaceView, member.getVoipId());
                surfaceView.setTag(true);
                setVisiable(surfaceView, true);
                setVisiable(nameTxt, false);
            } else {
                setVisiable(surfaceView, false);
                setVisiable(nameTxt, true);
            }
        }
    }

    private void updateLoadingState(boolean showLoading) {
        setVisiable(loading_layout, showLoading);
        if (showLoading) {
            startShowConnecting();
        } else {
            stopShowConnecting();
        }
    }

    /**
     * The loading drawable is set again on each start, and the animation is started only if it is
     * not already running.
     */
    public void startShowConnecting() {
        loadingImg.setImageResource(R.drawable.animation_connect_loading);
        animationDrawable = (AnimationDrawable) loadingImg.getDrawable();
        if (animationDrawable != null) {
            if (!animationDrawable.isRunning()) {
                animationDrawable.start();
            }
        }
    }

    public void stopShowConnecting() {
        animationDrawable = (AnimationDrawable) loadingImg.getDrawable();
        if (animationDrawable != null) {
            animationDrawable.stop();
        }
    }

    /**
     * The gray style follows the current mode, so when called from the constructor, before any
     * refresh, the avatar is shown in colour.
     */
    @Override
    public void refreshMemberUserInfo() {
        GroupCallMember member = getMember();
        if (member != null) {
            boolean showAvatarGray = (showMode == MODE_DISABLE);
            showAvatar(avatarImg, member.getAvatarUrl(), default_chat_avatarResId, showAvatarGray);
            nameTxt.setText(member.getDisplayName());
        }
    }


}
