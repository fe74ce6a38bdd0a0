/*
 * Wraps one MobRpcJNet as a test app. The constructor configures it with the RSA public key from
 * the app's assets, the server's socket address, and the user's uid and token, then passes itself
 * to initNet as the login callback and registers a Pushes object for server notifications. Login
 * callbacks store their outcome in volatile fields and count down latches that tests await. call
 * and push turn asynchronous replies and pushes into blocking reads with timeouts. Nothing is sent
 * until net.startLogin runs, which the static loggedIn does before waiting.
 */
package com.obrilia.android.tcplogin;

import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.squareup.wire.Message;
import com.squareup.wire.Wire;

import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import standin.server.StandinServer;
import standin.server.StandinState;

/**
 * One app for the tests: its own MobRpcJNet logged in to the stand-in server as a user, the
 * server's pushes it gets by push method, and calls that wait for their answer.
 */
public class StandinClient extends IMCallbackServiceImplBase {

    public final MobRpcJNet net = new MobRpcJNet();
    /**
     * Counted down by both loginSuccess and reconnLoginSuccess. With a count of 1, only the first
     * success matters to a waiter; refused is counted down by loginFail in the same way.
     */
    final CountDownLatch loggedIn = new CountDownLatch(1);
    final CountDownLatch refused = new CountDownLatch(1);
    public final Pushes pushes = new Pushes();
    /**
     * info and failCode are written on the thread that delivers callbacks and read by the test
     * thread.
     */
    volatile LoginResultInfo info;
    volatile int failCode;

    StandinClient(StandinServer server, long uid, String token) throws IOException {
        net.setRsaPublicKeyData(publicKey());
        // The only server offered is this StandinServer's socket address.
        net.setLastLoginSrvs(new String[]{server.socketServer()});
        net.setConnectTimeout(5);
        net.setDevtype(1);
        net.setCliver("1.0.0");
        net.setLoginId(String.valueOf(uid));
        net.setPasswd(token);
        net.setPwtype(1);
        net.setDevUuid("device-" + uid);
        net.setExtraLoginData("{\"nettype\":\"wifi\"}".getBytes());
        // Hands this object to the net for login and disconnect callbacks, after every setting
        // above has been applied.
        net.initNet(this);
        // Pushes tags its methods with RpcServerNotifyMethod names, so each of those six pushes
        // lands in the queue for its method.
        registerNotifyCallback(pushes);
    }

    /** A client of the user, logged in. */
    public static StandinClient loggedIn(StandinServer server, StandinState.User user) throws Exception {
        StandinClient c = new StandinClient(server, user.uid, user.token);
        c.net.startLogin();
        assertTrue("login of " + user.uid, c.loggedIn.await(10, TimeUnit.SECONDS));
        return c;
    }

    static byte[] publicKey() throws IOException {
        InputStream in = RuntimeEnvironment.getApplication().getAssets().open("soma_public_key.pem");
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        int n;
        // The loop ends when read returns -1 at end of stream. The stream is closed only if
        // reading succeeds.
        while ((n = in.read(buf)) > 0) {
            bos.write(buf, 0, n);
        }
        in.close();
        return bos.toByteArray();
    }

    /**
     * Calls the method and waits for the answer, parsed as the response class; a failed call
     * fails the test.
     */
    public <R extends Message> R call(String method, Message request, Class<R> response) throws Exception {
        Result result = new Result();
        net.asyncCall(method, request.toByteArray(), 10, result);
        // A timeout gives null and a failed call gives an Integer code; both fail the assertion,
        // whose message shows the value.
        Object got = result.outcome.poll(10, TimeUnit.SECONDS);
        assertTrue(method + " answered, not failed: " + got, got instanceof byte[]);
        return new Wire().parseFrom((byte[]) got, response);
    }

