/*
 * Orders call log items by message time, newest first. Explicit comparisons avoid long-to-int
 * overflow, and equal times return 0.
 */
package com.braranor.cocovoice.activity.calls.item;

import java.util.Comparator;

public class CallLogItemSort implements Comparator<CallLogListItemData> {
    public CallLogItemSort() {
    }

    public int compare(CallLogListItemData lhs, CallLogListItemData rhs) {
        long lTime = lhs.getCallLog().getMsgTime();
        long rTime = rhs.getCallLog().getMsgTime();
        return rTime > lTime ? 1 : (rTime < lTime ? -1 : 0);
    }
}
