/*
 * Header row for the power leaderboard list. Its only own behavior is returning
 * list_item_power_rank_title as its layout; createView adds nothing to the BaseListItem version,
 * and no child views are registered or bound.
 */
package com.braranor.cocovoice.activity.gold.item;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.braranor.baba.R;
import com.braranor.cocovoice.activity.listitem.BaseListItem;
import com.braranor.cocovoice.uiwidget.ViewCache;

public class PowerRankTitleItem extends BaseListItem {
    @Override
    public View createView(Context context, ViewCache viewCache, int position, ViewGroup parent) {
        return super.createView(context, viewCache, position, parent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.list_item_power_rank_title;
    }
}
