/*
 * Front end for coin and cash charging: it sends charge RPCs through SocketRpcClient, caches the
 * returned product lists and coin-record pages, and hands Google Play purchases to a
 * GooglePayServiceImpl. Each get method returns its cache as it stands. When that cache is null or
 * isRefresh is set, it also fires a request whose callback later replaces the cache and sends a
 * local broadcast carrying retCode. retCode is 0 on success, the server's ret when nonzero, the
 * transport errCode, or -1 when the body cannot be parsed. Billing calls take effect only once the
 * setup started by clearProducts reports done.
 */
package com.braranor.cocovoice.bizlogicservice.pay;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.obrilia.android.util.AZusLog;
import com.braranor.baba.BabaApplication;
import com.braranor.cocovoice.activity.coinrecords.CoinRecordPage;
import com.braranor.cocovoice.bizlogicservice.ChargeProductService;
import com.braranor.cocovoice.bizlogicservice.impl.socket.EmptyAsyncCallback;
import com.braranor.cocovoice.bizlogicservice.impl.socket.SocketRpcClient;
import com.braranor.cocovoice.dao.LoginedUserManager;
import com.braranor.cocovoice.dao.model.CurrentUser;
import com.braranor.cocovoice.proto.WireUtils;
import com.braranor.cocovoice.service.EventDispatcher;
import com.braranor.cocovoice.utils.AppUtils;
import com.braranor.cocovoice.utils.LocalBroadcastHelper;
import com.selvevik.javaserver.charge.proto.ChargeByCoinRequest;
import com.selvevik.javaserver.charge.proto.ChargeByCoinResponse;
import com.selvevik.javaserver.charge.proto.GetCashChargeCoinProductListRequest;
import com.selvevik.javaserver.charge.proto.GetCashChargeCoinProductListResponse;
import com.selvevik.javaserver.charge.proto.GetCashChargeProductListRequest;
import com.selvevik.javaserver.charge.proto.GetCashChargeProductListResponse;
import com.selvevik.javaserver.charge.proto.GetCoinProductListRequest;
import com.selvevik.javaserver.charge.proto.GetCoinProductListResponse;
import com.selvevik.javaserver.charge.proto.GetCoinRecordByClientRequest;
import com.selvevik.javaserver.charge.proto.GetCoinRecordByClientResponse;
import com.selvevik.javaserver.imwallet.proto.CreateOneCardPayOrderRequest;
import com.selvevik.javaserver.imwallet.proto.CreateOneCardPayOrderResponse;

import java.util.UUID;

public class PayServiceImpl implements ChargeProductService
{

    /**
     * Written only by CashChargeProductCallback on ret 0; its androidPayload is used for vip
     * purchases.
     */
    private GetCashChargeProductListResponse cashChargeProductList;
    /**
     * Written on ret 0 of charge.getCashChargeCoinProductList; its androidPayload is used for coin
     * purchases.
     */
    private GetCashChargeCoinProductListResponse cashChargeCoinProductList;
    /**
     * One cached list shared by every productType.
     */
    private GetCoinProductListResponse coinProductList;
    /**
     * Accumulates pages of coin records; its timestamp is the cursor sent when loading more.
     */
    private CoinRecordPage coinRecords;


    private GooglePayServiceImpl googlePayService = new GooglePayServiceImpl();

    /**
     * Sets coins on the current user object; does nothing when no user is logged in.
     */
    public void updateBalance(long coins)
    {
        CurrentUser currentUser = LoginedUserManager.getCurrentUser();
        if(currentUser == null){
            return;
        }
        currentUser.setCoins(coins);
    }

    @Override
    public void clearCashProducts()
    {
        cashChargeProductList = null;
    }

    @Override
    public GetCashChargeProductListResponse getCashChargeProducts(boolean isRefresh) {
        // The field is read right after the request is sent, so unless the callback has already
        // run, the caller gets the previous cache (null on the first call). The new list arrives
        // through the action_cashchargeproductlist broadcast.
        if (cashChargeProductList == null || isRefresh) {
            requestCashChargeProductList();
        }
        return cashChargeProductList;
    }

