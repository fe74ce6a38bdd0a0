/*
 * Manages the panel shown while the local member is idle in a group call: a grid of member avatars
 * with a status line and cancel, join and restart buttons. refresh rebuilds the grid from the
 * session's member list, then refreshState sets the panel's visibility, text and buttons. Join and
 * restart disable their button and show a wait dialog. They re-enable the button and dismiss the
 * dialog only when the manager call returns false, so after a successful request the button stays
 * disabled until setJoinEnabled or setRestartEnabled is called.
 */
package com.braranor.baba.activity.groupcall.member;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obrilia.android.util.AZusLog;
import com.braranor.baba.R;
import com.braranor.baba.activity.groupcall.GroupCallActivity;
import com.braranor.baba.activity.groupcall.GroupCallDialogs;
import com.braranor.baba.activity.groupcall.GroupCallManager;
import com.braranor.baba.activity.groupcall.GroupCallSession;
import com.braranor.baba.activity.groupcall.model.GroupCallState;
import com.braranor.cocovoice.activity.chat.voip.CallUtil;
import com.braranor.cocovoice.bizlogicservice.CallStateManager;
import com.braranor.cocovoice.uiwidget.RoundedImageView;
import com.braranor.cocovoice.utils.AppUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GridMemberPanel implements View.OnClickListener {

	private LayoutInflater inflater = null;
	private Drawable defaultAvatar;
	/**
	 * Item views are keyed by grid position and reused across rebuilds, so the view at an index is
	 * rebound to whichever member is now at that index.
	 */
	private Map<Integer, View> viewCache = new HashMap<Integer, View>();
	public LinearLayout memberInfoLayout;
	public View offlineView;
	public TextView statusText;
	public ImageView cancelButton;
	public ImageView joinButton;
	public ImageView  restartButton;
	private GroupCallActivity activity;
	private FrameLayout container;


	public GridMemberPanel(GroupCallActivity act, FrameLayout frameLayout) {
	
		container = frameLayout;
		inflater = LayoutInflater.from(act);
		defaultAvatar = act.getResources().getDrawable(R.drawable.default_avatar);
		container.setClickable(true);
       	this.activity = act;
		
		// The offline layout is added once, and the container stays hidden until refreshState
		// finds the local member idle.
		offlineView = LayoutInflater.from(activity).inflate(R.layout.layout_groupcall_local_user_offline, null);
		memberInfoLayout = (LinearLayout) offlineView.findViewById(R.id.layout_member_info);
		statusText = (TextView)offlineView.findViewById(R.id.text_groupcall_status);
		cancelButton=(ImageView)offlineView.findViewById(R.id.img_action_cancel) ;
		joinButton=(ImageView)offlineView.findViewById(R.id.img_action_join) ;
		restartButton=(ImageView)offlineView.findViewById(R.id.img_action_restart) ;
		container.addView(offlineView);
		setContainerVisible(false);
		
		bindClickListeners();
	}

	private void bindClickListeners() {
		cancelButton.setOnClickListener(this);
		joinButton.setOnClickListener(this);
		restartButton.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		GroupCallSession data = activity.getCallSession();
		switch(v.getId()){
		case R.id.img_action_cancel:
			activity.finish();
			break;
		case R.id.img_action_join:
			 // A true result from startCallIfAllowed ends the click here. After that, a missing
			 // session or an existing call of any kind aborts before any request is sent.
			 if ( GroupCallDialogs.getInstance().startCallIfAllowed(activity)) {
				return;
			}
			if ( data == null) {
				return;
			}
			if ( CallStateManager.getInstance().isInAnyCall()) {
				CallUtil.showVoipDuringCallToast();
				return;
			}
			
			activity.showPleaseWait();
			setJoinEnabled(false);
			if (!GroupCallManager.joinVoipGroup(activity.getCallSession())) {
				activity.dismissLoading();
				setJoinEnabled(true);
			}
			break;
		case R.id.img_action_restart:
			if ( GroupCallDialogs.getInstance().startCallIfAllowed(activity)) {
				return;
			}
			if ( data == null) {
				return;
			}
			if ( CallStateManager.getInstance().isInAnyCall()) {
				CallUtil.showVoipDuringCallToast();
				return;
			}
			// With only one member the toast asks for more invites, but the restart still goes
			// ahead.
			if(data.getMemberIds().size()==1){
				activity.showLongToast(R.string.baba_grpcall_invitemore);
			}
			activity.showPleaseWait();
			setRestartEnabled(false);
			if (!GroupCallManager.restartGroupVoipInvite(data, false)) {
				activity.dismissLoading();
				setRestartEnabled(true);
			}
			break;
		}
	}
    	public void setJoinEnabled(boolean isEnable){
    		joinButton.setEnabled(isEnable);
    	}
    	
    	public void setRestartEnabled(boolean isEnable){
    		restartButton.setEnabled(isEnable);
    	}
	
	public void refresh() {
		rebuildGrid();
		refreshState();
	}
	
	public void refreshState() {
		
		if(activity == null) {
			return;
		}
		
		GroupCallSession data = activity.getCallSession();
		if (data == null) {
			return;
		}

		GroupCallState localMember = data.getSelfMember();
		if (localMember == null ) {
			return;
		}
		
		// Two different idle checks are used. The container follows the local member's idle state,
		// while the text and buttons follow the whole call's. An idle call shows the restart
		// message and button; otherwise the join message and button are shown.
		boolean isGroupCallIdeld = data.isIdle();
		
		setContainerVisible(localMember.isIdle());
		
		updateStatusText(isGroupCallIdeld);
		
		updateActionButtons(isGroupCallIdeld);
		
	}
	
	public void setContainerVisible(boolean visible) {
		container.setVisibility(visible ? View.VISIBLE : View.GONE);
	}
	
	public void updateStatusText(boolean isGroupCallIdeld) {
		statusText.setText(
				isGroupCallIdeld ? R.string.baba_grpcall_restartmsg : R.string.baba_calls_grpcall_joinmsg);
	}
	
	private void updateActionButtons(boolean isGroupCallIdeld) {
		cancelButton.setVisibility(View.VISIBLE);
		joinButton.setVisibility(isGroupCallIdeld ? View.GONE : View.VISIBLE);
		restartButton.setVisibility(isGroupCallIdeld ? View.VISIBLE : View.GONE);
	}

	public void rebuildGrid() {
		if (activity == null) {
			return;
		}

		GroupCallSession data = activity.getCallSession();
		if (data == null) {
			return;
		}
		
		List<GroupCallState> memberList = data.getMemberList();
		if (AppUtils.isEmpty(memberList) ) {
			return;
		}
		
		// Rows hold four items each, so the row count is the ceiling of count / 4. For example, 5
		// members give (5 + 3) / 4 = 2 rows: items 0 to 3 go in row 0 and item 4 goes in row 1
		// through viewIndex / 4.
		final int count = memberList.size();
	   
	    // four avatars per row
	    int ROW = (count + 3) / 4;
	    LinearLayout[] layouts = new LinearLayout[ROW];
	    
	    // The old rows are dropped, but cached item views still have those rows as their parent.
	    memberInfoLayout.removeAllViews();
	    for(int i = 0; i < ROW; i++){
	    	layouts[i] = new LinearLayout(activity);
            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            memberInfoLayout.addView(layouts[i], param);
            memberInfoLayout.setGravity(Gravity.CENTER_HORIZONTAL);
	    }

		for (int viewIndex = 0 ; viewIndex < count; viewIndex++) {
			View itemView = getGridItemView(viewIndex, memberList);
			// Android allows only one parent per view, so a cached view must be detached from its
			// old row before addView.
			ViewParent viewParent   = itemView.getParent();
			if(viewParent!=null && viewParent instanceof ViewGroup)
			{
				((ViewGroup)viewParent).removeView(itemView);
			}
	        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
	        layouts[viewIndex/4].addView(itemView, param);
	    }
		

	}
	
	/**
	 * Views are cached by position; avatar and name are bound on every call, for new and cached
	 * views alike. Returns null when there is no inflater.
	 */
	public View getGridItemView(final int position, List<GroupCallState> members) {
		
		AZusLog.d("jdoe","grid member getView:"+position);
		View resultView = null;
		resultView = viewCache.get(position);
		if (resultView == null && inflater != null) {
				resultView = inflater.inflate(R.layout.list_item_avatar_name, null);
				viewCache.put(position, resultView);
		}
		if (resultView != null) {

				RoundedImageView imageView = (RoundedImageView) resultView.findViewById(R.id.list_item_avatar);
				TextView textView = (TextView) resultView.findViewById(R.id.list_item_name);
				
				// position must be a valid index into members. A null entry leaves the view with
				// its previous binding.
				GroupCallState data = members.get(position);
				if (data != null) {
					// The avatar tag holds the last non-empty URL that was loaded. The load is
					// skipped only when the tag equals a non-empty new URL. An empty URL always
					// reloads, which shows the default avatar and clears the tag.
					boolean needReloadAvatar = true;
					String newAvatarUrl = data.getAvatarThumbUrl();
					if(imageView.getTag() != null && !TextUtils.isEmpty(newAvatarUrl)){
						Object oldAvatarUrl = imageView.getTag();
						if(oldAvatarUrl != null && oldAvatarUrl.equals(newAvatarUrl)){
							needReloadAvatar = false;
						}
					}
					if(needReloadAvatar){
						imageView.loadImage(newAvatarUrl, defaultAvatar);
						if(!TextUtils.isEmpty(newAvatarUrl)){
							imageView.setTag(newAvatarUrl);
						} else {
							imageView.setTag(null);
						}
					}
					
					textView.setText(data.getDisplayName());
				}
		}
		return resultView;
	}


}
