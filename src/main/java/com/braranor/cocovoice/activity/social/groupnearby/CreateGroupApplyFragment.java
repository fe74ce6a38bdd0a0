/*
 * Lets the user apply to create a new nearby social group using the shared edit form of
 * GroupNearbyEditBase. submitGroup sends the filled model through
 * GroupRpcRequestService.applyCreateSocialGroup. The reply arrives as an
 * ACTION_applyCreateSocialGroup broadcast, which handleBroadcast turns into a toast, and the
 * container collapses on success.
 */
package com.braranor.cocovoice.activity.social.groupnearby;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.braranor.baba.R;
import com.braranor.cocovoice.bizlogicservice.impl.GroupRpcRequestService;
import com.braranor.cocovoice.utils.AppUtils;
import com.selvevik.errorcode.proto.ECocoErrorcode;

public final class CreateGroupApplyFragment extends GroupNearbyEditBase {
  public CreateGroupApplyFragment() {
  }

  @Override
  public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = super.createView(inflater, container, savedInstanceState);
    this.setTitleRes2(R.string.baba_social_group_agp);
    return view;
  }

  @Override
  protected void submitGroup(SocialGroupCommitModel socialGroupCommitModel) {
    GroupRpcRequestService.applyCreateSocialGroup(socialGroupCommitModel);
  }

  @Override
  protected void addReceiverActions(IntentFilter filter) {
    super.addReceiverActions(filter);
    // The create reply action is added after the base actions, so handleBroadcast receives it
    // together with whatever the base class listens for.
    filter.addAction("ACTION_applyCreateSocialGroup");
  }

  @Override
  protected void handleBroadcast(Context context, Intent intent) {
    String action = intent.getAction();
    // Loading is dismissed for every broadcast this fragment receives, before the action is
    // checked.
    this.dismissLoading();
    if ("ACTION_applyCreateSocialGroup".equals(action)) {
      // A missing ERRCODE extra defaults to 194, which is not 193, so it falls into the error
      // branches; only 193 counts as success.
      int errcode = intent.getIntExtra("ERRCODE", 194);
      int message = intent.getIntExtra("code", 0);

      if (errcode == 193) {
        this.showShortToast(R.string.groups_nearby_submitted);
        this.collapseContainer();
      } else {
        if (ECocoErrorcode.ECocoErrorcode_ACCOUNT_APP_APPLY_TOOMANY_SOCIALGROUP.getValue() == errcode) {
          // maxNum fills the placeholder of the too-many-groups message; if the extra is absent,
          // the message shows 1.
          int maxNum = intent.getIntExtra("maxNum", 1);
          this.postLongToast(AppUtils.formatString(R.string.baba_Social_group_numbgrpcreat, new Object[]{Integer.valueOf(maxNum)}));
        } else if (ECocoErrorcode.ECocoErrorcode_GROUPCHAT_SOCIAL_APPLY_CONTAINS_ILLEGAL_WORD.getValue() == errcode) {
          this.postLongToast(R.string.baba_group_sensibleword);
        } else {
          this.showErrorToast(R.string.network_error, message);
        }
      }
    }

  }

  @Override
  public int getFragmentKey() {
    return 210;
  }
}
