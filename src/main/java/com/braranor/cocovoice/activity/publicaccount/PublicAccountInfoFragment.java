/*
 * Shows the profile screen for one public account, chosen by an id from the launching intent. From
 * it the user can subscribe, unsubscribe, open the account's chat, share the account as a card,
 * view or clear its history, mute it, and switch off receiving its messages. onCreate reads the
 * intent through loadIntentData before onCreateView builds the widgets in initView, which wires
 * the listeners and then fills the screen from the publicAccount field. Server requests are sent
 * without waiting, and their results come back as local broadcasts that dealLocalBroadcast handles
 * by hiding the loading dialog, reporting errors or refreshing the view. The id 10001 takes a
 * separate path with a locally built model, where receiving messages is done by blocking and
 * unblocking the contact.
 */
package com.braranor.cocovoice.activity.publicaccount;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrilia.android.util.AZusLog;
import com.obrilia.android.util.JSONUtils;
import com.braranor.baba.R;
import com.braranor.cocovoice.activity.base.SomaActionbarBaseFragment;
import com.braranor.cocovoice.activity.chat.ChatLinkActivity;
import com.braranor.cocovoice.activity.chat.contactcard.model.OfficialCard;
import com.braranor.cocovoice.activity.chat.util.ChatConstants;
import com.braranor.cocovoice.activity.chat.util.ChatUtil;
import com.braranor.cocovoice.activity.forward.ForwardActivity;
import com.braranor.cocovoice.activity.helper.BlockHelper;
import com.braranor.cocovoice.activity.helper.PublicAccountHelper;
import com.braranor.cocovoice.activity.helper.SilentHelper;
import com.braranor.cocovoice.activity.helper.UserHelper;
import com.braranor.cocovoice.activity.tab.SomaFragmentPageUtil;
import com.braranor.cocovoice.bizlogicservice.impl.FriendshipRpcServiceImpl;
import com.braranor.cocovoice.bizlogicservice.impl.socket.PublicAccountServiceImpl;
import com.braranor.cocovoice.dao.model.PublicAccountModel;
import com.braranor.cocovoice.dao.model.SomaNewsModel;
import com.braranor.cocovoice.dao.model.chatmessage.ChatMessageModel;
import com.braranor.cocovoice.dao.model.chatmessage.OfficialCardChatMessage;
import com.braranor.cocovoice.uiwidget.ContactAvatarWidget;
import com.braranor.cocovoice.uiwidget.dialog.CocoAlertDialog;
import com.braranor.cocovoice.utils.HelperFunc;
import com.braranor.cocovoice.utils.emoji.EmojiFactory;

import java.util.Set;

/**
 * Platform/SomaNews info fragment
 */
public class PublicAccountInfoFragment extends SomaActionbarBaseFragment {
  public static final String KEY_REQUEST_INFO = "KEY_REQUEST_INFO"; //是否从后台再次拉取公开号信息。

  private static final String TAG = PublicAccountInfoFragment.class.getSimpleName();
  /**
   * Intent extra holding a ready-made message to forward; when it is absent, the share action
   * builds an official card message instead.
   */
  public static final String INTENT_PUBLICACCOUNT_MSG = "INTENT_PUBLICACCOUNT_MSG";
  private ContactAvatarWidget avatarWidget;
  private TextView titleView;
  private TextView descriptionView;
  private TextView introView;
  private SwitchCompat receiveMsgSwitch;
  private TextView historyView;
  private Button actionButton;
  private RelativeLayout receiveMsgLayout;
  private TextView clearHistoryView;
  /**
   * Read from the "cocoIdIndex" extra; the default of -1 means the id is missing, and the screen
   * finishes at once.
   */
  private long cocoId;

  private RelativeLayout muteLayout;
  private SwitchCompat muteSwitch;

  /**
   * One dialog reference is shared by the unsubscribe and clear-history confirmations, so neither
   * opens while the other is showing. Their buttons dismiss through this field rather than through
   * the callback argument.
   */
  private AlertDialog dialog = null;
  /**
   * Stays null while the profile is not cached and the server fetch has not answered yet, which is
   * why most paths check it before use.
   */
  private PublicAccountModel publicAccount;

