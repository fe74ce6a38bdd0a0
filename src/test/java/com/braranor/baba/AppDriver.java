package com.braranor.baba;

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
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.braranor.baba.activity.CocoVoice;
import com.braranor.cocovoice.activity.tab.MainTabActivity;
import com.braranor.cocovoice.config.ServerConfig;
import com.braranor.cocovoice.dao.LoginedUserManager;
import com.braranor.cocovoice.ui.login.CocoActivateManuaInputCodeActivity;
import com.braranor.cocovoice.ui.login.CocoActivateManuaInputNumActivity;
import com.braranor.cocovoice.ui.login.CocoActivateSetupNameActivity;
import com.braranor.cocovoice.ui.login.CocoActivateStartActivity;
import com.braranor.cocovoice.ui.login.CocoActivatingWelcomeActivity;
import com.obrilia.android.tcplogin.StandinClient;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.server.StandinServer;
import standin.server.StandinState;

/**
 * Drives the app as a user does, under Robolectric, against the stand-in server on loopback: starts
 * the server and points the app's server settings at it, launches the program, follows the screens
 * it starts, types, taps and waits while the app's requests run on their own threads.
 */
public class AppDriver {

    public final StandinServer server;
    public final Application app;
    private Dialog lastSeenDialog;
    /** the screens opened, for endSession */
    private final List<ActivityController<?>> screens = new ArrayList<ActivityController<?>>();
    /** the start-up permissions the phone granted, once a test method of this JVM signed up */
    private static String[] startupPermissions;

