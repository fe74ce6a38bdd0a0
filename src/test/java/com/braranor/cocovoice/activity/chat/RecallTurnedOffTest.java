/*
 * Points the app's config address at the server and serves a recall time of "0" alongside two
 * other entries. The test waits until SomaConfigManager holds the recall entry, then sends a text
 * and long-presses it. Every item in the resulting menu must differ from the recall label.
 */
package com.braranor.cocovoice.activity.chat;

import static com.braranor.baba.AppDriver.await;
import static com.braranor.baba.AppDriver.find;
import static org.junit.Assert.assertNotEquals;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.braranor.baba.AppDriver;
import com.braranor.baba.FriendChat;
import com.braranor.baba.R;
import com.braranor.baba.TestBabaApplication;
import com.braranor.cocovoice.config.ServerConfig;
import com.braranor.cocovoice.dao.SomaConfigManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The server's settings can give no minutes to recall a sent message in: the message's long-press
 * menu then offers no recall.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestBabaApplication.class)
public class RecallTurnedOffTest {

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
    public void serverSettingOfNoMinutesTurnsRecallOff() throws Exception {
        // The app takes a settings file of three entries or more, from the server's config address.
        ServerConfig.configUrl = d.server.httpBaseUrl() + "config/soma.cfg";
        // "0" minutes of recall time is the setting under test.
        d.server.getState().somaConfig.put("cancelmsg.expiretime", "0");
        d.server.getState().somaConfig.put("gif.visible", "true");
        d.server.getState().somaConfig.put("coin.visible", "false");
        FriendChat chat = new FriendChat(d, "6505550152", "Bob");
        View screen = chat.openChatFromChatList("6505550151", "Ada", "Send me the code");
        // Waits until the value is non-null, so the menu below is built after the server's
        // settings have been taken.
        await(() -> SomaConfigManager.getInstance().getValue("cancelmsg.expiretime"), "the app takes the server's settings");
        chat.say(screen, "1234 oops");

        FriendChat.awaitMark(screen, "1234 oops", R.drawable.icon_sent, "the chat shows the text as sent");
        find(screen, TextView.class, "1234 oops").performLongClick();
        AppDriver.idle(0);
        // Every adapter item is checked; String.valueOf lets items of any type be compared with
        // the label. A menu with no items also passes.
        ListView items = d.awaitDialog("the message's menu").getListView();
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            assertNotEquals("the menu offers no recall", d.app.getString(R.string.baba_common_recall),
                    String.valueOf(items.getAdapter().getItem(i)));
        }
    }
}
