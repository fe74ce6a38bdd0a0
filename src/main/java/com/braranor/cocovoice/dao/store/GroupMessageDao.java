/*
 * Reads and writes group chat messages in the GroupMessageModel table through the DatabaseManager
 * held by DaoManager, and turns rows into ChatMessageModel objects with
 * GroupMessageUtil.toChatMessage. Each method that touches the database fetches the manager first;
 * if it is null, the method returns an empty list, null or false without doing anything. Saves and
 * single deletes are followed by DaoBroadcasts notices, and message deletions also tell the
 * message service. Most queries filter by sessionid and a fixed set of msgtype values, and some
 * mark their results with setFromGroupTable.
 */
package com.braranor.cocovoice.dao.store;

import com.obrilia.android.database.BaseModel;
import com.obrilia.android.database.DBOperateAsyncListener;
import com.obrilia.android.database.DBOperateDeleteListener;
import com.obrilia.android.database.DatabaseManager;
import com.obrilia.android.database.DatabaseOptionType;
import com.braranor.cocovoice.bizlogicservice.ServiceLocator;
import com.braranor.cocovoice.bizlogicservice.impl.GroupMessageUtil;
import com.braranor.cocovoice.dao.DaoBroadcasts;
import com.braranor.cocovoice.dao.DaoManager;
import com.braranor.cocovoice.dao.model.blobs.MiniGameBlob;
import com.braranor.cocovoice.dao.model.chatmessage.ChatMessageModel;
import com.braranor.cocovoice.dao.model.chatmessage.GroupMessageModel;
import com.braranor.cocovoice.dao.model.chatmessage.MiniGameChatMessage;
import com.braranor.cocovoice.utils.AppUtils;
import com.selvevik.javaserver.imchatserver.proto.MiniGamePB;

import java.util.LinkedList;
import java.util.List;

public class GroupMessageDao extends BaseDao implements com.braranor.cocovoice.dao.ChatMessageDao {
    @Override
    public ChatMessageModel getLastMessage(String uuid) {
        return null;
    }

    @Override
    public void save(ChatMessageModel message) {
        DatabaseManager databaseManager = DaoManager.getInstance().getDatabaseManager();
        if (databaseManager == null) {
            return;
        }

        // encodeBlob runs before replace, so the row is written from the model after its blob has
        // been encoded.
        message.encodeBlob();
        // The cast requires a GroupMessageModel. Any other ChatMessageModel throws
        // ClassCastException here, after encodeBlob has already run.
        GroupMessageModel message0 = (GroupMessageModel) message;
        databaseManager.replace(GroupMessageModel.class, message0, new DBOperateAsyncListener() {
            @Override
            public <T extends BaseModel> void onPostExecute(DatabaseOptionType
                                                                    optionType, Class<T> clazz, List<T> dataSource, List<T> models) {
            }
        });
        // The broadcast is sent straight after replace is called, not from the empty callback, so
        // it does not depend on that callback ever running.
        DaoBroadcasts.sendChatMessage("kDAOCategory_RowReplace", message);
    }

    @Override
    public void update(ChatMessageModel message) {
    }

    @Override
    public void delete(ChatMessageModel message) {

        DatabaseManager databaseManager = DaoManager.getInstance().getDatabaseManager();
        if (databaseManager == null) {
            return;
        }
        // The row id becomes the single bound argument. The empty listener ignores the count of
        // deleted rows.
        databaseManager.delete(GroupMessageModel.class, "rowid=?", new String[]{message.getRowid() + ""}, new DBOperateDeleteListener() {

            @Override
            public <T extends BaseModel> void onDeleteCallback(Class<T> clazz,
                                                               int rows) {
            }
        });
        // Listeners are notified and then the message service, in that order, whether or not a row
        // matched the rowid.
        DaoBroadcasts.sendChatMessage("kDAOCategory_RowRemove", message);

        ServiceLocator.getMessageService().onMessageDeleted(message);
    }

    @Override
    public void deleteAll(final List<ChatMessageModel> models) {
        DatabaseManager databaseManager = DaoManager.getInstance().getDatabaseManager();
        if (databaseManager == null) {
            return;
        }
        // A null list throws NullPointerException here. Each message is deleted by its rowid with
        // no listener, and the message service is told after each one. No RowRemove broadcast is
        // sent, unlike delete.
        for (ChatMessageModel message : models) {
            databaseManager.delete(GroupMessageModel.class, "rowid=?", new String[]{String.valueOf(message.getRowid())}, null);
            ServiceLocator.getMessageService().onMessageDeleted(message);
        }
    }

