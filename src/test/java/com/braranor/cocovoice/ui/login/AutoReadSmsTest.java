package com.braranor.cocovoice.ui.login;

import static com.braranor.baba.AppDriver.await;
import static com.braranor.baba.AppDriver.messageOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.app.AlertDialog;

import com.braranor.baba.AppDriver;
import com.braranor.baba.R;
import com.braranor.baba.TestBabaApplication;
import com.braranor.cocovoice.dao.LoginedUserManager;
import com.braranor.cocovoice.service.BackgroundService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;

/**
 * The app reads the activation SMS itself: once the code is sent, the phone receives the SMS and
 * the app takes the code from it and verifies the number, with no typing.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestBabaApplication.class)
public class AutoReadSmsTest {

    private static final String PHONE = "6505550241";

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
    public void theActivationSmsIsReadAndTheNumberVerified() throws Exception {
        // The system starts the background service the app asks for at its start.
        Intent service = await(() -> shadowOf(d.app).getNextStartedService(), "the app starts its background service");
        assertEquals(BackgroundService.class.getName(), service.getComponent().getClassName());
        Robolectric.buildService(BackgroundService.class, service).create().startCommand(0, 1);

        d.reachCodeScreen(PHONE);
        String sms = await(() -> {
            String text = null;
            for (String line : d.server.getLog()) {
                if (line.contains("SMS to +1 " + PHONE + ": ")) {
                    text = line.substring(line.indexOf(": ") + 2);
                }
            }
            return text;
        }, "the stand-in sends the SMS");

        // The SMS reaches the phone.
        d.app.sendOrderedBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED")
                .putExtra("pdus", new Object[] {deliverPdu("+15550001111", sms)})
                .putExtra("format", "3gpp"), null);

        AlertDialog verified = d.awaitDialog("the code screen says the number is verified");
        assertEquals("Number verified", messageOf(verified));
        assertNotNull(LoginedUserManager.getCurrentUser());
        assertEquals(PHONE, d.server.getState().userByUid(LoginedUserManager.getCurrentUser().getUserId()).phone);
    }

    /** A GSM SMS-DELIVER PDU (no SMSC, UCS-2 text) from the sender, as the radio hands it over. */
    static byte[] deliverPdu(String from, String text) {
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        pdu.write(0x00); // no service centre address
        pdu.write(0x04); // SMS-DELIVER, no more messages
        String digits = from.replace("+", "");
        pdu.write(digits.length());
        pdu.write(0x91); // international number
        for (int i = 0; i < digits.length(); i += 2) {
            int lo = digits.charAt(i) - '0';
            int hi = i + 1 < digits.length() ? digits.charAt(i + 1) - '0' : 0xF;
            pdu.write((hi << 4) | lo);
        }
        pdu.write(0x00); // protocol identifier
        pdu.write(0x08); // UCS-2
        byte[] stamp = {0x52, 0x21, 0x41, 0x21, 0x00, 0x00, 0x00}; // 2025-12-14 12:00:00 UTC
        pdu.write(stamp, 0, stamp.length);
        byte[] body = text.getBytes(Charset.forName("UTF-16BE"));
        pdu.write(body.length);
        pdu.write(body, 0, body.length);
        return pdu.toByteArray();
    }
}
