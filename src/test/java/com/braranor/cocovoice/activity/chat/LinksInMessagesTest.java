/*
 * Checks where a tapped link in a friend's text leads: a plain web link, a group invite, an
 * official account link, a mini game link and the friend's QR code. setUp seeds the standin server
 * with settings, an official account and a mini game. It also points the app's config URL at that
 * server before the chat opens. tapLinkBobSends has the friend send a text and then calls tapLink.
 * tapLink scrolls to the newest row, finds the text and clicks the first ClickableSpan at the
 * link's position. Each tap is followed by a check on the activity or page it opened.
 */
package com.braranor.cocovoice.activity.chat;

import static com.braranor.baba.AppDriver.await;
import static com.braranor.baba.AppDriver.find;
import static com.braranor.baba.AppDriver.shownWithId;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.braranor.baba.AppDriver;
import com.braranor.baba.FriendChat;
import com.braranor.baba.R;
import com.braranor.baba.TestBabaApplication;
import com.braranor.baba.activity.group.InviteJoinGroupActivity;
import com.braranor.cocovoice.activity.gamecenter.MiniGameFsActivity;
import com.braranor.cocovoice.activity.tab.MainTabActivity;
import com.selvevik.javaserver.groupchat.proto.CreateGroupRequest;
import com.selvevik.javaserver.groupchat.proto.CreateGroupResponse;
import com.selvevik.javaserver.groupchat.proto.GetGroupShareLinkRequest;
import com.selvevik.javaserver.groupchat.proto.GetGroupShareLinkResponse;
import com.selvevik.javaserver.imchatserver.proto.MiniGamePB;
import com.selvevik.javaserver.offudbsub.proto.OfficialProfilePB;
import com.braranor.cocovoice.config.ServerConfig;
import com.braranor.cocovoice.dao.SomaConfigManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

import standin.server.StandinState;

