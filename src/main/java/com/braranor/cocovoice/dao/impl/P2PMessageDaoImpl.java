/*
 * Reads, writes and deletes one-to-one chat message rows in the ChatMessageModel table of the main
 * database, which is fetched from CocoDBFactory on every call, so no state is kept between calls.
 * Saves and updates encode the model's blob before writing and then send a change broadcast
 * through CocoDaoBroadcastUtil. Single and batch removals also take the messages out of the resend
 * service. Queries filter by session, msgtype, status, sender or rowid, and getMessagesBySession
 * pages backwards by rowid. Each clean-up delete uses the same msgtype set as a matching clean-up
 * query, so a list call shows what that delete would remove.
 */
package com.braranor.cocovoice.dao.impl;

import android.text.TextUtils;

import com.obrilia.android.database.BaseModel;
import com.obrilia.android.database.DBOperateAsyncListener;
import com.obrilia.android.database.DBOperateDeleteListener;
import com.obrilia.android.database.DatabaseManager;
import com.obrilia.android.database.DatabaseOptionType;
import com.braranor.baba.BabaAppRuntime;
import com.braranor.cocovoice.bizlogicservice.CocoBizServiceMgr;
import com.braranor.cocovoice.bizlogicservice.impl.socket.ChatMessageUtil;
import com.braranor.cocovoice.dao.CocoDBFactory;
import com.braranor.cocovoice.dao.CocoDaoBroadcastUtil;
import com.braranor.cocovoice.dao.P2PChatMessageDao;
import com.braranor.cocovoice.dao.model.RtcChatMessage;
import com.braranor.cocovoice.dao.model.chatmessage.ChatMessageModel;
import com.braranor.cocovoice.dao.model.chatmessage.RichMediaChatMessage;
import com.braranor.cocovoice.utils.HelperFunc;

import java.util.LinkedList;
import java.util.List;

/**
 * Message table access for one-to-one chats. Every method first gets the main database and, when
 * that is null, returns quietly with an empty list, null or false. Rows read back are mostly
 * passed through ChatMessageUtil.toTypedMessage.
 */
public class P2PMessageDaoImpl extends AbstractMessageDaoImpl implements P2PChatMessageDao {

    /**
     * Inserts or overwrites one message row with replace, then announces it with a RowReplace
     * change broadcast. The broadcast is sent right after replace is called, without waiting for
     * the listener, whose callback body is empty.
     */
    @Override
    public void saveMessage(ChatMessageModel msgModel) {
        DatabaseManager dbManager = CocoDBFactory.getInstance().getMainDB();
        if (dbManager == null) {
            return;
        }
        // encodeBlob runs before the write so the model handed to replace already carries its
        // encoded blob. updateMessage and the batch save keep the same order.
        msgModel.encodeBlob();
        DBOperateAsyncListener listener = new DBOperateAsyncListener() {

            @Override
            public <T extends BaseModel> void onPostExecute(final DatabaseOptionType type,
                                                            final Class<T> clazz, List<T> oldObjects,
                                                            List<T> newObjects) {

            }
        };
        dbManager.replace(ChatMessageModel.class, msgModel, listener);
        CocoDaoBroadcastUtil.sendChatMessageModelChangIntent("kDAOCategory_RowReplace",
                msgModel);
    }

    /**
     * Batch form of saveMessage: every model is encoded first, then the whole list goes to a
     * single replace call and one RowReplace broadcast carrying the list. An empty list still
     * reaches replace and the broadcast.
     */
    @Override
    public void saveBatchMessageReaded(List<ChatMessageModel> msgModels) {
        DatabaseManager dbManager = CocoDBFactory.getInstance().getMainDB();
        if (dbManager != null) {
            for (ChatMessageModel msgModel : msgModels) {
                msgModel.encodeBlob();
            }
            DBOperateAsyncListener listener = new DBOperateAsyncListener() {
                @Override
                public <T extends BaseModel> void onPostExecute(final DatabaseOptionType type,
                                                                final Class<T> clazz,
                                                                List<T> oldObjects,
                                                                List<T> newObjects) {

                }
            };
            dbManager.replace(ChatMessageModel.class, msgModels, listener);
            CocoDaoBroadcastUtil.sendChatMessageModelChangIntent("kDAOCategory_RowReplace",
                    msgModels);
        }
    }

    /**
     * Delegates to saveMessage, so the encoding, write and broadcast are exactly those of
     * saveMessage.
     */
    @Override
    public void saveMessageAndCache(ChatMessageModel msgModel) {
        saveMessage(msgModel);
    }

