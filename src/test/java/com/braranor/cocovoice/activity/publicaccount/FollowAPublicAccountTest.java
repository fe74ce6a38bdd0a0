/*
 * Checks following a public account from a card a friend shared, and the account's chat after
 * that. The first test follows the account, then exchanges text both ways, and checks the
 * delivered stamp. It then opens a rich-media card's link, visits the account's page and its
 * history, and unfollows after a confirm dialog. After the unfollow the account's messages must be
 * gone and a further send from the account must fail. The second test checks the tag label of a
 * card whose link has its query after a "#" fragment.
 */
package com.braranor.cocovoice.activity.publicaccount;

import static com.braranor.baba.AppDriver.await;
import static com.braranor.baba.AppDriver.find;
import static com.braranor.baba.AppDriver.shownWithId;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.braranor.baba.AppDriver;
import com.braranor.baba.FriendChat;
import com.braranor.baba.R;
import com.braranor.baba.TestBabaApplication;
import com.braranor.cocovoice.activity.chat.ChatLinkActivity;
import com.braranor.cocovoice.activity.tab.MainTabActivity;
import com.braranor.cocovoice.dao.LoginedUserManager;
import com.braranor.cocovoice.activity.chat.item.RichMediaItem;
import com.selvevik.javaserver.imchatserver.proto.EChatRichItemUrlType;
import com.selvevik.javaserver.imchatserver.proto.EChatSubItemType;
import com.selvevik.javaserver.imchatserver.proto.IMChatRichMediaItemPB;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import okio.ByteString;
import standin.server.StandinState;

