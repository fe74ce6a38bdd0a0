/*
 * Keeps the latest version-check result in memory and as JSON in app preferences, and uses it to
 * decide when to ask the server again and whether an update APK is waiting on disk.
 * getCheckVersionBean is the shared entry point: most other methods read the stored result through
 * it and do nothing, or return false, when there is none. isApkReady checks for the file at the
 * local path of the backup URL and, if it is absent, may start its download through ApkDownloader.
 * A second SharedPreferences file holds a JSON array of {version, apkurl} entries, which
 * saveApkUrl appends to and deleteOldApks uses to remove downloaded APKs. A per-version
 * manual-download flag, a once-a-day gate and an hour-limited notification sit alongside.
 */
package com.braranor.cocovoice.httpservice.action;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.obrilia.android.util.AZusLog;
import com.obrilia.android.util.JSONUtils;
import com.braranor.baba.BabaApplication;
import com.braranor.baba.SessionManager;
import com.braranor.cocovoice.activity.base.CocoBaseActivity;
import com.braranor.cocovoice.badge.NotificationHelper;
import com.braranor.cocovoice.download.DownloadManager2;
import com.braranor.cocovoice.httpservice.bean.CheckVersionBean;
import com.braranor.cocovoice.service.BackgroundService;
import com.braranor.cocovoice.utils.ApkDownloader;
import com.braranor.cocovoice.utils.AppUtils;
import com.braranor.cocovoice.utils.TimeFormatter;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONObject;

public class AppUpdateManager {
	private static final String TAG = "f";
	
	/**
	 * In-memory copy of the stored result. getCheckVersionBean fills it lazily, and
	 * setCheckVersionBean and setCheckVersionJson replace it.
	 */
	private CheckVersionBean cachedBean = null;
	private static AppUpdateManager instance;
	
	private static String KEY_VERSION = "version";
	private static String KEY_CHECK_TIME = "checktime";
	private static String KEY_IS_CLICKED = "isClicked";
	private static String KEY_MANUAL_DOWNLOAD = "manualdownload";
	/**
	 * Names both the SharedPreferences file and the single key inside it that holds the saved-URL
	 * JSON array. It is also the URL field name inside each array entry.
	 */
	private static String KEY_APK_URL = "apkurl";
	
	private AppUpdateManager() {
	}
	
	/**
	 * Lazily created singleton. The method is synchronized, so concurrent first calls create only
	 * one instance.
	 */
	public static synchronized AppUpdateManager getInstance() {
		if (instance != null) {
			return instance;
		}
		instance = new AppUpdateManager();
		return instance;
	}
	
	/**
	 * A null parse result is not cached, so until a result is stored, each call reads preferences
	 * again.
	 */
	public CheckVersionBean getCheckVersionBean() {
		if (cachedBean != null) {
			return cachedBean;
		}
		String checkVersionBeanStr = BabaApplication.getPreferences().getString("prefence_check_version_bean", "");
		cachedBean = JSONUtils.fromJson(checkVersionBeanStr, CheckVersionBean.class);
		return cachedBean;
	}
	
	/**
	 * Results that are null or have an APK size of zero or less are ignored, so they neither
	 * replace the stored result nor reset the check time that shouldCheckVersion measures from.
	 */
	public void setCheckVersionBean(CheckVersionBean checkVersionBean) {
		if (checkVersionBean == null) {
			return;
		}
		if (checkVersionBean.getApkSize() <= 0) {
			return;
		}
		cachedBean = checkVersionBean;
		BabaApplication.getPreferences().putString("prefence_check_version_bean", JSONUtils.toJson(checkVersionBean));
		BabaApplication.getPreferences().putLong("get_version_info_time", SessionManager.getInstance().getServerTime());
		
		// Outside the process whose name equals the package name, an empty URL makes deleteOldApks
		// delete every saved APK.
		if (!getInstance().isOwnerProcess()) {
			getInstance().deleteOldApks("");
		}
		
		AppUtils.notifyCheckVersionUpdated();
	}
	
	/**
	 * Stores the check result as its JSON; an empty string drops the stored result, so that the
	 * next check asks the server again.
	 */
	public void setCheckVersionJson(String json) {
		// A null json is stored as an empty string, so getCheckVersionBean later sees the same
		// empty value.
		cachedBean = TextUtils.isEmpty(json) ? null : JSONUtils.fromJson(json, CheckVersionBean.class);
		BabaApplication.getPreferences().putString("prefence_check_version_bean", json == null ? "" : json);
	}
	
