/*
 * Adapts SearchModel's natural ordering for APIs that take a Comparator, delegating every
 * comparison to lhs.compareTo.
 */
package com.braranor.cocovoice.activity.search.Comparator;

import com.braranor.cocovoice.activity.search.model.SearchModel;

import java.util.Comparator;

public class SearchModelComparator implements Comparator<SearchModel> {

    @Override
    public int compare(SearchModel lhs, SearchModel rhs) {
        return lhs.compareTo(rhs);
    }
}
