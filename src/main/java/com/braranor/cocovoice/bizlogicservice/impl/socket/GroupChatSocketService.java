/*
 * Builds group-chat protobuf requests for the signed-in user and sends them as socket RPCs through
 * SocketRpcClient.callMethod. That method wraps the callback so a failed call can be resent once
 * over http. Each method first reads LoginedUserManager.getCurrentUser() and returns without
 * sending anything when there is no user, so no callback fires in that case. Sending and mark-read
 * leave the reply to the callback. cancelSentMessage decodes the reply and shows a toast for each
 * nonzero result code.
 */
package com.braranor.cocovoice.bizlogicservice.impl.socket;

import android.widget.Toast;

import com.obrilia.android.util.AZusLog;
import com.braranor.baba.BabaApplication;
import com.braranor.baba.R;
import com.braranor.baba.SessionManager;
import com.braranor.cocovoice.dao.LoginedUserManager;
import com.braranor.cocovoice.dao.model.CurrentUser;
import com.braranor.cocovoice.dao.model.chatmessage.ChatMessageModel;
import com.braranor.cocovoice.proto.WireUtils;
import com.braranor.cocovoice.utils.AppUtils;
import com.selvevik.errorcode.proto.ECocoErrorcode;
import com.selvevik.javaserver.groupchat.proto.CancelSentMessageRequest;
import com.selvevik.javaserver.groupchat.proto.CancelSentMessageResponse;
import com.selvevik.javaserver.groupchat.proto.MarkGroupReadRequest;
import com.selvevik.javaserver.groupchat.proto.SendGroupMessageRequest;

import java.io.IOException;

import okio.ByteString;

public class GroupChatSocketService {
    
    public static void sendGroupMessage(ChatMessageModel chatmessage,final EmptyAsyncCallback callback) throws Exception {
        CurrentUser me = LoginedUserManager.getCurrentUser();
        if(me == null) {
            return;
        }
        SendGroupMessageRequest.Builder builder = new SendGroupMessageRequest.Builder();
        builder.baseinfo(AppUtils.getBaseInfo());
        // The group id is taken from the message's touid field, and the local message time doubles
        // as msgid.
        builder.gid(chatmessage.getTouid());
        builder.uid(me.getUserId());
        builder.msgid(chatmessage.getMsgtime());
        if(chatmessage.relatedPbData != null) {
            builder.relatemsg(ByteString.of(chatmessage.relatedPbData));
        }
        // The rest of the request is filled by ChatMessageUtil.fillGroupRequest after the common
        // fields, just before build() serializes it.
        ChatMessageUtil.fillGroupRequest(chatmessage, builder);
       
        try {
        	// The call passes retryOnFail true and trackMessage false, so no timeout timer is
        	// started. A socket failure is resent once over http when the network is available,
        	// and that resend reports to the same callback.
        	SocketRpcClient.callMethod("grpproxy.sendGroupMessage", builder.build().toByteArray(), 10, callback, true, false);
         } catch (Exception e) {
                e.printStackTrace();
         }
        
    }

   
    public static void markGroupRead(long gid){
        CurrentUser me = LoginedUserManager.getCurrentUser();
        // Read markers are sent only when the user's isWebHasLogin() is true; otherwise the call
        // does nothing.
        if(me == null || !me.isWebHasLogin()) {
            return;
        }
        
        MarkGroupReadRequest.Builder builder = new MarkGroupReadRequest.Builder();
        builder.baseinfo(AppUtils.getBaseInfo());
        builder.gid(gid);
        builder.uid(me.getUserId());
        builder.maxsrvtime(SessionManager.getInstance().getServerTime());
        try {
        	// Both overrides only delegate to EmptyAsyncCallback, so the result is not acted on
        	// here.
        	SocketRpcClient.callMethod("grpproxy.markGroupRead", builder.build().toByteArray(), 10, new EmptyAsyncCallback(){

				@Override
				public void ResponseFail(int status, String errormsg,
						String method, byte[] out) {
					super.ResponseFail(status, errormsg, method, out);
				}

				@Override
				public void ResponseSuccess(String method, byte[] in, byte[] out) {
					super.ResponseSuccess(method, in, out);
				}
            	
            }, true, false);
         } catch (Exception e) {
                e.printStackTrace();
        }
    }
    
    public static void cancelSentMessage(long gid, long sentUid, long sentMsgId){
        CurrentUser me = LoginedUserManager.getCurrentUser();
        if(me == null) {
            return;
        }
        
        CancelSentMessageRequest.Builder builder = new CancelSentMessageRequest.Builder();
        builder.uid(me.getUserId());
        builder.gid(gid);
        builder.sent_uid(sentUid);
        builder.sent_msgid(sentMsgId);
        try {
            SocketRpcClient.callMethod("grpproxy.cancelSentMessage", builder.build().toByteArray(), 10, new EmptyAsyncCallback(){

                @Override
                public void ResponseFail(int status, String errormsg,
                                         String method, byte[] out) {
                    super.ResponseFail(status, errormsg, method, out);
                }

                @Override
                public void ResponseSuccess(String method, byte[] in, byte[] out) {
                    super.ResponseSuccess(method, in, out);
                    try {
                    	// The reply bytes arrive in out, not in. A ret of 0 shows no toast at all.
                    	CancelSentMessageResponse response = WireUtils.parseMessage(out, CancelSentMessageResponse.class);
                    	AZusLog.d("SocketGroupChatMessageService", "cancelSentMessage success: " + response.ret);
                    	if (response.ret != 0) {
                    		// An expired recall shows a formatted message containing the server's
                    		// expireTime, and shows nothing when expireTime is absent.
                    		if (ECocoErrorcode.ECocoErrorcode_CANCEL_SENT_MSG_EXPIRED.getValue() == response.ret) {
                    			if (response.expireTime != null) {
                    				AppUtils.makeToast(BabaApplication.getAppContext(), AppUtils.getFormattedString(R.string.baba_common_recall_cannot, new Object[]{response.expireTime}), Toast.LENGTH_SHORT).show();
                    			}
                    		} else if (ECocoErrorcode.ECocoErrorcode_CANCEL_SENT_MSG_RECEIVER_NOT_SUPPORT.getValue() == response.ret) {
                    			AppUtils.makeToast(BabaApplication.getAppContext(), R.string.baba_social_group_oldver, Toast.LENGTH_SHORT).show();
                    		} else {
                    			// Any other nonzero code shows the network_error text with the
                    			// code appended; for example, ret 7 gives that text followed by
                    			// "(7)".
                    			AppUtils.makeToast(BabaApplication.getAppContext(), AppUtils.getString(R.string.network_error) + "(" + response.ret + ")", Toast.LENGTH_SHORT).show();
                    		}
                    	}
                    } catch (IOException e) {
                    }
                }

            }, true, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
