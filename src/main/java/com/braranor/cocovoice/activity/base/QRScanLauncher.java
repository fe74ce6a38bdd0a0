/*
 * Opens the QR scan screen, or shows the in-call toast instead while a call blocks scanning.
 */
package com.braranor.cocovoice.activity.base;

import android.app.Activity;
import android.content.Intent;

import com.braranor.baba.activity.setting.ScanQRCodeActivity;
import com.braranor.cocovoice.activity.analytics.AnalyticsTracker;
import com.braranor.cocovoice.activity.chat.voip.CallUtil;
import com.braranor.cocovoice.bizlogicservice.CallStateManager;
import com.braranor.cocovoice.utils.VoipManager;

public final class QRScanLauncher {
    public static void startScan(Activity activity, boolean somaweb) {
        // && binds tighter than ||, so scanning is blocked during a group call, or during a call
        // whose VoipManager callType is 1. Two different VoipManager classes are used here.
        if (CallStateManager.getInstance().isGroupCallActive() || com.braranor.cocovoice.activity.chat.voip.VoipManager.isInCall() && VoipManager.getInstance().callType == 1) {
            CallUtil.showVoipDuringCallToast();
        } else {
            final Intent intent = new Intent();
            intent.setClass(activity, ScanQRCodeActivity.class);
            // With somaweb set, the screen gets the KEY_IS_SOMAWEB extra, and a SomaWeb click is
            // logged after the screen starts.
            if (somaweb) {
                intent.putExtra("KEY_IS_SOMAWEB", true);
            }
            final Activity thisActivity = activity;
            thisActivity.startActivity(intent);
            if (somaweb) {
                AnalyticsTracker.logSomaWebClick();
            }
        }
    }
}
