/*
 * Fetches a properties file of server settings, records where it was saved, parses it into a
 * string map and answers feature-flag, limit and text lookups from that map. requestConfig builds
 * a query URL from language, country, Base64-encoded user id, client version, operator and
 * network, and ConfigDownloadListener downloads it. On success it stores the local path and a
 * timestamp, reloads the map, broadcasts an update, notifies the connection service and schedules
 * the next request 12 hours later. Failures are retried once after 5 seconds. Getters fall back to
 * fixed defaults when a key is missing or unparseable.
 */
package com.braranor.cocovoice.dao;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Base64;

import com.obrilia.android.core.ApplicationHelper;
import com.obrilia.android.http.AsyncHttpRequestBase;
import com.obrilia.android.http.HttpRequest;
import com.obrilia.android.util.AZusLog;
import com.braranor.baba.BabaApplication;
import com.braranor.baba.SessionManager;
import com.braranor.cocovoice.activity.contacts.model.PhoneNumbers;
import com.braranor.cocovoice.activity.setting.LanguageManager;
import com.braranor.cocovoice.bizlogicservice.ServiceLocator;
import com.braranor.cocovoice.bizlogicservice.impl.socket.CocoServerNotifyImplBase;
import com.braranor.cocovoice.config.ServerConfig;
import com.braranor.cocovoice.dao.model.CurrentUser;
import com.braranor.cocovoice.dao.model.UserModel;
import com.braranor.cocovoice.download.DownloadEvents;
import com.braranor.cocovoice.download.DownloadManager2;
import com.braranor.cocovoice.download.DownloadTask;
import com.braranor.cocovoice.ui.login.activate.CountryCodes;
import com.braranor.cocovoice.utils.AppUtils;
import com.braranor.cocovoice.utils.HelperFunc;
import com.braranor.cocovoice.utils.LocalBroadcastHelper;
import com.braranor.cocovoice.utils.NetworkBroadcastReceiver;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;

/**
 * Server-side config manager: downloads the config file and reads its properties.
 */
public class SomaConfigManager {
	private static final String TAG = "SomaConfigMgr";

	/**
	 * Shared instance built on the first getInstance call; building it loads whatever config file
	 * is already recorded in preferences.
	 */
	private static SomaConfigManager instance = null;
	/**
	 * Parsed pairs of the last accepted config file; loadConfig swaps in a freshly built map
	 * rather than editing this one.
	 */
	private HashMap<String, String> configMap = new HashMap<String, String>();

	public static SomaConfigManager getInstance() {
		if (instance == null) {
			synchronized (SomaConfigManager.class) {
				if (instance == null) {
					instance = new SomaConfigManager();
				}
			}
		}

		return instance;
	}

	private SomaConfigManager() {
		// Loading at construction makes values from an earlier download available before any new
		// request finishes.
		loadConfig();
	}

	/**
	 * Single listener reused by every requestConfig call; its url field decides which download
	 * callbacks belong to the config.
	 */
	private ConfigDownloadListener downloadListener = new ConfigDownloadListener();

	public void requestConfig() {
		String url = ServerConfig.configUrl;
        String lang = LanguageManager.getInstance().getCurrentLanguage();
        // Example result: configUrl + "?language=en&country=US&loginaccount=<Base64
        // id>&cliver=<version>", then "&operator=" and "&network=" only when those values are
        // non-empty.
        url += "?language=" + lang;

        CurrentUser currentUser = LoginedUserManager.getCurrentUser();
		// Country comes from the logged-in user, otherwise from the SIM; a null country leaves the
		// parameter out.
		String country = currentUser == null ? CountryCodes.getSimCountryIso(ApplicationHelper.getContext())
				: currentUser.getCountry();
		if( country != null ) {
			url += "&country=" + country;
		}

        // "10000" is sent when no user is logged in; NO_WRAP keeps the Base64 text free of line
        // breaks inside the URL.
        String id = "10000";
        if( currentUser != null ) {
            id = String.valueOf(currentUser.getUserId());
        }
		String encodeId = Base64.encodeToString(id.getBytes(), Base64.NO_WRAP);
        url += "&loginaccount=" + encodeId;
        url += "&cliver="+ ApplicationHelper.getStrLocalversion();
        String operator = CountryCodes.getSimOperator(ApplicationHelper.getContext());
		if( operator != null && operator.length() > 0 ) {
			url += "&operator=" + operator;
		}
		String network = AppUtils.getNetworkName(BabaApplication.getAppContext());
		if( network != null && network.length() > 0 ) {
			url += "&network="+network;
		}
		AZusLog.d(TAG, "server url = " +url);
        downloadListener.startDownload(url);
	}

