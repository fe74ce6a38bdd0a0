/*
 * Plays call tones and routes call audio. One shared MediaPlayer field serves every tone. Each
 * play method builds and prepares a player from a raw resource or the default ringtone only when
 * the field is null, and otherwise restarts the existing player, so stopPlayer, which releases and
 * nulls it, decides which sound is loaded next. Routing sets the AudioManager mode, the
 * speakerphone and Bluetooth SCO, and mirrors speaker changes into the Agora engine. A delayed
 * stopAudioRunnable restores normal mode once no call remains.
 */
package com.braranor.cocovoice.bizlogicservice;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnPreparedListener;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import com.obrilia.android.util.AZusLog;
import com.braranor.baba.BabaApplication;
import com.braranor.baba.R;
import com.braranor.baba.activity.groupcall.GroupCallManager;
import com.braranor.cocovoice.activity.chat.agora.AgoraManager;
import com.braranor.cocovoice.activity.chat.voip.VoipManager;
import com.braranor.cocovoice.activity.cache.UserPrefs;
import com.braranor.cocovoice.utils.ActivityStateTracker;
import com.braranor.cocovoice.utils.VibrateHelper;

import java.util.Set;

public class VoipSoundManager {

    private static VoipSoundManager instance;
    /**
     * Evaluated once at class load; when true, the dial and hangup tones go to the ring stream
     * instead of the voice-call stream.
     */
    public static final boolean isSamsungI9300 = detectI9300Model();
    private AudioManager audioManager;
    /**
     * Null when nothing is loaded; the prepared-listener callbacks test this field, so clearing it
     * before preparation finishes keeps the sound from starting.
     */
    private MediaPlayer player;

    private VoipSoundManager() {

        audioManager = (AudioManager) BabaApplication.getAppContext()
                .getSystemService(Context.AUDIO_SERVICE);
    }

    public synchronized static VoipSoundManager getInstance() {
        if (instance == null) {
            instance = new VoipSoundManager();
        }
        return instance;
    }

    /**
     * The system speaker is always switched on. The Agora engine, when it exists, follows when the
     * RTC flag is false or a group call is active, and both conditions may apply to one call.
     */
    public void enableSpeakerphone() {
        audioManager.setSpeakerphoneOn(true);
        if(!VoipManager.getRtcFlag()) {
            if (AgoraManager.getInstance().getEngine() != null) {
                AgoraManager.getInstance().getEngine().setEnableSpeakerphone(true);
            }
        }
        if (CallStateManager.getInstance().isGroupCallActive()) {
            if (AgoraManager.getInstance().getEngine() != null) {
                AgoraManager.getInstance().getEngine().setEnableSpeakerphone(true);
            }
        }
    }

    /**
     * Mirror of enableSpeakerphone, switching everything off.
     */
    public void disableSpeakerphone() {
        audioManager.setSpeakerphoneOn(false);
        if(!VoipManager.getRtcFlag()) {
            if (AgoraManager.getInstance().getEngine() != null) {
                AgoraManager.getInstance().getEngine().setEnableSpeakerphone(false);
            }
        }
        if (CallStateManager.getInstance().isGroupCallActive()) {
            if (AgoraManager.getInstance().getEngine() != null) {
                AgoraManager.getInstance().getEngine().setEnableSpeakerphone(false);
            }
        }
    }

    private boolean isWiredHeadsetOn() {
        return audioManager.isWiredHeadsetOn();
    }

