/*
 * Collects cell-tower data from TelephonyManager and formats it as a JSON array of tower objects.
 * Each object has cell id, area code, country and network codes, signal and age. Network fields
 * are cached on the instance and reread by refreshCellInfo, which each getter calls while
 * cellInfoStale is false. A CellStateListener registered at construction clears that flag on each
 * cell-location change and records the latest signal ASU. On CDMA phones the result is replaced by
 * a single tower built from CdmaCellLocation.
 */
package com.braranor.cocovoice.utils.location;

import android.annotation.SuppressLint;
import android.content.Context;
import android.telephony.CellLocation;
import android.telephony.NeighboringCellInfo;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;

import com.obrilia.android.util.AZusLog;

import java.lang.reflect.Method;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("MissingPermission")
public class CellInfoManager {

    private int baseStationId;
    private int systemId;
    private int networkId;
    private int baseStationLatitude;
    private int baseStationLongitude;
    private boolean cdmaAvailable;
    private boolean gsmAvailable;
    private int cellId;
    private int lac;
    private int mobileCountryCode;
    private int mobileNetworkCode;
    private TelephonyManager telephonyManager;
    private int signalStrength;
    /**
     * Getters refresh the cached values on every call while this is false. refreshCellInfo sets it
     * true only on CDMA phones, and a cell-location callback resets it to false.
     */
    private boolean cellInfoStale;
    private PhoneStateListener phoneStateListener;