	/**
	 * Receives DownloadManager2 events and acts only on the download whose url equals the one it
	 * started, so other downloads are ignored.
	 */
	public class ConfigDownloadListener implements DownloadEvents.DownloadListener2 {

		private String url = "";
		/**
		 * Retries left for the current request; starting at 1, the first failure or stop schedules
		 * one retry and a second one gives up.
		 */
		private int retryCount = 1;
		
		public void startDownload(String url) {
			// Resetting here gives every fresh request its own retry, and the listener is
			// registered before the download starts so no callback is missed.
			retryCount = 1;
			DownloadManager2.getInstance().addListener(this);
			this.url = url;
			DownloadManager2.download(url);
		}

		public void retryDownload() {
			// The listener removed itself when the download failed, so it is added again before
			// retrying 5000 ms later on the work handler.
			CocoServerNotifyImplBase.getWorkHandler().postDelayed(new Runnable() {
				@Override
				public void run() {
					DownloadManager2.getInstance().addListener(ConfigDownloadListener.this);
					DownloadManager2.download(url);
				}
			}, 5000);
		}

		@Override
		public void onDownloadFinished(DownloadTask download) {
			if (url != null && url.equals(download.url)) {
				// Unregistering stops further events for this download; retryDownload and
				// startDownload register again when needed.
				DownloadManager2.getInstance().removeListener(this);
				AZusLog.d(TAG, "downLoaded url = " + download.url);

				String localPath = DownloadManager2.getLocalPath(download.url);
				saveConfigFileUrl(localPath);
				AZusLog.d(TAG, "local URL = " + localPath);
                saveConfigFileUrl(localPath);
                // This timestamp is what refreshIfStale compares against to decide whether the
                // config is older than 12 hours.
                BabaApplication.getPreferences().putLong("prefernce_coco_config_check_cycle", System.currentTimeMillis());
                // The broadcast goes out only when the new file parsed into an accepted map; the
                // connection service below is told in either case.
                if( loadConfig() ) {
                	LocalBroadcastHelper.sendLocalBroadcast(new Intent("action_somaconfig_updated"));
                }
				
				ServiceLocator.getConnectionService().onConfigUpdated();
                // Each successful download schedules the next request 12 hours (43200000 ms) later
                // on the work handler, so refreshes keep repeating.
                CocoServerNotifyImplBase.getWorkHandler().postDelayed(new Runnable() {
                	@Override
                	public void run() {
                		SomaConfigManager.getInstance().requestConfig();
                	}
                }, 43200000L);
			}
		}

		@Override
		public void onDownloadStopped(DownloadTask download) {
			if (url != null && url.equals(download.url)) {
				DownloadManager2.getInstance().removeListener(this);
				
				// Stopped downloads share the same single-retry budget as failed ones.
				if (retryCount > 0) {
					retryCount --;
					retryDownload();
				}
			}

		}

		@Override
		public void onDownloadProgress(DownloadTask download) {
			if (url != null && url.equals(download.url)) {
				AZusLog.d(TAG, "publishProgress : file.size = " + download.totalSize + ", download.size = "
						+ download.downloadedSize + ", download.urlString = " + download.url);
			}
		}

		@Override
		public void onDownloadFailed(DownloadTask download, AsyncHttpRequestBase.EFailType failType, int resultCode, String errMsg) {
			if (url != null && url.equals(download.url)) {
				AZusLog.d(TAG, "downLoad failed + failtype = " + failType + " , resultCode = " + resultCode
						+ " , errMsg = " + errMsg);
				DownloadManager2.getInstance().removeListener(this);
				
				if (retryCount > 0) {
					retryCount --;
					retryDownload();
				}
			}
		}

	}

