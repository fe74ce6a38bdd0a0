/*
 * Stores a feed like or comment as a row that extends the topic row with three more columns. Both
 * constructors only delegate to SnsTopicModel, and toString appends the topic part after its own
 * fields.
 */
package com.braranor.cocovoice.dao.model.sns;

import com.obrilia.android.database.DatabaseField;

/**
 * One like (commenttype 0) or comment (commenttype 1) on a feed topic. It carries the topic's
 * columns (topicid, senderuid, content, srvtime...) plus its own id and the user it replies to.
 */
public class SnsCommentModel extends SnsTopicModel {

    private static final long serialVersionUID = 1L;

    public static final String COLUMN_COMMENTID = "commentid";
    public static final String COLUMN_COMMENTTYPE = "commenttype";
    public static final String COLUMN_REPLYTO = "replyto";

    /**
     * Indexed for lookups by comment id but not declared unique, so one id may appear in more than
     * one row.
     */
    @DatabaseField(columnName = COLUMN_COMMENTID, index = true)
    public long commentid;

    @DatabaseField(columnName = COLUMN_COMMENTTYPE)
    public int commenttype;

    @DatabaseField(columnName = COLUMN_REPLYTO)
    public long replyto;

    public SnsCommentModel() {
        super();
    }

    /**
     * Passes datatype straight to the topic constructor; this class adds no check of its own.
     */
    public SnsCommentModel(int datatype) {
        super(datatype);
    }

    public long getCommentid() {
        return commentid;
    }

    public void setCommentid(long commentid) {
        this.commentid = commentid;
    }


    public int getCommenttype() {
        return commenttype;
    }

    public void setCommenttype(int commenttype) {
        this.commenttype = commenttype;
    }

    public long getReplyto() {
        return replyto;
    }

    public void setReplyto(long replyto) {
        this.replyto = replyto;
    }

    @Override
    public String toString() {
        // Prints the comment fields first, then the topic's toString, all inside one pair of
        // braces.
        return "SnsCommentModel{" +
                "commentid=" + commentid +
                ", commenttype=" + commenttype +
                ", replyto=" + replyto +
                ", " + super.toString() +
                '}';
    }
}
