package com.braranor.cocovoice.activity.chat;

import static com.braranor.baba.AppDriver.await;
import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.support.v7.widget.Toolbar;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.braranor.baba.AppDriver;
import com.braranor.baba.FriendChat;
import com.braranor.baba.PeerText;
import com.braranor.baba.R;
import com.braranor.cocovoice.activity.chat.item.ChatItemBase;
import com.braranor.cocovoice.dao.LoginedUserManager;
import com.selvevik.javaserver.imchatserver.proto.EChatSubItemType;
import com.selvevik.javaserver.imchatserver.proto.IMChatImageItemPB;
import com.selvevik.javaserver.imchatserver.proto.SendP2PMessageRequest;
import com.selvevik.javaserver.imchatserver.proto.SendP2PMessageResponse;
import com.squareup.wire.Message;

import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaCodec;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import okio.ByteString;
import zus.im.tcplogin.proto.MobRequestBase;

/** Steps of the chat's media jobs: the friend's phone sends, fetches and opens media as its app does. */
final class ChatMediaSteps {

    private ChatMediaSteps() {
    }

    /** The phone's microphone and AMR encoder, for the voice messages. */
    static void microphone() {
        // The phone's microphone: 8 kHz 16-bit PCM of a tone, as fast as it is spoken.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                try {
                    Thread.sleep(size / 16);
                } catch (InterruptedException e) {
                    return 0;
                }
                for (int i = 0; i + 1 < size; i += 2) {
                    short sample = (short) (8000 * Math.sin(i * Math.PI / 20));
                    data[offset + i] = (byte) sample;
                    data[offset + i + 1] = (byte) (sample >> 8);
                }
                return size;
            }
        });
        // The phone's AMR-NB encoder: a 12.2 kbit/s frame (32 bytes) for each 20 ms of PCM.
        ShadowMediaCodec.addEncoder("audio/3gpp", new ShadowMediaCodec.CodecConfig(320, 32, new ShadowMediaCodec.CodecConfig.Codec() {
            @Override
            public void process(ByteBuffer in, ByteBuffer out) {
                if (in.remaining() > 0) {
                    byte[] frame = new byte[32];
                    frame[0] = 0x3C;
                    frame[1] = (byte) in.get(in.position());
                    in.position(in.limit());
                    out.put(frame);
                }
            }
        }));
    }

    /** A finger on the screen (down or up) now. */
    static MotionEvent touch(int action) {
        long now = SystemClock.uptimeMillis();
        return MotionEvent.obtain(now, now, action, 300, 450, 0);
    }

    /** The friend's phone sends the user a message of the type (EChatSubItemType) with the item. */
    static void friendSends(FriendChat chat, int type, Message item, long msgid) throws Exception {
        SendP2PMessageResponse sent = chat.friendPhone.call("msgproxy.SendP2P", new SendP2PMessageRequest.Builder()
                .baseinfo(new MobRequestBase.Builder().languagecode("en").build())
                .uid(chat.friend.uid).touid(LoginedUserManager.getCurrentUser().getUserId()).msgid(msgid)
                .fromnickname(chat.friend.name).type(type)
                .data(ByteString.of(item.toByteArray())).build(), SendP2PMessageResponse.class);
        assertEquals(0, (int) sent.ret);
    }

    /**
     * The friend's phone uploads a JPEG picture of the size and colour and sends it to the user;
     * returns the picture's bytes.
     */
    static byte[] friendSendsPicture(FriendChat chat, int width, int height, int color, long msgid) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        byte[] picture = out.toByteArray();
        String url = PeerText.upload(chat.d.server, chat.friend, "image", picture);
        friendSends(chat, EChatSubItemType.EChatSubItemType_Image.getValue(), new IMChatImageItemPB.Builder()
                .imgurl(url).imgwidth(width).imgheight(height).filesize((long) picture.length).build(), msgid);
        return picture;
    }

    /** The full-screen picture viewer (a window over the app) once its title reads so ("2 of 3"). */
    static Toolbar awaitViewer(String title, String what) throws Exception {
        return await(() -> {
            for (View root : FriendChat.windowRoots()) {
                List<Toolbar> bars = new ArrayList<Toolbar>();
                FriendChat.collect(root, Toolbar.class, bars);
                for (Toolbar bar : bars) {
                    if (title.equals(String.valueOf(bar.getTitle()))) {
                        return bar;
                    }
                }
            }
            return null;
        }, what);
    }

    /** What the file server serves at the url, as the friend's phone downloads it. */
    static byte[] download(String url) throws Exception {
        InputStream in = new URL(url).openStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    /** The file the app encrypted with the key before the upload (AES-CBC, zero-padded), cut to its length. */
    static byte[] decrypt(byte[] data, String key, long length) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes("UTF-8"), "AES"),
                new IvParameterSpec("0102030405060708".getBytes("UTF-8")));
        return Arrays.copyOf(cipher.doFinal(data), (int) length);
    }

    /** The messages of the item type that the open chat lists, oldest first. */
    static <T extends ChatItemBase> List<T> listed(View screen, Class<T> item) {
        ListView list = (ListView) AppDriver.shownWithId(screen, R.id.msgListView);
        List<T> found = new ArrayList<T>();
        for (int i = 0; list != null && i < list.getAdapter().getCount(); i++) {
            if (item.isInstance(list.getAdapter().getItem(i))) {
                found.add(item.cast(list.getAdapter().getItem(i)));
            }
        }
        return found;
    }

    /**
     * Waits until the open chat lists the number of messages of the item type and shows the
     * newest one's bubble; returns that bubble.
     */
    static <T extends ChatItemBase> View awaitNewest(View screen, Class<T> item, int count, String what) throws Exception {
        return await(() -> {
            List<T> found = listed(screen, item);
            if (found.size() != count) {
                return null;
            }
            List<View> views = new ArrayList<View>();
            FriendChat.collect(screen, View.class, views);
            for (View v : views) {
                if (v.getId() == R.id.msgContent && v.getTag() == found.get(count - 1)) {
                    return v;
                }
            }
            return null;
        }, what);
    }
}
