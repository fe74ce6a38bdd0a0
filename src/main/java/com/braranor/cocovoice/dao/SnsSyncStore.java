package com.braranor.cocovoice.dao;

public abstract interface SnsSyncStore
  extends BaseDao
{
  public abstract long getLastSeq(long paramLong, int paramInt);
  
  /**
   * The value to store is the middle long; the first long and the int match getLastSeq.
   */
  public abstract void setLastSeq(long paramLong1, long paramLong2, int paramInt);
}
