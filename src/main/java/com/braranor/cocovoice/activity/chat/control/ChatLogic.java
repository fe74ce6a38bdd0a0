/*
 * Turns table broadcasts and the page's own requests into GetDataTask jobs and runs them on the
 * work handler. Each job rebuilds the row list from the rowMessages cache and hands it to the view
 * through postUpdate. buildRows recomputes firstRowId, lastRowId and lastMessage and inserts the
 * load-more, unread-line, date and trailing empty rows, so any method reading those fields sees
 * the state of the last rebuild. Read state goes to the server through sendSessionReaded,
 * sendMessageReaded and markSessionReadForWeb on the notify work handler; acks are held in
 * pendingRead while the page is inactive. Select mode, the pending reply and the highlighted row
 * are plain fields that the next rebuild or view refresh picks up.
 */
package com.braranor.cocovoice.activity.chat.control;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;

import com.obrilia.android.util.AZusLog;
import com.braranor.cocovoice.activity.cache.UserPrefs;
import com.braranor.cocovoice.activity.chat.ChatMessageParser;
import com.braranor.cocovoice.activity.chat.SimpleAtData;
import com.braranor.cocovoice.activity.chat.audio.ChatAudioController;
import com.braranor.cocovoice.activity.chat.audio.ChatAudioManager;
import com.braranor.cocovoice.activity.chat.image.ChatPicManager;
import com.braranor.cocovoice.activity.chat.items.BaseChatItem;
import com.braranor.cocovoice.activity.chat.items.ChatItemActions;
import com.braranor.cocovoice.activity.chat.items.ChatItemContactcard;
import com.braranor.cocovoice.activity.chat.items.ChatItemEmpty;
import com.braranor.cocovoice.activity.chat.items.ChatItemExpire;
import com.braranor.cocovoice.activity.chat.items.ChatItemFirstSys;
import com.braranor.cocovoice.activity.chat.items.ChatItemFuture;
import com.braranor.cocovoice.activity.chat.items.ChatItemGif;
import com.braranor.cocovoice.activity.chat.items.ChatItemGroupSepline;
import com.braranor.cocovoice.activity.chat.items.ChatItemGroupSys;
import com.braranor.cocovoice.activity.chat.items.ChatItemGroupSysRefuse;
import com.braranor.cocovoice.activity.chat.items.ChatItemGroupVoip;
import com.braranor.cocovoice.activity.chat.items.ChatItemLoadMore;
import com.braranor.cocovoice.activity.chat.items.ChatItemLocation;
import com.braranor.cocovoice.activity.chat.items.ChatItemMusic;
import com.braranor.cocovoice.activity.chat.items.ChatItemMutiRichMediaItem;
import com.braranor.cocovoice.activity.chat.items.ChatItemOfficialcard;
import com.braranor.cocovoice.activity.chat.items.ChatItemPicture;
import com.braranor.cocovoice.activity.chat.items.ChatItemRichMedia;
import com.braranor.cocovoice.activity.chat.items.ChatItemShareSticker;
import com.braranor.cocovoice.activity.chat.items.ChatItemSticker;
import com.braranor.cocovoice.activity.chat.items.ChatItemText;
import com.braranor.cocovoice.activity.chat.items.ChatItemTime;
import com.braranor.cocovoice.activity.chat.items.ChatItemVideo;
import com.braranor.cocovoice.activity.chat.items.ChatItemVoice;
import com.braranor.cocovoice.activity.chat.items.ChatItemVoip;
import com.braranor.cocovoice.activity.chat.items.ChatItemWebclip;
import com.braranor.cocovoice.activity.chat.util.ChatConstants;
import com.braranor.cocovoice.activity.chat.util.ChatMessageHelper;
import com.braranor.cocovoice.activity.itemdata.ListItemData;
import com.braranor.cocovoice.bizlogicservice.ChatMessageService;
import com.braranor.cocovoice.bizlogicservice.CocoBizServiceMgr;
import com.braranor.cocovoice.bizlogicservice.P2PChatMessageService;
import com.braranor.cocovoice.bizlogicservice.impl.socket.ChatMessageUtil;
import com.braranor.cocovoice.bizlogicservice.impl.socket.CocoServerNotifyImplBase;
import com.braranor.cocovoice.bizlogicservice.impl.socket.SessionUtil;
import com.braranor.cocovoice.dao.ChatMessageDao;
import com.braranor.cocovoice.dao.CocoDBFactory;
import com.braranor.cocovoice.dao.P2PChatMessageDao;
import com.braranor.cocovoice.dao.SessionLastReadDao;
import com.braranor.cocovoice.dao.model.GroupModel;
import com.braranor.cocovoice.dao.model.PublicAccountModel;
import com.braranor.cocovoice.dao.model.SessionModel;
import com.braranor.cocovoice.dao.model.chatmessage.ChatMessageModel;
import com.braranor.cocovoice.utils.HelperFunc;
import com.braranor.cocovoice.utils.ThreadUtils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Controller of the older chat page, ChatBaseFragment (an IChatView), on ChatProperty and the
 * chat/items rows; ChatControl.createChatLogic and createGroupChatLogic build it. It is the same
 * controller as ChatControl, which drives ChatBaseActivity on ChatTarget and the chat/item rows:
 * every GetDataTask runs on one work thread made in init, so list rebuilds are serialized, and
 * rowMessages and rowItems cache the loaded messages and their rows by row id. What needs none
 * of either page's own view, row or request types runs in ChatControl's static helpers.
 */
