/*
 * Wraps GroupDbDao with a map from group id to model, filled on reads and on saves; every
 * operation locks on the instance, so map and database calls run one at a time per cache.
 */
package com.braranor.cocovoice.dao.store;

import com.braranor.cocovoice.dao.model.GroupModel;

import java.util.HashMap;

public class GroupCache extends GroupDbDao
{
    private HashMap<Long, GroupModel> groupCache = new HashMap<Long, GroupModel>();
    private boolean loaded = false;

    @Override
    public void clearAll()
    {
        synchronized(this){
            // Only the map is emptied; stored groups stay and come back on the next getGroup.
            this.groupCache.clear();
        }
    }

    @Override
	public GroupModel getGroup(long groupId)
	{
        synchronized(this){
            GroupModel model = groupCache.get(groupId);
            // A hit skips the database; a null from the database is not cached, so each lookup of
            // an unknown id queries again.
            if (model != null) return model;
            
            model = super.getGroup(groupId);
            if (model != null)
            {
                // Keyed by the model's own getId(), not by the requested id.
                groupCache.put(model.getId(), model);
            }
            return model;
        }
    }

    @Override
	public void saveGroup(GroupModel model)
	{
        if (model == null) return;
        synchronized(this){
            this.groupCache.put(model.getId(), model);
            super.saveGroup(model);
        }
	}

    @Override
	public void deleteGroup(long groupId)
	{
        synchronized(this){
            GroupModel model = this.groupCache.get(groupId);
            if (model != null)
            {
                this.groupCache.remove(groupId);
            }
            // The database delete runs whether or not the group was cached.
            super.deleteGroup(groupId);
        }
	}
}
