package com.braranor.cocovoice.activity.chat;

import static com.braranor.baba.AppDriver.await;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.braranor.baba.AppDriver;
import com.braranor.baba.FriendChat;
import com.braranor.baba.R;
import com.obrilia.android.tcplogin.StandinClient;
import com.selvevik.javaserver.imchatserver.proto.EChatSubItemType;
import com.selvevik.javaserver.imchatserver.proto.IMChatRTCItemPB;
import com.selvevik.javaserver.imchatserver.proto.P2PMessageNotify;
import com.squareup.wire.Wire;

import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The steps of the call jobs: placing a call from the chat's call button, the call items (RTC
 * messages) a phone gets, taps on action bar items, dialog lists and list rows.
 */
public class CallSteps {

    /**
     * From the chat open in the host screen: the call button, then voice (0) or video (1); the
     * call screen opens, explains that it needs the microphone (and camera) and the user allows
     * them. Returns the call screen.
     */
    public static BaseCallActivity placeCall(AppDriver d, Activity host, int rtcType) throws Exception {
        tapAction(host.getWindow().getDecorView(), d.app.getString(R.string.chats_call));
        AlertDialog choice = d.awaitDialog("the call button offers voice and video");
        tapItem(choice, d.app.getString(rtcType == 0 ? R.string.send_voicecall_title : R.string.send_videocall_title));
        Class<? extends BaseCallActivity> type = rtcType == 0 ? AudioActivity.class : VideoActivity.class;
        BaseCallActivity call = d.open(type, d.awaitStarted(type));
        allowPermissions(d, call, "the call screen explains why it needs the microphone");
        return call;
    }

    /**
     * The user continues on the app's explanation of the permissions it asks for and allows them
     * when the system asks; the system hands the result to the screen.
     */
    public static void allowPermissions(AppDriver d, Activity screen, String what) throws Exception {
        AppDriver.tapPositive(d.awaitDialog(what));
        ShadowActivity.PermissionsRequest asked = shadowOf(screen).getLastRequestedPermission();
        assertNotNull("the system is asked for the permissions", asked);
        shadowOf(d.app).grantPermissions(asked.requestedPermissions);
        int[] granted = new int[asked.requestedPermissions.length];
        Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        screen.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, granted);
        AppDriver.idle(0);
    }

    /** The next call item (an RTC message) the phone gets; the app runs meanwhile. */
    public static IMChatRTCItemPB nextCallItem(StandinClient phone) throws Exception {
        while (true) {
            P2PMessageNotify got = await(() -> phone.push("P2PNtf", P2PMessageNotify.class, 10), "the phone gets the call item");
            if (got.type == EChatSubItemType.EChatSubItemType_RTC.getValue()) {
                return new Wire().parseFrom(got.data.toByteArray(), IMChatRTCItemPB.class);
            }
        }
    }

    /** The next call item of the action the phone gets (items of other actions, e.g. RtcMsg, are passed). */
    public static IMChatRTCItemPB nextCallItem(StandinClient phone, int action) throws Exception {
        while (true) {
            IMChatRTCItemPB item = nextCallItem(phone);
            if (item.action_type != null && item.action_type == action) {
                return item;
            }
        }
    }

    /** From the chat, back to the main tabs, and the calls tab. */
    public static void openCallsTab(FriendChat chat) throws Exception {
        chat.backToChatList();
        View screen = chat.main.getWindow().getDecorView();
        await(() -> AppDriver.find(screen, android.widget.TextView.class, chat.d.app.getString(R.string.main_tab_calls)),
                "the main tabs show").performClick();
        AppDriver.idle(100);
    }

    /** Taps the action bar item with the title on the page that shows. */
    public static void tapAction(View screen, String title) throws Exception {
        MenuItem item = await(() -> {
            List<Toolbar> bars = new ArrayList<Toolbar>();
            FriendChat.collect(screen, Toolbar.class, bars);
            for (Toolbar bar : bars) {
                Menu menu = bar.getMenu();
                for (int i = 0; i < menu.size(); i++) {
                    if (title.equals(String.valueOf(menu.getItem(i).getTitle()))) {
                        return menu.getItem(i);
                    }
                }
            }
            return null;
        }, "the action bar offers " + title);
        List<Toolbar> bars = new ArrayList<Toolbar>();
        FriendChat.collect(screen, Toolbar.class, bars);
        for (Toolbar bar : bars) {
            if (bar.getMenu().performIdentifierAction(item.getItemId(), 0)) {
                break;
            }
        }
        AppDriver.idle(0);
    }

    /** Taps the dialog's list item with the text. */
    public static void tapItem(AlertDialog dialog, String text) {
        ListView list = dialog.getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (text.equals(String.valueOf(list.getAdapter().getItem(i)))) {
                list.performItemClick(list.getChildAt(i), i, list.getItemIdAtPosition(i));
                AppDriver.idle(0);
                return;
            }
        }
        throw new AssertionError("the dialog offers " + text);
    }

    /** The texts of the dialog's list. */
    public static List<String> itemsOf(AlertDialog dialog) {
        List<String> items = new ArrayList<String>();
        ListView list = dialog.getListView();
        for (int i = 0; list != null && i < list.getAdapter().getCount(); i++) {
            items.add(String.valueOf(list.getAdapter().getItem(i)));
        }
        return items;
    }

    /** Presses and holds the list row that holds the view. */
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
}
