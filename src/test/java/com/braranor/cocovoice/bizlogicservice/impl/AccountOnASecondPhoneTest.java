/*
 * Checks that an account set up on another phone reaches the app unchanged when the same number is
 * activated there. The test server's state gets the account, and a client logged in as that user
 * sets the name, status, alert switch, last-seen privacy and two GIFs. The app then goes through
 * the code and welcome screens to the main tab. The test reads the profile, notification and
 * privacy pages through the settings drawer, and reads the GIF list from the app's database. Each
 * check polls with await, whose lambdas return null until the expected view or data is there.
 */
package com.braranor.cocovoice.bizlogicservice.impl;

import static com.braranor.baba.AppDriver.await;
import static com.braranor.baba.AppDriver.shownWithId;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.braranor.baba.AppDriver;
import com.braranor.baba.MainDrawer;
import com.braranor.baba.R;
import com.braranor.baba.TestBabaApplication;
import com.braranor.baba.activity.setting.SettingPrivacyActivity;
import com.braranor.cocovoice.activity.tab.MainTabActivity;
import com.braranor.cocovoice.dao.DaoManager;
import com.braranor.cocovoice.dao.LoginedUserManager;
import com.braranor.cocovoice.dao.model.GifModel;
import com.braranor.cocovoice.ui.login.CocoActivateManuaInputCodeActivity;
import com.braranor.cocovoice.ui.login.CocoActivatingWelcomeActivity;
import com.obrilia.android.tcplogin.StandinClient;
import com.selvevik.javaserver.accountapp.proto.UpdateAlertRequest;
import com.selvevik.javaserver.accountapp.proto.UpdateAlertResponse;
import com.selvevik.javaserver.accountapp.proto.UpdateLastSeenPrivacyRequest;
import com.selvevik.javaserver.accountapp.proto.UpdateLastSeenPrivacyResponse;
import com.selvevik.javaserver.accountapp.proto.UpdateNameRequest;
import com.selvevik.javaserver.accountapp.proto.UpdateNameResponse;
import com.selvevik.javaserver.accountapp.proto.UpdateWhatsUpRequest;
import com.selvevik.javaserver.accountapp.proto.UpdateWhatsUpResponse;
import com.selvevik.javaserver.compgif.proto.GifPB;
import com.selvevik.javaserver.compgif.proto.UserAddGifRequest;
import com.selvevik.javaserver.compgif.proto.UserAddGifResponse;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

import standin.server.StandinState;

