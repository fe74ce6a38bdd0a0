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
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(file.getAbsolutePath());
            AudioMetadataReader reader = new AudioMetadataReader();
            reader.title = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
            reader.artist = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
            reader.genre = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE);
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            reader.duration = duration == null ? 0 : Long.parseLong(duration);
            return reader;
        } catch (RuntimeException e) {
            // Not an audio file the platform can read (or no file): no tags.
            return null;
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
