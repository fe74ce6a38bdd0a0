/*
 * Sends official-account requests to the server over SocketRpcClient and reports each outcome as a
 * local broadcast: subscribe, unsubscribe, toggling message receipt, listing subscriptions,
 * fetching one profile and searching. Each public method returns without a request when no user is
 * logged in. Otherwise it builds an Intent with its own action and a request carrying the user id
 * and base info, then calls the matching offudbproxy method. The callback parses the reply and, on
 * ret 0, updates the PublicAccountHelper cache. It then puts a "code" extra before putErrCodeExtra
 * dispatches the intent with extra_errcode 165 on success or 166 on failure. The static
 * followResults map is filled only by acquireOfficialProfile and read back through getFollowState.
 */
package com.braranor.cocovoice.bizlogicservice.impl.socket;

import android.content.Intent;
import android.text.TextUtils;

import com.obrilia.android.util.AZusLog;
import com.braranor.baba.BabaApplication;
import com.braranor.baba.R;
import com.braranor.cocovoice.activity.cache.PublicAccountHelper;
import com.braranor.cocovoice.activity.cache.SilentUserHelper;
import com.braranor.cocovoice.activity.search.manager.SearchRequestBean;
import com.braranor.cocovoice.dao.LoginedUserManager;
import com.braranor.cocovoice.dao.SomaConfigManager;
import com.braranor.cocovoice.dao.model.CurrentUser;
import com.braranor.cocovoice.dao.model.PublicAccountModel;
import com.braranor.cocovoice.proto.WireUtils;
import com.braranor.cocovoice.utils.AppUtils;
import com.braranor.cocovoice.utils.LocalBroadcastHelper;
import com.selvevik.errorcode.proto.ECocoErrorcode;
import com.selvevik.javaserver.offudbsub.proto.AcquireOfficialProfileRequest;
import com.selvevik.javaserver.offudbsub.proto.AcquireOfficialProfileResponse;
import com.selvevik.javaserver.offudbsub.proto.AlterReceiveOfficialMessageRequest;
import com.selvevik.javaserver.offudbsub.proto.AlterReceiveOfficialMessageResponse;
import com.selvevik.javaserver.offudbsub.proto.ListSubOfficialRequest;
import com.selvevik.javaserver.offudbsub.proto.ListSubOfficialResponse;
import com.selvevik.javaserver.offudbsub.proto.OfficialProfilePB;
import com.selvevik.javaserver.offudbsub.proto.SearchOfficialRequest;
import com.selvevik.javaserver.offudbsub.proto.SearchOfficialResponse;
import com.selvevik.javaserver.offudbsub.proto.SubscribeRequest;
import com.selvevik.javaserver.offudbsub.proto.SubscribeResponse;
import com.selvevik.javaserver.offudbsub.proto.UnsubscribeRequest;
import com.selvevik.javaserver.offudbsub.proto.UnsubscribeResponse;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Used as a singleton through getInstance; it has no instance fields, so the only state shared
 * between calls is the static followResults map.
 */
public class OfficialAccountService {

	private static final String TAG = "e";
	private static OfficialAccountService instance;
	/**
	 * Result per oid from acquireOfficialProfile: true after ret 0, false after the
	 * region-not-supported code, untouched by every other outcome. It is private and only ever
	 * written here, never removed from, so entries last for the life of the process.
	 */
	private static Map<Long, Boolean> followResults = new HashMap();
	public static int STATUS_ENABLED = 1;
	public static int STATUS_DISABLED = 2;

	/**
	 * Creates the instance on the first call and returns that same object on every later call.
	 */
	public static OfficialAccountService getInstance() {
		if (instance != null) {
			return instance;
		} else {
			instance = new OfficialAccountService();
			return instance;
		}
	}

	/**
	 * Turns the cached result into an int: -1 when acquireOfficialProfile has never settled this
	 * oid, 1 for true, 0 for false. Example: after a region-not-supported reply for oid 7,
	 * getFollowState(7) returns 0 until a later ret 0 reply flips it to 1.
	 */
	public static int getFollowState(long oid){
		Boolean value = followResults.get(oid);
		if(value == null){
			return -1;
		}else{
			return value ? 1 : 0;
		}
	}

