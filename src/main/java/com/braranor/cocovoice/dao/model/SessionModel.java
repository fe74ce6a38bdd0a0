/*
 * Database row for one entry in the conversation list, with one column per field. Besides plain
 * accessors, several methods derive values: getUpdateTime takes the latest of the update, draft
 * and pin times; getDisplayTime chooses between draft and message time; the pin state comes from
 * addTopTime; the delete flag is stored as an int. clone gives a shallow copy.
 */
package com.braranor.cocovoice.dao.model;

import android.text.TextUtils;

import com.obrilia.android.database.BaseModel;
import com.obrilia.android.database.DatabaseField;

public class SessionModel extends BaseModel implements Cloneable
{


    /**
     * Not final. showRedPoint compares otherData1 against the "1" value.
     */
    public static String SHOWREDPOINT_FALSE = "0";
    public static String SHOWREDPOINT_TRUE = "1";
    /**
     * The same id in string and numeric form. The anonymous id below follows the same pattern,
     * while the public-account id has only a string form.
     */
    public static final String kSessionId_SocialGroupAssistant = "-102";
    public static final long kSessionId_SocialGroupAssistant_value = -102;
    public static final String kSessionId_ANONYMOUS = "-105";
    public static final long kSessionId_ANONYMOUS_value = -105;
    public static final String kSessionId_PublicAccountAll="-103";
    /**
     * In decimal these are 101, 105, 102, 201 and 301. 105 and 102 match the magnitudes of the
     * anonymous and assistant session ids.
     */
    public static final int kSessionType_Greeting = 0x65;
    public static final int kSessionType_ANONYMOUS =0x69;
    public static final int kSessionType_SocialGroupAssistant = 0x66;
    public static final int kSessionType_GroupDraft = 0xc9;
    public static final int kSessionType_PublicAccountAll=0x12d;



    public static final String kColumnName_RowId = "rowid";
    public static final String kColumnName_SessionId = "sessionId";
    public static final String kColumnName_SessionType = "sessionType";
    public static final String kColumnName_SessionName = "sessionName";
    public static final String kColumnName_Session_FromUid = "fromUid";
    public static final String kColumnName_Session_UnReadCount = "unReadCount";
    public static final String kColumnName_Session_UpdateTime = "updateTime";
    public static final String kColumnName_Session_SortTime = "sorttime";
    public static final String kColumnName_Session_Content = "content";
    public static final String kColumnName_Session_ExtendData = "extendData";
    public static final String kColumnName_Session_ContentType = "contentType";
    public static final String kColumnName_Session_PrevImgUrl = "prevImgUrl";
    public static final String kColumnName_Session_Silence = "silence";
    public static final String kColumnName_Session_MsgTime = "msgTime";
    public static final String kColumnName_Session_Mentioned = "mentioned";
    public static final String kColumnName_Session_delete = "isDelete";
    public static final String kColumnName_Session_SendResult = "sendResult";
    public static final String kColumnName_Session_Draft = "draft";
    public static final String kColumnName_Session_DraftAT = "draftat";
    public static final String kColumnName_Session_DraftTime = "draftTime";
    public static final String kColumnName_Session_AddTopTime = "addTopTime";
    public static final String kColumnName_Session_Status = "sessionStaus";
    public static final String kColumnName_Session_BlobData = "blobData";
    public static final String kColumnName_Session_MsgRowId = "msgRowId";
    public static final String kColumnName_Session_OtherData1 = "otherdata1";


    /**
     * Unique and non-null. sessionId below is only indexed, so it is not forced to be unique.
     */
    @DatabaseField(columnName = kColumnName_RowId, index = true, unique = true, canBeNull = false)
    private long rowid;
    @DatabaseField(columnName = kColumnName_SessionId, index = true, canBeNull = false)
    private String sessionId;
    @DatabaseField(columnName = kColumnName_SessionType, index = true, canBeNull = false)
    private int sessionType = 0; // 0:单聊，1:群，2:公众帐号
    @DatabaseField(columnName = kColumnName_SessionName)
    private String sessionName;

