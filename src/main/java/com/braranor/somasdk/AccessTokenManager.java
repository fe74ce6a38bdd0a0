/*
 * Holds the process-wide current AccessToken, mirrors it to an AccessTokenCache and refreshes it
 * over HTTP. A refresh request is moved onto the main looper and checked against an atomic
 * in-progress flag, so only one runs at a time; the request itself then runs on a background
 * thread through ThreadUtil. Its result replaces the current token only if no other token was set
 * meanwhile. Every setCurrentAccessToken call resets the in-progress flag and the last-attempt
 * date.
 */
package com.braranor.somasdk;

import android.os.Handler;
import android.os.Looper;

import com.braranor.somasdk.common.SomaException;
import com.braranor.somasdk.common.ThreadUtil;
import com.braranor.somasdk.common.Validate;
import com.braranor.somasdk.proto.ServerProto;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;
import org.json.JSONTokener;

/** This class manages access token retrieval and storage. */
public final class AccessTokenManager {

	public static final String TAG = "AccessTokenManager";

	// Constants
	public static final String SHARED_PREFERENCES_NAME = "com.soma.AccessTokenManager.SharedPreferences";
	/** the token is refreshed once this interval has passed since the last refresh */
	private static final int TOKEN_EXTEND_THRESHOLD_SECONDS = 1 * 60 * 60 * 24; // 1 day
	private static final int TOKEN_EXTEND_RETRY_SECONDS = 60 * 60; // 1 hour



	// Static members
	private static volatile AccessTokenManager instance;

	private final AccessTokenCache accessTokenCache;
	/**
	 * Set by refreshCurrentAccessTokenImpl; cleared by setCurrentAccessToken or by an exception in
	 * the refresh task.
	 */
	private AtomicBoolean tokenRefreshInProgress = new AtomicBoolean(false);
	private Date lastAttemptedTokenExtendDate = new Date(0);

	AccessTokenManager(AccessTokenCache accessTokenCache) {
		Validate.notNull(accessTokenCache, "accessTokenCache");

		this.accessTokenCache = accessTokenCache;
	}

	public static AccessTokenManager getInstance() {

		// Double-checked locking on the volatile field builds the single manager, with a fresh
		// cache, on first use.
		if (instance == null) {
			synchronized (AccessTokenManager.class) {
				if (instance == null) {
					AccessTokenCache accessTokenCache = new AccessTokenCache();
					instance = new AccessTokenManager(accessTokenCache);
				}
			}
		}
		return instance;
	}

	// Private members
	private volatile AccessToken currentAccessToken;

	AccessToken getCurrentAccessToken() {
		return currentAccessToken;
	}

	/**
	 * load AccessToken from cache
	 */
	boolean loadCurrentAccessToken() {
		// A cached token is restored without being saved again; returns false when the cache
		// yields null.
		AccessToken accessToken = accessTokenCache.load();
		if (accessToken != null) {
			setCurrentAccessToken(accessToken, false);
			return true;
		}
		return false;
	}


	void setCurrentAccessToken(AccessToken currentAccessToken) {
		setCurrentAccessToken(currentAccessToken, true);
	}

	private synchronized void setCurrentAccessToken(AccessToken currentAccessToken, boolean saveToCache) {
		this.currentAccessToken = currentAccessToken;
		// Setting any token, null included, ends the in-progress state; a refresh task started for
		// the old token then finds it replaced and does not overwrite it.
		this.tokenRefreshInProgress.set(false);
		this.lastAttemptedTokenExtendDate = new Date(0);

		if (saveToCache) {
			if (currentAccessToken != null) {
				accessTokenCache.save(currentAccessToken);
			}
			else {
				accessTokenCache.clear();
			}
		}
	}

	void extendAccessTokenIfNeeded() {
		if (shouldExtendAccessToken()) {
			refreshCurrentAccessToken(null);
		}

	}

	private boolean shouldExtendAccessToken() {
		if (currentAccessToken == null) {
			return false;
		}
		Boolean shouldExtendToken = false;
		Date now = new Date();
		// Despite the name this holds milliseconds, compared with the threshold times 1000; a
		// token refreshed 25 hours ago gives 90,000,000, above 86,400,000, so it is extended.
		Long secondsSinceLastRefresh = now.getTime() - currentAccessToken.getLastRefresh().getTime();
		// 上次刷新后过1天后，重刷token
		if (secondsSinceLastRefresh > TOKEN_EXTEND_THRESHOLD_SECONDS * 1000) {
			shouldExtendToken = true;
		}
		return shouldExtendToken;
	}

	void refreshCurrentAccessToken(final AccessToken.AccessTokenRefreshCallback callback) {

		final Looper looper = Looper.getMainLooper();
		final Handler handler = new Handler(looper);

		// On the main thread the refresh starts at once; from other threads it is posted to the
		// main looper, so the in-progress check always runs on the main thread.
		if (Looper.getMainLooper().equals(Looper.myLooper())) {
			refreshCurrentAccessTokenImpl(callback);
		}
		else {
			handler.post(new Runnable() {

				@Override
				public void run() {
					refreshCurrentAccessTokenImpl(callback);
				}
			});
		}

	}

