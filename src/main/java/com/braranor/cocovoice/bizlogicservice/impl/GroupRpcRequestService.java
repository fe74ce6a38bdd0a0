/*
 * Sends group-chat, social-group and group voice-call requests to the server and turns the replies
 * into local cache writes, local broadcasts and call-manager events. Most methods follow one
 * shape: read the logged-in user and return quietly when there is none, fill a request builder,
 * serialise it, and pass it to SocketRpcClient.callMethod with an anonymous callback whose
 * ResponseFail or ResponseSuccess settles the outcome later. Callers learn the result through an
 * Intent whose action is fixed per method, with an ERRCODE extra that is 193 on the success
 * branches, 194 on transport and parse failures, and the server's own return code on refusals,
 * usually paired with a code extra. On success, local group, session and preference stores are
 * written before the broadcast goes out, so receivers that re-read them see the new state. The
 * voice-call methods mostly report to GroupCallManager instead, and fetchGroupVoipState alone
 * blocks its caller until the reply arrives or 30 seconds pass.
 */
package com.braranor.cocovoice.bizlogicservice.impl;

import android.content.Intent;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.obrilia.android.core.ApplicationHelper;
import com.obrilia.android.util.AZusLog;
import com.braranor.baba.BabaApplication;
import com.braranor.baba.R;
import com.braranor.baba.SessionManager;
import com.braranor.baba.activity.groupcall.GroupCallManager;
import com.braranor.baba.activity.groupcall.GroupCallSession;
import com.braranor.baba.activity.groupcall.model.GroupCallState;
import com.braranor.cocovoice.activity.cache.GroupFacade;
import com.braranor.cocovoice.activity.cache.SessionHelper;
import com.braranor.cocovoice.activity.cache.SilentUserHelper;
import com.braranor.cocovoice.activity.cache.UserPrefs;
import com.braranor.cocovoice.activity.chat.voip.ChatMessageSender;
import com.braranor.cocovoice.activity.social.groupnearby.GroupNearbyUtils;
import com.braranor.cocovoice.activity.social.groupnearby.SocialGroupCommitModel;
import com.braranor.cocovoice.badge.NotificationHelper;
import com.braranor.cocovoice.bizlogicservice.ServiceLocator;
import com.braranor.cocovoice.bizlogicservice.impl.socket.CocoServerNotifyImplBase;
import com.braranor.cocovoice.bizlogicservice.impl.socket.EmptyAsyncCallback;
import com.braranor.cocovoice.bizlogicservice.impl.socket.SessionMessageUtil;
import com.braranor.cocovoice.bizlogicservice.impl.socket.SocketRpcClient;
import com.braranor.cocovoice.dao.DaoManager;
import com.braranor.cocovoice.dao.LoginedUserManager;
import com.braranor.cocovoice.dao.model.CurrentUser;
import com.braranor.cocovoice.dao.model.GroupModel;
import com.braranor.cocovoice.dao.model.SessionModel;
import com.braranor.cocovoice.dao.model.SocialGroupActionModel;
import com.braranor.cocovoice.dao.model.chatmessage.ChatMessageModel;
import com.braranor.cocovoice.proto.WireUtils;
import com.braranor.cocovoice.service.EventDispatcher;
import com.braranor.cocovoice.utils.AppUtils;
import com.braranor.cocovoice.utils.ImageUrlUtils;
import com.braranor.cocovoice.utils.LocalBroadcastHelper;
import com.selvevik.errorcode.proto.ECocoErrorcode;
import com.selvevik.javaserver.groupchat.proto.AddGroupUserByShareLinkRequest;
import com.selvevik.javaserver.groupchat.proto.AddGroupUserByShareLinkResponse;
import com.selvevik.javaserver.groupchat.proto.AddGroupUserRequest;
import com.selvevik.javaserver.groupchat.proto.AddGroupUserResponse;
import com.selvevik.javaserver.groupchat.proto.ApplyCreateSocialGroupRequest;
import com.selvevik.javaserver.groupchat.proto.ApplyCreateSocialGroupResponse;
import com.selvevik.javaserver.groupchat.proto.ApplyJoinGroupMsgPB;
import com.selvevik.javaserver.groupchat.proto.ApplyJoinGroupRequest;
import com.selvevik.javaserver.groupchat.proto.ApplyJoinGroupResponse;
import com.selvevik.javaserver.groupchat.proto.AuditJoinGroupApplyRequest;
import com.selvevik.javaserver.groupchat.proto.AuditJoinGroupApplyResponse;
import com.selvevik.javaserver.groupchat.proto.BanGroupMemberRequest;
import com.selvevik.javaserver.groupchat.proto.BanGroupMemberResponse;
import com.selvevik.javaserver.groupchat.proto.CreateGroupRequest;
import com.selvevik.javaserver.groupchat.proto.CreateGroupResponse;
import com.selvevik.javaserver.groupchat.proto.DissolveSocialGroupRequest;
import com.selvevik.javaserver.groupchat.proto.DissolveSocialGroupResponse;
import com.selvevik.javaserver.groupchat.proto.EditSocialGroupInfoRequest;
import com.selvevik.javaserver.groupchat.proto.EditSocialGroupInfoResponse;
import com.selvevik.javaserver.groupchat.proto.GetAvailableCreateMoreSocialGroupRequest;
import com.selvevik.javaserver.groupchat.proto.GetAvailableCreateMoreSocialGroupResponse;
import com.selvevik.javaserver.groupchat.proto.GetGroupInfoRequest;
import com.selvevik.javaserver.groupchat.proto.GetGroupInfoResponse;
import com.selvevik.javaserver.groupchat.proto.GetGroupShareLinkRequest;
import com.selvevik.javaserver.groupchat.proto.GetGroupShareLinkResponse;
import com.selvevik.javaserver.groupchat.proto.GetGroupVoipStateRequest;
import com.selvevik.javaserver.groupchat.proto.GetGroupVoipStateResponse;
import com.selvevik.javaserver.groupchat.proto.GetRecommendedSocialGroupsRequest;
import com.selvevik.javaserver.groupchat.proto.GetRecommendedSocialGroupsResponse;
import com.selvevik.javaserver.groupchat.proto.GetSocialGroupsByTagRequest;
import com.selvevik.javaserver.groupchat.proto.GetSocialGroupsByTagResponse;
import com.selvevik.javaserver.groupchat.proto.GroupFullInfoPB;
import com.selvevik.javaserver.groupchat.proto.GroupInfoPB;
import com.selvevik.javaserver.groupchat.proto.GroupRenameRequest;
import com.selvevik.javaserver.groupchat.proto.GroupRenameResponse;
import com.selvevik.javaserver.groupchat.proto.GroupVoipAcceptRequest;
import com.selvevik.javaserver.groupchat.proto.GroupVoipAcceptResponse;
import com.selvevik.javaserver.groupchat.proto.GroupVoipHealthRequest;
import com.selvevik.javaserver.groupchat.proto.GroupVoipInviteMemberRequest;
import com.selvevik.javaserver.groupchat.proto.GroupVoipInviteMemberResponse;
import com.selvevik.javaserver.groupchat.proto.GroupVoipInviteNewRequest;
import com.selvevik.javaserver.groupchat.proto.GroupVoipInviteNewResponse;
import com.selvevik.javaserver.groupchat.proto.GroupVoipJoinRequest;
import com.selvevik.javaserver.groupchat.proto.GroupVoipJoinResponse;
import com.selvevik.javaserver.groupchat.proto.GroupVoipLeaveRequest;
import com.selvevik.javaserver.groupchat.proto.GroupVoipLeaveResponse;
import com.selvevik.javaserver.groupchat.proto.GroupVoipRejectRequest;
import com.selvevik.javaserver.groupchat.proto.GroupVoipRejectResponse;
import com.selvevik.javaserver.groupchat.proto.GroupVoipVideoStateReportRequest;
import com.selvevik.javaserver.groupchat.proto.GroupVoipVideoStateReportResponse;
import com.selvevik.javaserver.groupchat.proto.ListBanGroupMemberRequest;
import com.selvevik.javaserver.groupchat.proto.ListBanGroupMemberResponse;
import com.selvevik.javaserver.groupchat.proto.MarkSilentRequest;
import com.selvevik.javaserver.groupchat.proto.MarkSilentResponse;
import com.selvevik.javaserver.groupchat.proto.QueryGroupShareLinkRequest;
import com.selvevik.javaserver.groupchat.proto.QueryGroupShareLinkResponse;
import com.selvevik.javaserver.groupchat.proto.RemoveUserRequest;
import com.selvevik.javaserver.groupchat.proto.RemoveUserResponse;
import com.selvevik.javaserver.groupchat.proto.RevokeGroupShareLinkRequest;
import com.selvevik.javaserver.groupchat.proto.RevokeGroupShareLinkResponse;
import com.selvevik.javaserver.groupchat.proto.SearchGroupRequest;
import com.selvevik.javaserver.groupchat.proto.SearchGroupResponse;
import com.selvevik.javaserver.groupchat.proto.SetInterestRequest;
import com.selvevik.javaserver.groupchat.proto.SetInterestResponse;
import com.selvevik.javaserver.groupchat.proto.SetManagerRequest;
import com.selvevik.javaserver.groupchat.proto.SetManagerResponse;
import com.selvevik.javaserver.groupchat.proto.SocialGroupTag;
import com.selvevik.javaserver.groupchat.proto.UnBanGroupMemberRequest;
import com.selvevik.javaserver.groupchat.proto.UnBanGroupMemberResponse;
import com.selvevik.javaserver.groupchat.proto.UnSetManagerRequest;
import com.selvevik.javaserver.groupchat.proto.UnSetManagerResponse;
import com.selvevik.javaserver.groupchat.proto.UpdateGroupAvatarRequest;
import com.selvevik.javaserver.groupchat.proto.UpdateGroupAvatarResponse;
import com.selvevik.javaserver.groupchat.proto.UpdateSocialGroupJoinApprovalRequest;
import com.selvevik.javaserver.groupchat.proto.UpdateSocialGroupJoinApprovalResponse;

import java.io.IOException;
import java.io.Serializable;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Has no instance fields, so the instance methods reached through getInstance() and the static
 * methods differ only in how they are called. Each public method sends one request to the server
 * and reports back asynchronously.
 */
public class GroupRpcRequestService {
    /**
     * Lazily created by getInstance() and null until the first call.
     */
    private static GroupRpcRequestService instance = null;
    
    public static int requestTimeout = 10;

    /**
     * Returns the stored instance when there is one. Otherwise it creates one and stores it, so
     * later calls get the same object.
     */
    public static GroupRpcRequestService getInstance() {
        if (instance != null) {
            return instance;
        }

        instance = new GroupRpcRequestService();
        return instance;
    }
    
    /** Fetches the group info and broadcasts the result. */
	public void getGroupInfo(final long gid){
		// With no logged-in user the method returns before building anything, so receivers of
		// action_getgroupinfo_end hear nothing at all. Nearly every method below begins with this
		// same guard.
		final CurrentUser loginedUser = LoginedUserManager.getCurrentUser();
		if(null == loginedUser){
			return;
		}
		// One Intent serves both callbacks and the outer catch. Extras put on it stay on it, and
		// every outcome of this request is broadcast under action_getgroupinfo_end.
		final Intent intent = new Intent("action_getgroupinfo_end");

		GetGroupInfoRequest.Builder builder = new GetGroupInfoRequest.Builder();
		builder.uid(loginedUser.getUserId());
		builder.gid(gid);
		// The client base info goes along with the uid and gid, as in most requests here.
		// banGroupMember, unBanGroupMember, listBanGroupMember and addGroupUserByShareLink are the
		// shown methods that leave it unset.
		builder.baseinfo(AppUtils.getBaseInfo());
		
		try {
			AZusLog.d("GroupRPCRequestServiceImpl"," getGroupinfo  loginedUser.getUserId()=="+loginedUser.getUserId()+"  gid=="+gid);
		    // The result comes back only through the callback passed here, and nothing is returned
		    // to the caller. The method name string picks the server handler.
		    SocketRpcClient.callMethod("grpproxy.getGroupInfo", builder.build().toByteArray(), 10, new EmptyAsyncCallback(){

		        @Override
		        public void ResponseFail(int nErrorCode, String methodName,
		                String requestID, byte[] requestData) {
		        	// A transport-level failure puts the client error number in the code extra
		        	// while ERRCODE is fixed at 194. This keeps it apart from server refusals,
		        	// which carry their own return code in ERRCODE.
		        	AZusLog.d("GroupRPCRequestServiceImpl","errorcode======="+nErrorCode);
		        	AZusLog.d("GroupRPCRequestServiceImpl","fail----->");
		        	intent.putExtra("code", nErrorCode);
		        	LocalBroadcastHelper.sendBroadcastWithExtra(intent, "ERRCODE", 194);
		        }

		        @Override
		        public void ResponseSuccess(String methodName,
		                byte[] headerData, byte[] bodyData) {
		            GetGroupInfoResponse groupInfoResponse = null;
		            try{
						// A malformed body throws IOException, handled at the catch below, and a
						// null result is handled right after. Both end as code 2 with ERRCODE 194.
						groupInfoResponse = WireUtils.parseMessage(bodyData, GetGroupInfoResponse.class);
						if(null == groupInfoResponse){
				        	intent.putExtra("code", 2);
				        	LocalBroadcastHelper.sendBroadcastWithExtra(intent, "ERRCODE", 194);
		            		return;
		            	}
						int returnCode = groupInfoResponse.ret;
						AZusLog.d("GroupRPCRequestServiceImpl","returnCode==="+returnCode);
			        	// A return of 0 is the only value treated as success in this method.
			        	if (returnCode == 0) {
			        		GroupFullInfoPB gfi = groupInfoResponse.groupFullInfo;
			        		if(gfi != null){
			        			// The full group info is persisted before the session update and
			        			// the broadcast. Receivers that read the group cache after
			        			// action_getgroupinfo_end therefore see this reply's data.
			        			GroupFacade.saveGroupFullInfo(groupInfoResponse.groupFullInfo);
			        			// Session type 1 plus the gid as a decimal string addresses the
			        			// group's chat session. The same (gid string, 1) pair is used for
			        			// session and message deletion elsewhere in this class.
			        			SessionModel session = SessionHelper.getSession(1, ""+gid);
			        			// Only a session that exists and has its status flag set gets
			        			// rewritten. A group with no session, or with the flag already
			        			// cleared, causes no session write.
			        			if(session != null && session.isSessionStatus()){
			        				//修改session中的状态
			        				session.setSessionStatus(false);
			        				SessionHelper.saveSession(session);
			        				AZusLog.d("GroupRPCRequestServiceImpl", "修改session的状态，并刷新");
			        			}
			        			LocalBroadcastHelper.sendBroadcastWithExtra(intent, "ERRCODE", 193);
			        		}else{
			                	// A zero return that carries no group payload is still reported as
			                	// a failure, with code 2 and ERRCODE 194.
			                	intent.putExtra("code", 2);
			                	LocalBroadcastHelper.sendBroadcastWithExtra(intent, "ERRCODE", 194);
			        		}
		                }else {
		                	// A lack-of-permission reply removes the group from the favourites
		                	// before the error goes out. Any other error code changes no local
		                	// state.
		                	if(returnCode == ECocoErrorcode.ECocoErrorcode_GROUPCHAT_WITHOUT_PERMISSION.getValue()){
		                		UserPrefs.removeFavouriteGroup(gid);
		                	}
		                	intent.putExtra("code", returnCode);
		                	// For a server refusal, both ERRCODE and the code extra hold the
		                	// server's return code. Example: a permission refusal sends that
		                	// code's numeric value in both places.
		                	LocalBroadcastHelper.sendBroadcastWithExtra(intent, "ERRCODE", returnCode);
		                }
		            }catch(IOException e){
		            	AZusLog.e("GroupRPCRequestServiceImpl","IOException = "+e);
		            	intent.putExtra("code", 2);
		            	LocalBroadcastHelper.sendBroadcastWithExtra(intent, "ERRCODE", 194);
		            	return;
		            }
					
				}
		    }, true, false);
		}catch(Exception e) {
			// An exception while building or sending the request ends the same way as an
			// unparsable reply, with code 2 and ERRCODE 194. This broadcast is sent from the
			// caller's own thread.
			AZusLog.e("GroupRPCRequestServiceImpl","exception = "+e);
			intent.putExtra("code", 2);
        	LocalBroadcastHelper.sendBroadcastWithExtra(intent, "ERRCODE", 194);
			return;
		}
	}

