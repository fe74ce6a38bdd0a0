/*
 * Binds the group call screen's views and turns clicks and checkbox toggles into GroupCallManager
 * and dialog calls, then redraws the screen from the self member's state. The constructor finds
 * the header and bottom views, inflates a video or audio-only controls layout into the bottom
 * container, and registers this object as the single listener for every button and checkbox. Click
 * handlers act on the activity's current session and, when the screen should change, post
 * refreshUi to the main handler. refreshUi sets button visibility, status text and checkbox states
 * from the self member's state code. Reject and hangup require the activity to have a call
 * session.
 */
package com.braranor.baba.activity.groupcall.member;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obrilia.android.util.AZusLog;
import com.braranor.baba.BabaApplication;
import com.braranor.baba.R;
import com.braranor.baba.activity.groupcall.GroupCallActivity;
import com.braranor.baba.activity.groupcall.GroupCallDialogs;
import com.braranor.baba.activity.groupcall.GroupCallManager;
import com.braranor.baba.activity.groupcall.GroupCallSession;
import com.braranor.baba.activity.groupcall.model.GroupCallState;
import com.braranor.cocovoice.bizlogicservice.impl.GroupRpcRequestService;
import com.braranor.cocovoice.dao.SomaConfigManager;
import com.braranor.cocovoice.utils.AppUtils;

