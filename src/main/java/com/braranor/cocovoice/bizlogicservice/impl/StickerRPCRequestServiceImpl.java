/*
 * Runs three sticker RPCs over the socket channel for the logged-in user: syncing the sticker and
 * custom-sticker lists, uploading custom stickers, and fetching one sticker's detail. Each method
 * builds a protobuf request carrying the uid and HelperFunc's request base, passes its bytes to
 * SocketRpcProxy with a timeout of 10 and an anonymous callback, and that callback parses the
 * reply with Wire. Transport failures, unparseable replies and a nonzero ret are reported by
 * sending the method's intent with its error code in an "_errcode" extra. The sync path also
 * stores sync timestamps through SettingHelper and writes stickers through StickerHelper,
 * announcing success only after the database callback.
 */
package com.braranor.cocovoice.bizlogicservice.impl;

import android.content.Intent;

import com.obrilia.android.util.AZusLog;
import com.google.protobuf.InvalidProtocolBufferException;
import com.braranor.cocovoice.activity.helper.SettingHelper;
import com.braranor.cocovoice.activity.helper.StickerHelper;
import com.braranor.cocovoice.bizlogicservice.CocoBizServiceMgr;
import com.braranor.cocovoice.bizlogicservice.StickerRPCRequestService;
import com.braranor.cocovoice.bizlogicservice.impl.socket.CocoSocketAsyncCallbackBase;
import com.braranor.cocovoice.bizlogicservice.impl.socket.SocketRpcProxy;
import com.braranor.cocovoice.dao.CustomStickerDao;
import com.braranor.cocovoice.dao.LoginedUserMgr;
import com.braranor.cocovoice.dao.StickerDao;
import com.braranor.cocovoice.dao.model.CurrentUser;
import com.braranor.cocovoice.dao.model.CustomStickerModel;
import com.braranor.cocovoice.dao.model.StickerModel;
import com.braranor.cocovoice.utils.CocoLocalBroadcastUtil;
import com.braranor.cocovoice.utils.HelperFunc;
import com.selvevik.javaserver.compsticker.proto.GetStickerDetailRequest;
import com.selvevik.javaserver.compsticker.proto.GetStickerDetailResponse;
import com.selvevik.javaserver.compsticker.proto.StickerCustomizePB;
import com.selvevik.javaserver.compsticker.proto.StickerPB;
import com.selvevik.javaserver.compsticker.proto.SyncStickerListRequest;
import com.selvevik.javaserver.compsticker.proto.SyncStickerListResponse;
import com.selvevik.javaserver.compsticker.proto.UploadStickerCustomizeRequest;
import com.selvevik.javaserver.compsticker.proto.UploadStickerCustomizeResponse;
import com.squareup.wire.Wire;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class StickerRPCRequestServiceImpl implements StickerRPCRequestService {

	/**
	 * Created on the first getInstance call and returned on every later call.
	 */
	private static StickerRPCRequestServiceImpl instance;

	/**
	 * Checks the field and builds the instance only when it is still null; no locking is done
	 * around the check and the assignment.
	 */
	public static StickerRPCRequestServiceImpl getInstance() {
		if (instance != null) {
			return instance;
		}
		instance = new StickerRPCRequestServiceImpl();
		return instance;
	}

	@Override
	public void syncStickerList() {
		CurrentUser currentLoginedUser = LoginedUserMgr
				.getCurrentLoginedUser();
		// With no logged-in user nothing is sent and no broadcast goes out, so a listener for
		// action_synstickerlist_end hears nothing.
		if (currentLoginedUser != null) {
			final Intent intent = new Intent(
					"action_synstickerlist_end");
			// Every failure broadcast from this method carries 258; the success broadcasts below
			// carry 257.
			final int errcode = 258;

			SyncStickerListRequest.Builder builder = new SyncStickerListRequest.Builder();
			builder.uid(currentLoginedUser.getUserId());
			// The stored sticker and custom-sticker timestamps sent here are the same values the
			// response's server timestamps are later compared against to decide what to save.
			builder.clientStickerSyncTimestamp(SettingHelper.getStickerTime()) ;
			builder.clientCustomizeSyncTimestamp(SettingHelper.getCustomStickerTime()) ;
			builder.baseinfo(HelperFunc.getMobRequestBase());
			try {
				// An exception thrown while building or dispatching the call is caught below and
				// reported with the same 258 broadcast as a callback failure.
				SocketRpcProxy.asyncCallSocketChanel(
						"stickerproxy.syncStickerList", builder
								.build().toByteArray(),
						10,
						new CocoSocketAsyncCallbackBase() {

							@Override
							public void ResponseFail(int errorcode,
									String errstr, String method, byte[] reqParam) {
								super.ResponseFail(errorcode, errstr, method,
										reqParam);
								AZusLog.e("StickerRPCRequestServiceImpl", "errorcode = " + errorcode +" errstr = " +  errstr);
								CocoLocalBroadcastUtil
										.sendLocalBroadcast(intent,
												"action_synstickerlist_errcode",
												errcode);
							}

							@Override
							public void ResponseSuccess(String method,
									byte[] reqParam, byte[] rspParam) {
								super.ResponseSuccess(method, reqParam,
										rspParam);
								// Stays null if parsing throws, and the null check below then
								// treats the reply as a failure.
								SyncStickerListResponse  response = null;
								try {
									response = new Wire().parseFrom(rspParam,
											SyncStickerListResponse.class);
								} catch (InvalidProtocolBufferException e) {
									e.printStackTrace();
								} catch (IOException e) {
									e.printStackTrace();
								}
								if (response == null) {
									CocoLocalBroadcastUtil.sendLocalBroadcast(intent, "action_synstickerlist_errcode",errcode);
								}else {
									int returnCode = response.ret;
									AZusLog.d("StickerRPCRequestServiceImpl","SyncStickerListRequest returnCode = " +returnCode);
									AZusLog.d("StickerRPCRequestServiceImpl","SyncStickerListRequest getStickerListList = " + response.stickerList.size());
									AZusLog.d("StickerRPCRequestServiceImpl","SyncStickerListRequest getStickerCustomizeListList = " +response.stickerCustomizeList.size());
									if (returnCode == 0) {
										boolean changed = false ;
										// An absent server timestamp counts as 0, so a stored 0
										// with a missing field counts as unchanged.
										long stickerTime = 0 ;
										if (response.serverStickerSyncTimestamp != null)
											stickerTime= response.serverStickerSyncTimestamp ;
										long customizeTime = 0 ;
										if (response.serverCustomizeSyncTimestamp !=null)
											customizeTime = response.serverCustomizeSyncTimestamp ;
										// Only the sticker timestamp sets changed; e.g. stored
										// 1000 and server 1500 saves the list and stores 1500,
										// while stored 1000 and server 1000 saves nothing and
										// broadcasts 257 at once.
										if (SettingHelper.getStickerTime() != stickerTime) {
											changed = true ;
										}
										if (changed) {
											SettingHelper.saveNewSticker(changed) ;
											SettingHelper.saveStickerTime(stickerTime);
										}
										// Recorded on every reply with ret 0, whether or not
										// anything changed.
										SettingHelper.saveStickerUpdateTime(System.currentTimeMillis());
										
										List<StickerPB> stickerList = response.stickerList ;
										List<StickerCustomizePB> customizeList = response.stickerCustomizeList ;
										// If changed is true but the list is null, neither this
										// branch nor the one below sends 257, so no success
										// broadcast goes out.
										if (stickerList != null && changed) {
											List<StickerModel> dataList =  new ArrayList<>();
											for (StickerPB pb : stickerList) {
												StickerModel model = StickerModel.getStickerModel(pb) ;
												// Entries that getStickerModel turns into null are
												// dropped rather than saved.
												if (model != null) {
													dataList.add(model) ;
													AZusLog.d("StickerRPCRequestServiceImpl", model.toString());
												}
											}
											// 257 is sent from the DAO callback so that receivers
											// reading the stickers run after the write has
											// finished.
											StickerHelper.saveSticker(dataList, new StickerDao.DBOperationCallback() {
												
												@Override
												public void onFinished() {
													CocoLocalBroadcastUtil.sendLocalBroadcast(
															intent,
															"action_synstickerlist_errcode",
															257);
												}
											}) ;
										}
										if (!changed) {
											CocoLocalBroadcastUtil
											.sendLocalBroadcast(
													intent,
													"action_synstickerlist_errcode",
													257);
										}
										// Set as soon as ret is 0, before the custom-sticker save
										// below has started or finished.
										CocoBizServiceMgr.getDataSyncService().setSyncStickSuccess(true) ;
										// Custom stickers are saved only when their timestamp
										// differs from the stored one; this part sends no
										// broadcast either way.
										if (customizeList != null && SettingHelper.getCustomStickerTime() != customizeTime) {
											List<CustomStickerModel> dataList =  new ArrayList<>();
											for (StickerCustomizePB pb : customizeList) {
												CustomStickerModel model = CustomStickerModel.getCustomStickerModel(pb) ;
												if (model != null) {
													dataList.add(model) ;
													AZusLog.d("StickerRPCRequestServiceImpl", model.toString());
												}
											}
											// customizeTime is assigned twice and so cannot be
											// captured by the anonymous callback; this final copy
											// can.
											final long customizeTimeInner = customizeTime ;
											StickerHelper.saveCustomSticker(dataList, new CustomStickerDao.DBOperationCallback() {
												
												@Override
												public void onFinished() {
													// The stored custom timestamp advances only after
													// the save finishes, so until then the next sync
													// still sends the old value.
													SettingHelper.saveCustomStickerTime(customizeTimeInner);
												}
											});
										}
										
									} else {
										// A nonzero ret is reported with the same 258 code as a
										// transport failure.
										CocoLocalBroadcastUtil
												.sendLocalBroadcast(
														intent,
														"action_synstickerlist_errcode",
														errcode);
									}

								}

							}
						});
			} catch (Exception e) {
				e.printStackTrace();
				CocoLocalBroadcastUtil
						.sendLocalBroadcast(
								intent,
								"action_synstickerlist_errcode",
								errcode);
			}
		}
		
	}

	@Override
	public void uploadStickerCustomize(List<StickerCustomizePB.Builder> customList) {
		CurrentUser currentLoginedUser = LoginedUserMgr.getCurrentLoginedUser();
		if (currentLoginedUser != null) {
			final Intent intent = new Intent(
					"action_uploadStickerCustomize_end");
			// Failures carry 260; a successful upload sends no broadcast at all.
			final int errcode = 260;
			UploadStickerCustomizeRequest.Builder builder = new UploadStickerCustomizeRequest.Builder();
			builder.uid(currentLoginedUser.getUserId());
			List<StickerCustomizePB> stickerList = new ArrayList<StickerCustomizePB>() ;
			// Each builder is built into a message here, so the request holds the builders' state
			// at call time.
			for (StickerCustomizePB.Builder b : customList) {
				stickerList.add(b.build()) ;
			}
			builder.stickerCustomize(stickerList) ;
			builder.baseinfo(HelperFunc.getMobRequestBase());
			try {
				SocketRpcProxy.asyncCallSocketChanel(
						"stickerproxy.uploadStickerCustomize", builder
								.build().toByteArray(),
						10,
						new CocoSocketAsyncCallbackBase() {

							@Override
							public void ResponseFail(int errorcode,
									String errstr, String method, byte[] reqParam) {
								super.ResponseFail(errorcode, errstr, method,
										reqParam);
								AZusLog.e("StickerRPCRequestServiceImpl",
										"errorcode = " + errorcode
												+ " errstr = " + errstr);
								// Transport failure is reported under the upload's own intent and
								// extra key, separate from the sync ones.
								CocoLocalBroadcastUtil
										.sendLocalBroadcast(
												intent,
												"action_uploadStickerCustomize_errcode",
												errcode);
							}

							@Override
							public void ResponseSuccess(String method,
									byte[] reqParam, byte[] rspParam) {
								super.ResponseSuccess(method, reqParam,
										rspParam);
								UploadStickerCustomizeResponse response = null;
								try {
									response = new Wire().parseFrom(rspParam,
											UploadStickerCustomizeResponse.class);
								} catch (InvalidProtocolBufferException e) {
									e.printStackTrace();
								} catch (IOException e) {
									e.printStackTrace();
								}
								if (response == null) {
									CocoLocalBroadcastUtil.sendLocalBroadcast(
											intent,
											"action_uploadStickerCustomize_errcode",
											errcode);
								} else {
									// uploadSuccess is only logged; ret alone decides whether an
									// error broadcast is sent.
									int returnCode = response.ret;
									AZusLog.d("StickerRPCRequestServiceImpl",
											"uploadStickerCustomize returnCode = "
													+ returnCode
													+ "  bSuccess = " + response.uploadSuccess);
									if (returnCode != 0) {
										CocoLocalBroadcastUtil.sendLocalBroadcast(
												intent,
												"action_uploadStickerCustomize_errcode",
												errcode);
									} 

								}

							}
						});
			} catch (Exception e) {
				e.printStackTrace();
				CocoLocalBroadcastUtil
						.sendLocalBroadcast(
								intent,
								"action_uploadStickerCustomize_errcode",
								errcode);
			}
		}
		
	}

	@Override
	public void getStickerDetail(long stickerID)
	{
		CurrentUser currentLoginedUser = LoginedUserMgr
				.getCurrentLoginedUser();
		// A negative stickerID or no logged-in user returns without sending a request or any
		// broadcast.
		if (currentLoginedUser != null && stickerID >=0) {
			final Intent intent = new Intent(
					"action_getstickerdetail_end");
			// Failures carry 262; a stored detail is announced with 261.
			final int errcode = 262;

			GetStickerDetailRequest.Builder builder = new GetStickerDetailRequest.Builder();
			builder.uid(currentLoginedUser.getUserId());
			builder.sid(stickerID) ;
			builder.baseinfo(HelperFunc.getMobRequestBase());
			try {
				SocketRpcProxy.asyncCallSocketChanel(
						"stickerproxy.getStickerDetail", builder
								.build().toByteArray(),
						10,
						new CocoSocketAsyncCallbackBase() {

							@Override
							public void ResponseFail(int errorcode,
									String errstr, String method, byte[] reqParam) {
								super.ResponseFail(errorcode, errstr, method,
										reqParam);
								AZusLog.e("StickerRPCRequestServiceImpl", "errorcode = " + errorcode +" errstr = " +  errstr);
								CocoLocalBroadcastUtil
										.sendLocalBroadcast(intent,
												"action_getstickerdetail_errcode",
												errcode);
							}

							@Override
							public void ResponseSuccess(String method,
									byte[] reqParam, byte[] rspParam) {
								super.ResponseSuccess(method, reqParam,
										rspParam);
								GetStickerDetailResponse  response = null;
								try {
									response = new Wire().parseFrom(rspParam,
											GetStickerDetailResponse.class);
								} catch (InvalidProtocolBufferException e) {
									e.printStackTrace();
								} catch (IOException e) {
									e.printStackTrace();
								}
								if (response == null) {
									CocoLocalBroadcastUtil.sendLocalBroadcast(intent, "action_getstickerdetail_errcode",errcode);
								}else {
									int returnCode = response.ret;
									AZusLog.d("StickerRPCRequestServiceImpl","GetStickerDetailRequest returnCode = " +returnCode);
									if (returnCode == 0) {
										StickerPB stickerDetail = response.stickerDetail ;
										// A reply with ret 0 but no detail is still reported as
										// failure with 262.
										if (stickerDetail != null) {
											List<StickerModel> dataList =  new ArrayList<>();
											StickerModel model = StickerModel.getStickerModel(stickerDetail) ;
											// If the model comes back null, dataList stays empty
											// and addSticker is still called with it, so 261 is
											// sent from its callback all the same.
											if (model != null) {
												dataList.add(model) ;
												AZusLog.d("StickerRPCRequestServiceImpl", model.toString());
											}
											StickerHelper.addSticker(dataList, new StickerDao.DBOperationCallback() {
												
												@Override
												public void onFinished() {
													CocoLocalBroadcastUtil.sendLocalBroadcast(
															intent,
															"action_getstickerdetail_errcode",
															261);
												}
											}) ;
										} else {
											CocoLocalBroadcastUtil.sendLocalBroadcast(intent, "action_getstickerdetail_errcode", errcode);
										}
									} else {
										CocoLocalBroadcastUtil
												.sendLocalBroadcast(
														intent,
														"action_getstickerdetail_errcode",
														errcode);
									}

								}

							}
						});
			} catch (Exception e) {
				e.printStackTrace();
				// Covers exceptions from building or dispatching the request, reported with the
				// same 262 code as a callback failure.
				CocoLocalBroadcastUtil
						.sendLocalBroadcast(
								intent,
								"action_getstickerdetail_errcode",
								errcode);
			}
		
		}
		
	}

}
