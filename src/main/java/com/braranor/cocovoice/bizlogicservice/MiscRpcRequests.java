/*
 * Builds request messages for a set of miscellaneous server procedures, sends each one through
 * SocketRpcClient.callMethod, and turns the asynchronous reply into local side effects. Every
 * public method first reads the logged-in user and returns without sending or notifying anything
 * when there is none. The trace methods only log the outcome. The anonymous investigation methods
 * and the gold reward, collect, rank and notify methods report back through a local broadcast
 * whose extra_code is 600 on success and 601 on failure. The playground, plugin, third-party login
 * and gold activity methods dispatch numbered events through EventDispatcher instead. Four of the
 * gold methods share in-flight flags and request timestamps held in the caller's
 * GoldStateListener, so a repeat call is dropped while the first is still outstanding.
 */
package com.braranor.cocovoice.bizlogicservice;

import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.obrilia.android.util.AZusLog;
import com.braranor.baba.BabaApplication;
import com.braranor.baba.R;
import com.braranor.baba.SessionManager;
import com.braranor.cocovoice.activity.anonymous.AnonymousInvestigationManager;
import com.braranor.cocovoice.activity.cache.UserPrefs;
import com.braranor.cocovoice.activity.gold.GoldActivityManager;
import com.braranor.cocovoice.activity.gold.GoldStateListener;
import com.braranor.cocovoice.activity.setting.LanguageManager;
import com.braranor.cocovoice.activity.social.playground.PlaygroundManager;
import com.braranor.cocovoice.activity.social.plugin.SocialPluginManager;
import com.braranor.cocovoice.bizlogicservice.impl.socket.EmptyAsyncCallback;
import com.braranor.cocovoice.bizlogicservice.impl.socket.SessionMessageUtil;
import com.braranor.cocovoice.bizlogicservice.impl.socket.SocketRpcClient;
import com.braranor.cocovoice.cache.HttpTrackStats;
import com.braranor.cocovoice.dao.DaoManager;
import com.braranor.cocovoice.dao.LoginedUserManager;
import com.braranor.cocovoice.dao.model.CurrentUser;
import com.braranor.cocovoice.dao.model.SessionModel;
import com.braranor.cocovoice.proto.WireUtils;
import com.braranor.cocovoice.service.EventDispatcher;
import com.braranor.cocovoice.utils.AppUtils;
import com.braranor.cocovoice.utils.LocalBroadcastHelper;
import com.selvevik.javaserver.misc.proto.ClientAdTraceRequest;
import com.selvevik.javaserver.misc.proto.ClientAdTraceResponse;
import com.selvevik.javaserver.misc.proto.ClientSomaTeamTraceRequest;
import com.selvevik.javaserver.misc.proto.ClientSomaTeamTraceResponse;
import com.selvevik.javaserver.misc.proto.CollectGoldRequest;
import com.selvevik.javaserver.misc.proto.CollectGoldResponse;
import com.selvevik.javaserver.misc.proto.DeleteAnonymousInvestigationReplyRequest;
import com.selvevik.javaserver.misc.proto.DeleteAnonymousInvestigationReplyResponse;
import com.selvevik.javaserver.misc.proto.DeleteAnonymousInvestigationRequest;
import com.selvevik.javaserver.misc.proto.DeleteAnonymousInvestigationResponse;
import com.selvevik.javaserver.misc.proto.EndAnonymousInvestigationRequest;
import com.selvevik.javaserver.misc.proto.EndAnonymousInvestigationResponse;
import com.selvevik.javaserver.misc.proto.FileTransferTraceRequest;
import com.selvevik.javaserver.misc.proto.FileTransferTraceResponse;
import com.selvevik.javaserver.misc.proto.GetAnonymousInvestigationSettingRequest;
import com.selvevik.javaserver.misc.proto.GetAnonymousInvestigationSettingResponse;
import com.selvevik.javaserver.misc.proto.GetGoldActivityInfoRequest;
import com.selvevik.javaserver.misc.proto.GetGoldActivityInfoResponse;
import com.selvevik.javaserver.misc.proto.GetGoldNotifyRequest;
import com.selvevik.javaserver.misc.proto.GetGoldNotifyResponse;
import com.selvevik.javaserver.misc.proto.GetPlayerIdRequest;
import com.selvevik.javaserver.misc.proto.GetPlayerIdResponse;
import com.selvevik.javaserver.misc.proto.GetPlaygroundInfoRequest;
import com.selvevik.javaserver.misc.proto.GetPlaygroundInfoResponse;
import com.selvevik.javaserver.misc.proto.GetRankListRequest;
import com.selvevik.javaserver.misc.proto.GetRankListResponse;
import com.selvevik.javaserver.misc.proto.GetSocialPluginRequest;
import com.selvevik.javaserver.misc.proto.GetSocialPluginResponse;
import com.selvevik.javaserver.misc.proto.GetTaskStatusRequest;
import com.selvevik.javaserver.misc.proto.GetTaskStatusResponse;
import com.selvevik.javaserver.misc.proto.ListAnonymousInvestigationRequest;
import com.selvevik.javaserver.misc.proto.ListAnonymousInvestigationResponse;
import com.selvevik.javaserver.misc.proto.ListGoldRewardRequest;
import com.selvevik.javaserver.misc.proto.ListGoldRewardResponse;
import com.selvevik.javaserver.misc.proto.PublishAnonymousInvestigationRequest;
import com.selvevik.javaserver.misc.proto.PublishAnonymousInvestigationResponse;
import com.selvevik.javaserver.misc.proto.SettingAnonymousInvestigationRequest;
import com.selvevik.javaserver.misc.proto.SettingAnonymousInvestigationResponse;
import com.selvevik.javaserver.misc.proto.ThirdPartyLoginRequest;
import com.selvevik.javaserver.misc.proto.ThirdPartyLoginResponse;
import com.selvevik.javaserver.misc.proto.WatchVideoAdsRequest;
import com.selvevik.javaserver.misc.proto.WatchVideoAdsResponse;

import java.util.UUID;

/**
 * Socket RPC requests to the misc proxy that are not related to a specific module.
 */
public final class MiscRpcRequests {
	

    /**
     * pageAction 0 for a show and 1 for a click (as MiscRPCRequestServiceImpl's ADACTION_SHOW and
     * ADACTION_CLICK), with adSource 1 (Facebook). The sibling methods vary only adSource: 2
     * (Google), 3 (Elvirio), or 0 (Soma) when an ad id is passed.
     */
    public static void trackAdClick(String trackCode){
        // Passes ad id 0, source 1 and pageAction 0. The eight public track methods differ only in
        // the adId, adSource and pageAction triple they hand to sendClientAdTrace; the message
        // building is shared there.
        sendClientAdTrace(0, trackCode, 1, 0);
    }

    public static void trackAdImpression(String trackCode){
    	// Same source as trackAdClick but with pageAction 1, so the server can tell the two events
    	// apart only by that field.
    	sendClientAdTrace(0, trackCode, 1, 1);
    }
    
    public static void trackAdSecondSourceClick(String trackCode){
    	// Source 2 with pageAction 0. Its impression counterpart below uses pageAction 1, matching
    	// the source 1 pair.
    	sendClientAdTrace(0, trackCode, 2, 0);
    }

    public static void trackAdSecondSourceImpression(String trackCode){
    	sendClientAdTrace(0, trackCode, 2, 1);
    }
    
    public static void trackAdWithId(long id, String trackCode) {
    	// A nonzero ad id is passed through only from this method and the next; both send source
    	// 0, and every other wrapper sends an id of 0.
    	sendClientAdTrace(id, trackCode, 0, 0);
    }
    
    public static void trackAdImpressionWithId(long id, String trackCode) {
    	sendClientAdTrace(id, trackCode, 0, 1);
    }
    
    public static void trackAdThirdSourceClick(String trackCode){
    	// Source 3 pair: pageAction 0 here and 1 in the impression method, which completes the
    	// pattern of one click/impression pair per source.
    	sendClientAdTrace(0, trackCode, 3, 0);
    }
    
    public static void trackAdThirdSourceImpression(String trackCode){
    	sendClientAdTrace(0, trackCode, 3, 1);
    }
    
