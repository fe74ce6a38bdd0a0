package com.braranor.cocovoice.utils;

/**
 * Preference keys of the moments pages (the same keys as SharedPrefConstants).
 */
public class PrefKeys {
    public static final String keyOldestTopicId = SharedPrefConstants.PREFENCE_OLDEST_TOPICID;
    public static final String keyNextPageMinTopicId = SharedPrefConstants.PREFENCE_NEXTPAGE_MIN_TOPICID;
    public static final String keySnsPageSize = SharedPrefConstants.PREFENCE_SNSPAGESIZE;
    public static final String keySnsStrangerLimit = SharedPrefConstants.PREFENCE_SNSSTRANGERLIMIT;
}
