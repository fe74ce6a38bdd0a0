/*
 * Checks whether the user can start a group call and, when they cannot, shows a single-button
 * alert with the first reason. showGroupCallNotSupportYou runs its checks in a fixed order:
 * network, country, call settings, device, minimum member count, then a 2G network. It returns
 * whether a dialog was shown, and each show method can also be called on its own.
 * getBlockListString turns a list of uids into comma-separated display names for the
 * unsupported-user message.
 */
package com.braranor.baba.activity.groupcall;

import android.content.DialogInterface;
import android.os.Build;

import com.braranor.baba.BabaApplication;
import com.braranor.baba.R;
import com.braranor.cocovoice.activity.base.CocoBaseActivity;
import com.braranor.cocovoice.activity.chat.util.VoipUtil;
import com.braranor.cocovoice.activity.helper.SettingHelper;
import com.braranor.cocovoice.activity.helper.UserHelper;
import com.braranor.cocovoice.dao.SomaConfigMgr;
import com.braranor.cocovoice.dao.model.UserModel;
import com.braranor.cocovoice.uiwidget.dialog.CocoAlertDialog;
import com.braranor.cocovoice.utils.HelperFunc;

import java.util.List;

public class GroupCallDialogManager {
    /**
     * Created on the first getInstance call and reused afterwards.
     */
    public static GroupCallDialogManager m_instance = null;

    public static GroupCallDialogManager getInstance() {
        if (m_instance == null) {
            m_instance = new GroupCallDialogManager();
        }
        return m_instance;
    }

    public boolean isSDKLessThan14() {
        // ICE_CREAM_SANDWICH is API level 14.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    }

    public boolean showGroupCallNotSupportYou(CocoBaseActivity activity) {
        // Passing Integer.MAX_VALUE means the minimum member count check can never fail, so only
        // the other checks apply.
        return showGroupCallNotSupportYou(activity, Integer.MAX_VALUE);
    }

    /**
     * 显示不符合群组通话条件提示框
     * @return true 当有提示框显示
     */
    public boolean showGroupCallNotSupportYou(CocoBaseActivity activity, int countMember) {
        boolean isshow = true;
        // Only the first failing check shows a dialog; once one fails, the later checks are not
        // evaluated.
        if (!HelperFunc.hasInternet()) {
            HelperFunc.showNoNetwork(activity);
        } else if (!SomaConfigMgr.getInstance().isGroupCallSupportCountry()) {
            showGroupCallCountryNotSupportYou(activity);
        } else if (!SettingHelper.getEnableVoiceCall() && !(SettingHelper.getEnableVideoCall() && VoipUtil.isApiLevelSupportVideoCall())) {
            showGroupCallCarrierNotSupportYout(activity);
        } else if (isSDKLessThan14() || !VoipUtil.isHardwareSupport(activity)) {
            showGroupCallDeviceNotSupportYou(activity);
        } else if (SomaConfigMgr.getInstance().getGroupCallMinCount() > countMember) {
            showGroupCallMinCountDialog(activity);
        } else if (HelperFunc.getNetworkType(BabaApplication.getAppContext()).startsWith("2G_")) {//2G网络下，提示切换至Wi-Fi
            showGroupCallUnWifi(activity);
        } else {
            // Returning false tells the caller it may go on with the call.
            isshow = false;
        }

        return isshow;
    }

    /**
     * 提示国家不支持
     */
    public void showGroupCallCountryNotSupportYou(CocoBaseActivity activity) {
        CocoAlertDialog.newBuilder(activity).setTitle(R.string.baba_activate_nosupportitle).setMessage(R.string.baba_grpcall_countrynosup_you)
                .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create().show();
    }

    /**
     * 提示运营商不支持
     */
    public void showGroupCallCarrierNotSupportYout(CocoBaseActivity activity) {
        CocoAlertDialog.newBuilder(activity).setTitle(R.string.baba_voiptit_carrieres).setMessage(R.string.baba_carrieroff_grpcall)
                .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create().show();
    }

    /**
     * 您的设备不能进行群组通话
     */
    public void showGroupCallDeviceNotSupportYou(CocoBaseActivity activity) {
        CocoAlertDialog.newBuilder(activity).setTitle(R.string.baba_grpcall)
                .setMessage(R.string.baba_grpcall_yourdevice_nosup)
                .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create().show();
    }

    // 提示“（请切换至Wi-Fi网络，以获取好的通话质量）”
    public void showGroupCallUnWifi(CocoBaseActivity activity) {
        CocoAlertDialog.newBuilder(activity).setTitle(R.string.baba_grpcall_callnet).setMessage(R.string.baba_grpcall_callnet_switchmsg)
                .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create().show();
    }

    /**
     * 提示最少人数
     */
    public void showGroupCallMinCountDialog(CocoBaseActivity activity) {
        // The message shows one less than the configured minimum: a minimum of 3 shows 2.
        int minGroupMember = SomaConfigMgr.getInstance().getGroupCallMinCount() - 1;
        String message = activity.getResources().getString(R.string.baba_grpcall_minselect, minGroupMember);
        CocoAlertDialog.newBuilder(activity).setTitle(R.string.baba_ios_selectcontact).setMessage(message)
                .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create().show();
    }

    /**
     * 提示不支持的用户
     */
    public void showUnSupportUidDialog(CocoBaseActivity activity, List<Long> unSupportList, boolean isAllUnSupport) {
        String message;
        if (isAllUnSupport) {
            // When every selected user is unsupported, the message takes the names and the fixed
            // number 2 as format arguments.
            message = activity.getString(R.string.baba_grpcall_countrynosup_othermin, GroupCallDialogManager.getBlockListString(unSupportList), 2);
        } else {
            message = activity.getString(R.string.baba_grpcall_countrynosup_other, GroupCallDialogManager.getBlockListString(unSupportList));
        }

        CocoAlertDialog.newBuilder(activity).setTitle(R.string.baba_grpcall).setMessage(message)
                .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create().show();
    }

    public static String getBlockListString(List<Long> blockList) {
        // A null list gives an empty string.
        if (blockList == null) {
            return "";
        }
        int size = blockList.size();
        StringBuffer sb = new StringBuffer();
        UserModel user;
        for (int n = 0; n < size; n++) {
            user = UserHelper.getUserModel(blockList.get(n));
            // A user with no model adds no name but still gets a separator, so uids for A, an
            // unknown user and C give "A,,C".
            if (user != null) {
                sb.append(user.getDisplayName());
            }
            if (n < size - 1) {
                sb.append(",");
            }
        }
        return sb.toString();
    }

}
