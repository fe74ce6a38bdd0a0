package com.braranor.cocovoice.activity.search.comparator;

import com.braranor.cocovoice.dao.model.calllog.CallLogModel;

import java.util.Comparator;

/**
 * Orders call logs newest first: the larger msg time sorts earlier, and equal times compare as 0.
 */
public class CallLogTimeComparator implements Comparator {
    @Override
    public int compare(Object obj1, Object obj2) {
        CallLogModel uri1 = (CallLogModel) obj1;
        CallLogModel uri2 = (CallLogModel) obj2;
        return compareByMsgTime(uri1, uri2);
    }

    public int compareByMsgTime(CallLogModel item1, CallLogModel item2) {
        long rowID1 = item1.getMsgTime();
        long rowID2 = item2.getMsgTime();

        if (rowID2 > rowID1) return 1;
        if (rowID2 < rowID1) return -1;
        return 0;
    }
}
