/*
 * Builds the "more results" row shown under a search section. Its title is chosen from the request
 * type. A tap opens MainTabActivity on fragment 101, carrying the request's type and keyword.
 * createView registers the title and divider views, which bindView reads back.
 */
package com.braranor.cocovoice.activity.search.row;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.braranor.baba.BabaApplication;
import com.braranor.baba.R;
import com.braranor.cocovoice.activity.listitem.BaseListItem;
import com.braranor.cocovoice.activity.search.manager.SearchRequestBean;
import com.braranor.cocovoice.activity.tab.MainTabActivity;
import com.braranor.cocovoice.uiwidget.ViewCache;

public class SearchMoreItem extends BaseListItem {

    public Context context;
    
    /**
     * Type and keyword of the section; both bindView and onAttach read it.
     */
    public SearchRequestBean searchRequest;
    
	public SearchMoreItem(Context context, SearchRequestBean searchRequest) {
		super();
		this.context = context;
		this.searchRequest = searchRequest;
        
	}
	
    @Override
    public View createView(
            Context context, ViewCache viewCache, int position, ViewGroup parent) {
        View view = super.createView(context, viewCache, position, parent);
        viewCache.setViewFor(view, R.id.txt_search_more_title);
        viewCache.setViewFor(view, R.id.contact_bottom_divider);
        return view;
    }

    @Override
    public  void bindView(ViewCache viewCache, int position, View view, ViewGroup parent) {
    	
    	// With a null request, bindView returns before touching any view, so a recycled row keeps
    	// whatever it showed before.
    	if (searchRequest == null ) return;
    	
    	TextView titleView = viewCache.getView2(R.id.txt_search_more_title);
    	titleView.setText(getMoreTitle(searchRequest.type));
        
        View divider = viewCache.getView2(R.id.contact_bottom_divider);
        if (divider != null) {
        	divider.setVisibility(getVisible() ? View.VISIBLE : View.INVISIBLE);
        }
        
    }

    @Override
    public void onAttach(Context context) {
    	// Runs the base tap handling first, then builds the intent.
    	super.onAttach(context);
        Intent intent = new Intent(context, MainTabActivity.class);
        intent.putExtra("key_fragment", 101);
        intent.putExtra("key_search_type", searchRequest.type);
        intent.putExtra("key_search_keyword", searchRequest.keyword);
        // Inside MainTabActivity the intent goes through its launch helper; from any other context
        // the activity is started directly.
        if ( context instanceof MainTabActivity) {
        	MainTabActivity.launch(context,intent);
        } else {
        	context.startActivity(intent);
        }
    }

	private String getMoreTitle(int type) {

		// Types 1 to 5 each map to a "more" string; any other type, such as 0 or 6, yields an
		// empty title.
		String string = "";
		switch (type) {
		case 1:
		 string = BabaApplication.getAppContext().getResources().getString(R.string.baba_search_morecontacts);
			break;
		case 2:
			 string = BabaApplication.getAppContext().getResources().getString(R.string.baba_search_morechathistory);
			break;
		case 4:
			 string = BabaApplication.getAppContext().getResources().getString(R.string.baba_search_moregroups);
			break;
		case 5:
			 string  = BabaApplication.getAppContext().getResources().getString(R.string.baba_search_morepubaccfollowed);
			break;
		case 3:
			 string =  BabaApplication.getAppContext().getResources().getString(R.string.baba_search_morecallhistory);
			break;
		default:
			break;
		}
		return string;
	}

	@Override
	public int getLayoutId() {
		return R.layout.list_item_search_more;
	}

}
