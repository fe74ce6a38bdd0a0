package com.braranor.cocovoice.utils;

/**
 * A listener of the sounds played through ActivityStateTracker: the calls of SoundPlayCallback.
 */
public interface AudioStateListener extends SoundPlayCallback {
}
