/*
 * Sends RPC calls over the socket channel and can resend them over an HTTP proxy request.
 * asyncSendRequest wraps the caller's callback in RetryingCallback and then makes the socket call.
 * For eligible message sends, the wrapper schedules a timer that resends the same method and bytes
 * over HTTP if no socket reply arrives first. A socket failure can also trigger one HTTP resend.
 * The timer thread and the socket callbacks share timeoutTimer and retryCount under the wrapper's
 * lock, so at most one HTTP resend starts. Any socket reply that arrives after that resend is
 * dropped.
 */
package com.braranor.cocovoice.bizlogicservice.impl.socket;

import android.text.TextUtils;

import com.obrilia.android.tcplogin.IMAsyncCallbackBase;
import com.obrilia.android.tcplogin.MobRpcJNet;
import com.obrilia.android.util.AZusLog;
import com.braranor.baba.BabaApplication;
import com.braranor.cocovoice.bizlogicservice.http.IMHttpProxyRequest;
import com.braranor.cocovoice.bizlogicservice.http.IMHttpVoipProxyRequest;
import com.braranor.cocovoice.utils.HelperFunc;
import com.braranor.cocovoice.utils.NetworkBroadcastReceiver;
import com.braranor.cocovoice.utils.ThreadUtil;
import com.selvevik.javaserver.groupchat.proto.SendGroupMessageRequest;
import com.selvevik.javaserver.imchatserver.proto.EChatSubItemType;
import com.selvevik.javaserver.imchatserver.proto.SendP2PMessageRequest;
import com.squareup.wire.Wire;

import java.util.Timer;
import java.util.TimerTask;

