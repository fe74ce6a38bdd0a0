/*
 * Static entry point and global state for the SDK. create stores the listeners, then initialize
 * verifies the client id (throwing a RuntimeException if it fails), registers a local broadcast
 * receiver, initializes helper singletons and starts a background thread. That thread opens the
 * database, creates the network helper, sets isReady and starts configuration loading, so
 * makeNetworkCall and database use depend on it having run. Most of the rest returns fixed capture
 * and encoding settings, a lazily built API client, and an analytics tracker that is rebuilt for
 * each new configuration. Errors are logged and shown as a toast unless a listener reports them
 * handled.
 */
package com.nordeno.android.sdk;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;
import android.security.NetworkSecurityPolicy;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import okhttp3.logging.HttpLoggingInterceptor;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.Gson;
import com.nordeno.android.sdk.api.NordenoApi;
import com.nordeno.android.sdk.api.arguments.ServiceArguments;
import com.nordeno.android.sdk.api.model.SDKConfigurationResponse;
import com.nordeno.android.sdk.api.model.StylizedResponse;
import com.nordeno.android.sdk.helpers.ClientNotVerifiedException;
import com.nordeno.android.sdk.helpers.CryptoHelper;
import com.nordeno.android.sdk.helpers.DBHelper;
import com.nordeno.android.sdk.helpers.FilesHelper;
import com.nordeno.android.sdk.helpers.LogInternal;
import com.nordeno.android.sdk.helpers.PreferencesHelper;
import com.nordeno.android.sdk.helpers.ResourcesHelper;
import com.nordeno.android.sdk.helpers.StylesHelper;
import com.nordeno.android.sdk.helpers.Utilities;
import com.nordeno.android.sdk.models.FrameItem;
import com.nordeno.android.sdk.opengl.OpenGlUtils;
import com.nordeno.android.sdk.services.DataServiceHelper;
import com.waynejo.androidndkgif.GifEncoder;

import java.io.Serializable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

@DoNotObfuscate
public abstract class SDKApplication {

	/**
	 * Created on the startup thread; null until that thread has run.
	 */
	private static DataServiceHelper dataServiceHelper;

	/**
	 * Built on the first getApi call and reused afterwards.
	 */
	private static NordenoApi api;
	private static Tracker tracker;
	private static GoogleAnalytics analytics;
	private static Context ctx;
	/**
	 * A single catalogue for the whole SDK, created when the class loads, so it exists before
	 * create is called.
	 */
	private static final PacksCollections packs = new PacksCollections();

	public static GifEncoder.EncodingType getGifQuality() {
		return gifQuality;
	}

	/**
	 * Public and writable; create overwrites it, and getApi reads it once to choose full HTTP body
	 * logging or none.
	 */
	public static boolean DEBUG = true;

	private static Gson gson = new Gson();

	private static DBHelper dbHelper;

	private static ContentListener contentListener;
	
	private static ErrorHandlerListener errorListener;

	private static String clientId = null;

	/**
	 * Default burst settings returned by getBurstFrames and getInterval.
	 */
	private static int frames = 6;
	private static int interval = 100;

	private static boolean exportAsVideo = false;

	private static int videoMaxSize = 15 * 1000;

	private static float sourceResolutionFactor = 1f;
	private static float sourceVideoResolutionFactor = 0.75f;
	private static float destinationVideoResolutionFactor = 0.5f;
	private static float destinationGifResolutionFactor = 0.25f;

	private static boolean forceOldCamera = false;

	/**
	 * Volatile because the startup thread writes it and other threads read it; a reader that sees
	 * true also sees the opened database and the network helper assigned before it.
	 */
	private static volatile boolean isReady;

	private static boolean supportsOpenGl = false;

	private static int videoBitRate = -1;
	private static int audioBitRate = 64000;
	private static int audioSampleRate = 44100;

