/*
 * Processes group chat traffic in both directions. For outgoing messages, the inherited sending
 * flow uses the hooks here: the group message store, an uploader, the socket send and a server
 * read mark. For incoming batches, onGroupNotify builds models, drops duplicates caused by
 * recalls, saves each message, counts unread ones and updates the session summary and
 * notifications. A static key cache shared by all instances lets a recall that arrives before its
 * original stop that original from being saved later. onMembersChanged records one local system
 * message per departed user.
 */
package com.braranor.cocovoice.bizlogicservice.impl;

import com.obrilia.android.core.ApplicationHelper;
import com.braranor.baba.SessionManager;
import com.braranor.cocovoice.activity.cache.GroupFacade;
import com.braranor.cocovoice.activity.cache.UserDataManager;
import com.braranor.cocovoice.activity.chat.ChatUsageCounter;
import com.braranor.cocovoice.activity.chat.voip.CallUtil;
import com.braranor.cocovoice.activity.ad.launch.LaunchAdsManager;
import com.braranor.cocovoice.bizlogicservice.GroupMessageSender;
import com.braranor.cocovoice.bizlogicservice.avatar.PrimaryChatUpload;
import com.braranor.cocovoice.bizlogicservice.impl.socket.GroupChatSocketService;
import com.braranor.cocovoice.bizlogicservice.impl.socket.SendGroupMessageCallback;
import com.braranor.cocovoice.bizlogicservice.impl.socket.SessionMessageUtil;
import com.braranor.cocovoice.dao.ChatMessageDao;
import com.braranor.cocovoice.dao.DaoManager;
import com.braranor.cocovoice.dao.LoginedUserManager;
import com.braranor.cocovoice.dao.model.CurrentUser;
import com.braranor.cocovoice.dao.model.GroupModel;
import com.braranor.cocovoice.dao.model.UserModel;
import com.braranor.cocovoice.dao.model.blobs.RevertBlob;
import com.braranor.cocovoice.dao.model.chatmessage.ChatMessageModel;
import com.braranor.cocovoice.dao.model.chatmessage.GroupSysMessageRefuse;
import com.braranor.cocovoice.dao.model.chatmessage.RevertChatMessage;
import com.braranor.cocovoice.dao.model.chatmessage.WrapTextChatMessage;
import com.braranor.cocovoice.transfer.FileTransferTask;
import com.braranor.cocovoice.proto.WireUtils;
import com.braranor.cocovoice.utils.AppUtils;
import com.braranor.cocovoice.utils.MessageAlertNotifier;
import com.selvevik.javaserver.groupchat.proto.GroupMemberEnterMsgPB;
import com.selvevik.javaserver.groupchat.proto.GroupMessageNotify;
import com.selvevik.javaserver.groupchat.proto.GroupUserPB;
import com.selvevik.javaserver.immsgntf.proto.ESessionType;

import java.util.ArrayList;
import java.util.List;

/**
 * 群聊消息相关服务
 */
public class GroupMessageServiceImpl extends AbstractChatSender implements GroupMessageSender {
    /**
     * Each key is "senderUid_msgId", taken from a recall whose original is not stored yet. The
     * cache holds at most 50 entries and evicts the least recently used, so an original that
     * arrives after 50 newer early recalls is no longer blocked.
     */
    private static com.bumptech.glide.util.LruCache<String, String> sentKeyCache = new com.bumptech.glide.util.LruCache<String, String>(
            50);

    @Override
    protected FileTransferTask getUploader(ChatMessageModel chatMessage) {
        return new PrimaryChatUpload(ApplicationHelper.getContext(), chatMessage);
    }

    @Override
    protected ChatMessageDao getMessageDao() {
        return DaoManager.getInstance().getGroupMessageCache();
    }

