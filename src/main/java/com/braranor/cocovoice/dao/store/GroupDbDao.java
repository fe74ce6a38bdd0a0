/*
 * Database storage for groups keyed by group_id, used directly or under GroupCache. A save
 * broadcasts a row-replace event once the database reports back, and a delete broadcasts a
 * row-remove event carrying the group as it was read just before deletion.
 */
package com.braranor.cocovoice.dao.store;

import com.obrilia.android.database.BaseModel;
import com.obrilia.android.database.DBOperateAsyncListener;
import com.obrilia.android.database.DatabaseManager;
import com.obrilia.android.database.DatabaseOptionType;
import com.braranor.cocovoice.dao.DaoBroadcasts;
import com.braranor.cocovoice.dao.DaoManager;
import com.braranor.cocovoice.dao.model.GroupModel;

import java.util.List;

public class GroupDbDao implements com.braranor.cocovoice.dao.GroupDao
{

	public GroupModel queryGroup(long gid)
	{

        DatabaseManager dbManager = DaoManager.getInstance().getDatabaseManager();
        if (dbManager == null)
        {
            return null;
        }
        List<GroupModel> list = dbManager.select(GroupModel.class, null, "group_id=?", new String[]{ String.valueOf(gid)}, null, null, null, null);
    	
    	// The first match, or null when no row has this id.
    	return (list!= null && list.size() > 0 ? list.get(0) : null);
	}

    @Override
	public void saveGroup(final GroupModel model)
	{
        DatabaseManager dbManager = DaoManager.getInstance().getDatabaseManager();
        if (dbManager == null || model == null)
        {
            return;
        }
        dbManager.replace(GroupModel.class, model, new DBOperateAsyncListener() {
            @Override
            public <T extends BaseModel> void onPostExecute(DatabaseOptionType optionType, Class<T> classType, List<T> rowdataList, List<T> uniquedataList) {
                // Sent from the callback, so it follows the database's report on the write.
                DaoBroadcasts.sendGroup("kDAOCategory_RowReplace", model);
            }
        });

	}

    @Override
	public void deleteGroup(long gid)
	{

        DatabaseManager dbManager = DaoManager.getInstance().getDatabaseManager();
        if (dbManager == null)
        {
            return;
        }
        // Read before the delete so the broadcast can carry the whole group; if no row exists this
        // is null and the broadcast still goes out with null.
        GroupModel group = queryGroup(gid);
        dbManager.delete(GroupModel.class, "group_id=?", new String[]{ String.valueOf(gid)});
        // Sent right after delete is called; that call takes no listener here.
        DaoBroadcasts.sendGroup("kDAOCategory_RowRemove", group);

	}

    @Override
    public GroupModel getGroup(long gid)
    {
        // No caching at this level; each call runs a query.
        return this.queryGroup(gid);
    }

    /**
     * Nothing is kept in memory here, so there is nothing to clear.
     */
    @Override
    public void clearAll()
    {
    }
}
