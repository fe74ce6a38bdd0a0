/*
 * Walks a coin transfer both ways through a chat. The test seeds one coin type, opens a chat
 * between the user and a friend, sets both payment passwords and deposits 10 on the server, then
 * sends 2.5 through the transfer page. After the success page it checks that three things agree:
 * the server's balances, the transfer message the friend's phone receives and the bubble in the
 * user's chat. The friend's phone then calls the wallet service directly to send 1 back, and the
 * test opens that received bubble's detail page. Each wait depends on the step before it, so the
 * steps must stay in this order.
 */
package com.braranor.cocovoice.activity.wallet;

import static com.braranor.baba.AppDriver.await;
import static com.braranor.baba.AppDriver.shownWithId;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.braranor.baba.AppDriver;
import com.braranor.baba.FriendChat;
import com.braranor.baba.R;
import com.braranor.baba.TestBabaApplication;
import com.braranor.cocovoice.dao.LoginedUserManager;
import com.braranor.cocovoice.uiwidget.PasswordInputDialog;
import com.selvevik.javaserver.imchatserver.proto.EChatSubItemType;
import com.selvevik.javaserver.imchatserver.proto.IMChatWalletTransferItemPB;
import com.selvevik.javaserver.imchatserver.proto.P2PMessageNotify;
import com.selvevik.javaserver.imwallet.proto.HiCoinTransferByUidRequest;
import com.selvevik.javaserver.imwallet.proto.HiCoinTransferByUidResponse;
import com.squareup.wire.Wire;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;

import standin.server.StandinState;
import zus.im.tcplogin.proto.MobRequestBase;

