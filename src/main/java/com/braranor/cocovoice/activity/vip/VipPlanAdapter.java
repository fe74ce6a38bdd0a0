/*
 * Backs a list of VIP plans, where each row shows a duration-based icon level, a month label, a
 * savings line and either a US$ price button or a coin count, chosen by product type. A click on
 * the row or its button starts a cash purchase through the charge service for type 1. For type 2
 * it compares the logged-in user's coins with the plan's cost and shows either a lack-of-coins
 * dialog or a confirmation dialog. Confirming buys with coins and then notifies the listener.
 * setPlans only swaps the list reference and does not itself call notifyDataSetChanged.
 */
package com.braranor.cocovoice.activity.vip;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.braranor.baba.R;
import com.braranor.cocovoice.activity.base.CocoBaseActivity;
import com.braranor.cocovoice.activity.setting.LanguageManager;
import com.braranor.cocovoice.activity.tab.MainTabNavigator;
import com.braranor.cocovoice.bizlogicservice.ServiceLocator;
import com.braranor.cocovoice.dao.LoginedUserManager;
import com.braranor.cocovoice.dao.model.CurrentUser;
import com.braranor.cocovoice.uiwidget.dialog.AlertDialogBuilder;

import java.util.List;
import java.util.UUID;

public class VipPlanAdapter extends BaseAdapter {

    /**
     * Optional; it is called only after a coin purchase is confirmed, never for cash purchases.
     */
    private OnPlanSelectedListener listener;
    /**
     * Stays null until setPlans is called, and getCount and getPlan treat null as an empty list.
     */
    private List<ChargeProduct> plans;
    private Activity activity;

    public VipPlanAdapter(Activity activity) {
        this.activity = activity;
    }

    public void setListener(OnPlanSelectedListener listener) {
        this.listener = listener;
    }

    public void setPlans(List<ChargeProduct> plans) {
        this.plans = plans;
    }

    @Override
    public int getCount() {
        if (this.plans == null) {
            return 0;
        } else {
            return this.plans.size();
        }
    }

    public ChargeProduct getPlan(int position) {
        // Returns null for a null list or an out-of-range position, and bind then leaves the row
        // untouched.
        if (plans == null || plans.size() <= position || position < 0) {
            return null;
        }
        return this.plans.get(position);
    }