    /**
     * Deletes the single row whose rowid matches the model, broadcasts RowRemove with that model,
     * then drops the message from the resend service. Only getRowid is read for the delete, so the
     * model's other fields need not match the stored row.
     */
    @Override
    public void removeMessage(ChatMessageModel msgModel) {
        DatabaseManager dbManager = CocoDBFactory.getInstance().getMainDB();
        if (dbManager == null) {
            return;
        }
        // The delete listener has an empty body, so the number of deleted rows is not used.
        dbManager.delete(ChatMessageModel.class,
                "rowid=?",
                new String[]{String.valueOf(msgModel.getRowid())},
                new DBOperateDeleteListener() {
                    @Override
                    public <T extends BaseModel> void onDeleteCallback(Class<T> claz, int nCount) {

                    }
                });
        CocoDaoBroadcastUtil.sendChatMessageModelChangIntent("kDAOCategory_RowRemove", msgModel);

        // 消息删除后从消息重发列表删除
        CocoBizServiceMgr.getResendService().removeResendable(msgModel);
    }

    /**
     * Deletes each message by its own rowid in a separate delete call and removes it from the
     * resend service. No listener is passed, and unlike removeMessage no change broadcast is sent.
     */
    @Override
    public void removeBatchMessage(List<ChatMessageModel> messageModels) {
        DatabaseManager dbManager = CocoDBFactory.getInstance().getMainDB();
        if (dbManager == null) {
            return;
        }
        for (ChatMessageModel message : messageModels) {
            dbManager.delete(ChatMessageModel.class, "rowid=?",
                    new String[]{String.valueOf(message.getRowid())}, null);

            CocoBizServiceMgr.getResendService().removeResendable(message);
        }
    }

    /**
     * Clears a session's messages by sessionid, then sends a clear-session broadcast for that id
     * instead of a per-row change intent.
     */
    @Override
    public void removeMsgBySession(final String sessionID) {
        DatabaseManager dbManager = CocoDBFactory.getInstance().getMainDB();
        if (dbManager == null) {
            return;
        }
        // msgtype 8 (RTC call records) are kept
        dbManager.delete(ChatMessageModel.class, "sessionid=? and msgtype!=?",
                new String[]{sessionID, String.valueOf(8)},
                new DBOperateDeleteListener() {

                    @Override
                    public <T extends BaseModel> void onDeleteCallback(Class<T> claz, int nCount) {
                    }
                });

        // The broadcast goes out right after the delete call, whatever number of rows the delete
        // matched, including zero.
        CocoDaoBroadcastUtil.sendClearSessionIntent(sessionID);
    }

    /**
     * Looks a message up by sender uid and message time, both bound as strings. No order is given,
     * so which row comes first among several matches is up to the database. Only that first row is
     * converted with toTypedMessage and returned.
     */
    @Override
    public ChatMessageModel getMessage(long fromid, long msgtime) {
        DatabaseManager dbManager = CocoDBFactory.getInstance().getMainDB();
        if (dbManager == null) {
            return null;
        }
        List<ChatMessageModel> list = dbManager.select(ChatMessageModel.class,
                null,
                "fromuid=? and msgtime=?",
                new String[]{String.valueOf(fromid), String.valueOf(msgtime)},
                null, null, null, null);
        // A null list and an empty list are both reported as null.
        if (list == null || list.size() < 1) {
            return null;
        }
        return ChatMessageUtil.toTypedMessage(list.get(0));
    }

    /**
     * Fetches one row by rowid. Because rowid is unique, at most one row matches, and it comes
     * back already converted by toTypedMessage.
     */
    @Override
    public ChatMessageModel getMessageByRowid(long rowid) {
        DatabaseManager dbManager = CocoDBFactory.getInstance().getMainDB();
        if (dbManager == null) {
            return null;
        }
        List<ChatMessageModel> list = dbManager.select(ChatMessageModel.class, null,
                "rowid=?",
                new String[]{String.valueOf(rowid)}, null, null,
                null, null);
        if (list == null || list.size() < 1) {
            return null;
        }
        return ChatMessageUtil.toTypedMessage(list.get(0));
    }

