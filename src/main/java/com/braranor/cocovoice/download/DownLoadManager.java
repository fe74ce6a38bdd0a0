/*
 * Tracks file downloads keyed by URL and relays their events to registered callbacks on the main
 * thread. Callers start work through downloadFile or download. Each records the URL in urlQueue,
 * stores a DownloadHolder and a DownLoader in maps, and launches the request. The DownLoader then
 * calls back into processResult, publishProgress, processFailed or processCanceled, which clear
 * that bookkeeping and post to listeners. A URL counts as downloaded when the file cache returns a
 * path for it, and as downloading while it sits in urlQueue. All state is static, so getInstance
 * matters only for the listener add and remove methods.
 */
package com.braranor.cocovoice.download;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.obrilia.android.http.AsyncHttpRequestBase;
import com.obrilia.android.util.AZusLog;
import com.obrilia.android.util.FileCacheStore;
import com.braranor.baba.BabaApplication;
import com.braranor.cocovoice.activity.helper.StickerHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 下载管理类
 */
public class DownLoadManager {



	/**
	 * 下载状态
	 */
	public enum DownloadState {

		/**
		 * 未下载
		 */
		UNDOWNLOAD,
		/**
		 * 下载中
		 */
		DOWNLOADING,
		/**
		 * 下载完毕
		 */
		DOWNLOADED;
	}

	private static DownLoadManager instance = null;
	/**
	 * Callbacks notified for every URL. Because this is a set, adding the same callback twice
	 * registers it once. All access is guarded by synchronizing on the set itself.
	 */
	private static Set<DownLoader.DownloadCallBack> listeners = new HashSet<DownLoader.DownloadCallBack>();
	/**
	 * Bound to the main looper, so every listener callback runs on the UI thread, whichever thread
	 * reported the event.
	 */
	private static final Handler mainHandler = new Handler(Looper.getMainLooper());
	/**
	 * URLs with a download in flight. Because this is a list, duplicates are kept. Membership here
	 * is what getDownloadState reads as DOWNLOADING, and what processResult and publishProgress
	 * check before notifying.
	 */
	private static List<String> urlQueue = new ArrayList<String>();
	/**
	 * One holder per URL; a put for the same URL replaces the earlier holder.
	 */
	private static Map<String, DownloadHolder> holders = new ConcurrentHashMap<String, DownloadHolder>();
	/**
	 * The active DownLoader per URL, which is where cancelDownload finds the request to stop.
	 */
	private static Map<String, DownLoader> downloaders = new ConcurrentHashMap<String, DownLoader>();

	/**
	 * 获取单例对象
	 * @return
	 */
	public static synchronized DownLoadManager getInstance() {
		// Lazy creation is safe only because the whole method holds the class lock.
		if (instance == null) {
			instance = new DownLoadManager();
		}
		return instance;
	}
	
	/**
	 * 获取下载状态
	 * @param urlString
	 * @return
	 */
	public static DownloadState getDownloadState(String urlString) {
		// The cache is checked before the queue. A URL whose cached path is longer than one
		// character reads as DOWNLOADED even if it is still queued. A null URL reads as
		// UNDOWNLOAD.
		DownloadState state = DownloadState.UNDOWNLOAD;
		if (urlString != null) {
			String fileNameString = getDownloadFilePathByUrl(urlString);
			if (fileNameString != null && fileNameString.length() > 1) {
				state = DownloadState.DOWNLOADED;
			} else if (hasURL(urlString)) {
				state = DownloadState.DOWNLOADING;
			}
		}
		return state;
	}
	
	/**
	 * Delegates entirely to FileCacheStore; getDownloadState treats a result longer than one
	 * character as a finished download.
	 */
	public static String getDownloadFilePathByUrl(String urlString) {
		return FileCacheStore.getCacheFilePathByUrl(urlString);
	}
	