    /** Fetches the group info and hands it to the event dispatcher. */
    public void getGroupInfoAndNotify(final long gid) {
        // Sends the same request as getGroupInfo but routes the result differently. The full info
        // goes to the event dispatcher instead of being saved here, and no session flag is
        // touched.
        final CurrentUser loginedUser = LoginedUserManager.getCurrentUser();
        if (null == loginedUser) {
            return;
        }
        // A separate action keeps this flow's receivers apart from those listening for
        // action_getgroupinfo_end.
        final Intent intent = new Intent("action_getgroupinfo_two_end");
        GetGroupInfoRequest.Builder builder = new GetGroupInfoRequest.Builder();
        builder.uid(loginedUser.getUserId());
        builder.gid(gid);
        builder.baseinfo(AppUtils.getBaseInfo());

        try {
            AZusLog.d("GroupRPCRequestServiceImpl", " getGroupinfo  loginedUser.getUserId()=="
                    + loginedUser.getUserId() + "  gid==" + gid);
            SocketRpcClient.callMethod("grpproxy.getGroupInfo", builder.build()
                    .toByteArray(), 10, new EmptyAsyncCallback() {
                @Override
                public void ResponseFail(int nErrorCode, String methodName, String requestID, byte[] requestData) {
                    AZusLog.d("GroupRPCRequestServiceImpl", "errorcode=======" + nErrorCode);
                    AZusLog.d("GroupRPCRequestServiceImpl", "fail----->");
                    intent.putExtra("code", nErrorCode);
                    LocalBroadcastHelper.sendBroadcastWithExtra(intent, "ERRCODE",
                            194);
                }

                @Override
                public void ResponseSuccess(String methodName, byte[] headerData, byte[] bodyData) {
                    GetGroupInfoResponse groupInfoResponse = null;
                    try {
                        groupInfoResponse = WireUtils.parseMessage(bodyData, GetGroupInfoResponse.class);
                        if (null == groupInfoResponse) {
                            intent.putExtra("code", 2);
                            LocalBroadcastHelper.sendBroadcastWithExtra(intent, "ERRCODE",
                                    194);
                            return;
                        }
                        int returnCode = groupInfoResponse.ret;
                        AZusLog.d("GroupRPCRequestServiceImpl", "returnCode===" + returnCode);
                        if (returnCode == 0) {
                            if (groupInfoResponse.groupFullInfo != null) {
                                // The full info is dispatched under event id 3 before the
                                // broadcast is sent. Nothing in this method writes it to the group
                                // cache.
                                EventDispatcher.getInstance().dispatchEvent(
                                        3,
                                        groupInfoResponse.groupFullInfo);
                                LocalBroadcastHelper.sendBroadcastWithExtra(intent, "ERRCODE",
                                        193);
                            } else {
                                intent.putExtra("code", 2);
                                LocalBroadcastHelper.sendBroadcastWithExtra(intent, "ERRCODE",
                                        194);
                            }
                        } else {
                            if (returnCode == ECocoErrorcode.ECocoErrorcode_GROUPCHAT_WITHOUT_PERMISSION
                                    .getValue()) {
                                // As in getGroupInfo, a lack-of-permission reply drops the group
                                // from the favourites.
                                UserPrefs.removeFavouriteGroup(gid);
                            }
                            intent.putExtra("code", returnCode);
                            LocalBroadcastHelper.sendBroadcastWithExtra(intent, "ERRCODE", returnCode);
                        }
                    } catch (IOException e) {
                        AZusLog.e("GroupRPCRequestServiceImpl", "IOException = " + e);
                        intent.putExtra("code", 2);
                        LocalBroadcastHelper.sendBroadcastWithExtra(intent, "ERRCODE",
                                194);
                        return;
                    }
                }
            }, true, false);
        } catch (Exception e) {
            AZusLog.e("GroupRPCRequestServiceImpl", "exception = " + e);
            intent.putExtra("code", 2);
            LocalBroadcastHelper.sendBroadcastWithExtra(intent, "ERRCODE",
                    194);
            return;
        }
    }

	/** Creates a group and broadcasts the result. */
	public void createGroup(final LinkedList<Long> friends, String groupName, String avatar){
		// No request and no broadcast are made when nobody is logged in.
		final CurrentUser loginedUser = LoginedUserManager.getCurrentUser();
		if(null == loginedUser){
			return;
		}
		
	// Logs the member ids in list order, which is the order that goes into the request. A null
	// friends list throws NullPointerException here, outside the try, so the caller gets the
	// exception and no broadcast.
	for(Long id : friends){
		AZusLog.d("GroupRPCRequestServiceImpl","上传到服务器的顺序 uid ="+id);
		}
		final Intent intent = new Intent("action_creategroup_end");

		CreateGroupRequest.Builder builder = new CreateGroupRequest.Builder();
		
		builder.uid(loginedUser.getUserId());
		// The list is passed to the builder as it is. On the create-failure path the same list
		// object is also put into the intent.
		builder.friend(friends);
		builder.avatar(avatar);
		builder.name(groupName);
		builder.baseinfo(AppUtils.getBaseInfo());
		
		try {
			AZusLog.d("GroupRPCRequestServiceImpl"," createGroup loginedUser.getUserId()=="+loginedUser.getUserId()+"  friends.size()=="+friends.size() + "avatar == " + avatar +"groupname == " + groupName);
		    SocketRpcClient.callMethod("grpproxy.createGroup", builder.build().toByteArray(), 10, new EmptyAsyncCallback(){

		        @Override
		        public void ResponseFail(int nErrorCode, String methodName,
		                String requestID, byte[] requestData) {
		        	AZusLog.d("GroupRPCRequestServiceImpl","errorcode======="+nErrorCode);
		        	AZusLog.d("GroupRPCRequestServiceImpl","fail----->");
		        	intent.putExtra("code", nErrorCode);
		        	LocalBroadcastHelper.sendBroadcastWithExtra(intent, "ERRCODE", 194);
		        }

		        @Override
		        public void ResponseSuccess(String methodName,
		                byte[] headerData, byte[] bodyData) {
		            CreateGroupResponse createGroupResponse = null;
		            try{
						createGroupResponse = WireUtils.parseMessage(bodyData, CreateGroupResponse.class);
						if(null == createGroupResponse){
							intent.putExtra("code", 2);
		            		LocalBroadcastHelper.sendBroadcastWithExtra(intent, "ERRCODE", 194);
		            		return;
		            	}
			        	// Unboxing ret assumes the parsed response carries it.
			        	int returnCode = createGroupResponse.ret.intValue();
			        	AZusLog.d("GroupRPCRequestServiceImpl","returnCode==="+returnCode);
		                if (returnCode == 0) {
		                	GroupFullInfoPB groupFullInfo = createGroupResponse.groupFullInfo;
		                    if (groupFullInfo != null) {
		                    	
		                    	// The group is saved to the cache before the delayed session
		                    	// message below refers to its gid.
		                    	GroupFacade.saveGroupFullInfo(createGroupResponse.groupFullInfo);
		                    	// The inner group section may be absent. In that case neither
		                    	// block handling, cocoIdIndex nor the delayed message happens, but
		                    	// success is still broadcast.
		                    	GroupInfoPB group = groupFullInfo.group;
		                    	if(group != null) {
		                    		// blockUid lists ids the server reported as blocked.
		                    		// handleBlockList runs only when that list is non-empty, keyed
		                    		// by the new gid.
		                    		List<Long> blockList = createGroupResponse.blockUid;
		                    		if(blockList != null && blockList.size() != 0) {
		                    			ServiceLocator.getGroupMessageService().handleBlockList(group.gid.longValue(),  blockList);
		                    		}
		
		                    		// The new gid is put in cocoIdIndex, so receivers learn which
		                    		// group was created.
		                    		intent.putExtra("cocoIdIndex", group.gid);
		                    

									// new Handler() binds to the Looper of the thread running this
									// callback. After 2000 ms it posts the runnable below, which
									// builds a local "session created by self" message for the new
									// group and sends it through
									// SessionMessageUtil.sendRtcMessage.
									new Handler().postDelayed(new Runnable() {
										
										@Override
										public void run() {
											ChatMessageModel msgModel = new ChatMessageModel();
											// The session id is the gid as a decimal string, the
											// same form other methods use to address group
											// sessions.
											msgModel.setSessionid("" + group.gid.longValue());
											msgModel.setFromGroupTable();
											msgModel.setFromuid(loginedUser.getUserId());
											// Message time and display time come from one
											// server-clock reading, so the two are equal.
											long curServerTime = SessionManager.getInstance().getServerTime();
								        	msgModel.setMsgtime(curServerTime);
											msgModel.setDisplaytime(curServerTime);
											// The message is marked with the created-by-self type
											// and status 2, and its sender is the logged-in user
											// captured when createGroup was called.
											msgModel.setMsgtype(ChatMessageModel.kChatMsgType_SessionCreatedbySelf);
											msgModel.setStatus(2);
											SessionMessageUtil.sendRtcMessage(msgModel);
										}
									}, 2 * 1000);
		                    	}
		        	        	// This broadcast goes out immediately, about two seconds before
		        	        	// the delayed session message runs.
		        	        	LocalBroadcastHelper.sendBroadcastWithExtra(intent, "ERRCODE", 193);
		                    }else {
		                    	// This branch is reached when ret is 0 but no full info came back,
		                    	// so ERRCODE and code are both 0 here.
		                    	intent.putExtra("code", returnCode);
				        		LocalBroadcastHelper.sendBroadcastWithExtra(intent, "ERRCODE", returnCode);
		                    }
		                }else if(returnCode == ECocoErrorcode.ECocoErrorcode_GROUPCHAT_FAILED_CREATE_GROUP.getValue()){
		                	// On the failed-to-create code, the whole requested friends list is
		                	// attached as blockList rather than a server-supplied subset. No code
		                	// extra is set, and ERRCODE holds the return code.
		                	intent.putExtra("blockList", friends);
		        			LocalBroadcastHelper.sendBroadcastWithExtra(intent, "ERRCODE", returnCode);
		                }else{
		                	intent.putExtra("code", returnCode);
		        			LocalBroadcastHelper.sendBroadcastWithExtra(intent, "ERRCODE", returnCode);
		                }
		            }catch(IOException e){
		            	AZusLog.e("GroupRPCRequestServiceImpl","exception = "+e);
		            	intent.putExtra("code", 2);
			        	LocalBroadcastHelper.sendBroadcastWithExtra(intent, "ERRCODE", 194);
		            	return;
		            }
					
				}
		    }, true, false);
			
		} catch (Exception e) {
        	AZusLog.e("GroupRPCRequestServiceImpl","exception = "+e);
        	intent.putExtra("code", 2);
        	LocalBroadcastHelper.sendBroadcastWithExtra(intent, "ERRCODE", 194);
			return;
		}
	}
	
	/** Adds users to a group and broadcasts the result. */
	public void addGroupUser(final long gid, final List<Long> friends){
		final CurrentUser loginedUser = LoginedUserManager.getCurrentUser();
		if(null == loginedUser){
			return;
		}
		// Every outcome of this request is broadcast on action_addgroupuser_end.
		final Intent intent = new Intent("action_addgroupuser_end");
		
		AddGroupUserRequest.Builder builder = new AddGroupUserRequest.Builder();
		builder.uid(loginedUser.getUserId());
		builder.gid(gid);
		builder.friend(friends);
		builder.baseinfo(AppUtils.getBaseInfo());
		
		try {
			// Logging friends.size() inside the try means a null list throws here. That exception
			// is caught below and reported as code 2 with ERRCODE 194, and no request is sent.
			AZusLog.d("GroupRPCRequestServiceImpl"," addGroupUser loginedUser.getUserId()=="+loginedUser.getUserId()+"  gid=="+gid+"friends.size()=="+friends.size());
		    SocketRpcClient.callMethod("grpproxy.addGroupUser", builder.build().toByteArray(), 10, new EmptyAsyncCallback(){

		        @Override
		        public void ResponseFail(int nErrorCode, String methodName,
		                String requestID, byte[] requestData) {
		        	AZusLog.d("GroupRPCRequestServiceImpl","errorcode======="+nErrorCode);
		        	AZusLog.d("GroupRPCRequestServiceImpl","fail----->");
		        	intent.putExtra("code", nErrorCode);
		        	LocalBroadcastHelper.sendBroadcastWithExtra(intent, "ERRCODE", 194);
		        }

		        @Override
		        public void ResponseSuccess(String methodName,
		                byte[] headerData, byte[] bodyData) {
		            AddGroupUserResponse addGroupUserResponse = null;
		            try{
						addGroupUserResponse = WireUtils.parseMessage(bodyData, AddGroupUserResponse.class);
						if(null == addGroupUserResponse){
		            		intent.putExtra("code", 2);
		            		LocalBroadcastHelper.sendBroadcastWithExtra(intent, "ERRCODE", 194);
			            	return;
			            }
			        	int returnCode = addGroupUserResponse.ret.intValue();
			        	AZusLog.d("GroupRPCRequestServiceImpl","returnCode==="+returnCode);
		                if (returnCode == 0) {
		                	// The local group must be cached for the change to be applied. If it
		                	// is not, the server-side add has already happened, yet the broadcast
		                	// reports code 2 with ERRCODE 194.
		                	GroupModel group = GroupFacade.getGroup(gid);
					        if(null == group){
			    				intent.putExtra("code", 2);
			            		LocalBroadcastHelper.sendBroadcastWithExtra(intent, "ERRCODE", 194);
					        	return;
					        }
					        
					        // Blocked ids returned by the server are kept out of the cached member
					        // list.
					        List<Long> blockList = addGroupUserResponse.blockUid;

					        if(blockList != null && blockList.size() != 0) {
					        	// Builds the list of members actually added: friends minus blocked
					        	// ids, in friends order. contains compares boxed Long values with
					        	// equals, so matching is by id. Example: friends [11, 12, 13] with
					        	// blockUid [12] gives realList [11, 13], and 12 is reported
					        	// through the block handlers instead of being added.
					        	List<Long> realList = new LinkedList<Long>();
					        	for(long id : friends) {
					        		if(!blockList.contains(id)) {
					        				realList.add(id);
					        		}
					        	}
					        	// The block list is broadcast on its own action before the group
					        	// is updated and before action_addgroupuser_end is sent.
					        	sendBlockList(blockList);
					        	
					        	// handleBlockList receives this gid and the server's block list,
					        	// the same call createGroup makes for a new group.
					        	ServiceLocator.getGroupMessageService().handleBlockList(gid, blockList);
					        	
					        	group.addUsers(realList);

					        }else {
		                		// With no blocked ids, the whole requested list is added.
		                		group.addUsers(friends);	
					        }

		                    // The group is saved after the membership change, so the stored model
		                    // includes the added ids.
		                    GroupFacade.saveGroup(group);
		        			
		                    LocalBroadcastHelper.sendBroadcastWithExtra(intent, "ERRCODE", 193);
		                }else{
		                	intent.putExtra("code", returnCode);
		        			LocalBroadcastHelper.sendBroadcastWithExtra(intent, "ERRCODE", returnCode);
		                }
		            }catch(IOException e){
		            	AZusLog.e("GroupRPCRequestServiceImpl","exception = "+e);
		            	intent.putExtra("code", 2);
		            	LocalBroadcastHelper.sendBroadcastWithExtra(intent, "ERRCODE", 194);
		            	return;
		            }
					
				}
		    }, true, false);
			
	
		}catch(Exception e) {
        	AZusLog.e("GroupRPCRequestServiceImpl","exception = "+e);
        	intent.putExtra("code", 2);
        	LocalBroadcastHelper.sendBroadcastWithExtra(intent, "ERRCODE", 194);
			return;
		}
	}
	
	/**
	 * Mutes or unmutes one group on the server, then mirrors the state locally. Unlike most
	 * methods here it also shows a toast for each outcome.
	 */
	public void markSilent(final long gid, final boolean isSilent){
		final CurrentUser loginedUser = LoginedUserManager.getCurrentUser();
		if(null == loginedUser){
			return;
		}
		// All outcomes are broadcast on action_marksilent_end.
		final Intent intent = new Intent("action_marksilent_end");
		
		MarkSilentRequest.Builder builder = new MarkSilentRequest.Builder();
		builder.uid(loginedUser.getUserId());
		builder.gid(gid);
		builder.silent(isSilent);
		builder.baseinfo(AppUtils.getBaseInfo());
		
		try {
			AZusLog.d("GroupRPCRequestServiceImpl","markSilent  loginedUser.getUserId()=="+loginedUser.getUserId()+"  gid=="+gid+"  isSilent"+isSilent);
		    SocketRpcClient.callMethod("grpproxy.markSilent", builder.build().toByteArray(), 10, new EmptyAsyncCallback(){

		        @Override
		        public void ResponseFail(int nErrorCode, String methodName,
		                String requestID, byte[] requestData) {
		        	AZusLog.d("GroupRPCRequestServiceImpl","errorcode======="+nErrorCode);
		        	AZusLog.d("GroupRPCRequestServiceImpl","fail----->");
		        	intent.putExtra("code", nErrorCode);
		        	LocalBroadcastHelper.sendBroadcastWithExtra(intent, "ERRCODE", 194);
		        	
		        	// The network-error toast shows the client error code and follows the
		        	// broadcast.
		        	showErrorToast(R.string.network_error, nErrorCode);
		        }

		        @Override
		        public void ResponseSuccess(String methodName,
		                byte[] headerData, byte[] bodyData) {
		        	MarkSilentResponse markSilentResponse = null;
		            try{
		            	markSilentResponse = WireUtils.parseMessage(bodyData, MarkSilentResponse.class);
		            	// A null parse result sends ERRCODE 194 without a code extra on this path,
		            	// then shows the toast with code 2.
		            	if(null == markSilentResponse){
		            		LocalBroadcastHelper.sendBroadcastWithExtra(intent, "ERRCODE", 194);
		            		
		            		showErrorToast(R.string.network_error, 2);
			            	return;
			            }
		            	
			        	int returnCode = markSilentResponse.ret.intValue();
			        	AZusLog.d("GroupRPCRequestServiceImpl","returnCode==="+returnCode);
						if (returnCode == 0) {
							// The toast text follows the requested isSilent value, not anything
							// read back from the response.
							if (isSilent) {
								showToast(R.string.baba_chats_chatmute);
							} else {
								showToast(R.string.baba_chats_mutecancelled);
							}
							// Type 1 marks the id as a group. The local mute flag is written only
							// after the server accepted the change.
							SilentUserHelper.setSilentState(gid,
									1, isSilent);

							// Receivers get the gid in cocoIdIndex and the new state in silent.
							intent.putExtra("cocoIdIndex", gid);
							intent.putExtra("silent", isSilent);
							LocalBroadcastHelper
									.sendBroadcastWithExtra(
											intent,
											"ERRCODE",
											193);
						} else {
							intent.putExtra("code", returnCode);
							LocalBroadcastHelper
									.sendBroadcastWithExtra(
											intent,
											"ERRCODE",
											returnCode);
							// A server refusal is broadcast and also toasted, and the toast shows
							// the server's return code.
							showErrorToast(R.string.network_error, returnCode);
						}
		            }catch(IOException e){
		            	AZusLog.e("GroupRPCRequestServiceImpl","exception = "+e);
		            	LocalBroadcastHelper.sendBroadcastWithExtra(intent, "ERRCODE", 194);
		            	
		            	showErrorToast(R.string.network_error, 2);
		            	return;
		            }
					
				}
		    }, true, false);
			
		}catch(Exception e) {
        	AZusLog.e("GroupRPCRequestServiceImpl","exception = "+e);
        	intent.putExtra("code", 2);
        	LocalBroadcastHelper.sendBroadcastWithExtra(intent, "ERRCODE", 194);
        	showErrorToast(R.string.network_error, 2);
			return;
		}
	}
	