  /**
   * Set only for id 10001; it changes which widgets show, what the receive switch does, and the
   * type passed when clearing history.
   */
  private boolean isSomaNews = false;
  private ChatMessageModel forwardMessage;
  private Drawable verifiedIcon;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    AZusLog.e(TAG, "oncreate");
    loadIntentData();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = null;
    // Returns a null view without inflating when the fragment is already marked destroyed, so
    // initView never runs in that state.
    if (isDestroy()) {
      return view;
    }
    view = super.onCreateView(inflater, container, savedInstanceState);
    initView(view);
    return view;
  }

  /**
   * For id 10001 builds a local SomaNewsModel and sends no request. Otherwise it takes the cached
   * model, shows the loading dialog if there is none, and asks the server for the profile.
   */
  private void loadIntentData() {
    cocoId = getIntent().getLongExtra("cocoIdIndex", -1);
    if (cocoId == -1) {
      finish();
    } else if (cocoId == 10001L) {
      isSomaNews = true;
      publicAccount = new SomaNewsModel();
    } else {
      publicAccount = PublicAccountHelper.getPlatformInfoById(cocoId);
      if (publicAccount == null) {
        showLoadingDialog();
      }
      forwardMessage = (ChatMessageModel) getIntent().getSerializableExtra(INTENT_PUBLICACCOUNT_MSG);
      // The extra defaults to true, so the profile is fetched again unless the caller passes
      // false; a missing cached model forces the fetch in any case. Example: cached model plus
      // false gives no request; no cached model plus false still gives a request.
      if (getIntent().getBooleanExtra(KEY_REQUEST_INFO, true) || publicAccount == null) {
        PublicAccountServiceImpl.getInstance().AcquireOfficialProfile(cocoId,0);
      }
    }
  }

  private void initView(View view) {
    setSubContentView(R.layout.publicaccount_info);
    setLeftButtonBack(true);

    avatarWidget = (ContactAvatarWidget) view.findViewById(R.id.public_account_logo);
    titleView = (TextView) view.findViewById(R.id.public_account_title);
    descriptionView = (TextView) view.findViewById(R.id.public_account_des);
    introView = (TextView) view.findViewById(R.id.public_account_intro);
    receiveMsgSwitch = (SwitchCompat) view.findViewById(R.id.public_account_rece_msg);
    historyView = (TextView) view.findViewById(R.id.public_account_history);
    actionButton = (Button) view.findViewById(R.id.public_account_btn);
    receiveMsgLayout = (RelativeLayout) view.findViewById(R.id.receMsg_layout);
    clearHistoryView = (TextView) view.findViewById(R.id.soma_news_clear_history);
    muteLayout = (RelativeLayout) view.findViewById(R.id.pbainfo_mute_layout);
    muteSwitch = (SwitchCompat) view.findViewById(R.id.checkbox_mute);

    // Both switch rows start hidden; updateView shows them for a followed account, and also shows
    // the receive row for the special model.
    receiveMsgLayout.setVisibility(View.GONE);
    muteLayout.setVisibility(View.GONE);

    historyView.setVisibility(View.VISIBLE);

    historyView.setText(R.string.baba_pubacc_viewhistory);

    // The share, clear and unsubscribe menu items are added only here, so whether they appear
    // depends on the state when the view is created; updateView neither adds nor removes them.
    if (publicAccount != null && publicAccount.isFollow() && !isSomaNews) {
      this.addRightButton(0, new MenuItemData(0, R.string.Share, R.drawable.settings, 1, new RightBtnClickListener() {

        @Override
        public void onClick() {
          // Uses the message passed in the intent when there is one. Otherwise it builds the card
          // from buildContactJson once and keeps it in forwardMessage, so later shares send the
          // same card.
          if (forwardMessage == null) {
            OfficialCardChatMessage officialForwardMsgModel = new OfficialCardChatMessage();
            officialForwardMsgModel.setContactJson(buildContactJson());
            forwardMessage = officialForwardMsgModel;
            AZusLog.d(TAG, "send = " + officialForwardMsgModel.toString());
          }
          Intent intent = new Intent();
          intent.putExtra("forward_msg", forwardMessage);
          intent.setClass(context, ForwardActivity.class);
          startActivityForResult(intent, 9010);
        }
      }));

      this.addRightButton(1, new MenuItemData(1, R.string.chats_settings_clear_history, R.drawable.settings, 1, new RightBtnClickListener() {

        @Override
        public void onClick() {
          showClearHistoryDialog();
        }
      }));

      this.addRightButton(2, new MenuItemData(2, R.string.opinion_unsubscribe, R.drawable.settings, 1, new RightBtnClickListener() {

        @Override
        public void onClick() {
          // Checks the follow state again at click time, because a broadcast may have replaced the
          // model since the menu was built.
          if (publicAccount != null && publicAccount.isFollow()) {
            showUnsubscribeDialog();
          }
        }
      }));

      onMenuItemDataChanged();
    }

    // Writes the mute flag straight away by pid; the action_update_user_silent broadcast later
    // syncs the switch again through updateMuteState.
    HelperFunc.initCheckBoxCallback(muteSwitch, new CompoundButton.OnCheckedChangeListener() {

      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        AZusLog.d(TAG, "dianj  isChecked == " + isChecked);
        UserHelper.updateUserMute(publicAccount.getPid(), isChecked);
      }
    });

    // For ordinary accounts this sets a server flag, and the answer arrives as
    // ACTION_ALERTRECEIVE_OFFICALMSG. For the special model, checking unblocks the id and
    // unchecking blocks it, with the result arriving as action_blockContact_end.
    HelperFunc.initCheckBoxCallback(receiveMsgSwitch, new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (!isSomaNews) {
          PublicAccountServiceImpl.getInstance().AlterReceiveOfficialMessage(cocoId, isChecked);
        } else {
          if (isChecked)
            FriendshipRpcServiceImpl.getInstance().unblockContact(cocoId);
          else
            FriendshipRpcServiceImpl.getInstance().blockContact(cocoId);
        }
      }
    });

    actionButton.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        // If the account is followed, opens its chat and removes this screen from the stack. If
        // not, it subscribes and waits for ACTION_SUBSCRIBE, which opens the chat on success.
        if (publicAccount != null) {
          if (publicAccount.isFollow()) {
            ChatUtil.startPublicAccountChatActivity(context, String.valueOf(publicAccount.getPid()));
            finishByRemoveSelfFromStack();
          } else {
            showLoadingDialog();
            PublicAccountServiceImpl.getInstance().Subscribe(cocoId);
          }
        }
      }
    });

    historyView.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {

        if (publicAccount != null) {
          // Opens the history URL inside the app by setting ChatLinkActivity as the explicit
          // target of a VIEW intent.
          Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(publicAccount.getHistory_url()));
          intent.setClass(getContext(), ChatLinkActivity.class);
          startActivity(intent);
        }
      }
    });

    clearHistoryView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        showClearHistoryDialog();
      }
    });

    // The special model has no action button or history link and uses the clear-history text
    // instead; ordinary accounts clear history from the menu.
    if (isSomaNews) {
      actionButton.setVisibility(View.GONE);
      historyView.setVisibility(View.GONE);
      clearHistoryView.setVisibility(View.VISIBLE);
    } else {
      actionButton.setVisibility(View.VISIBLE);
      clearHistoryView.setVisibility(View.GONE);
    }

    verifiedIcon = getResources().getDrawable(R.drawable.ic_verified_account);

    // updateView runs before showSomaNewsIntro, so the fixed intro texts replace the description
    // that updateView set from the model.
    updateView();
    if (isSomaNews) {
      showSomaNewsIntro();
    }

    updateMuteState();
  }

  /**
   * Sets the mute switch from SilentHelper for the model's pid; it is called at init and again
   * after model or silent-state broadcasts.
   */
  private void updateMuteState() {
    // account info may still be loading
    if (publicAccount == null) {
      return;
    }
    if (SilentHelper.isSilent(publicAccount.getPid(), 0)) {
      muteSwitch.setChecked(true);
    } else {
      muteSwitch.setChecked(false);
    }
  }

  private void showSomaNewsIntro() {
    descriptionView.setText(getResources().getString(R.string.baba_somanews_introduction));
    introView.setText(getResources().getString(R.string.baba_common_introduction));
  }

  private void clearChatHistory() {
    if (publicAccount != null) {
      // Passes type 0 for the special model and 2 for ordinary accounts, then closes the screen
      // once the history is cleared.
      ChatUtil.clearChatHistory(context, publicAccount.getPid(), isSomaNews ? 0 : 2);
      finishByCloseLastFragment();
    }
  }

  /**
   * Only opens when no dialog is showing. Confirming shows the loading dialog and sends
   * Unsubscribe, whose answer comes back as ACTION_UNSUBSCRIBE.
   */
  private void showUnsubscribeDialog() {
    if (dialog == null || !dialog.isShowing()) {
      dialog = CocoAlertDialog.newBuilder(context).setTitle(R.string.confirm_tag).setMessage(HelperFunc.getString(R.string.baba_pubacc_unfollow_alert, publicAccount.getName())).setPositiveButton(R.string.confirm_tag, new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
          PublicAccountInfoFragment.this.dialog.dismiss();
          showLoadingDialog();
          PublicAccountServiceImpl.getInstance().Unsubscribe(cocoId);
        }
      }).setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
          PublicAccountInfoFragment.this.dialog.dismiss();
        }
      }).create();
      dialog.show();

    }
  }

  /**
   * Uses the same showing guard as the unsubscribe dialog; confirming goes to clearChatHistory,
   * which also closes this screen.
   */
  private void showClearHistoryDialog() {
    if (dialog == null || !dialog.isShowing()) {
      dialog = CocoAlertDialog.newBuilder(context).setTitle(R.string.confirm_tag).setMessage(HelperFunc.getString(R.string.baba_pubacc_clrmsghistory, publicAccount.getName())).setPositiveButton(R.string.confirm_tag, new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
          PublicAccountInfoFragment.this.dialog.dismiss();
          clearChatHistory();
        }
      }).setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
          PublicAccountInfoFragment.this.dialog.dismiss();
        }
      }).create();
      dialog.show();
    }
  }

  /**
   * Returns an empty string when no model is loaded. Otherwise it copies pid, avatar, description
   * and name into an OfficialCard and turns it into JSON.
   */
  private String buildContactJson() {
    String ret = "";
    if (publicAccount != null) {
      OfficialCard officialContact = new OfficialCard();
      officialContact.officialUid = publicAccount.getPid();
      officialContact.officialAvatar = publicAccount.getPreAvatar();
      officialContact.officialDescr = publicAccount.getDescribe();
      officialContact.officialName = publicAccount.getName();
      ret = JSONUtils.toJson(officialContact);
    }
    return ret;
  }


  /**
   * Does nothing until a model exists; it runs at init and whenever a table row for this id
   * replaces the model.
   */
  private void updateView() {
    if (publicAccount != null) {
      setTitle(publicAccount.getName());
      avatarWidget.setPublicAccount(publicAccount);

      if (!TextUtils.isEmpty(publicAccount.getName())) {
        EmojiFactory.setText(titleView, publicAccount.getName());
        // Bounds must be set because setCompoundDrawables, unlike its WithIntrinsicBounds form,
        // draws with the drawable's current bounds. The badge is added only when the name is not
        // empty.
        verifiedIcon.setBounds(0, 0, verifiedIcon.getMinimumWidth(), verifiedIcon.getMinimumHeight());
        titleView.setCompoundDrawables(null, null, verifiedIcon, null);
        titleView.setCompoundDrawablePadding((int) HelperFunc.dip2px(4));
      }
      EmojiFactory.setText(descriptionView, publicAccount.getDescribe());

      updateReceiveMsgSwitch();

      if (publicAccount.isFollow()) {
        actionButton.setText(R.string.baba_publicaccount_enter);
        receiveMsgLayout.setVisibility(View.VISIBLE);
        muteLayout.setVisibility(View.VISIBLE);
      } else {
        actionButton.setText(R.string.opinion_subscribe);
        receiveMsgLayout.setVisibility(View.GONE);
        muteLayout.setVisibility(View.GONE);
      }
      // Checked after the follow branch, so the special model shows its receive row even when it
      // is not followed.
      if (publicAccount.isSomaNews()) {
        receiveMsgLayout.setVisibility(View.VISIBLE);
      }
    }
  }

  /**
   * For the special model the switch is the inverse of the block state; otherwise it follows the
   * model's receive flag. Failure handlers call this to put the switch back in line with the
   * stored state.
   */
  private void updateReceiveMsgSwitch() {
    if (isSomaNews) {
      receiveMsgSwitch.setChecked(!BlockHelper.isBlock(publicAccount.getPid()));
    } else {
      receiveMsgSwitch.setChecked(publicAccount.isReceiveMsg());
    }
  }

  @Override
  public int getFragmentIndex() {
    return SomaFragmentPageUtil.FRAGMENT_PUBLICACCOUNT_INFO;
  }

  @Override
  protected void wrapLocalBroadcastFilter(IntentFilter filter) {
    super.wrapLocalBroadcastFilter(filter);
    // Registers the service result actions, the public table action with its row replace and
    // remove categories, the block result, and the silent update.
    filter.addAction("ACTION_SUBSCRIBE");
    filter.addAction("ACTION_UNSUBSCRIBE");
    filter.addAction("ACTION_ALERTRECEIVE_OFFICALMSG");
    filter.addAction("ACTION_ACQUIRE_OFFICALPROFILE");

    filter.addAction("kDAOAction_CocoPublicTable");

    filter.addCategory("kDAOCategory_RowReplace");
    filter.addCategory("kDAOCategory_RowRemove");

    filter.addAction("action_blockContact_end");
    filter.addAction("action_update_user_silent");
  }

  @Override
  protected void dealLocalBroadcast(Context context, Intent intent) {
    super.dealLocalBroadcast(context, intent);
    String action = intent.getAction();

    AZusLog.d(TAG,"action == "+action);
    if ("ACTION_SUBSCRIBE".equals(action)) {
      hideLoadingDialog();

      // Code 165 opens the chat and leaves the screen. Any other value, including the default 166
      // when the extra is missing, shows a network error carrying the "code" extra.
      int errorCode = intent.getIntExtra("extra_errcode", 166);
      int code = intent.getIntExtra("code", 0);
      switch (errorCode) {
        case 165:
          ChatUtil.startChatActivity(this.context, "" + publicAccount.getPid(), ChatConstants.CHAT_TYPE_PUBLICACCOUNT);
          finishByRemoveSelfFromStack();
          break;
        default:
          showError(R.string.network_error, code);
          break;

      }
    } else if ("ACTION_UNSUBSCRIBE".equals(action)) {
      hideLoadingDialog();

      int errorCode = intent.getIntExtra("extra_errcode", 166);
      int code = intent.getIntExtra("code", 0);
      switch (errorCode) {
        case 165:
          break;
        default:
          showError(R.string.network_error, code);
          break;
      }
    } else if ("ACTION_ACQUIRE_OFFICALPROFILE".equals(action)) {
      hideLoadingDialog();
      int errorCode = intent.getIntExtra("extra_errcode", 166);
      int code = intent.getIntExtra("code", 0);
      switch (errorCode) {
        case 165:
          break;
        default:
          if (PublicAccountHelper.getPlatformInfoById(cocoId) == null) {
            finishByCloseLastFragment();
            showError(R.string.network_error, code);
          }
          break;
      }
    } else if ("ACTION_ALERTRECEIVE_OFFICALMSG".equals(action)) {
      hideLoadingDialog();
      int errorCode = intent.getIntExtra("extra_errcode", 166);
      int code = intent.getIntExtra("code", 0);
      switch (errorCode) {
        case 165:
          break;
        default:
          // On failure the switch is reset from the model, undoing the user's toggle, since the
          // model was never changed.
          updateReceiveMsgSwitch();
          showError(R.string.network_error, code);
          break;
      }
    } else if ("kDAOAction_CocoPublicTable".equals(action)) {
      // Intents without categories are ignored completely, and the loading dialog stays up.
      Set<String> set = intent.getCategories();
      if (set != null) {
        hideLoadingDialog();
        if (set.contains("kDAOCategory_RowReplace")) {
          PublicAccountModel model = (PublicAccountModel) intent.getExtras().get("COCOPUBLICMODEL");
          // Only rows whose pid equals cocoId are applied; a broadcast for another account leaves
          // the screen unchanged.
          if (model != null && model.getPid() == cocoId) {
            publicAccount = model;
            updateView();
            updateMuteState();
            AZusLog.d(TAG, "public model chagne，刷新页面");
          }
        } else if (set.contains("kDAOCategory_RowRemove")) {
          PublicAccountModel model = (PublicAccountModel) intent.getExtras().get("COCOPUBLICMODEL");
          if (model != null && model.getPid() == cocoId) {
            // When this account's row is removed, its local history is deleted with type 2 and the
            // screen closes.
            ChatUtil.deleteHistory(this.context, publicAccount.getPid(), 2, false);
            finishByCloseLastFragment();
            AZusLog.d(TAG, "public model remove，刷新页面");
          }
        }
      }

    } else if ("action_blockContact_end".equals(action)) {
      hideLoadingDialog();
      // The default is 2 when the extra is missing. Code 1 reads BlockHelper to choose the toast
      // and copies the result into the model's receive flag; any other code resets the switch and
      // shows an error.
      int errorCode = intent.getIntExtra("extra_errcode", 2);
      int code = intent.getIntExtra("code", 0);
      switch (errorCode) {
        case 1:
          if (BlockHelper.isBlock(cocoId)) {
            toast(getString(R.string.baba_tips_blocked));
            publicAccount.setReceiveMsg(false);
          } else {
            toast(getString(R.string.unblock_user));
            publicAccount.setReceiveMsg(true);
          }
          break;
        case 2:
          updateReceiveMsgSwitch();
          showError(R.string.network_error, code);
          break;
        default:
          updateReceiveMsgSwitch();
          showError(R.string.network_error, code);
          break;


      }
    } else if ("action_update_user_silent".equals(intent.getAction())) {
      // The default is 506. Code 505 leaves the switch as it is; any other value, 506 included,
      // reads the silent state again.
      int err = intent.getIntExtra("action_updatefriendsilent_errcode", 506);
      switch (err) {
        case 505:
          break;
        case 506:
          updateMuteState();
          break;
        default:
          updateMuteState();
          break;
      }
    }
  }

}
