/*
 * Handles the server's dgbntf notify by turning its JSON body into a DebugBean. If the command is
 * accepted, it is stored under kDebugCommand, AZusLog's debug file is opened and
 * RequestCountManager starts counting. Parsing and checks run on the shared work handler thread,
 * not on the notify caller, and any failure is swallowed silently. doDebugTest starts the same
 * logging with fixed values and skips every check.
 */
package com.braranor.cocovoice.bizlogicservice.impl.socket;

import android.os.SystemClock;
import android.text.TextUtils;

import com.obrilia.android.tcplogin.RpcServerNotifyMethod;
import com.obrilia.android.tcplogin.ServerNotifyImplBase;
import com.obrilia.android.util.AZusLog;
import com.obrilia.android.util.JSONUtils;
import com.braranor.baba.BabaApplication;
import com.braranor.cocovoice.bizlogicservice.RequestCountManager;

public class DebugNotifyImpl extends ServerNotifyImplBase {

    private static final String TAG = "DebugNotifyImpl";

    @RpcServerNotifyMethod(methodName = "dgbntf")
    public void onReceivedDebugNotify(String header, byte[] body) {
        AZusLog.e(TAG, "onReceivedNotify debug notify");
        if (body == null) {
            return;
        }
        try {
            //去除字符串结尾的空字符
            int lastindex = body.length - 1;
            // Scans back past trailing zero bytes: a five-byte body ending in two zeros stops at
            // index 2 and keeps three bytes.
            for (; lastindex >= 0; lastindex--) {
                if (body[lastindex] != 0) {
                    break;
                }
            }
            // Decoded with the platform default charset, which is UTF-8 on Android.
            final String json = new String(body, 0, lastindex + 1);
            CocoServerNotifyImplBase.getWorkHandler().post(new Runnable() {

                @Override
                public void run() {
                    try {
                        String uploadCommand = BabaApplication.getPreferences().getStringPref("kDebugCommand", "");
                        // A stored command blocks new ones, so later notifies are dropped while
                        // that preference stays non-empty.
                        if (!TextUtils.isEmpty(uploadCommand)) {
                            return;
                        }

                        DebugBean bean = JSONUtils.fromJson(json, DebugBean.class);
                        // Durations under 20 seconds are ignored; with a time of 30 the deadline
                        // below becomes now plus 30000 ms.
                        if (bean.time < 20) {
                            return;
                        }
                        if (TextUtils.isEmpty(bean.uploadpath)) {
                            return;
                        }

                        bean.uploadTime = SystemClock.elapsedRealtime() + bean.time * 1000;

                        BabaApplication.getPreferences().setStringPref("kDebugCommand", json);
                        AZusLog.openDebugWriteFile(bean);

                        RequestCountManager.getInstance().startCounting();
                    } catch (Throwable t) {
                    }
                }
            });

        } catch (Throwable t) {
        }
    }

    public static void doDebugTest() {
        DebugBean bean = new DebugBean();
        bean.time = 120;
        bean.uploadTime = SystemClock.elapsedRealtime() + bean.time * 1000;
        bean.uploadpath = "http://crash.example/upload";
        String json = JSONUtils.toJson(bean);
        // Written without checking for an existing command, so this overwrites any pending one.
        BabaApplication.getPreferences().setStringPref("kDebugCommand", json);
        AZusLog.openDebugWriteFile(bean);
        RequestCountManager.getInstance().startCounting();
    }
}
