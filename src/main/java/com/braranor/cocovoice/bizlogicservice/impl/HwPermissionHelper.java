/*
 * Decides when to tell users of two phone brands to grant notification permission, and shows that
 * tip. State is kept in three persisted settings (first-tip-shown, tip-pending and shown count)
 * plus the in-memory lastTipTime. saveFirstTipTime arms the first tip. After that first tip has
 * been shown, checkOfflineMsgTime arms a repeat for offline messages over a minute old.
 * checkShowPermissionTipDialog shows the dialog only while a tip is pending, then clears the flag
 * and bumps the count. At most MAX_TIPCOUNT dialogs are ever shown.
 */
package com.braranor.cocovoice.bizlogicservice.impl;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import com.braranor.baba.BabaAppRuntime;
import com.braranor.cocovoice.activity.base.CocoBaseActivity;
import com.braranor.cocovoice.activity.chat.util.PageUtil;
import com.braranor.cocovoice.activity.helper.SettingHelper;
import com.braranor.cocovoice.dao.LoginedUserMgr;
import com.braranor.cocovoice.uiwidget.dialog.CocoAlertDialog;
import com.braranor.cocovoice.utils.CocoLocalBroadcastUtil;

/*
 * 华为手机 通知权限提示。
 */
public final class HwPermissionHelper {
    
    /**
     * Set once at class load from a case-insensitive brand match; when false, no method arms or
     * shows anything.
     */
    public static boolean isHw = false;
    static {
        if ("huawei".equalsIgnoreCase(Build.BRAND) || "honor".equalsIgnoreCase(Build.BRAND)) {
            isHw = true;
        }
    }
    
    /**
     * Held only in memory, so it starts at 0 after a restart and the first repeat check is not
     * throttled.
     */
    private static long lastTipTime = 0;
    /**
     * 60,000 ms, used both as the re-arm throttle and as the minimum offline-message age.
     */
    public final static int MSGDELAY_CHECK = 1 * 60 * 1000;
    public final static int MAX_TIPCOUNT = 2;
    
    private HwPermissionHelper() {
    
    }

    /*
     * 记录有第一条离线消息的时间
     */
    public static void saveFirstTipTime(Long msgSrvTime) {
        // Arms the tip only until the first dialog has been shown; each call before then
        // re-broadcasts and refreshes lastTipTime.
        if (msgSrvTime == null) {
            return;
        }
        
        if (isHw && LoginedUserMgr.getCurrentLoginedUser() != null) {
            if (!isFirstTipShown()) {
                SettingHelper.saveSetting("show_hwpermission_tip", true);
                CocoLocalBroadcastUtil.sendLocalBroadcast(new Intent("action_hw_permissiontip"));
                lastTipTime  = BabaAppRuntime.getInstance().getServerTimeMillisecond();
            }
        }
    }
    
    /*
     * 检查离线消息时间，必要时发送提示广播
     */
    public static boolean checkOfflineMsgTime(Long msgSrvTime) {
        // Returns false only for null input, or when a repeat is eligible but not yet due. For
        // example, with now 100000 and lastTipTime 0, msgSrvTime 30000 gives 70000 > 60000 and
        // arms the tip, while msgSrvTime 50000 gives 50000 and returns false.
        if (msgSrvTime == null) {
            return false;
        }
        
        //保证用户已登录并且显示过第一条消息的提示，并且显示过少于固定次数的提示
        if (isHw && LoginedUserMgr.getCurrentLoginedUser() != null && isFirstTipShown() && getTipCount() < MAX_TIPCOUNT) {
            //如果再次提醒不是同时需要弹出  则需要延迟
            if (!shouldShowTip()) {
                //如果刚弹出没有超过固定时间 则不弹
                if (BabaAppRuntime.getInstance().getServerTimeMillisecond() - lastTipTime <= MSGDELAY_CHECK) {
                    return true;
                }
                //如果当前时间超过了离线消息的时间固定时间 则需要弹出提示
                if (BabaAppRuntime.getInstance().getServerTimeMillisecond() - msgSrvTime > MSGDELAY_CHECK) {
                    SettingHelper.saveSetting("show_hwpermission_tip", true);
                    CocoLocalBroadcastUtil.sendLocalBroadcast(new Intent("action_hw_permissiontip"));
                    lastTipTime  = BabaAppRuntime.getInstance().getServerTimeMillisecond();
                } else {
                    return false;
                }
            }
        }
        
        return true;
    }
    
    public static void checkShowPermissionTipDialog(final CocoBaseActivity activity) {
        if (!isHw || activity == null || !activity.isActiveState() || LoginedUserMgr.getCurrentLoginedUser() == null) {
            return;
        }
        // The count only rises after a dialog is shown, so at most two dialogs appear across
        // launches.
        if (getTipCount() >= MAX_TIPCOUNT) {
            return;
        }
        if (!shouldShowTip()) {
            return;
        }
        String message;
        // A count of 0 selects the first-time wording; later tips use the missed-notifications
        // wording.
        if (getTipCount() == 0) {
            message = "Using a Huawei mobile phone?  Follow the steps below to make sure you receive notifications while SOMA is running in the background.\n\n"
                  + "1. Set SOMA as \u201cProtected Apps\u201d\n"
                  + "2. Allow SOMA to send notifications";
        } else {
            message = "Using a Huawei mobile phone? Can't recieve message notifications while SOMA is running in the background?\n\n"
                  + "1. Set SOMA as \u201cProtected Apps\u201d\n"
                  + "2. Allow SOMA to send notifications";
        }
        // The dialog is not cancelable, so it is closed with a button; "View Details" opens the
        // guide page through PageUtil.
        CocoAlertDialog.newBuilder(activity)
              .setTitle("Message Notifications")
              .setMessage(message)
              .setNegativeButton("Got It", new DialogInterface.OnClickListener() {
                  @Override
                  public void onClick(DialogInterface dialog, int which) {
                      // do nothing
                  }
              })
              .setPositiveButton("View Details", new DialogInterface.OnClickListener() {
                  @Override
                  public void onClick(DialogInterface dialog, int which) {
                      PageUtil.dealSomaUri(activity, Uri.parse("https://messenger.example/guide/huawei"));
                  }
              }).setCancelable(false)
              .create().show();

        // Runs right after show(), whichever button is pressed. Setting the first-shown flag here
        // is what allows checkOfflineMsgTime to arm later repeats.
        SettingHelper.saveSetting("show_hwpermission_tip", false);
        SettingHelper.saveSetting("count_hwpermission_tip", getTipCount() + 1);
        if (!isFirstTipShown()) {
            SettingHelper.saveSetting("hwpermission_tip_first", true);
        }
    }
    
    private static boolean isFirstTipShown() {
        return SettingHelper.getSetting("hwpermission_tip_first", false);
    }
    
    private static boolean shouldShowTip() {
        return SettingHelper.getSetting("show_hwpermission_tip", false);
    }
    
    private static int getTipCount() {
        return SettingHelper.getSetting("count_hwpermission_tip", 0);
    }
}
