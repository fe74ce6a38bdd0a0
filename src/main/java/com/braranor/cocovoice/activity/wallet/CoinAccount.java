/*
 * Holds one wallet coin account, built from either of two protobuf account messages, for passing
 * to the wallet screens as a Serializable intent extra. Each source fills a different set of
 * fields and leaves the rest null; only depositAddress comes from both. Readers therefore fall
 * back between pairs, such as symbol to coinCode, normalBalance to coinBalance and iconUrl to
 * icon.
 */
package com.braranor.cocovoice.activity.wallet;

import com.selvevik.javaserver.imwallet.proto.HiCoinUserCoinAccountPB;
import com.selvevik.javaserver.imwallet.proto.UserCoinAccountPB;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CoinAccount implements Serializable {
    /**
     * symbol, icon, normalBalance and lockBalance are set only from HiCoinUserCoinAccountPB.
     */
    public String symbol;
    public String icon;
    public  String normalBalance;
    public String lockBalance;
    public String depositAddress;

    /**
     * iconUrl, coinBalance, coinType and coinCode are set only from UserCoinAccountPB.
     */
    public String iconUrl;
    public String coinBalance;
    public Integer coinType;
    public  String coinCode;

    /**
     * A null message still yields an account object, with every field left null.
     */
    public static CoinAccount fromHiCoinAccount(HiCoinUserCoinAccountPB hiCoinUserCoinAccountPB) {
        CoinAccount account = new CoinAccount();
        if (hiCoinUserCoinAccountPB != null) {
            account.symbol = hiCoinUserCoinAccountPB.symbol;
            account.icon = hiCoinUserCoinAccountPB.icon;
            account.normalBalance = hiCoinUserCoinAccountPB.normal_balance;
            account.lockBalance = hiCoinUserCoinAccountPB.lock_balance;
            account.depositAddress = hiCoinUserCoinAccountPB.deposit_address;
        }
        return account;
    }

    /**
     * Same as fromHiCoinAccount but reads the other message's fields, so symbol and normalBalance
     * stay null here.
     */
    public static CoinAccount fromUserCoinAccount(UserCoinAccountPB hiCoinUserCoinAccountPB) {
        CoinAccount account = new CoinAccount();
        if (hiCoinUserCoinAccountPB != null) {
            account.coinType = hiCoinUserCoinAccountPB.coin_type;
            account.coinCode = hiCoinUserCoinAccountPB.coin_code;
            account.iconUrl = hiCoinUserCoinAccountPB.icon_url;
            account.coinBalance = hiCoinUserCoinAccountPB.coin_balance;
            account.depositAddress = hiCoinUserCoinAccountPB.deposit_address;
        }
        return account;
    }

    /**
     * A null or empty list yields a new empty list, not null. Each element is copied into the same
     * five fields as fromHiCoinAccount, in list order.
     */
    public static List<CoinAccount> fromHiCoinAccountList(List<HiCoinUserCoinAccountPB> coinList) {
        List<CoinAccount> resultList = new ArrayList<>();
        if (coinList != null && coinList.size() > 0) {
            for (HiCoinUserCoinAccountPB hiCoinUserCoinAccountPB: coinList) {
                CoinAccount account = new CoinAccount();
                account.symbol = hiCoinUserCoinAccountPB.symbol;
                account.icon = hiCoinUserCoinAccountPB.icon;
                account.normalBalance = hiCoinUserCoinAccountPB.normal_balance;
                account.lockBalance = hiCoinUserCoinAccountPB.lock_balance;
                account.depositAddress = hiCoinUserCoinAccountPB.deposit_address;
                resultList.add(account);
            }
        }
        return resultList;
    }

    /**
     * Converts each element the way fromUserCoinAccount does, keeping list order; a null or empty
     * list gives an empty list.
     */
    public static List<CoinAccount> fromUserCoinAccountList(List<UserCoinAccountPB> coinList) {
        List<CoinAccount> resultList = new ArrayList<>();
        if (coinList != null && coinList.size() > 0) {
            for (UserCoinAccountPB hiCoinUserCoinAccountPB: coinList) {
                CoinAccount account = new CoinAccount();
                account.coinType = hiCoinUserCoinAccountPB.coin_type;
                account.coinCode = hiCoinUserCoinAccountPB.coin_code;
                account.iconUrl = hiCoinUserCoinAccountPB.icon_url;
                account.coinBalance = hiCoinUserCoinAccountPB.coin_balance;
                account.depositAddress = hiCoinUserCoinAccountPB.deposit_address;
                resultList.add(account);
            }
        }
        return resultList;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getIcon() {
        return icon;
    }
}
