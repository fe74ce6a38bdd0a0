/*
 * Database row for a feed notification, one per unique event id, linking a sender, topic and
 * comment with separate read and seen flags. The comment constructor fills a row from a comment
 * model, equals and hashCode use only evtid to match the unique column, and compareTo orders rows
 * by comment id, largest first. The topic and comment objects are held alongside the row in
 * memory.
 */
package com.braranor.cocovoice.dao.model.sns;

import com.obrilia.android.database.BaseModel;
import com.obrilia.android.database.DatabaseField;
import com.braranor.cocovoice.utils.SnsId;

public class SnsMsgModel extends BaseModel implements Comparable<SnsMsgModel> {
   
    
    private static final long serialVersionUID = 1L;
    
    public final static String COLUMN_EVTID = "evtid";
    public final static String COLUMN_SENDUID = "senduid";
    public final static String COLUMN_TOPICID = "topicid";
    public final static String COLUMN_COMMENTID = "commentid"; 
    public final static String COLUMN_SEEN  = "seen";
    public final static String COLUMN_READ  = "read";
    public final static String COLUMN_MSGTYPE = "msgType";
    public final static String COLUMN_SRVTIME = "srvtime";
    
    /**
     * Values of msgType; isCommentMsg tests for the comment value.
     */
    public final static int MSG_TYPE_MENTION = 1;
    public final static int MSG_TYPE_COMMENT = 2;
    
    /**
     * Comment this event refers to; it also drives the sort order in compareTo.
     */
    @DatabaseField(columnName=COLUMN_COMMENTID)
    private long commentid;
    
    /**
     * 事件ID
     */
    @DatabaseField(canBeNull = false,index=true,columnName=COLUMN_EVTID,unique=true)
    private long evtid;   
    
    /**
     * read and seen are stored separately and both start false in the comment constructor.
     */
    @DatabaseField(columnName=COLUMN_READ)
    private boolean read;
    
    @DatabaseField(columnName=COLUMN_SEEN)
    private boolean seen;

    @DatabaseField(columnName=COLUMN_TOPICID,index=true)
    private long topicid;
    
    @DatabaseField(columnName=COLUMN_SENDUID)
    private long senderuid;
    
    @DatabaseField(columnName=COLUMN_MSGTYPE)
    private int msgType;
    
    @DatabaseField(columnName=COLUMN_SRVTIME)
    private long srvtime;
    
    /**
     * Not database fields, so topic is only an in-memory link set through setTopic; the same holds
     * for comment.
     */
    private SnsTopicModel topic;
    
    private SnsCommentModel comment;
    
    public SnsTopicModel getTopic() {
        return topic;
    }

    public void setTopic(SnsTopicModel topic) {
        this.topic = topic;
    }

    public SnsCommentModel getComment() {
        return comment;
    }

    public void setComment(SnsCommentModel comment) {
        this.comment = comment;
    }

    public SnsMsgModel(){
        
    }
    
    
    /**
     * Builds an unread, unseen comment notification, taking srvtime from the timestamp inside the
     * comment id and copying topic and sender from the comment, which must not be null.
     */
    public SnsMsgModel(SnsCommentModel comment,long evtid){
    	this.commentid = comment.commentid;
    	this.msgType= MSG_TYPE_COMMENT;
    	this.read = false;
    	this.seen = false;
    	this.srvtime = SnsId.fromSnsId(comment.commentid).timestamp;
    	this.topicid = comment.topicid;
    	this.senderuid=comment.senderuid;
    	this.evtid = evtid;
    	
    }
    
    public long getEvtid() {
        return evtid;
    }


    public void setEvtid(long evtid) {
        this.evtid = evtid;
    }


    public long getSenderuid() {
        return senderuid;
    }


    public void setSenderuid(long senderuid) {
        this.senderuid = senderuid;
    }


    public long getTopicid() {
        return topicid;
    }

    public void setTopicid(long topicid) {
        this.topicid = topicid;
    }

    public long getCommentid() {
        return commentid;
    }

    public void setCommentid(long commentid) {
        this.commentid = commentid;
    }

    public boolean isRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    public boolean isSeen() {
        return seen;
    }

    public void setSeen(boolean seen) {
        this.seen = seen;
    }

    public int getMsgType() {
        return msgType;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }
    
    

    public long getSrvtime() {
        return srvtime;
    }


    public void setSrvtime(long srvtime) {
        this.srvtime = srvtime;
    }


    public boolean isCommentMsg() {
        return getMsgType() == MSG_TYPE_COMMENT;
    }
    
    
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // The long is folded to an int by XORing its high and low 32 bits, e.g. 0x1_00000002
        // gives 3. Only evtid counts, as in equals.
        result = prime * result + (int) (evtid ^ (evtid >>> 32));
        return result;
    }


    /**
     * Equal when evtid matches, whatever the other fields hold, which keeps equals consistent with
     * hashCode.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        SnsMsgModel other = (SnsMsgModel) obj;
        if (evtid != other.evtid)
            return false;        
        return true;
    }


    /**
     * Larger comment ids sort first, e.g. 900 before 400; equal comment ids compare as 0 even when
     * evtids differ, so this order does not match equals.
     */
    @Override
    public int compareTo(SnsMsgModel another) {        
        long src = getCommentid();
        long des = another.getCommentid();
        if (src > des) {
            return -1;
        } else if (src < des) {
            return 1;
        } else {
            return 0;
        }
    }
    
    
    /**
     * The linked topic and comment print through their own toString, or as null when unset.
     */
    @Override
    public String toString() {
        return "SnsMsgModel [evtid=" + evtid + ", senderuid=" + senderuid + ", topicid=" + topicid + ", commentid=" + commentid + ", read=" + read + ", seen=" + seen + ", msgType=" + msgType + ", srvtime="
                + srvtime + ", topic=" + topic + ", comment=" + comment + "]";
    }
    

    
}