    @Override
    public void saveUnreadMessage(ChatMessageModel message) {
    }

    @Override
    public void deleteConversation(String sessionid) {
        DatabaseManager databaseManager = DaoManager.getInstance().getDatabaseManager();
        if (databaseManager == null) {
            return;
        }

        // Appending "" turns a null sessionid into the string "null", so a null id deletes only
        // rows whose sessionid is that text.
        databaseManager.delete(GroupMessageModel.class, "sessionid=?", new String[]{sessionid + ""}, new DBOperateDeleteListener() {

            @Override
            public <T extends BaseModel> void onDeleteCallback(Class<T> clazz,
                                                               int rows) {
            }
        });

        // One session-wide notice takes the place of per-message broadcasts, and the message
        // service is not called here.
        DaoBroadcasts.clearSessionMessages(sessionid);
    }

    @Override
    public ChatMessageModel getMessageBetween(long fromUid, long msgtime) {
        ChatMessageModel msg = null;
        DatabaseManager databaseManager = DaoManager.getInstance().getDatabaseManager();
        if (databaseManager == null) {
            return msg;
        }

        // No ordering is given, so if several rows share the sender and time, the first row the
        // database returns is the one converted.
        List<GroupMessageModel> models = databaseManager.select(GroupMessageModel.class, null, "fromuid=? and msgtime=?",
                new String[]{String.valueOf(fromUid), String.valueOf(msgtime)}, null, null, null, null);

        if (models != null && models.size() >= 1) {
            GroupMessageModel model = models.get(0);
            msg = GroupMessageUtil.toChatMessage(model);
        }

        return msg;
    }

    @Override
    public ChatMessageModel getMessage(long rowid) {

        ChatMessageModel msg = null;
        DatabaseManager databaseManager = DaoManager.getInstance().getDatabaseManager();
        if (databaseManager == null) {
            return msg;
        }

        // Returns null when no row has this rowid.
        List<GroupMessageModel> models = databaseManager.select(GroupMessageModel.class, null, "rowid=?",
                new String[]{String.valueOf(rowid)}, null, null, null, null);

        if (models != null && models.size() >= 1) {
            GroupMessageModel model = models.get(0);
            msg = GroupMessageUtil.toChatMessage(model);
        }

        return msg;
    }

    @Override
    public boolean loadMessagesByType(String uuid, int type, List<ChatMessageModel> dataSource) {
        // The type value goes into loadMessages' count position, and fromRowID 0 starts from the
        // newest row of the session.
        return loadMessages(0, uuid, type, dataSource);
    }

    @Override
    public List<ChatMessageModel> getFailedMessages(String uuid) {

        // The result is a new LinkedList. It is empty when the database is missing or nothing
        // matches, and never null.
        List<ChatMessageModel> models = new LinkedList<ChatMessageModel>();

        DatabaseManager databaseManager = DaoManager.getInstance().getDatabaseManager();
        if (databaseManager == null) {
            return models;
        }

        // Selects by session and type only: the pictures, types 1 and 4.
        List<GroupMessageModel> dbMessageRecords = databaseManager.select(
                GroupMessageModel.class,
                null,
                "sessionid=? and msgtype in (?,?)",
                new String[]{uuid, String.valueOf(1),
                        String.valueOf(4)}, null, null, null, null);

        if (dbMessageRecords != null) {

            for (GroupMessageModel dbMessageRecord : dbMessageRecords) {
                models.add(GroupMessageUtil.toChatMessage(dbMessageRecord));
            }
        }
        return models;
    }

    @Override
    public List<ChatMessageModel> getLinkMessages(String sessionid) {

        List<ChatMessageModel> models = new LinkedList<ChatMessageModel>();

        DatabaseManager databaseManager = DaoManager.getInstance().getDatabaseManager();
        if (databaseManager == null) {
            return models;
        }

        // These three types are the union of those used by getFailedMessages (1, 4) and
        // getImageMessages (14).
        List<GroupMessageModel> dbMessageRecords = databaseManager.select(
                GroupMessageModel.class,
                null, "sessionid=? and msgtype in (?,?,?)", new String[]{sessionid, String.valueOf(14),
                        String.valueOf(1), String.valueOf(4)}, null, null, null, null);

        // A null result from select leaves the list empty rather than failing.
        if (dbMessageRecords != null) {

            for (GroupMessageModel dbMessageRecord : dbMessageRecords) {
                models.add(GroupMessageUtil.toChatMessage(dbMessageRecord));
            }
        }
        return models;
    }