    /**
     * Shared builder for all ad traces: fills user, device and locale fields, sends the request,
     * and only logs the result. No error or outcome is returned to the caller or broadcast.
     */
    private static void sendClientAdTrace(long adId, String trackCode, int adSource, int pageAction) {
    	// Without a logged-in user there is no uid to report, so the trace is dropped silently
    	// rather than sent with a missing id.
    	CurrentUser user = LoginedUserManager.getCurrentUser();
    	if (user == null) {
    		return;
    	}
        AZusLog.d("MiscRPCRequestServiceImpl", "track:" + trackCode + " adsource:" + adSource + " pageAction:" + pageAction);
    	// Each field below is read at call time, so a language or network change between two
    	// traces shows up in the second one.
    	ClientAdTraceRequest.Builder builder = new ClientAdTraceRequest.Builder();
    	builder.baseinfo(AppUtils.getBaseInfo());
    	builder.uid(user.getUserId());
        builder.adId(adId);
    	// The caller's trackCode travels as adPosition; it is not checked, so a null code is
    	// passed straight to the builder.
    	builder.adPosition(trackCode);
        builder.adSource(adSource);
    	builder.pageAction(pageAction);
    	// devType is always 1 for every trace built in this class.
    	builder.devType(1);
    	builder.version(BabaApplication.getVersionName());
    	// A fresh random UUID is generated per request, so two identical traces still carry
    	// distinct ids.
    	builder.uuid(UUID.randomUUID().toString());
    	builder.imsi(AppUtils.getImsi());
    	builder.countryCode(user.getCountryInt());
    	builder.language(LanguageManager.getCurrentLanguage());
    	builder.netType(AppUtils.getNetType(BabaApplication.getAppContext()));
    	// Fire-and-forget call; the anonymous callback below exists only for logging, and its
    	// super calls keep whatever base handling EmptyAsyncCallback provides.
    	SocketRpcClient.callMethod("miscproxy.clientAdTrace", builder.build().toByteArray(), 10,
                new EmptyAsyncCallback() {
                    @Override
                    public void ResponseFail(int retcode, String functionName, String errorMsg, byte[] sendpackbuf) {
                        // The super call runs before the log so the base class handles the failure
                        // first; only retcode is logged, not errorMsg.
                        super.ResponseFail(retcode, functionName, errorMsg, sendpackbuf);
                        AZusLog.d("MiscRPCRequestServiceImpl", "clientAdTrace fail:" + retcode);
                    }

                    @Override
                    public void ResponseSuccess(String functionName, byte[] sendpackbuf, byte[] responsepackbuf) {
                        super.ResponseSuccess(functionName, sendpackbuf, responsepackbuf);
                        // Any parse or logging failure is swallowed, since nothing downstream
                        // depends on the trace reply.
                        try {
                            // If parseMessage returns null, reading response.ret throws and lands
                            // in the empty catch.
                            ClientAdTraceResponse response = WireUtils.parseMessage(responsepackbuf, ClientAdTraceResponse.class);
                            AZusLog.d("MiscRPCRequestServiceImpl", "clientAdTrace success:" + response.ret);
                        } catch (Exception e) {
                        }
                    }
                }, true, false);
    }
    
    /**
     * Variant with clickContent 0. The team creation time comes from the stored session keyed by
     * (0, "10000") when one exists.
     */
    public static void traceSomaTeam(){
    	// The lookup runs before any login check; the login check happens inside
    	// sendSomaTeamTrace, so with no user the lookup result is discarded.
    	SessionModel sessionModel = SessionMessageUtil.getSession(0, String.valueOf(10000));
    	if (sessionModel != null) {
    		// Uses the time of the last message in that session as the created value.
    		sendSomaTeamTrace(0, "SOMA Team", sessionModel.getMsgTime());
    	}
    	else {
    		// With no such session, the current server time stands in for the created value, so a
    		// trace is sent either way.
    		sendSomaTeamTrace(0, "SOMA Team", SessionManager.getInstance().getServerTime());
    	}
    }
    
    /**
     * Variant with clickContent 1, where the caller supplies the title and created time directly.
     */
    public static void traceSomaTeam(String title, long created){
    	sendSomaTeamTrace(1, title, created);
    }
    
    /**
     * Same pattern as sendClientAdTrace: builds a team trace from user and device data, sends it,
     * and only logs the reply.
     */
    private static void sendSomaTeamTrace(int clickContent, String title, long created) {
    	CurrentUser user = LoginedUserManager.getCurrentUser();
    	if (user == null) {
    		return;
    	}
    	
    	ClientSomaTeamTraceRequest.Builder builder = new ClientSomaTeamTraceRequest.Builder();
    	builder.baseinfo(AppUtils.getBaseInfo());
    	builder.uid(user.getUserId());
    	builder.clickContent(clickContent);
    	// A null title becomes an empty string before it reaches the builder.
    	builder.teamTitile(title == null ? "" : title);
    	builder.teamCreated(created);
    	builder.devType(1);
    	builder.version(BabaApplication.getVersionName());
    	builder.uuid(UUID.randomUUID().toString());
    	builder.imsi(AppUtils.getImsi());
    	builder.countryCode(user.getCountryInt());
    	builder.language(LanguageManager.getCurrentLanguage());
    	builder.netType(AppUtils.getNetType(BabaApplication.getAppContext()));
    	// Like the ad trace, the callback only logs; failures and parse errors never reach the
    	// caller.
    	SocketRpcClient.callMethod("miscproxy.clientSomaTeamTrace", builder.build().toByteArray(), 10,
                new EmptyAsyncCallback() {
                    @Override
                    public void ResponseFail(int retcode, String functionName, String errorMsg, byte[] sendpackbuf) {
                        super.ResponseFail(retcode, functionName, errorMsg, sendpackbuf);
                        AZusLog.d("MiscRPCRequestServiceImpl", "clientSomaTeamTrace fail:" + retcode);
                    }

                    @Override
                    public void ResponseSuccess(String functionName, byte[] sendpackbuf, byte[] responsepackbuf) {
                        super.ResponseSuccess(functionName, sendpackbuf, responsepackbuf);
                        try {
                            // A null or unparsable reply makes the log line throw, and the catch
                            // below ignores it.
                            ClientSomaTeamTraceResponse response = WireUtils.parseMessage(responsepackbuf, ClientSomaTeamTraceResponse.class);
                            AZusLog.d("MiscRPCRequestServiceImpl", "clientSomaTeamTrace success:" + response.ret);
                        } catch (Exception e) {
                        }
                    }
                }, true, false);
    	
    }

	/**
	 * Copies one HttpTrackStats record into a file transfer trace and sends it. httpTrackStats
	 * must be non-null once a user is logged in, because its fields are read directly.
	 */
	public static void traceFileTransfer(
			HttpTrackStats httpTrackStats) {

    	CurrentUser user = LoginedUserManager.getCurrentUser();
    	if (user == null) {
    		return;
    	}
    	
    	FileTransferTraceRequest.Builder builder = new FileTransferTraceRequest.Builder();
    	builder.baseinfo(AppUtils.getBaseInfo());
    	builder.uid(user.getUserId());
    	// The url is reported as the file name, and type, source and direction map to fileType,
    	// fileModule and operateType respectively.
    	builder.fileName(httpTrackStats.url);
    	builder.fileType(httpTrackStats.type);
    	builder.fileModule(httpTrackStats.source);
    	builder.fileSize(httpTrackStats.fileSize);
    	builder.operateType(httpTrackStats.direction);
    	builder.actionType(httpTrackStats.result);
    	builder.operateStatus(httpTrackStats.status);
    	builder.operateNumber(httpTrackStats.count);
    	// Cost time is taken from getDuration() at send time, so the stats object should be
    	// complete before this call.
    	builder.operateCosttime(httpTrackStats.getDuration());
    	builder.operateLog(httpTrackStats.report);
    	// Unlike the ad and team traces, this request sets no language field; the remaining device
    	// fields match the other traces.
    	builder.imsi(AppUtils.getImsi());
    	builder.countryCode(user.getCountryInt());
    	builder.netType(AppUtils.getNetType(BabaApplication.getAppContext()));
    	builder.devType(1);
    	builder.version(BabaApplication.getVersionName());
    	builder.uuid(UUID.randomUUID().toString());
    	// The reply is only logged; a failed trace is not retried here.
    	SocketRpcClient.callMethod("miscproxy.clientFileTransferTrace", builder.build().toByteArray(), 10,
                new EmptyAsyncCallback() {
                    @Override
                    public void ResponseFail(int retcode, String functionName, String errorMsg, byte[] sendpackbuf) {
                        super.ResponseFail(retcode, functionName, errorMsg, sendpackbuf);
                        AZusLog.d("MiscRPCRequestServiceImpl", "clientFileTransferTrace fail:" + retcode);
                    }

                    @Override
                    public void ResponseSuccess(String functionName, byte[] sendpackbuf, byte[] responsepackbuf) {
                        super.ResponseSuccess(functionName, sendpackbuf, responsepackbuf);
                        try {
                            FileTransferTraceResponse response = WireUtils.parseMessage(responsepackbuf, FileTransferTraceResponse.class);
                            AZusLog.d("MiscRPCRequestServiceImpl", "clientFileTransferTrace success:" + response.ret);
                        } catch (Exception e) {
                        }
                    }
                }, true, false);
    	
	
		
	}

