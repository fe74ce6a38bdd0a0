package com.braranor.cocovoice.utils.audioinfo;

import com.braranor.cocovoice.utils.audio.AudioMetadataReader;

import java.io.File;

/**
 * The tags of a music file (title, artist, genre, duration), as AudioMetadataReader reads them.
 */
public class AudioInfo extends AudioMetadataReader {

    /** The file's tags, or null when the file cannot be read as audio. */
    public static AudioInfo getAudioInfo(File file) {
        AudioInfo info = new AudioInfo();
        return info.readFrom(file) ? info : null;
    }
}
