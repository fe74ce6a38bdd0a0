package com.braranor.cocovoice.utils;

/**
 * The app's short interface sounds, under the names the callers use; CocoSoundPool loads and
 * plays them.
 */
public final class SoundPlayer {

    private static SoundPlayer instance;

    private final CocoSoundPool pool;

    private SoundPlayer() {
        pool = CocoSoundPool.getInstance();
    }

    /** The first call loads the sounds. */
    public static synchronized SoundPlayer getInstance() {
        if (instance == null) {
            instance = new SoundPlayer();
        }
        return instance;
    }

    public void playSend() {
        pool.playSendSound();
    }

    public void playSendSound() {
        pool.playSendSound();
    }

    public void playSent() {
        pool.playSentSound();
    }

    public void playReceived() {
        pool.playReceivedSound();
    }

    public void playRecordCancel() {
        pool.playRecordCancel();
    }

    /** Mining gold collected: the "done" chime. */
    public void playGoldCollect() {
        pool.playRecordOk();
    }

    public void playSemPress() {
        pool.playSemPress();
    }

    public void playSemBegin() {
        pool.playSemBegin();
    }

    public void playSemSasasa() {
        pool.playSemSa();
    }

    public void playSemOthersBegin() {
        pool.playSemOtherBegin();
    }
}
