/*
 * Lists nearby Wi-Fi access points as a JSON array of objects holding MAC address, signal level
 * and age 0. scanAccessPoints puts the currently connected network first and then appends the last
 * scan results, skipping any entry with the same BSSID. Disabled Wi-Fi yields an empty array, and
 * errors are logged rather than thrown.
 */
package com.braranor.cocovoice.utils.location;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.obrilia.android.util.AZusLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class WifiInfoManager {
    private WifiManager wifiManager;

    public WifiInfoManager(Context context) {
        wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
    }

    /**
     * The connected network is added only when it has a BSSID. No new scan is started;
     * getScanResults returns whatever the system last stored.
     */
    private List<WifiAccessPoint> scanAccessPoints() {
        if (!wifiManager.isWifiEnabled()) {
            return new ArrayList();
        }
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        WifiAccessPoint mainAccessPoint = null;
        if (wifiInfo != null && wifiInfo.getBSSID() != null) {
            String bssid = wifiInfo.getBSSID();
            int mainRssi = wifiInfo.getRssi();
            String name = wifiInfo.getSSID();
            mainAccessPoint = new WifiAccessPoint(bssid, mainRssi, name);
        }
        ArrayList<WifiAccessPoint> accessPoints = new ArrayList<WifiAccessPoint>();
        if (mainAccessPoint != null) {
            accessPoints.add(mainAccessPoint);
        }

        for (ScanResult result : wifiManager.getScanResults()) {
            WifiAccessPoint accessPoint = new WifiAccessPoint(result);
            // When not connected, mainAccessPoint is null and equals returns false, so every scan
            // result is kept.
            if (!accessPoint.equals(mainAccessPoint)) {
                accessPoints.add(accessPoint);
            }
        }
        return accessPoints;
    }

    public boolean isWifiEnabled() {
        return wifiManager.isWifiEnabled();
    }

    public JSONArray buildLocationJson() {
        JSONArray wifiJSONArray = new JSONArray();
        if (!isWifiEnabled()) {
            return wifiJSONArray;
        }
        try {
            // Any exception is caught around the whole loop. Entries added before the failure stay
            // in the returned array.
            List<WifiAccessPoint> wifiList = scanAccessPoints();
            for (WifiAccessPoint wifiAccessPoint : wifiList) {
                JSONObject json = wifiAccessPoint.toJson();
                wifiJSONArray.put(json);
            }
        } catch (Exception e) {
            AZusLog.e("WifiInfoManager", "wifiTowers: " + e.getMessage());
        }
        return wifiJSONArray;
    }

    /**
     * Identity is the MAC address alone. The SSID is stored but is not written to the JSON.
     */
    private class WifiAccessPoint implements Comparable {
        private final String macAddress;

        private final int signalLevel;

        private final String ssid;

        @Override
        public int compareTo(Object another) {
            return compareSignal((WifiAccessPoint) another);
        }

        public WifiAccessPoint(String macAddress, int signalLevel, String ssid) {
            this.macAddress = macAddress;
            this.signalLevel = signalLevel;
            this.ssid = ssid;
        }

        public WifiAccessPoint(ScanResult scanResult) {
            this.macAddress = scanResult.BSSID;
            this.signalLevel = scanResult.level;
            this.ssid = scanResult.SSID;
        }

        public int compareSignal(WifiAccessPoint other) {
            // Orders strongest first. For this at -70 and other at -40, the result is 30, so this
            // sorts after the stronger -40.
            return other.signalLevel - signalLevel;
        }

        @Override
        public boolean equals(Object o) {
            if (o == this) return true;
            if (!(o instanceof WifiAccessPoint)) {
                return false;
            }
            // Two access points with the same BSSID are equal whatever their signal level.
            return ((WifiAccessPoint) o).macAddress.equals(macAddress);
        }

        @Override
        public int hashCode() {
            int hashCode = macAddress.hashCode();
            hashCode ^= signalLevel;
            return hashCode;
        }

        /**
         * The signal is written as reported by the platform, and a put failure is logged and
         * returns the partly filled object.
         */
        private JSONObject toJson() {
            JSONObject json = new JSONObject();
            try {
                json.put("macAddress", macAddress);
                json.put("signalStrength", signalLevel);
                json.put("age", 0);
            } catch (Exception e) {
                AZusLog.e("WifiInfoManager", e.getMessage());
            }
            return json;
        }
    }
}
