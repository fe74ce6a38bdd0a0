package com.braranor.cocovoice.dao;

import com.braranor.cocovoice.dao.model.SocialGroupActionModel;

import java.util.List;

public abstract interface SocialGroupActionDao
  extends BaseDao
{
  public abstract void clearActions();
  
  public abstract void deleteAction(SocialGroupActionModel paramSocialGroupActionModel);
  
  /**
   * Takes two longs, while getAction takes one.
   */
  public abstract SocialGroupActionModel findAction(long paramLong1, long paramLong2);
  
  public abstract SocialGroupActionModel getAction(long paramLong);
  
  /**
   * Returns a long, not a model like the other lookups.
   */
  public abstract long getActionIdByType(long paramLong, int paramInt);
  
  public abstract long getLastActionId(long paramLong1, long paramLong2);
  
  public abstract List<SocialGroupActionModel> listActions();
  
  public abstract void saveAction(SocialGroupActionModel paramSocialGroupActionModel);
}
