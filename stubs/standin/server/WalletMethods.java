/*
 * Stand-in for the app's server (a server that can't be had): VIP, coins and the wallet (charge.*,
 * walletproxy.*). Products are the server's catalogs (empty until filled). A store receipt is
 * good only for a purchase a test set as paid (the store itself can't be had), so everything bought
 * with cash stays unpaid otherwise. Buying with coins spends the user's coin balance, which starts
 * at 0. The wallet keeps balances per coin with a payment password set after an SMS code; its
 * deposit addresses receive only what a test's own call deposits (no chain behind them); a
 * transfer reaches the receiver's chat as a transfer message from the payer. A payment order
 * (walletproxy.createOneCardPayOrder) is recorded with a checkout page that shows its state; it
 * stays unpaid unless a test's own call pays it.
 */
package standin.server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.selvevik.errorcode.proto.ECocoErrorcode;
import com.selvevik.javaserver.charge.proto.CashChargeCoinProductPB;
import com.selvevik.javaserver.charge.proto.CashChargeProductPB;
import com.selvevik.javaserver.charge.proto.ChargeByCoinRequest;
import com.selvevik.javaserver.charge.proto.ChargeByCoinResponse;
import com.selvevik.javaserver.charge.proto.CoinProductPB;
import com.selvevik.javaserver.charge.proto.GetCashChargeCoinProductListRequest;
import com.selvevik.javaserver.charge.proto.GetCashChargeCoinProductListResponse;
import com.selvevik.javaserver.charge.proto.GetCashChargeProductListRequest;
import com.selvevik.javaserver.charge.proto.GetCashChargeProductListResponse;
import com.selvevik.javaserver.charge.proto.GetCoinProductListRequest;
import com.selvevik.javaserver.charge.proto.GetCoinProductListResponse;
import com.selvevik.javaserver.charge.proto.GetCoinRecordByClientPB;
import com.selvevik.javaserver.charge.proto.GetCoinRecordByClientRequest;
import com.selvevik.javaserver.charge.proto.GetCoinRecordByClientResponse;
import com.selvevik.javaserver.charge.proto.VerifyCoinOrderRequest;
import com.selvevik.javaserver.charge.proto.VerifyCoinOrderResponse;
import com.selvevik.javaserver.charge.proto.VerifyOrderRequest;
import com.selvevik.javaserver.charge.proto.VerifyOrderResponse;
import com.selvevik.javaserver.imchatserver.proto.EChatSubItemType;
import com.selvevik.javaserver.imchatserver.proto.IMChatWalletTransferItemPB;
import com.selvevik.javaserver.imchatserver.proto.P2PMessageNotify;
import com.selvevik.javaserver.imwallet.proto.CreateOneCardPayOrderRequest;
import com.selvevik.javaserver.imwallet.proto.CreateOneCardPayOrderResponse;
import com.selvevik.javaserver.imwallet.proto.GetAuthCodeRequest;
import com.selvevik.javaserver.imwallet.proto.GetAuthCodeResponse;
import com.selvevik.javaserver.imwallet.proto.GetUserCoinAccountDepositAddressRequest;
import com.selvevik.javaserver.imwallet.proto.GetUserCoinAccountDepositAddressResponse;
import com.selvevik.javaserver.imwallet.proto.GetUserCoinAccountRequest;
import com.selvevik.javaserver.imwallet.proto.GetUserCoinAccountResponse;
import com.selvevik.javaserver.imwallet.proto.HasPayPwdRequest;
import com.selvevik.javaserver.imwallet.proto.HasPayPwdResponse;
import com.selvevik.javaserver.imwallet.proto.HiCoinGetUserCoinAccountDepositAddressRequest;
import com.selvevik.javaserver.imwallet.proto.HiCoinGetUserCoinAccountDepositAddressResponse;
import com.selvevik.javaserver.imwallet.proto.HiCoinGetUserCoinAccountRequest;
import com.selvevik.javaserver.imwallet.proto.HiCoinGetUserCoinAccountResponse;
import com.selvevik.javaserver.imwallet.proto.HiCoinListUserCoinAccountRequest;
import com.selvevik.javaserver.imwallet.proto.HiCoinListUserCoinAccountResponse;
import com.selvevik.javaserver.imwallet.proto.HiCoinTransferByUidRequest;
import com.selvevik.javaserver.imwallet.proto.HiCoinTransferByUidResponse;
import com.selvevik.javaserver.imwallet.proto.HiCoinUserCoinAccountPB;
import com.selvevik.javaserver.imwallet.proto.HiCoinWithdrawByAddressRequest;
import com.selvevik.javaserver.imwallet.proto.HiCoinWithdrawByAddressResponse;
import com.selvevik.javaserver.imwallet.proto.ListUserCoinAccountRequest;
import com.selvevik.javaserver.imwallet.proto.ListUserCoinAccountResponse;
import com.selvevik.javaserver.imwallet.proto.ResetPayPwdRequest;
import com.selvevik.javaserver.imwallet.proto.ResetPayPwdResponse;
import com.selvevik.javaserver.imwallet.proto.SetPayPwdRequest;
import com.selvevik.javaserver.imwallet.proto.SetPayPwdResponse;
import com.selvevik.javaserver.imwallet.proto.TransferByUidRequest;
import com.selvevik.javaserver.imwallet.proto.TransferByUidResponse;
import com.selvevik.javaserver.imwallet.proto.UserCoinAccountPB;
import com.selvevik.javaserver.imwallet.proto.VerifyAuthCodeRequest;
import com.selvevik.javaserver.imwallet.proto.VerifyAuthCodeResponse;
import com.selvevik.javaserver.imwallet.proto.VerifyPayPwdRequest;
import com.selvevik.javaserver.imwallet.proto.VerifyPayPwdResponse;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import okio.ByteString;