	/**
	 * Returns the text of the recorded config file, or an empty string when that file does not
	 * exist.
	 */
	public String readConfigFile() {
		String fileUrl = BabaApplication.getPreferences().getString("prefernce_coco_config_file_url", "");
		File configFile = new File(fileUrl);
		if (configFile.exists()) {
			return AppUtils.readFileText(configFile);
		}

		return "";
	}

	/**
	 * The MD5 of the stored config file, so the server can tell whether it changed; empty when
	 * no config file is stored.
	 */
	public String getSomaConfigMd5() {
		String fileUrl = BabaApplication.getPreferences().getString("prefernce_coco_config_file_url", "");
		File configFile = new File(fileUrl);
		if (configFile.exists()) {
			return HelperFunc.getMd5OfFile(configFile);
		}
		return "";
	}

	/**
	 * Reads the recorded file as UTF-8 properties and swaps it in only when it yields at least 3
	 * entries; returns true only in that case, otherwise the previous map stays. Runs under the
	 * class lock shared with getInstance, so two loads never interleave.
	 */
	public boolean loadConfig() {
		String fileUrl = BabaApplication.getPreferences().getString("prefernce_coco_config_file_url", "");

		try {
			synchronized (SomaConfigManager.class) {
				// Building into a temporary map means readers keep the old map until a complete
				// new one is ready.
				HashMap<String, String> tempConfig = new HashMap<String, String>();
				
				File configFile = new File(fileUrl);
				if (configFile.exists()) {
					InputStreamReader fileReader = null;
					try {
						// A UTF-8 reader is passed because Properties.load(InputStream) would
						// decode the bytes as ISO 8859-1.
						fileReader = new InputStreamReader(new FileInputStream(configFile), "UTF-8");
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					}
					
					Properties property = new Properties();
					try {
						property.load(fileReader);
					} catch (IOException e) {
						e.printStackTrace();
					}
					Enumeration<?> enu = property.propertyNames();
					while(enu.hasMoreElements()) {
						String key = (String) enu.nextElement();
						String value = property.getProperty(key);
						// Pairs with an empty key or value are dropped, so an empty value never
						// overrides a getter's default.
						if( !TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
							tempConfig.put(key, value);
							AZusLog.d(TAG, "CocoConfigMap add key = " + key + " , value = " + value);
						}
					}
					if( fileReader != null ) {
					    try {
					        fileReader.close();
					    } catch (Exception e) {
					        
					    }
					}
				}
				
				// Files with fewer than 3 usable pairs are rejected; for example, 2 pairs return
				// false and no update broadcast is sent.
				if (tempConfig.size() >= 3) {
					configMap = tempConfig;
					// Trust domains are applied from the new map each time a file is accepted.
					applyTrustDomains();
					return true;
				}
			}
			
		} catch (Exception e) {
			// Any exception while loading deletes the config file, so the next load finds no file;
			// the stored path is left as is.
			try {
				File configFile = new File(fileUrl);
				if (configFile.exists()) {
					configFile.delete();
				}
			} catch (Exception e2) {
				
			}
		}

		return false;
	}

	/**
	 * Add trust domains for server IP addresses so that system will trust these
	 * servers.
	 */
	public void applyTrustDomains() {
		// trust.domains is comma separated and each piece is passed as written without trimming,
		// e.g. "a,b" gives two calls.
		String trustDomains = getConfigMap().get("trust.domains");
		if (TextUtils.isEmpty(trustDomains)) {
			return;
		}
		
		String[] domains = trustDomains.split(",");
		for (String domain : domains) {
			HttpRequest.addTrustDomainForIP(domain);
		}
	}

	/**
	 * Loads the file only when no map exists; otherwise returns the current map as it is.
	 */
	public HashMap<String, String> getConfigMap() {
		if (configMap == null) {
			loadConfig();
		}
		return configMap;
	}

	/**
	 * 判断是否服务开放国家
	 */
	public boolean isServiceOpenCountry(long targetID) {
		CurrentUser user = LoginedUserManager.getCurrentUser();
		if (user == null) {
			return false;
		}

		// userId
		String number = String.valueOf(targetID);
		com.google.i18n.phonenumbers.Phonenumber.PhoneNumber phoneNumber = PhoneNumbers.parseMobileNumber(user.getCountryInt(), number);

		if (phoneNumber != null) {
			// regionCode
			String regionCode = com.google.i18n.phonenumbers.PhoneNumberUtil.getInstance().getRegionCodeForNumber(phoneNumber);
			return containsCountry(regionCode, "service.open.countries");
		}

		return false;
	}

