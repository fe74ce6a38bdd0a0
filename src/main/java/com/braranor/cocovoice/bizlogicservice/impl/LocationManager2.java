/*
 * Sends location queries to a server through SocketRpcClient and reports each outcome as a
 * broadcast of an Intent. There are four queries: the place at a coordinate, a keyword search for
 * points around a coordinate, paged nearby points, and a coordinate lookup from a JSON string.
 * Each query method checks for a logged-in user and builds a request with that user's id. It puts
 * request values on an Intent before the call, and the callback later adds parsed results and a
 * result code to that same Intent. The three coordinate queries report through putErrorCode with
 * 769 for success and 770 for failure. geoLocation instead uses its own key with 600 and 601, and
 * falls back from the socket to one HTTP call.
 */
package com.braranor.cocovoice.bizlogicservice.impl;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.obrilia.android.core.ApplicationHelper;
import com.obrilia.android.util.AZusLog;
import com.braranor.cocovoice.activity.map.UserLocation;
import com.braranor.cocovoice.activity.setting.LanguageManager;
import com.braranor.cocovoice.bizlogicservice.impl.socket.EmptyAsyncCallback;
import com.braranor.cocovoice.bizlogicservice.impl.socket.SocketRpcClient;
import com.braranor.cocovoice.dao.LoginedUserManager;
import com.braranor.cocovoice.dao.model.CurrentUser;
import com.braranor.cocovoice.proto.WireUtils;
import com.braranor.cocovoice.utils.AppUtils;
import com.braranor.cocovoice.utils.LocalBroadcastHelper;
import com.selvevik.javaserver.location.proto.GeoLocationRequest;
import com.selvevik.javaserver.location.proto.GeoLocationResponse;
import com.selvevik.javaserver.location.proto.GetAddressRequest;
import com.selvevik.javaserver.location.proto.GetAddressResponse;
import com.selvevik.javaserver.location.proto.GetInterestPointRequest;
import com.selvevik.javaserver.location.proto.GetInterestPointResponse;
import com.selvevik.javaserver.location.proto.GetNearBypointRequest;
import com.selvevik.javaserver.location.proto.GetNearBypointResponse;
import com.selvevik.javaserver.location.proto.UserLocationPB;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class LocationManager2 {
	private final static String TAG = "k";
    private static LocationManager2 instance = null;
    
    /**
     * Creates the single instance on the first call and returns that same object on every later
     * call; nothing in this class clears it.
     */
    public static LocationManager2 getInstance(){
    	if(instance != null)
    		return instance;
    	instance = new LocationManager2();
    	return instance;
    }
    
    
    /**
     * Asks the server for the place at (lat, lng) and broadcasts "action_getaddress_end"; wid
     * becomes the result's id, and isGetNearbyPoint is only echoed in the intent, never sent to
     * the server.
     */
    public void getAddress(double lat,double lng,final long wid,boolean isGetNearbyPoint) {
    	CurrentUser user = LoginedUserManager.getCurrentUser();
    	// Math.abs(x) <= 0 holds only for 0.0 or -0.0, so lat 0.0 with lng 12.5 returns here;
    	// these early returns send no broadcast at all, so a receiver waiting for the end action
    	// hears nothing.
    	if(user == null || Math.abs(lat) <= 0 || Math.abs(lng) <= 0)
    		return;
    	String language = LanguageManager.getInstance().getCurrentLanguage();
		// The intent is final so the callbacks can capture it, and the extras put here travel with
		// the result broadcast, so the receiver sees the request values next to the outcome.
		final Intent intent = new Intent("action_getaddress_end");
    	intent.putExtra("extra_lat", lat); 
    	intent.putExtra("extra_log", lng);
    	intent.putExtra("extra_language", language);
    	intent.putExtra("extra_needgetnearbypoint", isGetNearbyPoint);
    	final GetAddressRequest.Builder builder = new GetAddressRequest.Builder();
    	builder.uid = user.getUserId();
    	builder.longitude = lng;
    	builder.latitude = lat;
    	builder.language = language;
    	
    	AZusLog.d(TAG, "getAddress--getAddress longitude ==" + builder.longitude + " latitude == " + builder.latitude + " language == " + builder.language);
    	
    	try {
			SocketRpcClient.callMethod("locationproxy.getAddress", builder.build().toByteArray(), 30, new EmptyAsyncCallback() {

				@Override
				public void ResponseFail(int errorcode, String url,
						String errstr, byte[] data) {
					// A transport failure is reported only as 770; unlike the other two coordinate
					// queries, no "code" extra is set here.
					putErrorCode(intent, "extra_errcode", 770);
	    			AZusLog.e(TAG, "getAddress-- errorcode: " + errorcode + "  errstr:" + errstr + " ResponseFail");
				}

				@Override
				public void ResponseSuccess(String method, byte[] headerData,
						byte[] responseData) {
					try {
						final GetAddressResponse response = WireUtils.parseMessage(responseData, GetAddressResponse.class);
			    		// A reply that parses to null is reported like a server error.
			    		if(response == null){
			    			putErrorCode(intent, "extra_errcode", 770);
			    			return;
			    		}
				    	int returnCode = response.ret;
				    	AZusLog.d(TAG, "getAddress-- " + "returnCode = " + returnCode);
				    	
				    	// ret 0 is the only success value; any other value becomes 770 with no
				    	// further detail.
				    	if (returnCode == 0) {
				    		
				    		final UserLocation userLocation = new UserLocation();
				    		// Without a location in the reply the result still counts as success,
				    		// but it carries only the requested coordinates, with no id, name,
				    		// vicinity or reference.
				    		if(response.location != null){
				    			userLocation.setId(wid);
					    		userLocation.latitude = response.location.latitude;
					    		userLocation.longitude = response.location.longitude;
					    		userLocation.description = response.location.description;
					    		userLocation.setName(response.location.name);
					    		userLocation.setVicinity(response.location.vicinity);
					    		userLocation.setReference(response.location.reference);
				    		}else{
				    			userLocation.latitude = builder.latitude;
					    		userLocation.longitude = builder.longitude;
				    		}
				    		
				    		AZusLog.d(TAG, "getAddress--" + userLocation.toString());
				    		
							intent.putExtra("extra_userlocation", userLocation);
							putErrorCode(intent, "extra_errcode", 769);
							
				    	} else {
				    		putErrorCode(intent, "extra_errcode", 770);
				    	}
					} catch (Exception e) {
						// Exceptions while parsing or copying fields still end in a 770 broadcast,
						// so the receiver is not left waiting.
						AZusLog.e(TAG, "getAddress-- " + "exception = " + e);
						putErrorCode(intent, "extra_errcode", 770);
					}
				}
				
			},true, false);
		} catch (Exception e) {
			// Reached when building the request or starting the call throws; it is reported as
			// 770, the same as a failed reply.
			AZusLog.e(TAG, "getInterestPoint exception = " + e);
			putErrorCode(intent, "extra_errcode", 770);
		}
    }
    
    /**
     * Searches for places matching searchWord around (lat, lng) and broadcasts
     * "action_getinterestpoint_end" with a list of results, each stamped with wid as its id.
     */
    public void getInterestPoint(final long wid,double lat,double lng,String searchWord) {
    	CurrentUser user = LoginedUserManager.getCurrentUser();
    	
    	final Intent intent = new Intent("action_getinterestpoint_end");
    	// A blank search word is invalid, e.g. "  " trims to length 0. Unlike getAddress, invalid
    	// input still produces a broadcast. When the app is ready, the bare intent goes out with
    	// no extras. Otherwise code -1 is added and the intent goes through putErrorCode with 770.
    	if(user == null || Math.abs(lat) <= 0 || Math.abs(lng) <= 0 || searchWord == null || searchWord.trim().length() < 1) {
			if(AppUtils.isAppReady())
				LocalBroadcastManager.getInstance(ApplicationHelper.getContext()).sendBroadcast(intent);
			else {
	    		intent.putExtra("code", -1);
	    		putErrorCode(intent, "extra_errcode", 770);
	    	}
            return;
        }
    	String language = LanguageManager.getInstance().getCurrentLanguage();
    	
    	intent.putExtra("extra_lat", lat); 
    	intent.putExtra("extra_log", lng);
    	intent.putExtra("extra_language", language);
    	intent.putExtra("extra_searchword", searchWord);
    	final GetInterestPointRequest.Builder builder = new GetInterestPointRequest.Builder();
    	builder.uid = user.getUserId();
    	builder.longitude = lng;
    	builder.latitude = lat;
    	builder.language = language;
    	builder.searchWord = searchWord;
    	
    	AZusLog.d(TAG, "getInterestPoint--getInterestPoint longitude ==" + builder.longitude + " latitude == " + builder.latitude + " language == " + builder.language + " searchWord == " + builder.searchWord);
    	
    	try {
			SocketRpcClient.callMethod("locationproxy.getInterestPoint", builder.build().toByteArray(), 30, new EmptyAsyncCallback() {

				@Override
				public void ResponseFail(int errorcode, String url,
						String errstr, byte[] data) {
					// The "code" extra holds the RPC error code here, the server's ret on a
					// non-zero reply, and 2 after an exception, so receivers can tell these cases
					// apart next to 770.
					intent.putExtra("code", errorcode);
	    			putErrorCode(intent, "extra_errcode", 770);
	    			AZusLog.e(TAG, "getInterestPoint-- errorcode: " + errorcode + "  errstr:" + errstr + " ResponseFail");
				}

				@Override
				public void ResponseSuccess(String method, byte[] headerData,
						byte[] responseData) {
					try {
						final GetInterestPointResponse response = WireUtils.parseMessage(responseData, GetInterestPointResponse.class);
						if(response == null){
			    			putErrorCode(intent, "extra_errcode", 770);
			    			return;
			    		}
				    	int returnCode = response.ret; 
				    	AZusLog.d(TAG, "getInterestPoint-- " + "returnCode = " + returnCode);
				    	if (returnCode == 0) {
				    		
				    		final List<UserLocation> list = new ArrayList<UserLocation>();
				    		// A null or empty list from the server still gives success 769 with an
				    		// empty list, so receivers must handle zero results.
				    		if(response.locations != null && response.locations.size() > 0){
				    			for (UserLocationPB location : response.locations) {
				    	    		final UserLocation userLocation = new UserLocation();
				    	    		userLocation.setId(wid);
				    	    		userLocation.latitude = location.latitude;
				    	    		userLocation.longitude = location.longitude;
				    	    		userLocation.description = location.description;
				    	    		userLocation.setName(location.name);
				    	    		userLocation.setVicinity(location.vicinity);
				    	    		userLocation.setReference(location.reference);
				    	    		list.add(userLocation);
				    	    		AZusLog.d(TAG, "getInterestPoint--userLocation = " + userLocation.toString());
				    	    	}
				    		}
					
							// The cast picks the Serializable overload of putExtra, which
							// ArrayList satisfies; extra_ret is always 0 here because only ret 0
							// reaches this branch.
							intent.putExtra("extra_userlocation", (Serializable)list);
							intent.putExtra("extra_ret", response.ret);
							putErrorCode(intent, "extra_errcode", 769);
							
				    	} else {
				    		intent.putExtra("code", returnCode);
				    		putErrorCode(intent, "extra_errcode", 770);
				    	}
					} catch (Exception e) {
						AZusLog.e(TAG, "getInterestPoint-- " + "exception = " + e);
						intent.putExtra("code", 2);
					putErrorCode(intent, "extra_errcode", 770);
					}
				}
				
			},true, false);
		} catch (Exception e) {
			AZusLog.e(TAG, "getInterestPoint exception = " + e);
			// A failure to start the call uses the same code 2 as a failure while parsing the
			// reply.
			intent.putExtra("code", 2);
			putErrorCode(intent, "extra_errcode", 770);
		}
    }
    
    /**
     * Fetches one page of points near (lat, lng) and broadcasts "action_getnearbypoint_end"; the
     * no-user and zero-coordinate checks return silently, as in getAddress.
     */
    public void getNearBypoint(long wid,double lat,double lng,String pagetoken) {
    	
    	CurrentUser user = LoginedUserManager.getCurrentUser();
    	if(user == null || Math.abs(lat) <= 0 || Math.abs(lng) <= 0)
    		return;
    	String language = LanguageManager.getInstance().getCurrentLanguage();
    	// Copied into a final local so the anonymous callback can read it, since the parameter is
    	// not final.
    	final long finalWid = wid;
    	final Intent intent = new Intent("action_getnearbypoint_end");
    	intent.putExtra("extra_lat", lat); 
    	intent.putExtra("extra_log", lng);
    	intent.putExtra("extra_language", language);
    	final GetNearBypointRequest.Builder builder = new GetNearBypointRequest.Builder();
    	builder.uid = user.getUserId();
    	builder.longitude = lng;
    	builder.latitude = lat;
    	builder.language = language;
    	// The token is sent only when non-empty; a null or "" pagetoken leaves the builder field
    	// unset.
    	if (!TextUtils.isEmpty(pagetoken)) {
    		builder.pagetoken = pagetoken;
		}
    	
    	AZusLog.d(TAG, "getNearBypoint--getNearBypoint longitude ==" + builder.longitude + " latitude == " + builder.latitude + " language == " + builder.language);
    	
    	try {
			SocketRpcClient.callMethod("locationproxy.getNearBypoint", builder.build().toByteArray(), 30, new EmptyAsyncCallback() {

				@Override
				public void ResponseFail(int errorcode, String url,
						String errstr, byte[] data) {
					// "code" is set on transport failure and on a non-zero ret, but not after an
					// exception, where only 770 is sent.
					intent.putExtra("code", errorcode);
					putErrorCode(intent, "extra_errcode", 770);
	    			AZusLog.e(TAG, "getNearBypoint-- errorcode: " + errorcode + "  errstr:" + errstr + " ResponseFail");
				}

				@Override
				public void ResponseSuccess(String method, byte[] headerData,
						byte[] responseData) {
					try {
						final GetNearBypointResponse response = WireUtils.parseMessage(responseData,GetNearBypointResponse.class);
						if(response == null){
			    			putErrorCode(intent, "extra_errcode", 770);
			    			return;
			    		}
				    	int returnCode = response.ret;
				    	AZusLog.d(TAG, "getNearBypoint-- " + "returnCode = " + returnCode);
				    	if (returnCode == 0) {
				    		
				    		final List<UserLocation> list = new ArrayList<UserLocation>();
				    		if(response.locations != null && response.locations.size() > 0){
				    			for (UserLocationPB location : response.locations) {
									final UserLocation userLocation = new UserLocation();
									userLocation.setId(finalWid);
									userLocation.latitude = location.latitude;
									userLocation.longitude = location.longitude;
									userLocation.description = location.description;
									userLocation.setName(location.name);
									userLocation.setVicinity(location.vicinity);
									userLocation.setReference(location.reference);
									list.add(userLocation);
									AZusLog.d(TAG, "getNearBypoint--userLocation = " + userLocation.toString());
								}
				    		}
					
							// extra_pagetoken is present only when the server returned a non-empty
							// token, so receivers should test for the extra rather than for an
							// empty value.
							if (!TextUtils.isEmpty(response.pagetoken)) {
								intent.putExtra("extra_pagetoken", response.pagetoken);
							}
							intent.putExtra("extra_userlocation", (Serializable)list);
							intent.putExtra("extra_ret", response.ret);
							putErrorCode(intent, "extra_errcode", 769);
							
				    	} else {
				    		intent.putExtra("code", returnCode);
				    		putErrorCode(intent, "extra_errcode", 770);
				    	}
					} catch (Exception e) {
						AZusLog.e(TAG, "getNearBypoint-- " + "exception = " + e);
						putErrorCode(intent, "extra_errcode", 770);
					}
				}
				
			},true, false);
		} catch (Exception e) {
			AZusLog.e(TAG, "updateAutoAccept exception = " + e);
			putErrorCode(intent, "extra_errcode", 770);
		}
    }
	
	/**
	 * The key and value go to LocalBroadcastHelper.sendBroadcastWithExtra together with the
	 * intent. That call is how the three coordinate queries send their result intent; the only
	 * exception is the bare sendBroadcast in getInterestPoint.
	 */
	private void putErrorCode(Intent intent,String errorcode,int errorcodeValue){
		LocalBroadcastHelper.sendBroadcastWithExtra(intent, errorcode, errorcodeValue);
	}
	
	/**
	 * Sends geoJson to get a coordinate back, first over the socket with 20 as the call argument.
	 * It broadcasts "action_geolocation_end" with key "action_geolocation_errorcode": 600 with
	 * latitude and longitude extras on success, 601 otherwise. Without a logged-in user it returns
	 * and sends no broadcast.
	 */
	public void geoLocation(String geoJson)
	{
		CurrentUser user = LoginedUserManager.getCurrentUser();
		if(user == null)
			return;
		
		AZusLog.d(TAG, " geoJson == " + geoJson);
		
		Intent intent = new Intent("action_geolocation_end");
		GeoLocationRequest.Builder builder = new GeoLocationRequest.Builder();
		builder.uid = user.getUserId();
		builder.geoJson = geoJson;
		try {
			AZusLog.d(TAG, "geoLocation");
			// The callback starts with isSocket true, which is what permits the single HTTP retry
			// later.
			SocketRpcClient.callSocketMethod("locationproxy.geoLocation", builder.build().toByteArray(), 20, new GeoLocationCallback(intent, true, builder));
		}
		catch (Exception e) {
			AZusLog.e(TAG, "exception = " + e);
			// A failure to start the socket call is not retried over HTTP; it goes straight to
			// 601.
			LocalBroadcastHelper.sendBroadcastWithExtra(intent, "action_geolocation_errorcode", 601);
		}
	}
	
	/**
	 * Carries the intent and request builder from the socket attempt into its HTTP retry. The
	 * retry is built with isSocket false and never retries again, so each geoLocation makes at
	 * most two calls.
	 */
	private class GeoLocationCallback extends EmptyAsyncCallback
	{
		private Intent intent;
		private boolean isSocket;
		private GeoLocationRequest.Builder requestBuilder;
		
		public GeoLocationCallback(Intent intent, boolean isSocket, GeoLocationRequest.Builder requestBuilder)
		{
			this.intent = intent;
			this.isSocket = isSocket;
			this.requestBuilder = requestBuilder;
		}

		@Override
		public void ResponseFail(int errcode, String userdata, String errMsg, byte[] source)
		{
			AZusLog.d(TAG, " errcode == " + errcode + " isSocket == " + isSocket);
			// The return skips the 601 broadcast because the new callback will report the outcome;
			// if starting the HTTP call throws, control falls through to 601.
			if (isSocket)
			{
				try
				{
					// retry once without the socket
					SocketRpcClient.callHttpMethod("locationproxy.geoLocation", requestBuilder.build().toByteArray(), new GeoLocationCallback(intent, false, requestBuilder));
					return;
				}
				catch (Exception e)
				{
					AZusLog.e(TAG, "exception = " + e);
				}
			}
			LocalBroadcastHelper.sendBroadcastWithExtra(intent, "action_geolocation_errorcode", 601);
		}

		@Override
		public void ResponseSuccess(String userdata, byte[] headerData, byte[] bodyData)
		{
			try
			{
				final GeoLocationResponse response = WireUtils.parseMessage(bodyData, GeoLocationResponse.class);
				// A reply that parses to null broadcasts 601 at once, without an HTTP retry, even
				// on the socket attempt.
				if (response == null)
				{
					LocalBroadcastHelper.sendBroadcastWithExtra(intent, "action_geolocation_errorcode", 601);
					return;
				}
				int returnCode = response.ret;
				AZusLog.e(TAG, "returnCode = " + returnCode + " isSocket = " + isSocket + " lat == " + response.latitude + " log == "+response.longitude);
				// Both coordinates are boxed and checked for null as well as ret. A socket reply
				// with ret 0 but a null latitude is treated as a failure and retried over HTTP;
				// the same reply over HTTP ends in 601.
				if(returnCode == 0 && null!=response.latitude && null!=response.longitude)
				{
					intent.putExtra("key_geolocation_latitude", response.latitude);
					intent.putExtra("key_geolocation_longitude", response.longitude);
					LocalBroadcastHelper.sendBroadcastWithExtra(intent, "action_geolocation_errorcode", 600);
				}
				else
				{
					
					if (isSocket)
					{
						// retry once without the socket
						SocketRpcClient.callHttpMethod("locationproxy.geoLocation", requestBuilder.build().toByteArray(), new GeoLocationCallback(intent, false, requestBuilder));
					}
					else
					{
						//都失败了
						LocalBroadcastHelper.sendBroadcastWithExtra(intent, "action_geolocation_errorcode", 601);
					}			
				}
			}catch (Exception e) {
				// An exception here ends with 601 and no further attempt, including one thrown
				// while starting the HTTP retry.
				LocalBroadcastHelper.sendBroadcastWithExtra(intent, "action_geolocation_errorcode", 601);
				AZusLog.e(TAG, "exception = " + e);
			}
			
		}
		
	}
	
	
}
