/*
 * Parses an app version check reply and answers upgrade questions from it. The constructor reads
 * each field from the decrypted payload, where a missing key gives -1, null or false. needUpdate
 * combines the upgrade type with a version comparison, while isNeedupdate compares versions only.
 * exceedExpiredTime checks the package expiry against the server time that the parent constructor
 * stores in SessionManager. Several methods read application-wide state such as the version name,
 * preferences and the update manager, so their answers can change between calls.
 */
package com.braranor.cocovoice.httpservice.bean;

import android.content.Context;
import android.text.TextUtils;

import com.obrilia.android.util.AZusLog;
import com.braranor.baba.BabaApplication;
import com.braranor.baba.SessionManager;
import com.braranor.cocovoice.httpservice.AesRsaKeyHelper;
import com.braranor.cocovoice.httpservice.action.AppUpdateManager;
import com.braranor.cocovoice.utils.VersionUtils;

import java.math.BigDecimal;

import org.json.JSONObject;

public class CheckVersionBean extends HttpsBeanBase {
    private static final String TAG = CheckVersionBean.class.getSimpleName();

    /**
     * Upgrade type codes; a missing upgradetype parses to -1, which matches none of them.
     */
    public static final int UPGRADETYPE_NO_NEED      = 0;
    public static final int UPGRADETYPE_NORMAL_UPGRADE = 1;
    public static final int UPGRADETYPE_FROCE_UPGRADE  = 2;


    private boolean alert   = false;
    private int upgradetype = UPGRADETYPE_NO_NEED;
    private long checkcycle = 0;
    private String latestversion = "";
    private String updatedesc    = "";
    private String marketurl = "" ;
    private String backupurl = "" ;
    private boolean forcedownloadapk = false ;
    private String upgradeinfo = "";
    private long expiredTime;
    private double apkSize;

    public final static String ALERT = "alert";
    public final static String UPGRADETYPE = "upgradetype";
    public final static String CHECKCYCLE = "checkcycle";
    public final static String LATESTVERSION = "latestversion";
    public final static String UPDATEDESC = "updatedesc";
    public final static String MARKETUPGRADEURL = "marketupgradeurl";
    public final static String BACKUPUPGRADEURL = "backupupgradeurl";
    //是否强制下载apk
    public final static String FORCEDOWNLOADAPK = "forcedownloadapk";
    //升级描叙信息
    public final static String UPGRADEINFO = "upgradeinfo";
    //升级包的过期时间
    public final static String EXPIREDTIME = "expiredtime";
    public final static String APKSIZE = "apksize";


    public CheckVersionBean(JSONObject json, AesRsaKeyHelper helper) {
        super(json, helper);
        AZusLog.d("CheckVersionAction","dataJson = " + dataJson);
        this.upgradetype = getInt(UPGRADETYPE,dataJson);
        this.alert = getBoolean(ALERT,dataJson);
        this.checkcycle = getLong(CHECKCYCLE,dataJson);
        this.latestversion = getString(LATESTVERSION,dataJson);
        this.updatedesc = getString(UPDATEDESC,dataJson);
        this.marketurl = getString(MARKETUPGRADEURL,dataJson);
        this.backupurl = getString(BACKUPUPGRADEURL,dataJson);
        this.forcedownloadapk = getBoolean(FORCEDOWNLOADAPK,dataJson);
        this.upgradeinfo = getString(UPGRADEINFO,dataJson);
        this.expiredTime = getLong(EXPIREDTIME,dataJson);
        this.apkSize = getDouble(APKSIZE,dataJson);
    }

    public boolean isForcedownloadapk() {
        return forcedownloadapk;
    }

    public boolean needAlertUpdate(){
        return alert;
    }


