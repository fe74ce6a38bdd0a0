/*
 * Client-side socket RPC layer for the social timeline: topics, comments, likes, covers and
 * profile images. Each call reads the logged-in user, builds a Wire protobuf request stamped with
 * that user's id (and, in all but one method, a base-info block), and sends it through
 * SocketRpcProxy.asyncCallSocketChanel under an "snsapp." method name. The instance methods supply
 * their own callbacks: they parse the reply, store results through SnsHelper, UserHelper or
 * LoginedUserMgr, and then send at most one local broadcast on an action named after the method,
 * with "extra_errcode" set to 833 on the success path and 834 on every failure path. When a reply
 * is saved through a SnsDao.DBOperationCallback, the broadcast is sent only from onFinished, so
 * listeners read data that is already stored. The static methods only build and send their
 * requests, leaving reply handling to the caller's callback; with nobody logged in, every method
 * returns without sending or broadcasting.
 */
package com.braranor.cocovoice.bizlogicservice.impl;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.obrilia.android.core.ApplicationHelper;
import com.obrilia.android.util.AZusLog;
import com.braranor.cocovoice.activity.helper.SnsHelper;
import com.braranor.cocovoice.activity.helper.UserHelper;
import com.braranor.cocovoice.bizlogicservice.SnsRPCRequestService;
import com.braranor.cocovoice.bizlogicservice.impl.socket.CocoSocketAsyncCallbackBase;
import com.braranor.cocovoice.bizlogicservice.impl.socket.SocketRpcProxy;
import com.braranor.cocovoice.dao.LoginedUserMgr;
import com.braranor.cocovoice.dao.SnsDao;
import com.braranor.cocovoice.dao.model.CurrentUser;
import com.braranor.cocovoice.dao.model.UserModel;
import com.braranor.cocovoice.dao.model.sns.SnsDraftModel;
import com.braranor.cocovoice.dao.model.sns.SnsTopicIdData;
import com.braranor.cocovoice.dao.model.sns.SnsTopicModel;
import com.braranor.cocovoice.utils.CocoLocalBroadcastUtil;
import com.braranor.cocovoice.utils.HelperFunc;
import com.selvevik.errorcode.proto.ECocoErrorcode;
import com.selvevik.javaserver.accountapp.proto.BabaAccountPB;
import com.selvevik.javaserver.snsapp.proto.AckSnsEvtRequest;
import com.selvevik.javaserver.snsapp.proto.AckSnsEvtResponse;
import com.selvevik.javaserver.snsapp.proto.DelTopicCommentRequest;
import com.selvevik.javaserver.snsapp.proto.DelTopicRequest;
import com.selvevik.javaserver.snsapp.proto.GetCoverRequest;
import com.selvevik.javaserver.snsapp.proto.GetCoverResponse;
import com.selvevik.javaserver.snsapp.proto.GetNextPageSnsDataRequest;
import com.selvevik.javaserver.snsapp.proto.GetNextPageSnsDataResponse;
import com.selvevik.javaserver.snsapp.proto.GetTopicDetailRequest;
import com.selvevik.javaserver.snsapp.proto.GetTopicDetailResponse;
import com.selvevik.javaserver.snsapp.proto.GetUserRecentSnsRequest;
import com.selvevik.javaserver.snsapp.proto.GetUserRecentSnsResponse;
import com.selvevik.javaserver.snsapp.proto.GetUserSnsProfileImgRequest;
import com.selvevik.javaserver.snsapp.proto.GetUserSnsProfileImgResponse;
import com.selvevik.javaserver.snsapp.proto.GetUserSnsProfileRequest;
import com.selvevik.javaserver.snsapp.proto.GetUserSnsProfileResponse;
import com.selvevik.javaserver.snsapp.proto.LikeTopicRequest;
import com.selvevik.javaserver.snsapp.proto.ModifyCoverRequest;
import com.selvevik.javaserver.snsapp.proto.ModifyCoverResponse;
import com.selvevik.javaserver.snsapp.proto.PostTopicCommentRequest;
import com.selvevik.javaserver.snsapp.proto.PostTopicRequest;
import com.selvevik.javaserver.snsapp.proto.RefreshSnsDataRequest;
import com.selvevik.javaserver.snsapp.proto.RefreshSnsDataResponse;
import com.selvevik.javaserver.snsapp.proto.SnsTopicPB;
import com.selvevik.javaserver.snsapp.proto.SyncSnsDataRequest;
import com.selvevik.javaserver.snsapp.proto.SyncSnsDataResponse;
import com.squareup.wire.Wire;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements SnsRPCRequestService with a no-argument constructor and no instance state, so all
 * shared state lives in LoginedUserMgr, the helpers and the DAO layer rather than here.
 */
public class SnsRPCRequestServiceImpl implements SnsRPCRequestService {

	private static final String logTag = SnsRPCRequestServiceImpl.class.getSimpleName();
	/**
	 * Created lazily by getInstance and reused afterwards; the class holds no other per-instance
	 * data.
	 */
	private static SnsRPCRequestServiceImpl instance;

	/**
	 * The first call creates the instance and every later call returns that same object; there is
	 * no locking around the null check.
	 */
	public static SnsRPCRequestServiceImpl getInstance() {
		if (instance != null) return instance;
		instance = new SnsRPCRequestServiceImpl();
		return instance;
	}

