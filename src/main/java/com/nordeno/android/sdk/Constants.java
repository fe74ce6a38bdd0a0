/*
 * Shared string and time constants for the SDK. They cover sentinel strings, broadcast action
 * names, and intent extra keys grouped into arguments sent in and results sent back.
 */
package com.nordeno.android.sdk;

public class Constants {

	/**
	 * Unlike EMPTY_STRING, NULL is the four-letter text "null", not a null reference.
	 */
	public static final String EMPTY_STRING = "";
	public static final String NULL = "null";
	public static final String HTTP = "http";

	public static final int TOAST_TIMEOUT = 2;

	/**
	 * ONE_HOUR is 60 * 60 = 3600 and ONE_DAY is 24 * 3600 = 86400, the seconds in an hour and a
	 * day.
	 */
	public static final int ONE_HOUR = 60 * 60;
	public static final int ONE_DAY = 24 * ONE_HOUR;

	/**
	 * Broadcast action names, each prefixed with the SDK package so they do not clash with other
	 * apps' actions.
	 */
	public static class Actions {
		public static final String NETWORK = "com.nordeno.android.sdk.actions.network";
		public static final String MESSAGE = "com.nordeno.android.sdk.actions.message";
		public static final String PROGRESS = "com.nordeno.android.sdk.actions.progress";
	}

	public static class ExtraKeys {
		/**
		 * Keys for values carried in intent extras between the host app and Nordeno.
		 */
		public static final String SCHEME = "com.nordeno.android.sdk.extraKeys.scheme";
		/**
		 * Every key shares the same package-qualified prefix and differs only in its last segment.
		 */
		public static final String BROADCAST = "com.nordeno.android.sdk.extraKeys.broadcast";

		// Arguments to Nordeno
		public static final String ARGUMENTS = "com.nordeno.android.sdk.extraKeys.arguments";
		public static final String FILE_PATH = "com.nordeno.android.sdk.extraKeys.filePath";
		public static final String FILE_URI = "com.nordeno.android.sdk.extraKeys.fileURI";
		public static final String CAMERA_CONFIGURATION = "com.nordeno.android.sdk.extraKeys.cameraConfiguration";
		public static final String EDIT_TOOLS_CONFIGURATION = "com.nordeno.android.sdk.extraKeys.editToolsConfiguration";
		public static final String SHOW_ANIMATED = "com.nordeno.android.sdk.extraKeys.showAnimated";
		public static final String LANDSCAPE = "com.nordeno.android.sdk.extraKeys.landscape";
		public static final String ONE_IMAGE = "com.nordeno.android.sdk.extraKeys.oneImage";
		public static final String ALBUM = "com.nordeno.android.sdk.extraKeys.nordeno_album";
		public static final String DATA_EXTRA = "com.nordeno.android.sdk.extraKeys.dataExtra";
		public static final String FILE_INPUT = "com.nordeno.android.sdk.extraKeys.fileInput";
		public static final String FILE_OUTPUT = "com.nordeno.android.sdk.extraKeys.fileOutput";
		public static final String RECTANGLE = "com.nordeno.android.sdk.extraKeys.rectangle";

		// Result from Nordeno
		public static final String SDK_RESPONSE = "com.nordeno.android.sdk.extraKeys.sdkResponse";
		public static final String FILE_TYPE = "com.nordeno.android.sdk.extraKeys.fileType";
		public static final String FILE_UNTOUCHED_PATH = "com.nordeno.android.sdk.extraKeys.fileUntouchedPath";
		public static final String DATA = "com.nordeno.android.sdk.extraKeys.data";
	}
}
