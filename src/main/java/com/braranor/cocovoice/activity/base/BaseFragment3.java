/*
 * Base lifecycle for screen objects that are not platform fragments. A host activity attaches
 * itself and drives onCreate2, onResume2 and onDestroy, while a SomaActionbarFrameLayout container
 * pushes, removes and pops them. onCreate2 creates the Handler behind the post and send helpers
 * and registers a local receiver for login and network actions, plus any actions added by
 * addReceiverActions. The receiver turns these into onConnected, onDataReady, onConnecting,
 * onOffline and onNetworkOff hooks and passes other actions to handleBroadcast. onDestroy
 * unregisters it and drops the handler, after which posting and sending do nothing.
 */
package com.braranor.cocovoice.activity.base;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.obrilia.android.util.AZusLog;
import com.braranor.baba.BabaApplication;
import com.braranor.baba.R;
import com.braranor.cocovoice.activity.ad.GameCenterAdsManager;
import com.braranor.cocovoice.bizlogicservice.ServiceLocator;
import com.braranor.cocovoice.dao.LoginedUserManager;
import com.braranor.cocovoice.dao.model.CurrentUser;
import com.braranor.cocovoice.httpservice.action.AppUpdateManager;
import com.braranor.cocovoice.httpservice.bean.CheckVersionBean;
import com.braranor.cocovoice.ui.login.activate.PhoneLoginUtils;
import com.braranor.cocovoice.utils.AppUtils;
import com.braranor.cocovoice.utils.LocalBroadcastHelper;

import java.io.File;

/**
 * Most hooks are empty for subclasses to override. Helpers that reach the activity need
 * attachActivity or setActivity to have been called.
 */
public abstract class BaseFragment3 {

