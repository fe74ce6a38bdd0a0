package com.braranor.cocovoice.utils;

import android.content.Context;
import android.telephony.SmsManager;

import java.util.ArrayList;

/**
 * Sends the activation SMS from the user's phone (the P2P way of verifying a number).
 */
public class SmsUtils {

    /**
     * Sends content to the number toMobile, split into parts when it is longer than one SMS.
     */
    public static void sendSms(Context context, String toMobile, String content, CallbackUtil.Callback callback) throws Exception {
        SmsManager smsManager = SmsManager.getDefault();
        ArrayList<String> parts = smsManager.divideMessage(content);
        smsManager.sendMultipartTextMessage(toMobile, null, parts, null, null);
    }
}
