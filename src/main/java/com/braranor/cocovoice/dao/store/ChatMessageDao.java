/*
 * Stores and queries ChatMessageModel rows through the DatabaseManager held by DaoManager, which
 * is fetched again on each call. When it is missing, each method that uses it returns early with
 * null, false, an empty list or no action. Writes encode each model's blob before replace and then
 * broadcast the change. Deletes by rowid also notify the resend queue. Most reads pass raw rows
 * through ChatMessageUtil.toTypedMessage to get a typed subclass, while getMessagesByConversation,
 * getUnreadMessages and getLastMessage return rows as selected. Several methods simply forward to
 * another method here.
 */
package com.braranor.cocovoice.dao.store;

import com.obrilia.android.database.BaseModel;
import com.obrilia.android.database.DBOperateAsyncListener;
import com.obrilia.android.database.DBOperateDeleteListener;
import com.obrilia.android.database.DatabaseManager;
import com.obrilia.android.database.DatabaseOptionType;
import com.braranor.baba.SessionManager;
import com.braranor.cocovoice.bizlogicservice.ServiceLocator;
import com.braranor.cocovoice.bizlogicservice.impl.socket.ChatMessageUtil;
import com.braranor.cocovoice.dao.DaoBroadcasts;
import com.braranor.cocovoice.dao.DaoManager;
import com.braranor.cocovoice.dao.model.RtcChatMessage;
import com.braranor.cocovoice.dao.model.blobs.MiniGameBlob;
import com.braranor.cocovoice.dao.model.chatmessage.ChatMessageModel;
import com.braranor.cocovoice.dao.model.chatmessage.MiniGameChatMessage;
import com.braranor.cocovoice.dao.model.chatmessage.RichMediaChatMessage;
import com.braranor.cocovoice.utils.AppUtils;
import com.selvevik.javaserver.imchatserver.proto.MiniGamePB;

import java.util.LinkedList;
import java.util.List;

public class ChatMessageDao extends BaseDao implements com.braranor.cocovoice.dao.ChatMessageDao2 {

    @Override
    public void save(ChatMessageModel msg) {
        DatabaseManager manager = DaoManager.getInstance().getDatabaseManager();
        if (manager == null) {
            return;
        }
        // The blob is encoded first so that the replaced row reflects the model's current blob
        // object.
        msg.encodeBlob();
        manager.replace(ChatMessageModel.class,msg,new DBOperateAsyncListener(){

			@Override
			public <T extends BaseModel> void onPostExecute(
					DatabaseOptionType type, Class<T> clazz, List<T> data,
					List<T> dataInDB) {
				
			}
		});
        // Sent as soon as replace returns rather than from the empty callback above. Listeners
        // therefore hear of the change without waiting for a completion notice.
        DaoBroadcasts.sendChatMessage("kDAOCategory_RowReplace", msg);
    }

    @Override
    public void updateChatMessages(List<ChatMessageModel> models) {
        DatabaseManager manager = DaoManager.getInstance().getDatabaseManager();
        if (manager == null) {
            return;
        }
        // Every model's blob is encoded before the single batch replace. One broadcast then covers
        // the whole list.
        for (ChatMessageModel chatMessageModel : models) {
            chatMessageModel.encodeBlob();
        }
        manager.replace(ChatMessageModel.class, models,new DBOperateAsyncListener(){

			@Override
			public <T extends BaseModel> void onPostExecute(
					DatabaseOptionType type, Class<T> clazz, List<T> data,
					List<T> dataInDB) {
				
			}
        	
        });
        DaoBroadcasts.sendChatMessages("kDAOCategory_RowReplace", models);
    }
    
    /**
     * Does nothing, and neither does updateStatus. Changes to a message reach the database only
     * through save, saveChatMessage or updateChatMessages.
     */
    @Override
    public void update(ChatMessageModel msg) {
    }


    @Override
    public void updateStatus(ChatMessageModel msg) {
    }


    @Override
    public void saveChatMessage(ChatMessageModel msg) {
        save(msg);
    }


