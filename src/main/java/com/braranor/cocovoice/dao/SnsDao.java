package com.braranor.cocovoice.dao;

import com.braranor.cocovoice.dao.model.sns.SnsCommentModel;
import com.braranor.cocovoice.dao.model.sns.SnsDraftModel;
import com.braranor.cocovoice.dao.model.sns.SnsDraftMsgModel;
import com.braranor.cocovoice.dao.model.sns.SnsMsgModel;
import com.braranor.cocovoice.dao.model.sns.SnsSrvNtfEvtidModel;
import com.braranor.cocovoice.dao.model.sns.SnsTopicModel;

import java.util.List;
import java.util.Set;

public abstract interface SnsDao
  extends BaseDao
{
  default void clearDrafts() {
      SnsDao other = DaoManager.getInstance().getSnsCache();
      if (other != null && other != this) {
          other.clearDrafts();
      }
  }
  
  public abstract void deleteComment(SnsCommentModel comment);
  
  /**
   * deleteDraftMsg and getDraftMsg take the same pair of longs in the same order.
   */
  default void deleteDraftMsg(long topicid, long replyto) {
      SnsDao other = DaoManager.getInstance().getSnsCache();
      if (other != null && other != this) {
          other.deleteDraftMsg(topicid, replyto);
      } else {
          deleteSnsDraftMsg(topicid, replyto);
      }
  }
  
  /**
   * Looks up one SnsSrvNtfEvtidModel by a single long; saveNotifyIds stores a list of them.
   */
  default SnsSrvNtfEvtidModel getNotifyId(long evtid) {
      SnsDao other = DaoManager.getInstance().getSnsCache();
      if (other != null && other != this) {
          return other.getNotifyId(evtid);
      }
      return getSnsSrvNtfEvtidModelByEvtid(evtid);
  }
  
  default SnsTopicModel findTopic(long topicid) {
      SnsDao other = DaoManager.getInstance().getSnsCache();
      if (other != null && other != this) {
          return other.findTopic(topicid);
      }
      return getTopicBytopicid(topicid);
  }
  
  default SnsCommentModel findComment(long commentid) {
      SnsDao other = DaoManager.getInstance().getSnsCache();
      if (other != null && other != this) {
          return other.findComment(commentid);
      }
      return getCommentByCommentId(commentid);
  }
  
  /**
   * Two longs then an int, the same shape as getDraftByKey.
   */
  default SnsCommentModel getComment(long topicid, long senduid, int commenttype) {
      SnsDao other = DaoManager.getInstance().getSnsCache();
      if (other != null && other != this) {
          return other.getComment(topicid, senduid, commenttype);
      }
      return getCommentById(topicid, senduid, commenttype);
  }
  
  default SnsTopicModel getTopicByUser(long topicid, int topicType) {
      SnsDao other = DaoManager.getInstance().getSnsCache();
      if (other != null && other != this) {
          return other.getTopicByUser(topicid, topicType);
      }
      return getTopicBytopicid(topicid, topicType);
  }
  
  default List<SnsTopicModel> listAllTopics() {
      SnsDao other = DaoManager.getInstance().getSnsCache();
      if (other != null && other != this) {
          return other.listAllTopics();
      }
      return getTimeLineTopic();
  }
  
  default List<SnsDraftModel> listDraftsByUser(long topicid) {
      SnsDao other = DaoManager.getInstance().getSnsCache();
      if (other != null && other != this) {
          return other.listDraftsByUser(topicid);
      }
      return getDraftCommentAndLike(topicid);
  }
  
  default void saveDraft(SnsDraftModel draft) {
      SnsDao other = DaoManager.getInstance().getSnsCache();
      if (other != null && other != this) {
          other.saveDraft(draft);
      }
  }
  
  default void saveDraftWithCallback(SnsDraftModel draft, SyncDone done) {
      SnsDao other = DaoManager.getInstance().getSnsCache();
      if (other != null && other != this) {
          other.saveDraftWithCallback(draft, done);
      } else {
          saveDraft(draft, toCallback(done));
      }
  }
  
  default void saveDraftMsg(SnsDraftMsgModel draftMsg) {
      SnsDao other = DaoManager.getInstance().getSnsCache();
      if (other != null && other != this) {
          other.saveDraftMsg(draftMsg);
      } else {
          saveSnsDraftMsg(draftMsg);
      }
  }
  
  default void saveNotifyIds(List<SnsSrvNtfEvtidModel> evtidmodels) {
      SnsDao other = DaoManager.getInstance().getSnsCache();
      if (other != null && other != this) {
          other.saveNotifyIds(evtidmodels);
      } else {
          saveSnsSrvNtfEvtidModel(evtidmodels);
      }
  }
  
  public abstract void saveTopic(SnsTopicModel topic);
  
  default void syncByType(int type, SyncDone done) {
      SnsDao other = DaoManager.getInstance().getSnsCache();
      if (other != null && other != this) {
          other.syncByType(type, done);
      } else {
          clearTopicTableData(type, toCallback(done));
      }
  }
  
  default void syncComments(long topicid, long senduid, SyncDone done) {
      SnsDao other = DaoManager.getInstance().getSnsCache();
      if (other != null && other != this) {
          other.syncComments(topicid, senduid, done);
      } else {
          deleteLike(topicid, senduid, toCallback(done));
      }
  }
  
  /**
   * The boolean comes after the callback, as in syncMsgList.
   */
  default void syncCommentList(List<SnsCommentModel> comments, SyncDone done, boolean needNotify) {
      SnsDao other = DaoManager.getInstance().getSnsCache();
      if (other != null && other != this) {
          other.syncCommentList(comments, done, needNotify);
      } else {
          saveComment(comments, toCallback(done), needNotify);
      }
  }
  
  default void syncMsgList(List<SnsMsgModel> msgs, SyncDone done, boolean broadcastModelUpdate) {
      SnsDao other = DaoManager.getInstance().getSnsCache();
      if (other != null && other != this) {
          other.syncMsgList(msgs, done, broadcastModelUpdate);
      } else {
          saveMsg(msgs, toCallback(done), broadcastModelUpdate);
      }
  }
  
  default void syncTopic(long sendUid, SyncDone done) {
      SnsDao other = DaoManager.getInstance().getSnsCache();
      if (other != null && other != this) {
          other.syncTopic(sendUid, done);
      } else {
          deleteRecentTopicById(sendUid, toCallback(done));
      }
  }
  
  default void syncTopicDetails(Set<Long> topicids, SyncDone done) {
      SnsDao other = DaoManager.getInstance().getSnsCache();
      if (other != null && other != this) {
          other.syncTopicDetails(topicids, done);
      } else {
          deleteCommentByTopicid(topicids, toCallback(done));
      }
  }
  
  /**
   * Same arguments as syncTopicDetails plus a trailing boolean; syncTopicIdsWithFlag and
   * syncMsgsWithFlag follow the same pattern.
   */
  default void syncTopicDetailsWithFlag(Set<Long> commentids, SyncDone done, boolean broadcastModelUpdate) {
      SnsDao other = DaoManager.getInstance().getSnsCache();
      if (other != null && other != this) {
          other.syncTopicDetailsWithFlag(commentids, done, broadcastModelUpdate);
      } else {
          deleteMsgByCommentid(commentids, toCallback(done), broadcastModelUpdate);
      }
  }
  
  default void syncTopicList(List<SnsTopicModel> topics, SyncDone done) {
      SnsDao other = DaoManager.getInstance().getSnsCache();
      if (other != null && other != this) {
          other.syncTopicList(topics, done);
      } else {
          saveTopic(topics, toCallback(done));
      }
  }
  
  default SnsDraftModel getDraft(long rowId) {
      SnsDao other = DaoManager.getInstance().getSnsCache();
      if (other != null && other != this) {
          return other.getDraft(rowId);
      }
      return getDraftByRowid(rowId);
  }
  
  default SnsDraftModel getDraftByKey(long topicid, long senduid, int drafttype) {
      SnsDao other = DaoManager.getInstance().getSnsCache();
      if (other != null && other != this) {
          return other.getDraftByKey(topicid, senduid, drafttype);
      }
      return getDraftLike(topicid, senduid, drafttype);
  }
  
  default List<SnsTopicModel> listTopicsByType(int topicType, long currLastTopicId) {
      SnsDao other = DaoManager.getInstance().getSnsCache();
      if (other != null && other != this) {
          return other.listTopicsByType(topicType, currLastTopicId);
      }
      return getSnsTopicBeyondId(topicType, currLastTopicId);
  }
  
  /**
   * The int comes first here, unlike listTopicsRange where it comes last.
   */
  default List<SnsTopicModel> listTopicsPage(int topicType, long currLastTopicId, long recordLastTopicId) {
      SnsDao other = DaoManager.getInstance().getSnsCache();
      if (other != null && other != this) {
          return other.listTopicsPage(topicType, currLastTopicId, recordLastTopicId);
      }
      return getSnsTopicBetweenId(topicType, currLastTopicId, recordLastTopicId);
  }
  
  default List<SnsTopicModel> listTopicsByUser(long userId, int count) {
      SnsDao other = DaoManager.getInstance().getSnsCache();
      if (other != null && other != this) {
          return other.listTopicsByUser(userId, count);
      }
      return getSelfMomentsFirstPage(userId, count);
  }
  
  default List<SnsTopicModel> listTopicsRange(long userId, long lastTopicId, int count) {
      SnsDao other = DaoManager.getInstance().getSnsCache();
      if (other != null && other != this) {
          return other.listTopicsRange(userId, lastTopicId, count);
      }
      return getSelfMomentsNextPage(userId, lastTopicId, count);
  }
  
  default List<SnsDraftModel> listDrafts() {
      SnsDao other = DaoManager.getInstance().getSnsCache();
      if (other != null && other != this) {
          return other.listDrafts();
      }
      return getAllDraft();
  }
  
  default List<SnsDraftModel> listDraftsByType(int draftType) {
      SnsDao other = DaoManager.getInstance().getSnsCache();
      if (other != null && other != this) {
          return other.listDraftsByType(draftType);
      }
      return getAllDraft(draftType);
  }
  
  default List<SnsDraftModel> listDraftsPage(int draftType, int draftStatus) {
      SnsDao other = DaoManager.getInstance().getSnsCache();
      if (other != null && other != this) {
          return other.listDraftsPage(draftType, draftStatus);
      }
      return getAllDraft(draftType, draftStatus);
  }
  
  default List<SnsDraftMsgModel> listDraftMsgs() {
      SnsDao other = DaoManager.getInstance().getSnsCache();
      if (other != null && other != this) {
          return other.listDraftMsgs();
      }
      return loadAllSnsDraftMsgModel();
  }
  
  default List<SnsMsgModel> listMsgs(long commentid, int limit) {
      SnsDao other = DaoManager.getInstance().getSnsCache();
      if (other != null && other != this) {
          return other.listMsgs(commentid, limit);
      }
      return getValidMsgModels(commentid, limit);
  }
  
  default List<SnsMsgModel> listAllMsgs() {
      SnsDao other = DaoManager.getInstance().getSnsCache();
      if (other != null && other != this) {
          return other.listAllMsgs();
      }
      return loadAllMsgModels();
  }
  
  public abstract void saveComment(SnsCommentModel comment);
  
  default SnsDraftMsgModel getDraftMsg(long topicid, long replyto) {
      SnsDao other = DaoManager.getInstance().getSnsCache();
      if (other != null && other != this) {
          return other.getDraftMsg(topicid, replyto);
      }
      return getSnsDraftMsg(topicid, replyto);
  }
  
  /**
   * Takes a Set of ids, so duplicate ids cannot be passed.
   */
  default List<SnsTopicModel> listTopicsByIds(Set<Long> topicids) {
      SnsDao other = DaoManager.getInstance().getSnsCache();
      if (other != null && other != this) {
          return other.listTopicsByIds(topicids);
      }
      return getTopicByTopicid(topicids);
  }
  
  default void syncTopicIds(Set<Long> commentids, SyncDone done) {
      SnsDao other = DaoManager.getInstance().getSnsCache();
      if (other != null && other != this) {
          other.syncTopicIds(commentids, done);
      } else {
          deleteCommentByCommentid(commentids, toCallback(done));
      }
  }
  
  default void syncTopicIdsWithFlag(Set<Long> evtids, SyncDone done, boolean notifyDbChange) {
      SnsDao other = DaoManager.getInstance().getSnsCache();
      if (other != null && other != this) {
          other.syncTopicIdsWithFlag(evtids, done, notifyDbChange);
      } else {
          deleteMsgByEvtid(evtids, toCallback(done), notifyDbChange);
      }
  }
  
  default SnsTopicModel getTopic(long rowid) {
      SnsDao other = DaoManager.getInstance().getSnsCache();
      if (other != null && other != this) {
          return other.getTopic(rowid);
      }
      return getTopicByrowid(rowid);
  }
  
  default List<SnsCommentModel> listComments(long topicid) {
      SnsDao other = DaoManager.getInstance().getSnsCache();
      if (other != null && other != this) {
          return other.listComments(topicid);
      }
      return getCommentBytopicid(topicid);
  }
  
  default void syncMsgs(Set<Long> topicids, SyncDone done) {
      SnsDao other = DaoManager.getInstance().getSnsCache();
      if (other != null && other != this) {
          other.syncMsgs(topicids, done);
      } else {
          deleteTopicByTopicid(topicids, toCallback(done));
      }
  }
  
  default void syncMsgsWithFlag(Set<Long> topicids, SyncDone done, boolean broadcastModelUpdate) {
      SnsDao other = DaoManager.getInstance().getSnsCache();
      if (other != null && other != this) {
          other.syncMsgsWithFlag(topicids, done, broadcastModelUpdate);
      } else {
          deleteMsgByTopicid(topicids, toCallback(done), broadcastModelUpdate);
      }
  }
  
  /**
   * Callback for the sync methods and saveDraftWithCallback; onComplete carries no result, so data
   * must be read back through the query methods.
   */
  public abstract static interface SyncDone
  {
    public abstract void onComplete();
  }

    /**
     * Told once a database write has finished (whether or not any row changed).
     */
    interface DBOperationCallback {
        void onFinished();
    }

    /**
     * The sync callback as a database-write callback; null stays null.
     */
    static DBOperationCallback toCallback(final SyncDone done) {
        if (done == null) {
            return null;
        }
        return new DBOperationCallback() {
            @Override
            public void onFinished() {
                done.onComplete();
            }
        };
    }

    // ---- Members the older DAOs (CocoDBFactory) and the DaoManager stores each keep under their own
    // names; a call on the other kind of DAO is handed over to the one that keeps it.

    /**
     * Kept by the CocoDBFactory DAO; any other DAO hands the call to it.
     */
    default void saveDraft(SnsDraftModel draft, SnsDao.DBOperationCallback callback) {
        SnsDao other = CocoDBFactory.getInstance().getSnsDao();
        if (other != null && other != this) {
            other.saveDraft(draft, callback);
        }
    }

    /**
     * Kept by the CocoDBFactory DAO; any other DAO hands the call to it.
     */
    default void removeDraft(SnsDraftModel draft) {
        SnsDao other = CocoDBFactory.getInstance().getSnsDao();
        if (other != null && other != this) {
            other.removeDraft(draft);
        }
    }

    /**
     * Kept by the CocoDBFactory DAO; any other DAO hands the call to it.
     */
    default SnsDraftModel getDraftByRowid(long rowId) {
        SnsDao other = CocoDBFactory.getInstance().getSnsDao();
        if (other != null && other != this) {
            return other.getDraftByRowid(rowId);
        }
        return null;
    }

    /**
     * Kept by the CocoDBFactory DAO; any other DAO hands the call to it.
     */
    default List<SnsDraftModel> getAllDraft() {
        SnsDao other = CocoDBFactory.getInstance().getSnsDao();
        if (other != null && other != this) {
            return other.getAllDraft();
        }
        return null;
    }

    /**
     * Kept by the CocoDBFactory DAO; any other DAO hands the call to it.
     */
    default List<SnsDraftMsgModel> loadAllSnsDraftMsgModel() {
        SnsDao other = CocoDBFactory.getInstance().getSnsDao();
        if (other != null && other != this) {
            return other.loadAllSnsDraftMsgModel();
        }
        return null;
    }

    /**
     * Kept by the CocoDBFactory DAO; any other DAO hands the call to it.
     */
    default void saveSnsDraftMsg(SnsDraftMsgModel snsDraftMsgModel) {
        SnsDao other = CocoDBFactory.getInstance().getSnsDao();
        if (other != null && other != this) {
            other.saveSnsDraftMsg(snsDraftMsgModel);
        }
    }

    /**
     * Kept by the CocoDBFactory DAO; any other DAO hands the call to it.
     */
    default SnsDraftMsgModel getSnsDraftMsg(long topicid, long replyto) {
        SnsDao other = CocoDBFactory.getInstance().getSnsDao();
        if (other != null && other != this) {
            return other.getSnsDraftMsg(topicid, replyto);
        }
        return null;
    }

    /**
     * Kept by the CocoDBFactory DAO; any other DAO hands the call to it.
     */
    default void deleteSnsDraftMsg(long topicid, long replyto) {
        SnsDao other = CocoDBFactory.getInstance().getSnsDao();
        if (other != null && other != this) {
            other.deleteSnsDraftMsg(topicid, replyto);
        }
    }


    /**
     * Kept by the CocoDBFactory DAO; any other DAO hands the call to it.
     */
    default List<SnsDraftModel> getAllDraft(int draftType, int draftStatus) {
        SnsDao other = CocoDBFactory.getInstance().getSnsDao();
        if (other != null && other != this) {
            return other.getAllDraft(draftType, draftStatus);
        }
        return null;
    }

    /**
     * Kept by the CocoDBFactory DAO; any other DAO hands the call to it.
     */
    default List<SnsDraftModel> getDraftCommentAndLike(long topicid) {
        SnsDao other = CocoDBFactory.getInstance().getSnsDao();
        if (other != null && other != this) {
            return other.getDraftCommentAndLike(topicid);
        }
        return null;
    }

    /**
     * Kept by the CocoDBFactory DAO; any other DAO hands the call to it.
     */
    default List<SnsDraftModel> getAllDraft(int draftType) {
        SnsDao other = CocoDBFactory.getInstance().getSnsDao();
        if (other != null && other != this) {
            return other.getAllDraft(draftType);
        }
        return null;
    }

    /**
     * Kept by the CocoDBFactory DAO; any other DAO hands the call to it.
     */
    default void saveTopic(List<SnsTopicModel> snsTopicDataList, DBOperationCallback callback) {
        SnsDao other = CocoDBFactory.getInstance().getSnsDao();
        if (other != null && other != this) {
            other.saveTopic(snsTopicDataList, callback);
        }
    }

    /**
     * Kept by the CocoDBFactory DAO; any other DAO hands the call to it.
     */
    default void saveComment(List<SnsCommentModel> snsCommentList, DBOperationCallback callback, boolean needNotify) {
        SnsDao other = CocoDBFactory.getInstance().getSnsDao();
        if (other != null && other != this) {
            other.saveComment(snsCommentList, callback, needNotify);
        }
    }

    /**
     * Kept by the CocoDBFactory DAO; any other DAO hands the call to it.
     */
    default List<SnsTopicModel> getTimeLineTopic() {
        SnsDao other = CocoDBFactory.getInstance().getSnsDao();
        if (other != null && other != this) {
            return other.getTimeLineTopic();
        }
        return null;
    }

    /**
     * Kept by the CocoDBFactory DAO; any other DAO hands the call to it.
     */
    default List<SnsTopicModel> getSelfMomentsFirstPage(long userId, int count) {
        SnsDao other = CocoDBFactory.getInstance().getSnsDao();
        if (other != null && other != this) {
            return other.getSelfMomentsFirstPage(userId, count);
        }
        return null;
    }

    /**
     * Kept by the CocoDBFactory DAO; any other DAO hands the call to it.
     */
    default List<SnsTopicModel> getSelfMoments(long userId) {
        SnsDao other = CocoDBFactory.getInstance().getSnsDao();
        if (other != null && other != this) {
            return other.getSelfMoments(userId);
        }
        return null;
    }

    /**
     * Kept by the CocoDBFactory DAO; any other DAO hands the call to it.
     */
    default List<SnsTopicModel> getSelfMomentsNextPage(long userId, long lastTopicId, int count) {
        SnsDao other = CocoDBFactory.getInstance().getSnsDao();
        if (other != null && other != this) {
            return other.getSelfMomentsNextPage(userId, lastTopicId, count);
        }
        return null;
    }

    /**
     * Kept by the CocoDBFactory DAO; any other DAO hands the call to it.
     */
    default SnsTopicModel getTopicBytopicid(long topicid, int topicType) {
        SnsDao other = CocoDBFactory.getInstance().getSnsDao();
        if (other != null && other != this) {
            return other.getTopicBytopicid(topicid, topicType);
        }
        return null;
    }

    /**
     * Kept by the CocoDBFactory DAO; any other DAO hands the call to it.
     */
    default SnsTopicModel getTopicBytopicid(long topicid) {
        SnsDao other = CocoDBFactory.getInstance().getSnsDao();
        if (other != null && other != this) {
            return other.getTopicBytopicid(topicid);
        }
        return null;
    }

    /**
     * Kept by the CocoDBFactory DAO; any other DAO hands the call to it.
     */
    default SnsTopicModel getTopicByrowid(long rowid) {
        SnsDao other = CocoDBFactory.getInstance().getSnsDao();
        if (other != null && other != this) {
            return other.getTopicByrowid(rowid);
        }
        return null;
    }

    /**
     * Kept by the CocoDBFactory DAO; any other DAO hands the call to it.
     */
    default List<SnsTopicModel> getTopicByTopicid(Set<Long> topicids) {
        SnsDao other = CocoDBFactory.getInstance().getSnsDao();
        if (other != null && other != this) {
            return other.getTopicByTopicid(topicids);
        }
        return null;
    }

    /**
     * Kept by the CocoDBFactory DAO; any other DAO hands the call to it.
     */
    default List<SnsCommentModel> getCommentBytopicid(long topicid) {
        SnsDao other = CocoDBFactory.getInstance().getSnsDao();
        if (other != null && other != this) {
            return other.getCommentBytopicid(topicid);
        }
        return null;
    }

    /**
     * Kept by the CocoDBFactory DAO; any other DAO hands the call to it.
     */
    default void deleteRecentTopicById(long sendUid, DBOperationCallback callback) {
        SnsDao other = CocoDBFactory.getInstance().getSnsDao();
        if (other != null && other != this) {
            other.deleteRecentTopicById(sendUid, callback);
        }
    }

    /**
     * Kept by the CocoDBFactory DAO; any other DAO hands the call to it.
     */
    default void deleteTopic(long topicid, int topicType) {
        SnsDao other = CocoDBFactory.getInstance().getSnsDao();
        if (other != null && other != this) {
            other.deleteTopic(topicid, topicType);
        }
    }

    /**
     * Kept by the CocoDBFactory DAO; any other DAO hands the call to it.
     */
    default void deleteTopic(long topicid) {
        SnsDao other = CocoDBFactory.getInstance().getSnsDao();
        if (other != null && other != this) {
            other.deleteTopic(topicid);
        }
    }

    /**
     * Kept by the CocoDBFactory DAO; any other DAO hands the call to it.
     */
    default void deleteMsgByTopicid(long topicid, DBOperationCallback callback, boolean notifyDbChange) {
        SnsDao other = CocoDBFactory.getInstance().getSnsDao();
        if (other != null && other != this) {
            other.deleteMsgByTopicid(topicid, callback, notifyDbChange);
        }
    }

    /**
     * Kept by the CocoDBFactory DAO; any other DAO hands the call to it.
     */
    default void deleteMsgByCommentid(long commentid, DBOperationCallback callback, boolean notifyDbChange) {
        SnsDao other = CocoDBFactory.getInstance().getSnsDao();
        if (other != null && other != this) {
            other.deleteMsgByCommentid(commentid, callback, notifyDbChange);
        }
    }

    /**
     * Kept by the CocoDBFactory DAO; any other DAO hands the call to it.
     */
    default void deleteMsgByEvtid(Set<Long> evtids, DBOperationCallback callback, boolean notifyDbChange) {
        SnsDao other = CocoDBFactory.getInstance().getSnsDao();
        if (other != null && other != this) {
            other.deleteMsgByEvtid(evtids, callback, notifyDbChange);
        }
    }

    /**
     * Kept by the CocoDBFactory DAO; any other DAO hands the call to it.
     */
    default void deleteAllMsgModels(DBOperationCallback callback, boolean notifyDbChange) {
        SnsDao other = CocoDBFactory.getInstance().getSnsDao();
        if (other != null && other != this) {
            other.deleteAllMsgModels(callback, notifyDbChange);
        }
    }

    /**
     * Kept by the CocoDBFactory DAO; any other DAO hands the call to it.
     */
    default void deleteMsgByCommentid(Set<Long> mCommentids, DBOperationCallback callback, boolean broadcastModelUpdate) {
        SnsDao other = CocoDBFactory.getInstance().getSnsDao();
        if (other != null && other != this) {
            other.deleteMsgByCommentid(mCommentids, callback, broadcastModelUpdate);
        }
    }

    /**
     * Kept by the CocoDBFactory DAO; any other DAO hands the call to it.
     */
    default void saveMsg(List<SnsMsgModel> snsMsgModels, DBOperationCallback callback, boolean broadcastModelUpdate) {
        SnsDao other = CocoDBFactory.getInstance().getSnsDao();
        if (other != null && other != this) {
            other.saveMsg(snsMsgModels, callback, broadcastModelUpdate);
        }
    }

    /**
     * Kept by the CocoDBFactory DAO; any other DAO hands the call to it.
     */
    default List<SnsMsgModel> loadAllMsgModels() {
        SnsDao other = CocoDBFactory.getInstance().getSnsDao();
        if (other != null && other != this) {
            return other.loadAllMsgModels();
        }
        return null;
    }

    /**
     * Kept by the CocoDBFactory DAO; any other DAO hands the call to it.
     */
    default SnsCommentModel getCommentByRowid(long rowid) {
        SnsDao other = CocoDBFactory.getInstance().getSnsDao();
        if (other != null && other != this) {
            return other.getCommentByRowid(rowid);
        }
        return null;
    }

    /**
     * Kept by the CocoDBFactory DAO; any other DAO hands the call to it.
     */
    default SnsCommentModel getCommentByCommentId(long commentid) {
        SnsDao other = CocoDBFactory.getInstance().getSnsDao();
        if (other != null && other != this) {
            return other.getCommentByCommentId(commentid);
        }
        return null;
    }

    /**
     * Kept by the CocoDBFactory DAO; any other DAO hands the call to it.
     */
    default SnsCommentModel getCommentById(long topicid, long senduid, int commenttype) {
        SnsDao other = CocoDBFactory.getInstance().getSnsDao();
        if (other != null && other != this) {
            return other.getCommentById(topicid, senduid, commenttype);
        }
        return null;
    }

    /**
     * Kept by the CocoDBFactory DAO; any other DAO hands the call to it.
     */
    default void deleteCommentByCommentid(Set<Long> mCommentids, DBOperationCallback callback) {
        SnsDao other = CocoDBFactory.getInstance().getSnsDao();
        if (other != null && other != this) {
            other.deleteCommentByCommentid(mCommentids, callback);
        }
    }

    /**
     * Kept by the CocoDBFactory DAO; any other DAO hands the call to it.
     */
    default void deleteCommentByTopicid(Set<Long> mTopicids, DBOperationCallback callback) {
        SnsDao other = CocoDBFactory.getInstance().getSnsDao();
        if (other != null && other != this) {
            other.deleteCommentByTopicid(mTopicids, callback);
        }
    }

    /**
     * Kept by the CocoDBFactory DAO; any other DAO hands the call to it.
     */
    default void deleteMsgByTopicid(Set<Long> mTopicids, DBOperationCallback callback, boolean broadcastModelUpdate) {
        SnsDao other = CocoDBFactory.getInstance().getSnsDao();
        if (other != null && other != this) {
            other.deleteMsgByTopicid(mTopicids, callback, broadcastModelUpdate);
        }
    }

    /**
     * Kept by the CocoDBFactory DAO; any other DAO hands the call to it.
     */
    default void deleteTopicByTopicid(Set<Long> mTopicids, DBOperationCallback callback) {
        SnsDao other = CocoDBFactory.getInstance().getSnsDao();
        if (other != null && other != this) {
            other.deleteTopicByTopicid(mTopicids, callback);
        }
    }

    /**
     * Kept by the CocoDBFactory DAO; any other DAO hands the call to it.
     */
    default void deleteCommentByCommentId(long commentId) {
        SnsDao other = CocoDBFactory.getInstance().getSnsDao();
        if (other != null && other != this) {
            other.deleteCommentByCommentId(commentId);
        }
    }

    /**
     * Kept by the CocoDBFactory DAO; any other DAO hands the call to it.
     */
    default List<SnsTopicModel> getSnsTopicBetweenId(int topicType, long currLastTopicId, long recordLastTopicId) {
        SnsDao other = CocoDBFactory.getInstance().getSnsDao();
        if (other != null && other != this) {
            return other.getSnsTopicBetweenId(topicType, currLastTopicId, recordLastTopicId);
        }
        return null;
    }

    /**
     * Kept by the CocoDBFactory DAO; any other DAO hands the call to it.
     */
    default List<SnsTopicModel> getSnsTopicBelowId(int topicType, long currLastTopicId) {
        SnsDao other = CocoDBFactory.getInstance().getSnsDao();
        if (other != null && other != this) {
            return other.getSnsTopicBelowId(topicType, currLastTopicId);
        }
        return null;
    }

    /**
     * Kept by the CocoDBFactory DAO; any other DAO hands the call to it.
     */
    default List<SnsTopicModel> getSnsTopicBeyondId(int topicType, long currLastTopicId) {
        SnsDao other = CocoDBFactory.getInstance().getSnsDao();
        if (other != null && other != this) {
            return other.getSnsTopicBeyondId(topicType, currLastTopicId);
        }
        return null;
    }

    /**
     * Kept by the CocoDBFactory DAO; any other DAO hands the call to it.
     */
    default void deleteLike(long topicid, long senduid, DBOperationCallback callback) {
        SnsDao other = CocoDBFactory.getInstance().getSnsDao();
        if (other != null && other != this) {
            other.deleteLike(topicid, senduid, callback);
        }
    }

    /**
     * Kept by the CocoDBFactory DAO; any other DAO hands the call to it.
     */
    default SnsDraftModel getDraftLike(long topicid, long senduid, int drafttype) {
        SnsDao other = CocoDBFactory.getInstance().getSnsDao();
        if (other != null && other != this) {
            return other.getDraftLike(topicid, senduid, drafttype);
        }
        return null;
    }

    /**
     * Kept by the CocoDBFactory DAO; any other DAO hands the call to it.
     */
    default void clearCommentTableData(int opType, DBOperationCallback callback) {
        SnsDao other = CocoDBFactory.getInstance().getSnsDao();
        if (other != null && other != this) {
            other.clearCommentTableData(opType, callback);
        }
    }

    /**
     * Kept by the CocoDBFactory DAO; any other DAO hands the call to it.
     */
    default void clearTopicTableData(int type, DBOperationCallback callback) {
        SnsDao other = CocoDBFactory.getInstance().getSnsDao();
        if (other != null && other != this) {
            other.clearTopicTableData(type, callback);
        }
    }

    /**
     * Kept by the CocoDBFactory DAO; any other DAO hands the call to it.
     */
    default SnsSrvNtfEvtidModel getSnsSrvNtfEvtidModelByEvtid(long evtid) {
        SnsDao other = CocoDBFactory.getInstance().getSnsDao();
        if (other != null && other != this) {
            return other.getSnsSrvNtfEvtidModelByEvtid(evtid);
        }
        return null;
    }

    /**
     * Kept by the CocoDBFactory DAO; any other DAO hands the call to it.
     */
    default void saveSnsSrvNtfEvtidModel(List<SnsSrvNtfEvtidModel> evtidmodels) {
        SnsDao other = CocoDBFactory.getInstance().getSnsDao();
        if (other != null && other != this) {
            other.saveSnsSrvNtfEvtidModel(evtidmodels);
        }
    }

    /**
     * Kept by the CocoDBFactory DAO; any other DAO hands the call to it.
     */
    default void deleteTopicByUserId(long userId) {
        SnsDao other = CocoDBFactory.getInstance().getSnsDao();
        if (other != null && other != this) {
            other.deleteTopicByUserId(userId);
        }
    }

    /**
     * Kept by the CocoDBFactory DAO; any other DAO hands the call to it.
     */
    default void deleteCommentByUserId(long userId) {
        SnsDao other = CocoDBFactory.getInstance().getSnsDao();
        if (other != null && other != this) {
            other.deleteCommentByUserId(userId);
        }
    }

    /**
     * Kept by the CocoDBFactory DAO; any other DAO hands the call to it.
     */
    default void deleteCommentMsgByUserId(long userId) {
        SnsDao other = CocoDBFactory.getInstance().getSnsDao();
        if (other != null && other != this) {
            other.deleteCommentMsgByUserId(userId);
        }
    }

    /**
     * Kept by the CocoDBFactory DAO; any other DAO hands the call to it.
     */
    default List<SnsDraftModel> getAllDraftFromDB() {
        SnsDao other = CocoDBFactory.getInstance().getSnsDao();
        if (other != null && other != this) {
            return other.getAllDraftFromDB();
        }
        return null;
    }

    /**
     * Kept by the CocoDBFactory DAO; any other DAO hands the call to it.
     */
    default void saveSnsDraftMsg(long topicid, long replyto, String content, int datatype) {
        SnsDao other = CocoDBFactory.getInstance().getSnsDao();
        if (other != null && other != this) {
            other.saveSnsDraftMsg(topicid, replyto, content, datatype);
        }
    }

    /**
     * Kept by the CocoDBFactory DAO; any other DAO hands the call to it.
     */
    default void delteSnsDraftMsg(long rowid) {
        SnsDao other = CocoDBFactory.getInstance().getSnsDao();
        if (other != null && other != this) {
            other.delteSnsDraftMsg(rowid);
        }
    }

    /**
     * Kept by the CocoDBFactory DAO; any other DAO hands the call to it.
     */
    default List<SnsMsgModel> getValidMsgModels(long commentid, int limit) {
        SnsDao other = CocoDBFactory.getInstance().getSnsDao();
        if (other != null && other != this) {
            return other.getValidMsgModels(commentid, limit);
        }
        return null;
    }

    /**
     * Kept by the CocoDBFactory DAO; any other DAO hands the call to it.
     */
    default void deleteInvalidMsgModels() {
        SnsDao other = CocoDBFactory.getInstance().getSnsDao();
        if (other != null && other != this) {
            other.deleteInvalidMsgModels();
        }
    }

    /**
     * Kept by the CocoDBFactory DAO; any other DAO hands the call to it.
     */
    default List<SnsCommentModel> loadAllSnsCommentModel() {
        SnsDao other = CocoDBFactory.getInstance().getSnsDao();
        if (other != null && other != this) {
            return other.loadAllSnsCommentModel();
        }
        return null;
    }

    /**
     * Kept by the CocoDBFactory DAO; any other DAO hands the call to it.
     */
    default List<SnsMsgModel> getUnreadMsgModels() {
        SnsDao other = CocoDBFactory.getInstance().getSnsDao();
        if (other != null && other != this) {
            return other.getUnreadMsgModels();
        }
        return null;
    }
}
