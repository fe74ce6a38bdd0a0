/*
 * Turns database row changes and a few app events into in-process broadcasts through
 * LocalBroadcastManager, so screens can refresh without polling the store. Each send method builds
 * an Intent whose action names the table or event. It adds at most one category naming the kind of
 * change, attaches the changed model, list or ID under an extra key, and hands the intent to the
 * app-wide LocalBroadcastManager. Receivers must register filters with the same action and
 * category strings and read extras with the same keys, so these constants are the contract between
 * writers and listeners. Every method is static and no state is kept between calls.
 */
package com.braranor.cocovoice.dao;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.obrilia.android.core.ApplicationHelper;
import com.braranor.cocovoice.dao.model.BackgroundImageModel;
import com.braranor.cocovoice.dao.model.BlockModel;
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
import com.braranor.cocovoice.download.DownloadHolder;

import java.io.Serializable;
import java.util.List;

/**
 * Static helper with constants and send methods only; no instance is needed and none of its own
 * state is read or written.
 */
public class CocoDaoBroadcastUtil {

    /**
     * Intent action names, mostly one per table or data set; a receiver's IntentFilter must list
     * the exact string. The value of kDAOAction_SnsMsgModelTable is not the same text as its
     * constant name, so refer to the constant rather than retyping the string.
     */
    public static final String kDAOAction_ChatMessageTable = "kDAOAction_ChatMessageTable";
    public static final String kDAOAction_SessionTable = "kDAOAction_SessionTable";
    public static final String kDAOAction_UserTable = "kDAOAction_UserTable";
    public static final String kDAOAction_UserTableBatch = "kDAOAction_UserTableBatch";
    public static final String kDAOAction_ContactsTable = "kDAOAction_ContactsTable";
    public static final String kDAOAction_BlockModel = "kDAOAction_BlockModel";
    public static final String kDAOAction_BlockModelBatch = "kDAOAction_BlockModelBatch";
    public static final String kDAOAction_GroupTable = "kDAOAction_GroupTable";
    public static final String kDAOAction_SyncGroups = "kDAOAction_SyncGroups";
    public static final String kDAOAction_UpdateGroupName = "kDAOAction_UpdateGroupName";
    public static final String kDAOAction_PeoplesNearbyTable = "kDAOAction_PeoplesNearbyTable";
    public static final String kDAOAction_GroupNearbyTable = "kDAOAction_GroupNearbyTable";
    public static final String kDAOAction_FriendTable = "kDAOAction_FriendTable";
    public static final String kDAOAction_CallLogTable = "kDAOAction_CallLogTable";
    public static final String kDAOAction_SilentModelBatch = "kDAOAction_SilentModelBatch";
    public static final String kDAOAction_SilentModel = "kDAOAction_SilentModel";
    public static final String kDAOAction_SystemCallAndSmsModel = "kDAOAction_SystemCallAndSmsModel";
    public static final String kDAOAction_LastSeenModel = "kDAOAction_LastSeenModel";
    public static final String kDAOAction_UserEccModel = "kDAOAction_UserEccModel";
    public static final String kDAOAction_BackgroundImageModel = "kDAOAction_BackgroundImageModel";
    public static final String kDAOAction_CocoPublicTable = "kDAOAction_CocoPublicTable";
    public static final String kDAOAction_SnsMsgModelTable = "kDAOAction_SnsmsgTable";
    public static final String kDAOAction_SnsMsgModelTable_removeAll= "kDAOAction_SnsMsgModelTable_removeAll";
    public static final String kDAOAction_SnsDraftTable = "kDAOAction_SnsDraftTable";
    public static final String kDAOAction_SnsTopicModelTable = "kDAOAction_SnsTopicModelTable";
    public static final String kDAOAction_SnsCommentModelTable = "kDAOAction_SnsCommentModelTable";
    
    /**
     * Kinds of change, added as Intent categories. An IntentFilter matches only if it lists every
     * category the intent carries, so a receiver that registers just the action gets none of the
     * categorised broadcasts.
     */
    public static final String kDAOCategory_RowInsert = "kDAOCategory_RowInsert";
    public static final String kDAOCategory_RowReplace = "kDAOCategory_RowReplace";
    public static final String kDAOCategory_RowProgress = "kDAOCategory_RowProgress";
    public static final String kDAOCategory_RowRemove = "kDAOCategory_RowRemove";
    public static final String kDAOCategory_LoadEnd = "kDAOCategory_LoadEnd";
    public static final String kDAOCategory_ClearSession= "kDAOCategory_CleaerSession";
    
