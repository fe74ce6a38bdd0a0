/*
 * Edits an existing nearby social group on the same form as the create flow. submitGroup sends the
 * model through GroupRpcRequestService.editSocialGroupInfo, and the ACTION_editSocialGroup reply
 * broadcast drives a toast, collapsing the container when the reply reports success.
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
import com.selvevik.errorcode.proto.ECocoErrorcode;

public final class EditSocialGroupFragment extends GroupNearbyEditBase {
  public EditSocialGroupFragment() {
  }

  @Override
  public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = super.createView(inflater, container, savedInstanceState);
    this.setTitleRes2(R.string.opinion_edit);
    return view;
  }

  @Override
  protected void submitGroup(SocialGroupCommitModel socialGroupCommitModel) {
    GroupRpcRequestService.editSocialGroupInfo(socialGroupCommitModel);
  }

  @Override
  protected void addReceiverActions(IntentFilter filter) {
    super.addReceiverActions(filter);
    filter.addAction("ACTION_editSocialGroup");
  }

  @Override
  protected void handleBroadcast(Context context, Intent intent) {
    String action = intent.getAction();
    this.dismissLoading();
    if ("ACTION_editSocialGroup".equals(action)) {
      // As in the create flow, only 193 is success; a missing ERRCODE reads as 194 and ends in the
      // illegal-word check or in the generic network-error toast carrying the code extra.
      int errcode = intent.getIntExtra("ERRCODE", 194);
      int message = intent.getIntExtra("code", 0);
      if (errcode == 193) {
        this.showShortToast(R.string.groups_nearby_submitted);
        this.collapseContainer();
      } else if (ECocoErrorcode.ECocoErrorcode_GROUPCHAT_SOCIAL_APPLY_CONTAINS_ILLEGAL_WORD.getValue() == errcode) {
        this.postLongToast(R.string.baba_group_sensibleword);
      } else {
        this.showErrorToast(R.string.network_error, message);
      }
    }
  }

  @Override
  public int getFragmentKey() {
    return 211;
  }
}
