/*
 * Shows up to eight game ads as square icon cells, each with a title underneath. setItems swaps in
 * a new list and redraws the whole grid. Each bound cell gets the click listener of a GameAdBinder
 * built for its ad, so a tap runs the same ad click handling used elsewhere in the game center.
 */
package com.braranor.cocovoice.activity.ad.new_game;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.braranor.baba.R;
import com.braranor.cocovoice.utils.AppUtils;
import com.braranor.cocovoice.utils.DisplayUtils;
import com.selvevik.javaserver.misc.proto.GameCenterAdInfoPB;

import java.util.List;

public class GameActionAdapter extends RecyclerView.Adapter<GameActionAdapter.ActionViewHolder> {
    private List<GameCenterAdInfoPB> ads;
    private Context context;

    /**
     * Subtraction binds tighter than the shift, so this is (screen width − 46dp) / 4. For example,
     * with a 1080px screen and dipToPx(46) returning 138, the result is 942 >> 2 = 235px. It is
     * computed once, when the class loads, and matches the four-column grids this adapter is
     * placed in.
     */
    private static int itemSize = DisplayUtils.ScreenUtil.getScreenWidth() - AppUtils.dipToPx(46) >> 2;

    public GameActionAdapter(List<GameCenterAdInfoPB> ads, Context context) {
        this.ads = ads;
        this.context = context;
    }

    /**
     * Replaces the list reference without copying it and redraws every cell; a null list makes the
     * count zero.
     */
    public void setItems(List<GameCenterAdInfoPB> list) {
        this.ads = list;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ActionViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(this.context).inflate(R.layout.new_game_center_action_item, parent, false);
        ActionViewHolder viewHolder = new ActionViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull ActionViewHolder holder, int position) {
        // Guards binds that run after the list was cleared or nulled.
        if (ads == null || ads.size() == 0) return;
        final GameCenterAdInfoPB ad = ads.get(position);
        // The icon's layout params must be LinearLayout.LayoutParams or null; null gets a fresh
        // instance whose size is overwritten below.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.icon.getLayoutParams();
        if(params == null){
            params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);
        }
        params.width = itemSize;
        params.height = itemSize;
        holder.icon.setLayoutParams(params);
        holder.icon.setImageURI(ad.app_logo_url);
        holder.name.setText(ad.app_title);
        // A fresh binder is built on every bind, and only its click listener is kept; position 0
        // is passed for every cell.
        holder.container.setOnClickListener(GameAdBinder.create(ad, 0).clickListener);

    }

    @Override
    public int getItemCount() {
        // Caps the grid at eight cells, so a list of 12 ads shows 8, and 5 ads show 5.
        return ads == null ? 0 : ( ads.size() > 8 ? 8 : ads.size());
    }

    public class ActionViewHolder extends RecyclerView.ViewHolder {
        public SimpleDraweeView icon;
        public TextView name;
        public View container;

        public ActionViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.game_action_img);
            name = itemView.findViewById(R.id.game_action_name);
            container = itemView.findViewById(R.id.game_action_layout);
        }
    }
}
