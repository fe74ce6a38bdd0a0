package com.braranor.cocovoice.activity.gold;

import static com.braranor.baba.AppDriver.await;
import static com.braranor.baba.AppDriver.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.braranor.baba.AppDriver;
import com.braranor.baba.R;
import com.braranor.baba.TestBabaApplication;
import com.braranor.cocovoice.config.ServerConfig;
import com.braranor.cocovoice.activity.tab.MainTabActivity;
import com.braranor.cocovoice.dao.LoginedUserManager;
import com.selvevik.javaserver.misc.proto.GoldRewardPB;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.math.BigDecimal;

import standin.server.StandinState;

/**
 * Gold job 5: the user opens the gold tab, sees the gold and power totals and the gold found for
 * him while he was away, taps a piece of gold and the server adds it to his gold, which the tab then shows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestBabaApplication.class)
public class CollectGoldTest {

    private AppDriver d;

    @Before
    public void setUp() throws Exception {
        d = new AppDriver();
        // The app downloads its settings from the server's config file.
        ServerConfig.configUrl = d.server.httpBaseUrl() + "config/soma.cfg";
    }

    @After
    public void tearDown() {
        d.stop();
    }

    @Test
    public void userCollectsGoldOnTheGoldTab() throws Exception {
        d.activateNewUser("6505550181", "Ada");
        StandinState.User me = d.server.getState().userByUid(LoginedUserManager.getCurrentUser().getUserId());
        synchronized (d.server.getState()) {
            me.normalGold = new BigDecimal("2");
            me.power = 3;
            me.goldRewards.put(77L, new GoldRewardPB.Builder().gold_id(77L).gold_type(0).gold_amount("1.5").build());
        }
        // The user comes back to the app later: the launcher opens the main screen again.
        d.launch();
        MainTabActivity main = d.open(MainTabActivity.class, d.awaitStarted(MainTabActivity.class));
        View screen = main.getWindow().getDecorView();

        find(screen, TextView.class, d.app.getString(R.string.baba_gold_gold)).performClick();
        GoldView gold = await(() -> (GoldView) AppDriver.shownWithId(screen, R.id.gold_view), "the gold tab shows");
        TextView goldAmount = (TextView) AppDriver.shownWithId(screen, R.id.gold_ammount);
        await(() -> "2".equals(goldAmount.getText().toString()) ? true : null,
                "the tab shows the gold the user has (it shows " + goldAmount.getText() + ")");
        assertEquals("3", ((TextView) AppDriver.shownWithId(screen, R.id.power_ammount)).getText().toString());
        TextView piece = await(() -> find(gold, TextView.class, "1.5"), "the gold found shows as a piece to collect");

        View row = piece;
        while (!(row.getTag() instanceof GoldRewardPB)) {
            row = (View) row.getParent();
        }
        row.performClick();
        await(() -> "3.5".equals(goldAmount.getText().toString()) ? true : null, "the tab shows the collected gold added");
        assertEquals(new BigDecimal("3.5"), me.normalGold);
        assertTrue(me.goldRewards.isEmpty());
    }
}
