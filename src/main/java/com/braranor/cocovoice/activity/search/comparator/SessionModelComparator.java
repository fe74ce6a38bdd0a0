/*
 * Sorts anything that exposes a session time newest first: larger getSessionTime values come
 * earlier and equal ones compare as 0. Items become sortable by implementing the nested interface.
 */
package com.braranor.cocovoice.activity.search.Comparator;

import java.util.Comparator;

public class SessionModelComparator implements Comparator<SessionModelComparator.SessionModelComparatorData> {
    public interface SessionModelComparatorData {
        long getSessionTime();
    }

    @Override
    public int compare(SessionModelComparatorData lhs, SessionModelComparatorData rhs) {
        if (lhs.getSessionTime() > rhs.getSessionTime()) {
            return -1;
        } else if (lhs.getSessionTime() < rhs.getSessionTime()) {
            return 1;
        }
        return 0;
    }
}
