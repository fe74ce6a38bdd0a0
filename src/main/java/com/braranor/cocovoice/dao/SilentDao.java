/*
 * Declares storage of a silent flag per uid and int type, checked and set one at a time or saved
 * and deleted as lists.
 */
package com.braranor.cocovoice.dao;

import com.braranor.cocovoice.dao.model.SilentModel;

import java.util.List;

public abstract interface SilentDao
  extends BaseDao
{
  public abstract void deleteSilents(List<SilentModel> silents);
  
  public abstract boolean isSilent(long uid, int type);
  
  public abstract void saveSilents(List<SilentModel> silents);
  
  public abstract void setSilent(long uid, int type, boolean silent);
}
