/*
 * Drives one chat page. It turns broadcasts and user actions into ChatLoadRequest objects, runs
 * them one by one on a private HandlerThread, and rebuilds the ListItem rows that the
 * ChatActivityView shows. Loaded messages and their row items are cached by row id in two
 * concurrent maps, so a rebuild can reuse items and keep sender grouping. firstRowId, lastRowId
 * and lastMessage are rewritten by each rebuild and feed paging, deletion and last-read tracking.
 * init must run before loadMessages does anything, and destroy quits the thread. Read acks,
 * pending reply targets (a static map keyed by session id), select-mode delete and forward, and
 * chaining of voice playback are handled alongside through static service helpers.
 */
package com.braranor.cocovoice.activity.chat.control;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import com.obrilia.android.util.AZusLog;
import com.braranor.baba.R;
import com.braranor.cocovoice.activity.listitem.ListItem;
import com.braranor.cocovoice.activity.chat.KeywordEffectMatcher;
import com.braranor.cocovoice.activity.chat.TimedText;
import com.braranor.cocovoice.activity.chat.audio.ChatBaseListener;
import com.braranor.cocovoice.activity.chat.audio.ChatAudioController;
import com.braranor.cocovoice.activity.chat.audio.ChatAudioManager;
import com.braranor.cocovoice.activity.chat.imagecache.ChatPicManager;
import com.braranor.cocovoice.activity.chat.item.ChatItemActions;
import com.braranor.cocovoice.activity.chat.item.ChatItemBase;
import com.braranor.cocovoice.activity.chat.item.ChatVoiceItem;
import com.braranor.cocovoice.activity.chat.item.ContactCardItem;
import com.braranor.cocovoice.activity.chat.item.EmptySplitItem;
import com.braranor.cocovoice.activity.chat.item.ExpireMessageItem;
import com.braranor.cocovoice.activity.chat.item.FileMessageItem;
import com.braranor.cocovoice.activity.chat.item.GroupEventItem2;
import com.braranor.cocovoice.activity.chat.item.LinkTextItem;
import com.braranor.cocovoice.activity.chat.item.TextChatItem;
import com.braranor.cocovoice.activity.chat.item.TimeSplitChatItem;
import com.braranor.cocovoice.activity.chat.item.ChatVideoItem;
import com.braranor.cocovoice.activity.chat.item.VoipMessageItem;
import com.braranor.cocovoice.activity.chat.item.WalletTransferItem;
import com.braranor.cocovoice.activity.chat.item.WebclipItem;
import com.braranor.cocovoice.activity.chat.item.GroupEventItem;
import com.braranor.cocovoice.activity.chat.item.MiniGameScoreItem;
import com.braranor.cocovoice.activity.chat.item.GifMessageItem;
import com.braranor.cocovoice.activity.chat.item.GroupSeparatorItem;
import com.braranor.cocovoice.activity.chat.item.GroupRefuseItem;
import com.braranor.cocovoice.activity.chat.item.GroupVoipItem;
import com.braranor.cocovoice.activity.chat.item.GroupWelcomeItem;
import com.braranor.cocovoice.activity.chat.item.MoreItem;
import com.braranor.cocovoice.activity.chat.item.LocationItem;
import com.braranor.cocovoice.activity.chat.item.MiniGameItem;
import com.braranor.cocovoice.activity.chat.item.MusicBubble;
import com.braranor.cocovoice.activity.chat.item.MultiRichMediaBubble;
import com.braranor.cocovoice.activity.chat.item.OfficialCardItem;
import com.braranor.cocovoice.activity.chat.item.ImageItem;
import com.braranor.cocovoice.activity.chat.item.RevertItem;
import com.braranor.cocovoice.activity.chat.item.RichMediaItem;
import com.braranor.cocovoice.activity.chat.item.ShareStickerItem;
import com.braranor.cocovoice.activity.chat.item.StickerItem;
import com.braranor.cocovoice.activity.chat.voip.ChatMessageSender;
import com.braranor.cocovoice.activity.forward.ForwardActivity;
import com.braranor.cocovoice.activity.cache.StickerHelper;
import com.braranor.cocovoice.activity.cache.UserPrefs;
import com.braranor.cocovoice.activity.chat.util.ChatConstants;
import com.braranor.cocovoice.bizlogicservice.MessageSender;
import com.braranor.cocovoice.bizlogicservice.RtcMessageService;
import com.braranor.cocovoice.bizlogicservice.ServiceLocator;
import com.braranor.cocovoice.bizlogicservice.impl.socket.ChatMessageUtil;
import com.braranor.cocovoice.bizlogicservice.impl.socket.SessionMessageUtil;
import com.braranor.cocovoice.bizlogicservice.impl.socket.SessionUtil;
import com.braranor.cocovoice.bizlogicservice.impl.socket.CocoServerNotifyImplBase;
import com.braranor.cocovoice.dao.ChatMessageDao;
import com.braranor.cocovoice.dao.ChatMessageDao2;
import com.braranor.cocovoice.dao.KeyValueDao;
import com.braranor.cocovoice.dao.DaoManager;
import com.braranor.cocovoice.dao.model.GroupModel;
import com.braranor.cocovoice.dao.model.PublicAccountModel;
import com.braranor.cocovoice.dao.model.SessionModel;
import com.braranor.cocovoice.dao.model.blobs.MiniGameBlob;
import com.braranor.cocovoice.dao.model.chatmessage.ChatMessageModel;
import com.braranor.cocovoice.dao.model.chatmessage.ShareStickerChatMessage;
import com.braranor.cocovoice.dao.model.chatmessage.StickerChatMessage;
import com.braranor.cocovoice.uiwidget.dialog.AlertDialogBuilder;
import com.braranor.cocovoice.utils.ThreadUtils;
import com.braranor.cocovoice.utils.AppUtils;
import com.braranor.cocovoice.utils.LocalBroadcastHelper;
import com.selvevik.javaserver.imchatserver.proto.MiniGamePB;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Presenter for one chat session. Every ChatLoadRequest runs on the single work thread made in
 * init, so list rebuilds are serialized. rowMessages and rowItems cache the loaded messages
 * and their list items by row id.
 */
