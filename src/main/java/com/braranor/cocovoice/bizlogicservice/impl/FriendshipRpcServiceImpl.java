/*
 * Sends friendship requests to the server through SocketRpcProxy and applies accepted results to
 * local storage: blocking, unblocking, contact matching, uploading one phone number from the call
 * log and fetching recent call logs. Block and unblock report their outcome as a local broadcast
 * built by sendResultBroadcast, and getMatchUsers reports to the caller's RequestCallBack. The two
 * call-log methods instead hold the calling thread on an AtomicBoolean monitor until their
 * callback signals or 50000 ms pass, then return a boolean. Every response is parsed with Wire,
 * and only a ret of 0 leads to local writes.
 */
package com.braranor.cocovoice.bizlogicservice.impl;

import android.content.Intent;

import com.obrilia.android.util.AZusLog;
import com.obrilia.android.util.CompressUtil;
import com.obrilia.android.util.JSONUtils;
import com.braranor.cocovoice.activity.contacts.systemcontact.FormatUserIdHelper;
import com.braranor.cocovoice.activity.helper.BlockHelper;
import com.braranor.cocovoice.activity.helper.SettingHelper;
import com.braranor.cocovoice.activity.helper.SystemCallAndSmsHelper;
import com.braranor.cocovoice.bizlogicservice.FriendshipRpcService;
import com.braranor.cocovoice.bizlogicservice.contacts.GetMatchUserManager;
import com.braranor.cocovoice.bizlogicservice.impl.socket.CocoSocketAsyncCallbackBase;
import com.braranor.cocovoice.bizlogicservice.impl.socket.SocketRpcProxy;
import com.braranor.cocovoice.dao.LoginedUserMgr;
import com.braranor.cocovoice.dao.model.BlockModel;
import com.braranor.cocovoice.dao.model.CurrentUser;
import com.braranor.cocovoice.dao.model.SystemCallAndSmsModel;
import com.braranor.cocovoice.dao.model.SystemCallAndSmsUploadModel;
import com.braranor.cocovoice.utils.CocoLocalBroadcastUtil;
import com.braranor.cocovoice.utils.HelperFunc;
import com.braranor.cocovoice.utils.ThreadUtil;
import com.selvevik.javaserver.friendship.proto.BlockContactRequest;
import com.selvevik.javaserver.friendship.proto.BlockContactResponse;
import com.selvevik.javaserver.friendship.proto.CallLogPB;
import com.selvevik.javaserver.friendship.proto.GetMatchUserParam;
import com.selvevik.javaserver.friendship.proto.GetMatchUsersRequest;
import com.selvevik.javaserver.friendship.proto.GetMatchUsersResponse;
import com.selvevik.javaserver.friendship.proto.GetRecentPhoneCallLogsRequest;
import com.selvevik.javaserver.friendship.proto.GetRecentPhoneCallLogsResponse;
import com.selvevik.javaserver.friendship.proto.MatchUserListPB;
import com.selvevik.javaserver.friendship.proto.UnblockContactRequest;
import com.selvevik.javaserver.friendship.proto.UnblockContactResponse;
import com.selvevik.javaserver.friendship.proto.UploadPhoneCallLogRequest;
import com.selvevik.javaserver.friendship.proto.UploadPhoneCallLogResponse;
import com.squareup.wire.Wire;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import okio.ByteString;

/**
 * Handed out as a single instance by getInstance; it keeps no per-request fields, so each call's
 * Intent, flags and callback live in locals captured by anonymous callbacks.
 */
public class FriendshipRpcServiceImpl implements FriendshipRpcService
{
	
	private final static String tag = FriendshipRpcServiceImpl.class.getSimpleName();
	private static FriendshipRpcServiceImpl instance = null;
	
	private FriendshipRpcServiceImpl()
	{
	}
	
	public static FriendshipRpcServiceImpl getInstance()
	{
		// The instance is created lazily on the first call and reused afterwards.
		if (instance == null)
		{
			instance = new FriendshipRpcServiceImpl();
		}
		return instance;
	}
	