    /**
     * Builds a short toast from a string resource using the application context, so no Activity is
     * needed.
     */
    private void showToast(int messageId) {
        Toast toast = AppUtils.makeToast(BabaApplication.getAppContext(), messageId, Toast.LENGTH_SHORT);

        toast.show();
    }

	/** Removes a user from a group and broadcasts the result. */
	public void removeUser(final long gid, final long friendId){
		final CurrentUser loginedUser = LoginedUserManager.getCurrentUser();
		if(null == loginedUser){
			return;
		}
		// All outcomes are broadcast on action_removeuser_end.
		final Intent intent = new Intent("action_removeuser_end");
		
		RemoveUserRequest.Builder builder = new RemoveUserRequest.Builder();
		builder.uid(loginedUser.getUserId());
		builder.gid(gid);
		builder.friendId(friendId);
		builder.baseinfo(AppUtils.getBaseInfo());
		
		try {
			AZusLog.d("GroupRPCRequestServiceImpl","removeUser  loginedUser.getUserId()=="+loginedUser.getUserId()+"  gid=="+gid+" friendid=="+friendId);
		    SocketRpcClient.callMethod("grpproxy.removeUser", builder.build().toByteArray(), 10, new EmptyAsyncCallback(){

		        @Override
		        public void ResponseFail(int nErrorCode, String methodName,
		                String requestID, byte[] requestData) {
		        	AZusLog.d("GroupRPCRequestServiceImpl","errorcode======="+nErrorCode);
		        	AZusLog.d("GroupRPCRequestServiceImpl","fail----->");
		        	// For transport failures in this method, the toast is shown before the
		        	// broadcast.
		        	showErrorToast(R.string.network_error, nErrorCode);
		        	intent.putExtra("code", nErrorCode);
		        	LocalBroadcastHelper.sendBroadcastWithExtra(intent, "ERRCODE", 194);
		        }

		        @Override
		        public void ResponseSuccess(String methodName,
		                byte[] headerData, byte[] bodyData) {
		        	RemoveUserResponse removeUserResponse = null;
		            try{
						removeUserResponse = WireUtils.parseMessage(bodyData, RemoveUserResponse.class);
						if(null == removeUserResponse){
							intent.putExtra("code", 2);
		        			LocalBroadcastHelper.sendBroadcastWithExtra(intent, "ERRCODE", 194);
		        			showErrorToast(R.string.network_error, 2);
		            		return;
		            	}
			        	int returnCode = removeUserResponse.ret.intValue();
			        	AZusLog.d("GroupRPCRequestServiceImpl","returnCode==="+returnCode);
		                if (returnCode == 0) {
		                	// Removing oneself means leaving the group. The local traces are wiped
		                	// in order: favourite flag, session, session messages, notifications,
		                	// the group record. After that, any group call for the gid is ended.
		                	if(friendId == loginedUser.getUserId()){
		                		UserPrefs.removeFavouriteGroup(gid);
		                		SessionHelper.deleteSession(String.valueOf(gid), 1);
		                		ChatMessageSender.deleteSessionMessages(String.valueOf(gid), 1);
		                		NotificationHelper.getInstance().clearSessionNotification(gid, 1);
		                		GroupFacade.deleteGroupLocal(gid);
		            			GroupCallManager.getInstance().handleCallEnded(gid);
		                	}else{
			                	// Removing someone else only edits the cached member list.
			                	GroupModel group = GroupFacade.getGroup(gid);
					        	// With no cached group, this sends ERRCODE 193, shows the
					        	// network-error toast with code 2, and returns before the
					        	// cocoIdIndex and extra_gid extras are added.
					        	if(null == group){
					        		LocalBroadcastHelper.sendBroadcastWithExtra(intent, "ERRCODE", 193);
					        		showErrorToast(R.string.network_error, 2);
					        		return;
					        	}
		                        
		                	    // The removed user loses both membership and any manager role in
		                	    // the cached model before it is saved.
		                	    group.removeUser(friendId);
		                	    group.removeManager(friendId);
		                	    
		    	
		                	    AZusLog.d("GroupRPCRequestServiceImpl", "删除成员后groupmodel=" + group.toString());
		            			GroupFacade.saveGroup(group);
		                	}
		        			
		        			// On success, receivers get the removed uid in cocoIdIndex and the gid
		        			// in extra_gid. On a refusal only cocoIdIndex is set.
		        			intent.putExtra("cocoIdIndex", friendId);
		        			intent.putExtra("extra_gid", gid);
		        			LocalBroadcastHelper.sendBroadcastWithExtra(intent, "ERRCODE", 193);
		                }else{
		                	intent.putExtra("code", returnCode);
		                	intent.putExtra("cocoIdIndex", friendId);
		        			// The refusal is broadcast before the cleanup below runs.
		        			LocalBroadcastHelper.sendBroadcastWithExtra(intent, "ERRCODE", returnCode);
		        			// A lack-of-permission reply deletes the session, its messages, its
		        			// notifications and the group record. It does not touch the favourite
		        			// flag or end a call the way leaving does. Other codes only show the
		        			// toast.
		        			if(ECocoErrorcode.ECocoErrorcode_GROUPCHAT_WITHOUT_PERMISSION.getValue() == returnCode){
		        				SessionHelper.deleteSession(String.valueOf(gid), 1);
		        				ChatMessageSender.deleteSessionMessages(String.valueOf(gid), 1);
		        				NotificationHelper.getInstance().clearSessionNotification(gid, 1);
		        				GroupFacade.deleteGroupLocal(gid);
		        			}else{
		        				showErrorToast(R.string.network_error, returnCode);
		        			}
		                }
		            }catch(IOException e){
		            	AZusLog.e("GroupRPCRequestServiceImpl","exception = "+e);
		            	intent.putExtra("code", 2);
	        			LocalBroadcastHelper.sendBroadcastWithExtra(intent, "ERRCODE", 194);
	        			showErrorToast(R.string.network_error, 2);
		            	return;
		            }
					
				}
		    }, true, false);
			
		}catch(Exception e) {
        	AZusLog.e("GroupRPCRequestServiceImpl","exception = "+e);
        	intent.putExtra("code", 2);
        	LocalBroadcastHelper.sendBroadcastWithExtra(intent, "ERRCODE", 194);
        	
        	showErrorToast(R.string.network_error, 2);
			return;
		}
	}

	/** Renames a group and broadcasts the result. */
	public void renameGroup(final long gid, final String name){
		final CurrentUser loginedUser = LoginedUserManager.getCurrentUser();
		if(null == loginedUser){
			return;
		}
		
		// All outcomes are broadcast on action_grouprename_end.
		final Intent intent = new Intent("action_grouprename_end");
		
		GroupRenameRequest.Builder builder = new GroupRenameRequest.Builder();
		builder.uid(loginedUser.getUserId());
		builder.gid(gid);
		builder.name(name);
		builder.baseinfo(AppUtils.getBaseInfo());
		
		try {
			AZusLog.d("GroupRPCRequestServiceImpl","groupRename  loginedUser.getUserId()=="+loginedUser.getUserId()+"  gid=="+gid+" name=="+name);
		    SocketRpcClient.callMethod("grpproxy.groupRename", builder.build().toByteArray(), 10, new EmptyAsyncCallback(){

		        @Override
		        public void ResponseFail(int nErrorCode, String methodName,
		                String requestID, byte[] requestData) {
		        	AZusLog.d("GroupRPCRequestServiceImpl","errorcode======="+nErrorCode);
		        	AZusLog.d("GroupRPCRequestServiceImpl","fail----->");
		        	intent.putExtra("code", nErrorCode);
		        	LocalBroadcastHelper.sendBroadcastWithExtra(intent, "ERRCODE", 194);
		        }

		        @Override
		        public void ResponseSuccess(String methodName,
		                byte[] headerData, byte[] bodyData) {
		        	GroupRenameResponse groupRenameResponse = null;
		            try{
		            	groupRenameResponse = WireUtils.parseMessage(bodyData, GroupRenameResponse.class);
		            	if(null == groupRenameResponse){
		            		intent.putExtra("code", 2);
		        			LocalBroadcastHelper.sendBroadcastWithExtra(intent, "ERRCODE", 194);
		            		return;
		            	}
		            	
			        	int returnCode = groupRenameResponse.ret.intValue();
			        	AZusLog.d("GroupRPCRequestServiceImpl","returnCode==="+returnCode);
		                if (returnCode == 0) {
		                	// The new name is written to the cache only after the server accepts
		                	// it. If the group is not cached, the broadcast reports code 2 with
		                	// ERRCODE 194 even though the server rename succeeded.
		                	GroupModel group = GroupFacade.getGroup(gid);
		                	if(null != group){
		                		group.setGroupName(name);
		                		GroupFacade.saveGroup(group);
		                		LocalBroadcastHelper.sendBroadcastWithExtra(intent, "ERRCODE", 193);
		                	}else{
		                		intent.putExtra("code", 2);
			        			LocalBroadcastHelper.sendBroadcastWithExtra(intent, "ERRCODE", 194);
		                	}
		                }else{
		                	intent.putExtra("code", returnCode);
			        		LocalBroadcastHelper.sendBroadcastWithExtra(intent, "ERRCODE", returnCode);
		                }
		            }catch(IOException e){
		            	AZusLog.e("GroupRPCRequestServiceImpl","exception = "+e);
		            	intent.putExtra("code", 2);
		            	LocalBroadcastHelper.sendBroadcastWithExtra(intent, "ERRCODE", 194);
		            	return;
		            }
					
				}
		    }, true, false);
			
		}catch(Exception e) {
			AZusLog.e("GroupRPCRequestServiceImpl","exception = "+e);
			intent.putExtra("code", 2);
			LocalBroadcastHelper.sendBroadcastWithExtra(intent, "ERRCODE", 194);
			return;
		}
	}

	/** Makes a member a group admin and broadcasts the result. */
	public void setManager(final long gid, final long friendId){
		final CurrentUser loginedUser = LoginedUserManager.getCurrentUser();
		if(null == loginedUser){
			return;
		}
		// All outcomes are broadcast on action_make_admin_end.
		final Intent intent = new Intent("action_make_admin_end");
		
		SetManagerRequest.Builder builder = new SetManagerRequest.Builder();
		builder.uid(loginedUser.getUserId());
		builder.gid(gid);
		builder.friend(friendId);
		builder.baseinfo(AppUtils.getBaseInfo());
		
		try {
			AZusLog.d("GroupRPCRequestServiceImpl","setManager  loginedUser.getUserId()=="+loginedUser.getUserId()+"  gid=="+gid+" friendid=="+friendId);
		    SocketRpcClient.callMethod("grpproxy.setManager", builder.build().toByteArray(), 10, new EmptyAsyncCallback(){

		        @Override
		        public void ResponseFail(int nErrorCode, String methodName,
		                String requestID, byte[] requestData) {
		        	AZusLog.d("GroupRPCRequestServiceImpl","errorcode======="+nErrorCode);
		        	AZusLog.d("GroupRPCRequestServiceImpl","fail----->");
		        	intent.putExtra("code", nErrorCode);
		        	LocalBroadcastHelper.sendBroadcastWithExtra(intent, "ERRCODE", 194);
		        }

		        @Override
		        public void ResponseSuccess(String methodName,
		                byte[] headerData, byte[] bodyData) {
		        	SetManagerResponse setManagerResponse = null;
		            try{
		            	setManagerResponse = WireUtils.parseMessage(bodyData, SetManagerResponse.class);
		            	if(null == setManagerResponse){
		            		intent.putExtra("code", 2);
		        			LocalBroadcastHelper.sendBroadcastWithExtra(intent, "ERRCODE", 194);
		            		return;
		            	}
		            	
			        	int returnCode = setManagerResponse.ret.intValue();
			        	AZusLog.d("GroupRPCRequestServiceImpl","returnCode==="+returnCode);
		                if (returnCode == 0) {
		                	// A group that is not cached is skipped without error and success is
		                	// still broadcast, unlike renameGroup.
		                	GroupModel group = GroupFacade.getGroup(gid);
		                	if(null != group){
		                		group.addGroupAdmin(friendId);
		                		GroupFacade.saveGroup(group);
		                	}
		        			LocalBroadcastHelper.sendBroadcastWithExtra(intent, "ERRCODE", 193);
		                }else{
		                	intent.putExtra("code", returnCode);
			        		LocalBroadcastHelper.sendBroadcastWithExtra(intent, "ERRCODE", returnCode);
		                }
		            }catch(IOException e){
		            	AZusLog.e("GroupRPCRequestServiceImpl","exception = "+e);
		            	intent.putExtra("code", 2);
	        			LocalBroadcastHelper.sendBroadcastWithExtra(intent, "ERRCODE", 194);
		            	return;
		            }
					
				}
		    }, true, false);
			
		}catch(Exception e) {
			AZusLog.e("GroupRPCRequestServiceImpl","exception = "+e);
			intent.putExtra("code", 2);
			LocalBroadcastHelper.sendBroadcastWithExtra(intent, "ERRCODE", 194);
			return;
		}	
		
	}

    
    /** Removes a member's group admin role and broadcasts the result. */
    public void cancelManager(final long gid, final long friendId){
		final CurrentUser loginedUser = LoginedUserManager.getCurrentUser();
		if(null == loginedUser){
			return;
		}
		// Mirrors setManager with the unSetManager method and action_cancel_admin_end.
		final Intent intent = new Intent("action_cancel_admin_end");
		
		UnSetManagerRequest.Builder builder = new UnSetManagerRequest.Builder();
		builder.uid(loginedUser.getUserId());
		builder.gid(gid);
		builder.friend(friendId);
		builder.baseinfo(AppUtils.getBaseInfo());
		
		try {
			AZusLog.d("GroupRPCRequestServiceImpl","cancelManager  loginedUser.getUserId()=="+loginedUser.getUserId()+"  gid=="+gid+" friendid=="+friendId);
		    SocketRpcClient.callMethod("grpproxy.unSetManager", builder.build().toByteArray(), 10, new EmptyAsyncCallback(){

		        @Override
		        public void ResponseFail(int nErrorCode, String methodName,
		                String requestID, byte[] requestData) {
		        	AZusLog.d("GroupRPCRequestServiceImpl","errorcode======="+nErrorCode);
		        	AZusLog.d("GroupRPCRequestServiceImpl","fail----->");
		        	intent.putExtra("code", nErrorCode);
		        	LocalBroadcastHelper.sendBroadcastWithExtra(intent, "ERRCODE", 194);
		        }

		        @Override
		        public void ResponseSuccess(String methodName,
		                byte[] headerData, byte[] bodyData) {
		        	UnSetManagerResponse unsetManagerResponse = null;
		            try{
		            	unsetManagerResponse = WireUtils.parseMessage(bodyData, UnSetManagerResponse.class);
		            	if(null == unsetManagerResponse){
		            		intent.putExtra("code", 2);
		        			LocalBroadcastHelper.sendBroadcastWithExtra(intent, "ERRCODE", 194);
		            		return;
		            	}
		            	
			        	int returnCode = unsetManagerResponse.ret.intValue();
			        	AZusLog.d("GroupRPCRequestServiceImpl","returnCode==="+returnCode);
		                if (returnCode == 0) {
		                	// As in setManager, a group missing from the cache is skipped and
		                	// ERRCODE 193 is still sent.
		                	GroupModel group = GroupFacade.getGroup(gid);
		                	if(null != group){
		                		group.removeGroupAdmin(friendId);
		                		GroupFacade.saveGroup(group);
		                	}
		        			LocalBroadcastHelper.sendBroadcastWithExtra(intent, "ERRCODE", 193);
		                }else{
		                	intent.putExtra("code", returnCode);
			        		LocalBroadcastHelper.sendBroadcastWithExtra(intent, "ERRCODE", returnCode);
		                }
		            }catch(IOException e){
		            	AZusLog.e("GroupRPCRequestServiceImpl","exception = "+e);
		            	intent.putExtra("code", 2);
	        			LocalBroadcastHelper.sendBroadcastWithExtra(intent, "ERRCODE", 194);
		            	return;
		            }
					
				}
		    }, true, false);
			
		}catch(Exception e) {
			AZusLog.e("GroupRPCRequestServiceImpl","exception = "+e);
			intent.putExtra("code", 2);
			LocalBroadcastHelper.sendBroadcastWithExtra(intent, "ERRCODE", 194);
			return;
		}
    }

