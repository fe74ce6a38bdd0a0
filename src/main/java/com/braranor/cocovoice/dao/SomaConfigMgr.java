/*
 * Holds the app's downloaded key/value configuration and answers feature switches, limits and
 * region checks from it. downSomaConfig builds a request URL from language, country, user id,
 * client version, SIM operator and network type, and the nested download manager fetches the file,
 * stores its path and fetch time in preferences, reloads it through readFile, sends the
 * "action_somaconfig_updated" local broadcast and schedules another fetch 12 hours later. readFile
 * parses the cached file into a fresh map and swaps it in only when it holds at least three
 * entries, then registers trusted domains. The getters read that shared map and fall back to
 * hard-coded defaults when a key is missing, empty or unparsable. Region checks derive a region
 * code from a phone number or from the stored user region and match it against comma- or
 * semicolon-separated lists.
 */
package com.braranor.cocovoice.dao;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Base64;

import com.obrilia.android.core.ApplicationHelper;
import com.obrilia.android.http.AsyncHttpRequestBase;
import com.obrilia.android.http.HttpRequest;
import com.obrilia.android.util.AZusLog;
import com.obrilia.android.util.FileCacheStore;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.braranor.baba.BabaAppRuntime;
import com.braranor.baba.BabaApplication;
import com.braranor.cocovoice.activity.contacts.systemcontact.PhoneNumberHelper;
import com.braranor.cocovoice.activity.setting.LanguageSettingHelper;
import com.braranor.cocovoice.bizlogicservice.CocoBizServiceMgr;
import com.braranor.cocovoice.bizlogicservice.impl.socket.CocoServerNotifyImplBase;
import com.braranor.cocovoice.consts.AppConstants;
import com.braranor.cocovoice.dao.model.CurrentUser;
import com.braranor.cocovoice.dao.model.UserModel;
import com.braranor.cocovoice.download.DownLoadManager;
import com.braranor.cocovoice.download.DownLoader;
import com.braranor.cocovoice.download.DownloadHolder;
import com.braranor.cocovoice.ui.login.helper.CountryUtil;
import com.braranor.cocovoice.utils.CocoLocalBroadcastUtil;
import com.braranor.cocovoice.utils.HelperFunc;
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

public class SomaConfigMgr {
	/************ Voip Constant Definition *************/
	public static final String VOIP_FEEDBACKPAGE_AUDIOBIT = "voip.audio.evaluateThresholdKByte";
	public static final String VOIP_FEEDBACKPAGE_VIDEOBIT = "voip.video.evaluateThresholdKByte";
	public static final String VOIP_ENABLE_FEEDBACKPAGE = "voip.enableEvaluateForm";
	public static final String VOIP_ENABLE_REPORT_CONNINFO = "voip.enableReportConnInfo";

	/************ Voip Constant Definition *************/
	
	private static final String logTag = SomaConfigMgr.class.getSimpleName();
	private static SomaConfigMgr instance;
	/**
	 * Current configuration snapshot; readFile replaces the whole map rather than editing it, and
	 * getCocoConfig hands out this same reference, so a caller holding an old map keeps seeing old
	 * values until it asks again.
	 */
	private HashMap<String, String> cocoConfig = new HashMap<String, String>();
	/**
	 * One download helper is reused for every fetch; its URL and retry counter are shared, so a
	 * new downSomaConfig call resets the retry budget of any pending request.
	 */
	private CocoConfigDownloadManager configDownloadManager = new CocoConfigDownloadManager();

	/**
	 * Loads whatever file the preferences point at, so the first getInstance call already reads
	 * from disk, and the map stays empty if no valid file is cached yet.
	 */
	private SomaConfigMgr()
	{
		readFile();
	}

	/**
	 * Creates the singleton under the class monitor, the same one readFile takes; Java monitors
	 * are reentrant, so the constructor's readFile call inside the lock does not block.
	 */
	public static SomaConfigMgr getInstance()
	{
		if (instance == null)
		{
			synchronized (SomaConfigMgr.class)
			{
				if (instance == null)
					instance = new SomaConfigMgr();
			}
		}

		return instance;
	}
	
