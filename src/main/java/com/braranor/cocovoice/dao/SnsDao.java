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
  
  public abstract void deleteComment(SnsCommentModel paramSnsCommentModel);
  
  /**
   * deleteDraftMsg and getDraftMsg take the same pair of longs in the same order.
   */
  default void deleteDraftMsg(long paramLong1, long paramLong2) {
      SnsDao other = DaoManager.getInstance().getSnsCache();
      if (other != null && other != this) {
          other.deleteDraftMsg(paramLong1, paramLong2);
      } else {
          deleteSnsDraftMsg(paramLong1, paramLong2);
      }
  }
  
  /**
   * Looks up one SnsSrvNtfEvtidModel by a single long; saveNotifyIds stores a list of them.
   */
  default SnsSrvNtfEvtidModel getNotifyId(long paramLong) {
      SnsDao other = DaoManager.getInstance().getSnsCache();
      if (other != null && other != this) {
          return other.getNotifyId(paramLong);
      }
      return getSnsSrvNtfEvtidModelByEvtid(paramLong);
  }
  
  default SnsTopicModel findTopic(long paramLong) {
      SnsDao other = DaoManager.getInstance().getSnsCache();
      if (other != null && other != this) {
          return other.findTopic(paramLong);
      }
      return getTopicBytopicid(paramLong);
  }
  
  default SnsCommentModel findComment(long paramLong) {
      SnsDao other = DaoManager.getInstance().getSnsCache();
      if (other != null && other != this) {
          return other.findComment(paramLong);
      }
      return getCommentByCommentId(paramLong);
  }
  
  /**
   * Two longs then an int, the same shape as getDraftByKey.
   */
  default SnsCommentModel getComment(long paramLong1, long paramLong2, int paramInt) {
      SnsDao other = DaoManager.getInstance().getSnsCache();
      if (other != null && other != this) {
          return other.getComment(paramLong1, paramLong2, paramInt);
      }
      return getCommentById(paramLong1, paramLong2, paramInt);
  }
  
  default SnsTopicModel getTopicByUser(long paramLong, int paramInt) {
      SnsDao other = DaoManager.getInstance().getSnsCache();
      if (other != null && other != this) {
          return other.getTopicByUser(paramLong, paramInt);
      }
      return getTopicBytopicid(paramLong, paramInt);
  }
  
  default List<SnsTopicModel> listAllTopics() {
      SnsDao other = DaoManager.getInstance().getSnsCache();
      if (other != null && other != this) {
          return other.listAllTopics();
      }
      return getTimeLineTopic();
  }
  
  default List<SnsDraftModel> listDraftsByUser(long paramLong) {
      SnsDao other = DaoManager.getInstance().getSnsCache();
      if (other != null && other != this) {
          return other.listDraftsByUser(paramLong);
      }
      return getDraftCommentAndLike(paramLong);
  }
  
  default void saveDraft(SnsDraftModel paramSnsDraftModel) {
      SnsDao other = DaoManager.getInstance().getSnsCache();
      if (other != null && other != this) {
          other.saveDraft(paramSnsDraftModel);
      }
  }
  
  default void saveDraftWithCallback(SnsDraftModel paramSnsDraftModel, SyncDone paramSyncDone) {
      SnsDao other = DaoManager.getInstance().getSnsCache();
      if (other != null && other != this) {
          other.saveDraftWithCallback(paramSnsDraftModel, paramSyncDone);
      } else {
          saveDraft(paramSnsDraftModel, toCallback(paramSyncDone));
      }
  }
  
  default void saveDraftMsg(SnsDraftMsgModel paramSnsDraftMsgModel) {
      SnsDao other = DaoManager.getInstance().getSnsCache();
      if (other != null && other != this) {
          other.saveDraftMsg(paramSnsDraftMsgModel);
      } else {
          saveSnsDraftMsg(paramSnsDraftMsgModel);
      }
  }
  
  default void saveNotifyIds(List<SnsSrvNtfEvtidModel> paramList) {
      SnsDao other = DaoManager.getInstance().getSnsCache();
      if (other != null && other != this) {
          other.saveNotifyIds(paramList);
      } else {
          saveSnsSrvNtfEvtidModel(paramList);
      }
  }
  
  public abstract void saveTopic(SnsTopicModel paramSnsTopicModel);
  
  default void syncByType(int paramInt, SyncDone paramSyncDone) {
      SnsDao other = DaoManager.getInstance().getSnsCache();
      if (other != null && other != this) {
          other.syncByType(paramInt, paramSyncDone);
      } else {
          clearTopicTableData(paramInt, toCallback(paramSyncDone));
      }
  }
  
  default void syncComments(long paramLong1, long paramLong2, SyncDone paramSyncDone) {
      SnsDao other = DaoManager.getInstance().getSnsCache();
      if (other != null && other != this) {
          other.syncComments(paramLong1, paramLong2, paramSyncDone);
      } else {
          deleteLike(paramLong1, paramLong2, toCallback(paramSyncDone));
      }
  }
  
  /**
   * The boolean comes after the callback, as in syncMsgList.
   */
  default void syncCommentList(List<SnsCommentModel> paramList, SyncDone paramSyncDone, boolean paramBoolean) {
      SnsDao other = DaoManager.getInstance().getSnsCache();
      if (other != null && other != this) {
          other.syncCommentList(paramList, paramSyncDone, paramBoolean);
      } else {
          saveComment(paramList, toCallback(paramSyncDone), paramBoolean);
      }
  }
  
  default void syncMsgList(List<SnsMsgModel> paramList, SyncDone paramSyncDone, boolean paramBoolean) {
      SnsDao other = DaoManager.getInstance().getSnsCache();
      if (other != null && other != this) {
          other.syncMsgList(paramList, paramSyncDone, paramBoolean);
      } else {
          saveMsg(paramList, toCallback(paramSyncDone), paramBoolean);
      }
  }
  
  default void syncTopic(long paramLong, SyncDone paramSyncDone) {
      SnsDao other = DaoManager.getInstance().getSnsCache();
      if (other != null && other != this) {
          other.syncTopic(paramLong, paramSyncDone);
      } else {
          deleteRecentTopicById(paramLong, toCallback(paramSyncDone));
      }
  }
  
  default void syncTopicDetails(Set<Long> paramSet, SyncDone paramSyncDone) {
      SnsDao other = DaoManager.getInstance().getSnsCache();
      if (other != null && other != this) {
          other.syncTopicDetails(paramSet, paramSyncDone);
      } else {
          deleteCommentByTopicid(paramSet, toCallback(paramSyncDone));
      }
  }
  
  /**
   * Same arguments as syncTopicDetails plus a trailing boolean; syncTopicIdsWithFlag and
   * syncMsgsWithFlag follow the same pattern.
   */
  default void syncTopicDetailsWithFlag(Set<Long> paramSet, SyncDone paramSyncDone, boolean paramBoolean) {
      SnsDao other = DaoManager.getInstance().getSnsCache();
      if (other != null && other != this) {
          other.syncTopicDetailsWithFlag(paramSet, paramSyncDone, paramBoolean);
      } else {
          deleteMsgByCommentid(paramSet, toCallback(paramSyncDone), paramBoolean);
      }
  }
  
  default void syncTopicList(List<SnsTopicModel> paramList, SyncDone paramSyncDone) {
      SnsDao other = DaoManager.getInstance().getSnsCache();
      if (other != null && other != this) {
          other.syncTopicList(paramList, paramSyncDone);
      } else {
          saveTopic(paramList, toCallback(paramSyncDone));
      }
  }
  
  default SnsDraftModel getDraft(long paramLong) {
      SnsDao other = DaoManager.getInstance().getSnsCache();
      if (other != null && other != this) {
          return other.getDraft(paramLong);
      }
      return getDraftByRowid(paramLong);
  }
  
  default SnsDraftModel getDraftByKey(long paramLong1, long paramLong2, int paramInt) {
      SnsDao other = DaoManager.getInstance().getSnsCache();
      if (other != null && other != this) {
          return other.getDraftByKey(paramLong1, paramLong2, paramInt);
      }
      return getDraftLike(paramLong1, paramLong2, paramInt);
  }
  
  default List<SnsTopicModel> listTopicsByType(int paramInt, long paramLong) {
      SnsDao other = DaoManager.getInstance().getSnsCache();
      if (other != null && other != this) {
          return other.listTopicsByType(paramInt, paramLong);
      }
      return getSnsTopicBeyondId(paramInt, paramLong);
  }
  
  /**
   * The int comes first here, unlike listTopicsRange where it comes last.
   */
  default List<SnsTopicModel> listTopicsPage(int paramInt, long paramLong1, long paramLong2) {
      SnsDao other = DaoManager.getInstance().getSnsCache();
      if (other != null && other != this) {
          return other.listTopicsPage(paramInt, paramLong1, paramLong2);
      }
      return getSnsTopicBetweenId(paramInt, paramLong1, paramLong2);
  }
  
  default List<SnsTopicModel> listTopicsByUser(long paramLong, int paramInt) {
      SnsDao other = DaoManager.getInstance().getSnsCache();
      if (other != null && other != this) {
          return other.listTopicsByUser(paramLong, paramInt);
      }
      return getSelfMomentsFirstPage(paramLong, paramInt);
  }
  
  default List<SnsTopicModel> listTopicsRange(long paramLong1, long paramLong2, int paramInt) {
      SnsDao other = DaoManager.getInstance().getSnsCache();
      if (other != null && other != this) {
          return other.listTopicsRange(paramLong1, paramLong2, paramInt);
      }
      return getSelfMomentsNextPage(paramLong1, paramLong2, paramInt);
  }
  
  default List<SnsDraftModel> listDrafts() {
      SnsDao other = DaoManager.getInstance().getSnsCache();
      if (other != null && other != this) {
          return other.listDrafts();
      }
      return getAllDraft();
  }
  
  default List<SnsDraftModel> listDraftsByType(int paramInt) {
      SnsDao other = DaoManager.getInstance().getSnsCache();
      if (other != null && other != this) {
          return other.listDraftsByType(paramInt);
      }
      return getAllDraft(paramInt);
  }
  
  default List<SnsDraftModel> listDraftsPage(int paramInt1, int paramInt2) {
      SnsDao other = DaoManager.getInstance().getSnsCache();
      if (other != null && other != this) {
          return other.listDraftsPage(paramInt1, paramInt2);
      }
      return getAllDraft(paramInt1, paramInt2);
  }
  
  default List<SnsDraftMsgModel> listDraftMsgs() {
      SnsDao other = DaoManager.getInstance().getSnsCache();
      if (other != null && other != this) {
          return other.listDraftMsgs();
      }
      return loadAllSnsDraftMsgModel();
  }
  
  default List<SnsMsgModel> listMsgs(long paramLong, int paramInt) {
      SnsDao other = DaoManager.getInstance().getSnsCache();
      if (other != null && other != this) {
          return other.listMsgs(paramLong, paramInt);
      }
      return getValidMsgModels(paramLong, paramInt);
  }
  
  default List<SnsMsgModel> listAllMsgs() {
      SnsDao other = DaoManager.getInstance().getSnsCache();
      if (other != null && other != this) {
          return other.listAllMsgs();
      }
      return loadAllMsgModels();
  }
  
  public abstract void saveComment(SnsCommentModel paramSnsCommentModel);
  
  default SnsDraftMsgModel getDraftMsg(long paramLong1, long paramLong2) {
      SnsDao other = DaoManager.getInstance().getSnsCache();
      if (other != null && other != this) {
          return other.getDraftMsg(paramLong1, paramLong2);
      }
      return getSnsDraftMsg(paramLong1, paramLong2);
  }
  
  /**
   * Takes a Set of ids, so duplicate ids cannot be passed.
   */
  default List<SnsTopicModel> listTopicsByIds(Set<Long> paramSet) {
      SnsDao other = DaoManager.getInstance().getSnsCache();
      if (other != null && other != this) {
          return other.listTopicsByIds(paramSet);
      }
      return getTopicByTopicid(paramSet);
  }
  
  default void syncTopicIds(Set<Long> paramSet, SyncDone paramSyncDone) {
      SnsDao other = DaoManager.getInstance().getSnsCache();
      if (other != null && other != this) {
          other.syncTopicIds(paramSet, paramSyncDone);
      } else {
          deleteCommentByCommentid(paramSet, toCallback(paramSyncDone));
      }
  }
  
  default void syncTopicIdsWithFlag(Set<Long> paramSet, SyncDone paramSyncDone, boolean paramBoolean) {
      SnsDao other = DaoManager.getInstance().getSnsCache();
      if (other != null && other != this) {
          other.syncTopicIdsWithFlag(paramSet, paramSyncDone, paramBoolean);
      } else {
          deleteMsgByEvtid(paramSet, toCallback(paramSyncDone), paramBoolean);
      }
  }
  
  default SnsTopicModel getTopic(long paramLong) {
      SnsDao other = DaoManager.getInstance().getSnsCache();
      if (other != null && other != this) {
          return other.getTopic(paramLong);
      }
      return getTopicByrowid(paramLong);
  }
  
  default List<SnsCommentModel> listComments(long paramLong) {
      SnsDao other = DaoManager.getInstance().getSnsCache();
      if (other != null && other != this) {
          return other.listComments(paramLong);
      }
      return getCommentBytopicid(paramLong);
  }
  
  default void syncMsgs(Set<Long> paramSet, SyncDone paramSyncDone) {
      SnsDao other = DaoManager.getInstance().getSnsCache();
      if (other != null && other != this) {
          other.syncMsgs(paramSet, paramSyncDone);
      } else {
          deleteTopicByTopicid(paramSet, toCallback(paramSyncDone));
      }
  }
  
  default void syncMsgsWithFlag(Set<Long> paramSet, SyncDone paramSyncDone, boolean paramBoolean) {
      SnsDao other = DaoManager.getInstance().getSnsCache();
      if (other != null && other != this) {
          other.syncMsgsWithFlag(paramSet, paramSyncDone, paramBoolean);
      } else {
          deleteMsgByTopicid(paramSet, toCallback(paramSyncDone), paramBoolean);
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
