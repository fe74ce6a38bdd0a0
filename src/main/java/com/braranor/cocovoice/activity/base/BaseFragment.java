/*
 * Base fragment that holds its activity, a Handler passing messages to processMessage, one reused
 * Toast and a local broadcast receiver. onAttach creates the handler. onCreate builds the filter,
 * lets subclasses extend it through wrapLocalBroadcastFilter, and registers the receiver. The
 * receiver turns login and network actions into empty hooks and passes the rest on to
 * dealLocalBroadcast. onDestroy marks the fragment destroyed, unregisters the receiver and drops
 * the handler, after which post and sendMessage do nothing.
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
import com.braranor.cocovoice.bizlogicservice.CocoBizServiceMgr;
import com.braranor.cocovoice.utils.CocoLocalBroadcastUtil;
import com.braranor.cocovoice.utils.HelperFunc;

public class BaseFragment extends Fragment {
	protected CocoBaseActivity context;
	private Handler handler;
	/**
	 * Set true in onCreate and onCreateView, false in onDestroyView.
	 */
	private boolean active;
	/**
	 * Shared by every toast method, so a new message replaces the one on screen instead of
	 * queueing another.
	 */
	private Toast toast;
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		handler = new MessageHandler();
		// The host must be a CocoBaseActivity, or this cast throws ClassCastException.
		context = (CocoBaseActivity) activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		active = true;
		localFilter = new IntentFilter();
		localFilter.addAction("action_loginserver_resuccess");
		localFilter.addAction("action_loginserver_success");
		localFilter.addAction("action_network_off");
		localFilter.addAction("action_network_on");
		// Subclasses add actions here; it runs before registration so those actions are part of
		// the filter.
		wrapLocalBroadcastFilter(localFilter);
		registLocalBroadCast();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// A view made again (the page shown again after onDestroyView) makes the page active again.
		active = true;
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onDestroyView() {
		active = false;
		super.onDestroyView();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	public boolean isActive() {
		return active;
	}

	public final Handler getHandler() {
		return handler;
	}

	public Context getContext(){
		return context;
	}

	/**
	 * Returns false without posting when there is no handler, that is before onAttach or after
	 * onDestroy.
	 */
	public final boolean postDelayed(Runnable r, long delayMillis) {
		Handler h = getHandler();
		if (h == null) {
			return false;
		}
		return h.postDelayed(r, delayMillis);
	}

	public final boolean post(Runnable r) {
		Handler h = getHandler();
		if (h == null) {
			return false;
		}
		return h.post(r);
	}

	public final void sendMessage(int what, Object obj) {
		Handler h = getHandler();
		if (h == null)
			return;
		Message m = (Message) h.obtainMessage(what);
		if (obj != null) {
			m.obj = obj;
		}

		h.sendMessage(m);
	}

	public final void sendMessage(int what) {
		// -1 is treated as no message and ignored.
		if (what == -1) {
			return;
		}
		sendMessage(what, null);
	}

	/**
	 * Built with no looper argument in onAttach, so it uses the looper of the thread that runs
	 * onAttach, and processMessage runs there.
	 */
	class MessageHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			processMessage(msg);
		}
	}

	public void processMessage(Message msg) {
	}

	public final void toast(int resId) {
		if (toast == null) {
			toast = HelperFunc.makeToast(context, resId, Toast.LENGTH_SHORT);
		} else {
			toast.setText(resId);
			toast.setDuration(Toast.LENGTH_SHORT);
		}
		toast.show();
	}

	public final void toast(String resId) {
		if (toast == null) {
			toast = HelperFunc.makeToast(context, resId, Toast.LENGTH_SHORT);
		} else {
			toast.setText(resId);
			toast.setDuration(Toast.LENGTH_SHORT);
		}
		toast.show();
	}

	public void onShow() {

	}

	public void onHide() {

	}

