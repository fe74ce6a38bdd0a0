/*
 * Caches drafts and draft messages in two maps in front of BaseSnsDraftDao, passing each write on
 * to the superclass after updating the map. Drafts are filled lazily by getAllDrafts and read by
 * getDraft, which falls through to the superclass on a miss. Draft messages enter the map only
 * through getDraftMsgs or saveDraftMsg. getDraftMsg and removeDraftMsg consult only that map, so
 * getDraftMsgs must run before stored messages are seen.
 */
package com.braranor.cocovoice.dao.store;

import android.text.TextUtils;

import com.braranor.cocovoice.dao.SnsDao;
import com.braranor.cocovoice.dao.model.sns.SnsDraftModel;
import com.braranor.cocovoice.dao.model.sns.SnsDraftMsgModel;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Drafts are cached by rowid string. Draft messages are keyed by topicid and replyto joined by
 * an underscore, so topic 12 reply 3 gives "12_3".
 */
public class CachedSnsDraftDao extends BaseSnsDraftDao {

	private Map<String, SnsDraftModel> draftCache 		= new HashMap<String, SnsDraftModel>();
	private Map<String, SnsDraftMsgModel> draftMsgCache	= new HashMap<String, SnsDraftMsgModel>();
	private boolean draftsLoaded = false;
	

	@Override
	public void clearCache() {
		// Only the draft map and its loaded flag are reset; cached draft messages are kept.
		synchronized (this) {
		
			draftCache = new HashMap<String, SnsDraftModel>();
			draftsLoaded = false;
			
		}
		super.clearCache();
	}

	@Override
	public void saveDraft(SnsDraftModel model, SnsDao.SyncDone callback) {

		synchronized (this) {
		
			draftCache.put(String.valueOf(model.getRowid()), model);
		}
		
		super.saveDraft(model, callback);
	}

	@Override
	public void removeDraft(SnsDraftModel model) {
		synchronized (this) {
		
			draftCache.remove(String.valueOf(model.getRowid()));
		}
		super.removeDraft(model);
	}

	@Override
	public SnsDraftModel getDraft(long rowId) {
		SnsDraftModel model;
		synchronized (this) {
		
			// A miss is served by the superclass, and its result is not put into the cache.
			model = draftCache.get(String.valueOf(rowId));
		}
		if(model == null){
			return super.getDraft(rowId);
		}else{
			return model;
		}
	}

	@Override
	public synchronized List<SnsDraftModel> getAllDrafts() {
		
		// Fills from the superclass on the first call after creation or clearCache. The copy
		// returned is in HashMap order.
		if(!draftsLoaded){
			
			List<SnsDraftModel> draftList = super.getAllDrafts();
			if(draftList != null ){
				// The flag is set only for a non-null list, so a null result is retried on the
				// next call.
				draftsLoaded = true;
				
				for(SnsDraftModel draft : draftList){
					
					// Drafts already cached by saveDraft win over stored copies with the same
					// rowid.
					if(!draftCache.containsKey(String.valueOf(draft.getRowid()))){
						draftCache.put(String.valueOf(draft.getRowid()), draft);
					}
					
				}
			}
		}
		
		
		return new LinkedList<SnsDraftModel>(draftCache.values());
		
	}

	@Override
	public List<SnsDraftMsgModel> getDraftMsgs() {
		
		synchronized (this) {
			
			// Reads the superclass only while the map is empty, so an empty result leads to a
			// reread on every call.
			if(draftMsgCache.isEmpty()){
				
				List<SnsDraftMsgModel> draftMsgList = super.getDraftMsgs();
				
				
				if(draftMsgList != null){
					
					for(SnsDraftMsgModel msg : draftMsgList){
						
						StringBuilder key = new StringBuilder();
						key.append("").append(msg.getTopicid()).append("_").append(msg.getReplyto());
						
						draftMsgCache.put(key.toString(), msg);
						
					}
					
				}
				
			}
		
		}
		
		// Only fills the cache.
		return null;
	}

	@Override
	public synchronized void saveDraftMsg(SnsDraftMsgModel model) {
		
		StringBuilder key = new StringBuilder();
		key.append("").append(model.getTopicid()).append("_").append(model.getReplyto());
		
		SnsDraftMsgModel originModel = draftMsgCache.get(key.toString());
		if(originModel != null){
			// Reusing the cached rowid makes the superclass write land on the same row. For
			// example, a second save for "12_3" keeps the first save's rowid.
			model.setRowid(originModel.getRowid());
			
			// Empty content over an existing message deletes it; with no existing message the save
			// is dropped, so empty content is never stored.
			if(TextUtils.isEmpty(model.getContent())){
				// no content 
				removeDraftMsg(model.getTopicid(), model.getReplyto());
				return ;
			}
			
		}else{
			
			if(TextUtils.isEmpty(model.getContent())){
				// no content just return ;
				return ;
			}
			
		}
		draftMsgCache.put(key.toString(), model);
		super.saveDraftMsg(model);
	}

	@Override
	public synchronized SnsDraftMsgModel getDraftMsg(long topicId, long replayTo) {
		StringBuilder key = new StringBuilder();
		key.append("").append(topicId).append("_").append(replayTo);
		
		SnsDraftMsgModel originModel = draftMsgCache.get(key.toString());
		return originModel;
	}

	@Override
	public synchronized void removeDraftMsg(long topicid, long replayTo) {
		
		StringBuilder key = new StringBuilder();
		key.append("").append(topicid).append("_").append(replayTo);
		
		// Storage is touched only for keys in the cache, so a message that getDraftMsgs has not
		// yet loaded stays in storage.
		if(draftMsgCache.containsKey(key.toString())){
			draftMsgCache.remove(key.toString());
			super.removeDraftMsg(topicid, replayTo);
		}
		
		
	}

	
}
