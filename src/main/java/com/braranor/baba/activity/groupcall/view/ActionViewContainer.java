/*
 * Binds the group-call screen's top icons and bottom control bar. It routes clicks and checkbox
 * toggles to GroupCallManager and GroupCallDialogManager, and redraws the controls from the local
 * member's state. The constructor finds the views, inflates a video or an audio-only bottom layout
 * depending on SomaConfigMgr, then registers itself as listener. refreshContainer reads the
 * activity's GroupCallData and current member and sets visibility, enabled and checked states for
 * member states 3 (invited), 2 (connecting), 1 (connected) and 0 (left). Clicks that may change
 * state post refreshContainer to the main handler.
 */
package com.braranor.baba.activity.groupcall.view;

import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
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
import com.braranor.baba.activity.groupcall.GroupCallData;
import com.braranor.baba.activity.groupcall.GroupCallDialogManager;
import com.braranor.baba.activity.groupcall.GroupCallManager;
import com.braranor.baba.activity.groupcall.model.GroupCallMember;
import com.braranor.cocovoice.bizlogicservice.impl.GroupRPCRequestServiceImpl;
import com.braranor.cocovoice.dao.SomaConfigMgr;
import com.braranor.cocovoice.utils.HelperFunc;

public class ActionViewContainer implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
	
	public LinearLayout mBottomView;
	public View mInviteOrConnectedView;
	public View mMissOrEndView;
	public ImageView mRejectImg;
	public ImageView mHangupImg;
	public ImageView mAcceptImg;
	
	public Button mJoinBtn;
	public Button mRestartBtn;
	public Button mLeaveGroupBtn;
	public TextView mCallStatusTxt;
	public TextView mSomaLogoTxt;
	
	public CheckBox mMuteAudioChkbox;
	public CheckBox mMuteVideoChkbox;
	public CheckBox mSpeakerOnChkbox;
	
	private ImageView hideImg;
	private ImageView addMemberImg;
	
	/**
	 * Only read in refreshContainer, where it is dismissed when the member is in the invited
	 * state.
	 */
	private AlertDialog dialog;
	
	private GroupCallActivity activity;
	
	public ActionViewContainer(GroupCallActivity activity, View mRootView){
		this.activity = activity;
		hideImg = (ImageView)mRootView.findViewById(R.id.img_groupcall_hide);
		addMemberImg = (ImageView)mRootView.findViewById(R.id.img_groupcall_add_mumber);

		mBottomView = (LinearLayout)mRootView.findViewById(R.id.layout_groupcall_bottom);
		mSomaLogoTxt = (TextView)mBottomView.findViewById(R.id.text_groupcall_soma_info);
		mSomaLogoTxt.setText("SOMA Group Call");
		
		mCallStatusTxt = (TextView)mBottomView.findViewById(R.id.text_groupcall_status);
		mMissOrEndView = mBottomView.findViewById(R.id.layout_groupcall_bottom_missor_endcall);
		mJoinBtn = (Button)mMissOrEndView.findViewById(R.id.btn_groupcall_join);
		mRestartBtn = (Button)mMissOrEndView.findViewById(R.id.btn_groupcall_restart);
		mLeaveGroupBtn = (Button)mMissOrEndView.findViewById(R.id.btn_groupcall_leave_group);
		
		// Both layouts are searched for the same six ids, and each result gets a listener. Each
		// layout must therefore define all six.
		int id = R.layout.layout_groupcall_bottom_video;
		if(!SomaConfigMgr.getInstance().isGroupCallSupportVideoCountry()){
			id = R.layout.layout_groupcall_bottom_audio_only;
		}
		// The layout is inflated with no parent, so its layout params are given explicitly in
		// addView.
		mInviteOrConnectedView = LayoutInflater.from(activity).inflate(id, null);
		mBottomView.addView(mInviteOrConnectedView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		
		mMuteAudioChkbox = (CheckBox)mInviteOrConnectedView.findViewById(R.id.checkbox_groupcall_mute_audio);
		mSpeakerOnChkbox = (CheckBox)mInviteOrConnectedView.findViewById(R.id.checkbox_groupcall_speaker);
		mMuteVideoChkbox = (CheckBox)mInviteOrConnectedView.findViewById(R.id.checkbox_groupcall_mute_video);
		mRejectImg = (ImageView)mInviteOrConnectedView.findViewById(R.id.img_groupcall_reject);
		mAcceptImg = (ImageView)mInviteOrConnectedView.findViewById(R.id.img_groupcall_accept);
		mHangupImg = (ImageView)mInviteOrConnectedView.findViewById(R.id.img_groupcall_hangup);
		
		// Listeners are registered last, once every view has been found.
		registerListeners();
	}

	private void registerListeners(){
		
		hideImg.setOnClickListener(this);
		addMemberImg.setOnClickListener(this);
		mJoinBtn.setOnClickListener(this);
		mRestartBtn.setOnClickListener(this);
		mLeaveGroupBtn.setOnClickListener(this);
		
		mRejectImg.setOnClickListener(this);
		mAcceptImg.setOnClickListener(this);
		mHangupImg.setOnClickListener(this);
		
		mMuteAudioChkbox.setOnCheckedChangeListener(this);
		mSpeakerOnChkbox.setOnCheckedChangeListener(this);
		mMuteVideoChkbox.setOnCheckedChangeListener(this);
	}
	
	
	@Override
	public void onClick(View v) {
		// Only join, accept off 2G, and reject or hangup when the activity survives, request a
		// redraw.
		boolean needRefresh = false;
		switch (v.getId()) {
		case R.id.img_groupcall_hide:{
			// 隐藏GroupCallActivity窗口
			if(activity.getGroupCallData() != null){
				activity.finish();
			}
		}break;
		case R.id.img_groupcall_add_mumber:{
			GroupCallManager.onClickAddMemberIcon(activity, activity.getGroupCallData());
		}break;
		case R.id.btn_groupcall_join:{
			// 重新加入通话
			needRefresh = !GroupCallDialogManager.getInstance().showGroupCallNotSupportYou(activity);
		}break;
		case R.id.img_groupcall_reject:{
			// 拒绝群音视频请求
			GroupCallData callData = activity.getGroupCallData();
			
			// The activity is set on the call data before rejecting. The refresh is skipped when
			// the call data reports that the activity is destroyed after hangup.
			callData.setCurrentGroupcallActivity(activity);
			GroupCallManager.onClickRejectGroupCall(false, callData, false, false);
			
			if(!callData.isDestroyActivityAfterHangup()){
				needRefresh = true;
			}
		}break;
		case R.id.img_groupcall_accept:{
			// 接受群音视频请求
			
			if(HelperFunc.is2GNetwork()){
				GroupCallDialogManager.getInstance().showGroupCallUnWifi(activity);
			}else{
				GroupCallData callData = activity.getGroupCallData();
				GroupCallManager.onClickAcceptGroupCall(callData);
				needRefresh = true;
			}
			
		}break;
		case R.id.img_groupcall_hangup:{
			// 拒绝邀请或者挂断
			GroupCallData callData = activity.getGroupCallData();
			callData.setCurrentGroupcallActivity(activity);
			GroupCallManager.onClickHangup(true, callData);
			
			if(!callData.isDestroyActivityAfterHangup()){
				needRefresh = true;
			}
		}break;
		default:
			break;
		}
		if(needRefresh){
			// Posting defers the redraw until after this click handler and the manager calls have
			// returned.
			BabaApplication.mainHandler.post(new Runnable() {
				@Override
				public void run() {
					refreshContainer();
				}
			});
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch (buttonView.getId()) {
		case R.id.checkbox_groupcall_mute_audio:{
			// For this box, checked means audio muted.
			GroupCallManager.setAudioMute(isChecked, activity.getGroupCallData());
		}break;
		case R.id.checkbox_groupcall_mute_video:{
			GroupCallData groupCallData = activity.getGroupCallData();
			// The video box is inverted: checked means video on. Unchecking calls
			// setVideoMute(true) and reports false.
			GroupCallManager.setVideoMute(!isChecked, groupCallData);
			// The state report is sent only when call data exists, though setVideoMute above still
			// receives a possibly null value.
			if(groupCallData != null){
				GroupRPCRequestServiceImpl.groupVoipVideoStateReport(groupCallData.getGid(), 
						groupCallData.getRoomId(), isChecked);
			}
			
			
		}break;
		case R.id.checkbox_groupcall_speaker:{
			GroupCallManager.setSpeakerOn(isChecked, activity.getGroupCallData());
		}break;
		default:
			break;
		}
	}
	
	public void refreshContainer(){
		GroupCallData groupCallData = activity.getGroupCallData();
		if(activity == null || groupCallData == null){
			return;
		}
		GroupCallMember member = groupCallData.getCurrentMember();
		if(member == null){
			return;
		}
		
		// Hiding is allowed when connected or left, but not while connecting or invited. Adding
		// members also needs a room that is not full.
		boolean canHide = member.isOnline() || member.isOffline();
		boolean canAddMember = member.isOnline() && !groupCallData.isMemberFull();
		// The operator is the member whose uid equals the call data's operator uid.
		boolean isOperator = groupCallData.getOperatorUid() == member.getUid();
		
		// top
		setEnabled(hideImg, canHide);
		setEnabled(addMemberImg, canAddMember);
		
		// Each refresh starts from defaults, with the bottom bar and the invite/connected panel
		// shown and the miss/end panel hidden. The state cases below then adjust these.
		setVisible(mBottomView, true);
		setVisible(mMissOrEndView, false);
		setVisible(mInviteOrConnectedView, true);
		switch (member.getState()) {
		case 3:{
			// 已收到邀请
			setVisible(mRejectImg, true);
			setVisible(mAcceptImg, true);
			setVisible(mHangupImg, false);
			mMissOrEndView.setVisibility(View.GONE);
			mCallStatusTxt.setText(R.string.baba_grpcall_incoming);
			
			if(dialog != null && dialog.isShowing()){
				dialog.dismiss();
			}
		}break;
		case 2:{
			// 连接中
			setVisible(mRejectImg, false);
			setVisible(mAcceptImg, false);
			setVisible(mHangupImg, true);
			mMissOrEndView.setVisibility(View.GONE);
			// The operator sees the calling text, while everyone else sees connecting.
			mCallStatusTxt.setText(isOperator ? R.string.phone_verification_call_calling : R.string.connecting);
		}break;
		case 1:{
			// 已连接
			setVisible(mRejectImg, false);
			setVisible(mAcceptImg, false);
			setVisible(mHangupImg, true);
			mMissOrEndView.setVisibility(View.GONE);
			mCallStatusTxt.setText(activity.getGroupCallData().getVoipDuration());
		}break;
		case 0:{
			// 已掉线
			setVisible(mRejectImg, false);
			setVisible(mAcceptImg, false);
			setVisible(mHangupImg, false);
			
			// An ended room offers the restart button with the ended text. Otherwise the join
			// button and ongoing text are shown.
			if(groupCallData.isRoomEnd() ){
				mJoinBtn.setVisibility(View.GONE);
				mRestartBtn.setVisibility(View.VISIBLE);
				mCallStatusTxt.setText(R.string.call_ended);
				
			}else{
				mJoinBtn.setVisibility(View.VISIBLE);
				mRestartBtn.setVisibility(View.GONE);
				mCallStatusTxt.setText(R.string.baba_grpcall_ongoingdot);
			}
			
			mLeaveGroupBtn.setVisibility(View.INVISIBLE);
		}break;
		default:
			break;
		}
		
		AZusLog.d("groupcall", "operator:" + groupCallData.getOperatorUid() + 
				" local:(" + member.getUid() + "," + "state:" + member.getState() + ")" 
				);
		
		// The controls show when connected, or for the operator in any state. For example, an
		// operator in state 2 sees them with both mute boxes disabled and speaker enabled.
		boolean showView = member.isOnline() || isOperator;
		setVisible(mMuteAudioChkbox, showView);
		setVisible(mMuteVideoChkbox, showView);
		setVisible(mSpeakerOnChkbox, showView);
		
		setEnabled(mMuteAudioChkbox, member.isOnline());
		setEnabled(mMuteVideoChkbox, member.isOnline());
		setEnabled(mSpeakerOnChkbox, member.isOnline() || member.isConnectting());
		
		// setChecked fires onCheckedChanged whenever the value changes, so these syncs can call
		// back into GroupCallManager. The mute boxes are synced only when online; speaker is
		// synced in every state.
		if(member.isOnline()){
			setChecked(mMuteAudioChkbox, member.isMuteAudio());
			setChecked(mMuteVideoChkbox, !member.isMuteVideo());
		}
		setChecked(mSpeakerOnChkbox, member.isSpeakerOn());
	}
	
	/**
	 * Unlike refreshContainer, this has no null checks. Call it only while call data and a current
	 * member exist.
	 */
	public void refreshDuration(){
		// 连接成功时刷新时长
		GroupCallMember member = activity.getGroupCallData().getCurrentMember();
		if(member.isOnline()){
			mCallStatusTxt.setText(activity.getGroupCallData().getVoipDuration());
		}
	}
	
	/**
	 * A lighter refresh that touches only the add-member icon, using the same rule as
	 * refreshContainer.
	 */
	public void refreshAddMemberView(){
		GroupCallData groupCallData = activity.getGroupCallData();
		if(activity == null || groupCallData == null){
			return;
		}
		GroupCallMember member = groupCallData.getCurrentMember();
		if(member == null){
			return;
		}
		
		boolean canAddMember = member.isOnline() && !groupCallData.isMemberFull();
		setEnabled(addMemberImg, canAddMember);
	}

	/**
	 * Hidden views use GONE, so they also give up their layout space.
	 */
	private void setVisible(View view, boolean visible){
		view.setVisibility(visible ? View.VISIBLE : View.GONE);
	}
	
	private void setEnabled(View view, boolean enabled){
		view.setEnabled(enabled);
	}
	
	private void setChecked(CheckBox box, boolean checked){
		box.setChecked(checked);
	}
}
