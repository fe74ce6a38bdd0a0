/*
 * Tracks media transfers per chat message and hands each finished record to
 * MiscRpcRequests.traceFileTransfer. A start call creates an HttpTrackStats under the message
 * rowid, but only when file tracing is enabled. Progress or HTTP segment calls then append
 * segments, and a finish or fail call removes the record, stops its timer, adds a final segment
 * and reports it. For HTTP downloads, a per-URL HttpTrackBean carries the times from setHttpInfo
 * into those segments; both maps are unsynchronized static HashMaps.
 */
package com.braranor.cocovoice.cache;

import android.text.TextUtils;

import com.braranor.cocovoice.bizlogicservice.MiscRpcRequests;
import com.braranor.cocovoice.dao.SomaConfigManager;
import com.braranor.cocovoice.dao.model.chatmessage.ChatMessageModel;
import com.braranor.cocovoice.utils.AppUtils;

import java.util.HashMap;
import java.util.Map;

public final class MediaTrackManager {

    /**
     * Keyed by the message rowid as a string; later calls must pass that same string as key, or
     * they find nothing and do nothing.
     */
    private static Map<String, HttpTrackStats> trackRecords = new HashMap<>();

    /**
     * Keyed by the full request URL given to startHttpTrack; setHttpInfo, addHttpSegment and
     * finishHttp look beans up by that same URL.
     */
    private static Map<String, HttpTrackBean> httpRecords = new HashMap<>();


    public static void startImageTrack(ChatMessageModel model) {
        startTrack(model, 0, "image");
    }

    public static void startAudioTrack(ChatMessageModel model) {
        startTrack(model, 1, "audio");
    }

    public static void startVideoTrack(ChatMessageModel model) {
        startTrack(model, 2, "video");
    }

    /**
     * An existing record for the rowid is kept as is, so a repeated start neither resets the timer
     * nor changes the type. Direction 0 marks these tracks, and source stays -1 for a message from
     * neither table.
     */
    private static void startTrack(ChatMessageModel model, int type, String tag) {
        if (!(SomaConfigManager.getInstance().isFileTraceEnabled())) {
            return;
        }

        String key = String.valueOf(model.getRowid());
        HttpTrackStats record = trackRecords.get(key);
        if (record == null) {
            record = new HttpTrackStats();
            record.setType(type);
            record.setUrl(tag);
            if (model.isFromP2PTable()) {
                record.setSource(0);
            } else if (model.isFromGroupTable()) {
                record.setSource(1);
            }
            record.setFileSize(model.getFileSize());
            record.setDirection(0);
            record.start();
            trackRecords.put(key, record);
        }
    }

    public static void updateProgress(String key, long start, long end, String url) {
        HttpTrackStats record = trackRecords.get(key);
        if (record != null && AppUtils.shouldTrackSegments()) {
            // The check runs before adding, so updates stop at ten segments; a finish call still
            // adds one more, giving up to eleven.
            if (record.count < 10) {
                record.addSegment(start, end - start, url);
            }
        }
    }

    public static void finishTrack(String key, long start, long end, int result, String url) {
        // Removing first makes any later finish or fail for the same key a no-op.
        HttpTrackStats record = trackRecords.remove(key);
        if (record != null) {
            record.setStatus(0);
            record.stop();
            record.addSegment(start, end - start, url);
            record.setResult(result);
            MiscRpcRequests.traceFileTransfer(record);
        }
    }

    public static void finishTrackWithUrl(String key, long start, long end, int result, String url, String tag) {
        HttpTrackStats record = trackRecords.remove(key);
        if (record != null) {
            // Replaces the tag set at start with the caller's tag before reporting.
            record.setUrl(tag);
            record.setStatus(0);
            record.stop();
            record.addSegment(start, end - start, url);
            record.setResult(result);
            MiscRpcRequests.traceFileTransfer(record);
        }
    }

    public static void failTrack(String key, long start, long end, int result, String url) {
        HttpTrackStats record = trackRecords.remove(key);
        if (record != null) {
            // Failures report an empty url field and status 1.
            record.setUrl("");
            record.setStatus(1);
            record.stop();
            record.addSegment(start, end - start, url);
            record.setResult(result);
            MiscRpcRequests.traceFileTransfer(record);
        }
    }

