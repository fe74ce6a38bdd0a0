/*
 * Gates a group call behind a series of checks and shows one OK-only alert for whichever check
 * fails first. startCallIfAllowed runs the checks in a fixed order: connectivity, country support
 * from the config manager, voice/video call settings, OS level and RTC support, member count, then
 * 2G network. It stops at the first failure, so a user sees at most one dialog per attempt. Each
 * show method builds its own alert whose button only dismisses it, and callers can use them
 * directly. getDisplayNames is a static helper that turns user ids into a comma-separated name
 * list for the unsupported-members message. One lazily created instance is shared through
 * getInstance.
 */
package com.braranor.baba.activity.groupcall;

import android.content.DialogInterface;
import android.os.Build;

import com.braranor.baba.BabaApplication;
import com.braranor.baba.R;
import com.braranor.cocovoice.activity.base.CocoBaseActivity;
import com.braranor.cocovoice.activity.cache.UserDataManager;
import com.braranor.cocovoice.activity.cache.UserPrefs;
import com.braranor.cocovoice.activity.chat.voip.VoipManager;
import com.braranor.cocovoice.dao.SomaConfigManager;
import com.braranor.cocovoice.dao.model.UserModel;
import com.braranor.cocovoice.uiwidget.dialog.AlertDialogBuilder;
import com.braranor.cocovoice.utils.AppUtils;

import java.util.List;

public class GroupCallDialogs {
    /**
     * Null until getInstance first runs; after that the same object is returned on every call.
     */
    public static GroupCallDialogs instance;

    public static GroupCallDialogs getInstance() {
        if (instance == null) {
            instance = new GroupCallDialogs();
        }
        return instance;
    }

    /**
     * API levels below 14 count as an unsupported device in startCallIfAllowed.
     */
    public boolean isSdkBelowIcs() {
        return Build.VERSION.SDK_INT < 14; // Build.VERSION_CODES.ICE_CREAM_SANDWICH
    }

    /**
     * Passes Integer.MAX_VALUE, so the member-count check can never fail; use the two-argument
     * form when a selection size must be enforced.
     */
    public boolean startCallIfAllowed(CocoBaseActivity context) {
        return startCallIfAllowed(context, Integer.MAX_VALUE);
    }

    /**
     * Shows the dialog for the first reason a group call can't go ahead.
     *
     * @return true if a dialog was shown, false if the call may go ahead
     */
    public boolean startCallIfAllowed(CocoBaseActivity context, int memberCount) {
        // Order matters: an offline user sees only the connectivity dialog, even if every later
        // check would also fail.
        if (!AppUtils.isNetworkConnected()) {
            AppUtils.showNoConnectivityDialog(context);
            return true;
        }
        if (!SomaConfigManager.getInstance().isGroupCallSupported()) {
            showUnsupportedCountryDialog(context);
            return true;
        }
        // Blocks only when voice calling is off and video cannot stand in. Voice off, video on and
        // isAndroidAbove14 true passes; voice off and video off fails.
        if (!UserPrefs.isVoiceCallEnabled() && !(UserPrefs.isVideoCallEnabled() && VoipManager.isAndroidAbove14())) {
            showCarrierOffDialog(context);
            return true;
        }
        if (isSdkBelowIcs() || !VoipManager.isRtcSupported(context)) {
            showDeviceUnsupportedDialog(context);
            return true;
        }
        // Strict less-than: with a lower limit of 3, a count of 3 passes and a count of 2 shows
        // the minimum-select dialog.
        if (memberCount < SomaConfigManager.getInstance().getGroupCallMemberLowerLimit()) {
            showMinSelectDialog(context);
            return true;
        }
        String netWorkType = AppUtils.getNetworkType(BabaApplication.getAppContext());
        // Only network type strings that start with the 2G_ prefix block the call. This check runs
        // last, so a 2G user who also fails an earlier check sees that earlier dialog instead.
        if (netWorkType.startsWith("2G_")) {
            showNetworkCallDialog(context);
            return true;
        }
        return false;
    }

    public void showUnsupportedCountryDialog(CocoBaseActivity context) {
        AlertDialogBuilder.with(context)
                .setTitle(R.string.baba_activate_nosupportitle)
                .setMessage(R.string.baba_grpcall_countrynosup_you)
                .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create()
                .show();
    }

    public void showCarrierOffDialog(CocoBaseActivity context) {
        AlertDialogBuilder.with(context)
                .setTitle(R.string.baba_voiptit_carrieres)
                .setMessage(R.string.baba_carrieroff_grpcall)
                .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create()
                .show();
    }

    public void showDeviceUnsupportedDialog(CocoBaseActivity context) {
        AlertDialogBuilder.with(context)
                .setTitle(R.string.baba_grpcall)
                .setMessage(R.string.baba_grpcall_yourdevice_nosup)
                .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create()
                .show();
    }

    public void showNetworkCallDialog(CocoBaseActivity context) {
        AlertDialogBuilder.with(context)
                .setTitle(R.string.baba_grpcall_callnet)
                .setMessage(R.string.baba_grpcall_callnet_switchmsg)
                .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create()
                .show();
    }

    public void showMinSelectDialog(CocoBaseActivity context) {
        // The message is formatted with the limit minus one, so a lower limit of 3 puts 2 into the
        // string.
        final int groupcallMin = SomaConfigManager.getInstance().getGroupCallMemberLowerLimit();
        String dialog_msg = context.getResources().getString(R.string.baba_grpcall_minselect, Integer.valueOf(groupcallMin - 1));
        AlertDialogBuilder.with(context)
                .setTitle(R.string.baba_ios_selectcontact)
                .setMessage(dialog_msg)
                .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create()
                .show();
    }

    public void showUnsupportedMembersDialog(CocoBaseActivity context, List<Long> uids, boolean showMinCountInfo) {
        String dialog_msg;
        // The min-count variant takes an extra count argument, which is always passed as 2 here
        // rather than read from config.
        if (showMinCountInfo) {
            dialog_msg = context.getString(R.string.baba_grpcall_countrynosup_othermin, getDisplayNames(uids), 2);
        } else {
            dialog_msg = context.getString(R.string.baba_grpcall_countrynosup_other, getDisplayNames(uids));
        }
        AlertDialogBuilder.with(context)
                .setTitle(R.string.baba_grpcall)
                .setMessage(dialog_msg)
                .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create()
                .show();
    }

    /**
     * Returns an empty string for a null list and for an empty one. Ids with no cached user add no
     * name but still get their separator, so ids [a, unknown, b] give "A,,B". No comma follows the
     * last entry.
     */
    public static String getDisplayNames(List<Long> groupMembers) {
        if (groupMembers == null) {
            return "";
        }
        int size = groupMembers.size();
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < size; i++) {
            UserModel users = UserDataManager.getUser(groupMembers.get(i).longValue());
            if (users != null) {
                buffer.append(users.getDisplayName());
            }
            if (i < size - 1) {
                buffer.append(",");
            }
        }
        return buffer.toString();
    }
}