public class ChatLogic implements IChatControl {
    /**
     * Created on first use by getChatPicManager, then released and nulled by destroy.
     */
    private ChatPicManager chatPicManager;
    /**
     * Row id of the oldest message in the last rebuild. It anchors loadPreMore, the unread line
     * and the loaded-or-not test in goSelectReplyItem.
     */
    protected long firstRowId;
    /**
     * Row id of the newest message in the last rebuild, or 0 once a rebuild has no messages. It is
     * saved as the last read row and compared by deleteMessage and batchDeleteRows.
     */
    protected long lastRowId;
    /**
     * Row drawn pressed on each rebuild; 0 at start and -1 after clearReplyRow.
     */
    private long highlightRowId;
    /**
     * Row objects by row id, kept across rebuilds so unchanged messages reuse their row. Tasks
     * read it, and so do goSelectReplyItem, clearReplyRow and the progress runnable.
     */
    private final Map<Long, BaseChatItem> rowItems = new ConcurrentHashMap<Long, BaseChatItem>();
    /**
     * Every message loaded so far, by row id. buildRows adds each message it lays out, and addRow
     * and the delete paths rebuild from all its values.
     */
    private final Map<Long, ChatMessageModel> rowMessages = new ConcurrentHashMap<Long, ChatMessageModel>();
    private List<ListItemData> itemList = new ArrayList<ListItemData>();
    /**
     * Result of the last dao page load. addRow and the delete paths reuse it, so their rebuilds
     * keep or drop the load-more row the same way.
     */
    private boolean hasMoreMessages = false;
    /**
     * -1 until a search or reply load sets it to that task's row.
     */
    private long searchRowId = -1;
    protected ChatMessageModel lastMessage;
    /**
     * 0 means no unread line. setAddUnreadLine sets it to firstRowId, and the next rebuild places
     * the line.
     */
    private long unreadLineRowId;
    private boolean selectMode;
    /**
     * Read once in the constructor. saveLastReadRow writes the store without changing this field,
     * so getLastReadRow keeps the value from when the page opened.
     */
    private long lastReadRowId;
    private boolean isActive = false;
    /**
     * Set when a message ack was due while the page was inactive.
     */
    private boolean pendingRead = false;
    private List<Long> selectedRowIds = new ArrayList<Long>();
    protected ChatMessageParser chatMessageParser;
    protected IChatView m_chatView;
    protected ChatProperty chatProperty;
    /**
     * Null before init and after destroy; each method that posts to it checks for null first.
     */
    private Handler workHandler;
    private ChatItemActions actions;
    private SessionModel sessionModel;

    /**
     * sendSessionReaded is called from here, so getChatToUid and chatProperty must already work
     * during construction. The last read row is read once here.
     */
    protected ChatLogic(ChatProperty chatProperty, IChatView iview) {
        this.chatProperty = chatProperty;
        this.m_chatView = iview;
        this.actions = new ChatItemActions(this);
        // Handed to SessionUtil as the current session each time the page resumes.
        this.sessionModel = new SessionModel();
        sessionModel.setSessionId(chatProperty.getSessionId());
        sessionModel.setSessionType(chatProperty.getChatType());
        // Sends the session read ack as soon as the page opens, before any rows are loaded.
        sendSessionReaded();
        SessionLastReadDao lastReadDao = CocoDBFactory.getInstance().getSessionLastReadDao();
        if (lastReadDao != null) {
            // Left at 0 when the dao is unavailable.
            lastReadRowId = lastReadDao.getSessionLastReadRow(chatProperty.getSessionId());
        }
        chatMessageParser = new ChatMessageParser();
        chatMessageParser.setCallback(iview);
    }

