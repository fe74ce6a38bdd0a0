/*
 * Common base for news list rows: a click marks the row clicked and then hands off to the
 * subclass's onNewsRead hook.
 */
package com.braranor.cocovoice.activity.news.data;

import android.content.Context;

import com.braranor.cocovoice.activity.itemdata.BaseListItemData;

public abstract class BaseNewsItemData extends BaseListItemData
{
    protected boolean clicked = false;
	
    public abstract int getItemType();
    
    public static int TYPE_NORMAL_NEWS = 1;
    public static int TYPE_BIG_NEWS = 2;
    public static int TYPE_AD = 3;
    public static int TYPE_LAST_SEEN = 5;
    
    /**
     * Runs the list item's own click handling first, then the read hook.
     */
    @Override
    public void onItemClick(Context context)
    {
        super.onItemClick(context);
        clicked = true;
        onNewsRead(context);
    }
    
    protected abstract void onNewsRead(Context context);
}