	// result_code: 1 = success, 2 = error
	private void sendResultBroadcast(Intent intent, String extra_errcode, int result_code, int errcode)
	{
		AZusLog.d(tag, intent.getAction() + "  " + result_code);
		// The error code travels in the "code" extra, while result_code goes to
		// CocoLocalBroadcastUtil under the extra_errcode key; for example a server ret of 5 is
		// sent as result 2 with code 5, and local parse or send failures use result 2 with code 2.
		intent.putExtra("code", errcode);
		CocoLocalBroadcastUtil.sendLocalBroadcast(intent, extra_errcode, result_code);
	}
	
	/**
	 * Sends a block request for the given contact to the server.
	 * 
	 * @param friendId id of the contact to block
	 */
	@Override
	public void blockContact(final long friendId)
	{
		final CurrentUser loginedUser = LoginedUserMgr.getCurrentLoginedUser();
		// With no logged-in user the method returns without sending any broadcast, so receivers
		// waiting on action_blockContact_end hear nothing.
		if (loginedUser == null)
		{
			return;
		}
		// unblockContact uses the same action string, so receivers cannot tell from the action
		// alone which request ended; cocoIdIndex carries the friend id for both.
		final Intent intent = new Intent("action_blockContact_end");
		intent.putExtra("cocoIdIndex", friendId);
		BlockContactRequest.Builder builder = new BlockContactRequest.Builder();
		builder.uid = loginedUser.getUserId();
		builder.friend(friendId).baseinfo(HelperFunc.getMobRequestBase());
		try
		{
			AZusLog.e(tag, "blockContact loginedUser.getUserId() = " + loginedUser.getUserId());
			// The callback runs later, so this try only catches failures raised while building or
			// queuing the request; results arrive through ResponseFail or ResponseSuccess.
			SocketRpcProxy.asyncSendRequest("friendsproxy.blockContact", builder.build().toByteArray(), 10,
					new CocoSocketAsyncCallbackBase()
					{
						
						@Override
						public void ResponseFail(int errorcode, String errstr, String method, byte[] reqParam)
						{
							// Transport failures forward the proxy's own error code rather than a
							// server ret.
							sendResultBroadcast(intent, "extra_errcode", 2, errorcode);
						}
						
						@Override
						public void ResponseSuccess(String method, byte[] reqParam, byte[] rspParam)
						{
							try
							{
								BlockContactResponse response = new Wire().parseFrom(rspParam,
										BlockContactResponse.class);
								// A response without ret is treated as failure with code 2, the
								// same code used for exceptions.
								if (response == null || response.ret == null)
								{
									sendResultBroadcast(intent, "extra_errcode", 2, 2);
									return;
								}
								// The block is saved to local storage only after the server
								// returns ret 0, so a rejected request leaves the local block list
								// unchanged.
								if (response.ret == 0)
								{
									BlockModel model = new BlockModel();
									model.setUserId(friendId);
									BlockHelper.saveBlockModel(model);
									intent.putExtra("cocoIdIndex", friendId);
									sendResultBroadcast(intent, "extra_errcode", 1, 0);
									
								}
								else
								{
									sendResultBroadcast(intent, "extra_errcode", 2, response.ret);
								}
								
							}
							catch (Exception e)
							{
								AZusLog.e(tag, "exception = " + e);
								// A parse failure or an exception thrown while saving the block is
								// reported as failure with code 2 even if the server had accepted
								// the request.
								sendResultBroadcast(intent, "extra_errcode", 2, 2);
							}
						}
					}, true, false);
		}
		catch (Exception e)
		{
			AZusLog.e(tag, "exception = " + e);
			sendResultBroadcast(intent, "extra_errcode", 2, 2);
		}
		
	}
	
