package com.braranor.cocovoice.activity.gamecenter;

import static com.braranor.baba.AppDriver.await;
import static com.braranor.baba.AppDriver.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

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
 * Games job 1: the server lists its games for the game centre; the discover tab shows them in its
 * game strip, and its game centre entry opens the game centre (not the ad screen), which lists the
 * games ranked with their intros and the way to get each.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestBabaApplication.class)
public class BrowseTheGameCentreTest {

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
    public void userSeesTheGamesOnTheDiscoverTabAndInTheGameCentre() throws Exception {
        ListView list = GameSteps.openGameCentre(d, "6505550330", 1, "market://details?id=com.example.game{id}",
                "Tank Duel", "Shoot the other tank", "Word Hunt", "Find the hidden words", "Sky Race", "Fly through the rings");
        View screen = list.getRootView();
        assertFalse(screen.findViewById(R.id.ll_empty_tv).isShown());
        // The user scrolls down the game centre's list to the last game.
        list.setSelection(3);
        TextView sky = await(() -> find(screen, TextView.class, "Sky Race"), "the list scrolls to the last game");
        View row = sky;
        while (row.findViewById(R.id.tv_index) == null) {
            row = (View) row.getParent();
        }
        assertEquals("3", ((TextView) row.findViewById(R.id.tv_index)).getText().toString());
        assertEquals("Fly through the rings", ((TextView) row.findViewById(R.id.tv_game_des)).getText().toString());
        assertEquals("GET",
                ((TextView) row.findViewById(R.id.tv_operation)).getText().toString());
        assertEquals("3000 people are playing",
                ((TextView) row.findViewById(R.id.tv_player_number)).getText().toString());
    }
}