	/**
	 * 判断是否短信免费对象
	 */
	public boolean isSmsFreeCountry(long targetID) {
		CurrentUser user = LoginedUserManager.getCurrentUser();
		if (user == null)
			return false;

		// userId
		String number = String.valueOf(targetID);
		com.google.i18n.phonenumbers.Phonenumber.PhoneNumber phoneNumber = PhoneNumbers.parseMobileNumber(user.getCountryInt(), number);

		if (phoneNumber != null) {
			// regionCode
			String regionCode = com.google.i18n.phonenumbers.PhoneNumberUtil.getInstance().getRegionCodeForNumber(phoneNumber);
			return containsCountry(regionCode, "sms.free.countries");
		}

		return false;
	}

	/**
	 * 判断是否国际账号开放国家
	 */
	public boolean isOfficialOpenCountry() {
		CurrentUser user = LoginedUserManager.getCurrentUser();
		if (user == null)
			return false;

		// userId
		String userIdString = String.valueOf(user.getUserId());
		com.google.i18n.phonenumbers.Phonenumber.PhoneNumber phoneNumber = PhoneNumbers.parseInternational(userIdString);

		if (phoneNumber != null) {
			// regionCode
			String regionCode = com.google.i18n.phonenumbers.PhoneNumberUtil.getInstance().getRegionCodeForNumber(phoneNumber);
			return containsCountry(regionCode, "official.openCountries");
		}

		return false;
	}

	/**
	 * Boolean getters like this one read "true"/"false" through getBooleanOrDefault, so a missing
	 * or unrecognised value yields the default given here.
	 */
	public boolean isGifVisible() {
		return getBooleanOrDefault("gif.visible", true);
	}

    public int getGifSaveCountLimit(){
        int limit = getIntOrDefault("gif.saveCountLimit", 200);
        return limit;
    }

	public boolean isCoinVisible() {
		return getBooleanOrDefault("coin.visible", false);
	}

	/**
	 * Only checks that news.open.langregions has a value; its content does not matter here.
	 */
	public boolean hasNewsLangRegions() {
		String value = getConfigMap().get("news.open.langregions");
		return !TextUtils.isEmpty(value);
	}

	public boolean isDiscoverBannerShown() {
		return getBooleanOrDefault("discover.banner.show", false);
	}

	public String getDiscoverBannerUrl() {
		return getConfigMap().get("discover.banner.url");
	}

	public String getDiscoverBannerBackground() {
		return getConfigMap().get("discover.banner.background");
	}
	
	/**
	 * Matches a language_region pair, e.g. language "en" and a number from region "US" give
	 * "en_US", against rawnews.open.langregions.
	 */
	public boolean isRawNewsOpen(){
		CurrentUser user = LoginedUserManager.getCurrentUser();
		if (user == null)
			return false;

		// userId
		String userIdString = String.valueOf(user.getUserId());
		com.google.i18n.phonenumbers.Phonenumber.PhoneNumber phoneNumber = PhoneNumbers.parseInternational(userIdString);

		if (phoneNumber != null) {
			// regionCode
			String newsLang = LanguageManager.getCurrentLanguage();
			String regionCode = com.google.i18n.phonenumbers.PhoneNumberUtil.getInstance().getRegionCodeForNumber(phoneNumber);
			return containsCountry(newsLang + "_" + regionCode, "rawnews.open.langregions");
		}
		
		return false;
	}
	
	/**
	 * Same pairing as isRawNewsOpen, checked against news.open.langregions.
	 */
	public boolean isNewsOpen(){
		CurrentUser user = LoginedUserManager.getCurrentUser();
		if (user == null)
			return false;

		// userId
		String userIdString = String.valueOf(user.getUserId());
		com.google.i18n.phonenumbers.Phonenumber.PhoneNumber phoneNumber = PhoneNumbers.parseInternational(userIdString);

		if (phoneNumber != null) {
			// regionCode
			String newsLang = LanguageManager.getCurrentLanguage();
			String regionCode = com.google.i18n.phonenumbers.PhoneNumberUtil.getInstance().getRegionCodeForNumber(phoneNumber);
			return containsCountry(newsLang + "_" + regionCode, "news.open.langregions");
		}
		
		return false;
	}

