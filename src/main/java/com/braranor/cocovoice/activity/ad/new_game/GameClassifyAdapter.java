/*
 * Vertical list adapter for a category screen that grows page by page through appendItems. Each
 * row shows the game's icon, title and abstract, an action button labelled and wired by a fresh
 * GameAdBinder, and a player-count line. That line adds a randomized friend count, picked once per
 * adapter from the contact count, when there are at least two contacts.
 */
package com.braranor.cocovoice.activity.ad.new_game;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obrilia.android.util.AZusLog;
import com.facebook.drawee.view.SimpleDraweeView;
import com.braranor.baba.R;
import com.braranor.cocovoice.activity.contactlist.ContactsFragment;
import com.selvevik.javaserver.misc.proto.GameCenterAdInfoPB;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class GameClassifyAdapter extends RecyclerView.Adapter<GameClassifyAdapter.ClassifyViewHolder> {

    private List<GameCenterAdInfoPB> ads;
    private Context context;
    /**
     * Cached friend count; it stays at 0 until contacts allow a pick, then keeps that value for
     * the adapter's lifetime.
     */
    private int randomPlayerCount;

    public GameClassifyAdapter(List<GameCenterAdInfoPB> ads, Context context) {
        this.ads = ads;
        this.context = context;
    }

    /**
     * The first call copies the given list into a new ArrayList so later appends never modify the
     * caller's list; later calls add non-empty lists to the end.
     */
    public void appendItems(List<GameCenterAdInfoPB> list){
        if(ads==null){ ads = new ArrayList<>(list); }
        else if(list!=null && list.size() >0){
            for(GameCenterAdInfoPB info : list){
                ads.add(info);
            }
        }
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ClassifyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(this.context).inflate(R.layout.new_classify_fragment_item, parent, false);
        return new ClassifyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ClassifyViewHolder holder, int position) {
        if (ads == null || ads.size() == 0) return;
        GameCenterAdInfoPB ad = ads.get(position);
        AZusLog.i("NewGameCenterActionAdapter", "-----class-url--->"+ad.app_logo_url);

        holder.icon.setImageURI(ad.app_logo_url);
        holder.name.setText(ad.app_title);
        GameAdBinder.create(ad, 0).bindButton(holder.operation);
        holder.description.setText(ad.app_abstract);
        String playerCountText = "";
        // Both calls return the same value because the first call caches it.
        if( getRandomFriendCount() > 0  ){
            String playersText = context.getResources().getString(R.string.baba_gamecenter_frienddesc, ""+getRandomFriendCount());
            // Friend line first, then the total players line, separated by a newline.
            playersText = playersText+"\n"+context.getResources().getString(R.string.baba_gamecenter_peopledesc,  ""+ad.app_players);
            playerCountText = playersText;
        }else{
            playerCountText = context.getResources().getString(R.string.baba_gamecenter_peopledesc,  ""+ad.app_players);
        }
        holder.playerCount.setText(playerCountText);
    }

    /**
     * With 9 contacts, max = 9 × 2 / 3 = 6, so nextInt(6) gives 0–5 and 0 is raised to 1, leaving
     * 1–5. With 2 contacts, max is 1 and the result is always 1. Fewer than 2 returns 0 without
     * caching, so the next call checks the contact count again.
     */
    protected int getRandomFriendCount() {
        if(randomPlayerCount <=0 ){
            int count = ContactsFragment.getBabaCount();
            if(count < 2){ return 0; }
            int max = count * 2 / 3;
            randomPlayerCount = new Random().nextInt(max);
            if(randomPlayerCount ==0)
                randomPlayerCount =1;
        }
        return randomPlayerCount;
    }

    @Override
    public int getItemCount() {
        return ads == null ? 0 :  ads.size();
    }

    public class ClassifyViewHolder extends RecyclerView.ViewHolder {
        public SimpleDraweeView icon;
        public TextView name;
        public TextView description;
        public TextView operation;
        public TextView playerCount;

        public ClassifyViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.iv_game_head);
            name = itemView.findViewById(R.id.tv_game_name);
            description = itemView.findViewById(R.id.tv_game_des);
            playerCount = itemView.findViewById(R.id.tv_player_number);
            operation = itemView.findViewById(R.id.tv_operation);
        }
    }
}
