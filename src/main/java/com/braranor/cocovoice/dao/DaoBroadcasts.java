/*
 * Sends in-process broadcasts through LocalBroadcastManager so that views learn of data changes.
 * The action names the table or model, the category names the kind of change, and extras carry the
 * changed model or list. Only sendChatMessage, sendChatMessages, clearSessionMessages, sendSession
 * and sendSnsDraft skip the send when the category is empty or the payload is missing; every other
 * method sends whatever it is given. Several actions are shared by more than one method with
 * different extras, so a receiver must check which extra is present before it reads it.
 */
package com.braranor.cocovoice.dao;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.obrilia.android.core.ApplicationHelper;
import com.braranor.cocovoice.download.DownloadTask;
import com.braranor.cocovoice.dao.model.BackgroundImageModel;
import com.braranor.cocovoice.dao.model.BlockModel;
import com.braranor.cocovoice.dao.model.FriendModel;
import com.braranor.cocovoice.dao.model.FriendShipNotifyModel;
import com.braranor.cocovoice.dao.model.GroupModel;
import com.braranor.cocovoice.dao.model.LastSeenModel;
import com.braranor.cocovoice.dao.model.PublicAccountModel;
import com.braranor.cocovoice.dao.model.SessionModel;
import com.braranor.cocovoice.dao.model.SilentModel;
import com.braranor.cocovoice.dao.model.UserEccModel;
import com.braranor.cocovoice.dao.model.UserModel;
import com.braranor.cocovoice.dao.model.calllog.CallLogModel;
import com.braranor.cocovoice.dao.model.chatmessage.ChatMessageModel;
import com.braranor.cocovoice.dao.model.sns.SnsCommentModel;
import com.braranor.cocovoice.dao.model.sns.SnsDraftModel;
import com.braranor.cocovoice.dao.model.sns.SnsTopicModel;

import java.io.Serializable;
import java.util.List;

/**
 * Every method is static and opens with a fresh Intent, so calls share no state and may come in
 * any order.
 */
public class DaoBroadcasts {

    /**
     * Broadcasts a changed chat message under the given category.
     * Nothing is sent when the category is empty or the message is null.
     */
    public static void sendChatMessage(final String category, final ChatMessageModel msgModel) {
        if (!TextUtils.isEmpty(category) && msgModel != null) {
            Intent intent = new Intent("kDAOAction_ChatMessageTable");
            // Under Android intent matching, each category on the intent must be listed by the
            // receiver's filter, so a receiver gets only the categories it registered.
            intent.addCategory(category);
            intent.putExtra("MESSAGE", (ChatMessageModel) msgModel);
            LocalBroadcastManager.getInstance(ApplicationHelper.getContext()).sendBroadcast(intent);
        }
    }

    /**
     * Broadcasts a batch of changed chat messages under the given category.
     * Nothing is sent when the category is empty or the list is null or empty.
     */
    public static void sendChatMessages(final String category, final List<ChatMessageModel> msgList) {

        if (!TextUtils.isEmpty(category) && msgList != null && msgList.size() > 0) {
            Intent intent = new Intent("kDAOAction_ChatMessageTable");
            intent.addCategory(category);
            // The cast picks the Serializable overload of putExtra, and the list's runtime class
            // must really be Serializable or the cast throws ClassCastException.
            intent.putExtra("KEY_MODELLIST", (Serializable) msgList);
            LocalBroadcastManager.getInstance(ApplicationHelper.getContext()).sendBroadcast(intent);
        }
    }

    public static void clearSessionMessages(final String sessionId) {
        if (!TextUtils.isEmpty(sessionId)) {
            Intent intent = new Intent("kDAOAction_ChatMessageTable");
            // The category is fixed here, so receivers tell a session clear from a message change
            // by this exact string and read the session id from SESSIONID.
            intent.addCategory("kDAOCategory_CleaerSession");
            intent.putExtra("SESSIONID", sessionId);
            LocalBroadcastManager.getInstance(ApplicationHelper.getContext()).sendBroadcast(intent);
        }
    }

