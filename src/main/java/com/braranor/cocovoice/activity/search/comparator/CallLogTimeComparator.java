/*
 * Sorts call log entries newest first by message time, casting the raw Comparator's arguments to
 * CallLogModel.
 */
package com.braranor.cocovoice.activity.search.comparator;

import com.braranor.cocovoice.dao.model.calllog.CallLogModel;

import java.util.Comparator;

public class CallLogTimeComparator implements Comparator {
    @Override
    public int compare(Object obj1, Object obj2) {
        CallLogModel item1 = (CallLogModel) obj1;
        CallLogModel item2 = (CallLogModel) obj2;
        return compareByMsgTime(item1, item2);
    }

    public int compareByMsgTime(CallLogModel item1, CallLogModel item2) {
        long time1 = item1.getMsgTime();
        long time2 = item2.getMsgTime();

        // Times 500 and 900 give 1, so the entry at 900 sorts ahead.
        if (time2 > time1) return 1;
        if (time2 < time1) return -1;
        return 0;
    }
}
