/*
 * Starts ad image downloads through AdsPicDownloader and hands finished ones back to the waiting
 * ad model. A URL-to-model map tracks pending downloads: download adds an entry, and each of the
 * three listener callbacks removes it. Only the success callback marks the model with
 * setDownloaded.
 */
package com.braranor.cocovoice.activity.ad.launch;

import com.obrilia.android.core.ApplicationHelper;
import com.obrilia.android.util.AZusLog;

import java.util.HashMap;
import java.util.Map;

public class AdsPicDownloaderManager implements AdsPicDownloader.DownloadListener{
	
	private static AdsPicDownloaderManager instance;
	/**
	 * A URL already present here makes download return without starting anything, so repeated
	 * calls for the same URL start one request.
	 */
	private Map<String, BaseSomaAdsModel> modelsByUrl = new HashMap<String, BaseSomaAdsModel>();
	
	private AdsPicDownloaderManager(){}
	
	public static AdsPicDownloaderManager getInstance(){
		if(instance == null){
			instance = new AdsPicDownloaderManager();
		}
		return instance;
	}
	
	public void download(final String url, final BaseSomaAdsModel model){
		if(!modelsByUrl.containsKey(url)){
			AdsPicDownloader downloader = new AdsPicDownloader(ApplicationHelper.getContext());
			downloader.setListener(this);
			downloader.aGet(url);
			
			modelsByUrl.put(url, model);
			AZusLog.e("AdsPicDownloaderManager", "download url = " + url);
		}
	}

	@Override
	public void downloadSucess(String url) {
		// remove both returns the waiting model and frees the URL for a later download.
		BaseSomaAdsModel model = modelsByUrl.remove(url);
		if(model != null){
			model.setDownloaded(url);
		}
		AZusLog.e("AdsPicDownloaderManager", "downloadSucess url = " + url);
	}

	@Override
	public void downloadFail(String url) {
		modelsByUrl.remove(url);
		AZusLog.e("AdsPicDownloaderManager", "downloadFail url = " + url);
	}

	@Override
	public void downloadCancel(String url) {
		modelsByUrl.remove(url);
		AZusLog.e("AdsPicDownloaderManager", "downloadCancel url = " + url);
	}

}
