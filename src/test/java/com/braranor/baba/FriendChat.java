package com.braranor.baba;

import static com.braranor.baba.AppDriver.await;
import static com.braranor.baba.AppDriver.find;
import static com.braranor.baba.AppDriver.shownWithId;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.braranor.cocovoice.activity.tab.MainTabActivity;
import com.braranor.cocovoice.dao.LoginedUserManager;
import com.selvevik.javaserver.imchatserver.proto.EChatSubItemType;
import com.selvevik.javaserver.imchatserver.proto.P2PMessageNotify;
import com.selvevik.javaserver.imchatserver.proto.SendP2PMessageRequest;
import com.selvevik.javaserver.imchatserver.proto.SendP2PMessageResponse;
import com.selvevik.javaserver.immsgntf.proto.MessageNtfPB;
import com.obrilia.android.tcplogin.StandinClient;

import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import okio.ByteString;

import standin.server.StandinState;
import zus.im.tcplogin.proto.MobRequestBase;

/**
 * A user and a friend: the friend is a user of the stand-in whose phone is logged in and who is
 * in the user's address book; the user signs up from the program's start and opens the chat with
 * the friend from the contacts tab, as the chat jobs start.
 */
public class FriendChat {

    public final AppDriver d;
    public final StandinState.User friend;
    public final StandinClient friendPhone;
    public MainTabActivity main;

    public FriendChat(AppDriver d, String friendPhoneNumber, String friendName) throws Exception {
        this(d, friendPhoneNumber, friendName, true);
    }

    /** As above; the other person is in the user's address book only when inAddressBook. */
    public FriendChat(AppDriver d, String friendPhoneNumber, String friendName, boolean inAddressBook) throws Exception {
        this.d = d;
        friend = d.server.getState().activate("1", "US", friendPhoneNumber, "dev-" + friendPhoneNumber);
        friend.name = friendName;
        friendPhone = StandinClient.loggedIn(d.server, friend);
        if (inAddressBook) {
            AddressBook.install(friendName, friendPhoneNumber);
        } else {
            AddressBook.install();
        }
    }

    /** Signs the user up and opens the chat with the friend from the contacts tab. */
    public View openChat(String phone, String name) throws Exception {
        main = d.activateNewUser(phone, name);
        View screen = main.getWindow().getDecorView();
        TextView row = await(() -> find(screen, TextView.class, friend.name), "the contacts tab lists " + friend.name);
        tapRow(row);
        await(() -> (EditText) shownWithId(screen, R.id.textMsgEditText), "the chat with " + friend.name + " opens");
        return screen;
    }

    /**
     * Signs the user up; the friend writes first, and the user opens the chat with the friend
     * from the chat list.
     */
    public View openChatFromChatList(String phone, String name, String friendFirstText) throws Exception {
        main = d.activateNewUser(phone, name);
        View screen = main.getWindow().getDecorView();
        friendSays(friendFirstText, 4001L);
        await(() -> find(screen, TextView.class, d.app.getString(R.string.tab_chats)), "the main tabs show").performClick();
        AppDriver.idle(100);
        TextView row = await(() -> {
            View list = shownWithId(screen, R.id.scroll_listview);
            TextView last = list == null ? null : find(list, TextView.class, friendFirstText);
            return last != null && last.isShown() ? last : null;
        }, "the chat list shows " + friend.name + "'s message");
        tapRow(row);
        await(() -> (EditText) shownWithId(screen, R.id.textMsgEditText), "the chat with " + friend.name + " opens");
        return screen;
    }

    /** The friend's phone sends the user a text (msgid unique per message). */
    public void friendSays(String text, long msgid) throws Exception {
        friendSends(EChatSubItemType.EChatSubItemType_Text.getValue(), ByteString.encodeUtf8(text), msgid);
    }

    /** The friend's phone sends the user a message of the type (EChatSubItemType) with the data. */
    public void friendSends(int type, ByteString data, long msgid) throws Exception {
        SendP2PMessageResponse sent = friendPhone.call("msgproxy.SendP2P", new SendP2PMessageRequest.Builder()
                .baseinfo(new MobRequestBase.Builder().languagecode("en").build())
                .uid(friend.uid).touid(LoginedUserManager.getCurrentUser().getUserId()).msgid(msgid)
                .fromnickname(friend.name)
                .type(type)
                .data(data).build(), SendP2PMessageResponse.class);
        assertEquals("the server takes " + friend.name + "'s message", 0, (int) sent.ret);
    }

    /** The user types the text in the open chat and sends it; returns what the friend's phone got. */
    public P2PMessageNotify say(View screen, String text) throws Exception {
        EditText input = (EditText) shownWithId(screen, R.id.textMsgEditText);
        AppDriver.type(input, text);
        shownWithId(screen, R.id.sendTextBtn).performClick();
        AppDriver.idle(0);
        P2PMessageNotify got = friendGets(10000);
        assertNotNull(friend.name + "'s phone gets " + text, got);
        return got;
    }