    @DatabaseField(columnName = kColumnName_Session_FromUid)
    private long fromUid;
    @DatabaseField(columnName = kColumnName_Session_Content)
    private String content;
    @DatabaseField(columnName = kColumnName_Session_ExtendData)
    private String extendData;
    @DatabaseField(columnName = kColumnName_Session_ContentType)
    private int contentType;
    @DatabaseField(columnName = kColumnName_Session_PrevImgUrl)
    private String prevImgUrl;
    @DatabaseField(columnName = kColumnName_Session_UnReadCount)
    private int unReadCount;
    @DatabaseField(columnName = kColumnName_Session_UpdateTime, index = true)
    private long updateTime;
    @DatabaseField(columnName = kColumnName_Session_Silence)
    private boolean silence;

    @DatabaseField(columnName = kColumnName_Session_MsgTime)
    private long msgTime;
    @DatabaseField(columnName = kColumnName_Session_delete)
    private int isDelete;

    @DatabaseField(columnName = kColumnName_Session_Mentioned)
    private boolean mentioned;

    @DatabaseField(columnName = kColumnName_Session_SendResult)
    private int sendResult;

    @DatabaseField(columnName = kColumnName_Session_Draft)
    private String draft;
    @DatabaseField(columnName = kColumnName_Session_DraftAT)
    private String draftAt;
    @DatabaseField(columnName = kColumnName_Session_DraftTime)
    private long draftTime;
    @DatabaseField(columnName = kColumnName_Session_AddTopTime)
    private long addTopTime;
    @DatabaseField(columnName = kColumnName_Session_Status)
    private boolean sessionStatus;

    @DatabaseField(columnName = kColumnName_Session_BlobData)
    private byte[] blobdata;

    @DatabaseField(columnName = kColumnName_Session_MsgRowId)
    private long msgRowId;

    @DatabaseField(columnName = kColumnName_Session_OtherData1)
    private String otherData1;

    public long getRowid() {
        return rowid;
    }

