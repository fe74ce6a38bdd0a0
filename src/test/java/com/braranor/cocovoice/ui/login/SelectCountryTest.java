/*
 * Drives the phone number screen through a change of country and checks that the picked dial code
 * reaches both the screen and the server's SMS log. The test clicks to start the country list,
 * opens the started intent itself, filters the list by typing, and clicks the row that shows the
 * dial code. It then hands the list's result back to the number screen by hand, because
 * Robolectric does not pass activity results between activities on its own. Finally it types the
 * number, confirms it in the dialog, and opens the code screen from its started intent so that a
 * code is asked for.
 */
package com.braranor.cocovoice.ui.login;

import static com.braranor.baba.AppDriver.await;
import static com.braranor.baba.AppDriver.find;
import static com.braranor.baba.AppDriver.messageOf;
import static com.braranor.baba.AppDriver.tapPositive;
import static com.braranor.baba.AppDriver.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.ListView;
import android.widget.TextView;

import com.braranor.baba.AppDriver;
import com.braranor.baba.R;
import com.braranor.baba.TestBabaApplication;
import com.braranor.cocovoice.uiwidget.ListViewWithIndex;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * On the phone number screen the user picks another country from the country list (searching
 * it); the number screen takes its dial code and the code is sent to the number in that country.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestBabaApplication.class)
public class SelectCountryTest {

    /**
     * Given without a country code; the SMS check at the end expects it right after the picked
     * dial code.
     */
    private static final String PHONE = "15123456789";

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
    public void userPicksGermanyAndTheCodeGoesToTheGermanNumber() throws Exception {
        CocoActivateManuaInputNumActivity number = d.reachNumberScreen();
        number.findViewById(R.id.select_country_text).performClick();
        // Kept so that the result below is delivered for this very request.
        Intent asked = d.awaitStarted(SelectCountryActivity.class);
        SelectCountryActivity countries = d.open(SelectCountryActivity.class, asked);

        ListViewWithIndex list = (ListViewWithIndex) countries.findViewById(R.id.country);
        type(list.getSearchInput(), "Germany");
        ListView rows = list.getListView();
        // Filtering may not finish at once after typing, so the test polls until a row's text view
        // reads the dial code; the row's position is then taken from that view.
        TextView germany = await(() -> find(rows, TextView.class, "+49"), "the list shows Germany");
        rows.performItemClick(germany, rows.getPositionForView(germany), 0);
        assertTrue("the country list closes", countries.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(countries).getResultCode());
        // The finishing list only records its result in its shadow; without this call the number
        // screen never learns of the pick.
        shadowOf(number).receiveResult(asked, Activity.RESULT_OK, shadowOf(countries).getResultIntent());
        // The plus sign is stripped, so the check holds whether or not the screen shows one.
        assertEquals("49", ((TextView) number.findViewById(R.id.edittext_countrycode)).getText().toString().replace("+", ""));

        type(number, R.id.edittext_phone, PHONE);
        number.findViewById(R.id.next).performClick();
        AlertDialog confirm = d.awaitDialog("the number screen asks to confirm the number");
        // Keeps only the digits of the dialog text, so spacing or punctuation in the message does
        // not matter; the message itself is the text shown on failure.
        assertTrue(messageOf(confirm), messageOf(confirm).replaceAll("[^0-9]", "").contains("49" + PHONE));
        tapPositive(confirm);

        d.open(CocoActivateManuaInputCodeActivity.class, d.awaitStarted(CocoActivateManuaInputCodeActivity.class));
        await(() -> d.server.getLog().stream().anyMatch(l -> l.contains("SMS to +49 " + PHONE)) ? true : null,
                "the stand-in sends the code to +49 " + PHONE);
    }
}