    /**
     * Shared extra keys. KEY_MODEL holds a single model in some methods and a whole list in others
     * (see the last-seen and background image overloads), so receivers must check what type they
     * read back.
     */
    public static final String KEY_MESSAGEMODEL = "MESSAGE";
    public static final String KEY_MODELLIST = "KEY_MODELLIST";
    public static final String KEY_MODEL = "KEY_MODEL";
    
    public static final String ACTION_CALLDETAIL_CHANGED = "ACTION_CALLDETAIL_CHANGED";
    public static final String ACTION_WAKELOCK = "action_wakeLock";
    
    /**
     * Sends one chat message change. A null or empty category or a null model sends nothing and
     * reports no error.
     */
    public static void sendChatMessageModelChangIntent(final String category, final ChatMessageModel msgModel) {
        if (TextUtils.isEmpty(category) || msgModel == null) {
            return;
        }
        Intent intent = new Intent(kDAOAction_ChatMessageTable);
        intent.addCategory(category);
        intent.putExtra(KEY_MESSAGEMODEL, msgModel);
        // sendBroadcast queues the intent and returns at once; receivers run later on the main
        // thread, so callers cannot assume listeners have updated when this returns.
        LocalBroadcastManager.getInstance(ApplicationHelper.getContext()).sendBroadcast(intent);
    }
    
    /**
     * The list goes under KEY_MODELLIST, not KEY_MESSAGEMODEL, so receivers tell a batch from a
     * single change by which key is present. An empty list sends nothing; for example, a bulk
     * insert of zero rows raises no event.
     */
    public static void sendChatMessageModelChangIntent(final String category, final List<ChatMessageModel> msgModelList) {
        if (TextUtils.isEmpty(category) || msgModelList == null || msgModelList.size() <= 0) {
            return;
        }
        Intent intent = new Intent(kDAOAction_ChatMessageTable);
        intent.addCategory(category);
        // The cast picks the putExtra(String, Serializable) overload. If the list's runtime class
        // does not implement Serializable, the cast throws ClassCastException here, before
        // anything is sent; ArrayList and LinkedList do implement it.
        intent.putExtra(KEY_MODELLIST, (Serializable)msgModelList);
        LocalBroadcastManager.getInstance(ApplicationHelper.getContext()).sendBroadcast(intent);
    }
    
    /**
     * Signals that a whole session was cleared. It rides on the chat message action with the
     * clear-session category and carries only the session key, no model. An empty key sends
     * nothing.
     */
    public static void sendClearSessionIntent(final String sessionkey) {
        if(TextUtils.isEmpty(sessionkey)){
            return;
        }
        Intent intent = new Intent(kDAOAction_ChatMessageTable);
        intent.addCategory(kDAOCategory_ClearSession);
        // KEY_SESSIONID is declared further down; reading a static field inside a method body is
        // legal wherever the field is declared.
        intent.putExtra(KEY_SESSIONID, sessionkey);
        LocalBroadcastManager.getInstance(ApplicationHelper.getContext()).sendBroadcast(intent);
    }
    
    
    public static final String KEY_SESSIONID = "SESSIONID";
    /**
     * The session goes under the literal key "session" rather than a shared constant, so receivers
     * must use that same literal. It skips an empty category or a null session.
     */
    public static void sendSessionModelChangIntent(final String category, final SessionModel sessionModel) {
        if (TextUtils.isEmpty(category) || sessionModel == null) {
            return;
        }
        Intent intent = new Intent(kDAOAction_SessionTable);
        intent.addCategory(category);
        intent.putExtra("session", sessionModel);
        LocalBroadcastManager.getInstance(ApplicationHelper.getContext()).sendBroadcast(intent);
    }
    
    /**
     * Boolean extra that only sendUserModelChangeIntentFromMessage sets. Receivers reading it with
     * a default of false can tell message-driven user updates from others.
     */
    public static final String KEY_USERMODELCHANGEINTENTEXTRA = "fromMessage";
    /**
     * Unlike the chat and session methods, this one has no guard. A null user is still broadcast,
     * and receivers must handle a missing "user" extra.
     */
    public static void sendUserModelChangeIntent(final String category, final UserModel user) {
        Intent intent = new Intent(kDAOAction_UserTable);
        intent.addCategory(category);
        intent.putExtra("user", user);
        LocalBroadcastManager.getInstance(ApplicationHelper.getContext()).sendBroadcast(intent);
    }
    