	/**
	 * Mirrors blockContact step for step; on a server ret of 0 it deletes the local block record
	 * instead of saving one.
	 */
	@Override
	public void unblockContact(final long friendId)
	{
		final CurrentUser loginedUser = LoginedUserMgr.getCurrentLoginedUser();
		if (loginedUser == null)
		{
			// As in blockContact, no user means no request and no broadcast.
			return;
		}
		final Intent intent = new Intent("action_blockContact_end");
		intent.putExtra("cocoIdIndex", friendId);
		UnblockContactRequest.Builder builder = new UnblockContactRequest.Builder();
		builder.uid = loginedUser.getUserId();
		builder.friend(friendId).baseinfo(HelperFunc.getMobRequestBase());
		try
		{
			AZusLog.d(tag, "getBlockList loginedUser.getUserId() = " + loginedUser.getUserId() + "  friendId == "
					+ friendId);
			SocketRpcProxy.asyncSendRequest("friendsproxy.unblockContact", builder.build().toByteArray(), 10,
					new CocoSocketAsyncCallbackBase()
					{
						
						@Override
						public void ResponseFail(int errorcode, String errstr, String method, byte[] reqParam)
						{
							AZusLog.d(tag, "ResponseFail   errorcode  = " + errorcode);
							sendResultBroadcast(intent, "extra_errcode", 2, errorcode);
						}
						
						@Override
						public void ResponseSuccess(String method, byte[] reqParam, byte[] rspParam)
						{
							try
							{
								UnblockContactResponse response = new Wire().parseFrom(rspParam,
										UnblockContactResponse.class);
								if (response == null || response.ret == null)
								{
									sendResultBroadcast(intent, "extra_errcode", 2, 2);
									return;
								}
								AZusLog.d(tag, " unblockContact  errorcode  = " + response.ret);
								if (response.ret == 0)
								{
									// The local block record is removed only after the server
									// returns ret 0.
									BlockHelper.deleteBlock(friendId);
									sendResultBroadcast(intent, "extra_errcode", 1, 0);
								}
								else
								{
									sendResultBroadcast(intent, "extra_errcode", 2, response.ret);
								}
								
							}
							catch (Exception e)
							{
								AZusLog.e(tag, "exception = " + e);
								sendResultBroadcast(intent, "extra_errcode", 2, 2);
							}
						}
					}, true, false);
		}
		catch (Exception e)
		{
			AZusLog.e(tag, "exception = " + e);
			sendResultBroadcast(intent, "extra_errcode", 2, 2);
		}
	}
	
	/**
	 * Results go to callback, which may be null; onSuccess fires only after the matched users have
	 * been saved and processed on a background thread.
	 */
	@Override
	public void getMatchUsers(final GetMatchUserParam param, final RequestCallBack callback)
	{
		
		final CurrentUser currentUser = LoginedUserMgr.getCurrentLoginedUser();
		if (currentUser == null)
		{
			// Returning here calls neither onSuccess nor onFail, so a caller waiting on the
			// callback gets no answer.
			return;
		}
		
		AZusLog.d(tag, "getMatchUsers " + JSONUtils.toJson(param));
		GetMatchUsersRequest.Builder builder = new GetMatchUsersRequest.Builder();
		builder.baseinfo(HelperFunc.getMobRequestBase());
		builder.uid = currentUser.getUserId();
		long startTime = System.currentTimeMillis();
		// The timing logs measure serialization of param and then its gzip compression, together
		// with both byte lengths.
		byte[] params = param.toByteArray();
		long compressTime = System.currentTimeMillis();
		AZusLog.d(tag, "getMatchUsers toByteArray  " + (compressTime - startTime) + " length--" + params.length);
		
		byte[] mapByteEntry = CompressUtil.gZip(params);
		long encodeTime = System.currentTimeMillis();
		AZusLog.d(tag, "getMatchUsers CompressUtil.gZip " + (encodeTime - compressTime) + " length--"
				+ mapByteEntry.length);
		
		// The request carries the gzipped bytes of param rather than param itself; the response's
		// data field is un-gzipped in the same way before parsing.
		builder.data = ByteString.of(mapByteEntry);
		
		try
		{
			// This request goes through asyncCallHttpChanel with 20000 as its last argument,
			// unlike block and unblock, which use asyncSendRequest.
			SocketRpcProxy.asyncCallHttpChanel("friendsproxy.getMatchUsers", builder.build().toByteArray(),
					new CocoSocketAsyncCallbackBase()
					{
						
						@Override
						public void ResponseFail(int errorcode, String errstr, String method, byte[] reqParam)
						{
							if (callback != null)
							{
								callback.onFail();
							}
							
						}
						
						@Override
						public void ResponseSuccess(String method, byte[] reqParam, byte[] respParam)
						{
							try
							{
								GetMatchUsersResponse response = new Wire().parseFrom(respParam,
										GetMatchUsersResponse.class);
								// Only ret 0 counts as success; a null response or a missing or
								// non-zero ret ends in onFail.
								if (response != null && response.ret != null && response.ret == 0)
								{
									final MatchUserListPB matchUserListPB = new Wire().parseFrom(
											CompressUtil.unGZip(response.data.toByteArray()), MatchUserListPB.class);
									if (matchUserListPB != null)
									{
										AZusLog.d(tag, "getMatchUsers Response-:" + JSONUtils.toJson(matchUserListPB));
										// Saving formatted user ids and processing the list run
										// off the callback thread, in that order, before onSuccess
										// is called from the new thread.
										ThreadUtil.runTask(new Runnable()
										{
											
											@Override
											public void run()
											{
												FormatUserIdHelper.saveFormatUserids(matchUserListPB);
												GetMatchUserManager.processMatchUserListPB(matchUserListPB);
												if (callback != null)
												{
													callback.onSuccess();
												}
											}
										}, "ProcessGetMatchResultThread");
									}
									else if (callback != null)
									{
										callback.onFail();
									}
								}
								else
								{
									if (callback != null)
									{
										callback.onFail();
									}
								}
							}
							catch (Exception e)
							{
								AZusLog.e(tag, "exception = " + e);
								if (callback != null)
								{
									callback.onFail();
								}
							}
							
						}
					}, 20000);
		}
		catch (Exception e)
		{
			AZusLog.e(tag, "exception = " + e);
			if (callback != null)
			{
				callback.onFail();
			}
		}
	}
	
