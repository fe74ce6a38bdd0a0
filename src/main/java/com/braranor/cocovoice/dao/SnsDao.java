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
  public abstract void clearDrafts();
  
  public abstract void deleteComment(SnsCommentModel paramSnsCommentModel);
  
  /**
   * deleteDraftMsg and getDraftMsg take the same pair of longs in the same order.
   */
  public abstract void deleteDraftMsg(long paramLong1, long paramLong2);
  
  /**
   * Looks up one SnsSrvNtfEvtidModel by a single long; saveNotifyIds stores a list of them.
   */
  public abstract SnsSrvNtfEvtidModel getNotifyId(long paramLong);
  
  public abstract SnsTopicModel findTopic(long paramLong);
  
  public abstract SnsCommentModel findComment(long paramLong);
  
  /**
   * Two longs then an int, the same shape as getDraftByKey.
   */
  public abstract SnsCommentModel getComment(long paramLong1, long paramLong2, int paramInt);
  
  public abstract SnsTopicModel getTopicByUser(long paramLong, int paramInt);
  
  public abstract List<SnsTopicModel> listAllTopics();
  
  public abstract List<SnsDraftModel> listDraftsByUser(long paramLong);
  
  public abstract void saveDraft(SnsDraftModel paramSnsDraftModel);
  
  public abstract void saveDraftWithCallback(SnsDraftModel paramSnsDraftModel, SyncDone paramSyncDone);
  
  public abstract void saveDraftMsg(SnsDraftMsgModel paramSnsDraftMsgModel);
  
  public abstract void saveNotifyIds(List<SnsSrvNtfEvtidModel> paramList);
  
  public abstract void saveTopic(SnsTopicModel paramSnsTopicModel);
  
  public abstract void syncByType(int paramInt, SyncDone paramSyncDone);
  
  public abstract void syncComments(long paramLong1, long paramLong2, SyncDone paramSyncDone);
  
  /**
   * The boolean comes after the callback, as in syncMsgList.
   */
  public abstract void syncCommentList(List<SnsCommentModel> paramList, SyncDone paramSyncDone, boolean paramBoolean);
  
  public abstract void syncMsgList(List<SnsMsgModel> paramList, SyncDone paramSyncDone, boolean paramBoolean);
  
  public abstract void syncTopic(long paramLong, SyncDone paramSyncDone);
  
  public abstract void syncTopicDetails(Set<Long> paramSet, SyncDone paramSyncDone);
  
  /**
   * Same arguments as syncTopicDetails plus a trailing boolean; syncTopicIdsWithFlag and
   * syncMsgsWithFlag follow the same pattern.
   */
  public abstract void syncTopicDetailsWithFlag(Set<Long> paramSet, SyncDone paramSyncDone, boolean paramBoolean);
  
  public abstract void syncTopicList(List<SnsTopicModel> paramList, SyncDone paramSyncDone);
  
  public abstract SnsDraftModel getDraft(long paramLong);
  
  public abstract SnsDraftModel getDraftByKey(long paramLong1, long paramLong2, int paramInt);
  
  public abstract List<SnsTopicModel> listTopicsByType(int paramInt, long paramLong);
  
  /**
   * The int comes first here, unlike listTopicsRange where it comes last.
   */
  public abstract List<SnsTopicModel> listTopicsPage(int paramInt, long paramLong1, long paramLong2);
  
  public abstract List<SnsTopicModel> listTopicsByUser(long paramLong, int paramInt);
  
  public abstract List<SnsTopicModel> listTopicsRange(long paramLong1, long paramLong2, int paramInt);
  
  public abstract List<SnsDraftModel> listDrafts();
  
  public abstract List<SnsDraftModel> listDraftsByType(int paramInt);
  
  public abstract List<SnsDraftModel> listDraftsPage(int paramInt1, int paramInt2);
  
  public abstract List<SnsDraftMsgModel> listDraftMsgs();
  
  public abstract List<SnsMsgModel> listMsgs(long paramLong, int paramInt);
  
  public abstract List<SnsMsgModel> listAllMsgs();
  
  public abstract void saveComment(SnsCommentModel paramSnsCommentModel);
  
  public abstract SnsDraftMsgModel getDraftMsg(long paramLong1, long paramLong2);
  
  /**
   * Takes a Set of ids, so duplicate ids cannot be passed.
   */
  public abstract List<SnsTopicModel> listTopicsByIds(Set<Long> paramSet);
  
  public abstract void syncTopicIds(Set<Long> paramSet, SyncDone paramSyncDone);
  
  public abstract void syncTopicIdsWithFlag(Set<Long> paramSet, SyncDone paramSyncDone, boolean paramBoolean);
  
  public abstract SnsTopicModel getTopic(long paramLong);
  
  public abstract List<SnsCommentModel> listComments(long paramLong);
  
  public abstract void syncMsgs(Set<Long> paramSet, SyncDone paramSyncDone);
  
  public abstract void syncMsgsWithFlag(Set<Long> paramSet, SyncDone paramSyncDone, boolean paramBoolean);
  
  /**
   * Callback for the sync methods and saveDraftWithCallback; onComplete carries no result, so data
   * must be read back through the query methods.
   */
  public abstract static interface SyncDone
  {
    public abstract void onComplete();
  }
}
