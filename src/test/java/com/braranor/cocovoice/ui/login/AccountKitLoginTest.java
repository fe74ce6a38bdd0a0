/*
 * Drives a second sign-in through Account Kit after the test server's settings turn it on. A user
 * activates and is then logged out as if by another phone. On the start screen, the test feeds
 * Account Kit's activity result back twice through the shadow activity. The first result is a
 * cancel, which must leave the screen open and nobody signed in. The second is a success carrying
 * a token that the server maps to the user's phone. That result must lead through the verified
 * dialog and the welcome screen to the main tabs, with the same uid and this phone's device id on
 * the server.
 */
package com.braranor.cocovoice.ui.login;

import static com.braranor.baba.AppDriver.await;
import static com.braranor.baba.AppDriver.idle;
import static com.braranor.baba.AppDriver.messageOf;
import static com.braranor.baba.AppDriver.tapPositive;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcelable;
import android.support.v7.app.AlertDialog;

import com.braranor.baba.AppDriver;
import com.braranor.baba.R;
import com.braranor.baba.TestBabaApplication;
import com.braranor.cocovoice.activity.tab.MainTabActivity;
import com.braranor.cocovoice.config.ServerConfig;
import com.braranor.cocovoice.dao.LoginedUserManager;
import com.braranor.cocovoice.dao.SomaConfigManager;
import com.facebook.accountkit.AccessToken;
import com.facebook.accountkit.AccountKitError;
import com.facebook.accountkit.ui.AccountKitActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Constructor;
import java.util.Date;

import standin.server.StandinState;

/**
 * Signing in again through Facebook Account Kit, where the server's settings turn it on: the
 * start screen hands the phone login to Account Kit, whose token the app takes to the server,
 * which signs the user in on this phone. Closing Account Kit first leaves the start screen as it
 * was.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestBabaApplication.class)
public class AccountKitLoginTest {

    /**
     * This is also the number the server maps the Account Kit token to, so both sign-ins belong to
     * one account.
     */
    private static final String PHONE = "6505550271";

    private AppDriver d;

    @Before
    public void setUp() throws Exception {
        d = new AppDriver();
        // Points the app's settings download at the test server before any activation, so the
        // somaConfig entries below are what it reads.
        ServerConfig.configUrl = d.server.httpBaseUrl() + "config/soma.cfg";
    }

    @After
    public void tearDown() throws Exception {
        try {
            d.endSession();
        } finally {
            d.stop();
        }
    }

    @Test
    public void accountKitSignsTheUserInAgain() throws Exception {
        // The app takes a settings file of three settings or more.
        d.server.getState().somaConfig.put("accountkit.enable", "true");
        d.server.getState().somaConfig.put("gif.visible", "true");
        d.server.getState().somaConfig.put("wallet.visible", "true");
        d.activateNewUser(PHONE, "Ada");
        long uid = LoginedUserManager.getCurrentUser().getUserId();
        // Polls until the app has read the settings, because the Account Kit path depends on the
        // accountkit.enable flag.
        await(() -> SomaConfigManager.getInstance().isAccountKitEnabled() ? true : null,
                "the app takes the server's settings");
        // The forced logout returns the start screen but leaves a dialog up, which is dismissed
        // before anything on the screen is clicked.
        CocoActivateStartActivity start = d.logOutFromAnotherPhone();
        tapPositive((AlertDialog) ShadowDialog.getLatestDialog());

        // The user closes Account Kit without signing in.
        start.findViewById(R.id.login_activate).performClick();
        Intent accountKit = d.awaitStarted(AccountKitActivity.class);
        // receiveResult delivers the result as if Account Kit had finished, with the login result
        // parcel under the extra key it is handed back by.
        shadowOf(start).receiveResult(accountKit, Activity.RESULT_CANCELED, new Intent()
                .putExtra("account_kit_log_in_result", loginResult(null, true)));
        // The wait lets any reaction to the cancel run before the test checks that nothing
        // changed.
        idle(500);
        assertFalse(start.isFinishing());
        assertNull(LoginedUserManager.getCurrentUser());

        // Now the user signs in there: Account Kit vouches for the phone with its token.
        start.findViewById(R.id.login_activate).performClick();
        accountKit = d.awaitStarted(AccountKitActivity.class);
        StandinState.User user = d.server.getState().userByUid(uid);
        // The server resolves this token to country code, region code and number; reusing the
        // user's own codes makes it find the existing account rather than a new one.
        d.server.getState().accountKitPhones.put("ak-token-271", new String[] {user.countrycode, user.regioncode, PHONE});
        AccessToken token = new AccessToken("ak-token-271", "ak-account-271", "ak-app", 86400, new Date());
        shadowOf(start).receiveResult(accountKit, Activity.RESULT_OK, new Intent()
                .putExtra("account_kit_log_in_result", loginResult(token, false)));

        LoginCompleteHintInHomeActivity hint = d.open(LoginCompleteHintInHomeActivity.class,
                d.awaitStarted(LoginCompleteHintInHomeActivity.class));
        AlertDialog verified = d.awaitDialog("the app says the number is verified");
        assertEquals("Number verified", messageOf(verified));
        assertEquals("signed in again as the same user", uid, LoginedUserManager.getCurrentUser().getUserId());
        tapPositive(verified);
        CocoActivatingWelcomeActivity welcome = d.open(CocoActivatingWelcomeActivity.class,
                d.awaitStarted(CocoActivatingWelcomeActivity.class));
        welcome.findViewById(R.id.welcome_continue).performClick();
        d.open(MainTabActivity.class, d.awaitStarted(MainTabActivity.class));
        // A server-side device key equal to this phone's id shows that the session moved here.
        assertEquals("the server has the user on this phone", com.braranor.cocovoice.utils.device.DeviceIdProvider.getDeviceId(),
                d.server.getState().userByUid(uid).devicekey);
    }

    /** What Account Kit's screen hands back: the token, or that the user closed it. */
    private static Parcelable loginResult(AccessToken token, boolean cancelled) throws Exception {
        // The result class is loaded by name and built by reflection, and setAccessible lets the
        // test call its constructor whatever that constructor's access.
        Class<?> type = Class.forName("com.facebook.accountkit.ui.AccountKitLoginResultImpl");
        Constructor<?> make = type.getDeclaredConstructor(AccessToken.class, String.class, String.class,
                long.class, AccountKitError.class, boolean.class);
        make.setAccessible(true);
        // Only the token and the cancelled flag vary between calls; the other arguments are null
        // or zero.
        return (Parcelable) make.newInstance(token, null, null, 0L, null, cancelled);
    }
}