	/**
	 * Blocks the calling thread until the callback signals or 50000 ms pass, then returns whether
	 * the server accepted the upload; only the phone from model and the user id are sent.
	 */
	public boolean uploadphonecalllog(final SystemCallAndSmsUploadModel model)
	{
		// Both flags are shared with the callback thread; finished also serves as the monitor for
		// wait and notify.
		final AtomicBoolean success = new AtomicBoolean(false);
		final AtomicBoolean finished = new AtomicBoolean(false);
		try
		{
			final CurrentUser loginedUser = LoginedUserMgr.getCurrentLoginedUser();
			if (loginedUser == null)
			{
				// With no logged-in user the result is false and nothing is sent.
				return success.get();
			}
			UploadPhoneCallLogRequest request = new UploadPhoneCallLogRequest.Builder().phone(model.getPhone())
					.uid(loginedUser.getUserId()).build();
			CocoSocketAsyncCallbackBase callback = new CocoSocketAsyncCallbackBase() {
				
				@Override
				public void ResponseSuccess(String method, byte[] reqParam, byte[] respParam) {
					AZusLog.d(tag, " ~    uploadphonecalllog ResponseSuccess" + Thread.currentThread().toString() );

					boolean flag = false;
					try
					{
						UploadPhoneCallLogResponse response = new Wire().parseFrom(respParam, UploadPhoneCallLogResponse.class);
						flag = true;
						// flag stays true only for ret 0; a null response or a missing or non-zero
						// ret turns it back to false.
						if (response == null || response.ret == null || response.ret != 0)
						{
							flag = false;
						}
						AZusLog.d(tag, " ~    uploadphonecalllog ResponseSuccess = " + response.ret+response.phonenumber);
						// When the server accepts and returns a phone number, a record for that
						// number with timesContacted 1 is saved locally.
						if(flag && response.phonenumber !=null){
							SystemCallAndSmsModel model = new SystemCallAndSmsModel();
							model.timesContacted = 1;
							model.phone = response.phonenumber;
							SystemCallAndSmsHelper.saveSystemCallAndSmsModel(model);
						}
					}
					catch (Exception e)
					{
						AZusLog.e(tag, "exception = " + e);
						flag = false;
					}
					finally
					{
						// The finally block makes every outcome set success before setting
						// finished and notifying, so the waiting thread always reads the final
						// value once it wakes.
						success.set(flag);
						synchronized (finished)
						{
							finished.set(true);
							finished.notify();
						}
					}
					
				}
				
				@Override
				public void ResponseFail(int errorcode, String errstr, String method, byte[] reqParam) {
					AZusLog.d(tag, " ~    uploadphonecalllog ResponseFail" + Thread.currentThread().toString());
					success.set(false);
					synchronized (finished)
					{
						finished.set(true);
						finished.notify();
					}

				}
			};
			SocketRpcProxy.asyncCallSocketChanel("friendsproxy.uploadphonecalllog", request.toByteArray(), 20000, callback);
			// finished is checked under the lock because the callback may already have signalled
			// before this point; waiting then would sit out the whole timeout for a notify that
			// has already been sent.
			synchronized (finished) {
				if(!finished.get()){
					AZusLog.d(tag, " ~    uploadphonecalllog lock" );
					// If the wait times out, success is still false and the method returns false;
					// an interruption lands in the outer catch and returns the current value of
					// success.
					finished.wait(50000);
				}
			}
		}
		catch (Exception e)
		{
			AZusLog.e(tag, e);
		}
		return success.get();
	}
	
