/*
 * Stores and queries social-feed data (topics, comments, drafts, draft messages, notification
 * messages and server event ids) in the main database that CocoDBFactory returns, looking the
 * manager up again on every call and doing nothing useful when it is null. Writes go through
 * replace or delete, and the listeners of those calls invoke the caller's DBOperationCallback when
 * the operation reports back. Many writes also send a local broadcast, either from inside that
 * listener or straight after the operation is issued. Most topic and draft reads call decodeBlob
 * on each row before returning it, while comment and message reads return rows as selected.
 * Deletes by a set of ids build an IN clause with toQuotedList and go through deleteModels, which
 * broadcasts only for the message table.
 */
package com.braranor.cocovoice.dao.impl;

import android.content.Intent;
import android.text.TextUtils;

import com.obrilia.android.database.BaseModel;
import com.obrilia.android.database.DBOperateAsyncListener;
import com.obrilia.android.database.DBOperateDeleteListener;
import com.obrilia.android.database.DatabaseManager;
import com.obrilia.android.database.DatabaseOptionType;
import com.obrilia.android.util.AZusLog;
import com.braranor.baba.BabaAppRuntime;
import com.braranor.cocovoice.activity.helper.SnsHelper;
import com.braranor.cocovoice.dao.CocoDBFactory;
import com.braranor.cocovoice.dao.CocoDaoBroadcastUtil;
import com.braranor.cocovoice.dao.SnsDao;
import com.braranor.cocovoice.dao.model.sns.SnsCommentModel;
import com.braranor.cocovoice.dao.model.sns.SnsDraftModel;
import com.braranor.cocovoice.dao.model.sns.SnsDraftMsgModel;
import com.braranor.cocovoice.dao.model.sns.SnsMsgModel;
import com.braranor.cocovoice.dao.model.sns.SnsSrvNtfEvtidModel;
import com.braranor.cocovoice.dao.model.sns.SnsTopicModel;
import com.braranor.cocovoice.utils.CocoLocalBroadcastUtil;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public class SnsDaoImpl implements SnsDao {

    /**
     * Used only by toQuotedList when it logs the IN list it built.
     */
    private static final String TAG = SnsDaoImpl.class.getSimpleName();

	/**
	 * Kept as a string because it is passed directly as the select limit argument; used only by
	 * getSnsTopicBelowId, while other timeline reads take their page size from SnsHelper.
	 */
	private String defaultLimit = "20";

	/**
	 * This class holds no in-memory state besides constants, so there is nothing here to clear.
	 */
	@Override
	public void clearCache() {

	}

	/**
	 * The callback and the replace broadcast both fire from the listener, so callers learn of the
	 * save only after the manager reports the replace finished; a null draft or missing manager
	 * returns silently without calling back.
	 */
	@Override
	public void saveDraft(final SnsDraftModel draftModel, final DBOperationCallback callback) {
		if (null == draftModel) {
			return;
		}
		DatabaseManager dbMgr = CocoDBFactory.getInstance().getMainDB();
		if (null != dbMgr) {
			// Packs the model's fields into its blob form before the write, because the readers
			// below call decodeBlob on what they load.
			draftModel.encodeBlob();
			dbMgr.replace(SnsDraftModel.class, draftModel, new DBOperateAsyncListener() {

				@Override
				public <T extends BaseModel> void onPostExecute(DatabaseOptionType opt, Class<T> claz, List<T> successModels, List<T> failModels) {
					if (null != callback) {
						callback.onFinished();
					}
					CocoDaoBroadcastUtil.sendSnsDraftTableChangeIntent("kDAOCategory_RowReplace", draftModel);
				}

			});
		}
	}

	/**
	 * Deletes the single draft whose rowid matches; the removal broadcast is sent immediately
	 * after issuing the delete, not from the empty delete listener.
	 */
	@Override
	public void removeDraft(final SnsDraftModel draftModel) {
		DatabaseManager dbMgr = CocoDBFactory.getInstance().getMainDB();
		if (null != dbMgr) {
			dbMgr.delete(SnsDraftModel.class, "rowid=?", new String[] { draftModel.getRowid() + "" }, new DBOperateDeleteListener() {

				@Override
				public <T extends BaseModel> void onDeleteCallback(Class<T> table, int effect) {

				}

			});
			CocoDaoBroadcastUtil.sendSnsDraftTableChangeIntent("kDAOCategory_RowRemove", draftModel);
		}
	}

	/**
	 * Returns the first row matching the rowid with its blob decoded, or null when the manager is
	 * missing or no row matches.
	 */
	@Override
    public SnsDraftModel getDraftByRowid(long rowid) {
        SnsDraftModel draftModel = null;
        DatabaseManager dbMgr = CocoDBFactory.getInstance().getMainDB();
        if (null != dbMgr) {
            List<SnsDraftModel> resultList = dbMgr.select(SnsDraftModel.class, null, "rowid=?", new String[] { String.valueOf(rowid) }, null, null, null, null);
            if (null != resultList && resultList.size() >= 1) {
                draftModel = resultList.get(0);
                if (draftModel != null) {
                    draftModel.decodeBlob();
                }
            }
        }
        return draftModel;
    }

    /**
     * Never returns null: a missing manager or a null select result both yield an empty
     * LinkedList, and every loaded row is decoded.
     */
    @Override
    public List<SnsDraftModel> getAllDraft() {
		List<SnsDraftModel> draftList = new LinkedList<SnsDraftModel>();
		DatabaseManager dbMgr = CocoDBFactory.getInstance().getMainDB();
		if (null != dbMgr) {

			draftList = dbMgr.select(SnsDraftModel.class, null, null, null, null, null, null, null);
			if (null != draftList) {
				for (SnsDraftModel item : draftList) {
					item.decodeBlob();
				}
			} else {
				draftList = new LinkedList<SnsDraftModel>();
			}
		}

		return draftList;
	}

	/**
	 * Filters in memory rather than in SQL, reusing getAllDraft so the returned drafts are already
	 * decoded; a draft must match both type and status to be kept.
	 */
	@Override
	public List<SnsDraftModel> getAllDraft(int draftType, int draftStatus) {
		List<SnsDraftModel> draftList = new LinkedList<SnsDraftModel>();
		List<SnsDraftModel> allDraftList = getAllDraft();
		if (allDraftList != null && !allDraftList.isEmpty()) {
			for (SnsDraftModel item : allDraftList) {
				if (item.getDraftype() == draftType && item.getDrafstatus() == draftStatus) {
					draftList.add(item);
				}
			}
		}

		return draftList;
	}

	/**
	 * Reads through getAllDraftFromDB and keeps drafts of the given topic whose draftype is 3 or
	 * 4; for example, with topicid 7 a type-4 draft of topic 7 is kept and a type-4 draft of topic
	 * 8 is dropped.
	 */
	@Override
	public List<SnsDraftModel> getDraftCommentAndLike(long topicid) {
		List<SnsDraftModel> draftList = new LinkedList<SnsDraftModel>();
		List<SnsDraftModel> allDraftList = getAllDraftFromDB();
		if (allDraftList != null && !allDraftList.isEmpty()) {
			for (SnsDraftModel item : allDraftList) {
				if (item.getTopicid() == topicid && (item.getDraftype() == 4 || item.getDraftype() == 3)) {
					draftList.add(item);
				}
			}
		}

		return draftList;
	}

	/**
	 * Same in-memory filter as the two-argument overload, checking only draftype.
	 */
	@Override
	public List<SnsDraftModel> getAllDraft(int draftType) {
		List<SnsDraftModel> draftList = new LinkedList<SnsDraftModel>();
		List<SnsDraftModel> allDraftList = getAllDraft();
		if (allDraftList != null && !allDraftList.isEmpty()) {
			for (SnsDraftModel item : allDraftList) {
				if (item.getDraftype() == draftType) {
					draftList.add(item);
				}
			}
		}

		return draftList;
	}

	/**
	 * The callback runs only from the replace listener, so a null list or missing manager means
	 * the callback is never invoked, unlike the list form of saveComment.
	 */
	@Override
	public void saveTopic(List<SnsTopicModel> snsTopicDataList, final DBOperationCallback callback) {
		AZusLog.d("SnsDao", "save topic");
		DatabaseManager dbMgr = CocoDBFactory.getInstance().getMainDB();
		if (null != dbMgr && (null != snsTopicDataList)) {

			dbMgr.replace(SnsTopicModel.class, snsTopicDataList, new DBOperateAsyncListener() {

				@Override
				public <T extends BaseModel> void onPostExecute(DatabaseOptionType opt, Class<T> claz, List<T> successModels, List<T> failModels) {
					if (null != callback) {
						callback.onFinished();
					}
				}

			});
		}
	}

	/**
	 * Replaces one topic and broadcasts it without waiting on the listener, which does nothing.
	 */
	@Override
	public void saveTopic(SnsTopicModel snsTopicModel) {
		AZusLog.d("SnsDao", "save topic");
		DatabaseManager dbMgr = CocoDBFactory.getInstance().getMainDB();
		if (null != dbMgr && (null != snsTopicModel)) {
			dbMgr.replace(SnsTopicModel.class, snsTopicModel, new DBOperateAsyncListener() {
				@Override
				public <T extends BaseModel> void onPostExecute(DatabaseOptionType opt, Class<T> claz, List<T> successModels, List<T>
				failModels) {
				}
			});
			// Decodes the same object that was handed to replace, so the model in the broadcast
			// has its blob fields unpacked.
			snsTopicModel.decodeBlob();
			CocoDaoBroadcastUtil.sendSnsTopicModelChangeIntent("kDAOCategory_RowReplace", snsTopicModel);
		}
	}

	/**
	 * When needNotify is false nothing is broadcast; the callback still runs after the replace
	 * reports back.
	 */
	@Override
	public void saveComment(final List<SnsCommentModel> snsCommentList, final DBOperationCallback callback, final boolean needNotify) {
		AZusLog.d("SnsDao", "save comment");
		DatabaseManager dbMgr = CocoDBFactory.getInstance().getMainDB();
		if (null != dbMgr && (null != snsCommentList)) {

			dbMgr.replace(SnsCommentModel.class, snsCommentList, new DBOperateAsyncListener() {

				@Override
				public <T extends BaseModel> void onPostExecute(DatabaseOptionType opt, Class<T> claz, List<T> successModels, List<T> failModels) {
					if (null != callback) {
						callback.onFinished();
					}
				}

			});

			// The comment broadcast goes out right after the replace is issued, independently of
			// the listener.
			if (needNotify) {
				CocoDaoBroadcastUtil.sendSnsCommentChangeIntent("kDAOCategory_RowReplace", snsCommentList);
			}
		} else {
			if (null != callback) {
				callback.onFinished();
			}
		}

	}

	/**
	 * Loads the newest page of type-1 topics by server time, page size from SnsHelper; returns
	 * null if the manager is missing.
	 */
	@Override
	public List<SnsTopicModel> getTimeLineTopic() {
		DatabaseManager dbMgr = CocoDBFactory.getInstance().getMainDB();
		List<SnsTopicModel> lastPages = null;
		if (null != dbMgr) {
			int pageSize = SnsHelper.getSnsPageSize();
			lastPages = dbMgr.select(SnsTopicModel.class, null, "topictype=?", new String[] { "1" }, null, null, "srvtime desc", pageSize + "");
			if (null != lastPages) {
				for (int i = 0; i < lastPages.size(); i++) {
					if (null != lastPages.get(i)) {
						lastPages.get(i).decodeBlob();
					}
				}
			}
		}
		return lastPages;
	}

	/**
	 * Type-2 topics sent by userId, newest first; a count of 10 gives limit "10", but a count of 1
	 * or less gives a null limit and therefore every matching row.
	 */
	@Override
	public List<SnsTopicModel> getSelfMomentsFirstPage(long userId, int count) {
		DatabaseManager dbMgr = CocoDBFactory.getInstance().getMainDB();
		List<SnsTopicModel> momentList = null;
		if (null != dbMgr) {
			String keys[] = new String[] { "2", userId + "" };
			String limit = (count > 1 ? count + "" : null);
			momentList = dbMgr.select(SnsTopicModel.class, null, "topictype=? and senderuid=?", keys, null, null, "srvtime desc", limit);
			if (null != momentList) {
				for (int i = 0; i < momentList.size(); i++) {
					if (null != momentList.get(i)) {
						momentList.get(i).decodeBlob();
					}
				}
			}
		}
		return momentList;
	}

	/**
	 * Same query as the first-page read but always unlimited.
	 */
	@Override
	public List<SnsTopicModel> getSelfMoments(long userId) {
		DatabaseManager dbMgr = CocoDBFactory.getInstance().getMainDB();
		List<SnsTopicModel> momentList = null;
		if (null != dbMgr) {
			String keys[] = new String[] { "2", userId + "" };
			momentList = dbMgr.select(SnsTopicModel.class, null, "topictype=? and senderuid=?", keys, null, null, "srvtime desc", null);
			if (null != momentList) {
				for (int i = 0; i < momentList.size(); i++) {
					if (null != momentList.get(i)) {
						momentList.get(i).decodeBlob();
					}
				}
			}
		}
		return momentList;
	}

	/**
	 * Pages backwards by id: with lastTopicId 500 only topics with topicid below 500 are returned,
	 * still ordered by srvtime; the count-to-limit rule matches getSelfMomentsFirstPage.
	 */
	@Override
	public List<SnsTopicModel> getSelfMomentsNextPage(long userId, long lastTopicId, int count) {
		DatabaseManager dbMgr = CocoDBFactory.getInstance().getMainDB();
		List<SnsTopicModel> momentList = null;
		if (null != dbMgr) {
			String keys[] = new String[] { "2", userId + "", lastTopicId + "" };
			String limit = (count > 1 ? count + "" : null);
			momentList = dbMgr.select(SnsTopicModel.class, null, "topictype=? and senderuid=? and topicid<?", keys, null, null, "srvtime desc", limit);
			if (null != momentList) {
				for (int i = 0; i < momentList.size(); i++) {
					if (null != momentList.get(i)) {
						momentList.get(i).decodeBlob();
					}
				}
			}
		}
		return momentList;
	}

	/**
	 * These lookups build the where clause by string concatenation and pass no bind arguments,
	 * leaving row selection and decoding to queryTopic.
	 */
	@Override
	public SnsTopicModel getTopicBytopicid(long topicid, int topicType) {
		String where = "topictype='" + topicType + "'" + " and topicid= " + topicid;
		return queryTopic(where);
	}

	@Override
	public SnsTopicModel getTopicBytopicid(long topicid) {
		String where = "topicid= " + topicid;
		return queryTopic(where);
	}

	@Override
	public SnsTopicModel getTopicByrowid(long rowid) {
		String where = "rowid= " + rowid;
		return queryTopic(where);
	}

	/**
	 * Returns only the first row of the result with its blob decoded, or null when the manager is
	 * missing or nothing matches.
	 */
	private SnsTopicModel queryTopic(String where) {

		SnsTopicModel snsTopicModel = null;

		DatabaseManager dbMgr = CocoDBFactory.getInstance().getMainDB();
		if (null != dbMgr) {
			List<SnsTopicModel> resultList = dbMgr.select(SnsTopicModel.class, null, where, null, null, null, null, null);

			if (null != resultList && false == resultList.isEmpty()) {
				snsTopicModel = resultList.get(0);
				if (null != snsTopicModel) {
					snsTopicModel.decodeBlob();
				}
			}
		}
		return snsTopicModel;
	}

	/**
	 * Groups by topicid so each id yields at most one row; returns null rather than an empty list
	 * when nothing is found.
	 */
	@Override
	public List<SnsTopicModel> getTopicByTopicid(Set<Long> topicids) {
		List<SnsTopicModel> topiclist = null;
		DatabaseManager dbMgr = CocoDBFactory.getInstance().getMainDB();
		if (null != dbMgr) {
			// For ids {5, 9} the clause reads "topicid in ( '5','9' )".
			List<SnsTopicModel> resultList = dbMgr.select(SnsTopicModel.class, null, "topicid in ( " + toQuotedList(topicids) + " )", null, "topicid", null, null, null);

			if (null != resultList && (false == resultList.isEmpty())) {
				for (SnsTopicModel item : resultList) {
					if (null != item) {
						item.decodeBlob();
					}
				}
				topiclist = resultList;
			}
		}

		return topiclist;
	}

	/**
	 * Returns every comment for the topic with blobs decoded, or null if the manager is missing.
	 */
	@Override
	public List<SnsCommentModel> getCommentBytopicid(long topicid) {
		DatabaseManager dbMgr = CocoDBFactory.getInstance().getMainDB();
		List<SnsCommentModel> commentList = null;
		if (null != dbMgr) {
			commentList = dbMgr.select(SnsCommentModel.class, null, "topicid=?", new String[] { topicid + "" }, null, null, null, null);
			if (null != commentList) {
				for (int i = 0; i < commentList.size(); i++) {
					if (null != commentList.get(i)) {
						commentList.get(i).decodeBlob();
					}
				}
			}
		}
		return commentList;
	}

	/**
	 * Removes every type-2 topic sent by the given user; the callback runs from the delete
	 * listener.
	 */
	@Override
	public void deleteRecentTopicById(long sendUid, final DBOperationCallback callback) {

		DatabaseManager dbMgr = CocoDBFactory.getInstance().getMainDB();
		if (null != dbMgr) {
			dbMgr.delete(SnsTopicModel.class, "senderuid=? and topictype=?", new String[] { sendUid + "", "2" }, new DBOperateDeleteListener() {
				@Override
				public <T extends BaseModel> void onDeleteCallback(Class<T> claz, int rows) {
					if (null != callback) {
						callback.onFinished();
					}
				}
			});
		}
	}

	/**
	 * The topic is read before the delete so the removal broadcast still carries its content; if
	 * no row matches, the broadcast carries null.
	 */
	@Override
	public void deleteTopic(long topicid, int topicType) {
		DatabaseManager dbMgr = CocoDBFactory.getInstance().getMainDB();
		if (null == dbMgr) {
			return;
		}
		SnsTopicModel model = getTopicBytopicid(topicid, topicType);
		dbMgr.delete(SnsTopicModel.class, "topictype=? and topicid=?", new String[] { topicType + "", topicid + "" });
		CocoDaoBroadcastUtil.sendSnsTopicModelChangeIntent("kDAOCategory_RowRemove", model);
	}

	/**
	 * The lookup for the broadcast is limited to type 1, while the delete removes rows of any
	 * topic type with that id, so for a non-type-1 topic the broadcast model is null.
	 */
	@Override
	public void deleteTopic(long topicid) {
		DatabaseManager dbMgr = CocoDBFactory.getInstance().getMainDB();
		if (null == dbMgr) {
			return;
		}
		SnsTopicModel model = getTopicBytopicid(topicid, 1);
		dbMgr.delete(SnsTopicModel.class, "topicid=?", new String[] { topicid + "" });
		CocoDaoBroadcastUtil.sendSnsTopicModelChangeIntent("kDAOCategory_RowRemove", model);
	}

    @Override
    public void deleteMsgByTopicid(long topicid, DBOperationCallback callback, boolean notifyDbChange) {
        deleteModels(SnsMsgModel.class, "topicid=" + topicid, callback, notifyDbChange);
    }

    @Override
    public void deleteMsgByCommentid(long commentid, DBOperationCallback callback, boolean notifyDbChange) {
        deleteModels(SnsMsgModel.class, "commentid=" + commentid, callback, notifyDbChange);
    }

    @Override
    public void deleteMsgByEvtid(Set<Long> evtids, DBOperationCallback callback, boolean notifyDbChange) {
        deleteModels(SnsMsgModel.class, "evtid in ( " + toQuotedList(evtids) + " )", callback, notifyDbChange);
    }

    /**
     * Shared delete path; returns without calling back when the manager is missing or the clause
     * is empty, and otherwise runs the callback from the delete listener.
     */
    private <T extends BaseModel> void deleteModels(final Class<T> table, String where, final DBOperationCallback callback, final boolean notifyDbChange) {
        DatabaseManager dbMgr = CocoDBFactory.getInstance().getMainDB();
        if (null == dbMgr || TextUtils.isEmpty(where)) {
            return;
        }
        dbMgr.delete(table, where, null, new DBOperateDeleteListener() {
            @Override
            public <T2 extends BaseModel> void onDeleteCallback(Class<T2> claz, int rows) {
                if (null != callback) {
                    callback.onFinished();
                }

                // The table comparison means a true notify flag produces the message-table
                // broadcast only for SnsMsgModel deletes; comment and topic deletes passing true
                // send nothing here.
                if (notifyDbChange && table.equals(SnsMsgModel.class)) {
                    Intent intent = new Intent("kDAOAction_SnsmsgTable");
                    CocoLocalBroadcastUtil.sendLocalBroadcast(intent);
                }
            }
        });
    }

	@Override
	public void deleteAllMsgModels(DBOperationCallback callback, boolean notifyDbChange) {
	    // " 1=1" matches every row, and being non-empty it passes the empty-clause check in
	    // deleteModels.
	    deleteModels(SnsMsgModel.class, " 1=1", callback, notifyDbChange);
	}

	@Override
	public void deleteMsgByCommentid(Set<Long> mCommentids, DBOperationCallback callback, boolean broadcastModelUpdate) {
        deleteModels(SnsMsgModel.class, "commentid in ( " + toQuotedList(mCommentids) + " )", callback, broadcastModelUpdate);
	}

    /**
     * An empty or null list returns at once without calling the callback; otherwise the callback
     * runs first and the optional broadcast follows in the listener.
     */
    @Override
    public void saveMsg(final List<SnsMsgModel> snsMsgModels, final DBOperationCallback callback, final boolean broadcastModelUpdate) {
        DatabaseManager dbMgr = CocoDBFactory.getInstance().getMainDB();
        if (null == dbMgr || null == snsMsgModels || snsMsgModels.isEmpty()) {
            return;
        }
        dbMgr.replace(SnsMsgModel.class, snsMsgModels, new DBOperateAsyncListener() {

            @Override
            public <T extends BaseModel> void onPostExecute(DatabaseOptionType opt, Class<T> claz, List<T> successModels, List<T> failModels) {
                if (null != callback) {
                    callback.onFinished();
                }
                if (broadcastModelUpdate) {
                    Intent intent = new Intent("kDAOAction_SnsmsgTable");
                    CocoLocalBroadcastUtil.sendLocalBroadcast(intent);
                }
            }
        });
    }

    /**
     * Returns message rows newest first by server time without decoding, or null if the manager is
     * missing.
     */
    @Override
	public List<SnsMsgModel> loadAllMsgModels() {
		DatabaseManager dbMgr = CocoDBFactory.getInstance().getMainDB();
		List<SnsMsgModel> snsMsgModels = null;
		if (null != dbMgr) {
			snsMsgModels = dbMgr.select(SnsMsgModel.class, null, null, null, null, null, "srvtime desc", null);
		}

		return snsMsgModels;
	}

	/**
	 * Replaces one comment and broadcasts it right away; the listener does nothing.
	 */
	@Override
	public void saveComment(final SnsCommentModel snsCommentModel) {
		AZusLog.e("SnsDao", "save saveComment");
		DatabaseManager dbMgr = CocoDBFactory.getInstance().getMainDB();
		if (null != dbMgr && (null != snsCommentModel)) {
			dbMgr.replace(SnsCommentModel.class, snsCommentModel, new DBOperateAsyncListener() {
				@Override
				public <T extends BaseModel> void onPostExecute(DatabaseOptionType opt, Class<T> claz, List<T> successModels, List<T>
				failModels) {

				}
			});

			CocoDaoBroadcastUtil.sendSnsCommentModelChangeIntent("kDAOCategory_RowReplace", snsCommentModel);

		}
	}

	/**
	 * Deletes by commentid and broadcasts removal of the given model without waiting for the
	 * delete listener.
	 */
	@Override
	public void deleteComment(final SnsCommentModel snsCommentModel) {
		DatabaseManager dbMgr = CocoDBFactory.getInstance().getMainDB();
		if (null != dbMgr && (null != snsCommentModel)) {
			dbMgr.delete(SnsCommentModel.class, "commentid=?", new String[] { snsCommentModel.getCommentid() + "" }, new DBOperateDeleteListener() {

				@Override
				public <T extends BaseModel> void onDeleteCallback(Class<T> claz, int rows) {

				}

			});

			CocoDaoBroadcastUtil.sendSnsCommentModelChangeIntent("kDAOCategory_RowRemove", snsCommentModel);

		}
	}

	@Override
    public SnsCommentModel getCommentByRowid(long rowid) {
        String where = "rowid= " + rowid;
        return queryComment(where);
    }

	@Override
	public SnsCommentModel getCommentByCommentId(long commentid) {
		String where = "commentid = " + commentid;
		return queryComment(where);
	}

	@Override
	public SnsCommentModel getCommentById(long topicid, long senduid, int commenttype) {

		String where = "topicid = " + topicid + " and senderuid = " + senduid + " and commenttype = " + commenttype;
		return queryComment(where);
	}

    /**
     * Returns the first matching row without calling decodeBlob, unlike queryTopic, or null when
     * nothing matches.
     */
    private SnsCommentModel queryComment(String where) {
        DatabaseManager dbMgr = CocoDBFactory.getInstance().getMainDB();
        SnsCommentModel snsCommentModel = null;
        if (null != dbMgr) {
            List<SnsCommentModel> resultList = dbMgr.select(SnsCommentModel.class, null, where, null, null, null, null, null);
            if (null != resultList && !resultList.isEmpty()) {
                snsCommentModel = resultList.get(0);
            }
        }
        return snsCommentModel;
    }

	/**
	 * Comment models are fetched through SnsHelper before the delete so the removal broadcast
	 * lists what existed; ids SnsHelper cannot resolve are left out of the broadcast but still
	 * deleted.
	 */
	@Override
	public void deleteCommentByCommentid(final Set<Long> mCommentids, final DBOperationCallback callback) {
		if (null == mCommentids || mCommentids.isEmpty()) {
			callback.onFinished();
		} else {
			List<SnsCommentModel> commentList = new ArrayList<SnsCommentModel>();
			for (Long commentid : mCommentids) {
				SnsCommentModel item = SnsHelper.getCommentModelByCommentId(commentid);
				if (null != item) {
					commentList.add(item);
				}
			}

			// The true flag has no broadcast effect here because deleteModels only notifies for
			// the message table; the removal broadcast comes from the line below.
			deleteModels(SnsCommentModel.class, "commentid in ( " + toQuotedList(mCommentids) + " )", callback, true);

			CocoDaoBroadcastUtil.sendSnsCommentChangeIntent("kDAOCategory_RowRemove", commentList);
		}
	}

	/**
	 * An empty or null set completes immediately through the callback; otherwise the callback runs
	 * once the delete listener fires.
	 */
	@Override
	public void deleteCommentByTopicid(final Set<Long> mTopicids, final DBOperationCallback callback) {
		if (null == mTopicids || mTopicids.isEmpty()) {
			callback.onFinished();
		} else {
		    deleteModels(SnsCommentModel.class, "topicid in ( " + toQuotedList(mTopicids) + " )", callback, true);
		}
	}

	@Override
	public void deleteMsgByTopicid(final Set<Long> mTopicids, final DBOperationCallback callback, boolean broadcastModelUpdate) {

		if (null == mTopicids || mTopicids.isEmpty()) {
			callback.onFinished();
		} else {
		    deleteModels(SnsMsgModel.class, "topicid in ( " + toQuotedList(mTopicids) + " )", callback, broadcastModelUpdate);
		}
	}

	/**
	 * Same pattern as the other set-based deletes, applied to the topic table.
	 */
	@Override
	public void deleteTopicByTopicid(final Set<Long> mTopicids, final DBOperationCallback callback) {
		if (null == mTopicids || mTopicids.isEmpty()) {
			callback.onFinished();
		} else {
            deleteModels(SnsTopicModel.class, "topicid in ( " + toQuotedList(mTopicids) + " )", callback, true);
		}

	}

	/**
	 * Quotes every element and separates them with commas, counting down the remaining size to
	 * skip the trailing comma: for {3, 8} size goes 2→1 (comma added) then 1→0 (no comma), giving
	 * "'3','8'". A null or empty set yields an empty string.
	 */
	private static <T> String toQuotedList(Set<T> thingSet) {
		String s = "";
		if (null != thingSet && !thingSet.isEmpty()) {
			int size = thingSet.size();
			StringBuilder sb = new StringBuilder();
			for (T t : thingSet) {
				size--;
				sb.append("'").append("" + t).append("'");
				if (size > 0)
					sb.append(",");

			}
			AZusLog.d(TAG, "str == " + sb.toString());
			s = String.valueOf(sb);
		}
		return s;
	}

	/**
	 * Synchronous-style delete with no listener and no broadcast.
	 */
	@Override
	public void deleteCommentByCommentId(long commentId) {
		DatabaseManager dbMgr = CocoDBFactory.getInstance().getMainDB();
		if (null != dbMgr) {
			dbMgr.delete(SnsCommentModel.class, "commentid=?", new String[] { commentId + "" });
		}
	}

	/**
	 * Returns type-1 topics in the half-open id range from recordLastTopicId up to
	 * currLastTopicId: with 80 and 100, ids 80 to 99 qualify, newest server time first, at most 50
	 * rows.
	 */
	@Override
	public List<SnsTopicModel> getSnsTopicBetweenId(int topicType, long currLastTopicId, long recordLastTopicId) {
		DatabaseManager dbMgr = CocoDBFactory.getInstance().getMainDB();
		List<SnsTopicModel> lastPages = null;
		if (null != dbMgr) {
			lastPages = dbMgr.select(SnsTopicModel.class, null, "topictype=? and topicid < ? and topicid >= ?", new String[] { "1", currLastTopicId + "", recordLastTopicId + "" }, null, null, "srvtime desc", "50");
			if (null != lastPages) {
				for (int i = 0; i < lastPages.size(); i++) {
					if (null != lastPages.get(i)) {
						lastPages.get(i).decodeBlob();
					}
				}
			}
		}
		return lastPages;
	}

	/**
	 * Type-1 topics with id below currLastTopicId, at most defaultLimit rows.
	 */
	@Override
	public List<SnsTopicModel> getSnsTopicBelowId(int topicType, long currLastTopicId) {
		DatabaseManager dbMgr = CocoDBFactory.getInstance().getMainDB();
		List<SnsTopicModel> lastPages = null;
		if (null != dbMgr) {
			lastPages = dbMgr.select(SnsTopicModel.class, null, "topictype=? and topicid < ? ", new String[] { "1", currLastTopicId + "" }, null, null, "srvtime desc", defaultLimit);
			if (null != lastPages) {
				for (int i = 0; i < lastPages.size(); i++) {
					if (null != lastPages.get(i)) {
						lastPages.get(i).decodeBlob();
					}
				}
			}
		}
		return lastPages;
	}

	/**
	 * Type-1 topics with id at or above currLastTopicId, capped at SnsHelper's page size.
	 */
	@Override
	public List<SnsTopicModel> getSnsTopicBeyondId(int topicType, long currLastTopicId) {
		DatabaseManager dbMgr = CocoDBFactory.getInstance().getMainDB();
		List<SnsTopicModel> lastPages = null;
		if (null != dbMgr) {
			int pageSize = SnsHelper.getSnsPageSize();
			lastPages = dbMgr.select(SnsTopicModel.class, null, "topictype=? and topicid >= ? ", new String[] { "1", currLastTopicId + "" }, null, null, "srvtime desc", pageSize + "");
			if (null != lastPages) {
				for (int i = 0; i < lastPages.size(); i++) {
					if (null != lastPages.get(i)) {
						lastPages.get(i).decodeBlob();
					}
				}
			}
		}
		return lastPages;
	}

	/**
	 * Deletes rows of commenttype 0 for this topic and sender; the callback runs from the delete
	 * listener.
	 */
	@Override
	public void deleteLike(long topicid, long senduid, final DBOperationCallback callback) {
		DatabaseManager dbMgr = CocoDBFactory.getInstance().getMainDB();
		if (null != dbMgr) {
			dbMgr.delete(SnsCommentModel.class, "topicid = " + topicid + " and senderuid = " + senduid + " and commenttype = 0", null, new DBOperateDeleteListener() {
				@Override
				public <T extends BaseModel> void onDeleteCallback(Class<T> claz, int rows) {
					if (null != callback) {
						callback.onFinished();
					}
				}
			});
		}
	}

	/**
	 * Looks for at most one draft matching topic, sender, commenttype 0 and draftype; the row is
	 * returned without decodeBlob.
	 */
	@Override
	public SnsDraftModel getDraftLike(long topicid, long senduid, int drafttype) {
		SnsDraftModel snsDraftModel = null;
		DatabaseManager dbMgr = CocoDBFactory.getInstance().getMainDB();
		if (null != dbMgr) {
			List<SnsDraftModel> list = dbMgr.select(SnsDraftModel.class, null, "topicid = " + topicid + " and senderuid = " + senduid + " and commenttype = 0 and draftype = " + drafttype, null, null, null, null, "1");
			if (null != list && list.size() != 0) {
				snsDraftModel = list.get(0);
			}
		}
		return snsDraftModel;
	}

	/**
	 * A null where clause deletes every comment row.
	 */
	@Override
	public void clearCommentTableData(int opType, final DBOperationCallback callback) {
		DatabaseManager dbMgr = CocoDBFactory.getInstance().getMainDB();
		if (null != dbMgr) {
			dbMgr.delete(SnsCommentModel.class, null, null, new DBOperateDeleteListener() {
				@Override
				public <T extends BaseModel> void onDeleteCallback(Class<T> table, int effect) {
					if (null != callback) {
						callback.onFinished();
					}
				}

			});
		}
	}

	/**
	 * Removes only topics whose topictype equals the given type.
	 */
	@Override
	public void clearTopicTableData(int type, final DBOperationCallback callback) {
		DatabaseManager dbMgr = CocoDBFactory.getInstance().getMainDB();
		if (null != dbMgr) {
			dbMgr.delete(SnsTopicModel.class, "topictype = " + type, null, new DBOperateDeleteListener() {
				@Override
				public <T extends BaseModel> void onDeleteCallback(Class<T> table, int effect) {
					if (null != callback) {
						callback.onFinished();
					}
				}

			});
		}
	}

	/**
	 * Matches evtid as a quoted value and returns the first row, or null when the manager is
	 * missing or nothing matches.
	 */
	@Override
	public SnsSrvNtfEvtidModel getSnsSrvNtfEvtidModelByEvtid(long evtid) {
		SnsSrvNtfEvtidModel snsSrvNtfEvtidModel = null;
		DatabaseManager dbMgr = CocoDBFactory.getInstance().getMainDB();
		List<SnsSrvNtfEvtidModel> ntflist = null;
		if (null != dbMgr) {
			ntflist = dbMgr.select(SnsSrvNtfEvtidModel.class, null, "evtid = '" + evtid + "' ", null, null, null, null, null);
		}
		if (ntflist != null && ntflist.size() != 0) {
			snsSrvNtfEvtidModel = ntflist.get(0);
		}
		return snsSrvNtfEvtidModel;
	}

	@Override
	public void saveSnsSrvNtfEvtidModel(List<SnsSrvNtfEvtidModel> evtidmodels) {
		AZusLog.e("SnsDao", " saveSnsSrvNtfEvtidModel");
		DatabaseManager dbMgr = CocoDBFactory.getInstance().getMainDB();
		if (null != dbMgr && (null != evtidmodels)) {
			dbMgr.replace(SnsSrvNtfEvtidModel.class, evtidmodels, new DBOperateAsyncListener() {
				@Override
				public <T extends BaseModel> void onPostExecute(DatabaseOptionType opt, Class<T> claz, List<T> successModels, List<T>
				failModels) {

				}
			});
		}
	}

	/**
	 * Removes the user's topics and drafts; neither delete calls back nor broadcasts.
	 */
	@Override
	public void deleteTopicByUserId(long userId) {
		String where = "senderuid = " + userId;
		deleteModels(SnsTopicModel.class, where, null, false);
        deleteModels(SnsDraftModel.class, where, null, false);
	}

	@Override
	public void deleteCommentByUserId(long userId) {
        deleteModels(SnsCommentModel.class, "senderuid = " + userId, null, false);
	}

	/**
	 * This table's sender column is senduid, not senderuid as in the topic and comment tables.
	 */
	@Override
	public void deleteCommentMsgByUserId(long userId) {
		deleteModels(SnsMsgModel.class, "senduid = " + userId, null, false);
	}

	/**
	 * Same result as getAllDraft(): never null, every row decoded.
	 */
	@Override
	public List<SnsDraftModel> getAllDraftFromDB() {
		List<SnsDraftModel> draftList = new LinkedList<SnsDraftModel>();
		DatabaseManager dbMgr = CocoDBFactory.getInstance().getMainDB();
		if (null == dbMgr) {
			return draftList;
		}

		draftList = dbMgr.select(SnsDraftModel.class, null, null, null, null, null, null, null);
		if (null == draftList) {
			return new LinkedList<SnsDraftModel>();
		}

		for (SnsDraftModel item : draftList) {
			item.decodeBlob();
		}

		return draftList;
	}

	/**
	 * Ids of zero or below are ignored; each save gets a fresh rowid from the runtime and the
	 * current time in milliseconds, so repeated saves for one topic and reply target create
	 * separate rows.
	 */
	@Override
	public void saveSnsDraftMsg(long topicid, long replyto, String content, int datatype) {

		if (topicid <= 0) {
			return;
		}

		DatabaseManager dbMgr = CocoDBFactory.getInstance().getMainDB();
		if (null == dbMgr) {
			return;
		}

		SnsDraftMsgModel model = new SnsDraftMsgModel();
		long rowid = BabaAppRuntime.getInstance().getNextRowId();
		model.setRowid(rowid);
		model.setTopicid(topicid);
		model.setReplyto(replyto);
		model.setContent(content);
		model.setDatatype(datatype);
		model.setSavetime(System.currentTimeMillis());

		dbMgr.replace(SnsDraftMsgModel.class, model, new DBOperateAsyncListener() {

			@Override
			public <T extends BaseModel> void onPostExecute(DatabaseOptionType opt, Class<T> claz, List<T> successModels, List<T> failModels) {
			}
		});

	}

	/**
	 * Returns the first draft message for the topic and reply target, or null.
	 */
	@Override
	public SnsDraftMsgModel getSnsDraftMsg(long topicid, long replyto) {
		SnsDraftMsgModel model = null;
		DatabaseManager dbMgr = CocoDBFactory.getInstance().getMainDB();
		if (null == dbMgr) {
			return model;
		}

		List<SnsDraftMsgModel> datalist = dbMgr.select(SnsDraftMsgModel.class, null, "topicid = " + topicid + " and replyto = " + replyto, null, null, null, null, null);
		if (datalist != null && datalist.size() != 0) {
			model = datalist.get(0);
		}

		return model;
	}

	/**
	 * Both deletes go through deleteModels with no callback and no broadcast.
	 */
	@Override
	public void deleteSnsDraftMsg(long topicid, long replyto) {

		deleteModels(SnsDraftMsgModel.class, "topicid = " + topicid + " and replyto = " + replyto, null, false);
	}

	@Override
	public void delteSnsDraftMsg(long rowid) {

        deleteModels(SnsDraftMsgModel.class, "rowid = " + rowid, null, false);
	}

	/**
	 * Never returns null; rows are returned as selected, without any decoding.
	 */
	@Override
	public List<SnsDraftMsgModel> loadAllSnsDraftMsgModel() {
		List<SnsDraftMsgModel> draftList = new LinkedList<SnsDraftMsgModel>();
		DatabaseManager dbMgr = CocoDBFactory.getInstance().getMainDB();
		if (null != dbMgr) {

			draftList = dbMgr.select(SnsDraftMsgModel.class, null, null, null, null, null, null, null);
			if (null == draftList) {
				draftList = new LinkedList<SnsDraftMsgModel>();
			}
		}

		return draftList;
	}

	/**
	 * Type-1 messages are always valid, type-2 messages only while their comment still exists in
	 * SnsCommentModel; a positive commentid pages backwards, so commentid 120 keeps only rows with
	 * commentid below 120. Results run highest commentid first, and a limit of zero or less means
	 * no limit.
	 */
	@Override
	public List<SnsMsgModel> getValidMsgModels(final long commentid, final int limit) {
		List<SnsMsgModel> models = null;
		DatabaseManager dbMgr = CocoDBFactory.getInstance().getMainDB();
		if (null != dbMgr) {
			String where = (commentid > 0) ? " ( commentid <" + commentid
                                                                    + " AND (msgType=1 or (msgType=2 and commentid in (select commentid from SnsCommentModel where SnsCommentModel.commentid=SnsMsgModel.commentid))) ) "
					: "(msgType=1 or (msgType=2 and commentid in (select commentid from SnsCommentModel where SnsCommentModel.commentid=SnsMsgModel.commentid)))";
			String limitstr = (limit > 0) ? limit + "" : null;
			models = dbMgr.select(SnsMsgModel.class, null, where, null, null, null, "commentid desc", limitstr);

		}
		return models;
	}


	/**
	 * Deletes type-2 messages whose comment row no longer exists, the rows getValidMsgModels
	 * leaves out.
	 */
	@Override
	public void deleteInvalidMsgModels() {
        deleteModels(SnsMsgModel.class, " (msgType=2 and commentid not in (select commentid from SnsCommentModel)) ", null, false);
	}

	/**
	 * Replaces the given model as is, without assigning a rowid or save time as the other overload
	 * does.
	 */
	@Override
	public void saveSnsDraftMsg(SnsDraftMsgModel snsDraftMsgModel) {
		DatabaseManager dbMgr = CocoDBFactory.getInstance().getMainDB();
		if (null != dbMgr) {
			dbMgr.replace(SnsDraftMsgModel.class, snsDraftMsgModel, new DBOperateAsyncListener() {
				@Override
				public <T extends BaseModel> void onPostExecute(DatabaseOptionType opt, Class<T> claz, List<T> successModels, List<T> failModels) {

				}
			});
		}
	}

	/**
	 * All comments, newest server time first, not decoded; null if the manager is missing.
	 */
	@Override
	public List<SnsCommentModel> loadAllSnsCommentModel() {
		DatabaseManager dbMgr = CocoDBFactory.getInstance().getMainDB();
		List<SnsCommentModel> commentModels = null;
		if (null != dbMgr) {
			commentModels = dbMgr.select(SnsCommentModel.class, null, null, null, null, null, "srvtime desc", null);
		}
		return commentModels;
	}

	/**
	 * Applies the same validity filter as getValidMsgModels, restricted to rows with read = 0 and
	 * with no limit.
	 */
	@Override
	public List<SnsMsgModel> getUnreadMsgModels() {
		DatabaseManager dbMgr = CocoDBFactory.getInstance().getMainDB();

		return (null != dbMgr) ? dbMgr.select(SnsMsgModel.class,
				null,
				" ( read = 0  AND "
                + "(msgType=1 or (msgType=2 and commentid in (select commentid from SnsCommentModel where SnsCommentModel.commentid=SnsMsgModel.commentid)))"
                + " ) ",
				null, null, null, "commentid desc", null) : null;
	}
}
