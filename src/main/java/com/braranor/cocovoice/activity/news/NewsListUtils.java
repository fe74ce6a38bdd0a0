/*
 * Static helpers that classify and order news lists. A headline is active while isHeadLine is set
 * and fewer than two whole hours have passed since its create_time rounded up to the hour.
 * placeHeadLineFirst is the main entry. It takes the first active headline that is not top news
 * (news_type 1), time-sorts the rest while pinning top news at their indexes, and then puts that
 * headline at index 0. The find helpers return the first or last item with news_type 0 that is not
 * an active headline.
 */
package com.braranor.cocovoice.activity.news;

import com.braranor.cocovoice.dao.model.SomaNewsItemModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NewsListUtils 
{

    public static boolean isActiveHeadLine(SomaNewsItemModel one)
    {
        if (one == null)
        {
            return false;
        }
        return one.isHeadLine && !isHeadLineStale(one);
    }

    public static boolean startsWithActiveHeadLine(List<SomaNewsItemModel> list)
    {
        if (list == null || list.size() == 0)
        {
            return false;
        }
        return isActiveHeadLine(list.get(0));
    }

    /**
     * Skips every item whose news_type is not 0 and skips active headlines. Returns null on a null
     * list or when nothing qualifies. getNews uses this item for its two-day age check.
     */
    public static SomaNewsItemModel findFirstNormalNews(List<SomaNewsItemModel> list)
    {
        if (list == null)
        {
            return null;
        }
        for (SomaNewsItemModel one : list)
        {
            if (one.news_type != 0)
            {
                continue;
            }
            if (!one.isHeadLine)
            {
                return one;
            }
            else if (one.isHeadLine && NewsListUtils.isHeadLineStale(one))
            {
                return one;
            }
        }
        return null;
    }

    /**
     * Same test as findFirstNormalNews, scanning from the end.
     */
    public static SomaNewsItemModel findLastNormalNews(List<SomaNewsItemModel> list)
    {
        if (list == null)
        {
            return null;
        }
        for (int i = list.size() - 1; i >= 0; --i)
        {
            SomaNewsItemModel one = list.get(i);
            if (one.news_type != 0)
            {
                continue;
            }
            if (!one.isHeadLine)
            {
                return one;
            }
            else if (one.isHeadLine && NewsListUtils.isHeadLineStale(one))
            {
                return one;
            }
        }
        return null;
    }

	public static boolean isHeadLineStale(SomaNewsItemModel item)
	{
		// Items that are not headlines are never stale.
		if (!item.isHeadLine)
		{
			return false;
		}
		// Integer division floors the hours. A headline created at 10:20 rounds to 11:00, so at
		// 12:59 hours is 1 and at 13:00 it is 2, which makes it stale. A create_time in the future
		// gives a negative count and counts as fresh.
		long hours = (System.currentTimeMillis() - roundUpToHour(item.create_time)) / 3600000;
		return hours >= 2;
	}

    /**
     * Exact hour multiples are returned unchanged. Anything else moves to the next full hour.
     */
    private static Long roundUpToHour(long timeInMs)
    {
        if (timeInMs % 3600000l == 0)
        {
            return timeInMs;
        }
        return (timeInMs / 3600000l + 1l) * 3600000;
    }

	/**
	 * Maps each news_type 1 item to its index in the list as given.
	 */
	private static Map<SomaNewsItemModel, Integer> indexTopNews(List<SomaNewsItemModel> list)
    {
    	Map<SomaNewsItemModel, Integer> positions = new HashMap<SomaNewsItemModel, Integer>();
    	if (list == null || list.size() == 0)
    	{
    		return positions;
    	}
    	for (int i = 0; i < list.size(); ++i)
    	{
    		SomaNewsItemModel one = list.get(i);
    		if (one.news_type == 1)
    		{
    			positions.put(one, i);
    		}
    	}
    	return positions;
    }
    
    private static void removeTopNews(List<SomaNewsItemModel> list, Map<SomaNewsItemModel, Integer> topNews)
    {
        if (list == null || topNews == null)
        {
        	return;
        }
        for (Map.Entry<SomaNewsItemModel, Integer> one : topNews.entrySet())
        {
        	// remove(Object) drops the first element equal to each key.
        	list.remove(one.getKey());
        }
    }
    
    /**
     * Inserts in ascending original index, so each insertion shifts later items as in the original
     * list. Any index past the end is appended. For example, with top news at 2 and 5 in a list of
     * 6, the four others remain; inserting at 2 makes 5 items, then index 5 equals the size and is
     * appended.
     */
    private static void restoreTopNews(List<SomaNewsItemModel> list, Map<SomaNewsItemModel, Integer> topNews)
    {
        if (list == null || topNews == null)
        {
            return;
        }
        List<Map.Entry<SomaNewsItemModel, Integer>> entries = new ArrayList<Map.Entry<SomaNewsItemModel, Integer>>(topNews.entrySet());
        Collections.sort(entries, new Comparator<Map.Entry<SomaNewsItemModel, Integer>>()
        {
            @Override
            public int compare(Map.Entry<SomaNewsItemModel, Integer> a, Map.Entry<SomaNewsItemModel, Integer> b)
            {
                return a.getValue().compareTo(b.getValue());
            }
        });
        for (Map.Entry<SomaNewsItemModel, Integer> one : entries)
        {
        	int position = one.getValue();
        	if (position >= list.size())
        	{
        		list.add(one.getKey());
        	}
        	else
        	{
        		list.add(position, one.getKey());
        	}
        }
    }
    
    // Top news keep their positions while the rest of the list is sorted by time.
    private static void sortKeepingTopNews(List<SomaNewsItemModel> list)
    {
        if (list == null || list.size() == 0)
        {
            return;
        }
        
        Map<SomaNewsItemModel, Integer> topNews = indexTopNews(list);
        removeTopNews(list, topNews);
        
        // Top news have already been removed, so the comparator here only orders by time, newest
        // first.
        Collections.sort(list, new NewsTimeComparator());
        
        restoreTopNews(list, topNews);
    }
    
	/**
	 * Modifies the list in place and returns the same list; null is returned as is. Top news
	 * indexes are taken after the headline is removed, so adding it back at 0 moves each top news
	 * item one place further down.
	 */
	public static List<SomaNewsItemModel> placeHeadLineFirst(List<SomaNewsItemModel> list)
	{
		if (list == null)
		{
			return list;
		}
		SomaNewsItemModel headLine = findHeadLineCandidate(list);
		if (headLine != null)
		{
			list.remove(headLine);
            
            sortKeepingTopNews(list);
            
			list.add(0, headLine);
		}
        else
        {
            sortKeepingTopNews(list);
        }
		return list;
	}

	/**
	 * First active headline in list order, skipping news_type 1 items. Returns null on a null or
	 * empty list.
	 */
	public static SomaNewsItemModel findHeadLineCandidate(List<SomaNewsItemModel> list)
	{
		if (list == null || list.size() == 0)
		{
			return null;
		}
		for (SomaNewsItemModel item : list)
		{
		    if(item.news_type == 1)
		    {
		        continue;
		    }
			if (isActiveHeadLine(item))
			{
				return item;
			}
		}
		return null;
	}
    
}
