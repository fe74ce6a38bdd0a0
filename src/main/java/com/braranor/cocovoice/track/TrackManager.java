/*
 * Tracks chat-file uploads and downloads in a static map of FileTrackBean keyed by message row id.
 * Downloads also use a second map of HttpTrackBean keyed by the original URL. A start call creates
 * the bean only when file tracking is enabled in SomaConfigMgr. Retry callbacks append log entries
 * to the bean. Final callbacks remove it, set status, cost time and protocol, and pass it to
 * MiscRPCRequestServiceImpl.doFileTransferTrace. A callback whose row id has no bean does nothing,
 * so only the first final callback for a transfer is reported.
 */
package com.braranor.cocovoice.track;

import android.text.TextUtils;

import com.braranor.cocovoice.bizlogicservice.MiscRPCRequestServiceImpl;
import com.braranor.cocovoice.dao.SomaConfigMgr;
import com.braranor.cocovoice.dao.model.chatmessage.ChatMessageModel;
import com.braranor.cocovoice.utils.HelperFunc;

import java.util.HashMap;
import java.util.Map;

public final class TrackManager {

    public static final int FILE_TYPE_IMAGE = 0;
    public static final int FILE_TYPE_AUDIO = 1;
    public static final int FILE_TYPE_VIDEO = 2;

    public static final int FILE_OPERATE_UPLOAD = 0;
    public static final int FILE_OPERATE_DOWNLOAD = 1;

    public static final int FILE_PROTO_TCP = 0;
    public static final int FILE_PROTO_HTTP = 1;
    public static final int FILE_PROTO_HTTPS = 2;

    public static final int FILE_STATUS_SUCCESS = 0;
    public static final int FILE_STATUS_FAIL = 1;

    public static final int FILE_MODULE_P2P = 0;
    public static final int FILE_MODULE_GROUP = 1;
    public static final int FILE_MODULE_MOMENTS = 2;
    public static final int FILE_MODULE_NEWS = 3;

    /**
     * Keys are String.valueOf(getRowid()), so callers passing rowId strings must use that same
     * decimal form.
     */
    private static Map<String, FileTrackBean> fileTrackBeans = new HashMap<String, FileTrackBean>();

    /**
     * Entries are created when a download starts and removed only by onDownloadFinalResult.
     */
    private static Map<String, HttpTrackBean> httpTrackBeans = new HashMap<String, HttpTrackBean>();

    private TrackManager() {
    }

    public static void onUploadAudioMessage(ChatMessageModel audioChatMessage) {
        startUploadTrack(audioChatMessage, FILE_TYPE_AUDIO, "audio");
    }

    public static void onUploadImageMessage(ChatMessageModel imageChatMessage) {
        startUploadTrack(imageChatMessage, FILE_TYPE_IMAGE, "image");
    }

    public static void onUploadVideoMessage(ChatMessageModel videoChatMessage) {
        startUploadTrack(videoChatMessage, FILE_TYPE_VIDEO, "video");
    }

    private static void startUploadTrack(ChatMessageModel chatMessage, int fileType, String defaultFileName) {
        if (!SomaConfigMgr.getInstance().enableFileTrack()) {
            return;
        }
        // A bean that already exists for the row is kept, so a repeated start call does not reset
        // its start time or its log.
        String pk = String.valueOf(chatMessage.getRowid());
        FileTrackBean bean = fileTrackBeans.get(pk);
        if (bean == null) {
            bean = new FileTrackBean();
            bean.setFileType(fileType);
            bean.setFileName(defaultFileName);
            // A message from neither table leaves fileModule at -1.
            if (chatMessage.isFromP2PTable()) {
                bean.setFileModule(FILE_MODULE_P2P);
            }
            else if (chatMessage.isFromGroupTable()) {
                bean.setFileModule(FILE_MODULE_GROUP);
            }
            bean.setFileSize(chatMessage.getFileSize());
            bean.setOperateType(FILE_OPERATE_UPLOAD);
            bean.markStartSendTime();
            fileTrackBeans.put(pk, bean);
        }
    }

