/*
 * Finds the device position for one listener by trying a fresh saved provider fix, then the
 * platform's last known location, then a fresh saved result from a cell and Wi-Fi lookup. Only
 * after those does it fall back to live provider updates and a new lookup, whose answer arrives by
 * local broadcast. Reports reach the listener through the main-looper handler: message 3 reports
 * success with the shared longitude and latitude fields, 4 reports failure, 1 stops updates and 2
 * makes a delayed decision. The atomic flags are shared by the provider callback, the broadcast
 * receiver and the handler to keep a locate cycle from reporting twice. Call startLocation to
 * begin, stopLocationListener to end updates and destroy to unregister the receiver.
 */
package com.braranor.cocovoice.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.obrilia.android.util.AZusLog;
import com.obrilia.android.util.JSONUtils;
import com.braranor.baba.BabaApplication;
import com.braranor.cocovoice.activity.base.CocoBaseActivity;
import com.braranor.cocovoice.activity.helper.LocationHelper;
import com.braranor.cocovoice.utils.location.CellInfoManager;
import com.braranor.cocovoice.utils.location.WifiInfoManager;

import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONObject;

public class CocoLocationManager implements LocationListener {

	private static String logTag = CocoLocationManager.class.getSimpleName();

	public interface CocoLocationListener {
		/**
		 * Longitude comes before latitude here, the reverse of most other methods in this class.
		 */
		void locationSucess(double longitude, double latitude);

		void locationFail();

		void locationDisable();
	}

	private CocoBaseActivity context;
	private CocoLocationListener locationListener;
	private LocationManager locationManager = null;

	/**
	 * Keeps requestUpdates from registering this listener twice; stopLocationListener clears it.
	 */
	private boolean updatesRequested = false;

	/**
	 * Set by the first provider fix of a cycle; after that, lookup broadcasts are ignored and
	 * message 2 only stops updates.
	 */
	private AtomicBoolean locationGot = new AtomicBoolean(false);

	/**
	 * Set when the lookup broadcast arrives with code 600, so that message 2 can report that
	 * result as a success.
	 */
	private AtomicBoolean hasGpsLocation = new AtomicBoolean(false);

	/**
	 * 15 * 60 * 1000 = 900,000 ms; saved fixes older than this are ignored by loadSavedLocation.
	 */
	private long gpsValidTime = 15 * 60 * 1000L;

	/**
	 * True if the GPS or network provider was on at the last locate; when false, requestUpdates
	 * does nothing and lookup results are reported at once.
	 */
	private AtomicBoolean providerEnabled = new AtomicBoolean(false);

	private AtomicBoolean locationReported = new AtomicBoolean(false);