	/**
	 * Same blocking pattern as uploadphonecalllog, but the result is true when no user is logged
	 * in and false after a timeout or a failure.
	 */
	public boolean getrecentphonecalllogs()
	{
		boolean result = true;
		final CurrentUser loginedUser = LoginedUserMgr.getCurrentLoginedUser();
		if (loginedUser == null)
		{
			return result;
		}
		final AtomicBoolean success = new AtomicBoolean(false);
		final AtomicBoolean finished = new AtomicBoolean(false);
		GetRecentPhoneCallLogsRequest.Builder builder = new GetRecentPhoneCallLogsRequest.Builder();
		builder.uid = loginedUser.getUserId();
		builder.baseinfo(HelperFunc.getMobRequestBase());
		try
		{
			AZusLog.e(tag, "getrecentphonecalllogs loginedUser.getUserId() = " + loginedUser.getUserId());
			SocketRpcProxy.asyncSendRequest("friendsproxy.getrecentphonecalllogs", builder.build().toByteArray(), 10,
					new CocoSocketAsyncCallbackBase()
					{
						
						@Override
						public void ResponseFail(int errorcode, String errstr, String method, byte[] reqParam)
						{
							success.set(false);
							synchronized (finished)
							{
								finished.set(true);
								finished.notify();
							}
						}
						
						@Override
						public void ResponseSuccess(String method, byte[] reqParam, byte[] rspParam)
						{
							boolean flag = false;
							try
							{
								GetRecentPhoneCallLogsResponse response = new Wire().parseFrom(rspParam,
										GetRecentPhoneCallLogsResponse.class);
								if (response == null || response.ret == null)
								{
									// This early return still runs the finally block below, so
									// success becomes false and the waiting thread is released.
									return;
								}
								AZusLog.e("ret ", "ret = " + response.ret + " " + response.logs.size());
								if (response.ret == 0)
								{
									// once the server accepted the request the result stays true,
									// even if saving the logs below fails
									flag = true;
									// The setting marks that recent call logs have been fetched,
									// and it is set before the logs are saved.
									SettingHelper.setRecentCallLogGet(true);
								}
								else
								{
									flag = false;
									return;
								}
								
								final List<CallLogPB> logs = response.logs;
								// Each CallLogPB is converted with pb2Model and all models are
								// saved in one batch; when HelperFunc.isEmpty reports the list
								// empty, nothing is saved.
								if (!HelperFunc.isEmpty(logs))
								{
									List<SystemCallAndSmsModel> models = new ArrayList<>();
									for (CallLogPB callLogPB : logs)
									{
										models.add(SystemCallAndSmsModel.pb2Model(callLogPB));
									}
									SystemCallAndSmsHelper.saveSystemCallAndSmsModels(models);
								}
							}
							catch (Exception e)
							{
								AZusLog.e(tag, "exception = " + e);
							}
							finally
							{
								// Reached on every path, including early returns and caught
								// exceptions, so the waiting thread is always notified.
								success.set(flag);
								synchronized (finished)
								{
									finished.set(true);
									finished.notify();
								}
							}
						}
					}, true, false);
			// Same check-then-wait as in uploadphonecalllog, with the same log text.
			synchronized (finished) {
				if(!finished.get()){
					AZusLog.d(tag, " ~    uploadphonecalllog lock" );
					finished.wait(50000);
				}
			}
		}
		catch (Exception e)
		{
			AZusLog.e(tag, "exception = " + e);
		}
		// Reflects the callback's flag, or false if the wait ended without a signal.
		result = success.get();
		return result;
	}
}
