/*
 * Hosts the screen for an ongoing group voice call and keeps it in step with a GroupCallSession
 * looked up by the group id in the launching intent. onCreate and onNewIntent both resolve the
 * session through handleKillActivity and finish when none is found. They then build or refresh
 * either the offline panel (self idle) or the member grid and speaker container (self not idle).
 * Local broadcasts then drive partial refreshes, speaking indicators and invite error handling.
 * View updates from broadcasts are deferred through postSafely. Lifecycle callbacks flip the
 * session's speaking flag, show or hide the call notification and detach the activity from the
 * session on cleanup.
 */
package com.braranor.baba.activity.groupcall;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.obrilia.android.util.AZusLog;
import com.braranor.baba.R;
import com.braranor.baba.activity.groupcall.model.GroupCallState;
import com.braranor.baba.activity.groupcall.member.GridMemberPanel;
import com.braranor.baba.activity.groupcall.member.GroupCallViewHolder;
import com.braranor.baba.activity.groupcall.member.MemberContainer;
import com.braranor.cocovoice.activity.base.CocoBaseActivity;
import com.braranor.cocovoice.activity.cache.UserDataManager;
import com.braranor.cocovoice.activity.chat.voip.CallUtil;
import com.braranor.cocovoice.bizlogicservice.CallStateManager;
import com.braranor.cocovoice.bizlogicservice.impl.GroupMessageUtil;
import com.braranor.cocovoice.bizlogicservice.impl.GroupRpcRequestService;
import com.braranor.cocovoice.dao.SomaConfigManager;
import com.braranor.cocovoice.dao.model.UserModel;
import com.braranor.cocovoice.uiwidget.dialog.AlertDialogBuilder;
import com.braranor.cocovoice.utils.AppUtils;
import com.braranor.cocovoice.utils.SystemUiHelper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class GroupCallActivity extends CocoBaseActivity
{

  private static final String TAG = "GroupCallActivity";

  /**
   * Request code used when starting the invite screen; onActivityResult only acts on results
   * carrying this code.
   */
  public static int REQUEST_CODE_INVITE = 1000;

  /**
   * At most one call dialog is kept here; showCallDialog dismisses the previous one before
   * replacing it.
   */
  private AlertDialog callDialog = null;

  private FrameLayout offlineContainer;
  private GridMemberPanel offlineView;

  /**
   * The grid holder and speaker container are created lazily in refreshCallPanels only once self
   * is not idle, so every later use null-checks them.
   */
  private View allMembersGrid;
  private GroupCallViewHolder memberGridView;
  private MemberContainer speakerView = null;
  /**
   * Read once when the activity is constructed and only used to fill the room-capacity toast.
   */
  private int maxMemberCount = SomaConfigManager.getInstance().getGroupCallMemberLimit();

  /**
   * Replaced on every handleKillActivity call; onNewIntent and onResume dereference it, relying on
   * onCreate having finished early when no session exists.
   */
  private GroupCallSession callSession;

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    // Runs before super.onCreate; requestWindowFeature must also come before setContentView, which
    // Android requires for window features.
    CallStateManager.startVoipAction();
    if (SystemUiHelper.hasSmartBar())
    {
      requestWindowFeature(Window.FEATURE_NO_TITLE);
      SystemUiHelper.hideNavigationBar(getWindow().getDecorView());
    }
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_groupcall_main);

    // The layout is already set here, so an early finish skips only the window flags, view lookup
    // and panel refresh.
    if (handleKillActivity(getIntent()))
    {
      finish();
      return;
    }

    setWindowFlag();
    findMemberContainers();
    refreshCallPanels();

    setStatusBarColor(R.color.black);
    CallUtil.refreshChatFragment();
    CallUtil.refreshChatMessages();
  }

  /**
   * Returns true when the activity should close, which happens when KEY_GROUPID is missing or not
   * positive, or when no session exists for that id. For example, an intent without the extra
   * yields -1, so invalidGroupId is true and the method returns true. Whenever a session is found,
   * the speaker reset, member sync and state request below still run, even if the id was rejected.
   */
  private boolean handleKillActivity(Intent intent)
  {
    boolean killSelf = true;
    try
    {
      long newGroupId = intent.getLongExtra("KEY_GROUPID", -1);
      boolean invalidGroupId = newGroupId <= 0;
      callSession = GroupCallManager.getInstance().getCallData(newGroupId);
      boolean noSession = callSession == null || invalidGroupId;
      callSession.setActivity(this);
      killSelf = noSession;
    }
    catch (Exception e)
    {
      // a missing session ends up here and keeps killSelf set
    }
    if (callSession != null)
    {
      // A session that still has the speaker on is switched off, and its call log entry is updated
      // through updateVoipMissCall with the call log id.
      if (callSession.isSpeakerOn())
      {
        callSession.setSpeakerOn(false);
        GroupMessageUtil.updateVoipMissCall(callSession.getCallLogId(), false, false);
      }
      GroupCallManager.syncCallMembers(callSession);
      GroupRpcRequestService.getGroupVoipState(callSession.getGroupId());
    }
    return killSelf;
  }

  /**
   * The current call is only left when CallStateManager reports no active group call; closing the
   * screen during a live call keeps the call running.
   */
  @Override
  public void finish()
  {
    super.finish();
    if (!CallStateManager.getInstance().isGroupCallActive())
    {
      GroupCallManager.getInstance().leaveCurrentCall();
    }
  }

  @Override
  protected void onNewIntent(Intent intent)
  {
    super.onNewIntent(intent);
    // Read before handleKillActivity, because that call replaces callSession with the session for
    // the new intent.
    final long oldGid = callSession.getGroupId();

    if (handleKillActivity(intent))
    {
      finish();
      return;
    }
    refreshCallPanels();
    AZusLog.d(TAG, "onNewIntent : old gid:" + oldGid + " new gid : " + intent.getLongExtra("KEY_GROUPID", -1));
  }

  private void findMemberContainers()
  {
    allMembersGrid = findViewById(R.id.frame_groupcall_all_members_grid);
    offlineContainer = (FrameLayout) findViewById(R.id.frame_local_user_offline);
  }

  /**
   * Does nothing without a session or a self member. The offline panel is always created and its
   * visibility follows self.isIdle(). The grid and speaker views are only built and refreshed on
   * the non-idle branch.
   */
  private void refreshCallPanels()
  {
    if (null == callSession)
    {
      return;
    }

    GroupCallState self = callSession.getSelfMember();
    if (self == null)
    {
      return;
    }

    boolean idle = self.isIdle();

    if (offlineView == null)
    {
      offlineView = new GridMemberPanel(this,offlineContainer);
    }
    offlineView.setContainerVisible(idle);

    if (idle)
    {
      offlineView.refresh();
    }
    else
    {
      if (memberGridView == null)
      {
        memberGridView = new GroupCallViewHolder(this, allMembersGrid);
      }
      if (speakerView == null)
      {
        speakerView = new MemberContainer(this);
      }
      memberGridView.refreshUi();
      speakerView.onGroupCallChanged(callSession);
    }
  }

  public GroupCallSession getCallSession()
  {
    return callSession;
  }

  /**
   * Adding categories to the filter means a broadcast carrying any category must have all of its
   * categories listed here to match; broadcasts without categories still match on action alone.
   */
  @Override
  protected void registerExtraActions(IntentFilter intentFilter)
  {
    super.registerExtraActions(intentFilter);
    if (null != intentFilter)
    {
      intentFilter.addAction("ACTION_REFRESH_GCCONTAINER");
      intentFilter.addAction("ACTION_UPDATE_DURATION");
      intentFilter.addCategory("kDAOCategory_RowReplace");
      intentFilter.addCategory("kDAOCategory_RowRemove");
      intentFilter.addAction("kDAOAction_ContactsTable");
      intentFilter.addAction("kDAOAction_UserTable");
      intentFilter.addAction("kDAOAction_UserTableBatch");

      intentFilter.addAction("ACTION_AUDIOVOLUMEINDICATION");
      intentFilter.addAction("ACTION_SPEAKERPHONEONCHANGE");
      intentFilter.addAction("action_groupvoip_invitenew_nocheck_min");
      intentFilter.addAction("action_groupvoip_join");

    }
  }

  /**
   * The three table actions are handled twice: first by the idle-only offline grid rebuild below,
   * then again by their own branch in the else-if chain further down.
   */
  @Override
  protected void onLocalBroadcast(final Context context, final Intent intent)
  {
    super.onLocalBroadcast(context, intent);
    if (intent == null)
    {
      return;
    }
    String action = intent.getAction();
    AZusLog.d(TAG, "dealLocalBroadcast action:" + action);
    GroupCallState self = callSession.getSelfMember();

    if ("kDAOAction_ContactsTable".equals(action) || "kDAOAction_UserTable".equals(action) || "kDAOAction_UserTableBatch".equals(action))
    {
      if (self != null && self.isIdle())
      {
        if (offlineView != null)
        {
          offlineView.rebuildGrid();
        }
      }
    }

    if ("ACTION_REFRESH_GCCONTAINER".equals(action))
    {
      // The refresh kind travels in the intent flags rather than an extra. Flag 1 refreshes
      // whichever panel matches self's idle state. Flag 2 handles a single member. Flag 3 removes
      // a member view. Flag 4 updates the speaker container and the add-member button. Any other
      // value does nothing.
      int flag = intent.getFlags();
      AZusLog.d(TAG, "dealLocalBroadcast  flag:" + flag);
      final long userId = intent.getLongExtra("extra_uid", -1);
      final GroupCallState member = callSession.getMember(userId);

      switch (flag)
      {
        case 1:
          if (self != null && self.isIdle())
          {
            refreshOfflinePanel();
          }
          else
          {
            refreshMemberGrid();
          }
          break;
        // When self is idle, only a change to self matters and refreshes the offline panel.
        // Otherwise a change to self also refreshes the grid, and every member change is forwarded
        // to the speaker container.
        case 2:

          if (member != null && self != null)
          {
            if (self.isIdle())
            {
              if (member.isSelf())
              {
                refreshOfflinePanel();
              }
            }
            else
            {
              if (member.isSelf())
              {
                refreshMemberGrid();
              }
              addMemberView(member);
            }

          }
          break;
        case 3:
          if (null != member)
          {
            removeMemberView(member);
          }
          break;
        case 4:

          if (null != speakerView)
          {
            speakerView.onGroupCallChanged(callSession);
          }
          if (null != memberGridView)
          {
            memberGridView.refreshAddMemberButton();
          }
          break;
        default:
          break;
      }

    }

    else if ("ACTION_UPDATE_DURATION".equals(action))
    {
      if (null != memberGridView)
      {
        memberGridView.updateStatusText();
      }
    }
    else if ("kDAOAction_ContactsTable".equals(action))
    {
      if (null == callSession)
      {
        return;
      }
      List<Long> idList = callSession.getMemberIds();
      if (AppUtils.isEmpty(idList))
      {
        return;
      }
      for (final Long id : idList)
      {
        showSpeakingMember(id);
      }

    }
    else if ("kDAOAction_UserTable".equals(action))
    {
      Set<String> categorySet = intent.getCategories();
      if (categorySet == null)
      {
        return;
      }
      if (categorySet.contains("kDAOCategory_RowReplace"))
      {
        try
        {
          UserModel userModel = (UserModel) intent.getSerializableExtra("user");
          if (null != callSession && null != userModel)
          {
            final long userid = userModel.getUserId();
            if (null != callSession.getMember(userid))
            {
              showSpeakingMember(userid);
            }
          }
        }
        catch (final Exception e)
        {
          AZusLog.d(TAG, e);
        }
      }
    }
    else if ("kDAOAction_UserTableBatch".equals(action))
    {
      Set<String> categorySet = intent.getCategories();
      if (categorySet == null)
      {
        return;
      }
      if (categorySet.contains("kDAOCategory_RowReplace"))
      {
        try
        {
          if (null == callSession)
          {
            return;
          }
          if (self != null && self.isIdle())
          {
            return;
          }
          List<Long> oldUserids = callSession.getMemberIds();
          if (AppUtils.isEmpty(oldUserids))
          {
            return;
          }
          Set<Long> idSet = new HashSet<Long>(oldUserids);
          Set<Long> idSet2 = new HashSet<Long>();
          List<UserModel> userList = (List<UserModel>) intent.getSerializableExtra("userList");
          if (AppUtils.isEmpty(userList))
          {
            return;
          }
          for (UserModel u : userList)
          {
            if (u != null)
            {
              idSet2.add(u.getUserId());
            }
          }
          idSet.retainAll(idSet2);
          Set<Long> userids = idSet;
          for (final Long id : userids)
          {
            showSpeakingMember(id);
          }
        }
        catch (final Exception e)
        {
          AZusLog.d(TAG, e);
        }
      }
    }
    else if ("ACTION_AUDIOVOLUMEINDICATION".equals(action))
    {
      if (speakerView != null)
      {
        long userId = intent.getLongExtra("extra_uid", -1);
        speakerView.onMemberStopped(userId);
      }
    }
    else if ("ACTION_SPEAKERPHONEONCHANGE".equals(action))
    {
      refreshMemberGrid();
    }
    else if ("action_groupvoip_join".equals(action))
    {
      dismissLoading();
      if (offlineView != null)
      {
        offlineView.setJoinEnabled(true);
      }

    }
    else if ("action_groupvoip_invitenew_nocheck_min".equals(action))
    {
      if (offlineView != null)
      {
        offlineView.setRestartEnabled(true);
      }
      int errId = intent.getIntExtra("ERRCODE", 194);
      int errCode = intent.getIntExtra("code", 0);
      dismissLoadingDelayed(errId == 193 ? 700 : 1);

      switch (errId)
      {
        case 193:
          // no message for this code
          break;
        case 3006:
          showShortToastMessage(getString(R.string.baba_group_maxcap, maxMemberCount));
          break;
        // Blocked and unsupported ids are removed from touids before re-inviting. For example,
        // touids [a,b,c] with blocked [b] and unsupported [c] gives a decline toast naming b and a
        // dialog naming c. After OK, only [a] is invited and, with one id left, the invite-more
        // toast is shown. Without unsupported ids the re-invite happens at once.
        case 13006:
          List<Long> touids = (List<Long>) intent.getSerializableExtra("touids");
          List<Long> blockedList = (List<Long>) intent.getSerializableExtra("blockList");
          List<Long> notSupportList = (List<Long>) intent.getSerializableExtra("notSupportList");

          if (!AppUtils.isEmpty(blockedList))
          {
            showShortToastMessage(getString(R.string.group_decline_join, joinMemberNames(blockedList)));
            touids.removeAll(blockedList);
          }

          if (!AppUtils.isEmpty(notSupportList))
          {
            String memberNames = GroupCallDialogs.getDisplayNames(notSupportList);
            String notSupportTip = getString(R.string.baba_grpcall_countrynosup_other, memberNames);
            touids.removeAll(notSupportList);
            showCallDialog(notSupportTip,
                    new DialogInterface.OnClickListener()
                    {
                      @Override
                      public void onClick(DialogInterface dialog, int which)
                      {
                        if (touids.size() == 1)
                        {
                          showLongToast(R.string.baba_grpcall_invitemore);
                        }
                        GroupRpcRequestService.getInstance().groupVoipInviteNew(touids, false);
                        showPleaseWait();
                        dialog.dismiss();
                      }
                    });
          }
          else
          {
            if (touids.size() == 1)
            {
              showLongToast(R.string.baba_grpcall_invitemore);
            }
            GroupRpcRequestService.getInstance().groupVoipInviteNew(touids, false);
            showPleaseWait();
          }
          break;
        case 13004:
          GroupCallDialogs.getInstance().showUnsupportedCountryDialog(this);
          break;
        case 13005:
          GroupCallDialogs.getInstance().showDeviceUnsupportedDialog(this);
          break;
        default:
          showErrorDialog(R.string.network_error, errCode);
          break;
      }
    }
  }

  /**
   * The dialog cannot be dismissed by back or by touching outside, so the positive button's
   * listener is the only way out.
   */
  private void showCallDialog(String message, DialogInterface.OnClickListener listener)
  {
    if (callDialog != null && callDialog.isShowing())
    {
      callDialog.dismiss();
    }
    callDialog = AlertDialogBuilder.from(this).setTitle(R.string.baba_grpcall).setMessage(message)
            .setPositiveButton(R.string.OK, listener).setCancelable(false).create();
    callDialog.setCanceledOnTouchOutside(false);
    callDialog.show();
  }

  /**
   * Builds a comma-separated list in input order. A user not found still gets its separator, so
   * [A, unknown, C] gives "A,,C"; a null list gives an empty string.
   */
  private String joinMemberNames(List<Long> uidList)
  {
    if (uidList == null)
    {
      return "";
    }
    int len = uidList.size();
    int i = 0;
    StringBuffer sb = new StringBuffer();
    for (; i < len; ++i)
    {
      UserModel user = UserDataManager.getUser(uidList.get(i));
      if (user != null)
      {
        sb.append(user.getDisplayName());
      }

      if (i < len - 1)
      {
        sb.append(",");
      }
    }
    return sb.toString();
  }

  /**
   * The remaining helpers defer their work through postSafely and re-check the view inside the
   * runnable, since the view may still be null when it runs.
   */
  private void showSpeakingMember(final long id)
  {
    postSafely(new Runnable()
    {
      public void run()
      {
        if (null != speakerView)
        {
          speakerView.onMemberStarted(id);
        }
      }
    });
  }

  private void refreshMemberGrid()
  {
    postSafely(new Runnable()
    {
      @Override
      public void run()
      {
        if (null != memberGridView)
        {
          memberGridView.refreshUi();
        }
      }
    });
  }

  private void refreshOfflinePanel()
  {
    postSafely(new Runnable()
    {
      public void run()
      {
        if (null != offlineView)
        {
          offlineView.refreshState();
        }
      }
    });
  }

  /**
   * Adding and removing both forward the member to onMemberChanged; the container is left to tell
   * the two cases apart from the member state.
   */
  private void addMemberView(final GroupCallState member)
  {
    postSafely(new Runnable()
    {
      @Override
      public void run()
      {
        if (null != speakerView)
        {
          speakerView.onMemberChanged(member);
        }
      }
    });
  }

  private void removeMemberView(final GroupCallState member)
  {
    postSafely(new Runnable()
    {
      @Override
      public void run()
      {
        if (null != speakerView)
        {
          speakerView.onMemberChanged(member);
        }
      }
    });
  }

  /**
   * Paired with onPause: the session is marked not speaking while visible and speaking once
   * paused. The grid is refreshed so it catches up with changes made while the screen was in the
   * background.
   */
  @Override
  protected void onResume()
  {
    super.onResume();
    callSession.setSpeaking(false);
    AZusLog.e(TAG, "activity onresume roomid:" + callSession.getCallLogId());
    if (memberGridView != null)
    {
      memberGridView.refreshUi();
    }
    //关闭重叠通知
    GroupCallManager.dismissCallNotification();
  }

  @Override
  protected void onPause()
  {
    super.onPause();
    callSession.setSpeaking(true);
  }

  /**
   * Shows the ongoing-call notification once the screen is hidden; onResume dismisses it again.
   */
  @Override
  protected void onStop()
  {
    super.onStop();
    GroupCallManager.showCallNotification(callSession);
  }

  /**
   * Clears the session's back-reference so the session no longer points at a destroyed activity.
   * When a call is still active and self state equals 1, chat voip is re-enabled with the call's
   * start time.
   */
  @Override
  protected void onCleanup()
  {
    AZusLog.e("groupcall", "on Activity destroy ingroupcall:" + CallStateManager.getInstance().isGroupCallActive());
    super.onCleanup();
    if (callSession != null)
    {
      callSession.setActivity(null);
    }
    if (CallStateManager.getInstance().isGroupCallActive() && callSession != null && callSession.getSelfStatus() == 1)
    {
      GroupCallManager.enableChatVoip(callSession.getStartTime());
    }
    GroupCallManager.getInstance().dismissErrorDialog();
    if (speakerView != null)
    {
      speakerView.reset();
    }
  }

  /**
   * Ignored while a group call is active, so the screen cannot be closed through this path during
   * a call.
   */
  @Override
  public void finishActivity()
  {
    if (!CallStateManager.getInstance().isGroupCallActive())
    {
      super.finishActivity();
    }
  }

  /**
   * Lets the call screen appear over the lock screen, wake the display and keep it on. The window
   * type is set to TYPE_SYSTEM_ERROR.
   */
  private void setWindowFlag()
  {
    getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
    getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ERROR);
  }

  /**
   * Only successful results from the invite screen are handled; a non-empty notSupportList opens
   * the unsupported-members dialog.
   */
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    super.onActivityResult(requestCode, resultCode, data);
    if (data == null || resultCode != RESULT_OK)
    {
      return;
    }
    if (requestCode == REQUEST_CODE_INVITE)
    {
      ArrayList<Long> notSupportList = (ArrayList<Long>) data.getSerializableExtra("notSupportList");
      if (notSupportList != null && notSupportList.size() > 0)
      {
        GroupCallDialogs.getInstance().showUnsupportedMembersDialog(this, notSupportList, false);
      }

    }
  }

  @Override
  protected boolean isLoginReady()
  {
    return false;
  }

  /**
   * The base class loading is enabled only when no group call is active.
   */
  @Override
  protected boolean isLoadingEnabled()
  {
    return !CallStateManager.getInstance().isGroupCallActive();
  }

  @Override
  protected boolean shouldSyncData()
  {
    return false;
  }

}
