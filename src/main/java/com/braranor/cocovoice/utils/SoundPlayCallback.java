package com.braranor.cocovoice.utils;

/**
 * Told how a sound that SoundPlayManager played ended. id is the sound's id (from addSound),
 * privateData what the caller gave with it, index the position of the source that played.
 */
public interface SoundPlayCallback {
    void onPlayEnd(long id, Object privateData, int index);

    void onPlayFail(long id, Object privateData, int index);
}