public class ChatControl implements ChatView {
    /**
     * Static, so pending reply targets live across ChatControl instances, one per session id.
     * onClickReplyMsg stores one, getReplyMsg peeks at it, removeReplyMsg and
     * takeReplyMessageFor take it out.
     */
    private static Map<String, ChatMessageModel> replyMessages = new HashMap<String, ChatMessageModel>();
    /**
     * Created lazily by the synchronized getChatPicManager; destroy releases it and sets it back
     * to null.
     */
    private com.braranor.cocovoice.activity.chat.imagecache.ChatPicManager chatPicManager;
    /**
     * Row id of the oldest message in the latest rebuilt list. loadOlderPage pages back from it,
     * and goSelectReplyItem compares against it to decide whether a reply target is already
     * loaded.
     */
    protected long firstRowId;
    /**
     * Row id of the newest message in the latest rebuild, or 0 after a rebuild with no messages.
     * saveLastReadRow stores it, and deleteMessage and onRemoveRows compare against it.
     */
    protected long lastRowId;
    /**
     * Row whose item is drawn pressed. Values of 0 or below mean none. goSelectReplyItem and
     * setSelectRow set it, buildRows applies it, and clearReplyRow resets it to -1.
     */
    private long highlightRowId;
    /**
     * Row id to built item, reused by buildRows so items keep their state across rebuilds. It is
     * written on the work thread and also read by methods called directly, such as
     * goSelectReplyItem and clearReplyRow.
     */
    private final Map<Long, ChatItemBase> rowItems = new ConcurrentHashMap<Long, ChatItemBase>();
    /**
     * Row id to message for every message put in a rebuild since the last clear. The add, remove
     * and older-page rebuilds start from its values, not only from what the store returns.
     */
    private final Map<Long, ChatMessageModel> rowMessages = new ConcurrentHashMap<Long, ChatMessageModel>();
    /**
     * The list last handed to the view; playNextVoice scans it in display order.
     */
    private List<ListItem> itemList = new ArrayList<ListItem>();
    /**
     * Rewritten by every page load and reused as is by the add and remove rebuilds, which decide
     * from it whether a MoreItem heads the list.
     */
    private boolean hasMoreMessages = false;
    /**
     * Row id that the last LOAD_TYPE_CURSOR_BEFORE load started from.
     */
    private long pivotRowId = -1;
    /**
     * Newest message of the latest rebuild, or null when it was empty; onRemoveRows hands it to
     * updateSessionLastMessage.
     */
    protected ChatMessageModel lastMessage;
    /**
     * Row at or after which buildRows inserts the unread separator; 0 means none.
     */
    private long markedRowId;
    private boolean selectMode;
    /**
     * Last-read row id taken from the session last-read cache; getLastReadRow returns it.
     */
    private long lastAckRowId;
    /**
     * True between onActivityResume and onActivityPause or destroy; sendReadAck acknowledges right
     * away only while this is true.
     */
    private boolean isActive = false;
    /**
     * Set when a read ack came in while the page was inactive; onActivityResume consumes it.
     */
    private boolean pendingRead = false;
    /**
     * Row ids picked in select mode. It is replaced by a new list whenever select mode is left or
     * a delete is confirmed.
     */
    private List<Long> selectedRowIds = new ArrayList<Long>();
    protected KeywordEffectMatcher wordFilter;
    protected ChatActivityView view;
    protected ChatTarget session;
    /**
     * Null before init and after destroy; loadMessages and doLoadPreMore check it.
     */
    private Handler workHandler;
    /**
     * Passed to every newly built row item; destroy sets it to null.
     */
    private ChatItemActions rowFactory;
    /**
     * Made current in SessionUtil while the page is resumed, and cleared on pause.
     */
    private SessionModel sessionModel;

    /**
     * sendSessionRead is called from here, so getTargetId and session must already work during
     * construction. lastAckRowId is read once here and is not refreshed later.
     */
    protected ChatControl(ChatTarget session, ChatActivityView view) {
        this.session = session;
        this.view = view;
        // createRowFactory is overridable and is called from this constructor, so an override runs
        // before the subclass's own field initialisers.
        this.rowFactory = createRowFactory();
        this.sessionModel = new SessionModel();
        sessionModel.setSessionId(session.getSessionId());
        sessionModel.setSessionType(session.getType());
        sendSessionRead();
        // When the cache is missing, lastAckRowId stays 0.
        KeyValueDao ack = DaoManager.getInstance().getSessionLastReadCache();
        if (ack != null) {
            lastAckRowId = ack.getLongValue(session.getSessionId());
        }
        wordFilter = new KeywordEffectMatcher();
        wordFilter.setListener(view);
    }

    /**
     * Hook for subclasses to supply their own item action handler; the default one is bound to
     * this controller.
     */
    protected ChatItemActions createRowFactory() {
        return new ChatItemActions(this);
    }

    public static ChatView create(ChatTarget session, ChatActivityView target) {
        return new ChatControl(session, target);
    }

    public static ChatView createGroup(ChatTarget session, ChatActivityView target) {
        return new GroupChatPresenter(session, target);
    }

    /**
     * The controller of the older chat page (ChatBaseFragment) for a one-to-one or public-account
     * chat.
     */
    public static IChatControl createChatLogic(ChatProperty chatProperty, IChatView view) {
        return new ChatLogic(chatProperty, view);
    }

    public static IChatControl createGroupChatLogic(ChatProperty chatProperty, IChatView view) {
        return new GroupChatControl(chatProperty, view);
    }

