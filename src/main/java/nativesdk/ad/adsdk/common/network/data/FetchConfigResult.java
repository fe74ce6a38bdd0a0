/*
 * Gson-mapped response of the general config request. The JSON "data" object is read into Config
 * next to the top-level status and message. Config holds cache, popup and reporting settings as
 * ints, plus a list of popup package-name entries.
 */
package nativesdk.ad.adsdk.common.network.data;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Result of the config request
 *
 */
public class FetchConfigResult {
    @SerializedName(value = "data")
    public Config config;

    /**
     * status and message have no SerializedName, so Gson maps them from JSON keys that match the
     * field names exactly.
     */
    public String status;

    public String message;

    /**
     * Config data
     */
    public static final class Config {
        @SerializedName(value = "ad_cache_count")
        public int adCacheCount;

        @SerializedName(value = "ad_cache_time")
        public int adCacheTime;

        @SerializedName(value = "browser_daily_popup_times")
        public int browserDailyPopupTimes;

        @SerializedName(value = "browser_popup_delay")
        public int browserPopupDelay;

        @SerializedName(value = "browser_popup_interval")
        public int browserPopupInterval;

        /**
         * This flag and isReportStatLog are ints rather than booleans, and a missing key leaves
         * them at 0.
         */
        @SerializedName(value = "browser_is_all_popup")
        public int browserIsAllPopup;

        @SerializedName(value = "lucky_url")
        public String luckyUrl;

        @SerializedName(value = "inmobi_daily_popup_times")
        public int inmobiDailyPopupTimes;

        @SerializedName(value = "inmobi_daily_popup_interval")
        public int inmobiDailyPopupInterval;

        @SerializedName(value = "cache_time")
        public int configCacheTime;

        @SerializedName(value = "is_report_stat_log")
        public int isReportStatLog;

        /**
         * Each list item must be a JSON object with a "name" key, not a bare string, to map onto
         * PackageName.
         */
        @SerializedName(value = "popup_package_name")
        public List<PackageName> popupPackageNames;

        @SerializedName(value = "install_daily_popup_times")
        public int installDailyPopupTimes;
        
        @SerializedName(value = "install_daily_interval")
        public int installDailyPopupInterval;
    }

    /**
     * Package name entry of the popup list
     *
     */
    public static class PackageName {
        public String name;
    }


}
