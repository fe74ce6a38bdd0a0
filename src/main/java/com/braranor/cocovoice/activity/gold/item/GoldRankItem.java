/*
 * One gold leaderboard row in a BaseListItem list. createView registers the row's child views in
 * the ViewCache, and bindView reads them back by id to show a medal or position, the display name
 * and three gold values. The rank is zero-based. The display name is fixed once in the constructor
 * and falls back to a name looked up by uid when the entry has none.
 */
package com.braranor.cocovoice.activity.gold.item;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.braranor.baba.R;
import com.braranor.cocovoice.activity.gold.GoldUrls;
import com.braranor.cocovoice.activity.listitem.BaseListItem;
import com.braranor.cocovoice.uiwidget.ViewCache;
import com.braranor.cocovoice.utils.AppUtils;
import com.selvevik.javaserver.misc.proto.GoldRankItemPB;

public class GoldRankItem   extends BaseListItem {
    private GoldRankItemPB rankItem;

    private String displayName;
    private int rank;

    /**
     * True puts the medal on the left of the position text, false puts it on the right.
     */
    private boolean rightAligned;

    public GoldRankItem(GoldRankItemPB item, int rank, boolean rightAligned) {
        this.rankItem = item;
        this.rank = rank;
        this.rightAligned = rightAligned;

        this.displayName = item.name;
        if(TextUtils.isEmpty(this.displayName)){
            this.displayName = AppUtils.getNameByUid(String.valueOf(item.uid));
        }
    }

    @Override
    public View createView(Context context, ViewCache viewCache, int position, ViewGroup parent) {
        View view = super.createView(context, viewCache, position, parent);
        viewCache.setViewFor(view, R.id.rank_text);
        viewCache.setViewFor(view, R.id.gold_text);
        viewCache.setViewFor(view, R.id.luck_gold_text);
        viewCache.setViewFor(view, R.id.total_gold_text);
        viewCache.setViewFor(view, R.id.rank_text_index);

        return view;
    }

    @Override
    public void bindView(ViewCache viewCache, int position, View view, ViewGroup parent) {
        super.bindView(viewCache, position, view, parent);

        TextView rankTextIndex = (TextView) viewCache.getView2(R.id.rank_text_index);
        TextView rankText = (TextView) viewCache.getView2(R.id.rank_text);

        // Ranks 0, 1 and 2 get the gold, silver and bronze medal with no text; from rank 3 up the
        // text is rank + 1, so rank 3 shows 4.
        if(rank < 3){
            Drawable ran = GoldUrls.goldMedal;
            if(rank == 1){
                ran = GoldUrls.silverMedal;
            }else if(rank == 2){
                ran = GoldUrls.bronzeMedal;
            }
            // setCompoundDrawables draws with the drawable's own bounds, so they are set from its
            // minimum size; the medals are shared static drawables, so every row sets the same
            // bounds.
            ran.setBounds(0,0,ran.getMinimumWidth(),ran.getMinimumHeight());
            if(rightAligned){
                rankTextIndex.setCompoundDrawables(ran,null,null,null);
            }else{
                rankTextIndex.setCompoundDrawables(null,null,ran,null);
            }

            rankTextIndex.setText("");
        }else{
            // Clears any medal that a recycled row still shows.
            rankTextIndex.setCompoundDrawables(null,null,null,null);
            rankTextIndex.setText(String.valueOf(rank+1));
        }

        //set other data;
        rankText.setText(this.displayName);
        ((TextView)viewCache.getView2(R.id.gold_text)).setText(rankItem.normal_gold);
        ((TextView)viewCache.getView2(R.id.luck_gold_text)).setText(rankItem.lucky_gold);
        ((TextView)viewCache.getView2(R.id.total_gold_text)).setText(rankItem.gold_sum);
    }

    @Override
    public int getLayoutId() {
        return R.layout.list_item_gold_rank;
    }
}
