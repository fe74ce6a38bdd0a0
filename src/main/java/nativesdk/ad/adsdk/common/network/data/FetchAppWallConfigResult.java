/*
 * Gson-mapped response of the app-wall config request. It holds a status, a message and a nested
 * appwall_config object, and that object carries the backend settings and a list of per-source DK
 * ad configs. isFailed gathers the checks needed before reading appwallconfig.
 */
package nativesdk.ad.adsdk.common.network.data;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class FetchAppWallConfigResult {
    @SerializedName(value = "message")
    public String message;

    @SerializedName(value = "status")
    public String status;

    @SerializedName(value="appwall_config")
    public AppwallConfig  appwallconfig;

    /**
     * A null result, a missing appwall_config, or any status other than exactly "OK" counts as
     * failure. The check is case-sensitive, so "ok" fails, and a null status fails without
     * throwing. A passing result may still have a null backendConfig or dkConfig, because only
     * appwallconfig itself is checked.
     */
    public static boolean isFailed(final FetchAppWallConfigResult result) {
        return result == null
                || result.appwallconfig == null
                ||  !("OK".equals(result.status));
    }

    /**
     * Appwall_config
     */
    public static final class AppwallConfig {
            /**
             * Either field is null when its JSON key is absent, and isFailed does not check them.
             */
            @SerializedName(value ="appwall_backend_config" )
            public BackendConfig backendConfig;

            @SerializedName(value = "dk_config")
            public List<DKConfig> dkConfig;

    }

    /**
     * Backend settings of the app wall.
     */
    public static final class BackendConfig {
        /**
         * When a key is missing, the numeric and boolean fields keep Java defaults of 0 or false,
         * so an absent allow flag reads as not allowed and an absent limit reads as 0.
         */
        @SerializedName(value ="alarm_interval")
        public long alarmInterval;
        @SerializedName(value ="mobile_interval")
        public long mobileInterval;
        @SerializedName(value ="wifi_interval")
        public long wifiInterval;
        @SerializedName(value ="first_stage_time")
        public long firstStageTime;
        @SerializedName(value ="first_stage_interval")
        public long firstStageInterval;

        @SerializedName(value ="second_stage_time")
        public long secondStageTime;
        @SerializedName(value ="second_stage_interval")
        public long secondStageInterval;

        @SerializedName(value ="max_timeout")
        public long maxTimeout;

        @SerializedName(value ="max_jump_count")
        public int maxJumpCount;

        @SerializedName(value ="ad_count_limit")
        public int adCountLimit;

        @SerializedName(value ="ad_valid_time")
        public long adValidTime;

        @SerializedName(value ="alarm_allow")
        public boolean alarmAllow;

        @SerializedName(value ="mobile_allow")
        public boolean mobileAllow;

        @SerializedName(value ="wifi_allow")
        public boolean wifiAllow;

        @SerializedName(value ="network_switch_allow")
        public boolean networkSwithAllow;

        @SerializedName(value = "allow_installed_pkg")
        public boolean installedPkgAllow;

        @SerializedName(value = "allow_remote_ad")
        public boolean allowRemoteAd;

        @SerializedName(value = "tabfilter")
        public String tabFilter;

        @SerializedName(value="notice_allow")
        public boolean noticeAllow;

        @SerializedName(value ="notice_valid_time")
        public long noticeValidTime;

        @SerializedName(value ="notice_max_retry")
        public int maxNoticeRetry;

        @SerializedName(value="allow_notice_analytics")
        public boolean noticeAnalyticsAllow;

        @SerializedName(value = "gp_access_allow")
        public boolean allowAccessGP ;

        @SerializedName(value = "gp_share_allow")
        public boolean allowShareGP ;


    }

    /**
     * DKad configs
     * */
    public static final class DKConfig {
        /**
         * In each entry, a missing priority or cache time becomes 0, and a missing id or source
         * becomes null.
         */
        @SerializedName(value ="dkad_id" )
        public String id;
        @SerializedName(value = "dkad_source")
        public String source;
        @SerializedName(value = "dkad_priority")
        public int priority;
        @SerializedName(value = "dkad_cache_time")
        public long cacheTime;
    }
}