    public static void startHttpTrack(final ChatMessageModel msg, final String url) {
        if (!(SomaConfigManager.getInstance().isFileTraceEnabled())) {
            return;
        }
        // Audio maps to type 1, image and original image to 0, and short video to 2; any other
        // message type creates neither record. A second start for the same URL replaces its bean,
        // dropping any earlier timings.
        if (ChatMessageModel.kChatMsgType_Audio == msg.getMsgtype()) {
            getOrCreateRecord(msg, 1, extractFileName(url));
            httpRecords.put(url, new HttpTrackBean());
        } else if (ChatMessageModel.kChatMsgType_Image == msg.getMsgtype() || ChatMessageModel.kChatMsgType_OrigImage == msg.getMsgtype()){
            getOrCreateRecord(msg, 0, extractFileName(url));
            httpRecords.put(url, new HttpTrackBean());
        } else if (ChatMessageModel.kChatMsgType_ShortVideo == msg.getMsgtype()){
            getOrCreateRecord(msg, 2, extractFileName(url));
            httpRecords.put(url, new HttpTrackBean());
        }
    }

    /**
     * Returns the text after the last '/' only when that slash is neither the first nor the last
     * character. E.g. 'h/f/a.jpg' gives 'a.jpg', while '/a' and 'h/' give null, which then becomes
     * the record's url.
     */
    private static String extractFileName(String url) {
        if (!TextUtils.isEmpty(url)) {
            int index = url.lastIndexOf("/");
            if (index > 0 && index + 1 < url.length()) {
                return url.substring(index + 1);
            }
        }
        return null;
    }


    /**
     * Same creation rule as startTrack, but marks direction 1 and returns either the existing or
     * the new record.
     */
    private static  HttpTrackStats getOrCreateRecord(ChatMessageModel model, int type, String tag) {
        String key = String.valueOf(model.getRowid());
        HttpTrackStats record = trackRecords.get(key);
        if (record == null) {
            record = new HttpTrackStats();
            //0 图片 1 声音 2 视频
            record.setType(type);
            record.setUrl(tag);
            if (model.isFromP2PTable()) {
                record.setSource(0);
            } else if (model.isFromGroupTable()) {
                record.setSource(1);
            }
            record.setFileSize(model.getFileSize());
            record.setDirection(1);
            record.start();
            trackRecords.put(key, record);
        }
        return record;
    }


    public static void addHttpSegment(String key, String url) {
        final HttpTrackStats record = trackRecords.get(key);
        if (record != null && AppUtils.shouldTrackSegments()) {
            if (record.count < 10) {
                final HttpTrackBean bean = httpRecords.get(url);
                if (bean == null) {
                    record.addSegment(0L, 0L, url);
                } else {
                    // With timings set, the segment starts at the connect time and lasts the
                    // remainder; e.g. 120 and 900 give start 120, duration 780. A bean never
                    // passed to setHttpInfo has zeros and a null mappingUrl, which addSegment
                    // writes as empty.
                    record.addSegment(bean.tcpConnectTime, bean.totalTime - bean.tcpConnectTime, bean.mappingUrl);
                }
            }
        }
    }

    public static void finishHttp(final String key, final String url, int status) {
        HttpTrackStats record = trackRecords.remove(key);
        if (record != null) {
            record.setStatus(status);
            record.stop();
            // The bean is removed as well, so the URL entry does not outlive the record.
            final HttpTrackBean bean = httpRecords.remove(url);
            if (bean == null) {
                record.addSegment(0L, 0L, url);
                // The result encodes only the scheme: 2 when the URL starts with 'https', else 1.
                // The url must be non-null here.
                if (url.startsWith("https")) {
                    record.setResult(2);
                } else {
                    record.setResult(1);
                }
            } else {
                record.addSegment(bean.tcpConnectTime, (bean.totalTime - bean.tcpConnectTime), bean.mappingUrl);
                if (url.startsWith("https")) {
                    record.setResult(2);
                } else {
                    record.setResult(1);
                }
            }
            MiscRpcRequests.traceFileTransfer(record);
        }
    }

    /**
     * The key is the URL passed to startHttpTrack; without a redirect, the mapping URL is that key
     * itself.
     */
    public static void setHttpInfo(String key, String redirectUrl, long tingTime, long totalTime) {
        HttpTrackBean bean = httpRecords.get(key);
        if (bean != null) {
            if (TextUtils.isEmpty(redirectUrl)) {
                bean.mappingUrl = key;
            } else {
                bean.mappingUrl = redirectUrl;
            }
            bean.tcpConnectTime = tingTime;
            bean.totalTime = totalTime;
        }
    }


}