public class SocketRpcProxy {
       public static int defaultTimeout = 10;
    /**
     * Stands between the socket layer and the caller's callback; the caller receives either the
     * socket result or the HTTP result, not both.
     */
    static private class RetryingCallback extends CocoSocketAsyncCallbackBase
    {
        private IMAsyncCallbackBase callback;
        private boolean tryHttpWhenFail;
        private boolean tryHttpWhenTimeover;
        private String method;
        private byte[] data;
        /**
         * Taken at construction and used only to log the elapsed milliseconds of the socket call.
         */
        private long startTime;
        /**
         * Non-null only while the HTTP fallback timer is pending; it is cleared by stopTimer or
         * after the timer has resent the request.
         */
        private Timer timeoutTimer = null;
        /**
         * Stays 0 until an HTTP resend starts and then becomes 1; later resends and later socket
         * replies check it and stop.
         */
        private int retryCount = 0;
        private RetryingCallback(IMAsyncCallbackBase callback, String method, byte[] data, boolean tryHttpWhenFail,boolean tryHttpWhenTimeover)
        {
            this.callback = callback;
            this.tryHttpWhenFail = tryHttpWhenFail;
            this.tryHttpWhenTimeover = tryHttpWhenTimeover;
            this.method = method;
            this.data = data;
            
            // A null callback is allowed; socket results are then only logged.
            if(callback == null){
                AZusLog.d("AZusNet" ,"null callback for method=" + method);
            }

            startTime = System.currentTimeMillis();
            // If the request is not eligible, or its bytes fail to parse, no timer is created, and
            // only tryHttpWhenFail can lead to an HTTP resend.
            try {
                if(canRetryOverHttp(method, data) == false)return;
            }
            catch (Exception e) {
                return;
            }

            timeoutTimer = new Timer();
            long timeout = getTimeout();
            timeoutTimer.schedule(new TimerTask() {
				public void run() {
					try {
						// The check and increment happen under the same lock that stopTimer takes,
						// so either a socket reply cancels first or that reply is dropped
						// afterwards.
						synchronized (RetryingCallback.this) {
							if (timeoutTimer == null || retryCount > 0) return;
							retryCount++;
						}
						retryOverHttp();
						if (timeoutTimer != null)
						{
							timeoutTimer.cancel();
							timeoutTimer = null;
						}
					} catch (Exception e) {
					}
				}
			}, timeout);
        }
        private long getTimeout(){
            // Non-message methods wait 3000 ms. SendP2P and sendGroupMessage wait 800 ms, or 1300
            // ms on network type code 2. The equals checks need exact names, so longer names that
            // only share the prefix keep 3000 ms.
            long timeout = 3 * 1000;
            if(method.equals("msgproxy.SendP2P") || "grpproxy.sendGroupMessage".equals(method)){
                timeout = 800;
                if(NetworkBroadcastReceiver.getNetworkTypeCode() == 2){
                    timeout = 1300;
                }
            }
            return timeout;
        }
        private boolean canRetryOverHttp(String method, byte[] data) throws Exception
        {
            boolean ret = false;

            // The timer fallback needs tryHttpWhenTimeover, and it is never armed on network type
            // code 2.
            if(tryHttpWhenTimeover == false)return ret;
            if (NetworkBroadcastReceiver.getNetworkTypeCode() == 2)
                return false;

            if (method.startsWith("msgproxy.SendP2P")) {
                // The raw request bytes are decoded with Wire. Recipient 10000 and typing or
                // speaking indicators are never resent over HTTP.
                SendP2PMessageRequest req = new Wire().parseFrom(data, SendP2PMessageRequest.class);
                ret = req.touid.longValue() != 10000L
                    && req.type != EChatSubItemType.EChatSubItemType_TYPING.getValue()
                    && req.type != EChatSubItemType.EChatSubItemType_SPEAKING.getValue();
            } else if (method.startsWith("grpproxy.sendGroupMessage")) {
                SendGroupMessageRequest req = new Wire().parseFrom(data, SendGroupMessageRequest.class);
                ret = req.type != EChatSubItemType.EChatSubItemType_TYPING.getValue()
                    && req.type != EChatSubItemType.EChatSubItemType_SPEAKING.getValue();
            }

            return ret;
        }
        @Override
        public void ResponseFail(int errorcode, String errstr, String method, byte[] reqParam)
        {
            // Once the timer has started an HTTP resend, a late socket failure is ignored and the
            // HTTP request reports to the caller.
            if (!stopTimer()) return;

            // Because of the retryCount check, a socket failure leads to at most one HTTP resend,
            // and only when the device has internet.
            if (tryHttpWhenFail && retryCount == 0 && HelperFunc.hasInternet())
            {                
                retryCount++;
                retryOverHttp();
            }
            else
            {
                long endTime = System.currentTimeMillis();
                long costms = endTime - startTime;

                AZusLog.d("AZusNet" ,  "RpcCallFail method=" + method + " Cost " + costms + " ms");
                
                if (callback != null)
                {
                    callback.ResponseFail(errorcode, errstr, method, reqParam);
                }
                else
                {
                	AZusLog.d("AZusNet" ,  "RpcCallFail method=" + method + " Cost " + costms + " ms null callback");
                }
            }
        }

        @Override
        public void ResponseSuccess(String method, byte[] reqParam, byte[] rspParam)
        {
            // Once an HTTP resend has started, a late socket success is dropped, so the caller is
            // not notified twice.
            if (!stopTimer()) return;

            long endTime = System.currentTimeMillis();
            long costms = endTime - startTime;
            AZusLog.d("AZusNet" ,  "RpcCallSuccess method=" + method + " Cost " + costms + " ms");
            
            if (callback != null)
            {
                callback.ResponseSuccess(method, reqParam, rspParam);
            }
            else
            {
            	AZusLog.d("AZusNet" ,  "RpcCallSuccess method=" + method + " Cost " + costms + " ms null callback");
            }
        }

        private void retryOverHttp()
        {
            // Passes the original callback, so the HTTP result goes to the caller directly and
            // skips this wrapper's logging.
            SocketRpcProxy.asyncCallHttpChanel(method, data, callback);
        }

        /**
         * Cancels the timer. Returns false when the request was already resent over HTTP.
         */
        private synchronized boolean stopTimer()
        {
            if (timeoutTimer != null)
            {
                timeoutTimer.cancel();
                timeoutTimer = null;
            }
            return retryCount == 0;
        }
    }