	/**
	 * Sends the full avatar url to the server but caches the form produced by
	 * ImageUrlUtils.toThumbnail200.
	 */
	public void updateGroupAvatar(final long gid, final String url) {
		final CurrentUser loginedUser = LoginedUserManager.getCurrentUser();
		if(null == loginedUser){
			return;
		}
		// All outcomes are broadcast on action_update_groupavatar_end.
		final Intent intent = new Intent("action_update_groupavatar_end");
		
		UpdateGroupAvatarRequest.Builder builder = new UpdateGroupAvatarRequest.Builder();
		builder.uid(loginedUser.getUserId());
		builder.gid(gid);
		builder.groupAvatar(url);
		builder.baseinfo(AppUtils.getBaseInfo());
		
		try {
			AZusLog.d("GroupRPCRequestServiceImpl"," updateGroupAvatar  loginedUser.getUserId()=="+loginedUser.getUserId()+"  gid=="+gid+" avatar=="+url);
			SocketRpcClient.callMethod("grpproxy.updateGroupAvatar",
			        builder.build().toByteArray(), 10, new EmptyAsyncCallback() {
				        @Override
				        public void ResponseFail(int nErrorCode, String methodName,
				                String requestID, byte[] requestData) {
				        	AZusLog.d("GroupRPCRequestServiceImpl","errorcode======="+nErrorCode);
				        	AZusLog.d("GroupRPCRequestServiceImpl","fail----->");
				        	intent.putExtra("code", nErrorCode);
				        	LocalBroadcastHelper.sendBroadcastWithExtra(intent, "ERRCODE", 194);
				        }

				        @Override
				        public void ResponseSuccess(String methodName,
				                byte[] headerData, byte[] bodyData) {
				        	UpdateGroupAvatarResponse updateGroupAvatarResponse = null;
				            try{
				            	updateGroupAvatarResponse = WireUtils.parseMessage(bodyData, UpdateGroupAvatarResponse.class);
				            	if(null == updateGroupAvatarResponse){
				            		intent.putExtra("code", 2);
				        			LocalBroadcastHelper.sendBroadcastWithExtra(intent, "ERRCODE", 194);
				            		return;
				            	}
				            	
					        	int returnCode = updateGroupAvatarResponse.ret;
					        	AZusLog.d("GroupRPCRequestServiceImpl","returnCode==="+returnCode);
				                if (returnCode == 0) {
				                	GroupModel group = GroupFacade.getGroup(gid);
				                	if(null != group){
										String thumbnail = ImageUrlUtils.toThumbnail200(url);
										// Saves only when the cached avatar is empty or differs
										// from the thumbnail form, so repeating the same update
										// causes no write.
										if(TextUtils.isEmpty(group.getGroupAvatar()) || !group.getGroupAvatar().equals(thumbnail)) {
											group.setGroupAvatar(thumbnail);
											GroupFacade.saveGroup(group);
											AZusLog.d("GroupRPCRequestServiceImpl", "update 头像，savegroup");
										}
				                		// Receivers get the original url, not the thumbnail form
				                		// stored in the cache.
				                		intent.putExtra("url", url);
										LocalBroadcastHelper.sendBroadcastWithExtra(intent, "ERRCODE", 193);
				                	}else{
				                		intent.putExtra("code", 2);
					        			LocalBroadcastHelper.sendBroadcastWithExtra(intent, "ERRCODE", 194);
				                	}
				                }else{
				                	intent.putExtra("code", returnCode);
					        		LocalBroadcastHelper.sendBroadcastWithExtra(intent, "ERRCODE", returnCode);
				                }
				            }catch(IOException e){
				            	AZusLog.e("GroupRPCRequestServiceImpl","exception = "+e);
				            	intent.putExtra("code", 2);
				            	LocalBroadcastHelper.sendBroadcastWithExtra(intent, "ERRCODE", 194);
				            	return;
				            }
							
						}
				    }, true, false);
			
		}catch(Exception e) {
			AZusLog.e("GroupRPCRequestServiceImpl","exception = "+e);
			intent.putExtra("code", 2);
			LocalBroadcastHelper.sendBroadcastWithExtra(intent, "ERRCODE", 194);
			return;
		}
	}

	/**
	 * Broadcasts blocked ids on action_send_blocklist_end through LocalBroadcastManager directly,
	 * with no ERRCODE extra. A null or empty list sends nothing.
	 */
	private void sendBlockList(List<Long> blockList) {
		if(blockList == null || blockList.size() == 0) {
			return;
		}
		
		Intent intent = new Intent("action_send_blocklist_end");
		
		// putExtra(String, Serializable) needs this cast, so the runtime list must implement
		// Serializable or the cast throws ClassCastException.
		intent.putExtra("blockList", (Serializable)blockList);
		LocalBroadcastManager.getInstance(ApplicationHelper.getContext()).sendBroadcast(intent);

	}

    /**
     * Shows an error toast that includes the error code.
     * @param code
     */
    public static void showErrorToast(int resId, int code) {
        // Builds the text in one of two ways. For code -1 it is the resId string followed by
        // "(-1)". For any other code it is the shared error-code resource formatted with "(code)";
        // code 2, for example, substitutes "(2)".
        String info;
        if(code == -1){
            info = BabaApplication.getAppContext().getString(resId) + "("+code+")";
        }else{
            info = BabaApplication.getAppContext().getString(R.string.baba_errorcode,"("+code+")");
        }
        Toast toast = AppUtils.makeToast(BabaApplication.getAppContext(), info,
                Toast.LENGTH_SHORT);
        toast.show();
    }
    
    /**
     * Starts a new group voice call with the given users. The request carries no gid, and the
     * reply's full group info is saved locally and handed to GroupCallManager.
     */
    public static void groupVoipInviteNew(final List<Long> friends, final boolean checkMinLimit){
		final CurrentUser loginedUser = LoginedUserManager.getCurrentUser();
		if(null == loginedUser){
			return;
		}
		// Two actions keep receivers of the checked and unchecked variants apart. The same
		// checkMinLimit value is also sent to the server.
		final String action = checkMinLimit ? "action_groupvoip_invitenew" : 
				"action_groupvoip_invitenew_nocheck_min";
		final Intent intent = new Intent(action);
		// The invited uids are attached before the request is sent, so every broadcast of this
		// call, including failures, carries touids.
		intent.putExtra("touids", (Serializable)friends);
		
		GroupVoipInviteNewRequest.Builder builder = new GroupVoipInviteNewRequest.Builder();
		builder.uid(loginedUser.getUserId());
		builder.touid(friends);
		// msgid comes from the device clock in milliseconds.
		builder.msgid(System.currentTimeMillis());
		builder.baseinfo(AppUtils.getBaseInfo());
		builder.checkMinLimit(checkMinLimit);
		
		try {
			AZusLog.d("GroupRPCRequestServiceImpl","groupVoipinviteNew----->loginedUser.getUserId()=="+loginedUser.getUserId()+"  friends.size()=="+friends.size() + " checkMinLimit == " + checkMinLimit);
		    SocketRpcClient.callMethod("grpproxy.groupVoipinviteNew", builder.build().toByteArray(), 10, new EmptyAsyncCallback(){

		        @Override
		        public void ResponseFail(int nErrorCode, String methodName,
		                String requestID, byte[] requestData) {
		        	AZusLog.d("GroupRPCRequestServiceImpl","groupVoipinviteNew----->errorcode======="+nErrorCode);
		        	AZusLog.d("GroupRPCRequestServiceImpl","groupVoipinviteNew----->fail----->");
		        	intent.putExtra("code", nErrorCode);
		        	LocalBroadcastHelper.sendBroadcastWithExtra(intent, "ERRCODE", 194);
		        }

		        @Override
		        public void ResponseSuccess(String methodName,
		                byte[] headerData, byte[] bodyData) {
		        	GroupVoipInviteNewResponse inviteNewResponse = null;
		            try{
		            	inviteNewResponse = WireUtils.parseMessage(bodyData, GroupVoipInviteNewResponse.class);
		            	if(null == inviteNewResponse){
		            		intent.putExtra("code", 2);
		        			LocalBroadcastHelper.sendBroadcastWithExtra(intent, "ERRCODE", 194);
		            		return;
		            	}
		            	
			        	int returnCode = inviteNewResponse.ret.intValue();
			        	AZusLog.d("GroupRPCRequestServiceImpl", "groupVoipinviteNew----->returnCode===" + returnCode);
						if (returnCode == 0) {
							// A zero return without full info skips the save, the extras and the
							// call-manager hand-off.
							GroupFullInfoPB fullInfoPB = inviteNewResponse.groupFullInfo;
							if (fullInfoPB != null) {
								// The group is saved before the call manager sees the response.
								GroupFacade.saveGroupFullInfo(inviteNewResponse.groupFullInfo);
								GroupInfoPB group = fullInfoPB.group;
								if (group != null) {
									List<Long> blockList = inviteNewResponse.blockUid;

									// On the success path blockList is attached only when
									// non-empty. On the refusal path below it is attached whenever
									// non-null, even if empty.
									if (blockList != null
											&& blockList.size() != 0) {
										intent.putExtra("blockList",(Serializable) blockList);
									}
								}
								
								// Computed once and used twice: to attach notSupportList and to
								// choose between the two GroupCallManager entry points.
								boolean hasNotSupportUids = inviteNewResponse.notSupportUid != null 
										&& inviteNewResponse.notSupportUid.size() > 0;
								if (hasNotSupportUids){
									intent.putExtra("notSupportList",(Serializable) inviteNewResponse.notSupportUid);
								}

								// The broadcast comes before the call-manager hand-off.
								LocalBroadcastHelper
										.sendBroadcastWithExtra(
												intent,
												"ERRCODE",
												193);
								// If any invitee is unsupported, the whole response is held by
								// setPendingInvite. Otherwise it goes to onReceiveInviteNew.
								if (hasNotSupportUids) {
									GroupCallManager.getInstance().setPendingInvite(inviteNewResponse);
								} else {
									GroupCallManager.getInstance().onReceiveInviteNew(inviteNewResponse);
								}
							} else {
								// Reached when ret is 0 without full info, so ERRCODE and code are
								// both 0 and GroupCallManager is not told.
								intent.putExtra("code", returnCode);
								LocalBroadcastHelper.sendBroadcastWithExtra(intent, "ERRCODE", returnCode);
							}
						} else {
							// A refusal still forwards both uid lists, so receivers can name the
							// users involved alongside the code.
							if (inviteNewResponse.blockUid != null) {
								intent.putExtra("blockList",(Serializable) inviteNewResponse.blockUid);
							}
							if (inviteNewResponse.notSupportUid != null) {
								intent.putExtra("notSupportList",(Serializable) inviteNewResponse.notSupportUid);
							}
							intent.putExtra("code", returnCode);
							LocalBroadcastHelper.sendBroadcastWithExtra(
									intent,
									"ERRCODE",
									returnCode);
						}
		            }catch(IOException e){
		            	AZusLog.e("GroupRPCRequestServiceImpl","groupVoipinviteNew----->exception = "+e);
		            	intent.putExtra("code", 2);
		            	LocalBroadcastHelper.sendBroadcastWithExtra(intent, "ERRCODE", 194);
		            	return;
		            }
					
				}
		    }, true, false);
			
		}catch(Exception e) {
        	AZusLog.e("GroupRPCRequestServiceImpl","groupVoipinviteNew----->exception = "+e);
        	intent.putExtra("code", 2);
        	LocalBroadcastHelper.sendBroadcastWithExtra(intent, "ERRCODE", 194);
			return;
		}
    }

	/**
	 * Invites more users into the running call in room roomid of group gid. Whatever the outcome,
	 * notifyCallMembers clears those users' pending-join flags 300 ms later.
	 */
	public static void groupVoipInviteMember(final long gid, String roomid, final List<Long> friends) {
		final CurrentUser loginedUser = LoginedUserManager.getCurrentUser();
		if (null == loginedUser) {
			return;
		}
		// All outcomes are broadcast on action_groupvoip_invitemember.
		final Intent intent = new Intent("action_groupvoip_invitemember");
		GroupVoipInviteMemberRequest.Builder builder = new GroupVoipInviteMemberRequest.Builder();
		builder.uid(loginedUser.getUserId());
		builder.gid(gid);
		builder.roomid(roomid);
		builder.touid(friends);
		builder.baseinfo(AppUtils.getBaseInfo());

		try {
			AZusLog.d("GroupRPCRequestServiceImpl", "groupVoipInviteMember----->loginedUser.getUserId()=="
					+ loginedUser.getUserId() + "  gid==" + gid + "roomid ==" + roomid + "touids.size()=="
					+ friends.size());
			SocketRpcClient.callMethod("grpproxy.groupVoipInviteMember", builder.build()
					.toByteArray(), 10, new EmptyAsyncCallback() {

				@Override
				public void ResponseFail(int nErrorCode, String methodName, String requestID, byte[] requestData) {
					AZusLog.d("GroupRPCRequestServiceImpl", "groupVoipInviteMember----->errorcode======="
							+ nErrorCode);
					AZusLog.d("GroupRPCRequestServiceImpl", "groupVoipInviteMember----->fail----->");
					intent.putExtra("code", nErrorCode);
					LocalBroadcastHelper.sendBroadcastWithExtra(intent, "ERRCODE",
							194);
					// The transport-failure path clears pending-join as well.
					notifyCallMembers(gid, friends, false);
				}

				@Override
				public void ResponseSuccess(String methodName, byte[] headerData, byte[] bodyData) {
					GroupVoipInviteMemberResponse inviteMemberResponse = null;
					try {
						inviteMemberResponse = WireUtils.parseMessage(bodyData, GroupVoipInviteMemberResponse.class);
						if (null == inviteMemberResponse) {
							intent.putExtra("code", 2);
							LocalBroadcastHelper.sendBroadcastWithExtra(intent, "ERRCODE",
									194);
							return;
						}

						int returnCode = inviteMemberResponse.ret.intValue();
						AZusLog.d("GroupRPCRequestServiceImpl", "groupVoipInviteMember----->returnCode===" + returnCode);
						if (returnCode == 0) {
							// The full info is saved before the cached group is looked up, so the
							// lookup sees this reply's data when the reply contains the group.
							GroupFacade.saveGroupFullInfo(inviteMemberResponse.groupFullInfo);
							GroupModel group = GroupFacade.getGroup(gid);
							if (group == null) {
								intent.putExtra("code", 2);
								LocalBroadcastHelper.sendBroadcastWithExtra(intent, "ERRCODE",
										194);
								return;
							}
							// Collects every invitee who did not get in, blocked and unsupported
							// alike. Example: friends [7, 8, 9], blockUid [7] and notSupportUid
							// [9] give removeUids {7, 9}, success {8} and addmemberfail false.
							// With notSupportUid [8, 9], success is empty and addmemberfail is
							// true.
							Set<Long> blockUids = new HashSet<Long>();
							if (inviteMemberResponse.blockUid != null) {
								intent.putExtra("blockList",(Serializable) inviteMemberResponse.blockUid);
								blockUids.addAll(inviteMemberResponse.blockUid);
							}
							if (inviteMemberResponse.notSupportUid != null) {
								intent.putExtra("notSupportList",(Serializable) inviteMemberResponse.notSupportUid);
								blockUids.addAll(inviteMemberResponse.notSupportUid);
							}
							// removeUids and addmemberfail are added only when some invitee was
							// refused. When everyone was accepted, receivers see neither extra.
							if (blockUids.size() > 0) {
								intent.putExtra("removeUids",(Serializable) blockUids);
								// LinkedHashSet keeps the friends order and drops duplicates
								// before the subtraction.
								Set<Long> success = new LinkedHashSet<Long>(friends);
								success.removeAll(blockUids);
								intent.putExtra("addmemberfail", success.size() == 0);
							}

							// Success is sent even when every invitee was refused, and
							// addmemberfail tells that case apart.
							LocalBroadcastHelper.sendBroadcastWithExtra(intent, "ERRCODE",
									193);
						} else {
							intent.putExtra("code", returnCode);
							LocalBroadcastHelper.sendBroadcastWithExtra(intent, "ERRCODE", returnCode);
						}
					} catch (IOException e) {
						AZusLog.e("GroupRPCRequestServiceImpl", "groupVoipInviteMember----->exception = " + e);
						intent.putExtra("code", 2);
						LocalBroadcastHelper.sendBroadcastWithExtra(intent, "ERRCODE",
								194);
						return;
					} finally {
						notifyCallMembers(gid, friends, false);
					}

				}
			}, true, false);

		} catch (Exception e) {
			AZusLog.e("GroupRPCRequestServiceImpl", "groupVoipInviteMember----->exception = " + e);
			intent.putExtra("code", 2);
			LocalBroadcastHelper.sendBroadcastWithExtra(intent, "ERRCODE",
					194);
			// Also scheduled by the calling thread when the request has thrown.
			notifyCallMembers(gid, friends, false);
		}
	}
	
	/**
	 * Reads the call session when the runnable runs, not when it is scheduled. A session that
	 * ended in between leaves nothing to change, and uids that are not members of the session are
	 * skipped.
	 */
	private static void notifyCallMembers(final long gid, final List<Long> uids, final boolean pendingJoin) {
		// Updates the pending-join flag of the given call members after a 300 ms delay
		CocoServerNotifyImplBase.getWorkHandler().postDelayed(new Runnable() {
			@Override
			public void run() {
				// The session is looked up by gid on the work handler's thread at run time.
				GroupCallSession session = GroupCallManager.getInstance().getCallData(gid);
				if (session == null || AppUtils.isEmpty(uids)) {
					return;
				}
				for (Long uid : uids) {
					GroupCallState member = session.getMember(uid);
					if (member != null) {
						member.setPendingJoin(pendingJoin);
					}
				}
			}
		}, 300);
		
	}

