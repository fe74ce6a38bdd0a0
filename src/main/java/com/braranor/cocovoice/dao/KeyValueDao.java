/*
 * Declares a store of long values read and written by string key.
 */
package com.braranor.cocovoice.dao;

public abstract interface KeyValueDao
  extends BaseDao
{
  public abstract long getLongValue(String key);
  
  public abstract void setLongValue(String key, long value);
}
