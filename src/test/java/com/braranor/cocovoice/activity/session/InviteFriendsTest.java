/*
 * Checks the two ways the empty chats tab invites friends. Before sign-up it registers an SMS app
 * with Robolectric's package manager: installed, able to take ACTION_SEND of any type, and set as
 * the default SMS app in both the secure settings and the telephony shadow. The test then opens
 * the tell-friends menu twice. Picking the SMS app must start a SENDTO aimed at that package with
 * the invitation as sms_body, and picking "more" must start an open ACTION_SEND of plain text that
 * begins with the same invitation.
 */
package com.braranor.cocovoice.activity.session;

import static com.braranor.baba.AppDriver.await;
import static com.braranor.baba.AppDriver.find;
import static com.braranor.baba.AppDriver.shownWithId;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.braranor.baba.AppDriver;
import com.braranor.baba.R;
import com.braranor.baba.TestBabaApplication;
import com.braranor.baba.activity.group.GroupSteps;
import com.braranor.cocovoice.activity.tab.MainTabActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowTelephony;

/**
 * Friends who are not on the app are invited from the empty chats tab's "tell friends": the menu
 * lists the phone's SMS app, which gets the invitation as the message's text, and "more", which
 * hands the invitation to any app that shares text.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestBabaApplication.class)
public class InviteFriendsTest {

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
    public void userInvitesFriendsBySmsOrAnotherApp() throws Exception {
        // The phone's SMS app, its default one, which also shares text.
        PackageInfo sms = new PackageInfo();
        sms.packageName = "org.example.sms";
        sms.applicationInfo = new ApplicationInfo();
        sms.applicationInfo.packageName = sms.packageName;
        // "Messages" is the label the menu shows for this app and the item the test taps below.
        sms.applicationInfo.nonLocalizedLabel = "Messages";
        shadowOf(d.app.getPackageManager()).installPackage(sms);
        ResolveInfo share = new ResolveInfo();
        share.activityInfo = new ActivityInfo();
        share.activityInfo.packageName = sms.packageName;
        share.activityInfo.name = "org.example.sms.Share";
        // The resolve info answers ACTION_SEND for any MIME type, so this package also counts as
        // an app that shares text.
        shadowOf(d.app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("*/*"), share);
        // The default is set both in the secure settings and in the telephony shadow, so the app
        // finds this package whichever of the two it reads.
        Settings.Secure.putString(d.app.getContentResolver(), "sms_default_application", sms.packageName);
        ShadowTelephony.ShadowSms.setDefaultSmsPackage(sms.packageName);

        MainTabActivity main = d.activateNewUser("6505550101", "Ada");
        View screen = main.getWindow().getDecorView();
        find(screen, TextView.class, d.app.getString(R.string.tab_chats)).performClick();
        // The exact sms_body expected; the "more" text checked at the end starts with this same
        // sentence.
        String invitation = "Let's chat on Baba for free!";

        // A new user has no chats, so the tab shows its tell_friends button.
        await(() -> shownWithId(screen, R.id.tell_friends), "the empty chats tab offers to tell friends").performClick();
        // Clearing what was started so far means getNextStartedActivity below returns the intent
        // from the menu pick.
        shadowOf(d.app).clearNextStartedActivities();
        GroupSteps.tapItem(d.awaitDialog("the menu lists the apps to invite with"), "Messages");
        Intent text = shadowOf(d.app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, text.getAction());
        assertEquals("the SMS app writes it", sms.packageName, text.getPackage());
        // The SMS app gets the invitation alone, without the line the "more" text adds.
        assertEquals(invitation, text.getStringExtra("sms_body"));

        // No clearing is needed the second time, because getNextStartedActivity has already taken
        // the SMS intent off the queue.
        shownWithId(screen, R.id.tell_friends).performClick();
        GroupSteps.tapItem(d.awaitDialog("the menu shows again"), d.app.getString(R.string.baba_menu_moreoption));
        Intent more = shadowOf(d.app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, more.getAction());
        // A null package leaves the choice of app to the system.
        assertNull("any app that shares text may take it", more.getPackage());
        assertEquals("text/plain", more.getType());
        assertEquals("Let's chat on Baba for free! Get the app and add me there.", more.getStringExtra(Intent.EXTRA_TEXT));
    }
}
