/*
 * Keeps the server's version-check result, which is cached in memory and stored as JSON in the app
 * preferences, and uses it to decide when to query again, whether a newer APK is on disk, and when
 * to start downloading one. saveCheckVersion is the entry point for new data: it stores the bean
 * and the fetch time, and deletes recorded APK files after the installed version changes.
 * Downloaded APKs are tracked per version in a separate preferences file keyed by their URL. That
 * list lets deleteApkInFile remove stale packages. Per-version flags for "update clicked" and
 * "manual download" are each stored as a one-element JSON array that is overwritten on every save.
 */
package com.braranor.cocovoice.httpservice.action;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import com.obrilia.android.util.AZusLog;
import com.obrilia.android.util.JSONUtils;
import com.braranor.baba.BabaAppRuntime;
import com.braranor.baba.BabaApplication;
import com.braranor.cocovoice.activity.base.CocoBaseActivity;
import com.braranor.cocovoice.dao.CocoDaoBroadcastUtil;
import com.braranor.cocovoice.download.DownLoadManager;
import com.braranor.cocovoice.httpservice.bean.CheckVersionBean;
import com.braranor.cocovoice.notification.NotificationBuilder;
import com.braranor.cocovoice.service.BackgroundService;
import com.braranor.cocovoice.utils.ApkDownloadManager;
import com.braranor.cocovoice.utils.HelperFunc;
import com.braranor.cocovoice.utils.TimeUtils;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONObject;

public class CheckVersionHelper {
	private static final String LOG_TAG = CheckVersionHelper.class
			.getSimpleName();
	/**
	 * Lazily created singleton. getInstance is synchronized, but the other methods are not.
	 */
	private static CheckVersionHelper instance = null;
	/**
	 * JSON field names for the records that are saved in preferences.
	 */
	private static String VERSION_KEY = "version";
	private static String CHECK_TIME_KEY = "checktime";
	private static String IS_CLICKED_KEY = "isClicked";
	private static String MANUAL_DOWNLOAD_KEY = "manualdownload";
	/**
	 * Used twice: as the name of the separate SharedPreferences file and as the key of the APK
	 * list inside it.
	 */
	private static String APK_URL_KEY = "apkurl";
	private CheckVersionHelper() {
	}

	public static synchronized CheckVersionHelper getInstance() {
		if (null != instance) {
			return instance;
		}
		instance = new CheckVersionHelper();
		return instance;
	}

	/**
	 * In-memory copy of the stored bean. It is refilled from preferences only while it is null, so
	 * saveCheckVersion must update it together with the stored JSON.
	 */
	private CheckVersionBean cachedBean = null;

	/**
	 * Returns the cached bean or parses it from preferences. If parsing yields null, nothing is
	 * cached and the next call reads preferences again.
	 */
	public CheckVersionBean getCheckVersionBean() {
		if (cachedBean != null) {
			return cachedBean;
		}

		String checkVersionStr = BabaApplication
						.getPreferences().getString(
								"prefence_check_version_bean", "");

		CheckVersionBean checkVersionBean = JSONUtils.fromJson(checkVersionStr,
				CheckVersionBean.class);
		cachedBean = checkVersionBean;

		return checkVersionBean;
	}

	/**
	 * Beans with a non-positive APK size are dropped, so they never replace the stored bean or the
	 * fetch time.
	 */
	public void saveCheckVersion(CheckVersionBean checkVersionBean) {
		if (checkVersionBean == null) {
			return;
		}
		if (checkVersionBean.getApkSize() <= 0) {
			return;
		}
		cachedBean = checkVersionBean;
		
		//保存在sharedPre中
		BabaApplication
						.getPreferences().putString( "prefence_check_version_bean",
								JSONUtils.toJson(checkVersionBean));
		
		// The server-time stamp of this save is the base that needGetVersionInfo adds the check
		// cycle to.
		BabaApplication
						.getPreferences().putLong("get_version_info_time", BabaAppRuntime
						.getInstance().getServerTimeMillisecond());
		
		// 要注意:之前溶本地版本号
		if (!CheckVersionHelper.getInstance().compareVersion()) {
			// Runs before saveVersionNameinSp, so compareVersion still sees the previously saved
			// version name. When it differs from the running version, every recorded APK file is
			// deleted.
			CheckVersionHelper.getInstance().deleteApkInFile("");
		}
		HelperFunc.saveVersionNameinSp();

	}

