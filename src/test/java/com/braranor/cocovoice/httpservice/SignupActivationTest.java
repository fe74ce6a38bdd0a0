/*
 * Sends the activation calls to a test server over plain HTTP and decrypts the replies. The
 * request encoding mirrors SignupRequestAction. post wraps the params in two encryption layers,
 * posts them as a form, checks the outer code and decrypts the reply with the helper's AES key.
 * The test then runs the flow in order: get a session, have a code sent, read that code from the
 * server's log, then send a wrong code and the right one. Last, it asks about the known device and
 * phone again.
 */
package com.braranor.cocovoice.httpservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.obrilia.android.core.ApplicationHelper;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.server.StandinServer;
import standin.server.StandinState;

/**
 * The activation calls, encrypted with AesRsaKeyHelper the way SignupRequestAction sends them,
 * against the stand-in server on a free loopback port.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SignupActivationTest {

    /**
     * A new server per test, started in setUp and stopped in tearDown.
     */
    private StandinServer server;
    /**
     * Its AES key goes into every request and also decrypts every reply.
     */
    private final AesRsaKeyHelper helper = new AesRsaKeyHelper();

    @Before
    public void setUp() throws Exception {
        ApplicationHelper.initEnv(RuntimeEnvironment.getApplication());
        server = new StandinServer();
        // Port 0 for both HTTP and TCP lets the system pick free ports, so tests do not clash.
        server.start(0, 0);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Posts params to user/signup2/name as SignupRequestAction.doRequest does and returns the
     * decrypted reply data.
     */
    private JSONObject post(String name, JSONObject params) throws Exception {
        // The server needs aeskey inside the params to encrypt its reply with the key this helper
        // decrypts with.
        params.put("aeskey", helper.getAesKey());
        params.put("devicetype", "1");
        params.put("version", "1.0.0");
        params.put("language", "en");
        // Inner layer: the params under the helper's AES key.
        String reqdata = AesRsaKeyHelper.aesEncryptToBase64(params.toString(), helper.getAesKey(), true, true);
        JSONObject body = new JSONObject();
        body.put("token", URLEncoder.encode(helper.getAesRsaKey(), "utf-8"));
        body.put("reqdata", reqdata);
        body.put("pukmd5", AesRsaKeyHelper.getRsaPubKeyBase64());
        body.put("devicetype", "1");
        // Outer layer: the whole body, session params included, under getMhReqKey.
        String data = AesRsaKeyHelper.aesEncryptToBase64(body.toString(), AesRsaKeyHelper.getMhReqKey(), true, false);

        HttpURLConnection conn = (HttpURLConnection) new URL(server.httpBaseUrl() + "user/signup2/" + name).openConnection();
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        OutputStream os = conn.getOutputStream();
        // The double-encrypted text goes out as one URL-encoded form field named data.
        os.write(("data=" + URLEncoder.encode(data, "UTF-8")).getBytes("UTF-8"));
        os.close();
        InputStream in = conn.getInputStream();
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        // Reads until read returns -1 at the end of the stream.
        while ((n = in.read(buf)) > 0) {
            bos.write(buf, 0, n);
        }
        in.close();
        JSONObject reply = new JSONObject(new String(bos.toByteArray(), "UTF-8"));
        // A nonzero outer code fails the test here, before any decryption.
        assertEquals(0, reply.getInt("code"));
        return new JSONObject(AesRsaKeyHelper.aesDecryptBase64(reply.getString("data"), helper.getAesKey(), true));
    }

    /**
     * Takes alternating key and value, so params("phone", "1", "devicekey", "d") gives
     * {"phone":"1","devicekey":"d"}. An odd count ends with an ArrayIndexOutOfBoundsException.
     */
    private static JSONObject params(String... kv) throws Exception {
        JSONObject o = new JSONObject();
        for (int i = 0; i < kv.length; i += 2) {
            o.put(kv[i], kv[i + 1]);
        }
        return o;
    }

    /** The code the stand-in "sent" to the phone, read from its log as from an SMS. */
    private String smsCodeFor(String phone) {
        String code = null;
        // Matches the log line for this phone number and captures its four-digit code.
        Pattern p = Pattern.compile("SMS to \\+\\d+ " + phone + ": (\\d{4}) ");
        for (String line : server.getLog()) {
            Matcher m = p.matcher(line);
            if (m.find()) {
                // The loop does not stop at a match, so the last code logged for the phone wins;
                // it returns null if none was logged.
                code = m.group(1);
            }
        }
        return code;
    }

    @Test
    public void activationIssuesAndChecksTheCode() throws Exception {
        JSONObject type = post("checksendauthcodetype.json", params("countrycode", "49", "regioncode", "DE", "devicekey", "dev-1"));
        assertEquals(0, type.getInt("returncode"));
        // The session from this call is passed to sendauthcode.
        String session = type.getString("sessionid");

        JSONObject sent = post("sendauthcode.json", params("sessionid", session, "countrycode", "49", "regioncode", "DE",
                "phone", "15112345678", "sendtype", "1", "devicekey", "dev-1"));
        assertEquals(0, sent.getInt("returncode"));
        String code = smsCodeFor("15112345678");
        assertNotNull(code);

        // Picks a four-digit code that cannot equal the one issued, so the refusal is certain.
        String wrong = code.equals("0000") ? "1111" : "0000";
        JSONObject refused = post("uploadauthcode4active.json", params("countrycode", "49", "regioncode", "DE",
                "phone", "15112345678", "authcode", wrong, "autofilltype", "0", "devicekey", "dev-1"));
        // The test requires return code 507 and no profile for a wrong code.
        assertEquals(507, refused.getInt("returncode"));
        assertTrue(!refused.has("profile"));

        JSONObject active = post("uploadauthcode4active.json", params("countrycode", "49", "regioncode", "DE",
                "phone", "15112345678", "authcode", code, "autofilltype", "0", "devicekey", "dev-1"));
        assertEquals(0, active.getInt("returncode"));
        JSONObject profile = active.getJSONObject("profile");
        long uid = profile.getLong("uid");
        // The uid in the reply has to name a user in the server's state whose token and phone
        // match the reply.
        StandinState.User user = server.getState().userByUid(uid);
        assertNotNull(user);
        assertEquals(user.token, profile.getString("token"));
        assertEquals("15112345678", user.phone);

        // the same device asking again is known and gets its profile without a code
        JSONObject again = post("checkdevkeyandphone.json", params("countrycode", "49", "mobile", "15112345678", "devicekey", "dev-1"));
        // Same devicekey and phone, and no code is sent, yet the reply carries the uid from
        // activation.
        assertEquals(uid, again.getJSONObject("profile").getLong("uid"));
    }
}