    /**
     * An entry is logged only while the device has internet, and at most 10 entries are kept
     * (operateNumber 0 through 9). httpTime is a total, so subtracting tcpTime logs only the HTTP
     * part: tcp 120 and http 500 give 120 and 380.
     */
    public static void onUploadFailAndWaitToRetry(String rowId, long tcpTime, long httpTime, String orgUrl) {
        FileTrackBean b = fileTrackBeans.get(rowId);
        if (b != null && HelperFunc.hasInternet()) {
            if (b.operateNumber < 10) {
                b.updateOperateLog(tcpTime, httpTime - tcpTime, orgUrl);
            }
        }
    }

    public static void onUploadSuccess(String rowId, long tcpTime, long httpTime, int protoType, String orgUrl) {
        // Removing the bean first makes later callbacks for this row no-ops.
        FileTrackBean b = fileTrackBeans.remove(rowId);
        if (b != null) {
            b.setOperateStatus(FILE_STATUS_SUCCESS);
            // The cost is measured before the final entry is logged. getOperateCosttimeWithCheck
            // can still prefer the logged total if it is larger.
            b.updateOperateCosttime();
            b.updateOperateLog(tcpTime, httpTime - tcpTime, orgUrl);
            b.setProtoType(protoType);
            MiscRPCRequestServiceImpl.doFileTransferTrace(b);
        }
    }

    /**
     * Behaves like the overload above, except it replaces the default type name with the given
     * file name.
     */
    public static void onUploadSuccess(String rowId, long tcpTime, long httpTime, int protoType, String orgUrl,
            String filename) {
        FileTrackBean b = fileTrackBeans.remove(rowId);
        if (b != null) {
            b.setFileName(filename);
            b.setOperateStatus(FILE_STATUS_SUCCESS);
            b.updateOperateCosttime();
            b.updateOperateLog(tcpTime, httpTime - tcpTime, orgUrl);
            b.setProtoType(protoType);
            MiscRPCRequestServiceImpl.doFileTransferTrace(b);
        }
    }

    public static void onUploadFinalFail(String rowId, long tcpTime, long httpTime, int protoType, String orgUrl) {
        FileTrackBean b = fileTrackBeans.remove(rowId);
        if (b != null) {
            // A failed upload is reported with an empty file name.
            b.setFileName("");
            b.setOperateStatus(FILE_STATUS_FAIL);
            b.updateOperateCosttime();
            b.updateOperateLog(tcpTime, httpTime - tcpTime, orgUrl);
            b.setProtoType(protoType);
            MiscRPCRequestServiceImpl.doFileTransferTrace(b);
        }
    }

    /**
     * Other message types return without tracking. Each tracked type also registers a fresh
     * HttpTrackBean under orgUrl, replacing any earlier one for the same URL.
     */
    public static void onDownloadChatMessageFile(ChatMessageModel chatMessageModel, String orgUrl) {
        if (!SomaConfigMgr.getInstance().enableFileTrack()) {
            return;
        }
        // message type 2 is tracked as audio, 1 and 4 as image, 14 as video
        if (ChatMessageModel.kChatMsgType_Audio == chatMessageModel.getMsgtype()) {
            // The file name is the last path segment of orgUrl and may be null.
            startDownloadTrack(chatMessageModel, FILE_TYPE_AUDIO, extractFileName(orgUrl));
            HttpTrackBean bean = new HttpTrackBean();
            httpTrackBeans.put(orgUrl, bean);
        }
        else if (ChatMessageModel.kChatMsgType_Image == chatMessageModel.getMsgtype()
                || ChatMessageModel.kChatMsgType_OrigImage == chatMessageModel.getMsgtype()) {
            startDownloadTrack(chatMessageModel, FILE_TYPE_IMAGE, extractFileName(orgUrl));
            HttpTrackBean bean = new HttpTrackBean();
            httpTrackBeans.put(orgUrl, bean);
        }
        else if (ChatMessageModel.kChatMsgType_ShortVideo == chatMessageModel.getMsgtype()) {
            startDownloadTrack(chatMessageModel, FILE_TYPE_VIDEO, extractFileName(orgUrl));
            HttpTrackBean bean = new HttpTrackBean();
            httpTrackBeans.put(orgUrl, bean);
        }
    }

