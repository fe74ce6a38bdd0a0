package com.braranor.cocovoice.activity.chat.sendPicView;

import static com.braranor.baba.AppDriver.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;

import com.braranor.baba.AppDriver;
import com.braranor.baba.FriendChat;
import com.selvevik.javaserver.imchatserver.proto.EChatSubItemType;
import com.selvevik.javaserver.imchatserver.proto.IMChatImageItemPB;
import com.selvevik.javaserver.imchatserver.proto.P2PMessageNotify;
import com.squareup.wire.Wire;

import com.obrilia.android.util.AESFileUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;

/** Steps of the media jobs: what the friend's phone gets and what the stand-in serves. */
public final class MediaSteps {

    private MediaSteps() {
    }

    /**
     * The phone's clock runs on by itself, a millisecond each millisecond, as a phone's does
     * (Robolectric's stands still between the test's steps, and the app stamps each message it
     * sends with the time); until the thread is interrupted.
     */
    public static Thread clockRuns() {
        Thread clock = new Thread(() -> {
            while (!Thread.currentThread().isInterrupted()) {
                try {
                    SystemClock.sleep(1);
                    Thread.sleep(1);
                } catch (InterruptedException e) {
                    return;
                } catch (RuntimeException e) {
                    // a looper was added meanwhile; the clock goes on
                }
            }
        }, "phone clock");
        clock.setDaemon(true);
        clock.start();
        return clock;
    }

    /**
     * The server's configuration turns the creative camera off, so the app offers the phone's own
     * camera (the app takes a configuration of three settings or more).
     */
    public static void creativeCameraOff(AppDriver d) {
        synchronized (d.server.getState()) {
            d.server.getState().somaConfig.put("nordeno.visible", "false");
            d.server.getState().somaConfig.put("gif.visible", "true");
            d.server.getState().somaConfig.put("group.max.members", "500");
        }
    }

    /**
     * The phone's camera app, started by the screen: it shoots a picture of the size into the
     * place the app gave it and returns to the screen.
     */
    public static void cameraShoots(AppDriver d, Activity screen, int width, int height) throws Exception {
        Intent camera = await(() -> {
            Intent next = shadowOf(d.app).getNextStartedActivity();
            while (next != null && !MediaStore.ACTION_IMAGE_CAPTURE.equals(next.getAction())) {
                next = shadowOf(d.app).getNextStartedActivity();
            }
            return next;
        }, "the camera app is started");
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertNotNull("the app tells the camera where to save", output);
        Bitmap photo = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        photo.eraseColor(0xff2288aa);
        OutputStream out = d.app.getContentResolver().openOutputStream(output);
        photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, null);
        AppDriver.idle(0);
    }

    /** The file the stand-in serves at the url (as the friend's phone downloads it). */
    public static byte[] download(String url) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        assertEquals("the stand-in serves " + url, 200, c.getResponseCode());
        InputStream in = c.getInputStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    /**
     * The next picture message the friend's phone gets; its file was uploaded to the stand-in,
     * which serves it at the message's url, encrypted with the message's key: decrypted as the
     * friend's app does, it is a JPEG of the size the message gives.
     */
    public static IMChatImageItemPB friendGetsPicture(AppDriver d, FriendChat chat) throws Exception {
        P2PMessageNotify got = await(() -> chat.friendPhone.push("P2PNtf", P2PMessageNotify.class, 50),
                "Bob's phone gets a picture");
        assertEquals(EChatSubItemType.EChatSubItemType_Image.getValue(), (int) got.type);
        IMChatImageItemPB picture = new Wire().parseFrom(got.data.toByteArray(), IMChatImageItemPB.class);
        assertTrue(picture.imgurl, picture.imgurl.startsWith(d.server.httpBaseUrl() + "files/"));
        File sealed = File.createTempFile("picture", ".enc");
        File plain = File.createTempFile("picture", ".jpg");
        FileOutputStream out = new FileOutputStream(sealed);
        out.write(download(picture.imgurl));
        out.close();
        assertEquals(0, AESFileUtil.AesCbcDeCryptFile(sealed.getPath(), picture.filesize, picture.fileaes256key.getBytes(), plain.getPath()));
        byte[] jpeg = Files.readAllBytes(plain.toPath());
        assertEquals((long) picture.filesize, jpeg.length);
        assertTrue("a JPEG", (jpeg[0] & 0xff) == 0xff && (jpeg[1] & 0xff) == 0xd8);
        assertTrue("a thumbnail comes with the picture", picture.thumb_bytes.size() > 0);
        return picture;
    }
}
