/*
 * Adapts SearchModel's own compareModels ordering to a raw Comparator for sorting search results.
 * Each argument is cast to SearchModel, so any other element type throws ClassCastException.
 */
package com.braranor.cocovoice.activity.search.comparator;

import com.braranor.cocovoice.activity.search.result.SearchModel;

import java.util.Comparator;

public class SearchItemComparator implements Comparator {
    @Override
    public int compare(Object obj1, Object obj2) {
        SearchModel item1 = (SearchModel) obj1;
        SearchModel item2 = (SearchModel) obj2;
        return compareItems(item1, item2);
    }

    public int compareItems(SearchModel item1, SearchModel item2) {
        return item1.compareModels(item2);
    }
}
