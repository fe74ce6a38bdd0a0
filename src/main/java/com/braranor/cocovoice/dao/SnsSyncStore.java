package com.braranor.cocovoice.dao;

public abstract interface SnsSyncStore
  extends BaseDao
{
  public abstract long getApplyTime(long paramLong, int paramInt);
  
  /**
   * The value to store is the middle long; the first long and the int match getApplyTime.
   */
  public abstract void setApplyTime(long paramLong1, long paramLong2, int paramInt);
}