	/**
	 * Subscribes the current user to oid and reports through an ACTION_SUBSCRIBE broadcast. On ret
	 * 0, PublicAccountHelper.setFollowed(oid, true) runs before the broadcast is sent.
	 */
	public void subscribe(final long oid) {
		CurrentUser loginedUser = LoginedUserManager.getCurrentUser();
		// With no logged-in user nothing is sent and no broadcast fires, so a receiver waiting on
		// the action hears nothing.
		if (loginedUser == null) {
			return;
		}

		// Final so the anonymous callback can fill it in and send it later. Extras put here travel
		// with whichever path finally dispatches it.
		final Intent intent = new Intent("ACTION_SUBSCRIBE");
		final SubscribeRequest.Builder builder = new SubscribeRequest.Builder();
		builder.uid = loginedUser.getUserId();
		builder.oid = oid;
		builder.baseinfo(AppUtils.getBaseInfo());

		try {
			AZusLog.d(TAG, "Subscribe--loginedUser.getUserId() = " + loginedUser.getUserId() + "  oid  " + oid);
			// The reply is handled in the callback passed here rather than through the return
			// value. Arguments are the method name, the serialized request, 10, and the two flags.
			SocketRpcClient.callMethod("offudbproxy.Subscribe", builder.build().toByteArray(), 10, new EmptyAsyncCallback() {

				@Override
				public void ResponseFail(int errcode, String errmsg, String servercallstack, byte[] responseBytes) {
					// The transport's errcode becomes the code extra. It must be put before
					// putErrCodeExtra, because that call dispatches the intent.
					intent.putExtra("code", errcode);
					putErrCodeExtra(intent, "extra_errcode", 166);
					AZusLog.d(TAG, "Subscribe-- =ResponseFail  errcode == " + errcode);
				}

				@Override
				public void ResponseSuccess(String methodType, byte[] ordata, byte[] actdata) {
					try {
						SubscribeResponse response = WireUtils.parseMessage(actdata, SubscribeResponse.class);
						// A reply that parses to null is reported like an exception: code 2 with
						// 166.
						if(response == null){
							intent.putExtra("code", 2);
							putErrCodeExtra(intent, "extra_errcode", 166);
							return;
						}
						int retvel = response.ret;
						AZusLog.i(TAG, "Subscribe-- returnCode = " + retvel);
						intent.putExtra("code", retvel);
						// Only ret 0 counts as success. Any other server value is passed through
						// unchanged in code, with 166.
						if(retvel == 0) {
							PublicAccountHelper.setFollowed(oid, true);
							putErrCodeExtra(intent, "extra_errcode", 165);
						} else {
							putErrCodeExtra(intent, "extra_errcode", 166);
						}
					} catch (Exception e) {
						AZusLog.e(TAG, "Subscribe-- exception = " + e);
						intent.putExtra("code", 2);
						putErrCodeExtra(intent, "extra_errcode", 166);
					}

				}

			}, true, false);
		} catch (Exception e) {
			// Reached when building or sending the request throws, so the broadcast reports code 2
			// and 166 without any server reply.
			AZusLog.e(TAG, "Subscribe-- exception = " + e);
			intent.putExtra("code", 2);
			putErrCodeExtra(intent, "extra_errcode", 166);
		}

	}

	/**
	 * Unsubscribes the current user from oid and reports through ACTION_UNSUBSCRIBE. The local
	 * cleanup happens only after the server returns ret 0.
	 */
	public void unsubscribe(final long oid) {
		CurrentUser loginedUser = LoginedUserManager.getCurrentUser();
		if (loginedUser == null) {
			return;
		}

		final Intent intent = new Intent("ACTION_UNSUBSCRIBE");
		final UnsubscribeRequest.Builder builder =  new UnsubscribeRequest.Builder();
		builder.uid = loginedUser.getUserId();
		builder.oid = oid;
		builder.baseinfo(AppUtils.getBaseInfo());

		try {
			AZusLog.d(TAG, "Unsubscribe--loginedUser.getUserId() = " + loginedUser.getUserId() + "  oid  " + oid);
			SocketRpcClient.callMethod("offudbproxy.Unsubscribe", builder.build().toByteArray(), 10, new EmptyAsyncCallback() {

				@Override
				public void ResponseFail(int errcode, String errmsg, String servercallstack, byte[] responseBytes) {
					intent.putExtra("code", errcode);
					putErrCodeExtra(intent, "extra_errcode", 166);
					AZusLog.d(TAG, "Unsubscribe-- =ResponseFail  errcode == " + errcode);
				}

				@Override
				public void ResponseSuccess(String methodType, byte[] ordata, byte[] actdata) {
					try {
						UnsubscribeResponse response = WireUtils.parseMessage(actdata, UnsubscribeResponse.class);
						if(response == null){
							intent.putExtra("code", 2);
							OfficialAccountService.this.putErrCodeExtra(intent, "extra_errcode", 166);
							return;
						}
						int retvel = response.ret;
						AZusLog.i(TAG, "Unsubscribe-- returnCode = " + retvel);
						intent.putExtra("code", retvel);

						if(retvel == 0) {
							PublicAccountHelper.getPublicAccount(oid);
							// On ret 0 the 165 broadcast is dispatched before deletePublicAccount
							// and setSilentState run, so the local record is removed after
							// receivers are notified.
							OfficialAccountService.this.putErrCodeExtra(intent, "extra_errcode", 165);

							PublicAccountHelper.deletePublicAccount(oid);
							SilentUserHelper.setSilentState(oid, 0, false);
						} else {
							OfficialAccountService.this.putErrCodeExtra(intent, "extra_errcode", 166);
						}
					} catch (Exception e) {
						AZusLog.e(TAG, "Unsubscribe-- exception = " + e);
						intent.putExtra("code", 2);
						OfficialAccountService.this.putErrCodeExtra(intent, "extra_errcode", 166);
					}

				}

			}, true, false);
		} catch (Exception e) {
			AZusLog.e(TAG, "Unsubscribe-- exception = " + e);
			intent.putExtra("code", 2);
			OfficialAccountService.this.putErrCodeExtra(intent, "extra_errcode", 166);
		}

	}

