/*
 * Routes RPC calls either over the persistent socket through MobRpcJNet or over http on a
 * background thread, and adds a one-shot fallback for socket calls. callMethod wraps the caller's
 * callback in TimeoutRpcCallback, whose constructor may start a timer. The same payload is resent
 * once through callHttpMethod with the original callback in two cases: the timer fires before a
 * reply, or the socket call fails with retryOnFail set and the network available. The retryCount
 * and timer fields serve to limit each wrapper to one resend.
 */
package com.braranor.cocovoice.bizlogicservice.impl.socket;

import android.text.TextUtils;

import com.obrilia.android.tcplogin.IMAsyncCallbackBase;
import com.obrilia.android.tcplogin.MobRpcJNet;
import com.obrilia.android.util.AZusLog;
import com.braranor.baba.BabaApplication;
import com.braranor.cocovoice.bizlogicservice.avatar.RpcProxyRequest;
import com.braranor.cocovoice.bizlogicservice.avatar.SwitchableRpcProxyRequest;
import com.braranor.cocovoice.proto.WireUtils;
import com.braranor.cocovoice.utils.AppUtils;
import com.braranor.cocovoice.utils.NetworkBroadcastReceiver;
import com.braranor.cocovoice.utils.ThreadUtils;
import com.selvevik.javaserver.groupchat.proto.SendGroupMessageRequest;
import com.selvevik.javaserver.imchatserver.proto.EChatSubItemType;
import com.selvevik.javaserver.imchatserver.proto.SendP2PMessageRequest;

import java.util.Timer;
import java.util.TimerTask;

public class SocketRpcClient {

    public static int defaultTimeout = 10;

    public static void callSocketMethod(String method, byte[] in, int timeout, IMAsyncCallbackBase callback) throws Exception {// 向socket channel发起请求
        AZusLog.d("methodcall", "socket chanel method is : " + method);
        // Exceptions thrown by asyncCall propagate to the caller; callMethod relies on this to
        // report them as failures.
        MobRpcJNet.sharedInstance().asyncCall(method, in, timeout, callback);
    }

    public static void callHttpMethod(final String method, final byte[] in, final IMAsyncCallbackBase callback) {// 向http channel发起请求
        // A null or empty method returns without running anything or notifying the callback.
        if (TextUtils.isEmpty(method)) {
            return;
        }
        AZusLog.d("methodcall", "http chanel method is : " + method);
        final String threadName = "httpchanel_" + method;
        // The request runs on a thread named after the method. An exception there is logged, and
        // this code does not call the callback for it.
        ThreadUtils.runInThread(new Runnable() {

            @Override
            public void run() {
                try {
                    RpcProxyRequest req = new RpcProxyRequest(BabaApplication.getAppContext());
                    req.send(method, in, callback);
                } catch (Exception e) {
                    AZusLog.e("AZusNet", e);
                }
            }
        }, threadName);
    }

    public static void callHttpMethodWithTimeout(final String method, final byte[] in, final IMAsyncCallbackBase callback, final int timeout) {// 向http channel发起请求
        if (TextUtils.isEmpty(method)) {
            return;
        }
        AZusLog.d("methodcall", "http chanel method is : " + method);
        final String threadName = "httpchanel_" + method;
        ThreadUtils.runInThread(new Runnable() {

            @Override
            public void run() {
                try {
                    RpcProxyRequest req = new RpcProxyRequest(BabaApplication.getAppContext());
                    req.sendWithTimeout(method, in, callback, timeout);
                } catch (Exception e) {
                    AZusLog.e("AZusNet", e);
                }
            }
        }, threadName);
    }

    public static void callHttpVoipMethod(final String method, final byte[] in, final IMAsyncCallbackBase callback, final boolean useAlternateUrl) {// 向http channel发起请求
        if (TextUtils.isEmpty(method)) {
            return;
        }
        final String threadName = "httpvoipchanel_" + method;
        ThreadUtils.runInThread(new Runnable() {

            @Override
            public void run() {
                // useAlternateUrl is handed straight to SwitchableRpcProxyRequest. Unlike the two
                // methods above, the worker thread here does no exception handling or logging.
                SwitchableRpcProxyRequest req = new SwitchableRpcProxyRequest(BabaApplication.getAppContext(), useAlternateUrl);
                req.send(method, in, callback);
            }
        }, threadName);
    }

    /**
     * 发送成功与否都会回调回去，超时或者对方没响应会重新发送一遍，发送失败因为其他原因也会重试
     *
     * @param method
     * @param body
     * @param defaultTimeout
     * @param callback
     */
    public static void callMethod(String method, byte[] body, int defaultTimeout, IMAsyncCallbackBase callback, boolean retryOnFail, boolean trackMessage) {
        // The defaultTimeout parameter, not the static field of the same name, is what reaches the
        // socket call.
        TimeoutRpcCallback wrapper = null;
        try {
            wrapper = new TimeoutRpcCallback(callback, method, body, retryOnFail, trackMessage);
            SocketRpcClient.callSocketMethod(method, body, defaultTimeout, wrapper);
        } catch (Exception e) {
            AZusLog.e("AZusNet", e);
            // If the wrapper was built before the failure, its timer is stopped so it cannot
            // trigger an http resend after the failure has already been reported.
            if (wrapper != null) {
                wrapper.cancelTimer();
            }
            if (callback != null) {
                try {
                    // The request body is passed as the out argument. An exception thrown by the
                    // callback is logged rather than propagated.
                    callback.ResponseFail(-1, "", method, body);
                } catch (Exception ee) {
                    AZusLog.e("AZusNet", ee);
                }
            }
        }
    }


