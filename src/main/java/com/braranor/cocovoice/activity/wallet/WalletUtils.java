/*
 * Static helpers for the wallet. The open state is kept in UserPrefs as an int, 1 for open and -1
 * for closed. Navigation to the wallet screens is done by fragment key. The remaining methods are
 * thin forwards to the sync service.
 */
package com.braranor.cocovoice.activity.wallet;

import android.content.Context;
import android.content.Intent;

import com.braranor.cocovoice.activity.cache.UserPrefs;
import com.braranor.cocovoice.activity.tab.MainTabNavigator;
import com.braranor.cocovoice.bizlogicservice.ServiceLocator;

public class WalletUtils {

    public static void enableWallet() {
        UserPrefs.setWalletHasPwd(true);
    }

    /**
     * Only 1 counts as open and only -1 as closed; any other stored value is neither.
     */
    public static boolean isWalletOpen() {
        return UserPrefs.getWalletHasPwd() == 1;
    }

    public static boolean isWalletClosed() {
        return UserPrefs.getWalletHasPwd() == -1;
    }

    /**
     * Clears the stored state unless it is 1, so only an open wallet keeps its value.
     */
    public static void activateWallet() {
        if (!WalletUtils.isWalletOpen()) {
            UserPrefs.clearWalletHasPwd();
        }
    }

    /**
     * An open wallet goes to screen key 76 and any other state to key 77; openWalletDetail goes to
     * 77 regardless.
     */
    public static void openWallet(Context context) {
        if (isWalletOpen()) {
            MainTabNavigator.open(context, 76, new Intent());
        } else {
            MainTabNavigator.open(context, 77, new Intent());
        }
    }

    public static void openWalletDetail(Context context) {
        MainTabNavigator.open(context, 77, new Intent());
    }

    /************************* all service **********************************/

    public static void refreshWalletData() {
        // This and the methods below pass their arguments unchanged to the sync service and return
        // nothing.
        ServiceLocator.getSyncService().refreshWalletData();
    }

    public static void requestCoinInfo(String coinType) {
        ServiceLocator.getSyncService().requestCoinInfo(coinType);
    }

    public static void bindCoinAccount(String coinType, String coinCode) {
        ServiceLocator.getSyncService().bindCoinAccount(coinType, coinCode);
    }

    public static void submitCoinOrder(long userId, String coinType, String coinCode,
                                       String coinValue, String coinAddress, Integer orderType) {
        ServiceLocator.getSyncService().submitCoinOrder(userId, coinType, coinCode, coinValue, coinAddress, orderType);
    }

    public static void submitCoinTransfer(long toUserId, String coinType, String coinCode,
                                          String coinValue, String coinAddress) {
        ServiceLocator.getSyncService().submitCoinTransfer(toUserId, coinType, coinCode, coinValue, coinAddress);
    }

    public static void createCoinAccount(String coinType, String coinCode, String depositAddress, String toUserId) {
        ServiceLocator.getSyncService().createCoinAccount(coinType, coinCode, depositAddress, toUserId);
    }

    public static void updateCoinAddress(String coinType, String withdrawAddress) {
        ServiceLocator.getSyncService().updateCoinAddress(coinType, withdrawAddress);
    }

    public static void requestDepositAddress(String coinCode) {
        ServiceLocator.getSyncService().requestDepositAddress(coinCode);
    }
}