    @Override
    public List<ChatMessageModel> getAllMessages() {
        List<ChatMessageModel> models = new LinkedList<ChatMessageModel>();

        DatabaseManager databaseManager = DaoManager.getInstance().getDatabaseManager();
        if (databaseManager == null) {
            return models;
        }

        // Not filtered by session: rows from every group come back, of the types getLocationMessages
        // uses plus 17, the value getFileMessages uses.
        List<GroupMessageModel> dbMessageRecords = databaseManager.select(
                GroupMessageModel.class,
                null,
                "msgtype in (?,?,?,?,?,?)",
                new String[]{String.valueOf(1), String.valueOf(4), String.valueOf(14),
                        String.valueOf(20), String.valueOf(21), String.valueOf(17)}, null, null, null, null);

        if (dbMessageRecords != null) {

            for (GroupMessageModel dbMessageRecord : dbMessageRecords) {
                ChatMessageModel model = GroupMessageUtil.toChatMessage(dbMessageRecord);
                // Results here, and in the per-type lists below, are marked with
                // setFromGroupTable. getFailedMessages, getLinkMessages, loadMessages,
                // loadMessagesSince and the single-row lookups leave it unset.
                model.setFromGroupTable();
                models.add(model);
            }
        }
        return models;
    }

    /**
     * 短视频列表
     */
    @Override
    public List<ChatMessageModel> getImageMessages(String sessionid) {
        List<ChatMessageModel> models = new LinkedList<ChatMessageModel>();

        DatabaseManager databaseManager = DaoManager.getInstance().getDatabaseManager();
        if (databaseManager == null) {
            return models;
        }

        // Only rows of msgtype 14 in this session are returned. No order is requested, so rows
        // come back in whatever order select gives.
        List<GroupMessageModel> dbMessageRecords = databaseManager.select(
                GroupMessageModel.class,
                null,
                "sessionid=? and msgtype=?",
                new String[]{sessionid, String.valueOf(14)},
                null, null, null, null);

        if (dbMessageRecords != null) {

            for (GroupMessageModel dbMessageRecord : dbMessageRecords) {
                ChatMessageModel model = GroupMessageUtil.toChatMessage(dbMessageRecord);
                model.setFromGroupTable();
                models.add(model);
            }
        }
        return models;
    }

    /**
     * 音乐列表
     */
    @Override
    public List<ChatMessageModel> getVoiceMessages(String sessionid) {
        List<ChatMessageModel> models = new LinkedList<ChatMessageModel>();

        DatabaseManager databaseManager = DaoManager.getInstance().getDatabaseManager();
        if (databaseManager == null) {
            return models;
        }

        // Same pattern as getImageMessages, with msgtype 20.
        List<GroupMessageModel> dbMessageRecords = databaseManager.select(
                GroupMessageModel.class,
                null,
                "sessionid=? and msgtype=?",
                new String[]{sessionid, String.valueOf(20)},
                null, null, null, null);

        if (dbMessageRecords != null) {

            for (GroupMessageModel dbMessageRecord : dbMessageRecords) {
                ChatMessageModel model = GroupMessageUtil.toChatMessage(dbMessageRecord);
                model.setFromGroupTable();
                models.add(model);
            }
        }
        return models;
    }

    /**
     * 文件列表
     */
    @Override
    public List<ChatMessageModel> getVideoMessages(String sessionid) {
        List<ChatMessageModel> models = new LinkedList<ChatMessageModel>();

        DatabaseManager databaseManager = DaoManager.getInstance().getDatabaseManager();
        if (databaseManager == null) {
            return models;
        }

        // Same pattern again, with msgtype 21.
        List<GroupMessageModel> dbMessageRecords = databaseManager.select(
                GroupMessageModel.class,
                null,
                "sessionid=? and msgtype=?",
                new String[]{sessionid, String.valueOf(21)},
                null, null, null, null);

        if (dbMessageRecords != null) {

            for (GroupMessageModel dbMessageRecord : dbMessageRecords) {
                ChatMessageModel model = GroupMessageUtil.toChatMessage(dbMessageRecord);
                model.setFromGroupTable();
                models.add(model);
            }
        }
        return models;
    }