    /**
     * Broadcasts a changed session under the given category.
     * Nothing is sent when the category is empty or the session is null.
     */
    public static void sendSession(final String category, final SessionModel session) {
        if (!TextUtils.isEmpty(category) && session != null) {
            Intent intent = new Intent("kDAOAction_SessionTable");
            intent.addCategory(category);
            intent.putExtra("session", session);
            LocalBroadcastManager.getInstance(ApplicationHelper.getContext()).sendBroadcast(intent);
        }
    }

    public static void sendUser(String category, final UserModel user) {
        // Unlike sendSession, this does no check; a null user still sends an intent with a null
        // "user" extra.
        Intent intent = new Intent("kDAOAction_UserTable");
        intent.addCategory(category);
        intent.putExtra("user", user);
        LocalBroadcastManager.getInstance(ApplicationHelper.getContext()).sendBroadcast(intent);
    }

    public static void sendUserFromMessage(String category, final UserModel user) {
        Intent intent = new Intent("kDAOAction_UserTable");
        intent.addCategory(category);
        // This flag is absent from sendUser's intents on the same action, so a receiver that reads
        // it with a false default can tell the two senders apart.
        intent.putExtra("fromMessage", true);
        intent.putExtra("user", user);
        LocalBroadcastManager.getInstance(ApplicationHelper.getContext()).sendBroadcast(intent);
    }

    public static void sendBlock(String category, BlockModel model) {
        // sendBlockChanged uses this same action with no KEY_MODEL extra, so receivers must handle
        // a missing model.
        Intent intent = new Intent("kDAOAction_BlockModel");
        intent.addCategory(category);
        intent.putExtra("KEY_MODEL", model);
        LocalBroadcastManager.getInstance(ApplicationHelper.getContext()).sendBroadcast(intent);
    }

    public static void sendFriend(String category, FriendModel model) {
        // sendFriendChanged shares this action without an extra, just as the block pair does.
        Intent intent = new Intent("kDAOAction_FriendModel");
        intent.addCategory(category);
        intent.putExtra("KEY_MODEL", model);
        LocalBroadcastManager.getInstance(ApplicationHelper.getContext()).sendBroadcast(intent);
    }

    public static void sendFriendShipNotify(String category, FriendShipNotifyModel model) {
        // sendFriendShipNotifyChanged shares this action and sends no KEY_MODEL.
        Intent intent = new Intent("kDAOAction_FriendShipNotifyModel");
        intent.addCategory(category);
        intent.putExtra("KEY_MODEL", model);
        LocalBroadcastManager.getInstance(ApplicationHelper.getContext()).sendBroadcast(intent);
    }

    public static void sendSocialGroupAction(String category) {
        Intent intent = new Intent("kDAOAction_SocialGroupActionModel");
        intent.addCategory(category);
        LocalBroadcastManager.getInstance(ApplicationHelper.getContext()).sendBroadcast(intent);
    }

    public static void sendUsers(String category, final List<UserModel> users) {
        // Batches of users go out on their own action, separate from the single-user action, under
        // the "userList" key.
        Intent intent = new Intent("kDAOAction_UserTableBatch");
        intent.addCategory(category);
        intent.putExtra("userList", (Serializable) users);
        LocalBroadcastManager.getInstance(ApplicationHelper.getContext()).sendBroadcast(intent);
    }

    public static void sendGroup(String category, final GroupModel group) {
        Intent intent = new Intent("kDAOAction_GroupTable");
        intent.addCategory(category);
        intent.putExtra("group", group);
        LocalBroadcastManager.getInstance(ApplicationHelper.getContext()).sendBroadcast(intent);
    }

    public static void sendCallLog(final CallLogModel callLog) {
        Intent intent = new Intent("kDAOAction_CallLogTable");
        // The category is fixed as a row replace, and clearCallLogs uses the same action with a
        // row-remove category and no extras.
        intent.addCategory("kDAOCategory_RowReplace");
        intent.putExtra("callLog", callLog);
        LocalBroadcastManager.getInstance(ApplicationHelper.getContext()).sendBroadcast(intent);
    }

    public static void clearCallLogs() {
        Intent intent = new Intent("kDAOAction_CallLogTable");
        intent.addCategory("kDAOCategory_RowRemove");
        LocalBroadcastManager.getInstance(ApplicationHelper.getContext()).sendBroadcast(intent);
    }

