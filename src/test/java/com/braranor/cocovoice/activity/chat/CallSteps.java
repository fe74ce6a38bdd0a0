package com.braranor.cocovoice.activity.chat;

import static com.braranor.baba.AppDriver.await;
import static org.junit.Assert.assertEquals;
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
import com.selvevik.javaserver.imchatserver.proto.EVoipActionType;
import com.selvevik.javaserver.imchatserver.proto.GetVoipCallResponse;
import com.selvevik.javaserver.imchatserver.proto.GetVoipChatRoomRequest;
import com.selvevik.javaserver.imchatserver.proto.SendP2PMessageRequest;
import com.selvevik.javaserver.imchatserver.proto.SendP2PMessageResponse;
import com.selvevik.javaserver.imchatserver.proto.IMChatRTCItemPB;
import com.selvevik.javaserver.imchatserver.proto.P2PMessageNotify;
import com.squareup.wire.Wire;

import okio.ByteString;
import standin.server.StandinState;
import zus.im.tcplogin.proto.MobRequestBase;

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
     * From the chat with the friend: the user places a call of the type, the friend's phone rings
     * and takes it, and the call time runs. Returns the call item the friend's phone rang with;
     * the call screen is callScreen.
     */
    public static IMChatRTCItemPB callRuns(FriendChat chat, int rtcType, BaseCallActivity[] callScreen) throws Exception {
        BaseCallActivity call = placeCall(chat.d, chat.main, rtcType);
        IMChatRTCItemPB ring = nextCallItem(chat.friendPhone, EVoipActionType.EVoipActionType_Issued.getValue());
        friendAccepts(chat.friendPhone, chat.friend, com.braranor.cocovoice.dao.LoginedUserManager.getCurrentUser().getUserId(), ring);
        android.widget.TextView status = (android.widget.TextView) call.findViewById(R.id.call_status_text);
        await(() -> status.getText().toString().matches("\\d\\d:\\d\\d") ? true : null, "the call time runs");
        callScreen[0] = call;
        return ring;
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

    /**
     * The friend's phone calls the user as its app does: a room from the server, then the room's
     * call item sent to the user. Returns the call item.
     */
    public static IMChatRTCItemPB friendCalls(StandinClient phone, StandinState.User friend, long to, int rtcType) throws Exception {
        GetVoipCallResponse room = phone.call("msgproxy.getVoipCall", new GetVoipChatRoomRequest.Builder()
                .uid(friend.uid).to_uid(to).rtc_type(rtcType).build(), GetVoipCallResponse.class);
        assertEquals("the server makes the room", 0, (int) room.webrtcRsp.ret);
        friendSendsCallItem(phone, friend, to, room.webrtcRsp.receiver);
        return room.webrtcRsp.receiver;
    }

    /** The friend's phone sends the user a call item. */
    public static void friendSendsCallItem(StandinClient phone, StandinState.User friend, long to, IMChatRTCItemPB item) throws Exception {
        SendP2PMessageResponse sent = phone.call("msgproxy.SendP2P", new SendP2PMessageRequest.Builder()
                .baseinfo(new MobRequestBase.Builder().languagecode("en").build())
                .uid(friend.uid).touid(to).msgid(System.currentTimeMillis()).fromnickname(friend.name)
                .type(EChatSubItemType.EChatSubItemType_RTC.getValue())
                .data(ByteString.of(item.toByteArray())).build(), SendP2PMessageResponse.class);
        assertEquals(0, (int) sent.ret);
    }

    /**
     * The friend's call engine answers the offer the app sent (an RtcMsg item): its answer names
     * the same media.
     */
    public static void friendAnswers(StandinClient phone, StandinState.User friend, long to, IMChatRTCItemPB offer) throws Exception {
        String sdp = new org.json.JSONObject(offer.rtc_msg).getString("sdp");
        String answer = new org.json.JSONObject().put("type", "answer").put("sdp", sdp).toString();
        friendSendsCallItem(phone, friend, to, new IMChatRTCItemPB.Builder(offer).caller(!Boolean.TRUE.equals(offer.caller))
                .rtc_msg(answer).build());
    }

    /**
     * The friend's phone takes the user's call: it accepts, and its call engine sends its offer
     * (an RtcMsg item) for the app to answer.
     */
    public static void friendAccepts(StandinClient phone, StandinState.User friend, long to, IMChatRTCItemPB ring) throws Exception {
        IMChatRTCItemPB.Builder accept = new IMChatRTCItemPB.Builder(ring).caller(false);
        friendSendsCallItem(phone, friend, to, accept.action_type(EVoipActionType.EVoipActionType_Accept.getValue()).build());
        String sdp = "v=0\r\no=- 1 2 IN IP4 127.0.0.1\r\ns=-\r\nt=0 0\r\nm=audio 9 RTP/AVPF 111\r\n"
                + "c=IN IP4 0.0.0.0\r\na=mid:audio\r\na=sendrecv\r\na=rtpmap:111 opus/48000/2\r\n";
        String offer = new org.json.JSONObject().put("type", "offer").put("sdp", sdp).toString();
        friendSendsCallItem(phone, friend, to, accept.action_type(EVoipActionType.EVoipActionType_RtcMsg.getValue())
                .rtc_msg(offer).build());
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
