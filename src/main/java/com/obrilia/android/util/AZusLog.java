/*
 * Writes log lines to logcat when enabled and, while debug capture is on, appends formatted lines
 * to a file under the app's folder on external storage. Every log call and file operation is
 * queued on one background handler thread that initLogWithCallback creates. Calls made before
 * that, or made while the handler is absent, are dropped. A debug command (DebugBean), either
 * restored from preferences at init or passed to openDebugWriteFile, turns file writing on and
 * schedules zipAndUploadRunable. That task appends app info and request counts, closes the file,
 * renames and zips it, then posts uploadZipRunable to send the zip. The shared static state is
 * logWriter, gWriteFile, debugBean and gHandler, all of which these tasks read or change.
 */
package com.obrilia.android.util;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.obrilia.android.http.AsyncHttpRequestBase;
import com.braranor.baba.BabaApplication;
import com.braranor.cocovoice.bizlogicservice.impl.socket.DebugBean;
import com.braranor.cocovoice.bizlogicservice.RequestCountManager;
import com.braranor.cocovoice.utils.AppUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;
import java.util.UUID;

/**
 * AZusLog is used to write logs into the sd card
 *
 */
public class AZusLog {
    /**
     * Paths are set once in the static block below; if building them throws, they stay null.
     */
    private static String sdcarRootPath;
    private static String gLogFileName  ;
    private static String gLogZipFilePath  ;
    
    /**
     * When true, each level method also forwards to android.util.Log; file writing is controlled
     * separately by gWriteFile.
     */
    private static boolean gbLogcatEnable = false;
    /**
     * Opened in append mode on the handler thread and written only from runnables queued there, so
     * writes never interleave.
     */
    private static FileOutputStream logWriter;
    /**
     * Gates LogFile; it is turned on by a debug command and off again just before the file is
     * closed for zipping.
     */
    private static boolean gWriteFile = false;
    /**
     * Null until initLogWithCallback runs; post and postDelayed silently drop work while it is
     * null.
     */
    private static Handler gHandler = null;
    public static boolean isLogEnable(){
        return gbLogcatEnable;
    }

    static {
        try {
            // The log folder is the external storage root plus the package name plus dbg/, holding
            // dbg.log and dbg.zip.
            String packageName = BabaApplication.getAppContext().getPackageName();
            sdcarRootPath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator
                    + packageName + "/dbg/";

            gLogFileName = sdcarRootPath + "dbg.log";
            gLogZipFilePath = sdcarRootPath + "dbg.zip";
        } catch (Exception e) {
        }
    }

