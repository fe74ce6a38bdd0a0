/*
 * Supplies the group-chat pieces of a shared chat message service: the group message DAO, group
 * upload requests, socket sending, and a flag marking models as group-table messages. It also
 * stores batches of received group notifications. Each batch is converted, its senders are cached,
 * and the messages are saved, usage-recorded, counted as unread and checked for mentions, all in
 * list order. After that the session and alerts are updated once, except for group voice sessions.
 * Separately it writes local refusal system messages, one per refused id, and updates the session
 * from the last one.
 */
package com.braranor.cocovoice.bizlogicservice.impl;

import com.obrilia.android.core.ApplicationHelper;
import com.braranor.baba.BabaAppRuntime;
import com.braranor.cocovoice.activity.ad.launch.LaunchAdsManager;
import com.braranor.cocovoice.activity.chat.ChatUsageHelper;
import com.braranor.cocovoice.activity.chat.util.ChatUtil;
import com.braranor.cocovoice.bizlogicservice.GroupChatMessageService;
import com.braranor.cocovoice.bizlogicservice.UserCacheServiceMgr;
import com.braranor.cocovoice.bizlogicservice.http.GroupAsyncUploadHttpRequest;
import com.braranor.cocovoice.bizlogicservice.impl.socket.SendGroupMessageCallback;
import com.braranor.cocovoice.bizlogicservice.impl.socket.SessionUtil;
import com.braranor.cocovoice.bizlogicservice.impl.socket.SocketGroupChatMessageService;
import com.braranor.cocovoice.dao.ChatMessageDao;
import com.braranor.cocovoice.dao.CocoDBFactory;
import com.braranor.cocovoice.dao.LoginedUserMgr;
import com.braranor.cocovoice.dao.model.CurrentUser;
import com.braranor.cocovoice.dao.model.UserModel;
import com.braranor.cocovoice.dao.model.chatmessage.ChatMessageModel;
import com.braranor.cocovoice.dao.model.chatmessage.GroupSysMessageRefuse;
import com.braranor.cocovoice.tcpupload.TcpUploadFileBase;
import com.braranor.cocovoice.utils.AlertManager;
import com.selvevik.javaserver.groupchat.proto.GroupMessageNotify;
import com.selvevik.javaserver.immsgntf.proto.ESessionType;

import java.util.ArrayList;
import java.util.List;

