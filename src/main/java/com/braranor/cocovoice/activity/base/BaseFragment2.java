/*
 * Maps login and network broadcasts to empty hooks such as onSessionReady, onConnecting and
 * onOffline, which subclasses override. The broadcasts arrive through LocalBroadcastHelper from
 * onCreate until onDestroy. onAttach creates a Handler whose messages go to onMessage, and
 * postToHandler and showErrorToast run their work on it. After onDestroy the handler is cleared
 * and posts return false. A subclass adds actions in configureFilter and sees each non-login
 * intent in onReceiveIntent.
 */
package com.braranor.cocovoice.activity.base;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.braranor.baba.BabaApplication;
import com.braranor.baba.R;
import com.braranor.cocovoice.bizlogicservice.ServiceLocator;
import com.braranor.cocovoice.utils.AppUtils;
import com.braranor.cocovoice.utils.LocalBroadcastHelper;

public abstract class BaseFragment2 extends Fragment {
    /**
     * Login success and resuccess call onSessionReady and onDataSync and then return early, so
     * onReceiveIntent never sees them. Every other action ends in onReceiveIntent.
     */
    private final BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (BaseFragment2.this.isDestroyed()) {
                return;
            }
            if ("action_loginserver_success".equals(intent.getAction()) || "action_loginserver_resuccess".equals(intent.getAction())) {
                onSessionReady();
                onDataSync();
                return;
            }
            // The filter built in onCreate does not include this action, so this branch runs only
            // if configureFilter adds it. A live connection means session ready; otherwise a
            // present network means connecting, and none means offline.
            if ("action_loginserver_loging".equals(intent.getAction())) {
                if (ServiceLocator.getConnectionService().isConnected()) {
                    onSessionReady();
                    onDataSync();
                } else {
                    if (AppUtils.isNetworkConnected()) {
                        onConnecting();
                    } else {
                        onOffline();
                    }
                }
            }
            if ("action_network_off".equals(intent.getAction())) {
                onOffline();
                onNetworkLost();
            }
            // When the network comes back with a live connection, this counts as session ready.
            // Without a connection, the fragment is told it is connecting.
            if ("action_network_on".equals(intent.getAction())) {
                if (ServiceLocator.getConnectionService().isConnected()) {
                    onSessionReady();
                    onDataSync();
                } else {
                    onConnecting();
                }
            }
            onReceiveIntent(context, intent);
        }
    };
    private boolean destroyed = false;
    /**
     * Created in onAttach and set to null in onDestroy, so it exists only between the two.
     */
    private Handler handler;
    protected OnViewClickListener listener;
    /**
     * 引用到宿主的Activity
     */
    protected CocoBaseActivity hostActivity;
    /**
     * 注册网络事件相关变量
     */
    private IntentFilter registerFilter;
    private Toast toast;
    private boolean hasCreateView;

    public BaseFragment2() {
    }

    public void setListener(OnViewClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        handler = new MessageHandler();
        // The host must be a CocoBaseActivity; any other activity throws a ClassCastException
        // here.
        this.hostActivity = (CocoBaseActivity) activity;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        registerFilter = new IntentFilter();
        registerFilter.addAction("action_loginserver_resuccess");
        registerFilter.addAction("action_loginserver_success");
        registerFilter.addAction("action_network_off");
        registerFilter.addAction("action_network_on");
        // configureFilter runs before registration, so the actions a subclass adds are part of the
        // filter that is registered.
        configureFilter(registerFilter);
        registerNetworkReceiver();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // isViewReady is true from onCreateView until onDestroyView, again for each view.
        this.hasCreateView = true;
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        this.hasCreateView = false;
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    public boolean isViewReady() {
        return this.hasCreateView;
    }

    public final Handler getHandler() {
        return handler;
    }

    /**
     * Returns the host from onAttach rather than the context of the fragment itself, so it is null
     * before attach.
     */
    @Override
    public Context getContext() {
        return hostActivity;
    }

    /**
     * Returns false when there is no handler, that is, before onAttach or after onDestroy, and the
     * runnable is then dropped.
     */
    public final boolean postToHandler(Runnable runnable) {
        final Handler handler = getHandler();
        if (handler == null) {
            return false;
        }
        return handler.post(runnable);
    }

    /**
     * Clears focus first so the field no longer holds the cursor. The input service comes from the
     * application context, so no host is needed.
     */
    public static void hideKeyboard(EditText editText) {
        if (editText == null) {
            return;
        }
        editText.clearFocus();
        InputMethodManager imm = (InputMethodManager) BabaApplication.getAppContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    public static void hideKeyboard(View view) {
        if (view == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) BabaApplication
                .getAppContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Runs on the handler, so it can be called from another thread. A code of -1 shows the given
     * string followed by "(-1)". Any other code ignores resId and formats baba_errorcode with the
     * code in brackets; for example, 500 becomes that text with "(500)".
     */
    protected final void showErrorToast(final int resId, final int errorCode) {
        postToHandler(new Runnable() {
            @Override
            public void run() {
                if (-1 == errorCode) {
                    showToast(getString(resId) + "(" + errorCode + ")");
                } else {
                    showToast(getString(R.string.baba_errorcode, "("+errorCode+")"));
                }
            }
        });
    }

    /**
     * One Toast is kept and its text replaced, so quick calls update the shown message rather than
     * queueing several toasts.
     */
    public final void showToast(final String text) {
        if (toast == null) {
            toast = AppUtils.makeToast(hostActivity, text, Toast.LENGTH_LONG);
        } else {
            toast.setText(text);
        }
        toast.show();
    }

    @Override
    public void onDestroy() {
        // Set before anything else, so broadcasts that still arrive are dropped by the first check
        // in the receiver. Failures while unregistering or clearing the handler are swallowed.
        destroyed = true;
        super.onDestroy();
        try {
            unregisterNetworkReceiver();
            // Drops pending posts and messages, so none of them reach onMessage after destroy.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        } catch (Exception e) {
        }
    }

    protected void registerNetworkReceiver() {
        if (networkReceiver != null && registerFilter != null) {
            LocalBroadcastHelper.registerReceiver(networkReceiver, registerFilter);
        }
    }

    protected void unregisterNetworkReceiver() {
        if (networkReceiver != null) {
            LocalBroadcastHelper.unregisterReceiver(networkReceiver);
        }
    }

    /**
     * Needs hostActivity from onAttach.
     */
    protected void refreshHost() {
        hostActivity.dismissLoading();
    }

    public boolean isDestroyed() {
        return destroyed;
    }

    protected void onReceiveIntent(Context context, Intent intent) {
    }

    protected void configureFilter(final IntentFilter filter) {
    }

    protected void onMessage(final Message msg) {
    }

    public void onPageShow() {
    }

    public void onPageHide() {
    }

    protected void onSessionReady() {
    }

    protected void onDataSync() {
    }

    protected void onOffline() {
    }

    protected void onConnecting() {
    }

    protected void onNetworkLost() {
    }

    public void onRefresh() {
    }

    public static interface OnViewClickListener {
        void onViewClick(BaseFragment2 view, View clickedView);
    }

    /**
     * An inner class, so each handler dispatches to onMessage of the fragment that created it.
     */
    class MessageHandler extends Handler {
        @Override
        public void handleMessage(final Message msg) {
            onMessage(msg);
        }
    }
}