    /**
     * Same action, category and "user" extra as sendUserModelChangeIntent, plus the flag set to
     * true. One receiver gets both kinds and branches on the flag.
     */
    public static void sendUserModelChangeIntentFromMessage(final String category, final UserModel user) {
        Intent intent = new Intent(kDAOAction_UserTable);
        intent.addCategory(category);
        intent.putExtra(KEY_USERMODELCHANGEINTENTEXTRA, true);
        intent.putExtra("user", user);
        LocalBroadcastManager.getInstance(ApplicationHelper.getContext()).sendBroadcast(intent);
    }
    
    /**
     * One block change, with the model under KEY_MODEL on the block action.
     */
    public static void sendBlockModelChangeIntent(final String category, final BlockModel block) {
        Intent intent = new Intent(kDAOAction_BlockModel);
        intent.addCategory(category);
        intent.putExtra(KEY_MODEL, block);
        LocalBroadcastManager.getInstance(ApplicationHelper.getContext()).sendBroadcast(intent);
    }
    
    /**
     * Batch user changes go on the user-batch action under "userList".
     */
    public static void sendUserModelBatchChangeIntent(final String category, final List<UserModel> user) {
        Intent intent = new Intent(kDAOAction_UserTableBatch);
        intent.addCategory(category);
        intent.putExtra("userList", (Serializable)user);
        LocalBroadcastManager.getInstance(ApplicationHelper.getContext()).sendBroadcast(intent);
    }
    
    /**
     * This is sent on kDAOAction_UserTableBatch, not kDAOAction_BlockModelBatch, with the list
     * under "blockList". A receiver of the user-batch action therefore sees both user and block
     * batches and tells them apart by which extra is non-null.
     */
    public static void sendBlockModelBatchChangeIntent(final String category, final List<BlockModel> block) {
        Intent intent = new Intent(kDAOAction_UserTableBatch);
        intent.addCategory(category);
        intent.putExtra("blockList", (Serializable)block);
        LocalBroadcastManager.getInstance(ApplicationHelper.getContext()).sendBroadcast(intent);
    }

    /**
     * The single-group overload uses kDAOAction_GroupTable, while the list overload below uses
     * kDAOAction_SyncGroups. The two overloads reach different receivers even with the same
     * category.
     */
    public static void sendGroupChangeIntent(final String category, final GroupModel groupModel) {
        Intent intent = new Intent(kDAOAction_GroupTable);
        intent.addCategory(category);
        intent.putExtra("group", groupModel);
        LocalBroadcastManager.getInstance(ApplicationHelper.getContext()).sendBroadcast(intent);
    }
    
    public static void sendGroupChangeIntent(final String category, final List<GroupModel> groupList) {
        Intent intent = new Intent(kDAOAction_SyncGroups);
        intent.addCategory(category);
        intent.putExtra("groupList", (Serializable)groupList);
        LocalBroadcastManager.getInstance(ApplicationHelper.getContext()).sendBroadcast(intent);
    }
    
    /**
     * The category is fixed to RowReplace, so callers cannot choose it; the model goes under
     * "callLog".
     */
    public static void sendCallLogReplaceIntent(final CallLogModel callLogModel) {
        Intent intent = new Intent(kDAOAction_CallLogTable);
        intent.addCategory(kDAOCategory_RowReplace);
        intent.putExtra("callLog", callLogModel);
        LocalBroadcastManager.getInstance(ApplicationHelper.getContext()).sendBroadcast(intent);
    }

    /**
     * The list variant uses the key "callLogList" on the same action and category, so receivers
     * check both keys.
     */
    public static void sendCallLogReplaceIntent(final List<CallLogModel> callLogList) {
        Intent intent = new Intent(kDAOAction_CallLogTable);
        intent.addCategory(kDAOCategory_RowReplace);
        intent.putExtra("callLogList", (Serializable)callLogList);
        LocalBroadcastManager.getInstance(ApplicationHelper.getContext()).sendBroadcast(intent);
    }

    /**
     * A removal carries no extra and does not say which rows went, so receivers must reload the
     * call log as a whole.
     */
    public static void sendCallLogRemoveIntent() {
        Intent intent = new Intent(kDAOAction_CallLogTable);
        intent.addCategory(kDAOCategory_RowRemove);
        LocalBroadcastManager.getInstance(ApplicationHelper.getContext()).sendBroadcast(intent);
    }