    public CellInfoManager(Context context) {
        telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        phoneStateListener = new CellStateListener(this);
        // Registering here means signal updates only begin once the object exists. signalStrength
        // stays 0 until the first callback.
        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CELL_LOCATION | PhoneStateListener.LISTEN_SIGNAL_STRENGTH);
    }

    private int getSignalStrength() {
        return signalStrength;
    }

    /**
     * The neighbour array holds pairs (id, signal) that become one JSON object each, with signal
     * converted from ASU to dBm. If the SIM check fails, an empty array is returned, though the
     * neighbour query has already run.
     */
    public JSONArray getCellTowers() {
        int[] cellTowers = getNeighboringCellIds();
        JSONArray towers = new JSONArray();
        if (!hasCellInfo()) {
            return towers;
        }
        int lac = getLac();
        int mcc = getMobileCountryCode();
        int mnc = getMobileNetworkCode();
        // An empty or single-element list becomes one tower with the cached cellId and a
        // placeholder -60. That value lies outside 0..31, so asuToDbm turns it into a signal of 0.
        if ((cellTowers == null) || (cellTowers.length < 2)) {
            cellTowers = new int[2];
            cellTowers[0] = cellId;
            cellTowers[1] = -60;
        }
        for (int i = 0; i < cellTowers.length; i += 2) {
            int asu = cellTowers[(i + 1)];
            int signalStrength = asuToDbm(asu);
            try {
                JSONObject tower = new JSONObject();
                tower.put("cellId", cellTowers[i]);
                tower.put("locationAreaCode", lac);
                tower.put("mobileCountryCode", mcc);
                tower.put("mobileNetworkCode", mnc);
                tower.put("signalStrength", signalStrength);
                tower.put("age", 0);
                towers.put(tower);
            } catch (Exception e) {
                e.printStackTrace();
                AZusLog.e("CellInfoManager", e.getMessage());
            }
        }

        // CDMA discards the GSM-style list. MCC is taken from the first three characters of the
        // operator string, and the system id is sent as the network code. If the operator string
        // is shorter than 3 characters, the exception is logged and the array stays empty.
        if (isCdmaAvailable()) {
            towers = new JSONArray();
            CdmaCellLocation cdmaTower = (CdmaCellLocation) telephonyManager.getCellLocation();
            int cid = cdmaTower.getBaseStationId();
            int lac1 = cdmaTower.getNetworkId();
            int sid = cdmaTower.getSystemId();
            StringBuilder sb = new StringBuilder();
            sb.append(sid);
            try {
                JSONObject tower = new JSONObject();
                tower.put("cellId", cid);
                tower.put("locationAreaCode", lac1);
                tower.put("mobileCountryCode", telephonyManager.getNetworkOperator().substring(0, 3));
                tower.put("mobileNetworkCode", sb.toString());
                tower.put("age", 0);
                towers.put(tower);
            } catch (Exception e) {
                e.printStackTrace();
                AZusLog.e("CellInfoManager", e.getMessage());
            }
        }
        return towers;
    }

    private int getCellId() {
        if (!cellInfoStale) {
            refreshCellInfo();
        }
        return cellId;
    }

    private int[] getNeighboringCellIds() {
        int[] cellTowers;
        // Only an id of exactly 0 yields an empty array. The -1 set by refreshCellInfo for an
        // invalid cell still goes on to the neighbour query.
        if (getCellId() == 0) {
            cellTowers = new int[0];
        } else {
            List<NeighboringCellInfo> neighbours = telephonyManager.getNeighboringCellInfo();
            if ((neighbours == null) || (neighbours.size() == 0)) {
                cellTowers = new int[]{getCellId()};
            } else {
                // Space is reserved for the serving cell plus every neighbour and then trimmed to
                // what was filled. For example, 3 neighbours with one id of 0xFFFF allocate 8
                // slots and keep 6.
                int length = 2 + 2 * neighbours.size();
                cellTowers = new int[length];
                cellTowers[0] = getCellId();
                cellTowers[1] = getSignalStrength();
                int i = 2;

                for (NeighboringCellInfo neighbour : neighbours) {
                    int cellId = neighbour.getCid();
                    if (cellId > 0 && cellId != 0xFFFF) {
                        cellTowers[i++] = cellId;
                        cellTowers[i++] = neighbour.getRssi();
                    }
                }

                int[] truncated = new int[i];
                System.arraycopy(cellTowers, 0, truncated, 0, i);
                cellTowers = truncated;
            }
        }
        return cellTowers;
    }

    public boolean isCdmaAvailable() {
        if (!cellInfoStale) {
            refreshCellInfo();
        }
        return cdmaAvailable;
    }

    public boolean isGsmAvailable() {
        if (!cellInfoStale) {
            refreshCellInfo();
        }
        return gsmAvailable;
    }

    private int getLac() {
        if (!cellInfoStale) {
            refreshCellInfo();
        }
        return lac;
    }

    private int getMobileCountryCode() {
        if (!cellInfoStale) {
            refreshCellInfo();
        }
        return mobileCountryCode;
    }

    private int getMobileNetworkCode() {
        if (!cellInfoStale) {
            refreshCellInfo();
        }
        return mobileNetworkCode;
    }

    public boolean hasCellInfo() {
        // True when a SIM is present or the platform returns any cell-info list, even an empty
        // one.
        return telephonyManager.hasIccCard() || telephonyManager.getAllCellInfo() != null;
    }

    /**
     * All fields are reset first, so a failed or partial read leaves GSM and CDMA marked
     * unavailable, cellId and lac at -1, and MCC/MNC at 0.
     */
    private void refreshCellInfo() {
        gsmAvailable = false;
        cdmaAvailable = false;
        cellId = -1;
        lac = -1;
        mobileCountryCode = 0;
        mobileNetworkCode = 0;
        CellLocation cellLocation = telephonyManager.getCellLocation();

        // Phone type 1 is TelephonyManager.PHONE_TYPE_GSM. The cell id is kept only when positive
        // and not 0xFFFF, and otherwise stays -1.
        if ((telephonyManager.getPhoneType() == 1) && ((cellLocation instanceof GsmCellLocation))) {
            gsmAvailable = true;
            GsmCellLocation cellLocationGSM = (GsmCellLocation) cellLocation;
            int cellId = cellLocationGSM.getCid();
            if ((cellId > 0) && (cellId != 0xFFFF)) {
                this.cellId = cellId;
                lac = cellLocationGSM.getLac();
            }
        }
        try {
            String networkOperator = telephonyManager.getNetworkOperator();
            int networkOperatorLength = networkOperator.length();
            // Only a 5-character operator code is split. For example, "12345" gives MCC 123 and
            // MNC 45. Other lengths leave both at 0.
            if (networkOperatorLength == 5) {
                mobileCountryCode = Integer.parseInt(networkOperator.substring(0, 3));
                mobileNetworkCode = Integer.parseInt(networkOperator.substring(3, networkOperatorLength));
            }

            // Phone type 2 is PHONE_TYPE_CDMA. The flag is set before the reflective calls, so
            // even if they throw, later getters stop refreshing until the location changes.
            // cdmaAvailable becomes true only when every call succeeds.
            if (telephonyManager.getPhoneType() == 2) {
                cellInfoStale = true;
                Class cdmaLocationClass = cellLocation.getClass();
                Method getBaseStationId = cdmaLocationClass.getMethod("getBaseStationId");
                Method getSystemId = cdmaLocationClass.getMethod("getSystemId");
                Method getNetworkId = cdmaLocationClass.getMethod("getNetworkId");

                int baseId = ((Integer) getBaseStationId.invoke(cellLocation)).intValue();
                int sysId = ((Integer) getSystemId.invoke(cellLocation)).intValue();
                int netId = ((Integer) getNetworkId.invoke(cellLocation)).intValue();

                this.baseStationId = baseId;
                this.systemId = sysId;
                this.networkId = netId;

                Method getBaseStationLatitude = cdmaLocationClass.getMethod("getBaseStationLatitude");
                Method getBaseStationLongitude = cdmaLocationClass.getMethod("getBaseStationLongitude");

                int baseLat = ((Integer) getBaseStationLatitude.invoke(cellLocation)).intValue();
                int baseLon = ((Integer) getBaseStationLongitude.invoke(cellLocation)).intValue();

                this.baseStationLatitude = baseLat;
                this.baseStationLongitude = baseLon;

                cdmaAvailable = true;
            }
        } catch (Exception e) {
            AZusLog.e("CellInfoManager", e.getMessage());
        }
    }

    private int asuToDbm(int asu) {
        // ASU 0..31 maps linearly, for example 10 gives -93 dBm. Any other value, including the
        // -60 placeholder, gives 0.
        if ((asu >= 0) && (asu <= 31)) {
            return asu * 2 - 113;
        }
        return 0;
    }

    /**
     * Runs on telephony callbacks and writes straight into the outer instance's fields.
     */
    class CellStateListener extends PhoneStateListener {
        CellStateListener(CellInfoManager cellInfoManager) {
        }

        @Override
        public void onCellLocationChanged(CellLocation cellLocation) {
            cellInfoStale = false;
        }

        @Override
        public void onSignalStrengthChanged(int asu) {
            signalStrength = asu;
        }
    }
}
