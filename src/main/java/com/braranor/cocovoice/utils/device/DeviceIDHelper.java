/*
 * Provides a device identifier that is cached in a static field and persisted in two local stores,
 * with a key in system settings as the source for new IDs. getDeviceId tries the cache, then app
 * preferences, then the file store. Only when all three are empty does it take
 * getDeviceGlobalKey's value and write it to both stores. isDeviceidExist checks the same sources
 * without creating anything, and clearDeviceID wipes the cache and both stores.
 */
package com.braranor.cocovoice.utils.device;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import com.braranor.baba.BabaApplication;
import com.braranor.cocovoice.dao.SomaSpFileHelper;

import java.util.UUID;

public class DeviceIDHelper {

    private static String deviceId = null;
    /**
     * An ID found only in the file store is returned and cached but is not copied back into
     * preferences.
     */
    synchronized static String getDeviceId(Context context) {
        if (deviceId == null) {
            deviceId = BabaApplication.getPreferences().getString("Soma_deveiceid_key", "");
            if (TextUtils.isEmpty(deviceId)) {
                deviceId = SomaSpFileHelper.getDevKey();
            }

            if (TextUtils.isEmpty(deviceId)) {
                // At this point deviceId is empty, so getDeviceGlobalKey returns the settings
                // value or a fresh UUID, not the cached ID.
                deviceId = getDeviceGlobalKey();
                BabaApplication.getPreferences().putString("Soma_deveiceid_key", deviceId);
                SomaSpFileHelper.saveDevKey(deviceId);
            }

        }
        return deviceId;
    }


    public static boolean isDeviceidExist() {
        if (!TextUtils.isEmpty(deviceId)) {
            return true;
        }
        String storedId = BabaApplication.getPreferences().getString("Soma_deveiceid_key", "");
        if (TextUtils.isEmpty(storedId)) {
            storedId = SomaSpFileHelper.getDevKey();
        }
        if (!TextUtils.isEmpty(storedId)) {
            return true;
        }
        return false;
    }

    public static void clearDeviceID() {
        // The cached globalKey and the system setting stay as they are, so the next getDeviceId in
        // the same process gets the same global key back.
        deviceId = null;
        BabaApplication.getPreferences().removeKey("Soma_deveiceid_key");
        SomaSpFileHelper.deleteDevKey();
    }

    private static String  globalKey = null;
    public synchronized static String getDeviceGlobalKey(){

        if (TextUtils.isEmpty(globalKey)){
            try {
                // Failures to read or write the setting are swallowed; if the write fails, the key
                // lives only in this static field for the rest of the process.
                globalKey = Settings.System.getString(BabaApplication.getAppContext().getContentResolver(), "SomaUniqKey");
            } catch (Throwable e){

            }
            if (TextUtils.isEmpty(globalKey)) {
                // Reusing an existing device ID keeps the two identifiers equal; otherwise a
                // random UUID is used.
                if (TextUtils.isEmpty(deviceId)) {
                    globalKey = UUID.randomUUID().toString();
                }else{
                    globalKey = deviceId;
                }
                try{
                    Settings.System.putString(BabaApplication.getAppContext().getContentResolver(), "SomaUniqKey", globalKey);
                }catch (Throwable e){

                }
            }
        }

        return globalKey;
    }

}
