/*
 * Declares a static SMS send entry point and a callback interface that reports either a send
 * outcome for a phone and message or an invalid SIM.
 */
package com.braranor.cocovoice.utils;

import android.content.Context;

public class SMSUtils
{
    private static final String TAG = SMSUtils.class.getSimpleName();

    public static boolean sendMessage(Context context, String address, String body, SendSMSResult callBack) throws Exception
    {
        return true;
    }

    public static interface SendSMSResult
    {
        public void doSMSResult(boolean bSuccess, String phone, String content);

        public void simInvalid();
    }
}
