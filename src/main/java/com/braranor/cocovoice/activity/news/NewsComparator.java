/*
 * Orders news items newest first, with type-1 items after all others.
 */
package com.braranor.cocovoice.activity.news;

import com.braranor.cocovoice.dao.model.SomaNewsItemModel;

import java.util.Comparator;

/**
 * Newer create_time first, and news_type 1 items go after all others.
 */
public class NewsComparator implements Comparator<SomaNewsItemModel> {

    @Override
    public int compare(SomaNewsItemModel lhs, SomaNewsItemModel rhs) {
        // Both type 1 gives 0. Explicit comparisons below keep a long difference from being cut
        // down to int.
        if (lhs.news_type == 1 || rhs.news_type == 1) {
            return (lhs.news_type == 1 ? 1 : 0) - (rhs.news_type == 1 ? 1 : 0);
        }
        if (lhs.create_time > rhs.create_time) {
            return -1;
        } else if (lhs.create_time < rhs.create_time) {
            return 1;
        } else {
            return 0;
        }
    }

}
