/*
 * Turns call log models into list item data and sorts those items newest first through
 * CallLogItemSort. It also filters raw call logs by a search key. The two-argument bind delegates
 * to the full overload with searching off and an empty key.
 */
package com.braranor.cocovoice.activity.calls.item;

import android.text.TextUtils;

import com.obrilia.android.util.AZusLog;
import com.braranor.baba.activity.groupcall.GroupCallData;
import com.braranor.cocovoice.activity.base.CocoBaseActivity;
import com.braranor.cocovoice.dao.model.blobs.GroupCallLogBlob;
import com.braranor.cocovoice.dao.model.calllog.CallLogModel;
import com.braranor.cocovoice.dao.model.calllog.GroupCallLogModel;
import com.braranor.cocovoice.utils.HelperFunc;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class CallItemDataHelper {
    public static final String TAG = CallItemDataHelper.class.getSimpleName();

    public static List<CallLogListItemData> bindCallsListItemData(List<CallLogModel> callLogs, CocoBaseActivity activity) {
        return bindCallsListItemData(callLogs, activity, false, "");
    }

    /**
     * Keeps the input order and creates one item per log; sorting is a separate step.
     */
    public static List<CallLogListItemData> bindCallsListItemData(List<CallLogModel> callLogs, CocoBaseActivity activity, boolean isSearching, String searchKey) {
        List<CallLogListItemData> callItemDatas = new ArrayList();
        for (CallLogModel callLog : callLogs) {
            callItemDatas.add(new CallLogListItemData(callLog, activity, isSearching, searchKey));
        }
        return callItemDatas;
    }

    /**
     * Sorts the given list in place by message time, newest first.
     */
    public static void sortCallsListItemData(List<CallLogListItemData> callItemDatas) {
        Collections.sort(callItemDatas, new CallLogItemSort());
    }

    /**
     * Returns a new list, which stays empty when the key or the input is empty. Matching ignores
     * case and first tries the display name. Failing that, a p2p call tries its call id and a
     * group call tries each member uid as decimal text; for example, the key "12" matches uid
     * 51234.
     */
    public static List<CallLogModel> filterCallLogs(List<CallLogModel> callLogs, String searchKey) {
        List<CallLogModel> searchCallLogs = new ArrayList();
        if (!TextUtils.isEmpty(searchKey) && !HelperFunc.isEmpty(callLogs)) {
            for (CallLogModel callLog : callLogs) {
                boolean match = HelperFunc.containsIgnoreCase(callLog.getDisplayName(), searchKey);
                if (!match && callLog.isP2pCall()) {
                    match = HelperFunc.containsIgnoreCase(callLog.getCallId(), searchKey);
                } else if (!match && callLog.isGroupCall()) {
                    // match against the uids of the group call's members
                    GroupCallLogBlob logBlob = ((GroupCallLogModel) callLog).getBlobObj();
                    // GroupCallData is built from the blob's gid and room id only to read its
                    // member uid list.
                    GroupCallData data = new GroupCallData(logBlob.getGid(), logBlob.getRoomId());
                    Iterator uidIterator = data.getMemberUidList().iterator();

                    while (uidIterator.hasNext()) {
                        // The iterator is raw, so each element is cast back to Long before turning
                        // it into text.
                        long uid = (Long) uidIterator.next();
                        if (HelperFunc.containsIgnoreCase("" + uid, searchKey)) {
                            match = true;
                            break;
                        }
                    }
                }

                if (match) {
                    searchCallLogs.add(callLog);
                }
            }

            // Logged only when a search actually ran.
            AZusLog.d(TAG, "search callLogs result size = " + searchCallLogs.size());
        }

        return searchCallLogs;
    }
}
