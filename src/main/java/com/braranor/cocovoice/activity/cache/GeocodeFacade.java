/*
 * Turns coordinates into an address and forwards location requests to the LocationManager2
 * singleton. fetchAddress first tries the Google Geocoding web service on a new background thread
 * and, on success, publishes a UserLocation through a local broadcast. Any exception during that
 * attempt increments a shared static failure counter and falls back to LocationManager2's
 * getAddress through updateLocation. Once three failures have built up, fetchAddress skips the web
 * request and goes straight to that fallback until resetGeocodeFailCount sets the counter back to
 * zero. The other methods are one-line forwards to LocationManager2.
 */
package com.braranor.cocovoice.activity.cache;

import android.content.Intent;

import com.obrilia.android.util.AZusLog;
import com.obrilia.android.util.JSONUtils;
import com.braranor.cocovoice.activity.map.UserLocation;
import com.braranor.cocovoice.activity.setting.LanguageManager;
import com.braranor.cocovoice.bizlogicservice.impl.LocationManager2;
import com.braranor.cocovoice.utils.LocalBroadcastHelper;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class GeocodeFacade {
    public static final String TAG = "";

    /**
     * Shared by every fetchAddress call; the worker threads write it on failure and
     * resetGeocodeFailCount sets it back to zero.
     */
    private static int geocodeFailCount=0;

    public static void updateLocation(double latitude, double longitude, long groupId,
                                      boolean needGetNearbyPoint) {
        LocationManager2.getInstance().getAddress(latitude, longitude, groupId,
                needGetNearbyPoint);
    }

    public static void sendLocationMessage(long sessionId, double lat, double lng, String description) {
        LocationManager2.getInstance().getInterestPoint(sessionId, lat, lng, description);
    }

    /**
     * Same as resendLocationMessage with a null description, which reaches the manager's
     * getNearBypoint.
     */
    public static void sendLocation(long sessionId, double lat, double lng) {
        resendLocationMessage(sessionId, lat, lng, null);
    }

    public static void resendLocationMessage(long sessionId, double lat, double lng, String description) {
        LocationManager2.getInstance().getNearBypoint(sessionId, lat, lng, description);
    }

    public static void removeLocation(String desc) {
        LocationManager2.getInstance().geoLocation(desc);
    }

    public static void resetGeocodeFailCount() {
    	geocodeFailCount = 0;
    }

    /**
     * With the counter at 3 or more, the call runs the fallback synchronously and starts no
     * thread. Otherwise it returns at once, and the result arrives later either as a broadcast or
     * through the fallback.
     */
    public static void fetchAddress(final double latitude,final double longitude,final long groupId, boolean appFore, final boolean needGetNearbyPoint) {
    	if (geocodeFailCount  >= 3) {
    		AZusLog.d(TAG, " count >= 3 rpc getaddress");
    		updateLocation(latitude, longitude, groupId, needGetNearbyPoint);
    		return;
    	}

        new Thread(new Runnable() {

            @Override
            public void run() {

                // A fresh client per request; the finally block shuts down its connection manager
                // whatever the outcome.
                HttpClient httpClient = new DefaultHttpClient();

                try {
                    LanguageManager.getInstance();
                    String url = "https://maps.googleapis.com/maps/api/geocode/json?latlng=" + latitude + "," + longitude
                            + "&oe=utf8&sensor=false&language=" + LanguageManager.getCurrentLanguage();
                    HttpGet httpGet = new HttpGet(url);
                    // The connection timeout is 5000 ms and the socket read timeout is 10000 ms,
                    // so a stalled request ends in the catch block and its fallback.
                    httpClient.getParams().setParameter("http.connection.timeout", 5000);
                    httpClient.getParams().setParameter("http.socket.timeout", 10000);
                    HttpResponse response = httpClient.execute(httpGet);

                    String jsonString = EntityUtils.toString(response.getEntity());

                    JSONObject object = new JSONObject(jsonString);
                    JSONArray address_components = object.getJSONArray("results");
                    // Only the first result is used; an empty results array throws here, and the
                    // catch below handles it as a failure.
                    JSONObject locationObj = new JSONObject(address_components.get(0).toString());

                    String description = locationObj.get("formatted_address")
                            .toString();

                    UserLocation location = new UserLocation();
                    location.latitude = latitude;
                    location.longitude = longitude;
                    location.description = description;
                    location.setId(groupId);

                    JSONArray addrComponent = (JSONArray) locationObj.get("address_components");

                    // Stops at the first component whose first two names are locality and
                    // political, and uses it as both city and name. If none matches, city and name
                    // stay unset but the broadcast is still sent.
                    for (int i = 0; i < addrComponent.length(); i++) {
                        NickNameInfo info = JSONUtils.fromJson(addrComponent.get(i).toString().toString(),
                                NickNameInfo.class);
                        if ("locality".equals(info.getNames()[0])
                                && "political".equals(info.getNames()[1])) {
                            location.city = info.getNickName();
                            location.setName(location.city);
                            break;
                        }
                    }

                    AZusLog.d(TAG, "getaddress by use google api request " + location.toString());

                    Intent intent = new Intent(
                            "action_getaddress_end");
                    intent.putExtra("extra_lat", latitude);
                    intent.putExtra("extra_log", longitude);

                    LanguageManager.getInstance();
                    intent.putExtra("extra_language", LanguageManager.getCurrentLanguage());
                    intent.putExtra(
                            "extra_needgetnearbypoint",
                            needGetNearbyPoint);
                    intent.putExtra("extra_userlocation", location);
                    // LocalBroadcastHelper adds the error-code extra alongside the coordinates,
                    // language, nearby-point flag and the built location.
                    LocalBroadcastHelper.sendBroadcastWithExtra(intent, "extra_errcode",
                            769);

                } catch (Exception e) {
                	// Counts toward the limit of three checked at the top of fetchAddress, then
                	// sends the same request through the manager.
                	geocodeFailCount ++;
                    AZusLog.d(TAG, " getaddress by use google api request failed ,start locationRpc getaddress");
                    updateLocation(latitude,longitude,groupId,needGetNearbyPoint);
                    AZusLog.d(TAG, e.toString());
                    e.printStackTrace();
                } finally {
                    httpClient.getConnectionManager().shutdown();
                }
            }
        }).start();
    }

}
