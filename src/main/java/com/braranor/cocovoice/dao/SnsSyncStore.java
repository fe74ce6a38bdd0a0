package com.braranor.cocovoice.dao;

public abstract interface SnsSyncStore
  extends BaseDao
{
  public abstract long getApplyTime(long uid, int userType);
  
  /**
   * The value to store is the middle long; the first long and the int match getApplyTime.
   */
  public abstract void setApplyTime(long uid, long seq, int userType);
}
