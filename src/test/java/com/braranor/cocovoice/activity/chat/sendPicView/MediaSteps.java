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
import android.provider.MediaStore;

import com.braranor.baba.AppDriver;
import com.braranor.baba.FriendChat;
import com.selvevik.javaserver.imchatserver.proto.EChatSubItemType;
import com.selvevik.javaserver.imchatserver.proto.IMChatImageItemPB;
import com.selvevik.javaserver.imchatserver.proto.P2PMessageNotify;
import com.squareup.wire.Wire;

import com.obrilia.android.util.AESFileUtil;

import com.coremedia.iso.boxes.SampleDescriptionBox;
import com.coremedia.iso.boxes.sampleentry.AbstractSampleEntry;
import com.coremedia.iso.boxes.sampleentry.AudioSampleEntry;
import com.coremedia.iso.boxes.sampleentry.VisualSampleEntry;
import com.googlecode.mp4parser.authoring.AbstractTrack;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Sample;
import com.googlecode.mp4parser.authoring.SampleImpl;
import com.googlecode.mp4parser.authoring.TrackMetaData;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Steps of the media jobs: what the friend's phone gets and what the stand-in serves. */
public final class MediaSteps {

    private MediaSteps() {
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

    /**
     * A video file as a phone's camera records it: an MP4 of the size with a video track (avc1)
     * and a sound track (mp4a) of one sample a second; the samples' bytes stand in for the
     * coded pictures and sound.
     */
    public static void writeVideo(File file, int width, int height, int seconds) throws IOException {
        VisualSampleEntry avc1 = new VisualSampleEntry("avc1");
        avc1.setDataReferenceIndex(1);
        avc1.setWidth(width);
        avc1.setHeight(height);
        avc1.setHorizresolution(72);
        avc1.setVertresolution(72);
        avc1.setFrameCount(1);
        avc1.setDepth(24);
        AudioSampleEntry mp4a = new AudioSampleEntry("mp4a");
        mp4a.setDataReferenceIndex(1);
        mp4a.setChannelCount(1);
        mp4a.setSampleRate(8000);
        mp4a.setSampleSize(16);
        Movie movie = new Movie();
        movie.addTrack(new RecordedTrack("vide", avc1, seconds, 4000, width, height));
        movie.addTrack(new RecordedTrack("soun", mp4a, seconds, 1000, 0, 0));
        FileOutputStream out = new FileOutputStream(file);
        new DefaultMp4Builder().build(movie).writeContainer(out.getChannel());
        out.close();
    }

    /** One recorded track: a sample a second, each of the given size. */
    private static final class RecordedTrack extends AbstractTrack {
        private final String handler;
        private final SampleDescriptionBox description = new SampleDescriptionBox();
        private final TrackMetaData meta = new TrackMetaData();
        private final long[] durations;
        private final List<Sample> samples = new ArrayList<Sample>();

        RecordedTrack(String handler, AbstractSampleEntry entry, int seconds, int sampleBytes, int width, int height) {
            super(handler);
            this.handler = handler;
            description.addBox(entry);
            meta.setTimescale(1000);
            meta.setWidth(width);
            meta.setHeight(height);
            meta.setLanguage("eng");
            durations = new long[seconds];
            Arrays.fill(durations, 1000);
            for (int i = 0; i < seconds; i++) {
                byte[] data = new byte[sampleBytes];
                Arrays.fill(data, (byte) i);
                samples.add(new SampleImpl(ByteBuffer.wrap(data)));
            }
        }

        @Override
        public SampleDescriptionBox getSampleDescriptionBox() {
            return description;
        }

        @Override
        public long[] getSampleDurations() {
            return durations;
        }

        @Override
        public TrackMetaData getTrackMetaData() {
            return meta;
        }

        @Override
        public String getHandler() {
            return handler;
        }

        @Override
        public List<Sample> getSamples() {
            return samples;
        }

        @Override
        public void close() {
        }
    }

    /**
     * The file the stand-in serves at the url, encrypted with the key, decrypted as the friend's
     * app does.
     */
    public static File opened(String url, long size, String key) throws Exception {
        File sealed = File.createTempFile("media", ".enc");
        File plain = File.createTempFile("media", ".plain");
        FileOutputStream out = new FileOutputStream(sealed);
        out.write(download(url));
        out.close();
        assertEquals(0, AESFileUtil.AesCbcDeCryptFile(sealed.getPath(), size, key.getBytes(), plain.getPath()));
        return plain;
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
        byte[] jpeg = Files.readAllBytes(opened(picture.imgurl, picture.filesize, picture.fileaes256key).toPath());
        assertEquals((long) picture.filesize, jpeg.length);
        assertTrue("a JPEG", (jpeg[0] & 0xff) == 0xff && (jpeg[1] & 0xff) == 0xd8);
        assertTrue("a thumbnail comes with the picture", picture.thumb_bytes.size() > 0);
        return picture;
    }

    /**
     * In the open chat, the user picks Video from the camera button; the camera app records a
     * video of the given seconds into the place the app asked for and returns; gives the video.
     */
    public static File recordVideoInChat(AppDriver d, FriendChat chat, android.view.View screen, int seconds) throws Exception {
        AppDriver.shownWithId(screen, com.braranor.baba.R.id.chat_camera_btn).performClick();
        FriendChat.tapMenuItem(d.app.getString(com.braranor.baba.R.string.VIDEO));
        Intent camera = await(() -> {
            Intent next = shadowOf(d.app).getNextStartedActivity();
            while (next != null && !MediaStore.ACTION_VIDEO_CAPTURE.equals(next.getAction())) {
                next = shadowOf(d.app).getNextStartedActivity();
            }
            return next;
        }, "the camera app is started to record");
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertNotNull("the app tells the camera where to save", output);
        File recorded = File.createTempFile("recorded", ".mp4");
        writeVideo(recorded, 320, 240, seconds);
        OutputStream out = d.app.getContentResolver().openOutputStream(output);
        out.write(Files.readAllBytes(recorded.toPath()));
        out.close();
        shadowOf(chat.main).receiveResult(camera, Activity.RESULT_OK, null);
        AppDriver.idle(0);
        return recorded;
    }
}
