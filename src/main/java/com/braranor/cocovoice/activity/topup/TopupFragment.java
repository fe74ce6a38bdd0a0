/*
 * Shows the user's coin balance and a list of plans to buy, and starts purchases through the
 * charge service. Setup binds any cached product list, then requests a fresh list and sets up
 * billing. Results come back as broadcasts, which handleBroadcast turns into list updates, toasts,
 * a failure dialog or a new balance. Plan clicks and activity results go to the same charge
 * service.
 */
package com.braranor.cocovoice.activity.topup;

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
import com.braranor.cocovoice.activity.base.ActionBarBaseFragment;
import com.braranor.cocovoice.activity.listitem.ListItem;
import com.braranor.cocovoice.activity.tab.MainTabNavigator;
import com.braranor.cocovoice.adapter.MultiTypeListAdapter;
import com.braranor.cocovoice.bizlogicservice.ServiceLocator;
import com.braranor.cocovoice.dao.LoginedUserManager;
import com.braranor.cocovoice.uiwidget.dialog.AlertDialogBuilder;
import com.selvevik.javaserver.charge.proto.CashChargeCoinProductPB;
import com.selvevik.javaserver.charge.proto.GetCashChargeCoinProductListResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * Coin top-up screen listing the purchasable coin plans.
 */
public class TopupFragment extends ActionBarBaseFragment implements PlanListItem.PlanClickListener {

  private TextView balanceText;
  private ListView planList;
  private TextView paymentProblemText;
  private View loadingView;

  /**
   * Created once in initViews6; bindProducts depends on it.
   */
  private MultiTypeListAdapter planAdapter;
  /**
   * A single list instance, reused on every rebuild.
   */
  private List<ListItem> planItems;

