/*
 * Pages of selectable feedback issues for a view pager. A type of 0 at construction gives two
 * pages, audio first and then video; any other type gives a single audio page. Each page inflates
 * a list with a header and builds its own FeedbackIssueAdapter filled with issue rows. This pager
 * is registered as that adapter's listener, so any row toggle reaches the PageSelectListener set
 * through setCallback. getFeedbackIssueList gathers the selected rows from every adapter created
 * so far.
 */
package com.braranor.cocovoice.activity.chat.feedback;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.braranor.baba.R;
import com.braranor.cocovoice.activity.itemdata.ListItemData;

import java.util.ArrayList;
import java.util.List;

public class FeedbackViewPagerAdapter extends PagerAdapter implements FeedbackIssueAdapter.SelectStateListener
{

    static int              TAB_VIDEO = 0;
    static int              TAB_AUDIO = 1;

    Context                 context;

    /**
     * Both lists grow in page creation order. views shrinks in destroyItem, but adapters is never
     * trimmed here, so earlier adapters stay in the selection gathering.
     */
    List<FeedbackIssueAdapter> adapters = new ArrayList<FeedbackIssueAdapter>();
    List<View>              views    = new ArrayList<View>();
    int                     pageType;

    PageSelectListener      callback;

    public FeedbackViewPagerAdapter(Context context, int type)
    {
        this.context = context;
        this.pageType = type;
    }

    @Override
    public Object instantiateItem(final ViewGroup container, int position)
    {
        // Position 0 is always the audio page and any other position is video, so with a count of
        // 1 only the audio page is shown.
        int tag = position == 0 ? TAB_AUDIO : TAB_VIDEO;
        View view = createPage(container, tag);
        return view;
    }

    @Override
    public void destroyItem(final ViewGroup container, int position, Object object)
    {
        // Removes by page position, so this relies on the views list order matching the pager
        // positions.
        View view = views.remove(position);
        if(view.getParent() == container)
            container.removeView(view);
    }

    @Override
    public int getCount()
    {
        return pageType == 0 ? 2 : 1;
    }

    @Override
    public boolean isViewFromObject(View view, Object object)
    {
        return view == object;
    }

    private View createPage(ViewGroup container, int tag)
    {
        View view = LayoutInflater.from(context).inflate(R.layout.tab_feedback_list, container, false);
        // The header is inflated without a parent because addHeaderView attaches it to the list.
        View headerView = LayoutInflater.from(context).inflate(R.layout.header_list_feedback, null, false);
        ListView listview = (ListView) view.findViewById(R.id.list);
        listview.addHeaderView(headerView);
        views.add(view);

        int issueType = 0;
        if (tag == TAB_AUDIO)
        {
            issueType = FeedbackIssueAdapter.ISSUE_TYPE_AUDIO;
        }
        else if (tag == TAB_VIDEO)
        {
            issueType = FeedbackIssueAdapter.ISSUE_TYPE_VIDEO;
        }

        int[] layouts =
        { R.layout.item_feedback_issue };

        FeedbackIssueAdapter adapter = new FeedbackIssueAdapter(issueType, listview, layouts);
        adapter.setFeedbackIssueAdapterCallback(this);
        adapters.add(adapter);
        listview.setAdapter(adapter);

        // issueType holds 0 or 1 and TAB_AUDIO is 1, so this maps the adapter type onto
        // IssueModel.TYPE_AUDIO or TYPE_VIDEO. The adapter is passed as every row's select
        // callback.
        List<ListItemData> list = FeedbackIssueItemData.getItemDataListFromIssueType(issueType == TAB_AUDIO ? IssueModel.TYPE_AUDIO : IssueModel.TYPE_VIDEO, adapter);
        adapter.setData(list);

        container.addView(view);
        return view;
    }

    public void setCallback(PageSelectListener callback)
    {
        this.callback = callback;
    }


    @Override
    public void onItemSelectStateChange()
    {
        // Only forwards the fact that something changed; the listener calls getFeedbackIssueList
        // to learn what is selected.
        if(callback != null){
            callback.onItemSelectedStateChange();
        }
    }
    
    public List<FeedbackIssueItemData> getFeedbackIssueList()
    {
        List<FeedbackIssueItemData> list = new ArrayList<FeedbackIssueItemData>();
        for(FeedbackIssueAdapter adapter : adapters){
            list.addAll(adapter.getSelectedItems());
        }
        return list;
       
    }

    interface PageSelectListener
    {
        void onItemSelectedStateChange();
    }

}
