/*
 * Sorts any object implementing the nested Timestamped interface by descending timestamp, through
 * a raw Comparator.
 */
package com.braranor.cocovoice.activity.search.comparator;

import java.util.Comparator;

public class TimestampComparator implements Comparator {
    @Override
    public int compare(Object obj1, Object obj2) {
        Timestamped item1 = (Timestamped) obj1;
        Timestamped item2 = (Timestamped) obj2;
        return compareByTimestamp(item1, item2);
    }

    public int compareByTimestamp(Timestamped item1, Timestamped item2) {
        // Timestamps 900 and 500 give -1, placing the larger one first; equal values give 0.
        if (item1.getTimestamp() > item2.getTimestamp()) return -1;
        if (item1.getTimestamp() < item2.getTimestamp()) return 1;
        return 0;
    }

    public interface Timestamped {
        long getTimestamp();
    }
}
