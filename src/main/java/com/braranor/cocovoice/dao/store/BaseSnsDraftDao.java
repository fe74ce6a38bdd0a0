package com.braranor.cocovoice.dao.store;

import com.braranor.cocovoice.dao.SnsDao;
import com.braranor.cocovoice.dao.impl.SnsDaoImpl;
import com.braranor.cocovoice.dao.model.sns.SnsDraftModel;
import com.braranor.cocovoice.dao.model.sns.SnsDraftMsgModel;

import java.util.List;

/**
 * Database side of the feed store that DaoManager holds: drafts and draft messages under the
 * names CachedSnsDraftDao uses. The rows live in the same per-user database that SnsDaoImpl works
 * on, so its queries are reused here.
 */
public abstract class BaseSnsDraftDao extends SnsDaoImpl {

    public void saveDraft(SnsDraftModel model, final SnsDao.SyncDone callback) {
        saveDraft(model, callback == null ? null : new SnsDao.DBOperationCallback() {
            @Override
            public void onFinished() {
                callback.onComplete();
            }
        });
    }

    /**
     * The draft with this row id, or null.
     */
    @Override
    public SnsDraftModel getDraft(long rowId) {
        return getDraftByRowid(rowId);
    }

    public List<SnsDraftModel> getAllDrafts() {
        return getAllDraft();
    }

    public List<SnsDraftMsgModel> getDraftMsgs() {
        return loadAllSnsDraftMsgModel();
    }

    @Override
    public void saveDraftMsg(SnsDraftMsgModel model) {
        saveSnsDraftMsg(model);
    }

    public void removeDraftMsg(long topicid, long replyTo) {
        deleteSnsDraftMsg(topicid, replyTo);
    }

    // ---- The draft calls of the feed store's callers, on the cached names above.

    @Override
    public void saveDraftWithCallback(SnsDraftModel model, SnsDao.SyncDone callback) {
        saveDraft(model, callback);
    }

    /**
     * Drops the draft: its callers call it once the draft is sent or no longer wanted (the twin
     * SnsPostDraftCallback calls removeDraft at the same place).
     */
    @Override
    public void saveDraft(SnsDraftModel model) {
        removeDraft(model);
    }

    @Override
    public List<SnsDraftModel> listDrafts() {
        return getAllDrafts();
    }

    @Override
    public List<SnsDraftMsgModel> listDraftMsgs() {
        return getDraftMsgs();
    }

    @Override
    public void deleteDraftMsg(long topicid, long replyTo) {
        removeDraftMsg(topicid, replyTo);
    }

    /**
     * Forgets the drafts held in memory; they are read again from the database.
     */
    @Override
    public void clearDrafts() {
        clearCache();
    }
}