	/**
	 * Sets whether the current user receives messages from oid. The new value is written locally
	 * only after the server confirms it.
	 */
	public void alterReceiveOfficialMessage(final long oid, final boolean receiveMsg) {
		CurrentUser loginedUser = LoginedUserManager.getCurrentUser();
		if (loginedUser == null) {
			return;
		}

		final Intent intent = new Intent("ACTION_ALERTRECEIVE_OFFICALMSG");
		// KEY_SESSIONID is set before the request, so every broadcast for this action names the
		// account, whether it succeeded or failed.
		intent.putExtra("KEY_SESSIONID", oid);
		final AlterReceiveOfficialMessageRequest.Builder builder = new AlterReceiveOfficialMessageRequest.Builder();
		builder.uid = loginedUser.getUserId();
		builder.oid = oid;
		builder.receive_message = receiveMsg;
		builder.baseinfo(AppUtils.getBaseInfo());

		try {
			AZusLog.d(TAG, "AlterReceiveOfficialMessage--loginedUser.getUserId() = " + loginedUser.getUserId() + "  oid  " + oid + " receMsg == " + receiveMsg);
			SocketRpcClient.callMethod("offudbproxy.AlterReceiveOfficialMessage", builder.build().toByteArray(), 10, new EmptyAsyncCallback() {

				@Override
				public void ResponseFail(int errcode, String errmsg, String servercallstack, byte[] responseBytes) {
					intent.putExtra("code", errcode);
					putErrCodeExtra(intent, "extra_errcode", 166);
					AZusLog.d(TAG, "AlterReceiveOfficialMessage-- =ResponseFail  errcode == " + errcode);
				}

				@Override
				public void ResponseSuccess(String methodType, byte[] ordata, byte[] actdata) {
					try {
						AlterReceiveOfficialMessageResponse response = WireUtils.parseMessage(actdata, AlterReceiveOfficialMessageResponse.class);
						if(response == null){
							intent.putExtra("code", 2);
							OfficialAccountService.this.putErrCodeExtra(intent, "extra_errcode", 166);
							return;
						}
						int retvel = response.ret;
						AZusLog.i(TAG, "AlterReceiveOfficialMessage-- returnCode = " + retvel);
						intent.putExtra("code", retvel);

						if(retvel == 0) {
							// The receive setting is stored before the 165 broadcast. The Updated
							// toast follows it and is shown only on success.
							PublicAccountHelper.setReceiveMsg(oid, receiveMsg);

							OfficialAccountService.this.putErrCodeExtra(intent, "extra_errcode", 165);
							OfficialAccountService.this.showToast(AppUtils.getString(R.string.Updated));
						} else {
							OfficialAccountService.this.putErrCodeExtra(intent, "extra_errcode", 166);
						}
					} catch (Exception e) {
						AZusLog.e(TAG, "AlterReceiveOfficialMessage-- exception = " + e);
						intent.putExtra("code", 2);
						OfficialAccountService.this.putErrCodeExtra(intent, "extra_errcode", 166);
					}

				}

			}, true, false);
		} catch (Exception e) {
			AZusLog.e(TAG, "AlterReceiveOfficialMessage-- exception = " + e);
			intent.putExtra("code", 2);
			OfficialAccountService.this.putErrCodeExtra(intent, "extra_errcode", 166);
		}

	}

