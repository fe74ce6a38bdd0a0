/*
 * One power leaderboard row in a BaseListItem list. createView registers the position, name and
 * power views in the ViewCache, and bindView fills them from a PowerRankItemPB. The rank is
 * zero-based. The display name is fixed in the constructor and falls back to a uid lookup when the
 * entry's name is empty.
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
import com.selvevik.javaserver.misc.proto.PowerRankItemPB;

public class PowerRankItem extends BaseListItem {
    private PowerRankItemPB rankItem;

    private String displayName;
    private int rank;

    public PowerRankItem(PowerRankItemPB item, int rank) {
        this.rankItem = item;
        this.rank = rank;

        this.displayName = item.name;
        if(TextUtils.isEmpty(this.displayName)){
            this.displayName = AppUtils.getNameByUid(String.valueOf(item.uid));
        }
    }

    @Override
    public View createView(Context context, ViewCache viewCache, int position, ViewGroup parent) {
        View view = super.createView(context, viewCache, position, parent);

        viewCache.setViewFor(view, R.id.rank_text);
        viewCache.setViewFor(view, R.id.name_text);
        viewCache.setViewFor(view, R.id.power_text);

        return view;
    }

    @Override
    public void bindView(ViewCache viewCache, int position, View view, ViewGroup parent) {
        super.bindView(viewCache, position, view, parent);

        TextView rankText = (TextView) viewCache.getView2(R.id.rank_text);

        // Ranks 0 to 2 show the gold, silver or bronze medal on the left with empty text. Rank 3
        // and above show rank + 1, so rank 5 reads 6, and clear any medal left on a recycled row.
        if(rank < 3){
            Drawable ran = GoldUrls.goldMedal;
            if(rank == 1){
                ran = GoldUrls.silverMedal;
            }else if(rank == 2){
                ran = GoldUrls.bronzeMedal;
            }
            // Bounds must be set because setCompoundDrawables draws each drawable at the bounds it
            // already holds.
            ran.setBounds(0,0,ran.getMinimumWidth(),ran.getMinimumHeight());
            rankText.setCompoundDrawables(ran,null,null,null);
            rankText.setText("");
        }else{
            rankText.setCompoundDrawables(null,null,null,null);
            rankText.setText(String.valueOf(rank+1));
        }

        //set other data;
        ((TextView)viewCache.getView2(R.id.name_text)).setText(this.displayName);
        ((TextView)viewCache.getView2(R.id.power_text)).setText(String.valueOf(this.rankItem.power));
    }

    @Override
    public int getLayoutId() {
        return R.layout.list_item_power_rank;
    }
}