	/**
	 * Bound to the main looper, so listener callbacks run on the main thread whichever thread
	 * posts the message.
	 */
	private Handler handler = new Handler(Looper.getMainLooper()) {


		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			// time-out check after requesting updates
			case 1:
				stopLocationListener();
				break;

			// delayed check whether any location was got
			case 2:

				// A provider fix already came in and was reported through message 3 or matched the
				// held position, so only updates need stopping.
				if (locationGot.get()) {
					stopLocationListener();
					return;
				}
				// With providers off, the receiver has already reported, so a second report is
				// skipped.
				if (locationReported.get() && providerEnabled.get() == false) {
					return;
				}
				// With providers on, the receiver only stored its result, so here it is reported
				// as success, or failure if none arrived.
				locationReported.set(true);
				if (hasGpsLocation.get()) {
					if (locationListener != null) {
						locationListener.locationSucess(longitude, latitude);
						AZusLog.e(logTag, "has Gps getLocation by server");
					}
				} else {
					if (locationListener != null) {
						locationListener.locationFail();
					}
				}
				break;

			// a location was got
			case 3:
				if (locationListener != null) {
					locationListener.locationSucess(longitude, latitude);
				}
				break;

			// getting the location failed
			case 4:
				if (locationListener != null) {
					locationListener.locationFail();
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Start at -1 and hold the last reported position; isNearLastLocation measures every new fix
	 * against them.
	 */
	private double longitude = -1;

	private double latitude = -1;

	public CocoLocationManager(CocoBaseActivity context) {
		this.context = context;
		if (locationManager == null) {
			locationManager = (LocationManager) BabaApplication.getAppContext().getSystemService(Context.LOCATION_SERVICE);
		}
		// Stays registered until destroy is called.
		CocoLocalBroadcastUtil.registerLocalBroadCast(localLocationReceiver, new IntentFilter("action_geolocation_end"));
	}

	public void startLocation(boolean forceLocation) {
		if (locationManager == null) {
			locationManager = (LocationManager) BabaApplication.getAppContext().getSystemService(Context.LOCATION_SERVICE);
		}
		locate(forceLocation);
	}

	public void startLocation() {
		startLocation(false);
	}

	/**
	 * Flags are reset first so results from an earlier cycle do not block this one. A
	 * SecurityException leaves gpsOn false, which disables live updates.
	 */
	private void locate(boolean forceLocation) {
		locationReported.set(false);
		locationGot.set(false);
		hasGpsLocation.set(false);
		boolean gpsOn = false;
		try {
			gpsOn = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
			// The non-short-circuit OR still queries the network provider when GPS is already on.
			gpsOn = gpsOn | locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		} catch (SecurityException e) {
			AZusLog.e(logTag, e);
		}
		providerEnabled.set(gpsOn);
		if (forceLocation) {
			relocate();
		} else {
			locateCached();
		}

	}

	/**
	 * Unlike locateCached, this always requests live updates, even after reporting a cached fix.
	 * When a fresh saved provider fix is found, no time-out is scheduled, so updates run until a
	 * fix arrives or stopLocationListener is called. Message 2 is scheduled only when no cached
	 * position exists at all.
	 */
	private void relocate() {

		AtomicBoolean hasLocation = new AtomicBoolean(false);
		if (loadSavedLocation(true)) {
			requestUpdates();
		} else {
			if (loadLastKnownLocation()) {
				requestUpdates();
			} else {
				loadSavedLocation(false);
				requestUpdates();
				getLocationByInternet();
				handler.sendEmptyMessageDelayed(2, 10 * 1000);
			}
			handler.sendEmptyMessageDelayed(1, 10 * 1000);

		}

	}

	/**
	 * Stops at the first cached source that succeeds. Only when all three miss does it start a
	 * lookup, live updates, a decision at 5 s and a stop at 10 s.
	 */
	private void locateCached() {

		if (loadSavedLocation(true)) {
			return;
		}

		if (loadLastKnownLocation()) {
			return;
		}
		if (loadSavedLocation(false)) {
			return;
		}

		getLocationByInternet();
		requestUpdates();
		handler.sendEmptyMessageDelayed(2, 5000);
		handler.sendEmptyMessageDelayed(1, 10 * 1000);

	}

	/**
	 * A saved fix counts only if its age is strictly between 0 and gpsValidTime. For example, one
	 * saved 10 minutes ago (600,000 < 900,000) is used, but one saved 20 minutes ago or stamped in
	 * the future is not. A valid fix returns true either way, but message 3 is posted only when it
	 * moved from the held position.
	 */
	private boolean loadSavedLocation(boolean isFromGps) {
		String infoJson = BabaApplication.getPreferences().getString(isFromGps ? SharedPrefConstants.PREFENCE_GPS_INFO_FROMGPS : SharedPrefConstants.PREFENCE_GPS_INFO_FROMSERVER, "");
		GpsInfo info = new GpsInfo();
		info = JSONUtils.fromJson(infoJson, info.getClass());
		boolean result = false;
		if (null != info && System.currentTimeMillis() - info.getTime() > 0 && (System.currentTimeMillis() - info.getTime() < gpsValidTime)) {
			result = true;
		}
		boolean isReturn = false;
		if (result) {
			if (isNearLastLocation(info.getLatitude(), info.getLongtitude())) {
				AZusLog.e(logTag, "getLocation by getLastSaved(gps ) ,gps == " + isFromGps + "  isNoNeedToRefresh");
				isReturn = true;
			} else {//need refresh
				latitude = info.getLatitude();
				longitude = info.getLongtitude();
				handler.sendEmptyMessage(3);
				AZusLog.e(logTag, "getLocation by getLastSaved(gps ) ,gps == " + isFromGps + " m_latitude == " + latitude + " m_longitude == " + longitude);
				isReturn = true;
			}
		}

		return isReturn;
	}

	/**
	 * GPS is tried before network. Any fix found is re-saved under the GPS key with the current
	 * time, so later calls to loadSavedLocation(true) see it as fresh. Returns true whenever a
	 * location exists, even if it is not reported.
	 */
	private boolean loadLastKnownLocation() {
		Location location = null;
		try {
			location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			if (location == null) {
				location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			}
		} catch (SecurityException e) {
			AZusLog.e(logTag, e);
		}
		if (location != null) {
			if (isNearLastLocation(location.getLatitude(), location.getLongitude())) {
				AZusLog.d(logTag, "getLocation by getLastKnown ,no need to refresh ");
				longitude = location.getLongitude();
				latitude = location.getLatitude();
				saveLocation(true, latitude, longitude);
			} else {
				longitude = location.getLongitude();
				latitude = location.getLatitude();
				saveLocation(true, latitude, longitude);
				handler.sendEmptyMessage(3);
				AZusLog.d(logTag, "getLocation by getLastKnown " + "  latitude == " + latitude + " longitude=  " + longitude);
			}

			return true;
		}
		return false;
	}

	/**
	 * Each provider is registered in its own try, so a failure on one does not skip the others;
	 * every request asks for updates at most each 1000 ms and 1 m. The flag is set even if all
	 * three fail.
	 */
	private void requestUpdates() {
		if (providerEnabled.get() && !updatesRequested) {
			try {
				if (null != locationManager.getProvider(LocationManager.GPS_PROVIDER)) {
					locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 1, this);
				}
			} catch (Exception e) {
				AZusLog.e(logTag, e);
			}
			try {
				if (null != locationManager.getProvider(LocationManager.NETWORK_PROVIDER)) {
					locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000, 1, this);
				}
			} catch (Exception e) {
				AZusLog.e(logTag, e);
			}
			try {
				if (null != locationManager.getProvider(LocationManager.PASSIVE_PROVIDER)) {
					locationManager.requestLocationUpdates(LocationManager.PASSIVE_PROVIDER, 1000, 1, this);
				}
			} catch (Exception e) {
				AZusLog.e(logTag, e);
			}
			updatesRequested = true;
		}
	}

