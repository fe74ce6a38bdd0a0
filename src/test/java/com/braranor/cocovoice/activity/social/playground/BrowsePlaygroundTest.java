/*
 * Puts two playground apps into the server state, signs up a user, opens Playground from the
 * drawer and waits for both apps to be listed. It then taps the Chess club row. It expects a
 * MainTabActivity start carrying that app's url under KEY_URL and checks the row's icon_hot badge
 * before and after the tap.
 */
package com.braranor.cocovoice.activity.social.playground;

import static com.braranor.baba.AppDriver.await;
import static com.braranor.baba.AppDriver.find;
import static com.braranor.baba.AppDriver.textsOf;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.braranor.baba.AppDriver;
import com.braranor.baba.MainDrawer;
import com.braranor.baba.R;
import com.braranor.baba.TestBabaApplication;
import com.braranor.cocovoice.activity.tab.MainTabActivity;
import com.selvevik.javaserver.misc.proto.AppInfoPB;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The playground: the user opens the list of apps the server offers, sees each with its
 * description, and a tap opens the app's page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestBabaApplication.class)
public class BrowsePlaygroundTest {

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
    public void userSeesThePlaygroundAppsAndOpensOne() throws Exception {
        // Chess club is built with mark(1) and Quiz time with mark(0); only Chess club's badge is
        // checked.
        d.server.getState().playground.add(new AppInfoPB.Builder().id(1).name("Chess club")
                .description("Play chess with friends").url("https://chess.example/play").mark(1).build());
        d.server.getState().playground.add(new AppInfoPB.Builder().id(2).name("Quiz time")
                .description("A quiz a day").url("https://quiz.example/").mark(0).build());

        MainTabActivity main = d.activateNewUser("6505550131", "Ada");
        View screen = main.getWindow().getDecorView();
        MainDrawer.open(main, "Playground");
        await(() -> textsOf(screen).contains("Play chess with friends") && textsOf(screen).contains("Quiz time") ? true : null,
                "the playground lists both apps");

        View row = find(screen, TextView.class, "Chess club");
        // The walk stops at the direct child of the RecyclerView, the whole list item, so
        // findViewById below searches that item's views.
        while (!(row.getParent() instanceof android.support.v7.widget.RecyclerView)) {
            row = (View) row.getParent();
        }
        assertEquals("the new app wears the \"new\" badge", View.VISIBLE, row.findViewById(R.id.icon_hot).getVisibility());
        row.performClick();
        Intent page = d.awaitStarted(MainTabActivity.class);
        assertEquals("https://chess.example/play", page.getStringExtra("KEY_URL"));
        // The same row view is read again after the tap, so the badge is expected to change on the
        // item already on screen.
        assertEquals("the badge goes once the app is opened", View.GONE, row.findViewById(R.id.icon_hot).getVisibility());
    }
}