    public static void sendSilents(String category, final List<SilentModel> silents) {
        // Batch and single silent changes use separate actions and separate keys, "silentList" and
        // "silent".
        Intent intent = new Intent("kDAOAction_SilentModelBatch");
        intent.addCategory(category);
        intent.putExtra("silentList", (Serializable) silents);
        LocalBroadcastManager.getInstance(ApplicationHelper.getContext()).sendBroadcast(intent);
    }

    public static void sendSilent(String category, final SilentModel silent) {
        Intent intent = new Intent("kDAOAction_SilentModel");
        intent.addCategory(category);
        intent.putExtra("silent", silent);
        LocalBroadcastManager.getInstance(ApplicationHelper.getContext()).sendBroadcast(intent);
    }

    public static void sendContactsChanged(String category) {
        Intent intent = new Intent("kDAOAction_ContactsTable");
        intent.addCategory(category);
        LocalBroadcastManager.getInstance(ApplicationHelper.getContext()).sendBroadcast(intent);
    }

    public static void sendBlockChanged(String category) {
        Intent intent = new Intent("kDAOAction_BlockModel");
        intent.addCategory(category);
        LocalBroadcastManager.getInstance(ApplicationHelper.getContext()).sendBroadcast(intent);
    }

    public static void sendFriendChanged(String category) {
        Intent intent = new Intent("kDAOAction_FriendModel");
        intent.addCategory(category);
        LocalBroadcastManager.getInstance(ApplicationHelper.getContext()).sendBroadcast(intent);
    }

    public static void sendFriendShipNotifyChanged(String category) {
        Intent intent = new Intent("kDAOAction_FriendShipNotifyModel");
        intent.addCategory(category);
        LocalBroadcastManager.getInstance(ApplicationHelper.getContext()).sendBroadcast(intent);
    }

    public static void sendLastSeen(String category, LastSeenModel model) {
        Intent intent = new Intent("kDAOAction_LastSeenModel");
        intent.addCategory(category);
        intent.putExtra("KEY_MODEL", model);
        LocalBroadcastManager.getInstance(ApplicationHelper.getContext()).sendBroadcast(intent);
    }

    public static void sendUserEcc(String category, UserEccModel model) {
        // This reuses the last-seen action and the KEY_MODEL key, so a receiver on that action may
        // get a LastSeenModel, a UserEccModel or a list of UserEccModel and must check the type.
        Intent intent = new Intent("kDAOAction_LastSeenModel");
        intent.addCategory(category);
        intent.putExtra("KEY_MODEL", model);
        LocalBroadcastManager.getInstance(ApplicationHelper.getContext()).sendBroadcast(intent);
    }

    public static void sendUserEccs(String category, List<UserEccModel> models) {
        Intent intent = new Intent("kDAOAction_LastSeenModel");
        intent.addCategory(category);
        // The list shares KEY_MODEL with the single-model senders on this action, which is one
        // more reason to check the extra's type.
        intent.putExtra("KEY_MODEL", (Serializable) models);
        LocalBroadcastManager.getInstance(ApplicationHelper.getContext()).sendBroadcast(intent);
    }

    public static void sendBackgroundImages(String category, List<BackgroundImageModel> models) {
        Intent intent = new Intent("kDAOAction_BackgroundImageModel");
        intent.addCategory(category);
        intent.putExtra("KEY_MODEL", (Serializable) models);
        LocalBroadcastManager.getInstance(ApplicationHelper.getContext()).sendBroadcast(intent);
    }

    public static void notifyInviteGroupFinished() {
        // The notify methods add no category; under Android matching an intent with no categories
        // passes any filter's category test, so the action alone decides delivery.
        Intent intent = new Intent("ACTION_FINISH_INVITEGROUPACTIVITY");
        LocalBroadcastManager.getInstance(ApplicationHelper.getContext()).sendBroadcast(intent);
    }

    public static void notifyGroupFavChanged() {
        Intent intent = new Intent("action_dealgroup_to_fav");
        LocalBroadcastManager.getInstance(ApplicationHelper.getContext()).sendBroadcast(intent);
    }

