/*
 * Puts invite texts in the server's configuration and registers two sharing apps with the
 * Robolectric package manager, then opens the settings share row and picks each app in turn. The
 * messenger pick must send ACTION_SEND to its exact component with the email invite text. The pick
 * of the default SMS app must send ACTION_SENDTO to its package with the SMS invite in the
 * sms_body extra. Both invite strings are built on the server's base URL, so the check compares
 * whole texts.
 */
package com.braranor.baba.activity.setting;

import static com.braranor.baba.AppDriver.await;
import static com.braranor.baba.AppDriver.shownWithId;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.braranor.baba.AppDriver;
import com.braranor.baba.MainDrawer;
import com.braranor.baba.R;
import com.braranor.baba.TestBabaApplication;
import com.braranor.cocovoice.activity.chat.CallSteps;
import com.braranor.cocovoice.activity.tab.MainTabActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowTelephony;

import java.util.Arrays;

import standin.server.StandinState;

/**
 * Settings job 14: the share row of the settings page offers the phone's messaging apps; the user
 * picks one, and the app hands it the invitation that the server's settings give for that way of
 * sending.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestBabaApplication.class)
public class ShareTheAppTest {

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
    public void theShareRowSendsTheInvitationThroughAnAppOfThePhone() throws Exception {
        StandinState state = d.server.getState();
        String invitation = "Talk to me for free: " + d.server.httpBaseUrl() + "get";
        String smsInvitation = "Get the app: " + d.server.httpBaseUrl() + "get";
        // The configuration is written under the state lock and before the user is activated.
        synchronized (state) {
            // The messenger pick is expected to carry this email text, not an invite text of its
            // own.
            state.somaConfig.put("email.invite.content", invitation);
            state.somaConfig.put("sms.invite.content", smsInvitation);
            // (the app takes a settings file of fewer than three settings for a broken one)
            state.somaConfig.put("twitter.invite.content", "Follow the app: " + d.server.httpBaseUrl());
        }
        // The phone has its SMS app and another messenger, both take shared text.
        installSharingApp("com.android.messaging", "com.android.messaging.ShareIntentActivity", "Messages");
        // The SMS app is made the default in both the secure setting and the telephony shadow, and
        // the Messages pick is then checked to target this package.
        Settings.Secure.putString(d.app.getContentResolver(), "sms_default_application", "com.android.messaging");
        ShadowTelephony.ShadowSms.setDefaultSmsPackage("com.android.messaging");
        installSharingApp("com.whatsapp", "com.whatsapp.ContactPicker", "WhatsApp");

        MainTabActivity main = d.activateNewUser("6505550141", "Ada");
        View screen = main.getWindow().getDecorView();
        MainDrawer.open(main, "Settings");
        View share = await(() -> shownWithId(screen, R.id.row_share), "the settings page shows");
        share.performClick();
        AppDriver.idle(0);

        AlertDialog menu = d.awaitDialog("the share row offers the apps to invite through");
        // The menu lists the SMS app, then the other messenger, then a fixed More options entry.
        assertEquals(Arrays.asList("Messages", "WhatsApp", "More options"),
                CallSteps.itemsOf(menu));
        CallSteps.tapItem(menu, "WhatsApp");
        // getNextStartedActivity gives null until an activity has been started, which lets await
        // wait for the hand-off.
        Intent sent = await(() -> shadowOf(d.app).getNextStartedActivity(), "the app hands the invitation to WhatsApp");
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        // The intent must name the registered component exactly, so a generic chooser would fail
        // here.
        assertEquals(new ComponentName("com.whatsapp", "com.whatsapp.ContactPicker"), sent.getComponent());
        assertEquals(invitation, sent.getStringExtra(Intent.EXTRA_TEXT));

        // The menu closes after a choice, so the row is tapped again to open it a second time.
        share.performClick();
        AppDriver.idle(0);
        CallSteps.tapItem(d.awaitDialog("the share row offers the apps again"), "Messages");
        Intent sms = await(() -> shadowOf(d.app).getNextStartedActivity(), "the app hands the invitation to the SMS app");
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("com.android.messaging", sms.getPackage());
        // The SMS text goes in the sms_body extra, not in EXTRA_TEXT as for the messenger.
        assertEquals(smsInvitation, sms.getStringExtra("sms_body"));
    }

    /** Another app on the phone, with a screen that takes shared text (the phone's part). */
    private void installSharingApp(String pkg, String activity, String label) {
        // Each app gets a package with a plain label, which is the name the menu shows.
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(d.app.getPackageManager()).installPackage(info);
        ComponentName component = new ComponentName(pkg, activity);
        shadowOf(d.app.getPackageManager()).addActivityIfNotPresent(component);
        // A SEND filter in the DEFAULT category for text/plain is what makes the activity match a
        // query for apps that take shared text.
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        try {
            // addDataType throws a checked exception for a malformed type; this literal is well
            // formed, so the catch only turns that case into a test failure.
            filter.addDataType("text/plain");
        } catch (IntentFilter.MalformedMimeTypeException e) {
            throw new AssertionError(e);
        }
        shadowOf(d.app.getPackageManager()).addIntentFilterForActivity(component, filter);
    }
}
