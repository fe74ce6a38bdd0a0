package nativesdk.ad.adsdk.common.network.data;

import com.google.a.a.c;

import java.util.List;

public class FetchAppWallConfigResult {
    @c(a = "message")
    public String message;

    @c(a = "status")
    public String status;

    @c(a="appwall_config")
    public AppwallConfig  appwallconfig;

    public static boolean isFailed(final FetchAppWallConfigResult result) {
        return result == null
                || result.appwallconfig == null
                ||  !("OK".equals(result.status));
    }

    /**
     * Appwall_config
     */
    public static final class AppwallConfig {
            @c(a ="appwall_backend_config" )
            public BackendConfig backendConfig;

            @c(a = "dk_config")
            public List<DKConfig> dkConfig;

    }

    /**
     * Backend settings of the app wall.
     */
    public static final class BackendConfig {
        @c(a ="alarm_interval")
        public long alarmInterval;
        @c(a ="mobile_interval")
        public long mobileInterval;
        @c(a ="wifi_interval")
        public long wifiInterval;
        @c(a ="first_stage_time")
        public long firstStageTime;
        @c(a ="first_stage_interval")
        public long firstStageInterval;

        @c(a ="second_stage_time")
        public long secondStageTime;
        @c(a ="second_stage_interval")
        public long secondStageInterval;

        @c(a ="max_timeout")
        public long maxTimeout;

        @c(a ="max_jump_count")
        public int maxJumpCount;

        @c(a ="ad_count_limit")
        public int adCountLimit;

        @c(a ="ad_valid_time")
        public long adValidTime;

        @c(a ="alarm_allow")
        public boolean alarmAllow;

        @c(a ="mobile_allow")
        public boolean mobileAllow;

        @c(a ="wifi_allow")
        public boolean wifiAllow;

        @c(a ="network_switch_allow")
        public boolean networkSwithAllow;

        @c(a = "allow_installed_pkg")
        public boolean installedPkgAllow;

        @c(a = "allow_remote_ad")
        public boolean allowRemoteAd;

        @c(a = "tabfilter")
        public String tabFilter;

        @c(a="notice_allow")
        public boolean noticeAllow;

        @c(a ="notice_valid_time")
        public long noticeValidTime;

        @c(a ="notice_max_retry")
        public int maxNoticeRetry;

        @c(a="allow_notice_analytics")
        public boolean noticeAnalyticsAllow;

        @c(a = "gp_access_allow")
        public boolean allowAccessGP ;

        @c(a = "gp_share_allow")
        public boolean allowShareGP ;


    }

    /**
     * DKad configs
     * */
    public static final class DKConfig {
        @c(a ="dkad_id" )
        public String id;
        @c(a = "dkad_source")
        public String source;
        @c(a = "dkad_priority")
        public int priority;
        @c(a = "dkad_cache_time")
        public long cacheTime;
    }
}
