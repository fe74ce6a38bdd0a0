package com.braranor.cocovoice.activity.social.friendcircle;

import static com.braranor.baba.AppDriver.await;
import static com.braranor.baba.AppDriver.find;
import static com.braranor.baba.AppDriver.shownWithId;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Button;
import android.widget.TextView;

import com.braranor.baba.AddressBook;
import com.braranor.baba.AppDriver;
import com.braranor.baba.FriendChat;
import com.braranor.baba.R;
import com.braranor.cocovoice.activity.chat.sendPicView.GalleryActivity;
import com.braranor.cocovoice.activity.chat.sendPicView.MediaSteps;
import com.braranor.cocovoice.activity.chat.sendPicView.PicMultiSelectActivity;
import com.braranor.cocovoice.activity.social.groupnearby.SocialGroupSteps;
import com.braranor.cocovoice.activity.tab.MainTabActivity;
import com.braranor.cocovoice.dao.DaoManager;
import com.braranor.cocovoice.dao.LoginedUserManager;
import com.braranor.cocovoice.dao.model.UserModel;
import com.braranor.cocovoice.utils.crop.CropImage;
import com.obrilia.android.tcplogin.StandinClient;
import com.selvevik.javaserver.snsapp.proto.LikeTopicRequest;
import com.selvevik.javaserver.snsapp.proto.LikeTopicResponse;
import com.selvevik.javaserver.snsapp.proto.PostTopicRequest;
import com.selvevik.javaserver.snsapp.proto.PostTopicResponse;
import com.selvevik.javaserver.snsapp.proto.SnsImageItemPB;
import com.selvevik.javaserver.snsapp.proto.SnsImageTopicPB;

import java.util.Collections;

import okio.ByteString;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import standin.server.StandinState;

/** What the moments tests share: a friend's moment posted on the friend's phone, the way in. */
public final class MomentsSteps {

    private MomentsSteps() {
    }

    /**
     * The friend posts a moment of a picture with the text to everybody on its phone (this version
     * shows moments of pictures or web links; a moment of text alone it leaves empty); returns the
     * moment's id.
     */
    public static long post(StandinClient phone, StandinState.User friend, long clientId, String text) throws Exception {
        return post(phone, friend, clientId, text, "http://127.0.0.1/pictures/" + clientId + ".jpg");
    }

    /** As above, of the picture at the url (one the friend's phone uploaded). */
    public static long post(StandinClient phone, StandinState.User friend, long clientId, String text, String url) throws Exception {
        SnsImageTopicPB pictures = new SnsImageTopicPB.Builder().desc(text).images(Collections.singletonList(
                new SnsImageItemPB.Builder().imgurl(url).imgprevurl(url)
                        .filesize(1000).imgwidth(40).imgheight(30).build())).build();
        PostTopicResponse posted = phone.call("snsapp.postTopic", new PostTopicRequest.Builder().uid(friend.uid)
                .clientuuid(clientId).datatype(23).shareto(0).content(ByteString.of(pictures.toByteArray())).build(),
                PostTopicResponse.class);
        assertEquals(Integer.valueOf(0), posted.ret);
        return posted.topicid;
    }

    /**
     * A moment of a picture with the text that the user posted earlier, as the server keeps it
     * (for the user of the app under test, whose phone must not log in twice); returns its id.
     */
    public static long postedBefore(StandinState state, long sender, String text) {
        SnsImageTopicPB pictures = new SnsImageTopicPB.Builder().desc(text).images(Collections.singletonList(
                new SnsImageItemPB.Builder().imgurl("http://127.0.0.1/pictures/mine.jpg")
                        .imgprevurl("http://127.0.0.1/pictures/mine.jpg")
                        .filesize(1000).imgwidth(40).imgheight(30).build())).build();
        synchronized (state) {
            StandinState.Topic t = new StandinState.Topic();
            t.created = state.nextSrvTime();
            // The app reads a moment's time from its id (SnsId): the time sits in bits 22-62.
            t.topicid = (t.created << 22) | ((state.nextId() & 0x3FF) << 12);
            t.sender = sender;
            t.clientuuid = t.created;
            t.datatype = 23;
            t.content = ByteString.of(pictures.toByteArray());
            state.topics.put(t.topicid, t);
            return t.topicid;
        }
    }

