/*
 * Base database model for one chat message: the annotated fields are stored as columns, while send
 * progress, start time, draft, placeholder row id, session type, retry count and the parsed
 * relation object live only in memory. Subclasses set msgtype in their constructors and override
 * encodeBlob and decodeBlob to move their own fields into and out of blobdata. They also override
 * capability hooks such as canCopy, canForward, canAckRead and the media methods, whose defaults
 * here mostly report no support or do nothing. The related-message protobuf is held both as
 * relatedPbData bytes and as the parsed relateMsgPB, and the two setters keep the pair in step. A
 * resend runs through doResendWork, which passes the message back to the MessageSender picked by
 * sessionType.
 */
package com.braranor.cocovoice.dao.model.chatmessage;

import android.content.Context;

import com.obrilia.android.database.BaseModel;
import com.obrilia.android.database.DatabaseField;
import com.braranor.cocovoice.activity.chat.voip.CallUtil;
import com.braranor.cocovoice.bizlogicservice.MessageSender;
import com.braranor.cocovoice.bizlogicservice.ResendWork;
import com.braranor.cocovoice.bizlogicservice.ServiceLocator;
import com.braranor.cocovoice.dao.model.DraftModel;
import com.braranor.cocovoice.proto.WireUtils;
import com.selvevik.javaserver.imchatserver.proto.RelateMsgPB;

import java.util.Arrays;

/**
 * ResendWork lets a pending message re-submit itself through doResendWork, and Cloneable is what
 * makes the shallow clone() below succeed.
 */