public class GroupChatMessageServiceImpl extends BaseChatMessageService
      implements GroupChatMessageService {
    
    @Override
    protected ChatMessageDao getMessageDao() {
        return CocoDBFactory.getInstance().getGroupMessageDao();
    }
    
    @Override
    protected void wrapChatMessageModel(ChatMessageModel chatMsg) {
        // Flags the model as a group-table message, the same flag saveRefuseSysMessage sets on the
        // refusal messages it builds.
        chatMsg.setFromGroupTable();
    }
    
    @Override
    protected TcpUploadFileBase getUploadRequest(ChatMessageModel chatMsg) {
        return new GroupAsyncUploadHttpRequest(ApplicationHelper.getContext(), chatMsg);
    }
    
    @Override
    protected void sendSocketMessage(ChatMessageModel chatMsg) {
        // Send failures thrown here are printed and swallowed, so the caller never sees them.
        try {
            SocketGroupChatMessageService.sendMessage(chatMsg, new SendGroupMessageCallback(chatMsg, false));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    @Override
    protected int getUpSendMessageType() {
        return 1;
    }
    
    @Override
    public void saveSessionBatchReceivedMessage(long sessionId, List<GroupMessageNotify> pbMsgList,
          int sessionType) {
        // Only a null list returns early; an empty list still reaches the end and, for non-voice
        // sessions, plays the batch alert with an empty list and checks the launch ad.
        if (pbMsgList == null) {
            return;
        }
        
        // Loop state: the last saved message, whether any message mentions the current user, the
        // unread count, and every saved message in arrival order.
        ChatMessageModel  last       = null;
        boolean           mentionMe  = false;
        int               countSum   = 0;
        List<ChatMessageModel> lastMsgList = new ArrayList<ChatMessageModel>();
        
        for (GroupMessageNotify pbMsg : pbMsgList) {
            ChatMessageModel chatMsg = null;
            try {
                // A notification that fails to convert or converts to null is skipped completely:
                // it is not saved, counted or alerted.
                chatMsg = GroupMessageUtil.buildChatMessage(pbMsg);
                if (chatMsg == null) {
                    continue;
                }
            } catch (Throwable t) {
                continue;
            }
            // Sender name and id are cached from every message except group-remove ones; the VIP
            // flag is copied only when the notification carries it.
            if (chatMsg.getMsgtype() != ChatMessageModel.kChatMsgType_GroupRemove) {
                UserModel user = new UserModel();
                user.setUserId(pbMsg.fromuid);
                user.setNickName(pbMsg.fromnickname);
                if (pbMsg.isVip != null) {
                    user.setVip(pbMsg.isVip);
                }
                UserCacheServiceMgr.saveUserFromMessag(user, false);
            }
            ChatMessageDao messageDao = CocoDBFactory.getInstance().getGroupMessageDao();
            // When the DAO is null the message is not saved, but it is still recorded, counted and
            // passed to the alert.
            if (messageDao != null) {
                messageDao.saveMessage(chatMsg);
            }
            ChatUsageHelper.recordSentUsage(chatMsg, false);
            
            // types below 400, and type 1000, count towards the session's unread total
            if (chatMsg.getMsgtype() < 400 || chatMsg.getMsgtype() == ChatMessageModel.kChatMsgType_Future) {
                countSum += 1;
            }
            last = chatMsg;
            lastMsgList.add(chatMsg);
            
            // Once a mention is found, the check is no longer evaluated for the rest of the batch.
            if (!mentionMe) {
                mentionMe = ChatUtil.mentionMe(chatMsg);
            }
        }
        
        // Group voice sessions keep their saved messages but get no session update, alert or
        // launch ad.
        if (ESessionType.ESessionType_GroupVoip.getValue() != sessionType) {
            if (last != null) {
                SessionUtil.updateSessionByChat(last, countSum, mentionMe);
            }
            // The last argument is true whenever more than one notification arrived, counting ones
            // skipped during conversion.
            AlertManager.playBatchMessageSoundAndAlert(lastMsgList, 1, String.valueOf(sessionId), (pbMsgList.size () > 1));
            
            LaunchAdsManager.getInstance().showLaunchAdIfNeeded();
        }
    }
    
    @Override
    public void saveRefuseSysMessage(long gid, List<Long> refuseIds) {
        if (gid <= 0 || refuseIds == null || refuseIds.isEmpty()) {
            return;
        }

        CurrentUser user = LoginedUserMgr.getCurrentLoginedUser();
        // With no logged-in user nothing is saved, because each refusal message needs the current
        // user as sender.
        if (user != null) {
            GroupSysMessageRefuse refuseMsg = null;
            // Each refused id gets its own message with a fresh row id and the current server
            // time.
            for (Long refuseId : refuseIds) {
                refuseMsg = new GroupSysMessageRefuse();
                refuseMsg.addId(refuseId);
                refuseMsg.setTouid(gid);
                refuseMsg.setSessionid(String.valueOf(gid));
                refuseMsg.setFromGroupTable();
                refuseMsg.setFromuid(user.getUserId());
                long serverTime = BabaAppRuntime.getInstance().getServerTimeMillisecond();
                refuseMsg.setRowid(getNextRowId());
                refuseMsg.setMsgtime(serverTime);
                refuseMsg.setDisplaytime(serverTime);

                CocoDBFactory.getInstance().getGroupMessageDao().saveMessage(refuseMsg);
            }
            // refuseMsg is non-null here because the empty-list guard ensures at least one
            // iteration; only the last message updates the session.
            SessionUtil.updateSessionByChat(refuseMsg);
        }
    }
    
    @Override
    protected void sendSocketSessionReadForWeb(long sessionId) {
        SocketGroupChatMessageService.markGroupSessionReadForWeb(sessionId);
    }
}