	/**
	 * Asks the server to sync timeline data for the current user; the reply carries only a return
	 * code, so nothing is stored and the broadcast just reports 833 when ret equals
	 * ECocoErrorcode_OK and 834 otherwise.
	 */
	@Override
	public void syncSnsData() {
		// A null user means no session, so the method returns silently and no
		// "action_syncSnsData_end" broadcast is ever sent; callers waiting on that action must
		// allow for this.
		CurrentUser currentUser = LoginedUserMgr.getCurrentLoginedUser();
		if (currentUser != null) {
			// The intent is created before the request and is final, so the same object is reused
			// by whichever callback or catch block reports the outcome.
			final Intent intent = new Intent("action_syncSnsData_end");
			SyncSnsDataRequest.Builder builder = new SyncSnsDataRequest.Builder();
			builder.uid(currentUser.getUserId());
			builder.baseinfo(HelperFunc.getMobRequestBase());

			try {
				AZusLog.e(logTag, "syncSnsData--" + "UserId = " + currentUser.getUserId());
				// The last two arguments are the value 10 (used the same way in every call in this
				// class) and an anonymous callback that runs later, after this method has
				// returned.
				SocketRpcProxy.asyncCallSocketChanel("snsapp.syncSnsData", builder.build().toByteArray(),
						10, new CocoSocketAsyncCallbackBase() {

							// Transport-level failure: the server reply never arrived or was
							// rejected, so the error code is reported as 834 and the server's own
							// errorcode and errstr only go to the log.
							@Override
							public void ResponseFail(int errorcode, String errstr,String method,
													 byte[] reqParam) {
								sendErrcodeBroadcast(intent, "extra_errcode", 834);
								AZusLog.e(logTag, "syncSnsData-- errorcode: " + errorcode + "  errstr:" + errstr +" ResponseFail");
							}

							@Override
							public void ResponseSuccess(String method,
														byte[] reqParam, byte[] rspParam) {
								try {
									// Decodes the raw reply bytes with Wire; a malformed payload
									// throws, which the catch below turns into a 834 broadcast.
									SyncSnsDataResponse resp = new Wire().parseFrom(rspParam, SyncSnsDataResponse.class);
									if (resp != null) {
										int returnCode = resp.ret;
										AZusLog.e(logTag, "syncSnsData-- " + "returnCode = " + returnCode);
										// Only the exact OK value counts as success; any other
										// server code, including unknown ones, becomes 834.
										if (returnCode == ECocoErrorcode.ECocoErrorcode_OK.getValue()) {
											sendErrcodeBroadcast(intent, "extra_errcode", 833);
										}else{
											sendErrcodeBroadcast(intent, "extra_errcode", 834);
										}
									} else {
										sendErrcodeBroadcast(intent, "extra_errcode", 834);
									}

								} catch (Exception e) {
									AZusLog.e(logTag, "syncSnsData-- " + "exception = " + e);
									sendErrcodeBroadcast(intent, "extra_errcode", 834);
								}

							}
						});
			} catch (Exception e) {
				AZusLog.e(logTag, "syncSnsData--");
				AZusLog.e(logTag,e);
				sendErrcodeBroadcast(intent,"extra_errcode",834);
			}
		}
	}

	/**
	 * Single point through which every outcome is broadcast; in this class the key is always
	 * "extra_errcode" and the value is always 833 or 834, except in refreshSnsData, whose success
	 * path broadcasts directly.
	 */
	private void sendErrcodeBroadcast(Intent intent,String key,int errcode){
		CocoLocalBroadcastUtil.sendLocalBroadcast(intent, key, errcode);
	}

	/**
	 * Acknowledges timeline event ids to the server; evtids is final because the success callback
	 * reads it later to record the same ids locally.
	 */
	@Override
	public void ackSnsEvt(final List<Long> evtids) {
		CurrentUser currentUser = LoginedUserMgr.getCurrentLoginedUser();
		if (currentUser != null) {
			final Intent intent = new Intent("action_ackSnsEvt_end");
			AckSnsEvtRequest.Builder builder = new AckSnsEvtRequest.Builder();
			builder.uid(currentUser.getUserId());
			builder.baseinfo(HelperFunc.getMobRequestBase());
			// The caller's list is assigned directly to the builder field instead of going through
			// a setter, so the list must not be changed by the caller while the request is being
			// built.
			builder.evtids = evtids;

			try {
				AZusLog.e(logTag, "ackSnsEvt--" + "UserId = " + currentUser.getUserId());
				SocketRpcProxy.asyncCallSocketChanel("snsapp.ackSnsEvt", builder.build().toByteArray(),
						10, new CocoSocketAsyncCallbackBase() {

							@Override
							public void ResponseFail(int errorcode, String errstr,String method,
													 byte[] reqParam) {
								sendErrcodeBroadcast(intent, "extra_errcode", 834);
								AZusLog.e(logTag, "ackSnsEvt-- errorcode: " + errorcode + "  errstr:" + errstr +" ResponseFail");
							}

							@Override
							public void ResponseSuccess(String method,
														byte[] reqParam, byte[] rspParam) {
								try {
									AckSnsEvtResponse resp = new Wire().parseFrom(rspParam, AckSnsEvtResponse.class);
									if (resp != null) {
										int returnCode = resp.ret;
										AZusLog.e(logTag, "ackSnsEvt-- " + "returnCode = " + returnCode);
										if (returnCode == ECocoErrorcode.ECocoErrorcode_OK.getValue()) {
											// The ids are saved locally only after the server
											// returns OK, so on any failure they stay unrecorded
											// and can be acknowledged again by a later call.
											SnsHelper.saveSnsSrvNtfEvtids(evtids);
											sendErrcodeBroadcast(intent, "extra_errcode", 833);
										}else{
											sendErrcodeBroadcast(intent, "extra_errcode", 834);
										}
									} else {
										sendErrcodeBroadcast(intent, "extra_errcode", 834);
									}

								} catch (Exception e) {
									AZusLog.e(logTag, "ackSnsEvt-- " + "exception = " + e);
									sendErrcodeBroadcast(intent, "extra_errcode", 834);
								}

							}
						});
			} catch (Exception e) {
				AZusLog.e(logTag, "ackSnsEvt--");
				AZusLog.e(logTag,e);
				sendErrcodeBroadcast(intent,"extra_errcode",834);
			}
		}
	}