    /**
     * Ada, a new user, posted a moment before, and her friend Bob (whom the app knows by his
     * name) likes it on his phone; returns her main screen.
     */
    public static MainTabActivity friendLikesNewUsersMoment(AppDriver d) throws Exception {
        StandinState.User bob = d.server.getState().activate("1", "US", "6505550192", "dev-6505550192");
        bob.name = "Bob";
        StandinClient bobPhone = StandinClient.loggedIn(d.server, bob);
        AddressBook.install("Bob", "6505550192");

        MainTabActivity main = d.activateNewUser("6505550191", "Ada");
        long adaUid = LoginedUserManager.getCurrentUser().getUserId();
        StandinState.User ada = d.server.getState().userByUid(adaUid);
        ada.friends.add(bob.uid);
        bob.friends.add(adaUid);
        long topic = postedBefore(d.server.getState(), adaUid, "My new bike");
        // The notices page names the friend as the app knows him when it opens (it shows his
        // number until the address book's match and his profile are in).
        await(() -> {
            UserModel known = DaoManager.getInstance().getUserCache().getUser(bob.uid);
            return known != null && "Bob".equals(known.getDisplayName()) ? known : null;
        }, "the app knows Bob by his name");

        LikeTopicResponse liked = bobPhone.call("snsapp.likeTopic",
                new LikeTopicRequest.Builder().uid(bob.uid).topicid(topic).clientuuid(1L).build(), LikeTopicResponse.class);
        assertEquals(Integer.valueOf(0), liked.ret);
        return main;
    }

    /** The discover tab, then its moments entry. */
    public static void openMoments(AppDriver d, View screen) throws Exception {
        find(screen, TextView.class, d.app.getString(R.string.main_tab_discover)).performClick();
        Button moments = await(() -> {
            Button b = find(screen, Button.class, d.app.getString(R.string.moments));
            return b != null && b.isShown() ? b : null;
        }, "the discover tab shows the moments entry");
        moments.performClick();
        AppDriver.idle(0);
    }

    /**
     * From the main screen: the moments timeline, her own moments, their cover, "take photo", a
     * 200x120 shot from the camera, cropped and saved; the page gets the picture back.
     */
    public static void takeCoverPhoto(AppDriver d, MainTabActivity main) throws Exception {
        View timeline = main.getWindow().getDecorView();
        openMoments(d, timeline);
        await(() -> shownWithId(timeline, R.id.moments_head), "the timeline shows her picture").performClick();
        await(() -> shownWithId(timeline, R.id.list_item_self_comment_cover), "her moments show their cover").performClick();
        FriendChat.tapDialogItem(d.awaitDialog("the page asks where the cover comes from"), d.app.getString(R.string.take_photo));

        MediaSteps.cameraShoots(d, main, 200, 120);
        Intent cropIntent = d.awaitStarted(CropImage.class);
        CropImage crop = d.open(CropImage.class, cropIntent);
        crop.findViewById(R.id.save).performClick();
        await(() -> crop.isFinishing() ? true : null, "the crop screen saves the picture");
        FriendChat.returnResult(crop, main, cropIntent);
    }