	/**
	 * Tells the server the user accepted a call invite for room roomid. The reply's return code is
	 * only logged, and no broadcast or call-manager update follows.
	 */
	public static void groupVoipAccept(long gid, String roomid) {
		final CurrentUser loginedUser = LoginedUserManager.getCurrentUser();
		if (null == loginedUser) {
			return;
		}
		GroupVoipAcceptRequest.Builder builder = new GroupVoipAcceptRequest.Builder();
		builder.uid(loginedUser.getUserId());
		builder.gid(gid);
		builder.roomid(roomid);
		builder.baseinfo(AppUtils.getBaseInfo());

		try {
			AZusLog.d("GroupRPCRequestServiceImpl", "groupVoipAccept----->loginedUser.getUserId()=="
					+ loginedUser.getUserId() + "  gid==" + gid + "roomif ==" + roomid);
			SocketRpcClient.callMethod("grpproxy.groupVoipAccept", builder.build()
					.toByteArray(), 10, new EmptyAsyncCallback() {

				@Override
				public void ResponseFail(int nErrorCode, String methodName, String requestID, byte[] requestData) {
					AZusLog.d("GroupRPCRequestServiceImpl", "groupVoipAccept----->errorcode======="
							+ nErrorCode);
					AZusLog.d("GroupRPCRequestServiceImpl", "groupVoipAccept----->fail----->");
				}

				@Override
				public void ResponseSuccess(String methodName, byte[] headerData, byte[] bodyData) {
					GroupVoipAcceptResponse acceptResponse = null;
					try {
						acceptResponse = WireUtils.parseMessage(bodyData, GroupVoipAcceptResponse.class);
						// The return code is read only for the log line.
						Integer returnCode = acceptResponse.ret;
						AZusLog.d("GroupRPCRequestServiceImpl", "groupVoipAccept----->returnCode===" + returnCode);
					} catch (IOException e) {
						AZusLog.e("GroupRPCRequestServiceImpl", "groupVoipAccept----->exception = " + e);
						return;
					}

				}
			}, true, false);

		} catch (Exception e) {
			AZusLog.e("GroupRPCRequestServiceImpl", "groupVoipAccept----->exception = " + e);
		}
	}

	/**
	 * Counterpart of groupVoipAccept for declining. Likewise only logs the outcome.
	 */
	public static void groupVoipReject(long gid, String roomid) {
		final CurrentUser loginedUser = LoginedUserManager.getCurrentUser();
		if (null == loginedUser) {
			return;
		}
		GroupVoipRejectRequest.Builder builder = new GroupVoipRejectRequest.Builder();
		builder.uid(loginedUser.getUserId());
		builder.gid(gid);
		builder.roomid(roomid);
		builder.baseinfo(AppUtils.getBaseInfo());

		try {
			AZusLog.d("GroupRPCRequestServiceImpl", "groupVoipReject----->loginedUser.getUserId()=="
					+ loginedUser.getUserId() + "  gid==" + gid + "roomif ==" + roomid);
			SocketRpcClient.callMethod("grpproxy.groupVoipReject", builder.build()
					.toByteArray(), 10, new EmptyAsyncCallback() {

				@Override
				public void ResponseFail(int nErrorCode, String methodName, String requestID, byte[] requestData) {
					AZusLog.d("GroupRPCRequestServiceImpl", "groupVoipReject----->errorcode======="
							+ nErrorCode);
					AZusLog.d("GroupRPCRequestServiceImpl", "groupVoipReject----->fail----->");
				}

				@Override
				public void ResponseSuccess(String methodName, byte[] headerData, byte[] bodyData) {
					GroupVoipRejectResponse rejectResponse = null;
					try {
						rejectResponse = WireUtils.parseMessage(bodyData, GroupVoipRejectResponse.class);
						Integer returnCode = rejectResponse.ret;
						AZusLog.d("GroupRPCRequestServiceImpl", "groupVoipReject----->returnCode===" + returnCode);
					} catch (IOException e) {
						AZusLog.e("GroupRPCRequestServiceImpl", "groupVoipReject----->exception = " + e);
						return;
					}

				}
			}, true, false);

		} catch (Exception e) {
			AZusLog.e("GroupRPCRequestServiceImpl", "groupVoipReject----->exception = " + e);
		}
	}

	/**
	 * Joins room roomid of group gid. The outcome goes both to action_groupvoip_join receivers and
	 * to GroupCallManager's static hooks.
	 */
	public static void groupVoipJoin(final long gid, String roomid) {
		final CurrentUser loginedUser = LoginedUserManager.getCurrentUser();
		if (null == loginedUser) {
			return;
		}
		
		final Intent intent = new Intent("action_groupvoip_join");
		GroupVoipJoinRequest.Builder builder = new GroupVoipJoinRequest.Builder();
		builder.uid(loginedUser.getUserId());
		builder.gid(gid);
		builder.roomid(roomid);
		builder.baseinfo(AppUtils.getBaseInfo());
		
		try {
			AZusLog.d("GroupRPCRequestServiceImpl", "groupVoipJoin----->loginedUser.getUserId()=="
					+ loginedUser.getUserId() + "  gid==" + gid + "roomif ==" + roomid);
			SocketRpcClient.callMethod("grpproxy.groupVoipJoin", builder.build().toByteArray(), 10, new EmptyAsyncCallback() {

				@Override
				public void ResponseFail(int nErrorCode, String methodName, String requestID, byte[] requestData) {
					AZusLog.d("GroupRPCRequestServiceImpl", "groupVoipJoin----->errorcode======="+ nErrorCode);

					intent.putExtra("code", nErrorCode);
					LocalBroadcastHelper.sendBroadcastWithExtra(intent, "ERRCODE", 194);
					// The call manager receives the transport error number as the call error.
					GroupCallManager.onCallError(gid, nErrorCode);
				}

				@Override
				public void ResponseSuccess(String methodName, byte[] headerData, byte[] bodyData) {
					GroupVoipJoinResponse joinResponse = null;
					try {
						joinResponse = WireUtils.parseMessage(bodyData, GroupVoipJoinResponse.class);
						if (null == joinResponse) {
							intent.putExtra("code", 2);
							LocalBroadcastHelper.sendBroadcastWithExtra(intent, "ERRCODE", 194);
							// A parse failure reports -1 to the call manager while the broadcast
							// carries code 2.
							GroupCallManager.onCallError(gid, -1);
							return;
						}
						
						int returnCode = joinResponse.ret.intValue();
						AZusLog.d("GroupRPCRequestServiceImpl", "groupVoipJoin----->returnCode===" + returnCode);
						// A room-changed reply is handled as success: it sends ERRCODE 193 and
						// reaches onJoinResponse. The code extra holds the actual return code, so
						// receivers can tell it from a plain 0.
						if (returnCode == 0 ||  ECocoErrorcode.ECocoErrorcode_GROUPVOIP_ROOM_CHANGED.getValue() == returnCode) {
							intent.putExtra("code", returnCode);
							LocalBroadcastHelper.sendBroadcastWithExtra(intent, "ERRCODE", 193);
							GroupCallManager.onJoinResponse(gid, joinResponse);
						} else {
							intent.putExtra("code", returnCode);
							LocalBroadcastHelper.sendBroadcastWithExtra(intent, "ERRCODE", returnCode);
							// Any other server code is both broadcast and passed to onCallError.
							GroupCallManager.onCallError(gid, returnCode);
						}
					} catch (IOException e) {
						AZusLog.e("GroupRPCRequestServiceImpl", "groupVoipJoin----->exception = " + e);
						intent.putExtra("code", 2);
						LocalBroadcastHelper.sendBroadcastWithExtra(intent, "ERRCODE", 194);
						GroupCallManager.onCallError(gid, -1);
						return;
					}

				}
			}, true, false);

		} catch (Exception e) {
			// A send exception reaches only the broadcast. GroupCallManager is not notified on
			// this path.
			AZusLog.e("GroupRPCRequestServiceImpl", "groupVoipJoin----->exception = " + e);
			intent.putExtra("code", 2);
			LocalBroadcastHelper.sendBroadcastWithExtra(intent, "ERRCODE", 194);
		}
	}

	/**
	 * Tells the server the user left room roomid. The return code is only logged, and no broadcast
	 * follows.
	 */
	public static void groupVoipLeave(long gid, String roomid) {
		final CurrentUser loginedUser = LoginedUserManager.getCurrentUser();
		if (null == loginedUser) {
			return;
		}
		GroupVoipLeaveRequest.Builder builder = new GroupVoipLeaveRequest.Builder();
		builder.uid(loginedUser.getUserId());
		builder.gid(gid);
		builder.roomid(roomid);
		builder.baseinfo(AppUtils.getBaseInfo());

		try {
			AZusLog.d("GroupRPCRequestServiceImpl", "groupVoipLeave----->loginedUser.getUserId()=="
					+ loginedUser.getUserId() + "  gid==" + gid + "roomif ==" + roomid);
			SocketRpcClient.callMethod("grpproxy.groupVoipLeave", builder.build()
					.toByteArray(), 10, new EmptyAsyncCallback() {

				@Override
				public void ResponseFail(int nErrorCode, String methodName, String requestID, byte[] requestData) {
					AZusLog.d("GroupRPCRequestServiceImpl", "groupVoipLeave----->errorcode======="+ nErrorCode);
					AZusLog.d("GroupRPCRequestServiceImpl", "groupVoipLeave----->fail----->");
				}

				@Override
				public void ResponseSuccess(String methodName, byte[] headerData, byte[] bodyData) {
					GroupVoipLeaveResponse leaveResponse = null;
					try {
						leaveResponse = WireUtils.parseMessage(bodyData, GroupVoipLeaveResponse.class);
						int returnCode = leaveResponse.ret.intValue();
						AZusLog.d("GroupRPCRequestServiceImpl", "groupVoipLeave----->returnCode===" + returnCode);
					} catch (IOException e) {
						AZusLog.e("GroupRPCRequestServiceImpl", "groupVoipLeave----->exception = " + e);
						return;
					}

				}
			}, true, false);

		} catch (Exception e) {
			AZusLog.e("GroupRPCRequestServiceImpl", "groupVoipLeave----->exception = " + e);
		}
	}

	/**
	 * Queries call state asynchronously. Only a zero return is forwarded to
	 * GroupCallManager.onGroupVoipStateResponse, and failures are only logged. fetchGroupVoipState
	 * sends the same request but waits for the reply.
	 */
	public static void getGroupVoipState(final long gid) {
		final CurrentUser loginedUser = LoginedUserManager.getCurrentUser();
		if (null == loginedUser) {
			return;
		}
		GetGroupVoipStateRequest.Builder builder = new GetGroupVoipStateRequest.Builder();
		builder.uid(loginedUser.getUserId());
		builder.gid(gid);
		builder.baseinfo(AppUtils.getBaseInfo());

		try {
			AZusLog.d("GroupRPCRequestServiceImpl", "getGroupVoipState----->loginedUser.getUserId()=="
					+ loginedUser.getUserId() + "  gid==" + gid);
			SocketRpcClient.callMethod("grpproxy.getGroupVoipState", builder.build()
					.toByteArray(), 10, new EmptyAsyncCallback() {

				@Override
				public void ResponseFail(int nErrorCode, String methodName, String requestID, byte[] requestData) {
					AZusLog.d("GroupRPCRequestServiceImpl", "getGroupVoipState----->errorcode======="+ nErrorCode);
					AZusLog.d("GroupRPCRequestServiceImpl", "getGroupVoipState----->fail----->");
				}

				@Override
				public void ResponseSuccess(String methodName, byte[] headerData, byte[] bodyData) {
					GetGroupVoipStateResponse stateResponse = null;
					try {
						stateResponse = WireUtils.parseMessage(bodyData, GetGroupVoipStateResponse.class);
						int returnCode = stateResponse.ret.intValue();
						if(returnCode == 0) {
							GroupCallManager.onGroupVoipStateResponse(gid, stateResponse);
						}
					} catch (IOException e) {
						AZusLog.e("GroupRPCRequestServiceImpl", "getGroupVoipState----->exception = " + e);
						return;
					}

				}
			}, true, false);

		} catch (Exception e) {
			AZusLog.e("GroupRPCRequestServiceImpl", "getGroupVoipState----->exception = " + e);
		}
	}

	/**
	 * Sends a health request for room roomid with a null callback, so no reply is read here. Only
	 * an exception while sending is logged.
	 */
	public static void groupVoipHealth(long gid, String roomid) {
		final CurrentUser loginedUser = LoginedUserManager.getCurrentUser();
		if (null == loginedUser) {
			return;
		}
		GroupVoipHealthRequest.Builder builder = new GroupVoipHealthRequest.Builder();
		builder.uid(loginedUser.getUserId());
		builder.gid(gid);
		builder.roomid(roomid);
		builder.baseinfo(AppUtils.getBaseInfo());

		try {
			AZusLog.d("GroupRPCRequestServiceImpl", "groupVoipHealth----->loginedUser.getUserId()=="
					+ loginedUser.getUserId() + "  gid==" + gid);
			SocketRpcClient.callMethod("grpproxy.groupVoipHealth", builder.build()
					.toByteArray(), 10, null, true, false);

		} catch (Exception e) {
			AZusLog.e("GroupRPCRequestServiceImpl", "groupVoipHealth----->exception = " + e);
		}
	}

	/** Requests the group voip state and blocks up to 30 seconds for the response. */
	public static GetGroupVoipStateResponse fetchGroupVoipState(long gid) {
		// Returns null at once when nobody is logged in.
		final CurrentUser loginedUser = LoginedUserManager.getCurrentUser();
		if (null == loginedUser) {
			return null;
		}
		// The response holder and the done flag are shared with the callback thread, and done also
		// serves as the monitor for wait and notify.
		final AtomicReference<GetGroupVoipStateResponse> response = new AtomicReference<GetGroupVoipStateResponse>();
		final AtomicBoolean done = new AtomicBoolean(false);
		try {
			GetGroupVoipStateRequest.Builder builder = new GetGroupVoipStateRequest.Builder();
			builder.uid(loginedUser.getUserId());
			builder.gid(gid);
			builder.baseinfo(AppUtils.getBaseInfo());

			SocketRpcClient.callMethod("grpproxy.getGroupVoipState",
					builder.build().toByteArray(), 10,
					new EmptyAsyncCallback() {

						@Override
						public void ResponseFail(int nErrorCode, String methodName, String requestID,
								byte[] requestData) {
							// A transport failure stores null and wakes the waiting caller.
							response.set(null);
							synchronized (done) {
								done.set(true);
								done.notify();
							}
						}

						@Override
						public void ResponseSuccess(String methodName, byte[] headerData, byte[] bodyData) {
							// Any exception from parsing, not only IOException, leaves null
							// behind. The finally block sets done and wakes the waiter in every
							// case.
							try {
								GetGroupVoipStateResponse r = WireUtils.parseMessage(bodyData,
										GetGroupVoipStateResponse.class);
								response.set(r);
							} catch (Exception e) {
								AZusLog.e("GroupRPCRequestServiceImpl", "exception = " + e);
								response.set(null);
							} finally {
								synchronized (done) {
									done.set(true);
									done.notify();
								}
							}
						}
					}, true, false);

			// done is checked inside the monitor before waiting, so a reply that came in earlier
			// is not missed. Otherwise the thread waits up to 30000 ms. After a timeout the holder
			// is read as it stands, and a later reply sets it with no effect on this call.
			synchronized (done) {
				if (!done.get()) {
					done.wait(1000 * 30);
				}
			}

		} catch (Exception e) {
			// An interrupt during the wait, or a send failure, lands here. The method still
			// returns whatever the holder contains.
			AZusLog.e("GroupRPCRequestServiceImpl", e);
		}
		// Returns null after a timeout, a failure or a parse error. Otherwise it returns the
		// parsed reply, whose ret the caller must still check.
		return response.get();
	}

	/**
	 * Reports whether the local camera is open in room roomid. The reply's return code is only
	 * logged.
	 */
	public static void reportGroupVideoState(long gid, String roomid, boolean isOpenCamera) {
		final CurrentUser loginedUser = LoginedUserManager.getCurrentUser();
		if (null == loginedUser) {
			return;
		}
		GroupVoipVideoStateReportRequest.Builder builder = new GroupVoipVideoStateReportRequest.Builder();
		builder.uid(loginedUser.getUserId());
		builder.gid(gid);
		builder.roomid(roomid);
		builder.baseinfo(AppUtils.getBaseInfo());
		builder.open(isOpenCamera);
		// msgid comes from the session manager's row-id allocator, not from the clock as in
		// groupVoipInviteNew.
		long id = SessionManager.getInstance().allocateRowId();
		builder.msgid(id);
		
		try {
			AZusLog.d("GroupRPCRequestServiceImpl", "groupVoipVideoStateReport----->loginedUser.getUserId()=="
					+ loginedUser.getUserId() + "  gid==" + gid  + "roomif ==" + roomid+ " isOpenCamera" + isOpenCamera);
			SocketRpcClient.callMethod("grpproxy.groupVoipVideoStateReport", builder.build()
					.toByteArray(), 10, new EmptyAsyncCallback() {

				@Override
				public void ResponseFail(int nErrorCode, String methodName, String requestID, byte[] requestData) {
					AZusLog.d("GroupRPCRequestServiceImpl", "groupVoipVideoStateReport----->errorcode======="+ nErrorCode);
					AZusLog.d("GroupRPCRequestServiceImpl", "groupVoipVideoStateReport----->fail----->");
				}

				@Override
				public void ResponseSuccess(String methodName, byte[] headerData, byte[] bodyData) {
					GroupVoipVideoStateReportResponse response = null;
					try {
						response = WireUtils.parseMessage(bodyData, GroupVoipVideoStateReportResponse.class);
						int returnCode = response.ret.intValue();
						AZusLog.d("GroupRPCRequestServiceImpl", "groupVoipVideoStateReport----->returnCode===" + returnCode);
					} catch (IOException e) {
						AZusLog.e("GroupRPCRequestServiceImpl", "groupVoipVideoStateReport----->exception = " + e);
						return;
					}

				}
			}, true, false);

		} catch (Exception e) {
			AZusLog.e("GroupRPCRequestServiceImpl", "groupVoipVideoStateReport----->exception = " + e);
		}
	}
	
