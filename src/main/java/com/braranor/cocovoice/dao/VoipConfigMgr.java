/*
 * Keeps a table of voice file URLs read from a downloaded properties file, filtered to the app
 * language, and resolves a base key to a voice file in the local cache. The singleton loads the
 * table from the file path saved in preferences when it is first created. downVoipConfig fetches a
 * new file; on success the inner listener saves the file's local path and calls readFile again,
 * which also starts a download of every URL it keeps. getVoipVoiceByKey then reads the map and
 * checks the file cache for the matching sound.
 */
package com.braranor.cocovoice.dao;

import android.text.TextUtils;

import com.obrilia.android.http.AsyncHttpRequestBase;
import com.obrilia.android.util.AZusLog;
import com.obrilia.android.util.FileCacheStore;
import com.braranor.baba.BabaApplication;
import com.braranor.cocovoice.activity.setting.LanguageSettingHelper;
import com.braranor.cocovoice.consts.AppConstants;
import com.braranor.cocovoice.download.DownLoadManager;
import com.braranor.cocovoice.download.DownLoader;
import com.braranor.cocovoice.download.DownloadHolder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Properties;

public class VoipConfigMgr{

    /**
     * Volatile, so the double-checked lock in getInstance never hands another thread a half-built
     * instance.
     */
    private static volatile VoipConfigMgr instance;
    private static final String logTag = VoipConfigMgr.class.getSimpleName();
    /**
     * Maps a property key such as "name.lang" or "name.default" to a URL; readFile clears and
     * refills it under the class lock.
     */
    HashMap<String, String> voipConfigMap = new HashMap<String, String>();
    private VoipConfigDownloadManager downloadManager;
    /**
     * Base keys; getVoipVoiceByKey appends "." plus the app language or ".default" to whatever
     * base key it receives.
     */
    public static final String UNAVAILABLE_KEY = "unavailable";
    public static final String INVALID_KEY = "invalid";
    public static final String RECORDINGEND_KEY = "recordingend";
    
    /**
     * The first null check skips the lock once the instance exists; the second, inside the lock,
     * stops two threads from both constructing it. The first call does file I/O, because the
     * constructor runs readFile.
     */
    public static VoipConfigMgr getInstance(){
        if(instance == null){
            synchronized (VoipConfigMgr.class) {
                if(instance == null){
                    instance = new VoipConfigMgr();
                }
            }
        }
        return instance;
    }
    
    private VoipConfigMgr(){
        super();
        downloadManager = new VoipConfigDownloadManager();
        // Fills the table from the path a previous successful download saved; with nothing saved
        // the path is "" and the map stays empty.
        readFile();
    }
    
    /**
     * Only starts the fetch; the result arrives later through the VoipConfigDownloadManager
     * callbacks.
     */
    public void downVoipConfig(){
        String server_url = AppConstants.URL_VOIP_CONFIG;
        AZusLog.d(logTag, "server url = " + server_url);
        downloadManager.downVoipConfig(server_url);
    }
    
    public class VoipConfigDownloadManager implements DownLoader.DownloadCallBack {

        /**
         * URL of the request in flight; the listener is registered on the shared DownLoadManager
         * and hears every download, so each callback ignores events for any other URL.
         */
        private String pendingUrl = "";

        /**
         * The listener is added before the download starts so no event for this URL is missed;
         * calling again replaces pendingUrl, so only the latest URL's events are handled.
         */
        public void downVoipConfig(String voip_url) {
            DownLoadManager.getInstance().addListener(this);
            pendingUrl = voip_url;
            DownLoadManager.download(voip_url);
        }

        @Override
        public void processResult(DownloadHolder download) {
            if (pendingUrl == null || !pendingUrl.equals(download.urlString)) {
                return;
            }
            // Unregistered once the download finishes, so later downloads no longer reach this
            // listener.
            DownLoadManager.getInstance().removeListener(this);
            AZusLog.d(logTag, "downLoaded url = "+download.urlString);
            // Turns the remote URL into the local path where the download manager stored the file.
            final String voip_url = DownLoadManager.getDownloadFilePathByUrl(download.urlString);
            
            // The saved path is what readFile and the constructor read back.
            saveConfigFileUrl(voip_url);
            AZusLog.d(logTag, "local URL = "+voip_url);
            
            saveConfigFileUrl(voip_url);
            
            //更新本地配置项。
            BabaApplication.getPreferences().putLong("prefernce_voip_config_check_cycle", System.currentTimeMillis());
            // Runs after the path is saved so that it reads the new file; the check-cycle
            // timestamp is stored just before.
            readFile();
            
        }
        

        @Override
        public void processCanceled(DownloadHolder download) {
            if (pendingUrl == null || !pendingUrl.equals(download.urlString)) {
                return;
            }
            DownLoadManager.getInstance().removeListener(this);
            // With the saved path removed, the next readFile finds "" and leaves the map empty.
            clearConfigFileUrl();
        }

