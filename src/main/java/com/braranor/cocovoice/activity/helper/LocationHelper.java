/*
 * Resolves coordinates to addresses and nearby places. Most methods just forward to
 * LocationRPCRequestServiceImpl. The five-argument getAddress first asks the Google geocoding web
 * service on a new thread and, on success, posts the parsed UserLocation as a local broadcast. On
 * any exception it falls back to the RPC getAddress. A static failure counter is shared by all
 * calls: after three failed web requests, every later call goes straight to RPC until
 * resetRequestGooglemapServerCount sets it back to zero.
 */
package com.braranor.cocovoice.activity.helper;

import android.content.Intent;

import com.obrilia.android.util.AZusLog;
import com.obrilia.android.util.JSONUtils;
import com.braranor.cocovoice.activity.map.UserLocation;
import com.braranor.cocovoice.activity.setting.LanguageSettingHelper;
import com.braranor.cocovoice.bizlogicservice.impl.LocationRPCRequestServiceImpl;
import com.braranor.cocovoice.utils.CocoLocalBroadcastUtil;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class LocationHelper {
	public static final String TAG = LocationHelper.class.getSimpleName();

	public static void getAddress(double latitude, double longitude, long id, boolean needGetNearBypoint) {
		LocationRPCRequestServiceImpl.getInstance().getAddress(latitude, longitude, id, needGetNearBypoint);
	}

	public static void getInterestPoint(long id, double latitude, double longitude, String interestPoint) {
		LocationRPCRequestServiceImpl.getInstance().getInterestPoint(id, latitude, longitude, interestPoint);
	}
	
	public static void getNearBypoint(long id, double latitude, double longitude, String pagetoken) {
		LocationRPCRequestServiceImpl.getInstance().getNearBypoint(id, latitude, longitude, pagetoken);
	}

	/**
	 * Requests the first page of nearby points by passing a null page token.
	 */
	public static void getNearBypoint(long id, double latitude, double longitude) {
		getNearBypoint(id, latitude, longitude, null);
	}

	public static void geoLocation(String latitude) {
		LocationRPCRequestServiceImpl.getInstance().geoLocation(latitude);
	}
	
	/**
	 * 当连续3次通过google map 服务请求getaddress失败时，马上通过rpc getaddress,
	 */
	private static int requestGooglemapServerCount = 0;
	
	public static void resetRequestGooglemapServerCount() {
		requestGooglemapServerCount = 0;
	}

	public static void getAddress(final double latitude, final double longitude, final long id, boolean useGoogleApiFirst,
			final boolean needGetNearBypoint) {

		// Example: failures at counts 0, 1 and 2 raise the counter to 3, so this call and all
		// later ones skip the web request entirely.
		if (requestGooglemapServerCount >= 3) {
			AZusLog.d(TAG, " count >= 3 rpc getaddress");
			getAddress(latitude, longitude, id, needGetNearBypoint);
			return;
		}

		new Thread(new Runnable() {

			@Override
			public void run() {
				// A new client is created per request, and the finally block shuts its connection
				// manager down whether parsing succeeds or fails.
				HttpClient theClient = new DefaultHttpClient();
				try {
					String url = "https://maps.googleapis.com/maps/api/geocode/json?latlng="
							+ latitude
							+ ","
							+ longitude
							+ "&oe=utf8&sensor=false"
							+ "&language="
							+ LanguageSettingHelper.getInstance().getAppLanguage();
					HttpGet theGet = new HttpGet(url);
					HttpParams httpParameters = theClient.getParams();
					// Allows five seconds to connect and ten seconds per socket read. A timeout
					// throws and takes the RPC fallback path.
					int connectionTimeout = 5000;
					int socketTimeout = 10000;
					HttpConnectionParams.setConnectionTimeout(httpParameters, connectionTimeout);
					HttpConnectionParams.setSoTimeout(httpParameters, socketTimeout);

					HttpResponse theResponse = theClient.execute(theGet);
					HttpEntity entity = theResponse.getEntity();
					String jsonString = org.apache.http.util.EntityUtils.toString(entity);
					JSONObject root = new JSONObject(jsonString);
					JSONArray resultArray = (JSONArray) root.getJSONArray("results");
					// Only the first result is used. An empty results array throws here, which
					// counts as a failure and triggers the RPC request.
					JSONObject row = new JSONObject(resultArray.get(0).toString());
					String desc = row.get("formatted_address").toString();

					final UserLocation result = new UserLocation();
					result.latitude = latitude;
					result.longitude = longitude;
					result.description = desc;
					result.setId(id);

					JSONArray address = (JSONArray) row.get("address_components");
					for (int a = 0; a < address.length(); a++) {
						Object temp = address.get(a);
						AddressComponents component = JSONUtils.fromJson(temp.toString().toString(), AddressComponents.class);
						// The city comes from the first component whose first two types are
						// locality and political. If no component matches, city and name stay
						// unset.
						if ("locality".equals(component.getTypes()[0]) && "political".equals(component.getTypes()[1])) {
							result.city = component.getShort_name();
							result.setName(result.city);
							break;
						}
					}

					AZusLog.d(TAG, "getaddress by use google api request " + result.toString());

					// Listeners receive the original coordinates, the current app language, the
					// nearby-point flag and the result under these extra keys.
					Intent intent = new Intent("action_getaddress_end");
					intent.putExtra("extra_lat", latitude);
					intent.putExtra("extra_log", longitude);
					intent.putExtra("extra_language", LanguageSettingHelper.getInstance().getAppLanguage());
					intent.putExtra("extra_needgetnearbypoint", needGetNearBypoint);
					intent.putExtra("extra_userlocation", result);
					CocoLocalBroadcastUtil.sendLocalBroadcast(intent, "extra_errcode", 769);

				} catch (Exception e) {
					// The counter is raised before the fallback, so each failed web attempt also
					// issues one RPC getAddress with the same arguments.
					requestGooglemapServerCount++;
					AZusLog.d(TAG, " getaddress by use google api request failed ," + "start locationRpc getaddress");
					getAddress(latitude, longitude, id, needGetNearBypoint);
					AZusLog.d(TAG, e.toString());
					e.printStackTrace();
				} finally {
					theClient.getConnectionManager().shutdown();
				}

			}
		}).start();
	}
}
