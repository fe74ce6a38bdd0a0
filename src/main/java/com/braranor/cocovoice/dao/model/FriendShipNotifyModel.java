/*
 * Database row for one friend-relationship notice, keyed by a unique message id, recording sender,
 * recipient, server time, type, action, a description and the id of the friend involved. The
 * static factory fills a row from a FriendWithoutContactNtf notice plus the description of a
 * FriendRequestMsgPB. It works out which side of the notice is the friend by comparing the sender
 * with the current user id.
 */
package com.braranor.cocovoice.dao.model;

import com.obrilia.android.database.BaseModel;
import com.obrilia.android.database.DatabaseField;
import com.braranor.cocovoice.utils.AppUtils;
import com.selvevik.javaserver.friendship.proto.FriendRequestMsgPB;
import com.selvevik.javaserver.friendship.proto.FriendWithoutContactNtf;

public class FriendShipNotifyModel extends BaseModel {
    /**
     * kColumnName_msgId
     */
    public static final String kColumnName_Msgid = "msgId";

    /**
     * kColumnName_fromUid
     */
    public static final String kColumnName_FromUid = "fromUid";

    /**
     * kColumnName_fromNickName
     */
    public static final String kColumnName_FromNickName = "fromNickName";

    /**
     * fromAvatar
     */
    public static final String kColumnName_FromAvatar = "fromAvatar";

    /**
     * toUid
     */
    public static final String kColumnName_ToUid = "toUid";

    /**
     * msg time
     */
    public static final String kColumnName_MsgSrvTime = "msgSrvTime";

    /**
     * 对应FriendWithoutContactNtf type
     */
    public static final String kColumnName_Type = "type";

    /**
     * action
     */
    public static final String kColumnName_Action = "action";

    /**
     * 好友ID
     */
    public static final String kColumnName_FriendId = "friendId";

    /**
     * 描述
     */
    public static final String kColumnName_Desc = "desc";

    /**
     * 消息Id
     */
    @DatabaseField(canBeNull = false, unique = true, index = true, columnName = kColumnName_Msgid)
    private long msgId;
    /**
     * 来源UId
     */
    @DatabaseField(columnName = kColumnName_FromUid)
    private long fromUid;
    /**
     * 来源昵称
     */
    @DatabaseField(columnName = kColumnName_FromNickName)
    private String fromNickName;
    /**
     * 来源头像
     */
    @DatabaseField(columnName = kColumnName_FromAvatar)
    private String fromAvatar;
    /**
     * 接收UId
     */
    @DatabaseField(columnName = kColumnName_ToUid)
    private long touId;
    /**
     * 服务器时间
     */
    @DatabaseField(columnName = kColumnName_MsgSrvTime)
    private long msgSrvTime;

    /**
     * Holds the notice's type value exactly as received, since the factory copies it without any
     * mapping.
     */
    @DatabaseField(columnName = kColumnName_Type)
    private int type;
    /**
     * 消息Action
     */

    @DatabaseField(columnName = kColumnName_Action)
    private int action;
    /**
     * 关联FriendModel
     */

    @DatabaseField(columnName = kColumnName_FriendId)
    private long friendId;

    /**
     * 描述
     */

    @DatabaseField(columnName = kColumnName_Desc)
    private String desc;

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public long getMsgId() {
        return msgId;
    }

    public void setMsgId(long value) {
        msgId = value;
    }

    public long getFromUid() {
        return fromUid;
    }

    public void setFromUid(long value) {
        fromUid = value;
    }

    public String getFromNickName() {
        return fromNickName;
    }

    public void setFromNickName(String value) {
        fromNickName = value;
    }

    public String getFromAvatar() {
        return fromAvatar;
    }

    public void setFromAvatar(String value) {
        fromAvatar = value;
    }

    public long getTouId() {
        return touId;
    }

    public void setTouId(long value) {
        touId = value;
    }

    public long getMsgSrvTime() {
        return msgSrvTime;
    }

    public void setMsgSrvTime(long value) {
        msgSrvTime = value;
    }

    public int getType() {
        return type;
    }

    public void setType(int value) {
        type = value;
    }

    public int getAction() {
        return action;
    }

    public void setAction(int action) {
        this.action = action;
    }

    public long getFriendId() {
        return friendId;
    }

    public void setFriendId(long friendId) {
        this.friendId = friendId;
    }

    /**
     * Returns null only when the notice is null. The request message is read without a check, so
     * it must be non-null. The notice's fromuid is a boxed value that is unwrapped, so a null
     * sender id throws.
     */
    public static FriendShipNotifyModel getFriendShipNotifyModel(
            final FriendWithoutContactNtf friendWithoutContactNtf,
            final FriendRequestMsgPB friendRequestMsgPB) {
        if (friendWithoutContactNtf == null) {
            return null;
        }

        FriendShipNotifyModel friendShipNotifyModel = new FriendShipNotifyModel();
        friendShipNotifyModel.setMsgId(friendWithoutContactNtf.msgid);
        friendShipNotifyModel.setFromUid(friendWithoutContactNtf.fromuid);
        friendShipNotifyModel.setFromNickName(friendWithoutContactNtf.fromnickname);
        friendShipNotifyModel.setFromAvatar(friendWithoutContactNtf.fromavatar);
        friendShipNotifyModel.setTouId(friendWithoutContactNtf.touid);
        friendShipNotifyModel.setMsgSrvTime(friendWithoutContactNtf.msgsrvtime);
        friendShipNotifyModel.setType(friendWithoutContactNtf.type);
        // Every row made here gets the fixed action value 1, whatever the notice contains.
        friendShipNotifyModel.setAction(1);
        // Only the description is taken from the request message; every other field comes from the
        // notice.
        friendShipNotifyModel.setDesc(friendRequestMsgPB.desc);

        // the friend is whichever side of the request is not the current user
        if (friendWithoutContactNtf.fromuid.longValue() == AppUtils.getCurrentUserId()) {
            // Example: with current user 5, a notice from 5 to 9 and a notice from 9 to 5 both
            // give friendId 9. If neither side is the current user, the sender is used.
            friendShipNotifyModel.setFriendId(friendWithoutContactNtf.touid);
        } else {
            friendShipNotifyModel.setFriendId(friendWithoutContactNtf.fromuid);
        }

        return friendShipNotifyModel;
    }

}