	/**
	 * Whether the news are shown to this user: by the raw-news regions when the config lists news
	 * regions (the new version), else by the news regions.
	 */
	public boolean isSomaNewsEnabled() {
		return hasNewsLangRegions() ? isRawNewsOpen() : isNewsOpen();
	}

	public boolean isClientEncryptDisabled(String regionCode) {
		return containsCountry(regionCode, "disableClientEncryptCountries");
	}

	public boolean isClientEncryptDisabled(UserModel userModel) {
		// A missing model or region counts as client encryption disabled.
		if (userModel == null || userModel.getRegionCode() == null) {
			return true;
		}
		return isClientEncryptDisabled(userModel.getRegionCode());
	}

	/**
	 * 判断国家是否存在于特定配置中
	 */
	private boolean containsCountry(String region, String configName) {
		if (TextUtils.isEmpty(region) || TextUtils.isEmpty(configName))
			return false;

		String regionCode = getConfigMap().get(configName);

		if (TextUtils.isEmpty(regionCode))
			return false;

		String[] codes = regionCode.split("[,;]");

		for (String code : codes) {
			if (region.equals(code)) {
				return true;
			}
		}

		return false;
	}

	/**
	 * 心跳保活频率
	 */
	public int getHealthCheckFrequency() {
		// Default 285 is used when the key is missing, not numeric or not positive; network type
		// code 1 reads the wifi key, any other code reads the mobile key.
		int frequency = 285;

		if (NetworkBroadcastReceiver.getNetworkTypeCode() == 1) {
			String strFrequency = getConfigMap().get("healthcheck.frequncywifi");

			if (strFrequency != null) {
				try {
					frequency = Integer.parseInt(strFrequency);
				} catch (Exception e) {
					frequency = 285;
					
				}
			}
		} else {
			String strFrequency = getConfigMap().get("healthcheck.frequncymobile");

			if (strFrequency != null) {
				try {
					frequency = Integer.parseInt(strFrequency);
				} catch (Exception e) {
					frequency = 285;
				}
			}

		}

		if (frequency <= 0) {
			frequency = 285;
		}

		return frequency;

	}

	/**
	 * 获取心跳保活超时时间
	 */
	public int getHealthCheckTimeout() {
		String strTimeout = getConfigMap().get("healthcheck.timeout");
		// Default 22 applies when the key is missing, not numeric, or zero or below.
		int timeout = 22;

		if (strTimeout != null) {
			try {
				timeout = Integer.parseInt(strTimeout);
			} catch (Exception e) {
				timeout = 22;
			}
		}

		if (timeout <= 0) {
			timeout = 22;
		}

		return timeout;
	}

	/**
	 * 是否开启快速发送
	 */
	public boolean isShortSendEnabled() {
		String val = getConfigMap().get("healthcheck.sendshort2");

		// Any non-zero integer enables it; a missing or non-numeric value counts as off.
		int enabled = 0;

		if (val != null) {
			try {
				enabled = Integer.parseInt(val);
			} catch (Exception e) {

			}
		}

		return enabled == 0 ? false : true;
	}

	/**
	 * 是否开启上层心跳保活
	 */
	public boolean isAppLayerEnabled() {
		String val = getConfigMap().get("healthcheck.enableapplayer");
		// Same rule as isShortSendEnabled: non-zero integer means on.
		int enabled = 0;

		if (val != null) {
			try {
				enabled = Integer.parseInt(val);
			} catch (Exception e) {

			}
		}

		return enabled == 0 ? false : true;
	}

	/**
	 * 是否展示社交入口(tab)
	 */
	public boolean isSocialTabVisible() {
		return getBooleanOrDefault("web.socialtab.visible", true);
	}