	/**
	 * Only starts the download; the result arrives later through CocoConfigDownloadManager's
	 * callbacks, not through a return value.
	 */
	public void downSomaConfig() {
		String urlString = AppConstants.URL_SOMA_CONFIG;
        urlString += "?language=" + LanguageSettingHelper.getInstance().getAppLanguage();
		CurrentUser user = LoginedUserMgr.getCurrentLoginedUser();
		String lCountry ;
		// Without a logged-in user the country comes from the SIM, and if that is null the country
		// parameter is left out entirely.
		if(user==null) {
			lCountry = CountryUtil.getSIMCountryCode(ApplicationHelper.getContext());

		}else {
			lCountry = user.getCountry();

		}
		if (lCountry != null) {
			urlString += "&country=" + lCountry;
		}
		// A fixed id of 10000 is sent when nobody is logged in, so the loginid parameter is always
		// present.
		long loginid = user == null ? 10000 : user.getUserId();
		urlString += "&loginid=" + loginid;
		urlString += "&cliver=" + ApplicationHelper.getStrLocalversion();

        String operator = CountryUtil.getSIMOperatorCode(ApplicationHelper.getContext());
		// Operator and network parameters are appended only when non-empty, so the query's shape
		// depends on device state.
		if (operator != null && operator.length() > 0) {
			urlString += "&operator=" + operator;
		}

		String network_type = HelperFunc.getNetworkType(BabaApplication.getAppContext());
		if (network_type != null && network_type.length() > 0) {
			urlString += "&network=" + network_type;
		}

		AZusLog.d(logTag, "server url = " + urlString);
		configDownloadManager.downCocoConfig(urlString);
	}

	/**
	 * Hashes the file the preferences currently point at; returns an empty string when no path is
	 * stored or the file is gone, for instance after readFile deleted it.
	 */
	public String getSomacfgmd5() {
		String path = BabaApplication.getPreferences().getString("prefernce_coco_config_file_url", "");
		File file = new File(path);
		if (file != null && file.exists()) {
			return HelperFunc.getMd5OfFile(file);
		}
		return "";
	}

	/**
	 * Parses the cached file as UTF-8 Java properties and returns true exactly when a new map was
	 * installed; on false the previous map, possibly empty, stays in use.
	 */
	public boolean readFile() {
		String path = BabaApplication.getPreferences().getString("prefernce_coco_config_file_url", "");
		try {
			synchronized (SomaConfigMgr.class) {
				HashMap<String, String> configMap = new HashMap<String, String>();
				File file = new File(path);
				if (file != null && file.exists()) {
					InputStreamReader reader = null;
					try {
						reader = new InputStreamReader(
								new FileInputStream(file), "UTF-8");
					} catch (FileNotFoundException e) {

						e.printStackTrace();
					}

					Properties cocoConfigProperties = new Properties();
					try {
						cocoConfigProperties.load(reader);
					} catch (IOException e) {

						e.printStackTrace();
					}

					Enumeration<?> keyEnumration = cocoConfigProperties
							.propertyNames();
					String key;
					String value;
					while (keyEnumration.hasMoreElements()) {
						key = (String) keyEnumration.nextElement();
						value = cocoConfigProperties.getProperty(key);
						// Entries whose key or value is empty are dropped, so they count neither
						// toward the three-entry minimum nor as overrides of getter defaults.
						if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
							configMap.put(key, value);
							AZusLog.d(logTag, "CocoConfigMap add key = " + key
									+ " , value = " + value);
						}

					}

					if (reader != null) {
						try {
							reader.close();
						} catch (Exception e) {

						}
					}

				}

				// Fewer than three entries, including a missing file, leaves cocoConfig untouched;
				// a file with only two keys returns false, so processResult sends no update
				// broadcast.
				if (configMap.size() >= 3) {
					cocoConfig = configMap;
					// Trust domains are registered only after the new map is in place, because
					// processTrustDomain reads through getCocoConfig.
					this.processTrustDomain();
					return true;

				}
			}
		} catch (Exception e) {
			// Any exception escaping the parse deletes the cached file, so the stored path no
			// longer resolves, and the method returns false.
			try {
				File file = new File(path);
				if (file != null && file.exists())
					file.delete();
			} catch (Exception ex) {
			}

		}