    private static String extractFileName(String url) {
        if (!TextUtils.isEmpty(url)) {
            int index = url.lastIndexOf("/");
            if (index > 0 && (index + 1) < url.length())
                return url.substring(index + 1);
        }
        return null;
    }

    /**
     * Same as startUploadTrack but marks a download. It has no config check of its own, because
     * its caller checks first.
     */
    private static FileTrackBean startDownloadTrack(ChatMessageModel chatMessage, int fileType, String defaultFileName) {
        String pk = String.valueOf(chatMessage.getRowid());
        FileTrackBean bean = fileTrackBeans.get(pk);
        if (bean == null) {
            bean = new FileTrackBean();
            bean.setFileType(fileType);
            bean.setFileName(defaultFileName);
            if (chatMessage.isFromP2PTable()) {
                bean.setFileModule(FILE_MODULE_P2P);
            }
            else if (chatMessage.isFromGroupTable()) {
                bean.setFileModule(FILE_MODULE_GROUP);
            }
            bean.setFileSize(chatMessage.getFileSize());
            bean.setOperateType(FILE_OPERATE_DOWNLOAD);
            bean.markStartSendTime();
            fileTrackBeans.put(pk, bean);
        }
        return bean;
    }

    public static void onDownloadFailAndWaitToRetry(String rowId, String downloadUrl) {
        FileTrackBean b = fileTrackBeans.get(rowId);
        if (b == null) {
            return;
        }
        if (HelperFunc.hasInternet()) {
            if (b.operateNumber < 10) {
                // HTTP timing exists only if updateHttpMappingAndTime ran for this URL after the
                // download started. Otherwise zeros are logged against the raw URL.
                HttpTrackBean h = httpTrackBeans.get(downloadUrl);
                if (h == null) {
                    b.updateOperateLog(0, 0, downloadUrl);
                }
                else {
                    b.updateOperateLog(h.tcpConnectTime, (h.totalTime - h.tcpConnectTime), h.mappingUrl);
                }
            }
        }
    }

    /**
     * whichStatus is stored unchanged. orgUrl must be non-null, because startsWith is called on it
     * in both branches.
     */
    public static void onDownloadFinalResult(String rowId, String orgUrl, int whichStatus) {
        FileTrackBean b = fileTrackBeans.remove(rowId);
        if (b == null) {
            return;
        }
        b.setOperateStatus(whichStatus);
        b.updateOperateCosttime();

        HttpTrackBean h = httpTrackBeans.remove(orgUrl);
        if (h == null) {
            b.updateOperateLog(0, 0, orgUrl);
            // The protocol depends only on a case-sensitive "https" prefix, so every other URL is
            // recorded as HTTP.
            if (orgUrl.startsWith("https")) {
                b.setProtoType(FILE_PROTO_HTTPS);
            }
            else {
                b.setProtoType(FILE_PROTO_HTTP);
            }
        }
        else {
            // totalTime includes the TCP time, so the difference logs only the HTTP part, as in
            // the upload callbacks.
            b.updateOperateLog(h.tcpConnectTime, (h.totalTime - h.tcpConnectTime), h.mappingUrl);
            if (orgUrl.startsWith("https")) {
                b.setProtoType(FILE_PROTO_HTTPS);
            }
            else {
                b.setProtoType(FILE_PROTO_HTTP);
            }
        }
        MiscRPCRequestServiceImpl.doFileTransferTrace(b);
    }

    /**
     * Updates only a bean already created by onDownloadChatMessageFile for orgUrl, and ignores any
     * other URL. An empty or null mappingUrl falls back to orgUrl.
     */
    public static void updateHttpMappingAndTime(String orgUrl, String mappingUrl, long tcpTime, long totalTime) {
        HttpTrackBean httpTrackBean = httpTrackBeans.get(orgUrl);
        if (httpTrackBean != null) {
            if (TextUtils.isEmpty(mappingUrl)) {
                httpTrackBean.mappingUrl = orgUrl;
            }
            else {
                httpTrackBean.mappingUrl = mappingUrl;
            }
            httpTrackBean.tcpConnectTime = tcpTime;
            httpTrackBean.totalTime = totalTime;
        }
    }

}
