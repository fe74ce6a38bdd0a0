/*
 * Keeps a single shared record of APK downloads made through Android's DownloadManager, with each
 * ad's state (the STATE_ values) saved in a GameAdsHelper record keyed by ad id. startDownload
 * queues a request into the app's external Downloads folder, saves the record as DOWNLOADING and
 * starts a poller that runs every second on the handler. While activeDownloadCount is above zero,
 * the poller runs updateAllDownloadingStates, which asks DownloadManager about each downloading
 * record and tells listeners about progress. Finished downloads become DOWNLOADED, and failed ones
 * become ERROR and are then removed. Callers start polling with startAllDownloadTask and stop it
 * with pauseAllDownloadTask or destroy.
 */
package com.braranor.cocovoice.activity.gamecenter;

import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.webkit.MimeTypeMap;

import com.braranor.cocovoice.activity.helper.GameAdsHelper;
import com.braranor.cocovoice.dao.model.GameAdsModel;
import com.braranor.cocovoice.utils.HelperFunc;
import com.braranor.cocovoice.utils.RegisterLoginLogTrackUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ContentManager {

	private Context context;
	/**
	 * Each listener is added once (see addListener) and is called in order on the thread that
	 * sends progress or a state change.
	 */
	List<ContentListener> listeners = new ArrayList<ContentListener>();
	private DownloadManager downloadManager;
	/**
	 * App-specific external Downloads folder. getApkFilePath resolves file names against it, and
	 * startDownload writes to the same folder and file name, so both always point at the same
	 * file.
	 */
	private File downloadDir;

	public static final int STATE_NO_STATE = 0;
	public static final int STATE_DOWNLOADING = 1;
	public static final int STATE_DOWNLOADED = 2;
	public static final int STATE_INSTALLED = 3;
	public static final int STATE_ERROR = 5;

	public interface ContentListener {
		void onDownloadProgress(long adId, long cur, long total);

		/**
		 * 
		 * @param adId
		 * @param status
		 *            {@link ContentManager#STATE_NO_STATE},
		 *            {@link ContentManager#STATE_DOWNLOADING},
		 *            {@link ContentManager#STATE_ERROR},
		 *            {@link ContentManager#STATE_DOWNLOADED}
		 */
		void onContentStateChange(long adId, int status);
	}

	private static ContentManager instance;

	private ContentManager(Context context) {
		this.context = context;
		initDownloadServices();
	}

	/**
	 * Created on the first call and kept for the process; only the application context is stored,
	 * so later callers' contexts are ignored.
	 */
	public static ContentManager getInstance(Context context) {

		if (instance == null) {
			instance = new ContentManager(context.getApplicationContext());
		}

		return instance;

	}

	private void initDownloadServices() {
		downloadDir = context
				.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);

		downloadManager = (DownloadManager) context
				.getSystemService(Context.DOWNLOAD_SERVICE);
	}

	/**
	 * Reads the stored record only and does not ask DownloadManager; returns 0 (STATE_NO_STATE)
	 * when the ad has no record.
	 */
	public int getDownloadState(long adsId) {
		GameAdsModel model = GameAdsHelper.getGameAdsModel(adsId);

		return (null == model ? 0 : model.getState());

	}

	/**
	 * Recounts active downloads from the stored records, then queues one poller run a second
	 * later; removeCallbacks first means repeated calls never stack pollers.
	 */
	public void startAllDownloadTask() {
		updateAllDownloadingStates(true);
		handler.removeCallbacks(progressPoller);
		handler.postDelayed(progressPoller, 1000);

	}

	public void pauseAllDownloadTask() {
		handler.removeCallbacks(progressPoller);
	}

	public void updatePackageNameOf(long adsId) {
		int state = this.getDownloadState(adsId);
	}

	/**
	 * With isStart true, activeDownloadCount is rebuilt from the DOWNLOADING records. A DOWNLOADED
	 * record whose APK file is gone is deleted. An ERROR record goes through markDownloadFailed,
	 * which also deletes it.
	 */
	public void updateAllDownloadingStates(boolean isStart) {
		if (isStart) {
			activeDownloadCount = 0;
		}
		List<GameAdsModel> gameAdsModelList = GameAdsHelper.loadAll();

		if (null != gameAdsModelList) {
			for (GameAdsModel model : gameAdsModelList) {
				Long adsId = model.getiAdId();
				long downId = model.getDownloadId();

				switch (model.getState()) {
				case STATE_DOWNLOADING:
					if (isStart) {
						activeDownloadCount++;
					}
					syncDownloadStatus(adsId, downId);
					break;
				case STATE_DOWNLOADED:

					File f = getApkFilePath(model.getDownloadUrl());
					if (!f.exists()) {
						GameAdsHelper.delete(model.getiAdId());
					}

					break;
				case STATE_ERROR:
					if (!isStart) {
						activeDownloadCount--;
					}
					markDownloadFailed(adsId);
					break;
				}

			}

		}

	}

	/**
	 * Converts the DownloadManager status: successful becomes DOWNLOADED, failed becomes ERROR,
	 * and anything else (pending, running, paused) becomes DOWNLOADING. A query with no row gives
	 * NO_STATE, and a null cursor gives ERROR.
	 */
	public int getDownloadStateByDownloadId(long downId) {
		int state = STATE_ERROR;
		DownloadManager.Query query = new DownloadManager.Query();
		query.setFilterById(downId);

		Cursor cursor = downloadManager.query(query);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				int status = cursor.getInt(cursor
						.getColumnIndex(DownloadManager.COLUMN_STATUS));
				switch (status) {
				case DownloadManager.STATUS_SUCCESSFUL:
					state = STATE_DOWNLOADED;
					break;
				case DownloadManager.STATUS_FAILED:
					state = STATE_ERROR;
					break;
				default:
					state = STATE_DOWNLOADING;

				}
			} else {
				state = STATE_NO_STATE;
			}
			cursor.close();
		}
		return state;
	}

	/**
	 * Pending, paused and running fall through to the progress report below. Success ends early
	 * without a progress callback.
	 */
	private void syncDownloadStatus(long adId, long downId) {
		DownloadManager.Query query = new DownloadManager.Query();
		query.setFilterById(downId);

		Cursor cursor = downloadManager.query(query);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				int status = cursor.getInt(cursor
						.getColumnIndex(DownloadManager.COLUMN_STATUS));
				switch (status) {
				case DownloadManager.STATUS_PAUSED:

				case DownloadManager.STATUS_PENDING:

				case DownloadManager.STATUS_RUNNING: {
					break;

				}
				case DownloadManager.STATUS_SUCCESSFUL:
					activeDownloadCount--;
					// Closed here because the return skips the close at the end of the method.
					cursor.close();
					markDownloaded(adId);
					return;
				case DownloadManager.STATUS_FAILED: {
					activeDownloadCount--;
					markDownloadFailed(adId);

					break;
				}
				}

				// DownloadManager reports the total size as -1 until it is known.
				long total = cursor
						.getLong(cursor
								.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
				long cur = cursor
						.getLong(cursor
								.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));

				notifyDownloadProgress(adId, cur, total, status);
			}
			cursor.close();
		}
	}

	private void notifyDownloadProgress(long adId, long cur, long total,
			int status) {
		for (ContentListener l : listeners) {
			l.onDownloadProgress(adId, cur, total);
		}
	}

	/**
	 * 
	 * @param adsId
	 * @param url
	 * @param title
	 */
	public void startDownload(long adsId, Uri url, String title) {

		// Stops early when a download is already running, or when a finished download's APK is
		// still on disk. If that APK is gone, the old DownloadManager entry is removed and the
		// file is downloaded again.
		long downloadId = -1;
		GameAdsModel model = GameAdsHelper.getGameAdsModel(adsId);

		// A DOWNLOADED record whose file is still present is left as it is; if its file is gone,
		// its DownloadManager entry is removed and it is downloaded again. A download already in
		// progress is left alone.
		if (null != model) {
			if (model.getState() == STATE_DOWNLOADED) {
				if (getApkFilePath(model.getDownloadUrl()).exists()) {
					return;
				}
				downloadManager.remove(model.getDownloadId());
			} else if (model.getState() == STATE_DOWNLOADING) {
				return;
			}
		}

		DownloadManager.Request request = new DownloadManager.Request(url);
		if (Build.VERSION.SDK_INT >= 11) {

			request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
		}

		MimeTypeMap mime = MimeTypeMap.getSingleton();
		request.setMimeType(mime.getMimeTypeFromExtension("apk"));

		// The parent is downloadDir; it is created so the destination below can be written.
		File f = getApkFilePath(url.toString()).getParentFile();
		if (!f.exists()) {
			f.mkdirs();
		}

		// The file name comes from the URL through the same helper getApkFilePath uses, so later
		// lookups find this file.
		request.setDestinationInExternalFilesDir(context,
				Environment.DIRECTORY_DOWNLOADS,
				HelperFunc.getApkFileNameByUrl(url.toString()));
		request.setTitle(title);
		downloadId = downloadManager.enqueue(request);

		// Analytics event sent for every download that is actually queued.
		Map<String, String> records = new HashMap<String, String>();
		records.put("adkey", "game.center");
		records.put("adunit", "" + adsId);
		records.put("adsource", "soma");

		RegisterLoginLogTrackUtil.trackPage(
				"kAdDownloadStart", records);

		// A new record is made when none exists; otherwise the existing one (for example one left
		// without a file) takes the new download id.
		if (null == model) {
			model = new GameAdsModel();
			model.setState(STATE_DOWNLOADING);
			model.setDownloadId(downloadId);
			model.setiAdId(adsId);
			model.setTitle(title);
			model.setDownloadUrl(url.toString());
			GameAdsHelper.saveGameAdsModel(model);
		} else {
			model.setState(STATE_DOWNLOADING);
			model.setDownloadId(downloadId);
			GameAdsHelper.saveGameAdsModel(model);
		}

		// Raising the count is what makes the poller start syncing this download.
		this.activeDownloadCount++;
		notifyContentStateChange(adsId, STATE_DOWNLOADING);
		handler.removeCallbacks(progressPoller);
		handler.postDelayed(progressPoller, 1000);

	}

	/**
	 * Listeners are told even when no record exists to update.
	 */
	private void markDownloaded(long adId) {

		GameAdsModel model = GameAdsHelper.getGameAdsModel(adId);

		if (null != model) {
			model.setState(STATE_DOWNLOADED);
			GameAdsHelper.saveGameAdsModel(model);
		}
		notifyContentStateChange(adId, STATE_DOWNLOADED);
	}

	/**
	 * 异常情况可以删除下载的内容
	 * 
	 * @param adId
	 */
	private void markDownloadFailed(long adId) {
		// The ERROR state is saved and announced, and then removeContent deletes the record.
		// Listeners therefore see ERROR followed by NO_STATE, and the record does not stay in
		// ERROR.
		GameAdsModel model = GameAdsHelper.getGameAdsModel(adId);

		if (null != model) {
			model.setState(STATE_ERROR);
			GameAdsHelper.saveGameAdsModel(model);
		}
		notifyContentStateChange(adId, STATE_ERROR);
		removeContent(adId);
	}

	/**
	 * Does nothing without a record. Otherwise it deletes the record, removes the DownloadManager
	 * entry, deletes any APK left at the derived path and announces NO_STATE.
	 */
	public void removeContent(long adId) {
		GameAdsModel model = GameAdsHelper.getGameAdsModel(adId);

		if (null != model) {
			GameAdsHelper.delete(adId);
			downloadManager.remove(model.getDownloadId());
			File f = getApkFilePath(model.getDownloadUrl());

			if (f.exists()) {
				f.delete();
			}
			notifyContentStateChange(adId, STATE_NO_STATE);
		}
	}

	private void notifyContentStateChange(long adId, int status) {
		for (ContentListener l : listeners) {
			l.onContentStateChange(adId, status);
		}
	}

	/**
	 * Returns null when no record has this download id.
	 */
	public File getApkFilePath(long downloadId) {
		GameAdsModel model = GameAdsHelper
				.getGameAdsModelByDownloadId(downloadId);
		if (null != model) {
			return getApkFilePath(model.getDownloadUrl());
		}
		return null;
	}

	/**
	 * The path depends only on the URL, so two URLs that map to the same file name share one file.
	 */
	public File getApkFilePath(String url) {
		File file = new File(downloadDir,
				HelperFunc.getApkFileNameByUrl(url));
		return file;
	}

	public void removeListener(ContentListener l) {
		this.listeners.remove(l);
	}

	public void removeAllListener() {
		this.listeners.clear();
	}

	/**
	 * Duplicates are detected with equals, so registering the same listener again has no effect.
	 */
	public void addListener(ContentListener l) {
		if (!this.listeners.contains(l)) {
			this.listeners.add(l);
		}
	}

	/**
	 * The handler is bound to the Looper of the thread that builds the singleton, so the poller
	 * and listener callbacks run there.
	 */
	private Handler handler = new Handler();
	/**
	 * Number of downloads still in progress; the poller only syncs while this is positive.
	 */
	private int activeDownloadCount = 0;
	/**
	 * Schedules itself again every second even when there is nothing to sync; only removeCallbacks
	 * stops it.
	 */
	private Runnable progressPoller = new Runnable() {
		@Override
		public void run() {
			if (activeDownloadCount > 0) {
				updateAllDownloadingStates(false);
			}
			handler.postDelayed(this, 1000);
		}

	};

	/**
	 * Stops polling only; the singleton, its listeners and any queued downloads stay.
	 */
	public void destroy() {
		handler.removeCallbacks(progressPoller);
	}

	/**
	 * True only for STATE_DOWNLOADING.
	 */
	public static boolean isDownloadingStatus(int state) {
		if (state == STATE_DOWNLOADING) {
			return true;
		}
		return false;
	}

}
