package com.braranor.cocovoice.activity.social.friendcircle;

import static com.braranor.baba.AppDriver.await;
import static com.braranor.baba.AppDriver.find;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.braranor.baba.AppDriver;
import com.braranor.baba.R;
import com.obrilia.android.tcplogin.StandinClient;
import com.selvevik.javaserver.snsapp.proto.PostTopicRequest;
import com.selvevik.javaserver.snsapp.proto.PostTopicResponse;
import com.selvevik.javaserver.snsapp.proto.SnsImageItemPB;
import com.selvevik.javaserver.snsapp.proto.SnsImageTopicPB;

import java.util.Collections;

import okio.ByteString;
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
        SnsImageTopicPB pictures = new SnsImageTopicPB.Builder().desc(text).images(Collections.singletonList(
                new SnsImageItemPB.Builder().imgurl("http://127.0.0.1/pictures/" + clientId + ".jpg")
                        .imgprevurl("http://127.0.0.1/pictures/" + clientId + ".jpg")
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

    /** The discover tab, then its moments entry. */
    public static void openMoments(AppDriver d, View screen) throws Exception {
        find(screen, TextView.class, d.app.getString(R.string.main_tab_discover)).performClick();
        Button moments = await(() -> {
            Button b = find(screen, Button.class, d.app.getString(R.string.label_social_moments));
            return b != null && b.isShown() ? b : null;
        }, "the discover tab shows the moments entry");
        moments.performClick();
        AppDriver.idle(0);
    }
}
