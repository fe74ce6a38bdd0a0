/*
 * A trailing list row whose click only forwards to a listener supplied by the owner, recording no
 * read state.
 */
package com.braranor.cocovoice.activity.news.data;

import android.content.Context;
import android.view.View;

import com.braranor.baba.R;

public class LastNewsItemData extends BaseNewsItemData
{
	
	  private View.OnClickListener clickListener;
	  
	public LastNewsItemData(View.OnClickListener listener) {
		clickListener = listener;
	}

	public int getItemLayout()
    {
        return R.layout.item_somanews_last;
    }
	
	public int getItemType() {
		return TYPE_LAST_SEEN;
	}
	
	@Override
	public void onItemClick(Context context)
    {
        super.onItemClick(context);
        if (clickListener != null) {
        	// The listener is called with a null view, so it must not rely on its argument.
        	clickListener.onClick(null);
        }
    }

	@Override
	protected void onNewsRead(Context context) {

	}
}