    /**
     * Batch silent-setting changes go under "silentList" on their own batch action, separate from
     * the single-model action below.
     */
    public static void sendSilentBatchChangeIntent(final String category, final List<SilentModel> silentList){
        Intent intent = new Intent(kDAOAction_SilentModelBatch);
        intent.addCategory(category);
        intent.putExtra("silentList", (Serializable)silentList);
        LocalBroadcastManager.getInstance(ApplicationHelper.getContext()).sendBroadcast(intent);
    }

    /**
     * One silent-setting change goes under "silent" on kDAOAction_SilentModel.
     */
    public static void sendSilentChangeIntent(final String category, final SilentModel silent){
        Intent intent = new Intent(kDAOAction_SilentModel);
        intent.addCategory(category);
        intent.putExtra("silent", silent);
        LocalBroadcastManager.getInstance(ApplicationHelper.getContext()).sendBroadcast(intent);
    }

    /**
     * Sends only action and category, with no data, so listeners must re-query the contacts
     * themselves.
     */
    public static void sendContactChangeIntent(final String category){
        Intent intent = new Intent(kDAOAction_ContactsTable);
        intent.addCategory(category);
        LocalBroadcastManager.getInstance(ApplicationHelper.getContext()).sendBroadcast(intent);
    }

    /**
     * Uses the same action as sendBlockModelChangeIntent but adds no model, so receivers of the
     * block action must handle KEY_MODEL being absent.
     */
    public static void sendBlockChangeIntent(final String category){
        Intent intent = new Intent(kDAOAction_BlockModel);
        intent.addCategory(category);
        LocalBroadcastManager.getInstance(ApplicationHelper.getContext()).sendBroadcast(intent);
    }
    
    /**
     * The single last-seen model goes under KEY_MODEL.
     */
    public static void sendLastSeenModelChangeIntent(String category, LastSeenModel lastSeen) {
        Intent intent = new Intent(kDAOAction_LastSeenModel);
        intent.addCategory(category);
        intent.putExtra(KEY_MODEL, lastSeen);
        LocalBroadcastManager.getInstance(ApplicationHelper.getContext()).sendBroadcast(intent);
    }
    
    /**
     * The list goes under the same KEY_MODEL as the single overload. A receiver reads one
     * Serializable and checks whether it is a List or a LastSeenModel.
     */
    public static void sendLastSeenModelChangeIntent(String category, List<LastSeenModel>lastSeens){
        Intent intent = new Intent(kDAOAction_LastSeenModel);
        intent.addCategory(category);
        intent.putExtra(KEY_MODEL, (Serializable)lastSeens);
        LocalBroadcastManager.getInstance(ApplicationHelper.getContext()).sendBroadcast(intent);
    }
    
    /**
     * UserEcc models are sent on kDAOAction_LastSeenModel under KEY_MODEL, not on
     * kDAOAction_UserEccModel. Last-seen receivers also get them and must check the type of the
     * extra.
     */
    public static void sendUserEccModelChangeIntent(String category, UserEccModel user){
        Intent intent = new Intent(kDAOAction_LastSeenModel);
        intent.addCategory(category);
        intent.putExtra(KEY_MODEL, user);
        LocalBroadcastManager.getInstance(ApplicationHelper.getContext()).sendBroadcast(intent);
    }
    
    /**
     * The list form is sent on the same last-seen action and key as the other three last-seen and
     * ecc overloads, so the extra may be any of four shapes.
     */
    public static void sendUserEccModelChangeIntent(String category, List<UserEccModel>users){
        Intent intent = new Intent(kDAOAction_LastSeenModel);
        intent.addCategory(category);
        intent.putExtra(KEY_MODEL, (Serializable)users);
        LocalBroadcastManager.getInstance(ApplicationHelper.getContext()).sendBroadcast(intent);
    }

    /**
     * The single background image model goes under KEY_MODEL.
     */
    public static void sendBackgroundImageModelChangeIntent(String category, BackgroundImageModel backgroundImageModel){
        Intent intent = new Intent(kDAOAction_BackgroundImageModel);
        intent.addCategory(category);
        intent.putExtra(KEY_MODEL, backgroundImageModel);
        LocalBroadcastManager.getInstance(ApplicationHelper.getContext()).sendBroadcast(intent);
    }

