/*
 * A list row with the loaded layout; its type -1 lies outside the base type constants and clicking
 * it records nothing.
 */
package com.braranor.cocovoice.activity.news.data;

import android.content.Context;

import com.braranor.baba.R;

public class LoadedNewsItemData extends BaseNewsItemData {
	
	@Override
	public int getItemType() {
		return -1;
	}
	
	@Override
	protected void onNewsRead(Context context) {
		
	}
	
	@Override
	public int getItemLayout()
    {
        return R.layout.item_somanews_loaded;
    }
	
}
