package com.braranor.cocovoice.activity.chat;

import static com.braranor.baba.AppDriver.messageOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.v7.app.AlertDialog;

import com.braranor.baba.AppDriver;
import com.braranor.baba.R;
import com.braranor.baba.TestBabaApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * SMS fallback: the phone's "send message to" a number that is nobody on the app comes to the
 * app; where the app's own messages do not reach that number's country, the app says so and hands
 * the number to the phone's SMS app.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestBabaApplication.class)
public class SmsFallbackTest {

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
    public void aNumberOffTheAppGoesToTheSmsApp() throws Exception {
        d.activateNewUser("6505550191", "Ada");
        // The phone's SMS app, which takes "send message to" a number.
        ResolveInfo smsApp = new ResolveInfo();
        smsApp.activityInfo = new ActivityInfo();
        smsApp.activityInfo.packageName = "org.example.sms";
        smsApp.activityInfo.name = "org.example.sms.Compose";
        shadowOf(d.app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:6505550199")), smsApp);
        shadowOf(d.app).clearNextStartedActivities();

        ChatSwitchActivity sendTo = d.open(ChatSwitchActivity.class,
                new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:6505550199")));
        AlertDialog tip = d.awaitDialog("the app says it cannot message that number");
        assertEquals("Not available in your country.", messageOf(tip));
        tip.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        AppDriver.idle(0);

        Intent chooser = shadowOf(d.app).getNextStartedActivity();
        assertNotNull("the app offers the phone's SMS app", chooser);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent sms = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("the phone's SMS app is opened", "org.example.sms", sms.getPackage());
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:6505550199", String.valueOf(sms.getData()));
        assertTrue("the screen steps aside", sendTo.isFinishing());
    }
}
