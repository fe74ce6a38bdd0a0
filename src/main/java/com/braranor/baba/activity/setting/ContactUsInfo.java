/*
 * Gathers account, device, network and storage details into string fields when the object is
 * created, and toString renders them as a labeled multi-line support report. Collection happens
 * only if a user is signed in; otherwise every field stays null and each label prints "null".
 * Values are read once, so fresh readings need a new instance.
 */
package com.braranor.baba.activity.setting;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.braranor.baba.BabaAppRuntime;
import com.braranor.baba.BabaApplication;
import com.braranor.cocovoice.activity.setting.LanguageSettingHelper;
import com.braranor.cocovoice.bizlogicservice.CocoBizServiceMgr;
import com.braranor.cocovoice.dao.LoginedUserMgr;
import com.braranor.cocovoice.dao.model.CurrentUser;
import com.braranor.cocovoice.utils.HelperFunc;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ContactUsInfo {
	
	public ContactUsInfo(){
		CurrentUser currentLoginedUser = LoginedUserMgr.getCurrentLoginedUser();
		if(currentLoginedUser != null){
			// The user id is shown with a leading plus, as a phone number.
			debugInfo = "+"+currentLoginedUser.getUserId();
			version = BabaApplication.getVersionName();
			description = "8930";
			// This account country is overwritten below by the SIM or network country; the account
			// value still reaches the report through countryCode.
			country = currentLoginedUser.getCountry();
			language = LanguageSettingHelper.getInstance().getAppLanguage();
			manufacturer = android.os.Build.MANUFACTURER;
			model = android.os.Build.MODEL;
			osVersion = android.os.Build.VERSION.RELEASE;
			// Records "on" or "off" from the connection service at construction time.
			connectionState = (CocoBizServiceMgr.getConnectionService().isConnected()? "on":"off");
			TelephonyManager tM=(TelephonyManager)BabaApplication.getAppContext().getSystemService(Context.TELEPHONY_SERVICE);
			// The SIM country is preferred, with the network country as the fallback when the SIM
			// reports an empty value; carrier is chosen the same way.
			country = tM.getSimCountryIso();
			if(TextUtils.isEmpty(country)){
				country = tM.getNetworkCountryIso();
			}
			carrier = tM.getSimOperatorName();
			if(TextUtils.isEmpty(carrier)){
				carrier = tM.getNetworkOperatorName();
			}
			simOperator = tM.getSimOperator();
			// Free-space strings come from SDcardHelper: false reads internal data storage, true
			// reads the external storage directory.
			builtInFreeSpace = SDcardHelper.getAvailaleSizeStr(false);
			removableFreeSpace = SDcardHelper.getAvailaleSizeStr(true);
			countryCode = currentLoginedUser.getCountry()+" "+currentLoginedUser.getCountryPhone();
			target = "release";
			product = android.os.Build.PRODUCT;
			device = android.os.Build.DEVICE;
			build = android.os.Build.DISPLAY;
			kernelVersion = System.getProperty("os.version"); // 内核版本
			interfaceType = HelperFunc.getNetworkType(BabaApplication.getAppContext());
			phoneType = HelperFunc.getPhoneType();
			networkSubType = HelperFunc.getNetworkSubType(tM.getNetworkType());;
			dataRoaming = String.valueOf(HelperFunc.isDataRoaming());
			telRoaming = String.valueOf(tM.isNetworkRoaming());
			// Uses the server-adjusted clock, formatted as ISO 8601 with milliseconds and the
			// device's time-zone offset.
			deviceTime = new SimpleDateFormat( "yyyy-MM-dd'T'HH:mm:ss.SSSZ").format(new Date(BabaAppRuntime.getInstance().getServerTimeMillisecond()));
			
		}
	}
	
	private String debugInfo;
	private String version;
	private String description;
	private String country;
	private String language;
	private String carrier;
	private String manufacturer;
	private String model;
	private String osVersion;
	private String connectionState;
	private String simOperator;
	private String builtInFreeSpace;
	private String removableFreeSpace;
	private String countryCode;
	private String target;
	private String product;
	private String device;
	private String build;
	private String kernelVersion;
	private String interfaceType;
	private String deviceTime;
	private String phoneType;
	private String networkSubType;
	private String dataRoaming;
	private String telRoaming;
	
	public String toString(){
		// Each field goes on its own CRLF-separated line under a short label, in the order listed
		// here.
		return " \r\n --Support Info--  "
			+" \r\n Debug_info:"+debugInfo
			+" \r\n Version:"+version
			+" \r\n Description:"+description
			+" \r\n LC:"+country
			+" \r\n LG:"+language
			+" \r\n Carrier:"+carrier
			+" \r\n Manufacturer:"+manufacturer
			+" \r\n Model:"+model
			+" \r\n OS:"+osVersion
			+" \r\n Socket_Conn:"+connectionState
			+" \r\n SIM_MCC_MNC:"+simOperator
			+" \r\n Free_Space_Built_In:"+builtInFreeSpace
			+" \r\n Free_Space_Removable:"+removableFreeSpace
			+" \r\n CCode:"+countryCode
			+" \r\n Target:"+target
			+" \r\n Product:"+product
			+" \r\n Device:"+device
			+" \r\n Build:"+build
			+" \r\n Kernel:"+kernelVersion
			+" \r\n Interface:"+interfaceType
			+" \r\n Device_ISO8601:"+deviceTime
			+" \r\n Phone_Type:"+phoneType
			+" \r\n Network_Type:"+networkSubType
			+" \r\n Data_roaming:"+dataRoaming 
			+" \r\n Tel_roaming:"+telRoaming;
	}
}