	/**
	 * Replaces the local list of followed accounts with the server's list, unless the two already
	 * match.
	 */
	public void listSubscribed() {
		// When the official-account feature is off for the region, no request is sent and no
		// broadcast fires.
		if(!SomaConfigManager.getInstance().isOfficialOpenForRegion()){
			return;
		}

		CurrentUser loginedUser = LoginedUserManager.getCurrentUser();
		if (loginedUser == null) {
			return;
		}

		final Intent intent = new Intent("ACTION_LISTSUB_OFFICALMSG");
		final ListSubOfficialRequest.Builder builder = new ListSubOfficialRequest.Builder();
		builder.uid = loginedUser.getUserId();
		builder.baseinfo(AppUtils.getBaseInfo());

		try {
			AZusLog.d(TAG, "ListSubOfficial--loginedUser.getUserId() = " + loginedUser.getUserId());
			SocketRpcClient.callMethod("offudbproxy.ListSubOfficial", builder.build().toByteArray(), 10, new EmptyAsyncCallback() {

				@Override
				public void ResponseFail(int errcode, String errmsg, String servercallstack, byte[] responseBytes) {
					intent.putExtra("code", errcode);
					putErrCodeExtra(intent, "extra_errcode", 166);
					AZusLog.d(TAG, "ListSubOfficial-- =ResponseFail  errcode == " + errcode);
				}

				@Override
				public void ResponseSuccess(String methodType, byte[] ordata, byte[] actdata) {
					try {
						ListSubOfficialResponse response = WireUtils.parseMessage(actdata, ListSubOfficialResponse.class);
						if(response == null){
							intent.putExtra("code", 2);
							OfficialAccountService.this.putErrCodeExtra(intent, "extra_errcode", 166);
							return;
						}
						int retvel = response.ret;
						AZusLog.i(TAG, "ListSubOfficial-- returnCode = " + retvel);
						intent.putExtra("code", retvel);

						if(retvel == 0){
							// Each server profile is converted through getModelFromPB. A null or
							// empty profiles list leaves serverAccountList empty.
							List<PublicAccountModel> serverAccountList = new ArrayList();

							if(response.profiles != null && response.profiles.size() > 0) {
								Iterator profileIterator = response.profiles.iterator();

								while(profileIterator.hasNext()) {
									OfficialProfilePB profilePb = (OfficialProfilePB)profileIterator.next();
									PublicAccountModel model = PublicAccountModel.getModelFromPB(profilePb);
									serverAccountList.add(model);
								}

								AZusLog.i(TAG, "ListSubOfficial-- res.profiles.size() = " + response.profiles.size());
							}

							List<PublicAccountModel> localAccountList = PublicAccountHelper.getAllPublicAccounts();
							// Skips the rewrite when both lists have the same size, that size is
							// above zero, and containsAll, which relies on the models' equals,
							// finds every local account on the server. This return sends no
							// broadcast. Example: local [A, B] and server [B, A] give 2 == 2 and
							// containsAll true, so it returns here. Two empty lists fail the size
							// > 0 test and go on to save and broadcast 165.
							if(serverAccountList.size() == localAccountList.size() && localAccountList.size() > 0 && serverAccountList.containsAll(localAccountList)) {
								AZusLog.d(TAG, "ListSubOfficial--Gets the Same PublicAccount List");
								return;
							}
							//set old publicaccounts' state  is not follow
							Iterator it = localAccountList.iterator();
							while(it.hasNext()){
								PublicAccountModel accountModel = (PublicAccountModel)it.next();
								accountModel.setFollow(false);
							}
							// Local accounts are saved first, as unfollowed, and the server list
							// second. An account in both lists therefore ends with the server copy
							// as its last write, while one the server no longer lists keeps only
							// the unfollowed write.
							PublicAccountHelper.savePublicAccounts(localAccountList);
							PublicAccountHelper.savePublicAccounts(serverAccountList);

							OfficialAccountService.this.putErrCodeExtra(intent, "extra_errcode", 165);
						} else {
							OfficialAccountService.this.putErrCodeExtra(intent, "extra_errcode", 166);
						}
					} catch (Exception e) {
						AZusLog.e(TAG, "ListSubOfficial-- exception = " + e);
						intent.putExtra("code", 2);
						OfficialAccountService.this.putErrCodeExtra(intent, "extra_errcode", 166);
					}

				}

			}, true, false);
		} catch (Exception e) {
			AZusLog.e(TAG, "ListSubOfficial-- exception = " + e);
			intent.putExtra("code", 2);
			OfficialAccountService.this.putErrCodeExtra(intent, "extra_errcode", 166);
		}

	}

