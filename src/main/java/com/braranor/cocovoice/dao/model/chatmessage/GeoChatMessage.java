/*
 * Location message that stores coordinates, accuracy and an address name, along with a short
 * location label and a description derived from that address. encodeBlob rounds the coordinates,
 * derives the label and description, and writes everything into blobdata as JSON. decodeSubData
 * reads the same keys back, with desc as the key for the description. The message image is a
 * static map URL built from the coordinates on first use and cached in staticMapPreUrl.
 */
package com.braranor.cocovoice.dao.model.chatmessage;

import android.text.TextUtils;

import com.obrilia.android.util.AZusLog;
import com.obrilia.android.util.FileCacheStore;
import com.obrilia.android.util.JSONUtils;
import com.braranor.baba.R;
import com.braranor.cocovoice.activity.chat.ChatUsageCounter;
import com.braranor.cocovoice.activity.chat.voip.ChatConstants;
import com.braranor.cocovoice.activity.chat.voip.CallUtil;
import com.braranor.cocovoice.utils.AppUtils;

import java.math.BigDecimal;

import org.json.JSONObject;

public class GeoChatMessage extends GroupMessageModel {


    private static final long serialVersionUID = 7447515270627947511L;

    /**
     * lat and lngt are overwritten with their six-decimal rounded values each time encodeBlob
     * runs.
     */
    private double lat;
    private double lngt;
    private double accuracy;
    private String addrName;
    /**
     * This is built on the first getImgUrl call and then kept as it is; it is not persisted.
     */
    private String staticMapPreUrl;
    private String location;
    private String description;

    public GeoChatMessage() {
        msgtype = kChatMsgType_Location;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLngt() {
        return lngt;
    }

    public void setLngt(double lngt) {
        this.lngt = lngt;
    }

    public double getAccuracy() {
        return accuracy;
    }

    public void setAccuracy(double accuracy) {
        this.accuracy = accuracy;
    }

    public String getAddrName() {
        return addrName;
    }

    public void setAddrName(String addrName) {
        this.addrName = addrName;
    }

    public void decodeBlob() {
        decodeSubData(blobdata);
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Besides building blobdata, this changes lat, lngt, location and sometimes description, so
     * the in-memory fields match what is stored.
     */
    @Override
    public byte[] encodeBlob() {
        JSONObject ojson = new JSONObject();
        try {
            // BigDecimal(double) takes the exact binary value, and that value is then rounded
            // half-up to six decimals, so 1.23456789 becomes 1.234568.
            BigDecimal bd_lat = new BigDecimal(lat);
            BigDecimal bd_lngt = new BigDecimal(lngt);
            lat = bd_lat.setScale(6, bd_lat.ROUND_HALF_UP).doubleValue();
            lngt = bd_lngt.setScale(6, bd_lat.ROUND_HALF_UP).doubleValue();
            ojson.put("lat", lat);
            ojson.put("lngt", lngt);
            ojson.put("accuracy", accuracy);
            ojson.put("addrName", addrName);
            
            // When there is no address, or it already contains the coordinate text, the label
            // falls back to "lat, lngt"; for example, lat 1.5 and lngt 2.25 give "1.5, 2.25".
            if (TextUtils.isEmpty(addrName) || addrName.contains("" + lat)
                    || addrName.contains("" + lngt)) {
                location = lat + ", " + lngt;
            } else {
                // Splits at the first ", ". "Main St, Springfield" gives the label "Main St" and
                // the description "Springfield". "Cafe, " gives "Cafe" and leaves description
                // unchanged. ", X" gives an empty label, which falls back to the coordinates, and
                // the description "X". With no separator, location keeps its earlier value.
                int splitIndex = addrName.indexOf(", ");
                if (splitIndex >= 0) {
                    location = addrName.substring(0, splitIndex);
                    if (splitIndex + 2 < addrName.length()) {
                        description = addrName.substring(splitIndex + 2,
                                addrName.length());
                    }
                }
                if (TextUtils.isEmpty(location)) {
                    location = lat + ", " + lngt;
                }
            }
            ojson.put("location", location);
            ojson.put("desc", description);
            // If any step throws, the stack trace is printed and the previous blobdata is
            // returned.
            blobdata = ojson.toString().getBytes();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return blobdata;
    }

    /**
     * Null input leaves every field unchanged, and text that is not a JSON object fails before any
     * field is set. Missing coordinate keys become NaN through optDouble, and missing string keys
     * become empty strings.
     */
    public void decodeSubData(byte[] subData) {
        if (subData == null) {
            return;
        }
        try {
            JSONObject ojson = new JSONObject(new String(subData));
            lat = ojson.optDouble("lat");
            lngt = ojson.optDouble("lngt");
            accuracy = JSONUtils.getDouble(ojson, "accuracy");
            addrName = ojson.optString("addrName");
            location = ojson.optString("location");
            description = ojson.optString("desc");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the static map url as image url.
     */
    @Override
    public String getImgUrl() {

        if (staticMapPreUrl == null) {
            staticMapPreUrl = getStaticMapUrl();
        }

        AZusLog.d("Geo", "staticMapPreUrl == " + staticMapPreUrl);
        return staticMapPreUrl;
    }

    /**
     * The URL is centred on lat,lngt at zoom level 18, and its size is
     * ChatConstants.imageWidthLarge by imageWidthSmall.
     */
    private String getStaticMapUrl() {
        String url = "http://maps.googleapis.com/maps/api/staticmap?center=" + lat + "," + lngt
                + "&zoom=18&size=" + ChatConstants.imageWidthLarge + "x" + ChatConstants.imageWidthSmall
                + "&maptype=roadmap&sensor=false&key=YOUR_API_KEY";
        return url;
    }

    /**
     * The cached map image is looked up by its URL; getImgUrl builds that URL first if it does not
     * exist yet.
     */
    @Override
    public void deleteMediaResource() {
        FileCacheStore.deleteCacheFile(getImgUrl());
    }

    public void recordUsage() {
        ChatUsageCounter.incrementTotal();
        if (CallUtil.isMessageFromOthers(this)) {
            ChatUsageCounter.incrementLocReceived();
        } else {
            ChatUsageCounter.incrementLocSent();
        }
    }

    /**
     * This is a string comparison, so it matches the coordinate fallback only when lat and lngt
     * have the same values they had when location was built. In the fallback case, and when
     * location is empty, it returns false.
     */
    public boolean isSpecificAddress() {
        if (TextUtils.isEmpty(location)) {
            return false;
        }
        return !location.equals(lat + ", " + lngt);
    }

    @Override
    public String getReplyDesc() {
        return AppUtils.getString(R.string.send_location_title);
    }

    /**
     * This returns null so that the static map URL from getImgUrl is not used as a reply
     * thumbnail.
     */
    @Override
    public String getReplyImage() {
        // location message can not reply image
        return null;
    }

    public boolean canAckRead() {
        return true;
    }
    public boolean needSentSound() {
        return true;
    }
}