    /**
     * Same shape as saveMessage but calls update instead of replace, and the broadcast still uses
     * the RowReplace category. Which stored row is changed is left to DatabaseManager.update.
     */
    @Override
    public void updateMessage(ChatMessageModel msgModel) {
        DatabaseManager dbManager = CocoDBFactory.getInstance().getMainDB();
        if (dbManager == null) {
            return;
        }
        msgModel.encodeBlob();
        dbManager.update(ChatMessageModel.class, msgModel, new DBOperateAsyncListener() {

            @Override
            public <T extends BaseModel> void onPostExecute(DatabaseOptionType type,
                                                            Class<T> claz, List<T> vecOldObj,
                                                            List<T> vecNewObj) {

            }
        });
        CocoDaoBroadcastUtil.sendChatMessageModelChangIntent("kDAOCategory_RowReplace",
                msgModel);
    }

    @Override
    public void saveMessageToCache(final ChatMessageModel msgModel) {
    }

    @Override
    public void removeMessageFromCache(ChatMessageModel msgModel) {
    }

    /**
     * Returns the session's rows whose msgtype is 14, 1 or 4, each converted with toTypedMessage,
     * in a new LinkedList that stays empty when the select gives null.
     */
    @Override
    public List<ChatMessageModel> getPicMessagesBySession(String sessionID) {
        List<ChatMessageModel> lstRet = new LinkedList<ChatMessageModel>();
        DatabaseManager dbManager = CocoDBFactory.getInstance().getMainDB();
        if (dbManager == null) {
            return lstRet;
        }
        List<ChatMessageModel> list = dbManager.select(ChatMessageModel.class,
                null,
                "sessionid=? and msgtype in (?,?,?)",
                new String[]{sessionID, String.valueOf(14),
                        String.valueOf(1),
                        String.valueOf(4)},
                null, null, null, null);
        if (list != null) {
            for (ChatMessageModel msgModel : list) {
                lstRet.add(ChatMessageUtil.toTypedMessage(msgModel));
            }
        }
        return lstRet;
    }

    /**
     * Same conversion over all sessions, but only for msgtype 1 or 4. Type 14 rows are left out
     * here, although the per-session variant above includes them.
     */
    @Override
    public List<ChatMessageModel> getAllPicMessages() {
        List<ChatMessageModel> lstRet = new LinkedList<ChatMessageModel>();
        DatabaseManager dbManager = CocoDBFactory.getInstance().getMainDB();
        if (dbManager == null) {
            return lstRet;
        }
        List<ChatMessageModel> list = dbManager.select(ChatMessageModel.class, null,
                "msgtype in (?,?)",
                new String[]{String.valueOf(1),
                        String.valueOf(4)},
                null, null, null, null);
        if (list != null) {
            for (ChatMessageModel msgModel : list) {
                lstRet.add(ChatMessageUtil.toTypedMessage(msgModel));
            }
        }
        return lstRet;
    }

    /**
     * Selects across all sessions the five msgtype values 1, 4, 14, 20 and 17.
     * removeAllCanCleanMessages deletes exactly this set, so a caller can list what that clean-up
     * would remove before calling it.
     */
    @Override
    public List<ChatMessageModel> getAllCanCleanMessages() {
        List<ChatMessageModel> lstRet = new LinkedList<ChatMessageModel>();
        DatabaseManager dbManager = CocoDBFactory.getInstance().getMainDB();
        if (dbManager == null) {
            return lstRet;
        }
        List<ChatMessageModel> list = dbManager.select(ChatMessageModel.class,
                null,
                "msgtype in (?,?,?,?,?)",
                new String[]{
                        String.valueOf(1),
                        String.valueOf(4),
                        String.valueOf(14),
                        String.valueOf(20),
                        String.valueOf(17)
                },
                null, null, null, null);
        if (list != null) {
            for (ChatMessageModel msgModel : list) {
                lstRet.add(ChatMessageUtil.toTypedMessage(msgModel));
            }
        }
        return lstRet;
    }

    /**
     * Session-scoped version of the query above with the same five msgtype values. sessionid is
     * bound first, so the array order must follow the placeholder order.
     */
    @Override
    public List<ChatMessageModel> getAllCanCleanMessages(String sessionid) {
        List<ChatMessageModel> lstRet = new LinkedList<ChatMessageModel>();
        DatabaseManager dbManager = CocoDBFactory.getInstance().getMainDB();
        if (dbManager == null) {
            return lstRet;
        }
        List<ChatMessageModel> list = dbManager.select(ChatMessageModel.class,
                null,
                "sessionid=? and msgtype in (?,?,?,?,?)",
                new String[]{sessionid,
                        String.valueOf(1),
                        String.valueOf(4),
                        String.valueOf(14),
                        String.valueOf(20),
                        String.valueOf(17)
                },
                null, null, null, null);

        if (list != null) {
            for (ChatMessageModel msgModel : list) {
                lstRet.add(ChatMessageUtil.toTypedMessage(msgModel));
            }
        }
        return lstRet;
    }