    /** The next push of the method, parsed; null when none comes within the time. */
    public <M extends Message> M push(String method, Class<M> type, long timeoutMs) throws Exception {
        // of creates the queue on first use, so a push that arrives before this call is kept and
        // returned here.
        byte[] body = pushes.of(method).poll(timeoutMs, TimeUnit.MILLISECONDS);
        return body == null ? null : new Wire().parseFrom(body, type);
    }

    @Override
    public Context getContext() {
        return RuntimeEnvironment.getApplication();
    }

    @Override
    public void doLogining() {
    }

    @Override
    public void loginSuccess(LoginResultInfo loginInfo, String[] lastLoginSrvs) {
        info = loginInfo;
        loggedIn.countDown();
    }

    @Override
    public void reconnLoginSuccess(LoginResultInfo loginInfo, String[] lastLoginSrvs) {
        info = loginInfo;
        loggedIn.countDown();
    }

    @Override
    public void loginFail(int errcode, LoginResultInfo loginfo) {
        failCode = errcode;
        refused.countDown();
    }

    @Override
    public void forceDisConnected(int errcode, String msg, String extradata, int uploadlog) {
    }

    @Override
    public void upgradeAppNotify(int versionCode, int serverTimeStamp, String downloadUrl, String updateDesc, String servertimeStr) {
    }

    /** The pushes the app's notify handlers take, kept by push method. */
    public static class Pushes extends ServerNotifyImplBase {
        /**
         * One unbounded queue per push method name, so pushes of different methods never mix.
         */
        private final ConcurrentHashMap<String, BlockingQueue<byte[]>> byMethod = new ConcurrentHashMap<String, BlockingQueue<byte[]>>();

        BlockingQueue<byte[]> of(String method) {
            BlockingQueue<byte[]> q = byMethod.get(method);
            // putIfAbsent followed by get ensures two threads asking for the same new method end
            // up sharing one queue. The queue the losing thread built is simply dropped.
            if (q == null) {
                byMethod.putIfAbsent(method, new LinkedBlockingQueue<byte[]>());
                q = byMethod.get(method);
            }
            return q;
        }

        @RpcServerNotifyMethod(methodName = "P2PNtf")
        public void onP2P(String method, byte[] body) {
            // The method argument is the push's name, so the body lands in the same queue that
            // push(name, ...) polls.
            of(method).add(body);
        }

        @RpcServerNotifyMethod(methodName = "P2POffBatchNtf")
        public void onP2POffBatch(String method, byte[] body) {
            of(method).add(body);
        }

        @RpcServerNotifyMethod(methodName = "MsgNtf")
        public void onMsg(String method, byte[] body) {
            of(method).add(body);
        }

        @RpcServerNotifyMethod(methodName = "OffBatchNtf")
        public void onOffBatch(String method, byte[] body) {
            of(method).add(body);
        }

        @RpcServerNotifyMethod(methodName = "SnsTopicEvtNtf")
        public void onSnsTopicEvt(String method, byte[] body) {
            of(method).add(body);
        }

        @RpcServerNotifyMethod(methodName = "UserActiveStatusChangeNtf")
        public void onUserActiveStatusChange(String method, byte[] body) {
            of(method).add(body);
        }
    }

    /** What one call's callback got: the response bytes or the failure code. */
    static class Result implements IMAsyncCallbackBase {
        /**
         * Unbounded queue: ResponseSuccess puts the response bytes in it and ResponseFail puts the
         * boxed error code. One entry is expected per call.
         */
        final BlockingQueue<Object> outcome = new LinkedBlockingQueue<Object>();

        @Override
        public void ResponseSuccess(String method, byte[] reqParam, byte[] rspParam) {
            outcome.add(rspParam);
        }

        @Override
        public void ResponseFail(int errorcode, String errstr, String method, byte[] reqParam) {
            outcome.add(errorcode);
        }

        @Override
        public void onSending(long total, long current) {
        }

        @Override
        public void onSent() {
        }

        @Override
        public void onReceiving(long total, long current) {
        }
    }
}
