/*
 * Resendable job that subscribes the logged-in user to a batch of account ids with one socket RPC
 * and reports the result by local broadcast. doResendWork saves the ids, then drops the job when
 * offline, or when the stored attempt counter passes 3; otherwise sendRequest runs, and it drops
 * the job if no user is logged in. Success completes the job in the resend queue, follows the
 * accounts locally, broadcasts 165, shows a delayed toast and clears the saved ids. Each failure
 * broadcasts 166, and broadcastResult then reschedules the job, so retries come back through
 * doResendWork until the counter passes 3.
 */
package com.braranor.cocovoice.activity.publicaccount;

import android.content.Intent;
import android.widget.Toast;

import com.obrilia.android.util.AZusLog;
import com.braranor.baba.BabaApplication;
import com.braranor.baba.R;
import com.braranor.baba.SessionManager;
import com.braranor.cocovoice.activity.cache.UserPrefs;
import com.braranor.cocovoice.bizlogicservice.ResendWork;
import com.braranor.cocovoice.bizlogicservice.ServiceLocator;
import com.braranor.cocovoice.bizlogicservice.impl.socket.EmptyAsyncCallback;
import com.braranor.cocovoice.bizlogicservice.impl.socket.SocketRpcClient;
import com.braranor.cocovoice.dao.LoginedUserManager;
import com.braranor.cocovoice.dao.model.CurrentUser;
import com.braranor.cocovoice.proto.WireUtils;
import com.braranor.cocovoice.utils.AppUtils;
import com.braranor.cocovoice.utils.LocalBroadcastHelper;
import com.selvevik.javaserver.offudbsub.proto.SubscribeBatchRequest;
import com.selvevik.javaserver.offudbsub.proto.SubscribeBatchResponse;

import java.util.ArrayList;
import java.util.List;

public class SubscribeBatchRetry implements ResendWork{
	
	/**
	 * Holds a copy of the caller's list; a null argument leaves it empty, and doResendWork removes
	 * an empty job at once.
	 */
	private List<Long> oids = new ArrayList<Long>();
	
	/**
	 * Allocated once at construction and returned by getRowid for the resend queue.
	 */
	private long rowId = SessionManager.getInstance().allocateRowId();
	
	private int retryCount;
	
	public SubscribeBatchRetry(List<Long> oids){
		if(oids != null) {
			this.oids.addAll(oids);
		}
	}
	
	@Override
	public long getRowid() {
		return rowId;
	}

	@Override
	public void doResendWork() {
		// The field is set at declaration and never reassigned, so in practice only the empty
		// check can be true.
		if(oids == null || oids.isEmpty()){
			ServiceLocator.getResendQueue().remove(this);
			return;
		}
		
		// Saved before the network check, so the ids are stored even when the job is dropped for
		// being offline.
		UserPrefs.setSubscribeOids(oids);
		
		if (!AppUtils.isNetworkConnected()) {
			ServiceLocator.getResendQueue().remove(this);
			return;
		}
		
		// The count comes from stored prefs rather than the field, so it carries across instances:
		// a stored 3 becomes 4 and the job is removed without sending, which allows at most three
		// sends per reset.
		retryCount = UserPrefs.getSubscribeBatch();
		retryCount ++;
		
		AZusLog.d("SubscribeBatchResendable","retryCount == " + retryCount);
		UserPrefs.setSubscribeBatch(retryCount);
		if(retryCount > 3){
			ServiceLocator.getResendQueue().remove(this);
			return;
		}
		
		sendRequest();
	}
	
	public void sendRequest(){
		CurrentUser loginedUser = LoginedUserManager.getCurrentUser();
		if(loginedUser == null){
			ServiceLocator.getResendQueue().remove(this);
			return;
		}
		final Intent intent = new Intent("ACTION_SUBSCRIBEBATCH");
		
		SubscribeBatchRequest.Builder builder = new SubscribeBatchRequest.Builder();
		
		builder.uid = loginedUser.getUserId();
		
		// The request uses this job's own list, not a copy.
		builder.oid = oids;

		builder.baseinfo(AppUtils.getBaseInfo());
		try {
			AZusLog.d("SubscribeBatchResendable","SubscribeBatch--loginedUser.getUserId() = " 
			+ loginedUser.getUserId() + " oids.size() == " + oids.size());
			SocketRpcClient.callMethod("offudbproxy.SubscribeBatch", builder
					.build().toByteArray(), 10,
					new EmptyAsyncCallback() {

						@Override
						public void ResponseSuccess(String methodName,
								byte[] headerByte, byte[] responseByte) {
							try {
								SubscribeBatchResponse res = WireUtils
										.parseMessage(responseByte,
												SubscribeBatchResponse.class);

								// An unparsable reply is treated as a failure with code 2.
								if (res == null) {
									intent.putExtra("code", 2);
									broadcastResult(intent, "extra_errcode", 166);
									return;
								}

								int returnCode = res.ret;
								AZusLog.i("SubscribeBatchResendable","SubscribeBatch-- returnCode = " + returnCode);
								intent.putExtra("code", returnCode);
								// Only ret 0 counts as success; any other value takes the failure
								// path and is retried.
								if (returnCode == 0) {
									ServiceLocator.getResendQueue().complete(SubscribeBatchRetry.this);

									RecommendManager.followSavedAccounts(oids);

									broadcastResult(intent, "extra_errcode", 165);
									// The toast is shown 1000 ms later on the main handler.
									BabaApplication.mainHandler.postDelayed(new Runnable() {
										@Override
										public void run() {
											Toast.makeText(BabaApplication.getAppContext(),
													R.string.baba_publicaccount_followedtoast, Toast.LENGTH_SHORT).show();
										}
									}, 1000);
									// The saved ids are cleared only on success, so on any failure
									// they stay stored.
									UserPrefs.setSubscribeOids(null);

								} else {
									broadcastResult(intent, "extra_errcode", 166);
								}
							} catch (Exception e) {
								AZusLog.e("SubscribeBatchResendable","SubscribeBatch-- exception = " + e);
								intent.putExtra("code", 2);
								broadcastResult(intent, "extra_errcode", 166);
							}

						}

						@Override
						public void ResponseFail(int errCode, String errMsg,
								String serviceName, byte[] headerByte) {
							intent.putExtra("code", errCode);
							broadcastResult(intent, "extra_errcode", 166);
							AZusLog.d("SubscribeBatchResendable","SubscribeBatch-- "+"=ResponseFail " +" errcode == " + errCode );

						}

					}, true, false);
		} catch (Exception e) {
			AZusLog.e("SubscribeBatchResendable","SubscribeBatch-- exception = " + e);
			intent.putExtra("code", 2);
			broadcastResult(intent, "extra_errcode", 166);
		}

	}
	
	private void broadcastResult(Intent intent, String extra, int value){
		LocalBroadcastHelper.sendBroadcastWithExtra(intent, extra, value);
		// 166 is the failure value; only failures reschedule this job, so 165 leaves it completed.
		if(value == 166){
			ServiceLocator.getResendQueue().schedule(this);
		}
	}
}
