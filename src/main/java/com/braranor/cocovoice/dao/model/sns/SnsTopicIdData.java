package com.braranor.cocovoice.dao.model.sns;

import java.util.List;

/**
 * A topic id together with the ids of the comments already held for it, sent when asking the
 * server what changed.
 */
public class SnsTopicIdData {

    private long topicid;
    private List<Long> commentids;

    public long getTopicid() {
        return topicid;
    }

    public void setTopicid(long topicid) {
        this.topicid = topicid;
    }

    public List<Long> getCommentids() {
        return commentids;
    }

    public void setCommentids(List<Long> commentids) {
        this.commentids = commentids;
    }
}
