/*
 * Shows the coin balance and a list of coin plans, and starts a purchase when a plan's button is
 * tapped. On creation it asks the charge service for the product list and shows a loading view.
 * The list arrives later as a local broadcast, and the fragment then reads the response from the
 * charge service and rebuilds the adapter rows. Billing errors and purchase results also come back
 * as broadcasts, and a successful purchase refreshes the balance from the logged-in user. Activity
 * results are handed to the charge service before the base class sees them.
 */
package com.braranor.cocovoice.activity.coin;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.braranor.baba.R;
import com.braranor.baba.activity.setting.SettingContactUsActivity;
import com.braranor.cocovoice.activity.base.SomaActionbarBaseFragment;
import com.braranor.cocovoice.activity.itemdata.ListItemData;
import com.braranor.cocovoice.activity.tab.SomaFragmentPageUtil;
import com.braranor.cocovoice.adapter.CustomListViewAdapter;
import com.braranor.cocovoice.bizlogicservice.CocoBizServiceMgr;
import com.braranor.cocovoice.dao.LoginedUserMgr;
import com.braranor.cocovoice.uiwidget.dialog.CocoAlertDialog;
import com.selvevik.javaserver.charge.proto.CashChargeCoinProductPB;
import com.selvevik.javaserver.charge.proto.GetCashChargeCoinProductListResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * Each plan row it builds gets this fragment as its click listener, so taps on row buttons come
 * back to onPlanBtnClicked.
 */
public class CoinTopUpFragment extends SomaActionbarBaseFragment implements CoinTopUpPlanItemData.PlanClickListener {

    private ListView planList;