	/**
	 * Requests the anonymous investigation list for a region and reports through the
	 * action_listanonymousinvestigation_end broadcast. On success the parsed response is stored in
	 * AnonymousInvestigationManager before the broadcast, so receivers can read the list straight
	 * away.
	 */
	public static void listAnonymousInvestigation(String regionCode) {
    	 CurrentUser user = LoginedUserManager.getCurrentUser();
    	 if(user == null){
    		 return;
    	 }
    	 // One Intent is created per call and captured by both callbacks, so any extras put on it
    	 // travel with the broadcast for this call.
    	 final Intent intent = new Intent("action_listanonymousinvestigation_end");
    	 
     	ListAnonymousInvestigationRequest.Builder builder = new ListAnonymousInvestigationRequest.Builder();
     	builder.baseinfo(AppUtils.getBaseInfo());
     	builder.uid(user.getUserId());
     	// The region code is sent in the generic extraInfo field.
     	builder.extraInfo(regionCode);
     	SocketRpcClient.callMethod("miscproxy.listAnonymousInvestigation", builder.build().toByteArray(), 10,
                 new EmptyAsyncCallback() {
                     @Override
                     public void ResponseFail(int retcode, String functionName, String errorMsg, byte[] sendpackbuf) {
                         // Transport failure: the server-side retcode goes into "code" and
                         // extra_code is 601, the same shape as a nonzero ret from the server.
                         super.ResponseFail(retcode, functionName, errorMsg, sendpackbuf);
                         intent.putExtra("code", retcode);
                         LocalBroadcastHelper.sendBroadcastWithExtra(intent,
                                 "extra_code",
                                 601);
                     }

                     @Override
                     public void ResponseSuccess(String functionName, byte[] sendpackbuf, byte[] responsepackbuf) {
                         super.ResponseSuccess(functionName, sendpackbuf, responsepackbuf);
                         try {
                            ListAnonymousInvestigationResponse response = WireUtils.parseMessage(responsepackbuf, ListAnonymousInvestigationResponse.class);
                            // A null parse result is reported with code 2, the same value the
                            // catch block uses for a parse exception.
                            if (response == null) {
                            	intent.putExtra("code", 2);
                                LocalBroadcastHelper.sendBroadcastWithExtra(intent,
                                        "extra_code",
                                        601);
                            	return;
                            }
                    		int returnCode = response.ret;
                            AZusLog.d("MiscRPCRequestServiceImpl", "listAnonymousInvestigation returnCode===" + returnCode);

                            // Worked paths: ret 0 stores the list and broadcasts 600 with no
                            // "code" extra; ret 5 broadcasts 601 with code 5; unparsable bytes
                            // broadcast 601 with code 2.
                            if (returnCode == 0) {
                            	AnonymousInvestigationManager.setInvestigationList(response);
								LocalBroadcastHelper.sendBroadcastWithExtra(intent,
										"extra_code", 600);
                            } else {
                            	intent.putExtra("code", returnCode);
                                LocalBroadcastHelper.sendBroadcastWithExtra(intent,
                                        "extra_code",
                                        601);
                            }
                            
                        } catch (Exception e) {
                            // Any exception while parsing, storing or broadcasting ends up here
                            // and is reported as code 2 with extra_code 601.
                            AZusLog.e("MiscRPCRequestServiceImpl", "IOException = " + e);
                            intent.putExtra("code", 2);
                            LocalBroadcastHelper.sendBroadcastWithExtra(intent,
                                    "extra_code",
                                    601);
                        }
                    }
                }, true, false);
		
	}

	/**
	 * Publishes a new investigation with the given description. On success it broadcasts
	 * action_publishanonymousinvestigation_end with the server's share link.
	 */
	public static void publishAnonymousInvestigation(String description) {
		CurrentUser user = LoginedUserManager.getCurrentUser();
		if(user == null){
			return;
		}
		final Intent intent = new Intent("action_publishanonymousinvestigation_end");
	 	
		PublishAnonymousInvestigationRequest.Builder builder = new PublishAnonymousInvestigationRequest.Builder();
		builder.baseinfo(AppUtils.getBaseInfo());
		builder.uid(user.getUserId());
		builder.description(description);
		// The random UUID has its hyphens removed, for example a 36-character value becomes 32 hex
		// characters. A new one is generated on every call, so retrying creates a separate publish
		// request.
		builder.uuid(UUID.randomUUID().toString().replace("-", ""));
		SocketRpcClient.callMethod("miscproxy.publishAnonymousInvestigation", builder.build().toByteArray(), 10,
	             new EmptyAsyncCallback() {
	                 @Override
	                 public void ResponseFail(int retcode, String functionName, String errorMsg, byte[] sendpackbuf) {
	                     super.ResponseFail(retcode, functionName, errorMsg, sendpackbuf);
	                     // Failure handling matches the list call: retcode in "code", extra_code
	                     // 601.
	                     intent.putExtra("code", retcode);
				         LocalBroadcastHelper.sendBroadcastWithExtra(intent,
				                 "extra_code",
				                 601);
	                 }

	                 @Override
	                 public void ResponseSuccess(String functionName, byte[] sendpackbuf, byte[] responsepackbuf) {
	                     super.ResponseSuccess(functionName, sendpackbuf, responsepackbuf);
	                     try {
	                        PublishAnonymousInvestigationResponse response = WireUtils.parseMessage(responsepackbuf, PublishAnonymousInvestigationResponse.class);
	                        // Null parse results use code 2, matching the exception path.
	                        if (response == null) {
	                        	intent.putExtra("code", 2);
	                            LocalBroadcastHelper.sendBroadcastWithExtra(intent,
	                                    "extra_code",
	                                    601);
	                        	return;
	                        }
	                		int returnCode = response.ret;
	                        AZusLog.d("MiscRPCRequestServiceImpl", "publishAnonymousInvestigation returnCode===" + returnCode);

	                        if (returnCode == 0) {
	                        	// Only the success path puts share_link; receivers that see
	                        	// extra_code 601 should not expect it.
	                        	intent.putExtra("share_link", response.link);
								LocalBroadcastHelper.sendBroadcastWithExtra(intent,
										"extra_code", 600);
	                        } else {
	                        	intent.putExtra("code", returnCode);
		                        LocalBroadcastHelper.sendBroadcastWithExtra(intent,
		                                "extra_code",
		                                601);
	                        }
	                        
	                    } catch (Exception e) {
	                        AZusLog.e("MiscRPCRequestServiceImpl", "IOException = " + e);
	                        intent.putExtra("code", 2);
	                        LocalBroadcastHelper.sendBroadcastWithExtra(intent,
	                                "extra_code",
	                                601);
	                    }
	                }
	            }, true, false);
	 	
	}

