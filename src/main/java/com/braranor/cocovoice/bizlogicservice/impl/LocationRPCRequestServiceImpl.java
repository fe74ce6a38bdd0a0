/*
 * Sends location lookups to the server over the socket RPC proxy and reports each result as a
 * local broadcast. The lookups are reverse geocoding an address, searching points of interest,
 * listing nearby points and resolving geo JSON to coordinates. Each request method reads the
 * logged-in user, builds an Intent that echoes the inputs, encodes a Wire request builder and
 * passes a callback that parses the reply, fills the same Intent and broadcasts it. The first
 * three methods broadcast code 769 when the server's ret is 0 and 770 in every other case.
 * geoLocation instead uses GeoLocationCallback, which can repeat the call once over the HTTP
 * channel before reporting 601, so callers learn every outcome only from broadcasts.
 */
package com.braranor.cocovoice.bizlogicservice.impl;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.obrilia.android.core.ApplicationHelper;
import com.obrilia.android.util.AZusLog;
import com.braranor.cocovoice.activity.map.UserLocation;
import com.braranor.cocovoice.activity.setting.LanguageSettingHelper;
import com.braranor.cocovoice.bizlogicservice.LocationRPCRequestService;
import com.braranor.cocovoice.bizlogicservice.impl.socket.CocoSocketAsyncCallbackBase;
import com.braranor.cocovoice.bizlogicservice.impl.socket.SocketRpcProxy;
import com.braranor.cocovoice.dao.LoginedUserMgr;
import com.braranor.cocovoice.dao.model.CurrentUser;
import com.braranor.cocovoice.utils.CocoLocalBroadcastUtil;
import com.braranor.cocovoice.utils.HelperFunc;
import com.selvevik.javaserver.location.proto.GeoLocationRequest;
import com.selvevik.javaserver.location.proto.GeoLocationResponse;
import com.selvevik.javaserver.location.proto.GetAddressRequest;
import com.selvevik.javaserver.location.proto.GetAddressResponse;
import com.selvevik.javaserver.location.proto.GetInterestPointRequest;
import com.selvevik.javaserver.location.proto.GetInterestPointResponse;
import com.selvevik.javaserver.location.proto.GetNearBypointRequest;
import com.selvevik.javaserver.location.proto.GetNearBypointResponse;
import com.selvevik.javaserver.location.proto.UserLocationPB;
import com.squareup.wire.Wire;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class LocationRPCRequestServiceImpl implements LocationRPCRequestService {

	/**
	 * Created on the first getInstance call and returned on every later call; the class holds no
	 * other state, so all calls share nothing but this reference.
	 */
	private static LocationRPCRequestServiceImpl instance;
	private static final String LOG_TAG = LocationRPCRequestServiceImpl.class.getSimpleName();

	public static LocationRPCRequestServiceImpl getInstance() {
		if (null != instance) {
			return instance;
		}
		instance = new LocationRPCRequestServiceImpl();
		return instance;
	}

	@Override
	public void getAddress(final double latitude, final double longitude, final long nowid, final boolean needGetNearBypoint) {
		CurrentUser user = LoginedUserMgr.getCurrentLoginedUser();
		// Math.abs(x) <= 0.0 is true only for 0.0 and -0.0, so an exact zero latitude or longitude
		// is rejected. Unlike getInterestPoint, this path returns without any broadcast, so a
		// receiver waiting for action_getaddress_end hears nothing.
		if (user == null || Math.abs(latitude) <= 0.0 || Math.abs(longitude) <= 0.0)
			return;

		String language = LanguageSettingHelper.getInstance().getAppLanguage();

		// The Intent is final because the anonymous callback captures it and fills it later; the
		// extras echo the request so a receiver can match the reply to the coordinates and
		// language it asked for.
		final Intent intent = new Intent("action_getaddress_end");
		intent.putExtra("extra_lat", latitude);
		intent.putExtra("extra_log", longitude);
		intent.putExtra("extra_language", language);
		intent.putExtra("extra_needgetnearbypoint", needGetNearBypoint);

		GetAddressRequest.Builder builder = new GetAddressRequest.Builder();
		builder.uid = user.getUserId();
		builder.longitude = longitude;
		builder.latitude = latitude;
		builder.language = language;

		AZusLog.d(LOG_TAG, "getAddress--getAddress longitude ==" + builder.longitude + " latitude == " + builder.latitude + " language == "
				+ builder.language);
		try {
			// The reply arrives later in ResponseSuccess or ResponseFail; this method returns
			// right after queuing the request.
			SocketRpcProxy.asyncSendRequest("locationproxy.getAddress", builder.build().toByteArray(),
					30, new CocoSocketAsyncCallbackBase() {

						@Override
						public void ResponseSuccess(String rspHeader, byte[] reqParam, byte[] rspParam) {
							try {
								Wire wire = new Wire();
								GetAddressResponse getAddressResponse = wire.parseFrom(rspParam, GetAddressResponse.class);
								// A null parse result is treated like a server error and reported
								// as 770, so the broadcast is never skipped.
								if (getAddressResponse == null) {
									sendErrorBroadcast(intent, "extra_errcode", 770);
									return;
								}
								int returnCode = getAddressResponse.ret;
								AZusLog.d(LOG_TAG, "getAddress-- returnCode = " + returnCode);
								if (returnCode == 0) {
									UserLocation userLocation = new UserLocation();
									// When ret is 0 but no location came back, the result falls
									// back to the requested coordinates with no id, name, vicinity
									// or reference set. For example, a request for (31.2, 121.4)
									// with an empty location yields a UserLocation holding just
									// 31.2 and 121.4.
									if (getAddressResponse.location != null) {
										userLocation.setId(nowid);
										userLocation.latitude = getAddressResponse.location.latitude;
										userLocation.longitude = getAddressResponse.location.longitude;
										userLocation.description = getAddressResponse.location.description;
										userLocation.setName(getAddressResponse.location.name);
										userLocation.setVicinity(getAddressResponse.location.vicinity);
										userLocation.setReference(getAddressResponse.location.reference);
									} else {
										userLocation.latitude = latitude;
										userLocation.longitude = longitude;
									}
									AZusLog.d(LOG_TAG, "getAddress--" + userLocation.toString());
									intent.putExtra("extra_userlocation", userLocation);

									// sendErrorBroadcast carries both outcomes; 769 is used only
									// on this ret == 0 branch.
									sendErrorBroadcast(intent, "extra_errcode", 769);
								} else {
									sendErrorBroadcast(intent, "extra_errcode", 770);
								}
							} catch (Exception e) {
								AZusLog.e(LOG_TAG, "getAddress-- exception = " + e);
								sendErrorBroadcast(intent, "extra_errcode", 770);
							}
						}

						@Override
						public void ResponseFail(int errorCode, String extraInfo, String rspHeader, byte[] reqParam) {
							sendErrorBroadcast(intent, "extra_errcode", 770);
							AZusLog.e(LOG_TAG, "getAddress-- errorcode: " + errorCode + "  errstr:" + extraInfo + " ResponseFail");
						}
					}, true, false);
		} catch (Exception e) {
			AZusLog.e(LOG_TAG, "getInterestPoint exception = " + e);
			sendErrorBroadcast(intent, "extra_errcode", 770);
		}
	}
	
	@Override
	public void getInterestPoint(final long nowid, double latitude, double longitude, String searchWord) {
		CurrentUser user = LoginedUserMgr.getCurrentLoginedUser();

		final Intent intent = new Intent("action_getinterestpoint_end");
		// Invalid input still produces a broadcast here. A search word of "  " trims to length 0
		// and is rejected. With internet the bare Intent goes out with no extras at all; without
		// internet it carries code -1 plus errcode 770.
		if (user == null || Math.abs(latitude) <= 0.0 || Math.abs(longitude) <= 0.0 || searchWord == null || searchWord.trim().length() < 1) {
			if (HelperFunc.hasInternet()) {
				LocalBroadcastManager.getInstance(ApplicationHelper.getContext()).sendBroadcast(intent);
			} else {
				intent.putExtra("code", -1);
				sendErrorBroadcast(intent, "extra_errcode", 770);
			}

			return;
		}
		String language = LanguageSettingHelper.getInstance().getAppLanguage();

		intent.putExtra("extra_lat", latitude);
		intent.putExtra("extra_log", longitude);
		intent.putExtra("extra_language", language);
		intent.putExtra("extra_searchword", searchWord);

		GetInterestPointRequest.Builder builder = new GetInterestPointRequest.Builder();
		builder.uid = user.getUserId();
		builder.longitude = longitude;
		builder.latitude = latitude;
		builder.language = language;
		builder.searchWord = searchWord;

		AZusLog.d(LOG_TAG, "getInterestPoint--getInterestPoint longitude ==" + builder.longitude + " latitude == " + builder.latitude + " language == "
				+ builder.language + " searchWord == " + builder.searchWord);

		try {
			SocketRpcProxy.asyncSendRequest("locationproxy.getInterestPoint", builder.build().toByteArray(),
					30, new CocoSocketAsyncCallbackBase() {

						@Override
						public void ResponseSuccess(String rspHeader, byte[] reqParam, byte[] rspParam) {
							try {
								Wire wire = new Wire();
								GetInterestPointResponse getInterestPointResponse = wire.parseFrom(rspParam, GetInterestPointResponse.class);
								if (getInterestPointResponse == null) {
									sendErrorBroadcast(intent, "extra_errcode", 770);
									return;
								}
								int returnCode = getInterestPointResponse.ret;
								AZusLog.d(LOG_TAG, "getInterestPoint-- returnCode = " + returnCode);
								if (returnCode == 0) {
									List<UserLocation> listUserLocation = new ArrayList<UserLocation>();
									// Every converted entry gets the same caller-supplied nowid,
									// not an id from the reply. A null or empty list still leads
									// to a broadcast holding an empty list.
									if (getInterestPointResponse.locations != null && getInterestPointResponse.locations.size() > 0) {
										for (UserLocationPB userLocationPB : getInterestPointResponse.locations) {
											UserLocation userLocation = new UserLocation();
											userLocation.setId(nowid);
											userLocation.latitude = userLocationPB.latitude;
											userLocation.longitude = userLocationPB.longitude;
											userLocation.description = userLocationPB.description;
											userLocation.setName(userLocationPB.name);
											userLocation.setVicinity(userLocationPB.vicinity);
											userLocation.setReference(userLocationPB.reference);
											listUserLocation.add(userLocation);
											AZusLog.d(LOG_TAG, "getInterestPoint--userLocation = " + userLocation.toString());
										}
									}
									// The cast selects the Serializable overload of putExtra;
									// ArrayList implements Serializable, so the whole list travels
									// as one extra.
									intent.putExtra("extra_userlocation", (Serializable) listUserLocation);
									// On this branch ret is always 0, so extra_ret is 0 whenever
									// errcode is 769.
									intent.putExtra("extra_ret", getInterestPointResponse.ret);

									sendErrorBroadcast(intent, "extra_errcode", 769);
								} else {
									// The server's non-zero ret goes into code so receivers can
									// tell server rejections apart; the locations and ret extras
									// are absent on this branch.
									intent.putExtra("code", returnCode);
									sendErrorBroadcast(intent, "extra_errcode", 770);
								}
							} catch (Exception e) {
								AZusLog.e(LOG_TAG, "getInterestPoint-- exception = " + e);
								// Both exception paths in this method put the fixed value 2 into
								// code. That lets receivers separate them from a transport
								// failure, whose code holds errorCode.
								intent.putExtra("code", 2);
								sendErrorBroadcast(intent, "extra_errcode", 770);
							}
						}

						@Override
						public void ResponseFail(int errorCode, String extraInfo, String rspHeader, byte[] reqParam) {
							// A transport failure reports the proxy's errorCode in code, while
							// extraInfo only reaches the log.
							intent.putExtra("code", errorCode);
							sendErrorBroadcast(intent, "extra_errcode", 770);
							AZusLog.e(LOG_TAG, "getInterestPoint-- errorcode: " + errorCode + "  errstr:" + extraInfo + " ResponseFail");
						}
					}, true, false);
		} catch (Exception e) {
			AZusLog.e(LOG_TAG, "getInterestPoint exception = " + e);
			intent.putExtra("code", 2);
			sendErrorBroadcast(intent, "extra_errcode", 770);
		}
	}
	
	@Override
	public void getNearBypoint(final long nowid, double latitude, double longitude, String pagetoken) {
		CurrentUser user = LoginedUserMgr.getCurrentLoginedUser();
		if (user == null || Math.abs(latitude) <= 0.0 || Math.abs(longitude) <= 0.0)
			return;

		String language = LanguageSettingHelper.getInstance().getAppLanguage();

		final Intent intent = new Intent("action_getnearbypoint_end");
		intent.putExtra("extra_lat", latitude);
		intent.putExtra("extra_log", longitude);
		intent.putExtra("extra_language", language);

		GetNearBypointRequest.Builder builder = new GetNearBypointRequest.Builder();
		builder.uid = user.getUserId();
		builder.longitude = longitude;
		builder.latitude = latitude;
		builder.language = language;
		// An empty or null pagetoken leaves the builder field unset, so the first page is
		// requested without a token.
		if (!TextUtils.isEmpty(pagetoken)) {
			builder.pagetoken = pagetoken;
		}

		AZusLog.d(LOG_TAG, "getNearBypoint--getNearBypoint longitude ==" + builder.longitude + " latitude == " + builder.latitude + " language == "
				+ builder.language);
		try {
			SocketRpcProxy.asyncSendRequest("locationproxy.getNearBypoint", builder.build().toByteArray(),
					30, new CocoSocketAsyncCallbackBase() {

						@Override
						public void ResponseSuccess(String rspHeader, byte[] reqParam, byte[] rspParam) {
							try {
								Wire wire = new Wire();
								GetNearBypointResponse getNearBypointResponse = wire.parseFrom(rspParam, GetNearBypointResponse.class);
								if (getNearBypointResponse == null) {
									sendErrorBroadcast(intent, "extra_errcode", 770);
									return;
								}
								int returnCode = getNearBypointResponse.ret;
								AZusLog.d(LOG_TAG, "getNearBypoint-- returnCode = " + returnCode);
								if (returnCode == 0) {
									List<UserLocation> listUserLocation = new ArrayList<UserLocation>();
									if (getNearBypointResponse.locations != null && getNearBypointResponse.locations.size() > 0) {
										for (UserLocationPB userLocationPB : getNearBypointResponse.locations) {
											UserLocation userLocation = new UserLocation();
											userLocation.setId(nowid);
											userLocation.latitude = userLocationPB.latitude;
											userLocation.longitude = userLocationPB.longitude;
											userLocation.description = userLocationPB.description;
											userLocation.setName(userLocationPB.name);
											userLocation.setVicinity(userLocationPB.vicinity);
											userLocation.setReference(userLocationPB.reference);
											listUserLocation.add(userLocation);
											AZusLog.d(LOG_TAG, "getNearBypoint--userLocation = " + userLocation.toString());
										}
									}
									// A non-empty token from the reply is forwarded as
									// extra_pagetoken, which a caller can pass back as pagetoken
									// to request the following page. When it is empty the extra is
									// absent.
									if (!TextUtils.isEmpty(getNearBypointResponse.pagetoken)) {
										intent.putExtra("extra_pagetoken", getNearBypointResponse.pagetoken);
									}
									intent.putExtra("extra_userlocation", (Serializable) listUserLocation);
									intent.putExtra("extra_ret", getNearBypointResponse.ret);

									sendErrorBroadcast(intent, "extra_errcode", 769);
								} else {
									intent.putExtra("code", returnCode);
									sendErrorBroadcast(intent, "extra_errcode", 770);
								}
							} catch (Exception e) {
								AZusLog.e(LOG_TAG, "getNearBypoint-- exception = " + e);
								// Unlike getInterestPoint, this exception path sets no code extra;
								// only errcode 770 is sent.
								sendErrorBroadcast(intent, "extra_errcode", 770);
							}
						}

						@Override
						public void ResponseFail(int errorCode, String extraInfo, String rspHeader, byte[] reqParam) {
							intent.putExtra("code", errorCode);
							sendErrorBroadcast(intent, "extra_errcode", 770);
							AZusLog.e(LOG_TAG, "getNearBypoint-- errorcode: " + errorCode + "  errstr:" + extraInfo + " ResponseFail");
						}
					}, true, false);
		} catch (Exception e) {
			AZusLog.e(LOG_TAG, "updateAutoAccept exception = " + e);
			sendErrorBroadcast(intent, "extra_errcode", 770);
		}
	}

	/**
	 * The name aside, this is used for both outcomes; it only forwards the Intent, the extra key
	 * and the value to CocoLocalBroadcastUtil.
	 */
	private void sendErrorBroadcast(Intent intent, String extraCode, int errorCode) {
		CocoLocalBroadcastUtil.sendLocalBroadcast(intent, extraCode, errorCode);
	}

	@Override
	public void geoLocation(String geoJson) {
		CurrentUser user = LoginedUserMgr.getCurrentLoginedUser();
		if (user == null) {
			return;
		}
		AZusLog.d(LOG_TAG, " geoJson == " + geoJson);

		Intent intent = new Intent("action_geolocation_end");

		GeoLocationRequest.Builder builder = new GeoLocationRequest.Builder();
		builder.uid = user.getUserId();
		builder.geoJson = geoJson;

		try {
			AZusLog.d(LOG_TAG, "geoLocation");
			// The first attempt goes over the socket channel, so the callback is flagged isSocket
			// true. It keeps the builder so a retry can re-encode the same request.
			SocketRpcProxy.asyncCallSocketChanel("locationproxy.geoLocation", builder.build().toByteArray(),
					20, new GeoLocationCallback(intent, true, builder));
		} catch (Exception e) {
			AZusLog.e(LOG_TAG, "exception = " + e);
			// A throw while encoding or sending ends the call with 601 and no HTTP retry.
			CocoLocalBroadcastUtil.sendLocalBroadcast(intent, "action_geolocation_errorcode", 601);
		}
	}

	/**
	 * Chains at most two attempts. The socket callback may start one HTTP call whose own callback
	 * has isSocket false, so no third attempt can follow. Every path ends in exactly one broadcast
	 * on the shared Intent.
	 */
	private class GeoLocationCallback extends CocoSocketAsyncCallbackBase {

		private Intent intent;
		private boolean isSocket;
		private GeoLocationRequest.Builder requestBuilder;

		public GeoLocationCallback(Intent intent, boolean isSocket, GeoLocationRequest.Builder requestBuilder) {
			this.intent = intent;
			this.isSocket = isSocket;
			this.requestBuilder = requestBuilder;
		}

		@Override
		public void ResponseFail(int errorCode, String extraInfo, String rspHeader, byte[] reqParam) {
			AZusLog.d(LOG_TAG, " errcode == " + errorCode + " isSocket == " + isSocket);
			CocoLocalBroadcastUtil.sendLocalBroadcast(intent, "action_geolocation_errorcode", 601);
		}

		@Override
		public void ResponseSuccess(String method, byte[] reqParam, byte[] rspParam) {
			try {
				Wire wire = new Wire();
				GeoLocationResponse response = wire.parseFrom(rspParam, GeoLocationResponse.class);
				if (response == null) {
					CocoLocalBroadcastUtil.sendLocalBroadcast(intent, "action_geolocation_errorcode", 601);
					return;
				}
				int returnCode = response.ret;
				AZusLog.e(LOG_TAG, "returnCode = " + returnCode + " isSocket = " + isSocket + " lat == " + response.latitude + " log == " + response.longitude);
				// latitude and longitude are compared with null, so they are boxed fields that may
				// be absent. Success needs ret 0 and both values present; ret 0 with only latitude
				// set falls to the retry branch.
				if (returnCode == 0 && response.latitude != null && response.longitude != null) {
					intent.putExtra("key_geolocation_latitude", response.latitude);
					intent.putExtra("key_geolocation_longitude", response.longitude);
					// Code 600 is sent only on this branch, together with both coordinate extras.
					CocoLocalBroadcastUtil.sendLocalBroadcast(intent, "action_geolocation_errorcode", 600);
				} else {
					// the socket channel failed; retry once over HTTP
					if (isSocket) {
						// For example, the socket reply has ret 0 but no longitude. A new request
						// is encoded from the same builder and sent over HTTP with a callback
						// whose isSocket is false. If that reply also lacks coordinates, the else
						// branch below broadcasts 601.
						SocketRpcProxy.asyncCallHttpChanel("locationproxy.geoLocation", requestBuilder.build().toByteArray(), new GeoLocationCallback(
								intent, false, requestBuilder));
					} else {
						CocoLocalBroadcastUtil.sendLocalBroadcast(intent, "action_geolocation_errorcode", 601);
					}
				}
			} catch (Exception e) {
				// Covers parse errors and a throw while starting the HTTP retry, so the receiver
				// still gets a final 601.
				CocoLocalBroadcastUtil.sendLocalBroadcast(intent, "action_geolocation_errorcode", 601);
				AZusLog.e(LOG_TAG, "exception = " + e);
			}
		}
	}
}