	/**
	 * Fetches the group's share link and its expiry. The caller's from value is put on the intent
	 * first, so it comes back unchanged in every broadcast.
	 */
	public void getGroupShareLink(final long gid, final int from) {
		final CurrentUser loginedUser = LoginedUserManager.getCurrentUser();
		if (null == loginedUser) {
			return;
		}
		final Intent intent = new Intent("action_getgroup_sharelink");
		intent.putExtra("from", from);
		
		GetGroupShareLinkRequest.Builder builder = new GetGroupShareLinkRequest.Builder();
		builder.uid(loginedUser.getUserId());
		builder.gid(gid);
		builder.baseinfo(AppUtils.getBaseInfo());
		try {
			AZusLog.d("GroupRPCRequestServiceImpl", " getGroupShareLink loginedUser.getUserId()=="
					+ loginedUser.getUserId() + "gid == " + gid);
			
		    SocketRpcClient.callMethod("grpproxy.getGroupShareLink", builder.build().toByteArray(), 10, new EmptyAsyncCallback(){

		        @Override
		        public void ResponseFail(int nErrorCode, String methodName,
		                String requestID, byte[] requestData) {
		        	AZusLog.d("GroupRPCRequestServiceImpl","errorcode======="+nErrorCode);
		        	AZusLog.d("GroupRPCRequestServiceImpl","fail----->");
		        	intent.putExtra("code", nErrorCode);
		        	LocalBroadcastHelper.sendBroadcastWithExtra(intent, "ERRCODE", 194);
		        }

		        @Override
		        public void ResponseSuccess(String methodName,
		                byte[] headerData, byte[] bodyData) {
		            GetGroupShareLinkResponse shareLinkResponse = null;
		            try{
		            	shareLinkResponse = WireUtils.parseMessage(bodyData, GetGroupShareLinkResponse.class);
						if(null == shareLinkResponse){
		            		intent.putExtra("code", 2);
		        			LocalBroadcastHelper.sendBroadcastWithExtra(intent, "ERRCODE", 194);
			            	return;
			            }
			        	int returnCode = shareLinkResponse.ret.intValue();
			        	AZusLog.d("GroupRPCRequestServiceImpl","returnCode==="+returnCode);
		                if (returnCode == 0) {
		                	// link and expiretime are each optional. A missing field is neither
		                	// put on the intent nor written to the cached group, which keeps its
		                	// old value.
		                	if(shareLinkResponse.link != null){
		                		intent.putExtra("link", shareLinkResponse.link);
		                		AZusLog.d("GroupRPCRequestServiceImpl","getGroupShareLink  link ="+shareLinkResponse.link);
		                	}
		                	if(shareLinkResponse.expiretime != null){
		                		intent.putExtra("expiretime", shareLinkResponse.expiretime);
		                		AZusLog.d("GroupRPCRequestServiceImpl","getGroupShareLink  expiretime ="+shareLinkResponse.expiretime);
		                	}
		                	GroupModel group = GroupFacade.getGroup(gid);
		                	if(null != group){
		                		if(shareLinkResponse.link != null)
		                			group.setShareLink(shareLinkResponse.link);
		                		if(shareLinkResponse.expiretime != null)
		                			group.setLinkExpireTime(shareLinkResponse.expiretime);
		                		// The cached group is saved only when it exists, and success is
		                		// broadcast either way.
		                		GroupFacade.saveGroup(group);
		                	}
		                	LocalBroadcastHelper.sendBroadcastWithExtra(intent, "ERRCODE", 193);
		                }else {
		                	intent.putExtra("code", returnCode);
		                	LocalBroadcastHelper.sendBroadcastWithExtra(intent, "ERRCODE", returnCode);
		                }
		            }catch(IOException e){
		            	AZusLog.e("GroupRPCRequestServiceImpl","exception = "+e);
		            	intent.putExtra("code", 2);
		            	LocalBroadcastHelper.sendBroadcastWithExtra(intent, "ERRCODE", 194);
		            	return;
		            }
					
				}
		    }, true, false);
			
		}catch(Exception e) {
        	AZusLog.e("GroupRPCRequestServiceImpl","exception = "+e);
        	intent.putExtra("code", 2);
        	LocalBroadcastHelper.sendBroadcastWithExtra(intent, "ERRCODE", 194);
			return;
		}
	}
	
	/**
	 * Looks up the group behind a share-link key and stores the group the server returns. Results
	 * are broadcast on action_querygroup_sharelink.
	 */
	public void queryGroupShareLink(final String linkKey) {
		final CurrentUser loginedUser = LoginedUserManager.getCurrentUser();
		if (null == loginedUser) {
			return;
		}
		final Intent intent = new Intent("action_querygroup_sharelink");
		QueryGroupShareLinkRequest.Builder builder = new QueryGroupShareLinkRequest.Builder();
		builder.uid(loginedUser.getUserId());
		builder.linkKey(linkKey);
		builder.baseinfo(AppUtils.getBaseInfo());
		try {
			AZusLog.d("GroupRPCRequestServiceImpl", " queryGroupShareLink loginedUser.getUserId()=="
					+ loginedUser.getUserId() + "linkKey == " + linkKey);
		    SocketRpcClient.callMethod("grpproxy.queryGroupShareLink", builder.build().toByteArray(), 10, new EmptyAsyncCallback(){

		        @Override
		        public void ResponseFail(int nErrorCode, String methodName,
		                String requestID, byte[] requestData) {
		        	AZusLog.d("GroupRPCRequestServiceImpl","errorcode======="+nErrorCode);
		        	AZusLog.d("GroupRPCRequestServiceImpl","fail----->");
		        	intent.putExtra("code", nErrorCode);
		        	LocalBroadcastHelper.sendBroadcastWithExtra(intent, "ERRCODE", 194);
		        }

		        @Override
		        public void ResponseSuccess(String methodName,
		                byte[] headerData, byte[] bodyData) {
		            QueryGroupShareLinkResponse queryShareLinkResponse = null;
		            try{
		            	queryShareLinkResponse = WireUtils.parseMessage(bodyData, QueryGroupShareLinkResponse.class);
						if(null == queryShareLinkResponse){
		            		intent.putExtra("code", 2);
		        			LocalBroadcastHelper.sendBroadcastWithExtra(intent, "ERRCODE", 194);
			            	return;
			            }
			        	int returnCode = queryShareLinkResponse.ret.intValue();
			        	AZusLog.d("GroupRPCRequestServiceImpl","returnCode==="+returnCode);
			        	// A plain success and an already-in-group reply both save the returned
			        	// group. When the group section is present, its gid goes into cocoIdIndex.
			        	if(returnCode == 0 || returnCode == ECocoErrorcode.ECocoErrorcode_GROUPCHAT_USER_ALREADY_IN_GROUP.getValue()){
			        		GroupFacade.saveGroupFullInfo(queryShareLinkResponse.groupFullInfo);
			        		if(null != queryShareLinkResponse.groupFullInfo) {
			        			GroupInfoPB group = queryShareLinkResponse.groupFullInfo.group;
			        			if(group != null) {
			        				 intent.putExtra("cocoIdIndex", group.gid);
			        			}
			        		}
			        	}
		                // Only a return of 0 adds key_link and sends ERRCODE 193. An
		                // already-in-group reply is broadcast with its own code but keeps the
		                // cocoIdIndex set above.
		                if (returnCode == 0) {
		                	intent.putExtra("key_link", linkKey);
		                	LocalBroadcastHelper.sendBroadcastWithExtra(intent, "ERRCODE", 193);
		                }else {
		                	intent.putExtra("code", returnCode);
		                	LocalBroadcastHelper.sendBroadcastWithExtra(intent, "ERRCODE", returnCode);
		                }
		            }catch(IOException e){
		            	AZusLog.e("GroupRPCRequestServiceImpl","exception = "+e);
		            	intent.putExtra("code", 2);
		            	LocalBroadcastHelper.sendBroadcastWithExtra(intent, "ERRCODE", 194);
		            	return;
		            }
					
				}
		    }, true, false);
			
		}catch(Exception e) {
        	AZusLog.e("GroupRPCRequestServiceImpl","exception = "+e);
        	intent.putExtra("code", 2);
        	LocalBroadcastHelper.sendBroadcastWithExtra(intent, "ERRCODE", 194);
			return;
		}
	}
	
	
	/**
	 * Revokes the group's current share link. The link in the reply replaces the stored one in the
	 * cached group.
	 */
	public void revokeGroupShareLink(final long gid) {
		final CurrentUser loginedUser = LoginedUserManager.getCurrentUser();
		if (null == loginedUser) {
			return;
		}
		final Intent intent = new Intent("action_revokegroup_sharelink");
		
		RevokeGroupShareLinkRequest.Builder builder = new RevokeGroupShareLinkRequest.Builder();
		builder.uid(loginedUser.getUserId());
		builder.gid(gid);
		builder.baseinfo(AppUtils.getBaseInfo());
		try {
			AZusLog.d("GroupRPCRequestServiceImpl", " revokeGroupShareLink loginedUser.getUserId()=="
					+ loginedUser.getUserId() + "gid == " + gid);
		    SocketRpcClient.callMethod("grpproxy.revokeGroupShareLink", builder.build().toByteArray(), 10, new EmptyAsyncCallback(){

		        @Override
		        public void ResponseFail(int nErrorCode, String methodName,
		                String requestID, byte[] requestData) {
		        	AZusLog.d("GroupRPCRequestServiceImpl","errorcode======="+nErrorCode);
		        	AZusLog.d("GroupRPCRequestServiceImpl","fail----->");
		        	intent.putExtra("code", nErrorCode);
		        	LocalBroadcastHelper.sendBroadcastWithExtra(intent, "ERRCODE", 194);
		        }

		        @Override
		        public void ResponseSuccess(String methodName,
		                byte[] headerData, byte[] bodyData) {
		            RevokeGroupShareLinkResponse revokeShareLinkResponse = null;
		            try{
		            	revokeShareLinkResponse = WireUtils.parseMessage(bodyData, RevokeGroupShareLinkResponse.class);
						if(null == revokeShareLinkResponse){
		            		intent.putExtra("code", 2);
		        			LocalBroadcastHelper.sendBroadcastWithExtra(intent, "ERRCODE", 194);
			            	return;
			            }
			        	int returnCode = revokeShareLinkResponse.ret.intValue();
			        	AZusLog.d("GroupRPCRequestServiceImpl","returnCode==="+returnCode);
		                if (returnCode == 0) {
		                	if(revokeShareLinkResponse.link != null)
		                		intent.putExtra("link", revokeShareLinkResponse.link);
		                	GroupModel group = GroupFacade.getGroup(gid);
		                	// The save needs both a cached group and a non-null link. Success is
		                	// broadcast regardless.
		                	if(null != group && revokeShareLinkResponse.link != null){
		                		group.setShareLink(revokeShareLinkResponse.link);
		                		GroupFacade.saveGroup(group);
		                	}
		                	LocalBroadcastHelper.sendBroadcastWithExtra(intent, "ERRCODE", 193);
		                }else {
		                	intent.putExtra("code", returnCode);
		                	LocalBroadcastHelper.sendBroadcastWithExtra(intent, "ERRCODE", returnCode);
		                }
		            }catch(IOException e){
		            	AZusLog.e("GroupRPCRequestServiceImpl","exception = "+e);
		            	intent.putExtra("code", 2);
		            	LocalBroadcastHelper.sendBroadcastWithExtra(intent, "ERRCODE", 194);
		            	return;
		            }
					
				}
		    }, true, false);
			
		}catch(Exception e) {
        	AZusLog.e("GroupRPCRequestServiceImpl","exception = "+e);
        	intent.putExtra("code", 2);
        	LocalBroadcastHelper.sendBroadcastWithExtra(intent, "ERRCODE", 194);
			return;
		}
		
	}
	
	/**
	 * Joins a group through a share-link key and handles the reply like queryGroupShareLink,
	 * without key_link. Its request carries only the uid and the key.
	 */
	public void addGroupUserByShareLink(final String linkKey) {
		final CurrentUser loginedUser = LoginedUserManager.getCurrentUser();
		if(null == loginedUser){
			return;
		}
		final Intent intent = new Intent("action_addgrpuser_bysharelink");
		AddGroupUserByShareLinkRequest.Builder builder = new AddGroupUserByShareLinkRequest.Builder();
		builder.uid(loginedUser.getUserId());
		builder.linkKey(linkKey);
		try {
			AZusLog.d("GroupRPCRequestServiceImpl"," addGroupUserByShareLink loginedUser.getUserId()=="
					+ loginedUser.getUserId() + "link == " + linkKey);
		    SocketRpcClient.callMethod("grpproxy.addGroupUserByShareLink", builder.build().toByteArray(), 10, new EmptyAsyncCallback(){

		        @Override
		        public void ResponseFail(int nErrorCode, String methodName,
		                String requestID, byte[] requestData) {
		        	AZusLog.d("GroupRPCRequestServiceImpl","errorcode======="+nErrorCode);
		        	AZusLog.d("GroupRPCRequestServiceImpl","fail----->");
		        	intent.putExtra("code", nErrorCode);
		        	LocalBroadcastHelper.sendBroadcastWithExtra(intent, "ERRCODE", 194);
		        }

		        @Override
		        public void ResponseSuccess(String methodName,
		                byte[] headerData, byte[] bodyData) {
		        	AddGroupUserByShareLinkResponse addShareLinkResponse = null;
		            try{
		            	addShareLinkResponse = WireUtils.parseMessage(bodyData, AddGroupUserByShareLinkResponse.class);
						if(null == addShareLinkResponse){
		            		intent.putExtra("code", 2);
		        			LocalBroadcastHelper.sendBroadcastWithExtra(intent, "ERRCODE", 194);
			            	return;
			            }
			        	// Here ret is unboxed straight into an int.
			        	int returnCode = addShareLinkResponse.ret;
			        	if(returnCode == 0 || returnCode == ECocoErrorcode.ECocoErrorcode_GROUPCHAT_USER_ALREADY_IN_GROUP.getValue()){
			        		GroupFacade.saveGroupFullInfo(addShareLinkResponse.groupFullInfo);
			        		if(null != addShareLinkResponse.groupFullInfo) {
			        			GroupInfoPB group = addShareLinkResponse.groupFullInfo.group;
			        			if(group != null) {
			        				 // The already-in-group code also reaches this gid extra
			        				 // before its refusal broadcast below.
			        				 intent.putExtra("cocoIdIndex", group.gid);
			        			}
			        		}
			        	}
			        	AZusLog.d("GroupRPCRequestServiceImpl","returnCode==="+returnCode);
		                if (returnCode == 0) {
		                	LocalBroadcastHelper.sendBroadcastWithExtra(intent, "ERRCODE", 193);
		                }else {
		                	intent.putExtra("code", returnCode);
		                	LocalBroadcastHelper.sendBroadcastWithExtra(intent, "ERRCODE", returnCode);
		                }
		            }catch(IOException e){
		            	AZusLog.e("GroupRPCRequestServiceImpl","exception = "+e);
		            	intent.putExtra("code", 2);
		            	LocalBroadcastHelper.sendBroadcastWithExtra(intent, "ERRCODE", 194);
		            	return;
		            }
					
				}
		    }, true, false);
			
		}catch(Exception e) {
        	AZusLog.e("GroupRPCRequestServiceImpl","exception = "+e);
        	intent.putExtra("code", 2);
        	LocalBroadcastHelper.sendBroadcastWithExtra(intent, "ERRCODE", 194);
			return;
		}
		
	}

	/**
	 * Submits a social-group application built from the commit model. On success it changes that
	 * same model object (groupId, mode) and saves it, so the caller's object reflects the server's
	 * answer.
	 */
	public static void applyCreateSocialGroup(final SocialGroupCommitModel groupModel) {
		final CurrentUser loginedUser = LoginedUserManager.getCurrentUser();
		if(null == loginedUser){
			return;
		}
		final Intent intent = new Intent("ACTION_applyCreateSocialGroup");
		
		ApplyCreateSocialGroupRequest.Builder builder = new ApplyCreateSocialGroupRequest.Builder();
		builder.uid(loginedUser.getUserId());
		builder.baseinfo(AppUtils.getBaseInfo());
		// gid is sent only for a positive groupId. Zero or a negative value leaves the field
		// unset.
		if (groupModel.groupId > 0){
			builder.gid(groupModel.groupId);
		}
		// category is fixed to 1 for every application sent from here.
		builder.category(1);
		builder.name(groupModel.groupName);
		builder.avatar(groupModel.groupAvatar);
		builder.languagecode(groupModel.groupLanguage);
		builder.description(groupModel.groupDesc);
		builder.tag(groupModel.groupTag);

		try {
		    SocketRpcClient.callMethod("grpproxy.applyCreateSocialGroup",
		            builder.build().toByteArray(), 10,
		            new EmptyAsyncCallback() {

				        @Override
				        public void ResponseFail(int nErrorCode, String methodName, String requestID, byte[] requestData) {
				        	intent.putExtra("code", nErrorCode);
				        	LocalBroadcastHelper.sendBroadcastWithExtra(intent, "ERRCODE", 194);
				        }

				        @Override
				        public void ResponseSuccess(String methodName, byte[] headerData, byte[] bodyData) {
				            ApplyCreateSocialGroupResponse applyResponse = null;
				            try{
				            	applyResponse = WireUtils.parseMessage(bodyData, ApplyCreateSocialGroupResponse.class);
				            	
				            	// maxNum is attached whenever the server sends max, on success and
				            	// refusal alike.
				            	if (applyResponse.max != null) {
				            		intent.putExtra("maxNum", applyResponse.max);
				            	}
				            	if(applyResponse.ret == 0){
					            	if (applyResponse.gid != null){
					            		// The server gid replaces the model's id only when
					            		// present. mode is set to 1 before saveAppliedModel stores
					            		// the model.
					            		groupModel.groupId = applyResponse.gid;
					            	}
					            	groupModel.mode = 1;
					            	GroupNearbyUtils.saveAppliedModel(groupModel);
					            	LocalBroadcastHelper.sendBroadcastWithExtra(intent, "ERRCODE", 193);
				            	}else {
				                	intent.putExtra("code", applyResponse.ret);
				                	LocalBroadcastHelper.sendBroadcastWithExtra(intent, 
				                					"ERRCODE", applyResponse.ret.intValue());
				                }
				            }catch(IOException e){
				            	AZusLog.e("GroupRPCRequestServiceImpl","exception = "+e);
				            	intent.putExtra("code", 2);
				            	LocalBroadcastHelper.sendBroadcastWithExtra(intent, "ERRCODE", 194);
				            	return;
				            }
							
						}
				    }, true, false);
				
		}catch(Exception e) {
        	AZusLog.e("GroupRPCRequestServiceImpl","exception = "+e);
        	intent.putExtra("code", 2);
        	LocalBroadcastHelper.sendBroadcastWithExtra(intent, "ERRCODE", 194);
			return;
		}
		
	}
	