	/**
	 * Ends the investigation identified by uuid. The caller's action string is echoed back on the
	 * success broadcast so the receiver can tell which UI step triggered the end.
	 */
	public static void endAnonymousInvestigation(String uuid, final String action) {
		CurrentUser user = LoginedUserManager.getCurrentUser();
		if(user == null){
			return;
		}
		final Intent intent = new Intent("action_endanonymousinvestigation_end");
	 	
		EndAnonymousInvestigationRequest.Builder builder = new EndAnonymousInvestigationRequest.Builder();
		builder.baseinfo(AppUtils.getBaseInfo());
		builder.uid(user.getUserId());
		builder.uuid(uuid);
		SocketRpcClient.callMethod("miscproxy.endAnonymousInvestigation", builder.build().toByteArray(), 10,
	             new EmptyAsyncCallback() {
	                 @Override
	                 public void ResponseFail(int retcode, String functionName, String errorMsg, byte[] sendpackbuf) {
	                     super.ResponseFail(retcode, functionName, errorMsg, sendpackbuf);
	                     // Failure carries retcode and 601, and no end_action is attached on any
	                     // failure path.
	                     intent.putExtra("code", retcode);
				    	 LocalBroadcastHelper.sendBroadcastWithExtra(intent,
				                 "extra_code",
				                 601);
	                 }

	                 @Override
	                 public void ResponseSuccess(String functionName, byte[] sendpackbuf, byte[] responsepackbuf) {
	                     super.ResponseSuccess(functionName, sendpackbuf, responsepackbuf);
	                     try {
	                        EndAnonymousInvestigationResponse response = WireUtils.parseMessage(responsepackbuf, EndAnonymousInvestigationResponse.class);
	                        if (response == null) {
	                        	intent.putExtra("code", 2);
		                        LocalBroadcastHelper.sendBroadcastWithExtra(intent,
		                                "extra_code",
		                                601);
	                        	return;
	                        }
	                		int returnCode = response.ret;
	                        AZusLog.d("MiscRPCRequestServiceImpl", "endAnonymousInvestigation returnCode===" + returnCode);

	                        if (returnCode == 0) {
	                        	// An empty or null action is left out entirely, so receivers see
	                        	// no end_action extra rather than an empty one.
	                        	if(!TextUtils.isEmpty(action)){
	                        		intent.putExtra("end_action", action);
	                        	}
								LocalBroadcastHelper.sendBroadcastWithExtra(intent,
										"extra_code", 600);
	                        } else {
	                        	intent.putExtra("code", returnCode);
		    					LocalBroadcastHelper.sendBroadcastWithExtra(intent,
		                                "extra_code",
		                                601);
	                        }
	                        
	                    } catch (Exception e) {
	                        AZusLog.e("MiscRPCRequestServiceImpl", "IOException = " + e);
	                        intent.putExtra("code", 2);
	                        LocalBroadcastHelper.sendBroadcastWithExtra(intent,
	                                "extra_code",
	                                601);
	                    }
	                }
	            }, true, false);
	 	

	}

	/**
	 * Deletes the investigation with the given uuid and reports through
	 * action_deleteanonymousinvestigation_end. On success nothing local is updated here; receivers
	 * must refresh their own state.
	 */
	public static void deleteAnonymousInvestigation(String uuid) {
		CurrentUser user = LoginedUserManager.getCurrentUser();
		if(user == null){
			return;
		}
		final Intent intent = new Intent("action_deleteanonymousinvestigation_end");
	 	
		DeleteAnonymousInvestigationRequest.Builder builder = new DeleteAnonymousInvestigationRequest.Builder();
		builder.baseinfo(AppUtils.getBaseInfo());
		builder.uid(user.getUserId());
		builder.uuid(uuid);
		SocketRpcClient.callMethod("miscproxy.deleteAnonymousInvestigation", builder.build().toByteArray(), 10,
	             new EmptyAsyncCallback() {
	                 @Override
	                 public void ResponseFail(int retcode, String functionName, String errorMsg, byte[] sendpackbuf) {
	                     super.ResponseFail(retcode, functionName, errorMsg, sendpackbuf);
	                     // Transport failure: retcode as "code", extra_code 601.
	                     intent.putExtra("code", retcode);
	                     LocalBroadcastHelper.sendBroadcastWithExtra(intent,
	                             "extra_code",
	                             601);
	                 }

	                 @Override
	                 public void ResponseSuccess(String functionName, byte[] sendpackbuf, byte[] responsepackbuf) {
	                     super.ResponseSuccess(functionName, sendpackbuf, responsepackbuf);
	                     try {
	                        DeleteAnonymousInvestigationResponse response = WireUtils.parseMessage(responsepackbuf, DeleteAnonymousInvestigationResponse.class);
	                        if (response == null) {
	                        	intent.putExtra("code", 2);
		                        LocalBroadcastHelper.sendBroadcastWithExtra(intent,
		                                "extra_code",
		                                601);
	                        	return;
	                        }
	                		int returnCode = response.ret;
	                        AZusLog.d("MiscRPCRequestServiceImpl", "deleteAnonymousInvestigation returnCode===" + returnCode);

	                        if (returnCode == 0) {
								// Success sends only extra_code 600; no other extras are put on
								// this path.
								LocalBroadcastHelper.sendBroadcastWithExtra(intent,
										"extra_code", 600);
	                        } else {
	                        	intent.putExtra("code", returnCode);
		                        LocalBroadcastHelper.sendBroadcastWithExtra(intent,
		                                "extra_code",
		                                601);
	                        }
	                        
	                    } catch (Exception e) {
	                        AZusLog.e("MiscRPCRequestServiceImpl", "IOException = " + e);
	                        intent.putExtra("code", 2);
	                        LocalBroadcastHelper.sendBroadcastWithExtra(intent,
	                                "extra_code",
	                                601);
	                    }
	                }
	            }, true, false);
	 	

	}

	/**
	 * Sends both settings but keeps only muteNotification locally, and only after the server
	 * returns ret 0. muteNotification is final because the success callback reads it.
	 */
	public static void settingAnonymousInvestigation(final boolean muteNotification, boolean receiveMessages) {
		CurrentUser user = LoginedUserManager.getCurrentUser();
		if(user == null){
			return;
		}
		final Intent intent = new Intent("action_settinganonymousinvestigation_end");
	 	
		SettingAnonymousInvestigationRequest.Builder builder = new SettingAnonymousInvestigationRequest.Builder();
		builder.baseinfo(AppUtils.getBaseInfo());
		builder.uid(user.getUserId());
		builder.muteNotification(muteNotification);
		// receiveMessages is sent to the server only; nothing in this method stores it on the
		// client.
		builder.receiveMessages(receiveMessages);
		SocketRpcClient.callMethod("miscproxy.settingAnonymousInvestigation", builder.build().toByteArray(), 10,
	             new EmptyAsyncCallback() {
	                 @Override
	                 public void ResponseFail(int retcode, String functionName, String errorMsg, byte[] sendpackbuf) {
	                     super.ResponseFail(retcode, functionName, errorMsg, sendpackbuf);
	                     // On failure the local mute setting is left unchanged, so client and
	                     // server stay consistent.
	                     intent.putExtra("code", retcode);
	                     LocalBroadcastHelper.sendBroadcastWithExtra(intent,
	                             "extra_code",
	                             601);
	                 }

	                 @Override
	                 public void ResponseSuccess(String functionName, byte[] sendpackbuf, byte[] responsepackbuf) {
	                     super.ResponseSuccess(functionName, sendpackbuf, responsepackbuf);
	                     try {
	                        SettingAnonymousInvestigationResponse response = WireUtils.parseMessage(responsepackbuf, SettingAnonymousInvestigationResponse.class);
	                        if (response == null) {
	                        	intent.putExtra("code", 2);
		                        LocalBroadcastHelper.sendBroadcastWithExtra(intent,
		                                "extra_code",
		                                601);
	                        	return;
	                        }
	                		int returnCode = response.ret;
	                        AZusLog.d("MiscRPCRequestServiceImpl", "settingAnonymousInvestigation returnCode===" + returnCode);

	                        if (returnCode == 0) {
	                        	// Updated only after ret 0, so the local value never gets ahead of
	                        	// the server.
	                        	AnonymousInvestigationManager.setMuteNotification(muteNotification);
								LocalBroadcastHelper.sendBroadcastWithExtra(intent,
										"extra_code", 600);
	                        } else {
	                        	intent.putExtra("code", returnCode);
		                        LocalBroadcastHelper.sendBroadcastWithExtra(intent,
		                                "extra_code",
		                                601);
	                        }
	                        
	                    } catch (Exception e) {
	                        AZusLog.e("MiscRPCRequestServiceImpl", "IOException = " + e);
	                        intent.putExtra("code", 2);
	                        LocalBroadcastHelper.sendBroadcastWithExtra(intent,
	                                "extra_code",
	                                601);
	                    }
	                }
	            }, true, false);
	 	

	}
	/**
	 * Deletes a single reply by id and reports through
	 * action_deleteanonymousinvestigationreply_end. The success path has no local side effect, and
	 * the failure extras match the other investigation calls.
	 */
	public static void deleteAnonymousInvestigationReply(long replyId) {
		CurrentUser user = LoginedUserManager.getCurrentUser();
		if(user == null){
			return;
		}
		final Intent intent = new Intent("action_deleteanonymousinvestigationreply_end");
	 	
		DeleteAnonymousInvestigationReplyRequest.Builder builder = new DeleteAnonymousInvestigationReplyRequest.Builder();
		builder.baseinfo(AppUtils.getBaseInfo());
		builder.uid(user.getUserId());
		// The reply id is sent as given; no range check is made here.
		builder.replyId(replyId);
		SocketRpcClient.callMethod("miscproxy.deleteAnonymousInvestigationReply", builder.build().toByteArray(), 10,
	             new EmptyAsyncCallback() {
	                 @Override
	                 public void ResponseFail(int retcode, String functionName, String errorMsg, byte[] sendpackbuf) {
	                     super.ResponseFail(retcode, functionName, errorMsg, sendpackbuf);
	                     intent.putExtra("code", retcode);
	                     LocalBroadcastHelper.sendBroadcastWithExtra(intent,
	                             "extra_code",
	                             601);
	                 }

	                 @Override
	                 public void ResponseSuccess(String functionName, byte[] sendpackbuf, byte[] responsepackbuf) {
	                     super.ResponseSuccess(functionName, sendpackbuf, responsepackbuf);
	                     try {
	                        DeleteAnonymousInvestigationReplyResponse response = WireUtils.parseMessage(responsepackbuf, DeleteAnonymousInvestigationReplyResponse.class);
	                        if (response == null) {
	                        	intent.putExtra("code", 2);
		                        LocalBroadcastHelper.sendBroadcastWithExtra(intent,
		                                "extra_code",
		                                601);
	                        	return;
	                        }
	                		int returnCode = response.ret;
	                        AZusLog.d("MiscRPCRequestServiceImpl", "deleteAnonymousInvestigationReply returnCode===" + returnCode);

	                        if (returnCode == 0) {
								// Success carries only extra_code 600.
								LocalBroadcastHelper.sendBroadcastWithExtra(intent,
										"extra_code", 600);
	                        } else {
	                        	intent.putExtra("code", returnCode);
		                        LocalBroadcastHelper.sendBroadcastWithExtra(intent,
		                                "extra_code",
		                                601);
	                        }
	                        
	                    } catch (Exception e) {
	                        AZusLog.e("MiscRPCRequestServiceImpl", "IOException = " + e);
	                        intent.putExtra("code", 2);
	                        LocalBroadcastHelper.sendBroadcastWithExtra(intent,
	                                "extra_code",
	                                601);
	                    }
	                }
	            }, true, false);
	 	

	}

