/*
 * Runs in-app billing purchases and has the server verify each one before it is consumed.
 * startSetup creates the BillingClient once; after a successful setup it registers a receiver for
 * purchase-update broadcasts, marks setup as done and, if a user is logged in, queries inventory.
 * Every purchase, whether from launchPurchase or from an inventory query, passes through
 * verifyPurchase, which picks a server call or local handling by product id and consumes only what
 * it accepts. Results and errors leave the class as local broadcasts. All billing calls share one
 * BillingClient, and a client that reports another async operation in progress becomes an error
 * broadcast.
 */
package com.braranor.cocovoice.bizlogicservice.pay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import com.obrilia.android.util.AZusLog;
import com.braranor.cocovoice.bizlogicservice.impl.socket.EmptyAsyncCallback;
import com.braranor.cocovoice.bizlogicservice.impl.socket.SocketRpcClient;
import com.braranor.cocovoice.dao.LoginedUserManager;
import com.braranor.cocovoice.dao.model.CurrentUser;
import com.braranor.cocovoice.proto.WireUtils;
import com.braranor.cocovoice.utils.AppUtils;
import com.braranor.cocovoice.utils.LocalBroadcastHelper;
import com.braranor.cocovoice.utils.broadcast.BillingClient;
import com.braranor.cocovoice.utils.broadcast.BillingInventory;
import com.braranor.cocovoice.utils.broadcast.BillingResult;
import com.braranor.cocovoice.utils.broadcast.PurchaseInfo;
import com.braranor.cocovoice.utils.broadcast.ScreenOffReceiver;
import com.selvevik.javaserver.charge.proto.VerifyCoinOrderRequest;
import com.selvevik.javaserver.charge.proto.VerifyCoinOrderResponse;
import com.selvevik.javaserver.charge.proto.VerifyOrderRequest;
import com.selvevik.javaserver.charge.proto.VerifyOrderResponse;

import org.json.JSONObject;

class GooglePayServiceImpl implements ScreenOffReceiver.Listener {
    /**
     * Built in startSetup and used by every billing call, so it is null until startSetup runs.
     */
    BillingClient helper;
    ScreenOffReceiver receiver;
    /**
     * True only after a successful setup; launchPurchase refuses to run until then, and startSetup
     * returns at once afterwards.
     */
    private boolean setupDone;

    public void startSetup (Context context, final boolean showInitError) {
        if(setupDone) {
            return;
        }
        // 构造BillingClient
        helper = new BillingClient(context);

        helper.enableDebugLogging(true);

        // 设置Setup生命周期监听
        AZusLog.d("GooglePayServiceImpl", "Starting setup.");
        helper.startSetup(new BillingClient.SetupListener() {
            @Override
            public void onSetupFinished(BillingResult result) {
                AZusLog.d("GooglePayServiceImpl","Setup finished.");

                //初始化失败，Billing不可用
                if (!result.isSuccess()) {
                    // 通知UI
                    if(showInitError) {
                        notifyInitError();
                    }
                    return;
                }

                if (helper == null) return;
                // 注册接收购买更新广播
                if(!setupDone) {
                    receiver = new ScreenOffReceiver(GooglePayServiceImpl.this);
                    IntentFilter filter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
                    context.registerReceiver(receiver, filter);
                }
                setupDone = true;
                // 查询已有的购买的订单信息
                AZusLog.d("GooglePayServiceImpl","Setup successful. Querying inventory.");
                CurrentUser loginedUser = LoginedUserManager.getCurrentUser();
                // With no logged-in user, setup still counts as done but inventory is not queried,
                // since verifyPurchase would skip every purchase without a user.
                if(loginedUser == null) return;
                queryInventory();
            }
        });
    }

    /*
    订单消费流程结束后调用
     */
    public void onConsumed() {
    }

