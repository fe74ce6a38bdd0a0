package com.braranor.cocovoice.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.braranor.baba.R;
import com.braranor.baba.TestBabaApplication;
import com.braranor.baba.activity.CocoVoice;
import com.braranor.cocovoice.activity.session.list.InviteFriendsItem;
import com.braranor.cocovoice.activity.tab.MainTabActivity;
import com.braranor.cocovoice.config.ServerConfig;
import com.braranor.cocovoice.dao.LoginedUserManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.server.StandinServer;
import standin.server.StandinState;

/**
 * The start path and the activation of a new user, against the stand-in server on loopback:
 * the launcher opens the activation screen, the user gives a phone number, types the code that
 * the server "sent" (its log), sets a name and lands on the main screen, whose chat list the user
 * opens; a wrong code is refused with the code screen's own message.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestBabaApplication.class)
public class NewUserActivationTest {

    private static final String PHONE = "6502530000";

    private StandinServer server;
    private Application app;
    private Dialog lastSeenDialog;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = new StandinServer();
        server.start(0, 0);
        ServerConfig.baseUrl = server.httpBaseUrl();
        ServerConfig.API_BASE_URL = server.httpBaseUrl();
        ServerConfig.allotUrl = server.httpBaseUrl();
        ServerConfig.configUrl = server.httpBaseUrl();
        ServerConfig.voipConfigUrl = server.httpBaseUrl();
        ServerConfig.alternateBaseUrl = server.httpBaseUrl();
        ServerConfig.backupBaseUrl = server.httpBaseUrl();
        ServerConfig.socketServers = new String[] {server.socketServer()};
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void newUserRegistersAndReachesTheChatList() throws Exception {
        CocoActivateManuaInputCodeActivity codeScreen = reachCodeScreen();
        String code = await(() -> smsCode(PHONE), "the stand-in sends a code to " + PHONE);

        // A mistyped code is refused with the code screen's own message, and nobody is logged in.
        String wrong = code.equals("0000") ? "1111" : "0000";
        type(codeScreen, R.id.dashline_edittext, wrong);
        AlertDialog refused = awaitDialog("the code screen refuses the wrong code");
        assertEquals(app.getString(R.string.invalid_authenticode), messageOf(refused));
        assertEquals(null, LoginedUserManager.getCurrentUser());
        tapPositive(refused);
        assertEquals("the field is cleared for another try", "",
                ((EditText) codeScreen.findViewById(R.id.dashline_edittext)).getText().toString());

        type(codeScreen, R.id.dashline_edittext, code);
        AlertDialog verified = awaitDialog("the code screen says the number is verified");
        assertEquals(app.getString(R.string.inappver_num_verified), messageOf(verified));
        assertNotNull(LoginedUserManager.getCurrentUser());
        StandinState.User user = server.getState().userByUid(LoginedUserManager.getCurrentUser().getUserId());
        assertNotNull("the server knows the new user", user);
        assertEquals(PHONE, user.phone);
        tapPositive(verified);

        CocoActivateSetupNameActivity nameScreen = open(CocoActivateSetupNameActivity.class,
                awaitStarted(CocoActivateSetupNameActivity.class));
        type(nameScreen, R.id.status_editText, "Ada");
        nameScreen.findViewById(R.id.action_bar_right_function_button).performClick();

        CocoActivatingWelcomeActivity welcome = open(CocoActivatingWelcomeActivity.class,
                awaitStarted(CocoActivatingWelcomeActivity.class));
        assertEquals("Ada", LoginedUserManager.getCurrentUser().getNickName());
        welcome.findViewById(R.id.welcome_continue).performClick();

        MainTabActivity main = open(MainTabActivity.class, awaitStarted(MainTabActivity.class));
        ViewPager tabs = await(() -> find(main.getWindow().getDecorView(), ViewPager.class), "the main screen shows its tabs");
        assertEquals("the welcome screen opens the contacts tab", 2, tabs.getCurrentItem());
        TextView chatsTab = find(main.getWindow().getDecorView(), TextView.class, app.getString(R.string.tab_chats));
        assertNotNull("the tab bar has a chats tab", chatsTab);
        chatsTab.performClick();
        idle(100);
        assertEquals(0, tabs.getCurrentItem());
        ListView chatList = await(() -> (ListView) shownWithId(main.getWindow().getDecorView(), R.id.scroll_listview),
                "the chat list shows");
        // A new user has no chats yet: the list offers to invite friends.
        InviteFriendsItem invite = await(() -> {
            for (int i = 0; i < chatList.getCount(); i++) {
                if (chatList.getItemAtPosition(i) instanceof InviteFriendsItem) {
                    return (InviteFriendsItem) chatList.getItemAtPosition(i);
                }
            }
            return null;
        }, "the chat list invites friends");
        assertNotNull(invite);
    }

    /** Launcher, activation start, phone number, confirmation: up to the code screen. */
    private CocoActivateManuaInputCodeActivity reachCodeScreen() throws Exception {
        assertEquals(null, LoginedUserManager.getCurrentUser());
        CocoVoice launcher = Robolectric.buildActivity(CocoVoice.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        CocoActivateStartActivity start = open(CocoActivateStartActivity.class,
                awaitStarted(CocoActivateStartActivity.class));
        assertTrue("the launcher steps aside", launcher.isFinishing());
        assertTrue(start.findViewById(R.id.login_activate).isShown());

        start.findViewById(R.id.login_activate).performClick();
        // The app explains the start-up permissions, the user continues, and allows them when the
        // system asks.
        AlertDialog explained = awaitDialog("the start screen explains the permissions it asks for");
        tapPositive(explained);
        ShadowActivity.PermissionsRequest asked = shadowOf(start).getLastRequestedPermission();
        assertNotNull("the system is asked for the permissions", asked);
        shadowOf(app).grantPermissions(asked.requestedPermissions);
        int[] granted = new int[asked.requestedPermissions.length];
        Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        start.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, granted);

        CocoActivateManuaInputNumActivity number = open(CocoActivateManuaInputNumActivity.class,
                awaitStarted(CocoActivateManuaInputNumActivity.class));
        type(number, R.id.edittext_phone, PHONE);
        number.findViewById(R.id.next).performClick();
        AlertDialog confirm = awaitDialog("the number screen asks to confirm the number");
        assertTrue(messageOf(confirm).replaceAll("[^0-9]", "").contains(PHONE));
        tapPositive(confirm);

        return open(CocoActivateManuaInputCodeActivity.class, awaitStarted(CocoActivateManuaInputCodeActivity.class));
    }

    /** The code the stand-in "sent" by SMS to the phone: the last one in its log. */
    private String smsCode(String phone) {
        String code = null;
        Pattern p = Pattern.compile("SMS to \\+\\d+ " + phone + ": (\\d+) ");
        for (String line : server.getLog()) {
            Matcher m = p.matcher(line);
            if (m.find()) {
                code = m.group(1);
            }
        }
        return code;
    }

    private <A extends Activity> A open(Class<A> type, Intent intent) {
        A activity = Robolectric.buildActivity(type, intent).setup().get();
        // The system reports this screen as the top of the task, as a device does.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(app, type);
        task.baseActivity = task.topActivity;
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(am).setTasks(Collections.singletonList(task));
        idle(0);
        return activity;
    }

    private Intent awaitStarted(Class<? extends Activity> type) throws Exception {
        Intent intent = await(() -> {
            Intent next = shadowOf(app).getNextStartedActivity();
            while (next != null && (next.getComponent() == null
                    || !type.getName().equals(next.getComponent().getClassName()))) {
                next = shadowOf(app).getNextStartedActivity();
            }
            return next;
        }, type.getSimpleName() + " is started");
        return intent;
    }

    private AlertDialog awaitDialog(String what) throws Exception {
        AlertDialog dialog = await(() -> {
            Dialog latest = ShadowDialog.getLatestDialog();
            if (latest != lastSeenDialog && latest instanceof AlertDialog && latest.isShowing()) {
                return (AlertDialog) latest;
            }
            return null;
        }, what);
        lastSeenDialog = dialog;
        return dialog;
    }

    /** Taps the dialog's positive button; the dialog hands the click on through the main looper. */
    private static void tapPositive(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
    }

    /** The message the dialog shows: its message view, or the texts of its own view. */
    private static String messageOf(AlertDialog dialog) {
        TextView message = (TextView) dialog.findViewById(android.R.id.message);
        if (message != null && message.getText().length() > 0) {
            return message.getText().toString();
        }
        StringBuilder texts = new StringBuilder();
        collectTexts(dialog.getWindow().getDecorView(), texts);
        return texts.toString();
    }

    private static void collectTexts(View view, StringBuilder texts) {
        if (view instanceof TextView && !(view instanceof android.widget.Button) && view.isShown()) {
            texts.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    private void type(Activity activity, int id, String text) {
        EditText field = (EditText) activity.findViewById(id);
        field.requestFocus();
        for (int i = 0; i < text.length(); i++) {
            field.append(text.substring(i, i + 1));
        }
        idle(0);
    }

    /** The view with the id under root that is on screen (pages of other tabs may use the same id). */
    private static View shownWithId(View root, int id) {
        if (root.getId() == id && root.isShown()) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = shownWithId(((ViewGroup) root).getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static <V extends View> V find(View root, Class<V> type) {
        return find(root, type, null);
    }

    /** The first view of the type (with the text, for a TextView) under root, depth first. */
    private static <V extends View> V find(View root, Class<V> type, String text) {
        if (type.isInstance(root) && (text == null || text.equals(((TextView) root).getText().toString()))) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                V found = find(group.getChildAt(i), type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void idle(long millis) {
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        if (millis > 0) {
            main.idleFor(Duration.ofMillis(millis));
        } else {
            main.idle();
        }
    }

    /**
     * Runs the main looper (its clock moves 100 ms a round) while the app's requests go to the
     * stand-in on their own threads, until the condition gives a value; 20 s at most.
     */
    private static <T> T await(Callable<T> condition, String what) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            idle(0);
            T value = condition.call();
            if (value != null) {
                return value;
            }
            idle(100);
            Thread.sleep(20);
        }
        throw new AssertionError("timed out waiting until " + what);
    }
}