	/**
	 * Fetches the user's investigation settings, stores them in AnonymousInvestigationManager on
	 * ret 0, and then broadcasts action_getanonymousinvestigationsetting_end.
	 */
	public static void getAnonymousInvestigationSetting() {
		CurrentUser user = LoginedUserManager.getCurrentUser();
		if(user == null){
			return;
		}
		final Intent intent = new Intent("action_getanonymousinvestigationsetting_end");
	 	
		GetAnonymousInvestigationSettingRequest.Builder builder = new GetAnonymousInvestigationSettingRequest.Builder();
		builder.baseinfo(AppUtils.getBaseInfo());
		builder.uid(user.getUserId());
		SocketRpcClient.callMethod("miscproxy.getAnonymousInvestigationSetting", builder.build().toByteArray(), 10,
	             new EmptyAsyncCallback() {
	                 @Override
	                 public void ResponseFail(int retcode, String functionName, String errorMsg, byte[] sendpackbuf) {
	                     super.ResponseFail(retcode, functionName, errorMsg, sendpackbuf);
	                     // On failure the stored settings are left as they were.
	                     intent.putExtra("code", retcode);
				    	 LocalBroadcastHelper.sendBroadcastWithExtra(intent,
				                 "extra_code",
				                 601);
	                 }

	                 @Override
	                 public void ResponseSuccess(String functionName, byte[] sendpackbuf, byte[] responsepackbuf) {
	                     super.ResponseSuccess(functionName, sendpackbuf, responsepackbuf);
	                     try {
	                        GetAnonymousInvestigationSettingResponse response = WireUtils.parseMessage(responsepackbuf, GetAnonymousInvestigationSettingResponse.class);
	                        if (response == null) {
	                        	intent.putExtra("code", 2);
		                        LocalBroadcastHelper.sendBroadcastWithExtra(intent,
		                                "extra_code",
		                                601);
	                        	return;
	                        }
	                		int returnCode = response.ret;
	                        AZusLog.d("MiscRPCRequestServiceImpl", "getAnonymousInvestigationSetting returnCode===" + returnCode);

	                        if (returnCode == 0) {
	                        	// The setting is stored before the 600 broadcast, so receivers
	                        	// reading the manager on that broadcast see the new values.
	                        	AnonymousInvestigationManager.setInvestigationSetting(response);
								LocalBroadcastHelper.sendBroadcastWithExtra(intent,
										"extra_code", 600);
	                        } else {
	                        	intent.putExtra("code", returnCode);
		                        LocalBroadcastHelper.sendBroadcastWithExtra(intent,
		                                "extra_code",
		                                601);
	                        }
	                        
	                    } catch (Exception e) {
	                        AZusLog.e("MiscRPCRequestServiceImpl", "IOException = " + e);
	                        intent.putExtra("code", 2);
	                        LocalBroadcastHelper.sendBroadcastWithExtra(intent,
	                                "extra_code",
	                                601);
	                    }
	                }
	            }, true, false);
	 	

	}

	/**
	 * Requests the gold reward list. The listener's gold flag blocks overlapping requests. On ret
	 * 0 the response goes out as event 10, followed by an action_listGoldReward broadcast.
	 * listener must be non-null once a user is logged in.
	 */
	public static void listGoldReward(final GoldStateListener listener) {
		CurrentUser user = LoginedUserManager.getCurrentUser();
		if (user == null) {
			return;
		}
		
		// An outstanding request causes this call to return without any broadcast, so callers
		// cannot rely on a reply for every call.
		if (listener.isGoldRequested()) {
			return;
		}
		
		final Intent intent = new Intent("action_listGoldReward");
		final ListGoldRewardRequest.Builder builder = new ListGoldRewardRequest.Builder();
		
		builder.uid(user.getUserId());
		builder.baseinfo(AppUtils.getBaseInfo());
		// The flag is raised before the send and cleared in both callbacks. If neither callback
		// ever ran, the flag would stay set and block later calls.
		listener.setGoldRequested(true);
		
		AZusLog.d("MiscRPCRequestServiceImpl", "listGoldReward");
		
		SocketRpcClient.callMethod("miscproxy.listGoldReward", builder.build().toByteArray(), 10,
				new EmptyAsyncCallback() {
			@Override
			public void ResponseFail(int retcode, String functionName, String errorMsg, byte[] sendpackbuf) {
				super.ResponseFail(retcode, functionName, errorMsg, sendpackbuf);
				// The flag is cleared on failure, but markGoldRequestTime is not called, so a
				// failed attempt does not count as a recent fetch.
				listener.setGoldRequested(false);
				intent.putExtra("code", retcode);
				LocalBroadcastHelper.sendBroadcastWithExtra(intent,
						"extra_code",
						601);
			}
			
			@Override
			public void ResponseSuccess(String functionName, byte[] sendpackbuf, byte[] responsepackbuf) {
				super.ResponseSuccess(functionName, sendpackbuf, responsepackbuf);
				// The flag is cleared and the request time marked as soon as a reply arrives,
				// before parsing. An unparsable or nonzero reply still counts as a completed
				// fetch.
				listener.setGoldRequested(false);
				listener.markGoldRequestTime();
				try {
					ListGoldRewardResponse response = WireUtils.parseMessage(responsepackbuf, ListGoldRewardResponse.class);
					
					if (response == null) {
						intent.putExtra("code", 2);
						LocalBroadcastHelper.sendBroadcastWithExtra(intent,
								"extra_code",
								601);
						return;
					}
					
					int returnCode = response.ret;
					AZusLog.d("MiscRPCRequestServiceImpl", "listGoldReward returnCode===" + returnCode);
					
					if (returnCode == 0) {
						// The event is dispatched before the broadcast, so event listeners get the
						// data first.
						EventDispatcher.getInstance().dispatchEvent(10, response);
						LocalBroadcastHelper.sendBroadcastWithExtra(intent,
								"extra_code", 600);
					} else {
						intent.putExtra("code", returnCode);
						LocalBroadcastHelper.sendBroadcastWithExtra(intent,
								"extra_code",
								601);
					}
					
				} catch (Exception e) {
					AZusLog.e("MiscRPCRequestServiceImpl", "IOException = " + e);
					intent.putExtra("code", 2);
					LocalBroadcastHelper.sendBroadcastWithExtra(intent,
							"extra_code",
							601);
				}
			}
		}, true, false);
	}
	
