/*
 * Tracks game ad APK downloads through the system DownloadManager, with one stored record per ad
 * id. download enqueues a request and saves the record in state 1; a handler task then polls every
 * second while activeCount is positive, and updateStates queries each active download and moves
 * its record to 2 or 5. Each status change and progress read is pushed to every registered
 * DownloadListener2, and cancel removes the record, the system entry and the file. start and stop
 * switch the polling on and off, and all rows share one instance.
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

import com.braranor.cocovoice.activity.cache.GameAdsFacade;
import com.braranor.cocovoice.dao.model.GameAdsModel;
import com.braranor.cocovoice.utils.AppUtils;
import com.braranor.cocovoice.utils.TrackingUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Ad states: 0 none, 1 downloading, 2 downloaded, 5 failed.
 */
public class GameDownloadManager {
	
    private static GameDownloadManager instance;
    
    Context context;
    private DownloadManager downloadManager;
    private File downloadDir;
    
    /**
     * Number of downloads counted as in state 1; polling queries the system only while it is
     * positive.
     */
    private int activeCount = 0;
    /**
     * Created with the instance, so it posts to the looper of the thread that first calls
     * getInstance.
     */
    private Handler handler = new Handler();
    private Runnable refreshTask = new Runnable() {
		@Override
		public void run() {
			if (activeCount > 0) {
				updateStates(false);
			}
			// Reposts itself every second whether or not work is active, until stop or start
			// removes it.
			handler.postDelayed(this, 1000);
		}
	};
    
    private GameDownloadManager(Context context) {
    	this.context = context;
    	
    	init();
    }
    
    public static GameDownloadManager getInstance(Context context) {
        if(instance == null) {
            // Only the first caller's context is used, and only its application context is kept.
            instance = new GameDownloadManager(context.getApplicationContext());
        }
        return instance;
    }
    
    private void init() {
    	// The same directory download requests write into, so getFile paths match downloaded
    	// files.
    	downloadDir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
    	
    	downloadManager = (DownloadManager)context.getSystemService(Context.DOWNLOAD_SERVICE);
    }
    
    public int getState(long adId) {
    	GameAdsModel ad = GameAdsFacade.getGameAd(adId);
    	// 0 when no record exists.
    	return ad == null ? 0 : ad.getState();
    }
    
    public void start() {
    	updateStates(true);
    	
    	// Removing first keeps a single polling chain when start is called more than once.
    	handler.removeCallbacks(refreshTask);
    	handler.postDelayed(refreshTask, 1000);
    }
    
    public void stop() {
    	handler.removeCallbacks(refreshTask);
    }
    
    /**
     * Walks every stored record. When checkBroken is true, as in start(), activeCount is counted
     * afresh from the records in state 1.
     */
    public void updateStates(boolean checkBroken) {
    	if (checkBroken) {
    		activeCount = 0;
    	}
    	List<GameAdsModel> ads = GameAdsFacade.getGameAds();
    	if (ads == null) return;
    	
    	for (GameAdsModel ad : ads) {
    		Long iAdId = ad.getiAdId();
    		long downloadId = ad.getDownloadId();
    		
    		switch (ad.getState()) {
    		case 1: // active
    			if (checkBroken) {
    				activeCount++;
    			}
				queryDownloadStatus(iAdId, downloadId);
    			break;
    			
    		case 2: // downloaded
        		File downloaded = getFile(ad.getDownloadUrl());
        		// A downloaded record whose file has been removed is deleted, so the ad reads as
        		// state 0 and can be downloaded again.
        		if (!downloaded.exists()) {
        			GameAdsFacade.deleteGameAd(ad.getiAdId());
        			continue;
        		}
    			break;
    			
    		case 5: // failed
    			if (!checkBroken) {
    				activeCount--;
    			}
        		// markFinished stores 5, notifies, then cancel deletes the record, so a failed
        		// record is gone after this pass.
        		markFinished(iAdId);
    			break;
    		}
    	}
    }
    