    /**
     * Session rows with msgtype 1 or 4, the same pair that removeCanCleanImageMessages deletes.
     */
    @Override
    public List<ChatMessageModel> getAllCanCleanImageMessages(String sessionid) {
        List<ChatMessageModel> lstRet = new LinkedList<ChatMessageModel>();
        DatabaseManager dbManager = CocoDBFactory.getInstance().getMainDB();
        if (dbManager == null) {
            return lstRet;
        }

    List<ChatMessageModel> list = dbManager.select(ChatMessageModel.class, null,
            "sessionid=? and msgtype in (?,?)",
            new String[]{sessionid,
                    String.valueOf(1),
                    String.valueOf(4)
            },
            null, null, null, null);
        if (list != null) {
            for (ChatMessageModel msgModel : list) {
                lstRet.add(ChatMessageUtil.toTypedMessage(msgModel));
            }
        }
        return lstRet;
    }

    /**
     * Session rows with msgtype 14 only. removeCanCleanVideoMessages deletes the same set.
     */
    @Override
    public List<ChatMessageModel> getAllCanCleanVideoMessages(String sessionid) {
        List<ChatMessageModel> lstRet = new LinkedList<>();
        DatabaseManager dbManager = CocoDBFactory.getInstance().getMainDB();
        if (dbManager == null) {
            return lstRet;
        }
        List<ChatMessageModel> list = dbManager.select(ChatMessageModel.class, null,
                "sessionid=? and msgtype=?",
                new String[]{sessionid, String.valueOf(14)},
                null, null, null, null);
        if (list != null) {
            for (ChatMessageModel msgModel : list) {
                lstRet.add(ChatMessageUtil.toTypedMessage(msgModel));
            }
        }
        return lstRet;
    }

    /**
     * Session rows with msgtype 20 only, converted like the other per-type queries.
     */
    @Override
    public List<ChatMessageModel> getAllCanCleanMusicMessages(String sessionid) {
        List<ChatMessageModel> lstRet = new LinkedList<>();
        DatabaseManager dbManager = CocoDBFactory.getInstance().getMainDB();
        if (dbManager == null) {
            return lstRet;
        }
        List<ChatMessageModel> list = dbManager.select(ChatMessageModel.class, null,
                "sessionid=? and msgtype=?",
                new String[]{sessionid, String.valueOf(20)},
                null, null, null, null);
        if (list != null) {
            for (ChatMessageModel msgModel : list) {
                lstRet.add(ChatMessageUtil.toTypedMessage(msgModel));
            }
        }
        return lstRet;
    }

    /**
     * Session rows with msgtype 17 only. removeCanCleanOtherMessages deletes the same set.
     */
    @Override
    public List<ChatMessageModel> getAllCanCleanOtherMessages(String sessionid) {
        List<ChatMessageModel> lstRet = new LinkedList<>();
        DatabaseManager dbManager = CocoDBFactory.getInstance().getMainDB();
        if (dbManager == null) {
            return lstRet;
        }
        List<ChatMessageModel> list = dbManager.select(ChatMessageModel.class, null,
                "sessionid=? and msgtype=?",
                new String[]{sessionid, String.valueOf(17)},
                null, null, null, null);
        if (list != null) {
            for (ChatMessageModel msgModel : list) {
                lstRet.add(ChatMessageUtil.toTypedMessage(msgModel));
            }
        }
        return lstRet;
    }

    /**
     * Deletes every row in the table that has one of the five clean-up msgtype values, across all
     * sessions. Unlike the single-row removals, it sends no broadcast and does not touch the
     * resend service, and its listener ignores the count.
     */
    @Override
    public void removeAllCanCleanMessages() {
        DatabaseManager dbManager = CocoDBFactory.getInstance().getMainDB();
        if (dbManager == null) {
            return;
        }
        dbManager.delete(ChatMessageModel.class,
                "msgtype in (?,?,?,?,?)",
                new String[]{
                        String.valueOf(1),
                        String.valueOf(4),
                        String.valueOf(14),
                        String.valueOf(20),
                        String.valueOf(17)},
                new DBOperateDeleteListener() {
                    @Override
                    public <T extends BaseModel> void onDeleteCallback(Class<T> claz, int nCount) {
                    }
                });
    }

