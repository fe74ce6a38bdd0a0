/*
 * Keeps SelfRsaDao results in memory once a full list has been read. The first getSelfRsaList call
 * that gets a non-null list from the database fills a map keyed by version and sets the loaded
 * flag. From then on, lookups by version and list reads are answered from the map only. clearAll
 * empties the map and resets the flag, so the next list read goes back to the database.
 */
package com.braranor.cocovoice.dao;

import com.braranor.cocovoice.dao.model.SelfRsaModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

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
  public SelfRsaModel getSelfRsaById(long version)
  {
    if (this.cacheLoaded.get()) {
      // Once loaded, a version that is not in the map returns null without querying the database.
      return this.modelsByVersion.get(Long.valueOf(version));
    }
    return super.getSelfRsaById(version);
  }
  
  @Override
  public List<SelfRsaModel> getSelfRsaList()
  {
    if (this.cacheLoaded.get()) {
      // The map's values come in no defined order, so they are copied into a fresh list and
      // sorted. Callers then get a list of their own.
      List<SelfRsaModel> cached = new ArrayList<SelfRsaModel>(this.modelsByVersion.values());
      Collections.sort(cached, new Comparator<SelfRsaModel>()
      {
        public int compare(SelfRsaModel a, SelfRsaModel b)
        {
          // Arguments are reversed, so the highest version comes first, matching the database's
          // "version desc" order.
          return Long.compare(b.getVersion(), a.getVersion());
        }
      });
      return cached;
    }
    List list = super.getSelfRsaList();
    // A null result, such as when no database manager is available, leaves the cache unloaded so
    // the next call tries the database again.
    if (list == null) {
      return list;
    }
    // An empty result still marks the cache loaded, so later calls return an empty list.
    if ((list == null) || (list.isEmpty()))
    {
      this.modelsByVersion.clear();
    }
    else
    {
      // Because the query sorts by version descending, the first row is the newest version.
      this.currentModel = ((SelfRsaModel)list.get(0));
      this.modelsByVersion.clear();
      Iterator iterator = list.iterator();
      while (iterator.hasNext())
      {
        SelfRsaModel model = (SelfRsaModel)iterator.next();
        // If two rows share a version, the later one overwrites the earlier in the map.
        this.modelsByVersion.put(Long.valueOf(model.getVersion()), model);
      }
    }
    this.cacheLoaded.set(true);
    return list;
  }
}
