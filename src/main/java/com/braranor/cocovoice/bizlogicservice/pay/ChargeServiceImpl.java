/*
 * Client side of charging: it requests product lists and coin records from the server over
 * asynchronous socket RPC, caches the parsed replies in fields, and reports each outcome by a
 * local broadcast carrying a retCode extra, while purchases go through the GooglePayServiceImpl
 * helper. The get methods return the cached value at once and, when it is empty or update is true,
 * start a load whose callback fills the cache later, so a caller sees the old value (null at
 * first) and must wait for the broadcast. Every callback maps a transport failure to its
 * errorCode, a nonzero ret to that ret, and a parse error to -1.
 */
package com.braranor.cocovoice.bizlogicservice.pay;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.obrilia.android.util.AZusLog;
import com.braranor.baba.BabaApplication;
import com.braranor.cocovoice.activity.coin.records.CoinRecordsResult;
import com.braranor.cocovoice.bizlogicservice.IChargeService;
import com.braranor.cocovoice.bizlogicservice.impl.socket.CocoSocketAsyncCallbackBase;
import com.braranor.cocovoice.bizlogicservice.impl.socket.SocketRpcProxy;
import com.braranor.cocovoice.dao.LoginedUserMgr;
import com.braranor.cocovoice.dao.model.CurrentUser;
import com.braranor.cocovoice.utils.CocoLocalBroadcastUtil;
import com.braranor.cocovoice.utils.HelperFunc;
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
import com.squareup.wire.Wire;

public class ChargeServiceImpl implements IChargeService {

    /**
     * Replaced only by CashChargeProductListCallback on ret 0 and set back to null by
     * clearDataCache; its androidPayload feeds buyProduct for VIP SKUs.
     */
    private GetCashChargeProductListResponse cashChargeProductList;
    /**
     * Replaced only on a successful coin-charge list reply; buyProduct reads its androidPayload
     * for coin SKUs.
     */
    private GetCashChargeCoinProductListResponse cashChargeCoinProductList;
    /**
     * One slot whatever the productType, so a call without update returns the list for whichever
     * type was loaded last.
     */
    private GetCoinProductListResponse coinProductList;
    /**
     * Created on the first successful records reply and then grown or reset page by page in
     * saveCoinRecords.
     */
    private CoinRecordsResult coinRecords;
    /**
     * Made with the service, but its setup only starts in checkGooglePlayServiceOk; the other
     * billing methods do nothing until setup is done.
     */
    private GooglePayServiceImpl billingHelper = new GooglePayServiceImpl();

    /**
     * Does nothing when nobody is logged in, so a balance that arrives after logout is dropped.
     */
    public void updateLoginedUserCoins(long balance) {
        CurrentUser cu = LoginedUserMgr.getCurrentLoginedUser();
        if (cu != null) {
            cu.setCoins(balance);
        }
    }

    /**
     * Only the cash charge list is cleared; the coin lists and records caches stay as they are.
     */
    @Override
    public void clearDataCache() {
        cashChargeProductList = null;
    }

    @Override
    public GetCashChargeProductListResponse getCashChargeResponse(boolean update) {
        // The load is asynchronous, so the value returned here is the one from before this call;
        // with update true a stale list comes back and the fresh one is announced by the
        // action_cashchargeproductlist broadcast.
        if (cashChargeProductList == null || update) {
            loadCashChargeProductList();
        }
        return cashChargeProductList;
    }

    private void loadCashChargeProductList() {
        CurrentUser cu = LoginedUserMgr.getCurrentLoginedUser();
        // With no logged-in user nothing is sent and no broadcast follows, so listeners hear
        // nothing and the cache stays unchanged.
        if (cu == null) {
            return;
        }

        GetCashChargeProductListRequest.Builder builder = new GetCashChargeProductListRequest.Builder();
        builder.uid = cu.getUserId();
        builder.device_type = 1;
        builder.baseinfo(HelperFunc.getMobRequestBase());

        try {
            SocketRpcProxy.asyncSendRequest(
                    "charge.getCashChargeProductList",
                    builder.build().toByteArray(), 10,
                    new CashChargeProductListCallback(), true, false);

        } catch (Exception e) {
            // A failure while building or sending is only logged; no failure broadcast goes out in
            // this case.
            AZusLog.e("PayServiceImpl", "exception = " + e);
        }
    }