        @Override
        public void publishProgress(DownloadHolder download) {
            if (pendingUrl == null || !pendingUrl.equals(download.urlString)) {
                return;
            }
            // Progress is only logged; nothing changes state here.
            AZusLog.d(logTag, "publishProgress : file.size = " + download.fileSize
                    + ", download.size = " + download.downedSize + ", download.urlString = "
                    + download.urlString);
        }

        @Override
        public void processFailed(DownloadHolder download, AsyncHttpRequestBase.EFailType failType, int statusCode,
                String strError) {
            if (pendingUrl == null || !pendingUrl.equals(download.urlString)) {
                return;
            }
            AZusLog.d(logTag, "downLoad failed + failtype = " + failType + " , resultCode = "
                    + statusCode + " , errMsg = " + strError);
            // Same effect as a cancel: the saved path is removed, so the table empties on the next
            // read.
            clearConfigFileUrl();
            DownLoadManager.getInstance().removeListener(this);
        }
        
        private void saveConfigFileUrl(String path){
            // An empty path is ignored, leaving the previously saved path in place.
            if(!TextUtils.isEmpty(path)){
                BabaApplication.getPreferences().putString("prefernce_voip_config_file_url", path);
            }
        }
        
        private void clearConfigFileUrl(){
            BabaApplication.getPreferences().removeKey("prefernce_voip_config_file_url");
        }
    }
    
    public void readFile(){
        // "" when nothing is saved; new File("") does not exist, so the map is just cleared.
        String url = BabaApplication.getPreferences().getString("prefernce_voip_config_file_url","");
        try {
            // Locks on the class object, as getInstance does; getVoipConfig and getVoipVoiceByKey
            // read the map without this lock.
            synchronized (VoipConfigMgr.class) {
                
                // Cleared first so no stale entry survives a new file, and so a missing file
                // leaves the map empty.
                voipConfigMap.clear();
                
                File file = new File(url);
                
                if(file != null && file.exists()){
                    
                    FileInputStream fis = null;
                    try {
                        fis = new FileInputStream(file);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                    Properties properties = new Properties();
                    try {
                        properties.load(fis);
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
                    
                    
                    // Example: language "en" gives ".en", so "unavailable.en" and
                    // "unavailable.default" are kept and "unavailable.fr" is dropped; the test is
                    // contains, so a match anywhere in the key counts.
                    String appLanguage = "." + LanguageSettingHelper.getInstance().getAppLanguage();
                    Enumeration<?> enu = properties.propertyNames();
                    while (enu.hasMoreElements()) {
                        String key = (String) enu.nextElement();
                        String value = properties.getProperty(key);
                        // Entries with an empty key or value are skipped.
                        if(!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)){
                            //get the default config or config that match the appLanguage.
                            if(key.contains(appLanguage) || key.contains("default")){
                                voipConfigMap.put(key, value);
                                AZusLog.d(logTag, "VoipMap add key = "+key+" , url = "+value);
                                // Each kept value is taken as a URL and downloaded, so
                                // getVoipVoiceByKey can later find it in the file cache.
                                DownLoadManager.downloadFile(value);
                            }
                        }
                        
                    }
                }
            }
        } catch (Exception e) {
            
            // Any exception that escapes reading ends up here and the config file is deleted, so
            // the next read does not meet the same file; the saved path stays, and errors while
            // deleting are ignored.
            try {
                File file = new File(url);
                if(file != null && file.exists()){
                    //在read出异常的情况下删除文件
                    file.delete();
                }
            } catch (Exception ex) {
                
            }
            
            
        }
    }
    
    /**
     * Returns the shared map itself, so callers see later clears and refills.
     */
    public HashMap<String, String> getVoipConfig(){
        if(voipConfigMap == null){
            readFile();
        }
        
        return voipConfigMap;
    }
    
    public String getVoipVoiceByKey(String key){
        String voiceFilePath = null;
        if(TextUtils.isEmpty(key)){
            return null;
        }
        LanguageSettingHelper settingHelper = LanguageSettingHelper.getInstance();
        // Example: key "invalid" with language "en" tries "invalid.en" first, then
        // "invalid.default".
        String key_language = key+"."+settingHelper.getAppLanguage();
        String key_default = key+".default";
        HashMap<String, String> map = getVoipConfig();
        String target_url = map.get(key_language);
        
        if(!TextUtils.isEmpty(target_url)){
            // The URL is mapped to its path in the file cache and returned only if that file
            // already exists.
            String target_file = FileCacheStore.getCacheFilePathByUrl(target_url);
            File file = new File(target_file);
            if(file != null && file.exists()){
                return target_file;
            }
        }
        // Falls back to the default entry when the language entry is absent or its file is not
        // cached yet.
        target_url = map.get(key_default);
        if(!TextUtils.isEmpty(target_url)){
            String target_file = FileCacheStore.getCacheFilePathByUrl(target_url);
            File file = new File(target_file);
            if(file != null && file.exists()){
                return target_file;
            }
        }
        
        // Null when neither entry has a cached file.
        return voiceFilePath;
    }
}