    @Override
    protected void sendToServer(ChatMessageModel message) {
        try {
            // Exceptions from the socket layer are only printed and never rethrown, so the
            // inherited send flow carries on.
            GroupChatSocketService.sendGroupMessage(message, new SendGroupMessageCallback(message, false));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected int getChatType() {
        // 1 marks group chat for the shared sender logic; the same value is passed as the chat
        // type to notifyChatMessages in onGroupNotify.
        return 1;
    }

    @Override
    protected void notifyWebSend(long sessionId) {
        GroupChatSocketService.markGroupRead(sessionId);
    }

    @Override
    protected void saveMessage(ChatMessageModel chatMessage) {
        // This only tags the model as a group-table message; nothing is written to the store here.
        chatMessage.setFromGroupTable();
    }

    /**
     * 服务器通知收到群聊消息<br/>
     */
    @Override
    public void onGroupNotify(long sessionId, List<GroupMessageNotify> publishMsgs, int srcType) {
        // A null batch saves nothing and sends no notification.
        if (publishMsgs == null) {
            return;
        }

        List<ChatMessageModel> msgRetList = new ArrayList<ChatMessageModel>();

        ChatMessageModel chatMessage = null;
        // tempUnReadCount counts the messages that should raise the unread badge. chatMessage ends
        // up holding the last saved message, which becomes the session summary.
        int tempUnReadCount = 0;
        boolean isAtMe = false;

        for (GroupMessageNotify m : publishMsgs) {
            ChatMessageModel cm = null;

            try {
                // An entry that throws or builds to null is skipped, so one bad entry does not
                // drop the rest of the batch.
                cm = GroupMessageUtil.buildChatMessage(m);
                if (cm == null) {
                    continue;
                }
            } catch (Throwable e) {
                continue;
            }

            //收回消息消息去重
            if (ChatMessageModel.kChatMsgType_Revert == cm.getMsgtype()) {
                RevertChatMessage msg = (RevertChatMessage) cm;
                RevertBlob blob = msg.getBlobObj();
                // The original is looked up by its sender uid and message id in the group store.
                ChatMessageModel sentMessage = DaoManager.getInstance().getGroupMessageCache()
                        .getMessageBetween(blob.sent_uid, blob.sent_msgid);

                if (sentMessage == null) {
                    //撤回协议比发送协议先到，只算发送消息一次接收
                    String key = blob.sent_uid + "_" + blob.sent_msgid;
                    // The recall itself is still saved as a new row. Remembering the key makes the
                    // non-recall branch skip the original when it arrives later.
                    sentKeyCache.put(key, key);
                } else {

                    if (ChatMessageModel.kChatMsgType_Revert == sentMessage.getMsgtype()) {
                        // The stored row is already a recall, so this is a repeated recall and is
                        // dropped.
                        continue;
                    }

                    // Copying the original's row id, status, sender and time gives the recall the
                    // original's row identity when it is saved.
                    msg.setRowid(sentMessage.getRowid());
                    msg.setStatus(sentMessage.getStatus());

                    msg.setFromuid(sentMessage.getFromuid());
                    msg.setMsgtime(sentMessage.getMsgtime());
                }

            } else {
                // The message time plays the role of sent_msgid in recall keys. For example,
                // sender 42 with time 1000 gives "42_1000", which matches a recall stored for that
                // pair.
                String key = cm.getFromuid() + "_" + cm.getMsgtime();
                if (sentKeyCache.get(key) != null) {
                    continue;
                }
            }

            // The sender's nickname and VIP flag come from the notify for every kept message
            // except group-remove ones. isVip is copied only when present, so an absent flag is
            // never written into the model.
            if (cm.getMsgtype() != ChatMessageModel.kChatMsgType_GroupRemove) {
                UserModel user = new UserModel();
                user.setUserId(m.fromuid);
                user.setNickName(m.fromnickname);
                if (m.isVip != null) {
                    user.setVip(m.isVip);
                }

                UserDataManager.updateUser(user, false);
            }

            ChatMessageDao messageDao = DaoManager.getInstance().getGroupMessageCache();
            if (messageDao == null) {
                // A missing store ends the whole method. Messages already saved in this batch then
                // get no session update and no notification.
                return;
            }

            // 社交群成员加入提示
            if (ChatMessageModel.kChatMsgType_GroupAdd == cm.getMsgtype()) {
                GroupModel grp = GroupFacade.getGroup(sessionId);
                if (grp != null && grp.isSocialGroup()) {
                    try {
                        GroupMemberEnterMsgPB intoUsersPB = WireUtils.parseMessage(cm.getBlobdata(),
                                GroupMemberEnterMsgPB.class);
                        List<GroupUserPB> addUsers = intoUsersPB.usersAdd;
                        if (addUsers.size() == 1) {
                            long addUserId = addUsers.get(0).uid;

                            if (AppUtils.getLoginUserId() == addUserId) {
                                CurrentUser me = LoginedUserManager.getCurrentUser();
                                WrapTextChatMessage intro = new WrapTextChatMessage();
                                intro.setFromGroupTable();

                                intro.setFromuid(addUserId);
                                intro.setTouid(sessionId);
                                intro.setContent(GroupMessageUtil.buildGroupIntroText(me.getDisplayName(), addUserId));
                                intro.setStatus(2);
                                intro.setSessionid(String.valueOf(sessionId));

                                long now = SessionManager.getInstance().getServerTime();
                                intro.setMsgtime(now);
                                intro.setDisplaytime(now);
                                // The placeholder row id reserved on the incoming message is used
                                // when it is positive; otherwise a fresh row id is allocated.
                                if (cm.getPlaceHolderRowId() > 0) {
                                    intro.setRowid(cm.getPlaceHolderRowId());
                                } else {
                                    intro.setRowid(SessionManager.getInstance().allocateRowId());
                                }

                                messageDao.save(intro);
                            } else {
                                // The join message is cloned so that the original is still saved
                                // unchanged below. A blob parse failure is swallowed, and the join
                                // message is saved anyway.
                                ChatMessageModel notice = cm.clone();

                                if (cm.getPlaceHolderRowId() > 0) {
                                    notice.setRowid(cm.getPlaceHolderRowId());
                                } else {
                                    notice.setRowid(SessionManager.getInstance().allocateRowId());
                                }
                                notice.setMsgtype(ChatMessageModel.kChatMsgType_GroupWelcome);
                                notice.setFromuid(addUserId);
                                messageDao.save(notice);
                            }
                        }
                    } catch (Throwable e) {
                    }
                }
            }

            messageDao.save(cm);
            ChatUsageCounter.recordMessageUsage(cm, false);

            // Types below 400 that are not recalls, plus the future type, add to the unread count.
            // Other types are saved and notified but not counted.
            if ((cm.getMsgtype() < 400 && !cm.isRevertMsg())
                    || cm.getMsgtype() == ChatMessageModel.kChatMsgType_Future) {
                tempUnReadCount++;
            }

            msgRetList.add(cm);

            if (!isAtMe) {
                // Once any message in the batch mentions the user, later messages are no longer
                // checked.
                isAtMe = CallUtil.isAtMe(cm);
            }

            chatMessage = cm;
        }

        // Voice-room batches stop here, after saving: no session summary, no unread count and no
        // notification.
        if (ESessionType.ESessionType_GroupVoip.getValue() == srcType) {
            //聊天室，不发推送，不记未读
            return;
        }

        // Only the last kept message updates the session. If every entry was skipped, no session
        // update happens, but notifyChatMessages still runs with an empty list.
        if (chatMessage != null) {
            SessionMessageUtil.saveAndSend(chatMessage, tempUnReadCount, isAtMe);
        }

        MessageAlertNotifier.notifyChatMessages(msgRetList, 1, String.valueOf(sessionId),
                publishMsgs.size() > 1);
        LaunchAdsManager.getInstance().showLaunchAdIfNeeded();
    }

    /* (non-Javadoc)
     * @see com.braranor.cocovoice.bizlogicservice.GroupMessageSender#onMembersChanged(long, java.util.List)
     */
    @Override
    public void onMembersChanged(long groupId, List<Long> quitUserIds) {
        // A non-positive group id or an empty or null uid list records nothing.
        if (groupId <= 0 || quitUserIds == null || quitUserIds.isEmpty()) {
            return;
        }

        // The logged-in user is needed as the sender of the system messages; without one, nothing
        // is recorded.
        CurrentUser user = LoginedUserManager.getCurrentUser();
        if (user == null) {
            return;
        }

        GroupSysMessageRefuse message = null;

        for (Long uid : quitUserIds) {
            // Each departed uid gets its own refuse message, with its own row id and the current
            // server time.
            message = new GroupSysMessageRefuse();
            message.addId(uid);
            message.setTouid(groupId);
            message.setSessionid(String.valueOf(groupId));
            message.setFromGroupTable();
            message.setFromuid(user.getUserId());
            long now = SessionManager.getInstance().getServerTime();
            message.setRowid(generateRowId());
            message.setMsgtime(now);
            message.setDisplaytime(now);

            DaoManager.getInstance().getGroupMessageCache().save(message);
        }

        // Only the last built message is sent on, once for the whole list. It is non-null here
        // because the list was checked to be non-empty.
        SessionMessageUtil.sendRtcMessage(message);
    }
}