  @Override
  public View createView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
    View view = super.createView(inflater, parent, savedInstanceState);
    View content = addCustomView(R.layout.fragment_coin_topup);
    initViews6(content);
    return view;
  }

  private void initViews6(View view) {
    setNavigationBackVisible(true);
    setTitleRes2(R.string.baba_settings_mycoins);
    // Adds a records menu item that opens navigator target 39.
    addMenuItem(1, new MenuItemInfo(0,
        R.string.baba_mycoins_records, -1, 0,
        new MenuItemListener() {
          @Override
          public void onActionSelected() {
            MainTabNavigator.open(activity, 39);
          }
        }));

    refreshMenu();

    planList = (ListView) view.findViewById(R.id.tu_plan_list);
    balanceText = (TextView) view.findViewById(R.id.tu_coin_total_cnt);
    paymentProblemText = (TextView) view.findViewById(R.id.tu_payment_problem);
    loadingView = view.findViewById(R.id.loading);
    // Adds the underline flag to the paint's existing flags.
    paymentProblemText.getPaint().setFlags(paymentProblemText.getPaint().getFlags() | Paint.UNDERLINE_TEXT_FLAG);
    paymentProblemText.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        openContactUs();
      }
    });
    // The loading view stays visible until a product-list broadcast arrives, whether it succeeds
    // or fails.
    loadingView.setVisibility(View.VISIBLE);

      // The adapter must exist before bindProducts runs. A null cached list changes nothing here.
      // The list is bound when ACTION_COIN_CHARGE_PRODUCT_LIST arrives with retCode 0.
      planAdapter = new MultiTypeListAdapter(planList, new int[]{R.layout.item_coin_topup_plan});
    bindProducts(ServiceLocator.getChargeService().getProductList(true));
      // Starts a fresh product-list request; its result arrives as
      // ACTION_COIN_CHARGE_PRODUCT_LIST.
      ServiceLocator.getChargeService().loadProductList();
      ServiceLocator.getChargeService().initBilling();
  }

  /**
   * A null response leaves the balance and list as they are; otherwise both come from the
   * response.
   */
  private void bindProducts(GetCashChargeCoinProductListResponse response) {
    if (response != null) {
      balanceText.setText(String.valueOf(response.balance));
      planAdapter.setItems(buildItems(response));
      planAdapter.notifyDataSetChanged();
    }
  }

  @Override
  protected void addReceiverActions(IntentFilter intentFilter) {
    super.addReceiverActions(intentFilter);
    intentFilter.addAction("ACTION_COIN_CHARGE_PRODUCT_LIST");
    intentFilter.addAction("ACTION_GOOPAY_INITERROR");
    intentFilter.addAction("ACTION_GOOPAY_ERRORMSG");
    intentFilter.addAction("ACTION_GOOPAY_COIN_RESULT");
  }

  @Override
  protected void handleBroadcast(Context context, Intent intent) {
    super.handleBroadcast(context, intent);
    // Null intents and actions are ignored, so the string comparisons below cannot fail on them.
    if (intent == null || intent.getAction() == null) {
      return;
    }

    if (intent.getAction().equals("ACTION_COIN_CHARGE_PRODUCT_LIST")) {
      // A missing retCode reads as -1, which counts as failure.
      if (intent.getIntExtra("retCode", -1) == 0) {
        onProductsLoaded();
      } else {
        onProductsFailed();
      }
    } else if ("ACTION_GOOPAY_INITERROR".equals(intent.getAction())) {
      // The dialog is shown only while the fragment is resumed.
      if (isResumed()) {
        showPaymentFailure();
      }
    } else if ("ACTION_GOOPAY_ERRORMSG".equals(intent.getAction())) {
      postLongToast(intent.getStringExtra("KEY_GOOPAY_ERRORMSG"));
    } else if ("ACTION_GOOPAY_COIN_RESULT".equals(intent.getAction())) {
      int retCode = intent.getIntExtra("retCode", -1);
      if (retCode == 0) {
        // On success the new balance is read from the current user's coin count, not from the
        // broadcast.
        balanceText.setText(String.valueOf(LoginedUserManager.getCurrentUser().getCoins()));
      } else {
        // The toast text ends with the code, for example retCode 3 gives the failure text followed
        // by "(3)".
        postLongToast(getString2(R.string.baba_vip_bill_failed) + "(" + retCode + ")");
      }
    }
  }

  private void onProductsLoaded() {
    loadingView.setVisibility(View.GONE);
    // Hides the loading view, then binds the list fetched with the false argument.
    bindProducts(ServiceLocator.getChargeService().getProductList(false));
  }

  private void onProductsFailed() {
    loadingView.setVisibility(View.GONE);
    postLongToast(R.string.network_error);
    // Binding null changes nothing, so a list shown from the cache stays after a failure.
    bindProducts(null);
  }

  /**
   * Clears and refills the same list each time, so the adapter always receives one list instance.
   * A response with a null product_list gives an empty list.
   */
  private List<ListItem> buildItems(GetCashChargeCoinProductListResponse response) {
    if (planItems == null) {
      planItems = new ArrayList<>();
    } else {
      planItems.clear();
    }

    if (response.product_list != null) {
      for (CashChargeCoinProductPB p : response.product_list) {
        ProductItem item = new ProductItem(p);
        planItems.add(new PlanListItem(item, this));
      }
    }

    return planItems;
  }

  private void openContactUs() {
    Intent it = new Intent(activity, SettingContactUsActivity.class);
    startActivity2(it);
  }

  @Override
  public int getFragmentKey() {
    return 38;
  }

  @Override
  public void onPlanClick(int position, ProductItem item) {
      ServiceLocator.getChargeService().purchase(activity, item.product.product_id);
  }

  @Override
  public void onActivityResult2(int requestCode, int resultCode, Intent data) {
      ServiceLocator.getChargeService().onActivityResult(requestCode, resultCode, data);
    super.onActivityResult2(requestCode, resultCode, data);
  }

  private void showPaymentFailure() {
    // Posts the dialog so it is built on the fragment's post queue rather than inside the
    // broadcast callback.
    post(new Runnable() {
      @Override
      public void run() {
        AlertDialogBuilder.with(getContext()).setTitle(R.string.baba_inappbill_failed)
            .setMessage(R.string.baba_inappbill_failed_desc)
            .setPositiveButton(R.string.OK, null)
            .build().show();
      }
    });
  }
}
