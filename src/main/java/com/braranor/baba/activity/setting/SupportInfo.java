/*
 * Collects a snapshot of the current user, app, device, SIM, network and storage state when
 * constructed, and toString renders it as labelled text lines. Every value is captured once in the
 * constructor, so later changes are not reflected. Free space comes from StorageInfo, and the
 * device time is taken from the session's server time rather than the local clock.
 */
package com.braranor.baba.activity.setting;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.braranor.baba.BabaApplication;
import com.braranor.baba.SessionManager;
import com.braranor.cocovoice.activity.setting.LanguageManager;
import com.braranor.cocovoice.bizlogicservice.ServiceLocator;
import com.braranor.cocovoice.dao.LoginedUserManager;
import com.braranor.cocovoice.dao.model.CurrentUser;
import com.braranor.cocovoice.utils.AppUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 支持模块的info
 */
public class SupportInfo {
  /**
   * All fields are strings formatted at construction; any left unset print as "null" in toString.
   */
  private String debugInfo;
  private String version;
  private String description;
  private String localCountry;
  private String language;
  private String carrier;
  private String manufacturer;
  private String model;
  private String osVersion;
  private String socketConnection;
  private String simMccMnc;
  private String builtInFreeSpace;
  private String removableFreeSpace;
  private String countryCode;
  private String target;
  private String product;
  private String device;
  private String build;
  private String kernel;
  private String networkInterface;
  private String phoneType;
  private String networkType;
  private String dataRoaming;
  private String telRoaming;
  private String deviceTime;
  
  public SupportInfo (){
    CurrentUser user = LoginedUserManager.getCurrentUser();
    // Without a logged-in user the constructor stops here and every field stays null.
    if(user == null) {
      return;
    }
    // The user id is prefixed with "+".
    debugInfo = "+"+user.getUserId();
    version = BabaApplication.getVersionName();
    description ="13902";
    localCountry = user.getCountry();
    LanguageManager.getInstance();
    language =  LanguageManager.getCurrentLanguage();
    manufacturer = Build.MANUFACTURER;
    model = Build.MODEL;
    osVersion =Build.VERSION.RELEASE;
    socketConnection = ServiceLocator.getConnectionService().isConnected()?"on":"off";
    TelephonyManager telephonyManager = (TelephonyManager)(BabaApplication.getAppContext().getSystemService(Context.TELEPHONY_SERVICE));
    // The user's country set above is overwritten by the SIM country ISO, falling back to the
    // network country when the SIM reports none.
    localCountry = telephonyManager.getSimCountryIso();
    if (TextUtils.isEmpty(localCountry)) {
      localCountry = telephonyManager.getNetworkCountryIso();
    }
    carrier = telephonyManager.getSimOperatorName();
    // The operator name follows the same SIM-first, network-fallback rule as the country.
    if (TextUtils.isEmpty(carrier)) {
      carrier = telephonyManager.getNetworkOperatorName();
    }
    simMccMnc = telephonyManager.getSimOperator();
    // Built-in space reads the data partition and removable space reads external storage, each as
    // bytes plus an MB/GB figure.
    builtInFreeSpace = StorageInfo.getFreeSpaceText(false);
    removableFreeSpace = StorageInfo.getFreeSpaceText(true);
    // Unlike localCountry, this keeps the user's stored country, joined to the country phone code
    // by a space.
    countryCode = user.getCountry()+" "+user.getCountryPhone();
    target = "release";
    product = Build.PRODUCT;
    device = Build.DEVICE ;
    build = Build.DISPLAY;
    kernel = System.getProperty("os.version");
    networkInterface = AppUtils.getIpAddress(BabaApplication.getAppContext());
    phoneType = AppUtils.getPhoneType();
    networkType = AppUtils.getNetworkTypeName(telephonyManager.getNetworkType());
    dataRoaming = String.valueOf(AppUtils.isDataRoamingEnabled());
    telRoaming = String.valueOf(telephonyManager.isNetworkRoaming());
     
    
    // The pattern gives milliseconds and a numeric zone offset, e.g.
    // "2020-01-02T03:04:05.006+0800", using the device's default time zone.
    SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");//设置日期格式
    // Formats the session's server time, not the device clock, despite the field name.
    deviceTime = df.format(new Date(SessionManager.getInstance().getServerTime()));
  }
  
 @Override
public String toString() {
  // Each entry is a label and value ending in " \r\n"; the first line is blank and the last entry
  // has no line ending.
  StringBuilder sb = new StringBuilder();
  sb.append(" ").append("\r\n");
  sb.append(" --Support Info-- ").append(" \r\n");
  sb.append(" Debug_info:").append(debugInfo).append(" \r\n");
  sb.append(" Version:").append(version).append(" \r\n");
  sb.append(" Description:").append(description).append(" \r\n");
  sb.append(" LC:").append(localCountry).append(" \r\n");
  sb.append(" LG:").append(language).append(" \r\n");
  sb.append(" Carrier:").append(carrier).append(" \r\n");
  sb.append(" Manufacturer:").append(manufacturer).append(" \r\n");
  sb.append(" Model:").append(model).append(" \r\n");
  sb.append(" OS:").append(osVersion).append(" \r\n");
  sb.append(" Socket_Conn:").append(socketConnection).append(" \r\n");
  sb.append(" SIM_MCC_MNC:").append(simMccMnc).append(" \r\n");
  sb.append(" Free_Space_Built_In:").append(builtInFreeSpace).append(" \r\n");
  sb.append(" Free_Space_Removable:").append(removableFreeSpace).append(" \r\n");
  sb.append(" CCode:").append(countryCode).append(" \r\n");
  sb.append(" Target:").append(target).append(" \r\n");
  sb.append(" Product:").append(product).append(" \r\n");
  sb.append(" Device:").append(device).append(" \r\n");
  sb.append(" Build:").append(build).append(" \r\n");
  sb.append(" Kernel:").append(kernel).append(" \r\n");
  sb.append(" Interface:").append(networkInterface).append(" \r\n");
  // Device time sits between Interface and Phone_Type in the output, not in field order.
  sb.append(" Device_ISO8601:").append(deviceTime).append(" \r\n");
  sb.append(" Phone_Type:").append(phoneType).append(" \r\n");
  sb.append(" Network_Type:").append(networkType).append(" \r\n");
  sb.append(" Data_roaming:").append(dataRoaming).append(" \r\n");
  sb.append(" Tel_roaming:").append(telRoaming);
  return sb.toString();
}


}