	/**
	 * Collects one gold item by id. There is no in-flight guard, so repeated taps send repeated
	 * requests. When needUpdateList is true the reward list is re-requested after any parsed
	 * reply.
	 */
	public static void collectGold(long id, final boolean needUpdateList, final GoldStateListener listener) {
		CurrentUser user = LoginedUserManager.getCurrentUser();
		if (user == null) {
			return;
		}
		
		final Intent intent = new Intent("action_collectGold");
		final CollectGoldRequest.Builder builder = new CollectGoldRequest.Builder();
		
		builder.uid(user.getUserId());
		builder.baseinfo(AppUtils.getBaseInfo());
		builder.gold_id(id);
		
		AZusLog.d("MiscRPCRequestServiceImpl", "collectGold:" + id);
		
		SocketRpcClient.callMethod("miscproxy.collectGold", builder.build().toByteArray(), 10,
				new EmptyAsyncCallback() {
			@Override
			public void ResponseFail(int retcode, String functionName, String errorMsg, byte[] sendpackbuf) {
				super.ResponseFail(retcode, functionName, errorMsg, sendpackbuf);
				// Transport failure: no list refresh is requested, even when needUpdateList is
				// true.
				intent.putExtra("code", retcode);
				LocalBroadcastHelper.sendBroadcastWithExtra(intent,
						"extra_code",
						601);
			}
			
			@Override
			public void ResponseSuccess(String functionName, byte[] sendpackbuf, byte[] responsepackbuf) {
				super.ResponseSuccess(functionName, sendpackbuf, responsepackbuf);
				try {
					CollectGoldResponse response = WireUtils.parseMessage(responsepackbuf, CollectGoldResponse.class);
					
					if (response == null) {
						intent.putExtra("code", 2);
						LocalBroadcastHelper.sendBroadcastWithExtra(intent,
								"extra_code",
								601);
						return;
					}
					
					int returnCode = response.ret;
					AZusLog.d("MiscRPCRequestServiceImpl", "collectGold returnCode===" + returnCode);
					
					if (returnCode == 0) {
						// Event 11 carries the collect response, and it goes out only on ret 0.
						EventDispatcher.getInstance().dispatchEvent(11, response);
						LocalBroadcastHelper.sendBroadcastWithExtra(intent,
								"extra_code", 600);
					} else {
						intent.putExtra("code", returnCode);
						LocalBroadcastHelper.sendBroadcastWithExtra(intent,
								"extra_code",
								601);
					}
					
					// This runs for nonzero ret as well as ret 0, but not after a null parse
					// (which returns earlier) or an exception. listGoldReward may still skip the
					// refresh if a list request is already in flight. listener is only touched
					// here.
					if (needUpdateList) {
						listGoldReward(listener);
					}
				} catch (Exception e) {
					AZusLog.e("MiscRPCRequestServiceImpl", "IOException = " + e);
					intent.putExtra("code", 2);
					LocalBroadcastHelper.sendBroadcastWithExtra(intent,
							"extra_code",
							601);
				}
			}
		}, true, false);
	}
	
	/**
	 * Fetches a ranking list of the given type. Type 0 is guarded by the listener's rank flag and
	 * every other value by its notify flag, so type 1 and type 2 share a flag and block each
	 * other.
	 */
	public static void getRankList(final int type, final GoldStateListener listener) {
		CurrentUser user = LoginedUserManager.getCurrentUser();
		if (user == null) {
			return;
		}
		
		// Example: type 0 while a type-0 request is outstanding returns here; a type-1 call at the
		// same moment still proceeds unless a nonzero-type request is pending.
		if (type == 0) {
			if (listener.isRankRequested()) {
				return;
			}
		} else {
			if (listener.isNotifyRequested()) {
				return;
			}
		}
		
		final Intent intent = new Intent("action_getRankList");
		final GetRankListRequest.Builder builder = new GetRankListRequest.Builder();
		
		builder.uid(user.getUserId());
		builder.rank_type(type);
		builder.baseinfo(AppUtils.getBaseInfo());

		AZusLog.d("MiscRPCRequestServiceImpl", "getRankList:" + type);
		
		// The matching flag is raised just before the send, and each callback clears the same flag
		// using the captured type.
		if (type == 0) {
			listener.setRankRequested(true);
		} else {
			listener.setNotifyRequested(true);
		}
		
		SocketRpcClient.callMethod("miscproxy.getRankList", builder.build().toByteArray(), 10,
				new EmptyAsyncCallback() {
			@Override
			public void ResponseFail(int retcode, String functionName, String errorMsg, byte[] sendpackbuf) {
				super.ResponseFail(retcode, functionName, errorMsg, sendpackbuf);
				// The flag is cleared on failure without marking a time, so an immediate retry is
				// possible.
				if (type == 0) {
					listener.setRankRequested(false);
				} else {
					listener.setNotifyRequested(false);
				}
				intent.putExtra("code", retcode);
				LocalBroadcastHelper.sendBroadcastWithExtra(intent,
						"extra_code",
						601);
			}
			
			@Override
			public void ResponseSuccess(String functionName, byte[] sendpackbuf, byte[] responsepackbuf) {
				super.ResponseSuccess(functionName, sendpackbuf, responsepackbuf);
				
				// On any reply the flag is cleared and its request time marked, before the payload
				// is parsed.
				if (type == 0) {
					listener.setRankRequested(false);
					listener.markRankRequestTime();
				} else {
					listener.setNotifyRequested(false);
					listener.markNotifyRequestTime();
				}
				
				try {
					GetRankListResponse response = WireUtils.parseMessage(responsepackbuf, GetRankListResponse.class);
					
					if (response == null) {
						intent.putExtra("code", 2);
						LocalBroadcastHelper.sendBroadcastWithExtra(intent,
								"extra_code",
								601);
						return;
					}
					
					int returnCode = response.ret;
					AZusLog.d("MiscRPCRequestServiceImpl", "getRankList returnCode===" + returnCode);
					
					if (returnCode == 0) {
						// Event 12 carries the type as an extra argument, so one listener can
						// route rank and notify results apart.
						EventDispatcher.getInstance().dispatchEvent(12, 
							response, type);
						LocalBroadcastHelper.sendBroadcastWithExtra(intent,
								"extra_code", 600);
					} else {
						intent.putExtra("code", returnCode);
						LocalBroadcastHelper.sendBroadcastWithExtra(intent,
								"extra_code",
								601);
					}
					
				} catch (Exception e) {
					AZusLog.e("MiscRPCRequestServiceImpl", "IOException = " + e);
					intent.putExtra("code", 2);
					LocalBroadcastHelper.sendBroadcastWithExtra(intent,
							"extra_code",
							601);
				}
			}
		}, true, false);
	}
	/**
	 * Fetches the gold notification state under the listener's power flag. On ret 0 the result is
	 * passed to the listener directly, then as event 13, then as the action_getGoldNotify
	 * broadcast.
	 */
	public static void getGoldNotify(final GoldStateListener listener) {
		CurrentUser user = LoginedUserManager.getCurrentUser();
		if (user == null) {
			return;
		}
		
		// An in-flight request makes this call a silent no-op.
		if (listener.isPowerRequested()) {
			return;
		}
		
		final Intent intent = new Intent("action_getGoldNotify");
		final GetGoldNotifyRequest.Builder builder = new GetGoldNotifyRequest.Builder();
		
		builder.uid(user.getUserId());
		builder.baseinfo(AppUtils.getBaseInfo());
		listener.setPowerRequested(true);
		
		AZusLog.d("MiscRPCRequestServiceImpl", "getGoldNotify");
		
		SocketRpcClient.callMethod("miscproxy.getGoldNotify", builder.build().toByteArray(), 10,
				new EmptyAsyncCallback() {
			@Override
			public void ResponseFail(int retcode, String functionName, String errorMsg, byte[] sendpackbuf) {
				super.ResponseFail(retcode, functionName, errorMsg, sendpackbuf);
				// Failure clears the flag without marking a time.
				listener.setPowerRequested(false);
				intent.putExtra("code", retcode);
				LocalBroadcastHelper.sendBroadcastWithExtra(intent,
						"extra_code",
						601);
			}
			
			@Override
			public void ResponseSuccess(String functionName, byte[] sendpackbuf, byte[] responsepackbuf) {
				super.ResponseSuccess(functionName, sendpackbuf, responsepackbuf);
				// Unlike the other gold calls, the time is marked before the flag is cleared; both
				// happen before parsing.
				listener.markPowerRequestTime();
				listener.setPowerRequested(false);
				try {
					GetGoldNotifyResponse response = WireUtils.parseMessage(responsepackbuf, GetGoldNotifyResponse.class);
					
					if (response == null) {
						intent.putExtra("code", 2);
						LocalBroadcastHelper.sendBroadcastWithExtra(intent,
								"extra_code",
								601);
						return;
					}
					
					int returnCode = response.ret;
					AZusLog.d("MiscRPCRequestServiceImpl", "getGoldNotify returnCode===" + returnCode);
					
					if (returnCode == 0) {
						// The listener that started the request is notified first, then any other
						// event subscribers.
						listener.onGoldNotify(response);
						EventDispatcher.getInstance().dispatchEvent(13, response);
						LocalBroadcastHelper.sendBroadcastWithExtra(intent,
								"extra_code", 600);
					} else {
						intent.putExtra("code", returnCode);
						LocalBroadcastHelper.sendBroadcastWithExtra(intent,
								"extra_code",
								601);
					}
					
				} catch (Exception e) {
					AZusLog.e("MiscRPCRequestServiceImpl", "IOException = " + e);
					intent.putExtra("code", 2);
					LocalBroadcastHelper.sendBroadcastWithExtra(intent,
							"extra_code",
							601);
				}
			}
		}, true, false);
	}
	
