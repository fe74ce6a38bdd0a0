/*
 * Keeps track of which ad model is waiting on each image URL, so that a finished download can mark
 * that model as loaded. download starts one ImageDownloadRequest for each URL that is not already
 * pending and registers this object as its listener. The success, failure and cancel callbacks
 * each remove the URL's entry, and only success passes the URL on to the removed model's
 * setDownloaded.
 */
package com.braranor.cocovoice.activity.ad.launch;

import com.obrilia.android.core.ApplicationHelper;
import com.obrilia.android.util.AZusLog;

import java.util.HashMap;
import java.util.Map;

public class AdsPicDownloader implements ImageDownloadRequest.DownloadListener2 {

    /**
     * Holds pending downloads keyed by URL; an entry lives from download until one of the three
     * callbacks removes it.
     */
    private Map<String, BaseSomaAdsModel> modelMap;

    private AdsPicDownloader() {
        modelMap = new HashMap<String, BaseSomaAdsModel>();
    }

    private static AdsPicDownloader instance = null;

    /**
     * Lazily creates the one shared instance on the first call.
     */
    public static AdsPicDownloader getInstance() {
        if (instance == null) {
            instance = new AdsPicDownloader();
        }
        return instance;
    }



    public void download(String url, BaseSomaAdsModel model) {
        // A second request for a URL that is still pending returns here, so only the first model
        // registered for that URL is notified.
        if (modelMap.containsKey(url)) {
            return;
        }

        ImageDownloadRequest request = new ImageDownloadRequest(ApplicationHelper.getContext());
        request.setListener(this);
        request.startLoad(url);
        modelMap.put(url, model);

        AZusLog.e("AdsPicDownloaderManager", "download url = " + url);
    }




    /**
     * @param url 下载成功的图片地址
     */
    @Override
    public void onDownloadSuccess(String url) {
        // remove gives back the registered model, or null if the URL was never registered or has
        // already been cleared.
        BaseSomaAdsModel model = modelMap.remove(url);
        if (model != null) {
            model.setDownloaded(url);
        }
        AZusLog.e("AdsPicDownloaderManager", "downloadSucess url = " + url);
    }


    @Override
    public void onDownloadFail(String url) {
        modelMap.remove(url);
        AZusLog.e("AdsPicDownloaderManager", "downloadFail url = " + url);
    }

    @Override
    public void onDownloadCancel(String url) {
        modelMap.remove(url);
        AZusLog.e("AdsPicDownloaderManager", "downloadCancel url = " + url);
    }
}
