/*
 * Keeps a capped in-memory list of news items, hands copies of it to callers, and decides when to
 * ask the server for a full reload. getNews orders the cache in place (active headline first, top
 * news pinned) and calls requestNews when the refresh clock, an empty list or an old first item
 * calls for it. requestNews goes through SomaNewsRequester with a filter callback. For full loads
 * (type 1) that filter records the refresh time, keeps the current headline in front, and replaces
 * the cache through updateCache, which broadcasts "ACTION_CACHE_UPDATED" only when the id sequence
 * changes. reloadFromDb and saveToDb move the list to and from the DAO, and latestHeadLine tracks
 * the headline at the front.
 */
package com.braranor.cocovoice.activity.news;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.braranor.baba.BabaApplication;
import com.braranor.baba.SessionManager;
import com.braranor.cocovoice.activity.cache.UserPrefs;
import com.braranor.cocovoice.dao.DaoManager;
import com.braranor.cocovoice.dao.SomaConfigManager;
import com.braranor.cocovoice.dao.SomaNewsDao;
import com.braranor.cocovoice.dao.model.SomaNewsItemModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class NewsCacheManager
{
    /**
     * Created lazily in getInstance, with no locking.
     */
    private static NewsCacheManager instance;
    
    public static int pageSize = 30;
    
    private SomaNewsRequester requester = SomaNewsRequester.getInstance();
    /**
     * Server-clock time in ms of the last reply of any type other than 2, also stored in
     * UserPrefs. Zero means never refreshed, which makes needsRefresh return true.
     */
    private long lastUpdateTime = 0;
    /**
     * Cap on cached items. updateCache keeps only the first 50 of a longer incoming list.
     */
    private final int maxCachedNews = 50;
    /**
     * Headline currently held at the front of the cache, or null when there is none.
     * tryAddHeadLine and the full-load filter compare against it.
     */
    private SomaNewsItemModel latestHeadLine = null;

    public long getLastUpdateTime()
    {
        return lastUpdateTime;
    }

    /**
     * updateCache replaces this list with a new one instead of editing it. reloadFromDb and
     * markNewsRead lock on whichever instance is current.
     */
    private ArrayList<SomaNewsItemModel> cachedNews = new ArrayList<SomaNewsItemModel>();
    

    public static NewsCacheManager getInstance()
    {
        if (instance == null)
        {
            instance = new NewsCacheManager();
        }
        return instance;
    }
    
    private NewsCacheManager()
    {
        lastUpdateTime = UserPrefs.getSomanewsLastRefresh();
    }
    
    public void clearCache()
    {
        cachedNews.clear();
        saveToDb();
    }

    /**
     * When checkRefresh is true, it asks for a reload only if the refresh clock is due or the
     * cache is empty, and it ignores size. Otherwise, it first applies the two-day age rule, then
     * cuts the copy to size (-1 keeps all), then reloads when reloadWhenEmpty holds and the clock
     * is due or the result is empty.
     */
    public List<SomaNewsItemModel> getNews(boolean checkRefresh, int size, boolean reloadWhenEmpty, boolean reloadWhenTooOld)
    {
        // Sorts the shared cache itself, not a copy, so later reads and markNewsRead see the same
        // order.
        NewsListUtils.placeHeadLineFirst(cachedNews);
        List<SomaNewsItemModel> cachedList = new ArrayList<SomaNewsItemModel>(cachedNews);
        if (checkRefresh)
        {
            if (needsRefresh(checkRefresh) || cachedList.size() == 0)
            {
                requestNews(1, -1, -1);
            }
        }
        else
        {
            SomaNewsItemModel first = NewsListUtils.findFirstNormalNews(cachedList);
            // 2*24*3600*1000 = 172,800,000 ms fits in an int. If the first normal item is at least
            // two days old, the caller gets an empty list while a full reload is requested.
            if (first != null && System.currentTimeMillis() - first.create_time >= 2 * 24 * 3600 * 1000 && reloadWhenTooOld)
            {
                requestNews(1, -1, -1);
                return new ArrayList<SomaNewsItemModel>();
            }
            if (size != -1)
            {
                // Clamps to the list length, so with 10 cached items and size 30 this is
                // subList(0, 10). The result is a view of the copy, not of cachedNews.
                cachedList = cachedList.subList(0, size > cachedList.size() ? cachedList.size() : size);
            }
            if (reloadWhenEmpty && (needsRefresh(checkRefresh) || cachedList != null && cachedList.size() == 0))
            {
                requestNews(1, -1, -1);
            }
        }
        return cachedList;
    }

    public List<SomaNewsItemModel> fetchNews(boolean checkRefresh)
    {
        return getNews(checkRefresh, -1, true, true);
    }
    
    /**
     * Goes through the checkRefresh=false path, so the age and empty rules can trigger a reload
     * even when the refresh clock is not due.
     */
    public void refreshNews()
    {
        fetchNews(false);
    }
    
    public void reloadFromDb()
    {
        synchronized (cachedNews)
        {
            // The cache is cleared before the DAO lookup, so a null DAO leaves it empty and leaves
            // latestHeadLine unchanged.
            cachedNews.clear();
            SomaNewsDao newsTable = DaoManager.getInstance().getSomaNewsDao();
            if (newsTable == null)
            {
                return;
            }
            
            List<SomaNewsItemModel> newsList = newsTable.getAll();
            // Sorts in place and returns the same list. A null result stays null and is handled
            // below.
            newsList = NewsListUtils.placeHeadLineFirst(newsList);
            if (newsList == null || newsList.size() == 0)
            {
                latestHeadLine = null;
            }
            else
            {
                cachedNews.addAll(newsList);
                // Only an unexpired headline at index 0 becomes latestHeadLine. A stale one stays
                // in the cache as an ordinary item.
                if (NewsListUtils.isActiveHeadLine(newsList.get(0)))
                {
                    latestHeadLine = newsList.get(0);
                }
                else
                {
                    latestHeadLine = null;
                }
            }
        }
    }
    
    public void markNewsRead(String onNewsId, long time)
    {
        synchronized (cachedNews)
        {
            if (cachedNews.size() == 0)
            {
                return;
            }
            // Times older than the last cached item's create_time are ignored. Nothing is written
            // to the DAO here, so the flag stays in memory until saveToDb runs.
            if (time < cachedNews.get(cachedNews.size() - 1).create_time)
            {
                return;
            }
            for (SomaNewsItemModel one : cachedNews)
            {
                // Only the first item with a matching id is marked.
                if (one.news_id.equals(onNewsId))
                {
                    if (one.read)
                    {
                        break;
                    }
                    one.read = true;
                    break;
                }
            }
        }
    }
    
    public void onPageShown()
    {
        UserPrefs.clearSomanewsUnread();
    }
    
    public void onPageHidden()
    {
        UserPrefs.markSomanewsUnread();
    }
    
    /**
     * Ranking step: anything beats null, a non-headline never replaces, and a headline beats a
     * non-headline. Between two headlines, the strictly newer one wins and is also offered to
     * tryAddHeadLine, whose result is not used. Equal times keep best.
     */
    public boolean shouldPromote(SomaNewsItemModel best, SomaNewsItemModel one)
    {
        if (best == null)
        {
            return true;
        }
        if (!one.isHeadLine)
        {
            return false;
        }
        if (!best.isHeadLine)
        {
            return true;
        }
        if (one.create_time > best.create_time)
        {
            tryAddHeadLine(one);
            return true;
        }
        return false;
    }
    
    /**
     * Accepts a headline when none is held, when it is strictly newer, or when it has the same
     * time but a different id. With the current headline "a" at t=1000, a headline "b" at 1000 is
     * inserted, and "a" again is rejected. Staleness is not checked here.
     */
    public boolean tryAddHeadLine(SomaNewsItemModel headline)
    {
        if (!headline.isHeadLine)
        {
            return false;
        }
        if (latestHeadLine == null)
        {
            insertAtTop(headline);
            return true;
        }
        if (headline.create_time > latestHeadLine.create_time || (headline.create_time == latestHeadLine.create_time && !headline.news_id.equals(latestHeadLine.news_id)))
        {
            insertAtTop(headline);
            return true;
        }
        return false;
    }
    
    private void insertAtTop(SomaNewsItemModel headline)
    {
        // When the cache already starts with an active headline, a time sort (NewsTimeComparator)
        // moves that old headline back among the others before the new one takes index 0.
        if (NewsListUtils.startsWithActiveHeadLine(cachedNews))
        {
            Collections.sort(cachedNews, new NewsTimeComparator());
        }
        cachedNews.add(0, headline);
        latestHeadLine = headline;
    }
    
    /**
     * Each id is written as its length, a colon and then the id. This keeps the concatenation
     * unambiguous: ["ab","c"] gives "2:ab1:c" and ["a","bc"] gives "1:a2:bc". The comparison
     * depends on order.
     */
    public boolean sameNewsIds(List<SomaNewsItemModel> list1, List<SomaNewsItemModel> list2)
    {
        StringBuilder builder1 = new StringBuilder("");
        for (SomaNewsItemModel one : list1)
        {
            builder1.append(String.valueOf(one.news_id).length()).append(':').append(one.news_id);
        }
        
        StringBuilder builder2 = new StringBuilder("");
        for (SomaNewsItemModel one : list2)
        {
            builder2.append(String.valueOf(one.news_id).length()).append(':').append(one.news_id);
        }
        
        return builder1.toString().equals(builder2.toString());
    }
    
    public void updateCache(List<SomaNewsItemModel> newCachedNews)
    {
        // A null or empty input becomes an empty list, so it can still clear the cache below.
        if (newCachedNews == null || newCachedNews.size() == 0)
        {
            newCachedNews = new ArrayList<SomaNewsItemModel>();
        }
        boolean needUpdate = true;
        
        // A cache below the cap is compared only against an incoming list of the same size; any
        // size difference forces an update. A full cache is compared only on the first 50 of an
        // incoming list that has at least 50. For example, a cache of 50 and 60 incoming items
        // with the same first 50 ids means no update.
        if (cachedNews.size() < maxCachedNews)
        {
            if (cachedNews.size() == newCachedNews.size())
            {
                needUpdate = !sameNewsIds(newCachedNews, cachedNews);
            }
        }
        else
        {
            if (newCachedNews.size() >= maxCachedNews)
            {
                needUpdate = !sameNewsIds(newCachedNews.subList(0, maxCachedNews), cachedNews);
            }
        }
        
        if (needUpdate)
        {
            // The headline is picked from the whole incoming list, before it is cut to 50.
            latestHeadLine = NewsListUtils.findHeadLineCandidate(newCachedNews);
            if (newCachedNews.size() > maxCachedNews)
            {
                // Copies the subList so the cache does not depend on the caller's list.
                cachedNews = new ArrayList<SomaNewsItemModel>(newCachedNews.subList(0, maxCachedNews));
            }
            else
            {
                cachedNews = new ArrayList<SomaNewsItemModel>(newCachedNews);
            }
            // The broadcast goes out only when the cache actually changed. The cache is not saved
            // to the DAO here.
            Intent intent = new Intent("ACTION_CACHE_UPDATED");
            LocalBroadcastManager.getInstance(BabaApplication.getAppContext()).sendBroadcast(intent);
        }
    }
    
    /**
     * Locks the manager itself, not cachedNews. Any Throwable from the DAO is caught and dropped.
     */
    public synchronized void saveToDb()
    {
        SomaNewsDao table = DaoManager.getInstance().getSomaNewsDao();
        if (table != null)
        {
            try
            {
                table.saveAll(cachedNews);
            }
            catch (Throwable t)
            {
            }
        }
    }

    /**
     * forceUpdate is not read. Compares local calendar fields of the last refresh and the server
     * time. The answer is true if there was no refresh yet, if the day of the month differs, if
     * the hour is later, or if, within the same hour, the minutes advanced by more than 30 or
     * crossed the half hour. Last 10:25 and now 10:31 gives true (31 > 30 and 25 < 30). Last 10:31
     * and now 10:59 gives false.
     */
    public boolean needsRefresh(boolean forceUpdate)
    {
        if (lastUpdateTime == 0)
        {
            return true;
        }
        Date last = new Date(lastUpdateTime);
        Date now = new Date(SessionManager.getInstance().getServerTime());

        if (now.getDate() != last.getDate())
        {
            return true;
        }

        if (now.getHours() > last.getHours())
        {
            return true;
        }

        if (now.getHours() == last.getHours())
        {
            if (now.getMinutes() - last.getMinutes() > 30)
            {
                return true;
            }
            else
            {
                if (now.getMinutes() > 30 && last.getMinutes() < 30)
                {
                    return true;
                }
            }
        }

        return false;
    }

    
    public void requestFullRefresh()
    {
        requestNews(1, -1, -1);
    }
    
    public void requestNewerThan(long lastTime)
    {
        // Type 3 with lastTime as the start bound. The requester broadcasts this as
        // "ACTION_LOAD_PULLDOWN".
        requestNews(3, lastTime, -1);
    }

    public void requestNews(int type, long startTime, long endTime)
    {
        // Does nothing unless the config has news language regions and raw news is open.
        if (SomaConfigManager.getInstance().hasNewsLangRegions() && SomaConfigManager.getInstance().isRawNewsOpen())
        {
            requester.requestNews(type, startTime, endTime, new SomaNewsRequester.NewsFilter()
            {
                @Override
                public ArrayList<SomaNewsItemModel> filterNews(int type, ArrayList<SomaNewsItemModel> items)
                {
                    // Every reply type except 2 moves the refresh clock and persists it.
                    if (type != 2)
                    {
                        lastUpdateTime =  SessionManager.getInstance().getServerTime();
                        UserPrefs.setSomanewsLastRefresh(lastUpdateTime);
                    }
                    
                    // The server list is reordered in place, and that order is what the requester
                    // broadcasts.
                    NewsListUtils.placeHeadLineFirst(items);
                    if (type == 1)
                    {
                        // If the server sent no active headline at the front, the held one is kept
                        // in front while it has not gone stale.
                        if (!NewsListUtils.startsWithActiveHeadLine(items) && latestHeadLine != null && !NewsListUtils.isHeadLineStale(latestHeadLine))
                        {
                            items.add(0, latestHeadLine);
                        }
                        // Only full loads replace the cache. Other types are only reordered and
                        // returned for the broadcast.
                        NewsCacheManager.this.updateCache(items);
                    }
                    return items;
                }
            });
        }
    }
}
