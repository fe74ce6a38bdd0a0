/*
 * Sets the standin server's configuration before the chat exists: cartoonvary.visible turns xmas
 * off and new year on, and cartoon and gif effects are visible. Three greetings then follow,
 * Bob's, the user's and Bob's again, and after each one rain reads which emoji the layout in
 * chat_anim_container drops. The expected lists hold drawable ids, one per greeting that plays.
 */
package com.braranor.cocovoice.activity.chat;

import static com.braranor.baba.AppDriver.await;
import static com.braranor.baba.AppDriver.shownWithId;
import static com.braranor.baba.AppDriver.type;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.braranor.baba.AppDriver;
import com.braranor.baba.FriendChat;
import com.braranor.baba.R;
import com.braranor.baba.TestBabaApplication;
import com.braranor.cocovoice.uiwidget.emojirain.EmojiRainLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;
import java.util.List;


/**
 * Greeting effects: a message with a greeting in it rains the greeting's emoji over the chat, the
 * user's own as well as Bob's; a seasonal greeting the server's configuration turns off (xmas)
 * plays nothing, one it turns on (new year) plays.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestBabaApplication.class)
public class GreetingEffectTest {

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
    public void greetingsRainTheirEmoji() throws Exception {
        synchronized (d.server.getState()) {
            d.server.getState().somaConfig.put("cartoonvary.visible", "xmas:false;newyear:true");
            d.server.getState().somaConfig.put("cartoon.visible", "true");
            d.server.getState().somaConfig.put("gif.visible", "true");
        }
        FriendChat chat = new FriendChat(d, "6505550102", "Bob");
        View screen = chat.openChat("6505550101", "Ada");
        ViewGroup effects = (ViewGroup) screen.findViewById(R.id.chat_anim_container);

        chat.friendSays("Merry Christmas, Ada", 4951L);
        await(() -> AppDriver.find(screen, android.widget.TextView.class, "Merry Christmas, Ada"), "the chat shows Bob's message");
        // Bob's Christmas text is on screen, yet no rain plays, because xmas:false turns that
        // greeting off.
        assertEquals("the xmas effect is off", Collections.emptyList(), rain(effects));

        EditText input = (EditText) shownWithId(screen, R.id.textMsgEditText);
        type(input, "Happy Birthday Bob!");
        // No await follows the send, because rain runs idle(0) before reading the container.
        shownWithId(screen, R.id.sendTextBtn).performClick();
        // The birthday greeting has no seasonal switch and plays for the user's own message.
        assertEquals("the birthday cake rains", Collections.singletonList(R.drawable.emoji_1f382), rain(effects));

        chat.friendSays("Happy new year!", 4952L);
        await(() -> AppDriver.find(screen, android.widget.TextView.class, "Happy new year!"), "the chat shows Bob's wishes");
        // newyear:true lets this greeting play, unlike the Christmas one.
        assertEquals("the party popper rains", Collections.singletonList(R.drawable.emoji_1f389), rain(effects));
    }

    /** The emoji the rain over the chat drops (none when no rain plays). */
    private static List<Integer> rain(ViewGroup effects) {
        AppDriver.idle(0);
        // Counts as rain only when the container holds exactly one child, an EmojiRainLayout that
        // is shown; an empty container, extra children or a hidden layout all read as no rain.
        if (effects.getChildCount() == 1 && effects.getChildAt(0) instanceof EmojiRainLayout && effects.getChildAt(0).isShown()) {
            // Reads the layout's emojis field by reflection; its values are compared with
            // R.drawable ids in the test.
            return ReflectionHelpers.getField(effects.getChildAt(0), "emojis");
        }
        return Collections.emptyList();
    }
}