	/**
	 * Skips the request when no check is due or CocoBaseActivity.updateChecked is set. Any
	 * exception from starting the check is printed and swallowed.
	 */
	public void checkForUpdate() {
		if (!shouldCheckVersion() || CocoBaseActivity.updateChecked.get()) {
			return;
		}
		
		try {
			final CheckVersionAction check = new CheckVersionAction();
			check.checkVersion();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * A check is due when nothing is stored or when the check cycle has elapsed. The cycle is
	 * multiplied by 1000 and added to the stored check time. For example, with a last check of
	 * 1,000,000 and a cycle of 3600, a check becomes due once the server time passes 4,600,000.
	 */
	public boolean shouldCheckVersion() {
		CheckVersionBean bean = getCheckVersionBean();
		if (bean == null) {
			return true;
		} else {
			long lastCheckTime = getLastCheckTime();
			return lastCheckTime + bean.getCheckcycle() * 1000L < SessionManager.getInstance().getServerTime();
		}
	}
	
	/**
	 * Returns 0 when no check time has been stored yet.
	 */
	public long getLastCheckTime() {
		return BabaApplication.getPreferences().getLong("get_version_info_time", 0L);
	}
	
	/**
	 * Passes the local path for the backup URL to the installer without first checking that the
	 * file exists.
	 */
	public void openBackupUrl(Activity activity, CheckVersionBean bean) {
		if (bean == null) {
			return;
		}
		
		if (!TextUtils.isEmpty(bean.getBackupurl())) {
			String filePath = DownloadManager2.getFilePath(bean.getBackupurl());
			AppUtils.installApk(filePath, activity);
		}
	}
	
	/**
	 * Returns true only when an update is needed and the file for the backup URL exists, and in
	 * that case clears the manual-download flag. Otherwise it starts or continues the download
	 * when auto-download is allowed or the user asked for it, and returns false. Callers therefore
	 * see true only once the file is on disk.
	 */
	public boolean isApkReady() {
		CheckVersionBean bean = getCheckVersionBean();
		if (bean == null) {
			return false;
		}
		if (bean.needUpdate()) {
			String url = bean.getBackupurl();
			if (!TextUtils.isEmpty(url)) {
				String filePath = DownloadManager2.getFilePath(url);
				File file = new File(filePath);
				if (filePath != null && file.exists()) {
					AZusLog.d(TAG, " apk downloaded ");
					getInstance().setManualDownload(false); // 初始化手动下载值
					return true;
				}
				if (AppUtils.canAutoDownloadApk() || getInstance().isManualDownload()) {
					if (isDownloadAllowed()) {
						AZusLog.d(TAG, " apk start download or downloading");
						ApkDownloader.getInstance().download(url);
					}
				}
			}
		}
		return false;
	}
	
	/**
	 * Does the same file check as isApkReady but never starts a download.
	 */
	public boolean isApkDownloaded() {
		CheckVersionBean bean = getCheckVersionBean();
		if (bean == null) {
			return false;
		}
		if (bean.needUpdate()) {
			String url = bean.getBackupurl();
			if (!TextUtils.isEmpty(url)) {
				String filePath = DownloadManager2.getFilePath(url);
				File file = new File(filePath);
				if (filePath != null && file.exists()) {
					AZusLog.d(TAG, " apk downloaded ");
					getInstance().setManualDownload(false); //初始化手动下载值
					return true;
				}
			}
		}
		return false;
	}
	
	public void cancelApkDownload() {
		CheckVersionBean bean = getCheckVersionBean();
		if (bean == null) {
			return;
		}
		String url = bean.getBackupurl();
		DownloadManager2.cancelDownload(url);
		AZusLog.d(TAG, "download apk cancel ");
	}
	
	/**
	 * Compares dot-separated numeric parts from left to right and returns -1 when oldVersion is
	 * lower, 1 when it is higher and 0 when they are equal. For example, "1.10" against "1.9"
	 * gives 1, because 10 > 9. A non-numeric part, including an empty string, throws
	 * NumberFormatException to the caller.
	 */
	public static int compareVersion(String oldVersion, String newVersion) throws Exception {
		String[] v1Array = oldVersion.split("\\.");
		String[] v2Array = newVersion.split("\\.");
		try {
			int i = 0;
			for (int minLength = Math.min(v1Array.length, v2Array.length); i < minLength; i++) {
				int v1 = Integer.parseInt(v1Array[i]);
				int v2 = Integer.parseInt(v2Array[i]);
				if (v1 < v2) {
					return -1;
				}
				if (v1 > v2) {
					return 1;
				}
				// Lengths are compared only after every shared part is equal, so "1.2" against
				// "1.2.1" returns -1.
				if (i == minLength - 1) {
					if (v1Array.length < v2Array.length) {
						return -1;
					}
					if (v1Array.length > v2Array.length) {
						return 1;
					}
				}
			}
		} catch (NumberFormatException e) {
			e.printStackTrace();
			throw e;
		}
		return 0;
	}
	
	public boolean isExpired() {
		CheckVersionBean bean = getCheckVersionBean();
		if (bean == null) {
			return false;
		}
		
		// Returns false when no result is stored.
		return (bean.exceedExpiredTime() ? true : false);
	}
	
	/**
	 * Returns true on the first call ever, and afterwards once for each new calendar date of
	 * server time, storing that time. Dates are compared as yyyy-MM-dd strings, so a stored 23:00
	 * and a call at 01:00 the next day give different strings and return true.
	 */
	public boolean isNewDayForUpdate() {
		long oldtimesec = BabaApplication.getPreferences().getLong("PREFENCE_STORE_COMMON_UPDATETIME", -1L);
		if (oldtimesec == -1L) {
			BabaApplication.getPreferences().putLong("PREFENCE_STORE_COMMON_UPDATETIME", SessionManager.getInstance().getServerTime());
			return true;
		}
		
		long newtimesec = SessionManager.getInstance().getServerTime();
		
		String oldtime = TimeFormatter.formatDate(oldtimesec, "yyyy-MM-dd");
		String newtime = TimeFormatter.formatDate(newtimesec, "yyyy-MM-dd");
		
		if (!oldtime.equals(newtime)) {
			BabaApplication.getPreferences().putLong("PREFENCE_STORE_COMMON_UPDATETIME", newtimesec);
			return true;
		}
		
		return false;
	}
	
	public void onReset() {
	}
	
	public boolean hasUpdate() {
		CheckVersionBean bean = getInstance().getCheckVersionBean();
		if (bean != null && bean.needUpdate()) {
			return true;
		}
		
		return false;
	}
	
	/**
	 * Records {version, apkurl} for the latest version unless an entry with that version already
	 * exists. Entries are matched by version only, not by URL. A parse or write error is swallowed
	 * and nothing is stored.
	 */
	public void saveApkUrl() {
		CheckVersionBean bean = getCheckVersionBean();
		if (bean == null) {
			return;
		}
		
		if (!hasUpdate()) {
			return;
		}
		
		Context context = BabaApplication.getAppContext();
		// The editor is taken first but committed only after the new entry has been appended.
		SharedPreferences.Editor editor = context.getSharedPreferences(KEY_APK_URL, Context.MODE_PRIVATE).edit();
		String strJson = getSavedApkUrls();
		AZusLog.d(TAG, " apk saveApkUrlinSp getApkUrlinSp value == " + strJson);
		try {
			JSONArray array;
			if (TextUtils.isEmpty(strJson)) {
				array = new JSONArray();
			} else {
				array = new JSONArray(strJson);
				for (int i = 0; i < array.length(); i++) {
					{
						JSONObject jsonObject = array.getJSONObject(i);
						if (jsonObject != null) {
							String version = jsonObject.optString(KEY_VERSION);
							String url = jsonObject.optString(KEY_APK_URL);
							if (version.equals(bean.getLatestversion()))
							{
								AZusLog.d(TAG, " apk saveApkUrlinSp not save");
								return;
							}
						}
					}
				}
			}
			
			JSONObject object = new JSONObject();
			object.put(KEY_VERSION, bean.getLatestversion());
			object.put(KEY_APK_URL, bean.getBackupurl());
			array.put(object);
			
			editor.putString(KEY_APK_URL, array.toString());
			editor.commit();
			AZusLog.d(TAG, " apk saveApkUrlinSp == " + array.toString());
		} catch (Exception e) {
			
		}
	}
	
	/**
	 * Returns the raw JSON array string, or "" when nothing has been saved.
	 */
	public String getSavedApkUrls() {
		Context context = BabaApplication.getAppContext();
		SharedPreferences prefs = context.getSharedPreferences(KEY_APK_URL, Context.MODE_PRIVATE);
		String strJson = prefs.getString(KEY_APK_URL, "");
		
		return strJson;
	}
	
	public void setSavedApkUrls(String savedUrls) {
		Context context = BabaApplication.getAppContext();
		SharedPreferences.Editor editor = context.getSharedPreferences(KEY_APK_URL, Context.MODE_PRIVATE).edit();
		editor.putString(KEY_APK_URL, savedUrls);
		editor.commit();
	}
	
	/**
	 * Only runs when a result is stored. An entry is selected when url is empty or differs from
	 * the entry's apkurl, and its file is deleted if it exists. For example, with url "X", every
	 * entry except the one with apkurl "X" loses its file. The saved list is rewritten only when
	 * url is empty: it then keeps just the entries whose delete failed, or becomes "".
	 */
	public void deleteOldApks(String url) {
		final CheckVersionBean bean = getCheckVersionBean();
		if (bean != null) {
			String strJson = getSavedApkUrls();
			if (TextUtils.isEmpty(strJson)) {
				return;
			}
			try {
				JSONArray array = new JSONArray(strJson);
				JSONArray savedArray = new JSONArray();
				for (int i = 0; i < array.length(); i++) {
					{
						JSONObject jsonObject = array.getJSONObject(i);
						if (jsonObject != null) {
							String version = jsonObject.optString(KEY_VERSION);
							String apkurl = jsonObject.optString(KEY_APK_URL);
							boolean delete = TextUtils.isEmpty(url) || (!TextUtils.isEmpty(url) && !url.equals(apkurl));
							String filePath = DownloadManager2.getFilePath(apkurl);
							File file = new File(filePath);
							if (!delete) {
								continue;
							}
							if (filePath != null && file.exists()) {
								delete = file.delete();
								AZusLog.d(TAG, " apk delete = " + delete + " apkurl == " + apkurl);
								if (!delete) {
									savedArray.put(jsonObject);
								}
							}
						}
					}
				}
				if (TextUtils.isEmpty(url)) {
					if (savedArray.length() > 0) {
						setSavedApkUrls(savedArray.toString());
					} else {
						setSavedApkUrls("");
					}
				}
			} catch (Exception e) {
			}
		}
	}
	
	/**
	 * Reads the hour of server time and shows the update-ready notification only between 10 and 21
	 * inclusive, and only when no activity is active. At 22, for example, it only logs. In every
	 * case it registers the time-tick receiver if the background service is running.
	 */
	public void sendUpdateNotification() {
		long servertime = SessionManager.getInstance().getServerTime();
		String outputFormatter = "HH";
		int hour = Integer.parseInt(TimeFormatter.formatDate(servertime, outputFormatter));
		AZusLog.d(TAG, " sendnotication hour == " + hour);
		if (hour < 22 && hour >= 10) {
			if (CocoBaseActivity.isNoActiveActivity()) {
				NotificationHelper.getInstance().showUpdateReadyNotification();
			}
		} else {
			AZusLog.d(TAG, "wait to sendnotication");
		}
		
		if (BackgroundService.getInstance() != null) {
			BackgroundService.getInstance().registerTimeTickReceiver();
		}
	}
	
	/**
	 * True in the process whose name equals the package name, which is the app's default process.
	 */
	public boolean isOwnerProcess() {
		String runningservice = AppUtils.getCurrentProcessName();
		String packagename = BabaApplication.getAppContext().getPackageName();
		boolean isOwner = false;
		if (runningservice.equals(packagename)) {
			isOwner = true;
		}
		
		return isOwner;
	}
	
	/**
	 * Overwrites the stored value with a one-element array of {version, flag} for the current
	 * latest version, so the flag applies only to that version. Does nothing when no result is
	 * stored.
	 */
	public void setManualDownload(boolean isManuclick) {
		CheckVersionBean bean = getCheckVersionBean();
		if (bean == null) {
			return;
		}
		
		JSONArray array = new JSONArray();
		try {
			JSONObject object = new JSONObject();
			object.put(KEY_VERSION, bean.getLatestversion());
			object.put(KEY_MANUAL_DOWNLOAD, isManuclick);
			array.put(object);
		} catch (Exception e) {
		}
		AZusLog.d(TAG, " saveManualDownloadApk array == " + array.toString());
		BabaApplication.getPreferences().putString("PREFENCE_MANUALDOWNLOADAPK", array.toString());
	}
	
	/**
	 * True only when the stored entry's version matches the current latest version and its flag is
	 * set. A newer version therefore reads as false, and so does a parse error.
	 */
	public boolean isManualDownload() {
		CheckVersionBean bean = getCheckVersionBean();
		if (bean == null) {
			return false;
		}
		String strJson = BabaApplication.getPreferences().getString("PREFENCE_MANUALDOWNLOADAPK", "");
		AZusLog.d(TAG, " isManualDownLoadApk array == " + strJson);
		if (TextUtils.isEmpty(strJson)) {
			return false;
		}
		
		try {
			JSONArray array = new JSONArray(strJson);
			JSONObject jsonObject = array.getJSONObject(0);
			if (jsonObject != null) {
				String version = jsonObject.optString(KEY_VERSION);
				boolean manualdown = jsonObject.optBoolean(KEY_MANUAL_DOWNLOAD);
				if (version.equals(bean.getLatestversion()) && manualdown) {
					return true;
				}
			}
		} catch (Exception e) {
			
		}
		return false;
	}
	
	/**
	 * Returns true unconditionally, so in isApkReady only the auto-download and manual flags
	 * decide whether a download starts.
	 */
	public boolean isDownloadAllowed() {
		return true;
	}
	
}