    /**
     * Same five-type delete, limited to one session, with the same lack of broadcast.
     */
    @Override
    public void removeAllCanCleanMessages(final String sessionid) {
        DatabaseManager dbManager = CocoDBFactory.getInstance().getMainDB();
        if (dbManager == null) {
            return;
        }
        dbManager.delete(ChatMessageModel.class,
                "sessionid=? and msgtype in (?,?,?,?,?)",
                new String[]{sessionid,
                        String.valueOf(1),
                        String.valueOf(4),
                        String.valueOf(14),
                        String.valueOf(20),
                        String.valueOf(17)},
                new DBOperateDeleteListener() {
                    @Override
                    public <T extends BaseModel> void onDeleteCallback(Class<T> claz, int nCount) {
                    }
                });
    }

    /**
     * Deletes the session's rows with msgtype 1 or 4, the set that getAllCanCleanImageMessages
     * lists.
     */
    @Override
    public void removeCanCleanImageMessages(final String sessionid) {
        DatabaseManager dbManager = CocoDBFactory.getInstance().getMainDB();
        if (dbManager == null) {
            return;
        }
        dbManager.delete(ChatMessageModel.class,
                "sessionid=? and msgtype in (?,?)",
                new String[]{sessionid,
                        String.valueOf(1),
                        String.valueOf(4)
                }, new DBOperateDeleteListener() {
                    @Override
                    public <T extends BaseModel> void onDeleteCallback(Class<T> claz, int nCount) {
                    }
                });
    }

    /**
     * Deletes the session's rows with msgtype 14, the set that getAllCanCleanVideoMessages lists.
     */
    @Override
    public void removeCanCleanVideoMessages(final String sessionId) {
        DatabaseManager dbManager = CocoDBFactory.getInstance().getMainDB();
        if (dbManager == null) {
            return;
        }
        dbManager.delete(ChatMessageModel.class,
                "sessionid=? and msgtype=?",
                new String[]{sessionId, String.valueOf(14)},
                new DBOperateDeleteListener() {
                    @Override
                    public <T extends BaseModel> void onDeleteCallback(Class<T> claz, int nCount) {
                    }
                });
    }

    /**
     * Deletes the session's rows with msgtype 17, the set that getAllCanCleanOtherMessages lists.
     */
    @Override
    public void removeCanCleanOtherMessages(final String sessionId) {
        DatabaseManager dbManager = CocoDBFactory.getInstance().getMainDB();
        if (dbManager == null) {
            return;
        }
        dbManager.delete(ChatMessageModel.class,
                "sessionid=? and msgtype=?",
                new String[]{sessionId, String.valueOf(17)},
                new DBOperateDeleteListener() {
                    @Override
                    public <T extends BaseModel> void onDeleteCallback(Class<T> claz, int nCount) {
                    }
                });
    }

    /**
     * Passing 0 as maxRowId makes the paged query start from the newest row of the session.
     */
    @Override
    public boolean getMessagesBySession(String sessionid, int count, List<ChatMessageModel> result) {

        return getMessagesBySession(0L, sessionid, count, result);
    }

    /**
     * Pages backwards through a session, newest first, appending at most count typed messages to
     * result and returning whether older rows remain. To load the next page, a caller passes the
     * smallest rowid already loaded as maxRowId, because the filter keeps only rowids strictly
     * below it. Type 8 rows are left out in both branches.
     */
    @Override
    public boolean getMessagesBySession(long maxRowId, String sessionid, int count,
                                        List<ChatMessageModel> result) {
        boolean hasMore = false;
        DatabaseManager dbManager = CocoDBFactory.getInstance().getMainDB();
        if (dbManager == null) {
            return hasMore;
        }

        String where;
        String[] whereArgs;
        // A maxRowId of zero or below drops the rowid bound entirely, so the page starts at the
        // newest row.
        if (maxRowId > 0) {
            where = "sessionid=? and rowid <? and msgtype !=?";
            whereArgs = new String[]{sessionid, String.valueOf(maxRowId),
                    String.valueOf(8)};
        } else {
            where = "sessionid=? and msgtype !=?";
            whereArgs = new String[]{sessionid, String.valueOf(8)};
        }
        // one extra row tells whether more messages remain
        String limit = null;
        // Example: count 20 gives limit "21". If 21 rows come back, hasMore is true and only 20
        // are appended. If 15 rows come back, hasMore is false and all 15 are appended.
        if (count > 0) {
            limit = String.valueOf(count + 1);
        }
        List<ChatMessageModel> list = dbManager.select(ChatMessageModel.class, null, where, whereArgs,
                null, null, "rowid desc", limit);

        if (list != null) {
            hasMore = list.size() > count;
            for (ChatMessageModel msgModel : list) {
                result.add(ChatMessageUtil.toTypedMessage(msgModel));
                // The stop check counts every entry in result, including any the caller put there
                // before the call.
                if (result.size() >= count) {
                    break;
                }
            }
        }

        return hasMore;
    }

