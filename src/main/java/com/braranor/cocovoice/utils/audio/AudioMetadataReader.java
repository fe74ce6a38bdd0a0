package com.braranor.cocovoice.utils.audio;

import android.media.MediaMetadataRetriever;

import java.io.File;

/**
 * The tags of an audio file: title, artist, genre and duration (milliseconds).
 */
public class AudioMetadataReader {

    private String title;
    private String artist;
    private String genre;
    private long duration;

    /** The file's tags, or null when the file cannot be read as audio. */
    public static AudioMetadataReader read(File file) {
        AudioMetadataReader reader = new AudioMetadataReader();
        return reader.readFrom(file) ? reader : null;
    }

    /** Reads the tags of the file; false when it cannot be read as audio. */
    protected boolean readFrom(File file) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(file.getAbsolutePath());
            title = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
            artist = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
            genre = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE);
            String durationText = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            duration = durationText == null ? 0 : Long.parseLong(durationText);
            return true;
        } catch (RuntimeException e) {
            // Not an audio file the platform can read (or no file): no tags.
            return false;
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
                // Nothing is held any more.
            }
        }
    }

    public String getTitle() {
        return title;
    }

    public String getArtist() {
        return artist;
    }

    public String getGenre() {
        return genre;
    }

    public long getDuration() {
        return duration;
    }
}