    /**
     * 是否需要升级
     * @return
     */
    public boolean needUpdate() {
        // True only for type 1 or 2 together with a negative result from comparing the installed
        // version name against latestversion; any exception thrown while comparing gives false.
        try {
            return this.upgradetype >= UPGRADETYPE_NORMAL_UPGRADE && VersionUtils.compareVersion(BabaApplication.getVersionName(), this.latestversion) < 0;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 是否需要强制升级
     * @return
     */

    public boolean needForceUpdate() {
        // needUpdate's version check is not applied here, so this can be true even when the
        // installed version is already current.
        return this.upgradetype == UPGRADETYPE_FROCE_UPGRADE;
    }

    /**
     * 升级类型
     * UPGRADETYPE_NO_NEED      无需升级
     * UPGRADETYPE_NORMAL_UPGRADE 提示升级
     * UPGRADETYPE_FROCE_UPGRADE  强制升级
     *
     * @return
     */
    public int getUpgradetype() {
        return this.upgradetype;
    }

    /**
     *  两次检测的间隔时间，单位：秒
     * @return
     */
    public long getCheckcycle() {
        // A missing value (-1) or zero falls back to 14400 seconds, which is four hours. The
        // default is written back, so toString shows the raw value only until this getter has run.
        if(this.checkcycle<=0){
        	checkcycle = 14400L;
        	AZusLog.d(TAG, " checkcycle <= 0 , 设为默认值checkcycle = 4*3600");
        }
        return this.checkcycle;
    }

    /**
     * 返回服务器当前最新的版本
     * @return
     */
    public String getLatestversion() {
        return latestversion;
    }

    /**
     *  更新描述
     * @return
     */
    public String getUpdatedesc() {
        return updatedesc;
    }

    public String getMarketurl() {
        return this.marketurl;
    }

    public String getBackupurl() {
        return this.backupurl;
    }

    public String getUpgradeinfo() {
        return this.upgradeinfo;
    }

    public double getApkSize() {
        try {
            // Divides by 1024 twice and rounds half up to one decimal: 16,000,000 becomes 15.2587…
            // and returns 15.3, and a missing size (-1.0) comes out as 0.0. BigDecimal throws for
            // NaN or infinity, which parseDouble can produce, and in that case the unrounded value
            // is returned.
            return new BigDecimal(apkSize / 1024 / 1024).setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
        } catch (Exception e) {
            return apkSize;
        }
    }

    public void setApkSize(double apkSize) {
        this.apkSize = apkSize;
    }

    @Override
    public String toString() {
        return "CheckVersionBean{" +
                "alert=" + alert +
                ", upgradetype=" + upgradetype +
                ", checkcycle=" + checkcycle +
                ", latestversion='" + latestversion + '\'' +
                ", updatedesc='" + updatedesc + '\'' +
                ", marketurl='" + marketurl + '\'' +
                ", backupurl='" + backupurl + '\'' +
                ", forcedownloadapk=" + forcedownloadapk +
                ", upgradeinfo='" + upgradeinfo + '\'' +
                ", expiredTime=" + expiredTime +
                ", apkSize=" + apkSize +
                '}';
    }

    /**
     * Unlike needUpdate, this ignores upgradetype and uses AppUpdateManager.compareVersion with
     * the server version first; only a result of exactly 1 counts as an update.
     */
    public boolean isNeedupdate(){
        String serverVersion = latestversion;
        String localVersion  = BabaApplication.getVersionName();
        AZusLog.d(TAG, "serverVersion = "+ serverVersion);
        AZusLog.d(TAG, "localVersion = "+localVersion);
        // An empty or missing latestversion, or no local version name, means no update.
        if(TextUtils.isEmpty(serverVersion) || TextUtils.isEmpty(localVersion)){
            return false;
        }
        try {
            int result = AppUpdateManager.compareVersion(serverVersion, localVersion);
            return result == 1 ;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }



    public boolean exceedExpiredTime(){
        // SessionManager's time is updated by HttpsBeanBase whenever a parsed reply carries a
        // positive servertime, and it must share expiredTime's unit for the comparison below to
        // hold.
        long dateline = SessionManager.getInstance().getServerTime();//服务器时间
        AZusLog.d(TAG, "expiredTime = "+ expiredTime);
        AZusLog.d(TAG, "getServerTime now = " + dateline);
        AZusLog.d(TAG, "手机系统时间 = " + System.currentTimeMillis());
        String currentVersionName = BabaApplication.getVersionName();
        // Reads the version name saved in the private "versioname" preferences file, defaulting to
        // an empty string when none was saved.
        String oldVersionName = BabaApplication.getAppContext().getSharedPreferences("versioname", Context.MODE_PRIVATE).getString("versionname", "");
        AZusLog.d(TAG, "currentVersionName == " + currentVersionName);
        AZusLog.d(TAG, "oldVersionName == " + oldVersionName);
        // Expiry is only judged when the saved name equals the running version; a missing expiry
        // (-1) or zero never counts as expired.
        if(oldVersionName.equals(currentVersionName)){
            if ((this.expiredTime > 0)&&(this.expiredTime < dateline)){
                AZusLog.d(TAG, "版本过期了 ");
                return true;
            }
        }
        return false;
    }


    public boolean needForcePopWindow(){
        // Also true whenever the update manager reports its APK ready, even when the upgrade type
        // is normal or absent.
        return needForceUpdate() || AppUpdateManager.getInstance().isApkReady();
    }

    public boolean isValidData(){
        // A missing expiredtime parses to -1, so replies without it count as invalid.
        return expiredTime > 0;
    }



}
