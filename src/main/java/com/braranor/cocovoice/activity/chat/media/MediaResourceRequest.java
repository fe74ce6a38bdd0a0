/*
 * Base for chat media downloads. Its doMigrateFile override decrypts the fetched file when the
 * message carries an AES key and may move it into the gallery folders. processResult records the
 * final path on the stored message and sends a receipt. The request keeps a clone of the message,
 * and the stored copy is found by sender uid and message time. A shared LRU of 100 urls marks
 * results already handled, so a repeated result is ignored and a later 404 for that url no longer
 * clears the saved path.
 */
package com.braranor.cocovoice.activity.chat.media;

import android.content.Context;
import android.support.v4.util.LruCache;
import android.text.TextUtils;

import com.obrilia.android.http.AsyncHttpRequestBase;
import com.obrilia.android.http.ResourceAsyncHttpRequestBase;
import com.obrilia.android.util.AESFileUtil;
import com.obrilia.android.util.AZusLog;
import com.obrilia.android.util.FileStore;
import com.obrilia.android.util.FileUtil;
import com.braranor.cocovoice.activity.cache.UserPrefs;
import com.braranor.cocovoice.activity.chat.voip.CallUtil;
import com.braranor.cocovoice.dao.ChatMessageDao;
import com.braranor.cocovoice.dao.DaoManager;
import com.braranor.cocovoice.dao.model.chatmessage.ChatMessageModel;
import com.braranor.cocovoice.dao.model.chatmessage.OrignalImageChatMessage;
import com.braranor.cocovoice.dao.model.chatmessage.VideoChatMessage;
import com.braranor.cocovoice.httpservice.BaseHttpRequest;

import java.io.File;

import org.json.JSONObject;

public abstract class MediaResourceRequest extends ResourceAsyncHttpRequestBase {
    /**
     * Keys are urls whose result was handled, and the value is unused. The cache is static, so it
     * spans every request.
     */
    protected static LruCache<String, String> processedUrls = new LruCache<String, String>(100);
    protected ChatMessageModel message;

    /**
     * GET sent to the receipt url whose result and failure are only logged.
     */
    private final class AckReceiveRequest extends BaseHttpRequest {
        private String ackUrl;

        public AckReceiveRequest(Context context, String url) {
            super(context);
            this.ackUrl = url;
        }

        public String getUrl() {
            return ackUrl;
        }

        public void processResult(JSONObject response) {
            if (response != null) {
                AZusLog.d("MediaResourceAsyncHttpRequestBase", "CocoAsyncAckRcvRequest:" + response.toString());
            }
        }

        public void processFailed(AsyncHttpRequestBase.EFailType error, int errorCode, String msg) {
            super.processFailed(error, errorCode, msg);
            AZusLog.d("MediaResourceAsyncHttpRequestBase", "CocoAsyncAckRcvRequest fail:" + errorCode);
        }
    }


    private Context context;

    protected MediaResourceRequest(Context context, ChatMessageModel message) {
        super(context);
        this.context = context;
        if (message != null) {
            // The message is cloned so changes made while the request runs stay off the caller's
            // object. A null message makes processResult and processFailed return early.
            this.message = message.clone();
        }
    }

    public void processResult(String filePath) {
        if (message == null) {
            return;
        }
        // A missing file is reported through processFailed, so any subclass override handles it.
        // The base version ignores it because -1 is not 404.
        if (TextUtils.isEmpty(filePath) || !new File(filePath).exists()) {
            processFailed(AsyncHttpRequestBase.EFailType.EFAILTYPE_SYS, -1, "");
            return;
        }
        // The url is marked before any database work, so a second result for it stops here even if
        // this one then finds no dao.
        if(null!=processedUrls.get(getUrl())){
            return;
        }
        processedUrls.put(getUrl(),"");

        ChatMessageDao dao = DaoManager.getInstance().getMessageCacheByType(message.getSessionType());
        if (dao == null) {
            return;
        }
        // The stored message gets this url's path and is saved. It then replaces the clone, so
        // needsAck reads the stored fields.
        ChatMessageModel realmessage = dao.getMessageBetween(message.fromuid, message.msgtime);
        if (realmessage != null) {
            realmessage.updateMediaPath(getUrl(), filePath);
            dao.save(realmessage);
            message = realmessage;
        }
        if (!needsAck()) {
            return;
        }
        try {
            // the receipt acknowledgement goes to the same url with "ackrcv" in place of "filedown"
            String url = getUrl().replaceFirst("filedown", "ackrcv");
            AckReceiveRequest ackReq = new AckReceiveRequest(context, url);
            ackReq.aGet(null);
        } catch (Exception e) {
            // Errors while building or sending the ack are logged and dropped, and the saved path
            // stands.
            AZusLog.d("MediaResourceAsyncHttpRequestBase", "replace and send ack exception");
        }
    }

