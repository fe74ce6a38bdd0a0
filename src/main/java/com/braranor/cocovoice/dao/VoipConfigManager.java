/*
 * Keeps a map from property keys to URLs, read from a properties file that is downloaded and whose
 * local path is kept in preferences. updateServerUrl hands ServerConfig.voipConfigUrl to the inner
 * listener, which starts the download. On completion the listener saves the local path, records a
 * timestamp and reruns loadConfig; on failure or error it removes the saved path. loadConfig keeps
 * only entries whose key matches the current language or "default", and getCachedConfigPath turns
 * a base key into a cached file path, trying the language entry before the default.
 */
package com.braranor.cocovoice.dao;

import android.text.TextUtils;

import com.obrilia.android.http.AsyncHttpRequestBase;
import com.obrilia.android.util.AZusLog;
import com.obrilia.android.util.FileCacheStore;
import com.braranor.baba.BabaApplication;
import com.braranor.cocovoice.activity.setting.LanguageManager;
import com.braranor.cocovoice.config.ServerConfig;
import com.braranor.cocovoice.download.DownloadManager2;
import com.braranor.cocovoice.download.DownloadTask;
import com.braranor.cocovoice.download.DownloadEvents;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Properties;

public class VoipConfigManager {

    private static final String TAG = "as";
    /**
     * Volatile, so the double-checked creation in getInstance publishes a fully built instance to
     * other threads.
     */
    private static volatile VoipConfigManager instance = null;
    /**
     * Cleared and refilled by loadConfig under the class lock; getUrlMap hands out this same map,
     * not a copy.
     */
    HashMap<String, String> urls = new HashMap<>();
    private VoipConfigDownloadListener downloadListener = new VoipConfigDownloadListener();

    /**
     * Loading runs in the constructor, so the first getInstance call reads preferences and the
     * saved file.
     */
    private VoipConfigManager() {
        loadConfig();
    }

    public static VoipConfigManager getInstance() {
        if (instance == null) {
            synchronized (VoipConfigManager.class) {
                if (instance == null) {
                    instance = new VoipConfigManager();
                }
            }
        }
        return instance;
    }

    public void updateServerUrl() {
        String url = ServerConfig.voipConfigUrl;
        AZusLog.d(TAG, "server url = " + url);
        downloadListener.startDownload(url);

    }