	/**
	 * 多线程不安全方法,不保证线程之间隔离
	 * 
	 * @param urlString
	 */
	public static String downloadFile(String urlString) {
		// Returns the cached path only when the file is already downloaded. When it starts a new
		// download, or one is already running, it returns null, and completion reaches the caller
		// only through listeners.
		String result = null;
		if (urlString != null) {
			DownloadState state = getDownloadState(urlString);
			if (DownloadState.UNDOWNLOAD == state) {
				AZusLog.d("DownLoadManager", "downloadFile " + urlString);
				// The URL is queued and the holder registered before aGet runs, so callbacks from
				// the request find it in urlQueue. processResult deletes the file of any URL that
				// is not queued.
				enqueueURL(urlString);
				DownloadHolder holder = new DownloadHolder(urlString);
				addHolder(urlString, holder);
				DownLoader downer = new DownLoader(BabaApplication.getAppContext(), urlString, holder);
				downer.aGet(null);
				addDownLoader(urlString, downer);
			} else if (DownloadState.DOWNLOADING == state) {
			} else if (DownloadState.DOWNLOADED == state) {
				result = getDownloadFilePathByUrl(urlString);
				// Every cache hit re-runs the sticker zip handling for this URL, just as
				// processResult does on completion.
				StickerHelper.handleStickerZip(urlString);
			}
		}
		return result;
	}
	
	/**
	 * 下载文件
	 * 
	 * @param url
	 */
	public static void download(String url){
		// Unlike downloadFile, this starts a fresh request even when the file is already cached;
		// only a URL still in urlQueue is skipped.
		DownloadState state = getDownloadState(url);
		if (DownloadState.DOWNLOADING == state) {

		} else {
			AZusLog.d("DownLoadManager", "downloadFile = " + url);
			enqueueURL(url);
			DownloadHolder holder = new DownloadHolder(url);
			addHolder(url, holder);
			DownLoader downer = new DownLoader(BabaApplication.getAppContext(), url, holder);
			downer.aGet(null, true);
			addDownLoader(url, downer);
		}
	}

	public static boolean hasURL(String urlValue) {
		boolean result = false;
		// urlQueue is a plain ArrayList, so every read and write locks on it.
		synchronized (urlQueue) {
			result = urlQueue.contains(urlValue);
		}
		return result;
	}

	public static void enqueueURL(String urlValue) {
		synchronized (urlQueue) {
			urlQueue.add(urlValue);
		}
	}

	public static void dequeueURL(String urlValue) {
		synchronized (urlQueue) {
			// List.remove(Object) drops only the first equal entry, so each enqueueURL needs its
			// own matching dequeue.
			urlQueue.remove(urlValue);
		}
	}

	/**
	 * 
	 * @param callback
	 */
	public void addListener(DownLoader.DownloadCallBack callback) {
		synchronized (listeners) {
			listeners.add(callback);
		}
	}

	/**
	 * 
	 * @param callback
	 */
	public void removeListener(DownLoader.DownloadCallBack callback) {
		synchronized (listeners) {
			listeners.remove(callback);
		}
	}

	/**
	 * 
	 * @param urlKey
	 * @param holdler
	 */
	public static void addHolder(String urlKey, DownloadHolder holdler) {
		synchronized (holders) {
			holders.put(urlKey, holdler);
		}
	}

	/**
	 * 
	 * @param urlKey
	 */
	public static void removeHolder(String urlKey) {
		synchronized (holders) {
			holders.remove(urlKey);
		}
	}

	/**
	 * 
	 * @param urlKey
	 * @param downLoader
	 */
	public static void addDownLoader(String urlKey, DownLoader downLoader) {
		synchronized (downloaders) {
			downloaders.put(urlKey, downLoader);
		}
	}

	/**
	 * 
	 * @param urlKey
	 */
	public static void removeDownLoader(String urlKey) {
		synchronized (downloaders) {
			downloaders.remove(urlKey);
		}
	}

	/**
	 * 
	 * @param urlKey
	 * @return
	 */
	public static DownLoader getDownLoader(String urlKey) {
		return downloaders.get(urlKey);
	}

	/**
	 * 
	 * @param urlKey
	 * @return
	 */
	public static DownloadHolder getHolder(String urlKey) {
		return holders.get(urlKey);
	}

	/**
	 * 复制当前监听者列表
	 * @return
	 */
	private static List<DownLoader.DownloadCallBack> snapshotListeners() {
		synchronized (listeners) {
			// The copy is made under the lock and iterated outside it, so a listener can add or
			// remove itself inside a callback without a ConcurrentModificationException.
			return new LinkedList<DownLoader.DownloadCallBack>(listeners);
		}
	}

