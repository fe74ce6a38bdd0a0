/*
 * Shows a panel over the group-call screen when the local user is offline: a grid of member
 * avatars with names, a status line, and cancel, join or restart buttons. The constructor inflates
 * the panel into the given frame, hides it and wires the three buttons to onClick.
 * refreshContainer rebuilds the avatar grid from the activity's GroupCallData. It then sets the
 * panel's visibility, the status text and which action button shows, from the current member's
 * offline flag and whether the room has ended. Join and restart both show a loading dialog that
 * cannot be cancelled and disable their button, restoring both only when the GroupCallManager call
 * reports failure.
 */
package com.braranor.baba.activity.groupcall.view;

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
import com.braranor.baba.activity.groupcall.GroupCallData;
import com.braranor.baba.activity.groupcall.GroupCallDialogManager;
import com.braranor.baba.activity.groupcall.GroupCallManager;
import com.braranor.baba.activity.groupcall.model.GroupCallMember;
import com.braranor.cocovoice.activity.chat.util.ChatUtil;
import com.braranor.cocovoice.bizlogicservice.SomaVoipManager;
import com.braranor.cocovoice.uiwidget.RoundedImageView;
import com.braranor.cocovoice.utils.HelperFunc;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LocalUserOfflineViewContainer implements View.OnClickListener {

    private FrameLayout offlineFrame;

    /**
     * Avatar item views keyed by list position; getView adds entries and nothing here removes
     * them, so a position's view is reused across every rebuild of the grid.
     */
    private Map<Integer, View> memberViewCache = new HashMap<>();
    private LayoutInflater inflater;
    private Drawable defaultAvatar;

    public View containerView;
    public LinearLayout mAvatarLayout;
    public TextView mCallStatusTxt;
    public ImageView mCancelImg;
    public ImageView mJoinImg;
    public ImageView mRestartImg;
    private GroupCallActivity activity;

    public LocalUserOfflineViewContainer(final GroupCallActivity activity, FrameLayout mUserOffLineFrame) {
        this.offlineFrame = mUserOffLineFrame;
        this.inflater = LayoutInflater.from(activity);
        this.defaultAvatar = activity.getResources().getDrawable(R.drawable.default_avatar);
        // Making the frame clickable lets it consume touches, so taps on the panel do not reach
        // the views beneath it.
        offlineFrame.setClickable(true);
        this.activity = activity;
        containerView = LayoutInflater.from(activity).inflate(R.layout.layout_groupcall_local_user_offline, null);
        mAvatarLayout = (LinearLayout) containerView.findViewById(R.id.layout_member_info);
        mCallStatusTxt = (TextView) containerView.findViewById(R.id.text_groupcall_status);
        mCancelImg = (ImageView) containerView.findViewById(R.id.img_action_cancel);
        mJoinImg = (ImageView) containerView.findViewById(R.id.img_action_join);
        mRestartImg = (ImageView) containerView.findViewById(R.id.img_action_restart);
        offlineFrame.addView(containerView);
        // The panel starts hidden; refreshTextAndActionView later shows it only if the current
        // member is offline.
        setupContainerVisible(false);
        bindClickListeners();
    }

    private void bindClickListeners() {
        mCancelImg.setOnClickListener(this);
        mJoinImg.setOnClickListener(this);
        mRestartImg.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        // Read before the switch; cancel does not need it, while join and restart return silently
        // when it is null.
        GroupCallData groupCallData = activity.getGroupCallData();
        switch (v.getId()) {
            case R.id.img_action_cancel:
                activity.finish();
                break;
            case R.id.img_action_join:
                // Guards run in a fixed order: the not-supported dialog check, then missing call
                // data, then an ongoing VoIP call (which toasts instead); any of them stops the
                // join before the loading dialog appears.
                if (GroupCallDialogManager.getInstance().showGroupCallNotSupportYou(activity))
                    return;

                if (groupCallData == null)
                    return;

                if (SomaVoipManager.getInstance().isInCall()) {
                    ChatUtil.toastInVoip();
                    return;
                }
                activity.showLoadingDialogCantCancel();

                // The button is disabled so a second tap cannot start another join; on success the
                // dialog and the disabled button are left as they are, for other code to change
                // through setJoinEnable or the activity.
                setJoinEnable(false);
                boolean success = GroupCallManager.onClickJoinVoipGroup(activity.getGroupCallData());
                if (!success) {
                    activity.hideLoadingDialog();
                    setJoinEnable(true);
                }
                break;
            case R.id.img_action_restart:
                if (GroupCallDialogManager.getInstance().showGroupCallNotSupportYou(activity))
                    return;

                if (groupCallData == null)
                    return;

                if (SomaVoipManager.getInstance().isInCall()) {
                    ChatUtil.toastInVoip();
                    return;
                }
                // With only one member uid on the list a hint is toasted, but the restart still
                // goes ahead.
                if (groupCallData.getMemberUidList().size() == 1) {
                    activity.toastLong(R.string.baba_grpcall_invitemore);
                }
                activity.showLoadingDialogCantCancel();
                setRestartEnable(false);
                // As with join, only a false return hides the dialog and re-enables the button.
                boolean success1 = GroupCallManager.onClickRestartGroupVoipInvite(groupCallData,false);
                if (!success1) {
                    activity.hideLoadingDialog();
                    setRestartEnable(true);
                }
                break;
        }
    }

    public void setJoinEnable(boolean enable) {
        mJoinImg.setEnabled(enable);
    }

    public void setRestartEnable(boolean enable) {
        mRestartImg.setEnabled(enable);
    }

    /**
     * Avatars first, then text and buttons; the second step may hide the whole panel if the
     * current member is no longer offline.
     */
    public void refreshContainer() {
        setupMemberAvatar();
        refreshTextAndActionView();
    }

    /**
     * Returns without changing anything when the activity, its call data or the current member is
     * missing, so the panel keeps its last state. Example: an offline member in a room that has
     * ended gets the panel shown, the restart text, and only the cancel and restart buttons.
     */
    public void refreshTextAndActionView() {
        if (activity == null) {
            return;
        }
        GroupCallData groupCallData = activity.getGroupCallData();
        if (groupCallData == null) {
            return;
        }
        GroupCallMember currentMember = groupCallData.getCurrentMember();
        if (currentMember == null) {
            return;
        }
        boolean roomEnd = groupCallData.isRoomEnd();
        setupContainerVisible(currentMember.isOffline());
        setupCallStatus(roomEnd);
        updateActionVisibility(roomEnd);
    }

    public void setupContainerVisible(boolean isLocalOffLine) {
        offlineFrame.setVisibility(isLocalOffLine ? View.VISIBLE : View.GONE);
    }

    public void setupCallStatus(boolean isRoomEnd) {
        mCallStatusTxt.setText(isRoomEnd ? R.string.baba_grpcall_restartmsg : R.string.baba_calls_grpcall_joinmsg);
    }

    /**
     * roomEnded true means the room has ended: restart replaces join. Cancel is always visible.
     */
    private void updateActionVisibility(boolean roomEnded) {
        mCancelImg.setVisibility(View.VISIBLE);
        mJoinImg.setVisibility(roomEnded ? View.GONE : View.VISIBLE);
        mRestartImg.setVisibility(roomEnded ? View.VISIBLE : View.GONE);
    }

    /**
     * Lays the members out four per row: rowtotal is the ceiling of size / 4, and member i goes
     * into row i / 4. Example: 6 members give (6 + 3) / 4 = 2 rows, members 0 to 3 in row 0 and
     * members 4 and 5 in row 1. An empty or missing member list returns early and leaves the
     * previous grid in place.
     */
    public void setupMemberAvatar() {
        if (activity == null) {
            return;
        }

        GroupCallData groupCallData = activity.getGroupCallData();
        if (groupCallData == null) {
            return;
        }
        List<GroupCallMember> memberList = groupCallData.getMemberList();
        if (HelperFunc.isEmpty(memberList)) {
            return;
        }
        int size = memberList.size();
        int rowtotal = (size + 3) / 4;
        // All old rows are dropped before new ones are built, but cached item views may still sit
        // inside those dropped rows.
        mAvatarLayout.removeAllViews();
        LinearLayout[] rows = new LinearLayout[rowtotal];
        for (int i = 0; i < rowtotal; i++) {
            LinearLayout row = new LinearLayout(activity);
            rows[i] = row;
            LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            mAvatarLayout.addView(row, rowParams);
            mAvatarLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        }
        for (int i = 0; i < size; i++) {
            View gridView = getView(i, memberList);
            // A view that already has a parent cannot be added to another ViewGroup, so a cached
            // view is detached from its old row first.
            ViewParent parent = gridView.getParent();
            if (null != parent) {
                if (parent instanceof ViewGroup) {
                    ((ViewGroup) parent).removeView(gridView);
                }
            }

            rows[i / 4].addView(gridView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        }

    }

    /**
     * Views are cached by list position, and member data is bound to the view on every call so a
     * cached view shows the member now at that position.
     */
    public View getView(int position, List<GroupCallMember> memberList) {
        AZusLog.d("casey", "grid member getView:" + position);

        View view = memberViewCache.get(position);
        if (view == null && inflater != null) {
            view = inflater.inflate(R.layout.list_item_avatar_name, null);
            memberViewCache.put(position, view);
        }
        if (view != null) {
            RoundedImageView image = (RoundedImageView) view.findViewById(R.id.list_item_avatar);
            TextView txtview = (TextView) view.findViewById(R.id.list_item_name);
            // position must be a valid index into memberList; setupMemberAvatar passes only 0 to
            // size - 1.
            GroupCallMember member = memberList.get(position);
            // A null member leaves the view's content as it is, and it stays cached.
            if (member == null) {
                return view;
            }
            String preUrl = member.getAvatarPreUrl();
            // The image is reloaded when it has no tag yet, when the new URL is empty, or when the
            // tag differs from the URL; only a matching non-empty URL skips loading. Because an
            // empty URL is never stored as the tag, a member without a URL gets the default
            // reloaded every time.
            boolean isNeedRefresh = (image.getTag() == null || TextUtils.isEmpty(preUrl) || !image.getTag().equals(preUrl)) ? true : false;
            if (isNeedRefresh) {
                image.loadImage(preUrl, defaultAvatar);
                if (!TextUtils.isEmpty(preUrl)) {
                    image.setTag(preUrl);
                }
            }
            // The name is set on every call, even when the image was not reloaded.
            txtview.setText(member.getDisplayName());
        }
        return view;
    }
}