	/**
	 * Splits udppingsrv.list on commas and shuffles it randomly, so the order differs per call; a
	 * missing key yields a one-element list holding an empty string, since "".split(",") returns
	 * [""].
	 */
	public List<String> getShuffledKeys() {
		List<String> keys = new ArrayList<String>();

		try {
			String configKeys = getConfigMap().get("udppingsrv.list");
			if (TextUtils.isEmpty(configKeys)) {
				configKeys = "";
			}

			String[] keysArray = configKeys.split(",");

			if (keysArray != null) {
				for (String key : keysArray) {
					keys.add(key);
				}
			}

			Collections.shuffle(keys);
		} catch (Exception e) {
			AZusLog.e(TAG, e);
		}

		return keys;
	}

	public long getPingFrequency() {
		String frequencyStr = getConfigMap().get("pingsrv.frequency");
		// 24 * 3600 is kept when the key is missing; a non-numeric value is logged and the default
		// kept.
		long frequency = 24 * 3600;

		try {
			if (!TextUtils.isEmpty(frequencyStr)) {
				frequency = Long.parseLong(frequencyStr);
			}
		} catch (Exception e) {
			AZusLog.e(TAG, e);
		}

		return frequency;
	}

	public int getPingRepeat() {
		return getIntOrDefault("pingsrv.repeat", 10);
	}

	public String getSmsInviteContent() {
		return getValue("sms.invite.content");
	}

	public String getEmailInviteContent() {
		return getValue("email.invite.content");
	}

	public String getTwitterInviteContent() {
		return getValue("twitter.invite.content");
	}

	public String getGroupJoinContent() {
		return getValue("group.join.content");
	}

	public String getGroupShareContent() {
		return getValue("group.share.content");
	}

	/**
	 * Requests a new config when no check time is stored (-1) or more than 43200000 ms have
	 * passed; e.g. a stamp 13 hours old triggers a request.
	 */
	public static void refreshIfStale() {
		long startTime = BabaApplication.getPreferences().getLong("prefernce_coco_config_check_cycle", -1L);
        
        if (startTime < 0 || ( System.currentTimeMillis() - startTime) > 43200000L) {
            SomaConfigManager.getInstance().requestConfig();
        }
	}

	public int getMaxGroupMembers() {
		return getIntOrDefault("group.max.members", 500);
	}
	
	public int getGroupCallMemberLimit() {
	    return getIntOrDefault("groupCallMemberNumberLimit", 4);
	}
	
	public int getGroupCallMemberLowerLimit() {
	    return getIntOrDefault("groupCallMemberNumberLowerLimit", 3);
	}
	
	/**
	 * True unless the user's region appears, compared ignoring case, in
	 * groupCallNotSupportCountries; with no logged-in user it is always true.
	 */
	public boolean isGroupCallSupported() {
		CurrentUser user = LoginedUserManager.getCurrentUser();
		if(user != null) {
			String region = user.getRegionCode();
			String notCallCountry = getConfigMap().get("groupCallNotSupportCountries");
			if (!TextUtils.isEmpty(notCallCountry)) {
				String[] codes = notCallCountry.split("[,;]");
				if(codes != null) {
					for(String code : codes) {
						if(region.equalsIgnoreCase(code)) return false;
					}
				}
			}
		}
		return true;
	}
	
	public boolean isGroupCallVideoSupported() {
		CurrentUser user = LoginedUserManager.getCurrentUser();
		if(user != null) {
			String region = user.getRegionCode();
			String notVideoCountry = getConfigMap().get("groupCallNotSupportVideoCountries");
			if (!TextUtils.isEmpty(notVideoCountry)) {
				String[] codes = notVideoCountry.split("[,;]");
				if(codes != null) {
					for(String code : codes) {
						if(region.equalsIgnoreCase(code)) return false;
						
					}
				}
			}
		}
		return true;
	}
	
	public boolean isTriggerUpdateAvatar() {
		return getBooleanOrDefault("tellFriends.triggerEvent.updateAvator", true);
	}

	public boolean isTriggerLongCall() {
		return getBooleanOrDefault("tellFriends.triggerEvent.doLongCall", true);
	}

	public boolean isTriggerChangeBackground() {
		return getBooleanOrDefault("tellFriends.triggerEvent.changeBackground", true);
	}

	public boolean isTriggerAddGroupFavorites() {
		return getBooleanOrDefault("tellFriends.triggerEvent.addGroupFavorites", true);
	}

	public boolean isTriggerNoFriend() {
		return getBooleanOrDefault("tellFriends.triggerEvent.noFriend", true);
	}

