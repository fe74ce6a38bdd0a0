/*
 * One test opens the user's QR code from the profile page and reads the code from the image's
 * pixels. It checks that the code equals the server's qrCode, revokes it and waits until a
 * different code is shown, which must then equal the server's new value. Native graphics mode
 * gives the bitmaps real pixels for ZXing to decode. The toolbars are picked from all shown ones
 * by their menus: the profile page's has item id 1, and the QR page's has three or more items.
 */
package com.braranor.baba.activity.setting;

import static com.braranor.baba.AppDriver.await;
import static com.braranor.baba.AppDriver.shownWithId;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;

import com.braranor.baba.AppDriver;
import com.braranor.baba.MainDrawer;
import com.braranor.baba.R;
import com.braranor.baba.TestBabaApplication;
import com.braranor.cocovoice.activity.tab.MainTabActivity;
import com.braranor.cocovoice.dao.LoginedUserManager;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.EnumMap;
import java.util.Map;

import standin.server.StandinState;

/**
 * Settings job 13: from his profile page the user opens his QR code, which carries the code the
 * server gave him; revoking it shows a new code. (Real bitmaps, so the shown code can be read.)
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestBabaApplication.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MyQrCodeTest {

    private AppDriver d;

    @Before
    public void setUp() throws Exception {
        d = new AppDriver();
    }

    @After
    public void tearDown() {
        d.stop();
    }

    /**
     * Returns the decoded text, or null when the image has no bitmap or no readable code, so await
     * keeps polling until a code is drawn.
     */
    private static String decode(ImageView image) throws Exception {
        if (!(image.getDrawable() instanceof BitmapDrawable)) {
            return null;
        }
        Bitmap bitmap = ((BitmapDrawable) image.getDrawable()).getBitmap();
        // One int per pixel is read row by row with a stride of the width. For example, a 200 by
        // 200 bitmap fills 40000 ints.
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
        // TRY_HARDER makes ZXing spend more effort looking for a code.
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        try {
            return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                    new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels))), hints).getText();
        } catch (NotFoundException e) {
            // The layout's placeholder picture shows until the code is drawn.
            return null;
        }
    }

    @Test
    public void userShowsHisQrCodeAndRevokesIt() throws Exception {
        MainTabActivity main = d.activateNewUser("6505550241", "Ada");
        StandinState.User user = d.server.getState().userByUid(LoginedUserManager.getCurrentUser().getUserId());
        View root = main.getWindow().getDecorView();
        MainDrawer.openSetting(main, R.id.row_profile);
        await(() -> SettingsPages.shownText(root, "Ada"), "the profile page shows");
        // Several toolbars can be shown at once, so this picks the one whose menu has item id 1.
        Toolbar bar = await(() -> {
            for (Toolbar t : SettingsPages.shownToolbars(root)) {
                if (t.getMenu().findItem(1) != null) {
                    return t;
                }
            }
            return null;
        }, "the profile page offers the QR code");
        assertTrue(bar.getMenu().performIdentifierAction(1, 0));

        ImageView qr = (ImageView) await(() -> shownWithId(root, R.id.qr_code_image), "the QR code page shows");
        String first = await(() -> decode(qr), "the page shows a QR code");
        // The decoded text must equal the code the server stored for the user.
        assertEquals(user.qrCode, first);

        Toolbar qrBar = await(() -> {
            for (Toolbar t : SettingsPages.shownToolbars(root)) {
                // The first shown toolbar with three or more menu items is taken to be the QR
                // page's.
                if (t.getMenu().size() >= 3) {
                    return t;
                }
            }
            return null;
        }, "the QR code page has its menu");
        // revoke stays -1 when no title matches the revoke string, and performIdentifierAction
        // then returns false, which fails the assertion. If several items match, the last one
        // wins.
        int revoke = -1;
        for (int i = 0; i < qrBar.getMenu().size(); i++) {
            if (d.app.getString(R.string.baba_grpqr_revoke).equals(String.valueOf(qrBar.getMenu().getItem(i).getTitle()))) {
                revoke = qrBar.getMenu().getItem(i).getItemId();
            }
        }
        assertTrue(qrBar.getMenu().performIdentifierAction(revoke, 0));
        // The wait ends only on a readable code that differs from first, so the placeholder or an
        // unchanged code keeps it polling.
        String second = await(() -> {
            String now = decode(qr);
            return now != null && !now.equals(first) ? now : null;
        }, "the page shows a new code once revoked");
        assertNotEquals(first, second);
        // The server's qrCode must now equal the newly shown code.
        assertEquals(user.qrCode, second);
    }
}