		return false;
	}

	/**
	 * Splits trust.domains on commas and passes each entry, untrimmed, to
	 * HttpRequest.addTrustDomainForIP; an absent or empty value registers nothing.
	 */
	public void processTrustDomain() {
		String trust_domains = getCocoConfig().get("trust.domains");
		if (!TextUtils.isEmpty(trust_domains)) {
			String[] trust_domainsArr = trust_domains.split(",");
			for (String domain : trust_domainsArr) {
				HttpRequest.addTrustDomainForIP(domain);
			}
		}
	}

	/**
	 * Reloads from disk only when the field is null; otherwise the live map is returned without
	 * copying.
	 */
	public HashMap<String, String> getCocoConfig()
	{

		if (cocoConfig == null)
		{
			readFile();
		}
		return cocoConfig;
	}

	// 根据uid转换成电话号码，校验其国家是否在配置列表中
	public boolean supportSomaService(long uid){
		// Prefixes uid with '+' to read it as an international number, parses it with the current
		// user's country as a hint and checks the region against service.open.countries; no
		// logged-in user or an unparsable number gives false.
		boolean isEnabled = false;
		CurrentUser user = LoginedUserMgr.getCurrentLoginedUser();
		if(user != null){
			String phone = "+" + uid;
			int lCountryInt = user.getCountryInt();

			Phonenumber.PhoneNumber phoneNumber = PhoneNumberHelper.getNumber(
					lCountryInt, phone);
			if(phoneNumber != null){
				final String region = PhoneNumberUtil
						.getInstance().getRegionCodeForNumber(phoneNumber);
				isEnabled = isRegionInConfigList(region, "service.open.countries");
			}
		}
		return isEnabled;

	}

	// 对方号码所属国家是否支持免费短信
	public boolean supportFreeSms(long toId){
		// Same lookup as supportSomaService, but the recipient's number is checked against
		// sms.free.countries; the sender's country only guides parsing.
		boolean isEnabled = false;
		CurrentUser user = LoginedUserMgr.getCurrentLoginedUser();
		if(user != null){
			String phone = "+" + toId;
			int lCountryInt = user.getCountryInt();

			Phonenumber.PhoneNumber phoneNumber = PhoneNumberHelper.getNumber(
					lCountryInt, phone);
			if(phoneNumber != null){
				final String region = PhoneNumberUtil
						.getInstance().getRegionCodeForNumber(phoneNumber);
				isEnabled = isRegionInConfigList(region, "sms.free.countries");
			}
		}
		return isEnabled;

	}

	/**
	 * 根据 手机 与 配置文件 对比下当前用户是否支持公共账号
	 * @return true 支持公共账号, false 不支持公共账号
	 */
	public boolean supportPublicAccount() {
		// Parses the current user's own id without a country hint and matches its region
		// case-sensitively against official.openCountries; isPublicAccountSupport reads the same
		// key from the stored region code and ignores case, so the two can disagree.
		boolean isEnabled = false;
		CurrentUser user = LoginedUserMgr.getCurrentLoginedUser();
		if (user != null) {
			String phone = "+" + user.getUserId();

			Phonenumber.PhoneNumber phoneNumber = PhoneNumberHelper.getNumber(phone);
			if (phoneNumber != null) {
				final String region = PhoneNumberUtil
						.getInstance().getRegionCodeForNumber(phoneNumber);

				isEnabled = isRegionInConfigList(region, "official.openCountries");
			}
		}
		return isEnabled;
	}

	public boolean supportGif() {
		return getBooleanValue("gif.visible", true);
	}

	public int getGifCountLimit() {
		return getIntValue("gif.saveCountLimit", 200);
	}

	public boolean supportCoin() {
		return getBooleanValue("coin.visible", false);
	}

	public boolean somaNewsNewVersion() {
		HashMap<String, String> map = getCocoConfig();
		// Reports only whether news.open.langregions is non-empty, regardless of the user's
		// language or region.
		return !TextUtils.isEmpty(map.get("news.open.langregions"));
	}

	/**
	 * 根据 手机 与 配置文件 对比下当前用户是否支持newsApp
	 * @return true 支持newsApp, false 不支持newsApp
	 */
	public boolean supportNewSomaNews() {
		boolean isEnabled = false;
		CurrentUser user = LoginedUserMgr.getCurrentLoginedUser();
		if (user != null) {
			String phone = "+" + user.getUserId();

			Phonenumber.PhoneNumber phoneNumber = PhoneNumberHelper.getNumber(phone);
			if (phoneNumber != null) {
				// The match key is the app language, an underscore and the number's region code,
				// so list entries must use that combined form; a null region code becomes the text
				// "null" after the underscore.
				final String region = LanguageSettingHelper.getAppLanguage()
						+ "_"
						+ PhoneNumberUtil.getInstance()
						.getRegionCodeForNumber(phoneNumber);

				isEnabled = isRegionInConfigList(region, "rawnews.open.langregions");
			}
		}
		return isEnabled;
	}

	/**
	 * 根据 手机 与 配置文件 对比下当前用户是否支持newsApp
	 * @return true 支持newsApp, false 不支持newsApp
	 */
	public boolean supportOldSomaNews() {
		boolean isEnabled = false;
		CurrentUser user = LoginedUserMgr.getCurrentLoginedUser();
		if (user != null) {
			String phone = "+" + user.getUserId();

			Phonenumber.PhoneNumber phoneNumber = PhoneNumberHelper.getNumber(phone);
			if (phoneNumber != null) {
				final String region = LanguageSettingHelper.getAppLanguage()
						+ "_"
						+ PhoneNumberUtil.getInstance()
						.getRegionCodeForNumber(phoneNumber);

				// Builds the same combined key as supportNewSomaNews, but checks it against
				// news.open.langregions.
				isEnabled = isRegionInConfigList(region, "news.open.langregions");
			}
		}
		return isEnabled;
	}

	/**
	 * 根据country code
	 *
	 * @param region
	 * @return true disabled, false enabled
	 */
	public boolean disableClientEncrypt(final String region) {
		// Membership in disableClientEncryptCountries means disabled; an empty region or missing
		// key gives false, so encryption stays on.
		return isRegionInConfigList(region, "disableClientEncryptCountries");
	}

	/**
	 * 根据UserModel的国家码判断是否禁用客户端加密
	 * @param user
	 * @return true disabled, false enabled
     */
	public boolean disableClientEncrypt(final UserModel user) {
		// A null user or null region code counts as disabled, the opposite of the String
		// overload's answer for an empty region.
		if (user != null && user.getRegionCode() != null)
			return disableClientEncrypt(user.getRegionCode());
		else
			return true;
	}

	/**
	 * 判断国家列表是否包配置文件中。
	 * @param region 国家码
	 * @param configKey 配置文件中的key
	 * @return 如果在管控的国家列表中返回 TRUE, 否则返回FALSE
     */
	private boolean isRegionInConfigList(final String region, final String configKey){
		// Splits the list on commas and semicolons and compares each entry to region exactly, case
		// and spaces included. Example: "US;GB,IN" with "GB" gives true; "gb" gives false; "US;
		// GB" with "GB" gives false because of the leading space.
		if (!TextUtils.isEmpty(region) && !TextUtils.isEmpty(configKey)) {
			HashMap<String, String> map = getCocoConfig();
			String list = map.get(configKey);
			if (!TextUtils.isEmpty(list)) {
				final String[] countries_arr = list.split("[,;]");
				for (String string : countries_arr) {
					if (region.equals(string)) {
						return true;
					}
				}
			}
		}
		return false;
	}
	
	
	/**
	 * Network type code 1 reads healthcheck.frequncywifi, any other code reads
	 * healthcheck.frequncymobile; a missing, unparsable or non-positive value yields 285. Example:
	 * "120" gives 120, while "0" or "abc" gives 285.
	 */
	public int getHealthCheckFrequncy() {
		int health_frequncy_wifi = 285;
		int health_frequncy_mobile = 285;
		
		if (NetworkBroadcastReceiver.getNetworkTypeCode() == 1) {
			String wifi_frequncywifi = getCocoConfig().get("healthcheck.frequncywifi");
			if (wifi_frequncywifi != null) {
				try {
					health_frequncy_wifi = Integer.parseInt(wifi_frequncywifi);
				} catch (Exception e) {}
			}

			return health_frequncy_wifi > 0 ? health_frequncy_wifi : 285;
		} else {
			String mobile_frequncywifi = getCocoConfig().get("healthcheck.frequncymobile");
			if (mobile_frequncywifi != null) {
				try {
					health_frequncy_mobile = Integer.parseInt(mobile_frequncywifi);
				} catch (Exception e) {}
			}
			
			return health_frequncy_mobile > 0 ? health_frequncy_mobile : 285;
		}
	}
	
	/**
	 * Returns healthcheck.timeout when it parses to a positive int, otherwise 22; "-5" gives 22.
	 */
	public int getHealthCheckTimeout() {
		int timeout = 22;
		
		String strVal = getCocoConfig().get("healthcheck.timeout");
		if (strVal != null) {
			try {
				timeout = Integer.parseInt(strVal);
			} catch (Exception e) {
			}
		}
		
		return timeout > 0 ? timeout : 22;
	}
	
	/**
	 * Any non-zero integer enables it; a non-numeric value such as "true" fails to parse and
	 * leaves the answer false.
	 */
	public boolean isNeedSendShortHealthCheck() {
		int need = 0;
		String strVal = getCocoConfig().get("healthcheck.sendshort2");
		if (strVal != null) {
			try {
				need = Integer.parseInt(strVal);
			} catch (Exception e) {
			}
		}
		
		return need != 0;
	}
	
	/**
	 * Same integer rule as isNeedSendShortHealthCheck: "1" or "-1" enable it, while "0", an absent
	 * key or a non-numeric value disable it.
	 */
	public boolean isEnableSendAppLayerHealthCheck() {
		int enable = 0;
		String strVal = getCocoConfig().get("healthcheck.enableapplayer");
		if (strVal != null) {
			try {
				enable = Integer.parseInt(strVal);
			} catch (Exception e) {
			}
		}
		
		return enable != 0;
	}

	public boolean isWebloginTabVisibale() {
		return getBooleanValue("web.socialtab.visible", true);
	}
	

	/**
	 * Builds a new shuffled list on each call, so repeated callers see different orders. Entries
	 * stay raw host:port strings, neither trimmed nor validated; the built-in list is used only
	 * when udppingsrv.list is absent or empty.
	 */
	public List<String> getUdpPingServerIPs() {
		List<String> ipPortList = new ArrayList<String>();
		try {
			String strVal = getCocoConfig().get("udppingsrv.list");
			if (TextUtils.isEmpty(strVal)) {
				strVal = "203.0.113.1:1998,203.0.113.2:1998,203.0.113.3:1998,203.0.113.4:1998,203.0.113.5:1998,203.0.113.6:1998,203.0.113.7:1998,203.0.113.8:1998,203.0.113.9:1998,203.0.113.10:1998,203.0.113.11:1998,203.0.113.12:1998";
			}

			String[] array = strVal.split(",");
			if (array != null) {
				for (String value : array) {
					ipPortList.add(value);
				}
			}

			Collections.shuffle(ipPortList);
		} catch (Exception e) {
			AZusLog.e(logTag, e);
		}

		return ipPortList;
	}

	/**
	 * Returns pingsrv.frequency when it parses as a long, otherwise 24 * 3600 = 86400; unlike the
	 * health-check getters, zero or negative values are returned as they are.
	 */
	public long getPingServerFrequency() {
		String val = getCocoConfig().get("pingsrv.frequency");
		try {
			if (!TextUtils.isEmpty(val)) {
				return Long.parseLong(val);
			}
		} catch (Exception e) {
			AZusLog.e(logTag, e);
		}

		return 24 * 3600;
	}

	public int getPingServerRepeat() {
		return getIntValue("pingsrv.repeat", 10);
	}

	public String getSmsInviteContent() {
		return getStringValue("sms.invite.content");
	}

	public String getOtherInviteContent() {
		return getStringValue("email.invite.content");
	}

	public String getTwitterInviteContent() {
		return getStringValue("twitter.invite.content");
	}

	public String getCopyLinkContent() {
		return getStringValue("group.join.content");
	}

	public String getShareLinkContent() {
		return getStringValue("group.share.content");
	}

	/**
	 * Starts a download when no check time is stored (default -1) or the last one is more than
	 * 43200000 ms, which is 12 hours, old. Only processResult writes that time, so after failed
	 * downloads each call here fetches again.
	 */
	public static void checkReDownload() {
		long last_check = BabaApplication.getPreferences()
				.getLong("prefernce_coco_config_check_cycle", -1);
		if (last_check < 0
				|| System.currentTimeMillis() - last_check > 43200000L) {
			SomaConfigMgr.getInstance().downSomaConfig();
		}
	}

	public int getGroupMaxNumberCount() {
		return getIntValue("group.max.members", 500);
	}
	
	public int getGroupCallMaxCount() {
		return getIntValue("groupCallMemberNumberLimit", 4);
	}
	
	public int getGroupCallMinCount() {
		return getIntValue("groupCallMemberNumberLowerLimit", 3);
	}
	
	/**
	 * 群语音国家是否支持
	 */
	public boolean isGroupCallSupportCountry() {
		// The list names unsupported countries: a case-insensitive match returns false, and no
		// logged-in user, no key or no match returns true.
		CurrentUser user = LoginedUserMgr.getCurrentLoginedUser();
		if(user != null){
			final String region = user.getRegionCode();
			String countrys = getCocoConfig().get("groupCallNotSupportCountries");
			if (!TextUtils.isEmpty(countrys)) {
				final String[] countries_arr = countrys.split("[,;]");
				if (countries_arr != null) {
					for (String string : countries_arr) {
						if(region.equalsIgnoreCase(string))
							return false;
					}
				}
			}
		}

		return true;
	}
	
	/**
	 * 群VVP国家是否支持
	 */
	public boolean isGroupCallSupportVideoCountry() {
		// Same rule as isGroupCallSupportCountry, applied to groupCallNotSupportVideoCountries.
		CurrentUser user = LoginedUserMgr.getCurrentLoginedUser();
		if(user != null){
			final String region = user.getRegionCode();
			String countrys = getCocoConfig().get("groupCallNotSupportVideoCountries");
			if (!TextUtils.isEmpty(countrys)) {
				final String[] countries_arr = countrys.split("[,;]");
				if (countries_arr != null) {
					for (String string : countries_arr) {
						if(region.equalsIgnoreCase(string))
							return false;
					}
				}
			}
		}

		return true;
	}

	public boolean checkUpdateAvator() {
		return getBooleanValue("tellFriends.triggerEvent.updateAvator", true);
	}

	public boolean checkDoLongCall() {
		return getBooleanValue("tellFriends.triggerEvent.doLongCall", true);
	}

	public boolean checkChangeBackground() {
		return getBooleanValue("tellFriends.triggerEvent.changeBackground", true);
	}

	public boolean checkAddGroupFavorites() {
		return getBooleanValue("tellFriends.triggerEvent.addGroupFavorites", true);
	}

	public boolean checkNoFriend() {
		return getBooleanValue("tellFriends.triggerEvent.noFriend", true);
	}

	public int getTellFriendsTriggerInterval() {
		return getIntValue("tellFriends.triggerInterval", 20);
	}

	public int getTellFriendsNewRegisterDuration() {
		return getIntValue("tellFriends.newRegister.duration", 2);
	}
	
	/**
	 * 使用HTTP传输
	 */
	public boolean voipUseHttp() {
		// Boolean.parseBoolean gives true only for "true" in any case; any other value, or an
		// absent key, gives false.
		String str = getCocoConfig().get("voip.usehttp");
		boolean ret = false;
		try{
			if(!TextUtils.isEmpty(str)){
				ret = Boolean.parseBoolean(str);
			}
		}
		catch (Exception e){
		}
		return ret ;
	}
	
	/**
	 * 5 * 1000 = 5000 is used when the value is missing, unparsable or not positive.
	 */
	public int getVoipspeedyHeartbeatIntervalMs() {
		int speedyHeartbeatIntervalMs = 5 * 1000;
		String strVal = getCocoConfig().get("voip.speedyHeartbeatIntervalMs");
		if (strVal != null) {
			try {
				speedyHeartbeatIntervalMs = Integer.parseInt(strVal);
			} catch (Exception e) {
			}
		}
		return speedyHeartbeatIntervalMs > 0 ? speedyHeartbeatIntervalMs : 5 * 1000;
	}
	
	/**
	 * 隐藏GroupCall相关功能入口(所有)
	 * @return true 隐藏 false显示
	 */
	public boolean hideGroupCall(){
		// Defaults to hidden when the key is absent or empty; unlike getBooleanValue, a value such
		// as "1" or "yes" parses to false and shows the entries.
		String str = getCocoConfig().get("hideGroupCall");
		boolean ret = true;
		try{
			if(!TextUtils.isEmpty(str)){
				ret = Boolean.parseBoolean(str);
			}
		}
		catch (Exception e){
		}
		return ret ;
	}
	/**
	 * 保存配置文件路径
	 */
	private void saveConfigFileUrl(String url) {
		// Empty paths are ignored, so a stored path is never cleared here.
		if (!TextUtils.isEmpty(url)) {
			BabaApplication.getPreferences().putString(
					"prefernce_coco_config_file_url", url);
		}
	}
	
	/**
	 * Decodes the Base64 payload and writes the raw bytes to a cache path derived from
	 * URL_SOMA_CONFIG, then points the preference at it. The map is not reloaded and no fetch time
	 * is stored, so getters see the new values only after a later readFile call.
	 */
	public void saveSomaconfig2FileCache(String base64EndcodedConfig )
	{
		if (!TextUtils.isEmpty(base64EndcodedConfig)) {
			long start_time = System.currentTimeMillis();
			String filePath = FileCacheStore.genCacheFilePath(AppConstants.URL_SOMA_CONFIG);
			AZusLog.d(logTag, "saveSomaconfig2FileCache  filepath" + filePath);
			HelperFunc.writeFile(filePath, Base64.decode(base64EndcodedConfig.getBytes(), Base64.NO_WRAP));
			saveConfigFileUrl(filePath);
			AZusLog.d(logTag, "saveSomaconfig2FileCache  time   "  + (System.currentTimeMillis() - start_time));
		}
	}

	/**
	 * Drives one config download at a time: it registers with DownLoadManager, ignores events for
	 * other URLs and allows one delayed retry per downCocoConfig call.
	 */
	public class CocoConfigDownloadManager implements DownLoader.DownloadCallBack {
		private String downloadUrl = "";
		/**
		 * Retries left for the current URL; downCocoConfig resets it to 1 and cancel or failure
		 * decrements it, so each request gets at most two attempts.
		 */
		private int retryCount = 1;

		public void downCocoConfig(String CocoConfigUrl) {
			retryCount = 1;
			DownLoadManager.getInstance().addListener(this);
			downloadUrl = CocoConfigUrl;
			DownLoadManager.download(downloadUrl);
		}

		/**
		 * Re-registers the listener before restarting, because every terminal callback removes it;
		 * the 5000 ms delay runs on the shared work handler.
		 */
		public void retryDownloadCocoConfig() {
			CocoServerNotifyImplBase.getWorkHandler().postDelayed(
					new Runnable() {
						@Override
						public void run() {
							DownLoadManager.getInstance().addListener(CocoConfigDownloadManager.this);
							DownLoadManager.download(downloadUrl);
						}
					}, 5000);
		}

		@Override
		public void processResult(DownloadHolder download) {
			// Listeners receive events for every download, so only the URL this manager requested
			// is handled.
			if (downloadUrl != null && downloadUrl.equals(download.urlString)) {
				DownLoadManager.getInstance().removeListener(this);
				AZusLog.d(logTag, "downLoaded url = " + download.urlString);
				String filePath = DownLoadManager
						.getDownloadFilePathByUrl(download.urlString);
				saveConfigFileUrl(filePath);
				AZusLog.d(logTag, "local URL = " + filePath);
				saveConfigFileUrl(filePath);
				// Storing this time is what keeps checkReDownload from fetching again within 12
				// hours.
				BabaApplication.getPreferences().putLong(
						"prefernce_coco_config_check_cycle",
						System.currentTimeMillis());
				// The update broadcast goes out only when the file yields at least three entries;
				// the ping-server check and the next scheduled fetch run either way.
				if (readFile()) {
					Intent refreshAction = new Intent(
							"action_somaconfig_updated");
					CocoLocalBroadcastUtil.sendLocalBroadcast(refreshAction);
				}

				CocoBizServiceMgr.getConnectionService().checkPingConfigServerList();
				
				// 12小时后重新下载配置
				CocoServerNotifyImplBase.getWorkHandler().postDelayed(
						new Runnable() {
							@Override
							public void run() {
								SomaConfigMgr.getInstance().downSomaConfig();
							}
						}, 43200000L);

			}
		}

		@Override
		public void processCanceled(DownloadHolder download) {
			if (downloadUrl != null && downloadUrl.equals(download.urlString)) {
				DownLoadManager.getInstance().removeListener(this);
				// A cancel uses up the same single retry as a failure; once retryCount is 0 the
				// request is dropped until the next downSomaConfig.
				if (retryCount > 0) {
					retryCount--;
					retryDownloadCocoConfig();
				}

			}
		}

		@Override
		public void publishProgress(DownloadHolder download) {
			if (downloadUrl != null && downloadUrl.equals(download.urlString))
				AZusLog.d(logTag, "publishProgress : file.size = "
						+ download.fileSize + ", download.size = "
						+ download.downedSize + ", download.urlString = "
						+ download.urlString);

		}

		@Override
		public void processFailed(DownloadHolder download, AsyncHttpRequestBase.EFailType failtype,
				int resultCode, String errMsg) {
			// Logs the failure details, then handles the failure the same way as a cancel.
			if (downloadUrl != null && downloadUrl.equals(download.urlString)) {
				AZusLog.d(logTag, "downLoad failed + failtype = " + failtype
						+ " , resultCode = " + resultCode + " , errMsg = "
						+ errMsg);
				DownLoadManager.getInstance().removeListener(this);
				if (retryCount > 0) {
					retryCount--;
					retryDownloadCocoConfig();
				}
			}
		}
	}

	/**
	 * 二维码扫描开关，目前始终返回true
     */
	public boolean isQrCodeScanOn(){
		String val = getCocoConfig().get("qrCodeScan.on");
		AZusLog.d(logTag, " val == " + val);
		return true;
	}

	/*
	 * 是否支持公共账号
	 */
	public boolean isPublicAccountSupport() {
		// Matches the stored region code case-insensitively against official.openCountries and
		// returns false when no user is logged in.
		CurrentUser user = LoginedUserMgr.getCurrentLoginedUser();
		if(user != null) {
			final String region = user.getRegionCode();
			String countrys = getCocoConfig().get("official.openCountries");
			if (!TextUtils.isEmpty(countrys)) {
				final String[] countries_arr = countrys.split("[,;]");
				if (countries_arr != null) {
					for (String string : countries_arr) {
						if(region.equalsIgnoreCase(string))
							return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Reads as: for any key other than ads.game.center, a VIP user whose expiry is after the
	 * server time gets false; otherwise the result is true only when the value is exactly "true".
	 * A VIP with a future expiry gets false for other ad keys, while ads.game.center still follows
	 * the config.
	 */
	public boolean isAdsOpen(String key){
			CurrentUser currentUser = LoginedUserMgr.getCurrentLoginedUser();
		    return !"ads.game.center".equals(key) && currentUser != null && currentUser.isVip() && currentUser.getVipExpireDate() > BabaAppRuntime.getInstance().getServerTimeMillisecond() ? false : "true".equals(getCocoConfig().get(key));
	}

	public boolean isMarketAdOpen() {
		return getBooleanValue("market", false);
	}

	/**
	 * A missing or empty adswall.appid falls back to the fixed string returned below.
	 */
	public String getMarketAppiD() {
		String marketAppiD = getStringValue("adswall.appid");
		if (TextUtils.isEmpty(marketAppiD))
			return "YOUR_ADSWALL_APP_ID";
		else
			return marketAppiD;
	}


	/**
	 * Missing, empty and unparsable values all give 0 and only a parse failure is logged, so 0
	 * alone does not tell a configured zero from an absent key.
	 */
	public int getIntValue(String key) {
		String str = getCocoConfig().get(key);
		if (TextUtils.isEmpty(str)) {
			return 0;
		} else {
			try {
				return Integer.parseInt(str);
			} catch (NumberFormatException e) {
				AZusLog.e(logTag, e);
				return 0;
			}
		}
	}

	/**
	 * Example: with gif.saveCountLimit absent, getIntValue gives 0 and the raw string is null
	 * rather than "0", so 200 is returned; "50 " with a trailing space fails to parse and also
	 * returns 200.
	 */
	public int getIntValue(String key, int def) {
		int value = getIntValue(key);
		// A missing or unparsable value yields the default; a configured 0 is kept.
		return value != 0 || "0".equals(getStringValue(key)) ? value : def;
	}

	public String getStringValue(String key) {
		return getCocoConfig().get(key);
	}

	/**
	 * Returns def for a null or empty value, whereas the one-argument form returns null for a
	 * missing key.
	 */
	public String getStringValue(String key, String def) {
		String value = getStringValue(key);
		return !TextUtils.isEmpty(value) ? value : def;
	}

	/**
	 * Accepts only "true" or "false" in any case; anything else, such as "1" or "yes", returns
	 * def.
	 */
	public boolean getBooleanValue(String key, boolean def) {
		String str = getCocoConfig().get(key);
		if (!TextUtils.isEmpty(str)) {
			if ("true".equalsIgnoreCase(str)) {
				return true;
			} else if ("false".equalsIgnoreCase(str)) {
				return false;
			}
		}
		return def;
	}

	/**
	 * 是否使用TCP 传输，
	 * @return false 时使用 HTTP
	 */
	public boolean useTcp2Upload() {
		// Only the value "http", in any case, selects HTTP; an absent key or any other value keeps
		// TCP.
		String val = getCocoConfig().get("upload.connection");
		return !"http".equalsIgnoreCase(val);
	}
	public boolean showH5GAME(){
		return getBooleanValue("h5game.show", false);
	}
	
	public String getH5GameUrl(){
		return getStringValue("h5game.url");
	}

	public String getHwLpSmsSender(){
		return getCocoConfig().get("hw.lp.smssender");
	}

	/**
	 * 获取Web域名
     */
	public String getSomaWebDomain(){
		// Falls back to a fixed domain when web.domain is missing or empty.
		String domain = getCocoConfig().get("web.domain");
		if(TextUtils.isEmpty(domain)){
			domain = "web.messenger.example";
		}
		return domain;
	}

	/**
	 * VOIP反馈页面是否可用
	 */
	public boolean enableVoipFeedbackPage(){
		return getBooleanValue(SomaConfigMgr.VOIP_ENABLE_FEEDBACKPAGE, false);
	}

	/**
	 * 返回VOIP反馈页面的Audio Bit阈值
	 */
	public int getVoipFeedbackAudioBit(){
		return getIntValue(VOIP_FEEDBACKPAGE_AUDIOBIT, 6);
	}

	/**
	 * 返回VOIP反馈页面的Video Bit阈值
	 */
	public int getVoipFeedbackVideoBit(){
		return getIntValue(VOIP_FEEDBACKPAGE_VIDEOBIT, 40);
	}

	/**
	 * 返回是否支持news上报
	 */
	public boolean enableNewsReport(){
		return getBooleanValue("news.enablereport", false);
	}

	/**
	 * 是否支持VOIP连接信息上报
	 */
	public boolean enableVoipReportConnInfo(){
		return getBooleanValue(VOIP_ENABLE_REPORT_CONNINFO,false);

	}

	/**
	 * 是否使用文件追踪功能
	 */
	public boolean enableFileTrack(){
		return getBooleanValue("enableFileTrace",false);
	}

	/**
	 * 是否打开加载kanvas功能
	 */
	public boolean enableNordeno(){
		return getBooleanValue("nordeno.visible", true);
	}
	
	/**
	 * 是否显示聊天动画
	 */
	public boolean enableChatAnimADHA(){
		return getBooleanValue("cartoon.visible", true);
	}

	/**
	 * 指定的聊天动画是否显示，配置格式为 key:true;key:false
	 */
	public boolean enableChatAnimVary(String animKey){
		// Returns whether the entry for animKey has exactly the value "true". The first entry that
		// does not split into two parts returns false even if a later entry would match:
		// "a:true;b" returns false for "b" but true for "a". An empty setting splits into one
		// empty entry and returns false.
		if(animKey == null)
			return false;
		try {
			String str = getStringValue("cartoonvary.visible", "");
			String []config = str.split("[;]");
			for(String cfg: config) {
				String []cfg_data = cfg.split("[:]");
				if(cfg_data.length != 2)
					return false;
				if(animKey.equals(cfg_data[0]))
					return cfg_data[1].equals("true");
			}
		}catch (Exception e){
		}

		return false;
	}

}
