/*
 * Shows a list of GoldActivityPB entries in a RecyclerView, one inflated row per entry.
 * onCreateViewHolder inflates a row, and onBindViewHolder hands it to bindItem, which fills the
 * text, logo, divider lines and a badge chosen from the entry's mark. Each ActivityViewHolder
 * keeps the entry it last bound. Its click listener opens that entry's url, records the click with
 * the GoldActivityManager singleton and logs a tracker action by id. That clicked state in
 * GoldActivityManager is what later binds read to keep a mark 1 badge hidden.
 */
package com.braranor.cocovoice.activity.gold.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.braranor.baba.R;
import com.braranor.cocovoice.activity.base.CocoBaseActivity;
import com.braranor.cocovoice.activity.burying.UserActionTracker;
import com.braranor.cocovoice.activity.chat.voip.AdClickHandler;
import com.braranor.cocovoice.activity.gold.GoldActivityManager;
import com.selvevik.javaserver.misc.proto.GoldActivityPB;

import java.util.ArrayList;
import java.util.List;

public class GoldActivityAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = "com.braranor.cocovoice.activity.gold.a.a";
    /**
     * The list being rendered; getItemCount treats a null list as empty, and the constructor and
     * setActivities keep the caller's list reference as it is.
     */
    private List<GoldActivityPB> activities = new ArrayList();
    /**
     * Used to inflate rows and, in the row click handler, cast to CocoBaseActivity, so it must be
     * such an activity when entries carry a url.
     */
    private Context context;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        this.bindItem((ActivityViewHolder)holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ActivityViewHolder holder = this.inflateViewHolder(parent, viewType);
        return holder;
    }

    public GoldActivityAdapter(List<GoldActivityPB> activities, Context context) {
        this.activities = activities;
        this.context = context;
    }

    /**
     * A full refresh rebinds every row, which also recomputes the first-row and last-row dividers
     * after the size changes.
     */
    public void setActivities(List<GoldActivityPB> activities) {
        this.activities = activities;
        this.notifyDataSetChanged();
    }

    public ActivityViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(this.context).inflate(R.layout.new_gold_collect_item_rc_view, parent, false);
        ActivityViewHolder holder = new ActivityViewHolder(view);
        return holder;
    }

    /**
     * Every visibility is set on both branches because holders are recycled, and a row reused from
     * another position would otherwise keep that row's divider or badge.
     */
    public void bindItem(ActivityViewHolder holder, int position) {
        if(position == 0) {
            holder.topLine.setVisibility(View.VISIBLE);
        } else {
            holder.topLine.setVisibility(View.GONE);
        }

        // With three entries, position 2 hides its bottom line; with one entry, position 0 shows
        // the top line and hides the bottom one.
        if(position == this.activities.size() - 1) {
            holder.bottomLine.setVisibility(View.GONE);
        } else {
            holder.bottomLine.setVisibility(View.VISIBLE);
        }

        GoldActivityPB activity = activities.get(position);
        // The click listener acts on this stored entry, so it must be refreshed on every bind.
        holder.setActivity(activity);
        holder.titleView.setText((this.activities.get(position)).name);
        holder.headImage.setImageURI((this.activities.get(position)).logo);
        holder.contentView.setText((this.activities.get(position)).description);
        // Mark 1 shows new_display only until GoldActivityManager reports the id as clicked; marks
        // 2 and 3 always show hot_display and free_display; any other mark hides the badge.
        if(activity.mark == 1) {
            if(GoldActivityManager.getInstance().isActivityClicked(activity.id)) {
                holder.freeIcon.setVisibility(View.GONE);
            } else {
                holder.freeIcon.setVisibility(View.VISIBLE);
                holder.freeIcon.setImageResource(R.drawable.new_display);
            }
        } else if(activity.mark == 2) {
            holder.freeIcon.setVisibility(View.VISIBLE);
            holder.freeIcon.setImageResource(R.drawable.hot_display);
        } else if(activity.mark == 3) {
            holder.freeIcon.setVisibility(View.VISIBLE);
            holder.freeIcon.setImageResource(R.drawable.free_display);
        } else {
            holder.freeIcon.setVisibility(View.GONE);
        }

    }

    @Override
    public int getItemCount() {
        return this.activities == null?0:this.activities.size();
    }

    public class ActivityViewHolder extends RecyclerView.ViewHolder {
        private TextView titleView;
        private TextView contentView;
        private SimpleDraweeView headImage;

        public void setActivity(GoldActivityPB activity) {
            this.activity = activity;
        }

        private GoldActivityPB activity;
        private View topLine;
        private View bottomLine;
        private ImageView freeIcon;

        /**
         * Maps an entry id to one of five tracker actions; ids other than those five record
         * nothing.
         */
        public void trackEvent(Integer value){
            if(value.equals(21)){
                UserActionTracker.recordAction(UserActionTracker.ACTION_22701);
            }
            else if(value.equals(22)){
                UserActionTracker.recordAction(UserActionTracker.ACTION_22702);
            }
            else if(value.equals(3)){
                UserActionTracker.recordAction(UserActionTracker.ACTION_22703);
            }
            else if(value.equals(5)){
                UserActionTracker.recordAction(UserActionTracker.ACTION_22704);
            }
            else if(value.equals(6)){
                UserActionTracker.recordAction(UserActionTracker.ACTION_22705);
            }
        }

        public ActivityViewHolder(final View itemView) {
            super(itemView);
            this.titleView = (TextView)itemView.findViewById(R.id.gold_item_title);
            this.headImage = (SimpleDraweeView) itemView.findViewById(R.id.gold_item_image_head);
            this.contentView = (TextView)itemView.findViewById(R.id.gold_item_content);
            this.topLine = itemView.findViewById(R.id.gold_item_line);
            this.bottomLine = itemView.findViewById(R.id.gold_item_line_end);
            this.freeIcon = (ImageView)itemView.findViewById(R.id.icon_free);

            // One listener serves the holder for its lifetime and reads the activity field at
            // click time, so it acts on whichever entry was bound last.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(!TextUtils.isEmpty((activity).url)) {
                        AdClickHandler.handleUri((CocoBaseActivity)GoldActivityAdapter.this.context, Uri.parse((activity).url), true,null,0);
                    }
                    // Hides the mark 1 badge at once because the row is not rebound after a click;
                    // the stored click keeps it hidden on later binds.
                    if((activity).mark == 1) {
                        ActivityViewHolder.this.freeIcon.setVisibility(View.GONE);
                    }
                    // Entries with mark 0 are never recorded as clicked.
                    if(activity.mark != 0){
                        GoldActivityManager.getInstance().markActivityClicked(activity.id);
                    }
                    trackEvent(activity.id);
                }
            });
        }
    }
}
