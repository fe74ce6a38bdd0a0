/*
 * Decides when to prompt users of two device brands to check notification settings. State lives in
 * user preferences (a first-tip-shown flag, a tip-pending flag and a dialog count) plus the
 * in-memory time of the last prompt. showHwTipIfNeeded and canShowHwTip set the pending flag and
 * broadcast a local action. showGuideDialog, given an active activity, shows the dialog while the
 * flag is set, then clears the flag and increments the count. Once two dialogs have been shown, no
 * more appear.
 */
package com.braranor.cocovoice.bizlogicservice.impl;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import com.braranor.baba.SessionManager;
import com.braranor.cocovoice.activity.base.CocoBaseActivity;
import com.braranor.cocovoice.activity.cache.UserPrefs;
import com.braranor.cocovoice.activity.chat.voip.AdClickHandler;
import com.braranor.cocovoice.dao.LoginedUserManager;
import com.braranor.cocovoice.uiwidget.dialog.AlertDialogBuilder;
import com.braranor.cocovoice.utils.LocalBroadcastHelper;

public final class HuaweiTipHelper {
    /**
     * Server time of the last broadcast prompt. It is held only in memory and restarts at 0 with
     * each process.
     */
    private static long lastTipTime = 0;
    public static boolean isHuaweiDevice = false;

    static {
        // The brand is compared case-insensitively, once, when the class loads.
        if ("huawei".equalsIgnoreCase(Build.BRAND) || "honor".equalsIgnoreCase(Build.BRAND)) {
            isHuaweiDevice = true;
        }
    }

    public static void showHwTipIfNeeded(Long now) {
        if (now == null) {
            return;
        }

        if (isHuaweiDevice && LoginedUserManager.getCurrentUser() != null) {
            // The first prompt is raised only until showGuideDialog sets the first-tip flag; after
            // that, this method does nothing.
            if (!hasShownFirstTip()) {
                UserPrefs.putBooleanPref("show_hwpermission_tip", true);
                LocalBroadcastHelper.sendLocalBroadcast(new Intent("action_hw_permissiontip"));
                lastTipTime = SessionManager.getInstance().getServerTime();
            }
        }
    }

    /**
     * 检测是否可以显示弹窗 和Toast<br/>
     * 返回true, 可以弹二次提示或者Toast<br/>
     * 返回false, 不可以弹窗或Toast<br/>
     *
     * @param now 消息到达时间
     */
    public static boolean canShowHwTip(Long now) {
        if (now == null) {
            return false;
        }

        // Any case that fails these conditions returns true, including other brands, no logged-in
        // user, or a prompt already pending. Only the second-prompt window can return false.
        if (isHuaweiDevice && LoginedUserManager.getCurrentUser() != null && hasShownFirstTip()
                && getTipCount() < 2 && !isTipShowing()) {//第二次可以弹Toast
            // Within 60 seconds of the last prompt, the method allows display without prompting
            // again.
            if (SessionManager.getInstance().getServerTime() - lastTipTime <= 60000) {//1分钟弹toast
                return true;
            }

            // For example, a message that arrived 90 s ago by server time raises the second prompt
            // and returns true. A message that arrived 30 s ago returns false.
            if (SessionManager.getInstance().getServerTime() - now > 60000) {//这个消息已经是1分钟以前了
                // 第二次给用户提示，弹出Toast
                UserPrefs.putBooleanPref("show_hwpermission_tip", true);
                LocalBroadcastHelper.sendLocalBroadcast(new Intent("action_hw_permissiontip"));
                lastTipTime = SessionManager.getInstance().getServerTime();
                return true;
            }

            return false;
        }

        return true;
    }

    /**
     * 显示引导弹窗
     */
    public static void showGuideDialog(final CocoBaseActivity activity) {
        if (isHuaweiDevice && activity != null && activity.isActiveState()
                && LoginedUserManager.getCurrentUser() != null) {
            // The dialog shows only while a prompt is pending and fewer than two dialogs have been
            // shown. A count of 0 selects the first text, and a count of 1 selects the second.
            if (getTipCount() < 2 && isTipShowing()) {
                String info = "Using a Huawei mobile phone?  Follow the steps below to make sure you receive notifications while ChatApp is running in the background.\n\n"
                        + "1. Set ChatApp as “Protected Apps”\n"
                        + "2. Allow ChatApp to send notifications";

                if (getTipCount() != 0) {
                    info = "Using a Huawei mobile phone? Can't recieve message notifications while ChatApp is running in the background?\n\n"
                            + "1. Set ChatApp as “Protected Apps”\n"
                            + "2. Allow ChatApp to send notifications";
                }

                AlertDialogBuilder.newBuilder(activity).setTitle("Message Notifications")
                        .setMessage(info).setNegativeButton("Got It", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).setPositiveButton("View Details", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AdClickHandler.handleUri(activity, Uri.parse("https://app.example/guide/huawei"));
                    }
                }).setCancelable(false).build().show();
                // Clearing the pending flag and incrementing the count right after showing means
                // each prompt produces at most one dialog.
                UserPrefs.putBooleanPref("show_hwpermission_tip", false);
                UserPrefs.putIntPref("count_hwpermission_tip", getTipCount() + 1);
                if (!hasShownFirstTip()) {
                    // Setting this flag stops showHwTipIfNeeded from raising any further first
                    // prompts.
                    UserPrefs.putBooleanPref("hwpermission_tip_first", true);
                }
            }
        }
    }

    private static int getTipCount() {
        return UserPrefs.getIntPref("count_hwpermission_tip", 0);
    }

    private static boolean isTipShowing() {
        return UserPrefs.getBooleanPref("show_hwpermission_tip", false);
    }

    private static boolean hasShownFirstTip() {
        return UserPrefs.getBooleanPref("hwpermission_tip_first", false);
    }
}
