/*
 * Pending feed operation (topic add or delete, like, comment add or delete) stored as a comment
 * model with a draft type and a send status. updateSrvTime fills the server time from the id
 * timestamp once the server id is known, toTopicModel and toCommentModel copy the draft into plain
 * models, and doResendWork hands the draft to the draft service for another attempt.
 */
package com.braranor.cocovoice.dao.model.sns;

import com.obrilia.android.database.DatabaseField;
import com.braranor.cocovoice.bizlogicservice.ResendWork;
import com.braranor.cocovoice.bizlogicservice.ServiceLocator;
import com.braranor.cocovoice.utils.SnsId;

public class SnsDraftModel extends SnsCommentModel implements ResendWork {
    private static final long serialVersionUID = 1L;
    public static final String COLUMN_DRAFTTYPE = "draftype";
    public static final String COLUMN_DRAFTSTATUS = "drafstatus";

    public final static int DRAFT_TOPIC_ADD = 1;
    public final static int DRAFT_TOPIC_DEL = 2;
    public final static int DRAFT_LIKE = 3;
    public final static int DRAFT_COMMENT_ADD = 4;
    public final static int DRAFT_COMMENT_DEL = 5;

    /* 发送中 */
    public final static int DRAFT_STATUS_SENDING = 1;
    /* 发送成功 */
    public final static int DRAFT_STATUS_SUCCESS = 2;
    /* 发送失败 */
    public final static int DRAFT_STATUS_FAIL = 3;

    public SnsDraftModel(int draftype) {
        super();
        this.draftype = draftype;
    }

    public SnsDraftModel() {
        super();
    }

    /**
     * In-memory send start time; unlike draft type and status it has no database column.
     */
    private long startSendTime = 0;

    @DatabaseField(columnName = COLUMN_DRAFTTYPE)
    public int draftype;

    @DatabaseField(columnName = COLUMN_DRAFTSTATUS)
    public int drafstatus;

    public int getDraftype() {
        return draftype;
    }

    public void setDraftype(int draftype) {
        this.draftype = draftype;
    }

    public int getDrafstatus() {
        return drafstatus;
    }

    public void setDrafstatus(int drafstatus) {
        this.drafstatus = drafstatus;
    }

    public long getStartSendTime() {
        return startSendTime;
    }

    public void setStartSendTime(long startSendTime) {
        this.startSendTime = startSendTime;
    }

    /**
     * Takes srvtime from the timestamp encoded in topicid for a topic-add draft, or from commentid
     * for comment-add and like drafts; ids of zero or below, and delete drafts, leave srvtime
     * unchanged.
     */
    public void updateSrvTime() {
        if (DRAFT_TOPIC_ADD == draftype) {
            if (topicid > 0) {
                srvtime = SnsId.fromSnsId(topicid).timestamp;
            }

        } else if ((DRAFT_COMMENT_ADD == draftype || DRAFT_LIKE == draftype)
                && commentid > 0) { // 点赞使用的为评论ID
            srvtime = SnsId.fromSnsId(commentid).timestamp;
        }

    }

    public SnsTopicModel toTopicModel() {
        SnsTopicModel model = new SnsTopicModel();
        cloneProperty(model);
        model.topictype = this.topictype;
        return model;
    }

    public SnsCommentModel toCommentModel() {
        SnsCommentModel model = new SnsCommentModel();
        cloneProperty(model);
        model.replyto = this.replyto;
        model.commenttype = this.commenttype;
        model.commentid = this.commentid;
        return model;
    }

    /**
     * Copies the shared topic fields, cloning the byte arrays so the copy and the draft do not
     * share them. A comment model can be passed because SnsCommentModel is a SnsTopicModel.
     */
    private void cloneProperty(SnsTopicModel model) {
        if (model == null) {
            return;
        }
        model.topicid = this.topicid;
        model.senderuid = this.senderuid;
        model.datatype = this.datatype;
        if (this.blobdata != null) {
            model.blobdata = (byte[]) this.blobdata.clone();
        }
        model.content = this.content;
        model.srvtime = this.srvtime;
        if (this.touids != null) {
            model.touids = (byte[]) this.touids.clone();
        }
        model.rowid = this.rowid;
        model.msgtime = this.msgtime;
    }

    public boolean isFailStatus() {
        return this.drafstatus == DRAFT_STATUS_FAIL;
    }

    public boolean isSucessStatus() {
        return this.drafstatus == DRAFT_STATUS_SUCCESS;
    }

    /**
     * Hands this draft to the draft service from ServiceLocator, which performs the resend.
     */
    @Override
    public void doResendWork() {
        ServiceLocator.getSnsDraftService().resendDraft(this);
    }
}
