/*
 * Immutable holder for a token string, open_id, application id, expiry and last-refresh time,
 * convertible to and from a Parcel and a versioned JSONObject. The public constructor replaces
 * null dates with defaults, so both dates are non-null in every instance. The static methods
 * forward to the AccessTokenManager singleton, which keeps the current token and performs
 * refreshes.
 */
package com.braranor.somasdk;

import android.os.Parcel;
import android.os.Parcelable;

import com.braranor.somasdk.common.SomaException;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represents an access token for accessing a user's data.
 */
public final class AccessToken implements Parcelable {

	private static final int CURRENT_JSON_FORMAT = 1;
	/**
	 * Long.MAX_VALUE milliseconds, so a token built without an expiry date never reports
	 * isExpired.
	 */
	private static final Date MAX_DATE = new Date(Long.MAX_VALUE);
	private static final Date DEFAULT_EXPIRATION_TIME = MAX_DATE;
	private static final String VERSION_KEY = "version";
	private static final String TOKEN_KEY = "token";
	private static final String EXPIRES_AT_KEY = "expires_at";
	private static final String APPLICATION_ID_KEY = "application_id";
	private static final String OPEN_ID_KEY = "open_id";
	private static final String LAST_REFRESH_KEY = "last_refresh";
	/**
	 * Evaluated once when the class loads, so every token built without a lastRefresh shares that
	 * load time instead of its own creation time.
	 */
	private static final Date DEFAULT_LAST_REFRESH_TIME = new Date();
	private final String token;
	private final Date expires;
	private final String applicationId;
	private final String open_id;
	private final Date lastRefresh;

	public AccessToken(String accessToken, String open_id, String applicationId, Date expires, Date lastRefresh) {
		this.token = accessToken;
		this.open_id = open_id;
		this.expires = expires == null ? DEFAULT_EXPIRATION_TIME : expires;
		this.lastRefresh = lastRefresh == null ? DEFAULT_LAST_REFRESH_TIME : lastRefresh;
		this.applicationId = applicationId;
	}

	/**
	 * Gets the access token.
	 * @return The access token.
	 */
	public String getToken() {
		return token;
	}

	/**
	 * Gets the expiration date of the access token.
	 * @return The expiration date of the access token.
	 */
	public Date getExpires() {
		return expires;
	}

	/**
	 * A date that represents the last time the token was obtained from the server.
	 * @return The last refresh date.
	 */
	public Date getLastRefresh() {
		return lastRefresh;
	}

	/**
	 * Gets the Application ID associated with the access token.
	 * @return The Application ID.
	 */
	public String getApplicationId() {
		return applicationId;
	}


	public String getOpen_id() {
		return open_id;
	}


	// Restores an AccessToken from a Parcel
	AccessToken(Parcel parcel) {
		// Reads fields in the same order writeToParcel writes them (expiry, token, open_id, last
		// refresh, application id); changing one order without the other scrambles restored
		// tokens.
		this.expires = new Date(parcel.readLong());
		this.token = parcel.readString();
		this.open_id = parcel.readString();
		this.lastRefresh = new Date(parcel.readLong());
		this.applicationId = parcel.readString();
	}

	public static final Parcelable.Creator<AccessToken> CREATOR = new Parcelable.Creator<AccessToken>() {
		public AccessToken createFromParcel(Parcel in) {
			return new AccessToken(in);
		}

		public AccessToken[] newArray(int size) {
			return new AccessToken[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeLong(expires.getTime());
		out.writeString(token);
		out.writeString(open_id);
		out.writeLong(lastRefresh.getTime());
		out.writeString(applicationId);
	}

	/**
	 * Indicates whether the access token has expired.
	 */
	public boolean isExpired() {
		// True only once the current time is strictly after the expiry; at the exact expiry
		// millisecond the token still counts as valid.
		return new Date().after(expires);
	}

	JSONObject toJSONObject() throws JSONException {
		JSONObject jsonObject = new JSONObject();
		// The version lets createFromJSONObject reject data written in a newer format.
		jsonObject.put(VERSION_KEY, CURRENT_JSON_FORMAT);
		jsonObject.put(TOKEN_KEY, token);
		jsonObject.put(OPEN_ID_KEY, open_id);
		jsonObject.put(EXPIRES_AT_KEY, expires.getTime());
		jsonObject.put(LAST_REFRESH_KEY, lastRefresh.getTime());
		jsonObject.put(APPLICATION_ID_KEY, applicationId);
		return jsonObject;
	}

	static AccessToken createFromJSONObject(JSONObject jsonObject) throws JSONException {
		int version = jsonObject.getInt(VERSION_KEY);
		// Any version up to CURRENT_JSON_FORMAT, including zero or lower, is accepted and parsed
		// with the same keys.
		if (version > CURRENT_JSON_FORMAT) {
			throw new SomaException("Unknown AccessToken serialization format.");
		}

		// getString and getLong throw JSONException when a key is missing, so every field is
		// required.
		String token = jsonObject.getString(TOKEN_KEY);
		Date expiresAt = new Date(jsonObject.getLong(EXPIRES_AT_KEY));
		Date lastRefresh = new Date(jsonObject.getLong(LAST_REFRESH_KEY));
		String applicationId = jsonObject.getString(APPLICATION_ID_KEY);
		String open_id = jsonObject.getString(OPEN_ID_KEY);

		return new AccessToken(token, open_id, applicationId, expiresAt, lastRefresh);
	}


	public static AccessToken getCurrentAccessToken() {
		return AccessTokenManager.getInstance().getCurrentAccessToken();
	}


	public static boolean isCurrentAccessTokenActive() {
		AccessToken currentAccessToken = AccessTokenManager.getInstance().getCurrentAccessToken();
		// Active means a current token exists and has not expired; how long ago it was refreshed
		// does not matter.
		return ( currentAccessToken != null && !currentAccessToken.isExpired() );
	}


	public static void setCurrentAccessToken(AccessToken accessToken) {
		// The manager also saves the token to its cache, or clears the cache when the token is
		// null.
		AccessTokenManager.getInstance().setCurrentAccessToken(accessToken);

	}


	public static void refreshCurrentAccessTokenAsync() {
		// Starts a refresh with no callback, so its outcome is not reported to the caller.
		AccessTokenManager.getInstance().refreshCurrentAccessToken(null);
	}


	/**
	 * Refreshes the current access token in the background and reports the result to the callback.
	 */
	public static void refreshCurrentAccessTokenAsync(AccessTokenRefreshCallback callback) {
		// Immediate failures (no token, refresh already running) reach the callback on the main
		// thread; the HTTP outcome reaches it on the background task's thread.
		AccessTokenManager.getInstance().refreshCurrentAccessToken(callback);
	}

	public interface AccessTokenRefreshCallback {
		void OnTokenRefreshed(AccessToken accessToken);

		void OnTokenRefreshFailed(SomaException exception);
	}
}