	/**
	 * post topic
	 */
	public static void postTopic(SnsDraftModel topic,
								 CocoSocketAsyncCallbackBase callback) throws Exception {
		// Sends a new topic built from a draft. There is no broadcast and no local handling;
		// success and failure are delivered only to the caller's callback, and exceptions from
		// building or sending the request propagate through the throws clause. With no logged-in
		// user, nothing is sent and the callback is never invoked.
		CurrentUser currentUser = LoginedUserMgr.getCurrentLoginedUser();
		if (currentUser != null) {
			PostTopicRequest.Builder builder = new PostTopicRequest.Builder();
			builder.baseinfo(HelperFunc.getMobRequestBase());
			builder.uid(currentUser.getUserId());
			// The draft's msgtime is sent as clientuuid, so drafts with the same msgtime produce
			// requests with the same client id.
			builder.clientuuid(topic.getMsgtime());
			builder.datatype(topic.getDatatype());
			// SnsHelper.modelToPbData converts the draft's content into its protobuf form;
			// datatype is sent next to it so the two must agree.
			builder.content(SnsHelper.modelToPbData(topic));
			builder.touids = topic.getTouids();
			builder.shareto(topic.getShareTo());

			SocketRpcProxy.asyncCallSocketChanel("snsapp.postTopic", builder
					.build().toByteArray(),
					10, callback);
		}
	}

	/**
	 * delete topic
	 */
	public static void delTopic(SnsDraftModel topic,
								CocoSocketAsyncCallbackBase callback) throws Exception {
		// Deletes a topic, identified only by the draft's topicid. As with postTopic, the outcome
		// goes to the caller's callback, exceptions propagate, and the call is a no-op when nobody
		// is logged in.
		CurrentUser currentUser = LoginedUserMgr.getCurrentLoginedUser();
		if (currentUser != null) {
			DelTopicRequest.Builder builder = new DelTopicRequest.Builder();
			builder.baseinfo(HelperFunc.getMobRequestBase());
			builder.uid(currentUser.getUserId());
			builder.topicid(topic.getTopicid());
			SocketRpcProxy.asyncCallSocketChanel("snsapp.delTopic", builder
					.build().toByteArray(),
					10, callback);
		}
	}

	/**
	 * like topic
	 */
	public static void likeTopic(SnsDraftModel topic,
								 CocoSocketAsyncCallbackBase callback) throws Exception {
		// Likes a topic, sending the draft's topicid plus its msgtime as clientuuid. Reply
		// handling is left to the caller's callback, as in the other static senders.
		CurrentUser currentUser = LoginedUserMgr.getCurrentLoginedUser();
		if (currentUser != null) {
			LikeTopicRequest.Builder builder = new LikeTopicRequest.Builder();
			builder.baseinfo(HelperFunc.getMobRequestBase());
			builder.uid(currentUser.getUserId());
			builder.topicid(topic.getTopicid());
			builder.clientuuid(topic.getMsgtime());
			SocketRpcProxy.asyncCallSocketChanel("snsapp.likeTopic", builder
					.build().toByteArray(),
					10, callback);
		}
	}

	/**
	 * post topic comment
	 */
	public static void postTopicComment(SnsDraftModel topic,
										CocoSocketAsyncCallbackBase callback) throws Exception {
		// Posts a comment on the draft's topicid: the content is converted by
		// SnsHelper.modelToPbData as in postTopic, and the draft's replyto is sent as replytouid.
		// msgtime again serves as clientuuid.
		CurrentUser currentUser = LoginedUserMgr.getCurrentLoginedUser();
		if (currentUser != null) {
			PostTopicCommentRequest.Builder builder = new PostTopicCommentRequest.Builder();
			builder.baseinfo(HelperFunc.getMobRequestBase());
			builder.uid(currentUser.getUserId());
			builder.topicid(topic.getTopicid());
			builder.datatype(topic.getDatatype());
			builder.content(SnsHelper.modelToPbData(topic));
			builder.replytouid(topic.getReplyto());
			builder.clientuuid(topic.getMsgtime());
			SocketRpcProxy.asyncCallSocketChanel("snsapp.postTopicComment",
					builder.build().toByteArray(),
					10, callback);
		}
	}

	/**
	 * delete topic comment
	 */
	public static void delTopicComment(SnsDraftModel topic,
									   CocoSocketAsyncCallbackBase callback) throws Exception {
		// Deletes one comment, addressed by the pair topicid and commentid from the draft; both
		// must be set on the draft because the request carries no other way to find the comment.
		CurrentUser currentUser = LoginedUserMgr.getCurrentLoginedUser();
		if (currentUser != null) {
			DelTopicCommentRequest.Builder builder = new DelTopicCommentRequest.Builder();
			builder.baseinfo(HelperFunc.getMobRequestBase());
			builder.uid(currentUser.getUserId());
			builder.topicid(topic.getTopicid());
			builder.commentid(topic.getCommentid());
			SocketRpcProxy.asyncCallSocketChanel("snsapp.delTopicComment",
					builder.build().toByteArray(),
					10, callback);
		}
	}

