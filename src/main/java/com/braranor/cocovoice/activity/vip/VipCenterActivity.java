/*
 * Shows the VIP purchase page: a banner above a list of plans. Current VIP users get a profile
 * banner with their expiry date; everyone else gets an auto-scrolling promo pager. On creation the
 * page requests coin or cash products depending on the coin-visibility config, and the matching
 * broadcast later fills the VipPlanAdapter from the charge service's response. The same config
 * decides which product broadcasts are subscribed. Payment results, VIP state changes and coin
 * charges arrive as broadcasts that rebuild the banner and expiry text, and activity results go to
 * the charge service.
 */
package com.braranor.cocovoice.activity.vip;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.obrilia.android.util.DateUtil;
import com.braranor.baba.R;
import com.braranor.baba.SessionManager;
import com.braranor.cocovoice.activity.base.ActionBarBaseFragment;
import com.braranor.cocovoice.activity.tab.SomaFragmentPageUtil;
import com.braranor.cocovoice.bizlogicservice.ServiceLocator;
import com.braranor.cocovoice.dao.LoginedUserManager;
import com.braranor.cocovoice.dao.SomaConfigManager;
import com.braranor.cocovoice.dao.model.CurrentUser;
import com.braranor.cocovoice.dao.model.UserModel;
import com.braranor.cocovoice.uiwidget.CirclePageIndicator;
import com.braranor.cocovoice.uiwidget.ContactAvatarWidget;
import com.braranor.cocovoice.uiwidget.dialog.AlertDialogBuilder;
import com.braranor.cocovoice.uiwidget.viewpager.AutoScrollViewPager;
import com.braranor.cocovoice.utils.AppUtils;
import com.braranor.cocovoice.utils.DisplayUtils;
import com.selvevik.javaserver.charge.proto.CashChargeProductPB;
import com.selvevik.javaserver.charge.proto.CoinProductPB;
import com.selvevik.javaserver.charge.proto.GetCashChargeProductListResponse;
import com.selvevik.javaserver.charge.proto.GetCoinProductListResponse;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class VipCenterActivity extends ActionBarBaseFragment implements VipPlanAdapter.OnPlanSelectedListener
{
    private ListView listView;
    private VipPlanAdapter adapter;
    private ContactAvatarWidget avatarWidget;
    private TextView expireDateText;
    private FrameLayout bannerContainer;
    private View profileBanner;
    private View commonBanner;
    private View loadingView;
    private AutoScrollViewPager viewPager;
    private CirclePageIndicator pageIndicator;
    private VipBannerAdapter pagerAdapter;

    public VipCenterActivity()
    {
    }

    @Override
    public View createView(LayoutInflater inflator, ViewGroup container, Bundle savedInstanceState)
    {
        View ret = super.createView(inflator, container, savedInstanceState);
        initView();
        return ret;
    }

    /**
     * A user is VIP only if the flag is set and the expiry is later than the server time: expiry
     * 1000 against server time 999 counts, but equal times do not. No logged-in user means not
     * VIP.
     */
    private boolean isVipUser()
    {
        CurrentUser u = LoginedUserManager.getCurrentUser();
        if (u == null)
            return false;
        else
            return u.isVip() && u.getVipExpireDate() > SessionManager.getInstance().getServerTime();
    }

    private boolean isCoinChargeEnabled()
    {
        return SomaConfigManager.getInstance().isCoinVisible();
    }

    private void initView()
    {
        View parent = addCustomView(R.layout.activity_vip_center);
        setTitleRes2(R.string.baba_vipcenter);
        setNavigationBackVisible(true);

        listView = (ListView) parent.findViewById(R.id.list);
        // Plan selections come back to onPlanSelected.
        adapter = new VipPlanAdapter((Activity) getContext());
        adapter.setListener(this);
        listView.setAdapter(adapter);

        loadingView = parent.findViewById(R.id.loading);
        bannerContainer = (FrameLayout) parent.findViewById(R.id.vip_banner_container);
        // The banner is built before the expiry date is shown, because showExpireDate writes into
        // views that the VIP banner inflates.
        refreshBanner();

        loadingView.setVisibility(View.VISIBLE);

        if (isVipUser())
        {
            showExpireDate(LoginedUserManager.getCurrentUser());
        }
        // The coin flag picks which product list is requested, and addReceiverActions uses the
        // same flag, so the reply broadcast is one this page listens for. The call here passes
        // true, while handleBroadcast calls the same method with false and uses the response it
        // returns.
        if (isCoinChargeEnabled())
        {
            ServiceLocator.getChargeService().getCoinProducts(1, true);
        }
        else
        {
            ServiceLocator.getChargeService().getCashProducts(true);
        }

        // Also asks the charge service to refresh its state and config.
        ServiceLocator.getChargeService().refreshState();
        ServiceLocator.getChargeService().refreshConfig();
    }

    private void refreshBanner()
    {
        boolean vip = isVipUser();
        // Clears the previous banner, so each call leaves exactly one banner that matches the
        // current VIP state.
        bannerContainer.removeAllViews();

        if (vip)
        {
            profileBanner = LayoutInflater.from(getContext()).inflate(R.layout.vip_banner_profile, bannerContainer, false);
            bannerContainer.addView(profileBanner);

            avatarWidget = (ContactAvatarWidget) profileBanner.findViewById(R.id.vip_avatar);
            // The profile branch sets avatarWidget and expireDateText, which showExpireDate then
            // fills.
            avatarWidget.showVipCrown();
            expireDateText = (TextView) profileBanner.findViewById(R.id.vip_expire_date);
        }
        else
        {
            commonBanner = LayoutInflater.from(getContext()).inflate(R.layout.vip_banner_common_pager, bannerContainer, false);
            bannerContainer.addView(commonBanner);

            ViewGroup.LayoutParams params = commonBanner.getLayoutParams();
            int screenWidth = DisplayUtils.getScreenWidth();
            // A screen width that is not positive falls back to a height of 140 dp.
            if (screenWidth > 0)
            {
                // Keep the banner at a 1080:420 aspect ratio
                float newRatio = screenWidth * 1f * 420f / 1080f;
                // A 1080 px screen gives 420 px and a 720 px screen gives 280 px; the cast
                // truncates the float.
                params.height = (int) newRatio;
            }
            else
            {
                int defaultHeight = AppUtils.dpToPx(getContext(), 140f);
                params.height = defaultHeight;
            }

            commonBanner.setLayoutParams(params);
            // Looked up through the container, which now holds only the new common banner.
            viewPager = (AutoScrollViewPager) bannerContainer.findViewById(R.id.vip_view_pager);
            pageIndicator = (CirclePageIndicator) bannerContainer.findViewById(R.id.vip_pager_indicator);

            pagerAdapter = new VipBannerAdapter(viewPager);
            viewPager.setAdapter(pagerAdapter);
            pageIndicator.setViewPager(viewPager);

            // Pages are set up only after the pager and indicator are wired, and the pager then
            // cycles every 3000 ms.
            pagerAdapter.initPages();
            viewPager.setCycle(true);
            viewPager.start();
            viewPager.setInterval(3000L);
        }
    }

    private void showExpireDate(UserModel currentUser)
    {
        // Date reads the expiry as epoch milliseconds, and the text is the localized label, a
        // colon, and the date in yyyy-MM-dd form.
        avatarWidget.setUser(currentUser);
        String expireDate = getResources2().getString(R.string.baba_vipcenter_expirydate) + ": " + DateUtil.formatDate(new Date(currentUser.getVipExpireDate()), "yyyy-MM-dd");
        expireDateText.setText(expireDate);
    }

    @Override
    protected void addReceiverActions(IntentFilter intentFilter)
    {
        super.addReceiverActions(intentFilter);
        // Subscribes to the product-list broadcasts that match the request made in initView.
        if (isCoinChargeEnabled())
        {
            intentFilter.addAction("ACTION_COIN_CHARGE_PRODUCT_LIST");
            intentFilter.addAction("ACTION_CHARGE_BY_COIN");
        }
        else
        {
            intentFilter.addAction("action_cashchargeproductlist");
        }
        // Payment init errors, payment error messages, VIP payment results and VIP state changes
        // are handled whatever the coin flag says.
        intentFilter.addAction("ACTION_GOOPAY_INITERROR");
        intentFilter.addAction("ACTION_GOOPAY_ERRORMSG");
        intentFilter.addAction("ACTION_GOOPAY_VIP_RESULT");
        intentFilter.addAction("ACTION_VIPSTATE_CHANEGE");
    }

    @Override
    protected void handleBroadcast(Context context, Intent intent)
    {
        super.handleBroadcast(context, intent);
        // Broadcasts without an action are ignored.
        if (intent == null || intent.getAction() == null)
        {
            return;
        }

        String action = intent.getAction();
        if (action.equals("action_cashchargeproductlist"))
        {
            loadingView.setVisibility(View.GONE);

            // A retCode of 0 means success, and a missing code reads as -1 and takes the error
            // path. The plans come from the charge service's response, and a null product_list
            // passes null to the adapter.
            int retCode = intent.getIntExtra("retCode", -1);

            if (retCode == 0)
            {
                GetCashChargeProductListResponse res = ServiceLocator.getChargeService().getCashProducts(false);
                adapter.setPlans(toCashItems(res.product_list));
                adapter.notifyDataSetChanged();
            }
            else
            {
                postLongToast(R.string.network_error);
            }
        }
        else if ("ACTION_GOOPAY_INITERROR".equals(intent.getAction()))
        {
            // The purchase-failed dialog shows only while the page is resumed.
            if (!isResumed())
                return;

            showPurchaseFailedDialog();
        }
        else if ("ACTION_GOOPAY_ERRORMSG".equals(intent.getAction()))
        {
            postLongToast(R.string.baba_vip_bill_failed);
        }
        else if ("ACTION_GOOPAY_VIP_RESULT".equals(intent.getAction()))
        {
            int retCode = intent.getIntExtra("retCode", -1);
            if (retCode == 0)
            {
                // On success the banner is rebuilt first, so showExpireDate writes into freshly
                // inflated views.
                refreshBanner();
                showExpireDate(LoginedUserManager.getCurrentUser());
            }
            else
            {
                // The failure toast appends the code, so a retCode of 3 shows the bill-failed text
                // followed by "(3)".
                showShortToast(getString2(R.string.baba_vip_bill_failed) + "(" + retCode + ")");
            }
        }
        else if ("ACTION_VIPSTATE_CHANEGE".equals(intent.getAction()))
        {
            refreshBanner();
            // The expiry text is filled only for a current VIP.
            if (isVipUser())
                showExpireDate(LoginedUserManager.getCurrentUser());
        }
        else if ("ACTION_COIN_CHARGE_PRODUCT_LIST".equals(action))
        {
            loadingView.setVisibility(View.GONE);

            int retCode = intent.getIntExtra("retCode", -1);
            if (retCode == 0)
            {
                // Reads the coin list with the same 1 that initView passed when requesting it.
                GetCoinProductListResponse res = ServiceLocator.getChargeService().getCoinProducts(1, false);
                adapter.setPlans(toCoinItems(res.product_list));
                adapter.notifyDataSetChanged();
            }
            else
            {
                postLongToast(R.string.network_error);
            }
        }
        else if ("ACTION_CHARGE_BY_COIN".equals(action))
        {
            int retCode = intent.getIntExtra("retCode", -1);
            if (retCode == 0)
            {
                // The loading dialog is dismissed on both outcomes.
                dismissLoading();
                refreshBanner();
                showExpireDate(LoginedUserManager.getCurrentUser());
                showShortToast(R.string.baba_common_buysuccess);
            }
            else
            {
                dismissLoading();
                showShortToast(getString2(R.string.baba_vip_bill_failed) + "(" + retCode + ")");
            }
        }
    }

    @Override
    public void onActivityResult2(int requestCode, int resultCode, Intent data)
    {
        // Hands the result to the charge service before the base class handles it.
        ServiceLocator.getChargeService().onActivityResult(requestCode, resultCode, data);
        super.onActivityResult2(requestCode, resultCode, data);
    }

    private void showPurchaseFailedDialog()
    {
        // Builds the dialog in a posted runnable rather than inside the broadcast handler; the OK
        // button has no listener and just closes the dialog.
        post(new Runnable()
        {
            @Override
            public void run()
            {
                AlertDialogBuilder.from(getContext())
                        .setTitle(R.string.baba_inappbill_failed)
                        .setMessage(R.string.baba_inappbill_failed_desc)
                        .setPositiveButton(R.string.OK, null)
                        .build()
                        .show();
            }
        });
    }

    @Override
    public int getFragmentKey()
    {
        return SomaFragmentPageUtil.FRAGMENT_VIPCENTER;
    }

    /**
     * Wraps each cash product in list order; a null list gives null and an empty one gives an
     * empty list.
     */
    public List<ChargeProduct> toCashItems(List<CashChargeProductPB> productList)
    {
        if (productList == null)
            return null;
        List<ChargeProduct> ret = new ArrayList<ChargeProduct>();
        for (CashChargeProductPB elem : productList)
        {
            ret.add(new CashChargeProductItem(elem));
        }
        return ret;
    }

    /**
     * Wraps each coin product in list order; a null list gives null and an empty one gives an
     * empty list.
     */
    public List<ChargeProduct> toCoinItems(List<CoinProductPB> productList)
    {
        if (productList == null)
            return null;
        List<ChargeProduct> ret = new ArrayList<ChargeProduct>();
        for (CoinProductPB elem : productList)
        {
            ret.add(new CoinProductItem(elem));
        }
        return ret;
    }

    @Override
    public void onPlanSelected(ChargeProduct product)
    {
        // The chosen product is not used here; a selection only calls commitHost.
        commitHost();
    }
}
