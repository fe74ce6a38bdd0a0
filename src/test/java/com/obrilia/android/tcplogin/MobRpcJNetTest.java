/*
 * Runs MobRpcJNet clients against a StandinServer started fresh for each test, under Robolectric,
 * and checks four things: login, a peer-to-peer message, a call made before login, and the refusal
 * of an old token. Each test activates users in the server's StandinState to get a uid and token.
 * It builds StandinClient objects from them and then blocks on their latches and queues. Every
 * wait has a ten-second limit, so a hang fails the test instead of stalling the run. tearDown
 * stops the server, so no user or session carries over into the next test.
 */
package com.obrilia.android.tcplogin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.obrilia.android.core.ApplicationHelper;
import com.selvevik.errorcode.proto.ECocoErrorcode;
import com.selvevik.javaserver.imchatserver.proto.EChatSubItemType;
import com.selvevik.javaserver.imchatserver.proto.IMChatTextItemPB;
import com.selvevik.javaserver.imchatserver.proto.P2PMessageNotify;
import com.selvevik.javaserver.imchatserver.proto.SendP2PMessageRequest;
import com.selvevik.javaserver.imchatserver.proto.SendP2PMessageResponse;
import com.squareup.wire.Wire;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.concurrent.TimeUnit;

import okio.ByteString;
import standin.server.StandinServer;
import standin.server.StandinState;
import zus.im.tcplogin.proto.MobRequestBase;

/**
 * Clients of MobRpcJNet against the stand-in server on a free loopback port.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MobRpcJNetTest {

    private StandinServer server;

    @Before
    public void setUp() throws Exception {
        // Gives ApplicationHelper the Robolectric application before the server or any client is
        // created.
        ApplicationHelper.initEnv(RuntimeEnvironment.getApplication());
        server = new StandinServer();
        server.start(0, 0);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void sendP2PReachesTheOtherClientsHandler() throws Exception {
        // Activation registers a phone number on a device and returns the uid and token that the
        // client then logs in with.
        StandinState.User alice = server.getState().activate("86", "CN", "13800000001", "device-a");
        StandinState.User bob = server.getState().activate("86", "CN", "13800000002", "device-b");
        StandinClient a = new StandinClient(server, alice.uid, alice.token);
        StandinClient b = new StandinClient(server, bob.uid, bob.token);
        // Both logins start before either wait, so they run side by side. An await that times out
        // returns false and fails its assertTrue.
        a.net.startLogin();
        b.net.startLogin();
        assertTrue(a.loggedIn.await(10, TimeUnit.SECONDS));
        assertTrue(b.loggedIn.await(10, TimeUnit.SECONDS));
        assertTrue(a.info.getSrvTime() > 0);
        // The login result's extradata is UTF-8 JSON in which the server reports the address it
        // saw the client connect from, which over loopback is 127.0.0.1.
        assertEquals("127.0.0.1", new JSONObject(new String(a.info.getExtradata(), "UTF-8")).getString("cliip"));

        // The text item is serialized on its own and travels as opaque bytes in data. The type
        // field tells the receiver how to parse it, and the final assertion checks these bytes
        // arrive unchanged.
        byte[] text = new IMChatTextItemPB.Builder().text("hello bob").build().toByteArray();
        SendP2PMessageRequest req = new SendP2PMessageRequest.Builder()
                .baseinfo(new MobRequestBase.Builder().languagecode("en").build())
                .uid(alice.uid)
                .touid(bob.uid)
                .msgid(1001L)
                .type(EChatSubItemType.EChatSubItemType_Text.getValue())
                .data(ByteString.of(text))
                .build();
        StandinClient.Result result = new StandinClient.Result();
        a.net.asyncCall("msgproxy.SendP2P", req.toByteArray(), 10, result);

        // outcome holds a byte[] on success or an Integer error code on failure. poll gives null
        // on timeout, which also fails the instanceof check, and the message then shows what
        // arrived.
        Object got = result.outcome.poll(10, TimeUnit.SECONDS);
        assertTrue("response, not failure: " + got, got instanceof byte[]);
        SendP2PMessageResponse rsp = new Wire().parseFrom((byte[]) got, SendP2PMessageResponse.class);
        assertEquals(0, (int) rsp.ret);
        // touidonline is true here because bob finished logging in before the message was sent.
        assertTrue(rsp.touidonline);

        // Waits up to 10000 ms for bob's P2PNtf push. A null return means nothing arrived in time.
        P2PMessageNotify ntf = b.push("P2PNtf", P2PMessageNotify.class, 10000);
        assertNotNull(ntf);
        assertEquals(alice.uid, (long) ntf.fromuid);
        assertEquals(bob.uid, (long) ntf.touid);
        assertEquals(1001L, (long) ntf.msgid);
        // The server puts the same time on the sender's response and the receiver's notify, so the
        // two must match.
        assertEquals(rsp.srvtime, ntf.msgsrvtime);
        assertArrayEquals(text, ntf.data.toByteArray());
    }

    @Test
    public void callMadeBeforeLoginIsSentOnceLoggedIn() throws Exception {
        StandinState.User carol = server.getState().activate("1", "US", "5550000003", "device-c");
        StandinClient c = new StandinClient(server, carol.uid, carol.token);
        byte[] echo = new MobRequestBase.Builder().languagecode("fr").build().toByteArray();
        StandinClient.Result result = new StandinClient.Result();
        // The call is queued before startLogin, so the test passes only if the net holds it and
        // sends it once logged in. msgproxy.echo answers with the request bytes, which is why the
        // result is compared with echo.
        c.net.asyncCall("msgproxy.echo", echo, 10, result);
        c.net.startLogin();
        Object got = result.outcome.poll(10, TimeUnit.SECONDS);
        assertTrue("response, not failure: " + got, got instanceof byte[]);
        assertArrayEquals(echo, (byte[]) got);
    }

    @Test
    public void tokenOfAnEarlierActivationIsRefusedAsLoggedInElsewhere() throws Exception {
        StandinState.User dave = server.getState().activate("44", "GB", "7700900004", "old-phone");
        String oldToken = dave.token;
        // Activating the same number again on another device gives the user a new token. The first
        // token then draws the logged-in-elsewhere error.
        server.getState().activate("44", "GB", "7700900004", "new-phone");
        StandinClient c = new StandinClient(server, dave.uid, oldToken);
        c.net.startLogin();
        assertTrue(c.refused.await(10, TimeUnit.SECONDS));
        assertEquals(ECocoErrorcode.ECocoErrorcode_USER_LOGINED_OTHERDEVICE.getValue(), c.failCode);
        // A count still at 1 shows that neither loginSuccess nor reconnLoginSuccess ran after the
        // refusal.
        assertEquals(1, c.loggedIn.getCount());
    }
}