    public static void notifyCurrentUserChanged() {
        Intent intent = new Intent("ACTION_CURRENTUSER_CHANGED");
        LocalBroadcastManager.getInstance(ApplicationHelper.getContext()).sendBroadcast(intent);
    }

    public static void notifySystemCallAndSms() {
        Intent intent = new Intent("kDAOAction_SystemCallAndSmsModel");
        LocalBroadcastManager.getInstance(ApplicationHelper.getContext()).sendBroadcast(intent);
    }

    public static void notifyCallStateChanged() {
        Intent intent = new Intent("ACTION_CALLSTATE_CHANGED");
        LocalBroadcastManager.getInstance(ApplicationHelper.getContext()).sendBroadcast(intent);
    }

    public static void notifyApkDownloaded() {
        Intent intent = new Intent("ACTION_APK_DOWNLOADED_SUCCESS");
        LocalBroadcastManager.getInstance(ApplicationHelper.getContext()).sendBroadcast(intent);
    }

    public static void sendPublicAccount(String category, PublicAccountModel model) {
        Intent intent = new Intent("kDAOAction_CocoPublicTable");
        intent.addCategory(category);
        // The model extra is added only when non-null, so a receiver may get this action with no
        // COCOPUBLICMODEL extra.
        if (model != null) {
            intent.putExtra("COCOPUBLICMODEL", model);
        }
        LocalBroadcastManager.getInstance(ApplicationHelper.getContext()).sendBroadcast(intent);
    }

    public static void notifyVersionUpdateProgress(DownloadTask task, int state) {
        Intent intent = new Intent("ACTION_VERSION_UPDATE_PROGRESS");
        // Progress intents carry the task and an int state and nothing else, with no category.
        intent.putExtra("data_holder", task);
        intent.putExtra("data_state", state);
        LocalBroadcastManager.getInstance(ApplicationHelper.getContext()).sendBroadcast(intent);
    }

    public static void sendSnsDraft(String category, final SnsDraftModel draft) {
        // Both checks must pass, so an empty category or a null draft sends nothing.
        if (!TextUtils.isEmpty(category) && draft != null) {
            Intent intent = new Intent("kDAOAction_SnsDraftTable");
            intent.addCategory(category);
            intent.putExtra("SNSDRAFT", draft);
            LocalBroadcastManager.getInstance(ApplicationHelper.getContext()).sendBroadcast(intent);
        }
    }

    public static void sendSnsTopic(String category, SnsTopicModel model) {
        Intent intent = new Intent("kDAOAction_SnsTopicModelTable");
        intent.addCategory(category);
        intent.putExtra("KEY_SNSTOPICMODEL", model);
        LocalBroadcastManager.getInstance(ApplicationHelper.getContext()).sendBroadcast(intent);
    }

    public static void sendSnsComment(String category, SnsCommentModel model) {
        Intent intent = new Intent("kDAOAction_SnsCommentModelTable");
        intent.addCategory(category);
        intent.putExtra("KEY_SNSCOMMENTMODEL", model);
        LocalBroadcastManager.getInstance(ApplicationHelper.getContext()).sendBroadcast(intent);
    }

    public static void sendSnsComments(String category, List<SnsCommentModel> snsCommentModels) {
        // sendSnsComment and this method share the action but use different keys, one for a single
        // comment and one for a list.
        Intent intent = new Intent("kDAOAction_SnsCommentModelTable");
        intent.addCategory(category);
        intent.putExtra("KEY_SNSCOMMENTMODEL_LIST", (Serializable) snsCommentModels);
        LocalBroadcastManager.getInstance(ApplicationHelper.getContext()).sendBroadcast(intent);
    }

    public static void notifySnsDraftDeleted(SnsDraftModel model) {
        // Draft deletion goes out on this generic action rather than the SNS draft table action,
        // carrying the draft under the same SNSDRAFT key.
        Intent intent = new Intent("ACTION_DELETE");
        intent.putExtra("SNSDRAFT", model);
        LocalBroadcastManager.getInstance(ApplicationHelper.getContext()).sendBroadcast(intent);
    }
}
