package com.braranor.baba.activity.setting;

import static com.braranor.baba.AppDriver.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.braranor.baba.AppDriver;
import com.braranor.baba.TestBabaApplication;
import com.braranor.baba.WebClient;
import com.braranor.cocovoice.activity.tab.MainTabActivity;
import com.braranor.cocovoice.dao.LoginedUserManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.server.StandinState;

/**
 * Logging the web client in from the phone: the web page shows a QR code with its login key and
 * keys; on the Discover tab the user opens the web login scanner and points the camera at it; the
 * app sends the web client's key, checks the login key and confirms, and the server logs the web
 * client in as the user.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestBabaApplication.class)
public class WebLoginByQrCodeTest {

    private AppDriver d;

    @Before
    public void setUp() throws Exception {
        d = new AppDriver();
    }

    @After
    public void tearDown() {
        d.stop();
    }

    @Test
    public void userScansTheWebPagesCodeAndTheWebClientIsLoggedIn() throws Exception {
        MainTabActivity main = d.activateNewUser("6505550201", "Ada");
        long uid = LoginedUserManager.getCurrentUser().getUserId();
        WebClient web = new WebClient(d, "web-login-key-1");

        ScanQRCodeActivity scanner = web.scannedBy(d, main);

        await(() -> scanner.isFinishing() ? true : null, "the scanner closes once the web client is logged in");
        StandinState state = d.server.getState();
        StandinState.User me = state.userByUid(uid);
        assertTrue("the server has the web client logged in", me.webOnline);
        assertEquals(Long.valueOf(uid), state.webLoginKeys.get(web.loginKey));
        assertArrayEquals("the web client's key is the user's", web.publicKey, me.ecc.pubkeypem.toByteArray());
    }
}