public class GroupCallViewHolder implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    private android.support.v7.app.AlertDialog incomingDialog;

    private GroupCallActivity activity;

    //header
    private ImageView hideButton;
    private ImageView addMemberButton;

    //bottom container
    public LinearLayout bottomLayout;
    public TextView appInfoText;
    public TextView statusText;

    public View endCallLayout;
    public Button joinButton;
    public Button restartButton;
    public Button leaveButton;

    //control checkbox
    public View controlsView;
    public CheckBox muteAudioBox;
    public CheckBox muteVideoBox;
    public CheckBox speakerBox;

    //call buttons
    public ImageView rejectButton;
    public ImageView acceptButton;
    public ImageView hangupButton;

    public GroupCallViewHolder(GroupCallActivity context, View root) {
        //header
        activity = context;
        hideButton = (ImageView) root.findViewById(R.id.img_groupcall_hide);
        addMemberButton = (ImageView) root.findViewById(R.id.img_groupcall_add_mumber);

        //bottom container
        bottomLayout = (LinearLayout) root.findViewById(R.id.layout_groupcall_bottom);
        appInfoText = (TextView) bottomLayout.findViewById(R.id.text_groupcall_soma_info);
        appInfoText.setText("Nimbus Group Call");
        statusText = (TextView) bottomLayout.findViewById(R.id.text_groupcall_status);

        //end call layout
        endCallLayout = bottomLayout.findViewById(R.id.layout_groupcall_bottom_missor_endcall);
        joinButton = (Button) endCallLayout.findViewById(R.id.btn_groupcall_join);
        restartButton = (Button) endCallLayout.findViewById(R.id.btn_groupcall_restart);
        leaveButton = (Button) endCallLayout.findViewById(R.id.btn_groupcall_leave_group);

        //control layout
        int layoutId = SomaConfigManager.getInstance().isGroupCallVideoSupported() ? R.layout.layout_groupcall_bottom_video
                : R.layout.layout_groupcall_bottom_audio_only;
        // The layout depends on whether group video calls are enabled in config. It is inflated
        // without a parent and then added to bottomLayout with match-parent params, so the
        // checkbox and call-button lookups below search inside this inflated view.
        controlsView = LayoutInflater.from(context).inflate(layoutId, null);
        bottomLayout.addView(controlsView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                                                         ViewGroup.LayoutParams.MATCH_PARENT));
        muteAudioBox = (CheckBox) controlsView.findViewById(R.id.checkbox_groupcall_mute_audio);
        speakerBox = (CheckBox) controlsView.findViewById(R.id.checkbox_groupcall_speaker);
        muteVideoBox = (CheckBox) controlsView.findViewById(R.id.checkbox_groupcall_mute_video);

        //call button layout
        rejectButton = (ImageView) controlsView.findViewById(R.id.img_groupcall_reject);
        acceptButton = (ImageView) controlsView.findViewById(R.id.img_groupcall_accept);
        hangupButton = (ImageView) controlsView.findViewById(R.id.img_groupcall_hangup);

        // Runs last because bindListeners dereferences every view field assigned above.
        bindListeners();
    }

    private void bindListeners() {
        hideButton.setOnClickListener(this);
        addMemberButton.setOnClickListener(this);

        joinButton.setOnClickListener(this);
        restartButton.setOnClickListener(this);
        leaveButton.setOnClickListener(this);

        rejectButton.setOnClickListener(this);
        acceptButton.setOnClickListener(this);
        hangupButton.setOnClickListener(this);

        muteAudioBox.setOnCheckedChangeListener(this);
        speakerBox.setOnCheckedChangeListener(this);
        muteVideoBox.setOnCheckedChangeListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only actions that change call state set this flag, so no refresh runs when a dialog was
        // shown instead.
        boolean needRefresh = false;
        switch (v.getId()) {
            case R.id.img_groupcall_hide: {
                // Closes the screen only while a session exists; otherwise the tap is ignored.
                if (activity.getCallSession() != null) {
                    activity.finish();
                }
                break;
            }
            case R.id.img_groupcall_add_mumber: {
                GroupCallManager.openSelectMembers(activity, activity.getCallSession());
                break;
            }
            case R.id.btn_groupcall_join: {
                // startCallIfAllowed returns true when it showed a blocking dialog, so the refresh
                // is skipped in that case.
                if (GroupCallDialogs.getInstance().startCallIfAllowed(activity)) {
                    break;
                }
                needRefresh = true;
                break;
            }
            case R.id.btn_groupcall_restart: {
                break;
            }
            case R.id.btn_groupcall_leave_group: {
                break;
            }
            case R.id.img_groupcall_reject: {
                GroupCallSession session = activity.getCallSession();
                // Reject and hangup differ only in which setVoipEnded overload runs. Both attach
                // the activity first, need a non-null session, and skip the refresh when the
                // session reports being in the background.
                session.setActivity(activity);
                GroupCallManager.setVoipEnded(false, session, false, false);
                needRefresh = !session.isInBackground();
                break;
            }
            case R.id.img_groupcall_accept: {
                // On 2G the call is not accepted and only the network dialog is shown, matching
                // the 2G check in startCallIfAllowed.
                if (AppUtils.is2G()) {
                    GroupCallDialogs.getInstance().showNetworkCallDialog(activity);
                } else {
                    GroupCallManager.acceptGroupCall(activity.getCallSession());
                    needRefresh = true;
                }
                break;
            }
            case R.id.img_groupcall_hangup: {
                GroupCallSession session = activity.getCallSession();
                session.setActivity(activity);
                GroupCallManager.setVoipEnded(true, session);
                needRefresh = !session.isInBackground();
                break;
            }
            default:
                break;
        }

        if (needRefresh) {
            // refresh on the main thread once this click has been handled
            BabaApplication.mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    refreshUi();
                }
            });
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.checkbox_groupcall_mute_audio: {
                GroupCallManager.setLocalAudioMuted(isChecked, activity.getCallSession());
                break;
            }
            case R.id.checkbox_groupcall_speaker: {
                // The speaker checkbox passes its checked value straight to setVoipState.
                GroupCallManager.setVoipState(isChecked, activity.getCallSession());
                break;
            }
            case R.id.checkbox_groupcall_mute_video: {
                GroupCallSession session = activity.getCallSession();
                // The video box is checked when video is on, so muted is its inverse. The report
                // gets the raw checked value and is sent only when a session exists.
                GroupCallManager.setLocalVideoMuted(!isChecked, session);
                if (session != null) {
                    GroupRpcRequestService
                            .reportGroupVideoState(session.getGroupId(), session.getCallLogId(), isChecked);
                }
                break;
            }
            default:
                break;
        }
    }

    public void refreshUi() {
        // Returns early when there is no session or no self member, leaving the views unchanged.
        // Otherwise it first resets the bottom layout to its defaults and then applies the
        // settings for the current state.
        GroupCallSession session = activity.getCallSession();
        if (activity == null) {
            return;
        }
        if (session == null) {
            return;
        }
        GroupCallState selfmember = session.getSelfMember();
        if (selfmember == null) {
            return;
        }

        boolean showHideButton = selfmember.isConnected() || selfmember.isIdle();
        boolean showAddMemberButton = (selfmember.isConnected() && !session.isRoomFull());
        long lastUpdateTime = session.getLastUpdateTime();
        // Compares the session's getLastUpdateTime value with the self user id, not with a time.
        // The log line below prints both values.
        boolean startedByMe = (lastUpdateTime == selfmember.getUserId());

        setViewEnabled(hideButton, showHideButton);
        setViewEnabled(addMemberButton, showAddMemberButton);

        setViewVisible(bottomLayout, true);

        setViewVisible(endCallLayout, false);
        setViewVisible(controlsView, true);

        // A code outside 0 to 3 falls to default: the layout defaults set above stay, and the
        // three call buttons keep their previous visibility.
        switch (selfmember.getState()) {
            case 1: {
                //connected, showing control buttons
                setViewVisible(rejectButton, false);
                setViewVisible(acceptButton, false);
                setViewVisible(hangupButton, true);

                endCallLayout.setVisibility(View.GONE);
                statusText.setText(activity.getCallSession().getDurationText());
                break;
            }
            case 2: {
                //connecting, showing hangup button
                setViewVisible(rejectButton, false);
                setViewVisible(acceptButton, false);
                setViewVisible(hangupButton, true);

                endCallLayout.setVisibility(View.GONE);
                // While connecting, the status reads calling if startedByMe is true and connecting
                // otherwise.
                statusText.setText((startedByMe) ? R.string.phone_verification_call_calling : R.string.connecting);
                break;
            }
            case 0: {
                //call ended, showing rejoin buttons
                setViewVisible(rejectButton, false);
                setViewVisible(acceptButton, false);
                setViewVisible(hangupButton, false);
                // An idle session shows restart with the call-ended text; otherwise join is shown
                // with the ongoing text.
                if (session.isIdle()) {
                    joinButton.setVisibility(View.GONE);
                    restartButton.setVisibility(View.VISIBLE);
                    statusText.setText(R.string.call_ended);
                } else {
                    joinButton.setVisibility(View.VISIBLE);
                    restartButton.setVisibility(View.GONE);
                    statusText.setText(R.string.baba_grpcall_ongoingdot);
                }
                // INVISIBLE rather than GONE keeps the leave button's space in the layout.
                leaveButton.setVisibility(View.INVISIBLE);
                break;
            }
            case 3: {
                //incoming call, showing accept and reject buttons
                setViewVisible(rejectButton, true);
                setViewVisible(acceptButton, true);
                setViewVisible(hangupButton, false);

                endCallLayout.setVisibility(View.GONE);
                statusText.setText(R.string.baba_grpcall_incoming);
                if (incomingDialog != null && incomingDialog.isShowing()) {
                    incomingDialog.dismiss();
                }
                break;
            }
            default:
                break;
        }

        AZusLog.d("groupcall", "operator:" + lastUpdateTime + " local:" + "(" +
                selfmember.getUserId() + ",state:" + selfmember.getState() + ")");

        // Reduces to connected or startedByMe. For example, a connecting member for whom
        // startedByMe holds sees the controls; one for whom it does not, does not.
        boolean showControl = selfmember.isConnected() || (startedByMe && !selfmember.isConnected());
        setViewVisible(muteAudioBox, showControl);
        setViewVisible(muteVideoBox, showControl);
        setViewVisible(speakerBox, showControl);
        setViewEnabled(muteAudioBox, selfmember.isConnected());
        setViewEnabled(muteVideoBox, selfmember.isConnected());
        // The speaker can be toggled while still connecting; the mute boxes only once connected.
        setViewEnabled(speakerBox, selfmember.isConnected() || selfmember.isConnecting());

        // Mute states are synced only when connected, and the video box is checked when video is
        // not muted. CheckBox.setChecked fires onCheckedChanged when the value changes, so syncing
        // here can call GroupCallManager again.
        if (selfmember.isConnected()) {
            setCheckedState(muteAudioBox, selfmember.isMuteAudio());
            setCheckedState(muteVideoBox, !selfmember.isMuteVideo());
        }
        setCheckedState(speakerBox, selfmember.isSpeakerOn());
    }

    /**
     * Updates only the status text, and only while connected, so other states keep their text.
     * Needs a session with a self member.
     */
    public void updateStatusText() {
        GroupCallState selfmember = activity.getCallSession().getSelfMember();
        if (selfmember.isConnected()) {
            statusText.setText(activity.getCallSession().getDurationText());
        }
    }

    /**
     * Same guards as refreshUi, but recomputes only the add-member button. It stays enabled only
     * while connected and the room is not full.
     */
    public void refreshAddMemberButton() {
        GroupCallSession session = activity.getCallSession();
        if (activity == null) {
            return;
        }
        if (session == null) {
            return;
        }
        GroupCallState selfmember = session.getSelfMember();
        if (selfmember == null) {
            return;
        }

        boolean showAddMemberButton = (selfmember.isConnected() && !session.isRoomFull());
        setViewEnabled(addMemberButton, showAddMemberButton);
    }

    private void setViewVisible(View view, boolean visible) {
        // Hidden views use GONE, so they take no layout space.
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private void setViewEnabled(View view, boolean enabled) {
        view.setEnabled(enabled);
    }

    private void setCheckedState(CheckBox checkBox, boolean selected) {
        checkBox.setChecked(selected);
    }

}