    @Override
    public void delete(ChatMessageModel msg) {

        DatabaseManager manager = DaoManager.getInstance().getDatabaseManager();
        if (manager == null) {
            return;
        }
		// Deletes by rowid, so msg must carry the rowid it was stored under. The callback ignores
		// the deleted count.
		manager.delete(ChatMessageModel.class, "rowid=?",
				new String[] { String.valueOf(msg.getRowid()) },
                new DBOperateDeleteListener() {
					
					@Override
					public <T extends BaseModel> void onDeleteCallback(Class<T> clazz,
							int deleted) {
						
					}
				});
        // The broadcast and the resend queue notice both follow the delete call whatever its
        // outcome, since the callback reports nothing back.
        DaoBroadcasts.sendChatMessage("kDAOCategory_RowRemove", msg);
		ServiceLocator.getResendQueue().onMessageDeleted(msg);

    }

    @Override
    public void deleteAll(List<ChatMessageModel> messages) {
        DatabaseManager manager = DaoManager.getInstance().getDatabaseManager();
        if (manager == null) {
            return;
        }
        // Each message is deleted on its own with no listener, and the resend queue is told about
        // each one. No broadcast is sent for these deletes.
        for (ChatMessageModel msg : messages) {
            manager.delete(ChatMessageModel.class, "rowid=?",
					new String[] { String.valueOf(msg.getRowid()) }, null);
			ServiceLocator.getResendQueue().onMessageDeleted(msg);
		}
    }

    @Override
    public void deleteConversation(String conversationId) {

        DatabaseManager manager = DaoManager.getInstance().getDatabaseManager();
        if (manager == null) {
            return;
        }
        // Removes every row whose sessionid matches. A single clearSessionMessages broadcast then
        // stands for all of them.
        manager.delete(ChatMessageModel.class, "sessionid=?",
				new String[] { conversationId },
                new DBOperateDeleteListener() {
					
					@Override
					public <T extends BaseModel> void onDeleteCallback(Class<T> clazz,
							int deleted) {
					}
				});
        DaoBroadcasts.clearSessionMessages(conversationId);
    }


    @Override
    public ChatMessageModel getMessageBetween(long uid, long logid) {
        DatabaseManager manager = DaoManager.getInstance().getDatabaseManager();
        if (manager == null) {
            return null;
        }
        // Matches the sender uid and the msgtime against logid. If several rows match, only the
        // first one returned is typed and given back.
        List<ChatMessageModel> ms = manager
				.select(ChatMessageModel.class, null,
						"fromuid=? and msgtime=?", 
						new String[]{String.valueOf(uid),String.valueOf(logid)}, 
						null, null, 
						null, null);
        if (ms == null || ms.size() < 1) {
            return null;
        }
		return ChatMessageUtil.toTypedMessage(ms.get(0));
    }

    /**
     * 根据rowid返回消息
     * 
     * @param rowId
     * @return
     */
    @Override
    public ChatMessageModel getMessage(long rowId) {
        DatabaseManager manager = DaoManager.getInstance().getDatabaseManager();
        if (manager == null) {
            return null;
        }
        // Rowid picks one row, and the first element of the selection is the one typed and
        // returned.
        List<ChatMessageModel> ms = manager
				.select(ChatMessageModel.class, null,
						"rowid=?", 
						new String[]{String.valueOf(rowId)},
						null, null, 
						null, null);
        if (ms == null || ms.size() < 1) {
            return null;
        }
		return ChatMessageUtil.toTypedMessage(ms.get(0));
    }


    @Override
    public List<ChatMessageModel> getLinkMessages(String conversationId) {
		// A fresh LinkedList is returned on every path, so an empty list also stands for a missing
		// manager.
		List<ChatMessageModel> models = new LinkedList<ChatMessageModel>();
        DatabaseManager manager = DaoManager.getInstance().getDatabaseManager();
        if (manager == null) {
            return models;
        }
        List<ChatMessageModel> messageModels = null;
        // Keeps rows of this session whose msgtype is 14, 1 or 4. No ordering is requested, so
        // they come in whatever order the database returns.
        messageModels = manager.select(ChatMessageModel.class, null,
				"sessionid=? and msgtype in (?,?,?)", new String[] {
						conversationId, String.valueOf(14),
						String.valueOf(1),
						String.valueOf(4) }, null, null, null,
				null);
        if (messageModels != null) {
            for (ChatMessageModel chatMessageModel : messageModels) {
				models.add(ChatMessageUtil.toTypedMessage(chatMessageModel));
            }
        }
        return models;
    }