	/**
	 * 拉取朋友圈详细数据 getTopicDetail
	 */
	@Override
	public void getTopicDetail(final long topicid) {
		// Fetches one topic by id and stores it before notifying; the broadcast on
		// "action_getTopicDetail_end" carries "extra_topicid" so listeners can tell which topic
		// the result is for.
		CurrentUser currentUser = LoginedUserMgr.getCurrentLoginedUser();
		if (currentUser != null) {
			final Intent intent = new Intent("action_getTopicDetail_end");
			GetTopicDetailRequest.Builder builder = new GetTopicDetailRequest.Builder();
			builder.uid(currentUser.getUserId());
			builder.baseinfo(HelperFunc.getMobRequestBase());
			builder.topicid(topicid);
			try {
				AZusLog.e(logTag, "getTopicDetail--" + "UserId = " + currentUser.getUserId());
				SocketRpcProxy.asyncCallSocketChanel("snsapp.getTopicDetail", builder.build().toByteArray(),
						10, new CocoSocketAsyncCallbackBase() {

							@Override
							public void ResponseFail(int errorcode, String errstr,String method,
													 byte[] reqParam) {
								sendErrcodeBroadcast(intent,"extra_errcode", 834);
								AZusLog.e(logTag, "getTopicDetail-- errorcode: " + errorcode + "  errstr:" + errstr +" ResponseFail");
							}

							@Override
							public void ResponseSuccess(String method,
														byte[] reqParam, byte[] rspParam) {
								try {
									GetTopicDetailResponse resp = new Wire().parseFrom(rspParam, GetTopicDetailResponse.class);
									if (resp != null) {
										int returnCode = resp.ret;
										AZusLog.e(logTag, "getTopicDetail-- " + "returnCode = " + returnCode);
										// Added before the OK check, so a non-OK reply broadcasts
										// 834 together with the topic id; only a null reply or an
										// exception reports 834 without it.
										intent.putExtra("extra_topicid", topicid);
										if (returnCode == ECocoErrorcode.ECocoErrorcode_OK.getValue()) {
											// The single topic from the reply is wrapped in a
											// one-element list so it can go through the same list
											// converter used for timeline pages; resp.topic is
											// added even if it is null.
											List<SnsTopicPB> snsTopicPBs = new ArrayList<>();
											snsTopicPBs.add(resp.topic);
											List<SnsTopicModel> tmepSnsTopicModels = SnsHelper.getSnsTopicList(snsTopicPBs, 3, true);
											// When conversion yields topics, the 833 broadcast
											// waits for saveTopic's onFinished so the row is in
											// the database first. When conversion yields nothing,
											// 833 is still sent at once, so success does not
											// guarantee a stored topic.
											if (tmepSnsTopicModels != null && !tmepSnsTopicModels.isEmpty()) {
												SnsHelper.saveTopic(tmepSnsTopicModels, new SnsDao.DBOperationCallback() {
													@Override
													public void onFinished() {
														intent.putExtra("extra_topicid", topicid);
														sendErrcodeBroadcast(intent, "extra_errcode",833);
													}
												});
											}else {
												intent.putExtra("extra_topicid", topicid);
												sendErrcodeBroadcast(intent, "extra_errcode",833);
											}
										}else{
											sendErrcodeBroadcast(intent, "extra_errcode", 834);
										}
									} else {
										sendErrcodeBroadcast(intent, "extra_errcode", 834);
									}

								} catch (Exception e) {
									AZusLog.e(logTag, "getTopicDetail-- " + "exception = " + e);
									sendErrcodeBroadcast(intent, "extra_errcode", 834);
								}

							}
						});
			} catch (Exception e) {
				AZusLog.e(logTag, "getTopicDetail--");
				AZusLog.e(logTag,e);
				sendErrcodeBroadcast(intent,"extra_errcode",834);
			}
		}
	}

