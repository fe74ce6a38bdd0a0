/*
 * Turns on the add-friend setting on the server, makes a second account and takes a spare QR code
 * from the server state, then signs the user up and waits for the setting to reach the app. The
 * test opens the scanner from the Discover tab and feeds it decoded results directly: first the
 * spare code, which must bring an "expired" toast, then the other account's code. The same scanner
 * activity handles both, so the first result must leave it scanning. The profile it opens must
 * offer to add the account, and the greeting screen comes prefilled with the user's own name.
 */
package com.braranor.baba.activity.setting;

import static com.braranor.baba.AppDriver.await;
import static com.braranor.baba.AppDriver.find;
import static com.braranor.baba.AppDriver.shownWithId;
import static com.braranor.baba.AppDriver.textsOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.media.AudioManager;
import android.view.View;
import android.widget.TextView;

import com.braranor.baba.AppDriver;
import com.braranor.baba.R;
import com.braranor.baba.TestBabaApplication;
import com.braranor.cocovoice.activity.friends.AddFriendActivity;
import com.braranor.cocovoice.activity.tab.MainTabActivity;
import com.braranor.cocovoice.dao.SomaConfigManager;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import standin.server.StandinState;

/**
 * Adding a user by his QR code: the Discover tab's scanner reads a code the server revoked (the
 * scanner says it expired and keeps scanning), then Bob's code; Bob's profile opens and offers to
 * add him as a friend.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestBabaApplication.class)
public class AddUserByQrCodeTest {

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
    public void userScansAUsersCodeAndSeesHisProfile() throws Exception {
        StandinState state = d.server.getState();
        // Written under the state's lock before sign-up, so the app receives these values when it
        // first loads its settings.
        synchronized (state) {
            state.somaConfig.put("addfriend.visible", "true");
            state.somaConfig.put("gif.visible", "true");
            state.somaConfig.put("coin.visible", "false");
        }
        // This account exists only on the server, made there directly; its qrCode field is what
        // the second scan reads.
        StandinState.User bob = state.activate("1", "US", "6505550102", "dev-6505550102");
        bob.name = "Bob";
        // The first scan reads this code, which the app must report as expired.
        String revoked = state.newQrCode();
        MainTabActivity main = d.activateNewUser("6505550101", "Ada");
        View screen = main.getWindow().getDecorView();
        // Polls until the app reports add-friend visible, meaning the server's settings have
        // arrived.
        await(() -> SomaConfigManager.getInstance().isAddFriendVisible() ? true : null, "the app takes the server's settings");

        find(screen, TextView.class, d.app.getString(R.string.main_tab_discover)).performClick();
        // The phone is on vibrate: the scanner vibrates instead of beeping.
        ((AudioManager) d.app.getSystemService(Context.AUDIO_SERVICE)).setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
        await(() -> shownWithId(screen, R.id.social_web), "the Discover tab offers the scanner").performClick();
        ScanQRCodeActivity scanner = d.open(ScanQRCodeActivity.class, d.awaitStarted(ScanQRCodeActivity.class));
        // What the camera reads is the test's part.
        scanner.onDecodeResult(new Result(revoked, null, null, BarcodeFormat.QR_CODE), null);
        String expired = "This QR code has expired.";
        // Polls the latest toast, since it appears only after the server answers the scan.
        await(() -> expired.equals(ShadowToast.getTextOfLatestToast()) ? true : null, "the scanner says the code expired");

        scanner.onDecodeResult(new Result(bob.qrCode, null, null, BarcodeFormat.QR_CODE), null);
        // The profile is shown in a new MainTabActivity started by the scanner, not in the main
        // tabs opened at sign-up.
        MainTabActivity profile = d.open(MainTabActivity.class, d.awaitStarted(MainTabActivity.class));
        View page = profile.getWindow().getDecorView();
        View add = await(() -> shownWithId(page, R.id.add_friend_btn), "Bob's profile offers to add him");
        assertTrue(textsOf(page).contains("Bob"));
        add.performClick();
        AddFriendActivity greeting = d.open(AddFriendActivity.class, d.awaitStarted(AddFriendActivity.class));
        // The greeting comes prefilled with the user's own sign-up name.
        assertEquals("Hi, I'm Ada", ((TextView) greeting.findViewById(R.id.status_editText)).getText().toString());
    }
}
