/*
 * Orders news items so that news_type 1 items come after all others, and the rest run from newest
 * create_time to oldest. Two type 1 items, or equal times, compare as equal. It is a raw
 * Comparator that casts both arguments, so any other element type throws ClassCastException.
 */
package com.braranor.cocovoice.activity.news;

import com.braranor.cocovoice.dao.model.SomaNewsItemModel;

import java.util.Comparator;

public class NewsTimeComparator  implements Comparator
{
	@Override
	public int compare(Object o1, Object o2)
	{
		return compareNewsItems((SomaNewsItemModel) o1, (SomaNewsItemModel) o2);
	}

	public int compareNewsItems(SomaNewsItemModel one, SomaNewsItemModel two)
	{
	    if (one.news_type == 1 || two.news_type == 1)
	    {
	        return (one.news_type == 1 ? 1 : 0) - (two.news_type == 1 ? 1 : 0);
	    }
	    else
	    {
	        return one.create_time > two.create_time ? -1 : (one.create_time < two.create_time ? 1 : 0);
	    }
	}
	
}
