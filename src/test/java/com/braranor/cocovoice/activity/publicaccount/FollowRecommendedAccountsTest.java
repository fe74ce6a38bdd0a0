/*
 * Drives a new user's sign-up through to a batch follow. It seeds three public accounts and the
 * server's recommendation list, signs up Ada, sends the app to the background and brings it back,
 * then walks the recommendation prompt and the list. The tick helper reads a row's tick-box
 * drawable to tell ticked rows from unticked ones. After the menu tap, the test polls the server's
 * record of Ada until two subscriptions appear, checks which ones they are, and waits for the
 * confirming toast.
 */
package com.braranor.cocovoice.activity.publicaccount;

import static com.braranor.baba.AppDriver.await;
import static com.braranor.baba.AppDriver.find;
import static com.braranor.baba.AppDriver.shownWithId;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import com.braranor.baba.AppDriver;
import com.braranor.baba.FriendChat;
import com.braranor.baba.R;
import com.braranor.baba.TestBabaApplication;
import com.braranor.cocovoice.activity.tab.MainTabActivity;
import com.braranor.cocovoice.dao.LoginedUserManager;
import com.braranor.cocovoice.dao.SomaConfigManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.HashSet;

import standin.server.StandinState;

/**
 * Public accounts job 4: the server recommends accounts to a user who has just signed up; when
 * he next comes back to the app, it shows them; he goes on to the list, where all are ticked
 * (the third below the screen's end), unticks one and follows the others in one batch.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestBabaApplication.class)
public class FollowRecommendedAccountsTest {

    /**
     * A fresh driver for each test, built in setUp and stopped in tearDown.
     */
    private AppDriver d;

    @Before
    public void setUp() throws Exception {
        d = new AppDriver();
    }

    @After
    public void tearDown() {
        d.stop();
    }

    /** The picture of the tick box in the row of the account's name. */
    private static int tick(View name) {
        View row = name;
        // Climbs from the name's TextView through its parents until one holds the tick box, which
        // is the row; the name must sit inside such a row, or the climb runs out of View parents.
        while (row.findViewById(R.id.ic_checkbox) == null) {
            row = (View) row.getParent();
        }
        // Robolectric's shadow of the background drawable reports the resource it was inflated
        // from, so callers can compare the result with R.drawable ids.
        return shadowOf(row.findViewById(R.id.ic_checkbox).getBackground()).getCreatedFromResId();
    }

    @Test
    public void newUserFollowsTheRecommendedAccountsHeKeepsTicked() throws Exception {
        PublicAccountSteps.account(d, 5001L, "City Weather", "Rain or shine, every morning");
        PublicAccountSteps.account(d, 5002L, "Daily Recipes", "A dinner a day");
        PublicAccountSteps.account(d, 5003L, "Football Scores", "Every goal, live");
        StandinState s = d.server.getState();
        // Writes the recommendations under the state's lock, the same lock the polling below takes
        // when it reads subscriptions.
        synchronized (s) {
            s.recommendedOfficials.addAll(Arrays.asList(5001L, 5002L, 5003L));
        }
        d.activateNewUser("6505550141", "Ada");
        // await keeps polling until the lambda returns non-null, so a false check is mapped to
        // null to mean "not yet".
        await(() -> SomaConfigManager.getInstance().isOfficialOpenForRegion() ? true : null,
                "the app has the server's settings");
        // Pauses and stops the resumed screens, then relaunches to the main tab; the
        // recommendations are expected to show on this return.
        MainTabActivity main = PublicAccountSteps.comeBackLater(d);
        View screen = main.getWindow().getDecorView();

        View next = await(() -> shownWithId(screen, R.id.nextbtn), "the app shows the recommended accounts after sign-up");
        next.performClick();
        // Lets queued UI work run so the list is laid out before it is searched.
        AppDriver.idle(0);
        TextView weather = await(() -> find(screen, TextView.class, "City Weather"), "the list shows the recommended accounts");
        assertNotNull(find(screen, TextView.class, "Daily Recipes"));
        assertEquals("every account starts ticked", R.drawable.checkbox_general_checked, tick(weather));
        FriendChat.tapRow(weather);
        // Looks the name up again rather than reusing weather, so the check reads whichever view
        // now shows that row.
        assertEquals("the user unticks City Weather", R.drawable.ic_uncheck_circle, tick(find(screen, TextView.class, "City Weather")));

        // Taps toolbar menu item 1 on the list page; the wait below expects the server to hold the
        // follows afterwards.
        PublicAccountSteps.tapMenu(screen, 1);
        StandinState.User ada = s.userByUid(LoginedUserManager.getCurrentUser().getUserId());
        await(() -> {
            synchronized (s) {
                // Three accounts were recommended and one was unticked, so 3 - 1 = 2 follows are
                // expected.
                return ada.officialSubscriptions.size() == 2 ? true : null;
            }
        }, "the server has Ada follow the accounts she kept ticked");
        // Only Daily Recipes (5002) and Football Scores (5003) are followed; City Weather (5001)
        // stays out.
        assertEquals(new HashSet<Long>(Arrays.asList(5002L, 5003L)), ada.officialSubscriptions.keySet());
        await(() -> "Accounts followed".equals(ShadowToast.getTextOfLatestToast()) ? true : null,
                "the app says the accounts are followed");
    }
}