    /**
     * Searches only msgtype 0 rows whose content contains key anywhere. The LIKE pattern is key
     * wrapped in percent signs, with '/' declared as the escape character, so a key holding "/%"
     * or "/_" matches a literal percent or underscore.
     */
    @Override
    public List<ChatMessageModel> searchMessage(String key) {
        List<ChatMessageModel> ret = new LinkedList<ChatMessageModel>();
        DatabaseManager dbManager = CocoDBFactory.getInstance().getMainDB();
        if (dbManager == null) {
            return ret;
        }

        List<ChatMessageModel> list = dbManager.select(ChatMessageModel.class, null,
                "msgtype=? and content like ?  escape '/' ",
                new String[]{String.valueOf(0),
                        "%" + key + "%"}, null, null, null, null);

        if (list != null) {
            // Search results are returned as stored, without toTypedMessage.
            ret.addAll(list);
        }
        return ret;
    }

    /**
     * Appends to result every row of the session with a rowid at or above the given one, excluding
     * type 8, each converted with toTypedMessage. It returns true whenever the database is
     * present, even when no row matched. No order is requested.
     */
    @Override
    public boolean getMessagesAfterRow(String sessionid, long rowid,
                                       List<ChatMessageModel> result) {
        DatabaseManager dbManager = CocoDBFactory.getInstance().getMainDB();
        if (dbManager == null) {
            return false;
        }

        // Here the type 8 exclusion is written into the SQL text rather than bound as an argument,
        // unlike getMessagesBySession.
        List<ChatMessageModel> list = dbManager.select(ChatMessageModel.class, null,
                "sessionid=? and rowid >=? and msgtype != 8",
                new String[]{sessionid, String.valueOf(rowid)}, null, null, null, null);

        if (list != null) {
            for (ChatMessageModel msgModel : list) {
                result.add(ChatMessageUtil.toTypedMessage(msgModel));
            }
        }

        return true;
    }

    /**
     * Collects rows with status 1 across all sessions, each converted with toTypedMessage.
     */
    @Override
    public List<ChatMessageModel> getAllSendingMessages() {
        List<ChatMessageModel> list = new LinkedList<ChatMessageModel>();
        DatabaseManager dbManager = CocoDBFactory.getInstance().getMainDB();
        if (dbManager == null) {
            return list;
        }

        List<ChatMessageModel> lstRet = dbManager.select(ChatMessageModel.class, null,
                "status=?",
                new String[]{String.valueOf(1)}, null, null, null, null);
        if (lstRet != null) {
            for (ChatMessageModel msgModel : lstRet) {
                list.add(ChatMessageUtil.toTypedMessage(msgModel));
            }
        }
        return list;
    }

    /**
     * Returns msgtype 1000 rows exactly as selected, skipping toTypedMessage, so entries stay the
     * ChatMessageModel objects built by the select.
     */
    @Override
    public List<ChatMessageModel> getFutureTypeMessages() {
        List<ChatMessageModel> list = new LinkedList<ChatMessageModel>();
        DatabaseManager dbManager = CocoDBFactory.getInstance().getMainDB();
        if (dbManager == null) {
            return list;
        }

        List<ChatMessageModel> lstRet = dbManager.select(ChatMessageModel.class, null,
                "msgtype=?",
                new String[]{String.valueOf(1000)}, null, null, null, null);
        if (lstRet != null) {
            list.addAll(lstRet);
        }
        return list;
    }

