/*
 * Database storage for game ads keyed by iAdId, using the DatabaseManager from DaoManager;
 * GameAdsCache layers its map over these methods by calling them through super. Each method
 * returns early, with null for reads, when no database manager is available. The class is
 * abstract, so a subclass supplies the interface methods not defined here, such as clearGameAds.
 */
package com.braranor.cocovoice.dao.store;

import com.obrilia.android.database.DatabaseManager;
import com.braranor.cocovoice.dao.DaoManager;
import com.braranor.cocovoice.dao.model.GameAdsModel;

import java.util.List;

public abstract class GameAdsDbDao implements com.braranor.cocovoice.dao.GameAdsDao
{
    @Override
    public void saveGameAd(GameAdsModel games)
    {
        DatabaseManager dbManager = DaoManager.getInstance().getDatabaseManager();
        if (dbManager == null)
        {
            return;
        }
        dbManager.replace(GameAdsModel.class, games);
    }
    @Override
    public List<GameAdsModel> getGameAds()
    {
        DatabaseManager dbManager = DaoManager.getInstance().getDatabaseManager();
        if (dbManager == null)
        {
            return null;
        }
        // Every row, with no filter or order; the result, null or empty included, goes straight to
        // the caller.
        List<GameAdsModel> list = dbManager.select(GameAdsModel.class, null, null, null, null, null, null, null);
        return list;
    }

    @Override
    public void deleteGameAd(long iAdId)
    {
        DatabaseManager dbManager = DaoManager.getInstance().getDatabaseManager();
        if (dbManager == null)
        {
            return;
        }
        // The id becomes the string bound to the placeholder: iAdId 42 binds "42".
        dbManager.delete(GameAdsModel.class, "iAdId=?", new String[]{iAdId+""});
    }

    @Override
    public GameAdsModel getGameAd(long iAdId)
    {
        DatabaseManager dbManager = DaoManager.getInstance().getDatabaseManager();
        if (dbManager == null)
        {
            return null;
        }
        List<GameAdsModel> list = dbManager.select(GameAdsModel.class, null, "iAdId=?", new String[]{iAdId+""}, null, null, null,null);
        if(list!=null && !list.isEmpty()){
    		// If several rows share the id, only the first is returned.
    		return list.get(0);
    	}
        return null;
    }
    
}