/**
 * Public accounts job 1: a friend shares a public account's card in the chat; the user taps it
 * and sees the account's intro, follows it, and its chat opens, where the account's messages
 * arrive (a rich-media card opens its page) and the user's message reaches it; from the account's page he opens its history and then unfollows it, which clears its
 * messages.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestBabaApplication.class)
public class FollowAPublicAccountTest {

    /**
     * A fresh driver per test; tearDown ends its session before stopping it.
     */
    private AppDriver d;

    @Before
    public void setUp() throws Exception {
        d = new AppDriver();
    }

    @After
    public void tearDown() throws Exception {
        // endSession runs in a try block so that stop still happens in the finally when ending the
        // session throws.
        try {
            d.endSession();
        } finally {
            d.stop();
        }
    }

    @Test
    public void userFollowsAnAccountFromASharedCardThenUnfollowsIt() throws Exception {
        // Both tests set up account 5101 with the same name and intro before Ada is signed up.
        PublicAccountSteps.account(d, 5101L, "City Weather", "Rain or shine, every morning");
        FriendChat chat = new FriendChat(d, "6505550152", "Bob");
        // Bob's chat with Ada, opened on her side from the chat list, is where the shared card is
        // followed.
        View screen = chat.openChatFromChatList("6505550151", "Ada", "Follow this one");
        PublicAccountSteps.followFromCard(d, chat, screen, 5101L);
        // The server's user record is kept because the unfollow check later reads its
        // officialSubscriptions.
        StandinState.User ada = d.server.getState().userByUid(LoginedUserManager.getCurrentUser().getUserId());
        // The same send is asserted true here, while Ada follows, and false at the end, after she
        // unfollows.
        assertTrue(d.server.officialSends(5101L, ada.uid, EChatSubItemType.EChatSubItemType_Text.getValue(),
                ByteString.encodeUtf8("Sunny, 24 degrees")));
        await(() -> find(screen, TextView.class, "Sunny, 24 degrees"), "the account's message shows in its chat");
        // The user writes to the account, which gets the message.
        AppDriver.type((EditText) shownWithId(screen, R.id.textMsgEditText), "Any snow next week?");
        shownWithId(screen, R.id.sendTextBtn).performClick();
        // The wait passes once a message to the account is from Ada's uid and its payload decodes
        // as UTF-8 to the text she typed.
        await(() -> {
            for (StandinState.Message m : d.server.getState().messagesTo(5101L)) {
                if (m.fromuid == ada.uid && "Any snow next week?".equals(m.notify.data.utf8())) {
                    return true;
                }
            }
            return null;
        }, "the account gets Ada's message");
        // Climbs three parents from the bubble's text to reach the row that holds the status
        // stamp. The stamp counts as delivered only when it is shown and its drawable was created
        // from icon_delivered.
        await(() -> {
            TextView bubble = find(screen, TextView.class, "Any snow next week?");
            ImageView mark = bubble == null ? null : (ImageView) ((View) bubble.getParent().getParent().getParent()).findViewById(R.id.stamp_status);
            return mark != null && mark.isShown() && shadowOf(mark.getDrawable()).getCreatedFromResId() == R.drawable.icon_delivered ? true : null;
        }, "the message shows as delivered (a public account's message is, once the server has it)");
        // Public accounts job 2: the account's rich-media card shows its title and opens its page.
        String forecast = d.server.httpBaseUrl() + "official/5101/weekend.html";
        // The rich-media card carries a web-page URL type plus a 64 by 32 picture; it is found on
        // screen by its desc, not its title.
        assertTrue(d.server.officialSends(5101L, ada.uid, EChatSubItemType.EChatSubItemType_RichMedia.getValue(),
                ByteString.of(new IMChatRichMediaItemPB.Builder().title("Weekend forecast").desc("Sun on Saturday, rain on Sunday")
                        .url(forecast).urltype(EChatRichItemUrlType.EChatRichItemUrlType_WEBPAGE.getValue())
                        .imgurl(d.server.httpBaseUrl() + "official/5101/weekend.png").imgWidth(64).imgHeight(32).build().toByteArray())));
        await(() -> find(screen, TextView.class, "Sun on Saturday, rain on Sunday"), "the account's card shows in its chat");
        PublicAccountSteps.bubble(screen, RichMediaItem.class).performClick();
        // Tapping the card starts an ACTION_VIEW intent for the forecast page, recorded by
        // Robolectric instead of being opened.
        Intent opened = shadowOf(d.app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(forecast, opened.getDataString());

        // The chat's title opens the account's page, now with the way into its chat.
        shownWithId(screen, R.id.title_layout).performClick();
        // The account's page arrives as a new start of the main activity, and its intent is
        // delivered to the running one.
        MainTabActivity main = d.deliver(MainTabActivity.class, d.awaitStarted(MainTabActivity.class));
        View page = main.getWindow().getDecorView();
        // The button reading "Enter" is how the page shows that the account is already followed.
        await(() -> {
            Button b = (Button) shownWithId(page, R.id.public_account_btn);
            return b != null && "Enter".equals(b.getText().toString()) ? b : null;
        }, "the account's page shows the account followed");
        shownWithId(page, R.id.public_account_history).performClick();
        // The history link starts ChatLinkActivity with the account's history page as its data.
        Intent history = d.awaitStarted(ChatLinkActivity.class);
        assertEquals(d.server.httpBaseUrl() + "official/5101/history.html", history.getDataString());

        // Menu item 2 on the account's page is the action that brings up the confirm dialog.
        PublicAccountSteps.tapMenu(page, 2);
        AppDriver.tapPositive(d.awaitDialog("the page asks to confirm the unfollow"));
        // The result is inverted: the wait returns null while 5101 is still among Ada's
        // subscriptions, and true once the server has removed it.
        await(() -> ada.officialSubscriptions.containsKey(5101L) ? null : true, "the server has Ada no longer follow the account");
        // The page closes and the account's messages are cleared from its chat, which shows again.
        await(() -> shownWithId(page, R.id.public_account_btn) == null ? true : null, "the account's page closes");
        // The text of the first message must no longer be anywhere on the screen, which is how the
        // cleared chat is checked.
        await(() -> find(page, TextView.class, "Sunny, 24 degrees") == null ? true : null, "the account's messages are cleared");
        assertFalse(d.server.officialSends(5101L, ada.uid, EChatSubItemType.EChatSubItemType_Text.getValue(),
                ByteString.encodeUtf8("Storm tonight")));
    }

    @Test
    public void aCardWhoseLinkHasAnAnchorBeforeItsQueryShowsInTheChat() throws Exception {
        PublicAccountSteps.account(d, 5101L, "City Weather", "Rain or shine, every morning");
        FriendChat chat = new FriendChat(d, "6505550154", "Bob");
        View screen = chat.openChatFromChatList("6505550153", "Ada", "Follow this one");
        PublicAccountSteps.followFromCard(d, chat, screen, 5101L);
        // Here only the uid is needed, so the current user's id stands in place of the server's
        // user record.
        long ada = LoginedUserManager.getCurrentUser().getUserId();
        // The link's query, display=popup&tag=download, comes after a "#/offers" fragment, and the
        // card is sent with no picture.
        assertTrue(d.server.officialSends(5101L, ada, EChatSubItemType.EChatSubItemType_RichMedia.getValue(),
                ByteString.of(new IMChatRichMediaItemPB.Builder().title("Offers").desc("Two for one on Friday")
                        .url(d.server.httpBaseUrl() + "official/5101/#/offers?display=popup&tag=download")
                        .urltype(EChatRichItemUrlType.EChatRichItemUrlType_WEBPAGE.getValue()).build().toByteArray())));
        await(() -> find(screen, TextView.class, "Two for one on Friday"), "the account's card shows in its chat");
        View card = PublicAccountSteps.bubble(screen, RichMediaItem.class);
        // The expected label Download matches the tag=download parameter that follows the "#" in
        // the card's link.
        assertEquals("Download", ((TextView) card.findViewById(R.id.rich_tag)).getText().toString());
    }
}
