package com.braranor.cocovoice.utils;

/**
 * Tracks the pages and calls that own the sound (a playing video page, a call), which keep
 * message alert sounds quiet, and hands chat sounds to SoundPlayManager. Audio sessions take the
 * audio focus from other apps' media while they last.
 */
public class ActivityStateTracker {

    private static final ActivityStateTracker instance = new ActivityStateTracker();

    private static volatile boolean pageResumed;
    private static volatile boolean inCall;

    public static ActivityStateTracker getInstance() {
        return instance;
    }

    /** A media page came to the front. */
    public static void markResumed() {
        pageResumed = true;
    }

    /** The media page went away. */
    public static void markPaused() {
        pageResumed = false;
    }

    public static void onCallStarted() {
        inCall = true;
    }

    public static void onCallStopped() {
        inCall = false;
    }

    /** Other apps' media pause while the app plays or records. */
    public static void beginAudioSession() {
        SoundPlayManager.pauseSystemMedia();
    }

    public static void endAudioSession() {
        SoundPlayManager.resumeSystemMedia();
    }

    public static void onCallAudioStart() {
        SoundPlayManager.pauseSystemMedia();
    }

    public static void onCallAudioStop() {
        SoundPlayManager.resumeSystemMedia();
    }

    /** True while a media page is in front or a call is on. */
    public boolean isInForeground() {
        return pageResumed || inCall;
    }

    public void addListener(SoundPlayCallback listener) {
        SoundPlayManager.getInstance().addPlayListener(listener);
    }

    public void removeListener(SoundPlayCallback listener) {
        SoundPlayManager.getInstance().removePlayListener(listener);
    }

    /**
     * Plays sources (in turn) on streamType from seek milliseconds, after stopping what plays; the
     * listener, once added with addListener, is told the end. Returns the play's id.
     */
    public long play(Object[] sources, Object privateData, SoundPlayCallback listener, int streamType, int seek) {
        return SoundPlayManager.getInstance().addChatMessageSound(sources, privateData, listener, streamType, seek);
    }

    public void stopPlay(long id) {
        SoundPlayManager.getInstance().stop(id);
    }

    /** Stops what plays for listener. */
    public void stopByListener(SoundPlayCallback listener) {
        SoundPlayManager.getInstance().stopAll(listener);
    }

    public boolean isPlaying() {
        return SoundPlayManager.getInstance().isPlaying();
    }
}
