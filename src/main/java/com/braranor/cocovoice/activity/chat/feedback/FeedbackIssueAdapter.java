/*
 * Binds a list of selectable feedback issue rows to a list view and reports selection changes
 * upward. Each row calls back into this adapter when it is toggled. The adapter drops the row and
 * its new state and only notifies its own listener. That listener then asks getSelectedItems for
 * the current picks.
 */
package com.braranor.cocovoice.activity.chat.feedback;

import android.widget.AbsListView;

import com.braranor.cocovoice.activity.itemdata.ListItemData;
import com.braranor.cocovoice.adapter.CustomListViewAdapter;

import java.util.ArrayList;
import java.util.List;

public class FeedbackIssueAdapter extends CustomListViewAdapter implements FeedbackIssueItemData.ItemSelectCallback
{

    private SelectStateListener callback;
    private int                 issueType;

    /**
     * These two constants hold the same values as IssueModel.TYPE_VIDEO and TYPE_AUDIO, so either
     * set can be compared against the other.
     */
    public static int           ISSUE_TYPE_VIDEO = 0;
    public static int           ISSUE_TYPE_AUDIO = 1;

    public FeedbackIssueAdapter(int type, AbsListView m_listview, int[] m_layouts)
    {
        super(m_listview, m_layouts);
        issueType = type;
    }

    public FeedbackIssueAdapter(int type, AbsListView m_listview, int[] m_layouts, List<ListItemData> mData)
    {
        super(m_listview, m_layouts, mData);
        issueType = type;
    }

    public void setFeedbackIssueAdapterCallback(SelectStateListener callback)
    {
        this.callback = callback;
    }

    @Override
    public void onItemSelectStateChange(FeedbackIssueItemData item, boolean selected)
    {
        // With no listener set, selection changes still update the rows but nobody is told.
        if (callback != null)
        {
            callback.onItemSelectStateChange();
        }
    }

    /**
     * Scans the inherited row data on every call and skips anything that is not an issue row. It
     * returns a new list in row order, which is empty when there is no data or nothing is
     * selected.
     */
    public List<FeedbackIssueItemData> getSelectedItems()
    {
        List<FeedbackIssueItemData> list = new ArrayList<FeedbackIssueItemData>();
        if (m_data == null || m_data.size() == 0)
            return list;
        for (ListItemData data : m_data)
        {
            if (data instanceof FeedbackIssueItemData)
            {
                FeedbackIssueItemData itemData = (FeedbackIssueItemData) data;
                if (itemData.isSelected())
                {
                    list.add(itemData);
                }
            }

        }
        return list;

    }

    interface SelectStateListener
    {
        void onItemSelectStateChange();
    }
}