   /**
    * Fetches the task status and stores whether the gold tip should show. There is no broadcast or
    * event, and failures leave the stored preference unchanged.
    */
   public static void getGoldTaskStatus() {
        CurrentUser user = LoginedUserManager.getCurrentUser();
        if (user == null) {
            return;
        }

        // The request carries only the uid.
        final GetTaskStatusRequest.Builder builder = new GetTaskStatusRequest.Builder();
        builder.uid(user.getUserId());

        AZusLog.d("MiscRPCRequestServiceImpl", "getGoldTaskStatus");

        SocketRpcClient.callMethod("miscproxy.getTaskStatus", builder.build().toByteArray(), 10,
                new EmptyAsyncCallback() {
                    @Override
                    public void ResponseFail(int retcode, String functionName, String errorMsg, byte[] sendpackbuf) {
                        // Failure is ignored apart from the base class handling.
                        super.ResponseFail(retcode, functionName, errorMsg, sendpackbuf);
                    }

                    @Override
                    public void ResponseSuccess(String functionName, byte[] sendpackbuf, byte[] responsepackbuf) {
                        super.ResponseSuccess(functionName, sendpackbuf, responsepackbuf);
                        try {
                            GetTaskStatusResponse response = WireUtils.parseMessage(responsepackbuf, GetTaskStatusResponse.class);
                            // A null parse result throws here and is swallowed, so the preference
                            // only changes when ret is 0.
                            if (response.ret == 0) {
                                // The display flag is a nullable Boolean: null and false both
                                // store 0, and only true stores 1.
                                if (response.enter_code_display == null ) {
                                	UserPrefs.setGoldNeedTip(0);
                                } else {
                                	UserPrefs.setGoldNeedTip(response.enter_code_display ? 1 : 0);
                                }
                            }
                        } catch (Exception e) {
                        }
                    }
                }, true, false);
    }
   
   /**
    * Fetches playground entries, stores them in PlaygroundManager, and dispatches event 15.
    * Failures send a null response with -1 as the code, which is how subscribers tell them apart
    * from a server reply.
    */
   public static void getPlaygroundInfo() {
       CurrentUser user = LoginedUserManager.getCurrentUser();
       if (user == null) {
           return;
       }

       final GetPlaygroundInfoRequest.Builder builder = new GetPlaygroundInfoRequest.Builder();
       // Fields are assigned directly on the builder instead of through its setter methods; the
       // resulting message carries the same uid and baseinfo.
       builder.uid = user.getUserId();
       builder.baseinfo = AppUtils.getBaseInfo();

       AZusLog.d("MiscRPCRequestServiceImpl", "getPlaygroundInfo");

       SocketRpcClient.callMethod("miscproxy.getPlaygroundInfo", builder.build().toByteArray(), 10,
               new EmptyAsyncCallback() {
                   @Override
                   public void ResponseFail(int retcode, String functionName, String errorMsg, byte[] sendpackbuf) {
                       super.ResponseFail(retcode, functionName, errorMsg, sendpackbuf);
                       // A transport failure is reported as (null, -1) and leaves the stored
                       // playgrounds unchanged.
                       EventDispatcher.getInstance().dispatchEvent(15, null, -1);
                   }

                   @Override
                   public void ResponseSuccess(String functionName, byte[] sendpackbuf, byte[] responsepackbuf) {
                       super.ResponseSuccess(functionName, sendpackbuf, responsepackbuf);
                       try {
                           GetPlaygroundInfoResponse response = WireUtils.parseMessage(responsepackbuf, GetPlaygroundInfoResponse.class);
                           // The list is stored before ret is examined, so it is replaced with
                           // whatever app holds, whatever ret the server returns.
                           PlaygroundManager.setPlaygrounds(response.app);
                           // The server's ret is passed on as-is; subscribers must check it
                           // themselves, since a nonzero ret arrives with a non-null response.
                           EventDispatcher.getInstance().dispatchEvent(15, response, response.ret);
                       } catch (Exception e) {
                           // A parse or store exception is reported the same way as a transport
                           // failure.
                           EventDispatcher.getInstance().dispatchEvent(15, null, -1);
                       }
                   }
               }, true, false);
   }

    /**
     * Fetches social plugin settings, stores the plugins and the banner url in
     * SocialPluginManager, and dispatches event 17 with the same (null, -1) failure convention as
     * getPlaygroundInfo.
     */
    public static void getSocialPlugin() {
        CurrentUser user = LoginedUserManager.getCurrentUser();
        if (user == null) {
            return;
        }

        final GetSocialPluginRequest.Builder builder = new GetSocialPluginRequest.Builder();
        builder.uid = user.getUserId();
        builder.baseinfo = AppUtils.getBaseInfo();

        AZusLog.d("MiscRPCRequestServiceImpl", "------getSocialPlugin");

        SocketRpcClient.callMethod("miscproxy.getSocialPlugin", builder.build().toByteArray(), 10,
                new EmptyAsyncCallback() {
                    @Override
                    public void ResponseFail(int retcode, String functionName, String errorMsg, byte[] sendpackbuf) {
                        super.ResponseFail(retcode, functionName, errorMsg, sendpackbuf);
                        EventDispatcher.getInstance().dispatchEvent(17, null, -1);
                    }

                    @Override
                    public void ResponseSuccess(String functionName, byte[] sendpackbuf, byte[] responsepackbuf) {
                        super.ResponseSuccess(functionName, sendpackbuf, responsepackbuf);
                        try {
                            GetSocialPluginResponse response = WireUtils.parseMessage(responsepackbuf, GetSocialPluginResponse.class);
                            // Each plugin is logged at info level. A null plugin list throws here,
                            // before anything is stored, and is reported as (null, -1).
                            for(int i= 0; i < response.plugin.size();i++) {
                                AZusLog.i("MiscRPCRequestServiceImpl", "------getSocialPlugin--visible--->" + response.plugin.get(i).visible + "----url---->" + response.plugin.get(i).url +"----tepy--->" + response.plugin.get(i).social_plugin_type);
                            }

                            // Plugins and url are stored regardless of ret, and the plugins are
                            // stored first, so the banner url is only set if the plugin store
                            // succeeds.
                            SocialPluginManager.setPlugins(response.plugin);
                            SocialPluginManager.setUrl(response.game_center_banner);
                            EventDispatcher.getInstance().dispatchEvent(17, response, response.ret);
                        } catch (Exception e) {
                        	EventDispatcher.getInstance().dispatchEvent(17, null, -1);
                        }
                    }
                }, true, false);
    }