    /**
     * 动图列表
     */
    @Override
    public List<ChatMessageModel> getFileMessages(String sessionid) {
        List<ChatMessageModel> models = new LinkedList<ChatMessageModel>();

        DatabaseManager databaseManager = DaoManager.getInstance().getDatabaseManager();
        if (databaseManager == null) {
            return models;
        }

        // Same pattern, with msgtype 17. That value is in getAllMessages but not in
        // getLocationMessages.
        List<GroupMessageModel> dbMessageRecords = databaseManager.select(
                GroupMessageModel.class,
                null,
                "sessionid=? and msgtype=?",
                new String[]{sessionid, String.valueOf(17)},
                null, null, null, null);

        if (dbMessageRecords != null) {

            for (GroupMessageModel dbMessageRecord : dbMessageRecords) {
                ChatMessageModel model = GroupMessageUtil.toChatMessage(dbMessageRecord);
                model.setFromGroupTable();
                models.add(model);
            }
        }
        return models;
    }

    /**
     * 图片、短视频、音乐和文件列表
     */
    @Override
    public List<ChatMessageModel> getLocationMessages(String sessionid) {
        List<ChatMessageModel> models = new LinkedList<ChatMessageModel>();

        DatabaseManager databaseManager = DaoManager.getInstance().getDatabaseManager();
        if (databaseManager == null) {
            return models;
        }

        // Covers types 14, 1, 4, 20 and 21 of one session. Compared with getAllMessages, type 17
        // is left out and the session filter applies.
        List<GroupMessageModel> dbMessageRecords = databaseManager.select(
                GroupMessageModel.class,
                null,
                "sessionid=? and msgtype in (?,?,?,?,?)",
                new String[]{sessionid, String.valueOf(14), String.valueOf(1), String.valueOf(4),
                        String.valueOf(20), String.valueOf(21)},
                null, null, null, null);

        if (dbMessageRecords != null) {

            for (GroupMessageModel dbMessageRecord : dbMessageRecords) {
                ChatMessageModel model = GroupMessageUtil.toChatMessage(dbMessageRecord);
                model.setFromGroupTable();
                models.add(model);
            }
        }
        return models;
    }

    @Override
    public boolean loadMessages(long fromRowID, String uuid, int count, List<ChatMessageModel> models) {
        DatabaseManager databaseManager = DaoManager.getInstance().getDatabaseManager();
        if (databaseManager == null) {
            return false;
        }

        String selection = "sessionid=? and rowid <?";
        String selectionArgs[] = new String[]{uuid, String.valueOf(fromRowID)};

        // A fromRowID of zero or less drops the rowid bound, so the page starts at the newest row
        // of the session.
        if (fromRowID <= 0) {
            selection = "sessionid=?";
            selectionArgs = new String[]{uuid};
        }

        // One extra row tells whether more messages remain
        String limit = count > 0 ? String.valueOf(count + 1) : null;

        // Sorting by rowid descending makes the limit keep the newest rows and cut off older ones.
        List<GroupMessageModel> dbMessageRecords = databaseManager.select(
                GroupMessageModel.class, null, selection, selectionArgs, null,
                null, "rowid desc", limit);

        boolean hasMore = false;
        if (dbMessageRecords != null) {
            // Example: count 20 sets the limit to 21; if 21 rows come back, hasMore is true and
            // only 20 are added. The stop test counts only rows added by this call, and a count of
            // zero adds every row.
            if (count > 0 && dbMessageRecords.size() > count) {
                hasMore = true;
            }

            int added = 0;
            for (GroupMessageModel dbMessageRecord : dbMessageRecords) {
                models.add(GroupMessageUtil.toChatMessage(dbMessageRecord));

                if (count > 0 && ++added >= count) {
                    break;
                }
            }
        }
        // With a count of zero or less, hasMore is always false, even though every row was added.
        return hasMore;
    }

    @Override
    public List<ChatMessageModel> getMessagesByConversation(String keyword) {
        List<ChatMessageModel> models = new LinkedList<ChatMessageModel>();

        DatabaseManager databaseManager = DaoManager.getInstance().getDatabaseManager();
        if (databaseManager == null) {
            return models;
        }

        // Searches every session, not just one, for types 0 and 11 whose content contains keyword.
        // The keyword is placed between % signs unchanged. Under escape '/', a % or _ in it
        // matches literally only if it is already preceded by '/'.
        List<GroupMessageModel> dbMessageRecords = databaseManager.select(
                GroupMessageModel.class,
                null,
                "(msgtype=? or msgtype=? ) and content like ? escape '/' ",
                new String[]{String.valueOf(0), String.valueOf(11), "%" + keyword + "%"},
                null, null, null, null);

        if (dbMessageRecords != null) {

            for (GroupMessageModel dbMessageRecord : dbMessageRecords) {
                dbMessageRecord.setFromGroupTable();
                // Rows are added as the GroupMessageModel objects select returned, without
                // GroupMessageUtil.toChatMessage, unlike most queries here.
                models.add(dbMessageRecord);
            }
        }
        return models;
    }