	/**
	 * Starts as a default configuration so the analytics getters work before any server
	 * configuration arrives; replaced by setSDKConfiguration.
	 */
	private static SDKConfigurationResponse sdkConfiguration = new SDKConfigurationResponse();

	private static String customContentUrl;

	private static String watermark;

	private static FrameItem.WatermarkGravity watermarkPosition = FrameItem.WatermarkGravity.BOTTOM_RIGHT;

	private static float watermarkAlpha = 1f;

	private static LocalReceiver receiver;

	private static int skipVideoFrames = 0;

	private static boolean isValidClient;

	private static boolean fixVideoExposureOnGIF = true;

	private static GifEncoder.EncodingType gifQuality = GifEncoder.EncodingType.ENCODING_TYPE_FAST;

	/**
	 * Replacing the configuration rebuilds the tracker at once, so the analytics id and session
	 * timeout come from the new configuration.
	 */
	static void setSDKConfiguration(SDKConfigurationResponse sdkConfiguration) {
		SDKApplication.sdkConfiguration = sdkConfiguration;
		updateTracker();
	}

	public static boolean isGoogleAnalyticsEnabled() {
		return sdkConfiguration.isGoogleAnalyticsEnabled();
	}

	/**
	 * The Google Analytics id of the configuration in use (null until one is loaded).
	 */
	public static String getCurrentGoogleAnalyticsId() {
		return sdkConfiguration.getGoogleAnalyticsId();
	}

	static SDKConfigurationResponse getSDKConfiguration() {
		return sdkConfiguration;
	}

	public static void create(@NonNull Context context, @NonNull String id, @NonNull String clientIdentifier, boolean debug,
	                          @Nullable ContentListener contentListener, @Nullable ErrorHandlerListener errorHandlerListener) {
		// The version-change result returned by createContentSDK is discarded here.
		createContentSDK(context, id, clientIdentifier, debug, contentListener, errorHandlerListener);
	}

	@SuppressLint("NewApi")
	private static boolean createContentSDK(@NonNull Context context, @NonNull String id, @NonNull String clientIdentifier, boolean debug,
	                                        @Nullable ContentListener contentListener, @Nullable ErrorHandlerListener errorHandlerListener) {
		// Listeners are stored before initialize so callbacks from the startup thread can reach
		// them.
		SDKApplication.contentListener = contentListener;
		SDKApplication.errorListener = errorHandlerListener;

		initialize(context, id, clientIdentifier, debug);
		return Utilities.versionChange();
	}

