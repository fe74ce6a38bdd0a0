package com.braranor.cocovoice.activity.publicaccount;

import static com.braranor.baba.AppDriver.await;
import static com.braranor.baba.AppDriver.shownWithId;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.braranor.baba.AppDriver;
import com.braranor.baba.FriendChat;
import com.braranor.baba.R;
import com.braranor.cocovoice.activity.chat.item.OfficialCardItem;
import com.braranor.cocovoice.activity.tab.MainTabActivity;
import com.braranor.cocovoice.config.ServerConfig;
import com.braranor.cocovoice.dao.LoginedUserManager;
import com.braranor.cocovoice.dao.SomaConfigManager;
import com.selvevik.javaserver.imchatserver.proto.EChatSubItemType;
import com.selvevik.javaserver.imchatserver.proto.IMChatOfficialCardItemPB;
import com.selvevik.javaserver.offudbsub.proto.OfficialProfilePB;

import androidx.test.platform.app.InstrumentationRegistry;
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import java.util.ArrayList;
import java.util.List;

import okio.ByteString;
import standin.server.StandinState;

/** Steps of the public accounts' tests. */
public class PublicAccountSteps {

    /**
     * The server's public accounts and news are open in the user's region (US) through its settings
     * file, which the app downloads from the server (it keeps a file of 3 settings or more); adds
     * the account to the server's catalog.
     */
    static OfficialProfilePB account(AppDriver d, long oid, String name, String description) {
        ServerConfig.configUrl = d.server.httpBaseUrl() + "config/soma.cfg";
        StandinState s = d.server.getState();
        OfficialProfilePB p = new OfficialProfilePB.Builder().oid(oid).type(0).official_type(0).name(name)
                .avatar("").description(description)
                .history_message_url(d.server.httpBaseUrl() + "official/" + oid + "/history.html").build();
        synchronized (s) {
            s.somaConfig.put("official.openCountries", "US");
            s.somaConfig.put("news.open.langregions", "en_US");
            s.somaConfig.put("news.enablereport", "true");
            s.officials.put(oid, p);
        }
        return p;
    }

    /**
     * The user presses Home (the app's screens that are on pause and stop), and later comes back
     * from the launcher, which opens the main screen again.
     */
    public static MainTabActivity comeBackLater(AppDriver d) throws Exception {
        for (Activity shown : new ArrayList<Activity>(
                ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(Stage.RESUMED))) {
            InstrumentationRegistry.getInstrumentation().callActivityOnPause(shown);
            InstrumentationRegistry.getInstrumentation().callActivityOnStop(shown);
        }
        AppDriver.idle(1000);
        d.launch();
        return d.open(MainTabActivity.class, d.awaitStarted(MainTabActivity.class));
    }

    /**
     * In the open chat, the friend shares the account's card; the user taps it, the account's page
     * shows its name and intro with the way to follow it, the user follows it, and the account's
     * chat opens.
     */
    static void followFromCard(AppDriver d, FriendChat chat, View screen, long oid) throws Exception {
        OfficialProfilePB p = d.server.getState().officials.get(oid);
        await(() -> SomaConfigManager.getInstance().isOfficialOpenForRegion() ? true : null,
                "the app has the server's settings");
        String card = "{\"officialUid\":" + oid + ",\"officialName\":\"" + p.name + "\",\"officialDescr\":\""
                + p.description + "\",\"officialAvatar\":\"\"}";
        chat.friendSends(EChatSubItemType.EChatSubItemType_OfficialCard.getValue(),
                ByteString.of(new IMChatOfficialCardItemPB.Builder().officialJson(card).build().toByteArray()), 4002L);

        await(() -> bubble(screen, OfficialCardItem.class), "the chat shows the card " + chat.friend.name + " shared").performClick();
        await(() -> {
            TextView desc = (TextView) shownWithId(screen, R.id.public_account_des);
            return desc != null && p.description.equals(desc.getText().toString()) ? desc : null;
        }, "the account's page shows its intro");
        assertEquals(p.name, ((TextView) shownWithId(screen, R.id.public_account_title)).getText().toString());
        Button follow = (Button) shownWithId(screen, R.id.public_account_btn);
        assertEquals("Subscribe", follow.getText().toString());
        assertNull("an account not followed offers no mute", shownWithId(screen, R.id.checkbox_mute));

        follow.performClick();
        StandinState.User me = d.server.getState().userByUid(LoginedUserManager.getCurrentUser().getUserId());
        await(() -> me.officialSubscriptions.containsKey(oid) ? true : null, "the server has the user follow the account");
        await(() -> {
            TextView title = (TextView) shownWithId(screen, com.norlanex.mdt.R.id.action_bar_title);
            return title != null && p.name.equals(title.getText().toString()) ? title : null;
        }, "the account's chat opens");
    }

    /** The message bubble on screen whose item is of the type. */
    static View bubble(View screen, Class<?> item) {
        List<View> views = new ArrayList<View>();
        FriendChat.collect(screen, View.class, views);
        for (View v : views) {
            if (v.getId() == R.id.msgContent && item.isInstance(v.getTag())) {
                return v;
            }
        }
        return null;
    }

    /** Taps the menu item of the page on top (its toolbar is the one on screen). */
    static void tapMenu(View screen, int itemId) throws Exception {
        Toolbar bar = await(() -> shownToolbarWith(screen, itemId), "the page's menu has item " + itemId);
        bar.getMenu().performIdentifierAction(itemId, 0);
        AppDriver.idle(0);
    }

    private static Toolbar shownToolbarWith(View v, int itemId) {
        if (v instanceof Toolbar && v.isShown() && ((Toolbar) v).getMenu().findItem(itemId) != null) {
            return (Toolbar) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                Toolbar t = shownToolbarWith(((ViewGroup) v).getChildAt(i), itemId);
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }
}
