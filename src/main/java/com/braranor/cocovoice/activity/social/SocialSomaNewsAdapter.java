/*
 * Binds a list of news models to tiles, loading each picture by URL into a Fresco SimpleDraweeView
 * and passing taps to an optional delegate. The adapter reads its list and delegate fields at bind
 * and click time, so setData and setDelegate take effect without rebuilding the adapter.
 */
package com.braranor.cocovoice.activity.social;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.braranor.baba.R;
import com.braranor.cocovoice.dao.model.SomaNewsItemModel;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

/**
 * The horizontal strip of news tiles (picture and title) on the Discover page.
 */
public class SocialSomaNewsAdapter extends RecyclerView.Adapter<SocialSomaNewsAdapter.NewsViewHolder> {

    interface ItemClickDelegate {
        void onItemClick(int position, SomaNewsItemModel model);
    }

    static class NewsViewHolder extends RecyclerView.ViewHolder {
        SimpleDraweeView image;
        TextView title;

        NewsViewHolder(View itemView) {
            super(itemView);
            image = (SimpleDraweeView) itemView.findViewById(R.id.item_social_somanews_image);
            title = (TextView) itemView.findViewById(R.id.item_social_somanews_title);
        }
    }

    private List<SomaNewsItemModel> news;

    private ItemClickDelegate delegate;

    @Override
    public NewsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_social_somanews, parent, false);
        return new NewsViewHolder(view);
    }

    @Override
    public void onBindViewHolder(NewsViewHolder holder, final int position) {
        // A null list, or a position past the list's end, leaves the holder as it is instead of
        // throwing.
        if (news == null || position >= news.size()) {
            return;
        }
        final SomaNewsItemModel model = news.get(position);
        holder.image.setImageURI(model.imgurl);
        holder.title.setText(model.title);
        // A new listener is set on each bind, capturing the position and model the holder was
        // bound with at that moment.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The delegate is read when the tap happens, so one set after binding still
                // receives taps on tiles already shown.
                if (delegate != null) {
                    delegate.onItemClick(position, model);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // No list means no tiles.
        return news == null ? 0 : news.size();
    }

    public void setData(List<SomaNewsItemModel> list) {
        // Stores the caller's list itself and makes no notify call, so the caller must notify the
        // adapter before new data shows.
        this.news = list;
    }

    public void setDelegate(ItemClickDelegate delegate) {
        this.delegate = delegate;
    }
}