	/**
	 * 获取下一页朋友圈相关数据
	 */
	@Override
	public void getUserNextPageSnsData(final long lastpagemaxtopicid) {
		// Loads the next timeline page after lastpagemaxtopicid, passes the whole reply to
		// SnsHelper.dealTimeLineSnsDataRunnable to store, and broadcasts only once that storage
		// reports it has finished.
		CurrentUser currentUser = LoginedUserMgr.getCurrentLoginedUser();
		if (currentUser != null) {
			final Intent intent = new Intent("action_getUserNextPageSnsData_end");
			GetNextPageSnsDataRequest.Builder builder = new GetNextPageSnsDataRequest.Builder();
			builder.baseinfo(HelperFunc.getMobRequestBase());
			builder.uid(currentUser.getUserId());
			builder.lastpagemaxtopicid(lastpagemaxtopicid);
			try {
				AZusLog.e(logTag, "getUserNextPageSnsData--" + "UserId = " + currentUser.getUserId() + "lastpagemaxtopicid == "
						+ lastpagemaxtopicid);

				SocketRpcProxy.asyncCallSocketChanel("snsapp.getUserNextPageSnsData", builder.build().toByteArray(),
						10, new CocoSocketAsyncCallbackBase() {

							@Override
							public void ResponseFail(int errorcode, String errstr,String method,
													 byte[] reqParam){
								sendErrcodeBroadcast(intent,"extra_errcode", 834);
								AZusLog.e(logTag, "getUserNextPageSnsData-- errorcode: " + errorcode + "  errstr:" + errstr +" ResponseFail");
							}

							@Override
							public void ResponseSuccess(String method,
														byte[] reqParam, byte[] rspParam) {
								try {
									final GetNextPageSnsDataResponse resp = new Wire().parseFrom(rspParam, GetNextPageSnsDataResponse.class);
									if (resp != null) {
										int returnCode = resp.ret;
										AZusLog.e(logTag, "getUserNextPageSnsData-- " + "returnCode = " + returnCode);
										if (returnCode == ECocoErrorcode.ECocoErrorcode_OK.getValue()) {
											SnsHelper.dealTimeLineSnsDataRunnable(resp, new SnsDao.DBOperationCallback() {
												@Override
												public void onFinished() {
													AZusLog.e(logTag, "getUserNextPageSnsData-- " + "save ok notify ui = ");
													// A missing hasmore flag is read as true, so
													// listeners keep paging until the server explicitly
													// returns false. For example, a reply without the
													// field gives KEY_HASMORE=true.
													intent.putExtra("KEY_HASMORE", resp.hasmore == null?true:resp.hasmore);
													sendErrcodeBroadcast(intent,"extra_errcode", 833);
												}
											});
										}else{
											sendErrcodeBroadcast(intent, "extra_errcode", 834);
										}
									} else {
										sendErrcodeBroadcast(intent, "extra_errcode", 834);
									}

								} catch (Exception e) {
									AZusLog.e(logTag, "getUserNextPageSnsData-- " + "exception = " + e);
									sendErrcodeBroadcast(intent,"extra_errcode", 834);
								}

							}
						});
			} catch (Exception e) {
				AZusLog.e(logTag, "getUserNextPageSnsData--");
				AZusLog.e(logTag,e);
				sendErrcodeBroadcast(intent, "extra_errcode", 834);
			}
		}
	}
	/**
	 * 刷新朋友圈数据
	 */
	@Override
	public void refreshSnsData( List<SnsTopicIdData> mSnsTopicIdDatas,final boolean ismanual) {

		// Asks the server for updates to the topics described by mSnsTopicIdDatas (converted to
		// protobuf by SnsHelper) and stores the reply with the same routine as next-page loading,
		// so both feed the same stored timeline.
		CurrentUser currentUser = LoginedUserMgr.getCurrentLoginedUser();
		if (currentUser != null) {
			final Intent intent = new Intent("action_refreshSnsData_end");
			RefreshSnsDataRequest.Builder builder = new RefreshSnsDataRequest.Builder();
			builder.uid(currentUser.getUserId());
			builder.baseinfo(HelperFunc.getMobRequestBase());
			builder.iddata = SnsHelper.convertSnsTopicIdData2PB(mSnsTopicIdDatas);
			builder.ismanual(ismanual);
			try {
				// Reads the list size for the log inside the try; if the list is null at this
				// point, the exception is caught below, the request is never sent, and 834 is
				// broadcast.
				AZusLog.e(logTag, "refreshSnsData-- " + "UserId = " + currentUser.getUserId() + " size == "
						+ mSnsTopicIdDatas.size());

				SocketRpcProxy.asyncCallSocketChanel("snsapp.refreshSnsData", builder.build().toByteArray(),
						10, new CocoSocketAsyncCallbackBase() {

							@Override
							public void ResponseFail(int errorcode, String errstr,String method,
													 byte[] reqParam) {
								sendErrcodeBroadcast(intent, "extra_errcode", 834);
								AZusLog.e(logTag, "refreshSnsData-- errorcode: " + errorcode + "  errstr:" + errstr +" ResponseFail");
							}

							@Override
							public void ResponseSuccess(String method,
														byte[] reqParam, byte[] rspParam) {
								try {
									final RefreshSnsDataResponse resp = new Wire().parseFrom(rspParam, RefreshSnsDataResponse.class);
									if (resp != null) {
										int returnCode = resp.ret;
										AZusLog.e(logTag, "refreshSnsData-- " + "returnCode = " + returnCode);
										if (returnCode == ECocoErrorcode.ECocoErrorcode_OK.getValue()) {
											SnsHelper.dealTimeLineSnsDataRunnable(resp, new SnsDao.DBOperationCallback() {
												@Override
												public void onFinished() {
													AZusLog.e(logTag, "refreshSnsData-- " + "save ok notify ui = ");
													// Unlike the other success paths, this one sets the
													// extra itself and sends through
													// LocalBroadcastManager with the application context
													// instead of using sendErrcodeBroadcast.
													intent.putExtra("extra_errcode", 833);
													LocalBroadcastManager.getInstance(ApplicationHelper.getContext()).sendBroadcast(intent);
												}

											});
										}else{
											sendErrcodeBroadcast(intent, "extra_errcode", 834);
										}
									} else {
										sendErrcodeBroadcast(intent, "extra_errcode", 834);
									}

								} catch (Exception e) {
									AZusLog.e(logTag, "refreshSnsData-- " + "exception = " + e);
									sendErrcodeBroadcast(intent, "extra_errcode", 834);
								}

							}
						});
			} catch (Exception e) {
				AZusLog.e(logTag, "refreshSnsData--");
				AZusLog.e(logTag,e);
				sendErrcodeBroadcast(intent, "extra_errcode", 834);
			}
		}
	}

