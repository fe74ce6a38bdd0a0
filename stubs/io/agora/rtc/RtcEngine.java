/*
 * Stand-in for io.agora.rtc.RtcEngine of the Agora RTC SDK 1.x, in the form the code calls (the
 * registry serves only 3.x/4.x, whose API differs, and the engine itself is native). A plain
 * stand-in of a media service: it keeps the channel, the video views and the settings it is given,
 * routes audio to the speaker through AudioManager, and reports joining and leaving a channel to
 * the event handler, on a thread of its own as the engine does. No media is sent or received, so
 * no other user ever joins.
 */
package io.agora.rtc;

import android.content.Context;
import android.media.AudioManager;
import android.os.SystemClock;
import android.view.SurfaceView;

import io.agora.rtc.video.VideoCanvas;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class RtcEngine {

    private final Context context;
    private final String appId;
    private final IRtcEngineEventHandler handler;
    private final ExecutorService callbackThread;
    private final Random random = new Random();

    private String channel;
    private int localUid;
    private VideoCanvas localCanvas;
    private final Map<Integer, VideoCanvas> remoteCanvases = new HashMap<Integer, VideoCanvas>();
    private boolean videoEnabled;
    private boolean localAudioMuted;
    private boolean localVideoMuted;
    private boolean frontCamera = true;
    private int videoProfile;
    private int volumeIndicationInterval;

    private RtcEngine(Context context, String appId, IRtcEngineEventHandler handler) {
        this.context = context.getApplicationContext();
        this.appId = appId;
        this.handler = handler;
        this.callbackThread = Executors.newSingleThreadExecutor(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable runnable) {
                Thread thread = new Thread(runnable, "RtcEngine callbacks");
                thread.setDaemon(true);
                return thread;
            }
        });
    }

    public static RtcEngine create(Context context, String appId, IRtcEngineEventHandler handler) {
        return new RtcEngine(context, appId, handler);
    }

    /**
     * A view to show one user's video in.
     */
    public static SurfaceView CreateRendererView(Context context) {
        return new SurfaceView(context);
    }

    /**
     * The handle of the native engine; 0, as there is none.
     */
    public long getNativeHandle() {
        return 0;
    }

    /**
     * Joins the channel as optionalUid, or as a new random uid if that is 0, and reports
     * onJoinChannelSuccess. Returns -1 without joining if the name is empty or a channel is
     * already joined.
     */
    public synchronized int joinChannel(String key, final String channelName, String optionalInfo, int optionalUid) {
        if (channelName == null || channelName.length() == 0 || channel != null) {
            return -1;
        }
        final long start = SystemClock.elapsedRealtime();
        channel = channelName;
        localUid = optionalUid != 0 ? optionalUid : 1 + random.nextInt(Integer.MAX_VALUE);
        final int uid = localUid;
        callbackThread.execute(new Runnable() {
            @Override
            public void run() {
                handler.onJoinChannelSuccess(channelName, uid, (int) (SystemClock.elapsedRealtime() - start));
            }
        });
        return 0;
    }

    /**
     * Leaves the joined channel and reports onLeaveChannel; does nothing outside a channel.
     */
    public synchronized int leaveChannel() {
        if (channel == null) {
            return 0;
        }
        channel = null;
        localUid = 0;
        remoteCanvases.clear();
        callbackThread.execute(new Runnable() {
            @Override
            public void run() {
                handler.onLeaveChannel(new IRtcEngineEventHandler.RtcStats());
            }
        });
        return 0;
    }

    /**
     * Sets the view of the local video; null removes it.
     */
    public synchronized int setupLocalVideo(VideoCanvas canvas) {
        localCanvas = canvas;
        return 0;
    }

    /**
     * Sets the view of the canvas's user; null removes the views of all remote users.
     */
    public synchronized int setupRemoteVideo(VideoCanvas canvas) {
        if (canvas == null) {
            remoteCanvases.clear();
        } else {
            remoteCanvases.put(canvas.uid, canvas);
        }
        return 0;
    }

    /**
     * Swaps the views of two users (the local user is uid 0 or the uid it joined as). Returns -1 if
     * either has no view.
     */
    public synchronized int switchView(int uid1, int uid2) {
        VideoCanvas first = canvasOf(uid1);
        VideoCanvas second = canvasOf(uid2);
        if (first == null || second == null) {
            return -1;
        }
        android.view.View view = first.view;
        first.view = second.view;
        second.view = view;
        return 0;
    }

    private VideoCanvas canvasOf(int uid) {
        if (localCanvas != null && (uid == 0 || uid == localUid)) {
            return localCanvas;
        }
        return remoteCanvases.get(uid);
    }

    public synchronized int enableVideo() {
        videoEnabled = true;
        return 0;
    }

    public synchronized int disableVideo() {
        videoEnabled = false;
        return 0;
    }

    public synchronized int setVideoProfile(int profile) {
        videoProfile = profile;
        return 0;
    }

    public synchronized int muteLocalAudioStream(boolean muted) {
        localAudioMuted = muted;
        return 0;
    }

    public synchronized int muteLocalVideoStream(boolean muted) {
        localVideoMuted = muted;
        return 0;
    }

    /**
     * Switches between the front and the back camera.
     */
    public synchronized int switchCamera() {
        frontCamera = !frontCamera;
        return 0;
    }

    /**
     * Plays the call's audio through the speaker, or through the earpiece.
     */
    public int setEnableSpeakerphone(boolean enabled) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (audioManager == null) {
            return -1;
        }
        audioManager.setSpeakerphoneOn(enabled);
        return 0;
    }

    /**
     * Asks for the speakers' volumes every interval milliseconds; 0 or less turns it off. No one
     * speaks here, so none are reported.
     */
    public synchronized int enableAudioVolumeIndication(int interval, int smooth) {
        volumeIndicationInterval = interval;
        return 0;
    }
}