/**
 * Sync job 6: a user who set up the account on another phone (name, status, alerts, last-seen
 * privacy, favourite GIFs) activates the number on the app's phone; the app takes the account as
 * it is: it skips the name screen, its profile, notification and privacy pages show the user's
 * choices, and the user's GIFs are in the app's GIF list.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestBabaApplication.class)
public class AccountOnASecondPhoneTest {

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
    public void theAppShowsTheAccountAsTheOtherPhoneLeftIt() throws Exception {
        // The device key here differs from the one the app uses, so the account's settings come
        // from a second device.
        StandinState.User ada = d.server.getState().activate("1", "US", "6505550151", "dev-old-phone");
        StandinClient oldPhone = StandinClient.loggedIn(d.server, ada);
        // Each call goes over the old phone's connection under Ada's uid, so the server holds
        // these values before the app signs in.
        oldPhone.call("accountproxy.updateName", new UpdateNameRequest.Builder().uid(ada.uid)
                .name("Ada Lovelace").build(), UpdateNameResponse.class);
        oldPhone.call("accountproxy.updateWhatsUp", new UpdateWhatsUpRequest.Builder().uid(ada.uid)
                .whatsUpType(1).customWhatsUpContent("Counting engines").sysWhatsUpNum(0).build(), UpdateWhatsUpResponse.class);
        oldPhone.call("accountproxy.updateAlert", new UpdateAlertRequest.Builder().uid(ada.uid)
                .enable_alert(false).build(), UpdateAlertResponse.class);
        oldPhone.call("accountproxy.updateLastSeenPrivacy", new UpdateLastSeenPrivacyRequest.Builder().uid(ada.uid)
                .lastseenPrivacyType(2).build(), UpdateLastSeenPrivacyResponse.class);
        for (String id : new String[] {"gif-cat", "gif-owl"}) {
            String url = d.server.httpBaseUrl() + "gifs/" + id;
            oldPhone.call("gifproxy.userAddGif", new UserAddGifRequest.Builder().uid(ada.uid).gif(new GifPB.Builder()
                    .gifid(id).url(url + ".gif").prevurl(url + ".jpg").mp4url(url + ".mp4").width(200).height(150).build())
                    .build(), UserAddGifResponse.class);
        }
        // The old phone's session ends before the app activates the same number.
        oldPhone.net.logout();

        // The number is known and named, so the code leads straight to the welcome screen.
        CocoActivateManuaInputCodeActivity codeScreen = d.reachCodeScreen("6505550151");
        // The code the server issued for this number is awaited and typed into the code field.
        AppDriver.type(codeScreen, R.id.dashline_edittext, await(() -> d.smsCode("6505550151"), "the stand-in sends a code"));
        AppDriver.tapPositive(d.awaitDialog("the code screen says the number is verified"));
        CocoActivatingWelcomeActivity welcome = d.open(CocoActivatingWelcomeActivity.class,
                d.awaitStarted(CocoActivatingWelcomeActivity.class));
        welcome.findViewById(R.id.welcome_continue).performClick();
        MainTabActivity main = d.open(MainTabActivity.class, d.awaitStarted(MainTabActivity.class));
        // The app's logged-in user id must equal the uid the server gave Ada, so no new account
        // was made.
        assertEquals("the same account", ada.uid, LoginedUserManager.getCurrentUser().getUserId());
        View root = main.getWindow().getDecorView();

        MainDrawer.openSetting(main, R.id.row_profile);
        // shownText returns null until a visible TextView holds this text, so await keeps polling
        // while the page loads.
        await(() -> shownText(root, "Ada Lovelace"), "the profile page shows the name");
        await(() -> shownText(root, "Counting engines"), "the profile page shows the status");

        backToSettingRow(main, R.id.row_notifications);
        CheckBox alert = (CheckBox) await(() -> shownWithId(root, R.id.row_alert_switch), "the notification settings show");
        // The old phone sent enable_alert(false), so the switch must be unchecked.
        assertFalse("alerts are off, as on the other phone", alert.isChecked());
        // Vibration was never set on the old phone, and the test expects its switch checked.
        assertTrue(((CheckBox) shownWithId(root, R.id.row_vibrate_switch)).isChecked());

        backToSettingRow(main, R.id.row_account);
        await(() -> shownWithId(root, R.id.row_privacy), "the account page shows").performClick();
        SettingPrivacyActivity privacy = d.open(SettingPrivacyActivity.class, d.awaitStarted(SettingPrivacyActivity.class));
        // The last-seen choice the old phone made must read "Nobody" on the privacy page.
        assertEquals("Nobody",
                ((TextView) privacy.findViewById(R.id.row_lastseen_text2)).getText().toString());
        // Read status was not changed on the old phone, and the test expects it on.
        assertTrue(((CheckBox) privacy.findViewById(R.id.row_readstatus_switch)).isChecked());

        List<GifModel> gifs = await(() -> {
            List<GifModel> l = DaoManager.getInstance().getGifDao().getAllGifs();
            // Null until both GIFs are stored, so await waits for the download of the user's list.
            return l.size() < 2 ? null : l;
        }, "the app has the user's GIFs");
        assertEquals(2, gifs.size());
        // gif-owl was added last, yet the test expects it at index 0, so the list puts the newest
        // GIF first.
        assertEquals(d.server.httpBaseUrl() + "gifs/gif-owl.gif", gifs.get(0).getUrl());
    }

    /** The back key closes the page on top, and the settings page's row opens the next one. */
    private static void backToSettingRow(MainTabActivity main, int rowId) throws Exception {
        // A full press is a down event followed by an up event; both go to the activity so the
        // page on top closes.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        await(() -> shownWithId(main.getWindow().getDecorView(), rowId), "back shows the settings page").performClick();
        AppDriver.idle(0);
    }

    /**
     * Returns the TextView only when it exists and is on screen, otherwise null, which is what
     * await needs to keep waiting.
     */
    private static TextView shownText(View root, String text) {
        TextView found = AppDriver.find(root, TextView.class, text);
        return found != null && found.isShown() ? found : null;
    }
}
