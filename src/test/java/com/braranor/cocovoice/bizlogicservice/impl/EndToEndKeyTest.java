/*
 * Checks that the app makes and publishes its own end-to-end key. Bob is made and logged in on the
 * test server first. The app then signs up as Ada and has to store a key pair marked uploaded.
 * Bob's client then asks the server for Ada's key, and the answer has to match the stored public
 * key and version.
 */
package com.braranor.cocovoice.bizlogicservice.impl;

import static com.braranor.baba.AppDriver.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.braranor.baba.AppDriver;
import com.braranor.baba.TestBabaApplication;
import com.braranor.cocovoice.activity.cache.SelfEccHelper;
import com.braranor.cocovoice.dao.LoginedUserManager;
import com.braranor.cocovoice.dao.model.SelfEccModel;
import com.obrilia.android.tcplogin.StandinClient;
import com.selvevik.javaserver.accountapp.proto.GetUserEccRequest;
import com.selvevik.javaserver.accountapp.proto.GetUserEccResponse;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.server.StandinState;

/**
 * End-to-end keys: a new user's phone makes its own ECC key pair when it logs in and publishes the
 * public half, which another user's phone then fetches from the server to write to the user.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestBabaApplication.class)
public class EndToEndKeyTest {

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
    public void newUserPublishesItsPublicKeyAndAFriendFetchesIt() throws Exception {
        // Bob has to be logged in before Ada exists, because his client is the one that later
        // fetches her key.
        StandinState.User bob = d.server.getState().activate("1", "US", "6505550102", "dev-6505550102");
        StandinClient bobPhone = StandinClient.loggedIn(d.server, bob);
        d.activateNewUser("6505550101", "Ada");
        // After activation the app's current user is Ada, so this is her uid on the server.
        long ada = LoginedUserManager.getCurrentUser().getUserId();

        SelfEccModel own = await(() -> {
            SelfEccModel m = SelfEccHelper.getLatestSelfEccModel();
            // Null until the newest stored key is marked uploaded, so await keeps waiting while it
            // is still being sent.
            return m != null && m.isUploaded() ? m : null;
        }, "the phone's key pair is made and marked uploaded");
        assertTrue("the key has not expired", own.getExpiredtime() > System.currentTimeMillis());

        GetUserEccResponse got = bobPhone.call("accountproxy.getUserEcc",
                new GetUserEccRequest.Builder().uid(bob.uid).touid(ada).build(), GetUserEccResponse.class);
        // The test requires ret 0 before it reads the key.
        assertEquals(0, (int) got.ret);
        assertNotNull("the server holds Ada's public key", got.userEccPB);
        // The PEM bytes from the server have to equal, byte for byte, the public key stored on
        // Ada's phone.
        assertArrayEquals("Bob's phone gets the public key Ada's phone made",
                own.getPublickey(), got.userEccPB.pubkeypem.toByteArray());
        assertEquals(own.getKeyversion(), (long) got.userEccPB.version);
    }
}