    @Override
    public void handleIntent(Context context, Intent intent) {
        // Three actions are handled: changes to the message table, changes to the group table, and
        // chat-process events. Message-table changes only queue ChatLoadRequests; the caches are
        // changed later, on the work thread.
        String action = intent.getAction();
        final Set<String> categories = intent.getCategories();
        if("kDAOAction_ChatMessageTable".equals(action)) {
            // Without categories a message-table change cannot be classified, so it is ignored.
            if (categories == null) {
                return;
            }
            // Matched as an exact string, so it must equal the category that the sender sets.
            if (categories.contains("kDAOCategory_CleaerSession")) {

                AZusLog.d("ChatControl","chatcontrol receive message table kDAOCategory_ClearSession action");

                String sid = intent.getStringExtra("SESSIONID");
                // Only a clear for this page's session empties the list; a clear for any other
                // session is dropped here too.
                if (TextUtils.isEmpty(sid)) {
                    return;
                } else if (sid.equals(session.getSessionId())) {
                    loadMessages(ChatLoadRequest.ofClear());
                }
                return;
            }
            // A batch of updated models takes priority over the single-message categories and is
            // not checked against the session here; onRowsChanged only touches rows that are
            // already cached.
            List<ChatMessageModel> list = (List<ChatMessageModel>) intent.getSerializableExtra("KEY_MODELLIST");
            if (list != null && list.size() > 0) {
                loadMessages(ChatLoadRequest.ofUpdatedMessages(list));
                return;
            }
            ChatMessageModel message = (ChatMessageModel) (intent.getExtras().get("MESSAGE"));
            if (message == null) {
                return;
            } else if (TextUtils.isEmpty(message.getSessionid())
                    || !message.getSessionid().equals(session.getSessionId())) {
                AZusLog.d("ChatControl","chatcontrol receive message table action and return");
                return;
            }

            // A row replace is queued as an add, because onAddRow both adds new rows and updates
            // rows that are already shown.
            if (categories.contains("kDAOCategory_RowReplace")) {

                AZusLog.d("ChatControl","chatcontrol receive message table kDAOCategory_RowReplace action");

                loadMessages(ChatLoadRequest.ofAddedMessage(message));
            } else if (categories.contains("kDAOCategory_RowRemove")) {

                AZusLog.d("ChatControl","chatcontrol receive message table kDAOCategory_RowRemove action");

                loadMessages(ChatLoadRequest.ofRemovedMessage(message));
            } else if (categories.contains("kDAOCategory_RowProgress")) {

                AZusLog.d("ChatControl","chatcontrol receive message table kDAOCategory_RowProgress action");

                loadMessages(ChatLoadRequest.ofProgressMessage(message));
            }
        } else if ("kDAOAction_GroupTable".equals(action)) {
            // Reloads the target and refreshes title and avatar only when the session matches type
            // 1 and the group's id.
            if (categories.contains("kDAOCategory_RowReplace")) {
                GroupModel group = (GroupModel) intent.getExtras().get("group");
                if (group != null && session.matchesTypeAndId(1, group.getId())) {
                    session.loadTarget();
                    view.updateTitle(group.getDisplayName());
                    view.updateAvatar();
                }
            }
        } else if ("ACTION_CHAT_PROCESS".equals(action)) {
            String sid = intent.getStringExtra("KEY_SESSIONID");
            if (TextUtils.isEmpty(sid) || !sid.equals(session.getSessionId())) {
                return;
            }
            final long rowId = intent.getLongExtra("KEY_ROWID", -1);
            long type = intent.getIntExtra("KEY_SESSIONTYPE", -1);
            // The -1 defaults make a missing row id or session type fail these checks. The type
            // must also equal this session's type.
            if (rowId <= 0 || type < 0 || type != session.getType()) {
                return;
            }
            // Posted to the work queue, so the unbind runs after every request that was already
            // queued and sees the item they left in rowItems.
            if (workHandler != null) {
                workHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        ChatItemBase item = rowItems.get(rowId);
                        if (item != null) {
                            item.onUnbind();
                        }
                    }
                });
            }
        }
    }

    /**
     * Creates the work thread. Until this runs, and again after destroy, loadMessages drops
     * every request.
     */
    @Override
    public void init() {
        workHandler = startWorkThread("chat_control");
    }

    /**
     * The work thread of one chat page; ChatLogic (the older page) makes its own here too.
     */
    static Handler startWorkThread(String name) {
        // Each call starts a new thread with its own looper, which keeps running until
        // quitWorkThread quits it.
        HandlerThread workThread = new HandlerThread(name);
        workThread.start();
        return new Handler(workThread.getLooper());
    }

    /**
     * Loads messages from the request's cursor row onward and shows only those. Earlier messages
     * stay in rowMessages but drop out of the shown list.
     */
    private void loadByCursor(ChatLoadRequest request) {
        if (request == null) {
            return;
        }
        List<ChatMessageModel> list = new ArrayList<ChatMessageModel>();
        // The store's answer replaces hasMoreMessages, which later add and remove rebuilds reuse.
        hasMoreMessages = loadSince(session.getSessionId(), request.getCursorId(), list);
        showMessages(buildRows(list, hasMoreMessages), request);
    }

    /**
     * Loads the newest 20 messages and replaces the shown list with them.
     */
    private void loadLatest(ChatLoadRequest request) {
        if (request == null) {
            return;
        }
        List<ChatMessageModel> list = new ArrayList<ChatMessageModel>();
        hasMoreMessages = loadRecent(session.getSessionId(), list);
        showMessages(buildRows(list, hasMoreMessages), request);
        // The animation check runs only after showMessages, so a matched keyword plays over the
        // rebuilt list.
        if (request.isForced()) {
            checkLastMsgAnimation(request, list);
        }
    }

    /**
     * Same as loadLatest, but the request supplies how many recent messages to load.
     */
    private void loadNewer(ChatLoadRequest request) {
        if (request == null) {
            return;
        }
        List<ChatMessageModel> list = new ArrayList<ChatMessageModel>();
        hasMoreMessages = loadRecentLimited(session.getSessionId(), request.getLimit(), list);
        showMessages(buildRows(list, hasMoreMessages), request);
        if (request.isForced()) {
            checkLastMsgAnimation(request, list);
        }
    }

    /**
     * Fetches 20 messages around firstRowId and rebuilds from every cached message plus the new
     * page, so the shown list grows instead of being replaced.
     */
    private void loadOlderPage(ChatLoadRequest request) {
        if (request == null) {
            return;
        }
        List<ChatMessageModel> list = new ArrayList<ChatMessageModel>();
        hasMoreMessages = loadAround(firstRowId, session.getSessionId(), list);
        showMessages(buildRows(loadedWith(rowMessages, list), hasMoreMessages), request);
    }

    /**
     * The loaded messages followed by a newly loaded page, for a rebuild.
     */
    static List<ChatMessageModel> loadedWith(Map<Long, ChatMessageModel> rowMessages, List<ChatMessageModel> list) {
        // A fresh LinkedList, so buildRows can sort it in place without touching the map.
        List<ChatMessageModel> messages = new LinkedList<ChatMessageModel>();
        messages.addAll(rowMessages.values());
        messages.addAll(list);
        return messages;
    }

    /**
     * Each of these four loaders fills list from the store chosen by getChatType. Each returns
     * whether more history exists, and that result becomes hasMoreMessages. They are protected so
     * subclasses can load from elsewhere.
     */
    protected boolean loadSince(String sessionId, long cursorId, List<ChatMessageModel> list) {
        return getMessageStore().loadMessagesSince(sessionId, cursorId, list);
    }

    protected boolean loadRecent(String sessionId, List<ChatMessageModel> list) {
        return getMessageStore().loadMessagesByType(sessionId, 20, list);
    }

    protected boolean loadRecentLimited(String sessionId, int limit, List<ChatMessageModel> list) {
        return getMessageStore().loadMessagesByType(sessionId, limit, list);
    }

    protected boolean loadAround(long cursorId, String sessionId, List<ChatMessageModel> list) {
        // The argument order differs from the other loaders: the cursor comes first, then the
        // session id.
        return getMessageStore().loadMessages(cursorId, sessionId, 20, list);
    }

    /**
     * Adds or refreshes the row of a single message.
     */
    private void onAddRow(ChatLoadRequest request) {
        if (request == null) {
            return;
        }
        ChatMessageModel message = request.getMessage();
        if (message == null) {
            return;
        }
        // The map is updated first, so both the quick refresh and the full rebuild below see the
        // new model.
        rowMessages.put(message.getRowid(), message);
        ChatItemBase item = rowItems.get(message.getRowid());
        if (item != null) {
            // If the message type is unchanged, the cached item can show the new model and only a
            // redraw is posted. A changed type drops the cached item, so buildRows builds one of
            // the matching class. For example, a text row replaced by a revert message becomes a
            // new RevertItem.
            if (item.getChatMessage().getMsgtype() == message.getMsgtype()) {
                item.setMessage(message);
                refreshList();

                AZusLog.d("ChatControl","do add action, only need refresh list, msg id = "
                        + message.getRowid());

                // This early return also skips the read ack and the keyword check; those run only
                // when a row needs a rebuild.
                return;
            } else {
                rowItems.remove(message.getRowid());
            }
        }


        AZusLog.d("ChatControl","do add action, sort and refresh list, msg id = " + message.getRowid());


        // The rebuild uses every cached message; buildRows sorts them, so the new row lands in its
        // row id position.
        List<ChatMessageModel> list = new LinkedList<ChatMessageModel>();
        list.addAll(rowMessages.values());
        showMessages(buildRows(list, hasMoreMessages), request);
        // Must acknowledge message read if possible.
        sendReadAck(message);
        // Check chat animation keywords if possible.
        parseMsgForChatAnim(message.getContent());
    }

    /**
     * Handles progress events without any rebuild or reordering.
     */
    private void onUpdateRow(ChatLoadRequest request) {
        if (request == null) {
            return;
        }
        ChatMessageModel updateRow = request.getMessage();
        if (updateRow == null) {
            return;
        }


        AZusLog.d("ChatControl","do Update Message Action, msg id = " + updateRow.getRowid());


        // Only a message that is already cached is replaced, so a progress event for an unloaded
        // row does not add it.
        ChatMessageModel oldRow = rowMessages.get(updateRow.getRowid());
        if (oldRow != null) {
            rowMessages.put(updateRow.getRowid(), updateRow);
        }

        ChatItemBase item = rowItems.get(updateRow.getRowid());
        if (item != null) {
            item.onMessageUpdated(updateRow);
        }
    }

    /**
     * Removes one row from both caches and rebuilds. Unlike onRemoveRows, it does not update the
     * session's last message even if the newest row went.
     */
    private void onRemoveRow(ChatLoadRequest request) {
        if (request == null) {
            return;
        }
        ChatMessageModel message = request.getMessage();
        if (message == null) {
            return;
        }
        rowMessages.remove(message.getRowid());
        rowItems.remove(message.getRowid());
        List<ChatMessageModel> list = new LinkedList<ChatMessageModel>();
        list.addAll(rowMessages.values());
        showMessages(buildRows(list, hasMoreMessages), null);
    }

    /**
     * Empties both caches and shows an empty list with no MoreItem or EmptySplitItem. firstRowId,
     * lastRowId and lastMessage keep their old values, because buildRows is not run.
     */
    private void onClearRows(ChatLoadRequest request) {
        if (request == null) {
            return;
        }
        rowMessages.clear();
        rowItems.clear();
        showMessages(new LinkedList<ListItem>(), null);
    }

    /**
     * Jumps to a given row: it loads from there onward and replaces the shown list.
     * goSelectReplyItem uses it to reach a reply target older than the loaded rows.
     */
    private void loadAtRow(ChatLoadRequest request) {
        if (request == null) {
            return;
        }
        pivotRowId = request.getCursorId();
        List<ChatMessageModel> list = new ArrayList<ChatMessageModel>();
        hasMoreMessages = loadSince(session.getSessionId(), pivotRowId, list);
        showMessages(buildRows(list, hasMoreMessages), request);
    }

    /**
     * Swaps models in place: only rows already cached are replaced, their items get the new model,
     * and one redraw covers the batch. Order and grouping are not recomputed.
     */
    private void onRowsChanged(ChatLoadRequest request) {
        if (request == null) {
            return;
        }
        List<ChatMessageModel> list = request.getMessages();
        if (null == list || list.size() <= 0) {
            return;
        }
        for (ChatMessageModel m : list) {
            if (rowMessages.containsKey(m.getRowid())) {
                rowMessages.put(m.getRowid(), m);
            }
            ChatItemBase item = rowItems.get(m.getRowid());
            if (item != null) {
                item.setMessage(m);
            }
        }
        refreshList();
    }

    private void onRemoveRows(ChatLoadRequest request) {
        if (request == null) {
            return;
        }
        List<ChatMessageModel> list = request.getMessages();
        if (null == list || list.size() <= 0) {
            return;
        }
        // Snapshot, because buildRows below rewrites lastRowId. A change means the newest shown
        // row was among those removed.
        long lastRowId_tmp = this.lastRowId;
        ChatMessageModel last_removed_message = null;
        for (ChatMessageModel m : list) {
            rowMessages.remove(m.getRowid());
            rowItems.remove(m.getRowid());
            // After the loop this holds the last model in the request list. It is used only when
            // nothing is left to show.
            last_removed_message = m;
        }
        List<ChatMessageModel> tmp = new LinkedList<ChatMessageModel>();
        tmp.addAll(rowMessages.values());
        showMessages(buildRows(tmp, hasMoreMessages), null);
        // Example: rows 39, 40 and 41 are shown and 40 and 41 are removed. lastRowId goes from 41
        // to 39, and the session gets message 39. If all three go, buildRows sets lastMessage to
        // null and a cleared copy of the removed model is used instead.
        if (lastRowId_tmp != lastRowId ) {
            // The last row changed, so the session's last message is updated.
            updateSessionLastMessage(this.lastMessage, last_removed_message);
        }
    }

    /**
     * The session's last message after rows went: lastMessage when one is left, else an empty
     * copy of the removed one.
     */
    static void updateSessionLastMessage(ChatMessageModel lastMessage, ChatMessageModel last_removed_message) {
        ChatMessageModel lastmessage = null;
        if (lastMessage != null ) {
            // use buffered last message.
            lastmessage = lastMessage;

        } else {
            // last_removed_message must be non-null on this path; onRemoveRows always passes one
            // because its list is non-empty.
            lastmessage = last_removed_message.clone();
            lastmessage.setMsgtype(ChatMessageModel.kChatMsgType_Clear);
            lastmessage.cleanAsEmptyMsg();
        }
        SessionUtil.updateSessionBydeleteChatMessage(lastmessage);
    }

    private void showMessages(List<ListItem> list, ChatLoadRequest request) {
        // itemList is replaced before the view is told, so playNextVoice scans the same list the
        // view shows.
        this.itemList = list;
        if (view != null) {
            view.showMessages(list, request);
        }
    }

    @Override
    public void refreshList() {
        // Redraws without rebuilding; items keep their list indexes.
        if (view != null) {
            view.postRefreshListView(true);
        }
    }

    /**
     * Turns messages into rows: an optional MoreItem, then for each message an optional unread
     * separator, a time header when the day changes, and the message item, with an EmptySplitItem
     * at the end when anything was added. It also sets firstRowId, lastRowId and lastMessage, puts
     * every message into rowMessages and every newly built item into rowItems.
     */
    private List<ListItem> buildRows(List<ChatMessageModel> messages, boolean hasMore) {
        List<ListItem> list = new LinkedList<ListItem>();
        if (hasMore) {
            list.add(new MoreItem(this));
        }
        int mc = messages.size();
        // Sorts the caller's list in place by ascending row id. Callers that read the list
        // afterwards, such as checkLastMsgAnimation, rely on this order.
        sortByRowId(messages);
        // lastTime starts at 0, so the first message gets a time header unless its display time is
        // within a day after 0.
        long lastTime = 0;
        boolean placed = true;
        // Sender id of the previous mergeable row, or -1 when the run is broken. A time header
        // resets it, so grouping never crosses a header.
        long lastToId = -1;
        // Text of the latest time header, given to each new item through setExtraText; null until
        // the first header.
        String timestr = null;
        for (int i = 0; i < mc; ++i) {
            final ChatMessageModel message = messages.get(i);
            if (message == null) {
                continue;
            }
            if (i == 0) {
                firstRowId = message.getRowid();
            }
            if (i == mc - 1) {
                lastRowId = message.getRowid();
                lastMessage = message;
            }
            rowMessages.put(message.getRowid(), message);
            // The separator goes before the first row at or after markedRowId, and only once per
            // rebuild. markedRowId is set by setAddUnreadLine.
            if (placed && markedRowId > 0 && message.getRowid() >= markedRowId) {
                placed = false;
                list.add(new GroupSeparatorItem());
            }
            // lastTime is the start of the previous header's day. Example: with midnight M, a
            // message at M + 23 h gets no header, and one at M + 25 h does.
            if (isNewDay(message, lastTime)) {
                TimeSplitChatItem timeItem = new TimeSplitChatItem(message.getDisplaytime());
                timestr = timeItem.getText();
                list.add(timeItem);
                // Resets day accordingly.
                lastTime = startOfDay(message);
                lastToId = -1;
            }
            ChatItemBase item = rowItems.get(message.getRowid());
            if (item != null) {
                // A cached row is reused unless its grouping with the previous sender no longer fits.
                boolean selector = true;
                if (1 == getChatType()) {
                    // A cached row marked as grouped is kept only if the previous mergeable row
                    // still has the same sender. Otherwise it falls through and a fresh item is
                    // built and replaces it in rowItems.
                    selector = lastToId == message.getFromuid() || !item.isSubMergedUi();
                    if (selector) {
                        lastToId = item.hasMergeAbility() ? message.getFromuid() : -1;
                    }
                }
                if (selector) {
                    // The list index is set again, because a row's position shifts when headers or
                    // new rows come before it.
                    item.setMessage(message);
                    item.setListIndex(list.size());
                    list.add(item);
                    if (highlightRowId == message.getRowid()) {
                        item.setPressed(true);
                    }
                    // Reused items skip setExtraText and keep the header text they got when first
                    // built.
                    continue;
                }
            }
            // The message type picks the item class; any type not listed shows as a LinkTextItem.
            switch (message.getMsgtype()) {
                case ChatMessageModel.kChatMsgType_Text:
                case ChatMessageModel.kChatMsgType_WrapText:
                    item = new TextChatItem(message, rowFactory);
                    break;
                case ChatMessageModel.kChatMsgType_Image:
                case ChatMessageModel.kChatMsgType_OrigImage:
                    item = new ImageItem(message, rowFactory);
                    break;
                case ChatMessageModel.kChatMsgType_Audio:
                    item = new ChatVoiceItem(message, rowFactory);
                    break;
                case ChatMessageModel.kChatMsgType_RTC:
                    item = new VoipMessageItem(message, rowFactory);
                    break;
                case ChatMessageModel.kChatMsgType_Revert:
                    item = new RevertItem(message, rowFactory);
                    break;
                case ChatMessageModel.kChatMsgType_ContactCard:
                    item = new ContactCardItem(message, rowFactory);
                    break;
                case ChatMessageModel.kChatMsgType_Location:
                    item = new LocationItem(message, rowFactory);
                    break;
                case ChatMessageModel.kChatMsgType_Webclip:
                    item = new WebclipItem(message, rowFactory);
                    break;
                case ChatMessageModel.kChatMsgType_Gif:
                    item = new GifMessageItem(message, rowFactory);
                    break;
                case ChatMessageModel.kChatMsgType_Sticker:
                    item = new StickerItem(message, rowFactory);
                    break;
                case ChatMessageModel.kChatMsgType_ShareSticker:
                    item = new ShareStickerItem(message, rowFactory);
                    break;
                case ChatMessageModel.kChatMsgType_ShortVideo:
                    item = new ChatVideoItem(message, rowFactory);
                    break;
                case ChatMessageModel.kChatMsgType_OfficialCard:
                    item = new OfficialCardItem(message, rowFactory);
                    break;
                case ChatMessageModel.kChatMsgType_File:
                    item = new FileMessageItem(message, rowFactory);
                    break;
                case ChatMessageModel.kChatMsgType_MiniGame:
                    item = new MiniGameItem(message, rowFactory);
                    break;
                case ChatMessageModel.kChatMsgType_MiniGameScore:
                    item = new MiniGameScoreItem(message, rowFactory);
                    break;
                case ChatMessageModel.kChatMsgType_Expire:
                    item = new ExpireMessageItem(message, rowFactory);
                    break;
                case ChatMessageModel.kChatMsgType_P2PSys_Chatfirst:
                    item = new GroupEventItem(message, rowFactory);
                    break;
                case ChatMessageModel.kChatMsgType_WalletTransfer:
                    item = new WalletTransferItem(message, rowFactory);
                    break;
                case ChatMessageModel.kChatMsgType_GroupAdd:
                case ChatMessageModel.kChatMsgType_GroupRemove:
                case ChatMessageModel.kChatMsgType_GroupRename:
                case ChatMessageModel.kChatMsgType_GroupAvatarChange:
                case ChatMessageModel.kChatMsgType_GroupLeaderChange:
                case ChatMessageModel.kChatMsgType_GroupCreate:
                case ChatMessageModel.kChatMsgType_GroupLeaderCancle:
                case ChatMessageModel.kChatMsgType_GroupBanUser:
                    item = new GroupEventItem2(message, rowFactory);
                    break;
                case ChatMessageModel.kChatMsgType_GroupRefuse:
                    item = new GroupRefuseItem(message, rowFactory);
                    break;
                case ChatMessageModel.kChatMsgType_GroupVoip:
                    item = new GroupVoipItem(message, rowFactory);
                    break;
                case ChatMessageModel.kChatMsgType_MutiRichmedia:
                    item = new MultiRichMediaBubble(message, rowFactory);
                    break;
                case ChatMessageModel.kChatMsgType_Music:
                    item = new MusicBubble(message, rowFactory);
                    break;
                case ChatMessageModel.kChatMsgType_GroupWelcome:
                    item = new GroupWelcomeItem(message, rowFactory);
                    break;
                case ChatMessageModel.kChatMsgType_Richmedia:
                    item = new RichMediaItem(message, rowFactory);
                    break;
                default:
                    item = new LinkTextItem(message, rowFactory);
                    break;
            }
            // In group chats a row is marked merged when the previous mergeable row came from
            // the same sender. A row that cannot merge breaks the run.
            if (1 == getChatType()) {
                // Example with mergeable rows from senders 7, 7 and 9 after a header: the second
                // row is marked merged, the third is not, and lastToId ends at 9.
                if (item.hasMergeAbility()) {
                    item.setSubMergedUi(lastToId == message.getFromuid());
                    lastToId = message.getFromuid();
                } else {
                    lastToId = -1;
                }
            }
            // The index equals the item's position in list; postScrollTo and selectReplyPos rely
            // on it.
            item.setListIndex(list.size());
            item.setExtraText(timestr);
            // A new item replaces any cached one for the row, including a cached item rejected
            // above.
            rowItems.put(message.getRowid(), item);
            list.add(item);
            if (highlightRowId == message.getRowid()) {
                item.setPressed(true);
            }
        }
        // With no messages, lastRowId goes to 0 and lastMessage to null, but firstRowId keeps its
        // old value.
        if (mc == 0) {
            lastRowId = 0;
            lastMessage = null;
        }
        // An empty rebuild without more history gives an empty list. With more history it gives
        // just a MoreItem and an EmptySplitItem.
        if (list.size() > 0) {
            list.add(new EmptySplitItem());
        }
        return list;
    }

    /**
     * Sorts ascending by row id with a raw Comparator; every element must be a non-null
     * ChatMessageModel, because compareModels reads the row id of both.
     */
    static void sortByRowId(List<ChatMessageModel> messages) {
        Collections.sort(messages, new Comparator() {
            @Override
            public int compare(Object lhs, Object rhs) {
                return compareModels((ChatMessageModel)lhs, (ChatMessageModel) rhs);
            }
            public int compareModels(ChatMessageModel lhs, ChatMessageModel rhs) {
                return AppUtils.compareLong(lhs.getRowid(), rhs.getRowid());
            }
        });
    }

    /**
     * A time header goes before message when more than a day passed since lastTime or time ran
     * backwards.
     */
    static boolean isNewDay(ChatMessageModel message, long lastTime) {
        return Math.abs(message.getDisplaytime() - lastTime) > 86400000L
                || message.getDisplaytime() < lastTime;
    }

    /**
     * Midnight of the message's display day as epoch milliseconds. Later headers compare against
     * this, not against the message's own time.
     */
    static long startOfDay(ChatMessageModel message) {
        return AppUtils.startOfDay(new Date(
                message.getDisplaytime())).getTime();
    }

    public long getTargetId() {
        return session.getTargetId();
    }

    @Override
    public void loadMessages(ChatLoadRequest msg) {
        // Every load and cache change goes through this queue, so they run one at a time in
        // posting order. Without a handler the request is dropped without notice.
        if (workHandler != null) {
            workHandler.post(new ActionRunnable(msg));
        }
    }

    @Override
    public void doLoadPreMore() {
        if (workHandler != null) {
            // Loads the page before the first loaded row 120 ms later through the same queue.
            workHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadMessages(ChatLoadRequest.ofOlderPage());
                }
            }, 120);
        }
    }

    @Override
    public void onActivityResume() {
        // The page becomes active and its session current, and the unread count is cleared off the
        // caller's thread. A read ack deferred while paused is sent now as a session read plus a
        // web read mark.
        isActive = true;
        SessionUtil.setCurrentSession(sessionModel);
        clearUnreadCountAsync();
        if (pendingRead) {
            pendingRead = false;
            sendSessionRead();
            markSessionReadForWeb();
        }
    }

    @Override
    public void onActivityPause() {
        // From here on sendReadAck defers acks through pendingRead.
        isActive = false;
        leaveSession();
    }

    /**
     * The page went to the background: no session is current and a recording ends.
     */
    static void leaveSession() {
        // The cast picks the SessionModel overload for a null argument.
        SessionUtil.setCurrentSession((SessionModel) null);
        ChatAudioController controller = ChatAudioManager.peekInstance();
        if (controller != null) {
            controller.finishRecord();
        }
    }

    @Override
    public void destroy() {

        AZusLog.d("ChatControl","destroy chat control");

        isActive = false;
        if (workHandler != null) {
            // workHandler goes to null right after, so later loadMessages and doLoadPreMore calls
            // do nothing.
            quitWorkThread(workHandler);
            workHandler = null;
        }
        rowFactory = null;
        releaseAudio();
        if (chatPicManager != null) {
            chatPicManager.destroy();
            chatPicManager = null;
        }
    }


    /**
     * quit stops the looper and discards pending messages; removeCallbacksAndMessages(null) then
     * clears anything still queued for this handler.
     */
    static void quitWorkThread(Handler workHandler) {
        workHandler.getLooper().quit();
        workHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Stops the player and recorder of the page that goes and drops its callback.
     */
    static void releaseAudio() {
        // Does nothing when peekInstance returns null.
        ChatAudioController controller = ChatAudioManager.peekInstance();
        if (controller != null) {
            controller.release();
            controller.setCallback((ChatBaseListener) null);
        }
    }

    public void clearUnreadCountAsync() {
        // The session id is read on the caller's thread; only the store update runs through
        // ThreadUtils.runAsync.
        final String sessionId = session.getSessionId();
        ThreadUtils.runAsync(new Runnable() {
            @Override
            public void run() {
                clearUnreadCount(sessionId);
            }
        }, "chage session");
    }

    /**
     * Protected so subclasses can clear unread counts their own way.
     */
    protected void clearUnreadCount(String sessionId) {
        SessionMessageUtil.clearSessionUnread(sessionId, session.getType());
    }

    @Override
    public void sendText(String text, List<TimedText> list) {
        // The keyword check runs on the caller's thread before the send.
        parseMsgForChatAnim(text);

        // removeReplyMsg takes the pending reply out of replyMessages, so it is attached to this
        // send only.
        ChatMessageSender.sendText(getTargetId(), text, session.getType(),
                ChatMessageUtil.buildRelateMsg(removeReplyMsg()));
    }

    @Override
    public void notifyPlayDone(Object sender) {
        if (sender != null && sender instanceof ChatVoiceItem) {
            ChatVoiceItem item = (ChatVoiceItem) sender;
            item.resetPlayUI();
        }
        playNextVoice();
        if (view != null) {
            view.postRefreshListView(false);
        }
    }

    /**
     * Scans itemList in display order for the first voice item from others that is unplayed and
     * has a row id above the pending one, scrolls to it and plays it. Example: pending 100 with
     * unplayed incoming voices 98 and 105 plays 105. If none qualifies, the pending marker is
     * cleared and the chain ends.
     */
    private void playNextVoice() {
        if (!ChatAudioManager.getInstance().hasPendingRowId()) {
            return;
        }
        for (ListItem item2 : itemList) {
            if (!(item2 instanceof ChatVoiceItem)) {
                continue;
            }
            ChatVoiceItem item = (ChatVoiceItem) item2;
            if (!item.isFromOthers() || !item.isUnplayed()
                    || item.getMessageRowId() <= ChatAudioManager.getInstance().getPendingRowId()) {
                continue;
            }
            if (view != null) {
                view.postScrollTo(item.getListIndex());
            }
            ChatAudioManager.getInstance().play(item, true, getChatType());
            return;
        }
        ChatAudioManager.getInstance().clearPending();
    }

    @Override
    public void deleteMessage(ChatMessageModel model) {
        if (model != null) {
            long rowid = model.getRowid();
            final ChatMessageDao manager = getMessageStore();
            if (manager == null) {
                return;
            }
            model.deleteMediaResource();
            manager.delete(model);
            // Only deleting the newest loaded row changes the session summary. The first of up to
            // 20 messages loaded around that row becomes the last message, or a cleared copy of
            // the deleted one if none are left.
            if (rowid == lastRowId) {
                List<ChatMessageModel> list = new ArrayList<ChatMessageModel>();
                manager.loadMessages(rowid, session.getSessionId(), 20, list);
                ChatMessageModel lastMsgModel = null;
                if (list.size() > 0) {
                    lastMsgModel = list.get(0);
                } else {
                    lastMsgModel = model.clone();
                    lastMsgModel.setMsgtype(ChatMessageModel.kChatMsgType_Clear);
                    lastMsgModel.cleanAsEmptyMsg();
                }
                SessionUtil.updateSessionBydeleteChatMessage(lastMsgModel);
            }
        }
    }

    @Override
    public void recallMessage(ChatMessageModel message) {
        // Without a network connection the loading dialog goes and the time update is skipped.
        if (isNetworkUnavailable()) {
            return;
        }
        // Sends the chat target id together with the message's local and server times.
        ServiceLocator.getMessageService()
                .updateMessageTime(session.getTargetId(), message.getMsgtime(), message.getSrvtime());
    }

    /**
     * Hides the loading indicator as a side effect; callers treat true as a signal to stop.
     */
    protected boolean isNetworkUnavailable() {
        if (!AppUtils.isNetworkConnected()) {
            if (view != null) {
                view.hideLoading();
            }
            return true;
        }
        return false;
    }

    @Override
    public void forwardMessage(Context context, ChatMessageModel message) {
        Intent intent = forwardIntent(context, message);
        if (view != null) {
            view.startActivityForResult(intent, ChatConstants.REQUEST_RESULT.REQUEST_CODE_FORWARD);
        }

    }

    @Override
    public void downloadSticker(Context context, ChatMessageModel message) {
        openStickerSet(context, message);
    }

    /**
     * The forward picker for one message.
     */
    static Intent forwardIntent(Context context, ChatMessageModel message) {
        Intent intent = new Intent();
        intent.putExtra("forward_msg", message);
        intent.setClass(context, ForwardActivity.class);
        return intent;
    }

    /**
     * Opens the sticker set of a sticker message; any other message opens nothing.
     */
    static void openStickerSet(Context context, ChatMessageModel message) {
        // Both sticker message types carry the set id in their blob, and each opens that set's
        // detail with the same false flag.
        if (message instanceof StickerChatMessage) {
            StickerChatMessage stickerMsg = (StickerChatMessage) message;
            StickerHelper.openStickerDetail(context, stickerMsg.getBlobObj().setID, false);
        } else if (message instanceof ShareStickerChatMessage) {
            ShareStickerChatMessage stickerMsg = (ShareStickerChatMessage) message;
            StickerHelper.openStickerDetail(context, stickerMsg.getBlobObj().setID, false);
        }
    }

    @Override
    public synchronized ChatPicManager getChatPicManager() {
        if (chatPicManager == null) {
            chatPicManager = new ChatPicManager();
        }
        return chatPicManager;
    }

    @Override
    public void checkAudioCallback() {
        registerAudioCallback(this);
    }

    static void registerAudioCallback(ChatBaseListener listener) {
        // Registers the listener only when no other audio callback is set.
        if (ChatAudioManager.getInstance().hasCallback()) {
            return;
        }
        ChatAudioManager.getInstance().setCallback(listener);
    }

    private ChatMessageDao getMessageStore() {
        // The store is chosen by getChatType, so a subclass that overrides getChatType reads
        // another store. Callers here check it for null.
        return DaoManager.getInstance().getMessageCacheByType(getChatType());
    }

    @Override
    public void onConnected() {
        // After a reconnect, the session read notice is sent again.
        sendSessionRead();
    }

    /**
     * Skipped for the self session. On CocoServerNotifyImplBase's work handler, the read-privacy
     * preference decides whether markMessageSent or markMessageFailed is called for the target.
     */
    protected void sendSessionRead() {
        if (session.isSelf()) {
            return;
        }
        final long targetId = getTargetId();
        CocoServerNotifyImplBase.getWorkHandler().post(new Runnable() {
            @Override
            public void run() {
                RtcMessageService service = ServiceLocator.getMessageService();
                if (null == service) {
                    return;
                }
                if (UserPrefs.isHaveReadPrivacyEveryone()) {
                    service.markMessageSent(targetId);
                } else {
                    service.markMessageFailed(targetId);
                }
            }
        });
    }

    @Override
    public void markSessionReadForWeb() {
        // Skipped for the self session. Posts to the same server-notify handler as
        // sendSessionRead.
        if (session.isSelf()) {
            return;
        }
        final long targetId = getTargetId();
        CocoServerNotifyImplBase.getWorkHandler().post(new Runnable() {
            @Override
            public void run() {
                MessageSender sender = ServiceLocator.getMessageSender(getChatType());
                if (null == sender) {
                    return;
                }
                sender.deleteMessage(targetId);
            }
        });
    }

    /**
     * Acknowledges only messages that allow a read ack and come from this chat's target id. While
     * the page is active, the read-privacy preference decides between updating flags through the
     * service and storing status 4 in the one-to-one cache; the web read mark follows either way.
     * While inactive, only pendingRead is set.
     */
    protected void sendReadAck(ChatMessageModel message) {
        if (session.isSelf()) {
            return;
        }
        if (!message.canAckRead() || message.getFromuid() != getTargetId()) {
            return;
        }
        if (isActive) {
            RtcMessageService service = ServiceLocator.getMessageService();
            if (service == null) {
                return;
            }
            if (UserPrefs.isHaveReadPrivacyEveryone()) {
                service.updateMessageFlags(message.getFromuid(),
                        message.getMsgtime(), message.getSrvtime(), true, true);
            } else {
                message.setStatus(4);
                ChatMessageDao2 manager = DaoManager.getInstance().getP2pMessageCache();
                if (manager != null) {
                    manager.saveChatMessage(message);
                }
            }
            markSessionReadForWeb();
        } else {
            pendingRead = true;
        }
    }

    /**
     * Scans from the newest message back to firstToCheck and stops at the first keyword match, so
     * at most one animation starts.
     */
    protected void checkLastMsgAnimation(ChatLoadRequest request, List<ChatMessageModel> messages) {
        if (request == null || messages == null || messages.size()<= 0) {
            return;
        }
        int range = firstToCheck(request.getIndex(), messages);
        for (int i = messages.size() - 1; i >= range; i--) {
            if (parseMsgForChatAnim(messages.get(i).getContent())) {
                break;
            }
        }
    }

    /**
     * The index of the oldest message a keyword check scans, from the end of messages.
     */
    static int firstToCheck(int index, List<ChatMessageModel> messages) {
        // Caps the request index at 20 and returns how far from the end the scan may go. Example:
        // index 5 with 30 messages gives 25, so indexes 29 down to 25 are checked. Index 50 is
        // capped to 20 and gives 10. An index at or above the size gives 0, so all are checked. A
        // negative index gives a start past the end, so nothing is checked.
        int scope = index;
        if (scope > 20) {
            scope = 20;
        }
        int range = 0;
        if (scope < messages.size()) {
            range = messages.size() - scope;
        }
        return range;
    }

    /**
     * Returns whether a keyword matched; always false without a view.
     */
    protected boolean parseMsgForChatAnim(String text) {
        if (view != null) {
            return wordFilter.matchText(text);
        }
        return false;
    }

    @Override
    public void saveLastReadRow() {
        // Stores lastRowId of the latest rebuild. This instance keeps returning the lastAckRowId
        // it read at construction.
        KeyValueDao ack = DaoManager.getInstance().getSessionLastReadCache();
        if (ack != null) {
            ack.setLongValue(session.getSessionId(), lastRowId);
        }
    }

    @Override
    public long getLastReadRow() {
        return lastAckRowId;
    }

    @Override
    public long getFirstMessageId() {
        return firstRowId;
    }

    @Override
    public void setAddUnreadLine() {
        // The next rebuild puts the separator before the first row at or after the current first
        // row. Example: firstRowId 200 places it before row 200.
        markedRowId = firstRowId;
    }

    @Override
    public boolean isTrustSession() {
        return session.isTrustSession();
    }

    @Override
    public PublicAccountModel getPublicAccount() {
        return session.getPublicAccount();
    }

    @Override
    public void setSelectMode(boolean select) {
        setSelectMode(select, -1);
    }

    @Override
    public void setSelectMode(boolean select, long rowId) {
        // Entering select mode adds to the current selection; leaving it swaps in an empty list.
        // The view then refreshes its list, bars and count.
        selectMode = select;
        selectedRowIds = selectRows(select, rowId, selectedRowIds);
        if (view != null) {
            view.postRefreshListView(false);
            view.updateTitleBar();
            view.updateChatBar();
            view.updateSelectedCount(selectedRowIds.size());
        }

    }

    /**
     * The selection once select mode is entered (with rowId when positive) or left (empty).
     */
    static List<Long> selectRows(boolean select, long rowId, List<Long> selectedRowIds) {
        // Example: entering with rowId 12 adds 12 to whatever is already selected; entering with
        // -1 leaves the selection as it is.
        if (select) {
            if (rowId > 0) {
                selectedRowIds.add(rowId);
            }
        } else {
            selectedRowIds = new ArrayList<Long>();
        }
        return selectedRowIds;
    }

    @Override
    public boolean isSelectMode() {
        return selectMode;
    }

    @Override
    public void onItemSelectClick(long rowId) {
        toggleRow(selectedRowIds, rowId);
        if (view != null) {
            view.updateSelectedCount(selectedRowIds.size());
        }
    }

    /**
     * Because rowId is a long, remove resolves to remove(Object) with a boxed Long, so it removes
     * by value, not by index.
     */
    static void toggleRow(List<Long> selectedRowIds, long rowId) {
        if (selectedRowIds.contains(rowId)) {
            selectedRowIds.remove(rowId);
        } else {
            selectedRowIds.add(rowId);
        }
    }

    @Override
    public boolean isInSelectItems(long rowId) {
        return selectedRowIds.contains(rowId);
    }

    @Override
    public void doDeleteSelected(final Context context) {
        if (selectedRowIds == null || selectedRowIds.isEmpty()) {
            return;
        }
        confirmDeleteSelected(context, selectedRowIds.size(), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The selection is copied and then replaced at once, so what the user confirmed is
                // captured before anything else changes it.
                List<Long> copy = new ArrayList<Long>(selectedRowIds);
                selectedRowIds = new ArrayList<Long>();
                List<ChatMessageModel> messages = loadedMessages(copy, rowMessages);
                // Removal from the list is queued on the work thread before the store delete.
                // Media files are deleted last, and only when the store exists.
                loadMessages(ChatLoadRequest.ofRemovedMessages(messages));
                // setSelectMode(false) swaps selectedRowIds for a new list again and refreshes the
                // bars.
                setSelectMode(false);
                ChatMessageDao manager = getMessageStore();
                if (manager == null) {
                    return;
                }
                manager.deleteAll(messages);
                if (view != null) {
                    view.updateSelectedCount(selectedRowIds.size());
                }
                for (ChatMessageModel message : messages) {
                    message.deleteMediaResource();
                }
            }
        });
    }

    /**
     * Asks before the count selected messages go; onDelete deletes them.
     */
    static void confirmDeleteSelected(Context context, int count, DialogInterface.OnClickListener onDelete) {
        // The singular wording is used when exactly one message is selected.
        int strId = R.string.baba_chatting_deleteselectmsg_alert;
        if (count == 1) {
            strId = R.string.talk_delete_message_alert;
        }
        AlertDialogBuilder.from(context).setTitle(R.string.confirm_tag).setMessage(strId)
                .setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).setPositiveButton(R.string.Delete, onDelete).create().show();
    }

    /**
     * The loaded messages of the given rows; rows no longer loaded are skipped.
     */
    static List<ChatMessageModel> loadedMessages(List<Long> copy, Map<Long, ChatMessageModel> rowMessages) {
        List<ChatMessageModel> messages = new ArrayList<ChatMessageModel>();
        for (Long id : copy) {
            ChatMessageModel message = rowMessages.get(id);
            if (message != null) {
                messages.add(message);
            }
        }
        return messages;
    }

    @Override
    public void doForwardSelected(final Context context) {
        if (selectedRowIds.isEmpty()) {
            return;
        }
        final List<ChatMessageModel> messages = new ArrayList<ChatMessageModel>();
        boolean warned = collectForwardable(selectedRowIds, rowMessages, messages);
        if (warned) {
            confirmForward(context, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (messages.isEmpty()) {
                        setSelectMode(false);
                        return;
                    }
                    openForward(context, messages);
                }
            });
        } else {
            openForward(context, messages);
        }
    }

    /**
     * Adds the selected loaded messages that can be forwarded to messages, in chat order; true
     * when some were left out.
     */
    static boolean collectForwardable(List<Long> selectedRowIds, Map<Long, ChatMessageModel> rowMessages,
            List<ChatMessageModel> messages) {
        // A sorted copy puts messages in row id order, not click order. Example: selecting 30, 12
        // and 25 forwards 12, 25 and 30. Rows no longer loaded are skipped without a warning.
        List<Long> copy = new ArrayList<Long>(selectedRowIds);
        Collections.sort(copy);
        boolean warned = false;
        for (Long id : copy) {
            ChatMessageModel message = rowMessages.get(id);
            if (message == null) {
                continue;
            }
            if (message.canForward()) {
                messages.add(message);
            } else {
                warned = true;
            }
        }
        return warned;
    }

    /**
     * Warns that some selected messages cannot be forwarded; onSend forwards the rest.
     */
    static void confirmForward(Context context, DialogInterface.OnClickListener onSend) {
        AlertDialogBuilder.from(context).setTitle(R.string.confirm_tag).setMessage(R.string.baba_unable_forward_voice)
                .setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).setPositiveButton(R.string.send, onSend).create().show();
    }

    private void openForward(Context context, List<ChatMessageModel> message) {
        // An empty list opens nothing.
        if (message.isEmpty()) {
            return;
        }
        Intent intent = forwardListIntent(context, message);
        if (view != null) {
            view.startActivityForResult(intent, ChatConstants.REQUEST_RESULT.REQUEST_CODE_FORWARD);
        }
    }

    /**
     * The forward picker for several messages.
     */
    static Intent forwardListIntent(Context context, List<ChatMessageModel> message) {
        Intent intent = new Intent();
        intent.putExtra("forward_msglist", (Serializable) message);
        intent.setClass(context, ForwardActivity.class);
        return intent;
    }

    @Override
    public void onClickReplyMsg(ChatMessageModel message) {
        // Ignored for an invalid chat. Otherwise it becomes this session's pending reply and
        // the reply bar is shown.
        if (message == null || session.isChatInvalid()) {
            return;
        }
        replyMessages.put(session.getSessionId(), message);
        if (view != null) {
            view.updateReplyMsgBar(true);
        }
    }

    @Override
    public ChatMessageModel getReplyMsg() {
        // Only peeks; the reply stays pending until removed or taken.
        return replyMessages.get(session.getSessionId());
    }

    @Override
    public ChatMessageModel removeReplyMsg() {
        // The reply bar is hidden only when a reply was pending.
        ChatMessageModel lastOne = replyMessages.remove(session.getSessionId());
        if (lastOne != null && view != null) {
            view.updateReplyMsgBar(false);
        }
        return lastOne;
    }

    /**
     * The pending replies, for the older chat page's ChatLogic too, so a reply picked there goes
     * with the media that takeReplyMessageFor hands a reply to.
     */
    static Map<String, ChatMessageModel> replyMessages() {
        return replyMessages;
    }

    /**
     * Static, so callers without a ChatControl can take a session's pending reply. The broadcast
     * is sent even when none was pending, so any reply bar refreshes.
     */
    public static ChatMessageModel takeReplyMessageFor(String sessionId) {
        ChatMessageModel ret = replyMessages.remove(sessionId);
        LocalBroadcastHelper.sendLocalBroadcast(new Intent("ACTION_CHAT_UPDATEREPLYBAR"));
        return ret;
    }

    @Override
    public void goSelectReplyItem(long senderUid, long messageId) {
        // The previous highlight is cleared first. The target is then looked up by sender uid and
        // message id, and a missing target is reported to the view.
        clearReplyRow();
        final ChatMessageDao dao = getMessageStore();
        if (dao == null) {
            return;
        }
        ChatMessageModel message = dao.getMessageBetween(senderUid, messageId);
        if (message == null) {
            if (view != null) {
                view.onReplyMsgMissed();
            }
            return;
        }
        // Set before loading, so a later rebuild draws the target pressed.
        highlightRowId = message.getRowid();
        // A target at or after firstRowId is selected in place; if its item is not cached, nothing
        // is selected but the highlight stays for the next rebuild. An older target is loaded
        // first. Example: firstRowId 500 and target 420 queue ofCursorBefore(420), and loadAtRow
        // shows rows from 420 onward.
        if (message.getRowid() >= firstRowId) {
            ChatItemBase item = rowItems.get(message.getRowid());
            if (item != null && view != null) {
                view.selectReplyPos(item.getListIndex());
                item.setPressed(true);
            }
        } else {
            loadMessages(ChatLoadRequest.ofCursorBefore(message.getRowid()));
        }
    }

    @Override
    public void clearReplyRow() {
        // Values of 0 or below mean no row is highlighted, so nothing is done.
        if (highlightRowId > 0) {
            ChatItemBase item = rowItems.get(highlightRowId);
            if (item != null) {
                item.setPressed(false);
            }
            highlightRowId = -1;
        }
    }

    @Override
    public void showLoading() {
        if (view != null) {
            view.commitHost();
        }
    }

    /**
     * Returns 0 here. The value picks the message store, turns on sender grouping in buildRows
     * when it is 1, and is passed to audio playback and mini games.
     */
    protected int getChatType() {
        return 0;
    }

    /**
     * Runs one request on the work thread and hands it to the handler for its type. A null request
     * or an unknown type does nothing.
     */
    private class ActionRunnable implements Runnable {
        private ChatLoadRequest request;

        private ActionRunnable(ChatLoadRequest msg) {
            request = msg;
        }

        @Override
        public void run() {
            if (request == null) {
                return;
            }
            int type = request.getType();
            switch (type) {
                case ChatLoadRequest.LOAD_TYPE_PAGE:
                    loadLatest(request);
                    break;

                case ChatLoadRequest.LOAD_TYPE_OLDER_PAGE:
                    loadOlderPage(request);
                    break;

                case ChatLoadRequest.LOAD_TYPE_ADDED_MESSAGE:
                    onAddRow(request);
                    break;

                case ChatLoadRequest.LOAD_TYPE_REMOVED_MESSAGE:
                    onRemoveRow(request);
                    break;

                case ChatLoadRequest.LOAD_TYPE_PROGRESS_MESSAGE:
                    onUpdateRow(request);
                    break;

                case ChatLoadRequest.LOAD_TYPE_CLEAR:
                    onClearRows(request);
                    break;

                case ChatLoadRequest.LOAD_TYPE_CURSOR:
                    loadByCursor(request);
                    break;

                case ChatLoadRequest.LOAD_TYPE_CURSOR_BEFORE:
                    loadAtRow(request);
                    break;

                case ChatLoadRequest.LOAD_TYPE_UPDATED_MESSAGES:
                    onRowsChanged(request);
                    break;

                case ChatLoadRequest.LOAD_TYPE_REVERSED_PAGE:
                    loadNewer(request);
                    break;

                case ChatLoadRequest.LOAD_TYPE_REMOVED_MESSAGES:
                    onRemoveRows(request);
                    break;

                default:
                    break;
            }
        }
    }

    @Override
    public void onMessageUpdated(long rowId) {

    }

    @Override
    public boolean isChatInvalid() {
        // A missing session counts as invalid; isRegularTarget and isSocialGroup return false for
        // it.
        return session == null || session.isChatInvalid();
    }

    @Override
    public boolean isRegularTarget() {
        return session != null && session.isRegularTarget();
    }

    @Override
    public boolean isSocialGroup() {
        return session != null && session.isSocialGroup();
    }

    @Override
    public void setSelectRow(long rowId) {
        // Takes effect on the next rebuild; items already shown are not pressed until then.
        highlightRowId = rowId;
    }

    @Override
    public void dealAt(long userId) {
    }

    @Override
    public void sendClapEmoji() {
        // Three clapping-hands emoji, sent to the chat like any text.
        sendText("\uD83D\uDC4F\uD83D\uDC4F\uD83D\uDC4F", null);
    }

    @Override
    public ChatActivityView getChatActivityView() {
        return view;
    }

    @Override
    public CharSequence getTitleText() {
        // Null when there is no session.
        if (session == null) {
            return null;
        }
        return session.getDisplayTitle();
    }

    @Override
    public void openMiniGame(Context context, MiniGameBlob miniGameBlob) {
        // Both entry points pass the chat's target id and chat type to the mini game service.
        ServiceLocator.getMiniGameService().openGame(context, miniGameBlob, getTargetId(), getChatType());
    }

    @Override
    public void openMiniGameFromPb(Context context, MiniGamePB mgPB) {
        ServiceLocator.getMiniGameService().openGameFromPb(context, mgPB, getTargetId(), getChatType());
    }

}