    /**
     * Reports a watched video ad. On ret 0 it dispatches event 14 and shows a toast with the power
     * gained. Failures produce no event.
     */
    public static void watchVideoAds() {
        CurrentUser user = LoginedUserManager.getCurrentUser();
        if (user == null) {
            return;
        }

        final WatchVideoAdsRequest.Builder builder = new WatchVideoAdsRequest.Builder();
        builder.uid(user.getUserId());
        // A new random ads_uuid is generated for every call, so each watch is reported as a
        // distinct event.
        builder.ads_uuid(UUID.randomUUID().toString());
        builder.baseinfo = AppUtils.getBaseInfo();

        AZusLog.d("MiscRPCRequestServiceImpl", "watchVideoAdIncresePower");

        SocketRpcClient.callMethod("miscproxy.watchVideoAds", builder.build().toByteArray(), 10,
                new EmptyAsyncCallback() {
                    @Override
                    public void ResponseFail(int retcode, String functionName, String errorMsg, byte[] sendpackbuf) {
                        // Failure is ignored apart from the base class handling; no retry is made.
                        super.ResponseFail(retcode, functionName, errorMsg, sendpackbuf);
                    }

                    @Override
                    public void ResponseSuccess(String functionName, byte[] sendpackbuf, byte[] responsepackbuf) {
                        super.ResponseSuccess(functionName, sendpackbuf, responsepackbuf);
                        try {
                            WatchVideoAdsResponse response = WireUtils.parseMessage(responsepackbuf, WatchVideoAdsResponse.class);
                            // A null reply throws here and is swallowed, so nothing is shown or
                            // dispatched.
                            if (response.ret == 0) {
                                EventDispatcher.getInstance().dispatchEvent(14, response);
                                // The toast appears only when the server includes incr_power. Its
                                // value is formatted into the baba_gold_invite_completed string,
                                // so a ret-0 reply without it still dispatches the event silently.
                                if (null != response.incr_power) {
                                    AppUtils.makeToast(BabaApplication.getAppContext(), AppUtils.getFormattedString(R.string.baba_gold_invite_completed, new Object[] {String.valueOf(response.incr_power)}), Toast.LENGTH_SHORT).show();
                                }
                            }
                        } catch (Exception e) {
                        }
                    }
                }, true, false);
    }


	/**
	 * Looks up the player id for a given app and user and caches it in the player id cache under
	 * the (appId, uid) pair. Failures leave the cache untouched, and there is no callback to the
	 * caller.
	 */
	public static void getPlayerId(final long appId, final long uid) {
		CurrentUser user = LoginedUserManager.getCurrentUser();
		if (user == null) {
			return;
		}

		final GetPlayerIdRequest.Builder builder = new GetPlayerIdRequest.Builder();
		// The request's uid is the argument, which need not be the logged-in user; the current
		// user only gates whether the call is made.
		builder.uid = uid;
		builder.app_id = appId;
		builder.baseinfo = AppUtils.getBaseInfo();

		AZusLog.d("MiscRPCRequestServiceImpl", "getPlayerId");

		SocketRpcClient.callMethod("miscproxy.getPlayerId", builder.build().toByteArray(), 10,
				new EmptyAsyncCallback() {
					@Override
					public void ResponseFail(int retcode, String functionName, String errorMsg, byte[] sendpackbuf) {
						super.ResponseFail(retcode, functionName, errorMsg, sendpackbuf);
					}

					@Override
					public void ResponseSuccess(String functionName, byte[] sendpackbuf, byte[] responsepackbuf) {
						super.ResponseSuccess(functionName, sendpackbuf, responsepackbuf);
						try {
							GetPlayerIdResponse response = WireUtils.parseMessage(responsepackbuf, GetPlayerIdResponse.class);
							// The id is cached only when ret is 0 and the reply actually contains
							// one, so an existing cached value is never overwritten with null.
							if(response.ret == 0 && null != response.player_id) {
								DaoManager.getInstance().getPlayerIdCache().setPlayerId(appId, uid, response.player_id);
							}
						} catch (Exception e) {
						}
					}
				}, true, false);
	}

	/**
	 * Asks the server to log the current user into the given app and reports the outcome as event
	 * 40, with (null, -1) on transport or parse failure and (response, ret) otherwise.
	 */
	public static void thirdPartyLogin(long appId) {
		CurrentUser user = LoginedUserManager.getCurrentUser();
		if (user == null) {
			return;
		}

		final ThirdPartyLoginRequest.Builder builder = new ThirdPartyLoginRequest.Builder();
		builder.uid = user.getUserId();
		builder.baseinfo = AppUtils.getBaseInfo();
		builder.app_id = appId;

		AZusLog.d("MiscRPCRequestServiceImpl", "thirdPartyLogin");

		SocketRpcClient.callMethod("miscproxy.thirdPartyLogin", builder.build().toByteArray(), 10,
				new EmptyAsyncCallback() {
					@Override
					public void ResponseFail(int retcode, String functionName, String errorMsg, byte[] sendpackbuf) {
						super.ResponseFail(retcode, functionName, errorMsg, sendpackbuf);
						EventDispatcher.getInstance().dispatchEvent(40, null, -1);
					}

					@Override
					public void ResponseSuccess(String functionName, byte[] sendpackbuf, byte[] responsepackbuf) {
						super.ResponseSuccess(functionName, sendpackbuf, responsepackbuf);
						try {
							ThirdPartyLoginResponse response = WireUtils.parseMessage(responsepackbuf, ThirdPartyLoginResponse.class);
							// A nonzero ret is forwarded with the response, so subscribers must
							// check the code before using the payload.
							EventDispatcher.getInstance().dispatchEvent(40, response, response.ret);
						} catch (Exception e) {
							EventDispatcher.getInstance().dispatchEvent(40, null, -1);
						}
					}
				}, true, false);
	}

	/**
	 * Fetches gold activity info under the listener's activity flag. On ret 0 the activities go
	 * into GoldActivityManager, and event 16 reports every outcome.
	 */
	public static void getGoldActivityInfo(final GoldStateListener listener) {
		CurrentUser user = LoginedUserManager.getCurrentUser();
		if (user == null) {
			return;
		}

		// As with the other guarded gold calls, an outstanding request makes this call return with
		// no event.
		if (listener.isActivityRequested()) {
			return;
		}

		final GetGoldActivityInfoRequest.Builder builder = new GetGoldActivityInfoRequest.Builder();
		builder.uid(user.getUserId());
		builder.baseinfo = AppUtils.getBaseInfo();
		listener.setActivityRequested(true);
		AZusLog.d("MiscRPCRequestServiceImpl", "getGoldActivityInfo");

		SocketRpcClient.callMethod("miscproxy.getGoldActivityInfo", builder.build().toByteArray(), 10,
				new EmptyAsyncCallback() {
					@Override
					public void ResponseFail(int retcode, String functionName, String errorMsg, byte[] sendpackbuf) {
						super.ResponseFail(retcode, functionName, errorMsg, sendpackbuf);
						// Failure clears the flag without marking a time, then reports (null, -1).
						listener.setActivityRequested(false);
						EventDispatcher.getInstance().dispatchEvent(16, null, -1);
					}

					@Override
					public void ResponseSuccess(String functionName, byte[] sendpackbuf, byte[] responsepackbuf) {
						super.ResponseSuccess(functionName, sendpackbuf, responsepackbuf);
						try {
							// The flag is cleared and the time marked inside the try but before
							// parsing, so they happen even when the reply cannot be parsed.
							listener.setActivityRequested(false);
							listener.markActivityRequestTime();

							GetGoldActivityInfoResponse response = WireUtils.parseMessage(responsepackbuf, GetGoldActivityInfoResponse.class);
							// Activities are stored only on ret 0. A nonzero ret leaves the
							// previous list in place, but the event still fires with that ret.
							if (response.ret == 0) {
								GoldActivityManager.getInstance().setActivities(response.activity);
							}
							EventDispatcher.getInstance().dispatchEvent(16, response, response.ret);
						} catch (Exception e) {
							// Parse and store exceptions are reported as (null, -1), the same as a
							// transport failure.
							EventDispatcher.getInstance().dispatchEvent(16, null, -1);
						}
					}
				}, true, false);
	}
}