    /**
     * Finds messages not sent by account whose server time is later than minSrvTime but whose
     * rowid is lower than minRowid, that is, rows stored before a reference row yet stamped later
     * by the server. Example: with minSrvTime 500 and minRowid 40, a row from another user with
     * srvtime 600 and rowid 12 is returned.
     */
    @Override
    public List<ChatMessageModel> getBadSortOnlineMsgs(long account, long minSrvTime, long minRowid) {
        List<ChatMessageModel> list = new LinkedList<ChatMessageModel>();
        DatabaseManager dbManager = CocoDBFactory.getInstance().getMainDB();
        if (dbManager == null) {
            return list;
        }

        List<ChatMessageModel> lstRet = dbManager.select(ChatMessageModel.class, null,
                "fromuid!=? AND srvtime >?  AND rowid<? ",
                new String[]{String.valueOf(account), String.valueOf(minSrvTime), String.valueOf(minRowid)},
                null, null, null, null);
        if (lstRet != null) {
            for (ChatMessageModel msgModel : lstRet) {
                list.add(ChatMessageUtil.toTypedMessage(msgModel));
            }
        }
        return list;
    }

    /**
     * Lists the session's messages that were not sent by account and whose status is not 4, each
     * converted with toTypedMessage.
     */
    @Override
    public List<ChatMessageModel> getAllUnreadMsgs(String sessionid, long account) {
        List<ChatMessageModel> list = new LinkedList<ChatMessageModel>();
        DatabaseManager dbManager = CocoDBFactory.getInstance().getMainDB();
        if (dbManager == null) {
            return list;
        }

        List<ChatMessageModel> lstRet = dbManager.select(ChatMessageModel.class, null,
                "sessionid=? and fromuid!=? and status!=?",
                new String[]{sessionid, String.valueOf(account), String.valueOf(4)},
                null, null, null, null);
        if (lstRet != null) {
            for (ChatMessageModel msgModel : lstRet) {
                list.add(ChatMessageUtil.toTypedMessage(msgModel));
            }
        }
        return list;
    }

    /**
     * Looks only at the three newest msgtype 9 rows from other users in the session. It keeps
     * those that decode to RichMediaChatMessage with popup set and hasPoped not set, so at most
     * three are returned.
     */
    @Override
    public List<RichMediaChatMessage> getAllUntipRichMediaMsgs(String sessionid, long account) {
        List<RichMediaChatMessage> list = new LinkedList<RichMediaChatMessage>();
        DatabaseManager dbManager = CocoDBFactory.getInstance().getMainDB();
        if (dbManager == null) {
            return list;
        }

        List<ChatMessageModel> lstRet = dbManager.select(ChatMessageModel.class, null,
                "sessionid=? and fromuid!=? and msgtype=?",
                new String[]{sessionid, String.valueOf(account),
                        String.valueOf(9)},
                null, null, "rowid desc", "3");
        if (lstRet != null) {
            for (ChatMessageModel msgModel : lstRet) {
                ChatMessageModel decodedMsgModel = ChatMessageUtil.toTypedMessage(msgModel);
                // Rows that toTypedMessage turns into another class are skipped without error
                // instead of failing the cast.
                if (decodedMsgModel instanceof RichMediaChatMessage) {
                    RichMediaChatMessage emotionMsgModel = (RichMediaChatMessage) decodedMsgModel;
                    if (emotionMsgModel.getBlobObj().popup && !emotionMsgModel.getBlobObj().hasPoped) {
                        list.add(emotionMsgModel);
                    }
                }

            }
        }
        return list;
    }

    /**
     * Returns the session row with the highest rowid for one msgtype, or null. Unlike most reads
     * here, the row is not passed through toTypedMessage.
     */
    @Override
    public ChatMessageModel getLatestMessageModel(final String sessionid, int messageType) {
        ChatMessageModel model = null;
        DatabaseManager dbManager = CocoDBFactory.getInstance().getMainDB();
        if (dbManager == null) {
            return null;
        }

        List<ChatMessageModel> listCocoMessage = dbManager.select(ChatMessageModel.class,
                null, "sessionid=? and msgtype=?",
                new String[]{sessionid, String.valueOf(messageType)}, null, null,
                "rowid desc", "1");
        if (listCocoMessage != null && listCocoMessage.size() > 0) {
            model = listCocoMessage.get(0);
        }
        return model;
    }

    /**
     * Same as above but over every msgtype except 8, and again returned without toTypedMessage.
     */
    @Override
    public ChatMessageModel getLatestMessageModelExcludeRtc(String sessionid) {
        ChatMessageModel model = null;
        DatabaseManager dbManager = CocoDBFactory.getInstance().getMainDB();
        if (dbManager == null) {
            return null;
        }

        List<ChatMessageModel> listCocoMessage = dbManager.select(ChatMessageModel.class, null,
                "sessionid=? and msgtype !=?",
                new String[]{sessionid, String.valueOf(8)}, null, null,
                "rowid desc", "1");
        if (listCocoMessage != null && listCocoMessage.size() > 0) {
            model = listCocoMessage.get(0);
        }
        return model;
    }

