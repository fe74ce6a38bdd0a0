/*
 * Starts the SDK with fixed credentials and empty listeners, and offers small helpers around it.
 * The helpers read visibility from remote config, save a response clip to the gallery, and hold a
 * clip's file, type and response.
 */
package com.braranor.cocovoice.utils;

import android.content.Context;

import com.braranor.cocovoice.activity.chat.media.MediaFileManager;
import com.braranor.cocovoice.bizlogicservice.impl.HuaweiTipHelper;
import com.braranor.cocovoice.dao.SomaConfigManager;
import com.nordeno.android.sdk.SDKApplication;
import com.nordeno.android.sdk.models.Frame;
import com.nordeno.android.sdk.models.SDKResponse;

import java.io.File;

public class SdkHelper {

    public static final String TAG = "n";

    public static void initSdk(Context context) {

        // On devices the helper flags, video frame skipping is set to 2 before create runs.
        if(HuaweiTipHelper.isHuaweiDevice) {
            SDKApplication.setSkipVideoFrames(2);
        }
        try {
        SDKApplication.create(context, "YOUR_NORDENO_APP_ID", "YOUR_NORDENO_APP_SIGNATURE", false, new SDKApplication.ContentListener() {
            @Override
            public void onContentReady() {

			}
        }, new SDKApplication.ErrorHandlerListener() {
            @Override
            public boolean onError(int i, String s, String s1, Exception e) {
                return false;
            }
        });
        } catch (RuntimeException e) {
            // The SDK refuses a client id it can't verify; it then stays disabled and the app goes on.
            com.obrilia.android.util.AZusLog.e(TAG, "nordeno sdk not started: " + e.getMessage());
        }

    }

    /**
     * Readiness comes only from the remote visibility flag, not from whether create succeeded.
     */
    public static boolean isReady(){
        return SomaConfigManager.getInstance().isNordenoVisible();
    }

    public static String getResponseText(SDKResponse response){
        String text = MediaFileManager.saveClipToGallery(response);
        return text;
    }


    public static class ClipInfo {
        public File file;
        public Frame.ClipType clipType;
        public SDKResponse response;

        /**
         * True only when all three fields are set.
         */
        public boolean isValid() {
            if (file == null || clipType == null || response == null) {
                return false;
            }
            return true;
        }
    }

}