	/**
	 * 下载处理完成
	 * 
	 * @param holder
	 */
	public static void processResult(final DownloadHolder holder) {

		AZusLog.d("DownLoadManager", "processResult " + holder.urlString);
		// A URL no longer queued, for example one already cleared by processCanceled or
		// processFailed, has its cached file deleted and no listener is told. This keeps
		// getDownloadState from reporting it as DOWNLOADED.
		if (!hasURL(holder.urlString)) {
			FileCacheStore.deleteCacheFile(holder.urlString);
			return;
		}

		// Bookkeeping is cleared before the sticker handling and the posted callbacks, so
		// listeners no longer see the URL as DOWNLOADING.
		removeHolder(holder.urlString);
		dequeueURL(holder.urlString);
		removeDownLoader(holder.urlString);

		StickerHelper.handleStickerZip(holder.urlString);

		callbackProcessResult(holder);
	}

	/**
	 * 
	 * @param holder
	 */
	public static void callbackProcessResult(final DownloadHolder holder) {
		// The callbacks are posted rather than called directly, so they run on the main thread
		// after this method returns. They receive the same holder object.
		mainHandler.post(new Runnable() {

			@Override
			public void run() {
				for (DownLoader.DownloadCallBack lister : snapshotListeners()) {
					if (lister != null) {
						AZusLog.d("DownLoadManager", "callback processResult " + holder.urlString);
						lister.processResult(holder);
					}
				}
			}
		});
	}

	/**
	 * 处理下载中
	 * 
	 * @param holder
	 */
	public static void publishProgress(final DownloadHolder holder) {
		// The percentage uses float division. For example, downedSize 512 of fileSize 2048 gives
		// 0.25, logged as 25%. With fileSize still 0, the division yields NaN or infinity instead
		// of throwing.
		AZusLog.d("DownLoadManager", "publishProgress " + holder.urlString + " progress :"
				+ (int)(((float)holder.downedSize / (float)holder.fileSize) * 100) + "%");
		// Progress for a URL no longer queued is dropped, so listeners get no progress once a
		// cancel or failure has been processed.
		if (!hasURL(holder.urlString)) {

			return;
		}
		mainHandler.post(new Runnable() {

			@Override
			public void run() {
				for (DownLoader.DownloadCallBack lister : snapshotListeners()) {
					if (lister != null) {
						lister.publishProgress(holder);
					}
				}
			}
		});
	}

	/**
	 * 取消下载
	 * 
	 * @param urlKey
	 */
	public static void cancelDownload(String urlKey) {
		// This only asks the downloader to stop. The queue and maps are cleared when
		// processCanceled is reached through the DownLoader override. Null or unknown URLs are
		// ignored.
		if (urlKey != null) {
			DownLoader downLoader = downloaders.get(urlKey);
			if (downLoader != null) {
				downLoader.cancel();
			}
		}
	}

	/**
	 * 处理下载被取消
	 * 
	 * @param holder
	 */
	public static void processCanceled(final DownloadHolder holder) {
		// The same cleanup as processResult, but unconditional, and the cached file is not
		// touched.
		removeHolder(holder.urlString);
		dequeueURL(holder.urlString);
		removeDownLoader(holder.urlString);
		mainHandler.post(new Runnable() {

			@Override
			public void run() {
				for (DownLoader.DownloadCallBack lister : snapshotListeners()) {
					if (lister != null) {
						lister.processCanceled(holder);
					}
				}
			}
		});
	}

	/**
	 * 处理下载失败
	 * 
	 * @param holder
	 * @param failtype
	 * @param resultCode
	 * @param errMsg
	 */
	public static void processFailed(final DownloadHolder holder, final AsyncHttpRequestBase.EFailType failtype, final int resultCode, final String errMsg) {
		removeHolder(holder.urlString);
		dequeueURL(holder.urlString);
		removeDownLoader(holder.urlString);
		mainHandler.post(new Runnable() {

			@Override
			public void run() {
				for (DownLoader.DownloadCallBack lister : snapshotListeners()) {
					if (lister != null) {
						lister.processFailed(holder, failtype, resultCode, errMsg);
					}
				}
			}
		});
	}


	public static boolean fileExist(String sfilepath){
		// Null and empty paths both give false.
		if (TextUtils.isEmpty(sfilepath)) {
			return false;
		}
		File file = new File(sfilepath);
		return file.exists();
	}

}