/**
 * Links in messages: Bob sends texts that hold links; the user taps each link in the open chat
 * and it opens where the app sends it: a web page in the phone's browser, a group invite the
 * group's invitation page, an official account's link its page, a mini game's link the game, Bob's QR link his profile.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestBabaApplication.class)
public class LinksInMessagesTest {

    private AppDriver d;
    private FriendChat chat;
    /**
     * Starts at 4100 and is post-incremented on each send, so every message the friend sends gets
     * its own id.
     */
    private long msgid = 4100L;

    @Before
    public void setUp() throws Exception {
        d = new AppDriver();
    }

    @After
    public void tearDown() {
        d.stop();
    }

    /** Bob sends the text; the user taps its link in the open chat. */
    private void tapLinkBobSends(View screen, String text, String link) throws Exception {
        chat.friendSays(text, msgid++);
        tapLink(screen, text, link);
    }

    /** The user taps the link in the text shown in the open chat. */
    private void tapLink(View screen, String text, String link) throws Exception {
        // Scrolling happens inside the awaited lambda, so each retry moves to the current last row
        // again; a message that arrived after an earlier attempt is brought into view on the next
        // one.
        TextView shown = await(() -> {
            // The user scrolls down to the newest message.
            ListView messages = (ListView) shownWithId(screen, R.id.msgListView);
            messages.setSelection(messages.getCount() - 1);
            AppDriver.idle(0);
            return find(screen, TextView.class, text);
        }, "the chat shows Bob's text");
        // As the text's link movement does for a touch on the link: the first link span there.
        int at = text.indexOf(link) + 1;
        // getSpans with the same start and end returns the spans covering that single offset.
        ClickableSpan[] spans = ((Spanned) shown.getText()).getSpans(at, at, ClickableSpan.class);
        assertTrue("the text shows " + link + " as a link", spans.length > 0);
        // Drops activities started earlier so that getNextStartedActivity, as polled after this
        // tap, sees only what the tap started.
        shadowOf(d.app).clearNextStartedActivities();
        // Calls the span's click directly, with the text view as the clicked widget.
        spans[0].onClick(shown);
        AppDriver.idle(0);
    }

    @Test
    public void linksInReceivedTextsOpenWhereTheAppSendsThem() throws Exception {
        StandinState state = d.server.getState();
        StandinState.User cleo = state.activate("1", "US", "6505550103", "dev-6505550103");
        // The app's settings file is fetched from the standin server's HTTP base URL.
        ServerConfig.configUrl = d.server.httpBaseUrl() + "config/soma.cfg";
        // The state is changed under its own lock, the same lock the IncomingCallTest file takes
        // when reading it while the server runs.
        synchronized (state) {
            // (the app keeps a settings file of three settings or more)
            state.somaConfig.put("official.openCountries", "US");
            state.somaConfig.put("news.open.langregions", "en_US");
            state.somaConfig.put("news.enablereport", "true");
            // The account id 7001 is the o parameter of the link tapped later, and its description
            // is the text the account page must show.
            state.officials.put(7001L, new OfficialProfilePB.Builder().oid(7001L).type(0).official_type(0)
                    .name("City News").avatar("").description("Daily news from the city").build());
            // The game_id and app_id here are the gameid and appid parameters of the mini game
            // link tapped later.
            state.miniGames.put("tap-race", new MiniGamePB.Builder().app_id(301L).game_id("tap-race").name("Tap Race")
                    .game_url(d.server.httpBaseUrl() + "games/tap-race.html").build());
        }
        chat = new FriendChat(d, "6505550102", "Bob");
        View screen = chat.openChat("6505550101", "Ada");

        tapLinkBobSends(screen, "Look: https://news.example.org/today", "https://news.example.org/today");
        Intent browser = await(() -> shadowOf(d.app).getNextStartedActivity(), "the phone's browser is asked to open the page");
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://news.example.org/today", String.valueOf(browser.getData()));

        // The friend's phone creates the group over RPC with the third user as a member, then asks
        // for its share link.
        CreateGroupResponse made = chat.friendPhone.call("grpproxy.createGroup", new CreateGroupRequest.Builder()
                .uid(chat.friend.uid).name("Trip").friend(Arrays.asList(cleo.uid)).build(), CreateGroupResponse.class);
        GetGroupShareLinkResponse link = chat.friendPhone.call("grpproxy.getGroupShareLink", new GetGroupShareLinkRequest.Builder()
                .uid(chat.friend.uid).gid(made.groupFullInfo.group.gid).build(), GetGroupShareLinkResponse.class);
        // Only the g parameter of the server's share link is reused, placed under a fixed host and
        // path in the invite the friend sends.
        String invite = "https://im-service.example/join?g=" + Uri.parse(link.link).getQueryParameter("g");
        tapLinkBobSends(screen, "Join us " + invite, invite);
        InviteJoinGroupActivity invitation = d.open(InviteJoinGroupActivity.class, d.awaitStarted(InviteJoinGroupActivity.class));
        assertEquals("Trip", ((TextView) invitation.findViewById(R.id.group_name)).getText().toString());

        // The official account link is tapped only after the app reports the official feature open
        // for the region, which depends on the settings served above.
        await(() -> SomaConfigManager.getInstance().isOfficialOpenForRegion() ? true : null, "the app has the server's settings");
        String addMe = "Add me " + chat.friend.qrCode;
        // Sent now but tapped last with tapLink, not tapLinkBobSends, because the message is
        // already in the chat.
        chat.friendSays(addMe, msgid++);
        tapLinkBobSends(screen, "Follow https://im-service.example/oa?o=7001", "https://im-service.example/oa?o=7001");
        await(() -> find(screen, TextView.class, "Daily news from the city"), "the account's page shows its intro");
        assertTrue(AppDriver.textsOf(screen).contains("City News"));
        // Back to the chat.
        chat.main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        chat.main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        await(() -> shownWithId(screen, R.id.textMsgEditText), "the chat shows again");

        tapLinkBobSends(screen, "Beat me https://im-service.example/minigame?appid=301&gameid=tap-race",
                "https://im-service.example/minigame?appid=301&gameid=tap-race");
        Intent game = d.awaitStarted(MiniGameFsActivity.class);
        assertEquals("Tap Race", ((MiniGamePB) game.getSerializableExtra("KEY_MINIGAME")).name);
        // The session extra must be the friend's uid; 0 is the fallback when the extra is missing.
        assertEquals("the game is played in the chat with Bob", chat.friend.uid, game.getLongExtra("KEY_SESSION_VALUE", 0));

        // The QR link opens Bob's profile in place of the chat.
        tapLink(screen, addMe, chat.friend.qrCode);
        Intent profile = d.awaitStarted(MainTabActivity.class);
        // The profile opens through MainTabActivity with key_fragment 17 and the friend's uid as
        // cocoIdIndex.
        assertEquals(17, profile.getIntExtra("key_fragment", 0));
        assertEquals(chat.friend.uid, profile.getLongExtra("cocoIdIndex", 0));
    }
}