public class ChatMessageModel extends BaseModel implements
        ResendWork, Cloneable {

    public final static int kChatMsgType_TextDraft = -1;
    public final static int kChatMsgType_Text = 0;
    public final static int kChatMsgType_Image = 1;
    public final static int kChatMsgType_Audio = 2;
    public final static int kChatMsgType_OrigImage = 4;
    public final static int kChatMsgType_Webclip = 5;
    public final static int kChatMsgType_MutiRichmedia = 10;// Multi richmedia
    // type.
    public final static int kChatMsgType_WrapText = 11;
    public final static int kChatMsgType_Location = 12;
    public final static int kChatMsgType_ContactCard = 13;
    public final static int kChatMsgType_ShortVideo = 14;
    public final static int kChatMsgType_OfficialCard = 15;
    public final static int kChatMsgType_BibiCall = 16;
    public final static int kChatMsgType_Gif = 17;
    public final static int kChatMsgType_Sticker = 18;
    public final static int kChatMsgType_ShareSticker = 19;
    public final static int kChatMsgType_Music = 20;
    public final static int kChatMsgType_File = 21;
    public final static int kChatMsgType_WalletTransfer = 25;
    /**
     * isFromVoipTables tests msgtype against this value and ignores sessionType.
     */
    public static final int kChatMsgType_RTC = 8;
    public static final int kChatMsgType_Richmedia = 9;

    // Coco之间互相发送遇到的预排定的游戏卡片
    public static final int kChatMsgType_MiniGame = 30;
    public static final int kChatMsgType_MiniGameScore = 31;

    /**
     * 应用内输入
     */
    public final static int kChatMsgType_Input_Text = 110;// 应用内发送文本
    public final static int kChatMsgType_Input_Voice = 111;// 应用内发送语音

    public final static int kChatMsgType_Clear = 100;
    public final static int kChatMsgType_Empty = 101;
    /**
     * isRevertMsg compares msgtype with this value.
     */
    public static final int kChatMsgType_Revert = 90;
    public final static int kChatMsgType_Expire = 120;//Expirable message.

    // 未来消息
    public final static int kChatMsgType_Future = 1000;

    //Session cmd message.
    public static final int kChatMsgType_P2PSys_Chatfirst = 401;
    public static final int kChatMsgType_SysBase = 400;

    public static final int kChatMsgType_SocialAssistant = 601;

    // 群组命令消息
    public static final int kChatMsgType_SessionCreatedbySelf = 550;
    public static final int kChatMsgType_GroupAdd = 501;//群组添加 用户
    public static final int kChatMsgType_GroupRemove = 502;//群组删除 用户
    public static final int kChatMsgType_GroupRename = 503;//群组 改名
    public static final int kChatMsgType_GroupAvatarChange = 504;//群组头像设置
    public static final int kChatMsgType_GroupLeaderChange = 505;//群组 转移群主
    public static final int kChatMsgType_GroupCreate = 506;//群组创建消息
    public static final int kChatMsgType_GroupRefuse = 507;//群组放弃
    public static final int kChatMsgType_GroupVoip = 508;//群组电话
    public static final int kChatMsgType_GroupLeaderCancle = 509;//群主弃权
    public static final int kChatMsgType_GroupBanUser = 515;//挂起消息
    public static final int kChatMsgType_GroupWelcome = 516;//群欢迎


    /**
     * Status values rise as delivery progresses, from 0 (unsent) to 4 (read by the peer), so an
     * ordered comparison can tell how far a message has got.
     */
    public final static int kMsgStatus_UnSended = 0; // 未发送状态(Ready for
    // sending .)
    public final static int kMsgStatus_Sending = 1; // 正在发送
    public final static int kMsgStatus_Sended = 2; // 已经发送
    public final static int kMsgStatus_Received = 3; // 对方已接收(Reply by peer)
    public final static int kMsgStatus_Readed = 4; // 对方已阅读 (Readed by peer ,
    // used for red dot .)
    // 所有消息默认为
    public static final int KMsgFromType_Normal = 0;
    // 公众号服务
    public static final int KMsgFromType_PublicAccountService = 1;
    // 公众号推送
    public static final int KMsgFromType_PublicAccountPush = 2;

    // 自身同步触发的通知
    public static final int KMsgFromType_SELFNOTIFY = 3;

    /**
     * These column names feed the DatabaseField annotations below, so changing one renames the
     * stored column.
     */
    public static final String COLUMN_ROWID = "rowid";
    public static final String COLUMN_SESSIONID = "sessionid";
    public static final String COLUMN_TYPE = "msgtype";
    public static final String COLUMN_FROMUID = "fromuid";
    public static final String COLUMN_TOUID = "touid";
    public static final String COLUMN_TIME = "msgtime";
    public static final String COLUMN_STATUS = "status";
    public static final String COLUMN_BLOBDATA = "blobdata";
    public static final String COLUMN_CONTENT = "content";
    public static final String COLUMN_DISPLAYTIME = "displaytime";
    public static final String COLUMN_MSGSRVTIME="srvtime";
    public static final String COLUMN_RELATEDPB = "relatedpb";
    public static final String COLUMN_FROMTYPE = "fromtype";//发送者类型 公众号 or 一般类型

    private static final long serialVersionUID = 1L;
    /**
     * rowid must be unique and is returned by the getRowid override of BaseModel.
     */
    @DatabaseField(canBeNull = false, columnName = COLUMN_ROWID, index = true, unique = true)
    public long rowid;

    // uccombo or group session id(uid or gid)
    @DatabaseField(canBeNull = false, columnName = COLUMN_SESSIONID, index = true)
    public String sessionid;

    @DatabaseField(columnName = COLUMN_TYPE, index = true)
    public int msgtype = kChatMsgType_Text;

    @DatabaseField(canBeNull = false, columnName = COLUMN_FROMUID, index = true)
    public long fromuid;

    @DatabaseField(canBeNull = false, columnName = COLUMN_TIME, index = true)
    public long msgtime;

    //后台回的时间
    @DatabaseField(columnName = COLUMN_MSGSRVTIME,index = true)
    public long srvtime;

    @DatabaseField(canBeNull = false, columnName = COLUMN_TOUID, index = true)
    public long touid;

    // Serialized binary data.
    @DatabaseField(columnName = COLUMN_BLOBDATA)
    public byte[] blobdata;

    /**
     * relatedPbData is the stored form of relateMsgPB; set it through setRelatedPbData or
     * setRelateMsgPB so the parsed copy stays in step.
     */
    @DatabaseField(columnName = COLUMN_RELATEDPB)
    public byte[] relatedPbData;

    @DatabaseField(columnName = COLUMN_STATUS, index = true)
    public int status = kMsgStatus_UnSended;

    @DatabaseField(columnName = COLUMN_CONTENT)
    public String content;

    @DatabaseField(columnName = COLUMN_DISPLAYTIME, index = true)
    public long displaytime;

    /**
     * fromtype is private but still persisted, and it defaults to KMsgFromType_Normal.
     */
    @DatabaseField(columnName = COLUMN_FROMTYPE,index = true)
    private int fromtype=KMsgFromType_Normal;

    // 群消息进度 处理包结构， app 重启后不需要保存
    private long processBytes = 0;
    /**
     * Like processBytes, this has no DatabaseField, so it resets to 0 whenever the message is
     * loaded from storage.
     */
    private long startSendTime = 0;

    private DraftModel draftModel;

    /**
     * This is in memory only and is not copied by clone(ChatMessageModel).
     */
    private long placeHolderRowId;// placeHolder need to be replaced with
    // current message.

    private int sessionType;// 消息的类型对应表

    /**
     * This is the parsed form of relatedPbData, filled by decodeRelatedPb or by setRelateMsgPB.
     */
    private RelateMsgPB relateMsgPB;

    /**
     * retryCount is in memory only, has no upper bound here, and doResendWork increases it only
     * for P2P messages.
     */
    private int retryCount = 0;

    public DraftModel getDraftModel() {
        return draftModel;
    }

    public void setDraftModel(DraftModel draftModel) {
        this.draftModel = draftModel;
    }

    public RelateMsgPB getRelateMsgPB() {
        return relateMsgPB;
    }

    /**
     * Serializes the message into relatedPbData at once, and a null clears both forms.
     */
    public void setRelateMsgPB(RelateMsgPB relateMsgPB) {
        this.relateMsgPB = relateMsgPB;
        if (relateMsgPB == null) {
            relatedPbData = null;
        } else {
            relatedPbData = relateMsgPB.toByteArray();
        }
    }

    public long getProcessBytes() {
        return processBytes;
    }

    public void setProcessBytes(long processBytes) {
        this.processBytes = processBytes;
    }

    public long getStartSendTime() {
        return startSendTime;
    }

    public void setStartSendTime(long startSendTime) {
        this.startSendTime = startSendTime;
    }

    public int getSessionType() {
        return sessionType;
    }

    /**
     * sessionType is 0 by default, so a new model counts as P2P until setFromGroupTable runs; the
     * value 301 set by setIsPublicAccountAllType matches neither P2P nor group.
     */
    public boolean isFromP2PTable() {
        return sessionType == 0;
    }

    public boolean isFromGroupTable() {
        return 1 == sessionType;
    }

    public boolean isFromVoipTables() {
        return ChatMessageModel.kChatMsgType_RTC == msgtype;
    }

    public void setFromP2PTable() {
        sessionType = 0;
    }

    public void setFromGroupTable() {
        sessionType = 1;
    }

    /**
     * Copies only the persisted fields from vm into this object. Arrays are copied with array
     * clone, so later edits to vm's arrays do not reach this object. A null array in vm leaves
     * this object's array as it was. sessionType, retryCount, processBytes, startSendTime,
     * draftModel, placeHolderRowId and relateMsgPB are not copied.
     */
    public void clone(ChatMessageModel vm) {
        rowid = vm.rowid;
        sessionid = vm.sessionid;
        msgtype = vm.msgtype;
        fromuid = vm.fromuid;
        msgtime = vm.msgtime;
        touid = vm.touid;
        if (vm.blobdata != null)
            blobdata = vm.blobdata.clone();
        if (vm.relatedPbData != null) {
            relatedPbData = vm.relatedPbData.clone();
        }
        status = vm.status;
        content = vm.content;
        displaytime = vm.getDisplaytime();
        srvtime =vm.srvtime;
        fromtype=vm.fromtype;
    }

    /**
     * Object.clone gives a shallow copy of every field, including the in-memory ones. The blobdata
     * and relatedPbData arrays are shared with the original. If an exception occurs, its stack
     * trace is printed and the method returns null.
     */
    @Override
    public ChatMessageModel clone() {
        ChatMessageModel vm = null;
        try {
            vm = (ChatMessageModel) super.clone();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return vm;
    }

    @Override
    public long getRowid() {
        return rowid;
    }

    public void setRowid(long rowid) {
        this.rowid = rowid;
    }

    public int getMsgtype() {
        return msgtype;
    }

    public void setMsgtype(int msgtype) {
        this.msgtype = msgtype;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    /**
     * Only content changes; msgtype, blobdata and status are left as they were.
     */
    public void cleanAsEmptyMsg() {
        this.setContent("");
    }

    public long getDisplaytime() {
        return displaytime;
    }

    public void setDisplaytime(long displaytime) {
        this.displaytime = displaytime;
    }

    public String getSessionid() {
        return sessionid;
    }

    public void setSessionid(String sessionid) {
        this.sessionid = sessionid;
    }

    public long getMsgtime() {
        return msgtime;
    }

    public void setMsgtime(long msgtime) {
        this.msgtime = msgtime;
    }

    public long getFromuid() {
        return fromuid;
    }

    public void setFromuid(long fromuid) {
        this.fromuid = fromuid;
    }

    public long getTouid() {
        return touid;
    }

    public void setTouid(long touid) {
        this.touid = touid;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public byte[] getBlobdata() {
        return blobdata;
    }

    public void setBlobdata(byte[] blobdata) {
        this.blobdata = blobdata;
    }

    /**
     * The base version returns blobdata unchanged; subclasses rebuild blobdata from their own
     * fields and then return it.
     */
    public byte[] encodeBlob() {
        return blobdata;
    }

    /**
     * This does nothing here; subclasses parse blobdata back into their fields.
     */
    public void decodeBlob() {

    }

    /**
     * Parses the new bytes at once so that relateMsgPB matches them.
     */
    public void setRelatedPbData(byte[] relatedPbData) {
        this.relatedPbData = relatedPbData;
        decodeRelatedPb();
    }

    /**
     * A parse failure is swallowed, and relateMsgPB then keeps whatever value it had before.
     */
    public void decodeRelatedPb() {
        if (relatedPbData == null) {
            relateMsgPB = null;
        } else {
            try {
                relateMsgPB = WireUtils.parseMessage(relatedPbData,
                        RelateMsgPB.class);
            } catch (Throwable e) {
            }
        }
    }

    public long getPlaceHolderRowId() {
        return placeHolderRowId;
    }

    public void setPlaceHolderRowId(long placeHolderRowId) {
        this.placeHolderRowId = placeHolderRowId;
    }

    public long getSrvtime() {
        return srvtime;
    }

    public void setSrvtime(long srvtime) {
        this.srvtime = srvtime;
    }

    public boolean isRevertMsg() {
        return kChatMsgType_Revert == msgtype;
    }

    /**
     * Because this returns false, copyContentData does nothing unless a subclass overrides
     * canCopy.
     */
    public boolean canCopy() {
        return false;
    }

    public void copyContentData() {
        if (canCopy()) {
            CallUtil.copyToClipboard(getContent());
        }
    }

    public boolean canForward() {
        return true;
    }

    public boolean canSaveToPhone() {
        return false;
    }

    public boolean canAckRead() {
        return false;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    public void addRetryCount() {
    	retryCount++;
    }


    public int getFromtype() {
        return fromtype;
    }

    public void setFromtype(int fromtype) {
        this.fromtype = fromtype;
    }

    public String getBase64ThumbData() {
        return null;
    }

    /**
     * This goes through getImgUrl, which returns null in the base class, so subclasses with an
     * image get a reply thumbnail without overriding this method.
     */
    public String getReplyImage() {
        return getImgUrl();
    }

    public String getReplyDesc() {
        return getContent();
    }

    /**
     * Joins the decimal msgtime, fromuid and touid with no separators and returns the hash of that
     * string. For example, msgtime 5, fromuid 12 and touid 3 give "5123", whose hashCode is
     * 1627613. msgtime 51, fromuid 2 and touid 3 build the same string, so the result is the same.
     */
    protected String getFileNameForSave() {
        String fileName = "";
        fileName += getMsgtime();
        fileName += getFromuid();
        fileName += getTouid();
        return String.valueOf(fileName.hashCode());
    }

    public String saveMediaToSomaFolder(boolean showToast) {
        return null;
    }

    public void shareMediaToSystem(Context context) {
    }

    public void shareMediaToSomaMoments(Context context) {
    }

    public long getCanCleanFileSize() {
        return 0;
    }

    public long getFileSize() {
        return 0;
    }

    public void updateMediaPath(String orgPath, String newPath) {

    }

    public String getImgUrl() {
        return null;
    }

    public boolean isGif() {
        return false;
    }

    public String getFileaes256key() {
        return null;
    }

    public void deleteMediaResource() {

    }

    /**
     * By default, cleanup deletes the same resources as a full delete.
     */
    public void deleteMediaForClean() {
        deleteMediaResource();
    }

    public void recordUsage() {
    }

    public boolean hasEmojiRainAbility() {
        return false;
    }

    public boolean needSentSound() {
        return false;
    }

    /**
     * The output prints the whole blob array but leaves out relatedPbData, fromtype, retryCount
     * and placeHolderRowId.
     */
    @Override
    public String toString() {
        return "ChatMessageModel{" +
                "rowid=" + rowid +
                ", sessionid='" + sessionid + '\'' +
                ", msgtype=" + msgtype +
                ", fromuid=" + fromuid +
                ", msgtime=" + msgtime +
                ", touid=" + touid +
                ", blobdata=" + Arrays.toString(blobdata) +
                ", status=" + status +
                ", content='" + content + '\'' +
                ", displaytime=" + displaytime +
                ", processBytes=" + processBytes +
                ", startSendTime=" + startSendTime +
                ", sessionType=" + sessionType +
                ", srvtime=" + srvtime +
                '}';
    }

    /**
     * The retry count goes up only for P2P messages. The sender is looked up by sessionType, and
     * when no sender is registered for that type the resend does nothing.
     */
    @Override
    public void doResendWork() {
        if (isFromP2PTable()) {
            addRetryCount();
        }
        MessageSender sender = ServiceLocator
                .getMessageSender(getSessionType());
        if (sender != null) {
            sender.saveChatMessage(this, false);
        }
    }

    /**
     * The base version always allows automatic resend; FileChatMessage turns it off once the user
     * has cancelled.
     */
    public boolean canAutoResendNow() {
        return true;
    }

    public boolean isPublicAccountMsg(){
        return fromtype==KMsgFromType_PublicAccountService||fromtype==KMsgFromType_PublicAccountPush;
    }

    /**
     * This sets sessionType to 301, so isFromP2PTable and isFromGroupTable both return false. As a
     * result, doResendWork asks for the sender of type 301 and does not count a retry.
     */
    public void setIsPublicAccountAllType(){
        sessionType=301;
        sessionid="-103";
    }

    public boolean fakeMadeMessageAddUnread(){
        return false;
    }

}