	public int getTellFriendsTriggerInterval() {
		return getIntOrDefault("tellFriends.triggerInterval", 20);
	}

	public int getTellFriendsNewRegisterDuration() {
		return getIntOrDefault("tellFriends.newRegister.duration", 2);
	}

	/**
	 * Boolean.parseBoolean yields true only for "true" in any case; a missing key gives false.
	 */
	public boolean isFlagEnabled() {
		String value = getConfigMap().get("voip.usehttp");

		boolean enabled = false;
		try {
			if (!TextUtils.isEmpty(value)) {
				enabled = Boolean.parseBoolean(value);
			}
		} catch (Exception e) {
			enabled = false;
		}

		return enabled;
	}
    
    public int getSpeedyHeartbeatIntervalMs(){
        String str = getConfigMap().get("voip.speedyHeartbeatIntervalMs");
        int interval = 5000;
        if(str != null){
            try {
                interval = Integer.parseInt(str);
            } catch (Exception e) {
                interval = 5000;
            }
        }
        
        if(interval <=0 ){
            interval = 5000;
        }
        
        return interval;
    }
	
	public boolean isGroupCallHidden() {
		String isGroupCallHiddenStr = getConfigMap().get("hideGroupCall");
		// Unlike most flags here, a missing hideGroupCall value means hidden.
		boolean isGroupCallHidden = true;
		try {
			if (!TextUtils.isEmpty(isGroupCallHiddenStr)) {
				isGroupCallHidden = Boolean.parseBoolean(isGroupCallHiddenStr);
			}
		} catch (Exception e) {
			isGroupCallHidden = true;
		}
		return isGroupCallHidden;
	}

	/**
	 * Empty paths are ignored, so a recorded path is never replaced by an empty one.
	 */
	private void saveConfigFileUrl(String configFilePath) {
		if (!TextUtils.isEmpty(configFilePath)) {
			BabaApplication.getPreferences().putString("prefernce_coco_config_file_url", configFilePath);
		}
	}
	
    public boolean isQrCodeScanOn() {
        AZusLog.d(TAG, " val == "
                +getConfigMap().get("qrCodeScan.on"));
        return true;
    }

	/**
	 * Matches the stored region code ignoring case, while isOfficialOpenCountry derives the region
	 * from the user id and matches exactly.
	 */
	public boolean isOfficialOpenForRegion() {
		CurrentUser user = LoginedUserManager.getCurrentUser();
		if (user == null)
			return false;

		// regionCode
		String userRegion = user.getRegionCode();
		String officialOpenCountry = getConfigMap().get("official.openCountries");

		if (!TextUtils.isEmpty(officialOpenCountry)) {
			// 国际用户开放的国家
			String[] codes = officialOpenCountry.split("[,;]");
			boolean isOfficialOpenForRegion = false;
			for (String code : codes) {
				if (userRegion.equalsIgnoreCase(code)) {
					isOfficialOpenForRegion = true;
					break;
				}
			}

			return isOfficialOpenForRegion;
		} else {
			return false;
		}
	}

	/**
	 * A VIP whose expiry is later than the server time gets false for every ad name except
	 * ads.game.center; otherwise the two named ads are always on and any other name needs the
	 * exact value "true".
	 */
	public boolean isAdEnabled(String name) {
		CurrentUser user = LoginedUserManager.getCurrentUser();
		if (user != null && !"ads.game.center".equals(name) && user.isVip()
				&& user.getVipExpireDate() > SessionManager.getInstance().getServerTime()) {
			// vip用户
			return false;
		}

		if ("ads.game.resurrection".equals(name)) {
			return true;
		}
		if ("ads.gold.increasepower".equals(name)) {
			return true;
		}

		String val = getConfigMap().get(name);
		AZusLog.i(TAG, "chromium------key 3----" + name + "" + val);
		return "true".equals(val);
	}

	/**
	 * Returns 0 for a missing, empty or non-numeric value, so 0 alone cannot tell those apart from
	 * a real "0".
	 */
	public int getIntValue(String name) {
		String val = getConfigMap().get(name);
		if( TextUtils.isEmpty(val) ) return 0;

		int intVal = 0;
		try{
			intVal = Integer.parseInt(val);
		}catch(NumberFormatException e) {
			AZusLog.e(TAG, e);
		}

		return intVal;
	}

