/*
 * Keeps one device id per install, cached in a static field and stored both in the app preferences
 * and in SspLocalStore. getDeviceId reads the preferences first and then the local store. Only
 * when both are empty does it create an id and write it to both. New ids come from getUniqueId,
 * which reuses a value kept in system settings, else the current id, else a random UUID.
 * clearDeviceId removes the id from memory and from both stores, so the next getDeviceId rebuilds
 * it.
 */
package com.braranor.cocovoice.utils.device;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import com.braranor.baba.BabaApplication;
import com.braranor.cocovoice.dao.SspLocalStore;

import java.util.UUID;

public class DeviceIdManager {
    private static String deviceId;
    private static String cachedUniqueId;

    static synchronized String getDeviceId(Context context) {
        if (deviceId == null) {
            deviceId = BabaApplication.getPreferences().getString("Soma_deveiceid_key", "");
            if (TextUtils.isEmpty(deviceId)) {
                deviceId = SspLocalStore.readDevKey();
            }
            if (TextUtils.isEmpty(deviceId)) {
                deviceId = getUniqueId();
                BabaApplication.getPreferences().putString("Soma_deveiceid_key", deviceId);
                SspLocalStore.saveDevKey(deviceId);
            }
        }
        return deviceId;
    }

    public static boolean hasDeviceId() {
        if (!TextUtils.isEmpty(deviceId)) {
            return true;
        } else {
            String id = BabaApplication.getPreferences().getString("Soma_deveiceid_key", "");
            if (TextUtils.isEmpty(id)) {
                id = SspLocalStore.readDevKey();
            }
            return !TextUtils.isEmpty(id);
        }
    }

    public static void clearDeviceId() {
        deviceId = null;
        BabaApplication.getPreferences().remove("Soma_deveiceid_key");
        SspLocalStore.deleteDevKey();
    }

    public synchronized static String getUniqueId() {
        if (TextUtils.isEmpty(cachedUniqueId)) {
            // Errors reading or writing system settings are swallowed, which leaves the fallback
            // values in place.
            try {
                cachedUniqueId = Settings.System.getString(BabaApplication.getAppContext().getContentResolver(), "SomaUniqKey");
            } catch (Throwable t) {
            }
            if (TextUtils.isEmpty(cachedUniqueId)) {
                // When getDeviceId's creation branch calls this, deviceId is still empty, so that
                // path gets a new UUID unless system settings already hold a value.
                if (TextUtils.isEmpty(deviceId)) {
                    cachedUniqueId = UUID.randomUUID().toString();
                } else {
                    cachedUniqueId = deviceId;
                }
                try {
                    Settings.System.putString(BabaApplication.getAppContext().getContentResolver(), "SomaUniqKey", cachedUniqueId);
                }catch (Throwable t) {
                }
            }
        }
        return cachedUniqueId;
    }
}