    @Override
    public void checkGooglePlayServiceOk() {
        // Setup is started only once it is not yet done, so repeated calls do not restart it.
        if (!billingHelper.isSetupDone()) {
            billingHelper.startSetup(BabaApplication.getAppContext(), false);
        }
    }

    @Override
    public void checkInventory() {
        // Before setup finishes the inventory query is skipped without any signal to the caller.
        if (billingHelper != null && billingHelper.isSetupDone()) {
            billingHelper.queryInventory();
        }
    }

    @Override
    public void passActivityResult(int requestCode, int resultCode, final Intent data) {
        // Activity results that arrive before setup is done are dropped.
        if (billingHelper != null && billingHelper.isSetupDone()) {
            billingHelper.handleActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void buyProduct(Activity activity, final String sku) {
        // An empty SKU, a missing user or a missing helper each end the purchase silently, with no
        // broadcast.
        if (TextUtils.isEmpty(sku)) {
            return;
        }

        CurrentUser cu = LoginedUserMgr.getCurrentLoginedUser();

        if (cu == null) {
            return;
        }

        if (billingHelper == null) {
            return;
        }

        // The SKU text picks the payload source: one containing "soma.im.vip" uses the cash charge
        // list, one containing "soma.im.coins" the coin-charge list; the VIP test runs first, so a
        // SKU holding both strings gets the VIP payload.
        String devPayLoad = null;
        if (sku.contains("soma.im.vip")) {
            if (cashChargeProductList != null) {
                devPayLoad = cashChargeProductList.androidPayload;
            }
        } else if (sku.contains("soma.im.coins")) {
            if (cashChargeCoinProductList != null) {
                devPayLoad = cashChargeCoinProductList.androidPayload;
            }
        }

        // Falls back to the login id when the matching list was never loaded or its payload is
        // empty; for example a "soma.im.coins" SKU bought before the coin list arrives carries the
        // login id.
        if (TextUtils.isEmpty(devPayLoad)) {
            devPayLoad = cu.getLoginId();
        }

        billingHelper.launchPurchase(activity, sku, devPayLoad);
    }

    private final class CashChargeProductListCallback extends
            CocoSocketAsyncCallbackBase {

        /**
         * Unlike the anonymous callbacks below, this failure path does not call the base
         * ResponseFail.
         */
        @Override
        public void ResponseFail(int errorCode, String errMsg, String method,
                byte[] buffer) {
            sendCashChargeProductListFailBroadcast(errorCode);
        }

        @Override
        public void ResponseSuccess(String method, byte[] reqParam,
                byte[] rspParam) {
            super.ResponseSuccess(method, reqParam, rspParam);
            try {
                GetCashChargeProductListResponse response = null;
                response = new Wire().parseFrom(rspParam, GetCashChargeProductListResponse.class);
                // The cache is replaced only on ret 0, so a failed refresh leaves the previous
                // list in place for later calls.
                if (response.ret == 0) {
                    cashChargeProductList = response;
                    sendCashChargeProductListBroadcast();
                } else {
                    sendCashChargeProductListFailBroadcast(response.ret);
                }

            } catch (Throwable e) {
                // Catching Throwable means any parse or runtime error becomes a failure broadcast
                // with -1 instead of escaping the callback.
                sendCashChargeProductListFailBroadcast(-1);
            }
        }

        private void sendCashChargeProductListBroadcast() {
            // Success and failure share one action; receivers tell them apart only by retCode 0 or
            // not.
            Intent intent = new Intent(
                    "action_cashchargeproductlist");
            intent.putExtra("retCode", 0);
            CocoLocalBroadcastUtil.sendLocalBroadcast(intent);
        }

        private void sendCashChargeProductListFailBroadcast(int retCode) {
            Intent intent = new Intent(
                    "action_cashchargeproductlist");
            intent.putExtra("retCode", retCode);
            CocoLocalBroadcastUtil.sendLocalBroadcast(intent);
        }

    }

    @Override
    public GetCashChargeCoinProductListResponse getCashChargeCoinProductList(boolean update) {
        // Same cache-then-load pattern as getCashChargeResponse: the returned value predates this
        // call.
        if (cashChargeCoinProductList == null || update) {
            loadCashChargeCoinProductList();
        }
        return cashChargeCoinProductList;
    }
    
    private void loadCashChargeCoinProductList() {
        CurrentUser cu = LoginedUserMgr.getCurrentLoginedUser();
        if (cu == null) {
            return;
        }

        GetCashChargeCoinProductListRequest.Builder builder = new GetCashChargeCoinProductListRequest.Builder();
        builder.uid = cu.getUserId();
        builder.device_type = 1;
        builder.baseinfo(HelperFunc.getMobRequestBase());

        try {
            SocketRpcProxy.asyncSendRequest("charge.getCashChargeCoinProductList", builder.build().toByteArray(), 10, new CocoSocketAsyncCallbackBase() {
                @Override
                public void ResponseFail(int errorCode, String errMsg, String method, byte[] buffer) {
                    super.ResponseFail(errorCode, errMsg, method, buffer);
                    sendFailBroadcast(errorCode);
                }
                
                @Override
                public void ResponseSuccess(String method, byte[] reqParam, byte[] rspParam) {
                    super.ResponseSuccess(method, reqParam, rspParam);
                    try {
                        GetCashChargeCoinProductListResponse response = new Wire().parseFrom(rspParam, GetCashChargeCoinProductListResponse.class);
                        if (response.ret == 0) {
                            // The cache is only replaced on ret 0; any other outcome keeps the old
                            // list.
                            cashChargeCoinProductList = response;
                            sendSuccessBroadcast();
                        } else {
                            sendFailBroadcast(response.ret);
                        }
                    } catch (Throwable e) {
                        sendFailBroadcast(-1);
                    }
                }
                
                private void sendSuccessBroadcast() {
                    // This action name is also used by the getCoinProductList callbacks, so a
                    // receiver cannot tell from the action alone which of the two requests
                    // finished.
                    Intent intent = new Intent("ACTION_COIN_CHARGE_PRODUCT_LIST");
                    intent.putExtra("retCode", 0);
                    CocoLocalBroadcastUtil.sendLocalBroadcast(intent);
                }
                
                private void sendFailBroadcast(int retCode) {
                    Intent intent = new Intent("ACTION_COIN_CHARGE_PRODUCT_LIST");
                    intent.putExtra("retCode", retCode);
                    CocoLocalBroadcastUtil.sendLocalBroadcast(intent);
                }
                
            }, true, false);

        } catch (Exception e) {
            AZusLog.e("PayServiceImpl", "exception = " + e);
        }
    }

    @Override
    public GetCoinProductListResponse getCoinProductList(int productType, boolean update) {
        // The productType is used only when a load happens; with a cached list and update false it
        // is ignored.
        if (coinProductList == null || update) {
            loadCoinProductList(productType);
        }
        return coinProductList;
    }
    
    private void loadCoinProductList(int productType) {
        CurrentUser cu = LoginedUserMgr.getCurrentLoginedUser();
        if (cu == null) {
            return;
        }

        GetCoinProductListRequest.Builder builder = new GetCoinProductListRequest.Builder();
        builder.uid = cu.getUserId();
        builder.device_type = 1;
        // The only field that sets this request apart from the cash-charge-coin request besides
        // the method name.
        builder.product_type = productType;
        builder.baseinfo(HelperFunc.getMobRequestBase());

        try {
            SocketRpcProxy.asyncSendRequest("charge.getCoinProductList", builder.build().toByteArray(), 10, new CocoSocketAsyncCallbackBase() {
                @Override
                public void ResponseFail(int errorCode, String errMsg, String method, byte[] buffer) {
                    super.ResponseFail(errorCode, errMsg, method, buffer);
                    sendFailBroadcast(errorCode);
                }
                
                @Override
                public void ResponseSuccess(String method, byte[] reqParam, byte[] rspParam) {
                    super.ResponseSuccess(method, reqParam, rspParam);
                    try {
                        GetCoinProductListResponse response = new Wire().parseFrom(rspParam, GetCoinProductListResponse.class);
                        if (response.ret == 0) {
                            coinProductList = response;
                            // The balance in the list reply also refreshes the logged-in user's
                            // coin count before listeners are told.
                            updateLoginedUserCoins(response.balance);
                            sendSuccessBroadcast();
                        } else {
                            sendFailBroadcast(response.ret);
                        }
                    } catch (Throwable e) {
                        sendFailBroadcast(-1);
                    }
                }
                
                private void sendSuccessBroadcast() {
                    Intent intent = new Intent("ACTION_COIN_CHARGE_PRODUCT_LIST");
                    intent.putExtra("retCode", 0);
                    CocoLocalBroadcastUtil.sendLocalBroadcast(intent);
                }
                
                private void sendFailBroadcast(int retCode) {
                    Intent intent = new Intent("ACTION_COIN_CHARGE_PRODUCT_LIST");
                    intent.putExtra("retCode", retCode);
                    CocoLocalBroadcastUtil.sendLocalBroadcast(intent);
                }
                
            }, true, false);

        } catch (Exception e) {
            AZusLog.e("PayServiceImpl", "exception = " + e);
        }
    }

    @Override
    public void chargeByCoin(long productId, String orderUUID) {
        // Held by the callback, which later marks this same user object as VIP and stores it back
        // as the current user.
        final CurrentUser cu = LoginedUserMgr.getCurrentLoginedUser();
        if (cu == null) {
            return;
        }
        
        ChargeByCoinRequest.Builder builder = new ChargeByCoinRequest.Builder();
        builder.uid = cu.getUserId();
        builder.device_type = 1;
        builder.product_id = productId;
        // The caller's order UUID travels as ext_flow_id.
        builder.ext_flow_id = orderUUID;
        builder.baseinfo(HelperFunc.getMobRequestBase());
        
        try {
            SocketRpcProxy.asyncSendRequest("charge.chargeByCoin", builder.build().toByteArray(), 10, new CocoSocketAsyncCallbackBase() {
                @Override
                public void ResponseFail(int errorCode, String errMsg, String method, byte[] buffer) {
                    super.ResponseFail(errorCode, errMsg, method, buffer);
                    sendFailBroadcast(errorCode);
                }
                
                @Override
                public void ResponseSuccess(String method, byte[] reqParam, byte[] rspParam) {
                    super.ResponseSuccess(method, reqParam, rspParam);
                    try {
                        ChargeByCoinResponse response = new Wire().parseFrom(rspParam, ChargeByCoinResponse.class);
                        // No cache is kept for this call; the outcome reaches the app only through
                        // the ACTION_CHARGE_BY_COIN broadcast.
                        if (response.ret == 0) {
                            sendSuccessBroadcast(response);
                        } else {
                            sendFailBroadcast(response.ret);
                        }
                    } catch (Throwable e) {
                        sendFailBroadcast(-1);
                    }
                }

                // The extras are set first, then the balance, VIP flag and expiry are written and
                // the user is saved as current, and only then are the broadcasts sent, so
                // receivers reading the current user already see the new VIP state.
                private void sendSuccessBroadcast(ChargeByCoinResponse response) {
                    AZusLog.e("PayServiceImpl", "chargeByCoin ResponseSuccess");
                    Intent intent = new Intent("ACTION_CHARGE_BY_COIN");
                    intent.putExtra("retCode", 0);
                    intent.putExtra("KEY_CHARGE_BY_COIN_VIP_EXPIRE", response.vip_expire_time);
                    intent.putExtra("KEY_CHARGE_BY_COIN_BALANCE", response.balance);
                    updateLoginedUserCoins(response.balance);
                    cu.setVip(true);
                    cu.setVipExpireDate(response.vip_expire_time);
                    LoginedUserMgr.setCurrentLoginedUser(cu);
                    CocoLocalBroadcastUtil.sendLocalBroadcast(intent);
                    Intent intent4 = new Intent("ACTION_GOOPAY_VIP_RESULT");
                    // This is always 0 here, because the method is reached only when ret is 0.
                    intent4.putExtra("retCode", response.ret);
                    CocoLocalBroadcastUtil.sendLocalBroadcast(intent4);
                }

                private void sendFailBroadcast(int retCode) {
                    AZusLog.e("PayServiceImpl", "chargeByCoin ResponseFail");
                    Intent intent = new Intent("ACTION_CHARGE_BY_COIN");
                    intent.putExtra("retCode", retCode);
                    CocoLocalBroadcastUtil.sendLocalBroadcast(intent);
                }
                
            }, true, false);

        } catch (Exception e) {
            AZusLog.e("PayServiceImpl", "exception = " + e);
        }
    }

    @Override
    public CoinRecordsResult getCoinRecordByClient(boolean isLoadMore, boolean update) {
        // isLoadMore matters only when a load happens; otherwise the cached records come back
        // unchanged.
        if (coinRecords == null || update) {
            loadCoinRecords(isLoadMore);
        }
        return coinRecords;
    }
    
    private void loadCoinRecords(final boolean isLoadMore) {
        final CurrentUser cu = LoginedUserMgr.getCurrentLoginedUser();
        if (cu == null) {
            return;
        }
        
        GetCoinRecordByClientRequest.Builder builder = new GetCoinRecordByClientRequest.Builder();
        builder.uid = cu.getUserId();
        builder.baseinfo(HelperFunc.getMobRequestBase());
        // A load-more sends the cursor from the last saved page; with no cache yet the first page
        // is requested. The cursor can be -1 when the previous reply had none.
        if (isLoadMore && coinRecords != null) {
            builder.extra_info = coinRecords.next_extra_info;
        }
        
        try {
            SocketRpcProxy.asyncSendRequest("charge.getCoinRecordByClient", builder.build().toByteArray(), 10, new CocoSocketAsyncCallbackBase() {
                @Override
                public void ResponseFail(int errorCode, String errMsg, String method, byte[] buffer) {
                    super.ResponseFail(errorCode, errMsg, method, buffer);
                    sendFailBroadcast(errorCode);
                }
                
                @Override
                public void ResponseSuccess(String method, byte[] reqParam, byte[] rspParam) {
                    super.ResponseSuccess(method, reqParam, rspParam);
                    try {
                        GetCoinRecordByClientResponse response = new Wire().parseFrom(rspParam, GetCoinRecordByClientResponse.class);
                        if (response.ret == 0) {
                            sendSuccessBroadcast(response);
                        } else {
                            sendFailBroadcast(response.ret);
                        }
                    } catch (Throwable e) {
                        sendFailBroadcast(-1);
                    }
                }

                private void sendSuccessBroadcast(GetCoinRecordByClientResponse response) {
                    AZusLog.e("PayServiceImpl", "getCoinRecordByClient ResponseSuccess");
                    // Records are merged before the broadcast so receivers read the updated cache.
                    saveCoinRecords(response, isLoadMore);
                    Intent intent = new Intent("ACTION_COIN_RECORDS");
                    intent.putExtra("retCode", 0);
                    intent.putExtra("KEY_COIN_RECORDS_IS_LOAD_MORE", isLoadMore);
                    CocoLocalBroadcastUtil.sendLocalBroadcast(intent);
                }

                private void sendFailBroadcast(int retCode) {
                    AZusLog.e("PayServiceImpl", "getCoinRecordByClient ResponseFail");
                    Intent intent = new Intent("ACTION_COIN_RECORDS");
                    intent.putExtra("retCode", retCode);
                    intent.putExtra("KEY_COIN_RECORDS_IS_LOAD_MORE", isLoadMore);
                    CocoLocalBroadcastUtil.sendLocalBroadcast(intent);
                }
                
            }, true, false);

        } catch (Exception e) {
            AZusLog.e("PayServiceImpl", "exception = " + e);
        }
    }
    
    /**
     * A first-page load clears and refills the list, a load-more appends: with 20 cached records,
     * a load-more of 10 gives 30, while a refresh returning 10 leaves 10.
     */
    private void saveCoinRecords(GetCoinRecordByClientResponse response, boolean isLoadMore) {
        if (coinRecords == null) {
            coinRecords = new CoinRecordsResult();
        }
        
        if (!isLoadMore) {
            coinRecords.records.clear();
        }
        
        coinRecords.records.addAll(response.record);
        // A missing has_more counts as false and a missing next_extra_info is stored as -1, and
        // that -1 is what the next load-more sends.
        coinRecords.has_more = response.has_more == null ? false : response.has_more.booleanValue();
        coinRecords.next_extra_info = response.next_extra_info == null ? -1 : response.next_extra_info.longValue();
        coinRecords.ret = response.ret;
    }
}