	/**
	 * 拉取用户最新朋友圈数据 
	 */
	@Override
	public void getUserRecentSnsData(final long lastpagextopicid,final long targetuid) {
		// Loads one user's recent topics starting from lastpagextopicid. For another user, it also
		// updates that user's stranger state before storing the topics, then broadcasts once
		// SnsHelper reports the save is done.
		CurrentUser currentUser = LoginedUserMgr.getCurrentLoginedUser();
		if (currentUser != null) {
			final Intent intent = new Intent("action_getUserRecentSnsData_end");
			GetUserRecentSnsRequest.Builder builder = new GetUserRecentSnsRequest.Builder();
			builder.uid(currentUser.getUserId());
			builder.baseinfo(HelperFunc.getMobRequestBase());
			builder.lastpagextopicid(lastpagextopicid);
			builder.targetuid(targetuid);
			try {
				AZusLog.e(logTag, "getUserRecentSnsData--" + "UserId = " + currentUser.getUserId() + ", targetuid = " + targetuid
						+ ", lastpageId = " + lastpagextopicid);

				SocketRpcProxy.asyncCallSocketChanel("snsapp.getUserRecentSnsData", builder.build().toByteArray(),
						10, new CocoSocketAsyncCallbackBase() {

							@Override
							public void ResponseFail(int errorcode, String errstr,String method,
													 byte[] reqParam) {
								sendErrcodeBroadcast(intent, "extra_errcode", 834);
								AZusLog.e(logTag, "getUserRecentSnsData-- errorcode: " + errorcode + "  errstr:" + errstr +" ResponseFail");
							}

							@Override
							public void ResponseSuccess(String method,
														byte[] reqParam, byte[] rspParam) {
								try {
									final GetUserRecentSnsResponse resp = (GetUserRecentSnsResponse) new Wire().parseFrom(rspParam, GetUserRecentSnsResponse.class);
									if (resp != null) {
										int returnCode = resp.ret;
										AZusLog.e(logTag, "getUserRecentSnsData-- " + "returnCode = " + returnCode);
										if (returnCode == ECocoErrorcode.ECocoErrorcode_OK.getValue()) {

											// This local shadows the outer currentUser and is read
											// again when the reply arrives, so a logout in between
											// sends the code into the branch that treats targetuid
											// as another user.
											CurrentUser currentUser = LoginedUserMgr.getCurrentLoginedUser();
											if (currentUser == null || currentUser.getUserId() != targetuid) {
												UserModel userModel = UserHelper.getUserModel(targetuid);
												// Missing flags get fixed defaults: isstranger
												// absent means not a stranger, and strangerlimit
												// absent stores a limit of 0.
												userModel.setStranger(resp.isstranger == null ? false:resp.isstranger);
												UserHelper.saveUserFromSns(userModel);
												UserHelper.setSnsStrangerLimite(resp.strangerlimit == null ? 0 : resp.strangerlimit);
												AZusLog.e(logTag, "getUserRecentSnsData-- "  + "res.isstranger = " + resp.isstranger);
												AZusLog.e(logTag,  "getUserRecentSnsData-- "  +"res.strangerlimit = " + resp.strangerlimit);
											}
											// Set before the save starts, and here a missing
											// hasmore means false, the opposite of the default in
											// getUserNextPageSnsData. For example, a reply without
											// the field stops further paging for this user.
											intent.putExtra("extra_intent_has_more", resp.hasmore == null ? false : resp.hasmore);
											SnsHelper.dealGetUserRecentSnsResponse(lastpagextopicid, targetuid, resp,new SnsDao.DBOperationCallback() {
												@Override
												public void onFinished() {
													AZusLog.e(logTag, "getUserRecentSnsData--" + "dealGetUserRecentSnsResponse onFinished = ");
													sendErrcodeBroadcast(intent, "extra_errcode", 833);
												}
											});
										}else{
											sendErrcodeBroadcast(intent, "extra_errcode", 834);
										}
									} else {
										sendErrcodeBroadcast(intent, "extra_errcode", 834);
									}

								} catch (Exception e) {
									AZusLog.e(logTag, "getUserRecentSnsData-- " + "exception = " + e);
									sendErrcodeBroadcast(intent, "extra_errcode", 834);
								}

							}
						});
			} catch (Exception e) {
				AZusLog.e(logTag, "getUserRecentSnsData--");
				AZusLog.e(logTag,e);
				sendErrcodeBroadcast(intent, "extra_errcode", 834);
			}
		}
	}

	@Override
	public void modifyUserCover(final String coverurl) {
		// Sends a new cover URL for the current user. The local copy is updated only after the
		// server accepts it, so a failed call leaves the stored cover unchanged. This request has
		// no base-info block.
		final CurrentUser currentUser = LoginedUserMgr.getCurrentLoginedUser();
		if (currentUser != null) {
			final Intent intent = new Intent("action_modifyUserCover_end");
			ModifyCoverRequest.Builder builder = new ModifyCoverRequest.Builder();
			builder.uid(currentUser.getUserId());
			builder.coverurl(coverurl);

			try{
				AZusLog.e(logTag, " " + "modifyUserCover UserId = " + currentUser.getUserId());
				SocketRpcProxy.asyncCallSocketChanel("snsapp.modifyUserCover",builder.build().toByteArray(),
						10, new CocoSocketAsyncCallbackBase(){
							@Override
							public void ResponseFail(int errorcode, String errstr,String method,
													 byte[] reqParam) {
								sendErrcodeBroadcast(intent,"extra_errcode",834);
								AZusLog.e(logTag, " " + "modifyUserCover  ResponseFail");
							}

							@Override
							public void ResponseSuccess(String method,
														byte[] reqParam, byte[] rspParam) {
								try{
									ModifyCoverResponse response = new Wire().parseFrom(rspParam, ModifyCoverResponse.class);
									if (response !=null ) {
										int returnCode = response.ret;
										AZusLog.e(logTag, " " + "modifyUserCover  returnCode = " + returnCode);
										// Success here is a literal ret of 0 rather than the
										// ECocoErrorcode_OK comparison used in the timeline
										// methods.
										if (returnCode == 0) {
											currentUser.setSnsCoverUrl(coverurl);
											// currentUser is the object captured when the call
											// started; writing it back stores that snapshot with
											// the new cover URL.
											LoginedUserMgr.setCurrentLoginedUser(currentUser);
											sendErrcodeBroadcast(intent,"extra_errcode",833);
										}else{
											sendErrcodeBroadcast(intent,"extra_errcode", 834);
										}
									}else{
										sendErrcodeBroadcast(intent,"extra_errcode",834);
									}

								}catch (Exception e){
									AZusLog.e(logTag, " " + "modifyUserCover  exception = " + e);
									sendErrcodeBroadcast(intent,"extra_errcode", 834);
								}
							}
						});
			}catch (Exception e){
				AZusLog.e(logTag, " " + "modifyUserCover  exception = " + e);
				sendErrcodeBroadcast(intent,"extra_errcode",834);
			}
		}
	}

