/*
 * Reads SelfRsaModel rows straight from the database through DaoManager's DatabaseManager, with no
 * caching. clearAll does nothing because nothing is held in memory.
 */
package com.braranor.cocovoice.dao;

import com.obrilia.android.database.DatabaseManager;
import com.braranor.cocovoice.dao.model.SelfRsaModel;

import java.util.List;

public class SelfRsaDao
  implements SelfRsaDao2
{
  @Override
  public void clearAll() {}
  
  @Override
  public SelfRsaModel getSelfRsaById(long version)
  {
    DatabaseManager databaseManager = DaoManager.getInstance().getDatabaseManager();
    // With no database manager, the result is null rather than an empty result.
    if (databaseManager == null) {
      return null;
    }
    // The version is bound as a string argument. If several rows match, only the first is
    // returned.
    List list = databaseManager.select(SelfRsaModel.class, null, "version=?", new String[] { "" + version }, null, null, null, null);
    if ((list != null) && (list.size() > 0)) {
      return (SelfRsaModel)list.get(0);
    }
    return null;
  }
  
  @Override
  public List<SelfRsaModel> getSelfRsaList()
  {
    DatabaseManager databaseManager = DaoManager.getInstance().getDatabaseManager();
    if (databaseManager == null) {
      return null;
    }
    // Rows are ordered by version descending, so the newest comes first.
    return databaseManager.select(SelfRsaModel.class, null, null, null, null, null, "version desc", null);
  }
}