    /**
     * The next message that reaches the friend's phone, passing the typing, speaking, delivered
     * and read notices;
     * null when none comes within the time.
     */
    public P2PMessageNotify friendGets(long timeoutMs) throws Exception {
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            P2PMessageNotify n = friendPhone.push("P2PNtf", P2PMessageNotify.class, Math.max(1, end - System.currentTimeMillis()));
            if (n != null && n.type != null && n.type != EChatSubItemType.EChatSubItemType_TYPING.getValue()
                    && n.type != EChatSubItemType.EChatSubItemType_SPEAKING.getValue()
                    && n.type != EChatSubItemType.EChatSubItemType_RECEIVED.getValue()
                    && n.type != EChatSubItemType.EChatSubItemType_READ.getValue()) {
                return n;
            }
        }
        return null;
    }

    /** The next P2PNtf of the type (EChatSubItemType) that reaches the phone, or null. */
    public static P2PMessageNotify p2pOfType(StandinClient phone, int type, long timeoutMs) throws Exception {
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            P2PMessageNotify n = phone.push("P2PNtf", P2PMessageNotify.class, Math.max(1, end - System.currentTimeMillis()));
            if (n != null && n.type != null && n.type == type) {
                return n;
            }
        }
        return null;
    }

    /** The next notice of the session type that reaches the friend's phone, or null. */
    public MessageNtfPB friendNotice(int sessionType, long timeoutMs) throws Exception {
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            MessageNtfPB n = friendPhone.push("MsgNtf", MessageNtfPB.class, Math.max(1, end - System.currentTimeMillis()));
            if (n != null && n.sessiontype != null && n.sessiontype == sessionType) {
                return n;
            }
        }
        return null;
    }

    /** Leaves the open page with the back key and opens the chats tab. */
    public View backToChatList() throws Exception {
        View screen = main.getWindow().getDecorView();
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        AppDriver.idle(1000);
        await(() -> find(screen, TextView.class, d.app.getString(R.string.tab_chats)), "the main tabs show").performClick();
        AppDriver.idle(100);
        return await(() -> shownWithId(screen, R.id.scroll_listview), "the chat list shows");
    }

    /** Taps the list row that holds the view. */
    /** Waits until the sent message with this text shows this state mark beside it. */
    public static void awaitMark(View screen, String text, int icon, String what) throws Exception {
        await(() -> {
            TextView bubble = find(screen, TextView.class, text);
            View row = bubble == null ? null : (View) bubble.getParent().getParent().getParent();
            ImageView mark = row == null ? null : (ImageView) row.findViewById(R.id.stamp_status);
            return mark != null && mark.isShown() && mark.getDrawable() != null
                    && shadowOf(mark.getDrawable()).getCreatedFromResId() == icon ? true : null;
        }, what);
    }

    public static void tapRow(View inRow) {
        View row = inRow;
        while (!(row.getParent() instanceof AdapterView)) {
            row = (View) row.getParent();
        }
        AdapterView<?> list = (AdapterView<?>) row.getParent();
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        AppDriver.idle(0);
    }

    /** Long-presses the list row that holds the view. */
    public static void longPressRow(View inRow) {
        View row = inRow;
        while (!(row.getParent() instanceof AdapterView)) {
            row = (View) row.getParent();
        }
        AdapterView<?> list = (AdapterView<?>) row.getParent();
        int position = list.getPositionForView(row);
        list.getOnItemLongClickListener().onItemLongClick(list, row, position, list.getItemIdAtPosition(position));
        AppDriver.idle(0);
    }

    /** Taps the item with the title in a dialog that lists items (an action sheet). */
    public static void tapDialogItem(android.support.v7.app.AlertDialog dialog, String title) {
        ListView items = dialog.getListView();
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if (title.equals(String.valueOf(items.getAdapter().getItem(i)))) {
                items.performItemClick(items.getChildAt(i - items.getFirstVisiblePosition()), i, items.getItemIdAtPosition(i));
                AppDriver.idle(0);
                return;
            }
        }
        throw new AssertionError("the dialog offers " + title);
    }

    /**
     * Taps the item with the title in the popup menu on screen (a menu shows as a list in a window
     * of its own).
     */
    public static void tapMenuItem(String title) throws Exception {
        ListView menu = await(() -> {
            for (View root : windowRoots()) {
                ListView list = find(root, ListView.class);
                if (list != null && list.isShown() && position(list, title) >= 0) {
                    return list;
                }
            }
            return null;
        }, "a menu offers " + title);
        int position = position(menu, title);
        View row = menu.getChildAt(position - menu.getFirstVisiblePosition());
        menu.performItemClick(row, position, menu.getItemIdAtPosition(position));
        AppDriver.idle(0);
    }

    private static int position(ListView list, String title) {
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof MenuItem && title.equals(String.valueOf(((MenuItem) item).getTitle()))) {
                return i;
            }
        }
        return -1;
    }

    /** The root views of the windows on screen, latest last. */
    public static List<View> windowRoots() {
        Object global = ReflectionHelpers.callStaticMethod(
                ReflectionHelpers.loadClass(FriendChat.class.getClassLoader(), "android.view.WindowManagerGlobal"),
                "getInstance");
        return ReflectionHelpers.getField(global, "mViews");
    }

    /**
     * Hands the result the started screen set when it finished back to the screen that started it,
     * as the system does.
     */
    public static void returnResult(Activity from, Activity to, Intent started) {
        shadowOf(to).receiveResult(started, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
        AppDriver.idle(0);
    }

    /** Every view under root, depth first, that is shown and of the type. */
    public static <V extends View> void collect(View root, Class<V> type, List<V> out) {
        if (type.isInstance(root) && root.isShown()) {
            out.add(type.cast(root));
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                collect(((ViewGroup) root).getChildAt(i), type, out);
            }
        }
    }
}