final class WalletMethods extends Methods {

    /** CoinProductPB.product_type / record product types. */
    static final int PRODUCT_VIP = 1;
    static final int PRODUCT_STICKER = 2;
    /** coins bought with cash (charge.verifyCoinOrder) */
    static final int PRODUCT_RECHARGE = 3;
    /** Record charge types: coins spent, coins bought. */
    static final int CHARGE_SPENT = 1;
    static final int CHARGE_RECHARGED = 2;
    /** A wallet SMS code stays valid this long. */
    static final long AUTH_CODE_LIFETIME = 10 * 60 * 1000L;
    /** Wrong payment passwords in a row before the wallet refuses more tries. */
    static final int PAY_PWD_TRIES = 5;

    private static final int INVALID = ECocoErrorcode.ECocoErrorcode_INVALID_PARAM.getValue();
    private static final int RECEIPT_NOT_VALID = ECocoErrorcode.CHARGE_RECEIPT_NOT_VALID.getValue();

    private WalletMethods(StandinServer server) {
        super(server);
    }

    static WalletMethods register(StandinServer server) {
        WalletMethods m = new WalletMethods(server);
        server.addRpcMethod("charge.getCoinProductList", m::getCoinProductList);
        server.addRpcMethod("charge.chargeByCoin", m::chargeByCoin);
        server.addRpcMethod("charge.getCashChargeCoinProductList", m::getCashChargeCoinProductList);
        server.addRpcMethod("charge.getCashChargeProductList", m::getCashChargeProductList);
        server.addRpcMethod("charge.verifyCoinOrder", m::verifyCoinOrder);
        server.addRpcMethod("charge.verifyOrder", m::verifyOrder);
        server.addRpcMethod("charge.getCoinRecordByClient", m::getCoinRecordByClient);
        server.addRpcMethod("walletproxy.listUserCoinAccount", m::listUserCoinAccount);
        server.addRpcMethod("walletproxy.getUserCoinAccount", m::getUserCoinAccount);
        server.addRpcMethod("walletproxy.getUserCoinAccountDepositAddress", m::getUserCoinAccountDepositAddress);
        server.addRpcMethod("walletproxy.hiCoinListUserCoinAccount", m::hiCoinListUserCoinAccount);
        server.addRpcMethod("walletproxy.hiCoinGetUserCoinAccount", m::hiCoinGetUserCoinAccount);
        server.addRpcMethod("walletproxy.hiCoinGetUserCoinAccountDepositAddress", m::hiCoinGetUserCoinAccountDepositAddress);
        server.addRpcMethod("walletproxy.hasPayPwd", m::hasPayPwd);
        server.addRpcMethod("walletproxy.getAuthCode", m::getAuthCode);
        server.addRpcMethod("walletproxy.verifyAuthCode", m::verifyAuthCode);
        server.addRpcMethod("walletproxy.setPayPwd", m::setPayPwd);
        server.addRpcMethod("walletproxy.resetPayPwd", m::resetPayPwd);
        server.addRpcMethod("walletproxy.verifyPayPwd", m::verifyPayPwd);
        server.addRpcMethod("walletproxy.transferByUid", m::transferByUid);
        server.addRpcMethod("walletproxy.hiCoinTransferByUid", m::hiCoinTransferByUid);
        server.addRpcMethod("walletproxy.hiCoinWithdrawByAddress", m::hiCoinWithdrawByAddress);
        server.addRpcMethod("walletproxy.createOneCardPayOrder", m::createOneCardPayOrder);
        return m;
    }