    /**
     * The list of background image models goes under the same KEY_MODEL key, so receivers
     * distinguish by type.
     */
    public static void sendBackgroundImageModelChangeIntent(String category, List<BackgroundImageModel>backgroundImageModels){
        Intent intent = new Intent(kDAOAction_BackgroundImageModel);
        intent.addCategory(category);
        intent.putExtra(KEY_MODEL, (Serializable)backgroundImageModels);
        LocalBroadcastManager.getInstance(ApplicationHelper.getContext()).sendBroadcast(intent);
    }

    public static final String ACTION_FINISH_INVITEGROUPACTIVITY = "ACTION_FINISH_INVITEGROUPACTIVITY";
    /**
     * Event-only broadcast with no category and no extras. An intent without categories passes any
     * filter's category test, so matching is by action alone.
     */
    public static void sendFinishInviteGroupIntent(){
        Intent intent = new Intent(ACTION_FINISH_INVITEGROUPACTIVITY);
        LocalBroadcastManager.getInstance(ApplicationHelper.getContext()).sendBroadcast(intent);
    }

    public static final String ACTION_DELETE_FAVGROUP = "ACTION_DELETE_FAVGROUP";
    /**
     * The action sent is the literal "action_dealgroup_to_fav", not ACTION_DELETE_FAVGROUP, so
     * receivers must register for that literal to get this event.
     */
    public static void sendDeleteFavGroupIntent(){
        Intent intent = new Intent("action_dealgroup_to_fav");
        LocalBroadcastManager.getInstance(ApplicationHelper.getContext()).sendBroadcast(intent);
    }
    
    public static final String ACTION_CURRENTUSER_CHANGED = "ACTION_CURRENTUSER_CHANGED";
    public static void sendCurrentUserChangeIntent() {
        Intent intent = new Intent(ACTION_CURRENTUSER_CHANGED);
        LocalBroadcastManager.getInstance(ApplicationHelper.getContext()).sendBroadcast(intent);
    }

    /**
     * No category and no extras; listeners of the system call and SMS action just refresh.
     */
    public static void sendSysCallAndSmsChangeIntent(){
        Intent intent = new Intent(kDAOAction_SystemCallAndSmsModel);
        LocalBroadcastManager.getInstance(ApplicationHelper.getContext()).sendBroadcast(intent);
    }
    
    public static final String ACTION_CALLLOGSTATE_CHANGED = "ACTION_CALLSTATE_CHANGED";
    public static void sendCallLogStatesChangeIntent(){
        Intent intent = new Intent(ACTION_CALLLOGSTATE_CHANGED);
        LocalBroadcastManager.getInstance(ApplicationHelper.getContext()).sendBroadcast(intent);
    }
    
    public static final String ACTION_APK_DOWNLOADED_SUCCESS = "ACTION_APK_DOWNLOADED_SUCCESS";
    public static void sendApkDownloadedIntent() {
    	Intent intent = new Intent(ACTION_APK_DOWNLOADED_SUCCESS);
    	LocalBroadcastManager.getInstance(ApplicationHelper.getContext()).sendBroadcast(intent);
    }
    
    public static final String KEY_COCOPUBLICMODEL = "COCOPUBLICMODEL";
    /**
     * The category is not checked. The model extra is added only when non-null, so a null model
     * sends a bare signal and receivers get null for KEY_COCOPUBLICMODEL.
     */
    public static void sendCocoPublicChangeIntent(final String category, PublicAccountModel publicModel) {
        Intent intent = new Intent(kDAOAction_CocoPublicTable);
        intent.addCategory(category);
        if(publicModel != null){
            intent.putExtra(KEY_COCOPUBLICMODEL, publicModel);
        }

        LocalBroadcastManager.getInstance(ApplicationHelper.getContext()).sendBroadcast(intent);
    }

    
    public static final String ACTION_CLEAR_UPDATE_TIP = "ACTION_CLEAR_UPDATE_TIP";
    public static void sendClearUpdateTipIntent() {
        Intent intent = new Intent(ACTION_CLEAR_UPDATE_TIP);
        LocalBroadcastManager.getInstance(ApplicationHelper.getContext()).sendBroadcast(intent);
    }
    