    @Override
    public void dealLocalBroadcast(Context ctx, Intent intent) {
        // Three actions are handled. Message table changes become tasks, a group change refreshes
        // the title and avatar, and an upload progress broadcast updates one cached row.
        String action = intent.getAction();
        final Set<String> categories = intent.getCategories();
        if ("kDAOAction_ChatMessageTable".equals(action)) {
            if (categories == null) {
                return;
            }
            // A session clear is checked before anything else and ends here whether or not it
            // concerns this session.
            if (categories.contains("kDAOCategory_CleaerSession")) {
                String sid = intent.getStringExtra("SESSIONID");
                if (!TextUtils.isEmpty(sid) && sid.equals(chatProperty.getSessionId())) {
                    queryMessage(GetDataTask.createClearTask());
                }
                return;
            }
            List<ChatMessageModel> list = (List<ChatMessageModel>) intent.getSerializableExtra("KEY_MODELLIST");
            // A non-empty batch list goes straight to batchUpdateRows without the session check
            // below; that task only touches messages that already have a cached row.
            if (list != null && list.size() > 0) {
                queryMessage(GetDataTask.createBatchUpdateTask(list));
                return;
            }
            // A single message must belong to this session before any row changes.
            ChatMessageModel message = (ChatMessageModel) (intent.getExtras().get("MESSAGE"));
            if (message == null || TextUtils.isEmpty(message.getSessionid())
                    || !message.getSessionid().equals(chatProperty.getSessionId())) {
                return;
            }
            // When several categories are present, replace wins over remove, and remove wins over
            // progress.
            if (categories.contains("kDAOCategory_RowReplace")) {
                queryMessage(GetDataTask.createAddTask(message));
            } else if (categories.contains("kDAOCategory_RowRemove")) {
                queryMessage(GetDataTask.createDelTask(message));
            } else if (categories.contains("kDAOCategory_RowProgress")) {
                queryMessage(GetDataTask.createUpdateProgressTask(message));
            }
        } else if ("kDAOAction_GroupTable".equals(action)) {
            if (categories != null && categories.contains("kDAOCategory_RowReplace")) {
                GroupModel group = (GroupModel) intent.getExtras().get("group");
                // Type 1 with the group id matches only this page's group chat. The model is
                // reloaded first, then the title and avatar are refreshed.
                if (group != null && chatProperty.compareTypeAndSession(1, group.getId())) {
                    chatProperty.updateModel();
                    m_chatView.updateTitle(group.getDisplayName());
                    m_chatView.updateAvatar();
                }
            }
        } else if ("ACTION_CHAT_PROCESS".equals(action)) {
            String sid = intent.getStringExtra("KEY_SESSIONID");
            if (TextUtils.isEmpty(sid) || !sid.equals(chatProperty.getSessionId())) {
                return;
            }
            final long rowId = intent.getLongExtra("KEY_ROWID", -1);
            long type = intent.getIntExtra("KEY_SESSIONTYPE", -1);
            // Ignored unless a positive row id and a session type equal to this chat's type
            // arrived; the -1 defaults fail this test.
            if (rowId <= 0 || type < 0 || type != chatProperty.getChatType()) {
                return;
            }
            if (workHandler != null) {
                // Posted to the work thread so the progress update runs between rebuilds rather
                // than alongside one.
                workHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        BaseChatItem item = rowItems.get(rowId);
                        if (item != null) {
                            item.updateUploadProgress();
                        }
                    }
                });
            }
        }
    }

    /**
     * Creates the work thread. Until this runs, and again after destroy, queryMessage drops every
     * task.
     */
    @Override
    public void init() {
        workHandler = ChatControl.startWorkThread("chat_logic");
    }

    @Override
    public void destroy() {
        // Set inactive first, so a later sendMessageReaded defers instead of acking.
        isActive = false;
        if (workHandler != null) {
            ChatControl.quitWorkThread(workHandler);
            // Nulling the handler makes later queryMessage and doLoadPreMore calls do nothing.
            workHandler = null;
        }
        // Audio is released through ChatControl even when the work thread was never started.
        ChatControl.releaseAudio();
        if (chatPicManager != null) {
            chatPicManager.destroy();
            chatPicManager = null;
        }
    }

    @Override
    public void queryMessage(GetDataTask task) {
        if (workHandler != null) {
            // Each task gets its own runnable; the runnables run in posting order on the work
            // thread.
            workHandler.post(new TaskRunnable(task));
        }
    }

    private ChatMessageDao getMessageDao() {
        // The table follows getChatType, which is 0 in this class.
        return CocoDBFactory.getInstance().getChatMessageDao(getChatType());
    }

    private void loadRecent(GetDataTask task) {
        List<ChatMessageModel> list = new ArrayList<ChatMessageModel>();
        ChatMessageDao dao = getMessageDao();
        if (dao != null) {
            // 20 is the page size of a plain recent load.
            hasMoreMessages = dao.getMessagesBySession(chatProperty.getSessionId(), 20, list);
        }
        // buildRows sorts list in place, so checkLastMsgAnimation afterwards sees it oldest first.
        postUpdate(buildRows(list, hasMoreMessages), task);
        if (task.isCheckLastMsgAnimation()) {
            checkLastMsgAnimation(task, list);
        }
    }

    private void loadUnreadByCount(GetDataTask task) {
        List<ChatMessageModel> list = new ArrayList<ChatMessageModel>();
        ChatMessageDao dao = getMessageDao();
        if (dao != null) {
            // Like loadRecent, but the task sets how many messages to load.
            hasMoreMessages = dao.getMessagesBySession(chatProperty.getSessionId(), task.getLoadCount(), list);
        }
        postUpdate(buildRows(list, hasMoreMessages), task);
        if (task.isCheckLastMsgAnimation()) {
            checkLastMsgAnimation(task, list);
        }
    }

    /**
     * Loads the page before the first loaded row and merges it with the rows already held.
     */
    private void loadPreMore(GetDataTask task) {
        List<ChatMessageModel> list = new ArrayList<ChatMessageModel>();
        ChatMessageDao dao = getMessageDao();
        if (dao != null) {
            // The page is taken before firstRowId, the oldest row now shown.
            hasMoreMessages = dao.getMessagesBySession(firstRowId, chatProperty.getSessionId(), 20, list);
        }
        postUpdate(buildRows(ChatControl.loadedWith(rowMessages, list), hasMoreMessages), task);
    }

    /**
     * Loads from the given row on, for a search result or a replied-to message.
     */
    private void loadFromRow(GetDataTask task) {
        // Kept in searchRowId; getMessagesAfterRow loads this session's messages from that row on.
        searchRowId = task.getSearchRow();
        List<ChatMessageModel> list = new ArrayList<ChatMessageModel>();
        ChatMessageDao dao = getMessageDao();
        if (dao != null) {
            hasMoreMessages = dao.getMessagesAfterRow(chatProperty.getSessionId(), searchRowId, list);
        }
        postUpdate(buildRows(list, hasMoreMessages), task);
    }

    /**
     * Adds or refreshes the row of a single message.
     */
    private void addRow(GetDataTask task) {
        ChatMessageModel message = task.getActionMessage();
        if (message == null) {
            return;
        }
        // Stored before the rebuild so the new or changed message is among the values copied
        // below.
        rowMessages.put(message.getRowid(), message);
        BaseChatItem item = rowItems.get(message.getRowid());
        if (item != null) {
            // The same type keeps the row; only its model is swapped in.
            if (item.getMessageDBInfo().getMsgtype() == message.getMsgtype()) {
                item.setMessageDBInfo(message);
                notifyPostUpdateUi();
                // An in-place refresh returns here, so the message is not acked or parsed for
                // animation again.
                return;
            } else {
                // A changed message type needs a different row class, so the cached row is dropped
                // and createRow makes a new one.
                rowItems.remove(message.getRowid());
            }
        }
        List<ChatMessageModel> list = new LinkedList<ChatMessageModel>();
        // The rebuild covers all cached messages, not only the new one, so positions and merges
        // are recomputed.
        list.addAll(rowMessages.values());
        postUpdate(buildRows(list, hasMoreMessages), task);
        // The read ack and the animation check run after the new list is posted.
        sendMessageReaded(message);
        parseMsgForChatAnim(message.getContent());
    }

    private void updateRowProgress(GetDataTask task) {
        ChatMessageModel message = task.getActionMessage();
        if (message == null) {
            return;
        }
        // Only rows already loaded are replaced.
        if (rowMessages.get(message.getRowid()) != null) {
            rowMessages.put(message.getRowid(), message);
        }
        BaseChatItem item = rowItems.get(message.getRowid());
        if (item != null) {
            // Only the cached row redraws its progress. No rebuild runs, so row positions stay as
            // they are.
            item.updateProgress(message);
        }
    }

    private void deleteRow(GetDataTask task) {
        ChatMessageModel message = task.getActionMessage();
        if (message == null) {
            return;
        }
        // Dropping the message from both caches makes the rebuild lay out the remaining messages
        // and forget this row.
        rowMessages.remove(message.getRowid());
        rowItems.remove(message.getRowid());
        List<ChatMessageModel> list = new LinkedList<ChatMessageModel>();
        list.addAll(rowMessages.values());
        postUpdate(buildRows(list, hasMoreMessages), null);
    }

    private void clearRows() {
        rowMessages.clear();
        rowItems.clear();
        // The view gets an empty list, with no load-more or trailing empty row.
        postUpdate(new LinkedList<ListItemData>(), null);
    }

    private void batchUpdateRows(GetDataTask task) {
        List<ChatMessageModel> list = task.getActionMessageList();
        if (list == null || list.size() <= 0) {
            return;
        }
        for (ChatMessageModel m : list) {
            BaseChatItem item = rowItems.get(m.getRowid());
            if (item != null) {
                // Messages without a cached row are skipped, so a batch adds no rows. Cached rows
                // take the new model, and one refresh then covers the whole batch.
                rowMessages.put(m.getRowid(), m);
                item.setMessageDBInfo(m);
            }
        }
        notifyPostUpdateUi();
    }

    private void batchDeleteRows(GetDataTask task) {
        List<ChatMessageModel> list = task.getActionMessageList();
        if (list == null || list.size() <= 0) {
            return;
        }
        // Taken before the rebuild so a change to the newest row can be detected.
        long lastRowIdBefore = this.lastRowId;
        ChatMessageModel lastRemoved = null;
        for (ChatMessageModel m : list) {
            rowMessages.remove(m.getRowid());
            rowItems.remove(m.getRowid());
            // After the loop this holds the last message of the task's list, which is passed on as
            // the removed message.
            lastRemoved = m;
        }
        List<ChatMessageModel> rest = new LinkedList<ChatMessageModel>();
        rest.addAll(rowMessages.values());
        postUpdate(buildRows(rest, hasMoreMessages), null);
        // buildRows has recomputed lastRowId: a different value means the newest row was removed,
        // so the session shows the new last message, or an empty one when none is left.
        if (lastRowIdBefore != lastRowId) {
            ChatControl.updateSessionLastMessage(this.lastMessage, lastRemoved);
        }
    }

    private void postUpdate(List<ListItemData> list, GetDataTask task) {
        // playNextVoice walks this list, so it is always the list last handed to the view.
        this.itemList = list;
        if (m_chatView != null) {
            m_chatView.postUpdate(list, task);
        }
    }

    private List<ListItemData> buildRows(List<ChatMessageModel> messages, boolean hasMore) {
        // Row layout: an optional load-more row, then for each message an unread line and a date
        // row where due, then its own row. One empty row ends the list when anything was added.
        List<ListItemData> list = new LinkedList<ListItemData>();
        if (hasMore) {
            list.add(new ChatItemLoadMore(this));
        }
        // For example, messages 5, 6 and 9 on one day, with unreadLineRowId 6, give: load-more,
        // date, 5, line, 6, 9, empty.
        int count = messages.size();
        // Sorts the caller's list in place by ascending row id; checkLastMsgAnimation relies on it.
        ChatControl.sortByRowId(messages);
        long lastTime = 0;
        boolean unreadLinePending = true;
        // -1 stands for no previous sender, so the next mergeable row starts a new run.
        long lastFromId = -1;
        String timeText = null;
        for (int i = 0; i < count; ++i) {
            final ChatMessageModel message = messages.get(i);
            if (message == null) {
                continue;
            }
            if (i == 0) {
                firstRowId = message.getRowid();
            }
            if (i == count - 1) {
                lastRowId = message.getRowid();
                lastMessage = message;
            }
            // Each laid-out message goes into rowMessages; this is how page loads fill the cache.
            rowMessages.put(message.getRowid(), message);
            // The unread line goes once before the first row at or after the marked row.
            if (unreadLinePending && unreadLineRowId > 0 && message.getRowid() >= unreadLineRowId) {
                unreadLinePending = false;
                list.add(new ChatItemGroupSepline());
            }
            // A date row goes in when more than a day passed or time runs backwards.
            if (ChatControl.isNewDay(message, lastTime)) {
                ChatItemTime timeItem = new ChatItemTime(message.getDisplaytime());
                // The date text is kept and stamped on every new row built until the next date
                // row.
                timeText = timeItem.getDataString();
                list.add(timeItem);
                lastTime = ChatControl.startOfDay(message);
                // A date row breaks the sender run, so the first row of a new day is drawn
                // unmerged.
                lastFromId = -1;
            }
            BaseChatItem item = rowItems.get(message.getRowid());
            if (item != null) {
                // A cached row is kept unless its merge with the previous sender no longer fits.
                boolean keep = true;
                if (1 == getChatType()) {
                    // For example, a cached row drawn merged under sender 7 is rebuilt when the
                    // message above it now comes from sender 9, as after a deletion between them.
                    keep = lastFromId == message.getFromuid() || !item.isSubMergedUi();
                    if (keep) {
                        lastFromId = item.hasMergeAbility() ? message.getFromuid() : -1;
                    }
                }
                if (keep) {
                    // Reused rows get the current model and their new position. They keep the date
                    // text they were built with.
                    item.setMessageDBInfo(message);
                    item.setPos(list.size());
                    list.add(item);
                    if (highlightRowId == message.getRowid()) {
                        item.setPressed(true);
                    }
                    continue;
                }
            }
            item = createRow(message);
            // In group chats a row merges with the previous one when both come from the same
            // sender; a row that cannot merge breaks the run.
            if (1 == getChatType()) {
                if (item.hasMergeAbility()) {
                    // Senders 7, 7 and 9 give rows that are unmerged, merged and unmerged.
                    item.setSubMergedUi(lastFromId == message.getFromuid());
                    lastFromId = message.getFromuid();
                } else {
                    lastFromId = -1;
                }
            }
            item.setPos(list.size());
            item.setDataString(timeText);
            // Cached so the next rebuild can reuse the row.
            rowItems.put(message.getRowid(), item);
            list.add(item);
            if (highlightRowId == message.getRowid()) {
                item.setPressed(true);
            }
        }
        if (count == 0) {
            // With no messages, lastRowId and lastMessage are reset; firstRowId keeps its earlier
            // value.
            lastRowId = 0;
            lastMessage = null;
        }
        if (list.size() > 0) {
            // An empty layout stays empty: the view gets no trailing row when there is neither a
            // message nor a load-more row.
            list.add(new ChatItemEmpty());
        }
        return list;
    }

    /**
     * Message types this page has no row for show the update-the-app row.
     */
    private BaseChatItem createRow(ChatMessageModel message) {
        // Each type maps to one row class. Text and wrapped text share one, as do both image types
        // and all eight group notice types.
        switch (message.getMsgtype()) {
            case ChatMessageModel.kChatMsgType_Text:
            case ChatMessageModel.kChatMsgType_WrapText:
                return new ChatItemText(message, actions);
            case ChatMessageModel.kChatMsgType_Image:
            case ChatMessageModel.kChatMsgType_OrigImage:
                return new ChatItemPicture(message, actions);
            case ChatMessageModel.kChatMsgType_Audio:
                return new ChatItemVoice(message, actions);
            case ChatMessageModel.kChatMsgType_RTC:
                return new ChatItemVoip(message, actions);
            case ChatMessageModel.kChatMsgType_ContactCard:
                return new ChatItemContactcard(message, actions);
            case ChatMessageModel.kChatMsgType_Location:
                return new ChatItemLocation(message, actions);
            case ChatMessageModel.kChatMsgType_Webclip:
                return new ChatItemWebclip(message, actions);
            case ChatMessageModel.kChatMsgType_Gif:
                return new ChatItemGif(message, actions);
            case ChatMessageModel.kChatMsgType_Sticker:
                return new ChatItemSticker(message, actions);
            case ChatMessageModel.kChatMsgType_ShareSticker:
                return new ChatItemShareSticker(message, actions);
            case ChatMessageModel.kChatMsgType_ShortVideo:
                return new ChatItemVideo(message, actions);
            case ChatMessageModel.kChatMsgType_OfficialCard:
                return new ChatItemOfficialcard(message, actions);
            case ChatMessageModel.kChatMsgType_Expire:
                return new ChatItemExpire(message, actions);
            case ChatMessageModel.kChatMsgType_P2PSys_Chatfirst:
                return new ChatItemFirstSys(message, actions);
            case ChatMessageModel.kChatMsgType_GroupAdd:
            case ChatMessageModel.kChatMsgType_GroupRemove:
            case ChatMessageModel.kChatMsgType_GroupRename:
            case ChatMessageModel.kChatMsgType_GroupAvatarChange:
            case ChatMessageModel.kChatMsgType_GroupLeaderChange:
            case ChatMessageModel.kChatMsgType_GroupCreate:
            case ChatMessageModel.kChatMsgType_GroupLeaderCancle:
            case ChatMessageModel.kChatMsgType_GroupBanUser:
                return new ChatItemGroupSys(message, actions);
            case ChatMessageModel.kChatMsgType_GroupRefuse:
                return new ChatItemGroupSysRefuse(message, actions);
            case ChatMessageModel.kChatMsgType_GroupVoip:
                return new ChatItemGroupVoip(message, actions);
            case ChatMessageModel.kChatMsgType_MutiRichmedia:
                return new ChatItemMutiRichMediaItem(message, actions);
            case ChatMessageModel.kChatMsgType_Music:
                return new ChatItemMusic(message, actions);
            case ChatMessageModel.kChatMsgType_Richmedia:
                return new ChatItemRichMedia(message, actions);
            default:
                return new ChatItemFuture(message, actions);
        }
    }

    /**
     * The chat target's id: the sender id of read acks and the destination of sends.
     */
    protected long getChatToUid() {
        return chatProperty.getSessionValue();
    }

    private boolean isSelfChat() {
        // The self chat is the one-to-one chat, type 0, whose target is the user's own id. No read
        // state is sent for it.
        return chatProperty.getChatType() == 0 && chatProperty.getSessionValue() == HelperFunc.getUserId();
    }

    protected int getChatType() {
        // 0 here. The message dao, the group merging in buildRows and markSessionReadForWeb's
        // service all follow this value, so a subclass changes them by overriding it.
        return 0;
    }

    @Override
    public void doLoadPreMore() {
        if (workHandler != null) {
            // The older page is loaded 120 ms later through the same queue.
            workHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    queryMessage(GetDataTask.createLoadPreMoreTask());
                }
            }, 120);
        }
    }

    @Override
    public void onActivityResume() {
        isActive = true;
        // The page's session becomes the current one before the unread count is cleared.
        SessionUtil.setCurrentSession(sessionModel);
        changeSession();
        // Read acks deferred while inactive are sent now.
        if (pendingRead) {
            // The flag is cleared before sending, so one resume sends one session ack.
            pendingRead = false;
            sendSessionReaded();
            markSessionReadForWeb();
        }
    }

    @Override
    public void onActivityPause() {
        isActive = false;
        // Inactive from here on, so message acks wait in pendingRead until the next resume.
        ChatControl.leaveSession();
    }

    @Override
    public void changeSession() {
        final String sessionId = chatProperty.getSessionId();
        // Clearing the mention and unread counts runs off the calling thread, in its own runnable.
        ThreadUtils.runAsync(new Runnable() {
            @Override
            public void run() {
                clearUnreadCount(sessionId);
            }
        }, "chage session");
    }

    protected void clearUnreadCount(String sessionId) {
        SessionUtil.clearMentionAndUnreadCount(sessionId, chatProperty.getChatType());
    }

    @Override
    public void sendText(String content, List<SimpleAtData> listAt) {
        // The animation check runs on the text before it is sent.
        parseMsgForChatAnim(content);
        // removeReplyMsg takes the pending reply out, so it goes with this send only.
        ChatMessageHelper.sendText(getChatToUid(), content, chatProperty.getChatType(),
                ChatMessageUtil.buildRelateMsg(removeReplyMsg()));
    }

    @Override
    public void onPlayResult(Object result) {
        // Resets the finished row's play UI, then tries the next unread voice, then refreshes the
        // list.
        if (result instanceof ChatItemVoice) {
            ((ChatItemVoice) result).resetPlayUI();
        }
        playNextVoice();
        if (m_chatView != null) {
            m_chatView.postRefreshListView(false);
        }
    }

    @Override
    public void notifyPostUpdateUi() {
        // Used after rows change in place, when no new list is built.
        if (m_chatView != null) {
            m_chatView.postRefreshListView(true);
        }
    }

    /**
     * Plays the next unplayed received voice message after the one that just ended.
     */
    private void playNextVoice() {
        ChatAudioController audio = ChatAudioManager.getInstance();
        // Nothing follows unless the audio manager still holds a pending row id.
        if (!audio.hasPendingRowId()) {
            return;
        }
        // itemList is in ascending row order, so the first match is the closest later voice. With
        // pending row 40 and voices at 35 (unplayed), 42 (played) and 45 (received, unplayed), row
        // 45 plays.
        for (ListItemData data : itemList) {
            if (!(data instanceof ChatItemVoice)) {
                continue;
            }
            ChatItemVoice item = (ChatItemVoice) data;
            if (!item.isRecvMessage() || !item.isUnplayed()
                    || item.getMsgRowId() <= audio.getPendingRowId()) {
                continue;
            }
            if (m_chatView != null) {
                m_chatView.postScrollTo(item.getPos());
            }
            audio.startPlayVoice(item, true, getChatType());
            return;
        }
        // No later unplayed voice was found, so the pending row is dropped and nothing plays next.
        audio.clearPending();
    }

    @Override
    public void deleteMessage(ChatMessageModel cmodel) {
        if (cmodel == null) {
            return;
        }
        long rowid = cmodel.getRowid();
        ChatMessageDao dao = getMessageDao();
        // Without a dao nothing is removed, not even the media.
        if (dao == null) {
            return;
        }
        // The media goes before the row; the dao's remove broadcast takes the row off the list.
        cmodel.deleteMediaResource();
        dao.removeMessage(cmodel);
        // Removing the newest message makes the session show the previous one. That is the first
        // message of the page before rowid, or none when that page is empty.
        if (rowid == lastRowId) {
            List<ChatMessageModel> list = new ArrayList<ChatMessageModel>();
            dao.getMessagesBySession(rowid, chatProperty.getSessionId(), 20, list);
            ChatControl.updateSessionLastMessage(list.size() > 0 ? list.get(0) : null, cmodel);
        }
    }

    @Override
    public void forwardMessage(Context context, ChatMessageModel cmodel) {
        // The intent comes from ChatControl, and the result returns to the view under the forward
        // request code.
        Intent intent = ChatControl.forwardIntent(context, cmodel);
        if (m_chatView != null) {
            m_chatView.startActivityForResult(intent, ChatConstants.REQUEST_RESULT.REQUEST_CODE_FORWARD);
        }
    }

    @Override
    public void downloadSticker(Context ctx, ChatMessageModel model) {
        ChatControl.openStickerSet(ctx, model);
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
        ChatControl.registerAudioCallback(this);
    }

    @Override
    public void onReconnectSucess() {
        // A reconnect resends the session read ack.
        sendSessionReaded();
    }

    /**
     * Tells the peer that its messages are read, or only that they arrived when read receipts are
     * off. Skipped for the chat with oneself.
     */
    protected void sendSessionReaded() {
        if (isSelfChat()) {
            return;
        }
        // The target is read now. The service call runs later on the notify work handler and is
        // skipped if the service is not available yet.
        final long targetId = getChatToUid();
        CocoServerNotifyImplBase.getWorkHandler().post(new Runnable() {
            @Override
            public void run() {
                P2PChatMessageService service = CocoBizServiceMgr.getP2PChatMessageService();
                if (service == null) {
                    return;
                }
                if (UserPrefs.isHaveReadPrivacyEveryone()) {
                    service.sendSessionMessageReaded(targetId);
                } else {
                    service.markSessionMessageReaded(targetId);
                }
            }
        });
    }

    @Override
    public void markSessionReadForWeb() {
        if (isSelfChat()) {
            return;
        }
        final long targetId = getChatToUid();
        CocoServerNotifyImplBase.getWorkHandler().post(new Runnable() {
            @Override
            public void run() {
                // The service is chosen by getChatType, so the chat type decides which service is
                // called.
                ChatMessageService service = CocoBizServiceMgr.getChatMessageService(getChatType());
                if (service == null) {
                    return;
                }
                service.sendSessionReadForWeb(targetId);
            }
        });
    }

    /**
     * Acks a received message as read while the page is active; otherwise the ack waits for
     * onActivityResume. With read receipts off the message is only marked read locally.
     */
    protected void sendMessageReaded(ChatMessageModel msgInfo) {
        if (isSelfChat()) {
            return;
        }
        // Only messages that allow a read ack and were sent by the chat target count; the user's
        // own messages and other senders return here.
        if (!msgInfo.canAckRead() || msgInfo.getFromuid() != getChatToUid()) {
            return;
        }
        if (isActive) {
            P2PChatMessageService service = CocoBizServiceMgr.getP2PChatMessageService();
            if (service == null) {
                return;
            }
            if (UserPrefs.isHaveReadPrivacyEveryone()) {
                service.sendAckMessage(msgInfo.getFromuid(), msgInfo.getMsgtime(), msgInfo.getSrvtime(), true, true);
            } else {
                // With read receipts off, the message gets status 4 and is written back to the
                // one-to-one message table; no ack goes out.
                msgInfo.setStatus(4);
                P2PChatMessageDao dao = CocoDBFactory.getInstance().getP2PMessageDao();
                if (dao != null) {
                    dao.updateMessage(msgInfo);
                }
            }
            markSessionReadForWeb();
        } else {
            // On an inactive page only the flag is set; onActivityResume later sends a
            // session-wide ack instead of this message's ack.
            pendingRead = true;
        }
    }

    /**
     * Looks for chat animation keywords in the newest loaded messages, at most the unread count
     * and at most 20, newest first; it stops at the first match.
     */
    private void checkLastMsgAnimation(GetDataTask task, List<ChatMessageModel> messages) {
        if (task == null || messages == null || messages.size() <= 0) {
            return;
        }
        int range = ChatControl.firstToCheck(task.getUnreadCount(), messages);
        // Walks down from the newest message to index range, so the newest keyword found wins.
        for (int i = messages.size() - 1; i >= range; i--) {
            if (parseMsgForChatAnim(messages.get(i).getContent())) {
                break;
            }
        }
    }

    protected boolean parseMsgForChatAnim(String text) {
        // The parser reports a match to the view set in the constructor.
        if (m_chatView != null) {
            return chatMessageParser.parseMessage(text);
        }
        return false;
    }

    @Override
    public void saveLastReadRow() {
        SessionLastReadDao lastReadDao = CocoDBFactory.getInstance().getSessionLastReadDao();
        if (lastReadDao != null) {
            // Stores the newest row of the last rebuild, or 0 after an empty one.
            lastReadDao.saveSessionLastReadRow(chatProperty.getSessionId(), lastRowId);
        }
    }

    @Override
    public long getLastReadRow() {
        return lastReadRowId;
    }

    @Override
    public long getMinRowId() {
        return firstRowId;
    }

    @Override
    public void setAddUnreadLine() {
        // Takes firstRowId as it stands now; the line appears before that row on the next rebuild.
        unreadLineRowId = firstRowId;
    }

    @Override
    public boolean isTrustSession() {
        return chatProperty.isTruestSession();
    }

    @Override
    public PublicAccountModel getPublicAccountModel() {
        return chatProperty.getM_publicAccount();
    }

    @Override
    public void setSelectMode(boolean bFlag) {
        setSelectMode(bFlag, -1);
    }

    @Override
    public void setSelectMode(boolean bFlag, long itemRowIndex) {
        // true enters select mode with that row selected when positive; false leaves it and
        // clears the selection.
        selectMode = bFlag;
        selectedRowIds = ChatControl.selectRows(bFlag, itemRowIndex, selectedRowIds);
        if (m_chatView != null) {
            m_chatView.postRefreshListView(false);
            m_chatView.updateTitleBar();
            m_chatView.updateChatBar();
            m_chatView.updateSelectedCount(selectedRowIds.size());
        }
    }

    @Override
    public boolean isSelectMode() {
        return selectMode;
    }

    @Override
    public void onItemSelectClick(long rowIndex) {
        // Toggles the row in selectedRowIds; only the count is redrawn.
        ChatControl.toggleRow(selectedRowIds, rowIndex);
        if (m_chatView != null) {
            m_chatView.updateSelectedCount(selectedRowIds.size());
        }
    }

    @Override
    public boolean isInSelectItems(long rowIndex) {
        // Ids here are row ids, as passed to setSelectMode and onItemSelectClick.
        return selectedRowIds.contains(rowIndex);
    }

    @Override
    public void doDeleteSelected(final Context context) {
        if (selectedRowIds == null || selectedRowIds.isEmpty()) {
            return;
        }
        ChatControl.confirmDeleteSelected(context, selectedRowIds.size(), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The selection is copied and reset first; rows no longer loaded are skipped.
                List<Long> copy = new ArrayList<Long>(selectedRowIds);
                selectedRowIds = new ArrayList<Long>();
                List<ChatMessageModel> messages = ChatControl.loadedMessages(copy, rowMessages);
                // The list is updated through the work queue before the database delete runs here,
                // and the media files are deleted last.
                queryMessage(GetDataTask.createBatchDeleteTask(messages));
                setSelectMode(false);
                ChatMessageDao dao = getMessageDao();
                if (dao == null) {
                    return;
                }
                dao.removeBatchMessage(messages);
                if (m_chatView != null) {
                    // The selection was reset above, so this shows a count of 0.
                    m_chatView.updateSelectedCount(selectedRowIds.size());
                }
                for (ChatMessageModel message : messages) {
                    message.deleteMediaResource();
                }
            }
        });
    }

    @Override
    public void doForwardSelected(final Context context) {
        if (selectedRowIds.isEmpty()) {
            return;
        }
        // Forwarded in chat order; rows that cannot be forwarded are left out after a warning.
        final List<ChatMessageModel> messages = new ArrayList<ChatMessageModel>();
        // A true result means the user must confirm before anything opens.
        boolean warned = ChatControl.collectForwardable(selectedRowIds, rowMessages, messages);
        if (warned) {
            ChatControl.confirmForward(context, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Nothing forwardable remained, so confirming only leaves select mode.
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

    private void openForward(Context context, List<ChatMessageModel> messages) {
        if (messages.isEmpty()) {
            return;
        }
        Intent intent = ChatControl.forwardListIntent(context, messages);
        if (m_chatView != null) {
            m_chatView.startActivityForResult(intent, ChatConstants.REQUEST_RESULT.REQUEST_CODE_FORWARD);
        }
    }

    @Override
    public void onClickReplyMsg(ChatMessageModel model) {
        // Ignored for an invalid chat. Otherwise it becomes this session's pending reply.
        if (model == null || chatProperty.isChatInvalid()) {
            return;
        }
        // replyMessages is keyed by session id, so each session keeps at most one pending reply,
        // replaced by the latest click.
        ChatControl.replyMessages().put(chatProperty.getSessionId(), model);
        if (m_chatView != null) {
            m_chatView.updateReplyMsgBar(true);
        }
    }

    @Override
    public ChatMessageModel getReplyMsg() {
        // This session's pending reply, or null when none is set.
        return ChatControl.replyMessages().get(chatProperty.getSessionId());
    }

    @Override
    public ChatMessageModel removeReplyMsg() {
        ChatMessageModel reply = ChatControl.replyMessages().remove(chatProperty.getSessionId());
        // The reply bar hides only when a reply was actually pending.
        if (reply != null && m_chatView != null) {
            m_chatView.updateReplyMsgBar(false);
        }
        return reply;
    }

    /**
     * Scrolls to the replied-to message (sender uid and message id), loading from its row when it
     * is above the loaded rows.
     */
    @Override
    public void goSelectReplyItem(long lastMsgRow, long curRow) {
        // Unpresses any earlier highlight first.
        clearReplyRow();
        ChatMessageDao dao = getMessageDao();
        if (dao == null) {
            return;
        }
        // Looks up the replied-to message by the two ids passed in.
        ChatMessageModel message = dao.getMessage(lastMsgRow, curRow);
        if (message == null) {
            if (m_chatView != null) {
                // The view is told when the replied-to message no longer exists.
                m_chatView.onReplyMsgMissed();
            }
            return;
        }
        // Set before either path, so the row is drawn pressed, including by the rebuild after a
        // row load.
        highlightRowId = message.getRowid();
        // At or after firstRowId the message is among the loaded rows; the view scrolls only if
        // its row is cached.
        if (message.getRowid() >= firstRowId) {
            BaseChatItem item = rowItems.get(message.getRowid());
            if (item != null && m_chatView != null) {
                m_chatView.selectReplyPos(item.getPos());
                item.setPressed(true);
            }
        } else {
            // Older than the loaded rows: a reply row load rebuilds from that row, and buildRows
            // presses it through highlightRowId.
            queryMessage(GetDataTask.createLoadReplyRowTask(message.getRowid()));
        }
    }

    @Override
    public void clearReplyRow() {
        // Positive only while a row is highlighted; 0 and -1 skip the lookup.
        if (highlightRowId > 0) {
            BaseChatItem item = rowItems.get(highlightRowId);
            if (item != null) {
                item.setPressed(false);
            }
            highlightRowId = -1;
        }
    }

    @Override
    public void setSelectRow(long rowIndex) {
        // Takes effect on the next rebuild, which draws that row pressed.
        highlightRowId = rowIndex;
    }

    @Override
    public boolean isChatInvalid() {
        // A missing property counts as invalid.
        return chatProperty == null || chatProperty.isChatInvalid();
    }

    @Override
    public void showLoading() {
        if (m_chatView != null) {
            m_chatView.showLoadingDialog();
        }
    }

    /**
     * A long press on an avatar; only group chats use it (GroupChatControl).
     */
    @Override
    public void dealAt(long uid) {
    }

    @Override
    public boolean isActive() {
        return isActive;
    }

    /**
     * One queued task; run dispatches on the task's action to the loader or row method above.
     */
    private class TaskRunnable implements Runnable {
        private final GetDataTask task;

        private TaskRunnable(GetDataTask task) {
            this.task = task;
        }

        @Override
        public void run() {
            // A null task does nothing.
            if (task == null) {
                return;
            }
            AZusLog.d("ChatLogic", "run task, action = " + task.getAction());
            switch (task.getAction()) {
                case GetDataTask.ACTION_LAODRECENT:
                    loadRecent(task);
                    break;
                case GetDataTask.ACTION_LOAD_PRE_MORE:
                    loadPreMore(task);
                    break;
                case GetDataTask.ACTION_ADD:
                    addRow(task);
                    break;
                case GetDataTask.ACTION_DELETE:
                    deleteRow(task);
                    break;
                case GetDataTask.ACTION_UPDATEPROGRESS:
                    updateRowProgress(task);
                    break;
                case GetDataTask.ACTION_CLEAR:
                    clearRows();
                    break;
                // Search results and reply jumps share the load from a given row.
                case GetDataTask.ACTION_FROMSERACH:
                case GetDataTask.ACTION_LOAD_REPLYROW:
                    loadFromRow(task);
                    break;
                case GetDataTask.ACTINO_BATCH_UPDATE:
                    batchUpdateRows(task);
                    break;
                case GetDataTask.ACTION_LOAD_UNREADBYCOUNT:
                    loadUnreadByCount(task);
                    break;
                case GetDataTask.ACTION_BATCH_DELETE:
                    batchDeleteRows(task);
                    break;
                // Unknown actions are dropped.
                default:
                    break;
            }
        }
    }
}
