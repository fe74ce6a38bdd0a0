package com.braranor.cocovoice.activity.ad;

import static com.braranor.baba.AppDriver.await;
import static com.braranor.baba.AppDriver.find;
import static com.braranor.baba.AppDriver.textsOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.braranor.baba.AppDriver;
import com.braranor.baba.FriendChat;
import com.braranor.baba.R;
import com.braranor.baba.TestBabaApplication;
import com.braranor.cocovoice.activity.ad.callend.CallendAdsActivity;
import com.braranor.cocovoice.activity.chat.BaseCallActivity;
import com.braranor.cocovoice.activity.chat.CallSteps;
import com.braranor.cocovoice.dao.SomaConfigManager;
import com.selvevik.javaserver.imchatserver.proto.EVoipActionType;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import standin.server.StandinState;

/**
 * Ads jobs 2 to 4 where only Audience Network and AdMob serve the slot, which give no ad here: the
 * server turns on the chat list's and the calls list's app rows, the call-log banner, the call
 * screen's ad, the call-end ad and the popup; the app asks for each; a call runs and ends with no ad
 * on its screen and no ad page after it; the chat list and the calls list show their rows with the
 * server's names and no banner; the featured row's page loads and then says it failed.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestBabaApplication.class)
public class AdsWithoutFillTest {

    private AppDriver d;

    @Before
    public void setUp() throws Exception {
        d = new AppDriver();
        AdSteps.noPlayServices(d.app);
    }

    @After
    public void tearDown() {
        d.stop();
    }

    /** The server turns the slot on, half of its requests to each ad network. */
    private static void turnOn(StandinState s, String key) {
        s.somaConfig.put(key, "true");
        s.somaConfig.put(key + ".fban", "50");
        s.somaConfig.put(key + ".admob", "50");
    }

    private static boolean asked(String key) {
        return AdsManager.getInstance().findAd(key) != null;
    }

    @Test
    public void theChatsAndCallsListsAndACallWorkWhenNoAdComes() throws Exception {
        StandinState s = d.server.getState();
        synchronized (s) {
            turnOn(s, "ads.app.today");
            s.somaConfig.put("ads.app.today.name", "Pick of the day");
            s.somaConfig.put("ads.app.today.description", "An app picked for you");
            turnOn(s, "ads.app.featured");
            s.somaConfig.put("ads.app.featured.name", "Featured today");
            turnOn(s, "ads.call.log");
            s.somaConfig.put("ads.call.log.fban.type", "banner");
            s.somaConfig.put("ads.call.log.admob.type", "banner");
            turnOn(s, "ads.call.calling");
            turnOn(s, "ads.call.more");
            turnOn(s, "ads.app.popup");
        }
        FriendChat chat = new FriendChat(d, "6505550402", "Bob");
        View screen = chat.openChat("6505550401", "Ada");
        await(() -> SomaConfigManager.getInstance().isAdEnabled("ads.app.popup") ? true : null, "the app has the server's settings");
        // The app came to the front with a user: it asked for its popup ad.
        await(() -> asked("ads.app.popup") ? true : null, "the app asks for the popup ad");

        BaseCallActivity[] calls = new BaseCallActivity[1];
        CallSteps.callRuns(chat, 0, calls);
        View adBox = calls[0].findViewById(R.id.ad_container);
        assertTrue("the call screen asks for its ad", asked("ads.call.calling"));
        // Past 25 s of talk the app asks for the ad it shows after the call.
        await(() -> {
            AppDriver.idle(1000);
            return asked("ads.call.more") ? true : null;
        }, "the app asks for the call-end ad");
        assertFalse("the call screen shows no ad", adBox.isShown());
        shadowOf(d.app).clearNextStartedActivities();
        calls[0].findViewById(R.id.btn_outcall_hangup).performClick();
        CallSteps.nextCallItem(chat.friendPhone, EVoipActionType.EVoipActionType_Close.getValue());
        AppDriver.idle(3000);
        List<String> started = new ArrayList<String>();
        for (Intent next = shadowOf(d.app).getNextStartedActivity(); next != null; next = shadowOf(d.app).getNextStartedActivity()) {
            started.add(String.valueOf(next.getComponent()));
        }
        assertFalse("no ad page after the call: " + started, started.toString().contains(CallendAdsActivity.class.getName())
                || started.toString().contains(TemplateAdsActivity.class.getName()));

        View chats = chat.backToChatList();
        await(() -> find(chats, TextView.class, "Pick of the day"), "the chat list shows the app of the day");
        assertNotNull(find(chats, TextView.class, "An app picked for you"));
        assertTrue(asked("ads.app.today"));

        await(() -> find(screen, TextView.class, d.app.getString(R.string.main_tab_calls)), "the main tabs show").performClick();
        TextView featured = await(() -> {
            TextView t = find(screen, TextView.class, "Featured today");
            return t != null && t.isShown() ? t : null;
        }, "the calls list shows the featured app");
        ListView list = (ListView) AppDriver.shownWithId(screen, R.id.scroll_listview);
        await(() -> find(list, TextView.class, "Bob"), "the calls list shows the call to Bob");
        assertNotNull(find(list, TextView.class, "Discover apps"));
        assertTrue("the calls list asks for its banner", asked("ads.call.log"));
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            assertFalse("no banner row", list.getAdapter().getItem(i) instanceof AdsItem);
        }

        FriendChat.tapRow(featured);
        FullscreenAdsActivity page = d.open(FullscreenAdsActivity.class, d.awaitStarted(FullscreenAdsActivity.class));
        View pageView = page.getWindow().getDecorView();
        assertEquals("Featured today", String.valueOf(page.getTitle()));
        assertTrue(textsOf(pageView), textsOf(pageView).contains("Loading…"));
        await(() -> {
            AppDriver.idle(1000);
            return textsOf(pageView).contains("Loading failed") ? true : null;
        }, "the page says the ad failed to load");
        page.onBackPressed();
        AppDriver.idle(0);
        assertTrue(page.isFinishing());
    }
}