/**
 * Money jobs 6, 8 and 10: from the chat the user transfers coins of his wallet to his friend with
 * a note and his payment password (an empty amount is refused with the page's message); the
 * success page shows the amount, the friend gets the transfer in the chat, the user's chat shows
 * its bubble; the friend's transfer back shows as a received bubble whose detail names payer,
 * receiver and note.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestBabaApplication.class)
public class TransferCoinsTest {

    /**
     * A new driver for each test, built in setUp and stopped in tearDown.
     */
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
    public void userTransfersCoinsToHisFriendAndGetsSomeBack() throws Exception {
        StandinState state = d.server.getState();
        synchronized (state) {
            // The coin type goes in before any user is activated or chat opened.
            state.walletCoinTypes.put(1, new String[] {"HIC", ""});
        }
        FriendChat chat = new FriendChat(d, "6505550192", "Bob");
        View screen = chat.openChat("6505550191", "Ada");
        StandinState.User me = state.userByUid(LoginedUserManager.getCurrentUser().getUserId());
        synchronized (state) {
            // The user's password is the one typed into the payment dialog below; the friend's is
            // the one passed in the direct call back.
            me.payPwd = "246810";
            chat.friend.payPwd = "135790";
        }
        // The deposit is made through the server, so the transfer page has to read the balance of
        // 10 from it; the call's boolean result must be true.
        assertTrue(d.server.deposit(me.uid, "HIC", "10"));

        // The transfer entry is in the menu that the chat's camera button opens.
        shownWithId(screen, R.id.chat_camera_btn).performClick();
        FriendChat.tapMenuItem(d.app.getString(R.string.baba_chat_transfer_coin_Label));
        // Waits until the balance reads exactly "10", which shows the page has loaded the server's
        // figure.
        await(() -> {
            TextView balance = (TextView) shownWithId(screen, R.id.transfer_balance_cnt);
            return balance != null && "10".equals(balance.getText().toString()) ? true : null;
        }, "the transfer page shows the balance");
        assertEquals("Bob", ((TextView) shownWithId(screen, R.id.transfer_user_name)).getText().toString());
        // Tapping transfer with the amount still empty must give this toast, and the test opens no
        // password dialog for it.
        shownWithId(screen, R.id.transfer_transfer_button).performClick();
        assertEquals("The amount is too low.", ShadowToast.getTextOfLatestToast());

        AppDriver.type((EditText) shownWithId(screen, R.id.transfer_input), "2.5");
        // The note is entered through its own dialog and is checked only later, in the message the
        // friend receives.
        shownWithId(screen, R.id.transfer_add_note).performClick();
        AlertDialog note = d.awaitDialog("the note dialog shows");
        AppDriver.type((EditText) note.findViewById(R.id.dialog_transfer_input), "For lunch");
        AppDriver.tapPositive(note);
        shownWithId(screen, R.id.transfer_transfer_button).performClick();
        // Only a PasswordInputDialog that is showing counts, so an earlier dialog such as the note
        // dialog is not mistaken for it.
        Dialog pay = await(() -> ShadowDialog.getLatestDialog() instanceof PasswordInputDialog
                && ShadowDialog.getLatestDialog().isShowing() ? ShadowDialog.getLatestDialog() : null, "the password dialog shows");
        // No button is pressed after typing: the test expects the full password alone to submit
        // the transfer.
        AppDriver.type((EditText) pay.findViewById(R.id.pwd_input), "246810");

        TextView paid = await(() -> (TextView) shownWithId(screen, R.id.tv_amount), "the success page shows");
        // The success page puts the coin code first, "HIC 2.5", while the chat bubble later reads
        // "2.5 HIC".
        assertEquals("HIC 2.5", paid.getText().toString());
        synchronized (state) {
            // 10 minus 2.5 leaves 7.5 for the user, and the friend, who started with none, holds
            // 2.5. BigDecimal.equals also compares scale, so "7.50" would fail.
            assertEquals(new BigDecimal("7.5"), me.walletBalances.get("HIC"));
            assertEquals(new BigDecimal("2.5"), chat.friend.walletBalances.get("HIC"));
        }
        // Looks among the messages the friend's phone received for one of the wallet-transfer
        // subtype; the last argument is the time limit for the search.
        P2PMessageNotify got = FriendChat.p2pOfType(chat.friendPhone, EChatSubItemType.EChatSubItemType_Wallet_Transfer.getValue(), 10000);
        assertNotNull("Bob's phone gets the transfer", got);
        // The message's data holds a Wire-encoded transfer item, parsed here so that amount, code
        // and note can be compared as strings.
        IMChatWalletTransferItemPB item = new Wire().parseFrom(got.data.toByteArray(), IMChatWalletTransferItemPB.class);
        assertEquals("2.5", item.coin_amount);
        assertEquals("HIC", item.coin_code);
        assertEquals("For lunch", item.extra_info);

        // Leaving the success page returns to the chat, where the bubble shows the amount before
        // the code.
        shownWithId(screen, R.id.btn_done).performClick();
        await(() -> AppDriver.find(screen, TextView.class, "2.5 HIC"), "the chat shows the transfer's bubble");

        // Bob sends 1 back from his phone: Ada's chat shows it received, and its detail.
        HiCoinTransferByUidResponse back = chat.friendPhone.call("walletproxy.hiCoinTransferByUid", new HiCoinTransferByUidRequest.Builder()
                .baseinfo(new MobRequestBase.Builder().languagecode("en").build())
                .uuid("bob-back-1").from_uid(chat.friend.uid).to_uid(me.uid).symbol("HIC").amount("1")
                .extra_info("Change").pay_pwd("135790").msgid(System.currentTimeMillis()).build(), HiCoinTransferByUidResponse.class);
        // The test expects ret 0 from the service before it looks for the bubble; the uuid sent in
        // the request is the one the detail page must show at the end.
        assertEquals(0, (int) back.ret);
        ListView messages = (ListView) shownWithId(screen, R.id.msgListView);
        TextView received = await(() -> {
            // Each poll scrolls to the last item, because a ListView builds views only for rows on
            // screen, and the newest bubble is at the end.
            messages.setSelection(messages.getCount() - 1);
            return AppDriver.find(messages, TextView.class, "1 HIC");
        }, "the chat shows Bob's transfer");
        View row = received;
        // Climbs from the text to the list's direct child, the whole row, so that the bubble's
        // content view in that row can be clicked.
        while (row.getParent() != messages) {
            row = (View) row.getParent();
        }
        row.findViewById(R.id.msgContent).performClick();
        TextView payer = await(() -> (TextView) shownWithId(screen, R.id.detail_payer), "the transfer's detail shows");
        // The friend is now the payer and the user the beneficiary, the reverse of the first
        // transfer.
        assertEquals("Bob", payer.getText().toString());
        assertEquals("Ada", ((TextView) shownWithId(screen, R.id.detail_beneficiary)).getText().toString());
        assertEquals("Change", ((TextView) shownWithId(screen, R.id.detail_extrainfo)).getText().toString());
        assertEquals("1 HIC", ((TextView) shownWithId(screen, R.id.transfer_ammount)).getText().toString());
        assertEquals("bob-back-1", ((TextView) shownWithId(screen, R.id.transfer_uuid)).getText().toString());
    }
}