	/**
	 * Fires a network check only when the cycle has elapsed and the shared updateChecked flag is
	 * not yet set. Any failure is only printed.
	 */
	public void requestVersionInfo() {

		if (needGetVersionInfo()) {
			if (CocoBaseActivity.updateChecked.get()) {
				return;
			}
			try {
				CheckVersionAction checkVersionAction = new CheckVersionAction();
				checkVersionAction.checkVersion();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * True when no bean is stored or the cycle has passed. The check cycle is multiplied by 1000
	 * to match the millisecond timestamps. For example, a stored time T with a cycle of 3600 means
	 * no refresh until server time exceeds T + 3,600,000.
	 */
	public boolean needGetVersionInfo() {
		boolean result = true;

		if (getCheckVersionBean() == null) {
			result = true;
		} else {

			if (getVersionInfoTime() + getCheckVersionBean().getCheckcycle()
					* 1000L >= BabaAppRuntime.getInstance()
					.getServerTimeMillisecond()) {
				// 如果没有超过cycle
				result = false;
			} else {
				// 如果超过了cycle，需要更新
				result = true;
			}

		}
		return result;
	}

	public long getVersionInfoTime() {
		return BabaApplication
						.getPreferences().getLong("get_version_info_time", 0);
	}

	/**
	 * Returns silently when there is no bean, no backup URL, or no downloaded file for that URL.
	 * Otherwise it hands the file to installFile.
	 */
	public void gotoInstallNewApk(Context context, CheckVersionBean checkBean) {
		if (checkBean == null) {
			return;
		}
		if (TextUtils.isEmpty(checkBean.getBackupurl())) {
			return;
		}

		String filePath = DownLoadManager.getDownloadFilePathByUrl(checkBean
				.getBackupurl());
		File file = new File(filePath);
		if (filePath == null || !file.exists()) {
			return;
		}

		installFile(context, file);

	}

	/**
	 * Unlike onlyCheckApkIsDownloaded, this has a side effect: when the file is missing it starts
	 * a download, but only on Wi-Fi or if the user chose a manual download. It returns false while
	 * that download is pending.
	 */
	public boolean isNewApkDownloaded() {
		boolean result = false;
		CheckVersionBean checkBean = getCheckVersionBean();
		if (checkBean == null) {
			return result;
		}

		boolean needUpdate = checkBean.needUpdate();

		if (!needUpdate) {
			return result;
		}

		String url = checkBean.getBackupurl();

		if (TextUtils.isEmpty(url)) {
			return result;
		}

		String filePath = DownLoadManager.getDownloadFilePathByUrl(url);
		File file = new File(filePath);
		if (filePath != null && file.exists()) {
			AZusLog.d(LOG_TAG, " apk downloaded ");
			// Once the file exists, the manual-download flag for the latest version is reset to
			// false.
			CheckVersionHelper.getInstance().saveManualDownloadApk(false);
			result = true;

		} else {

			// 如果是在wifi条件下，或者是手动下载的更新包
			if (HelperFunc.isInWifi()
					|| CheckVersionHelper.getInstance().isManualDownLoadApk()) {
				// isExceedWaittingDayToDownlaodApk always returns true, so only the Wi-Fi or
				// manual condition gates the download.
				if (isExceedWaittingDayToDownlaodApk()) {
					AZusLog.d(LOG_TAG, " apk start download or downloading");
					ApkDownloadManager.getInstance().downLoadApk(url);
				}
			}

		}

		return result;
	}

	/**
	 * Same checks as isNewApkDownloaded, but it never starts a download. It still clears the
	 * manual-download flag when the file is found.
	 */
	public boolean onlyCheckApkIsDownloaded() {
		boolean result = false;
		CheckVersionBean checkBean = getCheckVersionBean();
		if (checkBean == null) {
			return result;
		}

		boolean needUpdate = checkBean.needUpdate();

		if (!needUpdate) {
			return result;
		}

		String url = checkBean.getBackupurl();

		if (TextUtils.isEmpty(url)) {
			return result;
		}

		String filePath = DownLoadManager.getDownloadFilePathByUrl(url);
		File file = new File(filePath);
		if (filePath != null && file.exists()) {
			AZusLog.d(LOG_TAG, " apk downloaded ");
			CheckVersionHelper.getInstance().saveManualDownloadApk(false);
			result = true;

		}

		return result;
	}

	public void cancelDownloadApk() {
		CheckVersionBean checkBean = getCheckVersionBean();
		if (checkBean == null) {
			return;
		}
		String url = checkBean.getBackupurl();
		DownLoadManager.cancelDownload(url);
		AZusLog.d(LOG_TAG, "download apk cancel ");

	}

	/**
	 * The default market URL points at this app's package, and a non-empty marketurl from the bean
	 * overrides it. The intent is pinned to a store package, so it returns true only when one of
	 * the two is found and the activity starts.
	 */
	public boolean canStartAndStartedGooglePlay(Context context) {
		String marketUrl = "market://details?id="
				+ BabaApplication.getAppContext().getPackageName();
		if (getCheckVersionBean() != null
				&& !TextUtils.isEmpty(getCheckVersionBean().getMarketurl())) {
			marketUrl = getCheckVersionBean().getMarketurl();
		}
		// 找google play
		String marketPkgName = null;
		// com.google.market wins if installed. com.android.vending is used only when Google Play
		// is also reported available.
		if (HelperFunc
				.isPackageInstalled("com.google.market")) {
			marketPkgName = "com.google.market";
		} else if (HelperFunc
				.isPackageInstalled("com.android.vending")
				&& HelperFunc.isGooglePlayAvailable()) {
			marketPkgName = "com.android.vending";
		}

		if (!TextUtils.isEmpty(marketPkgName)) {
			try {
				Intent marketintent = new Intent(Intent.ACTION_VIEW);
				marketintent.setData(Uri.parse(marketUrl));
				marketintent.setPackage(marketPkgName);
				context.startActivity(marketintent);
				return true;
			} catch (ActivityNotFoundException exception) {
			}
		}

		return false;

	}

	public void installFile(Context context, File file) {
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		AZusLog.d(LOG_TAG, "filePath = " + file.getName());
		Uri data = Uri.fromFile(file);

		String type = "application/vnd.android.package-archive";
		i.setDataAndType(data, type);

		context.startActivity(i);
	}

	/**
	 * Compares dotted numeric versions part by part and returns 1, -1 or 0. When all shared parts
	 * are equal, the longer string is greater: "1.2" versus "1.2.1" gives -1, "1.3" versus "1.2.5"
	 * gives 1, and equal strings give 0. A non-numeric part throws NumberFormatException.
	 */
	public static int compareVersion(String remote, String current)
			throws Exception {
		String[] versions1 = remote.split("\\.");
		String[] versions2 = current.split("\\.");
		try {
			int idx = 0;
			int minLength = Math.min(versions1.length, versions2.length);
			int diff = 0;
			while (idx < minLength
					&& (diff = Integer.parseInt(versions1[idx])
							- Integer.parseInt(versions2[idx])) == 0) {
				// At the last shared part, a length difference decides the result and the loop
				// stops.
				if (idx == minLength - 1) {
					if (versions1.length < versions2.length) {
						diff = -1;
						break;
					} else if (versions1.length > versions2.length) {
						diff = 1;
						break;
					}
				}
				++idx;
			}
			return (diff > 0) ? 1 : (diff < 0) ? -1 : 0;
		} catch (NumberFormatException e) {
			e.printStackTrace();
			throw e;
		}
	}

	/**
	 * False when no bean is stored. Otherwise the bean's own expiry check decides.
	 */
	public boolean isVersionExpireTime() {
		boolean result = false;

		CheckVersionBean checkBean = getCheckVersionBean();
		if (checkBean == null) {
			return result;
		}

		result = checkBean.exceedExpiredTime();
		return result;
	}

	/**
	 * Returns true at most once per calendar day, as formatted by TimeUtils. Each true result also
	 * stores the current server time. For example, a stamp stored late in the evening and a check
	 * the next morning give different yyyy-MM-dd strings, so the result is true and the stamp
	 * moves forward.
	 */
	public boolean isNeedShowCommmonUpdateBySameDay() {
		boolean needShow = false;
		long updateTime = BabaApplication
						.getPreferences().getLong(
								"PREFENCE_STORE_COMMON_UPDATETIME", -1);

		if (updateTime == -1) {
			// 第一次收到通知
			needShow = true;
			BabaApplication
							.getPreferences().putLong(
									"PREFENCE_STORE_COMMON_UPDATETIME", BabaAppRuntime
									.getInstance().getServerTimeMillisecond());
		} else {
			long currentTime = BabaAppRuntime.getInstance()
					.getServerTimeMillisecond();
			String timeStr = TimeUtils.timeStamp2Date(updateTime, "yyyy-MM-dd");
			String currentTimeStr = TimeUtils.timeStamp2Date(currentTime,
					"yyyy-MM-dd");

			// 和当前时间比较，看是否是同一天
			if (!timeStr.equals(currentTimeStr)) {
				needShow = true;
				BabaApplication
								.getPreferences().putLong(
										"PREFENCE_STORE_COMMON_UPDATETIME",
										currentTime);
			}
		}

		return needShow;
	}

	/**
	 * True only when a bean exists and reports that an update is needed.
	 */
	public boolean needShowUpdate() {
		boolean needShow = false;
		CheckVersionBean checkBean = CheckVersionHelper.getInstance()
				.getCheckVersionBean();

		if (checkBean == null) {
			return needShow;
		}

		needShow = checkBean.needUpdate();
		return needShow;
	}

	/**
	 * Replaces any earlier record, so only the last clicked version is remembered. The broadcast
	 * then tells listeners to clear the update tip.
	 */
	public void saveOnClickUpdateRecord(String latestversion) {
		JSONArray array = new JSONArray();

		try {
			JSONObject contentJson = new JSONObject();
			contentJson.put(VERSION_KEY, latestversion);
			contentJson.put(IS_CLICKED_KEY, true);
			array.put(contentJson);

		} catch (Exception e) {
		}

		AZusLog.d(LOG_TAG, " array == " + array.toString());

		BabaApplication
						.getPreferences().putString( "PREFENCE_UPDATERECORD",
								array.toString());

		CocoDaoBroadcastUtil.sendClearUpdateTipIntent();
	}

	/**
	 * Shows the tip when an update is needed, unless the saved click record names the current
	 * latestversion. An empty record means show the tip. A record that cannot be parsed, or a
	 * missing bean, hides it.
	 */
	public boolean isNeedShowUpdateTip() {
		boolean needShow = true;
		boolean needUpdate = CheckVersionHelper.getInstance().needShowUpdate();
		if (!needUpdate) {
			needShow = false;
			return needShow;
		}
		String storeArrayStr = BabaApplication
						.getPreferences().getString("PREFENCE_UPDATERECORD", "");
		if (!TextUtils.isEmpty(storeArrayStr)) {
			try {
				JSONArray jsonArray = new JSONArray(storeArrayStr);
				JSONObject json = jsonArray.getJSONObject(0);// 只存最新的
				String storedVersion = json.optString(VERSION_KEY);
				boolean isClicked = json.optBoolean(IS_CLICKED_KEY);

				CheckVersionBean checkVersionBean = CheckVersionHelper
						.getInstance().getCheckVersionBean();
				if (checkVersionBean != null) {
					if (checkVersionBean.getLatestversion()
							.equals(storedVersion)) {
						if (isClicked) {
							needShow = false;
						}
					}

				} else {
					needShow = false;
				}

			} catch (Exception e) {
				needShow = false;
			}

		}

		return needShow;
	}

	/**
	 * Reads checktime from the first element of the stored array. Returns 0 when the entry is
	 * absent or cannot be parsed.
	 */
	public long getCheckVersionFirstTime() {
		long time = 0;
		String storeArrayStr = BabaApplication
						.getPreferences().getString(
								"PREFENCE_CHECKVERSIONTIME_AND_VERSION", "");
		if (!TextUtils.isEmpty(storeArrayStr)) {
			try {
				JSONArray jsonArray = new JSONArray(storeArrayStr);
				JSONObject json = jsonArray.getJSONObject(0);// 只存最新的
				String storeVersion = json.optString(VERSION_KEY);
				long checktime = json.optLong(CHECK_TIME_KEY);
				AZusLog.d(LOG_TAG, " checktime == " + checktime);

				time = checktime;
			} catch (Exception e) {
			}
		}

		return time;
	}

	/**
	 * Always true, which leaves the download gated only by the Wi-Fi and manual checks in
	 * isNewApkDownloaded.
	 */
	public boolean isExceedWaittingDayToDownlaodApk() {
		return true;
	}

	public void saveDownLoadApkWattingDays() {
	}

	/**
	 * True when any activity resolves the market URL for the fixed package id given here, which is
	 * not the running package name.
	 */
	public static boolean hasMarket() {
		String marketUrl = "market://details?id=com.braranor.baba";
		Uri marketUri = Uri.parse(marketUrl);
		Intent marketIntent = new Intent(Intent.ACTION_VIEW, marketUri);
		return !HelperFunc.isEmpty(BabaApplication.getAppContext()
				.getPackageManager()
				.queryIntentActivities(marketIntent, PackageManager.MATCH_DEFAULT_ONLY));
	}

	/**
	 * Uses the same URL choice as canStartAndStartedGooglePlay, but lets the user pick any handler
	 * through a chooser with an empty title.
	 */
	public void jumpMarket(Context context) {
		String marketUrl = "market://details?id="
				+ BabaApplication.getAppContext().getPackageName();
		if (getCheckVersionBean() != null
				&& !TextUtils.isEmpty(getCheckVersionBean().getMarketurl())) {
			marketUrl = getCheckVersionBean().getMarketurl();
		}
		AZusLog.d(LOG_TAG, " marketUrl == " + marketUrl);

		Uri marketUri = Uri.parse(marketUrl);

		Intent marketIntent = new Intent(Intent.ACTION_VIEW, marketUri);
		marketIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(Intent.createChooser(marketIntent, ""));
	}

	/**
	 * Appends a {version, apkurl} entry for the latest version to the APK list. It skips the write
	 * when that version is already listed, so the list holds one entry per version. It does
	 * nothing when no update is needed. JSON errors are swallowed.
	 */
	public void saveApkUrlinSp() {
		CheckVersionBean checkBean = getCheckVersionBean();
		if (checkBean == null) {
			return;
		}

		boolean needUpdate = needShowUpdate();
		if (!needUpdate)
			return;

		Context context = BabaApplication.getAppContext();
		SharedPreferences.Editor editor = context.getSharedPreferences(
				APK_URL_KEY, Context.MODE_PRIVATE).edit();

		// Reading first keeps earlier entries, so deleteApkInFile can later clean up files from
		// older versions.
		String apkInfo = getApkUrlinSp();
		AZusLog.d(LOG_TAG, " apk saveApkUrlinSp getApkUrlinSp value == "
				+ apkInfo);
		try {

			JSONArray contentJsonArray = null;
			if (TextUtils.isEmpty(apkInfo)) {
				// 如果是为空
				contentJsonArray = new JSONArray();

			} else {
				contentJsonArray = new JSONArray(apkInfo);
				if (contentJsonArray != null) {
					for (int i = 0; i < contentJsonArray.length(); i++) {
						JSONObject json = contentJsonArray.getJSONObject(i);
						if (json == null) {
							continue;
						}

						String storeVersion = json.optString(VERSION_KEY);
						String storeUrl = json.optString(APK_URL_KEY);

						if (storeVersion.equals(checkBean.getLatestversion())) {
							// 如果已经保存过相同版本的文件
							AZusLog.d(LOG_TAG, " apk saveApkUrlinSp not save");
							return;
						}
					}
				}
			}

			JSONObject contentJson = new JSONObject();
			contentJson.put(VERSION_KEY, checkBean.getLatestversion());
			contentJson.put(APK_URL_KEY, checkBean.getBackupurl());
			contentJsonArray.put(contentJson);
			editor.putString(APK_URL_KEY, contentJsonArray.toString());
			// commit writes synchronously, so the list is on disk before the method returns.
			editor.commit();

			AZusLog.d(LOG_TAG, " apk saveApkUrlinSp == "
					+ contentJsonArray.toString());

		} catch (Exception e) {
		}
	}

	/**
	 * Returns "" when no APK list has been saved.
	 */
	public String getApkUrlinSp() {

		Context context = BabaApplication.getAppContext();
		SharedPreferences preferences = context.getSharedPreferences(
				APK_URL_KEY, Context.MODE_PRIVATE);

		String apkInfo = preferences.getString(APK_URL_KEY, "");
		return apkInfo;
	}

	/**
	 * Overwrites the entire APK list. deleteApkInFile uses it to store the pruned list or to clear
	 * it with "".
	 */
	public void saveApkUrlinSp(String value) {

		Context context = BabaApplication.getAppContext();
		SharedPreferences.Editor editor = context.getSharedPreferences(
				APK_URL_KEY, Context.MODE_PRIVATE).edit();
		editor.putString(APK_URL_KEY, value);
		editor.commit();
	}

	/**
	 * Deletes every listed APK file except the one whose URL equals excludeUrl. Returns early when
	 * no bean is stored or the list is empty.
	 */
	public void deleteApkInFile(String excludeUrl) {
		CheckVersionBean checkBean = getCheckVersionBean();
		if (checkBean == null) {
			return;
		}

		String apkInfo = getApkUrlinSp();

		if (TextUtils.isEmpty(apkInfo)) {
			return;
		}

		try {
			JSONArray contentJsonArray = new JSONArray(apkInfo);
			JSONArray saveJsonArray = new JSONArray();

			if (contentJsonArray != null) {
				for (int i = 0; i < contentJsonArray.length(); i++) {
					JSONObject json = contentJsonArray.getJSONObject(i);
					if (json == null) {
						continue;
					}

					String version = json.optString(VERSION_KEY);
					String url = json.optString(APK_URL_KEY);

					String filePath = DownLoadManager
							.getDownloadFilePathByUrl(url);
					File file = new File(filePath);

					boolean hasExclude = true;

					// 加入排除的判断
					if (!TextUtils.isEmpty(excludeUrl)
							&& excludeUrl.equals(url)) {
						hasExclude = false;
					}

					// Entries whose file is already gone, or that are excluded, are not added to
					// saveJsonArray. Only entries whose delete failed are kept.
					if (hasExclude && filePath != null && file.exists()) {

						boolean deleted = file.delete();// 删除这个文件
						AZusLog.d(LOG_TAG, " apk delete = " + deleted
								+ " apkurl == " + url);

						if (!deleted) {
							saveJsonArray.put(json);
						}
					}
				}

				// 把文件重新存储
				if (TextUtils.isEmpty(excludeUrl)) {
					if (saveJsonArray != null && saveJsonArray.length() > 0) {
						saveApkUrlinSp(saveJsonArray.toString());
					} else {
						saveApkUrlinSp("");// 如果没有文件需要保存，则直接清空
					}
				}

			}

		} catch (Exception e) {
		}

	}

	/**
	 * The notification is shown only for server hours 10 through 21 and only when no activity is
	 * active; at hour 22 it is skipped. The time-tick receiver is registered on every call if the
	 * service exists.
	 */
	public void sendUpdateNotification() {

		// 检测版本后，发送消息→→→→10：00-22：00 在noti中显示
		int currentHour = Integer.parseInt(TimeUtils.timeStamp2Date(
				BabaAppRuntime.getInstance().getServerTimeMillisecond(), "HH"));
		AZusLog.d(LOG_TAG, " sendnotication hour == " + currentHour);
		if (currentHour < 22 && currentHour >= 10) {
			// 如果当前的时间在这个区间
			if(CocoBaseActivity.isNoActiveActivity()){
				NotificationBuilder.getInstance().showDownLoadApkReadyMessage();
			}
		} else {
			AZusLog.d(LOG_TAG, "wait to sendnotication");
		}

		if(BackgroundService.getInstance()!=null){
			BackgroundService.getInstance().registerTimeTickReceiver();
		}
	}

	/**
	 * True when the version name saved in preferences matches the running app's version name.
	 */
	public boolean compareVersion() {
		String savedVersion = HelperFunc.getSavedVersionName();
		String currentVersion = BabaApplication.getVersionName();

		if (savedVersion.equals(currentVersion)) {
			return true;
		}

		return false;
	}

	/**
	 * Ties the flag to the current latestversion and overwrites any earlier record. Nothing is
	 * saved when no bean is stored.
	 */
	public void saveManualDownloadApk(boolean isManuDown) {

		CheckVersionBean checkBean = CheckVersionHelper.getInstance()
				.getCheckVersionBean();
		if (checkBean == null) {
			return;
		}

		JSONArray array = new JSONArray();

		try {
			JSONObject contentJson = new JSONObject();
			contentJson.put(VERSION_KEY, checkBean.getLatestversion());
			contentJson.put(MANUAL_DOWNLOAD_KEY, isManuDown);
			array.put(contentJson);

		} catch (Exception e) {
		}

		AZusLog.d(LOG_TAG, " saveManualDownloadApk array == " + array.toString());

		BabaApplication
						.getPreferences().putString( "PREFENCE_MANUALDOWNLOADAPK",
								array.toString());

	}

	/**
	 * True only when the stored flag is set and its version equals the bean's latestversion. A
	 * flag saved for an older version therefore stops counting once the server reports a newer
	 * one.
	 */
	public boolean isManualDownLoadApk() {
		boolean result = false;
		CheckVersionBean checkBean = CheckVersionHelper.getInstance()
				.getCheckVersionBean();
		if (checkBean == null) {
			return result;
		}

		String storeArrayStr = BabaApplication
						.getPreferences().getString("PREFENCE_MANUALDOWNLOADAPK",
								"");

		AZusLog.d(LOG_TAG, " isManualDownLoadApk array == " + storeArrayStr);

		if (!TextUtils.isEmpty(storeArrayStr)) {

			try {
				JSONArray jsonArray = new JSONArray(storeArrayStr);
				if (jsonArray == null) {
					return result;
				}

				JSONObject json = jsonArray.getJSONObject(0);// 只存最新的
				if (json != null) {
					String storeVersion = json.optString(VERSION_KEY);
					boolean isManualDownload = json
							.optBoolean(MANUAL_DOWNLOAD_KEY);

					if (storeVersion.equals(checkBean.getLatestversion())
							&& isManualDownload) {
						result = true;
					}

				}

			} catch (Exception e) {
			}

		}

		return result;

	}
}