    public void setRowid(long rowid) {
        this.rowid = rowid;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public int getSessionType() {
        return sessionType;
    }

    public void setSessionType(int sessionType) {
        this.sessionType = sessionType;
    }
    /**
     * Each check matches one exact value. A special type such as 0x65 (101) returns false from all
     * three.
     */
    public boolean isP2PSessionType() {
        return sessionType == 0;
    }
    public boolean isGroupSessionType() {
        return sessionType == 1;
    }
    public boolean isPublicAccountSessionType() {
        return sessionType == 2;
    }

    public int getUnReadCount() {
        return unReadCount;
    }

    public void setUnReadCount(int unReadCount) {
        this.unReadCount = unReadCount;
    }

    public String getSessionName() {
        return sessionName;
    }

    public void setSessionName(String sessionName) {
        this.sessionName = sessionName;
    }

    public long getUpdateTime() {
        // With a draft, draftTime counts too. Example: draftTime 300, updateTime 200, addTopTime 0
        // gives 300; without a draft the same values give 200; pinning at 500 gives 500. So this
        // can differ from the value passed to setUpdateTime.
        if (hasDraft()) {
            return Math.max(Math.max(draftTime, updateTime), addTopTime);
        } else {
            return Math.max(addTopTime, updateTime);
        }
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getExtendData() {
        return extendData;
    }

    public void setExtendData(String extendData) {
        this.extendData = extendData;
    }

    public int getContentType() {
        return contentType;
    }

    public void setContentType(int contentType) {
        this.contentType = contentType;
    }

    public String getPrevImgUrl() {
        return prevImgUrl;
    }

    public void setPrevImgUrl(String prevImgUrl) {
        this.prevImgUrl = prevImgUrl;
    }

    public long getFromUid() {
        return fromUid;
    }

    public void setFromUid(long fromUid) {
        this.fromUid = fromUid;
    }

    public boolean getSilence() {
        return silence;
    }

    /**
     * Takes a boxed Boolean and unboxes it into the primitive field, so passing null throws
     * NullPointerException.
     */
    public void setSilence(Boolean silence) {
        this.silence = silence;
    }

    public int getSendResult() {
        return sendResult;
    }

    public void setSendResult(int sendResult) {
        this.sendResult = sendResult;
    }

    public long getMsgTime() {
        return msgTime;
    }

    public long getDisplayTime() {
        // Unlike getUpdateTime, this ignores updateTime and the pin time. It returns draftTime
        // when a non-empty draft exists and msgTime otherwise.
        if (!TextUtils.isEmpty(draft)) {
            return draftTime;
        } else {
            return msgTime;
        }
    }

    public void setMsgTime(long msgTime) {
        this.msgTime = msgTime;
    }

    public Boolean getDelete() {
        // Only the stored value 1 means deleted. Any other int, such as 2, reads as false.
        return isDelete == 1;
    }

    public void setDelete(Boolean delete) {
        // Unboxes the argument, so null throws NullPointerException.
        isDelete = delete ? 1 : 0;
    }

    public boolean isMentioned() {
        return mentioned;
    }

    public void setMentioned(boolean mentioned) {
        this.mentioned = mentioned;
    }

    public String getDraft() {
        return draft;
    }

    public void setDraft(String draft) {
        this.draft = draft;
    }

    public String getDraftAt() {
        return draftAt;
    }

    public void setDraftAt(String draftAt) {
        this.draftAt = draftAt;
    }

    public boolean hasDraft() {
        // Null and "" both count as no draft.
        return !TextUtils.isEmpty(draft);
    }

    public long getDraftTime() {
        return draftTime;
    }

    public void setDraftTime(long draftTime) {
        this.draftTime = draftTime;
    }

    public long getAddTopTime() {
        return addTopTime;
    }

    public void setAddTopTime(long addTopTime) {
        this.addTopTime = addTopTime;
    }

    public boolean isTop() {
        // Any non-zero pin time counts as pinned, so clearing the pin means setting addTopTime
        // back to 0.
        return addTopTime != 0;
    }

    public boolean isSessionStatus() {
        return sessionStatus;
    }

    public void setSessionStatus(boolean sessionStatus) {
        this.sessionStatus = sessionStatus;
    }

    public int getIsTop() {
        // The same pin test as isTop, returned as 1 or 0.
        return addTopTime == 0 ? 0 : 1;
    }

    public byte[] getBlobdata() {
        return blobdata;
    }

    public void setBlobdata(byte[] blobdata) {
        this.blobdata = blobdata;
    }

    public long getMsgRowId() {
        return msgRowId;
    }

    public void setMsgRowId(long msgRowId) {
        this.msgRowId = msgRowId;
    }

    public static int getkSessionType_Greeting() {
        return kSessionType_Greeting;
    }

    public boolean showRedPoint() {
        // True only when otherData1 is exactly "1". Null and any other value give false.
        return SHOWREDPOINT_TRUE.equals(otherData1);
    }

    /**
     * Stores the argument as given. Only the "1" value turns the red point on.
     */
    public void setShowRedPoint(String otherData1) {
        this.otherData1 = otherData1;
    }
    public long getUid() {
        // Parses the session id as a number, so "-102" gives -102. A non-numeric or null id throws
        // NumberFormatException.
        return Long.parseLong(sessionId);
    }

    @Override
    public SessionModel clone() {
        // super.clone copies fields shallowly, so the copy shares the same blobdata array. If
        // cloning throws, the exception is printed and null is returned.
        SessionModel model = null;
        try {
            model = (SessionModel) super.clone();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return model;
    }
}