	@Override
	public void getUserCover(final long targetuid) {
		// Fetches a user's cover URL and post count. Whether the target is the current user is
		// fixed when the request is sent, and that decides whether the result updates the
		// logged-in user record or the stored profile of another user.
		final CurrentUser currentUser = LoginedUserMgr.getCurrentLoginedUser();
		if (currentUser != null) {
			final Intent intent = new Intent("action_getUserCover_end");
			GetCoverRequest.Builder builder = new GetCoverRequest.Builder();
			builder.uid(currentUser.getUserId());
			builder.baseinfo(HelperFunc.getMobRequestBase());
			builder.targetuid(targetuid);

			final boolean isSelf = currentUser.getUserId() == targetuid;
			try {
				AZusLog.e(logTag, " " + "getUserCover UserId = " + currentUser.getUserId());
				SocketRpcProxy.asyncCallSocketChanel("snsapp.getUserCover", builder.build().toByteArray(),
						10, new CocoSocketAsyncCallbackBase() {
							@Override
							public void ResponseFail(int errorcode, String errstr,String method,
													 byte[] reqParam) {
								sendErrcodeBroadcast(intent, "extra_errcode", 834);
								AZusLog.e(logTag, " " + "getUserCover  ResponseFail");
							}

							@Override
							public void ResponseSuccess(String method,
														byte[] reqParam, byte[] rspParam) {
								try {
									GetCoverResponse response = new Wire().parseFrom(rspParam, GetCoverResponse.class);
									if (response != null) {
										int returnCode = response.ret;
										AZusLog.e(logTag, " " + "getUserCover  returnCode = " + returnCode);
										if (returnCode == 0) {
											UserModel model = null;
											boolean changed = false;
											if (isSelf) {
												// For the current user, the reply overwrites both
												// fields even when coverurl is null, and a missing
												// post count becomes 0.
												currentUser.setSnsCoverUrl(response.coverurl);
												currentUser.setSnsPostCount(response.posttopiccount == null ? 0 : response.posttopiccount);
												LoginedUserMgr.setCurrentLoginedUser(currentUser);
											}else{
												model = UserHelper.getUserModel(targetuid);
												// For another user, each field is compared with the
												// stored model and the model is saved only if
												// something differs; a null posttopiccount leaves
												// the stored count as it was. For example, stored
												// cover A with count 5 and a reply of A with no
												// count causes no save.
												if (!HelperFunc.stringIsEqual(response.coverurl, model.getSnsCoverUrl())) {
													changed = true;
													model.setSnsCoverUrl(response.coverurl);
												}
												if(response.posttopiccount != null && response.posttopiccount != model.getSnsPostCount()){
													changed = true;
													model.setSnsPostCount(response.posttopiccount);
												}

												if (changed) {
													UserHelper.saveUserFromSns(model);
												}
											}
											sendErrcodeBroadcast(intent, "extra_errcode", 833);
										} else {
											sendErrcodeBroadcast(intent, "extra_errcode", 834);
										}
									} else {
										sendErrcodeBroadcast(intent, "extra_errcode", 834);
									}

								} catch (Exception e) {
									AZusLog.e(logTag, " " + "getUserCover  exception = " + e);
									sendErrcodeBroadcast(intent, "extra_errcode", 834);
								}
							}
						});
			} catch (Exception e) {
				AZusLog.e(logTag, " " + "getUserCover  exception = " + e);
				sendErrcodeBroadcast(intent,"extra_errcode",834);
			}
		}
	}

	@Override
	public void getUserSnsProfileImg(final long targetuid) {
		final CurrentUser currentUser = LoginedUserMgr.getCurrentLoginedUser();
		if (currentUser != null) {
			final Intent intent = new Intent("action_getUserSnsProfileImg_end");
			GetUserSnsProfileImgRequest.Builder builder = new GetUserSnsProfileImgRequest.Builder();
			builder.uid(currentUser.getUserId());
			builder.baseinfo(HelperFunc.getMobRequestBase());
			builder.targetuid(targetuid);

			// builder.targetuid is the value set just above, so this matches the targetuid
			// parameter.
			final boolean isSelf = currentUser.getUserId() == builder.targetuid;
			try {
				AZusLog.e(logTag, " " + "getUserSnsProfileImg UserId = " + currentUser.getUserId());
				SocketRpcProxy.asyncCallSocketChanel("snsapp.getUserSnsProfileImg", builder.build().toByteArray(),
						10, new CocoSocketAsyncCallbackBase() {
							@Override
							public void ResponseFail(int errorcode, String errstr, String method,
													 byte[] reqParam) {
								sendErrcodeBroadcast(intent, "extra_errcode", 834);
								AZusLog.e(logTag, " " + "getUserSnsProfileImg  ResponseFail");
							}

							@Override
							public void ResponseSuccess(String method,
														byte[] reqParam, byte[] rspParam) {
								try {
									GetUserSnsProfileImgResponse response = new Wire().parseFrom(rspParam, GetUserSnsProfileImgResponse.class);
									if (response != null) {
										int returnCode = response.ret;
										AZusLog.e(logTag, " " + "getUserSnsProfileImg  returnCode = " + returnCode);
										if (returnCode == 0) {
											UserModel model = null;
											boolean changed = false;
											if (isSelf) {
												// For the current user, the reply's URL list
												// replaces the stored one outright, even when it is
												// null or empty, and a missing hasPostTopic becomes
												// false.
												currentUser.setSnsProfileImgUrls(response.urls);
												currentUser.setSnsUsed(response.hasPostTopic == null ? false : response.hasPostTopic);
												LoginedUserMgr.setCurrentLoginedUser(currentUser);
											}else{
												model = UserHelper.getUserModel(targetuid);
												List<String> urls = model.getSnsProfileImgUrls();

												// A non-empty stored list is replaced whenever it
												// differs from the reply under List.equals (same
												// elements in the same order), which includes the
												// reply being empty or null. An empty or null stored
												// list only takes the reply if the reply has
												// entries. For example, stored [a,b] against reply
												// [b,a] is a change, while stored [] against reply
												// [] is not.
												if (urls !=null && !urls.isEmpty()) {
													if (!urls.equals(response.urls)) {
														changed = true;
														model.setSnsProfileImgUrls(response.urls);
													}
												}else{
													if (response.urls != null && !response.urls.isEmpty()) {
														changed = true;
														model.setSnsProfileImgUrls(response.urls);
													}
												}
												// hasPostTopic is applied only when present and
												// different from the stored flag; a missing value
												// never clears it.
												if (response.hasPostTopic !=null && response.hasPostTopic != model.isSnsUsed()) {
													changed = true;
													model.setSnsUsed(response.hasPostTopic);
												}
												
												if (changed) {
													UserHelper.saveUserFromSns(model);
												}
											}
											sendErrcodeBroadcast(intent, "extra_errcode", 833);
										} else {
											sendErrcodeBroadcast(intent, "extra_errcode", 834);
										}
									} else {
										sendErrcodeBroadcast(intent, "extra_errcode", 834);
									}

								} catch (Exception e) {
									AZusLog.e(logTag, " " + "getUserSnsProfileImg  exception = " + e);
									sendErrcodeBroadcast(intent, "extra_errcode", 834);
								}
							}
						});
			} catch (Exception e) {
				AZusLog.e(logTag, " " + "getUserSnsProfileImg  exception = " + e);
				sendErrcodeBroadcast(intent,"extra_errcode",834);
			}
		}
	}