    /** The checkout page of the payment orders: /onecard/{pay order id}. */
    void registerHttp(HttpServer http) {
        http.createContext("/onecard/", this::orderPage);
    }

    /* ---------- VIP and coins ---------- */

    /** Adds months of VIP from the later of now and the current end; returns the new end. */
    private static long addVipMonths(StandinState.User u, long months) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(Math.max(System.currentTimeMillis(), u.vipExpire));
        c.add(Calendar.MONTH, (int) months);
        u.vipExpire = c.getTimeInMillis();
        return u.vipExpire;
    }

    private void record(StandinState.User u, int chargeType, int productType, String productId, long coins, long vipMonths, String price) {
        GetCoinRecordByClientPB.Builder b = new GetCoinRecordByClientPB.Builder()
                .date(System.currentTimeMillis())
                .product_id(productId)
                .product_type(productType)
                .coin_amount(coins)
                .charge_type(chargeType)
                .vip_duration(vipMonths)
                .recharge_price(price);
        u.coinRecords.add(0, b.build());
    }

    private byte[] getCoinProductList(long uid, byte[] req) throws Exception {
        GetCoinProductListRequest r = parse(req, GetCoinProductListRequest.class);
        StandinState.User me = caller(uid);
        List<CoinProductPB> l = new ArrayList<CoinProductPB>();
        synchronized (state) {
            for (CoinProductPB p : state.coinProducts.values()) {
                if (r.product_type == null || r.product_type.equals(p.product_type)) {
                    l.add(p);
                }
            }
            return new GetCoinProductListResponse.Builder().ret(OK).product_list(l).balance(me.coins).build().toByteArray();
        }
    }

    /** Buys a product with coins: VIP months are added; the balance must cover the price. */
    private byte[] chargeByCoin(long uid, byte[] req) throws Exception {
        ChargeByCoinRequest r = parse(req, ChargeByCoinRequest.class);
        StandinState.User me = caller(uid);
        synchronized (state) {
            CoinProductPB p = state.coinProducts.get(val(r.product_id));
            if (p == null) {
                return new ChargeByCoinResponse.Builder().ret(INVALID).balance(me.coins).build().toByteArray();
            }
            if (me.coins < p.coin_amount) {
                return new ChargeByCoinResponse.Builder()
                        .ret(code(ECocoErrorcode.COIN_NOT_ENOUGH)).balance(me.coins).vip_expire_time(me.vipExpire).build().toByteArray();
            }
            me.coins -= p.coin_amount;
            if (p.product_type == PRODUCT_VIP) {
                addVipMonths(me, val(p.vip_duration));
            }
            record(me, CHARGE_SPENT, p.product_type, String.valueOf(p.product_id), p.coin_amount, val(p.vip_duration), null);
            server.log("uid " + uid + " bought product " + p.product_id + " for " + p.coin_amount + " coins");
            return new ChargeByCoinResponse.Builder().ret(OK).balance(me.coins).vip_expire_time(me.vipExpire).build().toByteArray();
        }
    }

    private byte[] getCashChargeCoinProductList(long uid, byte[] req) throws Exception {
        parse(req, GetCashChargeCoinProductListRequest.class);
        StandinState.User me = caller(uid);
        synchronized (state) {
            return new GetCashChargeCoinProductListResponse.Builder().ret(OK)
                    .product_list(new ArrayList<CashChargeCoinProductPB>(state.cashCoinProducts.values()))
                    .balance(me.coins).build().toByteArray();
        }
    }

    private byte[] getCashChargeProductList(long uid, byte[] req) throws Exception {
        parse(req, GetCashChargeProductListRequest.class);
        caller(uid);
        synchronized (state) {
            return new GetCashChargeProductListResponse.Builder().ret(OK)
                    .product_list(new ArrayList<CashChargeProductPB>(state.cashVipProducts.values())).build().toByteArray();
        }
    }

    /**
     * The product of a store receipt ({INAPP_PURCHASE_DATA, INAPP_DATA_SIGNATURE}) whose purchase
     * was paid and not used before; null otherwise. The purchase is used up.
     */
    private String paidProduct(String receipt) {
        try {
            JsonObject r = new JsonParser().parse(receipt).getAsJsonObject();
            JsonObject data = new JsonParser().parse(r.get("INAPP_PURCHASE_DATA").getAsString()).getAsJsonObject();
            String token = (data.has("purchaseToken") ? data.get("purchaseToken") : data.get("token")).getAsString();
            String product = data.get("productId").getAsString();
            synchronized (state) {
                if (product.equals(state.paidPurchases.get(token))) {
                    state.paidPurchases.remove(token);
                    return product;
                }
            }
        } catch (RuntimeException e) {
            server.log("receipt not readable: " + e);
        }
        return null;
    }

    /** Credits the coins of a paid coin purchase. */
    private byte[] verifyCoinOrder(long uid, byte[] req) throws Exception {
        VerifyCoinOrderRequest r = parse(req, VerifyCoinOrderRequest.class);
        StandinState.User me = caller(uid);
        String product = paidProduct(val(r.receipt));
        synchronized (state) {
            CashChargeCoinProductPB p = product == null ? null : state.cashCoinProducts.get(product);
            if (p == null) {
                return new VerifyCoinOrderResponse.Builder().ret(RECEIPT_NOT_VALID).balance(me.coins).build().toByteArray();
            }
            me.coins += p.coin_amount;
            record(me, CHARGE_RECHARGED, PRODUCT_RECHARGE, p.product_id, p.coin_amount, 0, p.price);
            return new VerifyCoinOrderResponse.Builder().ret(OK).balance(me.coins).build().toByteArray();
        }
    }

    /** Adds the VIP months of a paid VIP purchase. */
    private byte[] verifyOrder(long uid, byte[] req) throws Exception {
        VerifyOrderRequest r = parse(req, VerifyOrderRequest.class);
        StandinState.User me = caller(uid);
        String product = paidProduct(val(r.receipt));
        synchronized (state) {
            CashChargeProductPB p = product == null ? null : state.cashVipProducts.get(product);
            if (p == null) {
                return new VerifyOrderResponse.Builder().ret(RECEIPT_NOT_VALID).vip_expire_time(me.vipExpire).build().toByteArray();
            }
            addVipMonths(me, p.vip_duration);
            record(me, CHARGE_RECHARGED, PRODUCT_VIP, p.product_id, 0, p.vip_duration, p.price);
            return new VerifyOrderResponse.Builder().ret(OK).vip_expire_time(me.vipExpire).build().toByteArray();
        }
    }

    private byte[] getCoinRecordByClient(long uid, byte[] req) throws Exception {
        parse(req, GetCoinRecordByClientRequest.class);
        StandinState.User me = caller(uid);
        synchronized (state) {
            return new GetCoinRecordByClientResponse.Builder().ret(OK)
                    .record(new ArrayList<GetCoinRecordByClientPB>(me.coinRecords)).has_more(false).build().toByteArray();
        }
    }

    /* ---------- the wallet ---------- */

    private static BigDecimal balance(StandinState.User u, String code) {
        BigDecimal b = u.walletBalances.get(code);
        return b == null ? BigDecimal.ZERO : b;
    }

    /** The user's deposit address of a coin: fixed per user and coin. */
    private static String depositAddress(StandinState.User u, String code) {
        return code + "-" + Long.toHexString(u.uid * 31 + code.hashCode() & 0xFFFFFFFFL) + Long.toHexString(u.created);
    }

    private UserCoinAccountPB coinAccount(StandinState.User u, int type, String[] coin) {
        return new UserCoinAccountPB.Builder()
                .coin_type(type)
                .coin_code(coin[0])
                .icon_url(coin[1])
                .coin_balance(balance(u, coin[0]).toPlainString())
                .deposit_address(depositAddress(u, coin[0]))
                .build();
    }

    private HiCoinUserCoinAccountPB hiCoinAccount(StandinState.User u, String[] coin) {
        return new HiCoinUserCoinAccountPB.Builder()
                .symbol(coin[0])
                .icon(coin[1])
                .normal_balance(balance(u, coin[0]).toPlainString())
                .lock_balance("0")
                .deposit_address(depositAddress(u, coin[0]))
                .build();
    }

    /** The coin (code, icon) of the symbol, or null. */
    private String[] coinOf(String symbol) {
        for (String[] c : state.walletCoinTypes.values()) {
            if (c[0].equals(symbol)) {
                return c;
            }
        }
        return null;
    }

    /**
     * The accounts of the older, coin-type wallet. The app lists them beside the HiCoin accounts
     * (hiCoinListUserCoinAccount), which are where the wallet's coins are kept, so none is listed
     * here (a coin in both lists would show twice).
     */
    private byte[] listUserCoinAccount(long uid, byte[] req) throws Exception {
        parse(req, ListUserCoinAccountRequest.class);
        StandinState.User me = caller(uid);
        List<UserCoinAccountPB> l = new ArrayList<UserCoinAccountPB>();
        synchronized (state) {
            return new ListUserCoinAccountResponse.Builder().ret(OK).account(l).hasPayPwd(me.payPwd != null).build().toByteArray();
        }
    }

    private byte[] getUserCoinAccount(long uid, byte[] req) throws Exception {
        GetUserCoinAccountRequest r = parse(req, GetUserCoinAccountRequest.class);
        StandinState.User me = caller(uid);
        synchronized (state) {
            String[] coin = state.walletCoinTypes.get(val(r.coin_type));
            if (coin == null) {
                return new GetUserCoinAccountResponse.Builder().ret(INVALID).build().toByteArray();
            }
            return new GetUserCoinAccountResponse.Builder().ret(OK).account(coinAccount(me, val(r.coin_type), coin)).build().toByteArray();
        }
    }

    private byte[] getUserCoinAccountDepositAddress(long uid, byte[] req) throws Exception {
        GetUserCoinAccountDepositAddressRequest r = parse(req, GetUserCoinAccountDepositAddressRequest.class);
        StandinState.User me = caller(uid);
        synchronized (state) {
            String[] coin = state.walletCoinTypes.get(val(r.coin_type));
            if (coin == null) {
                return new GetUserCoinAccountDepositAddressResponse.Builder().ret(INVALID).build().toByteArray();
            }
            return new GetUserCoinAccountDepositAddressResponse.Builder().ret(OK).deposit_address(depositAddress(me, coin[0])).build().toByteArray();
        }
    }

    private byte[] hiCoinListUserCoinAccount(long uid, byte[] req) throws Exception {
        parse(req, HiCoinListUserCoinAccountRequest.class);
        StandinState.User me = caller(uid);
        List<HiCoinUserCoinAccountPB> l = new ArrayList<HiCoinUserCoinAccountPB>();
        synchronized (state) {
            for (String[] coin : state.walletCoinTypes.values()) {
                l.add(hiCoinAccount(me, coin));
            }
            return new HiCoinListUserCoinAccountResponse.Builder().ret(OK).account(l).hasPayPwd(me.payPwd != null).build().toByteArray();
        }
    }

    private byte[] hiCoinGetUserCoinAccount(long uid, byte[] req) throws Exception {
        HiCoinGetUserCoinAccountRequest r = parse(req, HiCoinGetUserCoinAccountRequest.class);
        StandinState.User me = caller(uid);
        synchronized (state) {
            String[] coin = coinOf(r.symbol);
            if (coin == null) {
                return new HiCoinGetUserCoinAccountResponse.Builder().ret(INVALID).build().toByteArray();
            }
            return new HiCoinGetUserCoinAccountResponse.Builder().ret(OK).account(hiCoinAccount(me, coin)).build().toByteArray();
        }
    }

    private byte[] hiCoinGetUserCoinAccountDepositAddress(long uid, byte[] req) throws Exception {
        HiCoinGetUserCoinAccountDepositAddressRequest r = parse(req, HiCoinGetUserCoinAccountDepositAddressRequest.class);
        StandinState.User me = caller(uid);
        synchronized (state) {
            String[] coin = coinOf(r.symbol);
            if (coin == null) {
                return new HiCoinGetUserCoinAccountDepositAddressResponse.Builder().ret(INVALID).build().toByteArray();
            }
            return new HiCoinGetUserCoinAccountDepositAddressResponse.Builder().ret(OK).deposit_address(depositAddress(me, coin[0])).build().toByteArray();
        }
    }

    private byte[] hasPayPwd(long uid, byte[] req) throws Exception {
        parse(req, HasPayPwdRequest.class);
        StandinState.User me = caller(uid);
        synchronized (state) {
            return new HasPayPwdResponse.Builder().ret(OK).hasPayPwd(me.payPwd != null).build().toByteArray();
        }
    }

    /** Sends a code of 4 digits (the app takes no other) to the caller's phone for setting the payment password; the SMS goes to the log. */
    private byte[] getAuthCode(long uid, byte[] req) throws Exception {
        parse(req, GetAuthCodeRequest.class);
        StandinState.User me = caller(uid);
        String code;
        synchronized (state) {
            code = state.digits(4);
            me.walletAuthCode = code;
            me.walletAuthCodeExpire = System.currentTimeMillis() + AUTH_CODE_LIFETIME;
            me.walletAuthCodeVerified = false;
        }
        server.log("SMS to +" + me.countrycode + " " + me.phone + ": " + code + " is your wallet verification code");
        return new GetAuthCodeResponse.Builder().ret(OK).build().toByteArray();
    }

    /** OK, or why the code is not the one sent. */
    private int checkAuthCode(StandinState.User me, String code) {
        if (me.walletAuthCode == null || me.walletAuthCodeExpire < System.currentTimeMillis()) {
            return code(ECocoErrorcode.ECocoErrorcode_WALLET_VERIFY_AUTH_CODE_EXPIRED);
        }
        return me.walletAuthCode.equals(code) ? OK : code(ECocoErrorcode.ECocoErrorcode_WALLET_VERIFY_AUTH_CODE_NOT_MATCH);
    }

    private byte[] verifyAuthCode(long uid, byte[] req) throws Exception {
        VerifyAuthCodeRequest r = parse(req, VerifyAuthCodeRequest.class);
        StandinState.User me = caller(uid);
        synchronized (state) {
            int ret = checkAuthCode(me, r.auth_code);
            me.walletAuthCodeVerified = ret == OK;
            return new VerifyAuthCodeResponse.Builder().ret(ret).build().toByteArray();
        }
    }

    /** Sets the payment password with the SMS code sent. */
    private byte[] setPayPwd(long uid, byte[] req) throws Exception {
        SetPayPwdRequest r = parse(req, SetPayPwdRequest.class);
        StandinState.User me = caller(uid);
        synchronized (state) {
            int ret = checkAuthCode(me, r.auth_code);
            if (ret == OK && (r.pay_pwd == null || r.pay_pwd.isEmpty())) {
                ret = INVALID;
            }
            if (ret == OK) {
                me.payPwd = r.pay_pwd;
                me.payPwdFailures = 0;
                me.walletAuthCode = null;
            }
            return new SetPayPwdResponse.Builder().ret(ret).build().toByteArray();
        }
    }

    /** OK, or why pwd is not the caller's payment password; counts the wrong ones. */
    private int checkPayPwd(StandinState.User me, String pwd) {
        if (me.payPwdFailures >= PAY_PWD_TRIES) {
            return code(ECocoErrorcode.ECocoErrorcode_WALLET_VERIFY_PAY_PWD_REACH_MAX_COUNT);
        }
        if (me.payPwd == null || !me.payPwd.equals(pwd)) {
            me.payPwdFailures++;
            return code(ECocoErrorcode.ECocoErrorcode_WALLET_TRANSFER_PAY_PWD_NOT_MATCH);
        }
        me.payPwdFailures = 0;
        return OK;
    }

    private byte[] resetPayPwd(long uid, byte[] req) throws Exception {
        ResetPayPwdRequest r = parse(req, ResetPayPwdRequest.class);
        StandinState.User me = caller(uid);
        synchronized (state) {
            int ret = checkPayPwd(me, r.old_pay_pwd);
            if (ret == OK) {
                me.payPwd = r.new_pay_pwd;
            }
            return new ResetPayPwdResponse.Builder().ret(ret).build().toByteArray();
        }
    }

    private byte[] verifyPayPwd(long uid, byte[] req) throws Exception {
        VerifyPayPwdRequest r = parse(req, VerifyPayPwdRequest.class);
        StandinState.User me = caller(uid);
        synchronized (state) {
            return new VerifyPayPwdResponse.Builder().ret(checkPayPwd(me, r.pay_pwd)).build().toByteArray();
        }
    }

    /**
     * Moves amount of the coin from the caller to another user, once per transfer uuid, after the
     * payment password; OK or why not.
     */
    private int transfer(long uid, String uuid, long to, String code, String amountText, String pwd) throws Exception {
        StandinState.User me = caller(uid);
        StandinState.User other = state.userByUid(to);
        synchronized (state) {
            if (uuid == null || state.walletTransfers.contains(uuid)) {
                return uuid == null ? INVALID : OK;
            }
            if (other == null || to == uid) {
                return code(ECocoErrorcode.ECocoErrorcode_WALLET_TRANSFER_RECEIVER_NOT_SUPPORT);
            }
            BigDecimal amount;
            try {
                amount = new BigDecimal(val(amountText));
            } catch (NumberFormatException e) {
                return INVALID;
            }
            if (amount.signum() <= 0) {
                return code(ECocoErrorcode.ECocoErrorcode_WALLET_TRANSFER_LESS_THAN_MIN_AMOUNT);
            }
            int ret = checkPayPwd(me, pwd);
            if (ret != OK) {
                return ret;
            }
            if (balance(me, code).compareTo(amount) < 0) {
                return code(ECocoErrorcode.ECocoErrorcode_WALLET_TRANSFER_ACCOUNT_BALANCE_NOT_ENOUGH);
            }
            me.walletBalances.put(code, balance(me, code).subtract(amount));
            other.walletBalances.put(code, balance(other, code).add(amount));
            state.walletTransfers.add(uuid);
        }
        server.log("wallet: uid " + uid + " sent " + amountText + " " + code + " to " + to);
        return OK;
    }

    private byte[] transferByUid(long uid, byte[] req) throws Exception {
        TransferByUidRequest r = parse(req, TransferByUidRequest.class);
        String[] coin;
        synchronized (state) {
            coin = state.walletCoinTypes.get(val(r.coin_type));
        }
        int ret = coin == null ? INVALID : transfer(uid, r.uuid, val(r.to_uid), coin[0], r.coin_amount, r.pay_pwd);
        if (ret == OK) {
            transferMessage(uid, val(r.to_uid), val(r.msgid), r.uuid, coin[0], r.coin_amount, r.extra_info);
        }
        return new TransferByUidResponse.Builder().ret(ret).build().toByteArray();
    }

    private byte[] hiCoinTransferByUid(long uid, byte[] req) throws Exception {
        HiCoinTransferByUidRequest r = parse(req, HiCoinTransferByUidRequest.class);
        String[] coin;
        synchronized (state) {
            coin = coinOf(r.symbol);
        }
        int ret = coin == null ? INVALID : transfer(uid, r.uuid, val(r.to_uid), coin[0], r.amount, r.pay_pwd);
        if (ret == OK) {
            transferMessage(uid, val(r.to_uid), val(r.msgid), r.uuid, coin[0], r.amount, r.extra_info);
        }
        return new HiCoinTransferByUidResponse.Builder().ret(ret).build().toByteArray();
    }

    /**
     * The transfer's message (EChatSubItemType 35) in the payer's chat with the receiver: sent
     * once per msgid to the receiver as a P2P message from the payer, whose app keeps its own copy.
     */
    private void transferMessage(long uid, long to, long msgid, String uuid, String code, String amount, String note) {
        StandinState.Message m;
        synchronized (state) {
            if (state.findMessage(uid, to, msgid) != null) {
                return;
            }
            IMChatWalletTransferItemPB item = new IMChatWalletTransferItemPB.Builder()
                    .uuid(uuid).coin_code(code).coin_amount(amount).extra_info(note).build();
            m = state.storeMessage(uid, to, msgid, new P2PMessageNotify.Builder()
                    .fromuid(uid).fromnickname(state.userByUid(uid).name).msgid(msgid).touid(to)
                    .type(EChatSubItemType.EChatSubItemType_Wallet_Transfer.getValue())
                    .data(ByteString.of(item.toByteArray())));
        }
        server.push(to, "P2PNtf", m.notify.toByteArray());
    }

    /**
     * Credits a deposit of amount of the coin to the user's deposit address, as the coin's chain
     * would (only a test calls this: there is no chain behind the addresses). False when the user
     * or the coin is unknown.
     */
    boolean deposit(long uid, String symbol, String amount) {
        synchronized (state) {
            StandinState.User u = state.userByUid(uid);
            String[] coin = coinOf(symbol);
            if (u == null || coin == null) {
                return false;
            }
            u.walletBalances.put(coin[0], balance(u, coin[0]).add(new BigDecimal(amount)));
        }
        server.log("wallet: deposit of " + amount + " " + symbol + " to uid " + uid);
        return true;
    }

    /** Takes amount of the coin out of the caller's wallet to an outside address, once per uuid. */
    private byte[] hiCoinWithdrawByAddress(long uid, byte[] req) throws Exception {
        HiCoinWithdrawByAddressRequest r = parse(req, HiCoinWithdrawByAddressRequest.class);
        StandinState.User me = caller(uid);
        int ret;
        synchronized (state) {
            String[] coin = coinOf(r.symbol);
            BigDecimal amount = null;
            try {
                amount = new BigDecimal(val(r.amount));
            } catch (NumberFormatException e) {
                // stays null: refused below
            }
            if (coin == null || amount == null || r.address == null || r.address.isEmpty() || r.uuid == null) {
                ret = INVALID;
            } else if (state.walletTransfers.contains(r.uuid)) {
                ret = OK;
            } else if (amount.signum() <= 0) {
                ret = code(ECocoErrorcode.ECocoErrorcode_WALLET_TRANSFER_LESS_THAN_MIN_AMOUNT);
            } else {
                ret = checkPayPwd(me, r.pay_pwd);
                if (ret == OK && balance(me, coin[0]).compareTo(amount) < 0) {
                    ret = code(ECocoErrorcode.ECocoErrorcode_WALLET_TRANSFER_ACCOUNT_BALANCE_NOT_ENOUGH);
                } else if (ret == OK) {
                    me.walletBalances.put(coin[0], balance(me, coin[0]).subtract(amount));
                    state.walletTransfers.add(r.uuid);
                    server.log("wallet: uid " + uid + " withdrew " + r.amount + " " + coin[0] + " to " + r.address);
                }
            }
        }
        return new HiCoinWithdrawByAddressResponse.Builder().ret(ret).build().toByteArray();
    }

    /* ---------- payment orders ---------- */

    /**
     * Records a payment order for a cash product (coins or VIP) at its price; the answer holds the
     * order's id and its checkout page. The order stays unpaid unless a test's call pays it.
     */
    private byte[] createOneCardPayOrder(long uid, byte[] req) throws Exception {
        CreateOneCardPayOrderRequest r = parse(req, CreateOneCardPayOrderRequest.class);
        caller(uid);
        StandinState.PayOrder o = new StandinState.PayOrder();
        synchronized (state) {
            String price = state.cashCoinProducts.containsKey(r.product_id) ? state.cashCoinProducts.get(r.product_id).price
                    : state.cashVipProducts.containsKey(r.product_id) ? state.cashVipProducts.get(r.product_id).price : null;
            if (price == null || val(r.app_order_id).isEmpty() || !price.equals(r.money_amount)) {
                return new CreateOneCardPayOrderResponse.Builder().ret(INVALID).build().toByteArray();
            }
            for (StandinState.PayOrder old : state.payOrders.values()) {
                if (old.uid == uid && old.appOrderId.equals(r.app_order_id)) {
                    o = old;
                }
            }
            if (o.payOrderId == null) {
                o.payOrderId = state.newQrCode();
                o.uid = uid;
                o.appOrderId = r.app_order_id;
                o.productId = r.product_id;
                o.moneyAmount = r.money_amount;
                o.created = System.currentTimeMillis();
                state.payOrders.put(o.payOrderId, o);
            }
        }
        server.log("payment order " + o.payOrderId + " of uid " + uid + ": " + o.productId + " for " + o.moneyAmount);
        return new CreateOneCardPayOrderResponse.Builder().ret(OK).pay_order_id(o.payOrderId)
                .redirect_url(server.httpBaseUrl() + "onecard/" + o.payOrderId).build().toByteArray();
    }

    /**
     * Pays an unpaid order (only a test calls this: the payment service can't be had): its user
     * gets the coins or the VIP months of the product. False when there is no such unpaid order.
     */
    boolean payOrder(String payOrderId) {
        synchronized (state) {
            StandinState.PayOrder o = state.payOrders.get(payOrderId);
            StandinState.User u = o == null ? null : state.userByUid(o.uid);
            if (o == null || o.paid || u == null) {
                return false;
            }
            CashChargeCoinProductPB coins = state.cashCoinProducts.get(o.productId);
            CashChargeProductPB vip = state.cashVipProducts.get(o.productId);
            if (coins != null) {
                u.coins += coins.coin_amount;
                record(u, CHARGE_RECHARGED, 0, coins.product_id, coins.coin_amount, 0, coins.price);
            } else if (vip != null) {
                addVipMonths(u, vip.vip_duration);
                record(u, CHARGE_RECHARGED, PRODUCT_VIP, vip.product_id, 0, vip.vip_duration, vip.price);
            } else {
                return false;
            }
            o.paid = true;
        }
        server.log("payment order " + payOrderId + " paid");
        return true;
    }

    private void orderPage(HttpExchange ex) throws IOException {
        String id = ex.getRequestURI().getPath().substring("/onecard/".length());
        String body;
        synchronized (state) {
            StandinState.PayOrder o = state.payOrders.get(id);
            body = o == null ? null : "order " + o.payOrderId + ": " + o.productId + ", " + o.moneyAmount + ", " + (o.paid ? "paid" : "unpaid");
        }
        byte[] b = (body == null ? "no such order" : body).getBytes("UTF-8");
        ex.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        ex.sendResponseHeaders(body == null ? 404 : 200, b.length);
        OutputStream out = ex.getResponseBody();
        out.write(b);
        out.close();
    }
}
