/*
 * Holds one comment draft as a database row: rowid is the unique key, while topicid and replyto
 * tell which reply the text belongs to. The accessors just copy values.
 */
package com.braranor.cocovoice.dao.model.sns;

import com.obrilia.android.database.BaseModel;
import com.obrilia.android.database.DatabaseField;

/**
 * Unsent text of a comment being written on a topic, keyed by topicid and the uid it replies to,
 * so the input box can be refilled later.
 */
public class SnsDraftMsgModel extends BaseModel {

    private static final long serialVersionUID = 1L;

    public static final String COLUMN_ROWID = "rowid";
    public static final String COLUMN_TOPICID = "topicid";
    public static final String COLUMN_REPLYTO = "replyto";
    public static final String COLUMN_CONTENT = "content";
    public static final String COLUMN_DATATYPE = "datatype";
    public static final String COLUMN_SAVETIME = "savetime";

    /**
     * rowid, not the topic and reply pair, is the declared unique key, so the table itself does
     * not stop two drafts for the same topicid and replyto.
     */
    @DatabaseField(canBeNull = false, columnName = COLUMN_ROWID, unique = true, index = true)
    private long rowid;

    /**
     * Indexed for matching drafts by topic; replyto then narrows the match to one reply target
     * within that topic.
     */
    @DatabaseField(columnName = COLUMN_TOPICID, index = true)
    private long topicid;

    @DatabaseField(columnName = COLUMN_REPLYTO)
    private long replyto;

    @DatabaseField(columnName = COLUMN_CONTENT)
    private String content;

    @DatabaseField(columnName = COLUMN_DATATYPE)
    private int datatype;

    @DatabaseField(columnName = COLUMN_SAVETIME)
    private long savetime;

    public long getRowid() {
        return rowid;
    }

    public void setRowid(long rowid) {
        this.rowid = rowid;
    }

    public long getTopicid() {
        return topicid;
    }

    public void setTopicid(long topicid) {
        this.topicid = topicid;
    }

    public long getReplyto() {
        return replyto;
    }

    public void setReplyto(long replyto) {
        this.replyto = replyto;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    /**
     * datatype and savetime have setters but no getters in this class.
     */
    public void setDatatype(int datatype) {
        this.datatype = datatype;
    }

    public void setSavetime(long savetime) {
        this.savetime = savetime;
    }
}
