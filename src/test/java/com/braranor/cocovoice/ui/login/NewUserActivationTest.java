package com.braranor.cocovoice.ui.login;

import static com.braranor.baba.AppDriver.await;
import static com.braranor.baba.AppDriver.find;
import static com.braranor.baba.AppDriver.idle;
import static com.braranor.baba.AppDriver.messageOf;
import static com.braranor.baba.AppDriver.shownWithId;
import static com.braranor.baba.AppDriver.textsOf;
import static com.braranor.baba.AppDriver.tapPositive;
import static com.braranor.baba.AppDriver.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.braranor.baba.AppDriver;
import com.braranor.baba.R;
import com.braranor.baba.TestBabaApplication;
import com.braranor.cocovoice.activity.session.RecentFragment;
import com.braranor.cocovoice.activity.tab.MainTabActivity;
import com.braranor.cocovoice.dao.LoginedUserManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.server.StandinState;

/**
 * The start path and the activation of a new user, against the stand-in server on loopback:
 * the launcher opens the activation screen, the user gives a phone number, types the code that
 * the server "sent" (its log), sets a name and lands on the main screen, whose chat list the user
 * opens; a wrong code is refused with the code screen's own message. The chat list tells of a
 * lost network only while the phone has none.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestBabaApplication.class)
public class NewUserActivationTest {

    private static final String PHONE = "6502530000";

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
    public void newUserRegistersAndReachesTheChatList() throws Exception {
        assertEquals(null, LoginedUserManager.getCurrentUser());
        CocoActivateManuaInputCodeActivity codeScreen = d.reachCodeScreen(PHONE);
        String code = await(() -> d.smsCode(PHONE), "the stand-in sends a code to " + PHONE);

        // A mistyped code is refused with the code screen's own message, and nobody is logged in.
        String wrong = code.equals("0000") ? "1111" : "0000";
        type(codeScreen, R.id.dashline_edittext, wrong);
        AlertDialog refused = d.awaitDialog("the code screen refuses the wrong code");
        assertEquals("Invalid verification code.", messageOf(refused));
        assertEquals(null, LoginedUserManager.getCurrentUser());
        tapPositive(refused);
        assertEquals("the field is cleared for another try", "",
                ((EditText) codeScreen.findViewById(R.id.dashline_edittext)).getText().toString());

        type(codeScreen, R.id.dashline_edittext, code);
        AlertDialog verified = d.awaitDialog("the code screen says the number is verified");
        assertEquals("Number verified", messageOf(verified));
        assertNotNull(LoginedUserManager.getCurrentUser());
        StandinState.User user = d.server.getState().userByUid(LoginedUserManager.getCurrentUser().getUserId());
        assertNotNull("the server knows the new user", user);
        assertEquals(PHONE, user.phone);
        tapPositive(verified);

        CocoActivateSetupNameActivity nameScreen = d.open(CocoActivateSetupNameActivity.class,
                d.awaitStarted(CocoActivateSetupNameActivity.class));
        type(nameScreen, R.id.status_editText, "Ada");
        TextView done = (TextView) nameScreen.findViewById(R.id.action_bar_right_function_button);
        assertEquals("Done", done.getText().toString());
        assertTrue("Done's mark is smaller than its word", done.getCompoundDrawables()[0].getBounds().height() < done.getLineHeight());
        done.performClick();

        CocoActivatingWelcomeActivity welcome = d.open(CocoActivatingWelcomeActivity.class,
                d.awaitStarted(CocoActivatingWelcomeActivity.class));
        assertEquals("Ada", LoginedUserManager.getCurrentUser().getNickName());
        welcome.findViewById(R.id.welcome_continue).performClick();

        MainTabActivity main = d.open(MainTabActivity.class, d.awaitStarted(MainTabActivity.class));
        ViewPager tabs = await(() -> find(main.getWindow().getDecorView(), ViewPager.class), "the main screen shows its tabs");
        assertEquals("the welcome screen opens the contacts tab", 2, tabs.getCurrentItem());
        TextView chatsTab = find(main.getWindow().getDecorView(), TextView.class, d.app.getString(R.string.tab_chats));
        assertNotNull("the tab bar has a chats tab", chatsTab);
        chatsTab.performClick();
        idle(100);
        assertEquals(0, tabs.getCurrentItem());
        // A new user has no chats yet: once the chats are read, the chats tab says so and offers
        // to invite friends; it tells of no lost network while the phone is connected.
        View chatsPage = await(() -> {
            for (Fragment page : main.getSupportFragmentManager().getFragments()) {
                View view = page instanceof RecentFragment ? page.getView() : null;
                if (view != null && !view.findViewById(R.id.loading).isShown()
                        && view.findViewById(R.id.tell_friends).isShown()) {
                    return view;
                }
            }
            return null;
        }, "the chats tab invites friends");
        String noNetwork = "No network connection";
        assertFalse("no network tip while connected", textsOf(chatsPage).contains(noNetwork));

        // When the phone loses its network, the chat list tells of it.
        ConnectivityManager network = (ConnectivityManager) d.app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(network).setActiveNetworkInfo(null);
        d.app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        await(() -> textsOf(chatsPage).contains(noNetwork) ? true : null, "the chat list says the phone has no network");
    }
}