    public static final String ACTION_VERSION_UPDATE_PROGRESS = "ACTION_VERSION_UPDATE_PROGRESS";
    /**
     * Holder and state go under "data_holder" and "data_state". Receivers read the state with
     * getIntExtra and must supply their own default for a missing key.
     */
    public static void sendVersionProgressIntent(DownloadHolder holder, int state) {
        Intent intent = new Intent(ACTION_VERSION_UPDATE_PROGRESS);
        intent.putExtra("data_holder", holder);
        intent.putExtra("data_state",state);
        LocalBroadcastManager.getInstance(ApplicationHelper.getContext()).sendBroadcast(intent);
    }
    
    public static final String KEY_SNSDRAFTMODEL = "SNSDRAFT";
    /**
     * Guarded like the chat method: an empty category or a null draft sends nothing.
     */
    public static void sendSnsDraftTableChangeIntent(String category, SnsDraftModel model){
        if (TextUtils.isEmpty(category) || model == null) {
            return;
        }
        Intent intent = new Intent(kDAOAction_SnsDraftTable);
        intent.addCategory(category);
        intent.putExtra(KEY_SNSDRAFTMODEL, model);
        LocalBroadcastManager.getInstance(ApplicationHelper.getContext()).sendBroadcast(intent);
    }
    
    public static final String KEY_SNSTOPICID = "KEY_SNSTOPICID";
    public static final String KEY_SNSTOPICMODEL = "KEY_SNSTOPICMODEL";
    /**
     * The topic model goes under KEY_SNSTOPICMODEL. There is no null check, so a null model is
     * still broadcast.
     */
    public static void sendSnsTopicModelChangeIntent(String category, SnsTopicModel snsTopicModel) {
        Intent intent = new Intent(kDAOAction_SnsTopicModelTable);
        intent.addCategory(category);
        intent.putExtra(KEY_SNSTOPICMODEL, snsTopicModel);
        LocalBroadcastManager.getInstance(ApplicationHelper.getContext()).sendBroadcast(intent);
    }

    public static final String KEY_SNSCOMMENTMODEL = "KEY_SNSCOMMENTMODEL";
    public static final String KEY_SNSCOMMENTMODEL_LIST = "KEY_SNSCOMMENTMODEL_LIST";
    public static final String KEY_SNSCOMMENTMODEL_IDLIST = "KEY_SNSCOMMENTMODEL_IDLIST";
    /**
     * The three comment methods share one action but use different keys: a single model, a list of
     * models, or a list of IDs. Receivers pick the branch by which key is present.
     */
    public static void sendSnsCommentModelChangeIntent(String category, SnsCommentModel commentModel){
        Intent intent = new Intent(kDAOAction_SnsCommentModelTable);
        intent.addCategory(category);
        intent.putExtra(KEY_SNSCOMMENTMODEL, commentModel);
        LocalBroadcastManager.getInstance(ApplicationHelper.getContext()).sendBroadcast(intent);
    }
    
    public static void sendSnsCommentChangeIntent(String category, List<SnsCommentModel> commentList) {
        Intent intent = new Intent(kDAOAction_SnsCommentModelTable);
        intent.addCategory(category);
        // The list cast has the same ClassCastException rule as the chat list method.
        intent.putExtra(KEY_SNSCOMMENTMODEL_LIST, (Serializable)commentList);
        LocalBroadcastManager.getInstance(ApplicationHelper.getContext()).sendBroadcast(intent);
    }
    
    /**
     * Only IDs are sent, for example when rows are removed, so receivers match them against the
     * comments they hold.
     */
    public static void sendSnsCommentIdsChangeIntent(String category, List<Long>commentIds){
        Intent intent = new Intent(kDAOAction_SnsCommentModelTable);
        intent.addCategory(category);
        intent.putExtra(KEY_SNSCOMMENTMODEL_IDLIST, (Serializable)commentIds);
        LocalBroadcastManager.getInstance(ApplicationHelper.getContext()).sendBroadcast(intent);
    }
    
    public static final String ACTION_DELETE = "ACTION_DELETE";
    /**
     * Sends a bare ACTION_DELETE with no category, reusing KEY_SNSDRAFTMODEL. A null draft is
     * still broadcast, so receivers must handle a missing draft.
     */
    public static void sendDeleteDraftChangeIntent(SnsDraftModel draftModel){
        Intent intent = new Intent(ACTION_DELETE);
        intent.putExtra(KEY_SNSDRAFTMODEL, draftModel);
        LocalBroadcastManager.getInstance(ApplicationHelper.getContext()).sendBroadcast(intent);
    }
}
