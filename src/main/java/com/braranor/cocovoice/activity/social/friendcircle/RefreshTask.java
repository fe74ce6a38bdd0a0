package com.braranor.cocovoice.activity.social.friendcircle;

import com.braranor.cocovoice.dao.model.sns.SnsDraftModel;

/**
 * One change to a user's moments list, run in order on the page's worker thread. action: 1 reload
 * from the database, 2 the request failed (show the cached page), 3 append the page the request
 * fetched, 4 remove the deleted draft in model.
 */
class RefreshTask {

    final int action;
    boolean hasMore = false;
    SnsDraftModel model;

    RefreshTask(int action) {
        this.action = action;
    }
}