    /**
     * Wraps one socket call. It forwards the result to the inner callback and keeps the method and
     * payload so it can resend them over http.
     */
    private static class TimeoutRpcCallback extends EmptyAsyncCallback {
        /**
         * The timer is non-null only while a timeout resend is pending. Whichever runs first, the
         * timer task or a response, sets it to null.
         */
        private Timer timer = null;
        private IMAsyncCallbackBase callback;
        private boolean retryOnFail;
        private boolean trackMessage;
        private String method;
        private byte[] payload;
        private long startTime;
        /**
         * Stays 0 until a resend has started, either from the timer or from ResponseFail. After
         * that, any later socket failure is ignored here.
         */
        private int retryCount = 0;

        private TimeoutRpcCallback(IMAsyncCallbackBase callback, String method, byte[] body, boolean retryOnFail, boolean trackMessage) {
            this.callback = callback;
            this.retryOnFail = retryOnFail;
            this.trackMessage = trackMessage;
            this.method = method;
            this.payload = body;
            if (callback == null) {
                AZusLog.d("AZusNet", "null callback for method=" + method);
            }
            startTime = System.currentTimeMillis();
            try {
                // If the tracking check throws, for example while parsing the payload, no timer is
                // started.
                if (!shouldTrackMessage(method, body)) {
                    return;
                }
            } catch (Exception e) {
                return;
            }

            // On timeout the request is resent over the http channel
            this.timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    try {
                        // Checking and clearing timer under the lock makes the task give up when
                        // cancelTimer has already run because a reply arrived.
                        synchronized (TimeoutRpcCallback.this) {
                            if (timer == null) {
                                return;
                            }
                            timer.cancel();
                            timer = null;
                            retryCount++;
                        }
                        // resend runs outside the lock, so the http dispatch does not hold it.
                        resend();
                    } catch (Exception e) {
                    }
                }
            }, getTimeoutMillis());
        }

        private long getTimeoutMillis() {
            if (method.equals("msgproxy.SendP2P") || "grpproxy.sendGroupMessage".equals(method)) {
                // For example, a tracked SendP2P on any network type code other than 2 is resent
                // over http after 800 ms without a reply. All other methods wait 3000 ms.
                return NetworkBroadcastReceiver.getNetworkTypeCode() == 2 ? 1300 : 800;
            }
            return 3 * 1000;
        }

        /**
         * Whether this message should be tracked for resend
         * @param method
         * @param body
         * @return
         * @throws Exception
         */
        private boolean shouldTrackMessage(String method, byte[] body) throws Exception {
            if (!trackMessage) {
                return false;
            }

            // Network type code 2 turns off timeout tracking entirely, whatever the method.
            if (NetworkBroadcastReceiver.getNetworkTypeCode() == 2) {
                return false;
            }

            if (method.startsWith("msgproxy.SendP2P")) {
                SendP2PMessageRequest req = WireUtils.parseMessage(body, SendP2PMessageRequest.class);
                // A SendP2P to uid 10000, or a typing or speaking indicator, is not tracked; any
                // other P2P message is.
                return req.touid != 10000L &&
                        req.type != EChatSubItemType.EChatSubItemType_TYPING.getValue() &&
                        req.type != EChatSubItemType.EChatSubItemType_SPEAKING.getValue();
            } else if (method.startsWith("grpproxy.sendGroupMessage")) {
                SendGroupMessageRequest req = WireUtils.parseMessage(body, SendGroupMessageRequest.class);
                return req.type != EChatSubItemType.EChatSubItemType_TYPING.getValue() &&
                        req.type != EChatSubItemType.EChatSubItemType_SPEAKING.getValue();
            } else {
                // Only the two send methods can be tracked. Because startsWith is used, any method
                // name with one of those prefixes also matches.
                return false;
            }
        }

        @Override
        public void ResponseFail(int status, String errormsg, String method, byte[] out) {
            // The timer is stopped first, so a late timeout cannot start a second resend after
            // this failure.
            cancelTimer();
            // After a timeout resend, the http channel reports the outcome to the inner callback.
            if (retryCount > 0) {
                return;
            }

            // For example, a socket failure with the network available and retryOnFail true
            // resends over http and keeps this failure from the callback. With no network, the
            // failure goes straight to the callback with its original status.
            if (retryOnFail && retryCount == 0 && AppUtils.isNetworkAvailable()) {
                // 发送失败因为其他原因也会重试
                retryCount++;
                resend();
                return;
            }
            long cost = System.currentTimeMillis() - startTime;
            AZusLog.d("AZusNet", "RpcCallFail method=" + method + " Cost " + cost + " ms");
            if (callback != null) {
                callback.ResponseFail(status, errormsg, method, out);
            } else {
                AZusLog.d("AZusNet", "RpcCallFail method=" + method + " Cost " + cost + " ms" + " null callback");
            }
        }

        @Override
        public void ResponseSuccess(String method, byte[] in, byte[] out) {
            // Stops any pending timeout, so a reply that arrives before the timer fires prevents
            // the http resend.
            cancelTimer();

            long cost = System.currentTimeMillis() - startTime;
            AZusLog.d("AZusNet", "RpcCallSuccess method=" + method + " Cost " + cost + " ms");
            if (callback != null) {
                callback.ResponseSuccess(method, in, out);
            } else {
                AZusLog.d("AZusNet", "RpcCallSuccess method=" + method + " Cost " + cost + " ms" + " null callback");
            }
        }

        private void resend() {
            // The http resend receives the inner callback directly, so its result bypasses this
            // wrapper and is never retried again.
            SocketRpcClient.callHttpMethod(method, payload, callback);
        }

        /**
         * Synchronized to match the timer task's locked check, so the two never both act on the
         * same Timer.
         */
        private synchronized void cancelTimer() {
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
        }
    }

}
