/*
 * One row in the coin plan list. creatItemView registers the row's child views with the holder,
 * and drawItemView fills them from the wrapped product and wires the price button. A tap on the
 * button calls the listener with the row position and the plan.
 */
package com.braranor.cocovoice.activity.coin;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.braranor.baba.R;
import com.braranor.cocovoice.activity.itemdata.BaseListItemData;
import com.braranor.cocovoice.uiwidget.ListItemViewHolder;

public class CoinTopUpPlanItemData extends BaseListItemData {

    private CoinTopUpPlanBean planBean;
    private PlanClickListener listener;

    public CoinTopUpPlanItemData(CoinTopUpPlanBean plan, PlanClickListener clickListener) {
        this.planBean = plan;
        this.listener = clickListener;
    }

    @Override
    public void drawItemView(ListItemViewHolder holder, final int position, View convertView, ViewGroup parent) {
        super.drawItemView(holder, position, convertView, parent);
        // A new click listener is set on each draw, so a recycled view reports the position and
        // plan of the row last drawn into it.
        holder.get(R.id.tu_item_plan_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                notifyPlanClicked(position);

            }
        });
        ((TextView) holder.get(R.id.tu_item_plan_cnt)).setText(String.valueOf(planBean.coinProductPB.coin_amount));
        // The description is hidden when product_desc is null or empty. Otherwise it is made
        // visible again, so a recycled row does not keep an earlier hidden state.
        if(TextUtils.isEmpty(planBean.coinProductPB.product_desc)){
            holder.get(R.id.tu_item_plan_desc).setVisibility(View.GONE);
        }else {
            holder.get(R.id.tu_item_plan_desc).setVisibility(View.VISIBLE);
            ((TextView) holder.get(R.id.tu_item_plan_desc)).setText(planBean.coinProductPB.product_desc);
        }
        // The button label is the price with a fixed US$ prefix, e.g. a price of 0.99 gives "US$
        // 0.99".
        String payBy = "US$ "+planBean.coinProductPB.price;
        ((TextView) holder.get(R.id.tu_item_plan_btn)).setText(payBy);
    }

    @Override
    public View creatItemView(Context context, ListItemViewHolder holder, int position, ViewGroup parent) {
        View convertView = super.creatItemView(context, holder, position, parent);
        holder.set(convertView, R.id.tu_item_plan_cnt);
        holder.set(convertView, R.id.tu_item_plan_btn);
        holder.set(convertView, R.id.tu_item_plan_desc);
        holder.set(convertView, R.id.tu_item_plan_btn);
        return convertView;
    }

    @Override
    public int getItemLayout() {
        return R.layout.item_coin_topup_plan;
    }

    private void notifyPlanClicked(int position) {
        // A null listener turns the tap into a no-op.
        if (listener != null) {
            listener.onPlanBtnClicked(position, planBean);
        }
    }

    /* for inner use */
    interface PlanClickListener {
        /**
         * Receives the tapped row's position and its plan.
         */
        void onPlanBtnClicked(int position, CoinTopUpPlanBean plan);
    }
}
