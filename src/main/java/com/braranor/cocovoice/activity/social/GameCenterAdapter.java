/*
 * Serves game ad entries to a RecyclerView: each row is inflated from one layout, then filled with
 * the entry's image URL, a "title - desc" line and its action text. Taps on a row go to an
 * optional delegate together with the row position and the entry. setData only stores the list
 * reference, with no notify call, and a null list shows as an empty list.
 */
package com.braranor.cocovoice.activity.social;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.braranor.baba.R;
import com.braranor.cocovoice.activity.ad.game.GameAdBean;

import java.util.List;

public class GameCenterAdapter extends RecyclerView.Adapter<GameCenterItemViewHolder> {

    interface ItemClickDelegate{
        void onItemClick(int position, GameAdBean gameAd);
    }

    private List<GameAdBean> gameAds;

    private ItemClickDelegate delegate;

    @Override
    public GameCenterItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_social_gamecenter,parent,false);
        GameCenterItemViewHolder holder = new GameCenterItemViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(GameCenterItemViewHolder holder, final int position) {
        // A null list or an out-of-range position binds nothing, so the recycled holder keeps
        // whatever its last bind showed.
        if(gameAds != null && position < gameAds.size()){
            final GameAdBean gameAd = gameAds.get(position);
            holder.image.setImageURI(gameAd.picUrl);
            // For title "Chess" and desc "Play now" this gives "Chess - Play now"; a null field
            // shows as the text "null".
            String titleAndDesc = gameAd.title + " - " + gameAd.desc;
            holder.text.setText(titleAndDesc);
            holder.badge.setText(gameAd.getActionText());
            // A new listener is set on every bind, so a recycled row never reports its earlier
            // entry; the position is the one captured at bind time.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The delegate is read when the tap happens, so a delegate set after binding
                    // still gets the click.
                    if(delegate != null){
                        delegate.onItemClick(position, gameAd);
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return gameAds == null ?0:gameAds.size();
    }

    public void setData(List<GameAdBean> gameAdBeanList){
        this.gameAds = gameAdBeanList ;
    }

    public void setDelegate(ItemClickDelegate delegate){
        this.delegate = delegate;
    }
}
