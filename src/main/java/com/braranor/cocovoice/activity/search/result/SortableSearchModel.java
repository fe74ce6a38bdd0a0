/*
 * Orders search rows by a long sort key that callers set, with the largest key first.
 */
package com.braranor.cocovoice.activity.search.result;

import com.braranor.cocovoice.utils.AppUtils;

public abstract class SortableSearchModel extends SearchModel {
    /**
     * Defaults to 0 when setSortKey is never called.
     */
    long sortKey; // sort index used by compareModels
    
    @Override
    public int compareTo(Object model) {
    	return compareModels((SearchModel) model);
    }
    
    public void setSortKey(long sortKey) {
        this.sortKey = sortKey;
    }
    
    public long getSortKey() {
        return this.sortKey;
    }

    /**
     *  descending
     */
    @Override
    public int compareModels(SearchModel model2) {
        
        if (model2 instanceof SortableSearchModel) {
            // inverse order: the largest sort key comes first
            return -AppUtils.compareLongs(sortKey, ((SortableSearchModel) model2).getSortKey());
        }
        
        // Against a row that is not sortable this returns -1, placing this row first.
        return -1;
    }

}
