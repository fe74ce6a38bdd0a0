/*
 * Singleton that plays one local audio file at a time through a MediaPlayer. It identifies the
 * current track by pId and keeps paused and playing flags. It requests audio focus and lowers or
 * pauses playback as focus changes, and reports state through local broadcasts for start, state
 * change, progress and reset. play() resumes the same paused track, or resets and builds a new
 * player, then starts MusicPlayerService. A Timer posts progress updates while playing. reset()
 * releases the player, timer and focus and clears the track and chat target. The chat target is
 * kept so openChatActivity can return to the originating chat.
 */
package com.braranor.cocovoice.activity.chat.audio;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.text.TextUtils;

import com.obrilia.android.util.AZusLog;
import com.braranor.baba.BabaApplication;
import com.braranor.cocovoice.activity.chat.voip.CallUtil;
import com.braranor.cocovoice.dao.model.blobs.MusicBlob;
import com.braranor.cocovoice.service.MusicPlayerService;
import com.braranor.cocovoice.utils.AppUtils;
import com.braranor.cocovoice.utils.LocalBroadcastHelper;
import com.braranor.cocovoice.utils.audio.AudioMetadataReader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public final class MusicController implements AudioManager.OnAudioFocusChangeListener {

    private static MusicController instance = null;
    private AudioManager audioManager;
    private final Object timerLock = new Object();
    private final Object progressLock = new Object();
    private MediaPlayer mediaPlayer = null;
    private boolean paused = false;
    private Timer progressTimer;
    private long currentPid = 0;
    private MusicBlob currentBlob;

    private AudioMetadataReader waveform;

    private int lastPosition = 0;
    private int skipTicks = 0;
    private List<MusicBlob> playlist = new ArrayList<>();
    private List<MusicBlob> queue = new ArrayList<>();
    private boolean playing;
    private boolean earpieceMode;
    private boolean resumeOnFocusGain;
    /**
     * 0 means no focus is held; 1 means a request was made. reset abandons focus only when this is
     * non-zero.
     */
    private int focusState;
    // 0 = no focus, 1 = ducked, 2 = full focus
    private int duckState = 0;

    private String chatTarget;
    private int chatType;
    private long searchRowId;

    /**
     * If the audio service lookup fails, the error is only logged and audioManager stays null.
     */
    private MusicController() {
        try {
            audioManager = (AudioManager) BabaApplication.getAppContext().getSystemService(Context.AUDIO_SERVICE);
        } catch (Exception e) {
            AZusLog.e("MediaController", e);
        }
    }

    /**
     * Kept until reset() clears them; openChatActivity reads them.
     */
    public void setChatTarget(final int chatType, final String target, final long searchRowId) {
        this.chatType = chatType;
        this.chatTarget = target;
        this.searchRowId = searchRowId;

    }

    public void openChatActivity(Context context) {
        // TextUtils.isEmpty is true for null too, so with no target nothing is started.
        if (!TextUtils.isEmpty(chatTarget)) {
            Intent chatIntent = CallUtil.buildChatIntent(context, this.chatTarget, this.chatType);
            chatIntent.putExtra("CHAT_SEARCHKEY_ROWID", searchRowId);
            chatIntent.putExtra("CHAT_FROM_MUSIC", true);
            CallUtil.startChatIntent(context, chatIntent);
        }
    }

    /**
     * Synchronized lazy creation, so concurrent first calls share one controller.
     */
    public static synchronized MusicController getInstance() {
        if (instance == null) {
            instance = new MusicController();
        }
        return instance;
    }

    public boolean isPaused() {
        return paused;
    }

    public void stop() {
        onPlaybackEnded(false);
    }

    public boolean isPlaying() {
        return this.playing;
    }

    public void reset(boolean byTask, boolean byService) {
        // Each player step has its own try, so a failure in reset or stop still reaches release.
        // The field is nulled only if release succeeds.
        if (this.mediaPlayer != null) {
            try {
                this.mediaPlayer.reset();
            } catch (Exception e) {
                AZusLog.e("MediaController", e);
            }

            try {
                this.mediaPlayer.stop();
            } catch (Exception e) {
                AZusLog.e("MediaController", e);
            }

            try {
                this.mediaPlayer.release();
                this.mediaPlayer = null;
            } catch (Exception e) {
                AZusLog.e("MediaController", e);
            }
        }
        cancelTimer();
        if (focusState != 0) {
            audioManager.abandonAudioFocus(this);
            focusState = 0;
        }
        lastPosition = 0;
        paused = false;
        playing = false;
        // A zero progress broadcast for the old track lets listeners clear its display before the
        // blob is dropped.
        if (currentBlob != null) {
            broadcastProgress(currentBlob.pId, 0, 0);

            currentBlob = null;
        }
        waveform = null;
        currentPid = 0;
        chatType = 0;
        chatTarget = null;
        searchRowId = 0;
        // byTask sends the reset broadcast; byService also stops MusicPlayerService.
        if (byTask) {
            LocalBroadcastHelper.sendLocalBroadcast(new Intent("action_did_reset"));
        }
        if (byService) {
            Intent intent = new Intent(BabaApplication.getAppContext(), MusicPlayerService.class);
            BabaApplication.getAppContext().stopService(intent);
        }
    }

    private void onPlaybackEnded(boolean next) {

    }

    private void requestAudioFocus(MusicBlob audio) {
        // Stream 3 is STREAM_MUSIC and the hint 1 is AUDIOFOCUS_GAIN; a result of 1 is
        // AUDIOFOCUS_REQUEST_GRANTED, which sets full focus. focusState is set before asking, so a
        // repeat call while it is 1 does nothing, even after a denial.
        if (focusState != 1) {
            focusState = 1;
            int result = audioManager.requestAudioFocus(this, 3, 1);
            if (result == 1) {
                duckState = 2;
            }
        }
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        // The codes are AudioManager's: -1 is a permanent loss (pause and drop state), 1 a gain
        // (full volume, resuming only if a transient loss paused it), -3 a loss that allows
        // ducking, and -2 a transient loss that pauses and marks for resume. Every branch ends in
        // applyVolume.
        if (focusChange == -1) {
            if (isPlayingBlob(getCurrentBlob()) && !isPaused()) {
                pause(getCurrentBlob());
            }

            focusState = 0;
            duckState = 0;
        } else if (focusChange == 1) {
            duckState = 2;
            if (resumeOnFocusGain) {
                resumeOnFocusGain = false;
                if (isCurrent(getCurrentBlob()) && isPaused()) {
                    play(getCurrentBlob());
                }
            }
        } else if (focusChange == -3) {
            duckState = 1;
        } else if (focusChange == -2) {
            duckState = 0;
            if (isPlayingBlob(getCurrentBlob()) && !isPaused()) {
                pause(getCurrentBlob());
                resumeOnFocusGain = true;
            }
        }

        applyVolume();
    }

    private void applyVolume() {
        try {
            float volume;
            // Only the ducked state lowers volume, to 0.2 on both channels. With no player the
            // volume is not set.
            if (duckState != 1) {
                volume = 1F;
            } else {
                volume = 0.2F;
            }

            if (mediaPlayer != null) {
                mediaPlayer.setVolume(volume, volume);
            }
        } catch (Exception e) {
            AZusLog.e("MediaController", e);
        }

    }

    /**
     * Returns true when playback starts or resumes. It returns false for a null blob, an empty
     * path, a missing file or a player failure.
     */
    public boolean play(MusicBlob blob) {

        if (blob == null) {
            return false;
        }
        CallUtil.refreshChatFragment();
        // Resume the paused track when it is the one requested
        if (mediaPlayer != null && paused && currentPid != 0 && currentPid == blob.pId) {
            // Resuming keeps the position, restarts the timer and focus, and sends state_changed
            // rather than did_started.
            startProgressTimer(currentBlob);

            if (mediaPlayer != null) {
                mediaPlayer.start();
            }
            requestAudioFocus(blob);
            paused = false;
            playing = true;
            LocalBroadcastHelper.sendLocalBroadcast(new Intent("action_state_changed"));
            return true;
        }
        // The reset broadcast goes out only when no track was loaded; the service is not stopped
        // here, and a successful start below calls startService again.
        reset(currentBlob == null, false);
        String path = blob.localPath;
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        File file = new File(path);
        if (!file.exists()) {
            return false;
        }

        currentPid = blob.pId;
        try {
            mediaPlayer = new MediaPlayer();
            // In earpiece mode stream 0 (STREAM_VOICE_CALL) is used; otherwise stream 3
            // (STREAM_MUSIC).
            mediaPlayer.setAudioStreamType(this.earpieceMode ? 0 : 3);
            mediaPlayer.setDataSource(file.getAbsolutePath());
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // With more than one playlist entry, completion goes to onPlaybackEnded(true).
                    // Otherwise it performs a full reset that broadcasts and stops the service.
                    if (!playlist.isEmpty() && playlist.size() > 1) {
                        onPlaybackEnded(true);
                    } else {
                        reset(true, true);
                    }
                }
            });
            // prepare() is synchronous, so the caller blocks until the file is ready; its errors
            // fall into the outer catch.
            mediaPlayer.prepare();
            mediaPlayer.start();
            try {
                // A waveform read failure is logged while playback continues with a null waveform.
                this.waveform = AudioMetadataReader.read(file);
            } catch (Exception e) {
                AZusLog.e("MediaController", e);
            }
        } catch (Exception e) {
            AZusLog.e("MediaController", e);
            if (currentBlob != null) {
                long pid = currentBlob.pId;
            }
            // The failure path broadcasts a state change and releases the partly built player.
            LocalBroadcastHelper.sendLocalBroadcast(new Intent("action_state_changed"));
            if (mediaPlayer != null) {
                mediaPlayer.release();
                mediaPlayer = null;
                paused = false;
                currentBlob = null;
                playing = false;
            }
            return false;
        }

        // Focus is requested before applyVolume so any current ducking applies. lastPosition is
        // zeroed so progress starts from the beginning, and currentBlob is set before the timer
        // starts.
        requestAudioFocus(blob);
        applyVolume();
        paused = false;
        playing = true;
        lastPosition = 0;

        currentBlob = blob;
        startProgressTimer(currentBlob);
        LocalBroadcastHelper.sendLocalBroadcast(new Intent("action_did_started"));
        Intent intent = new Intent(BabaApplication.getAppContext(), MusicPlayerService.class);
        BabaApplication.getAppContext().startService(intent);


        return true;
    }

    public boolean pause(MusicBlob blob) {
        // A request for anything but the current track is a no-op that still returns true.
        if (blob == null || currentPid == 0 || currentPid != blob.pId) {

            return true;
        }
        // The timer is cancelled first so no progress is broadcast while paused. If pausing
        // throws, paused is cleared and false is returned.
        cancelTimer();
        try {
            if (mediaPlayer != null) {
                mediaPlayer.pause();
            }
            paused = true;
            playing = false;
            LocalBroadcastHelper.sendLocalBroadcast(new Intent("action_state_changed"));
        } catch (Exception e) {
            AZusLog.e("MediaController", e);

            paused = false;
            return false;
        }

        return true;
    }

    public boolean seekTo(MusicBlob blob, float progress) {
        if (mediaPlayer != null && blob != null && currentBlob != null && (currentBlob == null || currentBlob.pId == blob.pId)) {
            try {
                // progress is a fraction of the duration: 0.25 of 200000 ms seeks to 50000 ms.
                // Storing it in lastPosition makes the timer ignore positions until playback
                // passes that point.
                int seekToTime = (int) (mediaPlayer.getDuration() * progress);
                mediaPlayer.seekTo(seekToTime);
                lastPosition = seekToTime;
                return true;
            } catch (Exception e) {
                AZusLog.e("MediaController", e);
                return false;
            }
        }
        return false;
    }


    public boolean isPlayingBlob(MusicBlob blob) {
        // Short-circuiting means blob is dereferenced only after the player and pid checks pass.
        return mediaPlayer != null && currentPid != 0 && currentPid == blob.pId && !paused;
    }

    public boolean isCurrent(MusicBlob blob) {
        return mediaPlayer != null && currentPid != 0 && currentPid == blob.pId;
    }

    public MusicBlob getCurrentBlob() {
        return currentBlob;
    }

    public AudioMetadataReader getWaveform() {
        return waveform;
    }

    public void broadcastProgress(long pId, int second, float progress) {
        Intent intent = new Intent("action_progress_changed");
        intent.putExtra("KEY_ID", pId);
        intent.putExtra("KEY_SECOND", second);
        intent.putExtra("KEY_PROGRESS", progress);
        LocalBroadcastHelper.sendLocalBroadcast(intent);
    }

    /**
     * Any running timer is replaced. Ticks start at once and repeat every 17 ms, each posting a
     * runnable through AppUtils.post. Progress is taken from the stored lastPosition before it is
     * updated. With lastPosition 1000, pos 1017 and duration 100000, the broadcast carries
     * progress 0.01 and second 1017/1000 = 1. Ticks where the position has not advanced broadcast
     * nothing.
     */
    private void startProgressTimer(final MusicBlob blob) {
        synchronized (timerLock) {
            if (progressTimer != null) {
                try {
                    progressTimer.cancel();
                    progressTimer = null;
                } catch (Exception e) {
                    AZusLog.e("MediaController", e);
                }
            }
            progressTimer = new Timer();
            progressTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    synchronized (progressLock) {
                        AppUtils.post(new Runnable() {
                            @Override
                            public void run() {
                                if (blob != null && mediaPlayer != null && !paused) {
                                    try {
                                        if (skipTicks != 0) {
                                            skipTicks--;
                                            return;
                                        }
                                        int pos = mediaPlayer.getCurrentPosition();
                                        float progress = (float) lastPosition / (float) mediaPlayer.getDuration();
                                        if (pos <= lastPosition) {
                                            return;
                                        }
                                        lastPosition = pos;
                                        broadcastProgress(blob.pId, lastPosition / 1000, progress);
                                    } catch (Exception e) {
                                        AZusLog.e("MediaController", e);
                                    }
                                }
                            }
                        });
                    }
                }
            }, 0, 17);
        }
    }

    private void cancelTimer() {
        // Shares timerLock with startProgressTimer so creating and cancelling the timer cannot
        // interleave.
        synchronized (timerLock) {
            if (progressTimer != null) {
                try {
                    progressTimer.cancel();
                    progressTimer = null;
                } catch (Exception e) {
                    AZusLog.e("MediaController", e);
                }
            }
        }
    }

    public void release() {

    }

}