    /**
     * Built with the no-argument Handler constructor, so it uses the looper of the thread that
     * calls onCreate2. It forwards every message to handleMessage2.
     */
    class MessageHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            handleMessage2(msg);
        }
    };

    /**
     * Starts as an empty Intent, so getIntent2 is non-null until setIntent is given null.
     */
    private Intent currentIntent = new Intent();

    private boolean resumed;
    private boolean created;
    public boolean handlesBackPress() {
        return false;
    }

    protected boolean shouldRegisterReceiver() {
        return true;
    }

    /**
     * Marks the screen as both created and resumed. The filter is built only when
     * shouldRegisterReceiver allows it. Otherwise receiverFilter stays null and registerReceiver2
     * does nothing.
     */
    public void onCreate2(Bundle bundle) {
        handler = new MessageHandler();
        created = true;
        resumed = true;
        if (shouldRegisterReceiver()) {
            receiverFilter = new IntentFilter();
            receiverFilter.addAction("action_loginserver_resuccess");
            receiverFilter.addAction("action_loginserver_success");
            receiverFilter.addAction("action_loginserver_loging");
            receiverFilter.addAction("action_network_off");
            receiverFilter.addAction("action_network_on");
            receiverFilter.addAction("ACTION_SOMAFRAGMENT_REMOVESELF");
            addReceiverActions(receiverFilter);
        }
        registerReceiver2();
    }

    private IntentFilter receiverFilter;

    protected CocoBaseActivity activity;

    public void attachActivity(CocoBaseActivity activity) {
        this.activity = activity;
    }

    /**
     * Stamps this screen's key into the activity intent under key_fragment. It then checks the
     * version and requests game center ads on every resume. The activity must be attached.
     */
    public void onResume2() {
        resumed = true;
        Intent intent = activity.getIntent();
        if (intent != null) {
            intent.putExtra("key_fragment", getFragmentKey());
        }

        checkVersion();
        GameCenterAdsManager.getInstance().getGameCenterAds(false);
    }

    public void markPaused() {
        resumed = false;
    }

    public boolean isResumed() {
        return resumed;
    }

    public boolean isCreated() {
        return created;
    }

    /**
     * Reports the same flag as isCreated, so it stays true after onDestroy.
     */
    public boolean isActive() {
        return created;
    }

    public abstract int getFragmentKey();

    private Handler handler;

    public final Handler getHandler() {
        return handler;
    }

    protected Context getContext() {
        return activity;
    }

    public Activity getActivity() {
        return activity;
    }

    public void setActivity(CocoBaseActivity activity) {
        this.activity = activity;
    }

    /**
     * This and the other posting and sending helpers return false or do nothing while the handler
     * is null, which is before onCreate2 and after onDestroy.
     */
    public final boolean postDelayed2(Runnable r, long delayMillis) {
        Handler h = getHandler();
        if (h == null)
            return false;
        return h.postDelayed(r, delayMillis);
    }

    public final boolean post(Runnable r) {
        Handler h = getHandler();
        if (h == null)
            return false;
        return h.post(r);
    }

    /**
     * Removes any queued copy of r first, so only one instance waits.
     */
    public final boolean repostDelayed(Runnable r, long delayMillis) {
        Handler h = getHandler();
        if (h == null) {
            return false;
        }
        h.removeCallbacks(r);
        return h.postDelayed(r, delayMillis);
    }

    /**
     * A what of -1 is treated as "no message" and dropped.
     */
    public final void sendEmptyMessage(int what) {
        if (what == -1)
            return;
        sendMessage2(what, null);
    }

    public final void sendMessage2(int what, Object obj) {
        Handler h = getHandler();
        if (h == null) {
            return;
        }
        // obtainMessage reuses a pooled Message. obj is set only when non-null.
        Message m = h.obtainMessage(what);
        if (obj != null) {
            m.obj = obj;
        }
        h.sendMessage(m);
    }

    public final void sendMessageDelayed(int what, Object obj, int delayMillis) {
        Handler h = getHandler();
        if (h == null) {
            return;
        }
        Message m = h.obtainMessage(what);
        if (obj != null) {
            m.obj = obj;
        }
        h.sendMessageDelayed(m, delayMillis);
    }

    public final void sendEmptyMessageDelayed(int what, int delayMillis) {
        sendMessageDelayed(what, null, delayMillis);
    }

    public final void removeMessages(int what) {
        Handler h = getHandler();
        if (h == null) {
            return;
        }
        h.removeMessages(what);
    }

    public final void removeCallbacks(Runnable r) {
        Handler h = getHandler();
        if (h == null) {
            return;
        }
        h.removeCallbacks(r);
    }

    /**
     * One toast is shared by all four show methods. Its duration is fixed when it is first
     * created. For example, showShortToast followed by showLongToast reuses the short toast and
     * changes only its text.
     */
    private Toast toast;

    public final void showShortToast(int msgResId) {
        if (toast == null) {
            toast = AppUtils.makeToast(activity, msgResId, Toast.LENGTH_SHORT);
        } else {
            toast.setText(msgResId);
        }
        toast.show();
    }

    public final void showShortToast(String msg) {
        if (toast == null) {
            toast = AppUtils.makeTextToast(activity, msg, Toast.LENGTH_SHORT);
        } else {
            toast.setText(msg);
        }
        toast.show();
    }

    public final void showLongToast(int msgResId) {
        if (toast == null) {
            toast = AppUtils.makeToast(activity, msgResId, Toast.LENGTH_LONG);
        } else {
            toast.setText(msgResId);
        }
        toast.show();
    }

    public final void showLongToast(String msg) {
        if (toast == null) {
            toast = AppUtils.makeTextToast(activity, msg, Toast.LENGTH_LONG);
        } else {
            toast.setText(msg);
        }
        toast.show();
    }

    private Bundle savedState;

    public void setSavedState(Bundle savedInstanceState) {
        savedState = savedInstanceState;
    }

    public Bundle getSavedState() {
        return savedState;
    }

    /**
     * Despite the name, it sets the window soft input state to visible. It requires the context to
     * be a CocoBaseActivity.
     */
    protected void setSoftInputModeAdjust() {
        ((CocoBaseActivity) getContext()).getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }

    /**
     * This EditText version clears focus before hiding. The View version only hides. The third
     * lets the caller choose. All use the application context's input method service with the
     * view's window token.
     */
    public static void hideKeyboard(EditText edit) {
        if (edit == null) {
            return;
        }
        edit.clearFocus();
        InputMethodManager inputMethodManager = (InputMethodManager) BabaApplication.getAppContext().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(edit.getWindowToken(), 0);
    }

    public static void hideKeyboard(View edit) {
        if (edit == null) {
            return;
        }
        InputMethodManager inputMethodManager = (InputMethodManager) BabaApplication.getAppContext().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(edit.getWindowToken(), 0);
    }

    public static void hideKeyboard(EditText edit, boolean clearFocus) {
        if (edit == null) {
            return;
        }
        if (clearFocus) {
            edit.clearFocus();
        }
        InputMethodManager inputMethodManager = (InputMethodManager) BabaApplication.getAppContext().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(edit.getWindowToken(), 0);
    }

    /**
     * Posted through the handler, so it may be called off the main thread. With errorCode -1, type
     * is a string resource id, giving its text plus "(-1)". With any other code, for example 404,
     * type is ignored and baba_errorcode is formatted with "(404)".
     */
    protected final void showErrorToast(final int type, final int errorCode) {
        post(new Runnable() {

            @Override
            public void run() {

                if (-1 == errorCode) {
                    final String msg = AppUtils.getString(type) + "(" + errorCode + ")";
                    showLongToast(msg);
                } else {
                    final String errorCodeNO = "(" + errorCode + ")";
                    final String msg = AppUtils.getFormattedString(R.string.baba_errorcode, errorCodeNO);
                    showLongToast(msg);
                }
            }
        });

    }

    /**
     * Always appends "(-1)" to the network error text.
     */
    protected void showNetworkError() {
        post(new Runnable() {

            @Override
            public void run() {
                final String msg = (getResources2().getString(R.string.network_error) + "(-1)");
                showLongToast(msg);
            }
        });
    }

    protected final void postLongToast(final int msgResId) {
        post(new Runnable() {

            @Override
            public void run() {
                showLongToast(msgResId);
            }
        });
    }

    protected final void postLongToast(final String msg) {
        post(new Runnable() {

            @Override
            public void run() {
                showLongToast(msg);
            }
        });
    }

    private boolean destroyed = false;

    protected boolean interactive = true;

    public void setIntent(Intent intent) {
        currentIntent = intent;
    }

    public Intent getIntent2() {
        return currentIntent;
    }

    /**
     * Exceptions are swallowed. If the handler was never created, the null dereference is caught,
     * after unregistering has already run.
     */
    public void onDestroy() {
        destroyed = true;
        try {
            unregisterReceiver2();
            handler.removeCallbacksAndMessages(null);
            handler = null;
        } catch (Exception e) {
        }
    }

    protected void addReceiverActions(IntentFilter filter) {

    }

    protected void handleBroadcast(Context context, Intent intent) {

    }

    /**
     * networkReceiver is a final field set at construction, so in practice the check turns on
     * receiverFilter.
     */
    protected void registerReceiver2() {
        if (networkReceiver != null && receiverFilter != null) {
            LocalBroadcastHelper.registerReceiver(networkReceiver, receiverFilter);
        }
    }

    protected void unregisterReceiver2() {
        if (networkReceiver != null && receiverFilter != null) {
            LocalBroadcastHelper.unregisterReceiver(networkReceiver);
        }
    }

    private final BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // After destruction only the remove-self action still works, so a destroyed screen can
            // still be removed from its container. Everything else is ignored.
            if (isDestroyed()) {
                if ("ACTION_SOMAFRAGMENT_REMOVESELF".equals(intent.getAction())) {
                    removeSelfFromContainer();
                }
                return;
            }

            if ("action_loginserver_success".equals(intent.getAction())
                    || "action_loginserver_resuccess".equals(intent.getAction())) {
                onConnected();
                onDataReady();
            } else if ("action_loginserver_loging".equals(intent.getAction())) {
                if (ServiceLocator.getConnectionService().isConnected()) {
                    onConnected();
                    onDataReady();
                } else if (AppUtils.isNetworkAvailable()) {
                    onConnecting();
                } else {
                    onOffline();
                }

            } else if ("action_network_off".equals(intent.getAction())) {
                onOffline();
                onNetworkOff();
            } else if ("action_network_on".equals(intent.getAction())) {
                if (ServiceLocator.getConnectionService().isConnected()) {
                    onConnected();
                    onDataReady();
                } else {
                    onConnecting();
                }
            } else {
                // Actions the base class does not handle, such as those added in
                // addReceiverActions, go to the subclass.
                handleBroadcast(context, intent);
            }
        }
    };

    protected void onOffline() {
    }

    protected void onDataReady() {
    }

    protected void onConnected() {
    }

    protected void onConnecting() {
    }

    protected void onNetworkOff() {
    }

    public void onActivityResult2(int requestCode, int resultCode, Intent data) {
    }

    public void handleMessage2(Message msg) {
    }

    public void onNewIntent(Intent intent) {
    }

    public void onRestore() {
    }

    /**
     * Each of these host methods only forwards to an activity display method: cancelable loading,
     * please wait, dismiss, and the success or error tip at a position.
     */
    public final void commitHost() {
        activity.showCancelableLoading();
    }

    public final void finishHost() {
        activity.showPleaseWait();
    }

    protected void dismissLoading() {
        activity.dismissLoading();
    }

    public final void setHostFlag(int position) {
        activity.showSuccessTip(position);
    }

    public final void clearHostFlag(int position) {
        activity.showErrorTip(position);
    }

    public void startActivityForResult(Intent intent, int requestCode) {
        activity.startActivityForResult(intent, requestCode);
    }

    public boolean isDestroyed() {
        return destroyed;
    }

    public void markDestroyed() {
        destroyed = true;
    }

    public void onStop() {
    }

    public void onRestart() {
    }

    public void destroyFragment() {
        markDestroyed();
    }

    protected void collapseContainer() {
        if (container != null) {
            container.handleBack(false);
        }
    }

    public void removeSelfFromContainer() {
        if (container != null) {
            container.removeFragment(this);
        }
    }

    public boolean dispatchToContainer(int code) {
        if (container != null) {
            return container.popToFragmentType(code);
        }
        return false;
    }

    public void onFinish() {
    }

    protected final Resources getResources2() {
        return activity.getResources();
    }

    protected final String getString2(int resId) {
        return getResources2().getString(resId);
    }

    public final String getFormatString(int resId, Object... formatArgs) {
        return getResources2().getString(resId, formatArgs);
    }

    protected void startActivity2(Intent intent) {
        activity.startActivity(intent);
    }

    protected boolean backEnabled = true;

    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    private boolean viewCreated = false;

    public void onViewCreated(View view, Bundle savedInstanceState) {
        viewCreated = true;
    }

    public android.support.v4.app.FragmentManager getSupportFragmentManager() {
        return activity.getSupportFragmentManager();
    }

    protected View contentView;

    public View getContentView() {
        return contentView;
    }

    public void setContentView2(View contentView) {
        this.contentView = contentView;
    }

    protected boolean isHeightFixed() {
        return true;
    }

    protected void applyOrientationLock() {
        if (isHeightFixed()) {
            activity.lockOrientation();
        } else {
            activity.unlockOrientation();
        }
    }

    /**
     * When the container changes, the content view is detached from its current parent so it can
     * be added again. It is dropped, forcing a rebuild, when the new container has a different
     * context. Passing the same container does nothing.
     */
    protected void setContainer(SomaActionbarFrameLayout container) {
        if (this.container != container) {
            this.container = container;
            if (contentView != null) {
                ViewGroup parent = (ViewGroup) contentView.getParent();
                if (parent != null) {
                    try {
                        parent.removeView(contentView);
                    } catch (Exception e) {
                        AZusLog.e("soma", e);
                    }
                }
                // A content view from another context cannot be reused in the new container
                if (this.container != null && (this.container.getContext() != contentView.getContext())) {
                    contentView = null;
                }
            }
        }
    }

    public boolean isViewCreated() {
        return viewCreated;
    }

    protected SomaActionbarFrameLayout container;

    /**
     * Ignored when this screen is not in a container. Otherwise the container pushes the new
     * screen with the given intent and flags.
     */
    public void startInContainer(BaseFragment3 fragment, Intent intent, boolean animated, boolean isbaseRequest) {
        if (container == null) {
            return;
        }
        container.pushFragment(fragment, intent, animated, isbaseRequest);
    }

    public void checkVersion() {

        AZusLog.d("SomaBaseFragment", "checkVersion");

        // With no cached check result, or one not yet expired, a host that exits on sign-out and
        // has no logged-in user sends the user to log in and stops here. Otherwise an update check
        // runs once login is ready, and dealUpdateVersion(true) always runs.
        CheckVersionBean bean = AppUpdateManager.getInstance().getCheckVersionBean();
        if (bean == null || !bean.exceedExpiredTime()) {
            final CurrentUser curUser = LoginedUserManager.getCurrentUser();
            if (activity.exitOnSignOut2() && curUser == null) {
                PhoneLoginUtils.reLogin(activity);
                return;
            }
        }
        if (activity.isLoginReady()) {
            AppUpdateManager.getInstance().checkForUpdate();
        }
        activity.dealUpdateVersion(true);
    }

    public void onPrepared() {

    }

    /**
     * Stores a path in the activity intent under somaexpic. Empty or null paths are ignored and
     * leave any earlier value.
     */
    public void setExpic(String expic) {

        if (TextUtils.isEmpty(expic)) {
            return;
        }

        if (activity != null) {
            Intent intent = activity.getIntent();
            if (intent != null) {
                intent.putExtra("somaexpic", expic);
            }
        }

    }

    /**
     * Reads and removes the somaexpic extra, so a second call returns null. It returns a File only
     * when the path is non-empty and the file exists.
     */
    public File getExpicFile() {
        if (activity != null) {
            Intent intent = activity.getIntent();
            if (intent != null) {
                final String expicPath = intent.getStringExtra("somaexpic");
                intent.removeExtra("somaexpic");
                if (!TextUtils.isEmpty(expicPath)) {
                    File file = new File(expicPath);
                    if (file.exists()) {
                        return file;
                    }
                }
            }
        }

        return null;
    }
}
