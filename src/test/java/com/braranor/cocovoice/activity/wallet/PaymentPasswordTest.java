/*
 * Tests setting and then changing the payment password from the account settings. The test opens
 * the payment password row and asks for a verification code. It reads that code from the server's
 * log with walletCode and types it in. It then drives the password page through entry, a
 * mismatched confirmation and a matching pair, checking the page's hint text and toasts after each
 * step. Each stage finishes by waiting for the server's record of the user to hold the expected
 * password.
 */
package com.braranor.cocovoice.activity.wallet;

import static com.braranor.baba.AppDriver.await;
import static com.braranor.baba.AppDriver.shownWithId;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.braranor.baba.AppDriver;
import com.braranor.baba.MainDrawer;
import com.braranor.baba.R;
import com.braranor.baba.TestBabaApplication;
import com.braranor.cocovoice.activity.tab.MainTabActivity;
import com.braranor.cocovoice.dao.LoginedUserManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.server.StandinState;

/**
 * Money job 9: from the account settings the user verifies his phone with the code the server
 * sends, sets a payment password (a confirmation that differs is refused with the page's message),
 * then changes it, giving the old one first.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestBabaApplication.class)
public class PaymentPasswordTest {

    /**
     * This is a new driver for each test, and tearDown stops it.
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
    public void userSetsAndChangesHisPaymentPassword() throws Exception {
        MainTabActivity main = d.activateNewUser("6505550186", "Ada");
        View screen = main.getWindow().getDecorView();
        // This is the server's own record of the user; the awaits below read its payPwd field
        // directly.
        StandinState.User me = d.server.getState().userByUid(LoginedUserManager.getCurrentUser().getUserId());

        // The account settings, the payment password row.
        MainDrawer.openSetting(main, R.id.row_account);
        await(() -> shownWithId(screen, R.id.row_paypwd), "the account settings show the payment password row").performClick();
        // Tapping try_again makes the server log an SMS line with a code, which walletCode then
        // picks up.
        await(() -> shownWithId(screen, R.id.try_again), "the verification page shows").performClick();
        String code = await(() -> walletCode(d, "6505550186"), "the server sends a code to the phone");
        AppDriver.type((EditText) shownWithId(screen, R.id.dashline_edittext), code);

        // The same field takes the code and then each password entry; the pwd_tips text shows
        // which step the page is on.
        EditText pwd = await(() -> (EditText) shownWithId(screen, R.id.pwd_input), "the password page shows");
        TextView tips = (TextView) shownWithId(screen, R.id.pwd_tips);
        assertEquals("Set password", tips.getText().toString());
        AppDriver.type(pwd, "246810");
        assertEquals("Enter the password again", tips.getText().toString());
        AppDriver.type(pwd, "135790");
        // A confirmation that does not match raises a toast and sends the page back to its first
        // step, as the next assertion shows.
        assertEquals("The passwords do not match.", ShadowToast.getTextOfLatestToast());
        assertEquals("Set password", tips.getText().toString());
        // After the mismatch, the password has to be typed twice again: once to enter it and once
        // to confirm it.
        AppDriver.type(pwd, "246810");
        AppDriver.type(pwd, "246810");
        await(() -> "246810".equals(me.payPwd) ? true : null, "the server keeps the password");
        await(() -> "Payment password set".equals(ShadowToast.getTextOfLatestToast()) ? true : null,
                "the page says the password is set");

        // Changing it: the old password, then the new one twice.
        await(() -> shownWithId(screen, R.id.row_paypwd), "the account settings show again").performClick();
        // When a password already exists, the same page first asks for the current one.
        EditText change = await(() -> (EditText) shownWithId(screen, R.id.pwd_input), "the password page shows");
        assertEquals("Enter your current payment password",
                ((TextView) shownWithId(screen, R.id.pwd_tips)).getText().toString());
        AppDriver.type(change, "246810");
        // The hint turns back to "Set password" only once the server has accepted the old
        // password, so this waits for that change before typing the new one.
        await(() -> "Set password"
                .equals(((TextView) shownWithId(screen, R.id.pwd_tips)).getText().toString()) ? true : null,
                "the server accepts the old password");
        // The new password is entered and then confirmed, as when it was first set.
        AppDriver.type(change, "975310");
        AppDriver.type(change, "975310");
        await(() -> "975310".equals(me.payPwd) ? true : null, "the server keeps the new password");
    }

    /** The last wallet code the stand-in "sent" by SMS to the phone. */
    private static String walletCode(AppDriver d, String phone) {
        // This stays null while no line matches, so the await that calls it keeps waiting.
        String code = null;
        // The phone is placed into the pattern as it is; it has only digits, so nothing in it acts
        // as a regex sign.
        Pattern p = Pattern.compile("SMS to \\+\\d+ " + phone + ": (\\d+) is your wallet verification code");
        // Every line is scanned, and a later match replaces an earlier one, so the newest code
        // wins when more than one was sent.
        for (String line : d.server.getLog()) {
            Matcher m = p.matcher(line);
            if (m.find()) {
                code = m.group(1);
            }
        }
        return code;
    }
}
