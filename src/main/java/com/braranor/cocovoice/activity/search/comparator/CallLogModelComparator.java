/*
 * Orders call logs newest first by message time, and equal times compare as 0. The times are
 * compared directly rather than subtracted, so large long values cannot overflow the int result.
 */
package com.braranor.cocovoice.activity.search.Comparator;

import com.braranor.cocovoice.dao.model.calllog.CallLogModel;

import java.util.Comparator;

public class CallLogModelComparator implements Comparator<CallLogModel> {
    @Override
    public int compare(CallLogModel lhs, CallLogModel rhs) {
        long ltime = lhs.getMsgTime();
        long rtime = rhs.getMsgTime();

        if (rtime > ltime) {
            return 1;
        } else if (rtime < ltime) {
            return -1;
        } else {
            return 0;
        }
    }
}
