/*
 * Keeps feed-post drafts and topic reply drafts in memory in front of SnsDaoImpl. Post drafts are
 * keyed by row id as a string, and reply drafts by "topicid_replyto". Writes update the map under
 * the instance lock and then pass through to the database layer. Reads answer from the map and,
 * for post drafts, fall back to the database. Reply draft lookups see only what
 * loadAllSnsDraftMsgModel or saveSnsDraftMsg has put in the map.
 */
package com.braranor.cocovoice.dao.impl;

import android.text.TextUtils;

import com.braranor.cocovoice.dao.SnsDao;
import com.braranor.cocovoice.dao.model.sns.SnsDraftModel;
import com.braranor.cocovoice.dao.model.sns.SnsDraftMsgModel;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * 动态草稿与话题草稿的内存缓存
 */
public class SnsCacheDaoImpl extends SnsDaoImpl {
    //动态草稿
    private Map<String, SnsDraftModel> draftCache = new HashMap<>();
    //话题草稿
    private Map<String, SnsDraftMsgModel> draftMsgCache = new HashMap<>();
    /**
     * True once getAllDraft has merged the database list into draftCache.
     */
    private boolean draftsLoaded = false;

    @Override
    public void clearCache() {
        synchronized (this) {
            // Resets the post drafts so the next getAllDraft reloads them from the database.
            draftCache = new HashMap<>();
            draftsLoaded = false;
        }
        super.clearCache();
    }

    @Override
    public void saveDraft(SnsDraftModel draft, SnsDao.DBOperationCallback callback) {
        synchronized (this) {
            // Keyed by the row id the draft carries at the time of the call.
            draftCache.put(draft.getRowid() + "", draft);
        }
        super.saveDraft(draft, callback);
    }

    @Override
    public void removeDraft(SnsDraftModel draft) {
        synchronized (this) {
            draftCache.remove(draft.getRowid() + "");
        }
        super.removeDraft(draft);
    }

    @Override
    public SnsDraftModel getDraftByRowid(long rowId) {
        SnsDraftModel ret;
        synchronized (this) {
            ret = draftCache.get(rowId + "");
        }
        // A draft found in the database on a miss is returned but not put in the map.
        if (ret == null) {
            ret = super.getDraftByRowid(rowId);
        }
        return ret;
    }

    @Override
    public synchronized List<SnsDraftModel> getAllDraft() {
        // Fills from the DB on the first call after creation or clearCache. The returned list is
        // a copy in HashMap order, not DB order.
        if (!draftsLoaded) {
            List<SnsDraftModel> dbList = super.getAllDraft();
            if (dbList != null) {
                draftsLoaded = true;
                for (SnsDraftModel model : dbList) {
                    // Entries already in the map, such as drafts saved since, are kept over the
                    // database copy.
                    if (!draftCache.containsKey(model.getRowid() + "")) {
                        draftCache.put(model.getRowid() + "", model);
                    }
                }
            }
        }
        return new LinkedList<>(draftCache.values());
    }

    public void loadAllDraftMsg() {
        //do nothing
    }

    @Override
    public List<SnsDraftMsgModel> loadAllSnsDraftMsgModel() {
        synchronized (this) {
            // Filled only while the map is empty, so later calls leave it unchanged.
            if (draftMsgCache.isEmpty()) {
                List<SnsDraftMsgModel> msgModels = super.loadAllSnsDraftMsgModel();
                if (msgModels != null) {
                    for (SnsDraftMsgModel model : msgModels) {
                        // topicid and replyto are joined by an underscore, so topicid 12 with
                        // replyto 3 gives "12_3".
                        String key = model.getTopicid() + "_" + model.getReplyto();
                        draftMsgCache.put(key, model);
                    }
                }
            }
        }
        return null;
    }

    @Override
    public synchronized void saveSnsDraftMsg(SnsDraftMsgModel snsDraftMsgModel) {
        String key = snsDraftMsgModel.getTopicid() + "_" + snsDraftMsgModel.getReplyto();
        // An existing draft for the same topic and reply target lends its row id, so the write
        // overwrites that row.
        SnsDraftMsgModel ret = draftMsgCache.get(key);
        if (ret != null) {
            snsDraftMsgModel.setRowid(ret.getRowid());
            // Empty content removes the existing draft from the map and the database, and nothing
            // is saved.
            if (TextUtils.isEmpty(snsDraftMsgModel.getContent())) {
                deleteSnsDraftMsg(snsDraftMsgModel.getTopicid(), snsDraftMsgModel.getReplyto());
                return;
            }
        } else {
            // Empty content with no existing draft is dropped without a write.
            if (TextUtils.isEmpty(snsDraftMsgModel.getContent())) {
                return;
            }
        }
        draftMsgCache.put(key, snsDraftMsgModel);
        super.saveSnsDraftMsg(snsDraftMsgModel);
    }

    @Override
    public synchronized SnsDraftMsgModel getSnsDraftMsg(long topicid, long replyto) {
        String key = topicid + "_" + replyto;
        return draftMsgCache.get(key);
    }

    @Override
    public synchronized void deleteSnsDraftMsg(long topicid, long replyto) {
        String key = topicid + "_" + replyto;
        // The database delete runs only for keys in the map. For example, topic 12 with reply
        // target 3 must be cached as "12_3" to be deleted.
        if (draftMsgCache.containsKey(key)) {
            draftMsgCache.remove(key);
            super.deleteSnsDraftMsg(topicid, replyto);
        }
    }
}