    @Override
    public void onTriggered() {
        AZusLog.d("GooglePayServiceImpl", "Received broadcast notification. Querying inventory.");
        try {
            // Re-queries inventory so that every owned purchase, including any not yet consumed,
            // goes through verifyPurchase again.
            helper.queryInventoryAsync(inventoryListener);
        } catch (BillingClient.AsyncInProgressException asyncException) {
            broadcastError("Error querying inventory. Another async operation in progress.");
        }
    }

    //启动产品购买流程
    public void launchPurchase(Activity activity, String productId, String gameData) {
        if(!setupDone) {
            notifyInitError();
            return;
        }
        setLoading(true);
        try {
            // 10001 is passed as the request code, and purchaseListener is given the outcome of
            // the flow.
            helper.launchPurchaseFlow(activity, productId, 10001, purchaseListener, gameData);
        } catch (BillingClient.AsyncInProgressException asyncException) {
            broadcastError("Error launching purchase flow. Another async operation in progress.");
            setLoading(false);
        }catch(Exception e){
            broadcastError("Error launching purchase flow. Another async operation in progress.");
            setLoading(false);
        }
    }

    public void queryInventory() {
        try {
            helper.queryInventoryAsync(inventoryListener);
        } catch (BillingClient.AsyncInProgressException asyncException) {
            broadcastError("Error querying inventory. Another async operation in progress.");
        }
    }

    public void handleActivityResult(final int requestCode, final int resultCode, final Intent data) {
        AZusLog.d("GooglePayServiceImpl", "onActivityResult("+requestCode+","+resultCode+","+data);
        if (helper == null) return;

        // Only forwards the result; BillingClient decides whether it belongs to the purchase flow.
        boolean handled = helper.handleActivityResult(requestCode, resultCode, data);
        if (handled) {
            AZusLog.d("GooglePayServiceImpl", "onActivityResult handled by IABUtil.");
        }
    }

    BillingClient.PurchaseListener purchaseListener = new BillingClient.PurchaseListener() {
        @Override
        public void onPurchaseFinished(BillingResult result, PurchaseInfo purchase) {
            AZusLog.d("GooglePayServiceImpl","Purchase finished: " + result + ", purchase: " + purchase);
            if (helper == null) return;
            // A failed purchase ends loading here, while a successful one stays loading until
            // consumeListener finishes.
            if (result.isFailure()) {
                broadcastError("Error purchasing: " + result);
                setLoading(false);
                return;
            }
            AZusLog.d("GooglePayServiceImpl", "Purchase successful.");
            verifyPurchase(purchase);
        }
    };

    BillingClient.InventoryListener inventoryListener = new BillingClient.InventoryListener() {
        @Override
        public void onInventoryQueried(BillingResult result, BillingInventory inventory) {
            AZusLog.d("GooglePayServiceImpl","Query inventory finished.");
            if (helper == null) return;

            // 有错误发生
            if (result.isFailure()) {
                broadcastError("Failed to query inventory: " + result);
                return;
            }
            AZusLog.d("GooglePayServiceImpl", "Query inventory was successful.");

            // Every owned purchase is verified, not only the newest, so purchases left unconsumed
            // by an earlier session are verified and consumed here.
            for (PurchaseInfo p : inventory.getAllPurchases()){
                verifyPurchase(p);
            }
            return;

        }
    };

    BillingClient.ConsumeListener consumeListener = new BillingClient.ConsumeListener() {
        @Override
        public void onConsumeFinished(PurchaseInfo purchase, BillingResult result) {
            AZusLog.d("GooglePayServiceImpl", "Consumption finished. Purchase: " + purchase + ", result: " + result);

            if (helper == null) return;

            // onConsumed and setLoading(false) run whether consumption succeeded or not.
            if (result.isSuccess()) {
                AZusLog.d("GooglePayServiceImpl", "Consumption successful. Provisioning.");
            }
            else {
                broadcastError("Error while consuming: " + result);
            }
            onConsumed();
            setLoading(false);
            AZusLog.d("GooglePayServiceImpl", "End consumption flow.");
        }
    };