    /**
     * Loads up to 1000 type 8 rows of the session named by the uid, newest rowid first, keeping
     * only rows whose displaytime falls within the window before the current server time. The uid
     * is used directly as the sessionid string.
     */
    @Override
    public List<RtcChatMessage> getAllRtcMessagesbyUid(long uid) {
        List<RtcChatMessage> list = new LinkedList<RtcChatMessage>();
        DatabaseManager dbManager = CocoDBFactory.getInstance().getMainDB();
        if (dbManager == null) {
            return list;
        }
        // 90 days in milliseconds
        long creationtime = 7776000000L;

        // The cutoff comes from BabaAppRuntime server time, not the device clock. A row exactly at
        // the cutoff is kept because the filter uses >=.
        long time = BabaAppRuntime.getInstance().getServerTimeMillisecond() - creationtime;

        List<ChatMessageModel> listCocoMessage = dbManager.select(ChatMessageModel.class, null,
                "sessionid=? and msgtype=? and displaytime >=?",
                new String[]{String.valueOf(uid), String.valueOf(8),
                        time + ""}, null, null, "rowid desc", "1000");
        if (listCocoMessage != null && listCocoMessage.size() > 0) {
            for(ChatMessageModel model : listCocoMessage){
                // The cast relies on toTypedMessage turning every type 8 row into an
                // RtcChatMessage. Any other subclass throws ClassCastException.
                list.add((RtcChatMessage)ChatMessageUtil.toTypedMessage(model));
            }
        }
        return list;
    }

    /**
     * Deletes all type 8 rows of the uid's session and passes the caller's listener straight to
     * delete, so the caller receives the delete callback.
     */
    @Override
    public void deleteAllRtcMessagesbyUid(long uid, DBOperateDeleteListener listener) {
        DatabaseManager dbManager = CocoDBFactory.getInstance().getMainDB();
        if (dbManager == null) {
            return;
        }
        dbManager.delete(ChatMessageModel.class, "sessionid=? and msgtype=?",
                new String[]{String.valueOf(uid), String.valueOf(8)},
                listener);
    }

    /**
     * Deletes type 8 rows in every session, with no listener.
     */
    @Override
    public void deleteAllRtcMessages() {
        DatabaseManager dbManager = CocoDBFactory.getInstance().getMainDB();
        if (dbManager == null) {
            return;
        }
        dbManager.delete(ChatMessageModel.class, "msgtype=?",
                new String[]{String.valueOf(8)},
                null);
    }

    /**
     * Loads the rows whose rowid is in the given list in one query. buildQuerySelection turns the
     * list into a literal IN clause, so no whereArgs are bound, and a null or empty list returns
     * an empty result without querying. Row order follows the database, not the list.
     */
    @Override
    public List<ChatMessageModel> getMessageByRowid(List<Long> rowids) {
        DatabaseManager dbManager = CocoDBFactory.getInstance().getMainDB();
        List<ChatMessageModel> resultList = new LinkedList<>();
        if (dbManager == null) {
            return resultList;
        }
        String selection = buildQuerySelection(rowids);
        if (TextUtils.isEmpty(selection)) {
            return resultList;
        }

        List<ChatMessageModel> list = dbManager.select(ChatMessageModel.class, null,
                selection, null, null, null,
                null, null);

        if (list != null && list.size() >= 1) {
            for (ChatMessageModel model : list) {
                resultList.add(ChatMessageUtil.toTypedMessage(model));
            }
        }
        return resultList;
    }

    /**
     * Builds an IN clause with each id written as a quoted literal. Example: [5, 9] gives "rowid
     * in ( '5','9')". Returns null when HelperFunc.isEmpty reports the list empty.
     */
    protected static String buildQuerySelection(List<Long> keyValues) {
        if (HelperFunc.isEmpty(keyValues)) {
            return null;
        }

        StringBuilder buffer = new StringBuilder();
        int num = keyValues.size();
        for (int i = 0; i < num; i++) {
            Long keyValue = keyValues.get(i);
            buffer.append("'");
            buffer.append(keyValue);
            buffer.append("'");
            // The comma is left off after the last id, so the list ends right before the closing
            // parenthesis.
            if (i != num - 1) {
                buffer.append(",");
            }
        }

        String keys = buffer.toString();
        if (TextUtils.isEmpty(keys)) {
            return null;
        } else {
            return "rowid in ( " + keys + ")";
        }
    }


}