    @Override
    public boolean loadMessagesSince(String uuid, long sinceRowId, List<ChatMessageModel> models) {
        DatabaseManager databaseManager = DaoManager.getInstance().getDatabaseManager();
        if (databaseManager == null) {
            return false;
        }

        // The >= includes the row at sinceRowId itself. No order or limit is given, so every later
        // row of the session comes back.
        String selection = "sessionid=? and rowid >=?";
        String selectionArgs[] = new String[]{uuid, String.valueOf(sinceRowId)};

        List<GroupMessageModel> dbMessageRecords = databaseManager.select(
                GroupMessageModel.class, null, selection, selectionArgs, null,
                null, null, null);

        if (dbMessageRecords != null) {

            for (GroupMessageModel dbMessageRecord : dbMessageRecords) {
                models.add(GroupMessageUtil.toChatMessage(dbMessageRecord));
            }
        }

        // Returns true whenever the database is available, even if no rows matched.
        return true;
    }

    @Override
    public List<ChatMessageModel> getAllMessagesList() {
        List<ChatMessageModel> models = new LinkedList<ChatMessageModel>();

        DatabaseManager databaseManager = DaoManager.getInstance().getDatabaseManager();
        if (databaseManager == null) {
            return models;
        }

        // Rows with status 1 from every session, converted like most other queries but not marked
        // with setFromGroupTable.
        List<GroupMessageModel> dbMessageRecords = databaseManager.select(GroupMessageModel.class,
                null, "status=?", new String[]{String.valueOf(1)}, null, null, null, null);
        if (dbMessageRecords != null) {
            for (GroupMessageModel dbMessageRecord : dbMessageRecords) {
                models.add(GroupMessageUtil.toChatMessage(dbMessageRecord));
            }
        }
        return models;
    }

    @Override
    public List<ChatMessageModel> getUnreadMessages() {
        List<ChatMessageModel> models = new LinkedList<ChatMessageModel>();
        DatabaseManager databaseManager = DaoManager.getInstance().getDatabaseManager();
        if (databaseManager == null) {
            return models;
        }

        // Rows of msgtype 1000 from all sessions are added as returned, with no conversion and no
        // setFromGroupTable.
        List<GroupMessageModel> dbMessageRecords = databaseManager.select(GroupMessageModel.class,
                null, "msgtype=?", new String[]{String.valueOf(1000)}, null, null, null, null);
        if (dbMessageRecords != null) {
            models.addAll(dbMessageRecords);
        }
        return models;
    }


    @Override
    public ChatMessageModel saveMiniGameMessage(String sessionid, MiniGamePB message) {
        DatabaseManager databaseManager = DaoManager.getInstance().getDatabaseManager();
        if (databaseManager == null) {
            return null;
        }
        // Only the 20 newest msgtype 30 rows of the session are checked, newest first, so an older
        // matching row is never found. The odd local name is kept as it stands.
        List<GroupMessageModel> corrupted = databaseManager.select(GroupMessageModel.class, null, "sessionid=? and msgtype=?", new String[]{sessionid, String.valueOf(30)}, null, null, "rowid desc", "20");
        if (corrupted != null && corrupted.size() > 0) {
            for (GroupMessageModel gameMsg : corrupted) {
                // The cast assumes toChatMessage yields a MiniGameChatMessage for msgtype 30. Any
                // other result throws ClassCastException.
                MiniGameChatMessage miniGameChatMessage = (MiniGameChatMessage) GroupMessageUtil.toChatMessage((gameMsg));
                MiniGameBlob miniGameBlob = miniGameChatMessage.getBlobObj();
                // app_id.longValue() throws NullPointerException if app_id is null, and game ids
                // are compared with AppUtils.isEqual. The newest match is returned. No row is
                // written here, so null means no match among those rows or no database.
                if (miniGameBlob.appid == message.app_id.longValue()
                        && AppUtils.isEqual(message.game_id, miniGameBlob.game_id)) {
                    return miniGameChatMessage;
                }
            }
        }
        return null;
    }

}
