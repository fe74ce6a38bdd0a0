/*
 * A fragment-like page base class, not derived from the Android Fragment, that a CocoBaseActivity
 * hosts and a SomaActionbarFrameLayout stacks. onCreate builds a message handler and registers a
 * local broadcast receiver that turns login and network events into empty hooks for subclasses to
 * override. onDestroy marks the page destroyed, unregisters the receiver and drops the handler,
 * after which the post and send helpers do nothing. The toast, dialog, resource and navigation
 * helpers all go through the attached activity, so onAttach or setContext must run before them.
 */
package com.braranor.cocovoice.activity.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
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
import com.braranor.cocovoice.bizlogicservice.CocoBizServiceMgr;
import com.braranor.cocovoice.dao.LoginedUserMgr;
import com.braranor.cocovoice.dao.model.CurrentUser;
import com.braranor.cocovoice.httpservice.action.CheckVersionHelper;
import com.braranor.cocovoice.httpservice.bean.CheckVersionBean;
import com.braranor.cocovoice.ui.login.helper.LoginUtils;
import com.braranor.cocovoice.utils.CocoLocalBroadcastUtil;
import com.braranor.cocovoice.utils.HelperFunc;

import java.io.File;

public abstract class SomaBaseFragment {

	/**
	 * Created in onCreate and set to null in onDestroy, so each post, send and remove helper
	 * checks it for null first.
	 */
	private Handler handler;
	/**
	 * Only ever set, to true, in onCreate; isAlive and isActive both report it.
	 */
	private boolean alive;
	/**
	 * True from onCreate and onResume until onPause or setIsFront(false).
	 */
	private boolean front;
	protected CocoBaseActivity context;
	private Bundle bundleArgs;
	/**
	 * One Toast is reused, so a new message replaces the text of the one on screen instead of
	 * queueing another. Its duration comes from whichever method created it: after toast(...) has
	 * made a LENGTH_SHORT toast, toastLong(...) only changes its text, so the toast stays short.
	 */
	private Toast toast;
	protected View fragmentView;
	/**
	 * Set by onDestroy, setDestroy or finish; the broadcast receiver checks it to decide which
	 * actions it still handles.
	 */
	private boolean destroyed = false;

	/**
	 * Starts as an empty Intent, so getIntent returns non-null unless setIntent(null) is called.
	 */
	private Intent intent = new Intent();

	protected SomaActionbarFrameLayout parentLayout;
	protected boolean swipeBackEnabled = true;
	protected boolean fastSpeenSwipBackEnable = true;
	private boolean viewCreated = false;
	/**
	 * Stays null when needRegistBroadcast returns false, and registLocalBroadCast and
	 * unregisterLocalBroadCast then skip the receiver.
	 */
	private IntentFilter intentFilter;

	/**
	 * onBecomeFullyVisible reads this: true gives the activity's default status bar, false a black
	 * one.
	 */
	protected boolean isBlue(){
		return true;
	}