    public void processFailed(AsyncHttpRequestBase.EFailType error, int errorCode, String msg) {
        // Only a 404 writes an empty path for this url on the stored message, and only while the
        // url is not in processedUrls.
        if (404 != errorCode) {
            return;
        }
        if (null != processedUrls.get(getUrl())) {
            return;
        }
        if (message == null) {
            return;
        }
        ChatMessageDao dao = DaoManager.getInstance().getMessageCacheByType(message.getSessionType());
        if (dao == null) {
            return;
        }
        ChatMessageModel realmessage = dao.getMessageBetween(message.fromuid, message.msgtime);
        if (realmessage == null) {
            return;
        }
        realmessage.updateMediaPath(getUrl(), "");
        dao.save(realmessage);
    }

    /**
     * Receipts go only for messages from others. Short video sends one only when this request
     * fetches the blob's video url, so other urls of that message send none.
     */
    private boolean needsAck() {
        if (message == null) {
            return false;
        }
        if (!CallUtil.isMessageFromOthers(message)) {
            return false;
        }
        if (ChatMessageModel.kChatMsgType_Audio == message.getMsgtype()) {
            return true;
        } else if (ChatMessageModel.kChatMsgType_Image == message.getMsgtype()) {
            return true;
        } else if (ChatMessageModel.kChatMsgType_OrigImage == message.getMsgtype()) {
            return true;
        } else if (ChatMessageModel.kChatMsgType_ShortVideo == message.getMsgtype()) {
            VideoChatMessage msg = (VideoChatMessage) message;
            return getUrl().equals(msg.getBlobObj().videourl);
        } else if (ChatMessageModel.kChatMsgType_Music == message.getMsgtype()) {
            return true;
        } else if (ChatMessageModel.kChatMsgType_File == message.getMsgtype()) {
            return true;
        }
        return false;
    }

    /**
     * Returns a kind for MediaFileManager.moveToMediaDir: 1 for images, 2 for short video, 4 for
     * files. 0 leaves the file in place, which covers audio, music, other types and any message
     * while auto-save is off.
     */
    private int getMediaKind() {
        if (message == null) {
            return 0;
        }
        if (!UserPrefs.isAutoSave()) {
            return 0;
        }
        if (ChatMessageModel.kChatMsgType_Audio == message.getMsgtype()) {
            return 0;
        } else if (ChatMessageModel.kChatMsgType_Image == message.getMsgtype()) {
            return 1;
        } else if (ChatMessageModel.kChatMsgType_OrigImage == message.getMsgtype()) {
            return 1;
        } else if (ChatMessageModel.kChatMsgType_ShortVideo == message.getMsgtype()) {
            return 2;
        } else if (ChatMessageModel.kChatMsgType_Music == message.getMsgtype()) {
            return 0;
        } else if (ChatMessageModel.kChatMsgType_File == message.getMsgtype()) {
            return 4;
        }
        return 0;
    }

    /**
     * For original-image messages the key applies only to the original image url, so other urls of
     * that message are handled as plain files. Other types use the key for any url.
     */
    private String getAesKey() {
        String str = message == null ? null : message.getFileaes256key();
        if (TextUtils.isEmpty(str)) {
            return null;
        }
        if (ChatMessageModel.kChatMsgType_OrigImage == message.getMsgtype()) {
            OrignalImageChatMessage realmessage = (OrignalImageChatMessage) message;
            if (getUrl().equals(realmessage.getOrigImgUrl())) {
                return str;
            }
            return null;
        }
        return str;
    }

    /**
     * A null or empty decrypt result is returned as a failure. With a media kind, the file is
     * moved and added to the gallery. A decrypted file without a kind stays at its generated path,
     * and only an untouched file goes through the base migration to the given target.
     */
    protected String doMigrateFile(String from, String to) {
        String filePath = from;
        filePath = decryptFile(filePath);
        if (TextUtils.isEmpty(filePath)) {
            return filePath;
        }
        int kind = getMediaKind();
        if (kind > 0) {
            filePath = MediaFileManager.moveToMediaDir(filePath, kind);
            FileUtil.addMediaToGallery(filePath);
        } else if (!filePath.equalsIgnoreCase(from)) {
            return filePath;
        } else {
            filePath = super.doMigrateFile(filePath, to);
        }
        return filePath;
    }

    private String decryptFile(String from) {
        String aes = getAesKey();
        if (aes == null) {
            return from;
        }
        // The stored file size is passed to the decrypt call; a size of zero or less fails without
        // trying.
        long fileSize = message.getFileSize();
        if (fileSize <= 0) {
            return null;
        }
        String to = FileStore.genNewFilePath();
        try {
            // Key bytes use the platform default charset. A return of 0 plus an existing output
            // counts as success: the encrypted source is deleted and the new path returned. Any
            // other result or exception gives null and leaves the source.
            if (AESFileUtil.AesCbcDeCryptFile(from, fileSize, aes.getBytes(), to) == 0) {
                File dst = new File(to);
                if (dst.exists()) {
                    FileUtil.deleteFile(from);
                    from = to;
                } else {
                    from = null;
                }
            } else {
                from = null;
            }
        } catch (Exception e) {
            AZusLog.e("MediaResourceAsyncHttpRequestBase", "aesDecrypt file error");
            from = null;
        }
        return from;
    }
}