    public void loadConfig() {
        String filePath = BabaApplication.getPreferences().getString("prefernce_voip_config_file_url", "");

        try {
            // Same lock as getInstance's creation block, so a reload and the singleton's creation
            // never overlap.
            synchronized (VoipConfigManager.class) {
                // Cleared before the file check, so when no saved file exists the map ends up
                // empty rather than keeping old entries.
                urls.clear();

                File file = new File(filePath);
                if (file.exists()) {
                    FileInputStream fis = null;
                    try {
                        // If opening fails, fis stays null and prop.load then throws; the outer
                        // catch handles that by deleting the file at the saved path.
                        fis = new FileInputStream(file);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                    Properties prop = new Properties();
                    try {
                        prop.load(fis);
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        if (fis != null) {
                            try {
                                fis.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    // Example: with language "en", info is ".en"; keys "tone.en" and
                    // "tone.default" are kept, "tone.fr" is dropped. The match uses contains, not
                    // a suffix test.
                    String info = "." + LanguageManager.getInstance().getCurrentLanguage();
                    Enumeration<?> enu = prop.propertyNames();
                    while (enu.hasMoreElements()) {
                        String key = (String) enu.nextElement();
                        String value = prop.getProperty(key);
                        // Entries with an empty key or value are skipped.
                        if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                            if (key.contains(info) || key.contains("default")) {
                                urls.put(key, value);
                                AZusLog.d(TAG, "VoipMap add key = " + key + " , url = " + value
                                        );
                                DownloadManager2.preload(value);
                            }
                        }
                    }

                }
            }

        } catch (Exception e) {

            // Any other failure deletes the saved file but leaves the preference and any entries
            // already put into the map.
            try {
                File f = new File(filePath);
                if (f.exists()) {
                    f.delete();
                }
            } catch (Exception e1) {

            }
        }

    }

    public HashMap<String, String> getUrlMap() {
        if (urls == null) {
           loadConfig();
        }
        return urls;
    }

    public String getCachedConfigPath(String key) {

        if (TextUtils.isEmpty(key)) {
            return null;
        }

        // Example: key "tone" with language "en" gives "tone.en" and "tone.default".
        String country = key + "." + LanguageManager.getInstance().getCurrentLanguage();
        String defaultCountry = key + ".default";

        // Prefer the language-specific entry, then fall back to the default one.
        String cacheUrl = getUrlMap().get(country);
        if (!TextUtils.isEmpty(cacheUrl)) {
            String path = FileCacheStore.getCacheFilePathByUrl(cacheUrl);
            // A URL alone is not enough: its cached file must exist on disk, else the default
            // entry is tried.
            if (new File(path).exists()) {
                return path;
            }
        }

        // Also reached when the language entry exists but its cached file is missing.
        cacheUrl = getUrlMap().get(defaultCountry);
        if (!TextUtils.isEmpty(cacheUrl)) {
            String path = FileCacheStore.getCacheFilePathByUrl(cacheUrl);
            if (new File(path).exists()) {
                return path;
            }
        }

        return null;

    }

    /**
     * Inner class that registers itself with DownloadManager2 on each startDownload and
     * unregisters on completion, failure or error.
     */
    public class VoipConfigDownloadListener implements DownloadEvents.DownloadListener2 {
        /**
         * Callbacks whose URL differs from this one are ignored, since the listener also hears
         * other downloads.
         */
        private String pendingUrl = "";

        public void startDownload(String url) {
            DownloadManager2.getInstance().addListener(this);
            // A second call replaces pendingUrl, so events for the earlier URL are then ignored.
            pendingUrl = url;
            DownloadManager2.download(url);
        }

        @Override
        public void onDownloadComplete(DownloadTask download) {
            if (pendingUrl == null || !pendingUrl.equals(download.url)) {
                return;
            }
            DownloadManager2.getInstance().removeListener(this);
            AZusLog.d(TAG, "downLoaded url = " + download.url);
            // savePath ignores a null or empty path, leaving the previously saved path in place.
            String localUrl = DownloadManager2.getLocalPath(download.url);
            savePath(localUrl);
            AZusLog.d(TAG, "local URL = " + localUrl);
            savePath(localUrl);
            // Records when this download succeeded.
            BabaApplication.getPreferences().putLong("prefernce_voip_config_check_cycle", System.currentTimeMillis());
            // Rebuilds the map from the newly saved file.
            loadConfig();
        }

        @Override
        public void onDownloadFail(DownloadTask download) {
            if (pendingUrl == null || !pendingUrl.equals(download.url)) {
                return;
            }
            DownloadManager2.getInstance().removeListener(this);
            // Removing the preference means the next loadConfig finds no saved file; the map
            // already in memory stays until then.
            clearPath();
        }

        @Override
        public void onDownloadProgress(DownloadTask download) {
            if (pendingUrl == null || !pendingUrl.equals(download.url)) {
                return;
            }
            // Progress is only logged.
            AZusLog.d(TAG, "publishProgress : file.size = " + download.totalSize + ", download.size = " + download.downloadedSize
                    + ", download.url = " + download.url);
        }

        @Override
        public void onDownloadError(DownloadTask task, AsyncHttpRequestBase.EFailType failType, int resultCode, String errMsg) {
            if (pendingUrl == null || !pendingUrl.equals(task.url)) {
                return;
            }
            AZusLog.d(TAG, "downLoad failed + failtype = " + failType + " , resultCode = " + resultCode + " , errMsg = " + errMsg);
            // Handled like onDownloadFail.
            clearPath();
            DownloadManager2.getInstance().removeListener(this);
        }

        private void savePath(String url){
            if(!TextUtils.isEmpty(url)){
                BabaApplication.getPreferences().putString("prefernce_voip_config_file_url", url);
            }
        }

        private void clearPath() {
            BabaApplication.getPreferences().removeKey("prefernce_voip_config_file_url");
        }
    }


}
