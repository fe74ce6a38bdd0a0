/*
 * Holds one call-feedback report: the two user ids, creation time, call type, issue codes, free
 * text and the request base header. ReportVoipCauseUtil copies these fields into its request,
 * stores beans as JSON for later retries and matches them by createdTime.
 */
package com.braranor.cocovoice.activity.chat.util;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;

import zus.im.tcplogin.proto.MobRequestBase;

public class ReportVoipCauseBean implements Serializable {
    public long uid;
    public long partUid;
    public long createdTime;
    public int voipType;
    public List<Integer> feedBackIssues;
    public String otherInfo;
    public MobRequestBase mobRequestBase;

    /**
     * Values for voipType.
     */
    public static int VOIP_TYPE_AUDIO = 0;
    public static int VOIP_TYPE_VIDEO = 1;

    @Override
    public String toString() {
        // Null fields print as null, and feedBackIssues is formatted as an array, e.g. [1, 3].
        return new StringBuilder()
                .append("[ uid = ").append(uid)
                .append(", partUid = ").append(partUid)
                .append(", createdTime = ").append(createdTime)
                .append(", voipType = ").append(voipType)
                .append(", feedBackIssues = ").append(feedBackIssues == null ? "null" : Arrays.toString(feedBackIssues.toArray(new Integer[feedBackIssues.size()])))
                .append(", otherInfo = ").append(otherInfo == null ? "null" : otherInfo)
                .append(", mobRequestBase = ").append(mobRequestBase == null ? "null" : mobRequestBase.toString())
                .append(" ]")
                .toString();
    }
}