    @Override
    public Object getItem(int position) {
        return getPlan(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder holder;
        // A recycled row already carries its ViewHolder in its tag, so inflation and the
        // findViewById lookups happen only once per row view.
        if (view == null) {
            view = LayoutInflater.from(activity).inflate(R.layout.item_vip_plan, parent, false);
            holder = new ViewHolder(view);
            view.setTag(holder);
        }

        holder = (ViewHolder) view.getTag();
        // If getPlan returns null, bind returns at once, so a recycled row keeps whatever it
        // showed before.
        holder.bind(this.getPlan(position));

        return view;

    }

    /**
     * Caches the row's child views.
     */
    class ViewHolder {

        ImageView icon;
        TextView name;
        TextView description;

        TextView button;

        View coinWrapper;
        TextView coinCount;

        View itemView;

        ViewHolder(View view) {
            this.itemView = view;
            icon = (ImageView) view.findViewById(R.id.vip_plan_icon);
            name = (TextView) view.findViewById(R.id.vip_plan_name);
            description = (TextView) view.findViewById(R.id.vip_plan_description);
            button = (TextView) view.findViewById(R.id.vip_plan_btn);

            coinWrapper = view.findViewById(R.id.vip_plan_coin_wrapper);
            coinCount = (TextView) view.findViewById(R.id.vip_plan_coin_cnt);
        }

        void bind(final ChargeProduct product) {
            if (product == null) {
                return;
            }
            // set img
            Drawable drawable = icon.getBackground();
            // Durations 1, 3, 6 and 12 map to levels 5, 15, 25 and 35, and any other duration,
            // such as 9, keeps the default of 35. The level is set on the icon's background
            // drawable.
            int level = 35;
            if (product.getVipDuration() == 1) {
                level = 5;
            } else if (product.getVipDuration() == 3) {
                level = 15;
            } else if (product.getVipDuration() == 6) {
                level = 25;
            } else if (product.getVipDuration() == 12) {
                level = 35;
            }
            drawable.setLevel(level);

            // set name
            String nameLabel = "";
            if (product.getVipDuration() == 1) {
                nameLabel = activity.getResources().getString(R.string.baba_vipcenter_1month);
            } else {
                // For a duration of 3 the format argument is the string "3".
                nameLabel = activity.getResources().getString(R.string.baba_vipcenter_nmonths, "" + product.getVipDuration());
            }
            if (LanguageManager.isRtl()) {
                // Prepends the Unicode right-to-left mark so the label reads right-to-left in RTL
                // languages even when it starts with a digit.
                nameLabel = "\u200F" + nameLabel;
            }
            name.setText(nameLabel);
            // set description
            String descriptionLabel = null;
            // A save of 0 shows the standard-plan text. A save of 20 passes "20%" into the savings
            // string.
            if (product.getSave() == 0) {
                descriptionLabel = activity.getResources().getString(R.string.baba_vipcenter_standardplan);
            } else {
                descriptionLabel = activity.getResources().getString(R.string.baba_vipcenter_savepct, product.getSave() + "%");
            }

            description.setText(descriptionLabel);

            // button or coins?
            if (product.getType() == 1) {
                coinWrapper.setVisibility(View.GONE);
                button.setVisibility(View.VISIBLE);
                button.setText("US$ " + product.getPrice());
            } else if (product.getType() == 2) {
                coinWrapper.setVisibility(View.VISIBLE);
                button.setVisibility(View.GONE);
                coinCount.setText(product.getPrice());
            }

            // add event
            bindClickListeners(product);
        }

        private void bindClickListeners(final ChargeProduct product) {
            // The listener is rebuilt on every bind, so a recycled row always acts on the product
            // it currently shows.
            View.OnClickListener clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (product.getType() == 1) {
                        // cash chargeProductItem
                        CashChargeProductItem chargeProductItem = (CashChargeProductItem) product;
                        ServiceLocator.getChargeService().purchase(activity, chargeProductItem.getProductId());
                    } else if (product.getType() == 2) {
                        // coin chargeProductItem
                        CoinProductItem coinChargeProductItem = (CoinProductItem) product;

                        final CurrentUser currentUser = LoginedUserManager.getCurrentUser();
                        // If no user is logged in, the click does nothing.
                        if (currentUser == null) {
                            return;
                        }
                        long coins = currentUser.getCoins();
                        // Having exactly enough coins is allowed. For example, a cost of 100 with
                        // a balance of 100 goes on to confirmation.
                        if (coinChargeProductItem.getCoinAmount() > coins) {
                            showNoCoinsDialog();
                        } else {
                            confirmCoinPurchase(coinChargeProductItem);
                        }
                    }
                }
            };
            itemView.setOnClickListener(clickListener);
            button.setOnClickListener(clickListener);
        }
    }

    private void showNoCoinsDialog() {
        // The dialog is built on CocoBaseActivity.foregroundActivity, while the OK button opens
        // MainTabNavigator with the adapter's own activity. Cancel does nothing, and
        // setCancelable(false) makes the user pick a button.
        AlertDialogBuilder.from(CocoBaseActivity.foregroundActivity)
        .setMessage(R.string.baba_mycoins_lackofcoins).setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }
                ).setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        MainTabNavigator.open(activity, 38);
                    }
                }
                ).setCancelable(false).create().show();
    }

    private void confirmCoinPurchase(final CoinProductItem product) {

        String vipDurationString = "";
        if (product.getVipDuration() == 1) {
            vipDurationString = activity.getResources().getString(R.string.baba_vipcenter_1month);
        } else {
            vipDurationString = activity.getResources().getString(R.string.baba_vipcenter_nmonths, "" + product.getVipDuration());
        }
        // The message is formatted from the same month label used for the row name, plus the coin
        // price.
        String dialogDescription = activity.getResources().getString(R.string.baba_mycoins_buytips, vipDurationString, product.getPrice());
        AlertDialogBuilder.from(CocoBaseActivity.foregroundActivity)
        .setMessage(dialogDescription).setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }
                ).setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Each confirmation sends a fresh random UUID string as the second
                        // argument. The listener is called right after buyWithCoins returns.
                        ServiceLocator.getChargeService().buyWithCoins(product.getProductId(), UUID.randomUUID().toString());
                        if (listener != null) {
                            listener.onPlanSelected(product);
                        }
                    }
                }
                ).setCancelable(false).create().show();
    }

    /**
     * Receives the plan the user confirmed paying for with coins.
     */
    public interface OnPlanSelectedListener {
        void onPlanSelected(ChargeProduct product);
    }
}