    @Override
    public List<ChatMessageModel> getLocationMessages(String conversationId) {
		List<ChatMessageModel> models = new LinkedList<ChatMessageModel>();
        DatabaseManager manager = DaoManager.getInstance().getDatabaseManager();
        if (manager == null) {
            return models;
        }
        List<ChatMessageModel> messageModels = null;
        // Uses the same session filter as getLinkMessages, with codes 20 and 21 added to 14, 1 and
        // 4.
        messageModels = manager
				.select(ChatMessageModel.class, null,
						"sessionid=? and msgtype in (?,?,?,?,?)", 
						new String[] {conversationId,
								String.valueOf(14),
								String.valueOf(1),
								String.valueOf(4),
								String.valueOf(20),
								String.valueOf(21)}, null, null,
						null, null);
        if (messageModels != null) {
            for (ChatMessageModel chatMessageModel : messageModels) {
				models.add(ChatMessageUtil.toTypedMessage(chatMessageModel));
            }
        }
        return models;
    }

    @Override
    public List<ChatMessageModel> getPendingMessages() {
		List<ChatMessageModel> models = new LinkedList<ChatMessageModel>();
        DatabaseManager manager = DaoManager.getInstance().getDatabaseManager();
        if (manager == null) {
            return models;
        }
        List<ChatMessageModel> messageModels = null;
        // Has no session filter: it collects rows with codes 1, 4, 14, 20, 21 and 17 from every
        // conversation.
        messageModels = manager
				.select(ChatMessageModel.class, null,
						"msgtype in (?,?,?,?,?,?)", 
						new String[] {String.valueOf(1),
								String.valueOf(4),
								String.valueOf(14),
								String.valueOf(20),
								String.valueOf(21),
								String.valueOf(17)}, null, null,
						null, null);
        if (messageModels != null) {
            for (ChatMessageModel chatMessageModel : messageModels) {
				models.add(ChatMessageUtil.toTypedMessage(chatMessageModel));
            }
        }
        return models;
    }

    @Override
    public List<ChatMessageModel> getFailedMessages(String conversationId) {
		List<ChatMessageModel> models = new LinkedList<ChatMessageModel>();
        DatabaseManager manager = DaoManager.getInstance().getDatabaseManager();
        if (manager == null) {
            return models;
        }
        List<ChatMessageModel> messageModels = null;
        // Limited to codes 1 and 4 within the given session.
        messageModels = manager
				.select(ChatMessageModel.class, null,
						"sessionid=? and msgtype in (?,?)", 
						new String[] {conversationId,
								String.valueOf(1),
								String.valueOf(4) }, null, null,
						null, null);
        if (messageModels != null) {
            for (ChatMessageModel chatMessageModel : messageModels) {
				models.add(ChatMessageUtil.toTypedMessage(chatMessageModel));
            }
        }
        return models;

    }

    @Override
    public List<ChatMessageModel> getImageMessages(String conversationId) {
		List<ChatMessageModel> models = new LinkedList<ChatMessageModel>();
        DatabaseManager manager = DaoManager.getInstance().getDatabaseManager();
        if (manager == null) {
            return models;
        }
        List<ChatMessageModel> messageModels = null;
        // Selects a single msgtype code, 14, within the session. There is no ordering or limit, so
        // every such row is returned.
        messageModels = manager
				.select(ChatMessageModel.class, null,
						"sessionid=? and msgtype=?", 
						new String[] {conversationId,
								String.valueOf(14)}, null, null,
						null, null);
        if (messageModels != null) {
            for (ChatMessageModel chatMessageModel : messageModels) {
				models.add(ChatMessageUtil.toTypedMessage(chatMessageModel));
            }
        }
        return models;
    }


    @Override
    public List<ChatMessageModel> getVoiceMessages(String conversationId) {
		List<ChatMessageModel> models = new LinkedList<ChatMessageModel>();
        DatabaseManager manager = DaoManager.getInstance().getDatabaseManager();
        if (manager == null) {
            return models;
        }
        List<ChatMessageModel> messageModels = null;
        // Same shape as getImageMessages, with code 20.
        messageModels = manager
				.select(ChatMessageModel.class, null,
						"sessionid=? and msgtype=?", 
						new String[] {conversationId,
								String.valueOf(20)}, null, null, null,
						null);
        if (messageModels != null) {
            for (ChatMessageModel chatMessageModel : messageModels) {
				models.add(ChatMessageUtil.toTypedMessage(chatMessageModel));
            }
        }
        return models;
    }

