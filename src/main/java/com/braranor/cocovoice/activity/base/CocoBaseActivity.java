/*
 * Base activity for the app's screens: it registers one local broadcast receiver for login,
 * network, kick-out, version-update and contact events, and turns each action into overridable
 * hooks such as onLoggedIn, onNetworkLost and onLocalBroadcast. The onResume and onPause methods
 * keep process-wide static state: the last resumed activity, a count of resumed counted activities
 * and a flag that marks the next resume as the app coming to the front. That state drives online
 * and offline reporting, popup ads, news refresh and the update prompt. Posted work goes through a
 * handler that holds the activity weakly; onDestroy nulls it, after which the posting helpers do
 * nothing. The class also runs loading, waiting, error and toast UI, keyboard helpers, a
 * kill-by-timestamp protocol and an orientation workaround for translucent windows on API 26.
 */
package com.braranor.cocovoice.activity.base;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.AssetFileDescriptor;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.obrilia.android.util.AZusLog;
import com.obrilia.android.util.SystemUtil;
import com.braranor.baba.BabaApplication;
import com.braranor.baba.R;
import com.braranor.baba.SessionManager;
import com.braranor.baba.activity.CocoVoice;
import com.braranor.cocovoice.activity.ad.AdsManager;
import com.braranor.cocovoice.activity.ad.BaseAd;
import com.braranor.cocovoice.activity.ad.TemplateAdsActivity;
import com.braranor.cocovoice.activity.ad.launch.LaunchAdsActivity;
import com.braranor.cocovoice.activity.ad.launch.LaunchAdsManager;
import com.braranor.cocovoice.activity.cache.UserPrefs;
import com.braranor.cocovoice.activity.chat.BaseCallActivity;
import com.braranor.cocovoice.activity.chat.FullScreenTipManager;
import com.braranor.cocovoice.activity.contacts.model.ContactsFactory;
import com.braranor.cocovoice.activity.news.NewsCacheManager;
import com.braranor.cocovoice.activity.publicaccount.RecommendManager;
import com.braranor.cocovoice.activity.system.VersionAvailableActivity;
import com.braranor.cocovoice.activity.tab.MainTabActivity;
import com.braranor.cocovoice.adapter.MultiTypeListAdapter;
import com.braranor.cocovoice.badge.BadgeManager;
import com.braranor.cocovoice.badge.NotificationHelper;
import com.braranor.cocovoice.bizlogicservice.BibiTalkManager;
import com.braranor.cocovoice.bizlogicservice.CallStateManager;
import com.braranor.cocovoice.bizlogicservice.ServiceLocator;
import com.braranor.cocovoice.bizlogicservice.useractive.UserActiveHeartBeat;
import com.braranor.cocovoice.bizlogicservice.useractive.UserActiveHelper;
import com.braranor.cocovoice.bizlogicservice.useractive.UserActiveModel;
import com.braranor.cocovoice.dao.LoginedUserManager;
import com.braranor.cocovoice.dao.model.CurrentUser;
import com.braranor.cocovoice.httpservice.action.AppUpdateManager;
import com.braranor.cocovoice.httpservice.action.CheckVersionAction;
import com.braranor.cocovoice.httpservice.bean.CheckVersionBean;
import com.braranor.cocovoice.permission.PermissionUtils;
import com.braranor.cocovoice.service.BackgroundService;
import com.braranor.cocovoice.service.PushMessageDispatcher;
import com.braranor.cocovoice.ui.login.CocoActivateStartActivity;
import com.braranor.cocovoice.ui.login.activate.ActivateNavigator;
import com.braranor.cocovoice.ui.login.activate.PhoneLoginUtils;
import com.braranor.cocovoice.uiwidget.ImageButtonWithText;
import com.braranor.cocovoice.uiwidget.LoadingDialog;
import com.braranor.cocovoice.uiwidget.dialog.AlertDialogBuilder;
import com.braranor.cocovoice.utils.AppUtils;
import com.braranor.cocovoice.utils.InviteShareHelper;
import com.braranor.cocovoice.utils.LocalBroadcastHelper;
import com.braranor.cocovoice.utils.OpenCountTracker;
import com.braranor.cocovoice.utils.TrackingUtil;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class CocoBaseActivity extends android.support.v7.app.AppCompatActivity
{
  /**
   * Log tag shared by this class and its anonymous inner classes, including the receiver and the
   * delayed pause check.
   */
  private static String TAG = "CocoBaseActivity";
  /**
   * Set in every onResume and never cleared in onPause, so it keeps pointing at the last resumed
   * activity; handleKillActivity compares against it.
   */
  public static Activity currentActivity;
  /**
   * Unlike currentActivity, this is cleared in onPause, so it is null between one screen pausing
   * and the next resuming.
   */
  public static CocoBaseActivity foregroundActivity;
  /**
   * This class only reads this flag and resets it to false at the end of a full onResume; while it
   * is true, the normal update prompt is skipped and the delayed pause check does not arm the
   * foreground report.
   */
  public static AtomicBoolean updateChecked = new AtomicBoolean(false);
  /**
   * Incremented in onResume and decremented in onPause only for activities whose
   * shouldCountActive() is true; the delayed pause check clamps it back to 0 if it goes negative.
   */
  public static int activeActivityCount = 0;
  /**
   * Starts true so the first counted resume runs the "app came to front" branch; that branch
   * clears it and the check 800 ms after each counted pause sets it again.
   */
  public static boolean needReportForeground = true;
  /**
   * Consumed on a counted resume that is not a foreground report, where it retries the next
   * full-screen tip once.
   */
  public static boolean needReloadChat = false;
  /**
   * Compared with the timestamp of a kill broadcast so that activities created after the broadcast
   * was sent survive it.
   */
  private long createTime;
  /**
   * Created in onCreate and set to null in onDestroy; every posting helper checks for null so
   * calls outside that window are dropped.
   */
  private Handler handler = null;
  /**
   * Written on each pause, recording whether the activity that paused last was the main tab
   * screen.
   */
  public static boolean inMainTab;
  private LoadingDialog loadingDialog = null;
  private android.support.v7.app.AlertDialog waitingDialog = null;
  /**
   * Last message handed to showLoading; the dialog text is only pushed again when a new message
   * differs from it.
   */
  private String loadingMessage = null;
  /**
   * Read by the loading dialog's key listener; it is rewritten on every show, so the most recent
   * showLoading call decides what key code 4 does.
   */
  private boolean loadingBackAction = false;
  /**
   * Besides being the "loading is showing" flag, this object's monitor is the lock taken by every
   * show and dismiss runnable, so those steps do not interleave.
   */
  private final AtomicBoolean loadingShowing = new AtomicBoolean(false);
  private PowerManager.WakeLock wakeLock;
  /**
   * True from onResume to onPause; also set false after onDestroy and when onResume hands off to
   * re-login, which makes the toast and error helpers no-ops.
   */
  private boolean isActive = true;
  private boolean isDestroyed = false;
  private IntentFilter broadcastFilter;
  /**
   * Reset on every resume; when true at the delayed pause check, the offline report is skipped.
   */
  public boolean suppressLogout = false;
  private Dialog dialog = null;
  private Dialog contactsMaxDialog;
  private android.support.v7.app.AlertDialog dateWrongDialog;
  /**
   * Written by bindButtonToInputs and its text watchers; it holds the result of the most recent
   * evaluation.
   */
  boolean inputValid = true;
  /**
   * One Toast per activity: later toast calls replace its text and show it again instead of
   * creating a new one.
   */
  private Toast toast;
  /**
   * Under the loading lock, re-applies the current message to the dialog only if loading is still
   * marked as showing and the activity is active; the dismiss paths remove it from the handler
   * queue.
   */
  private final Runnable showLoadingRunnable = new Runnable()
  {
    public void run()
    {
      synchronized (CocoBaseActivity.this.loadingShowing)
      {
        if ((CocoBaseActivity.this.loadingShowing.get()) && (CocoBaseActivity.this.isActiveState()))
        {
          if (CocoBaseActivity.this.loadingDialog != null)
            CocoBaseActivity.this.loadingDialog.setMessage(CocoBaseActivity.this.loadingMessage);
          return;
        }
        return;
      }
    }
  };

  /**
   * Each action is matched on its own; kill, kick-out, login failure and login success return
   * early, while every other action falls through to onLocalBroadcast at the end.
   */
  private final BroadcastReceiver eventReceiver = new BroadcastReceiver()
  {
    public void onReceive(Context context, Intent intent)
    {
      AZusLog.d(CocoBaseActivity.TAG, "dealEvent----" + intent.getAction());
      // onDestroy sets isDestroyed before it unregisters this receiver, so any event delivered in
      // between is dropped here.
      if (CocoBaseActivity.this.isDestroyedState())
        return;
      // Only the resumed screen reloads contacts, so one failure broadcast does not start a reload
      // in every activity on the stack.
      if (("CONTACT_LOAD_FAIL".equals(intent.getAction())) && (CocoBaseActivity.this.isActiveState()))
        ContactsFactory.reloadIfNeeded();
      if ("com.baba.ACTION_KILL_ACTIVITY".equals(intent.getAction()))
      {
        CocoBaseActivity.this.handleKillActivity(intent);
        return;
      }
      if ("com.baba.ACTION_KICK_OUT".equals(intent.getAction()))
      {
        CocoBaseActivity.this.dealKickOutEvent();
        return;
      }
      if ("action_loginserver_fail".equals(intent.getAction()))
      {
        CocoBaseActivity.this.dealKickOutEvent();
        return;
      }
      // Both a finished version check and a finished APK download re-evaluate the update prompt;
      // only the download also runs onApkDownloaded and posts the update notification.
      if (("action_checkversion_end".equals(intent.getAction())) || ("ACTION_APK_DOWNLOADED_SUCCESS".equals(intent.getAction())))
      {
        CocoBaseActivity.this.dealUpdateVersion(false);
        if ("ACTION_APK_DOWNLOADED_SUCCESS".equals(intent.getAction()))
        {
          CocoBaseActivity.this.onApkDownloaded();
          AppUpdateManager.getInstance().sendUpdateNotification();
        }
      }
      if ("ACTION_CLEAR_UPDATE_TIP".equals(intent.getAction()))
      {
        BadgeManager.refreshBadgeFromAllSources();
        CocoBaseActivity.this.onUpdateTipCleared();
      }
      if (("action_loginserver_success".equals(intent.getAction())) || ("action_loginserver_resuccess".equals(intent.getAction())))
      {
        CocoBaseActivity.this.onLoggedIn();
        CocoBaseActivity.this.onSessionStart();
        return;
      }
      // While a login is in progress the hooks follow the current state: connected runs the
      // logged-in and session hooks, network without connection runs onNetworkRestored, and no
      // network runs onNetworkLost.
      if ("action_loginserver_loging".equals(intent.getAction()))
      {
        if (ServiceLocator.getConnectionService().isConnected())
        {
          CocoBaseActivity.this.onLoggedIn();
          CocoBaseActivity.this.onSessionStart();
        }
        else if (AppUtils.isNetworkConnected())
        {
          CocoBaseActivity.this.onNetworkRestored();
        }
        else
        {
          CocoBaseActivity.this.onNetworkLost();
        }
      }
      // Both hooks run, so a subclass can react in either onNetworkLost or onNetworkOff.
      if ("action_network_off".equals(intent.getAction()))
      {
        CocoBaseActivity.this.onNetworkLost();
        CocoBaseActivity.this.onNetworkOff();
      }
      // Network coming back reports login only if the connection service is already connected;
      // otherwise subclasses just get onNetworkRestored.
      if ("action_network_on".equals(intent.getAction()))
      {
        if (ServiceLocator.getConnectionService().isConnected())
        {
          CocoBaseActivity.this.onLoggedIn();
          CocoBaseActivity.this.onSessionStart();
        }
        else
        {
          CocoBaseActivity.this.onNetworkRestored();
        }
      }
      if ("action_friends_reach_limit".equals(intent.getAction()))
      {
        // Any loading dialog is dismissed after the limit dialog is shown, since the pending
        // friend action will not finish.
        CocoBaseActivity.this.showContactsLimitDialog();
        CocoBaseActivity.this.dismissLoading();
      }
      if ("ACTION_LIST_RECOMMENDOFFICAL".equals(intent.getAction()))
      {
      }
      // Also receives actions that subclasses added through registerExtraActions, because those
      // share the same filter.
      CocoBaseActivity.this.onLocalBroadcast(context, intent);
    }
  };

  /**
   * Wraps releaseWakeLock so it can be posted to or removed from the handler as one runnable.
   */
  private Runnable releaseWakeLockRunnable = new Runnable()
  {
    public final void run()
    {
      CocoBaseActivity.this.releaseWakeLock();
    }
  };

  /**
   * The badge refresh and onPrepareUpdate run on every call, even on inactive screens; after that
   * the method returns unless the activity is active, login-ready, has a version bean and is
   * neither CocoVoice nor VersionAvailableActivity. isFromOnResume is only logged.
   */
  public void dealUpdateVersion(boolean isFromOnResume)
  {
    AZusLog.d(TAG, "apk logprefix  dealUpdateVersion isFromOnResume == " + isFromOnResume);
    BadgeManager.refreshBadgeFromAllSources();
    onPrepareUpdate();
    if (!isActiveState())
      return;
    if (!isLoginReady())
      return;
    CheckVersionBean bean = AppUpdateManager.getInstance().getCheckVersionBean();
    if (bean == null)
      return;
    if ((this instanceof CocoVoice) || (this instanceof VersionAvailableActivity))
      return;
    // An expired result is cleared and a new check is started; this call then returns without
    // showing any prompt, and the update page is only decided again when a later event or resume
    // calls in.
    if (AppUpdateManager.getInstance().isExpired())
    {
      AppUpdateManager.getInstance().setCheckVersionJson("");
      try
      {
        // A failure of the new check is only printed, so the time-tick unregistration and the
        // login relaunch still run.
        AZusLog.d(TAG, "logprefix \u6bd4\u8f83\u7248\u672c\u540e\uff0c\u8bf7\u6c42\u7248\u672c\u66f4\u65b0");
        new CheckVersionAction().checkVersion();
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
      if (BackgroundService.getInstance() != null)
        BackgroundService.getInstance().unregisterTimeTickReceiver();
      // With updates blocked, the user is routed back through login instead of seeing a prompt.
      if (isUpdateBlocked())
        relaunchLogin();
      return;
    }
    // Read before the branches but used only by the last branch, which shows the page whenever the
    // APK is ready and neither forced nor normal prompt applies; that branch checks neither
    // isUpdateBlocked nor isForeground.
    boolean showUpdatePage = AppUpdateManager.getInstance().isApkReady();
    // A forced update ignores updateChecked and isNewDayForUpdate(). It is held back only by
    // isUpdateBlocked() or an update page that is already showing.
    if (bean.needForceUpdate())
    {
      if (!isUpdateBlocked() && !VersionAvailableActivity.isForeground)
      {
        VersionAvailableActivity.show(this);
        AZusLog.d(TAG, getClassName() + " logprefix      \u8df3\u8f6c\u5230\u5f3a\u5236\u66f4\u65b0\u9875\u9762");
      }
    }
    else if (!updateChecked.get() && bean.needUpdate() && bean.needAlertUpdate()
        && AppUpdateManager.getInstance().isNewDayForUpdate())
    {
      // For example, a bean with needUpdate and needAlertUpdate on a new day, with updateChecked
      // false, opens the page; the same bean with updateChecked true falls through to the
      // ready-APK branch.
      if (!isUpdateBlocked() && !VersionAvailableActivity.isForeground)
      {
        VersionAvailableActivity.show(this);
        AZusLog.d(TAG, getClassName() + " logprefix      \u8df3\u8f6c\u5230\u666e\u901a\u66f4\u65b0\u9875\u9762");
      }
    }
    else if (showUpdatePage)
    {
      VersionAvailableActivity.show(this);
    }
  }

  // With a logged-in user the navigator is started, otherwise the activation page is opened.
  private void relaunchLogin()
  {
    // With a user, routing is posted through the handler so it runs after the current callback,
    // and this activity is not finished; without a user, the activation page opens and this
    // activity finishes.
    if (LoginedUserManager.getCurrentUser() != null)
    {
      postSafely(new Runnable()
      {
        public void run()
        {
          ActivateNavigator.routeAfterLogin(CocoBaseActivity.this, false);
        }
      });
    }
    else
    {
      AZusLog.d(TAG, "\u8df3\u8f6c\u5230\u6fc0\u6d3b\u9875\u9762");
      ActivateNavigator.openActivateStart(this, 8);
      finish();
    }
  }

  /**
   * Called in onCreate before registration, so actions added here go into the same filter and
   * their events arrive at onLocalBroadcast.
   */
  protected void registerExtraActions(IntentFilter filter)
  {
  }

  protected void onLocalBroadcast(Context context, Intent intent)
  {
  }

  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);

    // On API 26 a translucent or floating activity has its stored orientation reset right after
    // super.onCreate, and the setRequestedOrientation override below blocks later requests, so no
    // fixed orientation is applied to such windows.
    if (Build.VERSION.SDK_INT == 26 && isTranslucentActivity()) {
      boolean fixed = fixOrientation();
      AZusLog.i(TAG, "onCreate fixOrientation when Oreo, result = " + fixed);
    }

    // The handler exists only from here until onDestroy; postSafely and the other helpers return
    // false or do nothing outside that window.
    this.handler = new WeakActivityHandler(this);
    try
    {
      // A caller can stamp the creation time in the intent; otherwise the current nanoTime is
      // used, so it can be compared with the nanoTime stamp in kill broadcasts. If reading fails,
      // createTime stays 0 and any later kill broadcast finishes this activity.
      this.createTime = getIntent().getLongExtra("com.baba.intentCreateTime", System.nanoTime());
    }
    catch (Exception e)
    {
      AZusLog.e(TAG, e);
    }
    AZusLog.d(TAG, " create time init by nano time = " + this.createTime + " " + getClassName());
    // Each instance builds its own filter, so subclass extras added in registerExtraActions do not
    // leak to other activities.
    this.broadcastFilter = new IntentFilter();
    this.broadcastFilter.addAction("com.baba.ACTION_KILL_ACTIVITY");
    this.broadcastFilter.addAction("com.baba.ACTION_KICK_OUT");
    this.broadcastFilter.addAction("action_loginserver_resuccess");
    this.broadcastFilter.addAction("action_loginserver_success");
    this.broadcastFilter.addAction("action_loginserver_loging");
    this.broadcastFilter.addAction("action_loginserver_fail");
    this.broadcastFilter.addAction("action_network_off");
    this.broadcastFilter.addAction("action_network_on");
    this.broadcastFilter.addAction("action_checkversion_end");
    this.broadcastFilter.addAction("action_friends_reach_limit");
    this.broadcastFilter.addAction("ACTION_APK_DOWNLOADED_SUCCESS");
    this.broadcastFilter.addAction("ACTION_CLEAR_UPDATE_TIP");
    this.broadcastFilter.addAction("ACTION_LIST_RECOMMENDOFFICAL");
    this.broadcastFilter.addAction("CONTACT_LOAD_FAIL");
    registerExtraActions(this.broadcastFilter);
    AZusLog.d(getClass().getSimpleName(), "registerLocalBroadCast");
    // Paired with unregisterReceiver() in onDestroy.
    LocalBroadcastHelper.registerReceiver(this.eventReceiver, this.broadcastFilter);
    if (isHoneycombOrLater())
      setWindowFlag();
  }

  public void setDefaultStatusBar()
  {
    setStatusBarColor(R.color.color_primary_dark);
  }

  public void resetStatusBar()
  {
    setStatusBarColor(R.color.color_primary_dark);
  }

  protected void setStatusBarColor(int colorID) {
    // Below API 21 the status bar is left unchanged; on newer versions the translucent flag is
    // cleared and system bar backgrounds are enabled, because setStatusBarColor has no visible
    // effect without them.
    if (Build.VERSION.SDK_INT >= 21) {
      Window window = getWindow();
      window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
      window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
      window.setStatusBarColor(this.getResources().getColor(colorID));
    }
  }

  protected boolean isHoneycombOrLater()
  {
    return Build.VERSION.SDK_INT >= 11;
  }

  // Enables hardware acceleration for the window.
  private void setWindowFlag()
  {
    getWindow().setFlags(16777216, 16777216);
  }

  protected void setAdjustResize()
  {
    getWindow().setSoftInputMode(4);
  }

  /**
   * Focus is always requested, but the soft keyboard is only toggled when the configuration's
   * hardKeyboardHidden has the tested value; otherwise only the focus moves.
   */
  public static void showIME(EditText editText)
  {
    if (editText == null)
    {
      return;
    }
    editText.requestFocus();
    if (BabaApplication.getAppContext().getResources().getConfiguration().hardKeyboardHidden == 2)
      ((InputMethodManager)BabaApplication.getAppContext().getSystemService("input_method")).toggleSoftInput(0, 0);
  }

  /**
   * Clears focus first, then hides the keyboard using this view's window token.
   */
  public static void clearFocusAndHideIME(EditText editText)
  {
    if (editText == null)
      return;
    editText.clearFocus();
    ((InputMethodManager)BabaApplication.getAppContext().getSystemService("input_method")).hideSoftInputFromWindow(editText.getWindowToken(), 0);
  }

  /**
   * Hides the keyboard for whatever window holds the view; focus is left as it is.
   */
  public static void hideIME(View view)
  {
    if (view == null)
      return;
    ((InputMethodManager)BabaApplication.getAppContext().getSystemService("input_method")).hideSoftInputFromWindow(view.getWindowToken(), 0);
  }

  public static void hideIMEAndMaybeClearFocus(EditText editText, boolean clearFocus)
  {
    if (editText == null)
      return;
    if (clearFocus)
      editText.clearFocus();
    ((InputMethodManager)BabaApplication.getAppContext().getSystemService("input_method")).hideSoftInputFromWindow(editText.getWindowToken(), 0);
  }

  public final Handler getHandler()
  {
    return this.handler;
  }

  /**
   * Returns false when the handler is gone, that is before onCreate or after onDestroy, so callers
   * can tell that the runnable was dropped.
   */
  public final boolean postSafely(Runnable runnable)
  {
    Handler handler = getHandler();
    if (handler == null)
    {
      return false;
    }
    return handler.post(runnable);
  }

  public final boolean postDelayedSafely(Runnable runnable, long delayMillis)
  {
    Handler handler = getHandler();
    if (handler == null)
    {
      return false;
    }
    return handler.postDelayed(runnable, delayMillis);
  }

  /**
   * Pending copies of the same runnable are removed first, so repeated calls restart the delay:
   * calls at 0 ms and 300 ms with a 1000 ms delay give one run at 1300 ms.
   */
  public final boolean postDelayedReplacing(Runnable runnable, long delayMillis)
  {
    Handler handler = getHandler();
    if (handler == null)
      return false;
    handler.removeCallbacks(runnable);
    return handler.postDelayed(runnable, delayMillis);
  }

  /**
   * Dialogs are built on this, so an activity embedded in a parent activity shows them in the
   * parent's window.
   */
  public final Activity getParentOrSelf()
  {
    return getParent() != null ? getParent() : this;
  }

  /**
   * A return value of 2 makes onKeyDown consume the back key without doing anything; any other
   * value calls handleBack().
   */
  public int getBackBehavior()
  {
    return 0;
  }

  public void finishActivity()
  {
    finish();
  }

  protected void handleBack()
  {
    finishActivity();
  }

  /**
   * When handling is not skipped, the back key is always consumed and returns true, so the
   * framework's own back handling never runs through this path.
   */
  public boolean onKeyDown(int keyCode, KeyEvent event)
  {
    if (shouldSkipKeyHandling()) {
      return super.onKeyDown(keyCode, event);
    }
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      switch (getBackBehavior()) {
        case 2:
          return true;
        default:
          handleBack();
          return true;
      }
    } else {
      return super.onKeyDown(keyCode, event);
    }
  }

  protected boolean shouldSkipKeyHandling()
  {
    return false;
  }

  public String getClassName()
  {
    return getClass().getName();
  }

  protected void onResume()
  {
    super.onResume();
    AZusLog.d(TAG, "onresume------------->");
    // Marks this activity as current and foreground, and clears flags that the previous pause or
    // destroy left behind.
    currentActivity = this;
    foregroundActivity = this;
    isDestroyed = false;
    isActive = true;
    suppressLogout = false;
    PushMessageDispatcher.resetPushState();
    CurrentUser user = LoginedUserManager.getCurrentUser();
    // A user flagged VIP who is not a real VIP is downgraded, saved and announced with a local
    // broadcast before anything else reads the flag.
    if (user != null && user.isVip() && !user.isRealVip()) {
      user.setVip(false);
      LoginedUserManager.setCurrentUser(user);
      LocalBroadcastHelper.sendLocalBroadcast(new Intent("ACTION_VIPSTATE_CHANEGE"));
    }
    CheckVersionBean bean = AppUpdateManager.getInstance().getCheckVersionBean();
    // Normal resume work runs if the version bean is past its expiry, or this screen does not exit
    // on sign-out, or a user is logged in; only when all three fail does the activity mark itself
    // inactive and start re-login.
    if ((bean != null && bean.exceedExpiredTime()) || !exitOnSignOut2() || user != null) {
      // Exactly one state hook is called here: no network gives onNetworkLost, network without
      // connection gives onNetworkRestored, and a live connection gives onLoggedIn.
      if (!AppUtils.isNetworkConnected())
        onNetworkLost();
      else if (!ServiceLocator.getConnectionService().isConnected())
        onNetworkRestored();
      else
        onLoggedIn();
      // Only login-ready screens trigger a fresh update check, but dealUpdateVersion always runs
      // because it applies its own checks.
      if (isLoginReady()) {
        AppUpdateManager.getInstance().checkForUpdate();
      }
      dealUpdateVersion(true);
      if (shouldCountActive()) {
        AZusLog.d(TAG, " onresume  g_activeActivityCount == " + activeActivityCount);
        AZusLog.d(TAG, " needReportBringFront--" + needReportForeground + " " + getClass().getSimpleName());
        activeActivityCount += 1;
        // First counted resume since the app went to background: the flag is cleared before the
        // work starts, so later resumes in the same session take the else branch.
        if (needReportForeground) {
          needReportForeground = false;
          if (CallStateManager.getInstance().isWalkieTalkActive()) {
            int state = CallStateManager.getInstance().getWalkieTalkState();
            com.braranor.baba.activity.walkietalk.BibiTalkManager room = BibiTalkManager.getInstance().getRoomById(state);
            // The walkie-talk invite screen is reopened only for a room that exists, was canceled,
            // is not ready and has state -1.
            if ((room != null) && (room.getCanceled()) && (!room.getReady()) && (room.getState() == -1)) {
              BibiTalkManager.startInviteActivity(state, false);
            }
          }
          reportUserActive(UserActiveModel.STATUS_ONLINE);
          FullScreenTipManager.getInstance().tryShowNext();
          RecommendManager.showRecommendOnActivity(this);
          initDataOnResume();
          if (LoginedUserManager.getCurrentUser() != null) {
            showPopupAd();
          }
          TrackingUtil.trackPage("kAppActive");
          NewsCacheManager.getInstance().reloadFromDb();
          NewsCacheManager.getInstance().refreshNews();
          Intent intent = new Intent("action_application_to_front");
          android.support.v4.content.LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
          onAppForeground();
        }
        else
        {
          if (needReloadChat) {
            needReloadChat = false;
            FullScreenTipManager.getInstance().tryShowNext();
          }
          // On ordinary resumes only the main tab restarts the heartbeat; other screens leave it
          // running as it is.
          if ((this instanceof MainTabActivity))
            UserActiveHeartBeat.getInstance().startHeartBeat(Long.MAX_VALUE);
        }
      }
      // The date warning and the updateChecked reset run on every normal resume, counted or not.
      showDateWrongTip();
      updateChecked.set(false);
      // The invite prompt is skipped on the main tab and on screens whose shouldSyncData() is
      // false.
      if ((!(this instanceof MainTabActivity)) && (shouldSyncData())) {
        InviteShareHelper.showInvitePromptIfDue(this);
      }
      ContactsFactory.reloadIfNeeded();
      return;
    }
    // Going inactive makes the loading and toast helpers no-ops while the re-login flow takes
    // over.
    isActive = false;
    PhoneLoginUtils.reLogin(this);
  }

  /**
   * Returns early for VIP users, ad and call screens, screens where canShowAds() is false and
   * popup source type 26; those early returns also skip the final refreshTodayIfIdle call.
   */
  private void showPopupAd()
  {
    if (LoginedUserManager.getCurrentUser().isVip()) {
      return;
    }
    if (((this instanceof TemplateAdsActivity)) || ((this instanceof BaseCallActivity)))
      return;
    if (!canShowAds())
      return;

    if (26 == getPopupSourceType())
      return;

    // Starting a launch ad does not return, so the popup interval check below still runs in the
    // same resume.
    if ((!(this instanceof LaunchAdsActivity)) && (LaunchAdsManager.getInstance().shouldShowLaunchAd()))
      LaunchAdsManager.getInstance().startLaunchAdIfReady(this, false, true, false);

    // getInterval is multiplied by 1000 before comparing with the time gap: with an interval of
    // 3600 the popup is considered only if more than 3,600,000 has passed since the stored check
    // time; Math.abs also treats a stored time in the future as elapsed.
    if (Math.abs(SessionManager.getInstance().getServerTime() - UserPrefs.getAdsCheckTime("ads.app.popup")) > AdsManager.getInterval("ads.app.popup") * 1000)
    {
      BaseAd ad = AdsManager.getInstance().getOrLoadAd("ads.app.popup");
      if ((ad != null) && (ad.isLoaded()))
      {
        TemplateAdsActivity.start(this, "ads.app.popup");
        // The check time is stored only when an ad was actually loaded and started, so a missing
        // ad is retried on the next foreground.
        UserPrefs.setAdsCheckTime("ads.app.popup");
      }
    }

    AdsManager.getInstance().refreshTodayIfIdle();
  }

  private void showDateWrongTip()
  {
    // The dialog is built on the first need and reused, and it is posted so it is created after
    // onResume returns; when the clock is no longer before the cutoff, a showing dialog is
    // dismissed here.
    if (System.currentTimeMillis() < AppUtils.cutoffMillis)
    {
      postSafely(new Runnable()
      {
        public void run()
        {
          if (CocoBaseActivity.this.dateWrongDialog == null)
          {
            // Not cancelable, so it can only be closed with OK, which opens the system date
            // settings; a failure to start that screen is ignored.
            CocoBaseActivity.this.dateWrongDialog = AlertDialogBuilder.builder(CocoBaseActivity.this).setTitle(R.string.confirm_tag).setCancelable(false).setMessage(R.string.baba_datetime_wrongtip).setNeutralButton(R.string.OK, new DialogInterface.OnClickListener()
            {
              public void onClick(DialogInterface dialog, int id)
              {
                try {
                  Intent intent = new Intent(Settings.ACTION_DATE_SETTINGS);
                  CocoBaseActivity.this.startActivity(intent);
                } catch (Throwable t) {
                }
              }
            }).create();
          }
          if (!CocoBaseActivity.this.dateWrongDialog.isShowing())
          {
            CocoBaseActivity.this.dateWrongDialog.show();
          }
        }
      });
    }
    else if (this.dateWrongDialog != null && this.dateWrongDialog.isShowing())
    {
      this.dateWrongDialog.dismiss();
    }
  }

  /**
   * Requires both a stored user and shouldSyncData(), so screens that opt out of syncing never
   * count as logged in.
   */
  private boolean isLoggedIn()
  {
    if (LoginedUserManager.getCurrentUser() == null)
      return false;
    return shouldSyncData();
  }

  // Tips shown over the foreground screen ask this.
  public final boolean isUserLoggedIn()
  {
    return isLoggedIn();
  }

  private void initDataOnResume()
  {
    if (!isLoggedIn())
    {
      return;
    }
    // Opens are only recorded on the first counted resume of a foreground session and only for
    // logged-in users.
    OpenCountTracker.recordOpen();
  }

  /**
   * Public entry for the protected isLoadingEnabled hook, which allows loading unless a subclass
   * overrides it.
   */
  public boolean canLoad()
  {
    return isLoadingEnabled();
  }

  protected boolean isLoadingEnabled()
  {
    return true;
  }

  protected void onPause()
  {
    super.onPause();
    // Goes inactive before anything else so that runnables already queued by the loading and toast
    // helpers do nothing once they run.
    isActive = false;
    foregroundActivity = null;
    releaseWakeLock();
    if (shouldCountActive())
    {
      activeActivityCount -= 1;
      AZusLog.d(TAG, " onPause  g_activeActivityCount == " + activeActivityCount);

      // A main-looper Handler is used instead of this activity's handler, so the check still runs
      // after this activity is destroyed. Example: A pauses (count 1 to 0) and B resumes at 300 ms
      // (0 to 1); at 800 ms the count is 1, so no offline report and no background work.
      new Handler(Looper.getMainLooper()).postDelayed(new Runnable()
      {
        @Override
        public void run()
        {
          CocoBaseActivity.needReportForeground = activeActivityCount <= 0;
          // While updateChecked is set, the next resume is not treated as the app coming to the
          // front.
          if (CocoBaseActivity.updateChecked.get())
            CocoBaseActivity.needReportForeground = false;
          if (activeActivityCount < 0)
            activeActivityCount = 0;
          // The offline report needs the count to be exactly 0 after clamping, and it is skipped
          // while this paused activity has suppressLogout set.
          if ((activeActivityCount == 0) && (!CocoBaseActivity.this.suppressLogout))
            CocoBaseActivity.this.reportUserActive(UserActiveModel.STATUS_OFFLINE);
          if (CocoBaseActivity.needReportForeground)
          {
            // Background work, namely the start-ad time stamp, saving news and onAppBackground,
            // runs only when no counted activity resumed within the 800 ms.
            UserPrefs.setAdsCheckTime("ads.app.start");
            NewsCacheManager.getInstance().saveToDb();
            CocoBaseActivity.this.onAppBackground();
          }
        }
      }, 800L);
    }
    // The start-ad check time is written on every pause, counted or not, and again if the delayed
    // check finds the app in background.
    UserPrefs.setAdsCheckTime("ads.app.start");
    inMainTab = this instanceof MainTabActivity;
  }

  protected void onNetworkOff()
  {
  }

  protected void onNetworkRestored()
  {
  }

  protected void onNetworkLost()
  {
  }

  protected void onCleanup()
  {
  }

  protected void onLoggedIn()
  {
  }

  protected void onSessionStart()
  {
  }

  protected void onAppForeground()
  {
  }

  // The app went to the background (no counted activity resumed within the check delay).
  protected void onAppBackground()
  {
  }

  protected void onPrepareUpdate()
  {
  }

  protected void onApkDownloaded()
  {
  }

  protected void onUpdateTipCleared()
  {
  }

  /**
   * Gates both the update check in onResume and the whole of dealUpdateVersion.
   */
  protected boolean isLoginReady()
  {
    return true;
  }

  /**
   * Gates isLoggedIn(), the open counter and the invite prompt.
   */
  protected boolean shouldSyncData()
  {
    return true;
  }

  /**
   * Returning false keeps this activity out of activeActivityCount, so it never triggers
   * foreground or background reporting.
   */
  protected boolean shouldCountActive()
  {
    return true;
  }

  /**
   * Read by onResume to decide whether a missing user forces re-login, and by dealKickOutEvent to
   * decide whether to sign out.
   */
  public boolean exitOnSignOut2()
  {
    return true;
  }

  /**
   * showPopupAd returns early when this is 26.
   */
  public int getPopupSourceType()
  {
    return -1;
  }

  protected boolean canShowAds()
  {
    return true;
  }

  /**
   * When true, forced and normal update prompts are suppressed and an expired version result
   * relaunches login.
   */
  protected boolean isUpdateBlocked()
  {
    return false;
  }

  protected void onStart()
  {
    super.onStart();
  }

  protected void onStop()
  {
    super.onStop();
  }

  protected void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    // For request 9010 with result -1 a success tip is shown through the loading dialog and
    // dismissed 1.5 s later; super is always called.
    if ((9010 == requestCode) && (-1 == resultCode))
    {
      showSuccessTip(R.string.forward_sent_success);
      postDelayedSafely(new Runnable()
      {
        public void run()
        {
          CocoBaseActivity.this.dismissLoading();
        }
      }
      , 1500L);
    }
    super.onActivityResult(requestCode, resultCode, data);
  }

  protected void onNewIntent(Intent intent)
  {
    super.onNewIntent(intent);
    // Stores the new intent so later getIntent() calls see it rather than the one that created the
    // activity.
    setIntent(intent);
  }

  /**
   * Final so subclasses clean up in onCleanup; isDestroyed is set first so the receiver ignores
   * events from here on, and owned dialogs are dismissed before super.onDestroy.
   */
  protected final void onDestroy()
  {
    this.isDestroyed = true;
    if ((this.loadingDialog != null) && (this.loadingDialog.isShowing()))
      this.loadingDialog.dismiss();
    if ((this.contactsMaxDialog != null) && (this.contactsMaxDialog.isShowing()))
      this.contactsMaxDialog.dismiss();
    if ((this.waitingDialog != null) && (this.waitingDialog.isShowing()))
      this.waitingDialog.dismiss();
    super.onDestroy();
    this.isActive = false;
    try
    {
      unregisterReceiver();
      onCleanup();
      // Drops every pending runnable and message, including delayed dismisses; after the null
      // assignment all posting helpers return false.
      this.handler.removeCallbacksAndMessages(null);
      this.handler = null;
    }
    catch (Exception e)
    {
    }
    // Runs outside the try, so it still runs when unregistering or onCleanup throws.
    releaseViews();
  }

  /**
   * Protected so a subclass can change the unregistration; it must stay paired with the
   * registration in onCreate.
   */
  protected void unregisterReceiver()
  {
    LocalBroadcastHelper.unregisterReceiver(this.eventReceiver);
  }

  private void releaseViews()
  {
    releaseViewFields(this);
  }

  // Clears non-static, non-final, non-public "m_" fields holding views, bitmaps and similar objects.
  private static void releaseViewFields(Object activity)
  {
    if (activity == null)
      return;
    try
    {
      // getDeclaredFields covers only the runtime class itself, so "m_" fields declared in
      // intermediate superclasses are not cleared.
      Class clazz = activity.getClass();
      if (clazz == null)
        return;
      Field[] fields = clazz.getDeclaredFields();
      if (fields == null)
        return;
      Field[] fieldArray = fields;
      int fieldCount = fields.length;
      int loopIndex = 0;
      while (loopIndex < fieldCount)
      {
        Field field = fieldArray[loopIndex];
        if (field.getName().startsWith("m_"))
        {
          int i = field.getModifiers();
          // Only instance fields that can be rewritten and are not public are touched, and each
          // one is cleared only if its current value is one of the listed types.
          if ((!Modifier.isStatic(i)) && (!Modifier.isFinal(i)) && (!Modifier.isPublic(i)))
          {
            field.setAccessible(true);
            Object value = field.get(activity);
            if ((value != null) && (((value instanceof View)) || ((value instanceof Bitmap)) || ((value instanceof Drawable)) || ((value instanceof Context)) || ((value instanceof Dialog)) || ((value instanceof Handler)) || ((value instanceof MultiTypeListAdapter)) || ((value instanceof Animation)) || ((value instanceof AssetFileDescriptor))))
              field.set(activity, null);
          }
        }

        ++loopIndex;
      }
    }
    catch (Exception e)
    {
    }
  }

  public final void removeMessages(int what)
  {
    Handler handler = getHandler();
    if (handler == null)
      return;
    handler.removeMessages(what);
  }

  public final void removeCallbacksSafely(Runnable runnable)
  {
    Handler handler = getHandler();
    if (handler == null)
      return;
    handler.removeCallbacks(runnable);
  }

  /**
   * The message is delivered to WeakActivityHandler, which forwards it to onHandlerMessage; obj
   * stays unset when null is passed.
   */
  public final void sendDelayedMessage(int what, Object obj, int delayMillis)
  {
    Handler handler = getHandler();
    if (handler == null)
      return;
    Message mMessage = handler.obtainMessage(what);
    if (obj != null)
      mMessage.obj = obj;
    handler.sendMessageDelayed(mMessage, delayMillis);
  }

  public final void sendDelayedEmptyMessage(int what, int delayMillis)
  {
    sendDelayedMessage(what, null, delayMillis);
  }

  public final void showPleaseWait()
  {
    showLoading(getString(com.norlanex.mdt.R.string.please_wait), -1, false, false);
  }

  /**
   * All work runs on the handler, so a show and a later dismissLoading run in the order they were
   * called; an inactive activity shows nothing and leaves the flag false.
   */
  public void showLoading(final String message, final int iconId, final boolean cancelable, final boolean backAction)
  {
    postSafely(new Runnable()
    {
      public void run()
      {
        synchronized (CocoBaseActivity.this.loadingShowing)
        {
          if (!CocoBaseActivity.this.isActiveState())
            return;
          CocoBaseActivity.this.loadingShowing.set(true);
          if (!AppUtils.equalsNullable(message, CocoBaseActivity.this.loadingMessage))
          {
            CocoBaseActivity.this.loadingMessage = message;
            // Re-entering the same monitor is allowed in Java, so this nested block does not
            // block.
            synchronized (CocoBaseActivity.this.loadingShowing)
            {
              if ((CocoBaseActivity.this.loadingShowing.get()) && (CocoBaseActivity.this.loadingDialog != null))
                CocoBaseActivity.this.loadingDialog.setMessage(CocoBaseActivity.this.loadingMessage);
            }
          }
          CocoBaseActivity.this.showLoadingDialog(iconId, cancelable, backAction);
        }
      }
    });
  }

  /**
   * Uses the separate waiting dialog, not the loading dialog, and it is not cancelable.
   */
  public void showLoadingWithMessage(String message)
  {
    showWaitingDialog(message, getString(com.norlanex.mdt.R.string.please_wait), false, false);
  }

  public void dismissWaitingDialog()
  {
    postSafely(new Runnable()
    {
      public void run()
      {
        if (CocoBaseActivity.this.waitingDialog != null)
          CocoBaseActivity.this.waitingDialog.dismiss();
      }
    });
  }

  private void showWaitingDialog(final String message, final String title, final boolean cancelable, final boolean backAction)
  {
    postSafely(new Runnable()
    {
      public void run()
      {
        CocoBaseActivity.this.showWaitingDialogInternal(message, title, cancelable, backAction);
      }
    });
  }

  /**
   * The view is inflated once; later calls find the title view in the existing dialog, so only the
   * text and the cancelable flag change between calls.
   */
  private void showWaitingDialogInternal(String message, String title, boolean cancelable, boolean backAction)
  {
    android.support.v7.app.AlertDialog currentDialog = this.waitingDialog;
    TextView textView = null;
    if (currentDialog == null)
    {
      LayoutInflater inflater = getLayoutInflater();
      View view = inflater.inflate(R.layout.dialog_wating, null);
      textView = (TextView)view.findViewById(R.id.activating_title);
      this.waitingDialog = AlertDialogBuilder.builder(getParentOrSelf()).setView(view).create();
      this.waitingDialog.setCanceledOnTouchOutside(false);
      this.waitingDialog.setOnKeyListener(new DialogInterface.OnKeyListener()
      {
        // Key code 4 is consumed in every case, so that key never closes this dialog, whatever
        // cancelable says.
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
        {
          if (keyCode == 4)
            return true;
          return false;
        }
      });
    }
    else
      textView = (TextView)currentDialog.findViewById(R.id.activating_title);
    if (textView != null)
      textView.setText(message);
    this.waitingDialog.setCancelable(cancelable);
    this.waitingDialog.show();
  }

  public boolean isActiveState()
  {
    return this.isActive;
  }

  public boolean isDestroyedState()
  {
    return this.isDestroyed;
  }

  private void showLoadingDialog(int iconId, boolean cancelable, final boolean backAction)
  {
    // Stored in a field rather than captured, so the listener created on the first show always
    // reads the latest value.
    this.loadingBackAction = backAction;
    if (this.loadingDialog == null)
    {
      // Created once with the parent or self, then reused for every loading, success and error
      // tip.
      this.loadingDialog = new LoadingDialog(getParentOrSelf());
      this.loadingDialog.setOnKeyListener(new DialogInterface.OnKeyListener()
      {
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
        {
          // Key code 4 dismisses the dialog and calls finishOnCancel only when the latest show
          // asked for it; otherwise returning false leaves the key to the dialog's normal
          // handling.
          if ((keyCode == 4) && ((CocoBaseActivity.this.loadingBackAction)))
          {
            synchronized (CocoBaseActivity.this.loadingShowing)
            {
              CocoBaseActivity.this.loadingDialog.dismiss();
              CocoBaseActivity.this.loadingShowing.set(false);
              CocoBaseActivity.this.finishOnCancel();
              return true;
            }
          }
          return false;
        }
      });
    }
    this.loadingDialog.setCancelable(cancelable);
    this.loadingDialog.setMessage(this.loadingMessage);
    this.loadingDialog.setIconResource(iconId);
    this.loadingDialog.show();
  }

  protected void requestFocusDelayed(final EditText editText)
  {
    if (editText == null)
      return;
    editText.post(new Runnable()
    {
      public void run()
      {
        editText.requestFocus();
      }
    });
  }

  /**
   * Default cancel action closes the activity; subclasses override it to stay open.
   */
  protected void finishOnCancel()
  {
    finish();
  }

  public final void showCancelableLoading()
  {
    showLoading(getString(com.norlanex.mdt.R.string.please_wait), -1, true, false);
  }

  /**
   * Posted, so a dismiss called right after showLoading runs after the show; it is a no-op when
   * nothing is marked as showing.
   */
  public void dismissLoading()
  {
    postSafely(new Runnable()
    {
      public void run()
      {
        synchronized (CocoBaseActivity.this.loadingShowing)
        {
          if (!CocoBaseActivity.this.loadingShowing.get())
            return;
          CocoBaseActivity.this.loadingShowing.set(false);
          if (CocoBaseActivity.this.handler != null)
            CocoBaseActivity.this.handler.removeCallbacks(CocoBaseActivity.this.showLoadingRunnable);
          if (CocoBaseActivity.this.loadingDialog != null)
            CocoBaseActivity.this.loadingDialog.dismiss();
        }
      }
    });
  }

  /**
   * Same steps as dismissLoading after the delay; if a new show happens before the delay ends,
   * that newer dialog is the one dismissed.
   */
  public void dismissLoadingDelayed(long delayed)
  {
    postDelayedSafely(new Runnable()
    {
      public void run()
      {
        synchronized (CocoBaseActivity.this.loadingShowing)
        {
          if (!CocoBaseActivity.this.loadingShowing.get())
            return;
          CocoBaseActivity.this.loadingShowing.set(false);
          if (CocoBaseActivity.this.handler != null)
            CocoBaseActivity.this.handler.removeCallbacks(CocoBaseActivity.this.showLoadingRunnable);
          if (CocoBaseActivity.this.loadingDialog != null)
            CocoBaseActivity.this.loadingDialog.dismiss();
        }
      }
    }, delayed);
  }

  /**
   * With code -1 the resource text gets "(-1)" appended; any other code, for example 503, shows
   * baba_errorcode formatted with "(503)" instead of the resource text.
   */
  protected final void showErrorDialog(final int resId, final int errorCode)
  {
    if (!isActiveState())
    {
      return;
    }
    postSafely(new Runnable()
    {
      public void run()
      {
        CocoBaseActivity.this.dismissLoading();
        if (-1 == errorCode)
          CocoBaseActivity.this.showLongToastMessage(CocoBaseActivity.this.getString(resId) + "(" + errorCode + ")");
        else
          CocoBaseActivity.this.showLongToastMessage(CocoBaseActivity.this.getString(R.string.baba_errorcode,
              new Object[]{"(" + errorCode + ")"}));
      }
    });
  }

  /**
   * Active state is checked before posting and again by showLongToast when the runnable runs.
   */
  protected final void showErrorToastRes(final int resId)
  {
    if (!isActiveState())
    {
      return;
    }
    postSafely(new Runnable()
    {
      public void run()
      {
        CocoBaseActivity.this.dismissLoading();
        CocoBaseActivity.this.showLongToast(resId);
      }
    });
  }

  protected final void showErrorMessage(final String message)
  {
    if (!isActiveState())
    {
      return;
    }

    postSafely(new Runnable()
    {
      public void run()
      {
        CocoBaseActivity.this.dismissLoading();
        CocoBaseActivity.this.showLongToastMessage(message);
      }
    });
  }

  /**
   * Success and error tips reuse the cancelable loading dialog with an icon; they stay until
   * dismissed or canceled.
   */
  public final void showSuccessTip(int resId)
  {
    showLoading(getString(resId), R.drawable.alertdialog_success, true, false);
  }

  public final void showErrorTip(int resId)
  {
    showLoading(getString(resId), R.drawable.alertdialog_error, true, false);
  }

  /**
   * Reuses the activity's single toast, so a quick second call replaces the text instead of
   * queuing another toast.
   */
  public final void showLongToast(int resId)
  {
    if (!isActiveState()) {
      return;
    }
    if (this.toast == null)
      this.toast = AppUtils.makeToastRes(this, resId, Toast.LENGTH_LONG);
    else
      this.toast.setText(resId);
    this.toast.show();
  }

  public final void showLongToastMessage(String message)
  {
    if (!isActiveState())
    {
      return;
    }
    if (this.toast == null)
      this.toast = AppUtils.makeToast(this, message, Toast.LENGTH_LONG);
    else
      this.toast.setText(message);
    this.toast.show();
  }

  public final void showShortToast(int resId)
  {
    if (!isActiveState()) {
      return;
    }

    if (this.toast == null)
      this.toast = AppUtils.makeToastRes(this, resId, Toast.LENGTH_SHORT);
    else
      this.toast.setText(resId);
    this.toast.show();
  }

  public final void showShortToastMessage(String message)
  {
    if (!isActiveState()) {
      return;
    }

    if (this.toast == null)
      this.toast = AppUtils.makeToast(this, message, Toast.LENGTH_SHORT);
    else
      this.toast.setText(message);
    this.toast.show();
  }

  protected void releaseWakeLock()
  {
    if ((this.wakeLock != null) && (this.wakeLock.isHeld()))
      this.wakeLock.release();
  }

  /**
   * Holds the activity weakly so queued messages do not keep it alive; messages arriving after it
   * has been collected are dropped.
   */
  static class WeakActivityHandler extends Handler {

    private final WeakReference<CocoBaseActivity> activity;

    WeakActivityHandler(CocoBaseActivity act) {
      this.activity = new WeakReference<CocoBaseActivity>(act);
    }

    public void handleMessage(Message message) {
      if (activity.get() != null)
        activity.get().onHandlerMessage(message);
    }
  }

  /**
   * Hook for messages sent with sendDelayedMessage or sendDelayedEmptyMessage.
   */
  public void onHandlerMessage(Message msg)
  {
  }

  public void onFinishAction()
  {
  }

  // Pages whose height is fixed keep the screen in portrait; the others may rotate.
  public void lockOrientation()
  {
    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
  }

  public void unlockOrientation()
  {
    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
  }

  public void onDataRefresh()
  {
  }

  // A scanned link has been handled; the QR scanner overrides this to scan again.
  public void restartDecoding()
  {
  }

  // Enables the button only while every given input is non-empty.
  protected void bindButtonToInputs(final Object button, final EditText... editTexts)
  {
    // A null array, a null button or a null entry returns at once; with a null entry, earlier
    // inputs already have watchers but the button's initial state is never set.
    if (editTexts == null)
      return;
    if (button == null)
      return;
    for (int i = 0; i < editTexts.length; i++) {
      if (editTexts[i] == null)
        return;
      editTexts[i].addTextChangedListener(new TextWatcher()
      {
        public void afterTextChanged(Editable editable)
        {
          // For every change, any empty input disables the button: with two inputs "ab" and "",
          // typing into the first leaves it disabled until the second is filled.
          if (!TextUtils.isEmpty(editable)) {
            CocoBaseActivity.this.inputValid = true;
            for (int j = 0; j < editTexts.length; j++) {
              EditText editText = editTexts[j];
              if ((editText != null) && (TextUtils.isEmpty(editText.getText().toString())))
                CocoBaseActivity.this.inputValid = false;
            }
          }
          else {
            CocoBaseActivity.this.inputValid = false;
          }

          if ((button instanceof Button))
            ((Button)button).setEnabled(CocoBaseActivity.this.inputValid);
          else if ((button instanceof ImageButtonWithText))
            ((ImageButtonWithText)button).setTextEnabled(CocoBaseActivity.this.inputValid);
        }

        public void beforeTextChanged(CharSequence sequence, int start, int count, int after)
        {
        }

        public void onTextChanged(CharSequence sequence, int start, int before, int count)
        {
        }
      });
      // This initial pass only lowers inputValid; it starts from whatever value the field already
      // holds.
      if (!TextUtils.isEmpty(editTexts[i].getText().toString()))
        continue;
      this.inputValid = false;
    }

    if ((button instanceof Button))
      ((Button)button).setEnabled(this.inputValid);
    else if ((button instanceof ImageButtonWithText))
      ((ImageButtonWithText)button).setTextEnabled(this.inputValid);
  }

  /**
   * Built once and reused; if it is already showing, the method returns before the reminder time
   * is stored, so the time is written only when the dialog is actually shown.
   */
  private void showContactsLimitDialog()
  {
    if (!isActiveState())
    {
      return;
    }
    if (this.contactsMaxDialog == null)
    {
      this.contactsMaxDialog = AlertDialogBuilder.builder(this).setMessage(R.string.contacts_max).setPositiveButton(R.string.OK, new DialogInterface.OnClickListener()
      {
        public void onClick(DialogInterface dialog, int which)
        {
          CocoBaseActivity.this.contactsMaxDialog.dismiss();
        }
      }).create();
      this.contactsMaxDialog.show();
    }
    else
    {
      if (this.contactsMaxDialog.isShowing())
        return;
      this.contactsMaxDialog.show();
    }
    UserPrefs.putLongPref("last_remind_friendlimit", System.currentTimeMillis());
  }

  /**
   * Offline uploads the status and stops the heartbeat; online only starts the heartbeat; any
   * other status does nothing.
   */
  public void reportUserActive(int userStatus)
  {
    if (userStatus == UserActiveModel.STATUS_OFFLINE)
    {
      UserActiveHelper.uploadActiveStatus(userStatus);
      UserActiveHeartBeat.getInstance().stopHeartBeat();
    }
    else if (userStatus == UserActiveModel.STATUS_ONLINE)
    {
      UserActiveHeartBeat.getInstance().startHeartBeat(Long.MAX_VALUE);
    }
  }

  /**
   * True when no counted activity is resumed, including during the 800 ms before the delayed pause
   * check runs.
   */
  public static boolean isNoActiveActivity()
  {
    return activeActivityCount <= 0;
  }

  /**
   * With false the finish action runs right away; with true a dialog is shown whose OK and cancel
   * both run onFinishAction.
   */
  public void showObjectNotRecognized(boolean finishOnly)
  {
    dismissLoading();
    if (!finishOnly)
    {
      onFinishAction();
      return;
    }
    AlertDialogBuilder.builder(getActivityContext()).setTitle(R.string.baba_unrecognized_object).setPositiveButton(R.string.OK, new DialogInterface.OnClickListener()
    {
      public void onClick(DialogInterface dialog, int which)
      {
        CocoBaseActivity.this.onFinishAction();
      }
    }
    ).setOnCancelListener(new DialogInterface.OnCancelListener()
    {
      @Override
      public void onCancel(DialogInterface dialog)
      {
        CocoBaseActivity.this.onFinishAction();
      }
    }).create().show();
  }

  /**
   * Every permission result is passed to PermissionUtils with this activity; super is not called.
   */
  public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
    PermissionUtils.handlePermissionResult(this, requestCode, permissions, grantResults);
  }

  protected final Context getActivityContext()
  {
    return this;
  }

  /**
   * Reads the platform's internal Window styleable and asks ActivityInfo through reflection; any
   * failure is printed and gives false, which turns the API 26 workaround off.
   */
  private boolean isTranslucentActivity() {
    boolean isTranslucent = false;
    try {
      Class<?> styleable = Class.forName("com.android.internal.R$styleable");
      Field windowField = styleable.getField("Window");
      int[] window = (int[]) windowField.get(null);
      TypedArray ta = obtainStyledAttributes(window);
      Method isTranslucentOrFloating = ActivityInfo.class.getMethod("isTranslucentOrFloating", TypedArray.class);
      isTranslucentOrFloating.setAccessible(true);
      isTranslucent = (Boolean) isTranslucentOrFloating.invoke(null, new Object[]{ta});
      isTranslucentOrFloating.setAccessible(false);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return isTranslucent;
  }

  /**
   * Rewrites the orientation in the activity's private ActivityInfo through reflection; returns
   * false if the field cannot be reached.
   */
  private boolean fixOrientation() {
    try {
      Field activity = Activity.class.getDeclaredField("mActivityInfo");
      activity.setAccessible(true);
      ActivityInfo oldInfo = (ActivityInfo) activity.get(this);
      oldInfo.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
      activity.setAccessible(false);
      return true;
    } catch (Exception e) {
      e.printStackTrace();
      return false;
    }
  }

  /**
   * Every request on API 26 reruns the reflective translucency check, and a translucent or
   * floating window ignores the request.
   */
  @Override
  public void setRequestedOrientation(int requestedOrientation) {
    if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O && isTranslucentActivity()) {
      AZusLog.i(TAG, "avoid calling setRequestedOrientation when Oreo.");
      return;
    }
    super.setRequestedOrientation(requestedOrientation);
  }

  private void dealKickOutEvent()
  {
    // The kill broadcast is stamped with the current nanoTime, so every registered activity
    // created before this moment finishes in handleKillActivity.
    Intent i = new Intent();
    i.setAction("com.baba.ACTION_KILL_ACTIVITY");
    i.putExtra("com.baba.intentTime", System.nanoTime());
    android.support.v4.content.LocalBroadcastManager.getInstance(BabaApplication.getAppContext()).sendBroadcast(i);
    AZusLog.d(TAG, "dealKickOutEvent----!isActive = " + !isActiveState() + " , !exitOnSignOut() = " + !exitOnSignOut2());

    // Screens that do not exit on sign-out stop after the broadcast; otherwise notifications are
    // cleared, and re-login and the offline report run only while the app is in the foreground.
    if (!exitOnSignOut2())
    {
      return;
    }
    else
    {
      NotificationHelper.getInstance().cancelAllNotifications();

      if (!SystemUtil.isAppForeground())
      {
        return;
      }
      else
      {
        AZusLog.d(TAG, "dealKickOutEvent ReLogin----Robin Log");
        PhoneLoginUtils.reLogin(this);
        reportUserActive(UserActiveModel.STATUS_OFFLINE);
      }
    }
  }

  private void handleKillActivity(Intent i)
  {
    if (!"com.baba.ACTION_KILL_ACTIVITY".equals(i.getAction()))
      return;
    AZusLog.d(TAG, "KillReceiver onReceive kill intent " + getClassName());
    long intentTime = i.getLongExtra("com.baba.intentTime", 0L);
    AZusLog.d(TAG, "intentTime:" + intentTime + " m_createTime:" + this.createTime);
    // Example: an activity created at 5000 ignores a broadcast stamped 4000 but finishes on one
    // stamped 6000.
    if (intentTime < this.createTime)
    {
      AZusLog.d(TAG, "newer activity, skip it");
      return;
    }

    // The activation page survives while it is the current activity, so a kick-out does not close
    // the screen that login routes to.
    if ((this instanceof CocoActivateStartActivity) && (currentActivity == this))
    {
      return;
    }

    // The update page survives only when the broadcast carries this extra as true; every other
    // activity that reaches this point finishes.
    boolean should_not_kill = i.getBooleanExtra("ACTION_NOT_KILL_ForceUpdateActivity", false);
    if ((this instanceof VersionAvailableActivity)) {
      if (!should_not_kill) {
        finish();
      }
    } else {
      finish();
    }
  }
}
