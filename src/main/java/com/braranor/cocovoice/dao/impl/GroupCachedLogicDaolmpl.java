/*
 * Adds an id-keyed group map in front of GroupLogicDaoImpl, with every cache access guarded by
 * this object's lock. Single lookups and saves fill the map at any time, but loadAllGroups trusts
 * it for the full list only after a non-null database load has set cacheLoaded. clearCache forces
 * the next full load from the database.
 */
package com.braranor.cocovoice.dao.impl;

import com.obrilia.android.util.AZusLog;
import com.braranor.cocovoice.dao.GroupDao;
import com.braranor.cocovoice.dao.model.GroupModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class GroupCachedLogicDaolmpl extends GroupLogicDaoImpl {
	
	private HashMap<Long, GroupModel> groupCache = new HashMap<Long, GroupModel>();
	private boolean cacheLoaded = false;

	@Override
	public void clearCache(){
		synchronized (this) {
			groupCache.clear();
			cacheLoaded = false;
		}
	}

	@Override
	public List<GroupModel> loadAllGroups() {
		
		synchronized (this) {
			List<GroupModel> groupList;
			if (cacheLoaded){
				groupList = new ArrayList<GroupModel>();
				groupList.addAll(groupCache.values());
				AZusLog.d("groupCache-->load", groupList.size()+"");
				AZusLog.d("groupCache-->load", System.currentTimeMillis()+"");
				return groupList;
			}else{
				// A null result returns an empty list and leaves cacheLoaded false, so the next
				// call queries again.
				groupList = (List<GroupModel>)super.loadAllGroups();
				if(groupList == null){
		    		groupList = new ArrayList<GroupModel>();
		    	}else{
		    		// Clearing first discards entries cached by single lookups before the map is
		    		// rebuilt from the full list.
		    		groupCache.clear();
					for(GroupModel model: groupList){
						groupCache.put(model.getId(), model);
					}
					cacheLoaded = true;
		    	}
				return groupList;
			}
		}
	}

	@Override
	public GroupModel getGroupModel(long gid) {
		synchronized (this) {
			GroupModel model = groupCache.get(gid);
			if (model == null){
				model = super.getGroupModel(gid);
				if (model != null){
					groupCache.put(model.getId(), model);
				}
			}
			return model;
		}
	}

	@Override
	public void saveGroup(GroupModel mGroupModel) {
		if (mGroupModel != null){
			synchronized (this) {
				groupCache.put(mGroupModel.getId(), mGroupModel);
				super.saveGroup(mGroupModel);
			}
		}
	}

	@Override
	public void saveGroup(List<GroupModel> groupList, GroupDao.DBOperationCallback callback) {
		synchronized (this) {
			// groupList must not be null; the map is updated before the superclass write is
			// issued.
			for (GroupModel model: groupList){
				groupCache.put(model.getId(), model);
			}
			super.saveGroup(groupList, callback);
		}
	}

	@Override
	public void deleteGroup(long gid) {
		synchronized (this) {
			GroupModel model = groupCache.get(gid);
			if (model != null){
				groupCache.remove(gid);
			}
			super.deleteGroup(gid);
		}
			
	}
}
