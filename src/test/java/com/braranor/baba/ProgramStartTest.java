package com.braranor.baba;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.braranor.baba.activity.CocoVoice;
import com.braranor.cocovoice.config.ServerConfig;
import com.braranor.cocovoice.ui.login.CocoActivateStartActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;

import standin.server.StandinServer;

/**
 * The program's start, as the README runs it: the stand-in server on loopback, then the launcher
 * under Robolectric with BabaApplication's own onCreate. With no saved user the launcher opens the
 * activation screen; this prints what that screen shows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestBabaApplication.class)
public class ProgramStartTest {

    @Test
    public void startsAndShowsTheActivationScreen() throws Exception {
        StandinServer server = new StandinServer();
        server.start(0, 0);
        try {
            ServerConfig.baseUrl = server.httpBaseUrl();
            ServerConfig.socketServers = new String[] {server.socketServer()};
            Robolectric.buildActivity(CocoVoice.class,
                    new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
            Intent next = null;
            // The loop runs at most 200 steps of 100 ms each, which gives the launcher about 20
            // seconds of looper time. Intents for any other activity are dropped and the loop goes
            // on.
            for (int i = 0; i < 200 && next == null; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                if (next != null && !CocoActivateStartActivity.class.getName().equals(next.getComponent().getClassName())) {
                    next = null;
                }
            }
            assertNotNull("the launcher opens the activation screen", next);
            // Robolectric records a started activity but does not run it, so the test builds it
            // from the captured intent.
            Activity screen = Robolectric.buildActivity(CocoActivateStartActivity.class, next).setup().get();
            // Running the queued main-thread tasks lets the screen finish what setup scheduled
            // before its texts are read.
            shadowOf(Looper.getMainLooper()).idle();
            System.out.println("== " + screen.getClass().getSimpleName() + " shows:");
            print(screen.getWindow().getDecorView());
        } finally {
            // The server stops even when the assertion or the launch fails.
            server.stop();
        }
    }

    private static void print(View view) {
        // isShown also checks ancestors, so a hidden view is skipped with its whole subtree and
        // only text a user could see is printed.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
