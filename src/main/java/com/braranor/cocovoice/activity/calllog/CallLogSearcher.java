/*
 * Filters a list of call logs down to those matching a search pattern. Each log is tested first on
 * its display name; if that fails, a point-to-point call is tested on its call id, and a group
 * call is tested on each member id of the session built from its blob's group id and room id.
 * Matching logs keep their input order in a new list, and the result size is written to the debug
 * log.
 */
package com.braranor.cocovoice.activity.calllog;

import android.text.TextUtils;

import com.obrilia.android.util.AZusLog;
import com.braranor.baba.activity.groupcall.GroupCallSession;
import com.braranor.cocovoice.dao.model.blobs.GroupCallLogBlob;
import com.braranor.cocovoice.dao.model.calllog.CallLogModel;
import com.braranor.cocovoice.dao.model.calllog.GroupCallLogModel;
import com.braranor.cocovoice.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class CallLogSearcher {
    public static final String TAG = "a";
    /**
     * 根据关键字搜索召集
     */
    public static List<CallLogModel> searchCallLogs(List<CallLogModel> callLogs, String pattern) {
        List<CallLogModel> tempList = new ArrayList<CallLogModel>();
        // An empty or null pattern gives an empty result, not the whole input list.
        if (TextUtils.isEmpty(pattern))
            return tempList;

        if (AppUtils.isEmpty(callLogs))
            return tempList;

        for (CallLogModel log : callLogs) {
            boolean findPatternInLog = false;

            String displayName = log.getDisplayName();
            if (AppUtils.matchesPattern(displayName, pattern)) {
                findPatternInLog = true;
            } else if (log.isP2pCall()) {
                if (AppUtils.matchesPattern(log.getCallId(), pattern)) {
                    findPatternInLog = true;
                }
            } else if (log.isGroupCall()) {
                // The cast relies on isGroupCall() being true only for GroupCallLogModel
                // instances; any other subclass would throw ClassCastException here.
                GroupCallLogModel groupLog = (GroupCallLogModel) log;
                GroupCallLogBlob blob = groupLog.getBlobObj();
                long gid = blob.getGid();
                String roomId = blob.getRoomId();
                GroupCallSession model = new GroupCallSession(gid, roomId);
                List<Long> memberList = model.getMemberIds();
                for (long memberId : memberList) {
                    // The id is turned into its decimal text before matching, so id 12345 is
                    // tested as "12345"; the loop stops at the first member that matches.
                    if (AppUtils.matchesPattern("" + memberId, pattern)) {
                        findPatternInLog = true;
                        break;
                    }
                }
            }

            if (findPatternInLog) {
                tempList.add(log);
            }
        }
        AZusLog.d(TAG, "search callLogs result size = " + tempList.size());

        return tempList;
    }
}
