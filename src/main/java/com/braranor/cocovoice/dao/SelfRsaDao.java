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
  public SelfRsaModel getSelfRsaById(long paramLong)
  {
    DatabaseManager localDatabaseManager = DaoManager.getInstance().getDatabaseManager();
    if (localDatabaseManager == null) {
      return null;
    }
    // Version is matched as its decimal text, e.g. 42 becomes "42"; with several matches the first
    // row wins.
    List localList = localDatabaseManager.select(SelfRsaModel.class, null, "version=?", new String[] { "" + paramLong }, null, null, null, null);
    if ((localList != null) && (localList.size() > 0)) {
      return (SelfRsaModel)localList.get(0);
    }
    return null;
  }
  
  @Override
  public List<SelfRsaModel> getSelfRsaList()
  {
    DatabaseManager localDatabaseManager = DaoManager.getInstance().getDatabaseManager();
    // Null, not an empty list, when no DatabaseManager exists; callers must check both.
    if (localDatabaseManager == null) {
      return null;
    }
    return localDatabaseManager.select(SelfRsaModel.class, null, null, null, null, null, "version desc", null);
  }
}