    /**
     * Without a logged-in user no request is sent and no broadcast follows.
     */
    private void requestCashChargeProductList(){
        final CurrentUser currentUser = LoginedUserManager.getCurrentUser();
        if (currentUser == null)
        {
            return;
        }
        GetCashChargeProductListRequest.Builder builder = new GetCashChargeProductListRequest.Builder();
        builder.uid = currentUser.getUserId();
        builder.device_type = 1;
        builder.baseinfo(AppUtils.getBaseInfo());

        // Any exception from building or sending is only logged, so listeners get no broadcast in
        // that case.
        try{
            GetCashChargeProductListRequest request = builder.build();
            SocketRpcClient.callMethod("charge.getCashChargeProductList", request.toByteArray(), 10, new CashChargeProductCallback(), true, false);
        }catch (Exception e){
            AZusLog.e("PayServiceImpl", "exception = " + e);
        }
    }

    @Override
    public void clearProducts()
    {
        // Starts Google billing setup with the application context if it is not done yet; no
        // cached product list is touched.
        if (!googlePayService.isSetupDone())
        {
            googlePayService.startSetup(BabaApplication.getAppContext(), false);
        }
    }

    @Override
    public void releaseProducts()
    {
        // Queries the billing inventory only once setup is done; before that the call does
        // nothing.
        if (googlePayService != null && googlePayService.isSetupDone())
        {
            googlePayService.queryInventory();
        }
    }

