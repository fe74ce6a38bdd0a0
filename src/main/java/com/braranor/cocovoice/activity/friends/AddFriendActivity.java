/*
 * Lets the signed-in user write a greeting for a friend request to the account whose id arrives in
 * the "cocoIdIndex" extra, and reports the server's answer. initData closes the page when there is
 * no current user or no id. Otherwise it prefills the greeting and locks the form if a request
 * went out within the last day. onSave hands the text to FriendFacade. The outcome comes back as a
 * local broadcast, which onLocalBroadcast turns into a toast, an error dialog or closing the page.
 */
package com.braranor.cocovoice.activity.friends;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.TextView;

import com.braranor.baba.R;
import com.braranor.baba.SessionManager;
import com.braranor.baba.activity.setting.EditStatusBaseActivity;
import com.braranor.cocovoice.activity.cache.FriendFacade;
import com.braranor.cocovoice.dao.DaoManager;
import com.braranor.cocovoice.dao.LoginedUserManager;
import com.selvevik.errorcode.proto.ECocoErrorcode;

public class AddFriendActivity extends EditStatusBaseActivity {
  /**
   * Target account id; -1 marks a missing extra, which makes initData close the page before
   * anything else uses it.
   */
  private long cocoId;
  private TextView descView;

  @Override
  public void setPageTitle() {
    setTitle(getString(R.string.friend_request_pop));
  }

  @Override
  protected void initViews() {
    super.initViews();
    descView = (TextView) findViewById(R.id.edit_desc);
    descView.setVisibility(View.VISIBLE);
  }

  @Override
  public void initData() {
    currentUser = LoginedUserManager.getCurrentUser();
    if (currentUser == null) {
      finish();
      return;
    }
    cocoId = getIntent().getLongExtra("cocoIdIndex", -1);
    if (cocoId == -1) {
      finish();
      return;
    }
    // The hint and the text both hold the greeting, and the cursor is placed after its last
    // character so typing continues from there.
    editText.setHint(getString(R.string.greetings_im, currentUser.getName()));
    editText.setText(getString(R.string.greetings_im, currentUser.getName()));
    editText.setSelection(getString(R.string.greetings_im, currentUser.getName()).length());
    countText.setVisibility(View.GONE);

    // A request may be sent again only once a day has passed since the last one
    long timestamp = DaoManager.getInstance().getFriendApplyCache().getApplyTime(cocoId, 0);
    // getApplyTime returns 0 when no request is cached, so the difference is the whole server time
    // and the form stays open. The limit is 1000*60*60*24 = 86,400,000 ms; the L on the last
    // factor makes the product a long.
    if (SessionManager.getInstance().getServerTime() - timestamp > 1000 * 60 * 60 * 24L) {
      descView.setText(R.string.friend_request_desc);
      updateSaveButton(false);
    } else {
      // Within the day the text can't be edited and menu item 1 is disabled, so no second request
      // can be sent from this page.
      descView.setText(R.string.baba_social_group_yreqbesent);
      editText.setEnabled(false);
      updateSaveButton(true);
      findMenuItem(1).setEnabled(false);
    }
  }

  @Override
  public void onSave() {
    FriendFacade.updateFriendNote(cocoId, editText.getText().toString());
  }

  @Override
  protected void registerExtraActions(IntentFilter intentFilter) {
    intentFilter.addAction("action_addfriendwithoutcontact_end");
  }

  @Override
  protected void onLocalBroadcast(Context context, Intent intent) {
    if (intent == null) {
      return;
    }
    if ("action_addfriendwithoutcontact_end".equals(intent.getAction())) {
      dismissLoading();
      // A missing errcode counts as 2, the failure branch; 1 means the request was sent and closes
      // the page.
      int errcode = intent.getIntExtra("extra_errcode", 2);
      switch (errcode) {
        case 1: {
          showShortToast(R.string.groups_nearby_request_sent);
          finish();
          break;
        }
        case 2: {
          int code = intent.getIntExtra("code", -1);
          // Only a code equal to OtherClientNotSupport gets its own message; any other code,
          // including -1 when the extra is absent, goes to the network error dialog together with
          // that code.
          if (ECocoErrorcode.ECocoErrorcode_FRIENDSHIP_OtherClientNotSupport.getValue() == code) {
            showErrorToastRes(R.string.baba_social_group_oldver);
          } else {
            showErrorDialog(R.string.network_error, code);
          }
          break;
        }
        default:
          break;
      }
    }
  }
}
