/*
 * Sends fire-and-forget block and availability reports as asynchronous GET requests, and runs two
 * delayed socket checks driven by the shared socketSucess flag. checkSocketStatusDelay queues a
 * check on the work handler that reports the socket as blocked if the flag is still false after
 * one minute. checkSocketStatusDelaySyncMapping queues a check on the sync handler that, after ten
 * seconds, asks ServiceMappingManager to resynchronize its mapping when the flag is false, at most
 * once every fifteen minutes. The matching remove methods cancel pending checks. Each report
 * request adds the common tracking params plus its own extra params, and ignores both the response
 * and any failure.
 */
package com.braranor.cocovoice;

import android.content.Context;
import android.text.TextUtils;

import com.obrilia.android.core.ApplicationHelper;
import com.obrilia.android.http.AsyncHttpRequestBase;
import com.obrilia.android.http.AsyncPlainHttpRequestBase;
import com.obrilia.android.http.ServiceMappingManager;
import com.obrilia.android.util.AZusLog;
import com.braranor.cocovoice.bizlogicservice.impl.socket.CocoServerNotifyImplBase;
import com.braranor.cocovoice.dao.LoginedUserMgr;
import com.braranor.cocovoice.dao.model.CurrentUser;
import com.braranor.cocovoice.utils.RegisterLoginLogTrackUtil;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 检查5大服务器是否被block,并上报到服务器.
 */
public class BlockCocoCheckUtil {

    /**
     * Both runnables read this flag when they run rather than when they are queued; this class
     * never writes it, so callers must set it when the socket connects.
     */
    public static boolean socketSucess = false;

    /**
     * A single shared instance is kept so that removeCallbacks, which matches by instance, can
     * cancel every pending post of it.
     */
    private static Runnable socketBlockReporter = new Runnable() {
        @Override
        public void run() {
            if (!socketSucess) {
                reportSocketServerBlocked();
            }
        }
    };

    /**
     * Starting at 0 lets the first check that sees a failed socket pass the fifteen-minute
     * throttle.
     */
    private static long lastMappingSyncTime = 0;
    private static Runnable mappingSyncChecker = new Runnable() {
        @Override
        public void run() {
            // The time is updated before notifying, so a failure later on still counts toward the
            // throttle: a sync at t blocks checks at t+10 min and allows the next one from t+15
            // min.
            if ((!socketSucess) && ((System.currentTimeMillis() - lastMappingSyncTime) >= 15 * 60 * 1000)) {
                lastMappingSyncTime = System.currentTimeMillis();
                AZusLog.d("AZusNet", "notify mapping synchronizing...");
                ServiceMappingManager.getSingleton().notifyMappingSynchronizing();
            }
        }
    };

    public static void checkSocketStatusDelay() {
        // Each call queues another run, so repeated calls give repeated checks, and each check
        // reads the flag again.
        CocoServerNotifyImplBase.getWorkHandler().postDelayed(socketBlockReporter, 60 * 1000);
    }
    public static void removeBlockReportRunable() {
        CocoServerNotifyImplBase.getWorkHandler().removeCallbacks(socketBlockReporter);
    }

    public static void checkSocketStatusDelaySyncMapping() {
        // This posts to the sync handler, not the work handler, so it is cancelled separately
        // through removeSyncMappingRunable.
        CocoServerNotifyImplBase.getSyncHandler().postDelayed(mappingSyncChecker, 10 * 1000);
    }
    public static void removeSyncMappingRunable() {
        CocoServerNotifyImplBase.getSyncHandler().removeCallbacks(mappingSyncChecker);
    }

    public static void reportLoginServerBlocked() {
        sendBlockLog("BLOCK_LOGINHTTP");
    }

    public static void reportSocketServerBlocked() {
        sendBlockLog("BLOCK_SOCKET");
    }

    public static void reportVoipServerBlocked() {
        sendBlockLog("BLOCK_VOIPHTTP");
    }

    public static void reportVoiceVoipBlocked() {
        sendBlockLog("BLOCK_VOICEVOIP");
    }

    public static void reportVedioVoipBlocked() {
        sendBlockLog("BLOCK_VIDEOVOIP");
    }

    /**
     * One request is sent per entry in the array, so adding an address adds another report of the
     * same type.
     */
    private static void sendBlockLog(String blockType) {
        String[] LOG_URL_ARRAY = new String[]{
                "https://log.blocklog.example/block/req.json"};
        for (String url:LOG_URL_ARRAY){
            BlockLogRequest blockLogRequest = new BlockLogRequest(ApplicationHelper.getContext(), url, blockType);
            blockLogRequest.aGet(RegisterLoginLogTrackUtil.getCommonParams());
        }
    }

    public static void reportServerBlocked(String server) {
        // Blocked and available reports differ only in their endpoint; the server name goes out as
        // the server param.
        ServerReportRequest serverReportRequest = new ServerReportRequest(ApplicationHelper.getContext(), "https://report.serverstatus.example/blocked/log.json", server);
        serverReportRequest.aGet(RegisterLoginLogTrackUtil.getCommonParams());
    }

    public static void reportServerAvailable(String server) {
        ServerReportRequest serverReportRequest = new ServerReportRequest(ApplicationHelper.getContext(), "https://report.serverstatus.example/available/log.json", server);
        serverReportRequest.aGet(RegisterLoginLogTrackUtil.getCommonParams());
    }

    static class BlockLogRequest extends AsyncPlainHttpRequestBase {
        String url;
        String blockType;

        public BlockLogRequest(Context context, String url, String blockType) {
            super(context);
            this.url = url;
            this.blockType = blockType;
        }

        @Override
        public String getUrl() {
            return url;
        }

        @Override
        public Map<String, String> getExtraUrlParam() {
            // ConcurrentHashMap rejects null values, hence the guards that add userId only when a
            // user is logged in and blockType only when it is non-empty.
            Map<String, String> params = new ConcurrentHashMap<String, String>();
            CurrentUser curUser = LoginedUserMgr.getCurrentLoginedUser();
            if (curUser != null){
                params.put("userId", String.valueOf(curUser.getUserId()));
            }
            if (!TextUtils.isEmpty(blockType)){
                params.put("blockType", blockType);
            }
            params.put("sourceid", ApplicationHelper.getTTID());
            params.put("apptype", "soma");
            return params;
        }

        /**
         * The response body is discarded, and failures are not retried or logged.
         */
        @Override
        public void processResult(byte[] result) {
        }

        @Override
        public void processFailed(AsyncHttpRequestBase.EFailType failtype, int resultCode, String errMsg) {
        }
    }

    static class ServerReportRequest extends AsyncPlainHttpRequestBase {
        String url;
        String server;

        public ServerReportRequest(Context context, String url, String server) {
            super(context);
            this.url = url;
            this.server = server;
        }

        @Override
        public String getUrl() {
            return url;
        }

        @Override
        public Map<String, String> getExtraUrlParam() {
            Map<String, String> params = new ConcurrentHashMap<>();
            // The server must be non-null, because ConcurrentHashMap.put throws on a null value.
            params.put("server", server);
            return params;
        }

        @Override
        public void processResult(byte[] result) {
        }

        @Override
        public void processFailed(AsyncHttpRequestBase.EFailType failtype, int resultCode, String errMsg) {
        }
    }
}
