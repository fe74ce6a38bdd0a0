package com.braranor.cocovoice.activity.news;

import com.braranor.cocovoice.dao.model.SomaNewsItemModel;

import java.util.Comparator;

/**
 * Newer create_time first. It never returns 0, and any pair involving news_type 1 gives 1.
 */
public class NewsComparator implements Comparator<SomaNewsItemModel> {

    @Override
    public int compare(SomaNewsItemModel lhs, SomaNewsItemModel rhs) {
        if (lhs.news_type != 1
                && rhs.news_type != 1
                && lhs.create_time > rhs.create_time) {
            return -1;
        } else {
            return 1;
        }
    }

}