	/**
	 * Fetches the profile of oid, caches it and records the follow result in followResults. from
	 * is copied unchanged into every broadcast for this call.
	 */
	public void acquireOfficialProfile(final long oid, final int from) {
		CurrentUser loginedUser = LoginedUserManager.getCurrentUser();
		if (loginedUser == null) {
			return;
		}

		final Intent intent = new Intent("ACTION_ACQUIRE_OFFICALPROFILE");
		intent.putExtra("from", from);
		final AcquireOfficialProfileRequest.Builder builder = new AcquireOfficialProfileRequest.Builder();
		builder.uid = loginedUser.getUserId();
		builder.oid = oid;
		builder.baseinfo(AppUtils.getBaseInfo());

		try {
			AZusLog.d(TAG, "AcquireOfficialProfile--loginedUser.getUserId() = " + loginedUser.getUserId() + "  oid  " + oid);
			SocketRpcClient.callMethod("offudbproxy.AcquireOfficialProfile", builder.build().toByteArray(), 10, new EmptyAsyncCallback() {

				@Override
				public void ResponseFail(int errcode, String errmsg, String servercallstack, byte[] responseBytes) {
					intent.putExtra("code", errcode);
					putErrCodeExtra(intent, "extra_errcode", 166);
					AZusLog.d(TAG, "AcquireOfficialProfile-- =ResponseFail  errcode == " + errcode);
				}

				@Override
				public void ResponseSuccess(String methodType, byte[] ordata, byte[] actdata) {
					try {
						AcquireOfficialProfileResponse response = WireUtils.parseMessage(actdata, AcquireOfficialProfileResponse.class);
						if(response == null){
							intent.putExtra("code", 2);
							OfficialAccountService.this.putErrCodeExtra(intent, "extra_errcode", 166);
							return;
						}
						int retvel = response.ret;
						AZusLog.i(TAG, "AcquireOfficialProfile-- returnCode = " + retvel);
						intent.putExtra("code", retvel);
						// cocoIdIndex is added only once a reply parses, so the fail and outer
						// exception paths send without it.
						intent.putExtra("cocoIdIndex", oid);
						AZusLog.e(TAG, "oid is " + oid);

						if(retvel == 0) {
							// The profile is saved only when present, but followResults is set to
							// true on any ret 0, even when the profile is null.
							if(response.profile != null) {
								PublicAccountModel model = PublicAccountModel.getModelFromPB(response.profile);
								PublicAccountHelper.savePublicAccount(model);
							}
							followResults.put(oid, true);
							OfficialAccountService.this.putErrCodeExtra(intent, "extra_errcode", 165);
						} else {
							// Only the region-not-supported code records false. Other failure
							// codes leave followResults as it was, so getFollowState keeps its
							// earlier answer. Putting code again here writes the same value as
							// ret.
							if (ECocoErrorcode.ECocoErrorcode_OFFICIAL_ACCOUNT_SUB_NOT_SUPPORT_USER_REGION.getValue() == retvel) {
								followResults.put(oid, false);
								intent.putExtra("code", ECocoErrorcode.ECocoErrorcode_OFFICIAL_ACCOUNT_SUB_NOT_SUPPORT_USER_REGION.getValue());
							}

							OfficialAccountService.this.putErrCodeExtra(intent, "extra_errcode", 166);
						}
					} catch (Exception e) {
						AZusLog.e(TAG, "AcquireOfficialProfile-- exception = " + e);
						intent.putExtra("code", 2);
						OfficialAccountService.this.putErrCodeExtra(intent, "extra_errcode", 166);
					}

				}

			}, true, false);
		} catch (Exception e) {
			AZusLog.e(TAG, "AcquireOfficialProfile-- exception = " + e);
			intent.putExtra("code", 2);
			OfficialAccountService.this.putErrCodeExtra(intent, "extra_errcode", 166);
		}

	}

