/*
 * Checks the app's hourly wake-up alarm. After Ada signs up, the test waits for an alarm aimed at
 * AlarmRepeat that fires in about an hour. It moves the clock on 25 hours and starts AlarmRepeat
 * with the alarm's saved intent. Then it expects a new checkversion call in the server log and a
 * later alarm armed.
 */
package com.braranor.cocovoice.service;

import static com.braranor.baba.AppDriver.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.braranor.baba.AppDriver;
import com.braranor.baba.TestBabaApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

/**
 * Background job 4: once logged in, the app arms an alarm that wakes it in an hour; when it fires
 * after the server's check cycle (a day) has passed, the app asks the server for a newer version,
 * and it arms the next alarm.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestBabaApplication.class)
public class HourlyAlarmTest {

    private AppDriver d;

    @Before
    public void setUp() throws Exception {
        d = new AppDriver();
    }

    @After
    public void tearDown() {
        d.stop();
    }

    /**
     * Looks only at the next alarm due. It returns that alarm if its PendingIntent starts
     * AlarmRepeat and null otherwise, so an earlier alarm for something else keeps await waiting.
     */
    private ShadowAlarmManager.ScheduledAlarm wakeUp(ShadowAlarmManager alarms) {
        ShadowAlarmManager.ScheduledAlarm next = alarms.peekNextScheduledAlarm();
        if (next == null || next.operation == null) {
            return null;
        }
        Intent intent = shadowOf(next.operation).getSavedIntent();
        return AlarmRepeat.class.getName().equals(intent.getComponent().getClassName()) ? next : null;
    }

    @Test
    public void theHourlyAlarmChecksForUpdatesAndRearms() throws Exception {
        d.activateNewUser("6505550181", "Ada");
        ShadowAlarmManager alarms = shadowOf((AlarmManager) d.app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm armed = await(() -> wakeUp(alarms), "the app arms its wake-up alarm");
        assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, armed.type);
        // Time left until the alarm is due, measured on the same elapsed-realtime clock the alarm
        // uses.
        long inAbout = armed.triggerAtTime - SystemClock.elapsedRealtime();
        // The range (3,500,000, 3,600,000] ms is one hour minus up to 100 s, which allows for time
        // passing between arming and this check.
        assertTrue("in about an hour: " + inAbout, inAbout > 3500000L && inAbout <= 3600000L);

        // versionChecks counts every such log line so far, so only a rise past this count shows a
        // new check.
        int checksBefore = versionChecks();
        // A day and an hour later (the stand-in's check cycle is a day).
        AppDriver.idle(25 * 3600000L);
        Intent fired = shadowOf(armed.operation).getSavedIntent();
        // Starts the service the way the alarm would, with its saved intent, flags 0 and start id
        // 1.
        Robolectric.buildService(AlarmRepeat.class, fired).create().startCommand(0, 1);
        await(() -> versionChecks() > checksBefore ? true : null, "the app asks the server for a newer version");
        ShadowAlarmManager.ScheduledAlarm next = await(() -> {
            ShadowAlarmManager.ScheduledAlarm a = wakeUp(alarms);
            // A later trigger time than the first alarm's shows that a new alarm was armed, not
            // the first one left behind.
            return a != null && a.triggerAtTime > armed.triggerAtTime ? a : null;
        }, "the app arms the next alarm");
        assertNotNull(next);
    }

    private int versionChecks() {
        int n = 0;
        for (String line : d.server.getLog()) {
            if (line.contains("checkversion")) {
                n++;
            }
        }
        return n;
    }
}