	/**
	 * Asks to join group gid. Results are broadcast on ACTION_applyJoinGroup.
	 */
	public static void applyJoinGroup(final long gid) {
		final CurrentUser loginedUser = LoginedUserManager.getCurrentUser();
		if(null == loginedUser){
			return;
		}
		final Intent intent = new Intent("ACTION_applyJoinGroup");
		ApplyJoinGroupRequest.Builder builder = new ApplyJoinGroupRequest.Builder();
		builder.uid(loginedUser.getUserId());
		builder.baseinfo(AppUtils.getBaseInfo());
		builder.gid(gid);
		try {
		    SocketRpcClient.callMethod("grpproxy.applyJoinGroup",
		            builder.build().toByteArray(), 10,
		            new EmptyAsyncCallback() {

				        @Override
				        public void ResponseFail(int nErrorCode, String methodName, String requestID, byte[] requestData) {
				        	intent.putExtra("code", nErrorCode);
				        	LocalBroadcastHelper.sendBroadcastWithExtra(intent, "ERRCODE", 194);
				        }

				        @Override
				        public void ResponseSuccess(String methodName, byte[] headerData, byte[] bodyData) {
				            ApplyJoinGroupResponse applyResponse = null;
				            try{
				            	applyResponse = WireUtils.parseMessage(bodyData, ApplyJoinGroupResponse.class);
				               
				            	if(applyResponse.ret == 0){
				            		// On success, the full info returned with the reply is saved
				            		// before broadcasting.
				            		GroupFacade.saveGroupFullInfo(applyResponse.groupFullInfo);
				            		
					            	LocalBroadcastHelper.sendBroadcastWithExtra(intent, "ERRCODE", 193);
				            	}else {
				            		// The share-link-audit code records the current server time as
				            		// this gid's application time (type 1) in the friend-apply
				            		// cache. It is then broadcast as a refusal like any other
				            		// code.
				            		if (ECocoErrorcode.ECocoErrorcode_GROUPCHAT_SOCIAL_SHARE_LINK_AUDIT.getValue() == applyResponse.ret) {
										DaoManager.getInstance().getFriendApplyCache().setApplyTime(gid, SessionManager.getInstance().getServerTime(), 1);
				            		}

				                	intent.putExtra("code", applyResponse.ret);
				                	LocalBroadcastHelper.sendBroadcastWithExtra(intent, 
				                					"ERRCODE", applyResponse.ret.intValue());
				                }
				            }catch(IOException e){
				            	AZusLog.e("GroupRPCRequestServiceImpl","exception = "+e);
				            	intent.putExtra("code", 2);
				            	LocalBroadcastHelper.sendBroadcastWithExtra(intent, "ERRCODE", 194);
				            	return;
				            }
							
						}
				    }, true, false);
				
		}catch(Exception e) {
        	AZusLog.e("GroupRPCRequestServiceImpl","exception = "+e);
        	intent.putExtra("code", 2);
        	LocalBroadcastHelper.sendBroadcastWithExtra(intent, "ERRCODE", 194);
			return;
		}
	}
	
	/**
	 * Approves or rejects one join application taken from actionModel. It returns with no
	 * broadcast when nobody is logged in or when the model holds no application message.
	 */
	public static void auditJoinGroupApply(final SocialGroupActionModel actionModel, 
			final boolean reject, final String rejectReason) {
		final CurrentUser loginedUser = LoginedUserManager.getCurrentUser();
		if(null == loginedUser){
			return;
		}
		ApplyJoinGroupMsgPB joinGroupMsgPB = actionModel.applyJoinGroupMsgPB;
		if(null == joinGroupMsgPB ){
			return;
		}
        final Intent intent = new Intent("ACTION_auditJoinGroupApply");
        
        AuditJoinGroupApplyRequest.Builder builder = new AuditJoinGroupApplyRequest.Builder();
        builder.uid(loginedUser.getUserId());
        builder.baseinfo(AppUtils.getBaseInfo());
        // The gid comes from actionModel.groupInfoPB and the applicant from the message's
        // applicant uid. These lines sit outside the try, so a null there throws to the caller
        // before any request or broadcast.
        builder.gid(actionModel.groupInfoPB.gid);
        builder.applyer(joinGroupMsgPB.applicant.uid);
        builder.reject(reject);
        // rejectReason is sent even when reject is false.
        builder.reject_reason(rejectReason);
        try {
            SocketRpcClient.callMethod("grpproxy.auditJoinGroupApply",
                    builder.build().toByteArray(), 10,
                    new EmptyAsyncCallback() {

                        @Override
                        public void ResponseFail(int nErrorCode, String methodName, String requestID, byte[] requestData) {
                        	intent.putExtra("code", nErrorCode);
                        	LocalBroadcastHelper.sendBroadcastWithExtra(intent, "ERRCODE", 194);
                        }

                        @Override
                        public void ResponseSuccess(String methodName, byte[] headerData, byte[] bodyData) {
                            AuditJoinGroupApplyResponse applyResponse = null;
                            try{
                            	applyResponse = WireUtils.parseMessage(bodyData, AuditJoinGroupApplyResponse.class);
                                if(applyResponse.ret == 0){
                                	// The decision is recorded locally as 2 for reject or 1 for
                                	// approve, and the action is then saved to the social-group
                                	// action cache.
                                	actionModel.setMyoperate(reject ? 2 : 1);
                                    DaoManager.getInstance().getSocialGroupActionCache().saveAction(actionModel);
                                    
		                        	LocalBroadcastHelper.sendBroadcastWithExtra(intent, "ERRCODE", 193);
                                }else {
                                	intent.putExtra("code", applyResponse.ret);
                                	LocalBroadcastHelper.sendBroadcastWithExtra(intent, 
                                					"ERRCODE", applyResponse.ret.intValue());
                                }
                            }catch(IOException e){
                                AZusLog.e("GroupRPCRequestServiceImpl","exception = "+e);
                                intent.putExtra("code", 2);
                                LocalBroadcastHelper.sendBroadcastWithExtra(intent, "ERRCODE", 194);
                                return;
                            }
                            
                        }
                    }, true, false);
                
        }catch(Exception e) {
            AZusLog.e("GroupRPCRequestServiceImpl","exception = "+e);
            intent.putExtra("code", 2);
            LocalBroadcastHelper.sendBroadcastWithExtra(intent, "ERRCODE", 194);
            return;
        }
	}
	
	/**
	 * Fetches a page of recommended social groups starting at offset.
	 */
	public static void getRecommendedSocialGroups(final int offset) {
		final CurrentUser loginedUser = LoginedUserManager.getCurrentUser();
		if(null == loginedUser){
			return;
		}
		final Intent intent = new Intent("ACTION_getRecommendedSocialGroups");
		
		GetRecommendedSocialGroupsRequest.Builder builder = new GetRecommendedSocialGroupsRequest.Builder();
		builder.uid(loginedUser.getUserId());
		builder.baseinfo(AppUtils.getBaseInfo());
		builder.offset(offset);
		
		try {
		    SocketRpcClient.callMethod("grpproxy.getRecommendedSocialGroups",
		            builder.build().toByteArray(), 10,
		            new EmptyAsyncCallback() {

				        @Override
				        public void ResponseFail(int nErrorCode, String methodName, String requestID, byte[] requestData) {
				        	intent.putExtra("code", nErrorCode);
				        	LocalBroadcastHelper.sendBroadcastWithExtra(intent, "ERRCODE", 194);
				        }

				        @Override
				        public void ResponseSuccess(String methodName, byte[] headerData, byte[] bodyData) {
				        	GetRecommendedSocialGroupsResponse resonse = null;
				            try{
				            	resonse = WireUtils.parseMessage(bodyData, GetRecommendedSocialGroupsResponse.class);
				               
				            	if(resonse.ret == 0){
				            		// On success the response and offset go to the dispatcher
				            		// under event id 1 before the broadcast. The group data
				            		// travels through the dispatcher, not the intent.
				            		EventDispatcher.getInstance().dispatchEvent(1,
					                		resonse, offset);
				            		LocalBroadcastHelper.sendBroadcastWithExtra(intent, "ERRCODE", 193);
				            	}else {
				                	intent.putExtra("code", resonse.ret);
				                	LocalBroadcastHelper.sendBroadcastWithExtra(intent, 
				                					"ERRCODE", resonse.ret.intValue());
				                }
				            }catch(IOException e){
				            	AZusLog.e("GroupRPCRequestServiceImpl","exception = "+e);
				            	intent.putExtra("code", 2);
				            	LocalBroadcastHelper.sendBroadcastWithExtra(intent, "ERRCODE", 194);
				            	return;
				            }
							
						}
				    }, true, false);
				
		}catch(Exception e) {
        	AZusLog.e("GroupRPCRequestServiceImpl","exception = "+e);
        	intent.putExtra("code", 2);
        	LocalBroadcastHelper.sendBroadcastWithExtra(intent, "ERRCODE", 194);
			return;
		}
	}
	
	/**
	 * Same flow as getRecommendedSocialGroups, filtered by tag and dispatched under event id 5.
	 */
	public static void getSocialGroupsByTag(final SocialGroupTag tag,
			final int offset) {
		final CurrentUser loginedUser = LoginedUserManager.getCurrentUser();
		if(null == loginedUser){
			return;
		}
		final Intent intent = new Intent("action_get_social_groups_by_tag");
		
		GetSocialGroupsByTagRequest.Builder builder = new GetSocialGroupsByTagRequest.Builder();
		builder.uid(loginedUser.getUserId());
		builder.baseinfo(AppUtils.getBaseInfo());
		builder.offset(offset);
		builder.tag(tag);
		
		try {
		    SocketRpcClient.callMethod("grpproxy.getSocialGroupsByTag",
		            builder.build().toByteArray(), 10,
		            new EmptyAsyncCallback() {

				        @Override
				        public void ResponseFail(int nErrorCode, String methodName, String requestID, byte[] requestData) {
				        	intent.putExtra("code", nErrorCode);
				        	LocalBroadcastHelper.sendBroadcastWithExtra(intent, "ERRCODE", 194);
				        }

				        @Override
				        public void ResponseSuccess(String methodName, byte[] headerData, byte[] bodyData) {
				        	GetSocialGroupsByTagResponse resonse = null;
				            try{
				            	resonse = WireUtils.parseMessage(bodyData, GetSocialGroupsByTagResponse.class);
				               
				            	if(resonse.ret == 0){
				            		EventDispatcher.getInstance().dispatchEvent(5,
					                		resonse, offset);
				            		LocalBroadcastHelper.sendBroadcastWithExtra(intent, "ERRCODE", 193);
				            	}else {
				                	intent.putExtra("code", resonse.ret);
				                	LocalBroadcastHelper.sendBroadcastWithExtra(intent, 
				                					"ERRCODE", resonse.ret.intValue());
				                }
				            }catch(IOException e){
				            	AZusLog.e("GroupRPCRequestServiceImpl","exception = "+e);
				            	intent.putExtra("code", 2);
				            	LocalBroadcastHelper.sendBroadcastWithExtra(intent, "ERRCODE", 194);
				            	return;
				            }
							
						}
				    }, true, false);
				
		}catch(Exception e) {
        	AZusLog.e("GroupRPCRequestServiceImpl","exception = "+e);
        	intent.putExtra("code", 2);
        	LocalBroadcastHelper.sendBroadcastWithExtra(intent, "ERRCODE", 194);
			return;
		}
	}
	
	/**
	 * Searches groups by keyword, paging with nextOffset.
	 */
	public static void searchGroup(final String keywords,
			final Long nextOffset, final long requestId) {
		final CurrentUser loginedUser = LoginedUserManager.getCurrentUser();
		if (null == loginedUser) {
			return;
		}
		final Intent intent = new Intent("action_search_group");

		SearchGroupRequest.Builder builder = new SearchGroupRequest.Builder();
		builder.baseinfo(AppUtils.getBaseInfo());
		builder.uid(loginedUser.getUserId());
		builder.searchKey(keywords);
		// nextOffset is a boxed Long and is passed to extra_info as given, so null is allowed
		// here.
		builder.extra_info(nextOffset);
		
		try {
			SocketRpcClient.callMethod("grpproxy.searchGroup",
					builder.build().toByteArray(),
					10,
					new EmptyAsyncCallback() {

						@Override
						public void ResponseFail(int nErrorCode,
								String methodName, String requestID,
								byte[] requestData) {
							intent.putExtra("code", nErrorCode);
							LocalBroadcastHelper
									.sendBroadcastWithExtra(
											intent,
											"ERRCODE",
											194);
						}

						@Override
						public void ResponseSuccess(String methodName,
								byte[] headerData, byte[] bodyData) {
							SearchGroupResponse resonse = null;
							try {
								resonse = WireUtils.parseMessage(bodyData,
										SearchGroupResponse.class);

								if (resonse.ret ==  0) {
									// Dispatched under event id 6 with requestId first and the
									// response second, so the listener gets the caller's requestId
									// together with the reply.
									EventDispatcher.getInstance().dispatchEvent(6,
						                		requestId, resonse);
									LocalBroadcastHelper.sendBroadcastWithExtra(intent, "ERRCODE", 193);
					            } else {
					            	intent.putExtra("code", resonse.ret);
					            	LocalBroadcastHelper.sendBroadcastWithExtra(intent, 
					            					"ERRCODE", resonse.ret.intValue());
					            }
							} catch (IOException e) {
								AZusLog.e("GroupRPCRequestServiceImpl",
										"exception = " + e);
								intent.putExtra("code",
										2);
								LocalBroadcastHelper
										.sendBroadcastWithExtra(
												intent,
												"ERRCODE",
												194);
								return;
							}

						}
					}, true, false);

		} catch (Exception e) {
			AZusLog.e("GroupRPCRequestServiceImpl", "exception = " + e);
			intent.putExtra("code", 2);
			LocalBroadcastHelper.sendBroadcastWithExtra(intent, "ERRCODE",
					194);
			return;
		}
	}

	/**
	 * Saves the user's social-group preferences: gender, age range and tags.
	 */
	public static void setInterest(final int gender,
			final int ageStart,
			final int ageEnd,
			final List<SocialGroupTag> tags) {
		final CurrentUser loginedUser = LoginedUserManager.getCurrentUser();
		if (null == loginedUser) {
			return;
		}

		final Intent intent = new Intent("ACTION_SETINTEREST");

		SetInterestRequest.Builder builder = new SetInterestRequest.Builder();
		builder.uid(loginedUser.getUserId());
		builder.baseinfo(AppUtils.getBaseInfo());
		builder.gender(gender);
		builder.age_start(ageStart);
		builder.age_end(ageEnd);
		builder.tags(tags);
		
		try {
			SocketRpcClient.callMethod("grpproxy.setInterest",
					builder.build().toByteArray(),
					10,
					new EmptyAsyncCallback() {

						@Override
						public void ResponseFail(int nErrorCode,
								String methodName, String requestID,
								byte[] requestData) {
							intent.putExtra("code", nErrorCode);
							LocalBroadcastHelper
									.sendBroadcastWithExtra(
											intent,
											"ERRCODE",
											194);
						}

						@Override
						public void ResponseSuccess(String methodName,
								byte[] headerData, byte[] bodyData) {
							SetInterestResponse resonse = null;
							try {
								resonse = WireUtils.parseMessage(bodyData,
										SetInterestResponse.class);

								if (resonse.ret ==  0) {
									// On success the boolean preference socialgroup_Personaliza is
									// set to true. That is the only local state this method
									// writes.
									UserPrefs.putBooleanPref("socialgroup_Personaliza", true);
									LocalBroadcastHelper.sendBroadcastWithExtra(intent, "ERRCODE", 193);
					            } else {
					            	intent.putExtra("code", resonse.ret);
					            	LocalBroadcastHelper.sendBroadcastWithExtra(intent, 
					            					"ERRCODE", resonse.ret.intValue());
					            }
							} catch (IOException e) {
								AZusLog.e("GroupRPCRequestServiceImpl",
										"exception = " + e);
								intent.putExtra("code",
										2);
								LocalBroadcastHelper
										.sendBroadcastWithExtra(
												intent,
												"ERRCODE",
												194);
								return;
							}

						}
					}, true, false);

		} catch (Exception e) {
			AZusLog.e("GroupRPCRequestServiceImpl", "exception = " + e);
			intent.putExtra("code", 2);
			LocalBroadcastHelper.sendBroadcastWithExtra(intent, "ERRCODE",
					194);
			return;
		}
	}

