package com.braranor.cocovoice.dao;

import com.braranor.cocovoice.dao.model.SelfRsaModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Caches rows by version once getSelfRsaList has run; before that, reads hit the database.
 */
public class CachedSelfRsaDao
  extends SelfRsaDao
{
  private SelfRsaModel currentModel;
  private ConcurrentHashMap<Long, SelfRsaModel> modelsByVersion = new ConcurrentHashMap();
  private AtomicBoolean cacheLoaded = new AtomicBoolean(false);
  
  @Override
  public void clearAll()
  {
    this.modelsByVersion.clear();
    this.currentModel = null;
    this.cacheLoaded.set(false);
  }
  
  @Override
  public SelfRsaModel getSelfRsaById(long paramLong)
  {
    // Once loaded, unknown versions return null without a database query.
    if (this.cacheLoaded.get()) {
      return (SelfRsaModel)this.modelsByVersion.get(Long.valueOf(paramLong));
    }
    return super.getSelfRsaById(paramLong);
  }
  
  @Override
  public List<SelfRsaModel> getSelfRsaList()
  {
    if (this.cacheLoaded.get()) {
      List<SelfRsaModel> localCached = new ArrayList<SelfRsaModel>(this.modelsByVersion.values());
      Collections.sort(localCached, new Comparator<SelfRsaModel>()
      {
        public int compare(SelfRsaModel paramA, SelfRsaModel paramB)
        {
          return Long.compare(paramB.getVersion(), paramA.getVersion());
        }
      });
      return localCached;
    }
    List localList = super.getSelfRsaList();
    if (localList == null) {
      return localList;
    }
    // An empty result still marks the cache loaded, so later calls return an empty list.
    if ((localList == null) || (localList.isEmpty()))
    {
      this.modelsByVersion.clear();
    }
    else
    {
      // Rows come sorted by version descending, so index 0 is the highest.
      this.currentModel = ((SelfRsaModel)localList.get(0));
      this.modelsByVersion.clear();
      Iterator localIterator = localList.iterator();
      while (localIterator.hasNext())
      {
        SelfRsaModel localSelfRsaModel = (SelfRsaModel)localIterator.next();
        this.modelsByVersion.put(Long.valueOf(localSelfRsaModel.getVersion()), localSelfRsaModel);
      }
    }
    this.cacheLoaded.set(true);
    return localList;
  }
}