    /*
    向服务器验证购买信息
     */
    private void verifyPurchase(final  PurchaseInfo purchase){
        if(purchase == null){
            return;
        }
        
        CurrentUser loginedUser = LoginedUserManager.getCurrentUser();
        if(loginedUser == null)    return;

        String productId = purchase.getSku();
        //productId是空
        AZusLog.i("GooglePayServiceImpl","chromium---------doVerify-"+productId);
        // Purchases without a product id are ignored and never consumed.
        if( TextUtils.isEmpty(productId))
            return;
        //服务器验证VIP购买信息
        if(productId.contains("soma.im.vip")){
            final Intent intent = new Intent("ACTION_GOOPAY_VIP_RESULT");
            try {
                VerifyOrderRequest.Builder builder = new VerifyOrderRequest.Builder();
                builder.uid = loginedUser.getUserId();
                builder.baseinfo(AppUtils.getBaseInfo());
                builder.device_type = 1;
                // The receipt is a JSON object with the raw purchase JSON under
                // INAPP_PURCHASE_DATA and its signature under INAPP_DATA_SIGNATURE; device_type is
                // fixed at 1.
                JSONObject jsonDetails = new JSONObject();
                jsonDetails.put("INAPP_PURCHASE_DATA", purchase.getOriginalJson());
                jsonDetails.put("INAPP_DATA_SIGNATURE", purchase.getSignature());
                builder.receipt = jsonDetails.toString();

                SocketRpcClient.callMethod("charge.verifyOrder", builder.build()
                        .toByteArray(), 10, new EmptyAsyncCallback() {
                    @Override
                    public void ResponseSuccess(String errstr, byte[] payload,
                                                byte[] reservation) {
                        try {
                            VerifyOrderResponse resp = WireUtils.parseMessage(reservation,
                                    VerifyOrderResponse.class);
                            // The purchase is consumed only when the server returns ret 0;
                            // otherwise it stays owned and is verified again on the next inventory
                            // query.
                            if(resp.ret == 0) {
                                consumePurchase(purchase);

                                // The current user is read again here and its VIP flag and expiry
                                // are written back with setCurrentUser; if no user is logged in
                                // now, the method returns before the broadcast.
                                CurrentUser loginedUser = LoginedUserManager.getCurrentUser();
                                if(loginedUser == null)    return;
                                loginedUser.setVip(true);
                                loginedUser.setVipExpireDate(resp.vip_expire_time);
                                LoginedUserManager.setCurrentUser(loginedUser);
                            }
                            // retCode holds the server ret here, the transport errcode in
                            // ResponseFail, or -1 after any local exception.
                            intent.putExtra("retCode", resp.ret);
                        } catch (Throwable e) {
                            AZusLog.e("GooglePayServiceImpl", "exception = " + e);
                            intent.putExtra("retCode", -1);
                        }
                        LocalBroadcastHelper.sendLocalBroadcast(intent);
                    }

                    @Override
                    public void ResponseFail(int errcode, String errstr,
                                             String desc, byte[] errPayload) {
                        intent.putExtra("retCode", errcode);
                        LocalBroadcastHelper.sendLocalBroadcast(intent);
                    }
                }, true,false);
            }catch (Exception e) {
                AZusLog.e("GooglePayServiceImpl", "exception = " + e);
                intent.putExtra("retCode", -1);
                LocalBroadcastHelper.sendLocalBroadcast(intent);
            }
        }
        //服务器验证COCO币购买信息
        else if(productId.contains("soma.im.coins")){
            final Intent intent = new Intent("ACTION_GOOPAY_COIN_RESULT");
            try {
                VerifyCoinOrderRequest.Builder builder = new VerifyCoinOrderRequest.Builder();
                builder.uid = loginedUser.getUserId();
                builder.baseinfo(AppUtils.getBaseInfo());
                builder.device_type = 1;
                JSONObject jsonDetails = new JSONObject();
                jsonDetails.put("INAPP_PURCHASE_DATA", purchase.getOriginalJson());
                jsonDetails.put("INAPP_DATA_SIGNATURE", purchase.getSignature());
                builder.receipt = jsonDetails.toString();

                SocketRpcClient.callMethod("charge.verifyCoinOrder", builder.build().toByteArray(), 10, new EmptyAsyncCallback() {
                    @Override
                    public void ResponseSuccess(String errstr, byte[] payload, byte[] reservation) {
                        try {
                            VerifyCoinOrderResponse resp = WireUtils.parseMessage(reservation, VerifyCoinOrderResponse.class);
                            // Same flow as the VIP branch, except that success only sets the
                            // current user object's coin balance from resp.balance.
                            if (resp.ret == 0) {
                                consumePurchase(purchase);
                                AZusLog.i("GooglePayServiceImpl", "chromium---------购买Coin-" + resp.ret);
                                CurrentUser loginedUser = LoginedUserManager.getCurrentUser();
                                if(loginedUser == null)    return;
                                loginedUser.setCoins(resp.balance);
                            }
                            intent.putExtra("retCode", resp.ret);
                        } catch (Throwable e) {
                            AZusLog.e("GooglePayServiceImpl", "exception = " + e);
                            intent.putExtra("retCode", -1);
                        }
                        LocalBroadcastHelper.sendLocalBroadcast(intent);
                    }

                    @Override
                    public void ResponseFail(int errcode, String errstr, String desc, byte[] errPayload) {
                        intent.putExtra("retCode", errcode);
                        LocalBroadcastHelper.sendLocalBroadcast(intent);
                    }
                }, true,false);
            }catch (Exception e) {
                AZusLog.e("GooglePayServiceImpl", "exception = " + e);
                intent.putExtra("retCode", -1);
                LocalBroadcastHelper.sendLocalBroadcast(intent);
            }
        }
        else if(productId.contains("soma.leisure")){
            AZusLog.i("GooglePayServiceImpl","chromium---------购买"+productId+"-- state -->" + purchase.getPurchaseState());
            // These purchases get no server check; only purchase state 0 is consumed and reported,
            // with retCode 0, the sku and the order id.
            if(purchase.getPurchaseState() == 0) {
                if(purchase != null) {
                    consumePurchase(purchase);
                }
                final Intent intent = new Intent("ACTION_GOOPAY_GAME_RESULT");
                intent.putExtra("retCode", 0);
                intent.putExtra("result_payinfo_productid", purchase.getSku());
                intent.putExtra("result_payinfo_transactionid", purchase.getOrderId());
                LocalBroadcastHelper.sendLocalBroadcast(intent);
            }
        }
    }

    private void consumePurchase(PurchaseInfo purchase){
        try {
            // Consumption finishes in consumeListener; if the client is busy, only an error
            // broadcast results and the purchase stays owned for a later inventory query.
            helper.consumeAsync(purchase, consumeListener);
        } catch (BillingClient.AsyncInProgressException asyncException) {
            broadcastError("Error consuming gas. Another async operation in progress.");
        }
    }

    void setLoading(boolean loading) {
    }

    void broadcastError(String msg) {
        // Sent as ACTION_GOOPAY_ERRORMSG with the text under KEY_GOOPAY_ERRORMSG.
        final Intent intent = new Intent("ACTION_GOOPAY_ERRORMSG");
        intent.putExtra("KEY_GOOPAY_ERRORMSG", msg);
        LocalBroadcastHelper.sendLocalBroadcast(intent);
    }

    void notifyInitError() {
        // Carries no extras; the action alone signals that billing setup failed or has not
        // finished.
        final Intent intent = new Intent("ACTION_GOOPAY_INITERROR");
        LocalBroadcastHelper.sendLocalBroadcast(intent);
    }

    public boolean isSetupDone() {
        return setupDone;
    }
}