	public void setLocationListener(CocoLocationListener listener) {
		this.locationListener = listener;
	}

	/**
	 * Does not reset flags or re-check providers; it relies on providerEnabled from the last
	 * locate, which starts false, so it does nothing before the first startLocation.
	 */
	public void registerLocationListener() {
		if (null == locationManager) {
			locationManager = (LocationManager) BabaApplication.getAppContext().getSystemService(Context.LOCATION_SERVICE);
		}
		requestUpdates();
	}

	@Override
	public void onLocationChanged(Location location) {
		if (location == null) {
			return;
		}
		AZusLog.d(logTag, "getLocation onLocationChanged");
		stopLocationListener();
		//There is a location update,cancel the time-out check
		handler.removeMessages(1);
		saveLocation(true, location.getLatitude(), location.getLongitude());
		if (!locationGot.get()) {
			if (isNearLastLocation(location.getLatitude(), location.getLongitude())) {
				locationGot.set(true);
				AZusLog.d(logTag, "getLocation onLocationChanged ,no need to refresh ");
				return;
			}else{
				longitude = location.getLongitude();
				latitude = location.getLatitude();
				locationGot.set(true);
				handler.sendEmptyMessage(3);
				AZusLog.d(logTag, "getLocation onLocationChanged ,isLocationGet.get() == false " + " m_latitude == " + latitude + " m_longitude == " + longitude);
			}
		}
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {

	}

	@Override
	public void onProviderEnabled(String provider) {

	}

	@Override
	public void onProviderDisabled(String provider) {

	}

	private boolean isNearLastLocation(double latitude, double longitude) {
		// Sums the absolute differences. For example, the held point (10.0000, 20.0000) and the
		// new point (10.0001, 20.00005) give 0.00015, which counts as near. While the fields are
		// still -1, almost any real fix counts as a move.
		double changeLocation = Math.abs(latitude - this.latitude) + Math.abs(longitude - this.longitude);
		AZusLog.d(logTag, "getLocation data = " + changeLocation);
		//If the change of latitude and longitude is less than 0.0002,
		//it is treated as the same location..
		return changeLocation < 0.0002;
	}

	/**
	 * save location to shared database
	 */
	private void saveLocation(boolean isFromGps, double latitude, double longitude) {
		// Stamped with the current time, which loadSavedLocation later checks against
		// gpsValidTime.
		GpsInfo info = new GpsInfo();
		info.setLatitude(latitude);
		info.setLongtitude(longitude);
		info.setTime(System.currentTimeMillis());
		BabaApplication.getPreferences().putString(isFromGps ? SharedPrefConstants.PREFENCE_GPS_INFO_FROMGPS : SharedPrefConstants.PREFENCE_GPS_INFO_FROMSERVER, JSONUtils.toJson(info));
	}

	/**
	 * stop receiving location updates
	 */
	public void stopLocationListener() {
		if (null != locationManager) {
			locationManager.removeUpdates(this);
			// Cleared so a later requestUpdates can register again.
			updatesRequested = false;
		}
	}

	/**
	 * Value in milliseconds, compared against the age of saved fixes.
	 */
	public void setGps_valid_time(long gps_valid_time) {
		this.gpsValidTime = gps_valid_time;
	}

	/**
	 * get location by internet connection
	 */
	public static void getLocationByInternet() {

		Context context = BabaApplication.getAppContext();
		CellInfoManager cellManager = new CellInfoManager(context);
		WifiInfoManager wifiManager = new WifiInfoManager(context);
		JSONArray cells = cellManager.getCellTowers();
		JSONArray wifis = wifiManager.buildLocationJson();
		if (cells.length() < 1 && wifis.length() < 1) {
			return;
		}
		final JSONObject params = new JSONObject();

		try {
			if (cells.length() > 0) {
				// radioType is omitted when neither GSM nor CDMA is available, while the towers
				// are still sent.
				if (cellManager.isGsmAvailable()) {
					params.put("radioType", "gsm");
				} else if (cellManager.isCdmaAvailable()) {
					params.put("radioType", "cdma");
				}
				params.put("cellTowers", cells);
			}
			if (wifis.length() > 0) {
				params.put("wifiAccessPoints", wifis);
			}
		} catch (Exception e) {
			AZusLog.e(logTag, e);
		}
		LocationHelper.geoLocation(params.toString());

	}

	/**
	 * Returns the newer of the two saved fixes, with the GPS one winning ties. It applies no
	 * freshness check, and it returns null when both are absent.
	 */
	public static GpsInfo getGpsInfo() {
		String infoJsonGPS = BabaApplication.getPreferences().getString(SharedPrefConstants.PREFENCE_GPS_INFO_FROMGPS, "");
		GpsInfo infoGPS = JSONUtils.fromJson(infoJsonGPS, GpsInfo.class);
		String infoJsonServer = BabaApplication.getPreferences().getString(SharedPrefConstants.PREFENCE_GPS_INFO_FROMSERVER, "");
		GpsInfo infoServer = JSONUtils.fromJson(infoJsonServer, GpsInfo.class);

		if (infoGPS != null && infoServer != null) {
			if (infoGPS.getTime() - infoServer.getTime() >= 0) {
				return infoGPS;
			} else {
				return infoServer;
			}
		} else if (infoGPS == null && infoServer != null) {
			return infoServer;
		} else if (infoGPS != null && infoServer == null) {
			return infoGPS;
		} else {
			return infoGPS;
		}
	}

	private BroadcastReceiver localLocationReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// A missing error code defaults to 601 and is treated as failure; only 600 counts as
			// success.
			int error = intent.getIntExtra("action_geolocation_errorcode", 601);

			if (error == 600) {
				// A lookup result is stored only if no provider fix has arrived this cycle. It is
				// reported at once only when providers are off; otherwise it waits for message 2.
				if (!locationGot.get()) {
					hasGpsLocation.set(true);
					longitude = intent.getDoubleExtra("key_geolocation_longitude", 0);
					latitude = intent.getDoubleExtra("key_geolocation_latitude", 0);
					saveLocation(false, latitude, longitude);
					if (locationListener != null && providerEnabled.get() == false && !locationReported.get()) {
						locationReported.set(true);
						handler.sendEmptyMessage(3);
						AZusLog.d(logTag, "getLocation by internet m_latitude == " + latitude + " m_longitude == " + longitude);
					}
				}
			} else {
				if (locationListener != null && providerEnabled.get() == false && !locationReported.get()) {
					locationReported.set(true);
					handler.sendEmptyMessage(4);
				}
			}
		}
	};

	public void destroy() {
		// Only the receiver is removed; live updates stay registered until stopLocationListener is
		// called.
		CocoLocalBroadcastUtil.unregisterLocalBroadCast(localLocationReceiver);
	}

	/**
	 * return whether GPS is avalible
	 *
	 * @return true if GPS is avalible
	 */
	public static boolean isGPsAvalible() {
		// Checks only the GPS provider, unlike locate, which also accepts the network provider.
		LocationManager locationManager = (LocationManager) BabaApplication.getAppContext().getSystemService(Context.LOCATION_SERVICE);
		return locationManager.isProviderEnabled("gps");
	}
}