	private void refreshCurrentAccessTokenImpl(final AccessToken.AccessTokenRefreshCallback callback) {
		// Reads the volatile field once, so the null check and the refresh use the same token.
		final AccessToken accessToken = currentAccessToken;
		if (accessToken == null) {
			if (callback != null) {
				callback.OnTokenRefreshFailed(new SomaException("No current access token to refresh"));
			}
			return;
		}

		// compareAndSet lets only one caller start a refresh; any other caller fails at once
		// through its callback.
		if (!tokenRefreshInProgress.compareAndSet(false, true)) {
			if (callback != null) {
				callback.OnTokenRefreshFailed(new SomaException("Refresh already in progress"));
			}
			return;
		}

		lastAttemptedTokenExtendDate = new Date();

		refreshTokenExpires(accessToken, callback);
	}


	private void refreshTokenExpires(final AccessToken oldAccessToken, final AccessToken.AccessTokenRefreshCallback callback) {
		// refresh the token over http on a background thread
		ThreadUtil.runTask(new Runnable() {

			@Override
			public void run() {
				HttpURLConnection httpUrlConnection = null;
				InputStream inputStream = null;
				URL url = null;
				try {
					// The token and open_id are concatenated onto the base URL string from
					// ServerProto.
					url = new URL(ServerProto.getRefreshtokenUrl() + oldAccessToken.getToken() + "&open_id=" + oldAccessToken.getOpen_id());
					httpUrlConnection = (HttpURLConnection)url.openConnection();
					httpUrlConnection.setRequestMethod("GET");
					//连接超时
					httpUrlConnection.setConnectTimeout(20 * 1000);
					//读取超时
					httpUrlConnection.setReadTimeout(20 * 1000);
					httpUrlConnection.setDoInput(true);
					httpUrlConnection.setDoOutput(false);
					inputStream = httpUrlConnection.getInputStream();

					String result = streamToString(inputStream);
					JSONObject jsonObject = (JSONObject)new JSONTokener(result).nextValue();
					// optInt gives 0 when "code" is absent, so a response without a code takes the
					// success branch.
					int code = jsonObject.optInt("code");
					if (code == 0) {
						JSONObject obj = jsonObject.optJSONObject("obj");
						String open_id = obj.optString("open_id");
						String token = obj.optString("token");
						// optLong gives 0 for a missing "expired", meaning an expiry at the epoch;
						// the value is used as milliseconds.
						long expired = obj.optLong("expired");

						// This runs on the background thread. The result is applied only if the
						// token was not replaced meanwhile; setCurrentAccessToken saves the
						// token to the cache and clears the in-progress flag, and the callback
						// fires on this same thread.
						AccessToken refreshedToken = new AccessToken(token, open_id, oldAccessToken.getApplicationId(), new Date(expired), new Date(System.currentTimeMillis()));
						boolean stillCurrent;
						synchronized (AccessTokenManager.this) {
							// Identity comparison under the same lock as setCurrentAccessToken, so
							// the result is dropped if any token was set after this refresh began,
							// even an equal one.
							stillCurrent = currentAccessToken == oldAccessToken;
							if (stillCurrent) {
								setCurrentAccessToken(refreshedToken);
							}
						}
						if (callback != null) {
							if (stillCurrent) {
								callback.OnTokenRefreshed(refreshedToken);
							}
							else {
								callback.OnTokenRefreshFailed(new SomaException("Access token changed during refresh"));
							}
						}

					}
					else {
						// A non-zero server code discards whatever token is current and clears the
						// cache, even if another token was set meanwhile.
						setCurrentAccessToken(null);
						if (callback != null) {
							callback.OnTokenRefreshFailed(new SomaException("error code:" + code, code));
						}
					}

				}
				catch (Exception e) {
					e.printStackTrace();
					// Only this path clears the flag directly; the other paths depend on a
					// setCurrentAccessToken call, here or elsewhere.
					tokenRefreshInProgress.set(false);
					if (callback != null) {
						callback.OnTokenRefreshFailed(new SomaException(e));
					}
				}
				finally {
					if (inputStream != null) {
						// 释放资源
						try {
							inputStream.close();
						}
						catch (Exception e) {
							e.printStackTrace();
						}
					}

					if (httpUrlConnection != null) {
						try {
							httpUrlConnection.disconnect();
						}
						catch (Throwable t) {
							t.printStackTrace();
						}
					}
				}
			}
		}, "refreshTokenExpires");


	}


	/**
	 * Joins lines without line breaks, decoding with the platform default charset, and closes the
	 * stream before returning; null input gives an empty string.
	 */
	private String streamToString(InputStream is) throws IOException {
		String string = "";
		if (is != null) {
			StringBuilder stringBuilder = new StringBuilder();
			try {
				BufferedReader reader = new BufferedReader(new InputStreamReader(is));
				String tmpLine = "";
				while ((tmpLine = reader.readLine()) != null) {
					stringBuilder.append(tmpLine);
				}
				reader.close();

			}
			finally {
				is.close();
			}
			string = stringBuilder.toString();
		}
		return string;
	}

	private static class RefreshResult {
		public String accessToken;
		public int expiresAt;

	}


}