    /**
     * From the open timeline: its photo menu, "choose photo", the app's gallery, its camera
     * folder, the newest picture there, done; returns the composer the app opens with it.
     */
    public static SnsUploadActivity composeWithNewestPicture(AppDriver d, Activity main, View screen) throws Exception {
        SocialGroupSteps.tapMenu(screen, 0);
        tapSheetItem(d.app.getString(R.string.choose_photo));
        ShadowActivity.IntentForResult askedGallery = startedForResult(main, GalleryActivity.class);
        GalleryActivity gallery = d.open(GalleryActivity.class, askedGallery.intent);
        ListView folders = await(() -> {
            ListView v = find(gallery.getWindow().getDecorView(), ListView.class);
            return v != null && v.getCount() > 0 ? v : null;
        }, "the gallery lists the phone's folders");
        folders.performItemClick(folders.getChildAt(0), 0, 0);
        ShadowActivity.IntentForResult askedGrid = startedForResult(gallery, PicMultiSelectActivity.class);
        PicMultiSelectActivity grid = d.open(PicMultiSelectActivity.class, askedGrid.intent);
        GridView pictures = await(() -> {
            GridView v = (GridView) grid.findViewById(R.id.grid_view);
            return v.getChildCount() > 0 ? v : null;
        }, "the folder shows its pictures");
        pictures.getChildAt(0).findViewById(R.id.select_on).performClick();
        grid.findViewById(R.id.send_text).performClick();
        hand(grid, gallery, askedGrid);
        hand(gallery, main, askedGallery);
        return d.open(SnsUploadActivity.class, d.awaitStarted(SnsUploadActivity.class));
    }

    /** The next screen of the type that from started for a result. */
    public static ShadowActivity.IntentForResult startedForResult(Activity from, Class<? extends Activity> type) throws Exception {
        return await(() -> {
            ShadowActivity.IntentForResult next = shadowOf(from).getNextStartedActivityForResult();
            while (next != null && (next.intent.getComponent() == null
                    || !type.getName().equals(next.intent.getComponent().getClassName()))) {
                next = shadowOf(from).getNextStartedActivityForResult();
            }
            return next;
        }, type.getSimpleName() + " is started for a result");
    }

    /** The screen that finished hands its result to the one that asked, as the system does. */
    public static void hand(Activity finished, Activity to, ShadowActivity.IntentForResult asked) {
        assertTrue(finished.getClass().getSimpleName() + " closes", finished.isFinishing());
        shadowOf(to).receiveResult(asked.intent, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        AppDriver.idle(100);
    }

    /** Taps the item with the text in the action sheet on screen. */
    public static void tapSheetItem(String text) throws Exception {
        ListView items = await(() -> {
            Dialog sheet = ShadowDialog.getLatestDialog();
            ListView v = sheet != null && sheet.isShowing() ? find(sheet.getWindow().getDecorView(), ListView.class) : null;
            for (int i = 0; v != null && i < v.getCount(); i++) {
                if (text.equals(String.valueOf(v.getItemAtPosition(i)))) {
                    return v;
                }
            }
            return null;
        }, "the action sheet offers " + text);
        for (int i = 0; i < items.getCount(); i++) {
            if (text.equals(String.valueOf(items.getItemAtPosition(i)))) {
                items.performItemClick(items.getChildAt(i), i, items.getItemIdAtPosition(i));
                AppDriver.idle(0);
                return;
            }
        }
        throw new AssertionError("the action sheet has no " + text);
    }

    /** Taps the composer's Post. */
    public static void post(SnsUploadActivity composer) {
        composer.toolbar.getMenu().performIdentifierAction(1, 0);
        AppDriver.idle(0);
    }

    /** The sender's newest moment on the server after the one given (0: any), or null. */
    public static StandinState.Topic latestOf(StandinState state, long sender, long after) {
        synchronized (state) {
            StandinState.Topic latest = null;
            for (StandinState.Topic t : state.topics.values()) {
                if (t.sender == sender && t.topicid > after && !t.deleted) {
                    latest = t;
                }
            }
            return latest;
        }
    }

    /** The shown text view whose text holds the words (a comment row shows its sender too). */
    public static TextView findContaining(View v, String words) {
        if (v instanceof TextView && v.isShown() && ((TextView) v).getText().toString().contains(words)) {
            return (TextView) v;
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                TextView t = findContaining(((android.view.ViewGroup) v).getChildAt(i), words);
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }
}
