package com.braranor.cocovoice.dao;

import com.braranor.cocovoice.dao.model.SilentModel;

import java.util.List;

public abstract interface SilentDao
  extends BaseDao
{
  public abstract void deleteSilents(List<SilentModel> paramList);
  
  public abstract boolean isSilent(long paramLong, int paramInt);
  
  public abstract void saveSilents(List<SilentModel> paramList);
  
  /**
   * Keyed by the same long and int pair that isSilent takes.
   */
  public abstract void setSilent(long paramLong, int paramInt, boolean paramBoolean);
}