    public AppDriver() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = new StandinServer();
        server.start(0, 0);
        ServerConfig.baseUrl = server.httpBaseUrl();
        ServerConfig.API_BASE_URL = server.httpBaseUrl();
        ServerConfig.allotUrl = server.httpBaseUrl();
        ServerConfig.configUrl = server.httpBaseUrl() + "config/soma.cfg";
        ServerConfig.voipConfigUrl = server.httpBaseUrl() + "config/voip.cfg";
        ServerConfig.alternateBaseUrl = server.httpBaseUrl();
        ServerConfig.backupBaseUrl = server.httpBaseUrl();
        ServerConfig.socketServers = new String[] {server.socketServer()};
        ServerConfig.uploadUrl = server.httpBaseUrl() + "upload";
        ServerConfig.stickerUrl = server.httpBaseUrl();
    }

    public void stop() {
        server.stop();
    }

    /** The program's start: the launcher, as the home screen opens it. */
    public CocoVoice launch() {
        ActivityController<CocoVoice> screen = Robolectric.buildActivity(CocoVoice.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
        screens.add(screen);
        return screen.get();
    }

    /**
     * Ends a test method that signed a user up, so that the next method of the class (the same
     * JVM, whose app statics and preferences survive) starts as on a phone where the app has just
     * been opened: the user is logged out through the app's own path (logOutFromAnotherPhone) if
     * one is logged in, then every screen the method opened is closed (as when the user removes
     * the app from the recent apps), so none of them still takes the app's events.
     */
    public void endSession() throws Exception {
        if (LoginedUserManager.getCurrentUser() != null) {
            logOutFromAnotherPhone();
        }
        for (int i = screens.size() - 1; i >= 0; i--) {
            ActivityController<?> screen = screens.get(i);
            if (!screen.get().isDestroyed()) {
                screen.pause().stop().destroy();
            }
        }
        screens.clear();
        idle(0);
    }

    /**
     * A new user signs up from the program's start: launcher, activation, phone number, the code
     * the stand-in sent, name, welcome; returns the main screen.
     */
    public MainTabActivity activateNewUser(String phone, String name) throws Exception {
        CocoActivateManuaInputCodeActivity codeScreen = reachCodeScreen(phone);
        type(codeScreen, R.id.dashline_edittext, await(() -> smsCode(phone), "the stand-in sends a code to " + phone));
        String verified = "Number verified";
        tapPositive(awaitDialog("the code screen says the number is verified", verified::equals));
        CocoActivateSetupNameActivity nameScreen = open(CocoActivateSetupNameActivity.class,
                awaitStarted(CocoActivateSetupNameActivity.class));
        type(nameScreen, R.id.status_editText, name);
        nameScreen.findViewById(R.id.action_bar_right_function_button).performClick();
        CocoActivatingWelcomeActivity welcome = open(CocoActivatingWelcomeActivity.class,
                awaitStarted(CocoActivatingWelcomeActivity.class));
        welcome.findViewById(R.id.welcome_continue).performClick();
        return open(MainTabActivity.class, awaitStarted(MainTabActivity.class));
    }

    /**
     * Logs the app's user out through the app's own path, as when the number is activated on
     * another phone: that phone logs in, the server ends the app's session, the app logs its user
     * out and goes back to the activation start, which it returns showing its "session expired"
     * notice. The app is then as before any sign-up, so a later test method of the same class can
     * start with activateNewUser again.
     */
    public CocoActivateStartActivity logOutFromAnotherPhone() throws Exception {
        assertNotNull("a user is logged in", LoginedUserManager.getCurrentUser());
        StandinState.User user = server.getState().userByUid(LoginedUserManager.getCurrentUser().getUserId());
        server.getState().activate(user.countrycode, user.regioncode, user.phone, "another-phone-" + user.phone);
        StandinClient otherPhone = StandinClient.loggedIn(server, user);
        try {
            await(() -> LoginedUserManager.getCurrentUser() == null ? true : null, "the app logs its user out");
            Intent startAgain = awaitStarted(CocoActivateStartActivity.class);
            // The app keeps the notice for the start screen (in preferences that outlive a test
            // method), which shows and drops it.
            await(() -> BabaApplication.getPreferences().getBooleanPref("kick_out_info", false) ? true : null,
                    "the app keeps the session-expired notice");
            CocoActivateStartActivity start = open(CocoActivateStartActivity.class, startAgain);
            // The app's own invite prompt may show over it.
            awaitDialog("the start screen says the session has expired",
                    message -> message.equals(app.getString(R.string.signin_session_expired)));
            return start;
        } finally {
            otherPhone.net.logout();
        }
    }

    /** Launcher, activation start, phone number, confirmation: up to the code screen. */
    public CocoActivateManuaInputCodeActivity reachCodeScreen(String phone) throws Exception {
        CocoActivateManuaInputNumActivity number = reachNumberScreen();
        type(number, R.id.edittext_phone, phone);
        number.findViewById(R.id.next).performClick();
        tapPositive(awaitDialog("the number screen asks to confirm the number",
                message -> message.replaceAll("[^0-9]", "").contains(phone)));

        return open(CocoActivateManuaInputCodeActivity.class, awaitStarted(CocoActivateManuaInputCodeActivity.class));
    }

    /** Launcher, activation start, the start-up permissions: up to the phone number screen. */
    public CocoActivateManuaInputNumActivity reachNumberScreen() throws Exception {
        CocoVoice launcher = launch();
        CocoActivateStartActivity start = open(CocoActivateStartActivity.class,
                awaitStarted(CocoActivateStartActivity.class));
        assertTrue("the launcher steps aside", launcher.isFinishing());
        assertTrue(start.findViewById(R.id.login_activate).isShown());

        if (startupPermissions != null) {
            // An earlier test method in this JVM signed up: the phone still holds the permissions
            // it granted then (the app's preferences remember asking; Robolectric's grants are
            // reset), so the app asks nothing.
            shadowOf(app).grantPermissions(startupPermissions);
            start.findViewById(R.id.login_activate).performClick();
        } else {
            start.findViewById(R.id.login_activate).performClick();
            // The app explains the start-up permissions, the user continues, and allows them when
            // the system asks.
            tapPositive(awaitDialog("the start screen explains the permissions it asks for"));
            ShadowActivity.PermissionsRequest asked = shadowOf(start).getLastRequestedPermission();
            assertNotNull("the system is asked for the permissions", asked);
            shadowOf(app).grantPermissions(asked.requestedPermissions);
            int[] granted = new int[asked.requestedPermissions.length];
            Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
            start.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, granted);
            startupPermissions = asked.requestedPermissions;
        }

        return open(CocoActivateManuaInputNumActivity.class, awaitStarted(CocoActivateManuaInputNumActivity.class));
    }

    /** The code the stand-in "sent" by SMS to the phone: the last one in its log. */
    public String smsCode(String phone) {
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

    /** Creates and shows the screen the app started, which the system reports as the top of the task. */
    public <A extends Activity> A open(Class<A> type, Intent intent) {
        ActivityController<A> screen = Robolectric.buildActivity(type, intent).setup();
        screens.add(screen);
        A activity = screen.get();
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(app, type);
        task.baseActivity = task.topActivity;
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(am).setTasks(Collections.singletonList(task));
        idle(0);
        return activity;
    }

    /**
     * Hands the intent the app started to the open screen of that type, as the system does for a
     * single-task screen (onNewIntent between pause and resume); opens the screen when none is.
     */
    @SuppressWarnings("unchecked")
    public <A extends Activity> A deliver(Class<A> type, Intent intent) {
        for (int i = screens.size() - 1; i >= 0; i--) {
            if (type.isInstance(screens.get(i).get()) && !screens.get(i).get().isDestroyed()) {
                screens.get(i).newIntent(intent);
                idle(0);
                return (A) screens.get(i).get();
            }
        }
        return open(type, intent);
    }

    /** The next screen of that type the app starts (screens of other types started meanwhile are passed). */
    public Intent awaitStarted(Class<? extends Activity> type) throws Exception {
        return await(() -> {
            Intent next = shadowOf(app).getNextStartedActivity();
            while (next != null && (next.getComponent() == null
                    || !type.getName().equals(next.getComponent().getClassName()))) {
                next = shadowOf(app).getNextStartedActivity();
            }
            return next;
        }, type.getSimpleName() + " is started");
    }

    /** The next alert dialog the app shows. */
    public AlertDialog awaitDialog(String what) throws Exception {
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

    /**
     * The showing alert dialog whose message fits, also when another dialog shows over it (a
     * stray dialog of the app is not taken for it).
     */
    public AlertDialog awaitDialog(String what, Predicate<String> message) throws Exception {
        AlertDialog dialog = await(() -> {
            for (Dialog shown : new ArrayList<Dialog>(ShadowDialog.getShownDialogs())) {
                if (shown != lastSeenDialog && shown instanceof AlertDialog && shown.isShowing()
                        && message.test(messageOf((AlertDialog) shown))) {
                    return (AlertDialog) shown;
                }
            }
            return null;
        }, what);
        lastSeenDialog = dialog;
        return dialog;
    }

    /** Taps the dialog's positive button; the dialog hands the click on through the main looper. */
    public static void tapPositive(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
    }

    /** The message the dialog shows: its message view, or the texts of its own view. */
    public static String messageOf(AlertDialog dialog) {
        TextView message = (TextView) dialog.findViewById(android.R.id.message);
        if (message != null && message.getText().length() > 0) {
            return message.getText().toString();
        }
        StringBuilder texts = new StringBuilder();
        collectTexts(dialog.getWindow().getDecorView(), texts);
        return texts.toString();
    }

    /** The texts shown under the view, one a line. */
    public static String textsOf(View root) {
        StringBuilder texts = new StringBuilder();
        collectTexts(root, texts);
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

    /** Types into the field, a key at a time. */
    public static void type(Activity activity, int id, String text) {
        type((EditText) activity.findViewById(id), text);
    }

    public static void type(EditText field, String text) {
        field.requestFocus();
        for (int i = 0; i < text.length(); i++) {
            field.append(text.substring(i, i + 1));
        }
        idle(0);
    }

    /** The view with the id under root that is on screen (pages of other tabs may use the same id). */
    public static View shownWithId(View root, int id) {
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

    public static <V extends View> V find(View root, Class<V> type) {
        return find(root, type, null);
    }

    /** The first view of the type (with the text, for a TextView) under root, depth first. */
    public static <V extends View> V find(View root, Class<V> type, String text) {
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

    public static void idle(long millis) {
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        if (millis > 0) {
            main.idleFor(Duration.ofMillis(millis));
        } else {
            main.idle();
        }
    }

    /**
     * Runs the main looper (its clock moves 100 ms a round) while the app's requests go to the
     * stand-in on their own threads, until the condition gives a value; 60 s at most (test JVMs run side by side).
     */
    public static <T> T await(Callable<T> condition, String what) throws Exception {
        long end = System.currentTimeMillis() + 60000;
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