	@Override
	public void getUserSnsProfile(final long targetuid) {
		final CurrentUser currentUser = LoginedUserMgr.getCurrentLoginedUser();
		if (currentUser != null) {
			final Intent intent = new Intent("action_getUserSnsProfileImg_end");
			GetUserSnsProfileRequest.Builder builder = new GetUserSnsProfileRequest.Builder();
			builder.uid(currentUser.getUserId());
			builder.baseinfo(HelperFunc.getMobRequestBase());
			builder.targetuid(targetuid);

			final boolean isSelf = currentUser.getUserId() == builder.targetuid;
			try {
				AZusLog.e(logTag, " " + "getUserSnsProfile UserId = " + currentUser.getUserId());
				SocketRpcProxy.asyncCallSocketChanel("snsapp.getUserSnsProfile", builder.build().toByteArray(),
						10, new CocoSocketAsyncCallbackBase() {
							@Override
							public void ResponseFail(int errorcode, String errstr, String method,
													 byte[] reqParam) {
								sendErrcodeBroadcast(intent, "extra_errcode", 834);
								AZusLog.e(logTag, " " + "getUserSnsProfile  ResponseFail");
							}

							@Override
							public void ResponseSuccess(String method,
														byte[] reqParam, byte[] rspParam) {
								try {
									GetUserSnsProfileResponse response = new Wire().parseFrom(rspParam, GetUserSnsProfileResponse.class);
									if (response != null) {
										int returnCode = response.ret;
										AZusLog.e(logTag, " " + "getUserSnsProfile  returnCode = " + returnCode);
										if (returnCode == 0) {
											UserModel model = null;
											// For the current user, URLs, the has-posted flag and
											// the cover are all overwritten from the reply without
											// comparison, unlike the change checks in getUserCover
											// and getUserSnsProfileImg.
											if (isSelf) {
												currentUser.setSnsProfileImgUrls(response.urls);
												currentUser.setSnsUsed(response.hasPostTopic == null ? false : response.hasPostTopic);
												currentUser.setSnsCoverUrl(response.coverurl);
												LoginedUserMgr.setCurrentLoginedUser(currentUser);
												
											}else{
												final BabaAccountPB mCocoAccountPB = response.profile;
												// Another user's data is stored only when the reply
												// carries an account profile; the model is built
												// from that profile and all SNS fields are
												// overwritten and saved unconditionally.
												if (mCocoAccountPB != null) {
													model = UserHelper.getUserModel(mCocoAccountPB);
													model.setSnsProfileImgUrls(response.urls);
													model.setStranger(response.isstranger == null ? false:response.isstranger);
													model.setSnsUsed(response.hasPostTopic == null ? false : response.hasPostTopic);
													model.setSnsCoverUrl(response.coverurl);
													UserHelper.saveUserFromSns(model);
													// The stranger limit changes only when the server
													// sends one, unlike getUserRecentSnsData, which
													// stores 0 when the field is missing.
													if(response.strangerlimit != null){
														UserHelper.setSnsStrangerLimite(response.strangerlimit);
													}
													AZusLog.e(logTag, "mCocoAccountPB " + model.toString());
												}
											}
											// Runs for both self and other targets once ret is 0,
											// after the model updates above, and passes 0L as its
											// first argument.
											SnsHelper.dealFriendUserInfo(0L,targetuid,response);
										    intent.putExtra("cocoIdIndex", targetuid);
											sendErrcodeBroadcast(intent, "extra_errcode", 833);
										} else {
											sendErrcodeBroadcast(intent, "extra_errcode", 834);
										}
									} else {
										sendErrcodeBroadcast(intent, "extra_errcode", 834);
									}

								} catch (Exception e) {
									AZusLog.e(logTag, " " + "getUserSnsProfile  exception = " + e);
									sendErrcodeBroadcast(intent, "extra_errcode", 834);
								}
							}
						});
			} catch (Exception e) {
				AZusLog.e(logTag, " " + "getUserSnsProfile  exception = " + e);
				sendErrcodeBroadcast(intent,"extra_errcode",834);
			}
		}
	}

}
