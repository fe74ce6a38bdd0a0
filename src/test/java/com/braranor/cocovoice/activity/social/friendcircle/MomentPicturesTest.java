/*
 * Walks through a friend's moments page and the full-screen picture viewer. The friend posts two
 * picture moments, and the user opens the newer one's head view on the timeline to reach the
 * friend's page listing both. Opening the older moment shows its picture with its text. From the
 * viewer the user likes it, long-presses to save the picture to the gallery, and writes a comment,
 * each checked on the server through commentOf. The viewer's counts then open the detail page with
 * the text, the liker and the comment.
 */
package com.braranor.cocovoice.activity.social.friendcircle;

import static com.braranor.baba.AppDriver.await;
import static com.braranor.baba.AppDriver.find;
import static com.braranor.baba.AppDriver.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.TextView;

import com.braranor.baba.AppDriver;
import com.braranor.baba.DeviceMedia;
import com.braranor.baba.PeerText;
import com.braranor.baba.R;
import com.braranor.baba.TestBabaApplication;
import com.braranor.cocovoice.activity.tab.MainTabActivity;
import com.braranor.cocovoice.config.AppPaths;
import com.braranor.cocovoice.dao.LoginedUserManager;
import com.obrilia.android.tcplogin.StandinClient;

import java.io.ByteArrayOutputStream;
import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import standin.server.StandinState;

/**
 * From a friend's moment on the timeline to the friend's own moments page, one of them full-screen:
 * the user likes it there, saves its picture and comments on it; the moment's detail page shows
 * both.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestBabaApplication.class)
public class MomentPicturesTest {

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
    public void userViewsAFriendsMomentsAndOnePictureFullScreen() throws Exception {
        DeviceMedia.install();
        StandinState.User bob = d.server.getState().activate("1", "US", "6505550222", "dev-6505550222");
        bob.name = "Bob";
        StandinClient bobPhone = StandinClient.loggedIn(d.server, bob);
        // The older moment's id is kept, since the like and the comment are looked up on it.
        long lake = MomentsSteps.post(bobPhone, bob, 1L, "Lake view", PeerText.upload(d.server, bob, "avatar", jpeg(0xff3366cc)));
        MomentsSteps.post(bobPhone, bob, 2L, "Forest path", PeerText.upload(d.server, bob, "avatar", jpeg(0xff33aa33)));

        MainTabActivity main = d.activateNewUser("6505550221", "Ada");
        View screen = main.getWindow().getDecorView();
        long ada = LoginedUserManager.getCurrentUser().getUserId();
        bob.friends.add(ada);
        MomentsSteps.openMoments(d, screen);
        // The newer moment is the way in; the older one is then looked for on the friend's own
        // page.
        View row = rowOf(await(() -> find(screen, TextView.class, "Forest path"), "the timeline shows Bob's moment"));
        row.findViewById(R.id.friend_circle_topic_headview).performClick();
        AppDriver.idle(0);
        TextView lakeItem = await(() -> find(screen, TextView.class, "Lake view"), "Bob's moments page lists his older moment");
        assertNotNull(find(screen, TextView.class, "Forest path"));

        View item = lakeItem;
        while (item.getId() != R.id.list_item_self_comment_click_item) {
            item = (View) item.getParent();
        }
        item.performClick();
        AppDriver.idle(0);
        // Waits for the caption to be shown and to hold the text, not just for the viewer to open.
        TextView caption = await(() -> {
            TextView v = (TextView) AppDriver.shownWithId(screen, R.id.sns_pic_view_comment);
            return v != null && v.getText().toString().contains("Lake view") ? v : null;
        }, "the moment's picture opens full-screen with its text");
        // In this viewer that button records the like: the next step waits for a type-0 comment
        // from the user on the older moment.
        screen.findViewById(R.id.sns_pic_view_btn_cancel).performClick();
        AppDriver.idle(0);
        StandinState.Comment like = await(() -> commentOf(lake, ada, 0), "the server has Ada's like");
        assertNotNull(like);

        View picture = await(() -> AppDriver.shownWithId(screen, R.id.pic_view), "the picture shows");
        // Idling past the long-press timeout between down and up turns the touch into a long
        // press, which brings up the sheet with the save item.
        long down = SystemClock.uptimeMillis();
        picture.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 20, 20, 0));
        AppDriver.idle(ViewConfiguration.getLongPressTimeout() + 200);
        picture.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 20, 20, 0));
        AppDriver.idle(0);
        MomentsSteps.tapSheetItem(d.app.getString(R.string.chat_photo_savetophone));
        String saved = ShadowToast.getTextOfLatestToast();
        assertTrue("the viewer says where it saved the picture: " + saved,
                saved != null && saved.startsWith("Picture saved to " + AppPaths.galleryDir));
        // The path is cut from the toast at the gallery folder: a toast of "Picture saved to
        // /g/p.jpg" with a gallery folder of "/g" gives /g/p.jpg, which must not be empty.
        assertTrue("the picture is in the phone's gallery folder", new File(saved.substring(saved.indexOf(AppPaths.galleryDir))).length() > 0);

        screen.findViewById(R.id.sns_pic_view_btn_comment).performClick();
        SnsPicViewAddCommentActivity commenting = d.open(SnsPicViewAddCommentActivity.class, d.awaitStarted(SnsPicViewAddCommentActivity.class));
        type(commenting, R.id.sns_edit, "What a colour");
        // Menu item 1 of the comment screen's toolbar sends the comment, as the shared post step
        // does for the composer.
        commenting.toolbar.getMenu().performIdentifierAction(1, 0);
        AppDriver.idle(0);
        StandinState.Comment comment = await(() -> commentOf(lake, ada, 1), "the server has Ada's comment");
        // Type 1 is the comment; its content comes back as bytes and is read as UTF-8.
        assertEquals("What a colour", comment.content.utf8());

        // The viewer's counts open the moment's detail page, which shows the like and the comment.
        AppDriver.idle(500);
        await(() -> AppDriver.shownWithId(screen, R.id.sns_pic_view_count_layout), "the viewer counts the like and comment").performClick();
        // The detail page is delivered to the main activity, so the finds after it search the same
        // screen.
        d.deliver(MainTabActivity.class, d.awaitStarted(MainTabActivity.class));
        await(() -> find(screen, TextView.class, "Ada: What a colour"), "the detail page shows Ada's comment");
        assertEquals("Lake view", ((TextView) AppDriver.shownWithId(screen, R.id.expandable_text)).getText().toString());
        assertEquals("Ada", ((TextView) AppDriver.shownWithId(screen, R.id.friend_circle_topic_like_nameText)).getText().toString());
    }

    private static byte[] jpeg(int color) {
        Bitmap b = Bitmap.createBitmap(48, 36, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        b.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    /**
     * Climbs parents until the next one is the AdapterView, giving the whole list row that holds
     * the text.
     */
    private static View rowOf(View text) {
        View row = text;
        while (!(row.getParent() instanceof AdapterView)) {
            row = (View) row.getParent();
        }
        return row;
    }

    /**
     * Returns the first live comment of that sender and type on the topic, read under the server
     * state's lock, or null so await keeps polling.
     */
    private StandinState.Comment commentOf(long topic, long sender, int type) {
        synchronized (d.server.getState()) {
            for (StandinState.Comment c : d.server.getState().topics.get(topic).comments) {
                if (c.sender == sender && c.commenttype == type && !c.deleted) {
                    return c;
                }
            }
        }
        return null;
    }
}
