package com.braranor.cocovoice.dao;

public abstract interface KeyValueDao
  extends BaseDao
{
  public abstract long getLongValue(String paramString);
  
  /**
   * Stores under the string key that getLongValue reads.
   */
  public abstract void setLongValue(String paramString, long paramLong);
}