    @Override
    public List<ChatMessageModel> getVideoMessages(String conversationId) {
		List<ChatMessageModel> models = new LinkedList<ChatMessageModel>();
        DatabaseManager manager = DaoManager.getInstance().getDatabaseManager();
        if (manager == null) {
            return models;
        }
        List<ChatMessageModel> messageModels = null;
        // Same shape as getImageMessages, with code 21.
        messageModels = manager
				.select(ChatMessageModel.class, null,
						"sessionid=? and msgtype=?", 
						new String[] {conversationId,
								String.valueOf(21)}, null, null, null,
						null);
        if (messageModels != null) {
            for (ChatMessageModel chatMessageModel : messageModels) {
				models.add(ChatMessageUtil.toTypedMessage(chatMessageModel));
            }
        }
        return models;
    }

    @Override
    public List<ChatMessageModel> getFileMessages(String conversationId) {
		List<ChatMessageModel> models = new LinkedList<ChatMessageModel>();
        DatabaseManager manager = DaoManager.getInstance().getDatabaseManager();
        if (manager == null) {
            return models;
        }
        List<ChatMessageModel> messageModels = null;
        // Same shape as getImageMessages, with code 17.
        messageModels = manager
				.select(ChatMessageModel.class, null,
						"sessionid=? and msgtype=?", new String[] {
						conversationId, String.valueOf(17) }, null,
						null, null, null);
        if (messageModels != null) {
            for (ChatMessageModel chatMessageModel : messageModels) {
				models.add(ChatMessageUtil.toTypedMessage(chatMessageModel));
            }
        }
        return models;
    }

    @Override
    public boolean loadMessagesByType(String conversationId, int limit,
			List<ChatMessageModel> models) {
		// Passes a tag of 0, so loading starts from the newest row of the session.
		return loadMessages(0, conversationId, limit, models);
    }


    @Override
    public boolean loadMessages(long tagId, String conversationID, int limit,
			List<ChatMessageModel> models) {
        DatabaseManager manager = DaoManager.getInstance().getDatabaseManager();
        if (manager == null) {
            return false;
        }

        String where;
        String[] paramArray;
        // A positive tagId pages backward, keeping only rows whose rowid is lower than the tag.
        if (tagId > 0) {
            where = "sessionid=? and rowid <?";
            paramArray = new String[] { conversationID, "" + tagId };
        } else {
            where = "sessionid=?";
            paramArray = new String[] { conversationID };
        }
        String limitString = null;
        // One row more than limit is requested so that the extra row tells whether more remain.
        // With limit 20, up to 21 rows are selected. If 21 come back, hasMore is true and only 20
        // are added; if 15 come back, hasMore is false and all 15 are added.
        if (limit > 0) {
            limitString = String.valueOf(limit + 1);
        }
        // Ordered newest first by descending rowid, so each page continues below the previous one.
        List<ChatMessageModel> ms = manager.select(ChatMessageModel.class,
				null, where, paramArray, null, null, "rowid desc",
				limitString);

        if (ms != null) {
            boolean hasMore = ms.size() > limit;
            for (ChatMessageModel m : ms) {

				models.add(ChatMessageUtil.toTypedMessage(m));
                // The size check counts anything already in models, so entries the caller put
                // there beforehand reduce how many rows get added.
                if (models.size() >= limit) {
                    return hasMore;
                }
            }
            return hasMore;
        }

        // Reached only when the select gave null.
        return false;
    }



    @Override
    public List<ChatMessageModel> getMessagesByConversation(
			String informationId) {
        List<ChatMessageModel> list = new LinkedList<ChatMessageModel>();
        DatabaseManager manager = DaoManager.getInstance().getDatabaseManager();
        if (manager == null) {
            return list;
        }
        // Matches content with LIKE and % on both sides, only among msgtype 0 rows, across every
        // session. '/' is declared as the escape character, and informationId is inserted as
        // given. Matching rows are returned without typed conversion.
        List<ChatMessageModel> ms = manager
				.select(ChatMessageModel.class, null, "msgtype=? and content like ?  escape '/' ",
						new String[] { String.valueOf(0),
								"%" + informationId + "%" }, null, null, null,
						null);
        if (ms != null) {
            list.addAll(ms);
        }
        return list;
    }
    

