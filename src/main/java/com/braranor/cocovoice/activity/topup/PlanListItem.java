/*
 * Binds one coin plan row for the top-up list. createView registers the row's child views in the
 * ViewCache, and bindView fills them from the ProductItem's product. The price button reports the
 * row's position and item to a PlanClickListener.
 */
package com.braranor.cocovoice.activity.topup;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.braranor.baba.R;
import com.braranor.cocovoice.activity.listitem.BaseListItem;
import com.braranor.cocovoice.uiwidget.ViewCache;

public class PlanListItem extends BaseListItem {
    private ProductItem item;

    private PlanClickListener listener;

    /**
     * The listener may be null; clicks are then ignored.
     */
    public PlanListItem(ProductItem item, PlanClickListener listener) {
        super();
        this.item = item;
        this.listener = listener;
    }

    @Override
    public View createView(Context context, ViewCache viewCache, int postion, ViewGroup parent) {
        final View view = super.createView(context, viewCache, postion, parent);
        viewCache.setViewFor(view, R.id.tu_item_plan_cnt);
        viewCache.setViewFor(view, R.id.tu_item_plan_btn);
        viewCache.setViewFor(view, R.id.tu_item_plan_desc);
        viewCache.setViewFor(view, R.id.tu_item_plan_btn);
        return view;
    }

    @Override
    public void bindView(ViewCache viewCache, final int postion, View view, ViewGroup parent) {
        super.bindView(viewCache, postion, view, parent);

        viewCache.getView2(R.id.tu_item_plan_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                notifyPlanClicked(postion);
            }
        });
        ((TextView) viewCache.getView2(R.id.tu_item_plan_cnt)).setText(String.valueOf(item.product.coin_amount));

        // An empty or null description hides the description view; otherwise the view is shown
        // again, because a recycled row may have hidden it.
        if (TextUtils.isEmpty(item.product.product_desc)) {
            viewCache.getView2(R.id.tu_item_plan_desc).setVisibility(View.GONE);
        } else {
            viewCache.getView2(R.id.tu_item_plan_desc).setVisibility(View.VISIBLE);

            ((TextView) viewCache.getView2(R.id.tu_item_plan_desc)).setText(item.product.product_desc);
        }

        // The price is joined to a fixed prefix, for example a price of 4.99 shows "US$ 4.99".
        String priceText = "US$ " + item.product.price;
        ((TextView) viewCache.getView2(R.id.tu_item_plan_btn))
                .setText(priceText);
    }

    private void notifyPlanClicked(int postion) {
        if (listener != null)
            listener.onPlanClick(postion, item);
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_coin_topup_plan;
    }

    /**
     * Package-private callback implemented by TopupFragment.
     */
    interface PlanClickListener {
        void onPlanClick(int position, ProductItem item);
    }

}