    private void queryDownloadStatus(long adId, long downloadId) {
    	DownloadManager.Query query = new DownloadManager.Query();
    	query.setFilterById(downloadId);
    	
    	Cursor c = downloadManager.query(query);
    	if (c == null) {
    		return;
    	}
        if (c.moveToFirst()) {
        	int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
        	
        	// A finished download is stored as state 2 by markFailed and reported as 2; the cursor
        	// is closed first and no progress is reported.
        	if (status == DownloadManager.STATUS_SUCCESSFUL) {
        		activeCount--;
        		c.close();
        		markFailed(adId);
        		return;
        	}
        	
        	// A failed download goes through markFinished, which deletes the record, and its
        	// progress is still reported below.
        	if (status == DownloadManager.STATUS_FAILED) {
        		activeCount--;
        		markFinished(adId);
        	}
        	
            long bytesDownloaded = c.getLong(c.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
            long bytesTotal = c.getLong(c.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
            
            // Listeners get raw byte counts and work out the percentage themselves.
            notifyProgress(adId, bytesDownloaded, bytesTotal, status);
        }
        c.close();
    }
    
    /**
     * Maps the system status to ad states: null cursor 5, no row 0, failed 5, successful 2, and
     * pending, running or paused 1.
     */
    public int queryStatus(long downloadId) {
    	DownloadManager.Query query = new DownloadManager.Query();
    	query.setFilterById(downloadId);
    	
    	Cursor c = downloadManager.query(query);
    	int status = 1;
    	if (c == null) {
    		return 5;
    	}
        if (c.moveToFirst()) {
            int state = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
            if (state == DownloadManager.STATUS_FAILED) {
        		status = 5;
            }
            else if (state == DownloadManager.STATUS_SUCCESSFUL) {
        		status = 2;
            }
        }
        else {
        	status = 0;
        }
        c.close();
        
        return status;
    }
    
    private void markFailed(long adId) {
    	// Stores state 2, then notifies 2 even when no record was found.
    	GameAdsModel gameAd = GameAdsFacade.getGameAd(adId); 
    	if (gameAd != null) {
    		gameAd.setState(2);
    		GameAdsFacade.saveGameAd(gameAd);
    	}
    	
    	notifyStatus(adId, 2);
    }
    
    private void notifyProgress(long adId, long progress, long total, int status) {
    	for (DownloadListener2 listener: listeners) {
    		listener.onProgressChanged(adId, progress, total);
    	}
    }
    
    private void notifyStatus(long adId, int status) {
    	for (DownloadListener2 listener: listeners) {
    		listener.onStatusChanged(adId, status);
    	}
    }
    
    /**
     * An ad in state 2 whose file is still present is left as it is; if its file is gone, its system
     * download entry is removed and it is enqueued again. An ad in state 1 is left alone, so it is
     * never downloaded twice at once.
     */
    public void download (long iAdId, Uri downloadUri, String title) {
    	GameAdsModel ad = GameAdsFacade.getGameAd(iAdId);
    	if (ad != null) {
    		if (ad.getState() == 2) {
    			if (getFile(ad.getDownloadUrl()).exists()) {
    				return;
    			}
    			downloadManager.remove(ad.getDownloadId());
    		}
    		else if (ad.getState() == 1) {
    			return;
    		}
    	}
    	
        DownloadManager.Request request;
        request = new DownloadManager.Request(downloadUri);
        // Notification visibility needs API 11; older releases keep the default.
        if (Build.VERSION.SDK_INT >= 11) {
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
        }
        MimeTypeMap map = MimeTypeMap.getSingleton();
        // Marks the file as an APK whatever the URL's extension.
        String mime = map.getMimeTypeFromExtension("apk");
        
        request.setMimeType(mime);
        
        File downloadFile = getFile(downloadUri.toString());
        File parentDir = downloadFile.getParentFile();
        if (!parentDir.exists())
        	parentDir.mkdirs();
        		
        // The file name comes from the URL as in getFile, so getFile later finds this download.
        request.setDestinationInExternalFilesDir(context,
        		Environment.DIRECTORY_DOWNLOADS,
        		AppUtils.getFileName(downloadUri.toString()));
        
        request.setTitle(title);
        // enqueue returns the system id that later queries and remove use.
        long downloadId = downloadManager.enqueue(request);
        
        Map<String, String> params = new HashMap<String, String>();
        params.put("adkey", "game.center");
        params.put("adunit", "" + iAdId);
        params.put("adsource", "soma");
        
        TrackingUtil.trackAdInstall("kAdDownloadStart", params);
        
        // An existing record (any state other than 1, or 2 without its file) is reused with the new download id. Its
        // title and URL stay as first stored.
        if (ad == null) {
        	ad = new GameAdsModel();
        	ad.setState(1);
        	ad.setDownloadId(downloadId);
        	ad.setiAdId(iAdId);
        	ad.setTitle(title);
        	ad.setDownloadUrl(downloadUri.toString());
        	GameAdsFacade.saveGameAd(ad);
        }
        else {
        	ad.setState(1);
        	ad.setDownloadId(downloadId);
        	GameAdsFacade.saveGameAd(ad);
        }

        // Counting the new download and restarting the timer makes the next poll query it within a
        // second.
        activeCount++;
        notifyStatus(iAdId, 1);
        
        handler.removeCallbacks(refreshTask);
        handler.postDelayed(refreshTask, 1000);
    }
    
    public File getDownloadedFile(long downloadId) {
    	GameAdsModel ad = GameAdsFacade.getGameAdByDownloadId(downloadId);
    	// null when no record carries that system id.
    	return ad == null ? null : getFile(ad.getDownloadUrl());
    }
    
    public File getFile(String url) {
    	return new File(downloadDir, AppUtils.getFileName(url));
    }
    
    /**
     * Listeners are only added, without duplicates, or cleared all at once; notification walks
     * them in the order added.
     */
    List<DownloadListener2> listeners = new ArrayList<DownloadListener2>();
    
    public void clearListeners() {
    	listeners.clear();
    }
    
    private void markFinished(long adId) {
    	GameAdsModel gameAd = GameAdsFacade.getGameAd(adId); 
    	if (gameAd != null) {
    		// Stores 5 and notifies it before cancel deletes the record, so listeners see 5 and
    		// then 0.
    		gameAd.setState(5);
    		GameAdsFacade.saveGameAd(gameAd);
    	}
    	
    	notifyStatus(adId, 5);
    	
    	cancel(adId);
    }
    
    public void cancel(long adId) {
    	GameAdsModel ad = GameAdsFacade.getGameAd(adId);
    	// Unknown ids do nothing and send no notification.
    	if (ad == null) return;
    	
    	GameAdsFacade.deleteGameAd(adId);
    	
    	// Uses the id read before deletion, since the record is gone after the line above.
    	downloadManager.remove(ad.getDownloadId());

    	// Delete the downloaded file.
		File download = getFile(ad.getDownloadUrl());
		if (download.exists()) {
			download.delete();
		}
    	
    	// 0 tells listeners the ad has no download.
    	notifyStatus(adId, 0);
    }
    
    public void addListener(DownloadListener2 listener) {
    	// Uses equals, so each listener object is held once.
    	if (listeners.contains(listener)) return;
    	
    	listeners.add(listener);
    }
    
    /**
     * Callbacks run on the handler's thread during polling, or on the caller's thread from
     * download and cancel.
     */
    public interface DownloadListener2 {
    	public void onProgressChanged(long adId, long progress, long totalSize);
    	
    	public void onStatusChanged(long adId, int status);
    }
}