    /**
     * Runs on the handler thread, so it is ordered after any pending log writes. It does nothing
     * when no debug command is active.
     */
    private static Runnable zipAndUploadRunable = new Runnable() {
        public void run() {
            if(debugBean == null)
                return;
            try {
                // Turned off first so log lines queued after this point skip the file while it is
                // being closed and zipped.
                gWriteFile = false;
                Map<String, String> infoMap = AppUtils.getAppInfo(BabaApplication.getAppContext());
                for (Map.Entry<String, String> entry : infoMap.entrySet()) {
                    String key = entry.getKey();
                    String value = entry.getValue();
                    String str = key + " = " + value + "\n";
                    if (logWriter != null)
                        logWriter.write(str.getBytes());
                }
                Map<String, Long> countMap = RequestCountManager.getInstance().getRequestCounts();
                for (Map.Entry<String, Long> entry : countMap.entrySet()) {
                    String key = entry.getKey();
                    String value = entry.getValue() + "";
                    String str = key + " = " + value + "\n";
                    if (logWriter != null)
                        logWriter.write(str.getBytes());
                }
                // Request counting is stopped once the counts have been written into the log.
                RequestCountManager.getInstance().stopCounting();
            } catch (Throwable e) {
                e.printStackTrace();
            } finally {
                try {
                    if (logWriter != null)
                        logWriter.close();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
            // Only a non-empty log is packaged; an empty or missing file leads straight to
            // reopening the writer.
            File logFile = new File(gLogFileName);
            if (logFile.exists()) {
                if (logFile.length() > 0) {
                    try {
                        // Renaming moves the captured data aside under a unique name, freeing
                        // dbg.log to be reopened fresh at the end of this task.
                        File renameFile = new File(gLogFileName + UUID.randomUUID().toString());
                        logFile.renameTo(renameFile);
                        File zipFile = new File(gLogZipFilePath);
                        if (zipFile.exists()) {
                            zipFile.delete();
                        }
                        // zipFolder on a single file produces one entry named after the renamed
                        // file; the renamed copy is removed once the zip is built.
                        CompressUtil.zipFolder(renameFile.getAbsolutePath(), gLogZipFilePath);
                        renameFile.delete();
                        post(uploadZipRunable);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            }
            try {
                // The writer is reopened, but gWriteFile stays false, so nothing more is written
                // to the file until capture is turned on again.
                logWriter = FileUtil.openFile4Write(gLogFileName, true);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    };
    
    /**
     * Skipped when there is no active command, when an upload is already running, or when no zip
     * exists.
     */
    private static Runnable uploadZipRunable = new Runnable() {
        public void run() {
            if(debugBean == null || debugBean.isUploading()){
                return;
            }
            File zipFile = new File(gLogZipFilePath);
            if(! zipFile.exists())
                return;
            
            DefaultExceptionLogUploadRequest req = new DefaultExceptionLogUploadRequest(BabaApplication.getAppContext(),gLogZipFilePath, debugBean.uploadpath) {
                @Override
                public void processCanceled() {
                    // Cancel and failure only clear the uploading flag, so a later post of this
                    // task can retry with the same zip.
                    super.processCanceled();
                    debugBean.setIsUploading(false);
                }
                
                @Override
                public void processFailed(AsyncHttpRequestBase.EFailType type, int cmd, String cmdDescribe) {
                    super.processFailed(type, cmd, cmdDescribe);
                    debugBean.setIsUploading(false);
                }
                @Override
                public void processResult(byte[] data) {
                    // Success clears the saved command and the bean, so later runs of either task
                    // return at once; the base class deletes the zip.
                    super.processResult(data);
                    BabaApplication.getPreferences().remove("kDebugCommand");
                    AZusLog.debugBean = null;
                }

                @Override
                public void processFinish() {
                    super.processFinish();
                    BabaApplication.getPreferences().remove("kDebugCommand");
                    AZusLog.debugBean = null;
                }
            };
            // Marked before sending so a second post arriving during the upload is ignored.
            debugBean.setIsUploading(true);
            // Sends the zip to the command's upload path as a file under the field name dbgfile
            // with a zip content type.
            req.aPostFile("dbgfile", gLogZipFilePath, "application/zip", null);
        }
    };


    /**
     * The active debug command; null means no capture is pending and both upload tasks return
     * early.
     */
    private static DebugBean debugBean;
    /**
     * Ensures the handler thread and restore logic run only on the first init call.
     */
    private static boolean gBInited = false;
    /**
     * init log and check the sd card
     * @param gbLogcatEnable if open call the log, false only write to the log file
    */
    public static void initLog(Context context, boolean gbLogcatEnable) {
        initLogWithCallback(context, null, gbLogcatEnable);
    }
    
    public static void openDebugWriteFile(DebugBean bean){
        // Rejects a command with no upload path or with time under 20. time is in seconds: for
        // example, 60 schedules zipping after 60000 ms.
        if(bean == null || bean.time < 20 || TextUtils.isEmpty(bean.uploadpath))
            return; 
        gWriteFile = true;
        debugBean = bean;
        if (gWriteFile) {
            postDelayed(zipAndUploadRunable, debugBean.time * 1000L);
        }
    }
    
    /**
    * init log and check the sd card
    * @param logExceptionCallback    the upload log exception callback
    * @param gbLogcatEnable if open call the log, false only write to the log file
    */
    public static void initLogWithCallback(final Context context, UploadExceptionLogCallback logExceptionCallback,
            boolean gbLogcatEnable) {

        // Later calls return here, so the logcat flag from the first call stays in effect.
        if (gBInited) {
            return;
        }
        gBInited = true;

        AZusLog.gbLogcatEnable = gbLogcatEnable;

        // A single dedicated thread makes every queued log call and file task run in the order it
        // was posted.
        HandlerThread handlerThread = new HandlerThread("logexception");
        handlerThread.start();
        gHandler = new Handler(handlerThread.getLooper());

        // Nothing here runs unless external storage is mounted; in that case no writer is opened
        // and no saved command is restored.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File sdcardRootPathFile = new File(sdcarRootPath);
            if (!sdcardRootPathFile.exists())
                sdcardRootPathFile.mkdir();
            // A command saved earlier is restored so capture and upload survive an app restart.
            String str = BabaApplication.getPreferences().getString("kDebugCommand", "");
            if (!TextUtils.isEmpty(str)) {
                try {
                    debugBean = JSONUtils.fromJson(str, DebugBean.class);
                    debugBean.setIsUploading(false);
                    // uploadTime is compared with elapsedRealtime, and anything within one minute
                    // of the deadline or past it is sent now. Example: with uploadTime 600000, a
                    // clock of 550000 passes 540000 and uploads at once, while 300000 schedules
                    // zipping 300000 ms later.
                    if (SystemClock.elapsedRealtime() > (debugBean.uploadTime - 1 * 60 * 1000)) {
                        gWriteFile = false;
                        // An existing zip is uploaded as is; otherwise a leftover log file is
                        // zipped first.
                        if(new File(gLogZipFilePath).exists()){
                            post(uploadZipRunable);
                        }else if(new File(gLogFileName).exists()){
                            post(zipAndUploadRunable);
                        }
                    } else {
                        gWriteFile = true;
                        postDelayed(zipAndUploadRunable, debugBean.uploadTime - SystemClock.elapsedRealtime());
                    }
                } catch (Throwable e) {
                }
            }
            // Opening the writer is queued behind the tasks posted above, so it happens on the
            // same thread that writes to it.
            post(new Runnable() {
                @Override
                public void run() {
                    logWriter = FileUtil.openFile4Write(gLogFileName, true);
                }
            });
        }


    }

    /**
     * Each level method copies its arguments into a runnable on the handler thread: logcat when
     * enabled, then a file line tagged with the level.
     */
    public static void e(final String tag, final String msg) {
        post(new Runnable() {
            @Override
            public void run() {
                if (gbLogcatEnable) {
                    Log.e(tag, msg);
                }

                LogFile("ERROR", tag, msg);
            }
        });

    }

    public static void d(final String tag, final String msg) {
        post(new Runnable() {
            @Override
            public void run() {
                if (gbLogcatEnable) {
                    Log.d(tag, msg);
                }
                LogFile("DEBUG", tag, msg);
            }
        });
    }

    public static void i(final String tag, final String msg) {
        post(new Runnable() {
            @Override
            public void run() {
                if (gbLogcatEnable) {
                    Log.i(tag, msg);
                }
                LogFile("INFO", tag, msg);
            }
        });
    }

    /**
     * This overload only reaches logcat; unlike the others it writes no file line.
     */
    public static void v(final String tag, final String msg) {
        post(new Runnable() {
            @Override
            public void run() {
                if (gbLogcatEnable) {
                    Log.v(tag, msg);
                }
            }
        });

    }

    public static void w(final String tag, final String msg) {
        post(new Runnable() {
            @Override
            public void run() {
                if (gbLogcatEnable) {
                    Log.w(tag, msg);
                }
                LogFile("WARNING", tag, msg);
            }
        });
    }

    /**
     * Throwable-only overloads log with an empty message and the stack trace.
     */
    public static void d(final String tag, final Throwable tr) {
        d(tag, "", tr);
    }

    public static void d(final String tag, final String msg, final Throwable tr) {
        post(new Runnable() {
            @Override
            public void run() {
                if (gbLogcatEnable) {
                    Log.d(tag, msg, tr);
                }
                LogFile("DEBUG", tag, msg, tr);
            }
        });
    }

    public static void v(final String tag, final Throwable tr) {
        v(tag, "", tr);
    }

    public static void v(final String tag, final String msg, final Throwable tr) {
        post(new Runnable() {
            @Override
            public void run() {
                if (gbLogcatEnable) {
                    Log.v(tag, msg, tr);
                }
                LogFile("VERBOSE", tag, msg, tr);
            }
        });

    }

    public static void i(final String tag, final Throwable tr) {
        i(tag, "", tr);
    }

    public static void i(final String tag, final String msg, final Throwable tr) {
        post(new Runnable() {
            @Override
            public void run() {
                if (gbLogcatEnable) {
                    Log.i(tag, msg, tr);
                }
                LogFile("INFO", tag, msg, tr);
            }
        });
    }

    public static void w(final String tag, final Throwable tr) {
        w(tag, "", tr);
    }

    public static void w(final String tag, final String msg, final Throwable tr) {
        post(new Runnable() {
            @Override
            public void run() {

                if (gbLogcatEnable) {
                    Log.w(tag, msg, tr);
                }
                LogFile("WARNING", tag, msg, tr);
            }
        });

    }

    public static void e(final String tag, final Throwable tr) {
        e(tag, "", tr);
    }

    public static void e(final String tag, final String msg, final Throwable tr) {
        post(new Runnable() {
            @Override
            public void run() {
                if (gbLogcatEnable) {
                    Log.e(tag, msg, tr);
                }
                LogFile("ERROR", tag, msg, tr);
            }
        });
    }

    public static void wtf(final String tag, final Throwable tr) {
        wtf(tag, "", tr);
    }

    public static void wtf(final String tag, final String msg, final Throwable tr) {
        post(new Runnable() {
            @Override
            public void run() {
                if (gbLogcatEnable) {
                    Log.wtf(tag, msg, tr);
                }
                LogFile("WTF", tag, msg, tr);
            }
        });

    }

    static void LogFile(String logLevel, String tag, String msg) {
        LogFile(logLevel, tag, msg, null);
    }

    /**
     * Builds a line such as "[ERROR] [date] [Tag] [text] " with the stack trace appended when tr
     * is present. Any exception during writing, including a missing writer, is caught and printed.
     */
    static void LogFile(String logLevel, String tag, String msg, Throwable tr) {
        if (!gWriteFile) {
            return;
        }
        try {
            StringBuffer strBuffer = new StringBuffer();
            strBuffer.append("[");
            strBuffer.append(logLevel);
            strBuffer.append("] [");
            strBuffer.append(DateUtil.getSystemDateall());
            strBuffer.append("] ");
            strBuffer.append("[");
            strBuffer.append(tag);
            strBuffer.append("] [");
            strBuffer.append(msg);
            strBuffer.append("] \n");
            if (tr != null) {
                String errStr = android.util.Log.getStackTraceString(tr);
                strBuffer.append("[StackTrace] \t");
                strBuffer.append(errStr);
            }

            logWriter.write(strBuffer.toString().getBytes());
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Work posted before init is discarded rather than queued.
     */
    private static void post(Runnable r){
        if (gHandler != null) {
            gHandler.post(r);
        }
    }

    private static void postDelayed(Runnable r, long time) {
        if (gHandler != null) {
            gHandler.postDelayed(r, time);
        }
    }
}