    @Override
    public void onPurchaseResult(int requestCode, int resultCode, Intent data)
    {
        // Activity results are forwarded to billing only after setup; before that they are
        // dropped.
        if (googlePayService != null && googlePayService.isSetupDone())
        {
            googlePayService.handleActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void purchaseFromActivity(Activity activity, String sku)
    {
        if (TextUtils.isEmpty(sku))
        {
            return;
        }
        // An empty sku or a missing user ends the call before billing is reached.
        final CurrentUser currentUser = LoginedUserManager.getCurrentUser();
        if (currentUser == null)
        {
            return;
        }
        if (googlePayService != null)
        {
            String androidPayload = null;
            // The payload comes from the cached list matching the sku: soma.im.vip skus use the
            // cash product list and soma.im.coins skus use the cash coin list. If that list is not
            // cached, its payload is empty, or the sku matches neither, the user's login id is
            // sent instead.
            if(sku.contains("soma.im.vip")) {
                if(cashChargeProductList!=null){
                    androidPayload = cashChargeProductList.androidPayload;
                }

            } else if(sku.contains("soma.im.coins")) {
                if (cashChargeCoinProductList != null) {
                    androidPayload = cashChargeCoinProductList.androidPayload;
                }
            }
            if(TextUtils.isEmpty(androidPayload)){
                androidPayload = currentUser.getLoginId();
            }
            googlePayService.launchPurchase(activity, sku, androidPayload);
        }
    }

    @Override
    public void purchaseWithReceipt(String product_id, String money_amount) {
        final CurrentUser currentUser = LoginedUserManager.getCurrentUser();
        if (currentUser == null)
        {
            return;
        }
        CreateOneCardPayOrderRequest.Builder builder = new CreateOneCardPayOrderRequest.Builder();
        builder.baseinfo(AppUtils.getBaseInfo());
        builder.uid = currentUser.getUserId();
        // A random UUID with its four hyphens removed, giving a 32-character hex order id.
        builder.app_order_id = UUID.randomUUID().toString().replace("-","");
        builder.product_id= product_id;
        builder.money_amount = money_amount;
        // Unlike the other requests, this one has no try around the send, and its outcome goes out
        // as event 33 instead of a local broadcast.
        SocketRpcClient.callMethod("walletproxy.createOneCardPayOrder", builder.build().toByteArray(), 10, new EmptyAsyncCallback(){
            @Override
            public void ResponseFail(int errCode, String errMsg, String oriReq, byte[] reqData) {
                super.ResponseFail(errCode, errMsg, oriReq, reqData);
                // Event 33 always carries a code: -1 with no response on transport or parse
                // failure, or the server's ret together with the parsed response.
                EventDispatcher.getInstance().dispatchEvent(33, null, Integer.valueOf(-1));
            }

            @Override
            public void ResponseSuccess(String method, byte[] headers, byte[] body) {
                super.ResponseSuccess(method, headers, body);
                try {
                    CreateOneCardPayOrderResponse response = WireUtils.parseMessage(body, CreateOneCardPayOrderResponse.class);
                    EventDispatcher.getInstance().dispatchEvent(33, response, response.ret);
                }catch (Exception e){
                    e.printStackTrace();
                    EventDispatcher.getInstance().dispatchEvent(33, null, Integer.valueOf(-1));
                }
            }
        },true, false);
    }

    @Override
    public GetCashChargeCoinProductListResponse getCashChargeCoinProducts(boolean isRefresh) {
        // Same cache-then-request pattern as the cash product list; the outcome is broadcast as
        // ACTION_COIN_CHARGE_PRODUCT_LIST.
        if (cashChargeCoinProductList == null || isRefresh) {
            requestCashChargeCoinProductList();
        }
        return cashChargeCoinProductList;
    }

    private void requestCashChargeCoinProductList() {
        final CurrentUser currentUser = LoginedUserManager.getCurrentUser();

        if (currentUser == null)
        {
            return;
        }
        GetCashChargeCoinProductListRequest.Builder builder = new GetCashChargeCoinProductListRequest.Builder();
        builder.uid = currentUser.getUserId();
        builder.device_type = 1;
        builder.baseinfo(AppUtils.getBaseInfo());
        try
        {
            GetCashChargeCoinProductListRequest request = builder.build();
            SocketRpcClient.callMethod("charge.getCashChargeCoinProductList", request.toByteArray(), 10, new EmptyAsyncCallback()
            {
                @Override
                public void ResponseFail(int errCode, String errMsg, String oriReq, byte[] reqData)
                {
                    super.ResponseFail(errCode, errMsg, oriReq, reqData);
                    onFail(errCode);
                }

                @Override
                public void ResponseSuccess(String method, byte[] headers, byte[] body)
                {
                    super.ResponseSuccess(method, headers, body);
                    try
                    {
                        GetCashChargeCoinProductListResponse response = WireUtils.parseMessage(body, GetCashChargeCoinProductListResponse.class);
                        // Only ret 0 replaces the cache; a nonzero ret keeps the old list and
                        // broadcasts that ret.
                        if (response.ret == 0)
                        {
                            cashChargeCoinProductList = response;
                            onSuccess();
                        }
                        else
                        {
                            onFail(response.ret);
                        }
                    }
                    catch (Throwable e)
                    {
                        onFail(-1);
                    }
                }

                private void onSuccess()
                {
                    // This action is also sent by the charge.getCoinProductList callback, so
                    // receivers cannot tell the two lists apart by action alone.
                    Intent retIntent = new Intent("ACTION_COIN_CHARGE_PRODUCT_LIST");
                    retIntent.putExtra("retCode", 0);
                    LocalBroadcastHelper.sendLocalBroadcast(retIntent);
                }

                private void onFail(int errCode)
                {
                    Intent retIntent = new Intent("ACTION_COIN_CHARGE_PRODUCT_LIST");
                    retIntent.putExtra("retCode", errCode);
                    LocalBroadcastHelper.sendLocalBroadcast(retIntent);
                }
            },true, false);
        }
        catch (Exception e)
        {
            AZusLog.e("PayServiceImpl", "exception = " + e);
        }
    }

    @Override
    public GetCoinProductListResponse getCoinProducts(int productType, boolean isRefresh) {
        // The cache ignores productType, so asking for another type returns the earlier list until
        // isRefresh is true.
        if (coinProductList == null || isRefresh) {
            requestCoinProductList(productType);
        }
        return coinProductList;
    }

    private void requestCoinProductList(int productType) {
        final CurrentUser currentUser = LoginedUserManager.getCurrentUser();
        if (currentUser == null)
        {
            return;
        }
        GetCoinProductListRequest.Builder builder = new GetCoinProductListRequest.Builder();
        builder.uid = currentUser.getUserId();
        builder.device_type = 1;
        // productType goes only into this request; the stored response does not record which type
        // it was for.
        builder.product_type = productType;
        builder.baseinfo(AppUtils.getBaseInfo());
        try {
            GetCoinProductListRequest request = builder.build();
            SocketRpcClient.callMethod("charge.getCoinProductList", request.toByteArray(), 10, new EmptyAsyncCallback()
            {
                @Override
                public void ResponseFail(int errCode, String errMsg, String oriReq, byte[] reqData)
                {
                    super.ResponseFail(errCode, errMsg, oriReq, reqData);
                    onFail(errCode);
                }

                @Override
                public void ResponseSuccess(String method, byte[] headers, byte[] body)
                {
                    super.ResponseSuccess(method, headers, body);
                    try
                    {
                        GetCoinProductListResponse response = WireUtils.parseMessage(body, GetCoinProductListResponse.class);
                        if (response.ret == 0)
                        {
                            coinProductList = response;
                            // A successful list also updates the user's coin balance from
                            // response.balance before the broadcast.
                            updateBalance(response.balance);
                            onSuccess();
                        }
                        else
                        {
                            onFail(response.ret);
                        }
                    }
                    catch (Throwable e)
                    {
                        onFail(-1);
                    }
                }

                private void onSuccess()
                {
                    Intent retIntent = new Intent("ACTION_COIN_CHARGE_PRODUCT_LIST");
                    retIntent.putExtra("retCode", 0);
                    LocalBroadcastHelper.sendLocalBroadcast(retIntent);
                }

                private void onFail(int errCode)
                {
                    Intent retIntent = new Intent("ACTION_COIN_CHARGE_PRODUCT_LIST");
                    retIntent.putExtra("retCode", errCode);
                    LocalBroadcastHelper.sendLocalBroadcast(retIntent);
                }
            },true, false);
        }
        catch (Exception e)
        {
            AZusLog.e("PayServiceImpl", "exception = " + e);
        }
    }

    @Override
    public void purchaseWithId(long productId, String ext_flow_id)
    {
        // Buys a product with coins; ext_flow_id is passed to the server unchanged, and the
        // outcome is broadcast as ACTION_CHARGE_BY_COIN.
        final CurrentUser currentUser = LoginedUserManager.getCurrentUser();
        if (currentUser == null)
        {
            return;
        }
        ChargeByCoinRequest.Builder builder = new ChargeByCoinRequest.Builder();
        builder.uid = currentUser.getUserId();
        builder.device_type = 1;
        builder.product_id = productId;
        builder.ext_flow_id = ext_flow_id;
        builder.baseinfo(AppUtils.getBaseInfo());
        try
        {
            SocketRpcClient.callMethod("charge.chargeByCoin", builder.build().toByteArray(), 10, new EmptyAsyncCallback()
            {
                @Override
                public void ResponseFail(int errCode, String errMsg, String oriReq, byte[] reqData)
                {
                    super.ResponseFail(errCode, errMsg, oriReq, reqData);
                    onFail(errCode);
                }

                @Override
                public void ResponseSuccess(String method, byte[] headers, byte[] body)
                {
                    super.ResponseSuccess(method, headers, body);
                    try
                    {
                        ChargeByCoinResponse response = WireUtils.parseMessage(body, ChargeByCoinResponse.class);
                        if (response.ret == 0)
                        {
                            onSuccess(response);
                        }
                        else
                        {
                            onFail(response.ret);
                        }
                    }
                    catch (Throwable e)
                    {
                        onFail(-1);
                    }
                }

                // Updates the user captured when the request was made (balance, vip flag and
                // expiry) and stores it through setCurrentUser, all before either broadcast goes
                // out.
                private void onSuccess(ChargeByCoinResponse response)
                {
                    AZusLog.e("PayServiceImpl", "chargeByCoin ResponseSuccess");
                    Intent retIntent = new Intent("ACTION_CHARGE_BY_COIN");
                    retIntent.putExtra("retCode", 0);
                    retIntent.putExtra("KEY_CHARGE_BY_COIN_VIP_EXPIRE", response.vip_expire_time);
                    retIntent.putExtra("KEY_CHARGE_BY_COIN_BALANCE", response.balance);
                    updateBalance(response.balance);
                    currentUser.setVip(true);
                    currentUser.setVipExpireDate(response.vip_expire_time);
                    LoginedUserManager.setCurrentUser(currentUser);

                    LocalBroadcastHelper.sendLocalBroadcast(retIntent);
                    // A second broadcast signals the vip result; its retCode is response.ret,
                    // which is always 0 on this path because only ret 0 reaches onSuccess.
                    Intent vipIntent = new Intent("ACTION_GOOPAY_VIP_RESULT");
                    vipIntent.putExtra("retCode", response.ret);
                    LocalBroadcastHelper.sendLocalBroadcast(vipIntent);
                }

                private void onFail(int errCode)
                {
                    AZusLog.e("PayServiceImpl", "chargeByCoin ResponseFail");
                    Intent retIntent = new Intent("ACTION_CHARGE_BY_COIN");
                    retIntent.putExtra("retCode", errCode);
                    LocalBroadcastHelper.sendLocalBroadcast(retIntent);
                }
            },true, false);
        }
        catch (Exception e)
        {
            AZusLog.e("PayServiceImpl", "exception = " + e);
        }
    }

    @Override
    public CoinRecordPage getCoinRecordPage(boolean isLoadMore, boolean isRefresh)
    {
        // A page is fetched only when nothing is cached or isRefresh is true. With a cached page,
        // isLoadMore alone sends no request, so loading more needs isRefresh as well.
        if (coinRecords == null || isRefresh)
        {
            requestCoinRecords(isLoadMore);
        }
        return coinRecords;
    }

    private void requestCoinRecords(final boolean isLoadMore)
    {
        final CurrentUser currentUser = LoginedUserManager.getCurrentUser();
        if (currentUser == null)
        {
            return;
        }
        GetCoinRecordByClientRequest.Builder builder = new GetCoinRecordByClientRequest.Builder();
        builder.uid = currentUser.getUserId();
        builder.baseinfo(AppUtils.getBaseInfo());
        // The previous page's cursor is sent only when loading more onto an existing page;
        // otherwise the server is asked for the first page.
        if (isLoadMore && coinRecords != null)
        {
            builder.extra_info = coinRecords.timestamp;
        }
        try
        {
            SocketRpcClient.callMethod("charge.getCoinRecordByClient", builder.build().toByteArray(), 10, new EmptyAsyncCallback()
            {
                @Override
                public void ResponseFail(int errCode, String errMsg, String oriReq, byte[] reqData)
                {
                    super.ResponseFail(errCode, errMsg, oriReq, reqData);
                    onFail(errCode);
                }

                @Override
                public void ResponseSuccess(String method, byte[] headers, byte[] body)
                {
                    super.ResponseSuccess(method, headers, body);
                    try
                    {
                        GetCoinRecordByClientResponse response = WireUtils.parseMessage(body, GetCoinRecordByClientResponse.class);
                        if (response.ret == 0)
                        {
                            onSuccess(response);
                        }
                        else
                        {
                            onFail(response.ret);
                        }
                    }
                    catch (Throwable e)
                    {
                        onFail(-1);
                    }
                }

                private void onSuccess(GetCoinRecordByClientResponse response)
                {
                    AZusLog.e("PayServiceImpl", "getCoinRecordByClient ResponseSuccess");
                    updateCoinRecords(response, isLoadMore);
                    Intent retIntent = new Intent("ACTION_COIN_RECORDS");
                    retIntent.putExtra("retCode", 0);
                    // Both outcomes echo isLoadMore so the receiver knows whether the records were
                    // appended or replaced.
                    retIntent.putExtra("KEY_COIN_RECORDS_IS_LOAD_MORE", isLoadMore);
                    LocalBroadcastHelper.sendLocalBroadcast(retIntent);
                }

                private void onFail(int errCode)
                {
                    AZusLog.e("PayServiceImpl", "getCoinRecordByClient ResponseFail");
                    Intent retIntent = new Intent("ACTION_COIN_RECORDS");
                    retIntent.putExtra("retCode", errCode);
                    retIntent.putExtra("KEY_COIN_RECORDS_IS_LOAD_MORE", isLoadMore);
                    LocalBroadcastHelper.sendLocalBroadcast(retIntent);
                }
            },true, false);
        }
        catch (Exception e)
        {
            AZusLog.e("PayServiceImpl", "exception = " + e);
        }
    }

    /**
     * Merges a page: a fresh load clears old records first, and a load-more appends. For example,
     * a first page of 20 with next_extra_info 5000 leaves 20 records and timestamp 5000; the next
     * load-more sends 5000 and adds its records after those 20.
     */
    private void updateCoinRecords(GetCoinRecordByClientResponse response, boolean isLoadMore)
    {
        if (coinRecords == null)
        {
            coinRecords = new CoinRecordPage();
        }
        if (!isLoadMore)
        {
            coinRecords.records.clear();
        }
        coinRecords.records.addAll(response.record);
        // A null has_more counts as no more pages, and a null next_extra_info sets the cursor to
        // -1.
        coinRecords.hasMore = response.has_more == null ? false : response.has_more;
        coinRecords.timestamp = response.next_extra_info == null ? -1 : response.next_extra_info;
        // Only ret 0 reaches this method, so status is 0 here.
        coinRecords.status = response.ret;
    }

    /**
     * Named callback for charge.getCashChargeProductList; it stores the list on ret 0 and
     * broadcasts action_cashchargeproductlist with retCode.
     */
    private final class CashChargeProductCallback extends EmptyAsyncCallback
    {

        @Override
        public void ResponseSuccess(String method, byte[] headers, byte[] body)
        {
            super.ResponseSuccess(method, headers, body);

            try
            {
                GetCashChargeProductListResponse response = WireUtils.parseMessage(body, GetCashChargeProductListResponse.class);
                if (response.ret == 0)
                {
                    cashChargeProductList = response;
                    sendSuccessBroadcast();
                }
                else
                {
                    sendFailBroadcast(response.ret);
                }
            }
            catch (Throwable e)
            {
                // Parse failures and any other throwable are reported as -1.
                sendFailBroadcast(-1);
            }
        }

        @Override
        public void ResponseFail(int errCode, String errMsg, String oriReq, byte[] reqData)
        {
            // Transport failures pass the errCode straight through, and the cached list is left as
            // it was.
            sendFailBroadcast(errCode);
        }

        private void sendSuccessBroadcast()
        {
            Intent retIntent = new Intent("action_cashchargeproductlist");
            retIntent.putExtra("retCode", 0);
            LocalBroadcastHelper.sendLocalBroadcast(retIntent);
        }

        private void sendFailBroadcast(int errCode)
        {
            Intent retIntent = new Intent("action_cashchargeproductlist");
            retIntent.putExtra("retCode", errCode);
            LocalBroadcastHelper.sendLocalBroadcast(retIntent);
        }
    }
}
