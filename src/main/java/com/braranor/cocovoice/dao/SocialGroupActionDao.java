/*
 * Declares storage of SocialGroupActionModel records. They are saved, deleted or cleared, and
 * looked up by message id or by gId with src. Action ids are also read as the last one for a gId
 * and src, or by int type.
 */
package com.braranor.cocovoice.dao;

import com.braranor.cocovoice.dao.model.SocialGroupActionModel;

import java.util.List;

public abstract interface SocialGroupActionDao
  extends BaseDao
{
  public abstract void clearActions();
  
  public abstract void deleteAction(SocialGroupActionModel action);
  
  public abstract SocialGroupActionModel findAction(long gId, long src);
  
  public abstract SocialGroupActionModel getAction(long msgId);
  
  public abstract long getActionIdByType(long gId, int actype);
  
  public abstract long getLastActionId(long gId, long src);
  
  public abstract List<SocialGroupActionModel> listActions();
  
  public abstract void saveAction(SocialGroupActionModel action);
}
