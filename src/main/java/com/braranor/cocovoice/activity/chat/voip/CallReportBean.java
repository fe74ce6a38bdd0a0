/*
 * Serializable record of one call-quality feedback report: ReportSubmitter copies its fields into
 * the request and stores unsent reports as JSON. toString prints every field and writes "null" for
 * a missing list, text or base info, for use in log lines.
 */
package com.braranor.cocovoice.activity.chat.voip;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;

import zus.im.tcplogin.proto.MobRequestBase;

public class CallReportBean implements Serializable
{
    public long uid;
    public long partUid;
    /**
     * ReportSubmitter uses this value alone as the report's identity when it deduplicates or
     * removes pending reports.
     */
    public long createdTime;
    public int voipType;
    public List<Integer> feedBackIssues;
    public String otherInfo;
    public MobRequestBase baseInfo;

    /**
     * Static, so these counters are shared by the whole class and are not per-report state.
     */
    public static int reportCount = 0;

    public static int reportVersion = 1;

    @Override
    public String toString() {
        return "[ uid = " + uid +
                ", partUid = " + partUid +
                ", createdTime = " + createdTime +
                ", voipType = " + voipType +
                ", feedBackIssues = " + (feedBackIssues == null ? "null" : Arrays.toString(feedBackIssues.toArray(new Integer[feedBackIssues.size()]))) +
                ", otherInfo = " + (otherInfo == null ? "null" : otherInfo) +
                ", mobRequestBase = " + (baseInfo == null ? "null" : baseInfo.toString()) +
                " ]";
    }
}