    /**
     * The session's messages from rowid on (the same as getChatMessages).
     */
    @Override
    public boolean loadMessagesSince(String conversationId, long rowid, List<ChatMessageModel> msgs) {
        return getChatMessages(conversationId, rowid, msgs);
    }

    @Override
    public boolean getChatMessages(String conversationId, long rowid,
                                   List<ChatMessageModel> msgs) {
        DatabaseManager manager = DaoManager.getInstance().getDatabaseManager();
        if (manager == null) {
            return false;
        }
        // The rowid bound is inclusive, so the row at rowid itself is returned. No ordering is
        // requested. The method reports true whenever a manager exists, even when no rows match.
        List<ChatMessageModel> ms = manager
				.select(ChatMessageModel.class, null, "sessionid=? and rowid >=?",
						new String[] { conversationId, "" + rowid }, null,
						null, null, null);
        if (ms != null) {
            for (ChatMessageModel m : ms) {
				msgs.add(ChatMessageUtil.toTypedMessage(m));
            }
        }
        return true;
    }

    @Override
    public List<ChatMessageModel> getAllMessages() {
        List<ChatMessageModel> list = new LinkedList<ChatMessageModel>();
        DatabaseManager manager = DaoManager.getInstance().getDatabaseManager();
        if (manager == null) {
            return list;
        }
        // Returns only rows whose status is 1, from every session, each converted to its typed
        // message.
        List<ChatMessageModel> ms = manager
					.select(ChatMessageModel.class, null, "status=?",
						new String[] { String.valueOf(1) }, null, null,
						null, null);
        if (ms != null) {
            for (ChatMessageModel m : ms) {
				list.add(ChatMessageUtil.toTypedMessage(m));
            }
        }
        return list;
    }

    @Override
    public List<ChatMessageModel> getUnreadMessages() {
        List<ChatMessageModel> list = new LinkedList<ChatMessageModel>();
        DatabaseManager manager = DaoManager.getInstance().getDatabaseManager();
        if (manager == null) {
            return list;
        }
        // Selects msgtype 1000 rows in every session and returns them unconverted.
        List<ChatMessageModel> ms = manager
				.select(ChatMessageModel.class, null, "msgtype=?",
						new String[] { String.valueOf(1000) }, null,
						null, null, null);
        if (ms != null) {
            list.addAll(ms);
        }
        return list;
    }

    /**
     * The messages of the session that others sent and that are not read yet (the same as
     * getReceivedMessages).
     */
    @Override
    public List<ChatMessageModel> getChatMessages(String sessionId, long userId) {
        return getReceivedMessages(sessionId, userId);
    }

    @Override
    public List<ChatMessageModel> getReceivedMessages(String conversationId,
                                                      long destUserId) {
        List<ChatMessageModel> list = new LinkedList<ChatMessageModel>();
        DatabaseManager manager = DaoManager.getInstance().getDatabaseManager();
        if (manager == null) {
            return list;
        }
        // Leaves out rows sent by destUserId and rows with status 4. The remaining rows are
        // converted in database order.
        List<ChatMessageModel> ms = manager.select(ChatMessageModel.class, null, "sessionid=? and fromuid!=? and status!=?",
				new String[]{conversationId, String.valueOf(destUserId), String.valueOf(4)}, null, null, null, null);
        if (ms != null) {
            for (ChatMessageModel m : ms) {
				list.add(ChatMessageUtil.toTypedMessage(m));
			}
		}
        return list;
    }

    @Override
    public List<RichMediaChatMessage> getRichMediaChatMessages(String conversationId,
                                                               long destUserId) {
        List<RichMediaChatMessage> list = new LinkedList<RichMediaChatMessage>();
        DatabaseManager manager = DaoManager.getInstance().getDatabaseManager();
        if (manager == null) {
            return list;
        }
        // Looks only at the three newest msgtype 9 rows from other senders. It then keeps those
        // whose blob has popup set and hasPoped unset, so the result holds at most three messages.
        List<ChatMessageModel> ms = manager
				.select(ChatMessageModel.class, null, "sessionid=? and fromuid!=? and msgtype=?",
						new String[] { conversationId, String.valueOf(destUserId), String.valueOf(9) },
						null, null, "rowid desc", "3");
        if (ms != null) {
            for (ChatMessageModel m : ms) {
				ChatMessageModel message = ChatMessageUtil.toTypedMessage(m);
                if (message instanceof RichMediaChatMessage && ((RichMediaChatMessage) message).getBlobObj().popup && !((RichMediaChatMessage) message).getBlobObj().hasPoped) {
                    RichMediaChatMessage richMediaChatMessage = (RichMediaChatMessage) message;
                    list.add(richMediaChatMessage);
                }
            }
        }
        return list;

    }