    private CustomListViewAdapter adapter;
    /**
     * Reused across loads: buildItemData clears and refills this same list instead of making a new
     * one.
     */
    private List<ListItemData> itemDataList;
    private TextView coinTotalText;
    private TextView paymentProblemText;
    private View loadingView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        // The layout goes into the base fragment's content area, and the view returned by
        // setSubContentView, not rootView, holds the plan list and balance views.
        initViews(setSubContentView(R.layout.fragment_coin_topup));
        return rootView;
    }

    private void initViews(View rootView) {

        setLeftButtonBack(true);
        setTitle(R.string.baba_settings_mycoins);

        // Adds an action bar button that opens the coin records page, and onMenuItemDataChanged is
        // called right after so the menu change is reported.
        addRightButton(1, new MenuItemData(0,
                R.string.baba_mycoins_records, -1, 0,
                new RightBtnClickListener() {
                    @Override
                    public void onClick() {
                        SomaFragmentPageUtil.startPage(context, SomaFragmentPageUtil.FRAGMENT_COIN_RECORDS);
                    }
                }));
        onMenuItemDataChanged();

        planList = (ListView) rootView.findViewById(R.id.tu_plan_list);
        coinTotalText = (TextView) rootView.findViewById(R.id.tu_coin_total_cnt);
        paymentProblemText = (TextView) rootView.findViewById(R.id.tu_payment_problem);
        loadingView = rootView.findViewById(R.id.loading);

        // UNDERLINE_TEXT_FLAG is added to the paint's existing flags, so the
        // contact link is drawn underlined.
        paymentProblemText.getPaint().setFlags(paymentProblemText.getPaint().getFlags() | Paint.UNDERLINE_TEXT_FLAG);

        paymentProblemText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openContactUs();
            }
        });

        // The loading view stays up until a product-list broadcast arrives, whether that broadcast
        // reports success or failure.
        loadingView.setVisibility(View.VISIBLE);

        adapter = new CustomListViewAdapter(planList, new int[]{R.layout.item_coin_topup_plan});

        // Called with true here, and the return value is ignored. The list is read with false in
        // onProductsLoaded once the broadcast reports retCode 0.
        CocoBizServiceMgr.getChargeService().getCashChargeCoinProductList(true);
        // With null this does nothing, so the balance text and list keep their layout defaults
        // until data arrives.
        updateProducts(null);
        // Billing availability and inventory are checked on each view creation, and the
        // ACTION_GOOPAY_* broadcasts registered below are where this fragment reacts to billing
        // outcomes.
        CocoBizServiceMgr.getChargeService().checkGooglePlayServiceOk();
        CocoBizServiceMgr.getChargeService().checkInventory();
    }

    /**
     * Null leaves the screen unchanged. Otherwise the balance comes from the response and the rows
     * are rebuilt from its product list.
     */
    private void updateProducts(GetCashChargeCoinProductListResponse resp) {
        if (resp != null) {
            coinTotalText.setText(String.valueOf(resp.balance));
            adapter.setData(buildItemData(resp));
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public int getFragmentIndex() {
        return SomaFragmentPageUtil.FRAGMENT_COIN_TOPUP;
    }

    /**
     * Each action added here needs a matching branch in dealLocalBroadcast, or the broadcast is
     * received and ignored.
     */
    @Override
    protected void wrapLocalBroadcastFilter(IntentFilter f) {
        super.wrapLocalBroadcastFilter(f);
        f.addAction("ACTION_COIN_CHARGE_PRODUCT_LIST");

        f.addAction("ACTION_GOOPAY_INITERROR");
        f.addAction("ACTION_GOOPAY_ERRORMSG");
        f.addAction("ACTION_GOOPAY_COIN_RESULT");
    }

    @Override
    protected void dealLocalBroadcast(Context context, Intent intent) {
        super.dealLocalBroadcast(context, intent);
        if (intent == null || intent.getAction() == null) {
            return;
        }

        // A missing retCode reads as -1, so only an explicit 0 counts as success.
        if (intent.getAction().equals("ACTION_COIN_CHARGE_PRODUCT_LIST")) {

            int retCode = intent.getIntExtra("retCode", -1);
            if (retCode == 0) {
                onProductsLoaded();
            } else {
                onProductListFailed();
            }
        } else if ("ACTION_GOOPAY_INITERROR".equals(intent.getAction())) {
            // The init-error dialog only appears while this fragment is in front, while the other
            // billing messages are shown regardless.
            if (isFront()) {
                showInAppBillFailedDialog();
            }
        } else if ("ACTION_GOOPAY_ERRORMSG".equals(intent.getAction())) {
            showError(intent.getStringExtra("KEY_GOOPAY_ERRORMSG"));
        } else if ("ACTION_GOOPAY_COIN_RESULT".equals(intent.getAction())) {
            int retCode = intent.getIntExtra("retCode", -1);
            if (retCode == 0) {
                // On success the balance is read from the logged-in user's coin count, not from
                // the product-list response.
                coinTotalText.setText(String.valueOf(LoginedUserMgr.getCurrentLoginedUser().getCoins()));
            } else {
                // The failing code is added in parentheses, e.g. retCode 7 shows the bill-failed
                // text followed by "(7)".
                showError(getString(R.string.baba_vip_bill_failed) + "(" + retCode + ")");
            }
        }
    }

    private void onProductsLoaded() {

        loadingView.setVisibility(View.GONE);

        // Called with false once the broadcast reports success, and a null return leaves the
        // screen as it was.
        updateProducts(CocoBizServiceMgr.getChargeService().getCashChargeCoinProductList(false));

    }


    /**
     * Hides the loading view and reports a network error. Rows from an earlier successful load
     * stay on screen, since updateProducts(null) changes nothing.
     */
    private void onProductListFailed() {
        loadingView.setVisibility(View.GONE);

        showError(R.string.network_error);
        updateProducts(null);
    }

    /**
     * One row per product, in the order the response lists them. A null product_list gives an
     * empty list, which empties the adapter.
     */
    private List<ListItemData> buildItemData(GetCashChargeCoinProductListResponse resp) {
        if (itemDataList == null) {
            itemDataList = new ArrayList<>();
        } else {
            itemDataList.clear();
        }
        List<CashChargeCoinProductPB> products = resp.product_list;
        if (products != null) {
            for (CashChargeCoinProductPB product : products) {
                CoinTopUpPlanBean reeBagItem = new CoinTopUpPlanBean(product);
                itemDataList.add(new CoinTopUpPlanItemData(reeBagItem, this));
            }
        }

        return itemDataList;
    }

    private void openContactUs() {
        Intent i = new Intent(context, SettingContactUsActivity.class);
        startActivity(i);
    }


    @Override
    public void onPlanBtnClicked(int position, CoinTopUpPlanBean planBean) {


        // Only the tapped plan's product id is passed on, and position is not used.
        CocoBizServiceMgr.getChargeService().buyProduct(context, planBean.coinProductPB.product_id);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Every activity result goes to the charge service before the base class handles it.
        CocoBizServiceMgr.getChargeService().passActivityResult(requestCode, resultCode, data);

        super.onActivityResult(requestCode, resultCode, data);
    }

    private void showInAppBillFailedDialog() {

        // The dialog is built inside a posted Runnable, not directly in the broadcast handler.
        post(new Runnable() {
            @Override
            public void run() {
                CocoAlertDialog.newBuilder(getContext()).setTitle(R.string.baba_inappbill_failed)
                        .setMessage(R.string.baba_inappbill_failed_desc)
                        .setPositiveButton(R.string.OK, null).create().show();
            }
        });
    }
}