public static void hideIME(EditText edit) {
	if (edit != null) {
		edit.clearFocus();
		((InputMethodManager) BabaApplication.getAppContext().getSystemService(
				Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
				edit.getWindowToken(), 0);
	}
}

	public static void hideIME(View v) {
		if (v != null) {
			((InputMethodManager) BabaApplication.getAppContext()
					.getSystemService(Context.INPUT_METHOD_SERVICE))
					.hideSoftInputFromWindow(v.getWindowToken(), 0);
		}
	}

/**
 * With clear false the keyboard is hidden but the field keeps focus.
 */
public static void hideIME(EditText edit, boolean clear) {
	if (edit != null) {
		if (clear)
			edit.clearFocus();
		((InputMethodManager) BabaApplication.getAppContext().getSystemService(
				Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
				edit.getWindowToken(), 0);
	}
}

/**
 * Posted through the handler, so the toast is shown on the handler's thread. errCode -1 shows the
 * resId text; any other value fills baba_errorcode with the code in brackets, so 5 gives "(5)".
 */
protected final void showError(final int resId, final int errCode) {
	post(new Runnable() {
		@Override
		public void run() {
			if (-1 == errCode) {
				toastLong(getString(resId));
			} else {
				toastLong(getString(R.string.baba_errorcode,
						"(" + errCode + ")"));
			}
		}
	});
}

protected final void showError(final String msg) {
	post(new Runnable() {
		@Override
		public void run() {
			toastLong(msg);
		}
	});
}

public final void toastLong(String resId) {
	if (toast == null) {
		toast = HelperFunc.makeToast(context, resId, Toast.LENGTH_LONG);
	} else {
		toast.setText(resId);
		toast.setDuration(Toast.LENGTH_LONG);
	}
	toast.show();
}
    private IntentFilter localFilter;
	protected void wrapLocalBroadcastFilter(IntentFilter filter) {
	}

	protected void dealLocalBroadcast(Context context,Intent intent) {

	}

	/**
	 * Set at the start of onDestroy so the receiver drops broadcasts that arrive during teardown.
	 */
	private boolean destroyed = false;
    @Override
    public void onDestroy() {
		destroyed = true;
		super.onDestroy();
		// Exceptions from unregistering, or from a handler that was never created, are caught, so
		// teardown does not throw from here.
		try {
			unregisterLocalBroadCast();
			handler.removeCallbacksAndMessages(null);
			handler = null;
		}catch (Exception e){

		}
    	
    }

    protected void registLocalBroadCast()
    {
    	if(localReceiver != null && localFilter != null)
    		CocoLocalBroadcastUtil.registerLocalBroadCast(localReceiver, localFilter);
    }
    
    protected void unregisterLocalBroadCast()
    {
    	if(localReceiver != null)
    		CocoLocalBroadcastUtil.unregisterLocalBroadCast(localReceiver);
    }
    /**
     * Created at field initialization, so it is non-null by the time onCreate registers it.
     */
    private final BroadcastReceiver localReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			if (isDestroy())
				return;

			// Login success is handled here only and not passed on to dealLocalBroadcast
			if ("action_loginserver_success".equals(intent.getAction())
					|| "action_loginserver_resuccess".equals(intent
							.getAction())) {
				reconnectSucess();
				onReconnectSucess();
				return;
			}
			// This action is not in the base filter, so it arrives only if a subclass adds it in
			// wrapLocalBroadcastFilter; a live connection counts as success, otherwise the hook
			// depends on whether the device has internet.
			if ("action_loginserver_loging".equals(intent.getAction())) {
				if (CocoBizServiceMgr.getConnectionService().isConnected()) {
					reconnectSucess();
					onReconnectSucess();
				} else if (HelperFunc.hasInternet()) {
					connecting();
				} else {
					waitingForNetWork();
				}
			}

			// Network off and network on both go on to dealLocalBroadcast after their hooks.
			if ("action_network_off".equals(intent.getAction())) {
				waitingForNetWork();
				netOffEvent();
			}

			if ("action_network_on".equals(intent.getAction())) {
				if (CocoBizServiceMgr.getConnectionService().isConnected()) {
					reconnectSucess();
					onReconnectSucess();
				} else {
					connecting();
				}
			}
			dealLocalBroadcast(context,intent);

		}
	};
	protected void reconnectSucess() {
	}

	protected void onReconnectSucess() {
	}

	protected void waitingForNetWork() {
	}

	protected void connecting() {
	}

	protected void netOffEvent() {
	}

	/**
	 * Needs context, which is set in onAttach.
	 */
	protected void hideLoadingDialog() {
		context.dismissLoading();
	}

	public boolean isDestroy() {
		return destroyed;
	}

	public void refreshByAttachToWindow() {

	}

}