	private static void initialize(Context context, String id, String clientIdentifier, boolean debug) {
		DEBUG = debug;
		// The application context is kept rather than the one passed in, so this static field does
		// not hold on to an Activity.
		ctx = context.getApplicationContext();
		supportsOpenGl = OpenGlUtils.checkVersion(ctx);

		clientId = id;
		try {
			// A failed check, or any exception from the check, ends as a RuntimeException, so
			// create fails at once and none of the later setup runs.
			isValidClient = CryptoHelper.verifyClientId(id, clientIdentifier);
			if (!isValidClient) {
				throw new ClientNotVerifiedException(ctx.getString(R.string.nordeno_client_not_verified));
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			NetworkSecurityPolicy.getInstance().isCleartextTrafficPermitted();
		}

		// Registration uses the ctx stored above, so the context must be set first.
		registerReceiver();
		PreferencesHelper.initialize();
		Utilities.initialize();
		ResourcesHelper.initialize();
		FilesHelper.initialize();

		// The helper object exists as soon as create returns, but its database is opened later on
		// the startup thread.
		initializeDBHelper();
	}

	private static void initializeDBHelper() {
		dbHelper = new DBHelper(gson);

		// Order matters: the database is opened and the network helper created before isReady is
		// set, and only then is configuration loading started.
		new Thread(new Runnable() {
			@Override
			public void run() {
				dbHelper.openDB();
				dataServiceHelper = new DataServiceHelper();
				isReady = true;
				initializeConfiguration();
			}
		}).start();
	}

	public static boolean isReady() {
		return isReady;
	}

	static void onContentReady() {
		// Does nothing when no content listener was given to create.
		if (contentListener != null) {
			contentListener.onContentReady();
		}
	}

	/**
	 *
	 * @param responseCode the code that returned by the service.
	 * @param errorTitle error title.
	 * @param errorMessage error message.
	 * @param exception the exception that caused this error (can be null).
	 */
	public static void onError(int responseCode, String errorTitle, String errorMessage, Exception exception) {
		LogInternal.error("Code: " + responseCode + "\nMessage: " + errorTitle + "\nError: " + errorMessage + "\nException: " + exception);

		boolean fixedError = false;
		// The listener returns true to mark the error as handled, which suppresses the toast
		// below.
		if (errorListener != null) {
			fixedError = errorListener.onError(responseCode, errorTitle, errorMessage, exception);
		}

		// E.g. code 500 with no listener shows the title as a toast, while codes 88506 and 88507
		// never show one, whatever the listener returns.
		if (!fixedError && responseCode != 88506 && responseCode != 88507) {
			Toast.makeText(ctx, errorTitle, Toast.LENGTH_SHORT).show();
		}
	}

	private static void updateTracker() {
		try {
			// Any failure, for example when analytics is unavailable on the device, is swallowed
			// and the previous tracker, null the first time, stays in place.
			analytics = GoogleAnalytics.getInstance(ctx);
			// The library takes this period in seconds, so hits are dispatched every 1800 seconds,
			// 30 minutes.
			analytics.setLocalDispatchPeriod(1800);
			tracker = analytics.newTracker(sdkConfiguration.getGoogleAnalyticsId());
			// The session timeout, also in seconds, is taken from the configuration's dispatch
			// period value.
			tracker.setSessionTimeout(sdkConfiguration.getAnalyticsDispatchPeriod());
			tracker.enableExceptionReporting(true);
		} catch (Exception e) {
			//No Analytics (no google play service for example) , avoid app crashes.
		}
	}

	public static DBHelper getDBHelper() {
		return dbHelper;
	}

	public static Gson getGson() {
		return gson;
	}

	public static Tracker getTracker() {
		return tracker;
	}

	public static Context getContext() {
		return ctx;
	}

	public static PacksCollections getPacks() {
		return packs;
	}

	public static String getClientId() {
		return clientId;
	}

	public static boolean isValidClient() {
		return isValidClient;
	}

	public static int getBurstFrames() {
		return frames;
	}

	public static int getInterval() {
		return interval;
	}

	public static int getVideoMaxSize() {
		return videoMaxSize;
	}

	public static float getDestinationGifResolutionFactor() {
		return destinationGifResolutionFactor;
	}

	public static String getVersion() {
		return "1.3.19";
	}

	public static int getVersionCode() {
		return 1319;
	}

	@SuppressLint("PrivateApi")
	public static void hideKeyboard(IBinder token) {
		final InputMethodManager imm = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(token, 0);
	}
	
	@SuppressLint("PrivateApi")
	public static void showKeyboard(View field) {
		final InputMethodManager imm = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
		// The keyboard is forced open with toggleSoftInput first, then showSoftInput targets the
		// given field.
		imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
		imm.showSoftInput(field, InputMethodManager.SHOW_FORCED);
	}

	public static void makeNetworkCall(ServiceArguments serviceArguments) {
		// Needs the helper created on the startup thread; before isReady() is true it is still
		// null.
		dataServiceHelper.makeNetworkCall(serviceArguments);
	}

	public static void makeNetworkCall(ServiceArguments serviceArguments, String requestId) {
		// The request id is set on the caller's arguments object before it is dispatched.
		serviceArguments.setRequestId(requestId);
		makeNetworkCall(serviceArguments);
	}

	public static NordenoApi getApi() {
		// The client is built once with app and device details; DEBUG is read only at that moment,
		// so changing it later does not change HTTP logging.
		if (SDKApplication.api == null) {
			SDKApplication.api = new NordenoApi(getAPIUrl(), Utilities.getAppName(), Utilities.getVersion(), Utilities.getPackageName(),
					Build.MODEL, Build.VERSION.RELEASE, (SDKApplication.DEBUG) ? HttpLoggingInterceptor.Level.BODY : HttpLoggingInterceptor.Level.NONE);
		}

		return SDKApplication.api;
	}

	private static String getAPIUrl() {
		return "https://api3.sdk-content.example/v1/";
	}

	public static boolean supportsNewCamera() {
		// Needs all three: not forced to the old camera, API 18 (JELLY_BEAN_MR2) or later, and the
		// OpenGL check run in initialize, which is false before create.
		return !forceOldCamera && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 && supportsOpenGl;
	}

	public static float getSourceResolutionFactor() {
		return sourceResolutionFactor;
	}

	public static float getDestinationVideoResolutionFactor() {
		return destinationVideoResolutionFactor;
	}

	public static float getSourceVideoResolutionFactor() {
		return sourceVideoResolutionFactor;
	}

	static String getCustomContentUrl() {
		return customContentUrl;
	}

	public static int getVideoBitRate() {
		return videoBitRate;
	}

	public static int getAudioSampleRate() {
		return audioSampleRate;
	}

	public static int getAudioBitRate() {
		return audioBitRate;
	}

	private static void registerReceiver() {
		receiver = new LocalReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.nordeno.android.sdk.actions.message");
		filter.addAction("com.nordeno.android.sdk.actions.network");
		filter.addAction("com.nordeno.android.sdk.actions.progress");
		// Because the filter declares a data scheme, only intents whose data URI uses this scheme
		// match, in addition to one of the three actions.
		filter.addDataScheme("com.nordeno.android.sdk.extraKeys.scheme");

		LocalBroadcastManager.getInstance(ctx).registerReceiver(receiver, filter);
	}

	private static void initializeConfiguration() {
		// A one-off single-thread executor; shutdown right after execute lets the queued task
		// finish and then ends the thread.
		ExecutorService executor = Executors.newSingleThreadExecutor();
		executor.execute(new InitializationService());
		executor.shutdown();
	}

	public static void updateConfiguration() {
		ExecutorService executor = Executors.newSingleThreadExecutor();
		executor.execute(new InitializationService(true));
		executor.shutdown();
	}

	public static String getWatermark() {
		return watermark;
	}

	public static FrameItem.WatermarkGravity getWatermarkPosition() {
		return watermarkPosition;
	}

	public static float getWatermarkAlpha() {
		return watermarkAlpha;
	}

	private static class LocalReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Only StylizedResponse payloads are handled; other matching broadcasts are ignored.
			Serializable extra = intent.getSerializableExtra("com.nordeno.android.sdk.extraKeys.broadcast");

			if (extra instanceof StylizedResponse) {
				StylesHelper.processResponse((StylizedResponse) extra);
			}
		}

	}

	public static int getSkipVideoFrames() {
		return skipVideoFrames;
	}

	/**
	 * Stores the value returned by getSkipVideoFrames; no range check is made here.
	 */
	public static void setSkipVideoFrames(final int skipVideoFrames) {
		SDKApplication.skipVideoFrames = skipVideoFrames;
	}

	public static boolean isFixVideoExposureOnGIF() {
		return fixVideoExposureOnGIF;
	}

	@DoNotObfuscate
	public interface ContentListener {
		void onContentReady();
	}

	@DoNotObfuscate
	public interface ErrorHandlerListener {
		/**
		 * Return true when the error has been handled, which stops onError from showing its toast.
		 */
		boolean onError(int responseCode, String errorTitle, String errorMessage, Exception exception);
	}
}