    /**
     * Hands the call to the MobRpcJNet singleton; any exception it throws reaches the caller.
     */
    public static  void asyncCallSocketChanel(String method, byte[] data, int timeoutts, IMAsyncCallbackBase callback) throws Exception
    {
    	AZusLog.d("methodcall", "socket chanel method is : " + method);
    	MobRpcJNet.sharedInstance().asyncCall(method, data, timeoutts, callback);
    }
    
    /**
     * The request runs as a background task named after the method. An empty method returns
     * without calling the callback. Exceptions are only logged, and this code does not notify the
     * callback about them.
     */
    public static  void asyncCallHttpChanel(final String method, final byte[] data, final IMAsyncCallbackBase callback)
    {
        if (TextUtils.isEmpty(method)) {
            return;
        }
        AZusLog.d("methodcall", "http chanel method is : " + method);
        String taskName = "httpchanel_" + method;
        ThreadUtil.runTask(new Runnable() {

            @Override
            public void run() {
                try {
                    new IMHttpProxyRequest(BabaApplication.getAppContext()).sendRequest(method, data, callback);
                } catch (Exception e) {
                    AZusLog.e("AZusNet" ,  e);
                }
            }
        }, taskName);
    }
    
    /**
     * Works the same as the overload above, but also passes a connect timeout in milliseconds to
     * the HTTP request.
     */
    public static  void asyncCallHttpChanel(final String method, final byte[] data, final IMAsyncCallbackBase callback, int connectTimeoutMilliseconds)
    {
        if (TextUtils.isEmpty(method)) {
            return;
        }
        AZusLog.d("methodcall", "http chanel method is : " + method);
        String taskName = "httpchanel_" + method;
        ThreadUtil.runTask(new Runnable() {

            @Override
            public void run() {
                try {
                    new IMHttpProxyRequest(BabaApplication.getAppContext()).sendRequest(method, data, callback,connectTimeoutMilliseconds);
                } catch (Exception e) {
                	AZusLog.e("AZusNet" ,  e);
                }
            }
        }, taskName);
    }

    /**
     * Uses the VoIP proxy request and passes bVoiceCall to it. An empty method returns silently.
     */
    public static void asyncCallVoipHttpChanel(final String method, final byte[] data, final IMAsyncCallbackBase callback, final boolean bVoiceCall) {
        if(TextUtils.isEmpty(method)){
            return;
        }
        String taskName = "httpvoipchanel_" + method;
        ThreadUtil.runTask(new Runnable() {

            @Override
            public void run() {
                new IMHttpVoipProxyRequest(BabaApplication.getAppContext(), bVoiceCall).sendRequest(method, data, callback);
            }
        }, taskName);
    }
    
    public static void asyncSendRequest(String method, byte[] data, int timeoutts, IMAsyncCallbackBase callback, boolean tryHttpWhenFail,boolean tryHttpWhenTimeover)
    {
        RetryingCallback caller = null;
        try
        {
            // The wrapper is built before the socket call because its constructor may already arm
            // the timer.
            caller = new RetryingCallback(callback, method, data, tryHttpWhenFail,tryHttpWhenTimeover);
            SocketRpcProxy.asyncCallSocketChanel(method, data, timeoutts, caller);
        }
        catch (Exception e)
        {
        	AZusLog.e("AZusNet" ,  e);
            // Cancels any armed timer so no HTTP resend fires after this failure. The variable
            // stays null only if the constructor itself threw.
            if (caller != null)
            {
                caller.stopTimer();
            }
            if (callback != null)
            {
                try
                {
                    // Reports error code -1 with an empty message; a callback that throws is
                    // caught so the error does not escape this method.
                    callback.ResponseFail(-1, "", method, data);
                }
                catch (Exception e1)
                {
                	AZusLog.e("AZusNet" ,  e1);
                }
            }
        }
    }
    
 
}