	private final BroadcastReceiver localBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Once destroyed, the page reacts only to the remove-self action by taking itself off
			// its layout; every other action is ignored.
			if (isDestroy()) {
				if ("ACTION_SOMAFRAGMENT_REMOVESELF"
						.equals(intent.getAction())) {
					finishByRemoveSelfFromStack();
				}
			}else{
				if("action_loginserver_success".equals(intent.getAction())||
						"action_loginserver_resuccess".equals(intent.getAction())) {
					reconnectSucess();
					onReconnectSucess();
				}else if("action_loginserver_loging".equals(intent.getAction())) {
					if (CocoBizServiceMgr.getConnectionService().isConnected()) {
						reconnectSucess();
						onReconnectSucess();
					}else if(HelperFunc.hasInternet()){
						connecting();
					}else {
						waitingForNetWork();
					}
				}else if("action_network_off".equals(intent.getAction())) {
					waitingForNetWork();
					netOffEvent();
				}else if("action_network_on".equals(intent.getAction())) {
					if (CocoBizServiceMgr.getConnectionService().isConnected()) {
						reconnectSucess();
						onReconnectSucess();
					}else {
						connecting();
					}
				}else {
					dealLocalBroadcast(context, intent);
				}
			}
		}
	};

	/**
	 * 添加子类需要监听的本地广播
	 * @param filter
	 */
	protected void wrapLocalBroadcastFilter(IntentFilter filter) {

	}

	protected void dealLocalBroadcast(Context context, Intent intent){

	}

	//已经登录
	protected void reconnectSucess(){
	}

	/**
	 * The success paths in the receiver always call this right after reconnectSucess.
	 */
	protected void onReconnectSucess() {
	}

	protected void waitingForNetWork(){
	}

	//正在连接
	protected void connecting(){
	}

	//网络断开
	protected void netOffEvent(){
	}

	/**
	 * Built with the no-argument Handler constructor, so it binds to the Looper of the thread that
	 * runs onCreate, and that thread must have one.
	 */
	class MessageHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			processMessage(msg);
		}
	}

	public SomaBaseFragment() {

	}


	public void onCreate(Bundle savedInstanceState) {
		handler = new MessageHandler();
		this.alive = true;
		this.front = true;
		// The subclass hook adds its actions before registration, so they are in the filter when
		// the receiver is registered.
		if (needRegistBroadcast()) {
			intentFilter = new IntentFilter();
			intentFilter.addAction("action_loginserver_resuccess");
			intentFilter.addAction("action_loginserver_success");
			intentFilter.addAction("action_loginserver_loging");
			intentFilter.addAction("action_network_off");
			intentFilter.addAction("action_network_on");
			intentFilter
					.addAction("ACTION_SOMAFRAGMENT_REMOVESELF");
			wrapLocalBroadcastFilter(intentFilter);
		}
		registLocalBroadCast();
	}

	public void onAttach(CocoBaseActivity activity) {
		this.context = activity;
	}

	public void onDetach() {

	}

	/**
	 * 重写此方法，在子类指定fragment的ui，并在最后返回fragmentView，可在此方法中进行ui的初始化
	 */
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		return null;
	}

	/**
	 * onResume stores this in the host activity's intent under "key_fragment" each time the page
	 * returns to the front.
	 */
	public abstract int getFragmentIndex();

	public void onResume() {
		front = true;
		// Reads the attached activity, so onAttach or setContext must have run before onResume.
		Intent intent = context.getIntent();
		if(intent != null){
			intent.putExtra("key_fragment", getFragmentIndex());
		}

		checkVersion();
		
		GameCenterAdsManager.getInstance().getGameCenterAds(false);
	}

	public void onPause() {
		front = false;
	}

	public void onStop() {

	}

	public void onNewIntent(Intent intent) {

	}

	/**
	 * 当前SomaBaseFragment是否处在前台
	 * 
	 * @return
	 */
	public boolean isFront() {
		return front;
	}

	/**
	 * 置为前台fragment
	 * 
	 * @param isFront
	 */
	public void setIsFront(boolean isFront) {
		this.front = isFront;
	}

	/**
	 * 
	 * 重写此方法，自行管理handleMessage
	 * 
	 * @param message
	 */
	public void processMessage(Message message) {

	}

	public boolean isAlive() {
		return alive;
	}

	public boolean isActive() {
		return this.alive;
	}

	public final Handler getHandler() {
		return this.handler;
	}

	protected Context getContext() {
		return context;
	}

	public void setContext(CocoBaseActivity activity) {
		this.context = activity;
	}

	/**
	 * Returns false, and schedules nothing, before onCreate or after onDestroy.
	 */
	public final boolean postDelayed(Runnable runnable, long l) {
		Handler handler = getHandler();
		if (handler == null)
			return false;
		return handler.postDelayed(runnable, l);
	}

	public final boolean post(Runnable runnable) {
		Handler handler = getHandler();
		if (handler == null)
			return false;
		return handler.post(runnable);
	}

	/**
	 * Removes earlier queued posts of this same Runnable instance first, so at most one copy is
	 * pending.
	 */
	public final boolean postAndRemoveOld(Runnable runnable) {
		Handler handler = getHandler();
		if (handler == null)
			return false;

		handler.removeCallbacks(runnable);
		return handler.post(runnable);
	}

	public final boolean postDelayedOnce(Runnable runnable, long l) {
		Handler handler = getHandler();
		if (handler == null)
			return false;

		handler.removeCallbacks(runnable);
		return handler.postDelayed(runnable, l);
	}

	/**
	 * A what of -1 is ignored here, but the two-argument overload sends it.
	 */
	public final void sendMessage(int what) {
		if (what == -1)
			return;
		sendMessage(what, null);
	}

	public final void sendMessage(int what, Object msg) {
		Handler handler = getHandler();
		if (handler != null) {
			// Uses a pooled Message; obj is set only when msg is non-null.
			Message message = handler.obtainMessage(what);
			if (msg != null) {
				message.obj = msg;
			}
			handler.sendMessage(message);
		}
	}

	/**
	 * The delay is in milliseconds and goes to sendMessageDelayed.
	 */
	public final void sendMessage(int what, Object msg, int delay) {
		Handler handler = getHandler();
		if (handler != null) {
			Message message = handler.obtainMessage(what);
			if (msg != null) {
				message.obj = msg;
			}
			handler.sendMessageDelayed(message, delay);
		}
	}

	public final void sendDelayMessage(int what, int delay) {
		sendMessage(what, null, delay);
	}

	public final void removeMessages(int what) {
		Handler handler = getHandler();
		if (handler != null) {
			handler.removeMessages(what);
		}
	}

	public final void removeCallbacks(Runnable runnable) {
		Handler handler = getHandler();
		if (handler != null) {
			handler.removeCallbacks(runnable);
		}
	}

	public final void toast(int textId) {
		if (toast == null) {
			toast = HelperFunc.makeToast(context, textId, Toast.LENGTH_SHORT);
		} else {
			toast.setText(textId);
		}
		toast.show();
	}

	public final void toast(String text) {
		if (toast == null) {
			toast = HelperFunc.makeToast(context, text, Toast.LENGTH_SHORT);
		} else {
			toast.setText(text);
		}
		toast.show();
	}

	public final void toastLong(int textId) {
		if (toast == null) {
			toast = HelperFunc.makeToast(context, textId, Toast.LENGTH_LONG);
		} else {
			toast.setText(textId);
		}
		toast.show();
	}

	public final void toastLong(String text) {
		if (toast == null) {
			toast = HelperFunc.makeToast(context, text, Toast.LENGTH_LONG);
		} else {
			toast.setText(text);
		}
		toast.show();
	}

	public void setBundleArgs(Bundle bundleArgs) {
		this.bundleArgs = bundleArgs;
	}

	public Bundle getBundleArgs() {
		return this.bundleArgs;
	}

	public void onSaveInstanceState(Bundle outState) {

	}

	protected void showIMEOnStart() {
		((CocoBaseActivity) getContext()).getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
	}

	/**
	 * Uses the application context for the input method service, so it works without an attached
	 * activity.
	 */
	public static void hideIME(EditText edit) {
		if (edit != null) {
			edit.clearFocus();
			InputMethodManager imm = (InputMethodManager) BabaApplication.getAppContext().getSystemService(
					Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(edit.getWindowToken(), 0);
		}
	}

	public static void hideIME(View v) {
		if (v != null) {
			InputMethodManager imm = (InputMethodManager) BabaApplication.getAppContext().getSystemService(
					Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
		}
	}

	public static void hideIME(EditText edit, boolean canclFocus) {
		if (edit != null) {
			if (canclFocus) {
				edit.clearFocus();
			}
			InputMethodManager imm = (InputMethodManager) BabaApplication.getAppContext().getSystemService(
					Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(edit.getWindowToken(), 0);
		}
	}

	/**
	 * The toast is posted to the page's handler, so it runs on that handler's thread and is
	 * dropped when the handler is gone. With textId text "Failed" and errCode 42 it shows
	 * "Failed(42)"; with -1 it shows just the text.
	 */
	protected final void showError(final int textId, final int errCode) {
		post(new Runnable() {

				@Override
				public void run() {

					if (-1 != errCode)
						toastLong(HelperFunc.getString(textId) + "(" + errCode + ")");
					else
						toastLong(textId);

				}
			});
	}

	protected final void showError(final int textId) {

		post(new Runnable() {

				@Override
				public void run() {
					toastLong(textId);
				}
			});
	}

	protected final void showError(final String text) {
		post(new Runnable() {

				@Override
				public void run() {
					toastLong(text);
				}
			});
	}

	public void setIntent(Intent intent) {
		this.intent = intent;
	}

	public Intent getIntent() {
		return this.intent;
	}


	/**
	 * The flag is set first so that the receiver treats any later broadcast as a destroyed page.
	 * Any exception from unregistering or clearing the handler is swallowed, so onDestroy always
	 * returns normally.
	 */
	public void onDestroy() {

		destroyed = true;
		try {
			unregisterLocalBroadCast();
			handler.removeCallbacksAndMessages(null);
			handler = null;
		} catch (Exception ex) {
		}
	}

	protected void registLocalBroadCast() {
		if (localBroadcastReceiver != null && intentFilter != null) {
			CocoLocalBroadcastUtil.registerLocalBroadCast(
					localBroadcastReceiver, intentFilter);
		}
	}

	protected void unregisterLocalBroadCast() {
		if (localBroadcastReceiver != null && intentFilter != null) {
			CocoLocalBroadcastUtil
					.unregisterLocalBroadCast(localBroadcastReceiver);
		}
	}

	public final void showLoadingDialog() {
		context.showCancelableLoading();
	}

	public final void showLoadingDialogCantCancel() {
		context.showPleaseWait();
	}

	protected void hideLoadingDialog() {
		context.dismissLoading();
	}

	public final void showSucessDialog(int resText) {
		context.showSuccessTip(resText);
	}

	public final void showFailDialog(int resText) {
		context.showErrorTip(resText);
	}

	public boolean onPhoneKeyBack() {
		return false;
	}

	public void startActivityForResult(Intent intent, int code) {
		context.startActivityForResult(intent, code);
	}

	public void onActivityResult(int requestCode, int resultCode, Intent intent) {

	}

	public boolean isDestroy() {
		return destroyed;
	}

	public void setDestroy() {
		this.destroyed = true;
	}

	/**
	 * Only marks the page destroyed; it does not take the page off its parent layout.
	 */
	protected void finish() {
		setDestroy();
	}

	/**
	 * Asks the parent layout to handle back; this does nothing when the page is not in a layout.
	 */
	protected void finishByCloseLastFragment() {
		if (parentLayout != null) {
			parentLayout.handleBack(false);
		}
	}

	public void finishByRemoveSelfFromStack() {
		if (parentLayout != null) {
			parentLayout.removeFragment(this);
		}
	}

	/**
	 * Returns false when the page has no parent layout; otherwise the layout's popToFragmentType
	 * decides.
	 */
	public boolean backToFrgmentInStack(int id) {
		if (parentLayout != null) {
			return parentLayout.popToFragmentType(id);
		}
		return false;
	}

	protected final Resources getResources() {
		return context.getResources();
	}

	protected final String getString(int id) {
		return getResources().getString(id);
	}

	/**
	 * The varargs fill the format placeholders in the resource string.
	 */
	public final String getString(int id, Object... arg) {
		return getResources().getString(id, arg);
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		return false;
	}

	public void onPrepareOptionsMenu(Menu menu) {

	}

	protected void startActivity(Intent intent) {
		context.startActivity(intent);
	}

	public void onViewCreated(View view, Bundle savedInstanceState) {
		viewCreated = true;
	}

	public void onDestroyView() {

	}

	public FragmentManager getFragmentManager() {
		return this.context.getSupportFragmentManager();
	}

	public View getFragmentView() {
		return fragmentView;
	}

	public void setFragmentView(View fragmentView) {
		this.fragmentView = fragmentView;
	}
	
	public static final String KEY_EXTRAPICPATH = "somaexpic";

	protected boolean needRegistBroadcast() {
		return true;
	}

	public void onBeginSlide() {

	}

	protected void onBecomeFullyVisible() {
		if (isBlue()) {
			context.setDefaultStatusBar();
		}else{
			context.setStatusBarColor(android.R.color.black);
		}
	}

	/**
	 * A view still attached to an old parent is removed from it first. If the new layout's Context
	 * differs from the view's Context, the view is set to null rather than being reused.
	 */
	protected void setParentLayout(SomaActionbarFrameLayout layout) {
		if (parentLayout == layout)
			return;
		parentLayout = layout;
		if (fragmentView != null) {
			ViewGroup parent = (ViewGroup) fragmentView.getParent();
			if (parent != null) {
				try {
					parent.removeView(fragmentView);
				} catch (Exception ex) {
					AZusLog.e("soma", ex);
				}
			}
			if (parentLayout != null) {
				if (parentLayout.getContext() != fragmentView.getContext()) {
					fragmentView = null;
				}
			}
		}
	}

	public boolean isViewCreated() {
		return viewCreated;
	}

	public void presentFragment(SomaBaseFragment fragment, Intent infoIntent,
			boolean removeLast, boolean forceWithoutAnimation) {
		if (parentLayout != null) {
			parentLayout.presentFragment(fragment, infoIntent, removeLast,
					forceWithoutAnimation);
		}
	}
	
	/**
	 * With no cached version bean, or one not past its expiry time, a signed-out user on an
	 * activity that exits on sign-out is sent to login and the method stops there. Otherwise it
	 * requests version info when login is ready, then always calls dealUpdateVersion(true).
	 */
	public void checkVersion(){
		AZusLog.d("SomaBaseFragment", "checkVersion");
		CheckVersionBean checkVersionBean = CheckVersionHelper.getInstance().getCheckVersionBean();
		if(checkVersionBean == null || !checkVersionBean.exceedExpiredTime()){
			CurrentUser user = LoginedUserMgr.getCurrentLoginedUser();
			if(context.exitOnSignOut2() && user == null){
				LoginUtils.reLogin(context);
				return;
			}
		}
		if(context.isLoginReady()){
			CheckVersionHelper.getInstance().requestVersionInfo();
		}
		context.dealUpdateVersion(true);
	}
	
	/**
	 * The path is kept in the host activity's intent under KEY_EXTRAPICPATH; an empty path or no
	 * attached activity leaves it unchanged.
	 */
	public void saveExtraPicPath(String path){
		if(TextUtils.isEmpty(path) || context == null){
			return;
		}
		Intent intent = context.getIntent();
		if(intent != null){
			intent.putExtra(KEY_EXTRAPICPATH, path);
		}
	}

	/**
	 * A one-shot read: the extra is removed even when the file is missing, so a second call
	 * returns null. It returns a File only when the stored path is non-empty and exists on disk.
	 */
	public File getExtraPicFile() {
		if(context == null){
			return null;
		}
		Intent intent = context.getIntent();
		if(intent != null){
			String path = intent.getStringExtra(KEY_EXTRAPICPATH);
			intent.removeExtra(KEY_EXTRAPICPATH);
			if(!TextUtils.isEmpty(path)){
				File file = new File(path);
				if(file.exists()){
					return file;
				}
			}

		}
		return null;
	}
}
