/*
 * One selectable row of the feedback issue list, wrapping an IssueModel and a selection flag.
 * creatItemView registers the checkbox and text views in the holder, and drawItemView fills them
 * and remembers that holder. onItemClick flips the flag, updates the checkbox through the
 * remembered holder and tells the callback. A static factory builds every row for one issue type.
 */
package com.braranor.cocovoice.activity.chat.feedback;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elvirio.R;
import com.braranor.cocovoice.activity.itemdata.BaseListItemData;
import com.braranor.cocovoice.activity.itemdata.ListItemData;
import com.braranor.cocovoice.uiwidget.ListItemViewHolder;

import java.util.ArrayList;
import java.util.List;

public class FeedbackIssueItemData extends BaseListItemData
{

    private IssueModel        issueModel;
    private boolean           selected = false;
    private ItemSelectCallback callback;
    /**
     * Set only in drawItemView and read by onItemClick, so a row must have been drawn before it
     * can be clicked.
     */
    private ListItemViewHolder boundHolder;

    public FeedbackIssueItemData(IssueModel model, ItemSelectCallback callback)
    {
        this.issueModel = model;
        this.callback = callback;
    }

    public IssueModel getIssueModel()
    {
        return issueModel;
    }

    public boolean isSelected()
    {
        return selected;
    }

    @Override
    public View creatItemView(Context context, ListItemViewHolder holder, int position, ViewGroup parent)
    {
        View view = super.creatItemView(context, holder, position, parent);
        // The checkbox id comes from com.elvirio.R, while the text id and the layout come from
        // com.braranor.baba.R. Both ids must exist in the inflated item layout for the later
        // holder.get calls to find views.
        holder.set(view, R.id.checkbox);
        holder.set(view, com.braranor.baba.R.id.text_issue);
        return view;
    }

    @Override
    public void drawItemView(ListItemViewHolder holder, int position, View view, ViewGroup parent)
    {
        super.drawItemView(holder, position, view, parent);
        holder.get(R.id.checkbox).setSelected(selected);
        ((TextView) holder.get(com.braranor.baba.R.id.text_issue)).setText(issueModel.getIssueResourceId());
        boundHolder = holder;
    }

    @Override
    public void onItemClick(Context context)
    {
        super.onItemClick(context);
        // The selection lives in this flag rather than in the view, so drawItemView restores the
        // checkbox whenever the row is redrawn.
        selected = !selected;
        boundHolder.get(R.id.checkbox).setSelected(selected);
        callback.onItemSelectStateChange(this, selected);
    }

    @Override
    public int getItemLayout()
    {
        return com.braranor.baba.R.layout.item_feedback_issue;
    }

    /**
     * 
     * @param issueType  0:video, 1 audio
     */
    public static List<ListItemData> getItemDataListFromIssueType(int issueType, ItemSelectCallback callback)
    {
        // TYPE_AUDIO yields the audio list, and any other value yields the video list. Every row
        // built here shares the same callback.
        List<ListItemData> list = new ArrayList<ListItemData>();
        List<? extends IssueModel> modelList;
        if (issueType == IssueModel.TYPE_AUDIO)
        {
            modelList = AudioIssueModel.getAllAudioIssues();
        }
        else
        {
            modelList = VideoIssueModel.getAllVideoIssues();
        }
        if (modelList != null && modelList.size() > 0)
        {
            for (IssueModel model : modelList)
            {
                FeedbackIssueItemData data = new FeedbackIssueItemData(model, callback);
                list.add(data);
            }
        }
        return list;
    }

    interface ItemSelectCallback
    {
        void onItemSelectStateChange(FeedbackIssueItemData item, boolean selected);
    }
}