    @Override
    public ChatMessageModel getLastMessage(String conversationId) {
        DatabaseManager manager = DaoManager.getInstance().getDatabaseManager();
        if (manager == null) {
            return null;
        }
        // Takes the newest row of the session by rowid, skipping msgtype 8 rows. It is returned as
        // selected, not typed.
        List<ChatMessageModel> ms = manager
                .select(ChatMessageModel.class, null, "sessionid=? and msgtype !=?",
                        new String[] { conversationId,String.valueOf(8) }, null, null,
                        "rowid desc", "1");
        if (ms != null && ms.size() > 0) {
            return ms.get(0);
        }
        return null;
    }

    /**拉最近90天的voip消息*/
    @Override
    public List<RtcChatMessage> getRtcChatMessages(long destUserId) {
        List<RtcChatMessage> list = new LinkedList<RtcChatMessage>();
        DatabaseManager manager = DaoManager.getInstance().getDatabaseManager();
        if (manager == null) {
            return list;
        }
        // The cutoff is server time minus 90 days in milliseconds. The product 60*60*24*90*1000 =
        // 7,776,000,000 lies above the int range, so the long cast on the first factor keeps the
        // multiplication in long. For example, with a server time of 10,000,000,000 the cutoff is
        // 2,224,000,000.
        long currentTimes = SessionManager.getInstance().getServerTime()-(long)60 * 60 * 24 * 90 * 1000;
        // The session id here is the other user's id as text. Up to 1000 of the newest msgtype 8
        // rows at or after the cutoff are read, and each converted row is cast to RtcChatMessage.
        List<ChatMessageModel> ms = manager
                .select(ChatMessageModel.class, null, "sessionid=? and msgtype=? and displaytime >=?",
                        new String[] { destUserId + "", String.valueOf(8),currentTimes + "" }, null, null, "rowid desc", "1000");
        if (ms != null) {
            for (ChatMessageModel m : ms) {
                list.add((RtcChatMessage)ChatMessageUtil.toTypedMessage(m));
            }
        }
        return list;
    }

    @Override
    public void deleteChatMessages(long destUserId, DBOperateDeleteListener listener) {
        DatabaseManager manager = DaoManager.getInstance().getDatabaseManager();
        if (manager == null) {
            return;
        }

        // Removes every msgtype 8 row of the session named by destUserId. The caller's listener
        // receives the delete result, and no broadcast is sent.
        manager.delete(ChatMessageModel.class,
                "sessionid=? and msgtype=?",
                new String[]{destUserId + "",
                        String.valueOf(8)},
                listener);

    }

	@Override
	public ChatMessageModel saveMiniGameMessage(String cid, MiniGamePB miniGamePB) {
		DatabaseManager manager = DaoManager.getInstance().getDatabaseManager();
		if (manager == null) {
			return null;
		}
		// Only reads and writes nothing. It scans the 20 newest msgtype 30 rows of conversation
		// cid and returns the first whose blob appid equals the proto app_id and whose game_id
		// matches by AppUtils.isEqual. It returns null when no such rows exist or none matches.
		String where = "sessionid=? and msgtype=?";
		String[] paramArray = new String[] { cid , String.valueOf(30) };
		List<ChatMessageModel> messages = manager
				.select(ChatMessageModel.class, null, where, paramArray,
						null, null, "rowid desc", "20");

		if ((messages != null) && (messages.size() > 0)) {
			for (ChatMessageModel message : messages) {
				// Each converted row is cast to MiniGameChatMessage so that its MiniGameBlob can
				// be read.
				MiniGameChatMessage msg = (MiniGameChatMessage) ChatMessageUtil.toTypedMessage(message);
				MiniGameBlob blobObj = msg.getBlobObj();
				if ((blobObj.appid == (miniGamePB.app_id).longValue())
						&& (AppUtils.isEqual(
						miniGamePB.game_id, blobObj.game_id))) {
					return msg;
				}
			}
		}
		return null;
	}


}