	/**
	 * Tells a real "0" from a failure by checking the raw text: "0" gives 0, while a missing key
	 * or "abc" gives defValue.
	 */
	public int getIntOrDefault(String name, int defValue) {
		int value = getIntValue(name);
		if( value == 0 && !"0".equals(getValue(name)) ) value = defValue;

		return value;
	}

	public String getValue(String name) {
		return getConfigMap().get(name);
	}

	public String getStringOrDefault(String name, String defValue) {
		String value = getValue(name);
		if( TextUtils.isEmpty(value) ) value = defValue;

		return value;
	}

	/**
	 * Accepts "true" or "false" in any case; any other text, or a missing key, gives defValue.
	 */
	public boolean getBooleanOrDefault(String name, boolean defValue) {
		String value = getConfigMap().get(name);
		if( !TextUtils.isEmpty(value) ) {
			if( "true".equalsIgnoreCase(value) ) {
				return true;
			} else if( "false".equalsIgnoreCase(value)) {
				return false;
			}
		}

		return defValue;
	}

	/**
	 * Any value other than "http" (case ignored), including a missing one, returns true.
	 */
	public boolean isUploadNotHttp() {
		String val = getConfigMap().get("upload.connection");
		boolean http = "http".equalsIgnoreCase(val);
		return !http;
	}

	public boolean isDefaultFlagEnabled() {
		return getBooleanOrDefault("", true);
	}

	public String getDefaultString(String defValue) {
		return getStringOrDefault("", defValue);
	}

	public String getGoldActivityUrl(String defValue) {
		return getStringOrDefault("goldactivity.url", defValue);
	}

	public String getSmsSender() {
		return getConfigMap().get("hw.lp.smssender");
	}

	public String getWebDomain() {
		String val = getConfigMap().get("web.domain");
		if( TextUtils.isEmpty(val) ) val = "web.app.example";

		return val;
	}

	public boolean isNewsReportEnabled() {
		return getBooleanOrDefault("news.enablereport", false);
	}

	public boolean isConnInfoReportEnabled() {
		return getBooleanOrDefault("voip.enableReportConnInfo", false);
	}

	public boolean isFileTraceEnabled() {
		return getBooleanOrDefault("enableFileTrace", false);
	}

	public boolean isNordenoVisible() {
		return getBooleanOrDefault("nordeno.visible", true);
	}

	public boolean isAddFriendVisible() {
		return getBooleanOrDefault("addfriend.visible", false);
	}

	public boolean isCartoonVisible() {
		return getBooleanOrDefault("cartoon.visible", true);
	}

	/**
	 * Reads "id:flag" entries separated by ";", scanning in order; e.g. "7:true;8:false" gives
	 * true for "7" and false for "8", and a malformed entry before the match makes the result
	 * false.
	 */
	public boolean isCartoonVaryVisible(String cartoonID) {
		if (cartoonID == null) {
			return false;
		}
		try {
			String varys = getStringOrDefault("cartoonvary.visible", "");
			String[] varyArray = varys.split("[;]");
			for (String vary : varyArray) {
				String[] varyAndVisible = vary.split("[:]");
				if (varyAndVisible.length != 2) {
					return false;
				}

				if (cartoonID.equals(varyAndVisible[0])) {
					return varyAndVisible[1].equals("true");
				}

			}
		} catch (Exception e) {
		}
		return false;
	}

	/**
	 * socialgroup.status defaults to 2; any positive value counts as having a social group.
	 */
	public boolean hasSocialGroup() {
		return getIntOrDefault("socialgroup.status", 2) > 0;
	}

	public boolean isSocialGroupStatusOne() {
		return getIntOrDefault("socialgroup.status", 2) == 1;
	}

	/**
	 * The minute value is multiplied by 60000, so the default 5 gives 300000.
	 */
	public int getCancelMsgExpireMillis() {
		return getIntOrDefault("cancelmsg.expiretime", 5) * 60 * 1000;
	}

	public boolean isWalletVisible() {
		return getBooleanOrDefault("wallet.visible", true);
	}

	public boolean isAccountKitEnabled() {
		return getBooleanOrDefault("accountkit.enable", false);
	}
}