	/**
	 * Searches official accounts by bean.keyword for the given page. bean is attached before any
	 * broadcast, so every reply carries the request it answers.
	 */
	public void searchOfficial(SearchRequestBean bean,final int page) {
		CurrentUser loginedUser = LoginedUserManager.getCurrentUser();
		if (loginedUser == null) {
			return;
		}
		final String query = bean.keyword;

		final Intent intent = new Intent("ACTION_SEARCHOFFICIAL");
		final SearchOfficialRequest.Builder builder = new SearchOfficialRequest.Builder();
		builder.uid = loginedUser.getUserId();
		builder.baseinfo(AppUtils.getBaseInfo());
		builder.query = query;
		builder.page = page;
		intent.putExtra("extra_bean", bean);

		// A null or empty keyword is answered at once, inside this call, with an empty list,
		// extra_lastpage 0 and 165 but no code extra. No request is sent.
		if (TextUtils.isEmpty(builder.query)) {
			List dataList = new ArrayList();
			intent.putExtra("extra_lastpage", 0);
			intent.putExtra("extra_data", (Serializable)dataList);
			OfficialAccountService.this.putErrCodeExtra(intent, "extra_errcode", 165);
			return;
		}

		try {
			AZusLog.d(TAG, "SearchOfficial--loginedUser.getUserId() = " + loginedUser.getUserId() + " query == " + query + " page == " + page);
			SocketRpcClient.callMethod("offudbproxy.SearchOfficial", builder.build().toByteArray(), 10, new EmptyAsyncCallback() {

				@Override
				public void ResponseFail(int errcode, String errmsg, String servercallstack, byte[] responseBytes) {
					intent.putExtra("code", errcode);
					putErrCodeExtra(intent, "extra_errcode", 166);
					AZusLog.d(TAG, "SearchOfficial-- =ResponseFail  errcode == " + errcode);
				}

				@Override
				public void ResponseSuccess(String methodType, byte[] ordata, byte[] actdata) {
					try {
						SearchOfficialResponse response = WireUtils.parseMessage(actdata, SearchOfficialResponse.class);
						if(response == null){
							intent.putExtra("code", 2);
							OfficialAccountService.this.putErrCodeExtra(intent, "extra_errcode", 166);
							return;
						}
						int retvel = response.ret;
						AZusLog.i(TAG, "SearchOfficial-- returnCode = " + retvel);
						intent.putExtra("code", retvel);

						if(retvel == 0){
							// The raw ArrayList is cast to Serializable for the extra. Models are
							// added in the order the server returned them.
							List searchResultList = new ArrayList();

							if(response.profiles != null && response.profiles.size() > 0) {
								Iterator profileIterator = response.profiles.iterator();

								while(profileIterator.hasNext()) {
									OfficialProfilePB profilePb = (OfficialProfilePB)profileIterator.next();
									PublicAccountModel model = PublicAccountModel.getModelFromPB(profilePb);
									searchResultList.add(model);
								}

								AZusLog.i(TAG, "SearchOfficial-- res.profiles.size() = " + response.profiles.size());
							}

							// lastpage is copied straight from the response so the receiver can
							// decide whether to ask for more pages.
							intent.putExtra("extra_lastpage", response.lastpage);
							intent.putExtra("extra_data", (Serializable)searchResultList);

							OfficialAccountService.this.putErrCodeExtra(intent, "extra_errcode", 165);
						} else {
							OfficialAccountService.this.putErrCodeExtra(intent, "extra_errcode", 166);
						}
					} catch (Exception e) {
						AZusLog.e(TAG, "SearchOfficial-- exception = " + e);
						intent.putExtra("code", 2);
						OfficialAccountService.this.putErrCodeExtra(intent, "extra_errcode", 166);
					}

				}

			}, true, false);
		} catch (Exception e) {
			AZusLog.e(TAG, "SearchOfficial-- exception = " + e);
			intent.putExtra("code", 2);
			OfficialAccountService.this.putErrCodeExtra(intent, "extra_errcode", 166);
		}

	}

	/**
	 * Adds the name/value extra and sends the intent through LocalBroadcastHelper. Because this
	 * dispatches the intent, it is the last step on every path, and any other extra must be put
	 * before it.
	 */
	private void putErrCodeExtra(Intent intent, String name, int value) {
		LocalBroadcastHelper.sendBroadcastWithExtra(intent, name, value);
	}

	/**
	 * Uses the application context, so it can be called from a socket callback with no activity at
	 * hand.
	 */
	private void showToast(String msg) {
		AppUtils.makeToast(BabaApplication.getAppContext(), msg, 0).show();
	}

}
