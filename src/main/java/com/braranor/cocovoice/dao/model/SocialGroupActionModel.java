/*
 * Persists one social-group event row: type, server time, message, group and user ids, the local
 * user's response, and two encoded protobuf blobs. After the blob columns are loaded, decodeBlob
 * must be called to fill the public message fields. It uses type to choose the message class for
 * actblob and always reads grpblob as group info. getGroupModel then turns the decoded group info
 * into a GroupModel, or makes a bare one holding only gid, and caches whichever it built.
 */
package com.braranor.cocovoice.dao.model;

import com.obrilia.android.database.BaseModel;
import com.obrilia.android.database.DatabaseField;
import com.braranor.cocovoice.activity.cache.GroupFacade;
import com.braranor.cocovoice.proto.WireUtils;
import com.selvevik.javaserver.groupchat.proto.ApplyJoinGroupMsgPB;
import com.selvevik.javaserver.groupchat.proto.AuditCreateGroupApplyMsgPB;
import com.selvevik.javaserver.groupchat.proto.AuditEditGroupApplyMsgPB;
import com.selvevik.javaserver.groupchat.proto.AuditJoinGroupApplyMsgPB;
import com.selvevik.javaserver.groupchat.proto.ESocialGroupEvntNtfType;
import com.selvevik.javaserver.groupchat.proto.GroupInfoPB;

public class SocialGroupActionModel extends BaseModel {
    public static final String kColumnName_Rowid = "rowid";
    public static final String kColumnName_srvTime = "srvTime";
    public static final String kColumnName_type = "type";
    public static final String kColumnName_actblob = "actblob";
    public static final String kColumnName_groupblob = "grpblob";
    public static final String kColumnName_msgid = "msgId";
    public static final String kColumnName_myoperate = "myoperate";
    public static final String kColumnName_Gid = "gid";
    public static final String kColumnName_Uid = "uid";
    public static final int STATUS_ACCEPTED = 0;
    public static final int STATUS_REVIEWING = 1;
    public static final int STATUS_REJECTED = 2;
    /**
     * myoperate takes one of these two values; any other value, including the default 0, matches
     * neither.
     */
    public static final int MY_OPERATE_ACCEPT = 1;
    public static final int MY_OPERATE_REJECT = 2;

    /**
     * Declared non-null, indexed and unique, so rowid is the key that identifies each stored
     * event.
     */
    @DatabaseField(canBeNull = false, columnName = kColumnName_Rowid, index = true, unique = true)
    public long rowid;

    @DatabaseField(columnName = kColumnName_srvTime)
    private long srvTime;

    /**
     * Holds an ESocialGroupEvntNtfType value; decodeBlob compares it with four of that enum's
     * values to decide how to parse actblob.
     */
    @DatabaseField(columnName = kColumnName_type)
    private int type;

    /**
     * Encoded action message whose protobuf class depends on type, so the two columns must be
     * written together.
     */
    @DatabaseField(columnName = kColumnName_actblob)
    private byte[] actblob;

    /**
     * Encoded GroupInfoPB, parsed whatever the type is.
     */
    @DatabaseField(columnName = kColumnName_groupblob)
    private byte[] grpblob;

    @DatabaseField(columnName = kColumnName_myoperate)
    private int myoperate;// 1 同意 ， 2拒绝
    /**
     * msgid, gid and uid are indexed so that rows can be looked up by message, group or user.
     */
    @DatabaseField(columnName = kColumnName_msgid, index = true)
    private long msgid;
    @DatabaseField(columnName = kColumnName_Gid, index = true)
    private long gid;

    @DatabaseField(columnName = kColumnName_Uid, index = true)
    private long uid;

    /**
     * These fields are not database columns and stay null until decodeBlob runs. At most one of
     * the four action fields is filled, the one that matches type.
     */
    public GroupInfoPB groupInfoPB;
    public AuditCreateGroupApplyMsgPB auditCreateGroupApplyMsgPB;
    public ApplyJoinGroupMsgPB applyJoinGroupMsgPB;
    public AuditJoinGroupApplyMsgPB auditJoinGroupApplyMsgPB;
    public AuditEditGroupApplyMsgPB auditEditGroupApplyMsgPB;
    /**
     * Cache filled by the first getGroupModel call and returned unchanged on every later call.
     */
    private GroupModel groupModelTemp;

    public long getRowid() {
        return rowid;
    }

    public void setRowid(long rowid) {
        this.rowid = rowid;
    }

    public long getSrvTime() {
        return srvTime;
    }

    public void setSrvTime(long srvTime) {
        this.srvTime = srvTime;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public byte[] getActblob() {
        return actblob;
    }

    public void setActblob(byte[] actblob) {
        this.actblob = actblob;
    }

    public byte[] getGrpblob() {
        return grpblob;
    }

    public void setGrpblob(byte[] grpblob) {
        this.grpblob = grpblob;
    }

    public long getMsgid() {
        return msgid;
    }

    public void setMsgid(long msgid) {
        this.msgid = msgid;
    }

    public int getMyoperate() {
        return myoperate;
    }

    public void setMyoperate(int myoperate) {
        this.myoperate = myoperate;
    }

    public long getGid() {
        return gid;
    }

    public void setGid(long gid) {
        this.gid = gid;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    /**
     * The first call fixes the result. For example, if it runs before decodeBlob, groupInfoPB is
     * still null, so a bare model carrying only gid is cached. That bare model is returned even
     * after decodeBlob later fills groupInfoPB.
     */
    public GroupModel getGroupModel() {
        if (groupModelTemp == null && groupInfoPB != null) {
            groupModelTemp = GroupFacade.toGroupModel(this.groupInfoPB);
        }
        if (groupModelTemp == null) {
            groupModelTemp = new GroupModel();
            groupModelTemp.setId(gid);
        }
        return groupModelTemp;
    }

    /**
     * All parsing runs inside one try block, so any Throwable ends it quietly. If actblob is
     * corrupt, grpblob is never parsed and groupInfoPB keeps its earlier value. A type other than
     * the four checked leaves every action field untouched.
     */
    public void decodeBlob() {
        try {
            if (actblob != null) {
                if (ESocialGroupEvntNtfType.ESocialGroupEvntNtfType_AuditCreateGroupApply.getValue() == type) {
                    auditCreateGroupApplyMsgPB = WireUtils.parseMessage(actblob, AuditCreateGroupApplyMsgPB.class);
                } else if (ESocialGroupEvntNtfType.ESocialGroupEvntNtfType_ApplyJoinGroup.getValue() == type) {
                    applyJoinGroupMsgPB = WireUtils.parseMessage(actblob, ApplyJoinGroupMsgPB.class);
                } else if (ESocialGroupEvntNtfType.ESocialGroupEvntNtfType_AuditJoinGroupApply.getValue() == type) {
                    auditJoinGroupApplyMsgPB = WireUtils.parseMessage(actblob, AuditJoinGroupApplyMsgPB.class);
                } else if (ESocialGroupEvntNtfType.ESocialGroupEvntNtfType_SocialGroupInfoChange.getValue() == type) {
                    auditEditGroupApplyMsgPB = WireUtils.parseMessage(actblob, AuditEditGroupApplyMsgPB.class);
                }
            }
            // Parsed separately from actblob, so group info is available for every type when
            // grpblob is present.
            if (grpblob != null) {
                groupInfoPB = WireUtils.parseMessage(grpblob, GroupInfoPB.class);
            }

        } catch (Throwable throwable) {

        }

    }
}