    /**
     * On API 14 and later this asks the headset profile for a live connection; older versions fall
     * back to hasBluetoothScoDevice, and the lint suppression covers the API 14 call.
     */
    @SuppressLint("NewApi")
    private boolean isBluetoothHeadsetConnected() {
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBluetoothAdapter == null) {
            return false;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            return (BluetoothProfile.STATE_CONNECTED == mBluetoothAdapter
                    .getProfileConnectionState(BluetoothHeadset.HEADSET));
        } else {
            return hasBluetoothScoDevice(mBluetoothAdapter);
        }
    }

    /**
     * Looks only at bonded devices, not connected ones. The first bonded device that renders audio
     * or has the hands-free, car-audio or wearable-headset class counts, and the answer is then
     * whatever isBluetoothScoAvailableOffCall reports. A disabled adapter gives false.
     */
    private boolean hasBluetoothScoDevice(BluetoothAdapter mBluetoothAdapter) {
        if (mBluetoothAdapter == null) {
            return false;
        }

        boolean connected = false;
        if (mBluetoothAdapter.isEnabled()) {
            Set<BluetoothDevice> bondedDevices = mBluetoothAdapter
                    .getBondedDevices();
            for (BluetoothDevice device : bondedDevices) {
                BluetoothClass bluetoothClass = device.getBluetoothClass();
                if (bluetoothClass != null) {
                    int cls = bluetoothClass.getDeviceClass();
                    if (bluetoothClass.hasService(BluetoothClass.Service.RENDER)
                            || cls == BluetoothClass.Device.AUDIO_VIDEO_HANDSFREE
                            || cls == BluetoothClass.Device.AUDIO_VIDEO_CAR_AUDIO
                            || cls == BluetoothClass.Device.AUDIO_VIDEO_WEARABLE_HEADSET) {
                        connected = true;
                        break;
                    }
                }
            }
        }

        if (connected) {
            connected = audioManager.isBluetoothScoAvailableOffCall();
        }

        return connected;
    }

    /**
     * Loads the looping R.raw.dial tone; if a player already exists, it is restarted instead,
     * whatever sound it holds.
     */
    private void playDialTone() {
        try {
            if (player == null) {
                Resources res = BabaApplication.getAppContext().getResources();
                AssetFileDescriptor afd = res
                        .openRawResourceFd(R.raw.dial);
                player = new MediaPlayer();
                player.setDataSource(afd.getFileDescriptor(),
                        afd.getStartOffset(), afd.getLength());
                // The descriptor may be closed once setDataSource has taken it.
                afd.close();
                if (isSamsungI9300) {
                    player.setAudioStreamType(AudioManager.STREAM_RING);
                } else {
                    player.setAudioStreamType(AudioManager.STREAM_VOICE_CALL);
                }
                player.setOnPreparedListener(new OnPreparedListener() {

                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        if (player != null) {
                            player.start();
                        }
                    }
                });
                // prepareAsync returns at once and playback begins in onPrepared; setLooping on
                // the preparing player applies to that playback.
                player.prepareAsync();
                player.setLooping(true);
            } else {
                player.start();
            }
        } catch (Exception ex) {
            AZusLog.d("SomaVoipSoundManager", ex.toString());
        }
    }

    /**
     * Loads the system default ringtone; receivingCall picks the ring stream, and false picks the
     * voice-call stream. Unlike the other tones, a failure here also releases the player, so the
     * next attempt starts fresh.
     */
    private void playRingtone(boolean receivingCall) {
        try {
            if (player == null) {
                player = new MediaPlayer();

                Uri soundUri = getDefaultRingtoneUri(
                        BabaApplication.getAppContext(),
                        RingtoneManager.TYPE_RINGTONE);
                player.setDataSource(BabaApplication.getAppContext(), soundUri);
                if (receivingCall) {
                    player.setAudioStreamType(AudioManager.STREAM_RING);
                } else {
                    player.setAudioStreamType(AudioManager.STREAM_VOICE_CALL);
                }

                player.setOnPreparedListener(new OnPreparedListener() {

                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        if (player != null) {
                            // If the group call ended during preparation, the player is released
                            // instead of started.
                            if (CallStateManager.getInstance().isGroupCallActive()) {
                                player.start();
                            } else {
                                stopPlayer();
                            }
                        }
                    }
                });
                player.prepareAsync();
                player.setLooping(true);
            } else {
                player.start();
            }

        } catch (Exception ex) {
            AZusLog.d("SomaVoipSoundManager", ex.toString());
            if (player != null) {
                player.release();
                player = null;
            }
        }
    }

    private static boolean detectI9300Model() {
        return Build.MODEL.equalsIgnoreCase("I9300");
    }

    /**
     * The posted runnable is anonymous, so it cannot be cancelled, and it stops whatever player
     * exists when it fires, even one started after this call.
     */
    public void stopPlayerAfterDelay(long delay) {
        BabaApplication.mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                stopPlayer();
            }
        }, delay);
    }

    /**
     * pause or stop can throw in some states, for example on a prepared player that never started;
     * finally still releases the player and nulls the field. Vibration is cancelled only when a
     * player existed.
     */
    public void stopPlayer() {
        if (player != null) {
            try {
                player.pause();
                player.stop();
            } catch (Exception e) {
                AZusLog.e("SomaVoipSoundManager", e);
            } finally {
                player.release();
                player = null;
            }
            VibrateHelper.cancelVibration();
        }
    }

    public static Uri getDefaultRingtoneUri(Context ctx, int type) {
        return RingtoneManager.getActualDefaultRingtoneUri(ctx, type);
    }

    /**
     * Same as playHangupTone, but run on the main handler.
     */
    public void postHangupTone() {
        BabaApplication.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                playHangupTone();
            }
        });
    }

    public void playHangupTone() {
        try {
            // Stopping first leaves the field null, so the hangup sound is always loaded fresh and
            // plays once.
            stopPlayer();
            if (player == null) {
                Resources res = BabaApplication.getAppContext().getResources();
                AssetFileDescriptor afd = res
                        .openRawResourceFd(R.raw.hangup);
                player = new MediaPlayer();
                player.setDataSource(afd.getFileDescriptor(),
                        afd.getStartOffset(), afd.getLength());
                afd.close();
                if (isSamsungI9300) {
                    player.setAudioStreamType(AudioManager.STREAM_RING);
                } else {
                    player.setAudioStreamType(AudioManager.STREAM_VOICE_CALL);
                }
                player.setOnPreparedListener(new OnPreparedListener() {

                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        if (player != null) {
                            player.start();
                        }
                    }
                });
                player.prepareAsync();
                player.setLooping(false);
            } else {
                player.start();
            }
        } catch (Exception ex) {
            AZusLog.d("SomaVoipSoundManager", ex.toString());
        }
    }

    /**
     * Example: speakerOn true sets MODE_RINGTONE and the speaker. speakerOn false sets
     * MODE_IN_COMMUNICATION and uses the speaker only with no wired or Bluetooth headset. A wired
     * headset also caps the volumes.
     */
    public void setAudioMode(final boolean speakerOn) {
        if (!speakerOn) {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
                audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
            } else {
                audioManager.setMode(AudioManager.MODE_NORMAL);
            }
        } else {
            audioManager.setMode(AudioManager.MODE_RINGTONE);
        }
        if (speakerOn || !isHeadsetConnected()) {
            enableSpeakerphone();
        }
        if (isWiredHeadsetOn()) {
            lowerRingVolume();
        }
        // After 300 ms, and only if a group call is still active, startCallAudio gets (speakerOn,
        // true). speakerOn true plays the ringtone, with vibration if enabled. speakerOn false
        // plays the dial tone, first bringing up SCO when a Bluetooth headset is connected.
        BabaApplication.mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (CallStateManager.getInstance().isGroupCallActive()) {
                    if (!speakerOn && isBluetoothHeadsetConnected()) {
                        audioManager.startBluetoothSco();
                        audioManager.setBluetoothScoOn(true);
                    }
                    getInstance().startCallAudio(speakerOn, true);
                }
            }
        }, 300);

        // Cancels a pending reset from scheduleAudioReset, so it cannot return the mode to normal
        // under the new call's audio.
        BabaApplication.mainHandler.removeCallbacks(stopAudioRunnable);
    }

    /**
     * Stops the current player first, so the requested tone is loaded instead of the previous one
     * restarting. In the dial branch, the speaker is enabled only with no wired or Bluetooth
     * headset.
     */
    private void startCallAudio(boolean receivingCall, boolean speakerOn) {
        ActivityStateTracker.onCallAudioStart();
        stopPlayer();
        if (receivingCall) {
            if (UserPrefs.isCallsVibrate()) {
                VibrateHelper.vibrateAlert(true);
            }
            playRingtone(true);
        } else {
            if (speakerOn && !isWiredHeadsetOn()
                    && !isBluetoothHeadsetConnected()) {
                enableSpeakerphone();
            }
            playDialTone();
        }
    }

    /**
     * Both branches set the same mode; they differ only in the self voip mode given to
     * GroupCallManager, false with a headset and true without. SCO is then started for a connected
     * Bluetooth headset.
     */
    public void routeAudioOutput() {
        if (isBluetoothHeadsetConnected() || isWiredHeadsetOn()) {
            GroupCallManager.getInstance().setSelfVoipMode(false);
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
                audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
            } else {
                audioManager.setMode(AudioManager.MODE_NORMAL);
            }
        } else {
            GroupCallManager.getInstance().setSelfVoipMode(true);
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
                audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
            } else {
                audioManager.setMode(AudioManager.MODE_NORMAL);
            }
        }
        if (isBluetoothHeadsetConnected()) {
            audioManager.startBluetoothSco();
            audioManager.setBluetoothScoOn(true);
        }
    }

    private Runnable stopAudioRunnable = new Runnable() {
        @Override
        public void run() {
            stopPlayer();
            // While any call is still running, only the player is stopped; the mode, SCO and
            // tracker are left for that call.
            if (CallStateManager.getInstance().isInAnyCall()) {
                return;
            }
            audioManager.setMode(AudioManager.MODE_NORMAL);
            audioManager.stopBluetoothSco();
            audioManager.setBluetoothScoOn(false);
            ActivityStateTracker.onCallAudioStop();
        }
    };

    /**
     * Runs stopAudioRunnable after 2000 ms unless cancelAudioReset, setAudioMode or playRingSound
     * removes it first; removeCallbacks drops every pending post at once.
     */
    public void scheduleAudioReset() {
        BabaApplication.mainHandler.postDelayed(stopAudioRunnable, 2000);
    }

    /**
     * Picks the stream from the current mode: ring for MODE_NORMAL or MODE_RINGTONE, and voice
     * call for MODE_IN_COMMUNICATION or any other mode. Example: with max 15 and volume 12, 15 / 2
     * = 7 by integer division, so the volume is set to 7; a volume of 7 is left as it is.
     */
    private void lowerRingVolume() {
        if (isWiredHeadsetOn()) {
            int streamType = AudioManager.STREAM_VOICE_CALL;
            int mode = audioManager.getMode();
            if (mode == AudioManager.MODE_IN_COMMUNICATION) {
                streamType = AudioManager.STREAM_VOICE_CALL;
            } else if (mode == AudioManager.MODE_NORMAL || mode == AudioManager.MODE_RINGTONE) {
                streamType = AudioManager.STREAM_RING;
            }
            int volume = audioManager.getStreamVolume(streamType);
            int max = audioManager.getStreamMaxVolume(streamType);
            if (volume > max / 2) {
                setVolumeSafely(audioManager, streamType, max / 2, AudioManager.FLAG_ALLOW_RINGER_MODES);
            }
            lowerMediaVolume();
        }
    }

    /**
     * Caps the ring stream the same way, but only while the player is actually playing.
     */
    private void lowerMediaVolume() {
        if (isPlayerPlaying()) {
            int volume = audioManager.getStreamVolume(AudioManager.STREAM_RING);
            int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_RING);
            if (volume > max / 2) {
                setVolumeSafely(audioManager, AudioManager.STREAM_RING, max / 2, AudioManager.FLAG_ALLOW_RINGER_MODES);
            }
        }
    }

    private boolean isPlayerPlaying() {
        return player != null && player.isPlaying();
    }

    public boolean isHeadsetConnected() {
        return isWiredHeadsetOn() || isBluetoothHeadsetConnected();
    }

    public void cancelAudioReset() {
        BabaApplication.mainHandler.removeCallbacks(stopAudioRunnable);
        ActivityStateTracker.onCallAudioStart();
    }

    /**
     * setNormalAudioMode stops the player, so the looping R.raw.sem_ring tone is always loaded
     * fresh on the ring stream in MODE_NORMAL; vibration follows the calls-vibrate setting.
     */
    public void playRingSound() {
        try {
            BabaApplication.mainHandler.removeCallbacks(stopAudioRunnable);
            ActivityStateTracker.onCallAudioStart();
            setNormalAudioMode();
            if (UserPrefs.isCallsVibrate()) {
                VibrateHelper.vibrateAlert(true);
            }
            if (player == null) {
                Resources res = BabaApplication.getAppContext().getResources();
                AssetFileDescriptor afd = res
                        .openRawResourceFd(R.raw.sem_ring);
                player = new MediaPlayer();
                player.setDataSource(afd.getFileDescriptor(),
                        afd.getStartOffset(), afd.getLength());
                afd.close();
                player.setAudioStreamType(AudioManager.STREAM_RING);
                player.setOnPreparedListener(new OnPreparedListener() {

                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        if (player != null) {
                            player.start();
                        }
                    }
                });
                player.prepareAsync();
                player.setLooping(true);
            } else {
                player.start();
            }
        } catch (Exception ex) {
            AZusLog.d("SomaVoipSoundManager", ex.toString());
        }
    }

    public void setNormalAudioMode() {
        stopPlayer();
        audioManager.setMode(AudioManager.MODE_NORMAL);
    }

    /**
     * Non-looping tone on the ring stream; it does not stop an existing player, and a player that
     * is present is restarted instead.
     */
    public void playSystemCallTone() {
        try {
            if (player == null) {
                Resources res = BabaApplication.getAppContext().getResources();
                AssetFileDescriptor afd = res
                        .openRawResourceFd(R.raw.systemcall);
                player = new MediaPlayer();
                player.setDataSource(afd.getFileDescriptor(),
                        afd.getStartOffset(), afd.getLength());
                afd.close();
                player.setAudioStreamType(AudioManager.STREAM_RING);
                player.setOnPreparedListener(new OnPreparedListener() {

                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        if (player != null) {
                            player.start();
                        }
                    }
                });
                player.prepareAsync();
                player.setLooping(false);
            } else {
                player.start();
            }
        } catch (Exception ex) {
            AZusLog.d("SomaVoipSoundManager", ex.toString());
        }
    }


    /**
     * Any Throwable from setStreamVolume, such as a SecurityException on newer Android when the
     * change would alter Do Not Disturb, is logged and ignored.
     */
    public static void setVolumeSafely(AudioManager am, int stream, int volume,
                                       int flags) {
        try {
            am.setStreamVolume(stream, volume, flags);
        } catch (Throwable t) {
            AZusLog.e("SomaVoipSoundManager", t);
        }
    }

}