	/**
	 * Bans bannedUid in group gid, passing the read and send permissions and bannedUntil
	 * unchanged. No base info is sent, and no local state changes apart from the broadcast.
	 */
	public static void banGroupMember(final long gid,
			final long bannedUid,
			boolean canReadMsg,
			boolean canSendMsg,
			long bannedUntil) {
		final CurrentUser loginedUser = LoginedUserManager.getCurrentUser();
		if (null == loginedUser) {
			return;
		}

		final Intent intent = new Intent("ACTION_banGroupMember");

		BanGroupMemberRequest.Builder builder = new BanGroupMemberRequest.Builder();
		builder.uid(loginedUser.getUserId());
		builder.gid(gid);
		builder.bannedUid(bannedUid);
		builder.canReadMsg(canReadMsg);
		builder.canSendMsg(canSendMsg);
		builder.bannedUntil(bannedUntil);
		
		try {
			SocketRpcClient.callMethod("grpproxy.banGroupMember",
					builder.build().toByteArray(),
					10,
					new EmptyAsyncCallback() {

						@Override
						public void ResponseFail(int nErrorCode,
								String methodName, String requestID,
								byte[] requestData) {
							intent.putExtra("code", nErrorCode);
							LocalBroadcastHelper
									.sendBroadcastWithExtra(
											intent,
											"ERRCODE",
											194);
						}

						@Override
						public void ResponseSuccess(String methodName,
								byte[] headerData, byte[] bodyData) {
							BanGroupMemberResponse resonse = null;
							try {
								resonse = WireUtils.parseMessage(bodyData,
										BanGroupMemberResponse.class);

								if (resonse.ret ==  0) {
									LocalBroadcastHelper.sendBroadcastWithExtra(intent,
		        							"ERRCODE",
		        							193);
					            } else {
					            	intent.putExtra("code", resonse.ret);
					            	LocalBroadcastHelper.sendBroadcastWithExtra(intent, 
					            					"ERRCODE", resonse.ret.intValue());
					            }
							} catch (IOException e) {
								AZusLog.e("GroupRPCRequestServiceImpl",
										"exception = " + e);
								intent.putExtra("code",
										2);
								LocalBroadcastHelper
										.sendBroadcastWithExtra(
												intent,
												"ERRCODE",
												194);
								return;
							}

						}
					}, true, false);

		} catch (Exception e) {
			AZusLog.e("GroupRPCRequestServiceImpl", "exception = " + e);
			intent.putExtra("code", 2);
			LocalBroadcastHelper.sendBroadcastWithExtra(intent, "ERRCODE",
					194);
			return;
		}
	}

	/**
	 * Lifts a ban on unBannedUid in group gid.
	 */
	public static void unBanGroupMember(final long gid,
			final long unBannedUid) {
		final CurrentUser loginedUser = LoginedUserManager.getCurrentUser();
		if (null == loginedUser) {
			return;
		}

		final Intent intent = new Intent("ACTION_unBanGroupMember");

		UnBanGroupMemberRequest.Builder builder = new UnBanGroupMemberRequest.Builder();
		builder.uid(loginedUser.getUserId());
		builder.gid(gid);
		// The uid to unban goes into the request's bannedUid field.
		builder.bannedUid(unBannedUid);

		try {
			SocketRpcClient.callMethod("grpproxy.unBanGroupMember",
					builder.build().toByteArray(),
					10,
					new EmptyAsyncCallback() {

						@Override
						public void ResponseFail(int nErrorCode,
								String methodName, String requestID,
								byte[] requestData) {
							intent.putExtra("code", nErrorCode);
							LocalBroadcastHelper
									.sendBroadcastWithExtra(
											intent,
											"ERRCODE",
											194);
						}

						@Override
						public void ResponseSuccess(String methodName,
								byte[] headerData, byte[] bodyData) {
							UnBanGroupMemberResponse resonse = null;
							try {
								resonse = WireUtils.parseMessage(bodyData,
										UnBanGroupMemberResponse.class);

								if (resonse.ret ==  0) {
									// On success receivers get the unbanned uid under its own
									// extra key.
									intent.putExtra("COCO_GROUP_UNBLOCK_ID", unBannedUid);
									LocalBroadcastHelper.sendBroadcastWithExtra(intent,
		        							"ERRCODE",
		        							193);
					            } else {
					            	intent.putExtra("code", resonse.ret);
					            	LocalBroadcastHelper.sendBroadcastWithExtra(intent, 
					            					"ERRCODE", resonse.ret.intValue());
					            }
							} catch (IOException e) {
								AZusLog.e("GroupRPCRequestServiceImpl",
										"exception = " + e);
								intent.putExtra("code",
										2);
								LocalBroadcastHelper
										.sendBroadcastWithExtra(
												intent,
												"ERRCODE",
												194);
								return;
							}

						}
					}, true, false);

		} catch (Exception e) {
			AZusLog.e("GroupRPCRequestServiceImpl", "exception = " + e);
			intent.putExtra("code", 2);
			LocalBroadcastHelper.sendBroadcastWithExtra(intent, "ERRCODE",
					194);
			return;
		}
	}

	/**
	 * Pages through a group's banned members. A null passback asks for the first page.
	 */
	public static void listBanGroupMember(final long gid,
			final Long passback) {
		final CurrentUser loginedUser = LoginedUserManager.getCurrentUser();
		if (null == loginedUser) {
			return;
		}

		final Intent intent = new Intent("ACTION_listBanGroupMember");

		ListBanGroupMemberRequest.Builder builder = new ListBanGroupMemberRequest.Builder();
		builder.uid(loginedUser.getUserId());
		builder.gid(gid);
		// A non-null passback goes out as extra_info, matching the extra_intent_next_offset value
		// an earlier broadcast handed out.
		builder.extra_info(passback);

		try {
			SocketRpcClient.callMethod("grpproxy.listBanGroupMember",
					builder.build().toByteArray(),
					10,
					new EmptyAsyncCallback() {

						@Override
						public void ResponseFail(int nErrorCode,
								String methodName, String requestID,
								byte[] requestData) {
							intent.putExtra("code", nErrorCode);
							LocalBroadcastHelper
									.sendBroadcastWithExtra(
											intent,
											"ERRCODE",
											194);
						}

						@Override
						public void ResponseSuccess(String methodName,
								byte[] headerData, byte[] bodyData) {
							ListBanGroupMemberResponse resonse = null;
							try {
								resonse = WireUtils.parseMessage(bodyData,
										ListBanGroupMemberResponse.class);

								if (resonse.ret ==  0) {
									if(resonse.banGroupMembers != null) {
										// The first page goes to cacheBannedMembers and later
										// pages to updateBannedMembers. The choice depends only on
										// whether passback was null.
										if (passback == null)
											GroupFacade.cacheBannedMembers(gid, resonse.banGroupMembers);
										else
											GroupFacade.updateBannedMembers(gid, resonse.banGroupMembers);

										//是否继续加载
										if (resonse.has_more) {
											// has_more adds both paging extras together. When it
											// is false, neither is present.
											intent.putExtra("extra_intent_has_more", true);
											intent.putExtra("extra_intent_next_offset", resonse.next_extra_info);
										}
										LocalBroadcastHelper.sendBroadcastWithExtra(intent,
												"ERRCODE",
												193);
									} else {
										// A zero return with no member list sends ERRCODE 194
										// without a code extra.
										LocalBroadcastHelper.sendBroadcastWithExtra(intent,
												"ERRCODE",
												194);
									}
					            } else {
					            	intent.putExtra("code", resonse.ret);
					            	LocalBroadcastHelper.sendBroadcastWithExtra(intent, 
					            					"ERRCODE", resonse.ret.intValue());
					            }
							} catch (IOException e) {
								AZusLog.e("GroupRPCRequestServiceImpl",
										"exception = " + e);
								intent.putExtra("code",
										2);
								LocalBroadcastHelper
										.sendBroadcastWithExtra(
												intent,
												"ERRCODE",
												194);
								return;
							}
						}
					}, true, false);

		} catch (Exception e) {
			AZusLog.e("GroupRPCRequestServiceImpl", "exception = " + e);
			intent.putExtra("code", 2);
			LocalBroadcastHelper.sendBroadcastWithExtra(intent, "ERRCODE",
					194);
			return;
		}
	}

	/**
	 * Edits a social group's name, avatar, language, description and tag.
	 */
	public static void editSocialGroupInfo(final SocialGroupCommitModel groupModel) {
		final CurrentUser loginedUser = LoginedUserManager.getCurrentUser();
		if(null == loginedUser){
			return;
		}

		// Returns with no broadcast when groupId is not positive, so the gid is always set on the
		// request below.
		if (groupModel.groupId <= 0) {
			return;
		}

		final Intent intent = new Intent("ACTION_editSocialGroup");

		EditSocialGroupInfoRequest.Builder builder = new EditSocialGroupInfoRequest.Builder();
		builder.uid(loginedUser.getUserId());
		builder.baseinfo(AppUtils.getBaseInfo());
		if (groupModel.groupId > 0){
			builder.gid(groupModel.groupId);
		}

		builder.name(groupModel.groupName);
		builder.avatar(groupModel.groupAvatar);
		builder.languagecode(groupModel.groupLanguage);
		builder.description(groupModel.groupDesc);
		builder.tag(groupModel.groupTag);

		try {
			SocketRpcClient.callMethod("grpproxy.editSocialGroupInfo",
			                           builder.build().toByteArray(),
					10,
					new EmptyAsyncCallback() {

						@Override
						public void ResponseFail(int nErrorCode,
														String methodName, String requestID,
														byte[] requestData) {
							intent.putExtra("code", nErrorCode);
							LocalBroadcastHelper
									.sendBroadcastWithExtra(
											intent,
											"ERRCODE",
											194);
						}

						@Override
						public void ResponseSuccess(String methodName,
														byte[] headerData, byte[] bodyData) {
							EditSocialGroupInfoResponse resonse = null;
							try {
								resonse = WireUtils.parseMessage(bodyData,
										EditSocialGroupInfoResponse.class);

								if (resonse.ret == 0) {
									LocalBroadcastHelper.sendBroadcastWithExtra(intent,
											"ERRCODE",
											193);
								} else {
									intent.putExtra("code", resonse.ret);
									LocalBroadcastHelper.sendBroadcastWithExtra(intent,
											"ERRCODE", resonse.ret.intValue());
								}
							} catch (IOException e) {
								AZusLog.e("GroupRPCRequestServiceImpl",
										"exception = " + e);
								intent.putExtra("code",
										2);
								LocalBroadcastHelper
										.sendBroadcastWithExtra(
												intent,
												"ERRCODE",
												194);
								return;
							}

						}
					}, true, false);

		} catch (Exception e) {
			AZusLog.e("GroupRPCRequestServiceImpl", "exception = " + e);
			intent.putExtra("code", 2);
			LocalBroadcastHelper.sendBroadcastWithExtra(intent, "ERRCODE",
					194);
			return;
		}
	}

	/**
	 * Asks how many more social groups the user may create.
	 */
	public static void checkCanCreateSocialGroup() {
		final CurrentUser loginedUser = LoginedUserManager.getCurrentUser();
		if (null == loginedUser) {
			return;
		}

		final Intent intent = new Intent("ACTION_checkCanCreateSocialGroup");

		GetAvailableCreateMoreSocialGroupRequest.Builder builder = new GetAvailableCreateMoreSocialGroupRequest.Builder();
		builder.uid(loginedUser.getUserId());
		builder.baseinfo(AppUtils.getBaseInfo());

		try {
			SocketRpcClient.callMethod("grpproxy.getAvailableCreateMoreSocialGroup",
					builder.build().toByteArray(),
					10,
					new EmptyAsyncCallback() {

						@Override
						public void ResponseFail(int nErrorCode,
								String methodName, String requestID,
								byte[] requestData) {
							intent.putExtra("code", nErrorCode);
							LocalBroadcastHelper.sendBroadcastWithExtra(intent, "ERRCODE", 194);
						}

						@Override
						public void ResponseSuccess(String methodName, final byte[] headerData, final byte[] bodyData) {
							GetAvailableCreateMoreSocialGroupResponse resonse = null;
							
							try {
								resonse = WireUtils.parseMessage(bodyData, GetAvailableCreateMoreSocialGroupResponse.class);

								if (resonse.ret == 0) {
									// number becomes canCreateNum and max becomes maxNum, each
									// only when the server sent it.
									if (resonse.number != null) {
										intent.putExtra("canCreateNum", resonse.number);
									}
									if (resonse.max != null) {
										intent.putExtra("maxNum", resonse.max);
									}
									LocalBroadcastHelper.sendBroadcastWithExtra(intent, "ERRCODE", 193);
					            } else {
					            	intent.putExtra("code", resonse.ret);
					            	LocalBroadcastHelper.sendBroadcastWithExtra(intent, "ERRCODE", resonse.ret.intValue());
					            }
							} catch (IOException e) {
								AZusLog.e("GroupRPCRequestServiceImpl", "exception = " + e);
								intent.putExtra("code", 2);
								LocalBroadcastHelper.sendBroadcastWithExtra(intent, "ERRCODE", 194);
								return;
							}
						}
					}, true, false);

		} catch (Exception e) {
			AZusLog.e("GroupRPCRequestServiceImpl", "exception = " + e);
			intent.putExtra("code", 2);
			LocalBroadcastHelper.sendBroadcastWithExtra(intent, "ERRCODE", 194);
			return;
		}
	}

	/**
	 * Turns join approval on or off for group gid.
	 */
	public static void updateSocialGroupJoinApproval(final long gid,
			final boolean joinApproval) {
		final CurrentUser loginedUser = LoginedUserManager.getCurrentUser();
		if(null == loginedUser){
			return;
		}
		final Intent intent = new Intent("ACTION_updateSocialGroupJoinApproval");

		UpdateSocialGroupJoinApprovalRequest.Builder builder = new UpdateSocialGroupJoinApprovalRequest.Builder();
		builder.uid(loginedUser.getUserId());
		builder.baseinfo(AppUtils.getBaseInfo());
		builder.gid(gid);
		builder.joinApproval(joinApproval);
		
		try {
			SocketRpcClient.callMethod("grpproxy.updateSocialGroupJoinApproval",
					builder.build().toByteArray(),
					10,
					new EmptyAsyncCallback() {

						@Override
						public void ResponseFail(int nErrorCode,
								String methodName, String requestID,
								byte[] requestData) {
							intent.putExtra("code", nErrorCode);
							LocalBroadcastHelper
									.sendBroadcastWithExtra(
											intent,
											"ERRCODE",
											194);
						}

						@Override
						public void ResponseSuccess(String methodName,
								byte[] headerData, byte[] bodyData) {
							UpdateSocialGroupJoinApprovalResponse resonse = null;
							try {
								resonse = WireUtils.parseMessage(bodyData,
										UpdateSocialGroupJoinApprovalResponse.class);

								if (resonse.ret ==  0) {
									 GroupModel group = GroupFacade.getGroup(gid);
						             if(null != group){
						            	 // The cached group records the new flag only after the
						            	 // server accepts it, and success is broadcast even when
						            	 // no group is cached.
						            	 group.setApproval(joinApproval);
						            	 GroupFacade.saveGroup(group);
						             }
									LocalBroadcastHelper.sendBroadcastWithExtra(intent,
		        							"ERRCODE",
		        							193);
					            } else {
					            	intent.putExtra("code", resonse.ret);
					            	LocalBroadcastHelper.sendBroadcastWithExtra(intent, 
					            					"ERRCODE", resonse.ret.intValue());
					            }
							} catch (IOException e) {
								AZusLog.e("GroupRPCRequestServiceImpl",
										"exception = " + e);
								intent.putExtra("code",
										2);
								LocalBroadcastHelper
										.sendBroadcastWithExtra(
												intent,
												"ERRCODE",
												194);
								return;
							}

						}
					}, true, false);

		} catch (Exception e) {
			AZusLog.e("GroupRPCRequestServiceImpl", "exception = " + e);
			intent.putExtra("code", 2);
			LocalBroadcastHelper.sendBroadcastWithExtra(intent, "ERRCODE",
					194);
			return;
		}
	}

	/**
	 * Dissolves group gid on the server.
	 */
	public static void dissolveSocialGroup(final long gid) {
		final CurrentUser loginedUser = LoginedUserManager.getCurrentUser();
		if(null == loginedUser){
			return;
		}
		final Intent intent = new Intent("ACTION_dissolveSocialGroup");

		DissolveSocialGroupRequest.Builder builder = new DissolveSocialGroupRequest.Builder();
		builder.uid(loginedUser.getUserId());
		builder.baseinfo(AppUtils.getBaseInfo());
		builder.gid(gid);

		try {
			SocketRpcClient.callMethod("grpproxy.dissolveSocialGroup",
					builder.build().toByteArray(),
					10,
					new EmptyAsyncCallback() {

						@Override
						public void ResponseFail(int nErrorCode,
								String methodName, String requestID,
								byte[] requestData) {
							intent.putExtra("code", nErrorCode);
							LocalBroadcastHelper
									.sendBroadcastWithExtra(
											intent,
											"ERRCODE",
											194);
						}

						@Override
						public void ResponseSuccess(String methodName,
								byte[] headerData, byte[] bodyData) {
							DissolveSocialGroupResponse resonse = null;
							try {
								resonse = WireUtils.parseMessage(bodyData,
										DissolveSocialGroupResponse.class);

								if (resonse.ret ==  0) {
						    		// On success the group is removed locally in the same order
						    		// removeUser uses when the user leaves, except that no group
						    		// call is ended.
						    		UserPrefs.removeFavouriteGroup(gid);
					                SessionHelper.deleteSession(String.valueOf(gid), 1);
					                ChatMessageSender.deleteSessionMessages(String.valueOf(gid), 1);
					                NotificationHelper.getInstance().clearSessionNotification(gid, 1);
									GroupFacade.deleteGroupLocal(gid);
									LocalBroadcastHelper.sendBroadcastWithExtra(intent,
		        							"ERRCODE",
		        							193);
					            } else {
					            	intent.putExtra("code", resonse.ret);
					            	LocalBroadcastHelper.sendBroadcastWithExtra(intent, 
					            					"ERRCODE", resonse.ret.intValue());
					            }
							} catch (IOException e) {
								AZusLog.e("GroupRPCRequestServiceImpl",
										"exception = " + e);
								intent.putExtra("code",
										2);
								LocalBroadcastHelper
										.sendBroadcastWithExtra(
												intent,
												"ERRCODE",
												194);
								return;
							}

						}
					}, true, false);

		} catch (Exception e) {
			AZusLog.e("GroupRPCRequestServiceImpl", "exception = " + e);
			intent.putExtra("code", 2);
			LocalBroadcastHelper.sendBroadcastWithExtra(intent, "ERRCODE",
					194);
			return;
		}
	}
}
